/*
 * Owns one process-wide ShelfSyncThread and forwards push, pull and recommend requests to it
 * through static methods. The first call to any of these creates the singleton, registers it with
 * EventBus and starts the thread. After that, each request only queues a message on that thread.
 */
package com.pelsatra.reader.bookshelf;

import android.os.Message;

import com.pelsatra.reader.offline.ShelfLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书架同步管理器
 *
 * - 上传本地书架
 * - 拉取书架更新与阅读历史
 * - 拉取书架推荐
 */
public class ShelfSyncManager {
    /**
     * Set by startService before the instance is published. Each do method skips its request when
     * this is null.
     */
    ShelfSyncThread syncThread;

    /**
     * 单例，首次创建时启动同步线程
     * @return 单例
     */
    private static ShelfSyncManager getInstance() {
        // Double-checked locking on ShelfLock.class. The manager is started before it is written
        // to the volatile field, so another thread never sees a manager whose thread has not been
        // started.
        if (instance == null) {
            synchronized (ShelfLock.class) {
                if (instance == null) {
                    ShelfSyncManager manager = new ShelfSyncManager();
                    manager.startService();
                    instance = manager;
                }
            }
        }

        return instance;
    }

    /**
     * Creates and starts the manager without queuing any work.
     */
    public static void ensureStarted() {
        getInstance();
    }

    public static void warmUp() {}

    public static void pushShelf() {
        ShelfSyncManager manager = getInstance();
        if (manager != null){
            manager.doPush();
        }
    }

    public static void pullShelf() {
        ShelfSyncManager manager = getInstance();
        if (manager != null){
            manager.doPull();
        }
    }

    public static void recommendShelf() {
        ShelfSyncManager manager = getInstance();
        if (manager != null){
            manager.doRecommend();
        }
    }

    private static volatile ShelfSyncManager instance;

    private void doPush() {
        if (syncThread != null){
            syncThread.requestPush();
        }
    }

    private void doPull() {
        if (syncThread != null){
            syncThread.requestPull();
        }
    }

    private void doRecommend(){
        if (syncThread != null){
            syncThread.requestRecommend();
        }
    }

    // EventBus 事件订阅
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventBus(Message msg) {

    }

    /**
     * 私有构造
     */
    private ShelfSyncManager(){}

    private void startService() {
        // EventBus.register needs at least one @Subscribe method on the class, and onEventBus
        // provides it.
        EventBus.getDefault().register(this);

        syncThread = new ShelfSyncThread();
        // startSync returns once the thread's Looper exists and the handler is set, so requests
        // made right after creation can be queued.
        syncThread.startSync();
    }

    private void stopService() {
        EventBus.getDefault().unregister(this);

        if (syncThread != null) {
            syncThread.stopSync();
        }
        syncThread = null;
    }
}
