package com.pelsatra.reader.read.bean;

import com.pelsatra.reader.read.constant.PageState;

import java.util.ArrayList;
import java.util.List;

/**
 * One chapter laid out into pages for one view size. Placeholders (loading, failure, no catalog)
 * carry no size, so they never match a size; equality is by chapter, so a placeholder equals the
 * laid-out result of the same chapter.
 */
public class ChapterPages {
    private static final int NO_SIZE = -1;

    public PageState state = PageState.LOADING;
    public final List<Page> pages = new ArrayList<>();
    public String title;

    private final Chapter chapter;
    private final int width;
    private final int height;

    private ChapterPages(Chapter chapter, int width, int height) {
        this.chapter = chapter;
        this.width = width;
        this.height = height;
        this.title = chapter != null ? chapter.title : null;
    }

    /**
     * A placeholder for the chapter (or for no chapter), laid out for no size.
     */
    public static ChapterPages create(Chapter chapter) {
        return new ChapterPages(chapter, NO_SIZE, NO_SIZE);
    }

    /**
     * Like create, starting with the given pages when there are any.
     */
    public static ChapterPages createWith(Chapter chapter, List<Page> pages) {
        ChapterPages chapterPages = create(chapter);
        if (pages != null) {
            chapterPages.pages.addAll(pages);
        }
        return chapterPages;
    }

    /**
     * The page shown when the catalog could not be loaded.
     */
    public static ChapterPages createEmpty() {
        ChapterPages chapterPages = create(null);
        chapterPages.state = PageState.DIR_LOAD_FAIELD;
        return chapterPages;
    }

    /**
     * Pages of the chapter laid out for a width and height in px.
     */
    public static ChapterPages createSized(Chapter chapter, int width, int height) {
        return new ChapterPages(chapter, width, height);
    }

    public Chapter getChapter() {
        return chapter;
    }

    /**
     * Null for an index outside the pages.
     */
    public Page getPage(int index) {
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    public int getPageCount() {
        return pages.size();
    }

    public int getLastIndex() {
        return pages.size() - 1;
    }

    public boolean isEmpty() {
        return pages.isEmpty();
    }

    /**
     * The closing page of the chapter, under whose text the chapter-end ad goes.
     */
    public Page getLastPage() {
        return getPage(getLastIndex());
    }

    /**
     * The opening page of the chapter.
     */
    public Page getFirstPage() {
        return getPage(0);
    }

    public boolean isSizeMatched(int width, int height) {
        return this.width != NO_SIZE && this.width == width && this.height == height;
    }

    /**
     * True only for the same chapter laid out for this size.
     */
    public boolean matches(Chapter chapter, int width, int height) {
        return this.chapter != null && this.chapter.equals(chapter) && isSizeMatched(width, height);
    }

    public void release() {
        for (Page page : pages) {
            if (page != null) {
                page.release();
            }
        }
        pages.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChapterPages)) {
            return false;
        }
        ChapterPages other = (ChapterPages) o;
        return chapter != null && chapter.equals(other.chapter);
    }

    @Override
    public int hashCode() {
        return chapter != null ? chapter.hashCode() : 0;
    }
}
