/*
 * Runs offline downloads of a book's chapters and reports progress as Android Message objects
 * posted on the default EventBus. addTask records the book in pendingTasks, first loads the full
 * chapter directory through DirectoryApi when the given one is incomplete, then calls
 * startDownload. startDownload finds the chapters not yet in ChapterStorage on an io thread and
 * requests them in batches. It saves each returned chapter and shrinks the pending directory's
 * chapter list to report progress. Once every batch is handled, the task leaves pendingTasks and a
 * completion or failure message is posted; a fully successful download also puts the book on the
 * shelf.
 */
package com.pelsatra.reader.offline;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.ShelfChangeListener;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.exception.DirectoryLoadException;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.read.page.ContentCodec;
import com.pelsatra.reader.util.ActivityUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class OfflineDownloadManager {
    /**
     * Double-checked locking: volatile makes a fully built instance visible to other threads, and
     * the lock ensures only one is created.
     */
    private static volatile OfflineDownloadManager instance = null;
    private OfflineDownloadManager() {}

    public static OfflineDownloadManager getInstance() {
        if (instance == null) {
            synchronized (OfflineDownloadManager.class) {
                if (instance == null) {
                    instance = new OfflineDownloadManager();
                }
            }
        }
        return instance;
    }


    /**
     * Keyed by the book id as a decimal string; an entry lives from addTask until the download
     * completes, fails, or is found already done. The synchronized wrapper matters because the
     * io-thread batch step and the main-thread callbacks both read and write it.
     */
    Map<String, PendingDownload> pendingTasks = Collections.synchronizedMap(new HashMap<String, PendingDownload>());

    /**
     * Pairs the book to shelve after success with the directory whose chapter list shrinks as
     * chapters are saved.
     */
    static class PendingDownload {
        Book book;
        ChapterDirectory directory;
        PendingDownload(Book book, ChapterDirectory directory) {
            this.book = book;
            this.directory = directory;
        }
    }

    /**
     * Returns false for an empty id without querying the map.
     */
    public boolean isPending(@NonNull String bookId) {
        return !TextUtils.isEmpty(bookId) && pendingTasks.containsKey(bookId);
    }

    /**
     * Returns null when the id is empty or no download is pending for it.
     */
    public ChapterDirectory getDirectory(@NonNull String bookId) {
        if (TextUtils.isEmpty(bookId)) {
            return null;
        }
        PendingDownload pending = pendingTasks.get(bookId);
        return pending != null ? pending.directory : null;
    }



    /**
     * In both branches the book is marked pending before any loading starts, so isPending is true
     * at once; calling again for the same book replaces the entry and starts another pass.
     */
    public void addTask(@NonNull final Book book, final ChapterDirectory directory) {
        final String bookId = String.valueOf(book.id);
        // Only a directory for which isFullDirLoaded holds is used as is; otherwise the whole
        // directory is fetched first.
        if (directory != null && directory.isFullDirLoaded()) {
            ToastUtil.show(GlobalApp.getContext().getResources().getString(R.string.add_download_task));
            pendingTasks.put(bookId, new PendingDownload(book, directory));
            startDownload(bookId, directory);
        }
        else {
            ToastUtil.show(GlobalApp.getContext().getResources().getString(R.string.add_download_task));
            pendingTasks.put(bookId, new PendingDownload(book, directory));
            // On a good result the pending entry is replaced with the loaded directory before
            // startDownload, because progress updates look the directory up through getDirectory
            // and must find the same list being downloaded.
            DirectoryApi.loadDirectory(bookId, 0, -1, new Consumer<DirectoryResult>() {
                @Override
                public void accept(DirectoryResult directoryResult) throws Exception {
                    // A null or unsuccessful result is turned into DirectoryLoadException, which
                    // the error consumer below gives its own message.
                    if (directoryResult == null || !directoryResult.isSuccess()) {
                        throw new DirectoryLoadException();
                    }
                    pendingTasks.put(bookId, new PendingDownload(book, directoryResult.getDirectory()));
                    startDownload(bookId, directoryResult.getDirectory());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Drops the pending entry and posts a String array of the book id and a
                    // message, with the same what value the other failure paths use.
                    pendingTasks.remove(bookId);
                    String msg = throwable instanceof DirectoryLoadException ? "目录加载失败，请重试!" : "下载失败";
                    Message message = Message.obtain();
                    message.what = 2147483613;
                    message.obj = new String[]{bookId, msg};
                    EventBus.getDefault().post(message);
                }
            });
        }
    }

    /**
     * Returns the Disposable of the chapter scan only; the batch requests started from
     * onChapterListLoad are subscribed separately.
     */
    private Disposable startDownload(@NonNull final String bookId, @NonNull final ChapterDirectory directory) {
        // Receives on the main thread the chapters still missing from storage and turns them into
        // one request per batch.
        Consumer<List<Chapter>> onChapterListLoad = new Consumer<List<Chapter>>() {
            @Override
            public void accept(List<Chapter> chapters) throws Exception {
                if (chapters == null || chapters.isEmpty()) return;
                // request chapters in batches of 5
                List<List<Chapter>> group = ActivityUtil.split(chapters, 5);
                if (group == null || group.isEmpty()) return;
                Observable.fromIterable(group).observeOn(Schedulers.io()).flatMap(new Function<List<Chapter>, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(List<Chapter> chapters) throws Exception {
                        // Joins the batch's chapter ids with commas; e.g. ids 101, 102 and 103
                        // give "101,102,103".
                        StringBuilder sb = new StringBuilder();
                        for (int i=0; i<chapters.size(); i++) {
                            sb.append(chapters.get(i).id);
                            if (i < chapters.size() - 1) {
                                sb.append(",");
                            }
                        }
                        JSONObject param = JsonUtil.newObject();
                        // bookId came from String.valueOf(book.id), so converting it back yields
                        // the numeric id.
                        JsonUtil.put(param, "wid", Integer.valueOf(bookId));
                        JsonUtil.put(param, "cids", sb.toString());
                        Map<String, String> params = ApiClient.toParams(param);
                        // The same path string is used for signing and for the post, so changing
                        // one means changing both.
                        params = ApiClient.sign("/index/consume/pay_download", params);
                        return ApiClient.getInstance().post("/index/consume/pay_download", params);
                    }
                }).observeOn(Schedulers.io()).map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String s) throws Exception {
                        JSONObject jsonObject = JsonUtil.parse(s);
                        String serverNo = ServerHelper.handleServerNo(jsonObject);
                        // Only the server code SN000 makes a batch count as successful; any other
                        // code makes it report false, while SN000 with no ResultData array still
                        // reports true.
                        if ("SN000".equals(serverNo)) {
                            JSONArray list = JsonUtil.getArray(jsonObject, "ResultData");
                            if(list != null) {
                                List<Chapter> chapterList = new ArrayList<>();
                                for(int i=0; i<list.length();i++)
                                {
                                    JSONObject chapterData = list.optJSONObject(i);
                                    if (chapterData != null) {
                                        String content = JsonUtil.getString(chapterData, "content");
                                        int cId = JsonUtil.getInt(chapterData, "id");
                                        // Chapters with empty content are neither saved nor
                                        // removed from the pending list, so they stay counted as
                                        // remaining.
                                        if (!TextUtils.isEmpty(content)) {
                                            String decrypted = ContentCodec.unpack(ContentCodec.decode(content));
                                            String[] lines = decrypted.split("\n");
                                            StringBuilder builder = new StringBuilder();
                                            for(String value : lines) {
                                                // Each line of the unpacked text is prefixed with
                                                // two ideographic spaces and ends with a newline
                                                // before being stored.
                                                builder.append("　　").append(value).append("\n");
                                            }
                                            //写入内容
                                            ChapterStorage.save(bookId+"", String.valueOf(cId), builder.toString());
                                            System.gc();
                                            Chapter chapter = new Chapter();
                                            chapter.id = cId;
                                            chapterList.add(chapter);
                                        }
                                    }
                                }
                                // The directory is looked up again instead of using the parameter,
                                // so a task already removed from pendingTasks posts no further
                                // progress.
                                ChapterDirectory directory = getDirectory(bookId);
                                if (directory != null) {
                                    // Removing saved chapters from the shared live list makes its
                                    // size the count still remaining.
                                    directory.getData().removeAll(chapterList);
                                    Message message = Message.obtain();
                                    message.what = 2147483614;
                                    message.obj = bookId;
                                    // The downloaded count is the total minus the chapters still
                                    // in the list, clamped at 0; with 100 total and 95 left it
                                    // reports 5 of 100.
                                    message.arg1 = Math.max(0, directory.chapterCounts - directory.getData().size());
                                    message.arg2 = directory.chapterCounts;
                                    EventBus.getDefault().post(message);
                                }
                            }
                            return true;
                        }
                        return false;
                    }
                }).toList().flatMapObservable(new Function<List<Boolean>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> apply(final List<Boolean> booleans) throws Exception {
                        return Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                                // true only if every batch succeeded
                                boolean ok = true;
                                // Once a false is seen ok stays false; with no batches at all the
                                // result is true.
                                for (Boolean isOk : booleans) {
                                    if (!ok || !isOk) {
                                        ok = false;
                                    }
                                }
                                e.onNext(ok);
                                e.onComplete();
                            }
                        });

                    }
                }).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // Called once, after every batch response has been mapped; an error in any
                    // batch skips this and goes to onError instead.
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            // Removing first and checking the returned entry means the completion
                            // message and shelf add happen only if the task was still pending.
                            PendingDownload download = pendingTasks.remove(bookId);
                            if (download != null) {
                                //下载完成
                                Message message = Message.obtain();
                                message.what = 2147483612;
                                message.obj = bookId;
                                EventBus.getDefault().post(message);

                                final Book book = download.book;
                                // The book is added to the shelf only after a fully successful
                                // download and only if not already there; the toast appears only
                                // when the add reports success.
                                if (!BookShelfRepository.isOnShelf(Integer.valueOf(bookId))) {
                                    BookShelfRepository.addBookToShelf(book, new ShelfChangeListener() {
                                        @Override
                                        public void onChanged(boolean success) {
                                            if (success) {
                                                ToastUtil.show("加入书架成功");
                                            }
                                        }
                                    });
                                }
                            }
                        }
                        else {
                            // A single batch without SN000 fails the whole task even though other
                            // batches' chapters were already saved; a later addTask skips those
                            // through the storage check.
                            PendingDownload download = pendingTasks.remove(bookId);
                            if (download != null) {
                                //下载失败
                                Message message = Message.obtain();
                                message.what = 2147483613;
                                message.obj = new String[]{bookId, "下载失败"};
                                EventBus.getDefault().post(message);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Reports only if the task is still pending, so a task already ended by
                        // another path is not reported twice.
                        if (!isPending(bookId)) return;
                        pendingTasks.remove(bookId);
                        Message message = Message.obtain();
                        message.what = 2147483613;
                        message.obj = new String[]{bookId, "下载出错"};
                        EventBus.getDefault().post(message);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        };


        return Observable.create(new ObservableOnSubscribe<List<Chapter>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Chapter>> e) throws Exception {
                // Scans a copy of the chapter list, since the batch step shrinks the live list as
                // chapters are saved.
                List<Chapter> chapterList = new ArrayList<>(directory.getData());
                List<Chapter> needDownloadChapters = new ArrayList<>();
                for (Chapter chapter : chapterList) {
                    // Chapters already in storage are skipped, so a repeated download fetches only
                    // what is missing.
                    if (ChapterStorage.contains(bookId, chapter.id+"")) {
                        continue;
                    }
                    needDownloadChapters.add(chapter);
                }
                //有数据需要下载
                if (!needDownloadChapters.isEmpty()) {
                    //开始下载
                    Message message = Message.obtain();
                    message.what = 2147483611;
                    message.obj = bookId;
                    // The count already present: with 100 total and 30 missing, arg1 is 70 and
                    // arg2 is 100.
                    message.arg1 = Math.max(0, directory.chapterCounts - needDownloadChapters.size());
                    message.arg2 = directory.chapterCounts;
                    EventBus.getDefault().post(message);

                    e.onNext(needDownloadChapters);
                }
                else {
                    //已下载完毕
                    pendingTasks.remove(bookId);
                    // With nothing left to fetch the task was dropped from pendingTasks just
                    // above, and a what value different from the one sent after the batches is
                    // posted.
                    Message message = Message.obtain();
                    message.what = 2147483610;
                    message.obj = bookId;
                    EventBus.getDefault().post(message);
                }
                // Completes in both branches; when nothing was emitted, onChapterListLoad is never
                // called.
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(onChapterListLoad);
    }



}
