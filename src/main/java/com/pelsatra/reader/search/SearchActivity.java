/*
 * Search screen that swaps between two states. Before a search, the scroll view shows the hot
 * word, ranking and history panels, and typing fills the type-ahead list. After a search, the
 * refresh layout shows the result pages instead. The fields keyword, searchType, currentPage,
 * lastPage and totalPage carry the paging from startSearch through requestResults to showResults.
 * Every server call goes through post, and its answer through resultOf. Taps on words and links,
 * and the banner show and release signals, reach the screen as EventBus messages in onEventBus.
 */
package com.pelsatra.reader.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.view.NightModeBannerView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.SearchWord;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.rank.RankListActivity;
import com.pelsatra.reader.search.adapter.RecommendAdapter;
import com.pelsatra.reader.search.adapter.SearchLinkAdapter;
import com.pelsatra.reader.search.adapter.SearchResultAdapter;
import com.pelsatra.reader.search.adapter.SearchSortAdapter;
import com.pelsatra.reader.search.adapter.SearchWordAdapter;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.view.PowerEditText;
import com.pelsatra.reader.view.flow.FlowLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索. Before a search it shows the hot words (a batch at a time, "换一换" shows the next batch),
 * the top of the ranking and the search history. Typing shows matching books, authors and
 * categories under the edit box. A search shows the result list, 20 books a page, loaded further
 * by pulling up.
 */
public class SearchActivity extends BaseActivity {

    /**
     * Size of a hot word batch: with 20 hot words, batches start at 0, 8 and 16, and the last one
     * holds 4 words.
     */
    private static final int HOT_WORDS_SHOWN = 8;
    /**
     * Sent as pagesize and also used to work out totalPage, so both stay in step.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The hot words and ranking are reused from the cache file for half an hour.
     */
    private static final int CACHE_SECONDS = 1800;
    /**
     * Ad position of the search banner.
     */
    private static final String AD_POSITION = "3";

    @BindView(R.id.EditText)
    PowerEditText mEditText;
    @BindView(R.id.search)
    TextView mSearch;
    @BindView(R.id.AdContainer)
    NightModeBannerView mAdContainer;
    /**
     * Holds the three pre-search panels; it is hidden once a search starts and not shown again by
     * this screen.
     */
    @BindView(R.id.scrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.hotSearchPanel)
    LinearLayout mHotSearchPanel;
    @BindView(R.id.hotSearchFlow)
    FlowLayout mHotSearchFlow;
    @BindView(R.id.hotSearchRefresh)
    TextView mHotSearchRefresh;
    @BindView(R.id.searchSortPanel)
    LinearLayout mSearchSortPanel;
    @BindView(R.id.searchSortListView)
    RecyclerView mSearchSortListView;
    @BindView(R.id.searchSortMore)
    TextView mSearchSortMore;
    @BindView(R.id.searchHistoryPanel)
    LinearLayout mSearchHistoryPanel;
    @BindView(R.id.searchHistoryFlow)
    FlowLayout mSearchHistoryFlow;
    @BindView(R.id.searchHistoryClear)
    View mSearchHistoryClear;
    /**
     * Wraps the result list; it is made visible by startSearch and only pull-up loading is enabled
     * on it.
     */
    @BindView(R.id.RefreshLayout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.searchResultRecyclerView)
    RecyclerView mSearchResultRecyclerView;
    @BindView(R.id.backTop)
    View mBackTop;
    /**
     * Type-ahead list over the content, hidden whenever the box is blank, a search starts or its
     * close button is tapped.
     */
    @BindView(R.id.editLinkView)
    RecyclerView mEditLinkView;

    /**
     * The whole hot word list from the last load; only a slice of HOT_WORDS_SHOWN words is on
     * screen at a time.
     */
    private List<Recommend> hotWords = new ArrayList<>();
    /**
     * Index of the first hot word of the batch shown.
     */
    private int hotWordIndex;

    /**
     * The same list object the link adapter was built with, so it is refilled in place, never
     * replaced.
     */
    private List<SearchLink> links = new ArrayList<>();
    private SearchLinkAdapter linkAdapter;

    /**
     * Shared with resultAdapter in the same way: cleared and added to, never reassigned.
     */
    private List<Book> results = new ArrayList<>();
    private SearchResultAdapter resultAdapter;
    /**
     * The keyword of the current search, also compared against in requestResults to drop answers
     * for older searches.
     */
    private String keyword;
    private int searchType;
    /**
     * currentPage is the page being requested; lastPage is the page before the pull-up step,
     * restored if the request fails; totalPage is worked out from the first page only.
     */
    private int currentPage = 1;
    private int lastPage = currentPage;
    private int totalPage;

    /**
     * Set while the box text is changed by the screen itself, so no type-ahead request follows.
     */
    private boolean settingText;

    /**
     * Created lazily and reused across showBannerAd calls until releaseAd or onDestroy destroys
     * it.
     */
    private AdView bannerAd;

    public static Intent createIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onEventBus to receive anything; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initView() {
        showTitleBar(false);

        // The ranking top is laid out as a grid of five columns.
        mSearchSortListView.setLayoutManager(new GridLayoutManager(mContext, 5));

        mEditLinkView.setLayoutManager(new LinearLayoutManager(mContext));
        mEditLinkView.setAdapter(linkAdapter = new SearchLinkAdapter(mContext, links));

        mSearchResultRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mSearchResultRecyclerView.setAdapter(resultAdapter = new SearchResultAdapter(mContext, results));
        // The back-to-top button shows once the first visible row is past index 2, that is from
        // the fourth row on, and hides again above it.
        mSearchResultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                mBackTop.setVisibility(manager != null && manager.findFirstVisibleItemPosition() > 2 ? View.VISIBLE : View.GONE);
            }
        });

        // Pull-down is off; the layout is used only to load further pages by pulling up.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page before the step is kept so onError can roll back: on page 2 a pull sets
                // lastPage 2 and currentPage 3, and a failure puts currentPage back to 2, so the
                // next pull asks for page 3 again.
                lastPage = currentPage;
                currentPage++;
                requestResults();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text put in by onEventBus for a tapped word must not open the type-ahead list
                // over the results it is about to show.
                if (settingText) {
                    return;
                }
                String text = s.toString().trim();
                // Blank or whitespace-only text sends no request and just hides the list.
                if (TextUtils.isEmpty(text)) {
                    mEditLinkView.setVisibility(View.GONE);
                } else {
                    requestLinks(text);
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key is consumed; other actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initData() {
        showHistory();
        loadHotWords();
        showBannerAd();
    }

    @OnClick(R.id.search)
    void search() {
        // Blank or whitespace-only text starts no search.
        String text = mEditText.getText() == null ? "" : mEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Typed searches use type 0; tapped words carry their own type through onEventBus.
        startSearch(text, 0);
    }

    @OnClick(R.id.hotSearchRefresh)
    void hotSearchRefresh() {
        // If the hot words never loaded, the button retries the load instead of paging through an
        // empty list.
        if (hotWords.isEmpty()) {
            loadHotWords();
            return;
        }
        // Wraps to the first batch: with 20 words the index goes 0, 8, 16, then 24, which is not
        // below 20, so it goes back to 0.
        hotWordIndex += HOT_WORDS_SHOWN;
        if (hotWordIndex >= hotWords.size()) {
            hotWordIndex = 0;
        }
        showHotWords();
    }

    /**
     * The whole ranking the top ten come from: the collect ranking of the preferred sex.
     */
    @OnClick(R.id.searchSortMore)
    void searchSortMore() {
        // Only preferSex 2 picks the first set of ranking arguments; any other value picks the
        // second.
        boolean girl = UserAccount.getInstance().preferSex == 2;
        startActivity(RankListActivity.createIntent(mContext, girl ? 2 : 1, girl ? 5 : 1));
    }

    @OnClick(R.id.searchHistoryClear)
    void searchHistoryClear() {
        // The panel is hidden directly, since the stored list has just been emptied.
        DatabaseManager.getSearchDatabase().clearWords();
        mSearchHistoryPanel.setVisibility(View.GONE);
    }

    @OnClick(R.id.backTop)
    void backTop() {
        mSearchResultRecyclerView.scrollToPosition(0);
        mBackTop.setVisibility(View.GONE);
    }

    @OnClick(R.id.back)
    void back() {
        finish();
    }

    /**
     * Delivered on the main thread, so the handlers can touch views whatever thread posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        switch (msg.what) {
            // a hot word, history word or author/tag link was tapped
            case 2147483638:
                SearchWord word = (SearchWord) msg.obj;
                if (word != null && !TextUtils.isEmpty(word.keyword)) {
                    // settingText is held only around setText, so the TextWatcher skips this
                    // change; the selection puts the cursor after the word.
                    settingText = true;
                    mEditText.setText(word.keyword);
                    mEditText.setSelection(mEditText.getText().length());
                    settingText = false;
                    startSearch(word.keyword, word.type);
                }
                break;
            // the close button of the type-ahead list
            case 2147483627:
                mEditLinkView.setVisibility(View.GONE);
                break;
            // These two codes show the banner again or destroy it; any other code is ignored.
            case 2147483633:
                showBannerAd();
                break;
            case 2147483634:
                releaseAd();
                break;
        }
    }

    /**
     * Saves the word in the history, then shows page 1 of its results in place of the panels.
     */
    private void startSearch(String text, int type) {
        SearchWord word = new SearchWord();
        word.keyword = text;
        word.type = type;
        word.time = TimeUtil.now();
        // The history is read again after saving, so the panel reflects the new word.
        DatabaseManager.getSearchDatabase().saveWord(word);
        showHistory();
        LogService.enqueue(LogItem.onSearch(String.valueOf(type), word));

        // Moves from the panels to the result list: keyboard, type-ahead list and scroll view all
        // go away first.
        hideKeyboard();
        mEditLinkView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        mRefreshLayout.setVisibility(View.VISIBLE);

        // State is reset before the request; clearing and notifying at once keeps the previous
        // search's books from showing while page 1 loads.
        keyword = text;
        searchType = type;
        currentPage = 1;
        lastPage = 1;
        results.clear();
        resultAdapter.notifyDataSetChanged();
        showLoading(true, false);
        requestResults();
    }

    private void requestResults() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "keyword", keyword);
        JsonUtil.put(params, "type", searchType);
        JsonUtil.put(params, "page", currentPage);
        JsonUtil.put(params, "pagesize", PAGE_SIZE);
        // A copy taken at request time; onNext compares it with the field, which a newer search
        // may have replaced meanwhile.
        final String requestKeyword = keyword;
        post("/index/search/index", params, new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String response) {
                // an answer for a word searched before the current one is dropped
                if (!TextUtils.equals(requestKeyword, keyword)) {
                    return;
                }
                // A failed answer goes through onError, so the page rollback and the loader hiding
                // happen in one place.
                JSONObject result = resultOf(response);
                if (result == null) {
                    onError(new Throwable());
                    return;
                }
                showResults(result);
            }

            @Override
            public void onError(Throwable e) {
                // On a page 1 failure lastPage is already 1, so nothing changes.
                currentPage = lastPage;
                showLoading(false, true);
                // A pending pull-up only needs to be finished; a failed first page has no pull in
                // progress, so the user gets a toast instead.
                if (mRefreshLayout.getState() == RefreshState.Loading) {
                    mRefreshLayout.finishLoadMore();
                } else {
                    ToastUtil.show(ToastUtil.TYPE_INFO, "网络罢工啦~");
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void showResults(JSONObject result) {
        // Worked out on page 1 only: a total of 45 gives (45 + 19) / 20 = 3 pages. A total of 0
        // still counts as one page, so no-more-data is set at once.
        if (currentPage == 1) {
            int total = JsonUtil.getInt(result, "total");
            totalPage = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        }
        JSONArray array = JsonUtil.getArray(result, "lists");
        List<Book> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            Book book = RecommendParser.parseBook(JsonUtil.getObjectAt(array, i));
            // Each result book is marked as coming from remote content before it reaches the
            // adapter.
            book.from = Book.BookFlag.FROM_REMOTE_CONTENT_READ;
            list.add(book);
        }
        // A pending pull-up means this is a later page; on the last page
        // finishLoadMoreWithNoMoreData stops further pulls. Otherwise it is page 1, whose list
        // replaces any books left over.
        if (mRefreshLayout.getState() == RefreshState.Loading) {
            if (currentPage >= totalPage) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                mRefreshLayout.finishLoadMore();
            }
        } else {
            showLoading(false, true);
            mRefreshLayout.setNoMoreData(currentPage >= totalPage);
            results.clear();
            if (list.isEmpty()) {
                ToastUtil.show(ToastUtil.TYPE_INFO, "没有找到相关书籍");
            }
        }
        // Later pages append to the books already shown; for page 1 the list was just cleared.
        results.addAll(list);
        // RecyclerView rejects data change calls while it computes a layout, so the notify is
        // skipped in that state.
        if (!mSearchResultRecyclerView.isComputingLayout()) {
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Type-ahead rows for the text typed so far; an answer for older text is dropped.
     */
    private void requestLinks(final String text) {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "keyword", text);
        post("/index/search/link", params, new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String response) {
                // The box is read when the answer arrives, trimmed like the watcher's text, so a
                // match means the rows are still for what is typed.
                String current = mEditText.getText() == null ? "" : mEditText.getText().toString().trim();
                JSONObject result = resultOf(response);
                if (result == null || !text.equals(current)) {
                    return;
                }
                // Refilled in place because linkAdapter holds this same list; it is also given the
                // text the rows belong to.
                links.clear();
                JSONArray array = JsonUtil.getArray(result, "list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = JsonUtil.getObjectAt(array, i);
                    SearchLink link = new SearchLink();
                    link.title = JsonUtil.getString(item, "title");
                    link.type = JsonUtil.getInt(item, "type");
                    link.id1 = JsonUtil.getInt(item, "id1");
                    link.id2 = JsonUtil.getInt(item, "id2");
                    links.add(link);
                }
                linkAdapter.setKeyword(text);
                // An empty answer hides the list rather than showing an empty box.
                mEditLinkView.setVisibility(links.isEmpty() ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Hot words and the ranking top, from the cache file while it is fresh, else from the server.
     */
    private void loadHotWords() {
        // The cache is a JSON object holding the write time and the raw answer as a string. A
        // cache that does not parse leaves time 0 and content empty, which sends the code to the
        // server.
        String cache = FileUtil.readFile(PathUtil.getSearchRecPath(), "utf-8");
        int time = 0;
        String content = "";
        try {
            JSONObject jo = new JSONObject(cache);
            time = jo.getInt("search_rec_time");
            content = jo.getString("search_rec");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Written at time t, the cache is reused while now minus t is at most 1800; after that, or
        // if its content does not parse, the server is asked.
        if (!TextUtils.isEmpty(content) && TimeUtil.now() - time <= CACHE_SECONDS) {
            JSONObject result = JsonUtil.parse(content);
            if (result != null) {
                showHotData(result);
                return;
            }
        }
        post("/index/search/hot", JsonUtil.newObject(), new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
            }

            @Override
            public void onNext(String response) {
                JSONObject result = resultOf(response);
                if (result == null) {
                    return;
                }
                // The answer is saved with the time of saving before being shown; a save error is
                // only logged and the data is still shown.
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("search_rec_time", TimeUtil.now());
                    jo.put("search_rec", result.toString());
                    FileUtil.writeBytes(PathUtil.getSearchRecPath(), jo.toString().getBytes());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showHotData(result);
            }

            // A failure shows nothing new; the refresh button retries while hotWords is empty.
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void showHotData(JSONObject result) {
        // The list is replaced and the index reset, so a new load always starts at the first
        // batch.
        hotWords.clear();
        JSONArray words = JsonUtil.getArray(result, "list");
        for (int i = 0; words != null && i < words.length(); i++) {
            hotWords.add(RecommendParser.parseRecommend(JsonUtil.getObjectAt(words, i)));
        }
        hotWordIndex = 0;
        showHotWords();

        List<Book> top = new ArrayList<>();
        JSONArray books = JsonUtil.getArray(result, "rank");
        for (int i = 0; books != null && i < books.length(); i++) {
            top.add(RecommendParser.parseBook(JsonUtil.getObjectAt(books, i)));
        }
        // The adapter is set even when the ranking is empty; only the panel is hidden.
        mSearchSortPanel.setVisibility(top.isEmpty() ? View.GONE : View.VISIBLE);
        mSearchSortListView.setAdapter(new SearchSortAdapter(mContext, top));
    }

    private void showHotWords() {
        mHotSearchPanel.setVisibility(hotWords.isEmpty() ? View.GONE : View.VISIBLE);
        // end is clipped to the list: with 20 words and index 16 it is 20, showing 4 words. The
        // slice is copied because subList is a view of hotWords, which showHotData clears on the
        // next load.
        int end = Math.min(hotWords.size(), hotWordIndex + HOT_WORDS_SHOWN);
        mHotSearchFlow.setAdapter(new RecommendAdapter(mContext, new ArrayList<>(hotWords.subList(hotWordIndex, end))));
    }

    private void showHistory() {
        List<SearchWord> words = DatabaseManager.getSearchDatabase().getRecentWords();
        // No stored words, or a null answer, hides the panel.
        if (words == null || words.isEmpty()) {
            mSearchHistoryPanel.setVisibility(View.GONE);
            return;
        }
        mSearchHistoryPanel.setVisibility(View.VISIBLE);
        mSearchHistoryFlow.setAdapter(new SearchWordAdapter(mContext, words));
    }

    /**
     * Signed POST, answer on the main thread.
     */
    private void post(String path, JSONObject params, Observer<String> observer) {
        // The same path is used for signing and for the request, so each call passes it only once.
        Map<String, String> signed = ApiClient.sign(path, ApiClient.toParams(params));
        // The request runs on the io scheduler and the answer comes back on the main thread, so
        // every observer here can update views directly.
        ApiClient.getInstance().post(path, signed)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * ResultData of a successful answer; null (after telling the user) otherwise.
     */
    private JSONObject resultOf(String response) {
        // An answer passes three checks: the server number must be SN000, ResultData must be
        // present and its status must be 1. A non-SN000 number goes to ApiClient.handleErrorCode;
        // a status other than 1 shows the server's msg when ResultData is present.
        JSONObject root = JsonUtil.parse(response);
        String serverNo = ServerHelper.handleServerNo(root);
        if (!"SN000".equals(serverNo)) {
            ApiClient.handleErrorCode(serverNo);
            return null;
        }
        JSONObject result = JsonUtil.getObject(root, "ResultData");
        if (JsonUtil.getInt(result, "status") != 1) {
            if (result != null) {
                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
            }
            return null;
        }
        return result;
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void showBannerAd() {
        // While ads are suppressed, no banner is created or loaded.
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (bannerAd == null) {
            bannerAd = AdView.create(this, AD_POSITION);
        }
        // The reused banner may still sit in an earlier parent, and a view can have only one
        // parent, so it is detached before it is added again.
        ViewGroup parent = (ViewGroup) bannerAd.getParent();
        if (parent != null) {
            parent.removeView(bannerAd);
        }
        mAdContainer.clearAdViews();
        mAdContainer.addAdView(bannerAd);
        // The banner is loaded again each time it is shown.
        bannerAd.load();
    }

    private void releaseAd() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        // Dropping the reference makes the next showBannerAd create a fresh banner.
        bannerAd = null;
        mAdContainer.clearAdViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause reach the banner only while one exists.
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

    @Override
    protected void onDestroy() {
        // Unregistering first means no show-banner message can arrive while the banner is being
        // destroyed.
        EventBus.getDefault().unregister(this);
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        bannerAd = null;
        super.onDestroy();
    }
}
