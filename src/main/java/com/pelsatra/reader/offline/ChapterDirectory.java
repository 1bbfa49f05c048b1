/*
 * Holds a book's chapter list together with an expected chapter total and a last-update time,
 * built either by create or by the chained setters. The list is one final instance that getData
 * hands out directly, so callers that change it, such as the download progress code that removes
 * saved chapters, change this directory.
 */
package com.pelsatra.reader.offline;

import com.pelsatra.reader.read.bean.Chapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChapterDirectory implements Serializable {
    private final List<Chapter> data = new ArrayList<>();
    public int chapterCounts = 0;
    public long last_updatetime = 0;
    private String bookId;


    /**
     * Needs a positive total and at least that many chapters; e.g. a total of 120 with 80 loaded
     * is false, and a total of 0 is false whatever the list holds.
     */
    public boolean isFullDirLoaded() {
        return data.size() >= chapterCounts && chapterCounts > 0;
    }
    public ChapterDirectory() {
    }


    /**
     * Copies into the existing list rather than replacing it, so lists already taken from getData
     * see the new contents.
     */
    public ChapterDirectory setData(List<Chapter> data) {
        this.data.clear();
        this.data.addAll(data);
        return this;
    }

    public long getLast_updatetime() {
        return last_updatetime;
    }

    public ChapterDirectory setLast_updatetime(long last_updatetime) {
        this.last_updatetime = last_updatetime;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public ChapterDirectory setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public void setChapterCounts(int chapterCounts) {
        this.chapterCounts = chapterCounts;
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }


    public List<Chapter> getData() {
        return this.data;
    }


    public static ChapterDirectory create(String bookId, long lastUpdateT, List<Chapter> chapterList, int chapterCounts) {
        ChapterDirectory dir = new ChapterDirectory();
        if (chapterList != null) {
            // A null chapterList leaves the directory with an empty list.
            dir.data.addAll(chapterList);
        }
        dir.last_updatetime = lastUpdateT;
        dir.bookId = bookId;
        dir.chapterCounts = chapterCounts;
        return dir;

    }

}
