/*
 * Shows a paged ranking of books in a RecyclerView, with four radio buttons that pick the rank
 * type. Checking a button sets rankType and calls loadCache. loadCache shows that rank's cached
 * first page if it is at most 1800 seconds old, and otherwise calls requestRankList, which posts
 * to the server. Data from the cache or the server goes through parseResponse into showBooks,
 * which updates the books list that the adapter displays. Refresh and load-more change page and
 * record the previous value in lastPage, so a failed request can roll page back.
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
import com.pelsatra.reader.common.BaseFragment;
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

public class BoyRankFragment extends BaseFragment {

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
     * Never reassigned in this class, so every cache lookup and save resolves to the boy_rank_1 to
     * boy_rank_4 names, and every request sends page_type 1.
     */
    private int pageType = 1;
    private int rankType = 1;// 1 collect, 2 finish, 3 update, 4 pursue
    /**
     * The page being shown or requested; requests send it, and showBooks compares it with
     * totalPages.
     */
    private int page = 1;
    private int totalPages;
    /**
     * The page held before the latest change, so onError can restore it: at page 3, load-more sets
     * lastPage 3 and page 4, and a failure sets page back to 3.
     */
    private int lastPage = page;
    /**
     * Holds the adapter so showBooks can notify it after changing books.
     */
    private RankListAdapter adapter;
    /**
     * Shared with the adapter; showBooks changes it in place instead of replacing it, so the
     * adapter keeps seeing the current items.
     */
    private List<Book> books = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_boy_rank;
    }

    @Override
    public void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Refresh restarts at page 1, and load-more asks for the next page; both keep the old page
        // in lastPage for rollback.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                lastPage = page;
                page = 1;
                requestRankList();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                lastPage = page;
                page++;
                requestRankList();
            }
        });
        setLoadMoreEnabled(false);
    }

    @Override
    public void initData() {
        // Checking the first button runs onCollectChecked only if its checked state actually
        // changes, which may fill the list from cache. The request that follows then fetches page
        // 1 from the server in either case.
        mRecyclerView.setAdapter(adapter = new RankListAdapter(mContext, books));
        mRadioButtonCollect.setChecked(true);
        requestRankList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }

    /**
     * The checked branch switches the rank, loads it and highlights the button; the unchecked
     * branch restores the normal look. The three handlers below follow the same pattern for rank
     * types 2, 3 and 4.
     */
    @OnCheckedChanged(R.id.rb_collect)
    public void onCollectChecked(boolean checked) {
        if (checked) {
            rankType = 1;
            loadCache();
            mRadioButtonCollect.setTextColor(0xFFFF7E00);
            mRadioButtonCollect.setBackgroundColor(0XFFFFFFFF);
        } else {
            mRadioButtonCollect.setTextColor(0XFF272727);
            mRadioButtonCollect.setBackgroundColor(0X00000000);
        }
    }

    @OnCheckedChanged(R.id.rb_finish)
    public void onFinishChecked(boolean checked) {
        if (checked) {
            rankType = 2;
            loadCache();
            mRadioButtonFinish.setTextColor(0xFFFF7E00);
            mRadioButtonFinish.setBackgroundColor(0XFFFFFFFF);
        } else {
            mRadioButtonFinish.setTextColor(0XFF272727);
            mRadioButtonFinish.setBackgroundColor(0X00000000);
        }
    }

    @OnCheckedChanged(R.id.rb_update)
    public void onUpdateChecked(boolean checked) {
        if (checked) {
            rankType = 3;
            loadCache();
            mRadioButtonUpdate.setTextColor(0xFFFF7E00);
            mRadioButtonUpdate.setBackgroundColor(0XFFFFFFFF);
        } else {
            mRadioButtonUpdate.setTextColor(0XFF272727);
            mRadioButtonUpdate.setBackgroundColor(0X00000000);
        }
    }

    @OnCheckedChanged(R.id.rb_pursue)
    public void onPursueChecked(boolean checked) {
        if (checked) {
            rankType = 4;
            loadCache();
            mRadioButtonPursue.setTextColor(0xFFFF7E00);
            mRadioButtonPursue.setBackgroundColor(0XFFFFFFFF);
        } else {
            mRadioButtonPursue.setTextColor(0XFF272727);
            mRadioButtonPursue.setBackgroundColor(0X00000000);
        }
    }

    private void loadCache() {
        // a newly selected rank always starts from its first page
        lastPage = page;
        page = 1;
        // If rankType is outside 1 to 4, cache stays empty, so new JSONObject("") throws. content
        // then stays empty and the code falls through to a network request.
        String cache = "";
        if (pageType == 1 && rankType == 1) {
            cache = FileUtil.readFile(PathUtil.getCachePath("boy_rank_1"), "utf-8");
        } else if (pageType == 1 && rankType == 2) {
            cache = FileUtil.readFile(PathUtil.getCachePath("boy_rank_2"), "utf-8");
        } else if (pageType == 1 && rankType == 3) {
            cache = FileUtil.readFile(PathUtil.getCachePath("boy_rank_3"), "utf-8");
        } else if (pageType == 1 && rankType == 4) {
            cache = FileUtil.readFile(PathUtil.getCachePath("boy_rank_4"), "utf-8");
        }
        String content = "";
        int cacheTime = 0;
        // A missing or malformed cache record leaves content empty and cacheTime at 0, so the
        // freshness test fails and the server is asked instead.
        try {
            JSONObject obj = new JSONObject(cache);
            cacheTime = obj.getInt("cache_time");
            content = obj.getString("cache_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // cached data is used for up to 1800 seconds
        if (!TextUtils.isEmpty(content) && (TimeUtil.now() - cacheTime <= 1800)) {
            // Cached content that JsonUtil.parse turns into null is ignored, and the server is
            // asked as if there were no cache.
            JSONObject jo = JsonUtil.parse(content);
            if (jo != null) {
                // page was just reset to 1, so parseResponse recomputes totalPages from the cached
                // total.
                parseResponse(jo);
                return;
            }
        }
        requestRankList();
    }

    private void requestRankList() {
        showLoading();
        JSONObject postData = JsonUtil.newObject();
        // The page size of 20 must match the divisor in calcPageCount, or the no-more-data
        // decision in showBooks will be wrong.
        JsonUtil.put(postData, "page", page);
        JsonUtil.put(postData, "pagesize", 20);
        JsonUtil.put(postData, "cycle_type", 1);
        JsonUtil.put(postData, "page_type", pageType);
        JsonUtil.put(postData, "rank_type", rankType);
        // Captures the rank at send time, so a response that arrives after the user switched ranks
        // can be recognised as stale.
        final int requestRankType = rankType;
        String path = "/index/rank/rank_list";
        Map<String, String> params = ApiClient.buildParams(path, ApiClient.encode(postData));
        ApiClient.getInstance().post(path, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String resp) {
                        // A stale response is dropped without caching or display, so it cannot
                        // overwrite the newly selected rank's list; only the loading image is
                        // hidden.
                        if (requestRankType != rankType) {
                            hideLoadingView();
                            return;
                        }
                        JSONObject root = JsonUtil.parse(resp);
                        final String no = ServerHelper.handleServerNo(root);
                        if ("SN000".equals(no)) {
                            JSONObject data = JsonUtil.getObject(root, "ResultData");
                            // Only first pages are cached, so a cache file always holds a page-1
                            // snapshot that matches loadCache resetting page to 1.
                            if (page == 1 && data != null) {
                                saveCache(data.toString());
                            }
                            parseResponse(data);
                            hideLoadingView();
                        } else {
                            // Server error codes go through the same onError path as network
                            // failures, so page is rolled back and the active gesture is finished.
                            ApiClient.handleErrorCode(no);
                            onError(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoadingView();
                        page = lastPage;
                        // Ends whichever gesture started the request. With no gesture in progress,
                        // such as the first load or a rank switch, it shows the error state
                        // instead.
                        com.scwang.smartrefresh.layout.constant.RefreshState state = mRefreshLayout.getState();
                        if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            setErrorState(true, true);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void parseResponse(JSONObject data) {
        if (page == 1) {
            int total = JsonUtil.getInt(data, "total");
            totalPages = calcPageCount(total);
        }

        List<Book> books = new ArrayList<>();
        JSONArray jArray = JsonUtil.getArray(data, "lists");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jo = JsonUtil.getObjectAt(jArray, i);
            Book book = RecommendParser.parseBook(jo);
            book.from = 8;
            book.recId = String.valueOf(rankType);
            books.add(book);
        }
        showBooks(books);
    }

    private int calcPageCount(int recordCount) {
        // Rounds up: a total of 45 gives 45 / 20 = 2 plus 1 for the remainder, so 3 pages; 40
        // gives exactly 2. A total of 0 gives 0, which is then raised to 1.
        int pageCount = recordCount % 20 == 0 ? recordCount / 20 : recordCount / 20 + 1;
        return Math.max(1, pageCount);
    }

    private void showBooks(List<Book> books) {
        // During load-more the new page is appended to books. A refresh or any other load replaces
        // books. At page 3 of 3, load-more finishes with the no-more-data flag set.
        com.scwang.smartrefresh.layout.constant.RefreshState state = mRefreshLayout.getState();
        if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
            if (page >= totalPages) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(page >= totalPages);
            this.books.clear();
        } else {
            mRefreshLayout.setNoMoreData(page >= totalPages);
            this.books.clear();
        }
        this.books.addAll(books);
        // RecyclerView throws if notified while it computes layout, so the notification is skipped
        // then; books still holds the new items.
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }
    }

    private void saveCache(String str) {
        // Uses the same rank-to-file mapping as loadCache, so a saved page is found again under
        // the same rank.
        String fileName = "";
        if (pageType == 1 && rankType == 1) {
            fileName = "boy_rank_1";
        } else if (pageType == 1 && rankType == 2) {
            fileName = "boy_rank_2";
        } else if (pageType == 1 && rankType == 3) {
            fileName = "boy_rank_3";
        } else if (pageType == 1 && rankType == 4) {
            fileName = "boy_rank_4";
        }
        try {
            // The keys cache_time and cache_content must match the ones loadCache reads; the
            // timestamp drives the 1800-second freshness test.
            JSONObject jo = new JSONObject();
            jo.put("cache_time", TimeUtil.now());
            jo.put("cache_content", str);
            FileUtil.writeBytes(PathUtil.getCachePath(fileName), jo.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        // Shows an animated placeholder until hideLoadingView runs on success, on error or when a
        // stale response is dropped.
        ImageLoader.loadResource(getContext(), R.drawable.common_loading, mLoading);
    }

    private void hideLoadingView() {
        mLoading.setVisibility(View.GONE);
    }
}
