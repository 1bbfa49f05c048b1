/*
 * Drives a full-screen video ad for one position, built through create so that init loads the
 * position's strategy. requestAd returns early when a ready or loading renderer exists. Otherwise
 * it takes the next plan and binds it, which creates a presenter for one supported company and
 * type and starts loading. Presenter events come back through AdInteractionListener: load failures
 * are posted to the main handler to try a spare plan, and video show, close, complete and failure
 * are fanned out to the registered VideoAdEventListener set. destroyAd tears everything down and
 * leaves the view unusable.
 */
package com.fenbetec.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

import com.fenbetec.ad.api.AdViewFactory;
import com.fenbetec.ad.base.AdInteractionListener;
import com.fenbetec.ad.base.FullScreenAdController;
import com.fenbetec.ad.view.FullScreenVideoAdPresenter;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 全屏视频广告
 */
public class FullScreenVideoAdView extends FrameLayout implements AdInteractionListener {

	/**
	 * 广告位置
	 */
	protected final String adPosId;

	/**
	 * 上下文引用
	 */
	protected Activity activity;

	/**
	 * 广告信息
	 */
	protected AdData adData;
	protected AdStrategy adPlan;
	protected boolean initialized = false;
	/**
	 * Set false by init and toggled by pauseAd and resumeAd.
	 */
	protected boolean resumed = true;

	/**
	 * Created on the main looper in init; it is null for a view built without create, and then
	 * onAdFailed posts no retry.
	 */
	protected Handler handler;

	/**
	 * 渲染器
	 */
	FullScreenAdController renderer;

	/**
	 * @param activity
	 * @param adPosId
	 *            广告位置
	 */
	protected FullScreenVideoAdView(@NonNull Activity activity, @NonNull String adPosId) {
		super(activity);
		this.activity = activity;
		this.adPosId = adPosId;
	}

	/**
	 * The constructor alone skips init, so initialized stays false and destroyAd would return
	 * early; create is the path that runs init.
	 */
	public static FullScreenVideoAdView create(@NonNull Activity activity, @NonNull String adPosId) {
		FullScreenVideoAdView adView = new FullScreenVideoAdView(activity, adPosId);
		adView.init();
		return adView;
	}

	protected final synchronized void setAdPlan(@NonNull AdStrategy adPlan) {
		this.adPlan = adPlan;
	}

	protected void init() {
		initialized = true;
		resumed = false;
		handler = new Handler(Looper.getMainLooper());
		loadAdPlan();
	}

	/**
	 * Leaves the previous plan when the manager or the lookup returns null; the nested lock is on
	 * the same monitor and is reentrant.
	 */
	private void loadAdPlan() {
		synchronized (FullScreenVideoAdView.this) {
			AdManager mgr = AdManager.getInstance(GlobalApp.getContext());
			if (mgr != null) {
				final AdStrategy adStrategy = mgr.findStrategy(adPosId);
				if (adStrategy != null) {
					synchronized (FullScreenVideoAdView.this) {
						adPlan = adStrategy;
					}
				}
			}
		}
	}

	public void clearAd() {
		releaseAdData();
	}

	/**
	 * Once both fields are null, repeat calls only null them again.
	 */
	protected synchronized void releaseAdData() {
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 销毁");
		}
		if (adData != null) {
			adData.recycle();
		}
		adData = null;
		if (renderer != null)
			renderer.release();
		renderer = null;
	}

	/**
	 * 监听广告事件
	 *
	 */
	public interface VideoAdEventListener {

		/**
		 * 广告准备就绪
		 */
		void onReady(AdData adData);

		/**
		 * 广告关闭
		 */
		void onClose();

		/**
		 * 奖励广告奖励
		 *
		 * @param adData
		 *            广告激励
		 */
		void onReward(AdData adData);

		/* 广告播放错误 */
		void onError(AdData adData);
	}

	/**
	 * Dispatch loops iterate a toArray copy, so a listener may remove itself during its callback.
	 */
	private Set<VideoAdEventListener> listeners = Collections
			.synchronizedSet(new HashSet<VideoAdEventListener>());

	public void addListener(VideoAdEventListener l) {
		if (l != null && listeners != null)
			listeners.add(l);
	}

	public void removeListener(VideoAdEventListener l) {
		if (l != null && listeners != null)
			listeners.remove(l);
	}

	/**
	 * 请求广告
	 */
	public synchronized void requestAd() {
		if (adData != null && adData.isExposed()) {
			LogUtil.log("激励广告" + adData.id,
					"全屏广告" + "-广告清除已曝光数据... 最大曝光次数:" + adData.exposedLimit);
			releaseAdData();
		}
		if (isCached()) {
			LogUtil.log("激励广告" + adData.id,
					"全屏广告" + "广告预加载已缓存... 最大曝光次数:" + adData.exposedLimit);
			// 有缓存的话直接返回
			return;
		}
		// The loading check needs both data and renderer; after the release above neither is
		// present.
		if (adData != null && renderer != null && renderer.isLoading()) {
			LogUtil.log("激励广告" + adData.id,
					"全屏广告" + "广告已加载中... 最大曝光次数:" + adData.exposedLimit);
			// 已经加载中的直接返回
			return;
		}
		if (adPlan == null) {
			loadAdPlan();
		}
		final AdStrategy adStrategy = adPlan;
		if (adStrategy != null) {
			final AdData plan = adStrategy.getAvailablePlan();
			// Releases the current data and renderer before binding, so only the new plan's
			// renderer remains; with no plan, nothing is bound.
			releaseAdData();
			if (plan != null) {
				if (adData != null) LogUtil.log("激励广告" + adData.id, "全屏广告" + "广告绑定数据...:" + plan.id);
				bindAdData(plan);
			} else {
				if (adData != null) LogUtil.log("激励广告" + adData.id, "全屏广告" + "广告无可用计划...:");
				releaseAdData();
			}
		} else {
			if (adData != null) LogUtil.log("激励广告" + adData.id, "全屏广告" + "广告无可用计划...:");
			releaseAdData();
		}
	}

	/**
	 * If createRenderer returns null for an unsupported cid or type, the data stays stored with no
	 * renderer, and isCached stays false.
	 */
	public synchronized void bindAdData(@NonNull AdData adData) {
		if (adData == null)
			return;
		this.adData = adData;
		if (renderer != null) {
			renderer.release();
			renderer = null;
		}
		if (renderer == null) {
			renderer = createRenderer(activity, this, adData);
		}
		if (renderer != null && !renderer.isReady()) {
			LogUtil.log("激励广告" + this.adData.id, "全屏广告" + "广告开始加载数据...");
			renderer.load();
		}

	}

	/**
	 * Also retries the plan lookup when no plan is held.
	 */
	public synchronized void pauseAd() {
		resumed = false;
		if (adPlan == null) {
			loadAdPlan();
		}
		if (renderer != null)
			renderer.onHide();
	}

	public synchronized void resumeAd() {
		resumed = true;
		if (adPlan == null) {
			loadAdPlan();
		}
		if (renderer != null)
			renderer.onResume();
	}

	public String getAdPosId() {
		return adPosId;
	}

	/**
	 * 销毁广告
	 */
	public synchronized void destroyAd() {
		if (!initialized) {
			return;
		}
		initialized = false;
		if (adPlan != null) {
			adPlan.destroy();
		}

		if (renderer != null) {
			renderer.removeListener(this);
			renderer.release();
		}
		renderer = null;
		if (adData != null) {
			adData.recycle();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		listeners.clear();

		handler = null;
		activity = null;
		adData = null;
		adPlan = null;
		System.gc();
	}

	/**
	 * 广告是否已缓存就绪
	 *
	 */
	public synchronized boolean isCached() {
		if (GlobalApp.isDebug) {
			if (adData != null)
				LogUtil.log("广告曝光" + adData.adPosId, " 激励视频: " + "-缓存状态："
						+ (renderer != null && renderer.isReady()) + " 最大曝光次数:" + adData.exposedLimit);
			else
				LogUtil.log("广告曝光", " 激励视频: " + "-缓存状态：" + "失败");
		}

		if (null == renderer || !renderer.isReady())
			return false;
		else
			return true;
	}

	/*
	 * Renderer
	 */
	private static FullScreenVideoAdPresenter createRenderer(Activity activity, FullScreenVideoAdView view,
			AdData adData) {

		FullScreenVideoAdPresenter adRender = null;
		if (adData == null)
			return null;
		// Only this one cid and type pair produces a presenter; every other combination returns
		// null.
		if ((adData.adCid == AdViewFactory.COMPANY_TOUTIAO) && (adData.adType == AdViewFactory.TYPE_FULL_SCREEN_VIDEO)) {
			adRender = new FullScreenVideoAdPresenter(activity, view, adData);
			// The bound flag is set only when a presenter exists, and exposeAd requires it.
			adData.setBindView(true);
		} else {
			adRender = null;
		}
		if (adRender != null) {
			adRender.addListener(view);
		}
		return adRender;
	}

	protected void setAdData(@NonNull AdData adData) {
		if (adData == null)
			return;
	}

	// renderer event

	@Override
	public void onAdShow(AdData adData) {
		if (adData != null) {
			// 广告未曝光时开始曝光
			if (!adData.isExposed()) {
				adData.startExpose();
				exposeAd();
			}
		}
		if (GlobalApp.isDebug && renderer != null) {
			LogUtil.log("广告曝光" + renderer.getAdData().id,
					"自渲染 " + "激励视频: " + renderer.getAdData().id + " -缓存状态：" + (renderer != null && renderer.isReady())
							+ " 最大曝光次数:" + adData.exposedLimit);
		}
	}

	@Override
	public void onAdClick(AdData adData) {
		if (adData == null) {
			return;
		}
		if (adData != null)
			AdStatsReporter.reportSplashClick(adData);
		AdStatistics.reportAdClick(adPosId, adData);
		// 广告未曝光时开始曝光
		if (!adData.isExposed()) {
			adData.startExpose();
			exposeAd();
		}
	}

	@Override
	public void onAdVideoStart(AdData adData) {

	}

	@Override
	public void onAdVideoClick(AdData adData) {

	}

	@Override
	public void onAdExposure(AdData adData) {

	}

	/**
	 * 广告加载成功;
	 * 
	 * @param adData
	 */
	@Override
	public void onAdLoaded(AdData adData) {
		// Exposure starts when the ad is shown, not when it loads.
		AdStatistics.reportAdLoaded(adPosId, adData);
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 加载数据成功："
					+ adData.adMediaId);
		}
	}

	/**
	 * 广告加载失败，启用备用计划;
	 * 
	 * @param adData
	 */
	@Override
	public void onAdFailed(final AdData adData, int code, final String msg) {
		// Removing earlier callbacks first means only the most recent failure's retry runs.
		if (adData == null) {
			return;
		}
		AdManager.logMessage("adMediaId:" + adPosId + " " + "adData:" + adData.id + " loadFailedCnt:");
		if (adData != null)
			AdStatsReporter.onAdLoadFailed(adData, code, msg);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.post(new Runnable() {

				@Override
				public void run() {
					// Releases early only if the failed data is still the current binding;
					// loadSpareAd then releases again before binding a spare.
					if (adData != null && adData.equals(FullScreenVideoAdView.this.adData) && adData.isBindView()) {
						releaseAdData();
					}
					loadSpareAd(adData);
				}
			});
		}
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 加载数据失败："
					+ msg + " " + adData.adMediaId);
		}
	}

	@Override
	public void onVideoShow(AdData adData) {
		// Listeners get onReady before exposure is started.
		for (VideoAdEventListener l : listeners.toArray(new VideoAdEventListener[0])) {
			l.onReady(adData);
		}
		if (adData != null) {
			// 广告未曝光时开始曝光
			if (!adData.isExposed()) {
				adData.startExpose();
				exposeAd();
			}
		}
	}

	@Override
	public void onActivityPause(Activity activity) {
		// When the activity pauses with a ready renderer, the video is shown and an empty-ad
		// statistic is sent for the bound data.
		if (renderer != null && renderer.isReady()) {
			renderer.show();
			if (adData != null) {
				AdStatistics.reportEmptyAd(adData);
			}
		}
	}

	@Override
	public void onAdRequest(AdData adData) {
		if (adData != null) {
			AdStatsReporter.reportSplashFetch(adData);
		}
		AdStatistics.reportAdRequest(adPosId, adData);
	}

	@Override
	public void onVideoClose() {
		for (VideoAdEventListener l : listeners.toArray(new VideoAdEventListener[0])) {
			l.onClose();
		}
	}

	@Override
	public void onVideoComplete(AdData adData) {
		for (VideoAdEventListener l : listeners.toArray(new VideoAdEventListener[0])) {
			l.onReward(adData);
		}
	}

	@Override
	public void onVideoFailed(AdData adData, int code, String msg) {
		for (VideoAdEventListener l : listeners.toArray(new VideoAdEventListener[0])) {
			// Listeners receive the bound field, not the failed argument.
			l.onError(this.adData);
		}
	}

	/**
	 * 广告加载失败，启用备用计划;
	 */
	public void loadSpareAd(AdData adData) {
		// Asks the plan for a spare based on the failed data; with no plan nothing changes, and
		// with no spare the current binding is still released.
		if (adPlan != null) {
			final AdData data = adPlan.getSpareAdData(adData);
			releaseAdData();
			if (data != null) {
				bindAdData(data);
			}
		}
	}

	/**
	 * 广告曝光
	 */
	private synchronized void exposeAd() {
		// Exposure statistics are reported on every call, even when nothing was newly exposed.
		if (adData != null && adData.isBindView()) {
			// 如果没有曝光上报曝光
			if (!adData.isExposed()) {
				adData.doExposed();

				AdStatsReporter.reportSplashRender(adData);
				if (GlobalApp.isDebug) {
					LogUtil.log("广告曝光" + adData.id, "自己曝光" + AdStatistics.getPositionName(adPosId)
							+ " 媒体ID:" + adData.adMediaId + " 自己曝光次数：" + adData.exposedCnt + " 限制:"
							+ adData.exposedLimit);
				}
			}
		}
		// 曝光上报
		AdStatistics.reportAdExposure(adPosId, adData);
	}

}
