/*
 * Builds the bookstore's hot tab as one scrolling list made of many section adapters stacked
 * inside a DelegateAdapter, and fills it page by page from a signed POST request. Pull-to-refresh,
 * load-more, retry, a change of the preferred channel and two event-bus messages all lead to
 * fetchPage, which requests currentPage. A response that passes the server and status checks is
 * parsed into records, and renderRecords maps each record type to adapters. The fields
 * currentPage, previousPage, pageCounts, adSlotIndex and linearAdapter are shared paging state;
 * resetState puts them back to their start values before a full reload.
 */
package com.pelsatra.reader.bookstore;

import io.reactivex.Observer;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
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
import com.pelsatra.reader.bookstore.adapter.TopSearchAdapter;
import com.pelsatra.reader.common.BaseRecyclerFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书店频道: 热门tab
 */
public class HotBookStoreFragment extends BaseRecyclerFragment {

    /**
     * Holds every section adapter in display order. It is created in initView, emptied by initData
     * and by a refresh, and notified once after each page is rendered.
     */
    private DelegateAdapter delegateAdapter;
    /**
     * The list adapter that type 2 records on pages after the first are merged into; while it is
     * null, the next such record starts a new list.
     */
    private LinearAdapter linearAdapter;

    /**
     * The page to fall back to when the request for currentPage fails; onError copies it back into
     * currentPage.
     */
    private int previousPage = 1;
    /**
     * Total page count, read only from a page 1 response; it stays 0 until then.
     */
    private int pageCounts;
    private int currentPage = 1;
    /**
     * The preferSex value seen last; setUserVisibleHint compares against it to notice a channel
     * change.
     */
    private int lastSelectedTab = UserAccount.getInstance().preferSex;

    /**
     * Ad views are created lazily on the first ad record and kept across pages until a reset or
     * destroyed view.
     */
    private AdView firstAdView;
    private AdView secondAdView;

    private AdAdapter firstAdAdapter;
    private AdAdapter secondAdAdapter;

    private String cacheFileName;

    /**
     * Ad records placed since the last reset: 0 means the next one gets the first ad view, 1 the
     * second, and any higher value places nothing.
     */
    private int adSlotIndex;

    /**
     * Puts paging and ad state back to start values and destroys any ad views left from an earlier
     * view, then wires the layout manager, the adapter and the refresh and scroll listeners onto
     * the new views.
     */
    @Override
    public void initView() {
        LogUtil.log("HotBookStoreFragment initView");
        previousPage = 1;
        currentPage = 1;
        pageCounts = 0;
        adSlotIndex = 0;
        if (firstAdView != null) {
            firstAdView.destroy();
        }
        if (secondAdView != null) {
            secondAdView.destroy();
        }
        firstAdView = null;
        secondAdView = null;
        firstAdAdapter = null;
        secondAdAdapter = null;
        linearAdapter = null;

        showLoading(false);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The DelegateAdapter is built on the same layout manager the list uses.
        delegateAdapter = new DelegateAdapter(layoutManager);
        mRecyclerView.setAdapter(delegateAdapter);

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh asks for page 1 and keeps the page shown, so onError can restore
                // it if the request fails. The ad slots start over when the new page replaces the
                // old ones.
                previousPage = currentPage;
                currentPage = 1;
                fetchPage();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page now shown is kept so a failure can step back: from page 2 this asks for
                // 3, and onError returns currentPage to 2.
                previousPage = currentPage;
                currentPage++;

                fetchPage();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll movement, so listeners always learn whether the list has
                // left its top.
                postTopVisibilityEvent();
            }
        });

        cacheFileName = PathUtil.getHotRecPath();
    }

    /**
     * When the tab becomes visible and preferSex differs from the last value seen, paging starts
     * again at page 1 and the list reloads; if the view isn't made yet, only the stored channel
     * and counters change.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            int selectedChannel = UserAccount.getInstance().preferSex;
            if (selectedChannel != lastSelectedTab) {
                lastSelectedTab = selectedChannel;
                adSlotIndex = 0;
                currentPage = 1;
                previousPage = currentPage;
                if (mRecyclerView != null) initData();
            }
        }
    }

    @Override
    public void onShown() {
        super.onShown();
        postTopVisibilityEvent();
    }

    // Posts whether the list is scrolled away from its first item
    private void postTopVisibilityEvent() {
        if (mRecyclerView == null) {
            return;
        }
        VirtualLayoutManager layoutManager = (VirtualLayoutManager) mRecyclerView.getLayoutManager();
        // The Message comes from the pool. obj is false when there is no layout manager or when
        // item 0 is fully visible; it is true otherwise, including a first fully visible position
        // of 3 or of -1 when no item is fully visible.
        Message message = Message.obtain();
        message.what = 2147483640;
        message.obj = (layoutManager != null) && (layoutManager.findFirstCompletelyVisibleItemPosition() != 0);
        EventBus.getDefault().post(message);
    }

    /**
     * Full reload: resetState detaches and destroys the ad parts, the adapter is emptied so no old
     * section stays on screen, and page 1 is fetched.
     */
    @Override
    public void initData() {
        LogUtil.log("HotBookStoreFragment initData");
        resetState();

        if (delegateAdapter != null) {
            delegateAdapter.clear();
            delegateAdapter.notifyDataSetChanged();
        }

        fetchPage();
        LogUtil.log("HotBookStoreFragment initData5");
    }

    @Override
    public void onRetry() {
        setErrorState(false, false);
        fetchPage();
    }

    @Override
    public View getStateView() {
        return super.getStateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (firstAdView != null) {
            firstAdView.destroy();
        }
        if (secondAdView != null) {
            secondAdView.destroy();
        }
        firstAdView = null;
        secondAdView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (firstAdView != null) {
            firstAdView.pause();
        }
        if (secondAdView != null) {
            secondAdView.pause();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (firstAdView != null) {
            firstAdView.resume();
        }
        if (secondAdView != null) {
            secondAdView.resume();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Queues a stats record on every resume.
        LogService.enqueue(new LogItem("1010", "2-128"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 2147483634) {
            if (mRefreshLayout.getState() == RefreshState.PullDownToRefresh
                    || mRefreshLayout.getState() == RefreshState.PullUpToLoad
                    || mRefreshLayout.getState() == RefreshState.ReleaseToRefresh
                    || mRefreshLayout.getState() == RefreshState.ReleaseToLoad
                    || mRefreshLayout.getState() == RefreshState.ReleaseToTwoLevel) {
                mRecyclerView.stopScroll();
            }
            resetState();
            mRefreshLayout.autoRefresh(0);
        } else if (msg.what == 2147483633) {
            if (mRefreshLayout.getState() == RefreshState.PullDownToRefresh
                    || mRefreshLayout.getState() == RefreshState.PullUpToLoad
                    || mRefreshLayout.getState() == RefreshState.ReleaseToRefresh
                    || mRefreshLayout.getState() == RefreshState.ReleaseToLoad
                    || mRefreshLayout.getState() == RefreshState.ReleaseToTwoLevel) {
                mRecyclerView.stopScroll();
            }
            resetState();
            mRefreshLayout.autoRefresh(0);
        }
    }

    /**
     * Sends page_id fixed at 1 and the current page, signed with the path. The request runs on the
     * io scheduler and its result is handled on the main thread. requestPage keeps the page this
     * request was made for.
     */
    private void fetchPage() {
        JSONObject jsonObject = JsonUtil.newObject();
        JsonUtil.put(jsonObject, "page_id", 1);
        JsonUtil.put(jsonObject, "page", currentPage);
        final int requestPage = currentPage;

        String path = "/index/bookstore_v0130/index";
        Map<String, String> queryParams = ApiClient.sign(path, ApiClient.toParams(jsonObject));

        ApiClient.getInstance().post(path, queryParams)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object response) {
                        // A reply for a page that is no longer current is dropped and the current
                        // page requested again; e.g. page 2 is loading when a refresh sets
                        // currentPage to 1, so the page-2 reply ends the load-more spinner and
                        // fetches page 1.
                        if (requestPage != currentPage) {
                            mRefreshLayout.finishLoadMore();
                            fetchPage();
                            return;
                        }
                        parseResponse((String) response);
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Each request's disposable is handed to the fragment's addDisposable.
                        HotBookStoreFragment.this.addDisposable(disposable);
                    }

                    // Success needs both server number "SN000" and status 1. A status other than 1
                    // shows the server's msg as a toast, and any other server number goes to
                    // ApiClient.handleErrorCode. Every failure path then falls through to onError
                    // so the page is rolled back.
                    public void parseResponse(String response) {
                        JSONObject responseObject = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(responseObject);
                        if ("SN000".equals(serverNo)) {
                            JSONObject resultObject = JsonUtil.getObject(responseObject, "ResultData");
                            int status = JsonUtil.getInt(resultObject, "status");
                            if (status == 1) {
                                HotBookStoreFragment.this.parseRecommendations(resultObject);
                                return;
                            }
                            String msg = JsonUtil.getString(resultObject, "msg");
                            ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                        onError(new Throwable());
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.fillInStackTrace().printStackTrace();
                        if (requestPage != currentPage) {
                            mRefreshLayout.finishLoadMore();
                            fetchPage();
                            return;
                        }
                        RefreshState state = HotBookStoreFragment.this.mRefreshLayout.getState();
                        HotBookStoreFragment.this.currentPage = HotBookStoreFragment.this.previousPage;
                        if (state == RefreshState.Refreshing) {
                            HotBookStoreFragment.this.mRefreshLayout.finishRefresh();
                        } else if (state == RefreshState.Loading) {
                            HotBookStoreFragment.this.mRefreshLayout.finishLoadMore();
                        } else {
                            HotBookStoreFragment.this.setErrorState(true, false);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    /**
     * Writes a JSON object with the current time and the raw response to cacheFileName; a
     * JSONException is printed and nothing is written.
     */
    private void cacheResponse(String rawResponse) {
        // 缓存一个推荐记录
        JSONObject object = new JSONObject();
        try {
            object.put("hot_rec_time", TimeUtil.now());
            object.put("cache_hot_rec", rawResponse);
            FileUtil.writeBytes(cacheFileName, object.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns recommend_data into records and renders them. When the array is missing, an empty list
     * is still rendered, so the spinners are ended. Ad records are dropped whenever ads are
     * suppressed.
     */
    private void parseRecommendations(JSONObject resultObject) {
        List<FullRec> recordModels = new ArrayList<>();
        if (currentPage == 1) {
            pageCounts = JsonUtil.getInt(resultObject, "page_counts");
        }
        JSONArray dataArray = JsonUtil.getArray(resultObject, "recommend_data");
        for (int i = 0; (dataArray != null) && i < dataArray.length(); i++) {
            JSONObject dataObject = JsonUtil.getObjectAt(dataArray, i);
            FullRec full = RecommendParser.parseFullRec(dataObject);
            // type 3 is an ad slot
            if (full.type == 3 && AdStatsReporter.isAdSuppressed()) {
                continue;
            }

            recordModels.add(full);
        }
        renderRecords(recordModels);
    }

    /**
     * First settles the refresh layout, then appends adapters for each record in order; record
     * types not listed here add nothing. With pageCounts 3, a load of page 2 ends normally and a
     * load of page 3 ends with no more data. On a plain first load no spinner is running, so only
     * the no-more-data flag is set.
     */
    private void renderRecords(List<FullRec> dataList) {
        RefreshState state = mRefreshLayout.getState();
        if (state == RefreshState.Loading) {
            if (currentPage >= pageCounts) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (state == RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(currentPage >= pageCounts);
            // On refresh, the old sections are cleared before the new page is appended.
            // linearAdapter is dropped so that merged type 2 items start over, and the first ad
            // record gets the first ad view again.
            delegateAdapter.clear();
            mRecyclerView.setAdapter(delegateAdapter);
            delegateAdapter.notifyDataSetChanged();
            linearAdapter = null;
            adSlotIndex = 0;
        } else {
            mRefreshLayout.setNoMoreData(currentPage >= pageCounts);
        }

        for (FullRec fullRec : dataList) {
            if (fullRec.type == 13) {
                // A type 13 record adds two sections: the search bar, then the banner built from
                // the record.
                delegateAdapter.addAdapter(new TopSearchAdapter(mContext));
                delegateAdapter.addAdapter(new BannerAdapter(mContext, fullRec));

            } else if (fullRec.type == 2) {
                // 有些推荐类型合并成列表的结构
                if (currentPage == 1) {
                    // On page 1 each type 2 record gets its own list followed by a divider, and
                    // linearAdapter stays null, so the first type 2 record on page 2 starts a new
                    // list and later ones add their items to it. The delegate's current item count
                    // is passed to the list adapter.
                    delegateAdapter.addAdapter(new LinearAdapter(mContext, fullRec, delegateAdapter.getItemCount()));
                    delegateAdapter.addAdapter(new DividerAdapter(mContext));
                    continue;
                }
                if (linearAdapter != null) {
                    linearAdapter.addItems(fullRec.recommends);
                } else {
                    linearAdapter = new LinearAdapter(mContext, fullRec, delegateAdapter.getItemCount());
                    delegateAdapter.addAdapter(linearAdapter);
                }
            } else if (fullRec.type == 3) {
                // Only two ad positions exist until the next reset; a third ad record adds
                // nothing.
                if (adSlotIndex == 0) {
                    addFirstAd();
                } else if (adSlotIndex == 1) {
                    addSecondAd();
                }

            } else if (fullRec.type == 4) {
                Column4xRow2Adapter adapter = new Column4xRow2Adapter(mContext, fullRec);
                delegateAdapter.addAdapter(adapter);
                // Notifying while RecyclerView is computing a layout throws IllegalStateException,
                // so this adapter is only notified during a refresh and outside layout.
                if (state == RefreshState.Refreshing && !mRecyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                }

            } else if (fullRec.type == 5) {
                delegateAdapter.addAdapter(new OnePlusAndColumn4xRow1Adapter(mContext, fullRec));

            } else if (fullRec.type == 7) {
                delegateAdapter.addAdapter(new Column2xRow2Adapter(mContext, fullRec));

            } else if (fullRec.type == 8) {
                delegateAdapter.addAdapter(new Column4xRow1Adapter(mContext, fullRec));

            } else if (fullRec.type == 9) {
                delegateAdapter.addAdapter(new HorizontalScrollAdapter(mContext, fullRec));

            } else if (fullRec.type == 10) {
                delegateAdapter.addAdapter(new PictureGridColumn2xRow2Adapter(mContext, fullRec));

            } else if (fullRec.type == 11) {
                delegateAdapter.addAdapter(new MixedHorizontalScrollAdapter(mContext, fullRec));
            } else if (fullRec.type == 14) {
                delegateAdapter.addAdapter(new NavigatorAdapter(mContext, fullRec));
            }
        }

        // One notify for the whole delegate after all sections of the page are added.
        delegateAdapter.notifyDataSetChanged();

    }

    /**
     * The first ad view and its adapter are made once and reused; after a refresh clears the
     * delegate, the same adapter is added again. A divider follows the ad, and the slot counter
     * moves on to the second ad.
     */
    private void addFirstAd() {
        if (firstAdView == null) {
            firstAdView = AdView.create(mActivity, "6");
            firstAdAdapter = new AdAdapter(firstAdView);
        }
        delegateAdapter.addAdapter(firstAdAdapter);
        delegateAdapter.addAdapter(new DividerAdapter(mContext));
        adSlotIndex++;
    }

    /**
     * Same as addFirstAd for the second ad position, with its own view and adapter.
     */
    private void addSecondAd() {
        if (secondAdView == null) {
            secondAdView = AdView.create(mActivity, "7");
            secondAdAdapter = new AdAdapter(secondAdView);
        }
        delegateAdapter.addAdapter(secondAdAdapter);
        delegateAdapter.addAdapter(new DividerAdapter(mContext));
        adSlotIndex++;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    /**
     * Puts the counters back to their start values, removes both ad adapters from the delegate,
     * destroys the ad views and nulls every ad and list reference, so the next ad record makes
     * fresh views. mRecyclerView must be non-null, since the adapter is set on it again at the
     * end.
     */
    private void resetState() {
        previousPage = 1;
        currentPage = 1;
        pageCounts = 0;
        adSlotIndex = 0;
        if (delegateAdapter != null) {
            if (firstAdAdapter != null) {
                delegateAdapter.removeAdapter(firstAdAdapter);
            }
            if (secondAdAdapter != null) {
                delegateAdapter.removeAdapter(secondAdAdapter);
            }
            delegateAdapter.notifyDataSetChanged();
        }
        if (firstAdView != null) {
            firstAdView.destroy();
        }
        if (secondAdView != null) {
            secondAdView.destroy();
        }
        firstAdView = null;
        secondAdView = null;
        firstAdAdapter = null;
        secondAdAdapter = null;
        linearAdapter = null;
        mRecyclerView.setAdapter(delegateAdapter);
    }
}
