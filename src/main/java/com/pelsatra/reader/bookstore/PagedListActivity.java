/*
 * Paging shared by several list screens. currentPage, lastPage and totalPage are shared by the
 * refresh and load-more listeners, requestPage and its observer: a refresh goes back to page 1, a
 * load more moves one page on, and both remember the page shown so a failure can return to it.
 * requestPage puts the subclass's keys, then page and pagesize, signs them with the path and posts
 * them, handling the answer on the main thread. An answer passes only with server code SN000 and
 * status 1; otherwise it goes through onError. showResult works out the page count on page 1,
 * reads the items, closes whichever indicator is active and passes the page to showItems.
 */
package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paging the store's and the categories' lists share (书单, 更多, 专题列表, 分类-书籍列表): 20
 * items a page from one endpoint, with pull to refresh and load more. A subclass names the
 * endpoint and what picks its list, reads one item and shows a page.
 */
public abstract class PagedListActivity<T> extends BaseRecyclerActivity {

    /**
     * Sent as pagesize and also used to work out the page count, so both agree.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Pages count from 1.
     */
    private int currentPage = 1;
    /**
     * The page shown before the latest request; a failed request goes back to it.
     */
    private int lastPage = currentPage;
    /**
     * Set only when page 1 arrives.
     */
    private int totalPage;

    /**
     * The start of a list picked by id, with its title; NEW_TASK lets a non-activity context
     * start it, CLEAR_TOP reuses an open one.
     */
    static Intent listIntent(Context context, Class<?> screen, int id, String title) {
        // The id and title extras are read back by the subclasses' initData.
        Intent intent = new Intent(context, screen);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The endpoint path; it is signed along with the params and posted to.
     */
    protected abstract String path();

    /**
     * Puts what picks the list (its id, or a category's pid and sid) into the request.
     */
    protected abstract void putParams(JSONObject params);

    /**
     * Called once for each element of the answer's lists array.
     */
    protected abstract T parseItem(JSONObject item);

    /**
     * Shows one page of items; restart is true for a first page, which replaces what was shown.
     */
    protected abstract void showItems(List<T> items, boolean restart);

    @Override
    public void initView() {
        // The full loading view shows until the first page answers.
        showLoading(true, false);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.setRightVisible(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // e.g. with page 3 shown, a refresh asks for page 1; if it fails, currentPage goes
                // back to 3.
                lastPage = currentPage;
                currentPage = 1;
                requestPage();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                lastPage = currentPage;
                // e.g. from page 2 the next request is page 3, and lastPage holds 2 for a failure.
                currentPage++;
                requestPage();
            }
        });
    }

    @Override
    public void onRetry() {
        showLoading(true, false);
        setErrorState(false, false);
        // Asks again for the current page, which a failure has already rolled back.
        requestPage();
    }

    protected void requestPage() {
        JSONObject params = JsonUtil.newObject();
        // The subclass's keys go in first, then page and pagesize.
        putParams(params);
        JsonUtil.put(params, "page", currentPage);
        JsonUtil.put(params, "pagesize", PAGE_SIZE);
        String path = path();
        // The signature covers every param, page included.
        Map<String, String> signed = ApiClient.sign(path, ApiClient.toParams(params));
        ApiClient.getInstance().post(path, signed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The request's handle is passed to addDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        JSONObject root = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(root);
                        // Any code other than SN000 is given to handleErrorCode and then ends as a
                        // failure.
                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);
                            // Calls this observer's own onError so a bad answer takes the same
                            // rollback as a network error.
                            onError(new Throwable());
                            return;
                        }
                        JSONObject result = JsonUtil.getObject(root, "ResultData");
                        // status must be 1; otherwise the server's msg is shown as a toast.
                        if (JsonUtil.getInt(result, "status") != 1) {
                            ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
                            onError(new Throwable());
                            return;
                        }
                        showResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Goes back to the page shown before the request.
                        currentPage = lastPage;
                        // Loading means a load more and Refreshing a pull to refresh; in any other
                        // state this was a first load, so the full error view shows.
                        RefreshState state = mRefreshLayout.getState();
                        if (state == RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else if (state == RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            setErrorState(true, true);
                            showLoading(false, true);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void showResult(JSONObject result) {
        // total is read from page 1 only; later pages keep the page count found there.
        if (currentPage == 1) {
            int total = JsonUtil.getInt(result, "total");
            // Rounds up: a total of 45 gives (45 + 19) / 20 = 3 pages; a total of 0 gives 0,
            // raised to 1.
            totalPage = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        }
        List<T> list = new ArrayList<>();
        JSONArray array = JsonUtil.getArray(result, "lists");
        // A missing array gives an empty page, which is still passed on.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(parseItem(JsonUtil.getObjectAt(array, i)));
        }
        RefreshState state = mRefreshLayout.getState();
        if (state == RefreshState.Loading) {
            // e.g. page 3 of 3 closes load more with its no-more-data footer.
            if (currentPage >= totalPage) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            if (state == RefreshState.Refreshing) {
                mRefreshLayout.finishRefresh();
            } else {
                showLoading(false, true);
            }
            // Set on a first load or refresh: a total of 15 makes 1 page, so load more is shut at
            // once.
            mRefreshLayout.setNoMoreData(currentPage >= totalPage);
        }
        // restart is true for a first load and a refresh, false only for a load more.
        showItems(list, state != RefreshState.Loading);
    }
}
