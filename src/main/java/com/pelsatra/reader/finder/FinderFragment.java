/*
 * Shows a paged feed of finder items that the user can filter by reader sex, with pull-to-refresh,
 * load-more and a tap that opens a book. loadInfoList sends the current sexFilter and currentPage,
 * then reads the refresh layout's state to decide whether to append the page or replace the whole
 * list in infoList. infoList is the same list the adapter shows. onRetry resets paging to page 1,
 * and lastPage keeps the page to go back to when a load fails. Choosing a sex in the popup reloads
 * the feed at once. It also saves a new preference to the server, which clears several caches and
 * posts an EventBus message that this fragment handles in onEventBus. onEventBus is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.pelsatra.reader.finder;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.finder.adapter.FinderInfoAdapter;
import com.pelsatra.reader.gsonbean.FinderInfo;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.search.SearchActivity;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class FinderFragment extends BaseFragment {
    /**
     * lastPage holds the page that was current before a load-more, so a failed load can roll
     * currentPage back to it.
     */
    private int lastPage = 1;
    private int currentPage = 1;
    /**
     * Taken from the stored preference when the fragment is built; onVisible keeps it in step if
     * the preference changes elsewhere.
     */
    private int sexFilter = UserAccount.getInstance().preferSex;
    /**
     * Compared with currentPage to decide when the refresh layout reports that there is no more
     * data; nothing shown here changes it.
     */
    private int maxPage = 99999;
    private FinderInfoAdapter infoAdapter;
    /**
     * The adapter is given this same list, so loads change it in place and then call
     * notifyDataSetChanged instead of passing a new list.
     */
    private List<FinderInfo.Info> infoList = new ArrayList<FinderInfo.Info>();

    FinderTypePopup sexPopup;
    @BindView(R.id.aaa)
    ConstraintLayout layout;

    @BindView(R.id.choose)
    TextView tvChoose;
    @BindView(R.id.RefreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.rv_finder)
    RecyclerView mRecyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_finder;
    }

    @Override
    public void initView() {
        // showLoading(false) is called before any data arrives, ahead of the first loadInfoList in
        // initData.
        showLoading(false);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        infoAdapter = new FinderInfoAdapter(mContext, infoList);
        mRecyclerView.setAdapter(infoAdapter);
        infoAdapter.setOnItemClickListener(new FinderInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes infoList directly, so it is only right while the list
                // matches what the adapter drew.
                FinderFragment.this.openWorkInfo(infoList.get(position).id, infoList.get(position).wid, infoList.get(position).cid);
            }
        });
        mRefreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {//上拉
                // Example: on page 3 a load-more sets lastPage to 3 and currentPage to 4; if page
                // 4 fails, onError puts currentPage back to 3.
                lastPage = currentPage;
                currentPage++;
                loadInfoList();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {//下拉
                // A pull-down goes through onRetry, so it always restarts from page 1 with the
                // layout in the Refreshing state.
                onRetry();
            }
        });
    }

    @Override
    public void onRetry() {
        setErrorState(false, false);
        // Both counters go back to 1 so loadInfoList sends "first" and a later failure has nothing
        // to roll back to.
        currentPage = 1;
        lastPage = 1;
        loadInfoList();
    }

    @Override
    public void initData() {
        // The popup is made only once, so calling initData again reuses it and only swaps its
        // listener.
        if (sexPopup == null) {
            sexPopup = new FinderTypePopup(mContext);
        }
        sexPopup.setOnItemClickListener(new FinderTypePopup.OnTypeSelectListener() {
            @Override
            public void onTypeSelected(int type) {
                sexPopup.dismiss();
                sexFilter = type;

                // Type 0 is never sent to the server, and nothing is sent when the choice matches
                // the saved preference. In both cases only the local filter changes.
                if (sexFilter > 0 && UserAccount.getInstance().preferSex != sexFilter) {
                    JSONObject request = JsonUtil.newObject();
                    JsonUtil.put(request, "prefer_sex", sexFilter);

                    String api;
                    // The endpoint depends on UserAccount.isCuidEmpty(): the cloud user endpoint
                    // when it is false, the index user endpoint when it is true.
                    if (!UserAccount.isCuidEmpty()) {
                        api = "/cloud/users/prefer_sex";
                    } else {
                        api = "/index/user/prefer_sex";
                    }

                    Map<String, String> params = ApiClient.toParams(request);
                    Map<String, String> header = ApiClient.sign(api, params);

                    ApiClient.request(api, header).subscribe(new ApiObserver<String>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable disposable) {
                            addDisposable(disposable);
                        }

                        @Override
                        public void onNext(@NonNull String jsonStr) {
                            JSONObject response = JsonUtil.parse(jsonStr);
                            String serverNo = ServerHelper.handleServerNo(response);

                            if ("SN000".equals(serverNo)) {
                                JSONObject result = JsonUtil.getObject(response, "ResultData");
                                if (JsonUtil.getInt(result, "status") == 1) {
                                    // The new preference is stored and saved only after the server
                                    // accepts it; onVisible compares against this stored value.
                                    UserAccount.getInstance().preferSex = sexFilter;
                                    UserAccount.saveUserInfo();

                                    // Cached recommendations are dropped here, so other screens
                                    // rebuild them for the new preference instead of showing the
                                    // old ones.
                                    clearCaches();
                                    //发送消息
                                    Message message = Message.obtain();
                                    // onEventBus in this fragment also handles 2147483628: it
                                    // scrolls to the top, then calls autoRefresh().
                                    message.what = 2147483628;
                                    EventBus.getDefault().post(message);
                                }
                            } else {
                                ApiClient.handleErrorCode(serverNo);
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed preference save shows only a toast; the feed reload below
                            // has already been started with the new filter.
                            hideLoading();
                            ToastUtil.show(ToastUtil.TYPE_INFO, "网络罢工啦~");
                        }
                    });
                }
                // These run as soon as a type is picked, without waiting for the preference
                // request, so the feed reloads with the new filter straight away.
                updateChooseLabel();
                onRetry();
            }

            @Override
            public void onPopupShown() {
                // The arrow next to the choose label points up while the popup is open and down
                // once it closes.
                tvChoose.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up_gray, 0);
            }

            @Override
            public void onPopupDismissed() {
                tvChoose.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down_gray, 0);
            }
        });

        // bindBackKey needs getView(), so it must run after the view exists; loadInfoList runs
        // here with no refresh in progress, so its reply replaces the list.
        bindBackKey();
        updateChooseLabel();
        loadInfoList();
    }

    private void clearCaches() {
        // Each cache is cleared twice: its entry in CacheManager is removed and its file under
        // PathUtil is deleted.
        CacheManager.getInstance().remove("book_shelf_rec");
        FileUtil.delete(new File(PathUtil.getShelfCachePath()));

        CacheManager.getInstance().remove("hot_rec_time");
        CacheManager.getInstance().remove("cache_hot_rec");
        FileUtil.delete(new File(PathUtil.getHotRecPath()));

        CacheManager.getInstance().remove("search_rec_120");
        FileUtil.delete(new File(PathUtil.getSearchRecPath()));

        CacheManager.getInstance().remove("cache_finder");
        FileUtil.delete(new File(PathUtil.getFinderPath()));
    }

    @OnClick(R.id.search)
    public void search() {
        startActivity(SearchActivity.createIntent(getContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @OnClick(R.id.choose)
    public void choose() {
        // The popup is given the current filter before it is shown, so it highlights the right tab
        // after a change made elsewhere.
        sexPopup.updateTabColors(sexFilter);
        PopupWindowCompat.showAsDropDown(sexPopup, layout, 0, 0, Gravity.START);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        int userSex = UserAccount.getInstance().preferSex;
        // The feed reloads only when the stored preference differs from the filter in use, so
        // simply showing the fragment again does not refetch.
        if (userSex != sexFilter) {
            sexFilter = userSex;
            updateChooseLabel();
            onRetry();
        }
    }

    private void updateChooseLabel() {
        // Values other than 0, 1 and 2 fall through the switch and leave the label as it was.
        switch (sexFilter) {
            case 0:
                tvChoose.setText("全部");
                break;
            case 1:
                tvChoose.setText("男频");
                break;
            case 2:
                tvChoose.setText("女频");
                break;
        }
    }

    private void openWorkInfo(String id, String wid, String cid) {
        JSONObject request = JsonUtil.newObject();

        JsonUtil.put(request, "wid", wid);
        // The item's id goes out as "rec_id" together with its "wid".
        JsonUtil.put(request, "rec_id", id);
        Map<String, String> params = ApiClient.toParams(request);
        Map<String, String> header = ApiClient.sign("/index/work/info", params);

        ApiClient.getInstance().post("/index/work/info", header)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(@NonNull String value) {
                        JSONObject response = JsonUtil.parse(value);
                        String serverNo = ServerHelper.handleServerNo(response);

                        if ("SN000".equals(serverNo)) {
                            JSONObject result = JsonUtil.getObject(response, "ResultData");
                            boolean status = JsonUtil.getInt(result, "status") == 1;
                            // When status is not 1 the method does nothing, with no toast and no
                            // error state.
                            if (status) {
                                Book book = RecommendParser.parseBook(JsonUtil.getObject(result, "info"));
                                // The item's cid decides the screen: "0" opens the book detail
                                // screen and any other number opens the reader directly.
                                if (Integer.parseInt(cid) == 0) {
                                    startActivity(BookDetailActivity.createIntent(mContext, book));
                                } else {
                                    startActivity(ReadActivity.createIntent(mContext, book));
                                }
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The false second argument marks the error state differently from the
                        // feed's own failure, which passes true.
                        setErrorState(true, false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * EventBus delivers these messages on the main thread, so the refresh-layout and list calls in
     * the handler run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // This code only returns; the next three all call autoRefresh(), and 2147483628 first
        // scrolls to the top.
        if (msg.what == 2147483644) {
            if (mEmptyView == null) {
                return;
            }
        } else if (msg.what == 2147483634) {
            mRefreshLayout.autoRefresh();
        } else if (msg.what == 2147483633) {
            mRefreshLayout.autoRefresh();
        } else if (msg.what == 2147483628) {
            mRecyclerView.scrollToPosition(0);
            mRefreshLayout.autoRefresh();
        }
    }

    private void bindBackKey() {
        View root = getView();
        if (root == null) {
            return;
        }

        // The root view must be focusable and focused, or the key listener below would receive no
        // back-key events.
        root.setFocusable(true);
        root.setFocusableInTouchMode(true);
        root.requestFocus();
        root.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Message message = Message.obtain();
                    message.what = 2147483637;
                    // Back is consumed on both key-down and key-up, but the message is posted only
                    // on key-up, so each press posts it once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        EventBus.getDefault().post(message);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    private void loadInfoList() {
        JSONObject request = JsonUtil.newObject();
        JsonUtil.put(request, "sex", sexFilter);
        JsonUtil.put(request, "page", currentPage);
        // "first" is sent only for page 1, whether that load comes from initData, onRetry or a
        // pull-down.
        if (currentPage == 1)
            JsonUtil.put(request, "first", 1);

        Map<String, String> params = ApiClient.toParams(request);
        Map<String, String> header = ApiClient.sign("/index/infomation/list", params);

        ApiClient.request("/index/infomation/list", header).subscribe(new ApiObserver<String>() {
            @Override
            public void onSubscribe(@NonNull Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(@NonNull String jsonStr) {
                JSONObject response = JsonUtil.parse(jsonStr);
                // JsonUtil checks that ResultData exists before Gson maps the same text onto
                // FinderInfo, so a reply without it goes straight to onError.
                if (JsonUtil.getObject(response, "ResultData") == null) {
                    onError(new Throwable());
                    return;
                }
                Gson gson = new Gson();
                FinderInfo info = gson.fromJson(jsonStr, FinderInfo.class);
                if ("SN000".equals(info.ServerNo)) {
                    FinderInfo.ResultDataBean result = info.ResultData;
                    if (result.status == 1) {

                        // The refresh layout's state shows what started this load: Loading means a
                        // load-more, whose page is appended; Refreshing means a pull-down; any
                        // other state is the first load or a retry, and both replace the list.
                        RefreshState state = mRefreshLayout.getState();
                        if (state == RefreshState.Loading) {
                            if (currentPage >= maxPage) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                mRefreshLayout.finishLoadMore();
                            }
                            appendListInfos(result);
                        } else if (state == RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                            // Example: with currentPage 1 and maxPage 99999 the test is true, so
                            // setNoMoreData(false) leaves load-more on.
                            mRefreshLayout.setNoMoreData(currentPage < maxPage ? false : true);
                            fillAllInfos(result);
                        } else {
                            mRefreshLayout.setNoMoreData(currentPage < maxPage ? false : true);
                            fillAllInfos(result);
                        }

                        //RecyclerView 正在计算布局时不刷新
                        if (mRecyclerView != null && !mRecyclerView.isComputingLayout())
                            infoAdapter.notifyDataSetChanged();
                        // Returning here is the only way to skip onError, so a status other than 1
                        // or a server number other than "SN000" ends in the error handling.
                        return;
                    }
                    ToastUtil.show(ToastUtil.TYPE_INFO, result.msg);
                } else {
                    ApiClient.handleErrorCode(info.ServerNo);
                }
                onError(new Throwable());
            }

            @Override
            public void onError(@NonNull Throwable e) {
                RefreshState state = mRefreshLayout.getState();

                // currentPage always goes back to lastPage; after onRetry both are 1, so a failed
                // first page changes nothing.
                currentPage = lastPage;
                if (state == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                } else if (state == RefreshState.Refreshing) {
                    mRefreshLayout.finishRefresh();
                } else {
                    // With no pull gesture to finish, as on the first load, the failure is shown
                    // as the error state.
                    setErrorState(true, true);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate and unregistering in onDestroy covers the fragment's whole life,
        // including while its view is hidden.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
        // A log item is queued each time the fragment becomes invisible.
        LogItem item = new LogItem("1008", "1-122");
        LogService.enqueue(item);
    }


    /**
     * 清空列表后重新填充
     */
    private void fillAllInfos(FinderInfo.ResultDataBean result) {
        // Items are added in a fixed order and tagged by group: "up" entries as type 0, "newX" as
        // type 1 and "list" as type 2. The type is what tells the adapter's rows apart.
        if (infoList != null) {
            infoList.clear();
        }
        if (!result.up.isEmpty()) {
            for (int i = 0; i < result.up.size(); i++) {
                FinderInfo.Info newInfo = new FinderInfo.Info();
                newInfo.type = 0;
                newInfo.id = result.up.get(i).id;
                newInfo.wid = result.up.get(i).wid;
                newInfo.content = result.up.get(i).content;
                newInfo.sort = result.up.get(i).sort;
                newInfo.cid = result.up.get(i).cid;
                newInfo.img_type = result.up.get(i).img_type;
                newInfo.author = result.up.get(i).author;
                newInfo.rank_num = result.up.get(i).rank_num;
                newInfo.rank_p = result.up.get(i).rank_p;
                newInfo.images = result.up.get(i).images;
                infoList.add(newInfo);
            }
        }
        if (!result.newX.isEmpty()) {
            for (int i = 0; i < result.newX.size(); i++) {
                FinderInfo.Info newInfo = new FinderInfo.Info();
                newInfo.type = 1;
                newInfo.id = result.newX.get(i).id;
                newInfo.wid = result.newX.get(i).wid;
                newInfo.content = result.newX.get(i).content;
                newInfo.sort = result.newX.get(i).sort;
                newInfo.cid = result.newX.get(i).cid;
                newInfo.img_type = result.newX.get(i).img_type;
                newInfo.author = result.newX.get(i).author;
                newInfo.rank_num = result.newX.get(i).rank_num;
                newInfo.rank_p = result.newX.get(i).rank_p;
                newInfo.images = result.newX.get(i).images;
                infoList.add(newInfo);
            }
        }
        if (!result.list.isEmpty()) {
            for (int i = 0; i < result.list.size(); i++) {
                FinderInfo.Info newInfo = new FinderInfo.Info();
                newInfo.type = 2;
                newInfo.id = result.list.get(i).id;
                newInfo.wid = result.list.get(i).wid;
                newInfo.content = result.list.get(i).content;
                // Unlike the first two groups, "list" entries get no sort value.
                newInfo.cid = result.list.get(i).cid;
                newInfo.img_type = result.list.get(i).img_type;
                newInfo.author = result.list.get(i).author;
                newInfo.rank_num = result.list.get(i).rank_num;
                newInfo.rank_p = result.list.get(i).rank_p;
                newInfo.images = result.list.get(i).images;
                infoList.add(newInfo);
            }
        }
    }

    /**
     * Load-more pages add only their "list" group as type 2 items. Any "up" or "newX" entries in
     * those pages are dropped.
     */
    private void appendListInfos(FinderInfo.ResultDataBean result) {
        if (!result.list.isEmpty()) {
            for (int i = 0; i < result.list.size(); i++) {
                FinderInfo.Info newInfo = new FinderInfo.Info();
                newInfo.type = 2;
                newInfo.id = result.list.get(i).id;
                newInfo.wid = result.list.get(i).wid;
                newInfo.content = result.list.get(i).content;
                newInfo.cid = result.list.get(i).cid;
                newInfo.img_type = result.list.get(i).img_type;
                newInfo.author = result.list.get(i).author;
                newInfo.rank_num = result.list.get(i).rank_num;
                newInfo.rank_p = result.list.get(i).rank_p;
                newInfo.images = result.list.get(i).images;
                infoList.add(newInfo);
            }
        }
    }
}
