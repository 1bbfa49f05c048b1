/*
 * Shows a paged bookstore recommendation list for one store page, built from a list of typed
 * records that the server returns. initView sets up a virtual layout manager and a delegate
 * adapter, and wires pull-to-refresh and load-more to requestBookstore. initData first tries a
 * page-1 cache file that is younger than half an hour, and otherwise fetches from the server. Each
 * response passes through parseRecommendData and then renderRecords, which appends one sub-adapter
 * per record type. The shared fields currentPage, pageBeforeLoad, pageCounts, adSection and
 * linearAdapter track paging and ad placement across these calls, and resetState and EventBus
 * messages put them back to their starting values.
 */
package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.AdStatsReporter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.bookstore.adapter.AdAdapter;
import com.pelsatra.reader.bookstore.adapter.BannerAdapter;
import com.pelsatra.reader.bookstore.adapter.Column2xRow2Adapter;
import com.pelsatra.reader.bookstore.adapter.Column4xRow1Adapter;
import com.pelsatra.reader.bookstore.adapter.Column4xRow2Adapter;
import com.pelsatra.reader.bookstore.adapter.DividerAdapter;
import com.pelsatra.reader.bookstore.adapter.HorizontalScrollAdapter;
import com.pelsatra.reader.bookstore.adapter.LinearAdapter;
import com.pelsatra.reader.bookstore.adapter.MixedHorizontalScrollAdapter;
import com.pelsatra.reader.bookstore.adapter.NavigatorAdapter;
import com.pelsatra.reader.bookstore.adapter.OnePlusAndColumn4xRow1Adapter;
import com.pelsatra.reader.bookstore.adapter.PictureGridColumn2xRow2Adapter;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotBoyActivity extends BaseRecyclerActivity {
    /**
     * Holds the page that was shown before the current request began, so a failed request can roll
     * currentPage back to it.
     */
    private int pageBeforeLoad = 1;
    private int currentPage = 1;              // 当前页数
    private int pageCounts;                     // 总页数
    private DelegateAdapter delegateAdapter;
    /**
     * Counts the ad records placed since the last reset: 0 places the top ad, 1 places the bottom
     * ad, and any further ad records are ignored.
     */
    private int adSection;
    private AdView topAdView;
    private AdView bottomAdView;
    private AdAdapter topAdAdapter;
    private AdAdapter bottomAdAdapter;
    private String cacheFileName;
    private boolean cacheLoaded = false;
    /**
     * Holds the list that load-more pages after page 1 append to; page-1 list records get their
     * own adapters and are not stored here.
     */
    private LinearAdapter linearAdapter;

    /**
     * CLEAR_TOP closes any activities above an existing instance in the task, and NEW_TASK lets a
     * non-activity context start it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, HotBoyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The store page shown (page_id 2), its title and its page-1 cache (file, and the name of its
     * keys): the boys' picks here; HotGirlActivity gives the girls' ones.
     */
    protected int pageId() {
        return 2;
    }

    protected String pageTitle() {
        return "\u7537\u751f\u7cbe\u9009";
    }

    protected String cachePath() {
        return PathUtil.getBoyRecCachePath();
    }

    protected String cacheName() {
        return "boy";
    }

    /**
     * Runs before initData, which reads the cacheFileName set at the end of this method; every
     * paging and ad field is cleared here so that a rebuilt view starts from page 1.
     */
    @Override
    public void initView() {
        showLoading(true, false);
        // 上一次请求的页数
        pageBeforeLoad = 1;
        // 下拉将请求第一页
        currentPage = 1;
        pageCounts = 0;
        adSection = 0;
        // The ad views are destroyed before the references are dropped, so no old view stays alive
        // without an owner.
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        topAdView = null;
        bottomAdView = null;
        topAdAdapter = null;
        bottomAdAdapter = null;
        linearAdapter = null;
        showTitleBar(true);
        mTitleBar.setRightVisible(false);
        mTitleBar.setMiddleText(pageTitle());
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The delegate adapter is the only adapter the RecyclerView holds; each record becomes a
        // sub-adapter added to it, and the virtual layout manager lays the sub-adapters out in
        // order.
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        delegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(delegateAdapter);
        delegateAdapter.notifyDataSetChanged();
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The page shown is kept for onError to restore.
                pageBeforeLoad = currentPage;
                //下拉将请求第一页
                currentPage = 1;
                requestBookstore();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: with page 2 shown, pageBeforeLoad becomes 2 and page 3 is requested; if
                // that request fails, onError sets currentPage back to 2.
                pageBeforeLoad = currentPage;
                currentPage += 1;
                requestBookstore();
            }
        });

        // Reports on every scroll whether the list has left the top, so EventBus subscribers
        // elsewhere can react.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                postScrollState();
            }
        });

        cacheFileName = cachePath();
    }
    @Override
    protected void onPostResume() {
        // The scroll state is posted again once the activity is back in the foreground, so
        // listeners do not keep a stale value.
        super.onPostResume();
        postScrollState();
    }

    /**
     * 通知列表是否已离开顶部
     */
    private void postScrollState(){
        // The flag is true only when the first fully visible item is not position 0; a missing
        // layout manager reports false, as if the list were at the top.
        if (mRecyclerView == null) return;
        VirtualLayoutManager layoutManager = (VirtualLayoutManager) mRecyclerView.getLayoutManager();
        Message msg = Message.obtain();
        msg.what = 2147483640;
        msg.obj = (layoutManager != null ? layoutManager.findFirstCompletelyVisibleItemPosition() != 0 : false);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void initData() {
        // Returns to page 1 and drops any ad adapters before the cache is read, so cached data
        // renders as a fresh first page.
        resetState();
        if (delegateAdapter != null) {
            delegateAdapter.clear();
            mRecyclerView.setAdapter(delegateAdapter);
            delegateAdapter.notifyDataSetChanged();
        }
        // 缓存在半小时内有效时直接使用缓存，否则重新请求
        int time = 0;
        // A missing file or bad JSON leaves time at 0 or cache empty, and either one sends control
        // to requestBookstore below.
        String cache = "", data = FileUtil.readFile(cacheFileName, "utf-8");
        try{
            if(!TextUtils.isEmpty(data)){
                JSONObject jo = new JSONObject(data);
                time = jo.getInt(cacheName() + "_rec_time");
                cache = jo.getString("cache_" + cacheName() + "_rec");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        // Example: a cache written at time 1000 is still used at 2800, since 2800 - 1000 = 1800,
        // but not at 2801; if the stored string does not parse, a request is made instead.
        if(TimeUtil.now() - time <= 1800 && !TextUtils.isEmpty(cache)){
            JSONObject jo = JsonUtil.parse(cache);
            if(jo != null) {
                parseRecommendData(jo);
            }else{
                requestBookstore();
            }
        }else{
            requestBookstore();
        }
    }

    @Override
    public void onRetry() {
        showLoading(true, false);
        setErrorState(false, false);
        requestBookstore();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Registering here pairs with the unregister in onDestroy, so onEventBus receives messages
        // only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume(){
        postScrollState();
        if(topAdView != null) {
            topAdView.resume();
        }
        if (bottomAdView != null) {
            bottomAdView.resume();
        }
        // A log entry is queued on every resume, after the ad views are resumed.
        LogService.enqueue(new LogItem(
                "1010",
                "2-129"
        ));
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Ad views are paused after the base pause and resumed in onResume before the base resume,
        // so they follow the activity's visible lifetime.
        super.onPause();
        if(topAdView != null) {
            topAdView.pause();
        }
        if (bottomAdView != null) {
            bottomAdView.pause();
        }
    }

    @Override
    public void onDestroy(){
        // Unregistering first stops EventBus delivery before the ad views are destroyed and their
        // references cleared.
        EventBus.getDefault().unregister(this);
        if(topAdView != null){
            topAdView.destroy();
        }
        if(bottomAdView != null){
            bottomAdView.destroy();
        }
        topAdView = null;
        bottomAdView = null;
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // Both message codes do the same work: stop any drag scroll, reset paging and ads, then
        // start a refresh at once.
        if (msg.what == 2147483634) {
            stopRecyclerScroll();
            resetState();
            // autoRefresh calls the refresh listener, which requests page 1; renderRecords then
            // sees the Refreshing state and clears the old sub-adapters.
            mRefreshLayout.autoRefresh(0);
        } else if (msg.what == 2147483633) {
            stopRecyclerScroll();
            resetState();
            mRefreshLayout.autoRefresh(0);
        }
    }

    /**
     * 请求推荐数据
     */
    private void requestBookstore() {
        // Sends the store page id and the page number; the server replies with records, a status
        // and page_counts.
        final JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "page_id", pageId());
        JsonUtil.put(params, "page", currentPage);
        // Captures the page this request is for, so its callbacks can tell when currentPage has
        // moved on while it was in flight.
        final int requestPage = currentPage;
        ApiClient.request("/index/bookstore_v0130/index", ApiClient.buildParams("/index/bookstore_v0130/index", ApiClient.encode(params)))
                .subscribe(new ApiObserver() {
                    @Override
                    public void onNext( Object data) {
                        // A response for a page that is no longer current is dropped; load-more is
                        // finished and the page that is now current is requested.
                        if (requestPage != currentPage) {
                            mRefreshLayout.finishLoadMore();
                            requestBookstore();
                            return;
                        }
                        handleResponse((String) data);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription is handed to the activity's addDisposable.
                        HotBoyActivity.this.addDisposable(d);
                    }

                    void handleResponse(String updateResponse) {
                        final JSONObject jo = JsonUtil.parse(updateResponse);
                        String no = ServerHelper.handleServerNo(jo);
                        // Only server code SN000 together with status 1 counts as success; every
                        // other path shows a message or handles the code, then falls through to
                        // onError.
                        if ("SN000".equals(no)) {
                            final JSONObject data = JsonUtil.getObject(jo, "ResultData");
                            if (JsonUtil.getInt(data, "status") == 1 && null != data) {
                                if(currentPage == 1){
                                    // Only page 1 is cached, and it is written before parsing, so
                                    // the next initData within half an hour can show it without a
                                    // request.
                                    saveCache(data.toString());
                                }
                                parseRecommendData(data);
                                return;
                            }else{
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(no);
                        }
                        onError(new Throwable());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.fillInStackTrace().printStackTrace();
                        if (requestPage != currentPage) {
                            mRefreshLayout.finishLoadMore();
                            requestBookstore();
                            return;
                        }
                        RefreshState state = mRefreshLayout.getState();
                        // Load-more advances currentPage before the request is sent, so every
                        // failure path, including the one handleResponse reaches by falling
                        // through, rolls it back to the page that last loaded. A failed refresh
                        // keeps the pages shown, so it rolls back to the last of them.
                        currentPage = pageBeforeLoad;
                        // A failed refresh or load-more just closes its indicator and keeps the
                        // content shown, while a failed first load with no such state shows the
                        // error view.
                        if (state == RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else if (state == RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        }else{
                            setErrorState(true, false);
                            showLoading(false, true);
                        }
                    }
                });
    }

    /**
     * 保存缓存
     */
    private void saveCache(String resp){
        // Stores the fetch time and the raw ResultData string under keys derived from cacheName(),
        // which initData reads back.
        JSONObject jo = new JSONObject();
        try{
            jo.put(cacheName() + "_rec_time", TimeUtil.now());
            jo.put("cache_" + cacheName() + "_rec", resp);
            FileUtil.writeBytes(cacheFileName, jo.toString().getBytes());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 解析数据
     */
    private void parseRecommendData(JSONObject jo){
        List<FullRec> recList = new ArrayList<>();
        // The total page count is read only from page 1 and reused to decide when load-more has no
        // more data.
        if(currentPage == 1){
            pageCounts = JsonUtil.getInt(jo, "page_counts");
        }
        JSONArray dataArray = JsonUtil.getArray(jo, "recommend_data");
        // A missing recommend_data array yields an empty list, and renderRecords still runs so the
        // refresh or loading state is closed.
        for(int i = 0; dataArray != null && i < dataArray.length(); i ++){
            JSONObject oneDataObject = JsonUtil.getObjectAt(dataArray, i);
            FullRec fullRecommendData = RecommendParser.parseFullRec(oneDataObject);
            // 广告关闭时跳过广告模块
            if(fullRecommendData.type == 3 && AdStatsReporter.isAdSuppressed()){
                continue;
            }
            recList.add(fullRecommendData);
        }
        renderRecords(recList);
    }

    /**
     * 渲染数据
     * @param records 推荐数据
     */
    private void renderRecords(List<FullRec> records) {
        RefreshState state = mRefreshLayout.getState();
        // Example: with pageCounts 3, loading page 3 ends with no more data; pages 1 and 2 leave
        // load-more enabled. A pageCounts of 0 disables it from page 1.
        if (state == RefreshState.Loading) {
            if (currentPage >= pageCounts) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (state == RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(currentPage >= pageCounts);
            // A refresh shows page 1 again, so the old sub-adapters are dropped before the new
            // records are added. linearAdapter is cleared too, so the next load-more starts a new
            // list, and a new first page starts from the top ad slot again.
            delegateAdapter.clear();
            mRecyclerView.setAdapter(delegateAdapter);
            delegateAdapter.notifyDataSetChanged();
            linearAdapter = null;
            adSection = 0;
        }else{
            // On the first load from cache or the network there is no refresh state to finish, so
            // the loader is hidden here.
            showLoading(false, true);
            mRefreshLayout.setNoMoreData(currentPage >= pageCounts);
        }
        for(final FullRec record : records){
            // Each record type maps to a single sub-adapter class; records of any type not listed
            // here are skipped.
            if(record.type == 13){
                delegateAdapter.addAdapter(new BannerAdapter(mContext, record));
            }else if(record.type == 2){
                // On page 1 each list record becomes its own list followed by a divider, while
                // later pages put every list record into one linearAdapter and append to it.
                if(currentPage == 1){
                    delegateAdapter.addAdapter(new LinearAdapter(mContext, record, delegateAdapter.getItemCount()));
                    delegateAdapter.addAdapter(new DividerAdapter(mContext));
                }else{
                    if(linearAdapter== null){
                        linearAdapter = new LinearAdapter(mContext, record, delegateAdapter.getItemCount());
                        delegateAdapter.addAdapter(linearAdapter);
                    }else{
                        linearAdapter.addItems(record.recommends);
                    }
                }
            }else if(record.type == 3){
                // The first ad record takes the top ad slot and the second takes the bottom one.
                if(adSection == 0){
                    addTopAd();
                }else if(adSection == 1){
                    addBottomAd();
                }
            }else if(record.type == 4){
                Column4xRow2Adapter subAdapter = new Column4xRow2Adapter(mContext, record);
                delegateAdapter.addAdapter(subAdapter);
                // Notifying while the RecyclerView computes layout would throw, so this happens
                // only when refreshing and layout is not in progress.
                if(state == RefreshState.Refreshing && !mRecyclerView.isComputingLayout()){
                    subAdapter.notifyDataSetChanged();
                }
            }else if(record.type == 5){
                delegateAdapter.addAdapter(new OnePlusAndColumn4xRow1Adapter(mContext, record));
            }else if(record.type == 7){
                delegateAdapter.addAdapter(new Column2xRow2Adapter(mContext, record));
            }else if(record.type == 8){
                delegateAdapter.addAdapter( new Column4xRow1Adapter(mContext, record));
            }else if(record.type == 9){
                delegateAdapter.addAdapter(new HorizontalScrollAdapter(mContext, record));
            }else if(record.type == 10){
                delegateAdapter.addAdapter(new PictureGridColumn2xRow2Adapter(mContext, record));
            }else if(record.type == 11){
                delegateAdapter.addAdapter(new MixedHorizontalScrollAdapter(mContext, record));
            }else if(record.type == 14){
                delegateAdapter.addAdapter(new NavigatorAdapter(mContext, record));
            }
        }
        // One notify after all sub-adapters are added updates the list in a single pass.
        delegateAdapter.notifyDataSetChanged();
    }

    private void addTopAd() {
        // An ad view is created only once and reused across refreshes; resetState and onDestroy
        // destroy it and clear it.
        if(topAdView == null) {
            topAdView = AdView.create(this, "6");
            topAdAdapter = new AdAdapter(topAdView);
        }
        delegateAdapter.addAdapter(topAdAdapter);
        delegateAdapter.addAdapter(new DividerAdapter(mContext));
        // Moves adSection on, so the next ad record goes to the bottom slot.
        adSection ++;
    }

    private void addBottomAd() {
        if(bottomAdView == null) {
            bottomAdView = AdView.create(this, "7");
            bottomAdAdapter = new AdAdapter(bottomAdView);
        }
        delegateAdapter.addAdapter(bottomAdAdapter);
        delegateAdapter.addAdapter(new DividerAdapter(mContext));
        adSection ++;
    }

    /**
     * 数据初始化
     */
    private void resetState(){
        // Returns paging and ad placement to their starting values; it must run after initView,
        // since it uses mRecyclerView.
        pageBeforeLoad = 1;
        currentPage = 1;
        pageCounts = 0;
        adSection = 0;
        if (delegateAdapter != null) {
            // The ad adapters are removed before their views are destroyed, so the list holds no
            // adapter for a destroyed view.
            if (topAdAdapter != null) {
                delegateAdapter.removeAdapter(topAdAdapter);
            }
            if (bottomAdAdapter != null) {
                delegateAdapter.removeAdapter(bottomAdAdapter);
            }
            delegateAdapter.notifyDataSetChanged();
        }
        if (topAdView != null) {
            topAdView.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.destroy();
        }
        topAdView = null;
        bottomAdView = null;
        topAdAdapter = null;
        bottomAdAdapter = null;
        linearAdapter = null;
        // Setting the adapter again makes the RecyclerView rebind from the trimmed delegate
        // adapter.
        mRecyclerView.setAdapter(delegateAdapter);
    }

    /**
     * 停止recyclerview滑动
     */
    private void stopRecyclerScroll() {
        RefreshState state = mRefreshLayout.getState();
        // The scroll is stopped only while the refresh layout is being dragged or released, so the
        // coming auto-refresh does not start in the middle of a pull.
        if (state == RefreshState.PullDownToRefresh || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToRefresh
                || state == RefreshState.ReleaseToLoad
                || state == RefreshState.ReleaseToTwoLevel){
            mRecyclerView.stopScroll();
        }
    }
}
