/*
 * Shows book categories in a two-column grid, taken from a cache file or from the library
 * endpoint, which is queried with sex set to 2. initData attaches the adapter and calls
 * loadSortFromCache; if the cache is stale or unreadable, that calls requestSortList. A successful
 * reply is saved with its time through saveSortCache and shown through parseSortList and
 * updateList. Pull-to-refresh always goes to the network. Tapping a category logs the click and
 * opens SortListActivity, and every resume logs a view event.
 */
package com.pelsatra.reader.rank;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerFragmentGray;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.SortInfo;
import com.pelsatra.reader.rank.adapter.SortAdapter;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GirlSortFragment extends BaseRecyclerFragmentGray {
    private List<SortInfo> sortInfos = new ArrayList<SortInfo>();
    private SortAdapter sortAdapter;
    /**
     * Read by loadSortFromCache and saveSortCache, so it has to be set in initView before either
     * of them runs.
     */
    private String cacheFileName;

    @Override
    public void initView() {
        setRefreshAndLoadEnabled(false, false);

        setLoadMoreEnabled(false);
        GridLayoutManager manager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(manager);
        // Load-more is turned off because the category list is fetched whole; only refresh has a
        // listener.
        mRefreshLayout.setEnableLoadMore(false).setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestSortList();
            }
        });
        cacheFileName = PathUtil.getGirlSortCachePath();
    }

    @Override
    public void initData() {
        mRecyclerView.setAdapter(
                sortAdapter = new SortAdapter(mContext, sortInfos)
                        .setOnItemClickListener(new SortAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(SortInfo sortInfo) {
                                // The log value joins the category's pid and sid with a comma; for
                                // example, pid 3 and sid 7 give "3,7".
                                LogService.recordNow(new LogItem("1009", "2-120", sortInfo.pid + "," + sortInfo.sid));
                                startActivity(SortListActivity.newIntent(mContext, sortInfo));
                            }
                        })
        );
        loadSortFromCache();
    }

    private void loadSortFromCache() {
        String strJson = FileUtil.readFile(cacheFileName, "utf-8");
        int cacheTime = 0;
        String content = "";
        try {
            // A missing or malformed cache file ends up here, leaving content empty and cacheTime
            // 0, so the check below requests the list from the network.
            JSONObject json = new JSONObject(strJson);
            cacheTime = json.getInt("girl_sort_time");
            content = json.getString("girl_sort");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The cached categories are reused for up to 30 minutes
        if (TextUtils.isEmpty(content) || TimeUtil.now() - cacheTime > 30 * 60) {
            requestSortList();
            return;
        }
        JSONObject obj = JsonUtil.parse(content);
        if (obj != null) {
            parseSortList(obj);
        } else {
            requestSortList();
        }
    }

    /**
     * Unlike the rank list, this request has no paging and no loading indicator.
     */
    private void requestSortList() {
        JSONObject jsonParams = JsonUtil.newObject();
        JsonUtil.put(jsonParams, "sex", 2);
        String api = "/index/rank_v0130/library";
        Map<String, String> params = ApiClient.sign(api, ApiClient.toParams(jsonParams));

        ApiClient.getInstance().post(api, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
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
                        // Failure only ends a running refresh; the list already shown stays as it
                        // was and no error view is shown.
                        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
                        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(String body) {
                        JSONObject obj = JsonUtil.parse(body);
                        String serverNo = ServerHelper.handleServerNo(obj);
                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                            return;
                        }
                        JSONObject result = JsonUtil.getObject(obj, "ResultData");
                        // Besides the server number, the result must also carry status 1; any
                        // other status shows the result's msg in a toast and is handled as a
                        // failure.
                        int status = JsonUtil.getInt(result, "status");
                        if (status == 1 && result != null) {
                            // The raw result is cached before parsing, so the next cache load
                            // parses the same JSON again.
                            saveSortCache(result.toString());
                            parseSortList(result);
                        } else {
                            ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
                            onError(new Throwable());
                        }
                    }
                });
    }

    private void saveSortCache(String string) {
        if (string != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("girl_sort_time", TimeUtil.now());
                json.put("girl_sort", string);
                FileUtil.writeBytes(cacheFileName, json.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseSortList(JSONObject obj) {
        List<SortInfo> sortList = new ArrayList<SortInfo>();
        // The categories are read from the key "list", not from "lists" as in the rank reply.
        JSONArray array = JsonUtil.getArray(obj, "list");
        for (int i = 0; array != null && i < array.length(); i++) {
            sortList.add(RecommendParser.parseSortInfo(JsonUtil.getObjectAt(array, i)));
        }
        updateList(sortList);
    }

    private void updateList(List<SortInfo> list) {
        com.scwang.smartrefresh.layout.constant.RefreshState refreshState = mRefreshLayout.getState();
        if (refreshState == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
        }
        // The whole list is always replaced, whether the data came from the cache, the first
        // request or a refresh.
        sortInfos.clear();
        sortInfos.addAll(list);
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            sortAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogService.recordNow(new LogItem("1009", "2-119"));
    }
}
