/*
 * Wraps the outcome of a chapter directory load as one of three statuses, with a book id, an
 * optional message and, on success, the directory. The static factories set the fields directly.
 * The chained setters let callers change them afterwards, which is why isSuccess checks the
 * directory again instead of trusting the status alone.
 */
package com.pelsatra.reader.offline;

import com.pelsatra.reader.read.bean.Chapter;

import java.util.List;

public class DirectoryResult {
    private String bookId;
    private ChapterDirectory directory = null;
    private Status status;
    private String message;

    public ChapterDirectory getDirectory() {
        return directory;
    }

    public DirectoryResult setDirectory(ChapterDirectory directory) {
        this.directory = directory;
        return this;
    }

    public Status getStatus() {
        return status;
    }

    public DirectoryResult setStatus(Status status) {
        this.status = status;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public DirectoryResult setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getBookId() {
        return bookId;
    }

    public DirectoryResult setBookId(String bookId) {
        this.bookId = bookId;
        return this;
    }

    public enum Status {
        success,
        failed,
        no_directory
    }

    public static DirectoryResult ofSuccess(String bookId, ChapterDirectory directory) {
        DirectoryResult result = new DirectoryResult();
        // A null or empty directory is never reported as success; it becomes a failed result
        // carrying a fixed message.
        if (directory == null || directory.isEmpty()) {
            return ofFailure(bookId, "参数错误：目录为空");
        }
        result.bookId = bookId;
        result.status = Status.success;
        result.message = null;
        result.directory = directory;
        return result;
    }


    public static DirectoryResult ofFailure(String bookId, String message) {
        DirectoryResult result = new DirectoryResult();
        result.bookId = bookId;
        result.status = Status.failed;
        result.message = message;
        return result;
    }

    public static DirectoryResult ofNoDirectory(String bookId, String message) {
        DirectoryResult result = new DirectoryResult();
        result.bookId = bookId;
        result.status = Status.no_directory;
        result.message = message;
        return result;
    }

    /**
     * A result counts as successful only while its status is success and it still holds a
     * non-empty directory.
     */
    public boolean isSuccess() {
        return this.status == Status.success && this.directory != null && !this.directory.isEmpty();
    }

    /**
     * Returns null for any result that is not a success, so callers must check for null or call
     * isSuccess first.
     */
    public List<Chapter> getData() {
        return isSuccess() ? directory.getData() : null;
    }
}
