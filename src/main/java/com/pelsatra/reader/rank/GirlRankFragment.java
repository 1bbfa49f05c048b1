/*
 * Shows a paged ranking of books for one of four rank kinds, picked with radio tabs, with
 * pull-to-refresh and load-more. Picking a tab sets rankType and calls loadRankFromCache. That
 * method shows page 1 from a cache file for that kind while the file is fresh, and otherwise calls
 * requestRankList. requestRankList posts a signed request on an IO thread and handles the reply on
 * the main thread: page 1 is written back to the cache, and every page goes through parseRankList
 * into updateList, which replaces or appends to bookList. currentPage, lastPage and totalPages are
 * shared by all these steps, and lastPage is the page restored when a request fails.
 */
package com.pelsatra.reader.rank;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.OnCheckedChanged;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerFragmentGray;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.rank.adapter.RankListAdapter;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GirlRankFragment extends BaseRecyclerFragmentGray {
    @BindView(R.id.RefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.rb_collect)
    RadioButton mRadioButtonCollect;
    @BindView(R.id.rb_finish)
    RadioButton mRadioButtonFinish;
    @BindView(R.id.rb_update)
    RadioButton mRadioButtonUpdate;
    @BindView(R.id.rb_pursue)
    RadioButton mRadioButtonPursue;
    @BindView(R.id.iv_loading)
    ImageView mLoading;

    /**
     * Sent as page_type with each request, and the cache file names below are only chosen while it
     * is 2.
     */
    private int pageType = 2;
    /**
     * Rank kind 1 to 4, set by the four tabs; it is sent as rank_type and also picks the cache
     * file.
     */
    private int rankType = 1;
    private int currentPage = 1;
    /**
     * The page to go back to if the request for currentPage fails; each gesture saves it before
     * changing currentPage.
     */
    private int lastPage = currentPage;
    /**
     * Computed only from a page-1 reply and reused for every later page to decide whether more
     * data exists.
     */
    private int totalPages;

    /**
     * The list given to the adapter in initData; updateList changes it in place and then notifies
     * the adapter.
     */
    private List<Book> bookList = new ArrayList<Book>();
    private RankListAdapter rankAdapter;

    @Override
    public boolean isRefreshEnabled() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_boy_rank;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Refresh and load-more both save the current page into lastPage before moving, so onError
        // can roll back a failed request.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                lastPage = currentPage;
                currentPage = 1;
                requestRankList();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                lastPage = currentPage;
                ++currentPage;
                requestRankList();
            }
        });
        // Load-more starts disabled even though its listener is attached above.
        setLoadMoreEnabled(false);
    }

    @Override
    public void initData() {
        mRecyclerView.setAdapter(rankAdapter = new RankListAdapter(mContext, bookList));
        // When this changes the checked state, the binding's listener runs onCollectChecked, which
        // may show the cached list; the request below then fetches page 1 from the network anyway.
        mRadioButtonCollect.setChecked(true);
        requestRankList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnCheckedChanged(R.id.rb_collect)
    public void onCollectChecked(boolean isChecked) {
        // All four tab handlers follow the same pattern: checked picks the rank kind, reloads from
        // cache and applies the highlight colors; unchecked restores the plain text color and a
        // transparent background.
        if (isChecked) {
            rankType = 1;
            loadRankFromCache();
            mRadioButtonCollect.setTextColor(0xffff7e00);
            mRadioButtonCollect.setBackgroundColor(0xffffffff);
        } else {
            mRadioButtonCollect.setTextColor(0xff272727);
            mRadioButtonCollect.setBackgroundColor(0);
        }
    }

    @OnCheckedChanged(R.id.rb_finish)
    public void onFinishChecked(boolean isChecked) {
        if (isChecked) {
            rankType = 2;
            loadRankFromCache();
            mRadioButtonFinish.setTextColor(0xffff7e00);
            mRadioButtonFinish.setBackgroundColor(0xffffffff);
        } else {
            mRadioButtonFinish.setTextColor(0xff272727);
            mRadioButtonFinish.setBackgroundColor(0);
        }
    }

    @OnCheckedChanged(R.id.rb_update)
    public void onUpdateChecked(boolean isChecked) {
        if (isChecked) {
            rankType = 3;
            loadRankFromCache();
            mRadioButtonUpdate.setTextColor(0xffff7e00);
            mRadioButtonUpdate.setBackgroundColor(0xffffffff);
        } else {
            mRadioButtonUpdate.setTextColor(0xff272727);
            mRadioButtonUpdate.setBackgroundColor(0);
        }
    }

    @OnCheckedChanged(R.id.rb_pursue)
    public void onPursueChecked(boolean isChecked) {
        if (isChecked) {
            rankType = 4;
            loadRankFromCache();
            mRadioButtonPursue.setTextColor(0xffff7e00);
            mRadioButtonPursue.setBackgroundColor(0xffffffff);
        } else {
            mRadioButtonPursue.setTextColor(0xff272727);
            mRadioButtonPursue.setBackgroundColor(0);
        }
    }

    private void loadRankFromCache() {
        // A tab switch always starts over from page 1, because the cache only ever holds the first
        // page.
        currentPage = 1;
        lastPage = currentPage;
        String strJson = "";
        if (pageType == 2 && rankType == 1) {
            strJson = FileUtil.readFile(PathUtil.getCachePath("girl_rank_1"), "utf-8");
        } else if (pageType == 2 && rankType == 2) {
            strJson = FileUtil.readFile(PathUtil.getCachePath("girl_rank_2"), "utf-8");
        } else if (pageType == 2 && rankType == 3) {
            strJson = FileUtil.readFile(PathUtil.getCachePath("girl_rank_3"), "utf-8");
        } else if (pageType == 2 && rankType == 4) {
            strJson = FileUtil.readFile(PathUtil.getCachePath("girl_rank_4"), "utf-8");
        }
        String content = "";
        int time = 0;
        // An unreadable or malformed cache file throws JSONException here, leaving content empty
        // and time 0, so the check below falls through to a network request.
        try {
            JSONObject json = new JSONObject(strJson);
            time = json.getInt("cache_time");
            content = json.getString("cache_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cached list is reused for up to 30 minutes
        if (TextUtils.isEmpty(content) || TimeUtil.now() - time > 30 * 60) {
            requestRankList();
            return;
        }
        // Cached content that no longer parses as a JSON object is also replaced by a fresh
        // request.
        JSONObject obj = JsonUtil.parse(content);
        if (obj != null) {
            parseRankList(obj);
        } else {
            requestRankList();
        }
    }

    private void requestRankList() {
        showLoading();

        JSONObject jsonParams = JsonUtil.newObject();
        JsonUtil.put(jsonParams, "page", currentPage);
        // Page size 20 must agree with the divisor in calcPageCount.
        JsonUtil.put(jsonParams, "pagesize", 20);
        JsonUtil.put(jsonParams, "cycle_type", 1);
        JsonUtil.put(jsonParams, "page_type", pageType);
        JsonUtil.put(jsonParams, "rank_type", rankType);
        // The rank kind at request time is captured so that a reply arriving after the user
        // switched tabs can be recognised and dropped.
        final int requestRankType = rankType;
        String api = "/index/rank/rank_list";
        Map<String, String> params = ApiClient.sign(api, ApiClient.toParams(jsonParams));

        ApiClient.getInstance().post(api, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onNext(String body) {
                        handleResponse(body);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onError(Throwable exp) {
                        hideLoadingView();
                        // Restores the page from before the gesture; for example, a failed load of
                        // page 3 puts currentPage back to 2, so the next load-more asks for 3
                        // again.
                        currentPage = lastPage;
                        // Whichever gesture is running is finished; with no gesture running, the
                        // base class error state is shown instead.
                        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
                        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            setErrorState(true, true);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(String body) {
                        // A stale reply for another tab only hides the spinner, so it does not
                        // overwrite the list of the tab now shown.
                        if (requestRankType != rankType) {
                            hideLoadingView();
                            return;
                        }
                        JSONObject obj = JsonUtil.parse(body);
                        String serverNo = ServerHelper.handleServerNo(obj);
                        // Any server number other than SN000 is handed to the client's error
                        // handling and then treated like a network failure, including the page
                        // rollback.
                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                            return;
                        }
                        JSONObject result = JsonUtil.getObject(obj, "ResultData");
                        // Only page 1 is cached, matching loadRankFromCache, which always shows
                        // page 1.
                        if (currentPage == 1 && result != null) {
                            saveRankCache(result.toString());
                        }
                        parseRankList(result);

                        hideLoadingView();
                    }
                });
    }

    private void parseRankList(JSONObject obj) {
        // The page count is derived from the total field only on page 1.
        if (currentPage == 1) {
            int total = JsonUtil.getInt(obj, "total");
            totalPages = calcPageCount(total);
        }
        List<Book> bookList = new ArrayList<Book>();
        JSONArray rankArray = JsonUtil.getArray(obj, "lists");
        for (int i = 0; rankArray != null && i < rankArray.length(); i++) {
            JSONObject bookObj = JsonUtil.getObjectAt(rankArray, i);
            Book book = RecommendParser.parseBook(bookObj);
            // Every parsed book is tagged with from 8 and with the current rank kind as its recId.
            book.from = 8;
            book.recId = String.valueOf(rankType);
            bookList.add(book);
        }
        // This local list holds only the new page; updateList decides whether it replaces or
        // extends the shown list.
        updateList(bookList);
    }

    private int calcPageCount(int total) {
        // Rounds up by the page size of 20: a total of 45 gives 2 full pages plus 1, so 3; a total
        // of 40 gives 2; a total of 0 gives 0, which the next line raises to 1.
        int pageCount = total % 20 == 0 ? total / 20 : total / 20 + 1;
        pageCount = Math.max(1, pageCount);
        return pageCount;
    }

    private void updateList(List<Book> list) {
        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
        // A load-more keeps the old items and appends; a refresh or a tab or cache load clears
        // them first. For example, with totalPages 3, finishing page 3 reports that there is no
        // more data.
        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
            if (currentPage >= totalPages) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(currentPage >= totalPages);
            bookList.clear();
        } else {
            mRefreshLayout.setNoMoreData(currentPage >= totalPages);
            bookList.clear();
        }

        bookList.addAll(list);
        // Notifying the adapter is skipped while the RecyclerView is in the middle of a layout
        // pass, since RecyclerView does not allow data change notifications during layout.
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            rankAdapter.notifyDataSetChanged();
        }
    }

    private void saveRankCache(String string) {
        // These names must stay the same as those read in loadRankFromCache, or cached pages are
        // never found.
        String cacheName = "";
        if (pageType == 2 && rankType == 1) {
            cacheName = "girl_rank_1";
        } else if (pageType == 2 && rankType == 2) {
            cacheName = "girl_rank_2";
        } else if (pageType == 2 && rankType == 3) {
            cacheName = "girl_rank_3";
        } else if (pageType == 2 && rankType == 4) {
            cacheName = "girl_rank_4";
        }
        try {
            JSONObject json = new JSONObject();
            // The save time is stored next to the content so that loadRankFromCache can compare
            // its age with TimeUtil.now().
            json.put("cache_time", TimeUtil.now());
            json.put("cache_content", string);
            FileUtil.writeBytes(PathUtil.getCachePath(cacheName), json.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        // Shown at the start of every request and hidden on success, on failure and when a stale
        // reply is dropped.
        ImageLoader.loadResource(getContext(), R.drawable.common_loading, mLoading);
    }

    private void hideLoadingView() {
        mLoading.setVisibility(View.GONE);
    }
}
