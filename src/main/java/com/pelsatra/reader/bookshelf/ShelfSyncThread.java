/*
 * Runs shelf synchronization work on one background looper thread. Request methods queue message
 * codes, and SyncHandler sends each one to a job that uploads the local shelf, pulls shelf updates
 * and reading history, or pulls recommendations. Each job reads local state, builds signed
 * parameters with ApiClient and subscribes to a request. Its response handler writes the shelf or
 * history data, updates the SHELF_TIME preference and posts EventBus messages. Response handlers
 * may call requestPush and requestRecommend, which only queue more work, so one pull can lead to
 * an upload and a recommendation pull. startSync must run before any request is accepted, and
 * stopSync ends the queue.
 */
package com.pelsatra.reader.bookshelf;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.database.BookDao;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.offline.BookAssetImporter;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.SyncFlag;
import com.pelsatra.reader.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShelfSyncThread extends HandlerThread {
    /**
     * Message codes for SyncHandler. MSG_RESERVED is accepted but does nothing.
     */
    private static final int MSG_RESERVED = 101;
    private static final int MSG_PUSH = 102;
    private static final int MSG_RECOMMEND = 103;
    private static final int MSG_PULL = 104;

    private final int noneCode = -1;
    /**
     * stopSync sends quitCode, which makes SyncHandler clear its queue and stop the looper.
     */
    private final int quitCode = -2;

    /**
     * running gates the request methods together with handler and isAlive, so calls made before
     * startSync or after stopSync are dropped silently.
     */
    private boolean running = false;
    /**
     * volatile, so request methods on other threads see the handler set in startSync and cleared
     * in stopSync. They copy it to a local first, so a concurrent clear cannot null it between the
     * check and the send.
     */
    private volatile Handler handler = null;

    public ShelfSyncThread(){
        super("t_shelf_sync_service", 1);
    }

    protected void requestPush(){
        Handler h = handler;
        if (running && h != null && isAlive()) {
            h.sendEmptyMessage(MSG_PUSH);
        }
    }

    protected void requestPull(){
        Handler h = handler;
        if (running && h != null && isAlive()) {
            h.sendEmptyMessage(MSG_PULL);
        }
    }

    protected void requestRecommend(){
        Handler h = handler;
        if (running && h != null && isAlive()) {
            h.sendEmptyMessage(MSG_RECOMMEND);
        }
    }

    public void startSync(){
        if (!running) {
            running = true;
            // start() must come before getLooper, which waits until the new thread has prepared
            // its Looper and returns null if the thread is not alive.
            start();

            Looper looper = getLooper();
            if (looper != null) {
                // The handler is bound to this thread's Looper, so every handleMessage call runs
                // on the sync thread, one message at a time.
                handler = new SyncHandler(looper, this);
            }
        }
    }

    public void stopSync(){
        if (handler != null){
            // The quit message goes behind any messages already queued.
            handler.sendEmptyMessage(quitCode);
        }

        // Clearing handler and running together makes further requests drop even while the quit
        // message is still pending.
        handler = null;
        running = false;
    }

    /**
     * 处理 MSG_PUSH：上传本地书架到服务器
     */
    private void pushLocalShelf() {
        // An empty local shelf sends nothing.
        List<Book> localShelf = BookShelfRepository.getShelfBooks();
        if (localShelf.isEmpty()){
            return;
        }

        JSONArray array = JsonUtil.newArray();
        for (Book book : localShelf) {
            final JSONObject json = JsonUtil.newObject();
            JsonUtil.put(json, "wid", book.id);
            // Each book is sent with its id, chapter order, chapter id and position, its lastDate
            // as both add and read time, and its delete flag.
            JsonUtil.put(json, "sort", book.lastOrder);
            JsonUtil.put(json, "lastchapter", book.lastId);
            JsonUtil.put(json, "lastchapterpos", book.lastPos);
            JsonUtil.put(json, "addtime", book.lastDate);
            JsonUtil.put(json, "readtime", book.lastDate);
            JsonUtil.put(json, "deleteflag", book.delete);
            JsonUtil.append(array, json);
        }

        // The stored SHELF_TIME is sent with the upload. Pulls that apply server or recommended
        // data update it.
        int timestamp = PreferenceUtil.getInstance().getInt("SHELF_TIME");
        JSONObject json = JsonUtil.newObject();
        JsonUtil.put(json, "bookshelf", array);
        JsonUtil.put(json, "timestamp", timestamp);

        // The endpoint depends on UserAccount.isCuidEmpty(): the index path when it returns true,
        // the cloud path otherwise. pullShelfUpdate chooses its path the same way.
        String path = UserAccount.isCuidEmpty() ?
                        "/index/shelf/synchronize" : "/cloud/shelf/synchronize";

        Map<String, String> signedParams = ApiClient.buildParams(path, ApiClient.encode(json));
        ApiClient.getInstance().post(path, signedParams)
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String responseText) {
                        JSONObject dataJson = JsonUtil.parse(responseText);
                        String code = ServerHelper.handleServerNo(dataJson);
                        // Only SN000 with status 1 marks the shelf database as synced. Any other
                        // reply, including an error, changes nothing locally.
                        if ("SN000".equals(code)) {
                            JSONObject resultJson = JsonUtil.getObject(dataJson, "ResultData");
                            int status = JsonUtil.getInt(resultJson, "status");
                            if (status == 1) {
                                DatabaseManager.getShelfDatabase().markSynced();
                            }
                        }
                    }
                });
    }

    /**
     * 从服务器拉取历史数据，更新本地数据库
     */
    private void pullHistory(){
        // Always asks for the first 30 history entries, with no paging, unlike the activity's loop
        // of 20 per page.
        final JSONObject json = JsonUtil.newObject();
        JsonUtil.put(json, "page", 1);
        JsonUtil.put(json, "size", 30);
        String params = ApiClient.encode(json);
        Map<String, String> signedParams = ApiClient.buildParams("/index/user/user_history",
                params);
        ApiClient.getInstance().get("/index/user/user_history", signedParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onNext(String o) {
                        handleResponse(o);
                    }

                    public void handleResponse(String responseText) {
                        JSONObject dataJson = JsonUtil.parse(responseText);
                        String code = ServerHelper.handleServerNo(dataJson);
                        if ("SN000".equals(code)) {
                            JSONObject resultJson = JsonUtil.getObject(dataJson, "ResultData");
                            JsonUtil.getInt(resultJson, "nums");
                            JSONArray array = JsonUtil.getArray(resultJson, "booklist");
                            List<Book> newBooks = new ArrayList<>();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject object = JsonUtil.getObjectAt(array, i);
                                if (object != null) {
                                    Book book = new Book();
                                    book.id = JsonUtil.getInt(object, "wid");
                                    book.title = JsonUtil.getString(object, "title");
                                    book.cover = JsonUtil.getString(object, "h_url");
                                    book.author = JsonUtil.getString(object, "author");
                                    book.desc = JsonUtil.getString(object, "description");
                                    book.sort = JsonUtil.getString(object, "sort");
                                    book.wordCount = JsonUtil.getInt(object, "word_total");
                                    book.counts = JsonUtil.getInt(object, "counts");
                                    book.lastId = JsonUtil.getInt(object, "cid");
                                    // Same mapping as the activity: order 1 becomes lastOrder 0,
                                    // and order 0 gives -1, which is clamped to 0.
                                    book.lastOrder = JsonUtil.getInt(object, "order") - 1;
                                    book.lastOrder = Math.max(0, book.lastOrder);
                                    book.lastDate = JsonUtil.getInt(object, "readtime");
                                    book.from = 10;
                                    book.isfinish = JsonUtil.getInt(object, "is_finish");
                                    newBooks.add(book);
                                }
                            }

                            // An empty list writes and posts nothing. A non-empty one is saved and
                            // announced with what 2147483639.
                            if (!newBooks.isEmpty()) {
                                BookShelfDao.saveBooks(newBooks);

                                EventBus.getDefault().post(Message.obtain(null,
                                        2147483639));
                            }
                        } else {
                            ApiClient.handleErrorCode(code);
                            // onError is empty, so a failed code has no effect beyond
                            // handleErrorCode.
                            onError(new Throwable());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    /**
     * 从服务器拉取书架更新
     */
    private void pullShelfUpdate() {
        JSONObject json = JsonUtil.newObject();
        // Sends the stored SHELF_TIME, the value written by the last status-1 or status-2 reply,
        // import or recommendation save.
        JsonUtil.put(json, "timestamp", PreferenceUtil.getInstance().getInt("SHELF_TIME"));

        String path = UserAccount.isCuidEmpty() ?
                "/index/shelf/shelfupdate" : "/cloud/shelf/shelfupdate";

        Map<String, String> signedParams = ApiClient.buildParams(path, ApiClient.encode(json));
        ApiClient.getInstance().get(path, signedParams)
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiCallback() {

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String responseText) {
                        JSONObject dataJson = JsonUtil.parse(responseText);
                        String code = ServerHelper.handleServerNo(dataJson);
                        if ("SN000".equals(code)) {
                            final JSONObject resultJson = JsonUtil.getObject(dataJson,
                                    "ResultData");
                            final int status = JsonUtil.getInt(resultJson, "status");

                            boolean flag;
                            // Status 1 with at least one book replaces the local shelf with the
                            // server's list, and status 2 keeps the local shelf and pushes it. Any
                            // other status, and status 1 with an empty list, falls through to
                            // clearing the shelf.
                            if (status == 1) {
                                // Local books are read once and matched through contains and
                                // indexOf, which use Book's equals.
                                final List<Book> localBooks = BookShelfRepository.getRecentBooks();
                                final JSONArray shelfArray = JsonUtil.getArray(resultJson, "bookshelf");
                                final int timestamp = JsonUtil.getInt(resultJson, "timestamp");

                                final List<Book> newBooks = new ArrayList<>();

                                for (int i = 0; shelfArray != null && i < shelfArray.length(); i++) {
                                    final JSONObject object = JsonUtil.getObjectAt(shelfArray, i);
                                    // Every server entry becomes a Book with a from value of 3,
                                    // whether or not it is found locally.
                                    final Book book = new Book();
                                    book.id = JsonUtil.getInt(object, "wid");
                                    book.cover = JsonUtil.getString(object, "h_url");
                                    book.title = JsonUtil.getString(object, "title");
                                    book.author = JsonUtil.getString(object, "author");
                                    book.counts = JsonUtil.getInt(object, "chapterCounts");
                                    book.lastId = JsonUtil.getInt(object, "lastchapter");
                                    book.lastOrder = JsonUtil.getInt(object, "sort");
                                    book.lastPos = JsonUtil.getInt(object, "lastchapterpos");
                                    book.lastDate = JsonUtil.getInt(object, "readtime");
                                    book.from = 3;
                                    book.isfinish = JsonUtil.getInt(object, "status");

                                    if (localBooks.contains(book)) {
                                        Book stale = localBooks.get(localBooks.indexOf(book));
                                        if (stale != null) {
                                            // The stored word count is kept, as the server sends
                                            // none. Becomes 1 when the old flag was 1 or either count
                                            // differs. A book not found locally keeps its default.
                                            book.wordCount = stale.wordCount;
                                            book.update = (stale.update == 1 || book.counts != stale.counts ||
                                                    book.wordCount != stale.wordCount) ? 1 : 0;
                                        }
                                    }

                                    newBooks.add(book);
                                }

                                if (!newBooks.isEmpty()) {
                                    // 更新书架信息
                                    BookDao dbBook = DatabaseManager.getShelfDatabase();
                                    // The shelf table is cleared before saving, so books missing
                                    // from the server list disappear locally.
                                    dbBook.clearShelf();
                                    dbBook.saveBooks(newBooks);

                                    flag = false;
                                    // The asset import runs at most once, because needsImport is
                                    // switched off after the first attempt. flag keeps
                                    // importBooks' result and decides the follow-up requests.
                                    if (SyncFlag.getInstance().needsImport()) {
                                        flag = BookAssetImporter.importBooks(GlobalApp.getContext(), true);
                                        SyncFlag.getInstance().setNeedsImport(false);
                                    }
                                    // SHELF_TIME takes the server's timestamp rather than the
                                    // device clock, so the next push and pull send the server's
                                    // value.
                                    PreferenceUtil.getInstance().putInt("SHELF_TIME",
                                            timestamp);

                                    Message msg = Message.obtain();
                                    msg.what = 2147483643;
                                    // Posts a Message with what 2147483643 after the shelf
                                    // changes. The other branches and pullRecommend post the same
                                    // code.
                                    EventBus.getDefault().post(msg);

                                    // 导入了书籍时上传并拉取推荐
                                    if (flag) {
                                        requestPush();
                                        requestRecommend();
                                    }
                                    // Returns here so the clear-shelf path below is not reached.
                                    return;
                                }
                            } else if (status == 2) {
                                // Status 2 always pushes the local shelf but requests
                                // recommendations only when an import was due. Unlike status 1, it
                                // records the device time in SHELF_TIME.
                                flag = SyncFlag.getInstance().needsImport();
                                if (flag) {
                                    BookAssetImporter.importBooks(GlobalApp.getContext(), true);
                                    SyncFlag.getInstance().setNeedsImport(false);
                                }
                                PreferenceUtil.getInstance().putInt("SHELF_TIME",
                                        TimeUtil.now());

                                Message msg = Message.obtain();
                                msg.what = 2147483643;
                                EventBus.getDefault().post(msg);

                                // 同步到服务器
                                requestPush();
                                if (flag) {
                                    requestRecommend();
                                }
                                return;
                            }

                            // Reached for status 1 with an empty list and for any status other
                            // than 1 or 2. The shelf is cleared, and only when an import is due
                            // are SHELF_TIME, the event and the follow-up requests handled;
                            // otherwise nothing else happens.
                            BookShelfRepository.clearShelf();
                            if (SyncFlag.getInstance().needsImport()) {
                                flag = BookAssetImporter.importBooks(GlobalApp.getContext(), true);
                                SyncFlag.getInstance().setNeedsImport(false);

                                PreferenceUtil.getInstance().putInt("SHELF_TIME",
                                        TimeUtil.now());

                                Message msg = Message.obtain();
                                msg.what = 2147483643;
                                EventBus.getDefault().post(msg);

                                // 导入了书籍时上传
                                if (flag) {
                                    requestPush();
                                }
                                // Recommendations are pulled after any import, while the push
                                // depends on flag.
                                requestRecommend();
                            }
                        }
                    }
                });
    }

    private void pullRecommend(){
        // 未设置偏好时跳过
        if (GlobalApp.getUserAccount().preferSex <= 0){
            return;
        }

        Map<String, String> signedParams = ApiClient.buildParams("/index/recommend_v0200/shelf_first", "");
        ApiClient.getInstance().get("/index/recommend_v0200/shelf_first", signedParams)
                .subscribeOn(Schedulers.io())
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String responseText) {
                        JSONObject json = JsonUtil.parse(responseText);
                        String code = ServerHelper.handleServerNo(json);
                        if ("SN000".equals(code)) {
                            final JSONObject contentJson = JsonUtil.getObject(json, "ResultData");

                            final JSONArray array = JsonUtil.getArray(contentJson, "booklist");

                            final List<Book> newBooks = new ArrayList<>();
                            final int now = TimeUtil.now();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                final JSONObject object = JsonUtil.getObjectAt(array, i);
                                // Only entries whose advertise_type is 1 become books. The others
                                // are skipped but still use up an index i.
                                if (JsonUtil.getInt(object, "advertise_type") == 1) {
                                    Book book = new Book();
                                    book.id = JsonUtil.getInt(object, "wid");
                                    book.title = JsonUtil.getString(object, "title");
                                    book.cover = JsonUtil.getString(object, "h_url");
                                    book.author = JsonUtil.getString(object, "author");
                                    book.desc = JsonUtil.getString(object, "description");
                                    book.sort = JsonUtil.getString(object, "sort");
                                    book.isfinish = JsonUtil.getInt(object, "is_finish");
                                    // lastDate counts down from now by the entry's index, so
                                    // earlier entries sort as more recent. With now at 1000,
                                    // entries 0 and 2 get 1000 and 998.
                                    book.lastDate = now - i;
                                    book.from = 4;

                                    newBooks.add(book);
                                }
                            }

                            if (!newBooks.isEmpty()) {
                                // Recommended books are saved with a from value of 4, SHELF_TIME
                                // moves to the device time, and a push follows so the server
                                // receives them.
                                BookShelfRepository.saveBooks(newBooks);
                                PreferenceUtil.getInstance().putInt("SHELF_TIME",
                                        TimeUtil.now());

                                Message msg = Message.obtain();
                                msg.what = 2147483643;
                                EventBus.getDefault().post(msg);

                                // 上传更新
                                requestPush();
                            }
                        }
                    }
                });
    }

    /**
     * Runs on the sync thread's Looper, so the jobs below never start at the same time. Only their
     * network responses arrive on other threads.
     */
    private final class SyncHandler extends Handler {

        public SyncHandler(Looper looper, ShelfSyncThread worker) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PULL:
                    // A pull starts the shelf update and then the history request. Both only
                    // subscribe here, so their responses can arrive in either order.
                    pullShelfUpdate();
                    pullHistory();
                    break;

                case MSG_PUSH:
                    pushLocalShelf();
                    break;

                case MSG_RECOMMEND:
                    pullRecommend();
                    break;

                case quitCode:
                    try {
                        if (handler != null) {
                            handler.removeCallbacksAndMessages(null);
                        }
                        handler = null;

                        // quitSafely, available from API 18, lets messages that are already due
                        // finish before the looper stops. Older versions use quit, which drops
                        // them.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                            quitSafely();
                        } else {
                            quit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case MSG_RESERVED:
                default:
                    break;
            }
        }
    }
}
