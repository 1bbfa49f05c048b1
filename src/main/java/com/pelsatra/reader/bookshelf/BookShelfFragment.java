/*
 * Drives the bookshelf screen: it loads the stored books from BookShelfRepository, shows them in a
 * grid, and fills a rolling recommendation header from a half-hour file cache or the shelf banner
 * request. After a load it asks the server for each book's current cover, title, author and update
 * time, marks changed books and writes the shelf back. Books and ads share bookList: while ads are
 * shown, a ShelfPlaceholderBook item sits at index 0, and hideAds, showAdViews and the ad
 * callbacks add or remove it and reset the grid span. EventBus messages, registered in onCreate
 * and dropped in onDestroy, trigger reloads and ad changes from elsewhere.
 */
package com.pelsatra.reader.bookshelf;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.ad.AdEventListener;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelsatra.reader.AppInfoActivity;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.adapter.BookShelfAdapter;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.bookshelf.view.ShelfManageDialog;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.database.BookRecord;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.FullRec;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.offline.ChapterStorage;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.SyncFlag;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.view.AutoRollRecyclerView;
import com.pelsatra.reader.view.MainTitleBar;
import com.pelsatra.reader.view.NoPaddingTextView;
import com.pelsatra.reader.view.listener.OnItemLongClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdEventListener so the bottom ad view can report through onShow and onFinish whether
 * it has content; showAdViews registers this fragment as that view's listener.
 */
public class BookShelfFragment extends BaseFragment implements AdEventListener {
  @BindView(R.id.RefreshLayout) SmartRefreshLayout mRefreshLayout;
  @BindView(R.id.weekTimes) NoPaddingTextView mWeekTimes;
  @BindView(R.id.autoRollRecyclerView) AutoRollRecyclerView mAutoRollRecyclerView;
  @BindView(R.id.RecyclerView) RecyclerView mRecyclerView;
  @BindView(R.id.MainTitleBar) MainTitleBar mMainTitleBar;
  @BindView(R.id.ScrollView) NestedScrollView mScrollView;
  @BindView(R.id.FloatAdContainer) FrameLayout mFloatAdContainer;
  @BindView(R.id.headerPanel) View mHeaderPanel;

  /**
   * Backs the adapter and is handed to the manage dialog, so it is cleared and refilled in place
   * rather than replaced. Every insertion of the placeholder removes any earlier one first, so it
   * appears once, at index 0.
   */
  private List<BookshelfTag> bookList = new ArrayList<>();
  /**
   * Set in initData before loadCache reads it; saveCache writes to the same path.
   */
  private String cacheFileName;
  /**
   * lastTitleClickTime and titleClickCount drive the repeated-tap gesture in onTitleBarClick.
   */
  private long lastTitleClickTime;
  private int titleClickCount;
  /**
   * topAdView lives in the floating container and bottomAdView is handed to the adapter; both are
   * null when ads are hidden or the fragment is destroyed.
   */
  private AdView topAdView, bottomAdView;
  private BookShelfAdapter bookShelfAdapter;
  private GridLayoutManager gridLayoutManager;
  private MainActivity mainActivity;

  @Override
  public int getLayoutId() {
    return R.layout.fragment_book_shelf;
  }

  @Override
  public void initView() {
    setLoadMoreEnabled(false);
    setRefreshAndLoadEnabled(false, false);

    mWeekTimes.setTypeface(typeface);
    // Starts with one span; the span count becomes 3 once the list has items and drops back to 1
    // when it is empty.
    gridLayoutManager = new GridLayoutManager(mContext, 1);
    mRecyclerView.setLayoutManager(gridLayoutManager);
    mRecyclerView.setNestedScrollingEnabled(false);

    // Pull-to-refresh stays off until onBooksLoaded finds at least one item. A refresh calls
    // updateBookStatus(false), which skips the sync-interval throttle.
    mRefreshLayout.setEnableRefresh(false);
    mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        updateBookStatus(false);
      }
    });
  }

  @Override
  public boolean initTitleBar() {
    mMainTitleBar.setPadding(0, 0, 0, 0);
    return true;
  }

  @Override
  public void initData() {
    // Must run before loadCache, which reads this path.
    cacheFileName = PathUtil.getShelfCachePath();

    if (UserAccount.isCuidEmpty()) {
      mMainTitleBar.setHeadUrl("");
    } else {
      mMainTitleBar.setHeadUrl(GlobalApp.getUserAccount().avatar);
    }
    mMainTitleBar.setReadHistoryVisible(true);

    // On first setup bottomAdView is still null; showAdViews later builds a replacement adapter
    // around the created ad view.
    bookShelfAdapter = new BookShelfAdapter(mActivity, bookList, bottomAdView)
        .setOnItemLongClickListener(new OnItemLongClickListener() {
          @Override
          public void onItemLongClick(final int position) {
            // Only a Book opens the manage dialog; the placeholder and any other tag are ignored.
            // The bottom ad is paused while the dialog is up and resumed when it is dismissed.
            if (bookList.isEmpty()) return;
            if (!(bookList.get(position) instanceof Book)) {
              return;
            }
            // Places the dialog below the title bar plus a 50dp offset.
            int topDistance = mMainTitleBar.getHeight() + DisplayUtil.dp2px(50.0f);
            ShelfManageDialog shelfDialog = new ShelfManageDialog(getActivity(), topDistance, bookList);
            shelfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (bottomAdView != null) {
                  bottomAdView.resume();
                }
              }
            });
            shelfDialog.show();
            if (bottomAdView != null) {
              bottomAdView.pause();
            }
          }
        });
    mRecyclerView.setAdapter(bookShelfAdapter);

    // The recommendation header and the book list load independently; loadCache may fall through
    // to a network request.
    loadCache();

    loadBooks();

    if (AdStatsReporter.isAdSuppressed()) {
      hideAds();
    } else {
      // 展示广告
      showAdViews();
    }

    mMainTitleBar.setOnTitleClickListener(new MainTitleBar.OnTitleClickListener() {
      @Override
      public void onHeadClick() {
        // Casts the host activity, so this fragment must live inside MainActivity.
        mainActivity = (MainActivity) getActivity();
        mainActivity.selectMineTab();
      }

      @Override
      public void onHistoryClick() {
      }

      @Override
      public void onMenuClick() {
      }
    });
  }

  /**
   * Dispatches EventBus messages on the main thread by their what code. Most branches return early
   * while mActivity is null, so a message that arrives before onAttach does nothing; the last
   * branch calls handleSyncEvent without that check.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventBus(Message msg) {
    if (msg.what == 2147483643) {
      if (mActivity == null) return;
      loadBookList();
    } else if (msg.what == 2147483644) {
      if (mActivity == null) return;
      // Refreshes the avatar and re-decides whether ads are shown.
      mMainTitleBar.setHeadUrl(GlobalApp.getUserAccount().avatar);

      if (AdStatsReporter.isAdSuppressed()) {
        hideAds();
      } else {
        // 展示广告
        showAdViews();
      }
    } else if (msg.what == 2147483628) {
      if (mActivity == null) return;
      fetchShelfBanner();
    } else if (msg.what == 2147483634) {
      if (mActivity == null) return;
      hideAds();
    } else if (msg.what == 2147483633) {
      if (mActivity == null) return;
      showAdViews();
    } else if (msg.what == 2147483618) {
      handleSyncEvent(true);
    }
  }


  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Pairs with the unregister in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Null checks in onEventBus and onBooksLoaded rely on this field.
    mActivity = getActivity();
  }

  @Override
  public void onDestroy() {
    // Unregistering before the ad views are destroyed keeps onEventBus from acting on a fragment
    // that is being torn down.
    EventBus.getDefault().unregister(this);

    if (topAdView != null) {
      topAdView.destroy();
      topAdView = null;
    }
    if (bottomAdView != null) {
      bottomAdView.destroy();
      bottomAdView = null;
    }
    if (bookShelfAdapter != null) {
      bookShelfAdapter.release();
    }
    bookShelfAdapter = null;
    super.onDestroy();
  }

  @Override
  public void onVisible() {
    super.onVisible();
    // The shelf size sent here counts the placeholder when it is present.
    LogService.enqueue(new LogItem("1005", "1-142"));
    LogService.enqueue(new LogItem("1005", "2-145", String.valueOf(bookList.size())));

    if (mWeekTimes != null) {
      int readTime = PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES");
      // Divides the stored weekly read time by 60 and rounds up: 61 shows 2, 120 shows 2, 0 shows
      // 0.
      mWeekTimes.setText(String.valueOf((int) Math.ceil(readTime / 60.0f)));
    }

    if (topAdView != null) {
      topAdView.resume();
    }
    if (bottomAdView != null) {
      bottomAdView.resume();
      // The bottom ad is reloaded each time the screen becomes visible, not just resumed.
      bottomAdView.load();
    }

    // 推荐
    if (mAutoRollRecyclerView != null) {
      mAutoRollRecyclerView.startAutoScroll();
    }

    // Runs the login check on every visibility gain.
    checkLogin();
  }

  @Override
  public void onInvisible() {
    super.onInvisible();

    if (topAdView != null) {
      topAdView.pause();
    }
    if (bottomAdView != null) {
      bottomAdView.pause();
    }

    // 推荐
    if (mAutoRollRecyclerView != null) {
      mAutoRollRecyclerView.stopAutoScroll();
    }
  }

  /**
   * Destroys both ads and removes the placeholder. The list is re-rendered only when the
   * placeholder was actually present. notifyDataSetChanged is skipped while RecyclerView is
   * computing a layout, because RecyclerView rejects data changes during layout.
   */
  private void hideAds() {
    if (topAdView != null) {
      topAdView.destroy();
      topAdView = null;
    }
    if (bookList.remove(ShelfPlaceholderBook.getInstance())) {
      if (gridLayoutManager != null) {
        // One span for an empty list, three otherwise.
        gridLayoutManager.setSpanCount(bookList.isEmpty() ? 1 : 3);
      }
      if (bookShelfAdapter != null && !mRecyclerView.isComputingLayout()) {
        bookShelfAdapter.notifyDataSetChanged();
      }
    }
    if (bottomAdView != null) {
      bottomAdView.destroy();
      if (bookShelfAdapter != null) {
        // Clears the adapter's reference before the field is dropped so the adapter no longer
        // holds the destroyed view.
        bookShelfAdapter.setAdView(null);
      }
      bottomAdView = null;
    }

    // Removes the top ad view from its container.
    mFloatAdContainer.removeAllViews();
  }

  /**
   * Creates any missing ad views and rebuilds the adapter around the bottom ad. Calling it again
   * reuses existing views, and the placeholder is removed before it is re-added so it still
   * appears once.
   */
  private void showAdViews() {
    if (GlobalApp.isDebug) {
      LogUtil.log("广告曝光", "广商曝光-createAdViews");
    }

    if (topAdView == null) {
      topAdView = AdView.create(mActivity, "16");
    }
    if (bottomAdView == null) {
      bottomAdView = AdView.create(mActivity, "20");
      bottomAdView.setAdEventListener(this);
    }

    mFloatAdContainer.removeAllViews();
    // A view can have only one parent, so the top ad is detached from any previous one before
    // addView.
    ViewGroup viewGroup = (ViewGroup) topAdView.getParent();
    if (viewGroup != null) {
      viewGroup.removeView(topAdView);
    }
    mFloatAdContainer.addView(topAdView);
    topAdView.load();

    bookList.remove(ShelfPlaceholderBook.getInstance());
    bookList.add(0, ShelfPlaceholderBook.getInstance());

    // The bottom ad stays hidden until onShow reports content; onFinish keeps it hidden when there
    // is none.
    bottomAdView.setVisibility(View.GONE);
    if (bookShelfAdapter != null) {
      // The old adapter is released and a new one is built with the same long-press behaviour as
      // in initData, now holding the bottom ad view.
      bookShelfAdapter.release();
    }
    bookShelfAdapter = null;
    bookShelfAdapter = new BookShelfAdapter(mActivity, bookList, bottomAdView)
        .setOnItemLongClickListener(new OnItemLongClickListener() {
          @Override
          public void onItemLongClick(final int position) {
            if (bookList.isEmpty()) return;
            if (!(bookList.get(position) instanceof Book)) {
              return;
            }
            int topDistance = mMainTitleBar.getHeight() + DisplayUtil.dp2px(50.0f);
            ShelfManageDialog shelfDialog = new ShelfManageDialog(getActivity(), topDistance, bookList);
            shelfDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface dialog) {
                if (bottomAdView != null) {
                  bottomAdView.resume();
                }
              }
            });
            shelfDialog.show();
            if (bottomAdView != null) {
              bottomAdView.pause();
            }
          }
        });
    mRecyclerView.setAdapter(bookShelfAdapter);
    bookShelfAdapter.setAdView(bottomAdView);
    if (gridLayoutManager != null) {
      gridLayoutManager.setSpanCount(bookList.isEmpty() ? 1 : 3);
    }
    if (!mRecyclerView.isComputingLayout()) {
      bookShelfAdapter.notifyDataSetChanged();
    }

    // Loading starts only after the adapter holds the view, so the ad callbacks find it in place.
    bottomAdView.load();
  }

  /**
   * Reads the file saveCache writes: a JSON object with cache_time and cache_content. Content
   * younger than 1800 TimeUtil.now units is shown directly: saved at 1000 and read at 2500 gives
   * 1500, so it is used; read at 3000 it is stale and a fresh request is sent. Unreadable JSON
   * leaves cacheContent empty, which also leads to the request.
   */
  private void loadCache() {
    String contents = FileUtil.readFile(cacheFileName, "utf-8");
    int cacheTime = 0;
    String cacheContent = "";
    try {
      JSONObject jo = new JSONObject(contents);
      cacheTime = jo.getInt("cache_time");
      cacheContent = jo.getString("cache_content");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    if (!TextUtils.isEmpty(cacheContent)
        && TimeUtil.now() - cacheTime < 1800) {
      // If the cached text does not parse, the method falls through to a network fetch.
      JSONObject json = JsonUtil.parse(cacheContent);
      if (json != null) {
        showRecommend(json);
        return;
      }
    }

    fetchShelfBanner();
  }

  private void loadBooks() {
    loadBookList();
  }

  /**
   * Stores the ResultData string with the current time so loadCache can judge its age.
   */
  private void saveCache(final String cacheContent) {
    try {
      JSONObject jo = new JSONObject();
      jo.put("cache_time", TimeUtil.now());
      jo.put("cache_content", cacheContent);
      FileUtil.writeBytes(cacheFileName, jo.toString().getBytes());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 加载书架书籍列表
   */
  private void loadBookList() {
    // Copies the repository's list into a new ArrayList before handing it on.
    ApiClient.create(new ObservableOnSubscribe<List<BookshelfTag>>() {
      @Override
      public void subscribe(ObservableEmitter<List<BookshelfTag>> e) throws Exception {
        e.onNext(new ArrayList<BookshelfTag>(BookShelfRepository.getAll()));
      }
    }).subscribe(new ApiObserver() {
      @Override
      public void onNext(Object o) {
        onBooksLoaded((List<BookshelfTag>) o);
      }

      public void onBooksLoaded(List<BookshelfTag> books) {
        // Drops the result if the fragment has no activity.
        if (mActivity == null) return;
        // The clear also removes any placeholder; showAdViews below re-inserts it when ads are
        // allowed.
        bookList.clear();
        bookList.addAll(books);
        final boolean hasBook = !bookList.isEmpty();
        if (gridLayoutManager != null) {
          gridLayoutManager.setSpanCount(hasBook ? 3 : 1);
        }
        if (mRefreshLayout != null) {
          // Pull-to-refresh is enabled only when there is something to refresh.
          mRefreshLayout.setEnableRefresh(hasBook);
        }
        if (mRecyclerView != null && !mRecyclerView.isComputingLayout()) {
          if (bookShelfAdapter != null) {
            bookShelfAdapter.notifyDataSetChanged();
          }
        }

        if (AdStatsReporter.isAdSuppressed()) {
          hideAds();
        } else {
          // 展示广告
          showAdViews();
        }

        // True whenever the list holds anything, including only the placeholder;
        // updateBookStatus(true) then applies its own interval check.
        boolean needsUpdate = !bookList.isEmpty() || (bookList.size() == 1 && bookList.contains(ShelfPlaceholderBook.getInstance()));
        if (needsUpdate) {
          updateBookStatus(true);
        }
      }

      @Override
      public void onError(Throwable e) {
        e.printStackTrace();
      }
    });
  }

  // 请求书架推荐数据
  private void fetchShelfBanner() {
    // Subscribes on the io scheduler and observes on the main thread so onBannerLoaded can touch
    // views; the subscription goes to addDisposable.
    Map<String, String> params = ApiClient.buildParams("/index/recommend_v0200/shelf_banner", "");
    ApiClient.getInstance().post("/index/recommend_v0200/shelf_banner", params)
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ApiCallback() {

      @Override
      public void onSubscribe(Disposable d) {
        addDisposable(d);
      }

      @Override
      public void onNext(Object o) {
        onBannerLoaded((String) o);
      }

      public void onBannerLoaded(String message) {
        JSONObject json = JsonUtil.parse(message);
        String status = ServerHelper.handleServerNo(json);
        // Only SN000 counts as success: the ResultData is cached when present and shown. Any other
        // status goes to handleErrorCode.
        if ("SN000".equals(status)) {
          JSONObject resultData = JsonUtil.getObject(json, "ResultData");
          if (resultData != null) {
            saveCache(resultData.toString());
          }
          showRecommend(resultData);
        } else {
          ApiClient.handleErrorCode(status);
        }
      }
    });
  }

  /**
   * Expects the object that holds recommend_data. If parsing yields null, the header is left
   * unchanged; otherwise it is hidden when the list of recommendations is empty.
   */
  private void showRecommend(JSONObject json) {
    final FullRec fullRec = RecommendParser.parseFullRec(JsonUtil.getObject(json, "recommend_data"));
    if (fullRec != null && mAutoRollRecyclerView != null) {
      mAutoRollRecyclerView.setRecommends(fullRec.recommends);
      mAutoRollRecyclerView.setOnItemClickListener(new AutoRollRecyclerView.OnItemClickListener() {
        @Override
        public void onItemClick(Recommend recommend) {
          LogItem logItem = new LogItem("1005", "2-144");
          // Type 1 logs the book id, or -1 without a book; other types log the three
          // recommendation ids joined by commas, such as 7,2,15.
          if (recommend.type == 1) {
            logItem.setDid(String.valueOf(recommend.type));
            logItem.setExt1(recommend.book != null ? String.valueOf(recommend.book.id) : "-1");
          } else {
            logItem.setDid(String.valueOf(recommend.type));
            logItem.setExt1(recommend.rec_id + "," + recommend.rec_group_id + "," + recommend.rec_item_id);
          }
          LogService.enqueue(logItem);
        }
      });
      mHeaderPanel.setVisibility(fullRec.recommends.isEmpty() ? View.GONE : View.VISIBLE);
    }
  }

  /**
   * Sends the ids of every Book item and merges the returned metadata into the matching books,
   * then rewrites the stored shelf. isFromNetwork true is the automatic path and is throttled;
   * false comes from pull-to-refresh.
   */
  private void updateBookStatus(final boolean isFromNetwork) {
    // Example of the throttle: last sync 5000 and now 5900 gives 6200 > 5900, so an automatic
    // update returns early; at 6300 it proceeds.
    long lastSyncTime = SyncFlag.getInstance().getLastSyncTime();
    // 书架为空 或 距上次同步不足 1200 秒
    if (bookList.isEmpty() || (isFromNetwork && (lastSyncTime + 1200L > TimeUtil.now()))) {
      // Only the pull-to-refresh path (isFromNetwork false) calls finishRefresh(), and it does so on every
      // exit: this early return, success and error.
      if (!isFromNetwork) {
        mRefreshLayout.finishRefresh();
      }
      return;
    }

    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < bookList.size(); ++i) {
      if (bookList.get(i) instanceof Book) {
        builder.append(((Book) bookList.get(i)).id);
        // Adds the separator unless the item is the last in the list; books 12 and 34 give 12##34.
        builder.append(i != bookList.size() - 1 ? "##" : "");
      }
    }
    JSONObject jsonObject = JsonUtil.newObject();
    JsonUtil.put(jsonObject, "books", builder);

    ApiClient.request("/index/shelf/book_update", ApiClient.buildParams("/index/shelf/book_update", ApiClient.encode(jsonObject)))
        .subscribe(new ApiObserver() {
      @Override
      public void onSubscribe(Disposable d) {
        addDisposable(d);
      }

      @Override
      public void onNext(Object o) {
        onUpdateLoaded((String) o);
      }

      public void onUpdateLoaded(String object) {
        if (!isFromNetwork) {
          mRefreshLayout.finishRefresh();
        }

        JSONObject json = JsonUtil.parse(object);
        String status = ServerHelper.handleServerNo(json);
        if ("SN000".equals(status)) {
          JSONObject resultData = JsonUtil.getObject(json, "ResultData");
          JSONArray jsonArray = JsonUtil.getArray(resultData, "booklist");
          // A missing booklist leaves jsonArray null and skips the merge, while the shelf is still
          // saved and the sync time still recorded.
          for (int i = 0; jsonArray != null && i < jsonArray.length(); ++i) {
            JSONObject jo = JsonUtil.getObjectAt(jsonArray, i);
            int wid = JsonUtil.getInt(jo, "wid");
            // Each returned wid is compared with every Book, so duplicate entries with the same id
            // are all updated.
            for (int j = 0; j < bookList.size(); ++j) {
              if (bookList.get(j) instanceof Book) {
                if (wid == ((Book) bookList.get(j)).id) {
                  Book info = ((Book) bookList.get(j));
                  info.cover = JsonUtil.getString(jo, "h_url");
                  info.title = JsonUtil.getString(jo, "title");
                  info.author = JsonUtil.getString(jo, "author");
                  boolean isChanged = true;
                  // A missing update_time reads as 0.
                  int time = JsonUtil.optInt(jo, "update_time", 0);
                  BookRecord record = GlobalApp.getInstance().getBookRecordDao().get(info.id + "");
                  int count = JsonUtil.getInt(jo, "counts");
                  if (record == null) {
                    record = BookRecord.create(info.id + "", time, -1);
                    // 新建记录 认为 无更新
                    isChanged = false;
                  } else {
                    // An existing record counts as changed when the server time differs, the book
                    // is already flagged, or the chapter count differs; stored 100 against server
                    // 120 marks it changed even with equal counts.
                    isChanged = record.getUpdate_time() != time || info.update == 1 || info.counts != count;
                    record.setUpdate_time(time);
                    record.setLast_sync_time(System.currentTimeMillis());
                  }
                  // 本地有记录，且 update_time 或章节数与服务器不一致、或已标记更新时，修改 update 对应值
                  GlobalApp.getInstance().getBookRecordDao().save(record);
                  if (isChanged) {
                    // A changed book has its stored chapters cleared and is flagged with update =
                    // 1.
                    ChapterStorage.clearBook(record.getBookId());
                    info.update = 1;
                  }
                }
              }
            }
          }

          // 为了不保存数据到本地
          boolean existPlaceHolder = bookList.remove(ShelfPlaceholderBook.getInstance());

          // toArray into a Book[] needs every remaining item to be a Book, which is why the
          // placeholder is removed first; the repository is then wiped and rewritten with this
          // copy.
          List<BookshelfTag> cloneList = new ArrayList<BookshelfTag>(Arrays.asList(bookList.toArray(new Book[0])));
          BookShelfRepository.deleteAll();
          BookShelfRepository.saveAll(cloneList);

          // 还原占位项
          if (existPlaceHolder) {
            // Puts the placeholder back at index 0 so the ad slot keeps its place.
            bookList.add(0, ShelfPlaceholderBook.getInstance());
          }

          if (bookShelfAdapter != null && !mRecyclerView.isComputingLayout()) {
            bookShelfAdapter.notifyDataSetChanged();
          }
          // The sync time is saved only on success, so a failed request does not delay the next
          // automatic sync.
          SyncFlag.getInstance().saveSyncTime();
        } else {
          ApiClient.handleErrorCode(status);
        }
      }

      @Override
      public void onError(Throwable e) {
        if (!isFromNetwork) {
          mRefreshLayout.finishRefresh();
        }
      }
    });
  }

  /**
   * Shared marker item that marks the ad slot in bookList; updateBookStatus removes it before the
   * shelf is saved.
   */
  public static final class ShelfPlaceholderBook implements BookshelfTag, Serializable {
    private static final ShelfPlaceholderBook sInstance = new ShelfPlaceholderBook();

    public static final ShelfPlaceholderBook getInstance() {
      return sInstance;
    }

    /**
     * Private so getInstance is the only way to obtain one in code.
     */
    private ShelfPlaceholderBook() {
    }

    /**
     * Every ShelfPlaceholderBook equals the singleton, so remove(getInstance()) also matches a
     * separately created copy, for example one produced by deserialization.
     */
    @Override
    public boolean equals(Object o) {
      return o == this || o instanceof ShelfPlaceholderBook;
    }
  }

  private void handleSyncEvent(boolean show_dialog) {
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Checks the session on the server; network errors are ignored and any status other than SN000
   * goes to handleErrorCode.
   */
  private void checkLogin() {
    Map<String, String> requestData = ApiClient.buildParams("/cloud/common/check_login", "");
    ApiClient.request("/cloud/common/check_login", requestData).subscribe(new ApiCallback() {
      @Override
      public void onSubscribe(Disposable d) {
      }

      @Override
      public void onNext(Object o) {
        onLoginChecked((String) o);
      }

      @Override
      public void onError(Throwable e) {
      }

      public void onLoginChecked(String message) {
        JSONObject json = JsonUtil.parse(message);
        String status = ServerHelper.handleServerNo(json);
        if (!"SN000".equals(status)) {
          ApiClient.handleErrorCode(status);
        }
      }
    });
  }


  /**
   * Counts taps that arrive within 800 ms of the previous one and resets on a slower tap. The
   * first tap always resets the counter to 0, so the sixth tap of a quick run brings it to 5 and
   * opens AppInfoActivity, after which counting starts over.
   */
  @OnClick(R.id.MainTitleBar)
  public void onTitleBarClick() {
    long clickTimestamp = System.currentTimeMillis();
    if (clickTimestamp - lastTitleClickTime <= 800) {
      titleClickCount++;
    } else {
      titleClickCount = 0;
    }
    lastTitleClickTime = clickTimestamp;
    if (titleClickCount >= 5) {
      startActivity(AppInfoActivity.newIntent(mContext));
      titleClickCount = 0;
    }
  }

  /**
   * Called when the bottom ad has no content: the ad is hidden, the placeholder is dropped and the
   * span recomputed, so the grid shows only books.
   */
  @Override
  public void onFinish() {
    if (GlobalApp.isDebug) {
      LogUtil.log("广告曝光", "onNoAdView");
    }
    if (bottomAdView != null && bottomAdView.getVisibility() == View.VISIBLE) {
      bottomAdView.setVisibility(View.GONE);
    }
    bookList.remove(ShelfPlaceholderBook.getInstance());
    if (gridLayoutManager != null) {
      gridLayoutManager.setSpanCount(bookList.isEmpty() ? 1 : 3);
    }
    if (bookShelfAdapter != null && !mRecyclerView.isComputingLayout()) {
      bookShelfAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Called when the bottom ad has content: it is made visible and the placeholder is re-inserted
   * at index 0. bottomAdView is the only view that showAdViews gives this listener.
   */
  @Override
  public void onShow() {
    if (GlobalApp.isDebug) {
      LogUtil.log("广告曝光", "onADContentPrepared");
    }
    bottomAdView.setVisibility(View.VISIBLE);
    bookList.remove(ShelfPlaceholderBook.getInstance());
    bookList.add(0, ShelfPlaceholderBook.getInstance());
    if (gridLayoutManager != null) {
      gridLayoutManager.setSpanCount(bookList.isEmpty() ? 1 : 3);
    }
    if (bookShelfAdapter != null && !mRecyclerView.isComputingLayout()) {
      bookShelfAdapter.notifyDataSetChanged();
    }
  }
}
