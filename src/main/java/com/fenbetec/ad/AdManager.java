/*
 * Keeps the ad strategies for each ad position in memory, fetches them from the server and mirrors
 * them to a JSON file under the app's files dir. The singleton waits for EventBus messages before
 * it creates the cache dir and starts a HandlerThread worker. The worker first loads the file, or
 * fetches if the file is unusable. It then runs a check every 5 s that fetches once the sync
 * interval has passed or the day has changed. Each fetch builds new strategies, merges state from
 * the old ones, swaps the shared list under the instance lock, posts EventBus messages for each
 * position and rewrites the file.
 */
package com.fenbetec.ad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
    /**
     * Set once by initialize to the ".cache" dir under the app's files dir. It stays null until
     * initialization gets past the device-id check, so getCacheFilePath depends on initialize
     * having run.
     */
    public static String cachePath;
    private static volatile AdManager instance;
    /**
     * The live strategies read by the lookups. Every read and write of this list happens while
     * holding the AdManager instance lock, and a fetch replaces its whole content in one locked
     * step.
     */
    private final List<AdStrategy> adStrategies = new ArrayList<>();
    private final List<AdStrategy> pendingStrategies = new ArrayList<>();
    /**
     * Filled lazily on the first parsed fetch response and used only to write the three chapter
     * preferences.
     */
    UserAccount userAccount;
    /**
     * Set to the time of the last successful fetch or to the cached value, and reset to 0 when a
     * fetch fails. MSG_CHECK compares it, plus syncInterval, against TimeUtil.now() in the same
     * unit.
     */
    private volatile long lastSyncTime = 0L;
    /**
     * Held while a cache snapshot is taken and written, so only one thread writes the file.
     */
    private final Object cacheFileLock = new Object();
    /**
     * Replaced by the server's request_interval, or by the cached one. If that value is 0, the due
     * test passes as soon as now reaches lastSyncTime.
     */
    private volatile long syncInterval = 5 * 60L;
    /**
     * Null until initialize passes its checks. It is nulled again by shutdown and by stopWorker,
     * so every caller checks it first.
     */
    private AdWorkerThread workerThread;
    /**
     * Guards initialize so that repeated EventBus messages start only one worker. shutdown resets
     * it.
     */
    private volatile boolean initialized = false;
    private volatile boolean cacheLoaded = false;
    /**
     * Set while a day-change fetch is queued on the worker, so the 5 s checks queue only one.
     */
    private boolean dayFetchQueued = false;

    /**
     * Registers right away so that the EventBus messages handled in onBus can finish an initialize
     * that first returned early.
     */
    private AdManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked lazy creation. The instance is returned even when initialize returned early,
     * so it may exist with no worker yet.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    init(context);
                }
            }
        }
        return instance;
    }

    /**
     * Creates the instance at most once under the class lock. Creation and the first initialize
     * attempt happen together, so a second call does not retry initialize.
     */
    public static void init(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    instance.initialize(context);
                }
            }
        }
    }

    /**
     * Quietly does nothing until the worker exists and has started. Otherwise it queues an
     * immediate MSG_CHECK.
     */
    protected synchronized void scheduleCheck() {
        if (workerThread == null) {
            return;
        }

        if (!workerThread.started) {
            return;
        }

        workerThread.requestCheck();
    }

    /**
     * Queues MSG_SAVE on the worker, so the file write happens off the caller's thread. It is a
     * no-op before the worker starts.
     */
    private synchronized void saveCacheAsync() {
        if (workerThread == null) {
            return;
        }

        if (!workerThread.started) {
            return;
        }

        workerThread.requestSave();

    }

    /**
     * Holds the class lock while shutdown runs. The instance field itself is cleared later, on the
     * worker, by MSG_QUIT.
     */
    public static void release() {
        synchronized (AdManager.class) {
            if (instance != null) {
                instance.shutdown();
            }
        }
    }

    /**
     * Static entry point that does nothing when no instance exists yet.
     */
    public static void saveCache() {
        synchronized (AdManager.class) {
            if (instance != null) {
                instance.saveCacheAsync();
            }
        }
    }

    /**
     * Static entry point, like saveCache, that ignores calls made before the singleton exists.
     */
    public static void triggerCheck() {
        synchronized (AdManager.class) {
            if (instance != null) {
                instance.scheduleCheck();
            }
        }
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public AdManager setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
        return this;
    }

    /**
     * Can be called many times, once from init and again from onBus. It goes through only after
     * the device id is ready, and only the first successful call creates the dir and starts the
     * worker.
     */
    private synchronized void initialize(Context context) {
        LogUtil.log("UUID", "adManager init...");
        // Returns before setting initialized, so a later EventBus message can try again.
        if (!AppStateUtil.isUtdidInited()) {
            return;
        }
        LogUtil.log("UUID", "adManager init success update device id " +
                " after UtdidUtil inited success");

        if (initialized) {
            return;
        }
        cachePath = GlobalApp.getApp().getFilesDir() + "/.cache";
        FileUtil.createDir(cachePath);
        LogUtil.log("UUID", "adManager init success update device id " +
                " after UtdidUtil inited success2");
        this.initialized = true;
        this.workerThread = new AdWorkerThread();
        this.workerThread.startWorker();
    }

    /**
     * Subscribed on the main thread. Both message codes run the same retry of initialize followed
     * by an immediate check, so a newly started worker or an already running one re-checks whether
     * a fetch is due.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message msg) {
        if (msg.what == 2147483632) {

            initialize(GlobalApp.getApp());
            if (workerThread != null) {
                workerThread.requestCheck();
            }
        } else if (msg.what == 2147483624) {
            // BUS_EVT_UTDID_LOADED
            LogUtil.log("UUID", "adManager init... after receive BUS_EVT_UTDID_LOADED");
            initialize(GlobalApp.getContext());
            if (workerThread != null) {
                workerThread.requestCheck();
            }
        }
    }

    /**
     * Unregisters from EventBus even when the worker never started. stopWorker then queues
     * MSG_QUIT, which writes the cache, quits the looper and clears the singleton on the worker
     * thread.
     */
    private synchronized void shutdown() {
        EventBus.getDefault().unregister(this);
        if (!initialized) {
            return;
        }
        initialized = false;
        if (workerThread != null) {
            workerThread.stopWorker();
        }

        workerThread = null;
    }

    /**
     * Linear scan of the live list under the instance lock. It returns the first strategy whose
     * position id matches, or null for an empty id or no match.
     */
    public AdStrategy findStrategy(String adPosId) {
        if (TextUtils.isEmpty(adPosId)) {
            return null;
        }
        AdStrategy adStrategy = null;
        synchronized (this) {
            for (AdStrategy strategy : adStrategies) {
                if (adPosId.equals(strategy.getAdPosId())) {
                    adStrategy = strategy;
                    break;
                }
            }
        }
        return adStrategy;
    }

    /**
     * Returns true for an empty id or for any id outside the fixed set of fourteen position ids
     * listed below. For example, "8" gives false and "2" gives true.
     */
    protected static boolean isUnsupportedPosition(String position) {
        return TextUtils.isEmpty(position)
                || (!position.equals("1") && !position.equals("8") && !position.equals("24") &&
                !position.equals("17") && !position.equals("19") && !position.equals("18") &&
                !position.equals("23") && !position.equals("21") && !position.equals("14")
                && !position.equals("13") && !position.equals("12") && !position.equals("10")
                && !position.equals("9") && !position.equals("11"));
    }

    /**
     * Runs on the worker as the first message. The file is used only if it parses, holds at least
     * one strategy and was synced on the current day. Otherwise a network fetch is started
     * instead.
     */
    private void loadCache() {
        AdStrategyCache cache = readCachedStrategies();
        if (null == cache
                || cache.getAdStrategyList().isEmpty()
                || !TimeUtil.isSameDay(TimeUtil.now(), cache.lastSyncTime)) {
            logMessage("加载广告缓存数据 failed..");
            fetchStrategies();
        } else {
            // Restores the interval and sync time, so the first MSG_CHECK measures from the cached
            // sync rather than from 0.
            syncInterval = cache.minSyncInterVal;
            lastSyncTime = cache.lastSyncTime;
            for (AdStrategy strategy : cache.adStrategyList) {
                // Each restored strategy is prepared before it is published to the shared list, so
                // lookups never see an unprepared one.
                strategy.prepare();
            }
            synchronized (this) {
                adStrategies.addAll(cache.adStrategyList);
            }
            cacheLoaded = true;
            logMessage("加载广告缓存数据成功");
        }
    }

    /**
     * Maps one server ad entry onto AdData and never returns null. Missing numeric fields fall
     * back to optInt's 0, except order_num and weight, which default to 0 explicitly, and
     * sdk_type, which defaults to -1.
     */
    private static AdData parseAdItem(@NonNull JSONObject jsonObject, int rec_id, String pos_id) {
        AdData data = new AdData();
        data.id = jsonObject.optInt("id");
        data.exposedLimit = jsonObject.optInt("show_num");//曝光上限
        data.showTime = jsonObject.optInt("loop_time");
        data.prior = jsonObject.optInt("order_num", 0);
        // The weight is scaled by 100, so a weight of 3 becomes a rateFactor of 300.
        data.rateFactor = jsonObject.optInt("weight", 0) * 100;
        data.adCid = jsonObject.optInt("company_id");
        data.adMediaId = jsonObject.optString("sdk_key");
        data.adType = jsonObject.optInt("sdk_type", -1);
        data.additionInfo = jsonObject.optString("other");
        data.rec_id = rec_id;
        data.adPosId = pos_id;
        data.setDebugMode(0);
        return data;
    }

    /**
     * Posts to the ad-list endpoint on an io scheduler thread, so handleResponse runs off the
     * worker. Nothing serializes this call, and MSG_INIT, MSG_CHECK and the day-change runnable
     * all call it.
     */
    public void fetchStrategies() {
        String ad_url = "/index/ad_v0140/adlist";
        String usage = "";
        Map<String, String> params = ApiClient.buildParams(ad_url, usage);
        ApiClient.getInstance().post(ad_url, params)
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    // The response must parse as JSON, and a success needs server code "SN000"
                    // together with a non-null ResultData. Every other case is logged and reported
                    // as an analytics event, and the current strategies are left untouched.
                    public void handleResponse(String response) {
                        JSONObject jsonObject = JsonUtil.parse(response);
                        if (jsonObject == null) {
                            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_get_ad_data_failed", "json-format-error");
                            LogUtil.log("广告曝光", "网络请求广告策略数据异常");
                            return;
                        }
                        String serverNo = ServerHelper.handleServerNo(jsonObject);
                        JSONObject data = jsonObject.optJSONObject("ResultData");
                        if ("SN000".equals(serverNo) && data != null) {
                            // Recorded before adlist is checked, so a success without an adlist
                            // still restarts the sync interval.
                            lastSyncTime = TimeUtil.now();
                            LogUtil.log("广告曝光", "网络请求广告策略数据成功");
                            JSONArray adlist = JsonUtil.optArray(data, "adlist");
                            if (adlist != null) {
                                AdStrategyCache cache = new AdStrategyCache();
                                // The file is written from adStrategies, not from this object.
                                // This object only carries the new list and interval until the
                                // swap below.
                                cache.minSyncInterVal = JsonUtil.optLong(data, "request_interval");
                                List<AdStrategy> strategies = cache.getAdStrategyList();
                                for (int i = 0; i < adlist.length(); i++) {
                                    JSONObject object = adlist.optJSONObject(i);
                                    if (null == object) {
                                        continue;
                                    }
                                    AdStrategy strategy = new AdStrategy();
                                    String pos_Id = object.optString("pos_Id", "");
                                    int rec_id = object.optInt("rec_id", 0);

                                    // Defaults apply when a key is absent: not_show 3, reward_bt
                                    // 10 and rollback 3.
                                    int chapterNo = object.optInt("not_show", 3);
                                    int chapterRewardBt = object.optInt("reward_bt", 10);
                                    int rollback = object.optInt("rollback", 3);

                                    if (userAccount == null) {
                                        userAccount = UserAccount.getInstance();
                                    }
                                    // Each adlist entry writes the same three preference keys, so
                                    // the values from the last entry in the array are the ones
                                    // that remain.
                                    IntPreferenceHelper.putInt(userAccount.prefs,
                                            "KEY_ASTRICT_CHAPTER", chapterRewardBt);
                                    IntPreferenceHelper.putInt(userAccount.prefs,
                                            "KEY_ASTRICT_CHAPTER_NO", chapterNo);

                                    IntPreferenceHelper.putInt(userAccount.prefs, "KEY_ASTRICT_COUNT_ROLLBACK", rollback);

                                    strategy.setAdPosId(pos_Id);
                                    JSONArray data_list = object.optJSONArray("data");
                                    int seconds = object.optInt("incentive_time", 0);
                                    if (data_list != null) {
                                        List<AdData> adDataList = new ArrayList<>();
                                        for (int j = 0; j < data_list.length(); j++) {
                                            JSONObject itemObject = data_list.optJSONObject(j);
                                            if (itemObject == null) {
                                                continue;
                                            }
                                            AdData item = parseAdItem(itemObject, rec_id, pos_Id);
                                            if (item == null) {
                                                continue;
                                            }
                                            // For positions 21 and 23, the "other" field is
                                            // replaced by the entry's incentive_time as text. For
                                            // example, 30 becomes "30".
                                            if (pos_Id.equals("21") || pos_Id.equals("23")) {
                                                item.additionInfo = String.valueOf(seconds);
                                            }
                                            adDataList.add(item);
                                        }

                                        // The strategy flags below are set only when the entry has
                                        // a "data" array. An entry without one is still added, but
                                        // carries just its position id.
                                        strategy.isShowBottomBanner = (object.optInt("bottom_show", 0) == 1 ? true : false);
                                        strategy.skipChapter = object.optInt("chapter_start", 0); //跳站章节
                                        strategy.setShowRewardVideo(object.optInt("incentive_show", 0) == 1);
                                        // For position 22, a non-negative video_start turns on
                                        // full-screen video and overrides skipChapter. For
                                        // example, video_start 5 sets skipChapter to 5, with
                                        // video_between defaulting to 3.
                                        if ("22".equals(strategy.getAdPosId())) {
                                            int videoStart = object.optInt("video_start", -1);
                                            strategy.setShowFullVideo(videoStart >= 0);
                                            if (strategy.isShowFullVideo()) {
                                                strategy.skipChapter = videoStart;
                                                strategy.setFullVideoSkipChapter(object.optInt("video_between", 3));
                                                Log.e("TEST", "step:" + strategy.getFullVideoSkipChapter() + " skip: " + strategy.getSkipChapter());
                                            }
                                        }

                                        // page_odds maps company-id keys to fractional odds. Keys
                                        // that are not integers are skipped by the catch.
                                        JSONObject oddsObject = object.optJSONObject("page_odds");
                                        if (oddsObject != null) {
                                            Iterator<String> keys = oddsObject.keys();
                                            List<Integer[]> oddsList = new ArrayList<>();
                                            while (keys.hasNext()) {
                                                String cid = keys.next();
                                                try {
                                                    int adCid = Integer.parseInt(cid);
                                                    // The fractional odds are scaled to whole percent
                                                    // and truncated, so 0.5 becomes 50.
                                                    int odds = (int) (oddsObject.optDouble(cid, 0.00) * 100);
                                                    oddsList.add(new Integer[]{adCid, odds});
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            strategy.pageOdds.addAll(oddsList);
                                        }

                                        // A single parsed recommendation, when present, is
                                        // attached to every ad item of this position.
                                        JSONObject recObject = object.optJSONObject("rec");
                                        if (recObject != null) {
                                            Recommend recommend = RecommendParser.parseRecommend(recObject);
                                            if (recommend != null) {
                                                for (AdData adData : adDataList) {
                                                    adData.setRecommend(recommend);
                                                }
                                            }
                                        }
                                        strategy.setAdData(adDataList);

                                        JSONArray images = object.optJSONArray("images");
                                        if (images != null && images.length() > 0) {
                                            List<String> imageList = new ArrayList<>();
                                            for (int k = 0; k < images.length(); k++) {
                                                imageList.add(images.optString(k));
                                            }
                                            strategy.placeHolderImageList.addAll(imageList);
                                        }
                                    }
                                    strategies.add(strategy);
                                }
                                // Old strategies that match a new one by AdStrategy's equals hand
                                // their state to the new object through mergeCacheAdStrategy. Old
                                // ones with no match are collected so their positions can be
                                // announced as gone.
                                syncInterval = cache.minSyncInterVal;
                                List<AdStrategy> locals = cache.adStrategyList;
                                List<AdStrategy> removed = new ArrayList<>();
                                // The old list is only read here, under the instance lock. Lookups
                                // keep seeing the old strategies until the swap below.
                                synchronized (AdManager.this) {
                                    for (AdStrategy strategy : adStrategies) {
                                        if (locals.contains(strategy)) {
                                            int index = locals.indexOf(strategy);
                                            locals.get(index).mergeCacheAdStrategy(strategy);
                                        } else {
                                            removed.add(strategy);
                                        }
                                    }
                                }

                                // Removal messages are posted before the swap, so a subscriber
                                // that looks a position up at that moment still finds its old
                                // strategy.
                                if (!removed.isEmpty()) {
                                    for (AdStrategy strategy : removed) {
                                        // strategy no longer delivered by the server
                                        Message msg = Message.obtain(null, 2147483617);
                                        msg.obj = strategy.getAdPosId();
                                        EventBus.getDefault().post(msg);
                                    }
                                }

                                // Clearing and refilling happen inside one locked block, so
                                // findStrategy and hasStrategy never see an empty or half-filled
                                // list.
                                synchronized (AdManager.this) {
                                    adStrategies.clear();
                                    adStrategies.addAll(locals);
                                }

                                // Posted after the swap, one message for each new strategy, so
                                // subscribers that look up the position get the new object.
                                for (AdStrategy strategy: locals) {
                                    // strategy updated
                                    Message msg = Message.obtain(null, 2147483618);
                                    msg.obj = strategy.getAdPosId();
                                    EventBus.getDefault().post(msg);
                                }
                                // Persists the swapped list together with the new lastSyncTime and
                                // syncInterval on this io thread.
                                writeCache();
                            }
                            LogUtil.log("广告曝光", "网络请求广告策略数据结束");
                        } else {
                            LogUtil.log("广告曝光", "网络请求广告策略数据异常");
                            ApiClient.handleErrorCode(serverNo);
                            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_get_ad_data_failed", serverNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resetting to 0 makes the next MSG_CHECK measure from zero, so a fetch is
                        // due as soon as now reaches syncInterval.
                        lastSyncTime = 0;
                        e.fillInStackTrace().printStackTrace();
                        LogUtil.log("广告曝光", "网络请求广告策略数据异常");
                        MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_get_ad_data_failed", "exception");
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Returns null when the file is empty or unreadable, or when Gson fails to parse it.
     */
    private AdStrategyCache readCachedStrategies() {
        return AdStrategyCache.createFromJson(FileUtil.readFile(getCacheFilePath(), "utf-8"));
    }

    /**
     * Snapshots the list under the instance lock and writes the file under cacheFileLock. UTF-8 is a charset every
     * Java platform must support, so the catch does not run in practice.
     */
    private void writeCache() {
        synchronized (cacheFileLock) {
            AdStrategyCache cache = new AdStrategyCache();
            synchronized (this) {
                cache.adStrategyList.addAll(adStrategies);
            }
            cache.lastSyncTime = lastSyncTime;
            cache.minSyncInterVal = syncInterval;
            try {
                FileUtil.writeBytes(getCacheFilePath(), cache.toJsonString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        logMessage("保存策略缓存成功..");
    }

    /**
     * Built from cachePath, so it is valid only after initialize has set that path.
     */
    public String getCacheFilePath() {
        return cachePath + "/adv610.dat";
    }

    public static final void logMessage(String log) {
        LogUtil.log("广告曝光", log);
    }

    /**
     * Gets or creates the singleton, then checks only for a strategy with that position id. It
     * does not look at whether the strategy has any ad data.
     */
    public static boolean isAdAvailable(Context context, String adPosId) {
        AdManager manager = AdManager.getInstance(context);
        if (null != manager) {
            return manager.hasStrategy(adPosId);
        }
        return false;
    }

    public static AdStrategy getStrategy(Context context, String adPosId) {
        AdManager manager = AdManager.getInstance(context);
        if (null != manager) {
            return manager.findStrategy(adPosId);
        }
        return null;
    }

    /**
     * Same locked scan as findStrategy, but it skips null entries and returns a boolean.
     */
    private boolean hasStrategy(String adPosId) {
        if (TextUtils.isEmpty(adPosId)) {
            return false;
        }
        synchronized (this) {
            for (AdStrategy strategy: adStrategies) {
                if (strategy == null) continue;
                if (adPosId.equals(strategy.getAdPosId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 清除广告数据，try to clear all strategies cache
     */
    public static void clearCache() {
        // Deletes only the file. Strategies already in memory stay in use until the next fetch
        // replaces them.
        AdManager manager = AdManager.getInstance(GlobalApp.getApp());
        FileUtil.delete(manager.getCacheFilePath());
    }

    /**
     * Besides the started flag, it also requires the worker thread to still be alive before it
     * queues the export.
     */
    private void exportCacheAsync() {
        if (workerThread == null) return;
        if (!workerThread.isAlive()) return;
        if (!workerThread.started) return;
        workerThread.exportAdFile();
    }

    /**
     * 导出ad Strategy json数据
     */
    public static void exportCache() {
        AdManager manager = AdManager.getInstance(GlobalApp.getApp());
        if (null != manager) {
            manager.exportCacheAsync();
        }
    }

    /**
     * Only codes 1 through 4 are accepted, so TYPE_5 and the parser's default of -1 both return
     * false.
     */
    public static boolean isValidAdType(int adType) {
        return adType == AdTypes.TYPE_1 || adType == AdTypes.TYPE_2 || adType == AdTypes.TYPE_3 || adType == AdTypes.TYPE_4;
    }

    private static class AdStrategyCache implements Serializable {
        @Expose
        public long lastSyncTime = 0L;
        @Expose
        public long minSyncInterVal = 0L;
        @Expose
        public final List<AdStrategy> adStrategyList = new ArrayList<>();

        /**
         * Returns null for empty input and for input that Gson cannot parse. Callers treat both
         * cases as having no cache.
         */
        public static AdStrategyCache createFromJson(String adCache) {
            if (TextUtils.isEmpty(adCache)) return null;
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            AdStrategyCache cache = null;
            try {
                cache = gson.fromJson(adCache, AdStrategyCache.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cache;
        }

        public String toJsonString() {
            return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(this);
        }

        public long getMinSyncInterVal() {
            return minSyncInterVal;
        }

        public AdStrategyCache setMinSyncInterVal(long minSyncInterVal) {
            this.minSyncInterVal = minSyncInterVal;
            return this;
        }

        public List<AdStrategy> getAdStrategyList() {
            return adStrategyList;
        }
    }

    /**
     * Single background looper that serializes cache load, periodic checks, saves, export and
     * shutdown. Every request goes through handler, which is null until startWorker runs and again
     * after MSG_QUIT.
     */
    private final class AdWorkerThread extends HandlerThread {
        /**
         * The internal control messages use negative codes, and the periodic check uses 101.
         * removeMessages keys on these codes, so each one must stay distinct.
         */
        private final int MSG_INIT = -1;
        private final int MSG_QUIT = -2;
        private final int MSG_SAVE = -3;
        private final int MSG_EXPORT = -4;
        private final int MSG_CHECK = 101;
        private boolean started = false;
        private Handler handler = null;

        public AdWorkerThread() {
            super("t_working_miser_ad", 5);
        }

        public synchronized void exportAdFile() {
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(MSG_EXPORT);
        }

        /**
         * start() must come before getLooper(), which waits until the thread has created its
         * looper. MSG_INIT is queued first, so the cache is loaded before any check runs.
         */
        public void startWorker() {
            if (started) return;
            started = true;
            this.start();
            Looper looper = getLooper();
            if (looper != null) {
                handler = new Handler(looper) {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case MSG_EXPORT:
                                FileUtil.copyFile(getCacheFilePath(), PathUtil.getExportDir(), "ad.json");
                                break;
                            // Dropping every queued message and delayed runnable also discards a
                            // pending check or day-change fetch. That is why dayFetchQueued is
                            // reset here, before the file is written.
                            case MSG_SAVE:
                                try {
                                    if (null != handler) {
                                        handler.removeCallbacksAndMessages(null);
                                        dayFetchQueued = false;
                                    }
                                    writeCache();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            // The first check is scheduled 5 s after the cache load. From then on,
                            // each check reschedules itself.
                            case MSG_INIT:
                                loadCache();
                                logMessage("adMediaId:" + 0 + " 初始化成功");
                                if (null != handler) {
                                    handler.sendEmptyMessageDelayed(MSG_CHECK, 5 * 1000L);
                                }
                                break;
                            case MSG_CHECK:
                                if (null != handler) {
                                    // Dropping any other queued MSG_CHECK, for example one added
                                    // by requestCheck, keeps a single 5 s loop instead of stacking
                                    // parallel ones.
                                    handler.removeMessages(MSG_CHECK);
                                    // The fetch is due once now is at least lastSyncTime plus
                                    // syncInterval. For example, with 1000 and 300, now 1299 gives
                                    // -1 and no fetch, while now 1300 gives 0 and a fetch.
                                    if (TimeUtil.now() - (lastSyncTime + syncInterval) >= 0) {
                                        logMessage("拉取新的策略..");
                                        fetchStrategies();
                                    } else if (!TimeUtil.isSameDay(TimeUtil.now(), lastSyncTime) && !dayFetchQueued) {
                                        // nextInt(120) yields 0 to 119, so the delay is between 0
                                        // and 119000 ms.
                                        int delayMs = new Random(System.currentTimeMillis()).nextInt(120) * 1000;
                                        dayFetchQueued = true;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dayFetchQueued = false;
                                                fetchStrategies();
                                            }
                                        }, delayMs);
                                    }
                                    handler.sendEmptyMessageDelayed(MSG_CHECK, 5 * 1000L);
                                }
                                break;
                            // Writes the file one last time before quitting. quitSafely lets
                            // messages already due finish on API 18 and up, and the singleton is
                            // cleared so the next getInstance builds a fresh one.
                            case MSG_QUIT:
                                try {
                                    writeCache();
                                    AdWorkerThread.this.handler = null;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                        AdWorkerThread.this.quitSafely();
                                    } else {
                                        AdWorkerThread.this.quit();
                                    }
                                    synchronized (AdManager.class) {
                                        instance = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                        }
                    }
                };
                // Only queued when the looper existed. If getLooper returned null, handler stays
                // null and every request is ignored.
                handler.sendEmptyMessage(MSG_INIT);
            }
        }

        public synchronized void requestSave() {
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(MSG_SAVE);
        }

        public synchronized void requestCheck() {
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(MSG_CHECK);
        }

        /**
         * Clears pending work so that MSG_QUIT runs next. It also nulls the outer workerThread
         * field and the started flag right away, before the quit message has run.
         */
        public synchronized void stopWorker() {
            if (null != handler) {
                handler.removeCallbacksAndMessages(null);
                Message message = Message.obtain();
                message.what = MSG_QUIT;
                handler.sendMessage(message);
            }
            workerThread = null;
            started = false;
        }

    }
}
