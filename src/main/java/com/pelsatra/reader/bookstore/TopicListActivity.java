package com.pelsatra.reader.bookstore;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.bookstore.adapter.LinearAdapter;
import com.pelsatra.reader.entity.Recommend;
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
 * 专题列表: the topics of one topic list of the store's navigation (its rec_item_id and title), 20
 * a page, with pull to refresh and load more. A tap opens the topic page.
 */
public class TopicListActivity extends BaseRecyclerActivity {

    private static final int PAGE_SIZE = 20;

    private int recItemId;
    private String title;
    private int currentPage = 1;
    /**
     * The page shown before the latest request; a failed request goes back to it.
     */
    private int lastPage = currentPage;
    private int totalPage;
    private LinearAdapter adapter;

    /**
     * NEW_TASK lets a non-activity context start the list; CLEAR_TOP reuses an open one.
     */
    public static Intent newIntent(Context context, int recItemId, String title) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("id", recItemId);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        showLoading(true, false);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.setRightVisible(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                lastPage = currentPage;
                currentPage = 1;
                requestTopics();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                lastPage = currentPage;
                currentPage++;
                requestTopics();
            }
        });
    }

    @Override
    public void initData() {
        recItemId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        mTitleBar.setMiddleText(title);
        mRecyclerView.setAdapter(adapter = new LinearAdapter(mContext, null, 0));
        requestTopics();
    }

    @Override
    public void onRetry() {
        showLoading(true, false);
        setErrorState(false, false);
        requestTopics();
    }

    private void requestTopics() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "id", recItemId);
        JsonUtil.put(params, "page", currentPage);
        JsonUtil.put(params, "pagesize", PAGE_SIZE);
        String path = "/index/bookstore/topic_list";
        Map<String, String> signed = ApiClient.sign(path, ApiClient.toParams(params));
        ApiClient.getInstance().post(path, signed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        JSONObject root = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(root);
                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                            return;
                        }
                        JSONObject result = JsonUtil.getObject(root, "ResultData");
                        if (JsonUtil.getInt(result, "status") != 1) {
                            ToastUtil.show(2, JsonUtil.getString(result, "msg"));
                            onError(new Throwable());
                            return;
                        }
                        showResult(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        currentPage = lastPage;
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
            totalPage = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        }
        List<Recommend> list = new ArrayList<>();
        JSONArray array = JsonUtil.getArray(result, "lists");
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(RecommendParser.parseRecommend(JsonUtil.getObjectAt(array, i)));
        }
        RefreshState state = mRefreshLayout.getState();
        if (state == RefreshState.Loading) {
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
            mRefreshLayout.setNoMoreData(currentPage >= totalPage);
            // A first page starts a new list.
            mRecyclerView.setAdapter(adapter = new LinearAdapter(mContext, null, 0));
        }
        adapter.addItems(list);
    }
}
