/*
 * Shows the user's paged reading history from the server in a list that loads more pages as the
 * user scrolls, and lets the user clear that history. initData and onResume start loadHistory, and
 * each load-more increments currentPage first. The response handler turns each entry into a Book,
 * saves it locally and passes the page to appendBooks, which updates the list, the paging footer
 * and the title bar. The page counters are shared state: previousPage keeps the last good page, so
 * a failure can roll currentPage back. Clearing asks the server first and clears the local shelf
 * store only after the server confirms.
 */
package com.pelsatra.reader.bookshelf;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.adapter.ReadHistoryAdapter;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.common.BaseRecyclerActivity;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.common.view.ConfirmDialog;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReadHistoryActivity extends com.pelsatra.reader.common.BaseRecyclerActivity {
    /**
     * Backs the list. A page 1 response replaces its contents and later pages are appended, so it
     * holds every page loaded since the last reset.
     */
    private List<com.pelsatra.reader.entity.Book> books = new ArrayList();
    private ReadHistoryAdapter adapter;
    /**
     * currentPage is the page being requested and previousPage is the page to return to if that
     * request fails. totalPages is set only from the page 1 response.
     */
    private int currentPage = 1, previousPage = currentPage, totalPages;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ReadHistoryActivity.class);
        // NEW_TASK allows starting from a non-activity Context. CLEAR_TOP reuses an existing
        // instance in the task and removes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        showLoading(true, false);
        mTitleBar.getMiddleTextView().setTypeface(typeface);
        mRecyclerView.setPadding(0, 0, 0, DisplayUtil.dp2px(15.0f));

        // Pull-to-refresh is off because onResume reloads page 1, so the layout only pages
        // forward.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // previousPage is saved before the increment so onError can restore it if the next
                // page fails.
                previousPage = currentPage;
                currentPage++;

                loadHistory();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    public void initTitleBar() {
        mTitleBar.setMiddleText("\u9605\u8bfb\u8bb0\u5f55");
        mTitleBar.setRightText("\u6e05\u7a7a");

        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the right text acts as the clear button, and the right image stays hidden.
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // The history is cleared only after the user confirms in the dialog.
                ConfirmDialog.show(ReadHistoryActivity.this,
                        "\u786e\u8ba4\u6e05\u7a7a\u9605\u8bfb\u8bb0\u5f55\uff1f", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearHistory();
                            }
                        });
            }
        });

        // The adapter is given the books list, which appendBooks and clearHistory change before
        // they call notifyDataSetChanged.
        mRecyclerView.setAdapter(adapter = new ReadHistoryAdapter(mContext, books));
    }

    @Override
    public void initData() {
        showLoading(true, false);
        setErrorState(false, false);

        loadHistory();
    }

    /**
     * The clear action is shown only when the list has at least one book, so an empty history
     * offers nothing to clear.
     */
    private void setTitleBarState(boolean hasBooks) {
        if (hasBooks) {
            mTitleBar.setRightHidden(false);
        } else {
            mTitleBar.setRightHidden(true);

            // 隐藏右侧按钮
            mTitleBar.getRightImageView().setVisibility(View.GONE);
        }
    }

    /**
     * Reloads from the first page on every resume, including the first one after
     * loadInitialData, so history read elsewhere appears on return.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Both counters reset together. A later failure then rolls back to page 1, and the
        // response handler treats the reply as page 1 and replaces the list.
        currentPage = previousPage = 1;
        loadHistory();
    }

    /**
     * Asks for currentPage with size 20, which must match pageSize in computePageCount. The
     * answer for page 1 replaces the list; later pages are appended to it.
     */
    private void loadHistory() {
        JSONObject json = JsonUtil.newObject();
        JsonUtil.put(json, "page", currentPage);
        JsonUtil.put(json, "size", 20);
        String params = ApiClient.encode(json);
        Map<String, String> signedParams = ApiClient.buildParams("/index/user/user_history",
                params);
        ApiClient.getInstance().get("/index/user/user_history", signedParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to addDisposable so it is tracked with the
                        // activity's other requests.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(@NonNull String o) {
                        handleResponse(o);
                    }

                    public void handleResponse(String responseText) {
                        JSONObject dataJson = JsonUtil.parse(responseText);
                        String code = ServerHelper.handleServerNo(dataJson);
                        // Only the code SN000 counts as success. Any other code goes to
                        // handleErrorCode and is then treated like a network failure through
                        // onError.
                        if ("SN000".equals(code)) {
                            JSONObject resultJson = JsonUtil.getObject(dataJson, "ResultData");
                            int size = JsonUtil.getInt(resultJson, "nums");
                            // The total count is read on every page but becomes totalPages only on
                            // page 1, so later pages keep the page count from the first reply.
                            if (currentPage == 1) {
                                totalPages = computePageCount(size);
                            }
                            JSONArray array = JsonUtil.getArray(resultJson, "booklist");
                            List<Book> newBooks = new ArrayList<>();
                            // A missing booklist gives an empty page, and null entries are
                            // skipped.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject object = JsonUtil.getObjectAt(array, i);
                                if (object != null) {
                                    Book book = new Book();
                                    book.id = JsonUtil.getInt(object, "wid");
                                    book.title = JsonUtil.getString(object, "title");
                                    book.cover = JsonUtil.getString(object, "h_url");
                                    book.author = JsonUtil.getString(object, "author");
                                    book.desc = JsonUtil.getString(object, "description");
                                    book.sort = JsonUtil.getString(object, "sort");
                                    book.wordCount = JsonUtil.getInt(object, "word_total");
                                    book.counts = JsonUtil.getInt(object, "counts");
                                    book.lastId = JsonUtil.getInt(object, "cid");
                                    // The server order is shifted down by one and clamped at zero:
                                    // order 5 gives lastOrder 4, and order 0 gives -1, which
                                    // becomes 0.
                                    book.lastOrder = JsonUtil.getInt(object, "order") - 1;
                                    book.lastOrder = Math.max(0, book.lastOrder);
                                    book.lastDate = JsonUtil.getInt(object, "readtime");
                                    // Every history entry gets a from value of 10, the same value
                                    // pullHistory in ShelfSyncThread uses.
                                    book.from = 10;
                                    book.isfinish = JsonUtil.getInt(object, "is_finish");
                                    newBooks.add(book);
                                }
                            }

                            // A non-empty page is saved through BookShelfDao and announced with an
                            // EventBus Message whose what is 2147483639, the same code
                            // clearHistory posts.
                            if (!newBooks.isEmpty()) {
                                BookShelfDao.saveBooks(newBooks);

                                EventBus.getDefault().post(Message.obtain(null, 2147483639));
                            }

                            // When the first page is empty, the list falls back to everything
                            // BookShelfDao holds locally. An empty later page adds nothing.
                            if (newBooks.isEmpty() && currentPage <= 1) {
                                newBooks.addAll(BookShelfDao.getAll());
                            }
                            // Page 1 replaces the list, so rows from before an onResume reload are
                            // dropped.
                            if (currentPage <= 1) {
                                books.clear();
                            }
                            appendBooks(newBooks);
                        } else {
                            ApiClient.handleErrorCode(code);
                            // A non-success code goes through onError so the page number rolls
                            // back and the footer or error view is updated.
                            onError(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 恢复页码
                        currentPage = previousPage;
                        // A failed load-more only stops the footer spinner and keeps the rows
                        // already loaded. A failed first load hides the loading view and shows the
                        // error state instead.
                        if (mRefreshLayout.getState() == RefreshState.Loading) {
                            mRefreshLayout.finishLoadMore();
                        } else {
                            showLoading(false, true);
                            setErrorState(true, true);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Rounds the page count up for 20 items per page and never returns less than 1. For 45 items,
     * 45/20 = 2 plus 1 for the remaining 5 gives 3 pages; 40 items give 2 pages; 0 items give 1
     * page.
     */
    private int computePageCount(int totalItems) {
        final int pageSize = 20;
        int pages = totalItems % pageSize == 0 ? totalItems / pageSize : totalItems / pageSize + 1;
        return Math.max(1, pages);
    }

    private void appendBooks(final List<Book> newBooks) {
        books.addAll(newBooks);

        // A Loading state means this call follows onLoadMore. When currentPage reaches totalPages,
        // for example page 3 of 3, the footer closes with no more data.
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            if (currentPage >= totalPages) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            // 隐藏TipView
            showLoading(false, true);
            // 按是否已到最后一页设置刷新控件状态
            mRefreshLayout.setNoMoreData(currentPage >= totalPages);
        }

        // RecyclerView rejects data-change notifications while it computes a layout, so the notify
        // is skipped in that case.
        if (null != adapter && !mRecyclerView.isComputingLayout()) {
            adapter.notifyDataSetChanged();
        }

        // Whether the clear action shows depends on the whole list, not just this page.
        setTitleBarState(!books.isEmpty());

        // 插入数据
        Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // The same page is also written to the record database on an IO thread.
                // ApiObserver receives the completion, and nothing waits for this write.
                DatabaseManager.getRecordDatabase().saveBooks(newBooks);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe(new ApiObserver<Void>());
    }

    /**
     * Builds two chains and runs request before clean with concat. On success the server request
     * completes without a value, which lets concat move on to clean; otherwise it emits false.
     * firstElement takes the first value, so the local shelf is cleared and true emitted only
     * after the server has confirmed. A false from the server skips the local clear and reaches
     * success as a failure.
     */
    private void clearHistory() {
        Consumer<Boolean> success = new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean status) throws Exception {
                // The callback can arrive after the activity has begun finishing; in that case no
                // UI is touched.
                if (isFinishing()) {
                    return;
                }

                hideLoading();
                // True comes only from clean, after both the server and the local clear have run.
                // The list, the title bar and other EventBus subscribers are then updated.
                if (status) {
                    books.clear();
                    if (null != adapter && !mRecyclerView.isComputingLayout()) {
                        adapter.notifyDataSetChanged();
                    }
                    setTitleBarState(!books.isEmpty());

                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "\u6e05\u7406\u5b8c\u6210\uff01");

                    // Posts the same what code, 2147483639, that loadHistory posts after saving
                    // books.
                    Message msg = Message.obtain();
                    msg.what = 2147483639;
                    EventBus.getDefault().post(msg);
                } else {
                    hideLoading();
                    ToastUtil.show(ToastUtil.TYPE_ERROR, "\u7f51\u7edc\u7f62\u5de5\u5566\uff01");
                }
            }
        };
        Consumer<Throwable> error = new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                if (isFinishing()) {
                    return;
                }

                // Errors from either the server request or the local clear reach this consumer.
                hideLoading();
                ToastUtil.show(ToastUtil.TYPE_ERROR, "\u7f51\u7edc\u51fa\u9519\u5566\uff01");
            }
        };

        Observable<Boolean> clean = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Runs only after the request completes without a value, because concat subscribes
                // to this chain second.
                BookShelfDao.clear();
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        Observable request = ApiClient.request("/index/user/delete_read_history",
                ApiClient.buildParams("/index/user/delete_read_history", ""))
                .subscribeOn(Schedulers.io())
                .flatMap(new Function<String, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(@NonNull String data) throws Exception {
                        JSONObject json = JsonUtil.parse(data);
                        String code = ServerHelper.handleServerNo(json);
                        // Success needs both the SN000 code and a status of 1 in ResultData. Any
                        // other status, or any other code after handleErrorCode, falls through to
                        // the false result.
                        if ("SN000".equals(code)) {
                            json = JsonUtil.getObject(json, "ResultData");
                            int status = JsonUtil.getInt(json, "status");
                            if (status == 1) {
                                // Completing without a value makes concat continue to the local
                                // clear.
                                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                        e.onComplete();
                                    }
                                });
                            }
                        } else {
                            ApiClient.handleErrorCode(code);
                        }
                        // Emitting false without completing is enough, because firstElement ends
                        // the subscription at the first value.
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                e.onNext(false);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());

        // The Disposable from subscribe is passed to showLoading along with the text. Both
        // consumers call hideLoading when they finish.
        showLoading("\u5220\u9664\u4e2d...", Observable.concat(request, clean)
                .firstElement()
                .toObservable()
                .subscribe(success, error));
    }
}
