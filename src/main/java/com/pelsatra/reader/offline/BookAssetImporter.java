/*
 * Walks each folder under the app's "book" assets and turns its info.json into a Book. It passes
 * the folder's other files to FileUtil.writeAsset along with paths from ChapterStorage. A folder
 * with a dir.info also produces a BookRecord, saved through the app's BookRecordDao using the
 * last_time and parent_sortid read from that folder's info.json. Parsed books go to the shelf
 * database in one batch at the end, but only when writeToDb is set; the file handling and record
 * saving happen either way.
 */
package com.pelsatra.reader.offline;

import android.content.Context;
import android.content.res.AssetManager;

import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.database.BookRecord;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookAssetImporter {
    /**
     * Returns true only when at least one info.json parsed and writeToDb is true; an unreadable
     * asset root, no parseable info files, or writeToDb false all give false.
     */
    public static boolean importBooks(Context context, boolean writeToDb) {
        AssetManager assetManager = context.getAssets();
        List<String> bookFolders = new ArrayList<>();
        try {
            // If listing the root fails, bookFolders stays empty, so the loop does nothing and the
            // method returns false.
            String[] files = assetManager.list("book");
            bookFolders.addAll(Arrays.asList(files));
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<Book> data = new ArrayList<>();
        for (String path : bookFolders) {
            try {
                // An IOException inside one folder skips the rest of that folder only; the loop
                // goes on with the next folder.
                String[] files = assetManager.list("book/" + path);
                List<String> bookContents = new ArrayList<>(Arrays.asList(files));
                // These defaults of 0 and -1 reach the BookRecord when the folder has no info.json
                // or its JSON fails to parse.
                long dir_last_time = 0;
                int parent_sortid = -1;
                if (bookContents.contains("info.json")) {
                    String info = FileUtil.readAsset(context, "book/" + path + "/info.json");
                    try {
                        Book book = new Book();
                        JSONObject jsonObject = new JSONObject(info);
                        book.id = JsonUtil.getInt(jsonObject, "id");
                        book.cover = JsonUtil.getString(jsonObject, "cover");
                        book.title = JsonUtil.getString(jsonObject, "title");
                        book.author = JsonUtil.getString(jsonObject, "author");
                        book.desc = JsonUtil.getString(jsonObject, "desc");
                        book.isfinish = JsonUtil.getInt(jsonObject, "isfinish");
                        book.sort = JsonUtil.getString(jsonObject, "sort");
                        book.counts = JsonUtil.getInt(jsonObject, "counts");
                        book.wordCount = JsonUtil.getInt(jsonObject, "wordCount");
                        book.recId = JsonUtil.getString(jsonObject, "recId");
                        book.from = JsonUtil.getInt(jsonObject, "from");
                        // Every imported book gets the fixed update value 2, not one read from the
                        // file.
                        book.update = 2;
                        book.parent_sortid = parent_sortid = JsonUtil.getInt(jsonObject, "parent_sortid");
                        // last_time is read as an int and widened to long.
                        dir_last_time = JsonUtil.getInt(jsonObject, "last_time");
                        LogUtil.log(("PackUtil#" + book));
                        data.add(book);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Handled after info.json so that the record picks up that folder's last_time and
                // parent_sortid.
                if (bookContents.contains("dir.info")) {
                    String dirInfo = ChapterStorage.getDirectoryPath(path);
                    FileUtil.writeAsset(context, "book/" + path + "/dir.info", dirInfo);
                    BookRecord record = BookRecord.create(path, dir_last_time, parent_sortid);
                    GlobalApp.getInstance().getBookRecordDao().save(record);
                }

                // Both metadata files are dropped from the list so only the remaining files go
                // through the per-file loop.
                bookContents.remove("info.json");
                bookContents.remove("dir.info");
                for (String fileName : bookContents) {
                    String content = ChapterStorage.getBookFilePath(path, fileName);
                    FileUtil.writeAsset(context, "book/" + path + "/" + fileName, content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!data.isEmpty() && writeToDb) {
            DatabaseManager.getShelfDatabase().saveBooks(data);
            return true;
        }
        return false;
    }

}
