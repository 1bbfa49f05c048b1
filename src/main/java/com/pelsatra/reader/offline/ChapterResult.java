/*
 * Results are built only through success, empty and failure. All three start from create with the
 * book, chapter and recommendation id; success then adds pages and failure adds a message. Readers
 * branch on isSuccess, isSilent and isFailed. A success built with null pages answers false to all
 * three tests.
 */
package com.pelsatra.reader.offline;

import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.read.bean.ChapterPages;

/**
 * Outcome of loading one chapter for the reader. Only a success carries laid-out pages; an empty
 * result (the server had no text for the chapter) is reported silently, a failure with its
 * message.
 */
public class ChapterResult {
    private int bookId;
    private Chapter chapter;
    private ChapterPages pages;
    private String recId;
    private Status status;
    private String message;

    public enum Status {
        success,
        empty,
        failed
    }

    public static ChapterResult success(int bookId, Chapter chapter, ChapterPages pages, String recId) {
        ChapterResult result = create(bookId, chapter, recId, Status.success);
        result.pages = pages;
        return result;
    }

    public static ChapterResult empty(int bookId, Chapter chapter, String recId) {
        return create(bookId, chapter, recId, Status.empty);
    }

    /**
     * message is set only here, so getMessage returns null for success and empty results.
     */
    public static ChapterResult failure(int bookId, Chapter chapter, String recId, String message) {
        ChapterResult result = create(bookId, chapter, recId, Status.failed);
        result.message = message;
        return result;
    }

    private static ChapterResult create(int bookId, Chapter chapter, String recId, Status status) {
        ChapterResult result = new ChapterResult();
        result.bookId = bookId;
        result.chapter = chapter;
        result.recId = recId;
        result.status = status;
        return result;
    }

    public boolean isSuccess() {
        // Requiring pages means a caller that checks isSuccess before getPages never gets null.
        return status == Status.success && pages != null;
    }

    public boolean isSilent() {
        return status == Status.empty;
    }

    public boolean isFailed() {
        return status == Status.failed;
    }

    public ChapterPages getPages() {
        return pages;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public String getMessage() {
        return message;
    }

    public int getBookId() {
        return bookId;
    }

    public String getRecId() {
        return recId;
    }
}
