/*
 * Shows the user's recharge history as a paged list that can be pulled to refresh or extended with
 * load-more. initView builds the adapter over a shared records list and installs both listeners.
 * initData and both listeners call requestRecords, which posts a page request off the main thread
 * and hands the reply to handleResponse on the main thread. The page counter and the isRefreshing
 * flag are shared state: they decide which page is sent and whether the reply replaces or extends
 * the list.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookmine.adapter.RechargeRecordAdapter;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.entity.RechargeRecord;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 充值记录
 */

public class RechargeRecordActivity extends BaseActivity {

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private Gson gson;
    private RechargeRecordAdapter adapter;
    /**
     * This one list is shared with the adapter; handleResponse clears or appends to it and passes
     * the same instance back to setNewData.
     */
    private List<RechargeRecord> records;

    /**
     * Next page to fetch on load-more. It starts at 1 and moves forward only after a successful
     * reply.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set by the listeners before each request: true sends page 1 and replaces the list, false
     * sends page and appends to it.
     */
    private boolean isRefreshing;

    public static Intent createIntent(Context context) {
        Intent starter = new Intent(context, RechargeRecordActivity.class);
        // NEW_TASK lets a non-Activity context start this screen; CLEAR_TOP brings back an
        // existing instance in the task and removes the activities above it.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return starter;
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_record;
    }

    @Override
    public void initData() {
        // isRefreshing is still false here, so page 1 is sent. The reply needs gson, records and
        // adapter, which initView creates.
        requestRecords();
    }

    /**
     * Fetches one page of pageSize records at the current page value, or the first page on a
     * refresh, sent as "page" and "pagenum".
     */
    private void requestRecords() {
        JSONObject json = JsonUtil.newObject();
        JsonUtil.put(json, "page", isRefreshing ? 1 : page);
        JsonUtil.put(json, "pagenum", pageSize);

        String requestJson = ApiClient.encode(json);
        Map<String, String> params = ApiClient.buildParams("/cloud/recharge/charge_month_record", requestJson);

        ApiClient.getInstance().post("/cloud/recharge/charge_month_record", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Hands the subscription to the base activity so it is tracked with the
                        // screen's other disposables.
                        RechargeRecordActivity.this.addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        // Stops the header or footer animation that started this request. Page is
                        // left unchanged, so the next load-more asks for the same page again.
                        smartRefreshLayout.closeHeaderOrFooter();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void handleResponse(String data) {
        hideLoading();
        // Closed before parsing, so the spinner stops whatever the reply contains.
        smartRefreshLayout.closeHeaderOrFooter();
        JSONObject json = JsonUtil.parse(data);
        String serverNo = ServerHelper.handleServerNo(json);
        // SN000 is the only server code treated as success; every other code goes to
        // ApiClient.handleErrorCode.
        if ("SN000".equals(serverNo)) {
            JSONObject resultData = JsonUtil.getObject(json, "ResultData");
            int status = JsonUtil.getInt(resultData, "status");
            if (status == 1) {
                if (isRefreshing) {
                    records.clear();
                    // After a refresh, page is reset to 1 and then incremented to 2, so the next
                    // load-more asks for page 2. A load-more of page 3 likewise leaves page at 4.
                    page = 1;
                }
                page++;
                String rows = JsonUtil.getArray(resultData, "list").toString();
                List<RechargeRecord> rechargeRecords = gson.fromJson(rows, new TypeToken<ArrayList<RechargeRecord>>(){}.getType());
                records.addAll(rechargeRecords);
                adapter.setNewData(records);
            } else {
                // A status other than 1 only shows the server message; records and page stay as
                // they were.
                String msg = JsonUtil.getString(resultData, "msg");
                ToastUtil.show(ToastUtil.TYPE_INFO, msg);
            }
        } else {
            ApiClient.handleErrorCode(serverNo);
        }
    }


    @Override
    public void initView() {
        super.initView();
        mTitleBar.setMiddleText("充值记录");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        gson = new GsonBuilder().create();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        records = new ArrayList<>();
        // The adapter receives the same records list that handleResponse fills.
        adapter = new RechargeRecordAdapter(R.layout.recharge_record_item, records);
        recyclerView.setAdapter(adapter);

        setRefreshListeners();
    }

    private void setRefreshListeners() {
        // pull to refresh: restart from the first page
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                isRefreshing = true;
                requestRecords();
            }
        });

        // load more: request the next page
        smartRefreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                isRefreshing = false;
                requestRecords();
            }
        });
    }


}
