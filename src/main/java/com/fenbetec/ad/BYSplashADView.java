/*
 * Shows one splash ad at a time for position "1" inside a full-size linear layout. showAd reuses a
 * bound ad view, or takes the next available plan from the position's strategy, asks AdViewFactory
 * for a host view, adds it and loads it only while the container is visible, initialized and
 * attached. The host reports back through the AdListener methods, which feed statistics and start
 * exposure once per AdData. EventBus messages reload or drop the plan. The constructor registers
 * on the bus, and destroyAd must be called to unregister and release the view and data.
 */
package com.fenbetec.ad;

import android.app.Activity;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.base.AdViewHost;
import com.fenbetec.ad.api.AdViewFactory;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BYSplashADView extends LinearLayout implements AdListener {

	/**
	 * The current host, created in bindAdData and released in clearAdView; it is non-null only
	 * while a plan is bound.
	 */
	protected AdViewHost adView;
	protected AdData adData;
	/**
	 * Source of plans for this position; it keeps its last value when a lookup fails and is nulled
	 * only by the clear message in onBus.
	 */
	protected AdStrategy adPlan;

	protected final String adPosition;
	/**
	 * Set only at the end of init and cleared by destroyAd, so destroyAd does nothing unless
	 * construction completed.
	 */
	protected boolean initialized = false;

	protected Activity activity;
	private AdLoadListener callback;
	public static final int TIMEOUT_MS = 5000;

	/**
	 * 构造方法
	 * 
	 * @param adPosition
	 *            广告位置
	 */
	protected BYSplashADView(@NonNull final Activity activity, @NonNull final String adPosition) {
		super(activity);
		this.activity = activity;
		this.adPosition = adPosition;
		init();
	}

	public void setSplashAdCallback(AdLoadListener callback) {
		this.callback = callback;
	}

	/**
	 * Step order: reuse a bound view, or clear leftovers and bind a fresh plan; when binding
	 * yields no host, clear again so a plan without a view is recycled and not kept.
	 */
	public synchronized void showAd() {
		if (hasAdView()) {
			showIfVisible();
		} else {
			clearAdView();
			// A null strategy or an empty plan passes null, and bindAdData then returns without
			// changing state.
			bindAdData(adPlan != null ? adPlan.getAvailablePlan() : null);
			if (hasAdView()) {
				showIfVisible();
			} else {
				clearAdView();
			}
		}
	}

	/**
	 * loadAd runs only when this container is showing and the host view is not yet shown, so
	 * repeated showAd calls on a visible ad do not reload it.
	 */
	private synchronized void showIfVisible() {
		if (isShowing() && adView != null) {
			if (!adView.isShown()) {
				adView.loadAd();
			}
		}
	}

	/**
	 * All three parts are needed, because bindAdData stores adData before the factory runs and
	 * sets the bound flag only once a host exists.
	 */
	private synchronized boolean hasAdView() {
		return adView != null && adData != null && adData.isBindView();
	}

	protected synchronized void clearAdView() {
		if (GlobalApp.isDebug && adData != null && adView != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 销毁View:"
					+ adView.hashCode());
		}
		// The listener is removed before destroy, so events from the view being torn down no
		// longer reach this container. The load callback is cleared on it last.
		if (adView != null) {
			View view = adView.getRealView();
			if (view != null)
				removeView(view);
			adView.removeListener(this);
			adView.setOnSplashAdCallback(null);
			adView.release();
			adView = null;
		}
		// adData is recycled even with no view, which covers a plan stored by bindAdData whose
		// factory call returned null.
		if (adData != null) {
			adData.recycle();
		}
		adData = null;
	}

	/**
	 * Stores the data first; when the factory returns null, the data stays stored without a view
	 * and hasAdView stays false.
	 */
	private synchronized void bindAdData(@NonNull AdData adData) {
		if (adData == null)
			return;
		this.adData = adData;
		AdViewHost host = AdViewFactory.create(activity, this, this.adData);
		if (host != null) {
			host.addListener(this);
			this.adView = host;
			// The bound flag is what hasAdView and exposeAd check before they act on this data.
			this.adData.setBindView(true);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.gravity = Gravity.CENTER;
			addView(adView.getRealView(), params);
			// The host receives the callback held at bind time, so a later setSplashAdCallback
			// does not reach an already bound host.
			adView.setOnSplashAdCallback(callback);
			adView.setAdData(this.adData);
			if (GlobalApp.isDebug && this.adData != null && adView != null) {
				LogUtil.log("广告曝光" + this.adData.id, AdStatistics.getPositionName(adPosition) + " 生成View:"
						+ adView.hashCode());
			}
		}
	}

	public synchronized void pauseAd() {
		if (adData != null) {
			adData.onPause();
		}
		if (adView != null) {
			adView.onPaused();
		}
	}

	public synchronized void resumeAd() {
		if (adData != null) {
			adData.onResume();
		}
		if (adView != null) {
			adView.prepare();
		}
	}

	public boolean isShowing() {
		// True only when visible, initialized and attached to a parent; showIfVisible loads
		// nothing otherwise.
		return getVisibility() == VISIBLE && initialized && getParent() != null;
	}

	public final String getAdPosition() {
		return adPosition;
	}

	/**
	 * 销毁广告
	 */
	public synchronized void destroyAd() {
		// Makes a second call a no-op, which keeps the EventBus unregister from running twice.
		if (!initialized) {
			return;
		}
		if (GlobalApp.isDebug && adData != null && adView != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 销毁View:"
					+ adView.hashCode());
		}
		clearAdView();
		if (adData != null) {
			adData.recycle();
		}
		adData = null;
		callback = null;
		EventBus.getDefault().unregister(this);
		initialized = false;
	}

	@Override
	public void onAdShow(AdData adData) {
		if (adData == null)
			return;
		// 广告未曝光时开始曝光
		if (!adData.isExposed()) {
			adData.startExpose();
			// exposeAd works on the bound field, not on the argument passed in here.
			exposeAd();
		}
	}

	@Override
	public void onAdClick(AdData adData) {
		if (adData == null) {
			return;
		}
		if (adData != null)
			AdStatsReporter.reportSplashClick(adData);
		AdStatistics.reportAdClick(adPosition, adData);
		// 广告未曝光时开始曝光
		if (!adData.isExposed()) {
			adData.startExpose();
			exposeAd();
		}
	}

	/**
	 * 广告加载成功;
	 * 
	 * @param adData
	 */
	@Override
	public void onAdLoaded(AdData adData) {
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, " 加载成功");
		}
		if (adData != null)
			AdStatsReporter.reportSplashFetch(adData);
		AdStatistics.reportAdLoaded(adPosition, adData);
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 加载数据成功："
					+ adData.adMediaId);
		}
	}

	/**
	 * 广告加载失败;
	 * 
	 * @param adData
	 */
	@Override
	public void onAdFailed(AdData adData, int code, String msg) {
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, " loadFailedCnt:" + code + " args:" + msg);
		}
		if (adData != null)
			AdStatsReporter.onAdLoadFailed(adData, code, msg);
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 加载数据失败："
					+ msg + " " + adData.adMediaId);
		}
	}

	@Override
	public void onAdRequest(AdData adData) {
		if (adData != null)
			AdStatsReporter.reportSplashFetch(adData);
		AdStatistics.reportAdRequest(adPosition, adData);
	}

	@Override
	public void onAdExposure(AdData adData) {
		if (GlobalApp.isDebug && adData != null) {
			LogUtil.log("广告曝光" + adData.id, "广商曝光 " + AdStatistics.getPositionName(adPosition) + " 媒体ID:"
					+ adData.adMediaId);
		}
	}

	@Override
	public void onAdVideoStart(AdData adData) {
	}

	@Override
	public void onAdVideoClick(AdData adData) {
	}

	/**
	 * Every view built here uses position "1"; the callback is set before any showAd, so the first
	 * bound host receives it.
	 */
	public static BYSplashADView create(@NonNull Activity activity, AdLoadListener callback) {
		BYSplashADView view = new BYSplashADView(activity, "1");
		view.setSplashAdCallback(callback);
		return view;
	}

	private void init() {
		refreshPlan();
		EventBus.getDefault().register(this);
		initialized = true;
	}

	/**
	 * Keeps the previous plan when the manager or the strategy lookup returns null.
	 */
	private synchronized void refreshPlan() {
		AdManager adTool = AdManager.getInstance(GlobalApp.getContext());
		if (adTool != null) {
			AdStrategy adStrategy = adTool.findStrategy(adPosition);
			if (adStrategy != null) {
				adPlan = adStrategy;

			}
		}
	}

	/**
	 * Delivered on the main thread. One code reloads the plan. The other, when it names this
	 * position, clears the view and the plan, so showAd binds nothing until a reload arrives.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBus(Message message) {
		switch (message.what) {
		case 2147483618:
			synchronized (this) {
				refreshPlan();
			}
			break;
		case 2147483617:
			// equals against message.obj ignores a null obj and any other position.
			if (!adPosition.equals(message.obj)) break;
			clearAdView();
			adPlan = null;
			break;
		}
	}

	/**
	 * 广告曝光
	 */
	private synchronized void exposeAd() {
		// doExposed and the render report need bound and not-yet-exposed data, but the exposure
		// statistic after this block is sent on every call.
		if (adData != null && adData.isBindView() && !adData.isExposed()) {
			adData.doExposed();
			AdStatsReporter.reportSplashRender(adData);
			if (GlobalApp.isDebug) {
				LogUtil.log("广告曝光" + adData.id, "自己曝光" + AdStatistics.getPositionName(adPosition) + " 媒体ID:"
						+ adData.adMediaId + " 自己曝光次数：" + adData.exposedCnt);
			}
		}
		// 曝光上报
		AdStatistics.reportAdExposure(adPosition, adData);
	}
}
