package com.pelsatra.reader.offline;

import android.text.TextUtils;

import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.FileUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Chapter text kept on disk: one folder per book under the app's files ("books/<bookId>"), one
 * UTF-8 file per chapter named by the chapter id, plus the book's cached directory in "dir.info".
 * The text is stored ready to show (paragraphs indented, each ending in '\n').
 */
public class ChapterStorage {

    public static final String DIRECTORY_FILE = "dir.info";

    private static File rootDir() {
        return new File(GlobalApp.getContext().getFilesDir(), "books");
    }

    private static File bookDir(String bookId) {
        return new File(rootDir(), bookId);
    }

    private static File chapterFile(String bookId, String chapterId) {
        return new File(bookDir(bookId), chapterId);
    }

    /**
     * Stores the text of one chapter, replacing an earlier copy.
     */
    public static void save(String bookId, String chapterId, String text) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || text == null) {
            return;
        }
        File file = chapterFile(bookId, chapterId);
        // Written next to the file and renamed, so a reader never sees half a chapter.
        File temp = new File(file.getPath() + ".tmp");
        try {
            if (FileUtil.writeBytes(temp.getPath(), text.getBytes("utf-8"))) {
                if (!temp.renameTo(file)) {
                    FileUtil.writeBytes(file.getPath(), text.getBytes("utf-8"));
                    temp.delete();
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored text of the chapter; "" when it is not stored.
     */
    public static String read(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return "";
        }
        return FileUtil.readFile(chapterFile(bookId, chapterId).getPath(), "utf-8");
    }

    public static boolean contains(String bookId, String chapterId) {
        if (TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
            return false;
        }
        File file = chapterFile(bookId, chapterId);
        return file.isFile() && file.length() > 0;
    }

    /**
     * Drops everything stored for the book: its chapters and its cached directory.
     */
    public static void clearBook(String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        FileUtil.delete(bookDir(bookId));
    }

    /**
     * Where the book's directory file is kept (the place a bundled "dir.info" is copied to).
     */
    public static String getDirectoryPath(String bookId) {
        return bookFile(bookId, DIRECTORY_FILE).getPath();
    }

    /**
     * Where a file of the book is kept (the place a bundled chapter file is copied to).
     */
    public static String getBookFilePath(String bookId, String fileName) {
        return bookFile(bookId, fileName).getPath();
    }

    static File bookFile(String bookId, String fileName) {
        return new File(bookDir(bookId), fileName);
    }
}
