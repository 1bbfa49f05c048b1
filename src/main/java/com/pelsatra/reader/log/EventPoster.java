/*
 * Buffers analytics event records on the device and uploads them to a log server in batches. Once
 * init has run, save and saveImmediately hand a record to a bounded in-memory queue. A save thread
 * writes each record to the local database through the ORMLite DAO and then queues a string
 * trigger. A post thread takes each trigger and uploads either every stored row or one full batch
 * of the oldest rows, deleting rows only after the server answers. Before init succeeds, records
 * are written to the database on the caller's thread and nothing is sent.
 */
package com.pelsatra.reader.log;

import io.reactivex.Observable;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.j256.ormlite.dao.Dao;
import com.pelsatra.reader.api.HttpService;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.rx.BaseObserver;
import com.pelsatra.reader.db.DatabaseHelper;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.ActivityUtil;
import com.pelsatra.reader.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class EventPoster {

    private final static String TAG = "b";


    /**
     * Capacity of the record queue, a third of the trigger queue's capacity, and the starting
     * batch size, so the default batch is 10 rows.
     */
    public static final int LOG_CAPACITY = 10;

    private static volatile EventPoster instance;



    /**
     * 0，表示访客
     */
    final static String GUEST_UID = "0";

    /**
     * Set once init has started both worker threads. While it is false, offerTrigger ignores calls
     * and saveLog writes synchronously, because the queues do not exist yet.
     */
    private boolean initialized = false;
    private boolean running = false;
    /**
     * Record most recently passed to saveImmediately; saveTask compares each record it takes to
     * this one by identity to decide between a full upload and a batch check.
     */
    private ShelfEvents lastLog;
    private BlockingQueue<ShelfEvents> logQueue;
    private BlockingQueue<String> sendQueue;
    /**
     * A trigger reads "log:" plus the current time in milliseconds, with the suffix appended when
     * everything stored should be uploaded; postTask looks only at the suffix.
     */
    private static final String TRIGGER_PREFIX = "log:";
    private static final String TRIGGER_SUFFIX = ":true";


    private static volatile HttpService logApi;
    private static OkHttpClient httpClient;
    /**
     * Row count per upload; a trigger without the suffix sends nothing until at least this many
     * rows are stored.
     */
    private static int batchSize = LOG_CAPACITY;

    /**
     * Registering here lets onBus receive Message events from the default EventBus; the shared
     * OkHttpClient captured here is later handed to Retrofit in getLogApi.
     */
    private EventPoster() {
        EventBus.getDefault().register(this);
        httpClient = GlobalApp.getHttpClient();
    }

    public static EventPoster getInstance() {
        if (null == instance) {
            synchronized (EventPoster.class) {
                if (null == instance) {
                    instance = new EventPoster();
                }
            }
        }

        return instance;
    }

    /**
     * Both message codes lead to init, which returns early once it has run, so repeated messages
     * start no extra threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message msg) {
        if (msg.what == 2147483624) {
            init();

        } else if (msg.what == 2147483646) {
            init();
        }
    }


    /**
     * 启动日志线程
     */
    public void init() {

        // These early returns leave initialized false, so a later bus message can retry once the
        // device id is ready or a user is signed in.
        if (!AppStateUtil.isUtdidInited()) {
            LogUtil.log("UUID","StaticsLogService init failed because UtdidUtil not inited");
            return;
        }

        // While logged out, no threads start and saveLog writes straight to the database.
        if (UserAccount.isLoggedOut()) {
            return;
        }

        LogUtil.log("UUID","StaticsLogService init after UtdidUtil inited success");

        if (initialized) {
            return;
        }

        // Must be true before the tasks start, because each loop exits as soon as it reads false.
        running = true;

        logQueue = new ArrayBlockingQueue<>(LOG_CAPACITY);
        // Triggers carry no data and each one rereads the database, so when 30 are pending a
        // dropped offer loses no rows.
        sendQueue = new ArrayBlockingQueue<>(LOG_CAPACITY * 3);

        //保存日志
        Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "static-log-service#save");
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        }).execute(saveTask);

        //发送日志
        Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "static-log-service#post");
                t.setPriority(Thread.MIN_PRIORITY);
                return t;
            }
        }).execute(postTask);

        initialized = true;

        LogUtil.log("UUID","StaticsLogService sync success");

        // One second after start, a batch check runs so rows stored before init, including those
        // written synchronously, are uploaded once a full batch exists.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerPostCheck();
            }
        }, 1000);
    }


    private void triggerPostCheck() {
        offerTrigger(false);
    }


    /**
     * 发送日志任务
     */
    private Runnable postTask = new Runnable() {
        // Runs on the post thread. take blocks until a trigger arrives, and any exception from an
        // upload is printed before the loop moves to the next trigger.
        @Override
        public void run() {
            while (running) {
                // Posting pauses while logged out or while the device id is not ready, and the loop
                // then sleeps one second per round.
                if (!UserAccount.isLoggedOut() && AppStateUtil.isUtdidInited()) {
                    String trigger = null;
                    try {
                        trigger = sendQueue.take();
                        boolean sync = trigger.endsWith(TRIGGER_SUFFIX);
                        handleTrigger(sync);


                    } catch (InterruptedException e) {
                        LogUtil.error(TAG, e.getMessage());

                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        if (trigger != null) {
                            // take already removed the head, so this only drops another queued
                            // trigger with the same text, such as one created in the same
                            // millisecond.
                            sendQueue.remove(trigger);
                        }
                    }
                } else {
                    // 未就绪时等待并上报
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Each idle second also reports an event through MobclickAgent, wrapped so a
                    // failure there cannot end the loop.
                    try {
                        MobclickAgent.onEvent(GlobalApp.getContext(), "evt_send_log_failed1");
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * A full trigger skips the query because postAllLogs loads everything itself. Otherwise the
     * oldest batchSize rows are loaded: with 12 stored rows and batchSize 10, the ten lowest ids
     * are sent, and with 7 stored rows nothing is sent.
     */
    private void handleTrigger(boolean sync) {
        postIfReady(sync, sync ? null : loadLogs(batchSize));
    }

    /**
     * 存储本地任务
     */
    private Runnable saveTask = new Runnable() {
        // Runs on the save thread; each record is inserted before its trigger is queued, so the
        // post thread finds it in the database.
        @Override
        public void run() {
            while (running) {
                ShelfEvents log = null;
                try {
                    log = logQueue.take();
                    persistLog(log);

                    if (lastLog == log) {
                        offerTrigger(true);  // 立即发送
                    } else {
                        triggerPostCheck();
                    }
                } catch (InterruptedException e) {
                    LogUtil.error(TAG, e.getMessage());

                } finally {
                    if (log != null) {
                        logQueue.remove(log);
                    }
                }
            }
        }
    };

    private void offerTrigger(boolean shouldPostAll) {
        // Before init the trigger queue is null, so triggers are dropped rather than queued.
        if (!initialized) {
            return;
        }

        String trigger =  TRIGGER_PREFIX + System.currentTimeMillis();
        if (shouldPostAll) {
            trigger += TRIGGER_SUFFIX;
        }
        sendQueue.offer(trigger);
    }

    /**
     * Null records are ignored. After init, offer does not block, so when ten records are already
     * waiting the record is not queued. lastLog is set before the offer so saveTask sees it when
     * it takes this record.
     */
    private void saveLog(ShelfEvents log, boolean isLastLog) {
        if (log == null) {
            return;
        }

        if (initialized) {
            LogUtil.log("UUID","保存日志到本地DB1："+log.getPfp());
            if (isLastLog) {
                lastLog = log;
            }
            logQueue.offer(log);
        } else {
            LogUtil.log("UUID","保存日志到本地DB2："+log.getPfp());
            persistLog(log);
        }
    }


    public static void save(ShelfEvents log) {
        getInstance().saveLog(log, false);
    }

    /**
     * Stores the record and, once the save thread has inserted it, requests an upload of every
     * stored row.
     */
    public static void saveImmediately(ShelfEvents log) {
        getInstance().saveLog(log, true);
    }

    /**
     * Requests an upload of every stored row; does nothing before init.
     */
    public static void triggerPost() {
        getInstance().offerTrigger(true);
    }

    /**
     * Builds the service once. The base URL comes from the "log.host" system property with a
     * built-in default, the scalars converter makes responses plain strings, and the RxJava2
     * adapter makes post return an Observable.
     */
    private HttpService getLogApi() {
        if (logApi == null) {
            synchronized (EventPoster.class) {
                if (logApi == null) {
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl(System.getProperty("log.host", "https://logv1.reader.example"))
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(httpClient)
                            .build();
                    logApi = retrofit.create(HttpService.class);
                }
            }
        }

        return logApi;
    }

    /**
     * When all is true, entities is ignored. Otherwise a null or short list means too few stored
     * rows, and nothing is posted.
     */
    private void postIfReady(boolean all, final List<ShelfEvents> entities) {
        if (all) {
            LogUtil.log("UUID","postAllLogs log Thread:" + Thread.currentThread().getName());
            postAllLogs();
        } else {
            if (entities == null || entities.size() < batchSize) { // 不足一批时暂不发送
                return;
            }
            postLogs(entities);
            LogUtil.log("UUID", "postLogItems Thread:" + Thread.currentThread().getName());
        }
    }

    private void postAllLogs() {
        final List<ShelfEvents> logItems = loadAllLogs();
        if (logItems == null || logItems.isEmpty()) {
            return;
        }

        // Each batch goes in its own request and each success deletes only that batch, so a failed
        // request leaves just its own rows for a later trigger.
        List<List<ShelfEvents>> batchLogs = ActivityUtil.split(logItems, batchSize);
        if (batchLogs == null || batchLogs.isEmpty()) {
            return;
        }

        Observable.fromIterable(batchLogs)
                .subscribe(new BaseObserver() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onNext(Object o) {
                        postBatch((List<ShelfEvents>) o);
                    }

                    public void postBatch(List<ShelfEvents> entities) {
                        postLogs(entities);
                    }
                 });
    }

    /**
     * Rows flagged by isLoginFailed are sent with the guest uid, and rows saved as a guest get the
     * current account's uid. devId is replaced with the current device id. These changes touch
     * only the in-memory objects, not the stored rows.
     */
    private void postLogs(final List<ShelfEvents> entities) {
        // 更新并设置UID
        JSONArray logsToPost = new JSONArray();
        String activeUid = "" + UserAccount.getInstance().uid;
        for (ShelfEvents entity : entities) {
            if (entity.isLoginFailed()) {
                entity.setUid(GUEST_UID);
            } else if (entity.getUid().equals(GUEST_UID)) {
                entity.setUid(activeUid);
            }
            entity.setDevId(AppStateUtil.getDeviceId());
            logsToPost.put(entity.toJson());
        }

        Map<String, String> params = new HashMap<>();
        params.put("logs", logsToPost.toString());

        // The adapter built by create() makes the request on the subscribing thread, here the post
        // thread, with the batch as one form field holding a JSON array.
        getLogApi().post("", params)
                .subscribe(new BaseObserver() {
                    @Override
                    public void onNext(Object o) {
                        onPosted((String) o);
                    }

                    public void onPosted(String response) {
                        //成功回调删除缓存的数据
                        deleteLogs(entities);
                        // Deletion uses the ids these entities got when inserted, so rows stored
                        // during the upload are kept.
                        LogUtil.log("UUID", "postLogs ok and deleteLogItems Thread:" + Thread.currentThread().getName());
                        // Queues another check, so a backlog larger than one batch drains batch by
                        // batch; after a failed post the rows wait for the next trigger.
                        triggerPostCheck();
                    }
                });
    }

    /**
     * ORMLite's create writes the generated id back into the entity, which deleteLogs later needs.
     * On an SQL error the message is logged and the record is not stored.
     */
    private void persistLog(ShelfEvents entity) {

        Dao<ShelfEvents, Integer> dao = DatabaseHelper.getInstance().getDao();
        if (dao == null || entity == null) {
            return;
        }

        try {
            dao.create(entity);
        } catch (SQLException e) {
            LogUtil.error("getLogItems exception = " + e.getMessage());
        }
    }

    /**
     * Returns the oldest rows first by ascending id, at most limit of them. A missing DAO or an
     * SQL error returns null, which postIfReady treats as too few rows.
     */
    private List<ShelfEvents> loadLogs(long limit) {
        Dao<ShelfEvents, Integer> dao = DatabaseHelper.getInstance().getDao();
        if (dao == null) {
            return null;
        }

        List<ShelfEvents> logs = null;
        try {
            logs = dao.queryBuilder().orderBy("id", true).limit(limit).query();
        } catch (SQLException e) {
            LogUtil.error("getLogItems exception = " + e.getMessage());
        }

        return logs;
    }

    private List<ShelfEvents> loadAllLogs() {
        Dao<ShelfEvents, Integer> dao = DatabaseHelper.getInstance().getDao();
        if (dao == null) {
            return null;
        }

        List<ShelfEvents> logs = null;
        try {
            logs = dao.queryBuilder().orderBy("id", true).query();
        } catch (SQLException e) {
            LogUtil.error("getLogItems exception = " + e.getMessage());
        }

        return logs;
    }

    private void deleteLogs(List<ShelfEvents> logs) {
        Dao<ShelfEvents, Integer> dao = DatabaseHelper.getInstance().getDao();
        if (dao == null || logs == null || logs.isEmpty()) {
            return;
        }

        // Failures are swallowed, so undeleted rows are loaded and sent again by a later trigger.
        try {
            dao.delete(logs);
        } catch (SQLException e) {
            // ignore
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            EventBus.getDefault().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finalize();
    }

}
