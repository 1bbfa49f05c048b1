/*
 * loadDirectory joins two sources: one observable reads dir.info, and another posts the window
 * request and parses the answer. concat with firstElement delivers the stored directory when there
 * is one and only otherwise the server's. parse writes a whole directory back through store so a
 * later call can be served from disk. readStored and store use the same path from
 * ChapterStorage.getDirectoryPath and Java serialization of ChapterDirectory.
 */
package com.pelsatra.reader.offline;

import android.text.TextUtils;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads a book's chapter directory: the whole directory from the book's "dir.info" when it is
 * stored there, otherwise the asked window from the server ("/index/work/chapter_list", data
 * {wid, start, count}; count -1 asks for every chapter). A whole directory from the server is
 * stored for next time; ChapterStorage.clearBook drops it when the book changes.
 */
public class DirectoryApi {

    public static final String PATH = "/index/work/chapter_list";

    /**
     * The result arrives on the main thread: a success with the directory, a failure for a server
     * error, or no_directory for a book without chapters. Errors of the request go to onError.
     */
    public static Disposable loadDirectory(final String bookId, final int start, final int count,
                                           Consumer<DirectoryResult> onSuccess, Consumer<Throwable> onError) {
        // Observable.create defers the file read until subscription, which happens on the io
        // scheduler chosen below.
        Observable<DirectoryResult> stored = Observable.create(new ObservableOnSubscribe<DirectoryResult>() {
            @Override
            public void subscribe(ObservableEmitter<DirectoryResult> emitter) throws Exception {
                // A stored whole directory answers any window; without one this completes empty
                // and the server answers.
                ChapterDirectory directory = readStored(bookId);
                if (directory != null && directory.isFullDirLoaded()) {
                    emitter.onNext(DirectoryResult.ofSuccess(bookId, directory));
                }
                emitter.onComplete();
            }
        });

        JSONObject data = JsonUtil.newObject();
        // A digit-only id is sent as a number, so "1024" becomes 1024. An empty or non-numeric id
        // is sent as the string it is. A digit string beyond int range makes Integer.valueOf throw
        // here, before any observable is subscribed.
        JsonUtil.put(data, "wid", !TextUtils.isEmpty(bookId) && TextUtils.isDigitsOnly(bookId) ? Integer.valueOf(bookId) : bookId);
        JsonUtil.put(data, "start", start);
        JsonUtil.put(data, "count", count);
        Observable<DirectoryResult> remote = ApiClient.getInstance()
                .post(PATH, ApiClient.buildParams(PATH, ApiClient.encode(data)))
                .map(new Function<String, DirectoryResult>() {
                    @Override
                    public DirectoryResult apply(String response) throws Exception {
                        return parse(bookId, response);
                    }
                });

        // RxJava's subscribe rejects a null consumer, so a missing error handler is replaced by
        // one that prints the stack trace.
        if (onError == null) {
            onError = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            };
        }
        // concat subscribes to remote only after stored completes without a value, and
        // firstElement then takes the first result. The work runs on the io scheduler, and both
        // consumers run on the main thread.
        return Observable.concat(stored, remote)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onSuccess, onError);
    }

    /**
     * Any server number other than SN000 goes to handleErrorCode and becomes a failure. A missing
     * or empty list gives no_directory. Entries that are not objects are skipped, so a list
     * holding only such entries also counts as no directory.
     */
    private static DirectoryResult parse(String bookId, String response) {
        JSONObject json = JsonUtil.parse(response);
        String code = ServerHelper.handleServerNo(json);
        if (!"SN000".equals(code)) {
            ApiClient.handleErrorCode(code);
            return DirectoryResult.ofFailure(bookId, "目录加载失败");
        }
        JSONObject resultData = JsonUtil.getObject(json, "ResultData");
        JSONArray array = JsonUtil.getArray(resultData, "list");
        List<Chapter> chapters = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = JsonUtil.getObjectAt(array, i);
            if (item == null) {
                continue;
            }
            Chapter chapter = new Chapter();
            chapter.id = JsonUtil.getInt(item, "id");
            chapter.title = JsonUtil.getString(item, "title");
            chapter.sort = JsonUtil.getInt(item, "sort");
            chapter.isVip = JsonUtil.getInt(item, "is_vip");
            chapters.add(chapter);
        }
        if (chapters.isEmpty()) {
            return DirectoryResult.ofNoDirectory(bookId, "暂无目录");
        }
        ChapterDirectory directory = ChapterDirectory.create(bookId, JsonUtil.optLong(resultData, "update_time"),
                chapters, JsonUtil.getInt(resultData, "counts"));
        // Only a directory that ChapterDirectory reports as whole is stored. A partial window is
        // returned but not kept.
        if (directory.isFullDirLoaded()) {
            store(bookId, directory);
        }
        return DirectoryResult.ofSuccess(bookId, directory);
    }

    private static ChapterDirectory readStored(String bookId) {
        File file = new File(ChapterStorage.getDirectoryPath(bookId));
        if (!file.isFile()) {
            return null;
        }
        // try-with-resources closes the stream on every path. A file holding some other type
        // yields null, the same as a missing file.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            Object value = in.readObject();
            return value instanceof ChapterDirectory ? (ChapterDirectory) value : null;
        } catch (Exception e) {
            // An unreadable file counts as none.
            e.printStackTrace();
            return null;
        }
    }

    private static void store(String bookId, ChapterDirectory directory) {
        File file = new File(ChapterStorage.getDirectoryPath(bookId));
        File parent = file.getParentFile();
        // The book folder may not exist yet if no chapter has been saved, so mkdirs creates it. A
        // failed write is only printed, and the caller still receives its success result.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(directory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
