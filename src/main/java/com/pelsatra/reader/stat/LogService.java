/*
 * Queues analytics events, persists them through LogStore and uploads them in batches over HTTP.
 * After a successful start, two loops share a two-thread pool. itemSender takes items from
 * logQueue, saves each one and posts a marker string to markerQueue. uploadWorker takes markers
 * and uploads: a plain marker sends one batch only when at least batchSize rows are stored, while
 * a marker ending in ":true" sends every stored row in batches. Rows are deleted from the store
 * only after the server answers. Before start, or after a logout stops the loops, enqueue writes
 * items straight to the store.
 */
package com.pelsatra.reader.stat;

import io.reactivex.Observable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.pelsatra.reader.api.HttpService;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.database.LogStore;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.ActivityUtil;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.NetWorkUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class LogService {

    private static final String TAG = "b";

    /**
     * Number of rows in one upload; a plain marker uploads only when this many rows are stored.
     */
    private static int batchSize = 10;
    public static final int DEFAULT_BATCH_SIZE = 10;

    /**
     * Uid that upload rewrites: login-failure rows are set to it, and rows still carrying it get
     * the current uid.
     */
    static final String GUEST_UID = "0";

    private static volatile LogService instance;
    private static OkHttpClient httpClient;

    private static final String LOG_PREFIX = "log:";
    private static final String FORCE_SUFFIX = ":true";

    /**
     * Volatile because the main thread and both pool threads read and write these flags.
     */
    private volatile boolean started = false;
    private volatile boolean running = false;

    /**
     * Capacity 10. offer returns at once when the queue is full, and that item is then neither
     * queued nor saved.
     */
    private BlockingQueue<LogItem> logQueue;
    private BlockingQueue<String> markerQueue;
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * itemSender compares this by identity, so only the most recent forced item produces a forced
     * marker.
     */
    private LogItem lastForcedLog;


    private LogService() {
        // Registering here lets onBus receive the Message notifications that trigger start.
        EventBus.getDefault().register(this);
        httpClient = GlobalApp.getHttpClient();
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a half-built
     * instance.
     */
    public static LogService getInstance() {
        if (instance == null) {
            synchronized (LogService.class) {
                if (instance == null) {
                    instance = new LogService();
                }
            }
        }

        return instance;
    }

    /**
     * Runs on the main thread. All three message codes lead to the same start call, which decides
     * itself whether to proceed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message message) {
        // any of these notifications may allow the service to start
        if (message.what == 2147483624) {
            start();
        } else if (message.what == 2147483646) {
            start();
        } else if (message.what == 2147483609) {
            start();
        }
    }

    /**
     * The device-id and login checks run before the started check, so a call made too early only
     * returns and a later notification can retry. Every start after started was cleared builds new
     * queues and a new pool.
     */
    public void start() {      /// must start for once
        if (!AppStateUtil.isUtdidInited()) {
            LogUtil.log("UUID", "StaticsLogService init failed because UtdidUtil not inited");
            return;
        }

        if(UserAccount.isLoggedOut()){
            return;
        }

        LogUtil.log("UUID", "StaticsLogService init after UtdidUtil inited success");

        if (started) {
            return;
        }

        running = true;
        logQueue = new ArrayBlockingQueue<>(10);
        markerQueue = new ArrayBlockingQueue<>(10 * 3);
        // Two core threads hold exactly the two endless loops. Both tasks start threads directly,
        // so the two-slot work queue and its discard policy do not come into play.
        threadPoolExecutor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(2),
                new ThreadPoolExecutor.DiscardOldestPolicy());
        threadPoolExecutor.execute(itemSender);
        threadPoolExecutor.execute(uploadWorker);

        started = true;
        LogUtil.log("UUID", "StaticsLogService sync success");
        // One second after start, a plain marker is posted so rows stored before start are
        // uploaded if a full batch is waiting.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleFlush();
            }
        }, 1000);
    }

    private void scheduleFlush() {
        enqueueMarker(false);
    }

    /**
     * The marker text is "log:" plus the current millis, with ":true" added when forced, for
     * example "log:123:true". Only the suffix is read later. Markers are dropped while not started
     * or when all 30 slots are full.
     */
    private void enqueueMarker(boolean force) {
        if (started) {
            String marker = LOG_PREFIX + System.currentTimeMillis();
            if (force) {
                marker += FORCE_SUFFIX;
            }
            markerQueue.offer(marker);
        }
    }

    /**
     * Null items are ignored. Before start, the item is saved synchronously on the caller's thread
     * and no marker is posted.
     */
    private void enqueue(LogItem item, boolean force) {
        if (item == null) {
            return;
        }
        if (started) {
            if (force) {
                lastForcedLog = item;
            }
            logQueue.offer(item);
        } else {
            saveLog(item);
        }
    }

    public static void enqueue(LogItem item) {
        getInstance().enqueue(item, false);
    }

    public static void recordNow(LogItem item) {
        getInstance().enqueue(item, true);
    }

    public static void flushNow() {
        getInstance().enqueueMarker(true);
    }

    private static volatile HttpService logApi;

    /**
     * Built lazily with double-checked locking. The scalars converter makes responses arrive as
     * String, and the base URL can be overridden by the "log.host" system property.
     */
    private HttpService getApi() {
        if (logApi == null) {
            synchronized (LogService.class) {
                if (logApi == null) {
                    logApi = new Retrofit.Builder()
                            .baseUrl(System.getProperty("log.host", "https://log.example"))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(httpClient)
                            .build()
                            .create(HttpService.class);
                }
            }
        }

        return logApi;
    }

    /**
     * Saving comes before the marker, so the upload triggered by the marker can already see the
     * new row.
     */
    private Runnable itemSender = new Runnable() {
        @Override
        public void run() {
            while (running) {
                LogItem item = null;
                try {
                    item = logQueue.take();
                    saveLog(item);
                    if (lastForcedLog == item) {
                        enqueueMarker(true);
                    } else {
                        scheduleFlush();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (item != null) {
                        logQueue.remove(item);
                    }
                }
            }
        }
    };

    /**
     * While the user is logged out or the device id is not ready, this loop sleeps one second and
     * records an analytics event on each pass without taking markers, so markers wait in the
     * queue.
     */
    private Runnable uploadWorker = new Runnable() {
        @Override
        public void run() {
            while (running) {
                if (UserAccount.isLoggedOut() || !AppStateUtil.isUtdidInited()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    try {
                        MobclickAgent.onEvent(GlobalApp.getContext(), "evt_send_log_failed1");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                String marker = null;
                try {
                    marker = markerQueue.take();
                    LogUtil.log("UUID", "postLogItems log Thread:" + Thread.currentThread().getName());
                    // Only the ":true" suffix decides between a full flush and a single batch.
                    uploadPending(marker.endsWith(FORCE_SUFFIX));
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (marker != null) {
                        markerQueue.remove(marker);
                    }
                }
            }
        }
    };


    /**
     * With batchSize 10, 7 stored rows upload nothing and 10 rows upload one batch. A backlog of
     * 25 sends 10 and then 10 through the rescheduled markers, then stops with 5 left.
     */
    private void uploadPending(boolean force) {
        if (force) {
            uploadAll();
        } else {
            List<LogItem> pendingItems = loadLogs(batchSize);
            if (pendingItems != null && pendingItems.size() >= batchSize) {
                upload(pendingItems,true);
            }
        }
    }

    /**
     * Passes limit 0 to the store and splits the result into lists by batchSize.
     */
    private void uploadAll() {
        List<LogItem> itemList = loadLogs(0);
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        final List<List<LogItem>> logItemBatches = ActivityUtil.split(itemList, batchSize);
        itemList.clear();

        if (logItemBatches == null || logItemBatches.isEmpty())
            return;

        // Batches are sent with isReSchedule false, so a forced flush does not queue further plain
        // markers.
        Observable.fromIterable(logItemBatches).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                uploadBatch((List<LogItem>) o);
            }

            public void uploadBatch(List<LogItem> batch) {
                upload(batch, false);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * A logout seen here stops both loops and clears started, so a later start can rebuild the
     * service. Without a network the call returns early and the rows stay stored for a later
     * marker.
     */
    private void upload(List<LogItem> items, boolean isReSchedule) {
        // Logging out stops both loops, shuts down their pool and clears started, so start() can
        // run again. The posted message announces the stop.
        if (UserAccount.isLoggedOut()) {
            started = false;
            running = false;
            threadPoolExecutor.shutdownNow();
            Message message = Message.obtain(null, 2147483616);
            EventBus.getDefault().post(message);
            return;
        }

        if (NetWorkUtil.isNetworkAvailable(GlobalApp.getContext()) == false) {
            return;
        }

        LogUtil.log("UUID", "postLogs log Thread:" + Thread.currentThread().getName());

        // A row recorded under guest uid "0" and sent after login as uid 42 goes out as "42";
        // login-failure rows always go out as "0". The device id is refreshed on every row.
        String uid = UserAccount.getInstance().uid + "";
        for (int i = 0, count = items.size(); i < count; i++) {
            LogItem item = items.get(i);
            if (item.isLoginFailed()) {
                item.setUid(GUEST_UID);
            } else if (GUEST_UID.equals(item.getUid())) {
                item.setUid(uid);
            }

            item.setDevId(AppStateUtil.getDeviceId());
        }

        Map<String, String> map = new HashMap<>();
        // Gson serializes the LogItem fields directly rather than using toJson, so the posted JSON
        // may differ from toJson, which leaves out id and cuid.
        map.put("logs", new Gson().toJson(items));

        getApi().post("", map).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                handleResponse((String) o);
            }

            public void handleResponse(String response) {
                // Rows are deleted only on a successful response. On error the list is cleared but
                // the rows stay in the store for the next marker.
                deleteLogs(items);
                items.clear();
                if (isReSchedule) {
                    scheduleFlush();
                }
                LogUtil.log("UUID", "postLogs log Thread:" + Thread.currentThread().getName());
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                items.clear();
            }
        });
    }

    private void saveLog(LogItem item) {
        LogStore.getInstance().add(item);
    }

    private List<LogItem> loadLogs(long limit) {
        return LogStore.getInstance().query(limit);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    private void deleteLogs(List<LogItem> itemList) {
        LogStore.getInstance().delete(itemList);
    }

}
