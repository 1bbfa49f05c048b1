/*
 * Shows one book's details from the server and lets the user read, shelve, share or download it,
 * open its catalog, browse recommendations and see a banner ad. initData reads the book id and
 * recommendation ids from the intent, logs the open, queries local shelf state on an io thread and
 * starts the detail and recommendation requests. A successful detail response goes to bindBook,
 * which stores the book field that the click handlers and download-progress cases check before
 * acting, and then starts the blurred background request and the banner. EventBus messages refresh
 * the shelf and read labels, update download progress for the matching book id, and show or
 * release the ad. onNewIntent clears the book and the ad and runs initData again, so a reused
 * instance loads the new book.
 */
package com.pelsatra.reader.bookdetail;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lcodecore.extextview.ExpandTextView;
import com.library.radiusview.RadiusTextView;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RecommendReporter;
import com.fenbetec.ad.view.NightModeBannerView;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.bookstore.adapter.LinearAdapter;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.image.BlurTransformation;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.common.view.LoginTipDialog;
import com.pelsatra.reader.common.view.ShareHelper;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.offline.OfflineDownloadManager;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.ActivityUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.view.BannerItemClickListener;
import com.pelsatra.reader.view.RadiusImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.media.UMWeb;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BookDetailActivity extends BaseActivity{

    /**
     * Puts the book id, source and three recommendation ids under the keys initData reads back.
     * NEW_TASK allows a non-activity context to start this screen. When an existing instance gets
     * the intent through onNewIntent, it reloads with these extras.
     */
    public static Intent createIntent(Context context, Book book) {
        Intent intent = new Intent(context, BookDetailActivity.class);
        intent.putExtra("id", book.id);
        intent.putExtra("from", book.from);
        intent.putExtra("rec_id", book.recId);
        intent.putExtra("rec_gid", book.recGroupId);
        intent.putExtra("rec_iid", book.recItemId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Copied from the intent in initData. A missing "id" or "from" extra gives 0. bindBook copies
     * from and the rec ids onto the loaded book, so the server's book carries the same source tags
     * as the intent.
     */
    private int bookId;
    private int from;
    private String recId;
    private String recGroupId;
    private String recItemId;

    /**
     * Created lazily by showBannerAd, and null while no banner exists. releaseAd, onDestroy and
     * onNewIntent destroy it and reset it to null, so the next showBannerAd builds a fresh one.
     */
    private AdView bannerAd;

    @BindView(R.id.nav)
    View mNav;
    @BindView(R.id.scrollBox)
    ConstraintLayout mScrollBox;
    @BindView(R.id.cover)
    RadiusImageView mCover;
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.navTitle)
    TextView mNavTitle;
    @BindView(R.id.recommendContainer)
    RecyclerView mRecommendContainer;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.blurCover)
    ImageView mBlurCover;
    @BindView(R.id.author)
    TextView mAuthor;
    @BindView(R.id.finish)
    RadiusTextView mFinish;
    @BindView(R.id.sort)
    TextView mSort;
    @BindView(R.id.desc)
    ExpandTextView mDesc;
    @BindView(R.id.wordCount)
    TextView mWordCount;
    @BindView(R.id.lastChapterOrder)
    TextView mLastChapterOrder;
    /**
     * Holds the single banner view; showBannerAd clears it before each add.
     */
    @BindView(R.id.AdContainer)
    NightModeBannerView mAdContainer;
    @BindView(R.id.read)
    TextView mRead;
    @BindView(R.id.addShelf)
    TextView mAddShelf;
    /**
     * Shows download progress and status text, which onBus rewrites for the current book.
     */
    @BindView(R.id.downloadbook)
    TextView txtDownloadBook;

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_detail;
    }

    @Override
    public void initView() {
        showTitleBar(false);
        // The listener fades the nav bar in as the content scrolls under it.
        mScrollView.setOnScrollChangeListener(scrollListener);
    }

    @Override
    public void initData() {
        // The check is needed because onNewIntent calls initData again on the same instance, and
        // EventBus throws if a subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = getIntent();
        bookId = intent.getIntExtra("id", 0);
        from = intent.getIntExtra("from", 0);
        recId = intent.getStringExtra("rec_id");
        recGroupId = intent.getStringExtra("rec_gid");
        recItemId = intent.getStringExtra("rec_iid");
        // The content stays hidden behind the loading state until the detail response makes it
        // visible.
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        showLoading(true, false);
        // This Book is built only from intent data, for the open-detail log entry; the displayed
        // book comes from the server later.
        Book fromBook = new Book();
        fromBook.id = bookId;
        fromBook.from = from;
        fromBook.recId = recId;
        fromBook.recGroupId = recGroupId;
        fromBook.recItemId = recItemId;
        // Only exceptions thrown while setting up the requests land here, and they close the
        // screen with an error toast. Request failures arrive later in the observers' own
        // callbacks.
        try {
            //open book detail
            LogService.enqueue(LogItem.onOpenBookDetail(fromBook));

            mRecommendContainer.setNestedScrollingEnabled(true);
            mRecommendContainer.setLayoutManager(new LinearLayoutManager(mContext));

            // Both shelf queries run separately from the network requests, so the read and shelf
            // labels can update before the detail arrives.
            refreshReadState();
            refreshShelfState();

            loadBookDetail();
            loadRecommendBooks();

            // Analytics event carrying the book id as a string.
            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_book_detail", bookId + "");
        } catch (Exception e) {
            finish();
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");

        }
    }

    @Override
    public boolean initStatusBar() {
        // The nav bar is padded down by the status bar height, and the scroll box has its padding
        // removed so its content begins at the top edge, under the nav bar.
        mNav.setPadding(0, ActivityHelper.getStatusBarHeight(), 0, 0);
        mScrollBox.setPadding(0, 0, 0, 0);
        return true;
    }

    @Override
    public void onRetry() {
        // A retry repeats only the two network requests; the shelf and read labels are not queried
        // again.
        setErrorState(false, false);
        showLoading(true, false);
        loadBookDetail();
        loadRecommendBooks();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message message) {

        // Each download case acts only when the message's book id equals the loaded book's id.
        // Messages that arrive before the detail loads, while book is null, are ignored.
        switch (message.what) {
            case 2147483639:
                refreshReadState();
                break;

            case 2147483643:
                refreshShelfState();
                break;

            // download events, only handled for the book shown here
            case 2147483610:
                // Here obj is the book id as a String.
                String retData = (String) message.obj;
                if(book!=null && String.valueOf(book.id).equals(retData)) {
                    ToastUtil.show("无更新章节");
                    txtDownloadBook.setText("全本下载");
                }
                break;
            case 2147483611:
                String retData2 = (String) message.obj;
                if (book != null && retData2.equals(String.valueOf(book.id))) {
                    // Progress is shown as arg1 over arg2 with two decimals. For example, arg1 = 3
                    // and arg2 = 8 gives "37.50%". A non-positive arg2 is replaced by 100, so arg1
                    // = 45 and arg2 = 0 gives "45.00%".
                    float now = message.arg1;
                    float total = message.arg2 <= 0 ? 100 : message.arg2;
                    String pr = String.format("%.2f%%", now*100 / total);
                    txtDownloadBook.setText("下载中:" + pr);
                }
                break;
            case 2147483612:
                String retData4 = (String) message.obj;
                if (book != null && retData4.equals(String.valueOf(book.id))) {
                    ToastUtil.show("下载完成");
                    txtDownloadBook.setText("全本下载");
                }
                break;
            case 2147483613:
                // This case carries a String array: element 0 is the book id and element 1 is the
                // text shown in the toast before the label resets.
                String[] retData0 = (String[]) message.obj;
                String type0 = retData0[0];
                if (book != null && type0.equals(String.valueOf(book.id))) {
                    String state = retData0[1];
                    ToastUtil.show(state);
                    txtDownloadBook.setText("全本下载");
                }
                break;
            case 2147483614:
                String retData3 = (String) message.obj;
                if (book != null && retData3.equals(String.valueOf(book.id))) {
                    // Same progress formula as the earlier progress case; for example, arg1 = 1
                    // and arg2 = 4 shows "25.00%".
                    float now = message.arg1;
                    float total = message.arg2 <= 0 ? 100 : message.arg2;
                    String pr = String.format("%.2f%%", now*100 / total);
                    txtDownloadBook.setText("下载中:" + pr);
                }
                break;

            case 2147483633:
                // The banner can be shown or released from elsewhere through the bus, independent
                // of the detail load.
                showBannerAd();
                break;

            case 2147483634:
                releaseAd();
                break;
        }
    }

    @OnClick(R.id.back)
    public void back() {
        // The close event is logged only when a book has loaded; finish runs either way.
        if (book != null) {
            if (!TextUtils.isEmpty(String.valueOf(book.id))) {
                LogService.enqueue(new LogItem("1010", "2-133", String.valueOf(book.id)));
            }
        }
        finish();
    }

    @OnClick(R.id.nav_share)
    public void navShare() {
        if (book != null) {
            LogService.enqueue(new LogItem("1010", "2-132", String.valueOf(book.id)));
            // The share link is built from the book id, two fixed numbers and the install channel,
            // formatted with the default locale.
            String shareUrl = "http://share.novel.example"+String.format(Locale.getDefault(), "/sc/share/content/wid/%d/cid/%d/pack/%d/cl/%s", book.id, 0, 10, ChannelUtil.getChannel());
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle("《" + book.title + "》" + "好书分享");
            web.setThumb(new com.umeng.socialize.media.UMImage(mContext, book.cover));
            web.setDescription("我发现了一本有趣的小说，快来陪我一起看哇~");
            ShareHelper.share(BookDetailActivity.this, 1, book.id, web);
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");
        }

    }

    @OnClick(R.id.home)
    public void home() {
        // A bus message is posted before the main screen is launched; the log entry is written
        // only if a book has loaded.
        Message message = Message.obtain();
        message.what = 2147483642;
        EventBus.getDefault().post(message);
        startActivity(MainActivity.createIntent(mContext));

        if (book != null) {
            LogService.enqueue(new LogItem("1010", "2-131", String.valueOf(book.id)));
        }

    }

    @OnClick(R.id.catalog)
    public void catalog() {
        // The catalog needs the loaded book object, so nothing opens until the detail request
        // succeeds.
        if (book != null) {
            LogService.enqueue(new LogItem("1010", "2-140", String.valueOf(book.id)));
            mContext.startActivity(CatalogActivity.createIntent(mContext, book));
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");
        }
    }

    //下载本书
    @OnClick(R.id.downloadbook)
    public void download() {
        // Users without an account id get the login tip and return early. These listeners log with
        // the intent's bookId field because the book itself may not have loaded yet.
        if (UserAccount.isCuidEmpty()) {
            new LoginTipDialog(this, new LoginTipDialog.Listener() {
                @Override
                public void onConfirm() {
                    LogService.enqueue(new LogItem("1010", "2-138", String.valueOf(bookId)));
                }

                @Override
                public void onCancel() {
                    LogService.enqueue(new LogItem("1010", "2-137", String.valueOf(bookId)));
                }
            }).show();
            return;
        }
        if (book != null) {
            // This local string shadows the int field for the rest of the block and is the key for
            // the pending check.
            String bookId = book.id + "";
            // If a task for this book is already pending, the tap does nothing, with no log and no
            // label change.
            if(!OfflineDownloadManager.getInstance().isPending(bookId)) {
                LogService.enqueue(new LogItem("1010", "2-136", String.valueOf(book.id)));
                if (UserAccount.isSvip()) {
                    // Only svip users enqueue a task. Later progress and completion come back as
                    // bus messages that onBus writes into txtDownloadBook.
                    OfflineDownloadManager.getInstance().addTask(book, null);
                    txtDownloadBook.setText("准备下载...");
                } else {
                    // Logged-in users without svip get the same login tip dialog and no task is
                    // added.
                    new LoginTipDialog(this, new LoginTipDialog.Listener() {
                        @Override
                        public void onConfirm() {
                            LogService.enqueue(new LogItem("1010", "2-138", String.valueOf(book.id)));
                        }

                        @Override
                        public void onCancel() {
                            LogService.enqueue(new LogItem("1010", "2-137", String.valueOf(book.id)));
                        }
                    }).show();
                }
            }
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");
        }
    }

    @OnClick(R.id.read)
    public void read() {
        if (book != null) {
            LogService.enqueue(new LogItem("1010", "2-135", String.valueOf(book.id)));

            // The local shelf copy is looked up by the intent's id. If one exists, its last
            // chapter id, order and position are copied onto the book so the reader resumes there.
            Book localBook = BookShelfDao.getBook(bookId);
            if (localBook != null) {
                book.lastId = localBook.lastId;
                book.lastOrder = localBook.lastOrder;
                book.lastPos = localBook.lastPos;
            }
            startActivity(ReadActivity.createIntent(mContext, book));
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");
        }
    }

    @OnClick(R.id.addShelf)
    public void addShelf() {
        if (book != null) {
            // For each of the three position fields, a locally stored copy wins; otherwise the
            // server book keeps its own value. lastDate is always set to now before saving.
            Book localBook = BookShelfDao.getBook(bookId);
            book.lastId = localBook != null ? localBook.lastId : book.lastId;
            book.lastOrder = localBook != null ? localBook.lastOrder : book.lastOrder;
            book.lastPos = (localBook != null ? localBook : book).lastPos;
            book.lastDate = TimeUtil.now();
            BookShelfRepository.addBookToShelf(book, null);
            LogService.enqueue(new LogItem("1010", "2-134", String.valueOf(book.id)));
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "书籍获取失败！");
        }
    }


    /**
     * Posts the id and rec_id to the detail endpoint. Server code SN000 with status 1 parses and
     * binds the book. SN000 with any other status toasts the server's msg and closes the screen.
     * Any other code goes to ApiClient.handleErrorCode and shows the error state with loading off.
     * A transport failure in onError shows the error state, from which onRetry can reload.
     */
    private void loadBookDetail() {
        JSONObject reqData = JsonUtil.newObject();
        JsonUtil.put(reqData, "wid", bookId);
        JsonUtil.put(reqData, "rec_id", recId);
        Map<String, String> params = ApiClient.buildParams("/index/work/info", ApiClient.encode(reqData));
        // The request runs on an io thread and results are delivered on the main thread, so
        // handleResponse can touch views directly.
        ApiClient.getInstance().post("/index/work/info", params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // The subscription is handed to the base class through addDisposable.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse(((String) o));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        setErrorState(true, false);
                        showLoading(false, true);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleResponse(String rawRetData) {
                        JSONObject innerRetData = JsonUtil.parse(rawRetData);
                        String serverNo = ServerHelper.handleServerNo(innerRetData);
                        if ("SN000".equals(serverNo)) {
                            JSONObject data = JsonUtil.getObject(innerRetData, "ResultData");
                            if (JsonUtil.getInt(data, "status") == 1) {
                                JSONObject info = JsonUtil.getObject(data, "info");
                                JSONObject latest = JsonUtil.getObject(data, "latest");
                                Book.LastChapter last = RecommendParser.parseLastChapter(latest);
                                Book book = RecommendParser.parseBook(info);
                                // bindBook reads book.chapter for the last-chapter label, so the
                                // parsed latest chapter is attached before binding.
                                book.chapter = last;
                                setErrorState(false, false);
                                showLoading(false, false);
                                findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                                bindBook(book);
                                // The banner is requested only after a successful detail bind.
                                showBannerAd();
                            } else {
                                String message = JsonUtil.getString(data, "msg");
                                ToastUtil.show(ToastUtil.TYPE_INFO, message);
                                finish();
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                            onError(new Throwable());
                            setErrorState(true, true);
                            showLoading(false, true);
                        }
                    }
                });
    }

    /**
     * Null until a detail response is bound, and reset to null by onNewIntent. The click handlers
     * and download cases check it first.
     */
    private Book book;

    /**
     * The intent's source and recommendation ids replace whatever the server book carried, so
     * later logs and the reader launch use the values this screen was opened with.
     */
    private void bindBook(Book book) {
        this.book = book;
        this.book.from = from;
        this.book.recId = recId;
        this.book.recGroupId = recGroupId;
        this.book.recItemId = recItemId;
        showLoading(false, true);
        mNavTitle.setText(book.title);
        mBlurCover.setVisibility(View.VISIBLE);
        ImageLoader.load(this, book.cover, R.drawable.default_cover, mCover);
        // The background image is chosen by the book's parent sort id through a separate request.
        loadBookBackground(book.parent_sortid);
        mTitle.setText(book.title);
        mAuthor.setText(book.author);
        String wordCount = ActivityUtil.formatCount(book.wordCount) + "字";
        mWordCount.setText(wordCount);
        // isfinish 0 shows the serialising label; any other value shows the finished label.
        mFinish.setText(book.isfinish == 0 ? "连载中" : "已完结");
        mSort.setText(book.sort);
        mDesc.setText(book.desc);
        // Only the two-argument callback logs an expand or collapse event; the one-argument
        // callback does nothing.
        mDesc.setOnExpandStateChangeListener(new ExpandTextView.OnExpandStateChangeListener() {
            @Override
            public void onExpandStateChanged(boolean isExpand) {
            }

            @Override
            public void onExpandStateChanged(TextView view, boolean isExpand) {
                LogService.enqueue(new LogItem("1010", "2-139", String.valueOf(book.id)));
            }
        });
        mLastChapterOrder.setText(book.chapter.chapterTitle);
        // Resetting to the top makes a reloaded book start from the top of the page.
        mScrollView.scrollTo(0, 0);
    }

    /**
     * Requests recommendations for this book id. On SN000 with status 1, the "sort_rec" object is
     * parsed into a list adapter whose item clicks are reported. Any other status leaves the list
     * unchanged, and other server codes go to handleErrorCode.
     */
    private void loadRecommendBooks() {
        JSONObject reqData = JsonUtil.newObject();
        JsonUtil.put(reqData, "wid", bookId);
        Map<String, String> params = ApiClient.buildParams("/index/recommend_v0200/detail", ApiClient.encode(reqData));
        ApiClient.request("/index/recommend_v0200/detail", params)
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    void handleResponse(String rawRetData) {
                        JSONObject innerRetData = JsonUtil.parse(rawRetData);
                        String serverNo = ServerHelper.handleServerNo(innerRetData);
                        if ("SN000".equals(serverNo)) {
                            JSONObject data = JsonUtil.getObject(innerRetData, "ResultData");
                            if (JsonUtil.getInt(data, "status") == 1) {
                                JSONObject recJo = JsonUtil.getObject(data, "sort_rec");
                                FullRec fullRec = RecommendParser.parseFullRec(recJo);
                                // Each successful response installs a new adapter, replacing any
                                // earlier list.
                                mRecommendContainer.setAdapter(new LinearAdapter(
                                        mContext,
                                        fullRec,
                                        0,
                                        new BannerItemClickListener() {
                                            @Override
                                            public void onItemClick(Recommend recommend) {
                                                RecommendReporter.reportRecommend("1010",
                                                        "2-141", recommend);
                                            }
                                        }));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }
                });
    }

    /**
     * Reads shelf membership on an io thread and updates the shelf button on the main thread. If
     * the book is on the shelf, the label gets a prefix and the button is disabled so it cannot be
     * added again; if not, it shows the plain label and stays enabled.
     */
    private void refreshShelfState() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // A single value is emitted and the source never completes; only onNext is used.
                emitter.onNext(BookShelfRepository.isOnShelf(bookId));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                updateShelfState((Boolean) o);
            }

            void updateShelfState(Boolean onShelf) {
                String text = (onShelf ? "已" : "") + "加入书架";
                mAddShelf.setText(text);
                mAddShelf.setEnabled(!onShelf);
            }
        });
    }

    /**
     * Uses the local shelf table: a stored book shows the continue-reading label, otherwise the
     * start-reading label.
     */
    private void refreshReadState() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(BookShelfDao.hasBook(bookId));
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                updateReadState((Boolean) o);
            }

            void updateReadState(Boolean existLocal) {
                mRead.setText(existLocal ? "继续阅读" : "开始阅读");
            }
        });
    }

    private void showBannerAd() {
        // When ads are suppressed, nothing is created or shown.
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (bannerAd == null) {
            bannerAd = AdView.create(this, "5");
        }
        // detach from a previous container before re-adding
        ViewGroup parent = (ViewGroup) bannerAd.getParent();
        if (parent != null) {
            parent.removeView(bannerAd);
        }
        // Clearing first keeps at most one banner in the container across repeated calls.
        mAdContainer.clearAdViews();
        mAdContainer.addAdView(bannerAd);
        bannerAd.load();
    }

    /**
     * Loads the server's background image for the given parent sort id into mBlurCover, with a
     * blur transformation and a default drawable. Non-success statuses leave the current image in
     * place.
     */
    private void loadBookBackground(int sort) {
        JSONObject reqData = JsonUtil.newObject();
        JsonUtil.put(reqData, "parent_sort_id", sort);
        Map<String, String> params = ApiClient.buildParams("/index/work/work_info_bg", ApiClient.encode(reqData));
        ApiClient.request("/index/work/work_info_bg", params)
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    void handleResponse(String rawRetData) {
                        JSONObject innerRetData = JsonUtil.parse(rawRetData);
                        String serverNo = ServerHelper.handleServerNo(innerRetData);
                        if ("SN000".equals(serverNo)) {
                            JSONObject data = JsonUtil.getObject(innerRetData, "ResultData");
                            int status = JsonUtil.getInt(data, "status");
                            if (status == 1) {
                                String bg = JsonUtil.getString(data, "bg");
                                ImageLoader.loadWithTransform(mContext, bg, R.drawable.book_detail_bg_default,
                                        mBlurCover, new BlurTransformation(mContext));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }
                });
    }

    private NestedScrollView.OnScrollChangeListener scrollListener = new NestedScrollView.OnScrollChangeListener() {
        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // The fade factor is the scroll offset divided by the nav bar's bottom edge, capped at
            // 1. For example, with the bottom at 200 px, scrollY 50 gives 0.25, a background alpha
            // of 63 and a title alpha of 0.25. Scrolling to 300 gives 1.5, which is capped to 1
            // and produces an alpha of 255.
            float contentScrollY = v.getScrollY();
            float alphaFactor = contentScrollY * 1.0f / mNav.getBottom();
            alphaFactor = Math.min(alphaFactor, 1.0f);
            int bgAlpha = (int) (alphaFactor * 255);
            mNav.setBackgroundColor(Color.argb(bgAlpha, 255, 255, 255));
            mNavTitle.setAlpha(alphaFactor);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded only when a banner exists.
        if (bannerAd != null) {
            bannerAd.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    /**
     * Resetting to null makes the next showBannerAd create a new banner instead of reusing the
     * destroyed one.
     */
    private void releaseAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops bus deliveries to the destroyed screen; initData registered it.
        EventBus.getDefault().unregister(this); // unbind eventBus
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance drops the old banner and blurred background so nothing from the
        // previous book shows while the new one loads.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
        mBlurCover.setImageDrawable(null);
        mBlurCover.setVisibility(View.GONE);
        System.gc();
        // setIntent must come before initData, because initData reads the extras through
        // getIntent.
        setIntent(intent);
        // Clearing book makes clicks show the error toast, and makes download messages be ignored,
        // until the new detail binds.
        book = null;
        initData();
    }

}
