/*
 * Shows one paged ranking list of books, chosen by the sex and rankType extras that createIntent
 * puts into the intent. initData reads these, sets the title, and then either shows a cached first
 * page from a JSON file for that list or calls requestRankList. Each request posts the current
 * page to the rank list endpoint. handleResponse writes page 1 back to the cache through
 * cacheRankList, and handleRankResult turns the lists array into Book objects that showBooks
 * merges into the books list shared with the adapter. Pull-to-refresh and load-more both move
 * currentPage, and lastPage keeps the previous value so onError can undo the move.
 */
package com.pelsatra.reader.rank;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observer;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.rank.adapter.RankListAdapter;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行榜-书籍列表
 */
public class RankListActivity extends BaseRecyclerActivity {
    /**
     * Ranking id, sent as rank_type and used to pick the title; cache files exist only for 1 to 4
     * with sex 1 and for 5 to 8 with sex 2.
     */
    private int rankType;
    private int currentPage = 1;
    /**
     * Set only while handling page 1, from the server total; showBooks compares currentPage
     * against it to stop load-more.
     */
    private int totalPage;//总页数
    /**
     * Page in effect before the last refresh or load-more, copied back into currentPage when a
     * request fails.
     */
    private int lastPage = currentPage;
    /**
     * The same list instance is handed to RankListAdapter, so showBooks edits it in place and then
     * notifies the adapter.
     */
    private List<Book> books = new ArrayList<>();
    /**
     * Sent as page_type and read from the pid extra, with 1 as the default.
     */
    private int sex;//1.男生    2.女生
    private RankListAdapter rankAdapter;

    /**
     * Packs sex as pid and rankType as rid; initData reads them back with 1 as the default for
     * both.
     */
    public static Intent createIntent(Context context, int sex, int rankType) {
        Intent intent = new Intent(context, RankListActivity.class);
        intent.putExtra("pid", sex);
        intent.putExtra("rid", rankType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        showLoading(true, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh always reloads from page 1; the old page is kept so that a failure puts
                // currentPage back.
                lastPage = currentPage;
                currentPage = 1;
                requestRankList();
            }
        }).setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, on page 2 this sets lastPage to 2 and requests page 3; if that
                // request fails, onError restores 2.
                lastPage = currentPage;
                currentPage++;
                requestRankList();
            }
        });
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a Message on the default EventBus, with a what code that subscribers match
                // on, then closes this screen.
                Message message = Message.obtain();
                message.what = 2147483642;
                EventBus.getDefault().post(message);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // The adapter is attached before any data arrives because the cached path below can call
        // showBooks synchronously, and showBooks notifies rankAdapter.
        mRecyclerView.setAdapter(rankAdapter = new RankListAdapter(mContext, books));

        Intent intent = getIntent();
        sex = intent.getIntExtra("pid", 1);
        rankType = intent.getIntExtra("rid", 1);

        // Rank ids 1 to 4 share their titles with 5 to 8 pairwise; any other id leaves the title
        // unchanged.
        switch (rankType) {
            case 1:
            case 5:
                mTitleBar.setMiddleText("收藏飙升榜");
                break;
            case 2:
            case 6:
                mTitleBar.setMiddleText("完结经典榜");
                break;
            case 3:
            case 7:
                mTitleBar.setMiddleText("畅读更新榜");
                break;
            case 4:
            case 8:
                mTitleBar.setMiddleText("抢先追书榜");
                break;
            default:

                break;
        }
        String cacheContent = "";
        // Each sex and rank pair has its own cache file; any other pair leaves cacheContent empty,
        // so the JSON parse below fails and the network request is made.
        if (sex == 1 && rankType == 1) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("boy_rank_1"), "utf-8");
        } else if (sex == 1 && rankType == 2) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("boy_rank_2"), "utf-8");
        } else if (sex == 1 && rankType == 3) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("boy_rank_3"), "utf-8");
        } else if (sex == 1 && rankType == 4) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("boy_rank_4"), "utf-8");
        } else if (sex == 2 && rankType == 5) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("girl_rank_1"), "utf-8");
        } else if (sex == 2 && rankType == 6) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("girl_rank_2"), "utf-8");
        } else if (sex == 2 && rankType == 7) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("girl_rank_3"), "utf-8");
        } else if (sex == 2 && rankType == 8) {
            cacheContent = FileUtil.readFile(PathUtil.getCachePath("girl_rank_4"), "utf-8");
        }

        JSONObject jsonObject;
        int cacheTime = 0;
        String content = "";
        try {
            // The file holds an object with cache_time and cache_content, as written by
            // cacheRankList; a missing or malformed file leaves content empty.
            jsonObject = new JSONObject(cacheContent);
            cacheTime = jsonObject.getInt("cache_time");
            content = jsonObject.getString("cache_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A cache older than 1800 in TimeUtil.now() units is ignored. For example, a
        // cache written at 1000 is used up to 2800. Unparseable cached content also falls back to
        // the network.
        if (TextUtils.isEmpty(content) || TimeUtil.now() - cacheTime > 1800) {
            requestRankList();
        } else {
            // Cached data goes through the same path as a fresh page 1, since currentPage is still
            // 1 here.
            jsonObject = JsonUtil.parse(content);
            if (jsonObject != null) {
                handleRankResult(jsonObject);
            } else {
                requestRankList();
            }
        }
    }

    @Override
    public void onRetry() {
        showLoading(true, false);
        setErrorState(false, false);
        requestRankList();
    }

    /**
     * Requests one page of 20 books for the current sex and rank. The signed params are posted on
     * the io scheduler and the result is handled on the main thread.
     */
    private void requestRankList() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "page", currentPage);
        // This page size must match the 20 used in calcPageCount.
        JsonUtil.put(params, "pagesize", 20);
        JsonUtil.put(params, "cycle_type", 1);
        JsonUtil.put(params, "page_type", sex);
        JsonUtil.put(params, "rank_type", rankType);

        Map<String, String> signedParams = ApiClient.sign("/index/rank/rank_list", ApiClient.toParams(params));
        ApiClient.getInstance().post("/index/rank/rank_list", signedParams)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        // Responses arrive as raw strings and are cast before parsing.
                        handleResponse((String) o);
                    }

                    public void handleResponse(String result) {
                        JSONObject jsonObject = JsonUtil.parse(result);
                        String serverNo = ServerHelper.handleServerNo(jsonObject);
                        // Only SN000 counts as success; any other code goes through
                        // ApiClient.handleErrorCode and then takes the same rollback as a
                        // transport failure.
                        if ("SN000".equals(serverNo)) {
                            jsonObject = JsonUtil.getObject(jsonObject, "ResultData");
                            // Only the first page is cached, which matches what initData reads
                            // back the next time the screen opens.
                            if (currentPage == 1 && jsonObject != null) {
                                cacheRankList(jsonObject.toString());
                            }
                            handleRankResult(jsonObject);
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the page change made by the refresh or load-more listener, so the
                        // next attempt asks for the same page again.
                        currentPage = lastPage;
                        com.scwang.smartrefresh.layout.constant.RefreshState state = mRefreshLayout.getState();
                        if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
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

    private void handleRankResult(JSONObject jsonObject) {
        // total is read only for page 1; later pages keep the page count computed then.
        if (currentPage == 1) {
            int total = JsonUtil.getInt(jsonObject, "total");
            totalPage = calcPageCount(total);
        }
        List<Book> list = new ArrayList<>();
        JSONArray arr = JsonUtil.getArray(jsonObject, "lists");
        // A missing lists array yields an empty page, which still ends the loading state in
        // showBooks.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject json = JsonUtil.getObjectAt(arr, i);
            Book book = RecommendParser.parseBook(json);
            // Each book is tagged with a fixed source value and with the rank id as a string.
            book.from = 8;
            book.recId = String.valueOf(rankType);
            list.add(book);
        }
        showBooks(list);
    }

    /**
     * Rounds up to whole pages of 20 and never returns less than 1: 45 gives 3, 40 gives 2, and 0
     * gives 1.
     */
    private int calcPageCount(int totalCount) {
        int pageCount = totalCount % 20 == 0 ? totalCount / 20 : totalCount / 20 + 1;
        pageCount = Math.max(1, pageCount);
        return pageCount;
    }


    private void showBooks(List<Book> list) {
        com.scwang.smartrefresh.layout.constant.RefreshState state = mRefreshLayout.getState();
        // Load-more appends to books, while refresh and the initial load replace the list.
        if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Loading) {
            // For example, with totalPage 3, loading page 3 ends with the no-more-data footer.
            if (currentPage >= totalPage) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else if (state == com.scwang.smartrefresh.layout.constant.RefreshState.Refreshing) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.setNoMoreData(currentPage < totalPage ? false : true);
            books.clear();
        } else {
            showLoading(false, true);
            mRefreshLayout.setNoMoreData(currentPage < totalPage ? false : true);
            books.clear();
        }
        books.addAll(list);
        // notifyDataSetChanged is skipped while the RecyclerView is computing layout, because
        // notifying at that moment can throw.
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
            rankAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores a page-1 result together with the TimeUtil.now() time it was written, so that
     * initData can age it out.
     */
    private void cacheRankList(String content) {
        String fileName = "";
        if (sex == 1 && rankType == 1) {
            fileName = "boy_rank_1";
        } else if (sex == 1 && rankType == 2) {
            fileName = "boy_rank_2";
        } else if (sex == 1 && rankType == 3) {
            fileName = "boy_rank_3";
        } else if (sex == 1 && rankType == 4) {
            fileName = "boy_rank_4";
        } else if (sex == 2 && rankType == 5) {
            fileName = "girl_rank_1";
        } else if (sex == 2 && rankType == 6) {
            fileName = "girl_rank_2";
        } else if (sex == 2 && rankType == 7) {
            fileName = "girl_rank_3";
        } else if (sex == 2 && rankType == 8) {
            fileName = "girl_rank_4";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cache_time", TimeUtil.now());
            jsonObject.put("cache_content", content);
            FileUtil.writeBytes(PathUtil.getCachePath(fileName), jsonObject.toString().getBytes());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
