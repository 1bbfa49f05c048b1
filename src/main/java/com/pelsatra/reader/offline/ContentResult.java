/*
 * Results are made through success, empty or failure, each starting from create with the book,
 * chapter and recommendation id. Only success sets the flag and the content. Empty and failure
 * both answer false to isSuccess; they differ only in getMessage, which is null for empty and the
 * given text for a failure.
 */
package com.pelsatra.reader.offline;

import com.pelsatra.reader.read.bean.Chapter;

/**
 * Outcome of buying/fetching one chapter's text ahead of reading it. A success carries the text
 * as it was stored in ChapterStorage.
 */
public class ContentResult {
    private int bookId;
    private Chapter chapter;
    private String recId;
    private String content;
    private boolean success;
    private String message;

    public static ContentResult success(int bookId, Chapter chapter, String recId, String content) {
        ContentResult result = create(bookId, chapter, recId);
        result.success = true;
        result.content = content;
        return result;
    }

    public static ContentResult empty(int bookId, Chapter chapter, String recId) {
        return create(bookId, chapter, recId);
    }

    /**
     * There is no status field here, so a caller can tell a failure from an empty result only by a
     * non-null message.
     */
    public static ContentResult failure(int bookId, Chapter chapter, String recId, String message) {
        ContentResult result = create(bookId, chapter, recId);
        result.message = message;
        return result;
    }

    private static ContentResult create(int bookId, Chapter chapter, String recId) {
        ContentResult result = new ContentResult();
        result.bookId = bookId;
        result.chapter = chapter;
        result.recId = recId;
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getContent() {
        return content;
    }

    public Chapter getChapter() {
        return chapter;
    }

    public String getMessage() {
        return message;
    }
}
