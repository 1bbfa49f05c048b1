/*
 * Splits chapter text into screen-sized pages for a reading view and draws the current page into a
 * bitmap. It holds three chapter slots: prevPage, currentPage and nextPage. It also tracks the
 * displayed page (curPage) and the page shown before the last move (lastPage). Flipping past a
 * chapter edge rotates the slots, loads the new current chapter and prefetches its neighbours.
 * fetchChapter reads the local chapter store before asking the server, parseContent lays the text
 * out, and onChapterLoaded takes the result back on the main thread. Until a result arrives, a
 * slot holds a one-page placeholder in a loading state. chapterIndex is zero-based while catalog
 * lookups use a one-based order, so every lookup adds one.
 */
package com.pelsatra.reader.read.page;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.fenbetec.ad.AdManager;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdStrategy;
import com.fenbetec.ad.weighted.WeightedRandom;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.offline.ChapterDirectory;
import com.pelsatra.reader.offline.ChapterResult;
import com.pelsatra.reader.offline.ChapterStorage;
import com.pelsatra.reader.offline.ContentResult;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.read.bean.ChapterPages;
import com.pelsatra.reader.read.bean.Page;
import com.pelsatra.reader.read.bean.PageLine;
import com.pelsatra.reader.read.config.BackgroundTheme;
import com.pelsatra.reader.read.constant.PageState;
import com.pelsatra.reader.read.config.TextRole;
import com.pelsatra.reader.read.exception.DirectoryLoadException;
import com.pelsatra.reader.read.view.PageView;
import com.pelsatra.reader.read.view.ReadSettings;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public abstract class PageLoader {
    private static final String TAG = "UIDD";
    /**
     * Bounds of the retry button drawn by drawFailure. drawPage zeroes it at the start of every
     * render, so it is empty unless the page just drawn showed a failure.
     */
    public final RectF buttonRect = new RectF();
    /**
     * Chapter and LoadMode of the latest load request; every path that starts a chapter load
     * writes both fields first.
     */
    private final PendingLoad pending = new PendingLoad();
    /**
     * parseContent sets this on every new page and clears it once an ad area is reserved on that
     * page, so a page gets at most one ad area.
     */
    boolean columnSwitch = true;
    /**
     * Height of the ad area most recently reserved by parseContent.
     */
    public float extraOffset;
    /**
     * Top y of the ad area most recently reserved by parseContent.
     */
    private float dividerPosition;
    /**
     * Laid-out chapter before the current one, or a loading placeholder while its fetch is in
     * flight; null when nothing is prefetched.
     */
    private ChapterPages prevPage;
    /**
     * Chapter that drawPage renders; it is a placeholder (LOADING), a failure page, or a fully
     * parsed chapter (SUCCESS).
     */
    private ChapterPages currentPage;
    /**
     * Laid-out chapter after the current one; shiftForward moves it into currentPage.
     */
    private ChapterPages nextPage;
    /**
     * Page of currentPage on screen; its index is the page position that all navigation and
     * listener callbacks use.
     */
    private Page curPage;
    /**
     * Page on screen before the last flip or chapter load; revertFlip puts it back.
     */
    private Page lastPage;
    private Book book;
    /**
     * Subscription of the in-flight load for currentPage; loadChapter disposes it before starting
     * another, and destroy disposes it.
     */
    private io.reactivex.disposables.Disposable disposable;
    private OnCancelFlipListener flipListener;
    /**
     * Page size used by every layout pass and by the size checks that decide whether a laid-out
     * chapter can be reused.
     */
    private int visibleWidth;
    private int visibleHeight;
    /**
     * Lazily computed heights; 0 means not yet computed.
     */
    private int titleHeight;
    private int footerHeight;
    /**
     * Volatile flag. It is true once the current chapter has been laid out, or a failure or
     * no-catalog page is set. While false, drawPage draws only a centred loading message.
     */
    private volatile boolean loaded;
    private OnDataLoadListener dataListener;
    private PageView pageView;
    private ChapterDirectory catalog = null;
    /**
     * Chapter index before the most recent chapter move, and -1 after release. It is passed to
     * onProgressChanged and compared by revertFlip.
     */
    private int lastIndex = -1;
    /**
     * Zero-based chapter position; the catalog order of the current chapter is chapterIndex + 1.
     */
    private int chapterIndex = 0;

    /**
     * Starts with the full screen size; setSize replaces it once the view knows its real size.
     */
    PageLoader(PageView pageView) {
        this.pageView = pageView;
        visibleWidth = ScreenUtil.getScreenWidth();
        visibleHeight = ScreenUtil.getScreenHeight();
    }

    public Page getCurPage() {
        return curPage;
    }

    /**
     * With a loaded chapter and a usable catalog, this lays the current chapter out again at the
     * current size and keeps the reading position. Otherwise it only makes sure currentPage holds
     * something to draw: a placeholder titled with the current catalog chapter, or a generic
     * loading placeholder when there is none.
     */
    public void refreshLayout() {
        if (loaded && !isCatalogEmpty()) {
            reloadForSizeChange();
        } else {
            if (currentPage == null) {
                Chapter current = getCurCatalog();
                if (current != null) {
                    currentPage = buildTitlePage(current);
                } else {
                    currentPage = createLoadingPage();
                }
            }
            pageView.refreshPage();
        }
    }

    /**
     * Only stores the size; layout already done keeps the old size until refreshLayout or another
     * load lays the chapter out again.
     */
    public void setSize(int width, int height) {
        this.visibleWidth = width;
        this.visibleHeight = height;
    }

    public synchronized void setCatalog(ChapterDirectory catalog) {
        this.catalog = catalog;
    }

    /**
     * Starts reading a book at a chapter. sort is the one-based order, so sort 1 gives
     * chapterIndex 0. The catalog is set before openChapter because openChapter resolves the
     * chapter's neighbours through it. Save mode makes selectPage open the page that contains
     * book.lastPos.
     */
    public void openBook(@NonNull Chapter startChapter, @NonNull Book book, ChapterDirectory catalog) {
        this.book = book;

        setChapterIndex(startChapter.sort - 1);
        setCatalog(catalog);
        pageView.removeCallbacks(null);

        pending.catalog = startChapter;
        pending.mode = LoadMode.save;

        openChapter(startChapter, LoadMode.save);
    }

    private void setChapterIndex(int index) {
        chapterIndex = index;
    }

    /**
     * Drops all three chapter slots and both page references, releasing each one first, and clears
     * the catalog. loaded becomes false, so drawPage shows the loading message. The in-flight
     * subscription is left alone; destroy disposes it.
     */
    public void release() {
        lastIndex = -1;
        loaded = false;
        if (prevPage != null) {
            prevPage.release();
        }
        prevPage = null;
        if (currentPage != null) {
            currentPage.release();
        }
        currentPage = null;
        if (nextPage != null) {
            nextPage.release();
        }
        nextPage = null;
        if (curPage != null) {
            curPage.release();
        }
        curPage = null;
        if (lastPage != null) {
            lastPage.release();
        }
        lastPage = null;
        synchronized (this) {
            catalog = null;
        }
    }

    public void setOnDataLoadListener(OnDataLoadListener dataLoadListener) {
        this.dataListener = dataLoadListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Clamps a negative index to 0 and stores it. For example, openBook with a chapter whose sort
     * is 0 sets -1, which reads back as 0.
     */
    public int getChapterIndex() {
        if (chapterIndex < 0) {
            chapterIndex = 0;
        }
        return chapterIndex;
    }

    private int getPageIndex() {
        return curPage != null ? curPage.index : 0;
    }

    /**
     * Character offset at which the displayed page starts, or 0 with no page. It is stored into
     * book.lastPos so that save mode can find the same text after a new layout.
     */
    public int getCharPos() {
        return curPage != null ? curPage.getStartPos() : 0;
    }

    /**
     * Id of the catalog chapter at the current index, or -1 when the catalog has no entry there.
     */
    public int getChapterId() {
        Chapter catalog = getCurCatalog();
        if (catalog != null) {
            return catalog.id;
        }
        return -1;
    }

    /**
     * Marks pages of the current chapter as ad pages at weighted random gaps. Each strategy entry
     * is read as a value and a weight; entries without a positive weight are logged and skipped.
     * Starting from 0, the gap grows by one weighted pick per round, and each gap below the page
     * count marks that page. Example: entries {3,1} and {5,1} with 12 pages. Picks 3, 5 and 3 mark
     * indices 3, 8 and 11, and the next pick passes 11 and ends the loop.
     */
    public void addAdPages() {

        ChapterPages chapterPages = currentPage;
        if (chapterPages == null || chapterPages.isEmpty()) return;

        // The copied list still holds the same Page objects, so setting hasAd below changes the
        // chapter's own pages.
        List<Page> pageList = new ArrayList<>(chapterPages.pages);

        AdManager adHelper = AdManager.getInstance(GlobalApp.getContext());
        if (adHelper == null) return;

        AdStrategy strategy = AdManager.getStrategy(GlobalApp.getContext(), "17");
        if (strategy == null) return;

        WeightedRandom<Integer> random = new WeightedRandom<>();
        List<WeightedRandom.WeightedItem<Integer>> adItems = new ArrayList<>();

        List<Integer[]> items = strategy.getPageOdds();
        List<WeightedRandom.WeightedItem<Integer>> newItemList = new ArrayList<>();

        for (Integer[] item : items) {
            if (item.length > 1 && item[1] > 0) {
                newItemList.add(new WeightedRandom.WeightedItem<>(item[0], item[1]));
            } else {
                LogUtil.log("激励广告", "章节插页: : " + Arrays.toString(item));
            }
        }

        adItems.addAll(newItemList);
        // Without any entry of positive weight, no page is marked.
        if (adItems.isEmpty()) return;

        random.addItems(adItems);

        int pageSize = pageList.size();
        int gap = 0;

        StringBuilder logBuilder = new StringBuilder(chapterPages.title).append(" 显示插页广告页码:");

        // Mark pages at weighted random gaps as ad pages
        while (gap < pageSize) {
            gap = gap + random.pick();
            if (gap < pageSize) {
                Page adPage = pageList.get(gap);
                adPage.hasAd = true;
                logBuilder.append(",").append(adPage.index + 1);
            }
            logBuilder.append(" 总页码:").append(pageSize);
        }

        LogUtil.log("激励广告", logBuilder.toString());
    }


    /**
     * Moves one page forward inside the current chapter only, keeping the old page for revertFlip.
     * It returns false on the last page or with no chapter, which lets nextPage move on to the
     * next chapter.
     */
    private boolean tryForward() {
        if (currentPage != null && getPageIndex() + 1 <= currentPage.getLastIndex()) {
            lastPage = curPage;
            curPage = currentPage.getPage(getPageIndex() + 1);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves one page back inside the current chapter; returns false on the first page so prevPage
     * can move to the previous chapter.
     */
    private boolean tryBackward() {
        if ((getPageIndex() - 1) >= 0 && (currentPage != null)) {
            final Page page = currentPage.getPage(getPageIndex() - 1);
            lastPage = curPage;
            curPage = page;
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns the last page of the current chapter, or null when there is no current chapter.
     */
    public Page getNextDisplayPage() {
        return currentPage != null ? currentPage.getLastPage() : null;
    }

    /**
     * Returns the first page of the current chapter, or null when there is no current chapter.
     */
    public Page getPrevDisplayPage() {
        return currentPage != null ? currentPage.getFirstPage() : null;
    }

    /**
     * Picks the page to show after a load. It returns null for a missing or empty chapter, and the
     * first page when the layout was made for another view size. start gives index 0, end gives
     * the last index, and current keeps curPage's index clamped into range: index 7 in a 5-page
     * chapter gives 4. save returns the page whose character range holds book.lastPos, or the
     * first page if none does.
     */
    private Page selectPage(@NonNull ChapterPages pages, LoadMode loadMode) {
        if (pages == null || pages.getPageCount() <= 0) {
            return null;
        }
        if (!pages.isSizeMatched(visibleWidth, visibleHeight)) {
            return pages.getPage(0);
        }

        int requestedIndex = 0;
        switch (loadMode) {
            case start:
                requestedIndex = 0;
                break;
            case end:
                requestedIndex = pages.getLastIndex();
                break;
            case save:
                break;
            case current:
                requestedIndex = getPageIndex();
                break;
        }
        switch (loadMode) {
            case start:
            case end:
            case current:
                if (requestedIndex < 0) {
                    requestedIndex = 0;
                } else if (requestedIndex >= pages.getPageCount()) {
                    requestedIndex = pages.getLastIndex();
                }
                return pages.getPage(requestedIndex);
            case save:
                int count = pages.getPageCount();
                for (int i = 0; i < count; i++) {
                    pages.getPage(i);
                }
                // Find the page that contains the saved reading position
                for (int i = 0; i < count; i++) {
                    Page page = pages.getPage(i);
                    // The range is half-open. With lastPos 350, a page spanning 300 to 420
                    // matches, while lastPos 420 belongs to the page that starts there.
                    if (book.lastPos >= page.getStartPos() && (book.lastPos < page.getEndPos())) {
                        return page;
                    }
                }
                return pages.getPage(0);
        }
        return null;
    }

    /**
     * Handles a fetch result for the current slot. A failed result is acted on only if it belongs
     * to the chapter in currentPage: a toast unless the result is silent, then a failure page.
     * Successful results for other chapters are ignored. A result laid out for another chapter or
     * size throws InvalidChapterException; RxJava routes an exception thrown in onNext to the
     * error consumer, where loadChapter starts the load again.
     */
    private void onChapterLoaded(ChapterResult result, LoadMode mode, boolean preserveCurPage) throws InvalidChapterException {
        ChapterPages chPage = result != null ? result.getPages() : null;
        if (result == null || !result.isSuccess() || chPage == null) {
            if (result != null && currentPage != null && result.getChapter() != null && result.getChapter().equals(currentPage.getChapter())) {
                if (!result.isSilent() && result.isFailed()) {
                    String message = result.getMessage();
                    ToastUtil.show(TextUtils.isEmpty(message) ? "获取章节内容失败..." : message);
                }
                showFailure(result.getChapter());
            }
            return;
        }
        // Only a result that ChapterPages.equals reports equal to the slot's content replaces it;
        // anything else is dropped silently.
        boolean same = currentPage != null && currentPage.equals(chPage);
        if (!same)
            return;
        if (!chPage.matches(currentPage.getChapter(), visibleWidth, visibleHeight)) {
            throw new InvalidChapterException();
        }

        LogUtil.log(TAG, "2 book.lastPos:" + book.lastPos + " " + book.hashCode());
        currentPage = result.getPages();

        // The first successful load flips loaded to true; loads after that also set the pending
        // mode to current.
        if (loaded) {
            curPage = selectPage(currentPage, mode);
            pending.mode = LoadMode.current;
        } else {
            loaded = true;
            curPage = selectPage(currentPage, mode);
            // Reports to the analytics agent when no page could be picked, for example for a
            // laid-out chapter with zero pages.
            if (curPage == null) {
                com.umeng.analytics.MobclickAgent.reportError(GlobalApp.getApp(), new NullPointerException("mCurrentPage==null"));
            }
        }
        pageView.drawCurPage();

        // Listener order: progress between chapter indices, then the last page index, then the
        // page position, then the chapter title with whether the chapter opened at its end.
        if (dataListener != null) {
            dataListener.onProgressChanged(lastIndex, getChapterIndex());
            dataListener.onPageChanged(currentPage.getLastIndex());
            dataListener.onPageRequested(getPageIndex(), true);
            if (currentPage != null) {
                dataListener.onChapterLoaded(currentPage.title, mode == LoadMode.end, preserveCurPage);
            }
        }
    }

    /**
     * Loads a chapter into the current slot and then prefetches both neighbours. A null chapter is
     * only reported to the analytics agent, but the neighbour prefetches still run against the
     * current index.
     */
    private void openChapter(Chapter catalog, LoadMode mode) {
        if (catalog != null) {
            loadChapter(catalog, mode, false);
        } else {
            com.umeng.analytics.MobclickAgent.reportError(GlobalApp.getContext(), new NullPointerException("catalog==null"));
        }

        prefetchPrev();
        prefetchNearby();
    }

    /**
     * Rotates the slots one chapter forward. The old next slot becomes current, and it may be null
     * or still a placeholder, which loadChapter then checks. The old previous slot is dropped.
     * lastIndex keeps the index before the move for the progress callback and revertFlip.
     */
    private void shiftForward() {
        prevPage = currentPage;
        currentPage = nextPage;
        nextPage = null;

        lastIndex = getChapterIndex();
        setChapterIndex(getChapterIndex() + 1);
    }

    /**
     * Mirror of shiftForward: the old previous slot becomes current, the old current becomes next,
     * and the index drops by one.
     */
    private void moveBackward() {
        nextPage = currentPage;
        currentPage = prevPage;
        prevPage = null;

        lastIndex = getChapterIndex();
        setChapterIndex(getChapterIndex() - 1);
    }

    /**
     * Puts a loading placeholder for the next chapter into nextPage and fetches it, unless
     * nextPage already holds that chapter at the current size. The callback only clears the slot,
     * either on failure or when the result is for another chapter.
     */
    private void prefetchNearby() {
        Chapter ch = getNextCatalog();
        if (null != ch) {
            if (nextPage == null || !nextPage.matches(ch, visibleWidth, visibleHeight)) {
                final Chapter chapter = ch;
                nextPage = buildTitlePage(chapter);
                fetchChapter(book.id, chapter, book.recId, new io.reactivex.functions.Consumer<ChapterResult>() {
                    @Override
                    public void accept(ChapterResult chapterResult) throws Exception {
                        onLoaded(chapterResult);
                    }

                    public void onLoaded(ChapterResult chapterResult) throws Exception {
                        if (chapterResult != null && chapterResult.isSuccess()) {
                            if (!chapter.equals(chapterResult.getChapter())) {
                                nextPage = null;
                            }
                        } else {
                            nextPage = null;
                        }
                    }
                }, null);
            }
        }

        // Buy and cache the two chapters after the next one if they are not stored yet
        ch = getNextCatalog2();
        if (null != ch) {
            // The keys are the decimal ids as strings, the same form payForContent and
            // fetchChapter use when saving and reading.
            if (!ChapterStorage.contains(book.id + "", ch.id + "")) {
                payForContent(book.id, ch, book.recId, new io.reactivex.functions.Consumer<ContentResult>() {
                    @Override
                    public void accept(ContentResult contentResult) throws Exception {
                        onPaid(contentResult);
                    }

                    public void onPaid(ContentResult contentResult) throws Exception {

                    }
                }, null);
            }
        }

        ch = getNextCatalog3();
        if (null != ch) {
            if (!ChapterStorage.contains(book.id + "", ch.id + "")) {
                payForContent(book.id, ch, book.recId, new io.reactivex.functions.Consumer<ContentResult>() {
                    @Override
                    public void accept(ContentResult contentResult) throws Exception {
                        onPaid(contentResult);
                    }

                    public void onPaid(ContentResult contentResult) throws Exception {

                    }
                }, null);
            }
        }
    }

    /**
     * Copies the catalog entries under the lock and searches the copy outside it. The search uses
     * a probe built by Chapter.createWithOrder and list contains/indexOf, so the match follows
     * Chapter.equals. It returns null for a null or empty catalog, or when nothing equals the
     * probe, such as an order past the last chapter.
     */
    public Chapter getCatalogAt(int targetIndex) {
        List<Chapter> list = new ArrayList<>();
        synchronized (this) {
            if (catalog != null && !catalog.isEmpty()) {
                list.addAll(catalog.getData());
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        Chapter target = Chapter.createWithOrder(targetIndex);
        boolean found = list.contains(target);
        Chapter ret = null;
        if (found) {
            ret = list.get(list.indexOf(target));
        }
        return ret;
    }

    /**
     * Order is one-based: chapterIndex 0 looks up order 1.
     */
    public Chapter getCurCatalog() {
        int index = getChapterIndex() + 1;
        return getCatalogAt(index);
    }

    /**
     * Order of the chapter before the current one: chapterIndex 4 (order 5) looks up order 4.
     */
    private Chapter getPrevCatalog() {
        int index = getChapterIndex() + 1 - 1;
        return getCatalogAt(index);
    }

    /**
     * Order two before the current chapter: chapterIndex 4 looks up order 3.
     */
    private Chapter getPrevCatalog2() {
        int index = getChapterIndex() + 1 - 2;
        return getCatalogAt(index);
    }

    /**
     * Order three before the current chapter: chapterIndex 4 looks up order 2.
     */
    private Chapter getPrevCatalog3() {
        int index = getChapterIndex() + 1 - 3;
        return getCatalogAt(index);
    }

    /**
     * Order of the chapter after the current one: chapterIndex 4 (order 5) looks up order 6.
     */
    private Chapter getNextCatalog() {
        int index = getChapterIndex() + 1 + 1;
        return getCatalogAt(index);
    }

    /**
     * Order two after the current chapter: chapterIndex 4 looks up order 7.
     */
    private Chapter getNextCatalog2() {
        int index = getChapterIndex() + 1 + 2;
        return getCatalogAt(index);
    }

    /**
     * Order three after the current chapter: chapterIndex 4 looks up order 8.
     */
    private Chapter getNextCatalog3() {
        int index = getChapterIndex() + 1 + 3;
        return getCatalogAt(index);
    }

    /**
     * Works like the first half of prefetchNearby, for the previous slot. When a fetch succeeds,
     * it checks again that the result is still the chapter before the current index, since the
     * index may have moved while the request was in flight. Only then does it store the laid-out
     * pages; otherwise the slot is cleared.
     */
    private void prefetchPrev() {
        Chapter ch = getPrevCatalog();
        if (null != ch) {
            if (prevPage == null || !prevPage.matches(ch, visibleWidth, visibleHeight)) {
                final Chapter chapter = ch;
                prevPage = buildTitlePage(chapter);
                fetchChapter(book.id, chapter, book.recId, new io.reactivex.functions.Consumer<ChapterResult>() {
                    @Override
                    public void accept(ChapterResult chapterResult) throws Exception {
                        onLoaded(chapterResult);
                    }

                    public void onLoaded(ChapterResult chapterResult) throws Exception {
                        if (chapterResult != null && chapterResult.isSuccess()) {
                            Chapter prevCh = getPrevCatalog();
                            if (prevCh != null && prevCh.equals(chapterResult.getChapter())) {
                                prevPage = chapterResult.getPages();
                            } else {
                                prevPage = null;
                            }
                        } else {
                            prevPage = null;
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Placeholder with no chapter; buildTitlePage falls back to its generic loading title.
     */
    private ChapterPages createLoadingPage() {
        return buildTitlePage(null);
    }

    /**
     * Builds a one-page ChapterPages in LOADING state that holds only the wrapped title lines.
     * breakText returns how many characters fit in the view width minus both margins. Each line
     * moves y down by the title text size, plus lineHeight before any further line. Example: a
     * 30-character title with 12 characters per line gives lines of 12, 12 and 6 characters at
     * offsets 0, 12 and 24.
     */
    private ChapterPages buildTitlePage(Chapter ch) {
        ChapterPages chPage = ChapterPages.create(ch);
        chPage.state = PageState.LOADING;
        Page page = new Page(0);

        Paint headerPaint = ReadSettings.createPaint(TextRole.HEADER);
        Paint titlePaint = ReadSettings.createPaint(TextRole.TITLE);

        // The first title baseline starts below the header row.
        float y = ReadSettings.paragraphSpacing + 0.0F + headerPaint.getTextSize() + ReadSettings.footerHeight;

        String title = ch != null ? ch.title : null;
        if (TextUtils.isEmpty(title)) {
            title = "加载中...";
        }

        int maxTitleWidth = visibleWidth - ReadSettings.headerMargin * 2;
        int limitBottomY = visibleHeight - ReadSettings.titleSpacing;
        int offset = 0;
        while (title.length() > 0) {
            int count = titlePaint.breakText(title, true, maxTitleWidth, null);
            PageLine pageLine = new PageLine(title.substring(0, count), offset);

            pageLine.x = ReadSettings.headerMargin;
            y += titlePaint.getTextSize();
            pageLine.y = y;
            page.titleLines.add(pageLine);
            title = title.substring(count);
            if (title.length() > 0) {
                y += ReadSettings.lineHeight;
            }
            offset += count;
        }

        chPage.pages.add(page);
        return chPage;
    }

    /**
     * Same title layout as buildTitlePage, but in FAILURE state, so drawPage adds the error text
     * and retry button under the title.
     */
    private ChapterPages buildFailurePage(@NonNull Chapter chapter) {
        ChapterPages chPage = ChapterPages.createWith(chapter, null);
        chPage.state = PageState.FAILURE;
        Page page = new Page(0);

        Paint headerPaint = ReadSettings.createPaint(TextRole.HEADER);
        Paint titlePaint = ReadSettings.createPaint(TextRole.TITLE);

        float y = ReadSettings.paragraphSpacing + 0.0F + headerPaint.getTextSize() + ReadSettings.footerHeight;


        String title = chapter.title;
        if (TextUtils.isEmpty(title)) {
            title = "加载失败";
        }

        int maxTitleWidth = visibleWidth - ReadSettings.headerMargin * 2;
        int limitBottomY = visibleHeight - ReadSettings.titleSpacing;
        int offset = 0;
        while (title.length() > 0) {
            int count = titlePaint.breakText(title, true, maxTitleWidth, null);
            PageLine pageLine = new PageLine(title.substring(0, count), offset);

            pageLine.x = ReadSettings.headerMargin;
            y += titlePaint.getTextSize();
            pageLine.y = y;
            page.titleLines.add(pageLine);
            title = title.substring(count);
            if (title.length() > 0) {
                y += ReadSettings.lineHeight;
            }
            offset += count;
        }

        chPage.pages.add(page);
        return chPage;
    }

    /**
     * Usable page height: view height minus the larger of smallPadding and the footer height,
     * minus 10 more. Example: height 1920, footer 60, smallPadding 40 gives 1920 - 60 - 10 = 1850.
     */
    public int getContentHeight() {
        int spacing = Math.max(ReadSettings.smallPadding, getFooterHeight());
        int adjustedHeight = visibleHeight - spacing;
        adjustedHeight -= 10;
        return adjustedHeight;
    }

    /**
     * Bottom of a page's text: the last line's baseline plus 20dp. A page with no lines gives 20dp
     * alone, and a null page gives 0.
     */
    private int getPageBottom(Page page) {
        if (page == null) return 0;
        PageLine lastLine = page.getLastLine();
        int customHeight = DisplayUtil.dp2px(20.0F);
        return lastLine == null ? customHeight : (int) (lastLine.y + customHeight);
    }

    public int getCurrentPageBottom() {
        return getPageBottom(curPage);
    }

    /**
     * True only when the displayed page is the last page of a successfully loaded chapter and its
     * text ends above the content height.
     */
    public boolean hasRoomForAd() {
        if (!isCurPageReady() || getCurrentPageBottom() <= 0) return false;
        int remainingHeight = getContentHeight() - getCurrentPageBottom();
        return remainingHeight > 0;
    }

    /**
     * True on every fourth page (page numbers 4, 8, 12, so indices 3, 7, 11), unless the page is
     * the ready last page of the chapter.
     */
    public boolean isAdSlot() {
        return curPage != null && (getPageIndex() + 1) % 4 == 0 && !isCurPageReady();
    }

    /**
     * True when the page's text ends above the usable height; false for a null page.
     */
    public boolean canFitAd(Page page) {
        int bottom = getPageBottom(page);
        if (bottom <= 0) return false;
        return getContentHeight() - getPageBottom(page) > 0;
    }

    /**
     * Space left under the text of the current chapter's last page. It is negative if the text
     * runs past the usable height, and 0 with no chapter.
     */
    public int getRemainingHeight() {
        Page nextPage = getNextDisplayPage();
        if (nextPage != null) {
            return getContentHeight() - getPageBottom(nextPage);
        }
        return 0;
    }

    /**
     * Draws the header row: the book title in 《》 on the left and the chapter title right-aligned.
     * Each is shortened in the middle to half the width left after four margins. Example: width
     * 1080 and margin 40 give 920, so each label gets at most 460 px.
     */
    private void drawTitle(String currentChapterTitle, Canvas canvas, Paint titlePaint) {
        int left = ReadSettings.headerMargin;
        int right = visibleWidth - ReadSettings.headerMargin;
        int maxTitleWidth = visibleWidth - ReadSettings.headerMargin * 4;

        Paint curPaint = titlePaint;

        resetPaint(curPaint);
        curPaint.setColor(ReadSettings.background.getTextColor());
        curPaint.setTextSize(DisplayUtil.sp2px(12.0F));

        final String titleFmt = "《%s》";
        String bookTitle = String.format(Locale.getDefault(), titleFmt, book.title);
        float contentWidth;
        String leftBookLabel = TextUtils.ellipsize(bookTitle, new TextPaint(titlePaint), (contentWidth = (float) (maxTitleWidth / 2)), TextUtils.TruncateAt.MIDDLE).toString();
        canvas.drawText(leftBookLabel, left, (ReadSettings.paragraphSpacing + curPaint.getTextSize()), curPaint);

        leftBookLabel = TextUtils.ellipsize(currentChapterTitle, new TextPaint(titlePaint), contentWidth, TextUtils.TruncateAt.MIDDLE).toString();

        canvas.drawText(leftBookLabel, (float) (right) - curPaint.measureText(leftBookLabel), ReadSettings.paragraphSpacing + curPaint.getTextSize(), curPaint);
    }

    /**
     * Cached after the first call: two titleSpacing plus the header text size plus 1. It keeps its
     * first value even if the text settings change later.
     */
    private int getFooterHeight() {
        if (footerHeight <= 0) {
            Paint p = ReadSettings.createPaint(TextRole.HEADER);
            footerHeight = (int) (ReadSettings.titleSpacing * 2 + p.getTextSize() + 1);
        }
        return footerHeight;
    }

    /**
     * Cached after the first call: paragraphSpacing plus the header text size plus 5.
     */
    public int getTitleHeight() {
        if (titleHeight <= 0) {
            Paint p = ReadSettings.createPaint(TextRole.HEADER);
            titleHeight = (int) (ReadSettings.paragraphSpacing + p.getTextSize() + 5);
        }
        return titleHeight;
    }

    /**
     * Draws the page's title lines at their stored positions using a TITLE-role paint. It returns
     * the last line's baseline, or 0 without title lines, and drawPage uses that as the top for
     * the loading or failure text.
     */
    private float drawChapterTitle(Page pageData, Canvas canvas, Paint paint) {
        List<PageLine> titleLines = (pageData != null ? pageData.titleLines : null);
        float y = 0;
        if (titleLines != null && titleLines.size() > 0) {
            Paint tp = paint;
            resetPaint(tp);
            tp.setTypeface(Typeface.DEFAULT_BOLD);
            tp.setColor(ReadSettings.background.getTextColor());
            tp.setTextSize(DisplayUtil.sp2px(ReadSettings.textSize + 4));

            Paint textPaint = ReadSettings.createPaint(TextRole.TITLE);

            for (PageLine line : titleLines) {
                canvas.drawText(line.text, line.x, line.y, textPaint);
                y = line.y;
            }
        }
        return y;
    }

    /**
     * The argument x is used as a vertical position. The loading message is centred horizontally
     * one text size below it, and a loading status is right-aligned on the bottom row where the
     * page number normally goes.
     */
    private void drawLoading(Paint paint, Canvas canvas, float x) {
        Paint tp = paint;
        resetPaint(tp);
        tp.setColor(ReadSettings.background.getTextColor());
        final float sz = DisplayUtil.dp2px(14.0F);
        tp.setTextSize(sz);
        float y = x + tp.getTextSize();

        String loadMsg = "内容加载中···";
        float textWidth = tp.measureText(loadMsg);
        float startX = (visibleWidth - textWidth) / 2;
        canvas.drawText(loadMsg, startX, y, tp);


        resetPaint(tp);
        tp.setColor(ReadSettings.background.getTextColor());
        final float sz2 = DisplayUtil.sp2px(12.0F);
        tp.setTextSize(sz2);
        int r = visibleWidth - ReadSettings.headerMargin;
        int b = visibleHeight - ReadSettings.titleSpacing;

        String leftBookLabel = "加载中";
        float rw = tp.measureText(leftBookLabel);
        canvas.drawText(leftBookLabel, (float) r - rw, b, tp);
    }

    /**
     * Centres the message one text size below x, then draws a filled rounded retry button 40dp
     * lower. The button is 60% of the screen width and 32dp tall, and its bounds are published
     * through buttonRect. The status text is drawn at the bottom right.
     */
    private void drawFailure(Paint paint, Canvas canvas, float x, String loadMsg, String btnMsg, String status) {
        Paint tp = paint;
        resetPaint(tp);
        final float sz = DisplayUtil.sp2px(14.0F);
        tp.setTextSize(sz);
        tp.setColor(ReadSettings.background.getTextColor());
        float y = x + tp.getTextSize();

        float textWidth = tp.measureText(loadMsg);
        float startX = (visibleWidth - textWidth) / 2;
        canvas.drawText(loadMsg, startX, y, tp);

        y += DisplayUtil.dp2px(40.0F);
        int width = (int) (ScreenUtil.getScreenWidth() * 0.6f);
        int height = DisplayUtil.dp2px(32.0F);
        buttonRect.left = (visibleWidth - width) / 2;
        buttonRect.top = y;
        buttonRect.right = buttonRect.left + width;
        buttonRect.bottom = buttonRect.top + height;

        resetPaint(tp);
        tp.setColor(ReadSettings.background.getTextColor());
        tp.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(buttonRect, DisplayUtil.dp2px(5.0F), DisplayUtil.dp2px(5.0F), tp);

        resetPaint(tp);
        tp.setColor(Color.WHITE);
        tp.setTextAlign(Paint.Align.CENTER);
        float tsz = DisplayUtil.sp2px(14.0F);
        tp.setTextSize(tsz);
        // Centres the label vertically in the button: the baseline is (top + bottom -
        // metrics.bottom - metrics.top) / 2. Example: top 500, bottom 596, metrics top -40 and
        // bottom 10 give (1096 + 30) / 2 = 563.
        float textY = (int) (buttonRect.bottom + buttonRect.top - tp.getFontMetrics().bottom - tp.getFontMetrics().top) / 2;
        canvas.drawText(btnMsg, buttonRect.centerX(), textY, tp);


        resetPaint(tp);
        tp.setColor(ReadSettings.background.getTextColor());
        final float sz2 = DisplayUtil.sp2px(12.0F);
        tp.setTextSize(sz2);
        int r = visibleWidth - ReadSettings.headerMargin;
        int b = visibleHeight - ReadSettings.titleSpacing;

        String leftBookLabel = status;
        float rw = tp.measureText(leftBookLabel);
        canvas.drawText(leftBookLabel, (float) r - rw, b, tp);
    }

    /**
     * Draws the body lines of the displayed page at the content text size, then the page number
     * "n/total" right-aligned on the bottom row. Example: index 2 of 10 pages prints "3/10".
     */
    private void drawFooter(int pageCount, Canvas canvas, Paint paint) {
        List<PageLine> pageLines;
        Paint curPaint = paint;
        if (curPage != null) {
            pageLines = curPage.lines;
        } else {
            pageLines = new ArrayList<>();
        }

        resetPaint(curPaint);
        curPaint.setColor(ReadSettings.background.getTextColor());
        curPaint.setTextSize(DisplayUtil.sp2px(ReadSettings.textSize));
        for (PageLine line : pageLines) {
            canvas.drawText(line.text, line.x, line.y, curPaint);
        }
        resetPaint(curPaint);

        curPaint.setColor(ReadSettings.background.getTextColor());
        curPaint.setTextSize(DisplayUtil.sp2px(12.0F));

        int r = visibleWidth - ReadSettings.headerMargin;
        int b = canvas.getHeight() - ReadSettings.titleSpacing;

        String leftBookLabel = String.format(Locale.getDefault(), "%d/%d", getPageIndex() + 1, pageCount);
        float rw = curPaint.measureText(leftBookLabel);
        canvas.drawText(leftBookLabel, (float) r - rw, b, curPaint);
    }

    /**
     * Draws the bottom-left status row: the clock as HH:mm, then a battery outline, a small filled
     * cap on its right and a filled level bar inside.
     */
    private void drawStatus(Canvas canvas, Paint paint) {
        Paint curPaint;
        int b;
        int statusTop;
        curPaint = paint;

        int canvasHeight = canvas.getHeight();
        b = canvasHeight;
        statusTop = canvasHeight;
        float l = ReadSettings.headerMargin;
        int t = (statusTop - ReadSettings.titleSpacing);

        resetPaint(curPaint);
        curPaint.setColor(ReadSettings.background.getTextColor());
        curPaint.setTextSize(DisplayUtil.sp2px(12.0F));
        String statusLabel = TimeUtil.format("HH:mm");
        canvas.drawText(statusLabel, l, t, curPaint);

        // Battery outline, cap and level next to the clock
        Paint textPaint = ReadSettings.createPaint(TextRole.HEADER);
        float dim = 1.0F;
        int tsz = DisplayUtil.dp2px(dim);
        // The battery starts 6dp after the clock text, whose width is measured with a HEADER-role
        // paint.
        l += textPaint.measureText(statusLabel);
        l += DisplayUtil.dp2px(6.0F);

        RectF batteryBounds = new RectF();
        batteryBounds.bottom = b - ReadSettings.titleSpacing;
        batteryBounds.top = (batteryBounds.bottom - ReadSettings.smallPadding);
        batteryBounds.left = (l);
        batteryBounds.right = batteryBounds.left + ReadSettings.horizontalPadding;
        resetPaint(curPaint);
        curPaint.setColor(ReadSettings.background.getTextColor());
        curPaint.setStyle(Paint.Style.STROKE);
        final float bh = DisplayUtil.dp2px(1.0F);
        curPaint.setStrokeWidth(bh);
        canvas.drawRoundRect(batteryBounds, tsz, tsz, curPaint);

        RectF tipRect = new RectF();
        float pos = batteryBounds.right + DisplayUtil.dp2px(1.0F);
        tipRect.left = pos;
        tipRect.right = tipRect.left + ReadSettings.tinyPadding;
        // Centres the cap vertically on the battery body by raising its bottom by half the height
        // difference. Example: a 20 px body and a 10 px cap raise it by 5 px.
        tipRect.bottom = (b - ReadSettings.titleSpacing) - ((ReadSettings.smallPadding - ReadSettings.mediumPadding) / 2);
        tipRect.top = tipRect.bottom - ReadSettings.mediumPadding;
        curPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(tipRect, tsz, tsz, curPaint);

        RectF rect = new RectF();
        int pad = DisplayUtil.dp2px(1.0F);
        float fp = (float) pad;
        rect.bottom = (batteryBounds.bottom - fp);
        rect.top = (batteryBounds.top + fp);
        rect.left = (batteryBounds.left + fp);

        // The level width is the inner width times ReadSettings.batteryLevel. For example, 40 px
        // minus 4 px at level 0.5 gives 18 px.
        float totalVolume = ReadSettings.horizontalPadding - DisplayUtil.dp2px(2.0F);
        totalVolume *= ReadSettings.batteryLevel;
        rect.right = rect.left + totalVolume;
        canvas.drawRoundRect(rect, tsz, tsz, curPaint);
    }

    /**
     * Renders one page into the bitmap. It fills the background, using the fixed night theme
     * colour in night mode. Before loading completes it draws only a centred message and returns.
     * After that it draws the header, the title lines, then loading, failure or body text by
     * chapter state, and finally the status row.
     */
    public void drawPage(Bitmap bitmap) {
        if (bitmap == null) return;

        // Clears the retry bounds so a button from an earlier failure render cannot stay active.
        buttonRect.set(0, 0, 0f, 0f);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Canvas canvas = new Canvas(bitmap);
        final boolean isNightMode = ReadSettings.isNightMode();

        if (isNightMode) {
            canvas.drawColor(BackgroundTheme.FOUR.getBackgroundColor());
        } else {
            canvas.drawColor(ReadSettings.background.getBackgroundColor());
        }

        if (!isLoaded()) {
            String actionLabel = "加载中...";
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(DisplayUtil.sp2px(18.0F));
            paint.setColor(ReadSettings.background.getTextColor());
            RectF bounds = new RectF(0, 0, visibleWidth, visibleHeight);
            // Same vertical centring formula as the retry button, applied to the whole view.
            float y = (int) (bounds.bottom + bounds.top - paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 2;
            canvas.drawText(actionLabel, bounds.centerX(), y, paint);
            return;
        }

        if (currentPage != null) {
            if (!TextUtils.isEmpty(currentPage.title)) {
                drawTitle(currentPage.title, canvas, paint);
            }

            float x;
            x = drawChapterTitle(curPage, canvas, paint);
            final float y = x + ReadSettings.topMargin;

            if (currentPage.state == PageState.LOADING) {
                drawLoading(paint, canvas, y);
            } else if (currentPage.state == PageState.FAILURE) {
                drawFailure(paint, canvas, y, "网络罢工啦，尝试重新加载吧！", "重新加载", "加载失败");
            } else if (currentPage.state == PageState.DIR_LOAD_FAIELD) {
                drawFailure(paint, canvas, y, "网络罢工啦，尝试重新加载吧！", "重新加载", "加载失败");
            } else {
                int pageCount = currentPage.getPageCount();
                drawFooter(pageCount, canvas, paint);
            }
        }

        drawStatus(canvas, paint);
    }

    public void setOnCancelFlipListener(OnCancelFlipListener flipListener) {
        this.flipListener = flipListener;
    }

    /**
     * Redraws the current page only when the view is prepared, not animating, and a chapter is
     * loaded.
     */
    public void onPageShown() {
        if (pageView.isPrepared() && !pageView.isRunning() && loaded) {
            pageView.drawCurPage();
        }
    }

    /**
     * Same guard as onPageShown.
     */
    public void onPageHidden() {
        if (pageView.isPrepared() && !pageView.isRunning() && loaded) {
            pageView.drawCurPage();
        }
    }

    public boolean isAnimating() {
        return false;
    }

    public void onDetach() {

    }

    /**
     * True when the current chapter has a later page or the catalog has a next chapter; that
     * chapter does not need to be loaded yet.
     */
    public synchronized boolean hasNextPage() {
        Chapter nextCh = getNextCatalog();
        return (currentPage != null && getPageIndex() + 1 <= currentPage.getLastIndex()) || nextCh != null;
    }

    /**
     * True when the current chapter has an earlier page or the catalog has a previous chapter.
     */
    public synchronized boolean hasPrevPage() {
        Chapter prevCh = getPrevCatalog();
        return ((getPageIndex() - 1) >= 0 && (currentPage != null)) || prevCh != null;
    }

    /**
     * Flips forward. setOnCancelFlipListener must be called first, because flipListener is used
     * without a null check. Inside a chapter it draws the new page and returns the listener's
     * onPageRequested answer. At the chapter end it rotates the slots, loads the next chapter at
     * its first page and prefetches, returning false. Without a next chapter it asks the listener
     * for more when the catalog is fully loaded, and otherwise shows a toast.
     */
    public boolean nextPage() {
        flipListener.onFlipCancel();
        if (tryForward()) {
            pageView.drawNextPage();

            boolean canAppend = false;
            if (dataListener != null) {
                canAppend = dataListener.onPageRequested(getPageIndex(), false);
            }
            return canAppend;
        } else {
            Chapter ch = getNextCatalog();
            if (ch != null) {
                shiftForward();

                pending.catalog = ch;
                pending.mode = LoadMode.start;
                loadChapter(ch, LoadMode.start, true);

                prefetchNearby();
            } else {
                if (isDirLoaded() && dataListener != null) {
                    dataListener.onLoadMore();
                } else {
                    ToastUtil.show("目录加载中,请稍后...");
                }
            }
            return false;
        }
    }

    /**
     * Flips backward. Inside a chapter it draws the earlier page and returns the listener's
     * answer. At the first page it rotates the slots back and loads the previous chapter at its
     * last page (end mode). Without a previous chapter it shows a toast.
     */
    public boolean prevPage() {
        flipListener.onFlipEnd();
        if (tryBackward()) {
            pageView.drawNextPage();

            boolean canAppend = false;
            if (dataListener != null) {
                canAppend = dataListener.onPageRequested(getPageIndex(), false);
            }
            return canAppend;
        } else {
            Chapter ch = getPrevCatalog();
            if (ch != null) {
                moveBackward();

                pending.catalog = ch;
                pending.mode = LoadMode.end;
                loadChapter(ch, LoadMode.end, true);

                prefetchPrev();
            } else {
                if (isDirLoaded() && dataListener != null) {
                    ToastUtil.show("已经是第一章了");
                } else {
                    ToastUtil.show("目录加载中,请稍后...");
                }
            }
            return false;
        }
    }

    /**
     * Jumps to the first page of the next chapter from any page, without the preserve flag. When
     * there is no next chapter and the catalog is fully loaded, nothing happens.
     */
    public void nextChapter() {
        Chapter ch = getNextCatalog();
        if (ch != null) {
            shiftForward();

            pending.catalog = ch;
            pending.mode = LoadMode.start;

            loadChapter(ch, LoadMode.start, false);

            prefetchNearby();
        } else if (catalog == null || !catalog.isFullDirLoaded()) {
            ToastUtil.show("目录加载中..,请稍候");
        }
    }

    /**
     * Jumps to the previous chapter at its first page, unlike prevPage, which opens it at its last
     * page.
     */
    public void prevChapter() {
        Chapter ch = getPrevCatalog();
        if (ch != null) {
            moveBackward();

            pending.catalog = ch;
            pending.mode = LoadMode.start;
            loadChapter(ch, LoadMode.start, false);

            prefetchPrev();
        } else {
            if (catalog != null && catalog.isFullDirLoaded()) {
                ToastUtil.show("已经是第一章了");
            } else {
                ToastUtil.show("目录加载中..,请稍候");
            }
        }
    }

    /**
     * True once the catalog exists and reports that its full directory has loaded.
     */
    private synchronized boolean isDirLoaded() {
        return catalog != null && catalog.isFullDirLoaded();
    }

    public ChapterDirectory getCatalog() {
        return catalog;
    }

    /**
     * Also true with no current slot or a directory-load-failed slot, which makes refreshLayout
     * show a placeholder instead of laying out again.
     */
    public synchronized boolean isCatalogEmpty() {
        return catalog == null || catalog.isEmpty() || (currentPage == null) || (currentPage.state == PageState.DIR_LOAD_FAIELD);
    }

    /**
     * One page whose title lines show the book title, or a fixed fallback text when no book or
     * book title is set. It uses the same wrapping as buildTitlePage.
     */
    private ChapterPages createNoCatalogPage() {
        Paint headerPaint = ReadSettings.createPaint(TextRole.HEADER);
        Paint titlePaint = ReadSettings.createPaint(TextRole.TITLE);
        ChapterPages chPage = ChapterPages.createEmpty();
        Page page = new Page(0);

        float y = ReadSettings.paragraphSpacing + 0.0F + headerPaint.getTextSize() + ReadSettings.footerHeight;
        String title = "获取目录失败";
        if (book != null) {
            if (!TextUtils.isEmpty(book.title)) {
                title = book.title;
            }
        }

        int maxTitleWidth = visibleWidth - ReadSettings.headerMargin * 2;
        int limitBottomY = visibleHeight - ReadSettings.titleSpacing;
        int offset = 0;
        if (TextUtils.isEmpty(title)) {
            title = "加载失败";
        }
        while (title.length() > 0) {
            int count = titlePaint.breakText(title, true, maxTitleWidth, null);
            PageLine pageLine = new PageLine(title.substring(0, count), offset);

            pageLine.x = ReadSettings.headerMargin;
            y += titlePaint.getTextSize();
            pageLine.y = y;
            page.titleLines.add(pageLine);
            title = title.substring(count);
            if (title.length() > 0) {
                y += ReadSettings.lineHeight;
            }
            offset += count;
        }

        chPage.pages.add(page);
        return chPage;
    }

    /**
     * Shows the no-catalog page for the book and marks it loaded, so drawPage renders that page
     * instead of the loading message.
     */
    public void setBook(Book book) {
        this.book = book;
        currentPage = createNoCatalogPage();

        curPage = currentPage.getPage(0);
        loaded = true;

        if (pageView != null) {
            pageView.refreshPage();
            pageView.postInvalidate();
        }
    }

    /**
     * After this pageView is null; methods that draw through it, such as loadChapter or
     * onPageShown, must not be called again.
     */
    public void destroy() {
        release();

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        pageView = null;
    }

    /**
     * Releases and clears both neighbour slots, so the next prefetch finds them null and fetches
     * again.
     */
    public void clearPending() {
        if (nextPage != null) {
            nextPage.release();
        }
        nextPage = null;
        if (prevPage != null) {
            prevPage.release();
        }
        prevPage = null;
    }

    /**
     * Jumps to a zero-based chapter index. It clears all slots and the page under the lock,
     * records the old index and opens the chapter at its first page with both neighbours. If the
     * catalog has no entry at that index, the slots stay empty.
     */
    public void openChapterAt(int targetIndex) {
        synchronized (this) {
            prevPage = null;
            currentPage = null;
            nextPage = null;
            curPage = null;
            Runtime.getRuntime().gc();

            lastIndex = getChapterIndex();
            setChapterIndex(targetIndex);
            pending.catalog = getCurCatalog();
            pending.mode = LoadMode.start;
        }

        if (getCurCatalog() != null) {
            openChapter(getCurCatalog(), LoadMode.start);
        }
    }

    /**
     * Shows page targetIndex of the current chapter and reports it to the listener; what an
     * out-of-range index does is decided by ChapterPages.getPage.
     */
    public void setPage(int targetIndex) {
        if (currentPage == null) {
            return;
        }
        curPage = currentPage.getPage(targetIndex);
        if (pageView != null) {
            pageView.drawCurPage();
        }
        if (dataListener != null) {
            dataListener.onPageRequested(targetIndex, false);
        }
    }

    /**
     * Lays the current chapter out again at the current reading position. It throws
     * DirectoryLoadException with no usable catalog or current chapter; in the first case the
     * neighbour slots are already cleared. The character position is written to book.lastPos only
     * while loaded, so an earlier saved position survives a placeholder. Save mode then finds the
     * page holding that position.
     */
    public void saveState() throws DirectoryLoadException {
        synchronized (this) {
            prevPage = null;
            nextPage = null;
            if (isCatalogEmpty()) {
                throw new DirectoryLoadException();
            }

            currentPage = null;
            Runtime.getRuntime().gc();
            if (book != null && isLoaded()) {
                book.lastPos = getCharPos();
            }

            pending.mode = LoadMode.save;
            pending.catalog = getCurCatalog();
        }

        if (getCurCatalog() == null) {
            throw new DirectoryLoadException();
        }

        openChapter(getCurCatalog(), LoadMode.save);
    }

    /**
     * Requests a chapter's content on an I/O thread and stores it. On the success code with status
     * 1 and non-empty content, it decodes and unpacks the text, indents each line, saves it to
     * ChapterStorage and emits success. Empty content emits an empty result. Another status or
     * code emits a failure and logs an analytics event. Results arrive on the main thread, and the
     * default error consumer prints the stack trace.
     */
    private io.reactivex.disposables.Disposable payForContent(int bookId, Chapter chapter, String recId, @NonNull io.reactivex.functions.Consumer<ContentResult> onSuccess, @Nullable io.reactivex.functions.Consumer<Throwable> onError) {
        io.reactivex.disposables.Disposable sub = null;
        Map<String, String> params;
        JSONObject obj = JsonUtil.newObject();
        JsonUtil.put(obj, "wid", bookId);
        JsonUtil.put(obj, "cid", chapter.id);
        JsonUtil.put(obj, "rec_id", recId);

        String data = ApiClient.encode(obj);
        String url = "/index/consume/pay_single_cont";

        params = ApiClient.buildParams(url, data);

        sub = ApiClient.getInstance().post(url, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<String, Observable<ContentResult>>() {
                    @Override
                    public Observable<ContentResult> apply(String resp) throws Exception {
                        return parseResponse(resp);
                    }

                    public Observable<ContentResult> parseResponse(String resp) throws Exception {
                        JSONObject jsRoot = JsonUtil.parse(resp);
                        String code = ServerHelper.handleServerNo(jsRoot);

                        if ("SN000".equals(code)) {
                            JSONObject rd = JsonUtil.getObject(jsRoot, "ResultData");
                            int status = JsonUtil.getInt(rd, "status");

                            if (status == 1) {
                                String content = JsonUtil.getString(rd, "content");
                                if (!TextUtils.isEmpty(content)) {
                                    final String ret = ContentCodec.decode(content);
                                    final String plain = ContentCodec.unpack(ret);

                                    final String[] tmpSplits = plain.split("\n");

                                    // Indent every paragraph with two full-width spaces
                                    StringBuilder sb = new StringBuilder();
                                    for (String item : tmpSplits) {
                                        sb.append("　　");
                                        sb.append(item);
                                        sb.append("\n");
                                    }

                                    String newContent = sb.toString();

                                    //缓存newContent
                                    ChapterStorage.save(bookId + "", chapter.id + "", newContent);
                                    return Observable.create(new io.reactivex.ObservableOnSubscribe<ContentResult>() {
                                        @Override
                                        public void subscribe(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                            onNext(emitter);
                                        }

                                        public void onNext(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                            ContentResult contentResult = ContentResult.success(bookId, chapter, recId, newContent);
                                            emitter.onNext(contentResult);
                                        }
                                    });
                                }

                                return Observable.create(new io.reactivex.ObservableOnSubscribe<ContentResult>() {
                                    @Override
                                    public void subscribe(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                        onNext(emitter);
                                    }

                                    public void onNext(io.reactivex.ObservableEmitter<ContentResult> emitter) {
                                        // 章节内容为空
                                        ContentResult contentResult = ContentResult.empty(bookId, chapter, recId);
                                        emitter.onNext(contentResult);
                                    }
                                });
                            } else {
                                com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_content_failed", status + "");
                                return Observable.create(new io.reactivex.ObservableOnSubscribe<ContentResult>() {
                                    @Override
                                    public void subscribe(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                        onNext(emitter);
                                    }

                                    public void onNext(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                        ContentResult contentResult = ContentResult.failure(bookId, chapter, recId, "获取章节内容失败...");
                                        emitter.onNext(contentResult);
                                    }
                                });
                            }
                        } else {
                            com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_content_failed", code + "");
                        }
                        // 获取章节内容失败
                        return Observable.create(new io.reactivex.ObservableOnSubscribe<ContentResult>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<ContentResult> emitter) throws Exception {
                                onNext(emitter);
                            }

                            public void onNext(io.reactivex.ObservableEmitter<ContentResult> emitter) {
                                ContentResult contentResult = ContentResult.failure(bookId, chapter, recId, code);
                                emitter.onNext(contentResult);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError != null ? onError : new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onFailure(throwable);
                    }

                    public void onFailure(Throwable e) throws Exception {
                        e.fillInStackTrace().printStackTrace();
                    }
                });
        return sub;
    }

    /**
     * Loads and lays out a chapter. The stored task reads ChapterStorage on an I/O thread, lays
     * out non-empty text and emits it; otherwise it completes empty. concat subscribes to the
     * remote task only after the stored task completes without a value. The remote request matches
     * payForContent but also lays the text out. A failed status carries the server's msg field,
     * and other codes also go to ApiClient.handleErrorCode.
     */
    private io.reactivex.disposables.Disposable fetchChapter(int bookId, Chapter chapter, String recId, @NonNull io.reactivex.functions.Consumer<ChapterResult> onSuccess, @Nullable io.reactivex.functions.Consumer<Throwable> onError) {
        Observable<ChapterResult> storedTask = Observable.create(new io.reactivex.ObservableOnSubscribe<ChapterResult>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                String content = ChapterStorage.read(String.valueOf(bookId), String.valueOf(chapter.id));
                if (!TextUtils.isEmpty(content)) {
                    // This layout runs on the I/O thread; parseContent synchronizes on the
                    // instance.
                    ChapterPages chPage = parseContent(chapter, content, visibleWidth, visibleHeight);

                    ChapterResult result = ChapterResult.success(bookId, chapter, chPage, recId);
                    emitter.onNext(result);
                } else {
                    // 本地未缓存
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        io.reactivex.disposables.Disposable sub = null;
        Map<String, String> params;
        JSONObject obj = JsonUtil.newObject();
        JsonUtil.put(obj, "wid", bookId);
        JsonUtil.put(obj, "cid", chapter.id);
        JsonUtil.put(obj, "rec_id", recId);

        String data = ApiClient.encode(obj);
        String url = "/index/consume/pay_single_cont";

        params = ApiClient.buildParams(url, data);

        Observable<ChapterResult> remoteTask = ApiClient.getInstance().post(url, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<String, Observable<ChapterResult>>() {
                    @Override
                    public Observable<ChapterResult> apply(String resp) throws Exception {
                        return parseResponse(resp);
                    }

                    public Observable<ChapterResult> parseResponse(String resp) throws Exception {
                        JSONObject jsRoot = JsonUtil.parse(resp);
                        String code = ServerHelper.handleServerNo(jsRoot);

                        if ("SN000".equals(code)) {
                            JSONObject rd = JsonUtil.getObject(jsRoot, "ResultData");
                            int status = JsonUtil.getInt(rd, "status");

                            if (status == 1) {
                                String content = JsonUtil.getString(rd, "content");
                                if (!TextUtils.isEmpty(content)) {
                                    final String ret = ContentCodec.decode(content);
                                    final String plain = ContentCodec.unpack(ret);
                                    final String[] tmpSplits = plain.split("\n");

                                    StringBuilder sb = new StringBuilder();
                                    for (String item : tmpSplits) {
                                        sb.append("　　");
                                        sb.append(item);
                                        sb.append("\n");
                                    }

                                    String newContent = sb.toString();
                                    ChapterStorage.save(bookId + "", chapter.id + "", newContent);

                                    return Observable.create(new io.reactivex.ObservableOnSubscribe<ChapterResult>() {
                                        @Override
                                        public void subscribe(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                            onNext(emitter);
                                        }

                                        public void onNext(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                            ChapterPages chPage = parseContent(chapter, newContent, visibleWidth, visibleHeight);
                                            // 远程的章节信息
                                            ChapterResult result = ChapterResult.success(bookId, chapter, chPage, recId);
                                            emitter.onNext(result);
                                        }
                                    });
                                }

                                return Observable.create(new io.reactivex.ObservableOnSubscribe<ChapterResult>() {
                                    @Override
                                    public void subscribe(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                        onNext(emitter);
                                    }

                                    public void onNext(io.reactivex.ObservableEmitter<ChapterResult> emitter) {
                                        // 章节内容为空
                                        ChapterResult result = ChapterResult.empty(bookId, chapter, recId);
                                        emitter.onNext(result);
                                    }
                                });
                            } else {
                                com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_content_failed", status + "");

                                String msg = JsonUtil.getString(rd, "msg");

                                return Observable.create(new io.reactivex.ObservableOnSubscribe<ChapterResult>() {
                                    @Override
                                    public void subscribe(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                        onNext(emitter);
                                    }

                                    public void onNext(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                        ChapterResult result = ChapterResult.failure(bookId, chapter, recId, msg);
                                        emitter.onNext(result);
                                    }
                                });
                            }
                        } else {
                            com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_content_failed", code + "");
                            ApiClient.handleErrorCode(code);
                        }
                        // 获取章节内容失败
                        return Observable.create(new io.reactivex.ObservableOnSubscribe<ChapterResult>() {
                            @Override
                            public void subscribe(io.reactivex.ObservableEmitter<ChapterResult> emitter) throws Exception {
                                onNext(emitter);
                            }

                            public void onNext(io.reactivex.ObservableEmitter<ChapterResult> emitter) {
                                ChapterResult result = ChapterResult.failure(bookId, chapter, recId, code);
                                emitter.onNext(result);
                            }
                        });
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        final io.reactivex.functions.Consumer<Throwable> actualError;
        actualError = onError != null ? onError : new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onFailure(throwable);
            }

            public void onFailure(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        };
        // Local cache first, then the server
        sub = Observable.concat(storedTask, remoteTask).firstElement().toObservable().subscribe(onSuccess, actualError);
        return sub;
    }

    /**
     * Lays out a chapter's title and body into pages of the given size. Title lines are placed
     * first, and the body starts on the same page if its first line fits, otherwise on page 1.
     * Body lines wrap to the width minus both margins; a line that would reach limitBottom starts
     * a new page. Paragraphs are separated by contentHeight, or by a page break when the next line
     * would not fit. Every page except the last is then stretched to the bottom.
     */
    private synchronized ChapterPages parseContent(Chapter chapter, String content, int width, int height) {
        // Ad areas are reserved only when this stored per-user value is 1.
        final int toExamineStatus = IntPreferenceHelper.getInt(UserAccount.getInstance().uid, "TO_EXAMINE_STATUS");

        int maxTitleWidth = width - ReadSettings.headerMargin * 2;
        // Lowest allowed baseline: height minus the footer reserve, minus titleSpacing.
        int limitBottomY = height - Math.max(ReadSettings.smallPadding, getFooterHeight()) - ReadSettings.titleSpacing;

        Paint headerPaint = ReadSettings.createPaint(TextRole.HEADER);
        Paint titlePaint = ReadSettings.createPaint(TextRole.TITLE);
        Paint textPaint = ReadSettings.createPaint(TextRole.CONTENT);

        ChapterPages chPage = ChapterPages.createSized(chapter, width, height);
        chPage.state = PageState.SUCCESS;
        float startY = ReadSettings.paragraphSpacing + 0.0F + headerPaint.getTextSize() + ReadSettings.footerHeight;

        Page page = new Page(0);
        String title = chapter.title;
        if (TextUtils.isEmpty(title)) {
            title = "";
        }

        int offset = 0;
        while (title.length() > 0) {
            int count = titlePaint.breakText(title, true, maxTitleWidth, null);
            PageLine pageLine = new PageLine(title.substring(0, count), offset);

            pageLine.x = ReadSettings.headerMargin;
            startY += titlePaint.getTextSize();
            pageLine.y = startY;

            page.titleLines.add(pageLine);
            title = title.substring(count);
            if (title.length() > 0) {
                startY += ReadSettings.lineHeight;
            }
            offset += count;
        }

        float firstLineY = ReadSettings.topMargin + startY + textPaint.getTextSize();
        float limitBottom = limitBottomY;
        float y;
        int pageIndex;
        // The first content line does not fit below the title: start the content on a new page
        if (firstLineY >= limitBottom) {
            chPage.pages.add(page);
            page = new Page(1);
            columnSwitch = true;
            // Continuation pages have no title, so text starts right below the header row plus
            // contentTopPadding.
            y = ReadSettings.paragraphSpacing + headerPaint.getTextSize() + ReadSettings.contentTopPadding;
            pageIndex = 1;
        } else {
            y = ReadSettings.topMargin + startY;
            pageIndex = 0;
        }

        // Counts the wrapped body lines of the whole chapter. Example: a 50-character paragraph
        // with 20 characters per line adds 3. The count falls by one per placed line and feeds the
        // ad check below.
        int totalLine = 0;
        for (String paragraph : content.split("\n")) {
            if (!paragraph.isEmpty()) {
                while (paragraph.length() > 0) {
                    paragraph = paragraph.substring(textPaint.breakText(paragraph, true, maxTitleWidth, null));
                    totalLine++;
                }
            }
        }

        // Number of content lines that fit on a full page
        float pageTop = ReadSettings.paragraphSpacing + headerPaint.getTextSize() + ReadSettings.contentTopPadding;
        // Worked example: limitBottom 1800 and pageTop 100 give limitTop 1800. With text size 50
        // and lineHeight 20, lineY runs 150, 220, 290, ... and 24 lines stay at or below 1800.
        float limitTop = limitBottom;
        float lineY = pageTop + textPaint.getTextSize();
        int visibleLine = 0;
        for (; lineY <= limitTop; lineY = lineY + ReadSettings.lineHeight + textPaint.getTextSize()) {
            visibleLine++;
        }

        String[] split = content.split("\n");
        int charOffset = 0;

        for (int i = 0; i < split.length; i++) {
            if (!split[i].isEmpty()) {
                String nextPara = split[i];
                while (nextPara.length() > 0) {
                    int count = textPaint.breakText(nextPara, true, maxTitleWidth, null);
                    PageLine pageLine = new PageLine(nextPara.substring(0, count), charOffset);

                    pageLine.x = ReadSettings.headerMargin;
                    y += textPaint.getTextSize();
                    // The page is full: it is stored, and the same line becomes the first line of
                    // a new page, one text size below the top.
                    if (y >= limitBottom) {
                        chPage.pages.add(page);
                        pageIndex++;
                        page = new Page(pageIndex);
                        columnSwitch = true;
                        y = ReadSettings.paragraphSpacing + headerPaint.getTextSize()
                                + ReadSettings.contentTopPadding + textPaint.getTextSize();
                    }
                    pageLine.y = y;

                    // The ad area is 9/20 of limitBottom tall and centred on the screen. Example:
                    // limitBottom 1800 gives 810, and with a 1920 screen dividerStartY is (1920 -
                    // 810) / 2 = 555.
                    float firstAdHeight = limitBottom / 20.0F * 9.0F;
                    float dividerStartY = (ScreenUtil.getScreenHeight() - firstAdHeight) / 2.0F;

                    // True only when the lines still to place fit in one full page with more than
                    // 3 lines spare. Example: 24 visible lines and 20 left gives 4, so true, and
                    // no ad is reserved. 22 left or 30 left gives false.
                    final boolean globalShow = (totalLine - visibleLine) > 0 ? false : ((visibleLine - totalLine) > 3 ? true : false);

                    boolean printable = !globalShow;
                    // Reserves the ad area when all of these hold: the line would sit below its
                    // top, the page has no area yet, the page is every fourth one, ads are not
                    // suppressed, the spare-line check allows it, and the user status is 1.
                    boolean retValue = ((y > dividerStartY)
                            && columnSwitch
                            && (pageIndex + 1) % 4 == 0
                            && !AdStatsReporter.isAdSuppressed()
                            && printable
                            && toExamineStatus == 1
                    );

                    // Reserve an ad area in the middle of every fourth page; the line is laid out again below it
                    if (retValue) {
                        // The line is not added here. y moves to 35dp below the ad area and the
                        // loop places the same text again, below the area or on a new page if that
                        // passes limitBottom.
                        dividerPosition = dividerStartY;
                        float adBottom = dividerStartY + firstAdHeight;
                        y = DisplayUtil.dp2px(35.0F) + adBottom;
                        if (!(adBottom - dividerPosition > firstAdHeight)) {
                            firstAdHeight = adBottom - dividerPosition;
                        }
                        extraOffset = firstAdHeight;//广告区域 高度
                        columnSwitch = false;
                    } else {
                        page.lines.add(pageLine);
                        totalLine--;
                        nextPara = nextPara.substring(count);
                        if (nextPara.length() > 0) {
                            y += ReadSettings.lineHeight;
                        }
                        charOffset += count;
                    }
                }

                // Inserts the paragraph gap after every paragraph except the last.
                if (i < split.length - 1) {
                    charOffset += split[i].length();

                    if ((y + ReadSettings.contentHeight + textPaint.getTextSize()) > limitBottom) {
                        chPage.pages.add(page);
                        pageIndex++;
                        page = new Page(pageIndex);
                        columnSwitch = true;
                        y = ReadSettings.paragraphSpacing + headerPaint.getTextSize() + ReadSettings.contentTopPadding;
                    } else {
                        y += ReadSettings.contentHeight;
                    }
                }
            }
        }

        LogUtil.log("parser content end...");

        // Adds the last page, which may be partly filled, then stretches every other page to 3 px
        // above the lowest baseline.
        chPage.pages.add(page);
        alignLines(chPage, limitBottomY - 3);

        System.gc();
        return chPage;
    }

    // Spreads the remaining space of every page but the last evenly between its lines
    private static final void alignLines(ChapterPages pages, int limitBottomY) {
        if (pages == null) {
            return;
        }

        for (int i = 0; i < (pages.pages.size() - 1); i++) {
            Page page = pages.pages.get(i);
            if (page == null) {
                break;
            }
            PageLine lastLine = page.getLastLine();
            if (lastLine == null) {
                break;
            }

            float deltaY = limitBottomY - lastLine.y;
            int  lineCount = page.lines.size();
            if (lineCount <= 1) {
                continue;
            }

            float step = deltaY / (float) (lineCount - 1);
            for (int j = 1; j < lineCount; j++) {
                PageLine pageLine = page.lines.get(j);
                pageLine.y += step * (float) j;
            }
        }
    }

    /**
     * Makes ch the current chapter. Any earlier load is disposed first. If currentPage does not
     * already hold ch at the current size, a placeholder goes in and a fetch starts, whose result
     * goes to onChapterLoaded. InvalidChapterException starts the same load again, and other
     * errors show a failure page. A page is then picked from whatever currentPage holds and drawn.
     * The listeners hear now only if the slot was already laid out.
     */
    private void loadChapter(Chapter ch, LoadMode mode, boolean preserveCurPage) {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                try {
                    disposable.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                disposable = null;
            }
        }

        boolean loadRequired = currentPage == null || !currentPage.matches(ch, visibleWidth, visibleHeight);
        if (loadRequired) {
            currentPage = buildTitlePage(ch);
            final Chapter chapter = ch;
            final LoadMode chapterMode = mode;
            final boolean drawAnimated = preserveCurPage;
            disposable = fetchChapter(book.id, chapter, book.recId, new io.reactivex.functions.Consumer<ChapterResult>() {
                @Override
                public void accept(ChapterResult chapterResult) throws Exception {
                    onLoaded(chapterResult);
                }

                public void onLoaded(ChapterResult chapterResult) throws Exception {
                    onChapterLoaded(chapterResult, chapterMode, drawAnimated);
                    disposable = null;
                }
            }, new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    onError(throwable);
                }

                public void onError(Throwable throwable) {
                    try {
                        disposable = null;
                        if (throwable instanceof InvalidChapterException) {
                            LogUtil.log(TAG, "ChapterResultInValidException...");
                            loadChapter(chapter, chapterMode, drawAnimated);
                        } else {
                            showFailure(chapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Keeps the page shown before the load so revertFlip can restore it.
        lastPage = null;
        lastPage = curPage;

        curPage = selectPage(currentPage, mode);
        pageView.drawNextPage();
        if (currentPage.matches(ch, visibleWidth, visibleHeight) && dataListener != null) {
            dataListener.onProgressChanged(lastIndex, getChapterIndex());
            dataListener.onPageChanged(currentPage.getLastIndex());
            dataListener.onPageRequested(getPageIndex(), true);
            dataListener.onChapterLoaded(currentPage.title, mode == LoadMode.end, preserveCurPage);
        }
    }

    /**
     * Saves the displayed page's start offset into book.lastPos and drops the current slot. loaded
     * is cleared, so drawPage shows the loading message, and the chapter is opened again in save
     * mode. The page holding the same text is then picked at the new size.
     */
    private void reloadForSizeChange() {
        LogUtil.log(TAG, "loadForSizeChanged:" + getCharPos());

        if (book != null) {
            book.lastPos = getCharPos();
        }

        pending.mode = LoadMode.save;
        pending.catalog = getCurCatalog();

        lastIndex = getChapterIndex();

        if (currentPage != null) {
            currentPage.release();
        }
        currentPage = null;
        loaded = false;

        LogUtil.log(TAG, "1 book.lastPos:" + book.lastPos + " " + book.hashCode());
        openChapter(pending.catalog, pending.mode);
    }

    /**
     * A null chapter gets the no-catalog page, otherwise a failure page with a retry button.
     * loaded is set so drawPage renders it instead of the loading message.
     */
    private void showFailure(Chapter ch) {
        currentPage = ch == null ? createNoCatalogPage() : buildFailurePage(ch);
        loaded = true;
        if (pageView != null) {
            pageView.refreshPage();
            pageView.postInvalidate();
        }
    }

    /**
     * One Paint is reused for every drawing step, so this clears earlier style, alignment and
     * stroke settings before each step and sets anti-aliasing again.
     */
    private void resetPaint(Paint paint) {
        paint.reset();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * True when the current chapter loaded successfully, has pages, and the last one is on screen.
     */
    public boolean isCurPageReady() {
        return currentPage != null && currentPage.state == PageState.SUCCESS && !currentPage.isEmpty()
                && (currentPage.getLastIndex() == getPageIndex());
    }

    /**
     * How selectPage picks the page: start gives the first, end the last, current the same index
     * clamped, and save the page holding book.lastPos.
     */
    enum LoadMode {
        start, end, current, save
    }

    public interface OnDataLoadListener {
        void onPageChanged(int i);

        void onProgressChanged(int fromChapterIndex, int toChapterIndex);

        void onChapterLoaded(String chapterTitle, boolean isEnd, boolean preserveCurPage);

        /**
         * The value returned here becomes the result of nextPage and prevPage when a flip stays
         * inside the chapter.
         */
        boolean onPageRequested(int pageIndex, boolean isLatestChanged);

        void onPageSizeChanged(int w, int h);

        void onPosChanged(int curY, int totalY);

        void onLoadMore();
    }

    /**
     * nextPage calls onFlipCancel, prevPage calls onFlipEnd, and revertFlip calls onFlipStart.
     */
    public interface OnCancelFlipListener {
        void onFlipStart();

        void onFlipCancel();

        void onFlipEnd();
    }

    /**
     * Thrown when a laid-out result does not match the current slot's chapter or size;
     * loadChapter's error handler answers it by loading again.
     */
    private static class InvalidChapterException extends Exception {

    }

    /**
     * The two fields are written together before each load and are read back only by
     * reloadForSizeChange.
     */
    private final class PendingLoad {
        Chapter catalog;
        LoadMode mode;
    }


    /**
     * Undoes the last move. On the first page with an index above lastIndex, the last move entered
     * this chapter forward, so the slots rotate back. On the last page with an index below
     * lastIndex, they rotate forward. Example: flipping from chapter 5's last page into chapter 6
     * leaves index 6 and lastIndex 5, so this returns to chapter 5 and its last page.
     */
    public void revertFlip() {
        if (currentPage == null) {
            return;
        }

        if ((getPageIndex() == 0) && (getChapterIndex() > lastIndex)) {
            moveBackward();
        } else if ((getPageIndex() == currentPage.getPageCount() - 1) && (getChapterIndex() < lastIndex)) {
            shiftForward();
        }

        curPage = lastPage;
        flipListener.onFlipStart();
    }
}
