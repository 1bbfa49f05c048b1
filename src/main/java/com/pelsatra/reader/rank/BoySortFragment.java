/*
 * Shows a two-column grid of sort categories, requested from the server with sex set to 1.
 * initView sets cacheFile, which initData then reads through loadCache, so initView must run
 * first. loadCache uses the cached list if it is at most 1800 seconds old; otherwise
 * requestSortList fetches it. A successful response with status 1 is written to the cache and goes
 * through parseResponse into showSorts, which replaces the shared sortInfos list. Tapping a
 * category logs an event and opens SortListActivity for it.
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

public class BoySortFragment extends BaseRecyclerFragmentGray {

    private SortAdapter adapter;
    /**
     * Set in initView and read by both loadCache and saveCache; all cached category data lives in
     * this one file.
     */
    private String cacheFile;
    /**
     * Shared with the adapter; showSorts replaces its contents in place so the adapter keeps the
     * same list.
     */
    private List<SortInfo> sortInfos = new ArrayList<>();

    @Override
    public void initView() {
        setRefreshAndLoadEnabled(false, false);
        setLoadMoreEnabled(false);
        // The grid has two columns, so categories are laid out in pairs.
        GridLayoutManager grid = new GridLayoutManager(mContext, 2);
        mRecyclerView.setLayoutManager(grid);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always goes to the server and ignores the cache's age.
                requestSortList();
            }
        }).setEnableLoadMore(false);
        cacheFile = PathUtil.getBoySortCachePath();
    }

    @Override
    public void initData() {
        mRecyclerView.setAdapter(adapter = new SortAdapter(mContext, sortInfos)
                .setOnItemClickListener(new SortAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SortInfo si) {
                        // The event carries the category's pid and sid joined by a comma, for
                        // example "3,7" for pid 3 and sid 7.
                        LogService.enqueue(new LogItem("1009", "2-117", si.pid + "," + si.sid));
                        startActivity(SortListActivity.newIntent(mContext, si));
                    }
                }));
        loadCache();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page-view event each time the fragment resumes, not only the first time.
        LogService.enqueue(new LogItem("1009", "2-116"));
    }

    private void loadCache() {
        String cache = FileUtil.readFile(cacheFile, "utf-8");
        int cacheTime = 0;
        String str = "";
        // A missing or malformed cache record leaves str empty and cacheTime at 0, so the server
        // is asked instead.
        try {
            JSONObject obj = new JSONObject(cache);
            cacheTime = obj.getInt("boy_sort_time");
            str = obj.getString("boy_sort");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // cached data is used for up to 1800 seconds
        if (!TextUtils.isEmpty(str) && (TimeUtil.now() - cacheTime) <= 1800) {
            // Content that JsonUtil.parse turns into null is ignored, and the server is asked as
            // if there were no cache.
            JSONObject jo = JsonUtil.parse(str);
            if (jo != null) {
                parseResponse(jo);
                return;
            }
        }
        requestSortList();
    }

    private void requestSortList() {
        JSONObject postData = JsonUtil.newObject();
        JsonUtil.put(postData, "sex", 1);
        String path = "/index/rank_v0130/library";
        Map<String, String> params = ApiClient.buildParams(path, ApiClient.encode(postData));
        ApiClient.getInstance().post(path, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String resp) {
                        JSONObject root = JsonUtil.parse(resp);
                        final String no = ServerHelper.handleServerNo(root);
                        if ("SN000".equals(no)) {
                            JSONObject data = JsonUtil.getObject(root, "ResultData");
                            // Only status 1 is cached and shown, and the return then skips
                            // onError. Any other status shows the server's msg as a toast before
                            // falling through to onError.
                            if (JsonUtil.getInt(data, "status") == 1 && data != null) {
                                saveCache(data.toString());
                                parseResponse(data);
                                return;
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(no);
                        }
                        // Every failure, whether a server code or a bad status, ends here so a
                        // pending refresh is finished.
                        onError(new Throwable());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a refresh gesture is finished. A failed first load leaves the grid
                        // as it was, with no error view.
                        if (mRefreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void saveCache(String str) {
        // A null string is not written, so the previous cache file stays as it was.
        if (str != null) {
            try {
                JSONObject jo = new JSONObject();
                // The keys boy_sort_time and boy_sort must match the ones loadCache reads; the
                // timestamp drives the 1800-second freshness test.
                jo.put("boy_sort_time", TimeUtil.now());
                jo.put("boy_sort", str);
                FileUtil.writeBytes(cacheFile, jo.toString().getBytes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void parseResponse(JSONObject data) {
        List<SortInfo> list = new ArrayList<>();
        // Reads the list key; an absent array gives an empty list, which clears the grid.
        JSONArray jArray = JsonUtil.getArray(data, "list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jo = JsonUtil.getObjectAt(jArray, i);
            SortInfo si = RecommendParser.parseSortInfo(jo);
            list.add(si);
        }
        showSorts(list);
    }

    private void showSorts(List<SortInfo> sortInfos) {
        // The refresh is finished before the data changes, so the spinner does not stay up.
        if (mRefreshLayout.getState() == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
        }
        // The whole list is replaced every time; there is no paging.
        this.sortInfos.clear();
        this.sortInfos.addAll(sortInfos);
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            // Any exception from the notification is printed and swallowed; sortInfos already
            // holds the new items.
            try {
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
