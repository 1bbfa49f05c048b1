/*
 * Holds one ad plan (position, provider, media id, priority, display limits) as Gson @Expose
 * fields, plus runtime state that tracks how long and how often it has been shown. startExpose
 * marks the start of a showing in timeTick, onPause and onResume fold visible time into
 * ellispedTime, and isExposedTimeEnough and isAvailable compare that total against showTime in
 * seconds. doExposed counts showings against exposedLimit. recycle clears the per-view flags and
 * keeps the count until the day of firstRunTime has passed. merge refreshes configuration from a
 * newer copy without touching that runtime state.
 */
package com.fenbetec.ad;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.TimeUtil;

import java.io.Serializable;

public class AdData implements Serializable {


    @Expose
    public int adCid;
    @Expose
    public int adType;

    @Expose
    public int rec_id;

    @Expose
    public int prior;

    @Expose
    public String additionInfo;

    @Expose
    public String adPosId;

    @Expose
    public String adMediaId = "0";

    @Expose
    private int debugMode;// 0 正式 1 debug

    @Expose
    public int rateFactor;

    /**
     * Incremented by doExposed. When exposedLimit is positive, isAvailable refuses the plan once
     * this count reaches it, and recycle keeps the count until a new day.
     */
    @Expose
    public int exposedCnt;

    @Expose
    public int exposedLimit;

    @Expose
    public int id;

    /**
     * Millisecond start of the current visible stretch. Zero means not exposing, which isExposing
     * and the time checks rely on.
     */
    @Expose
    public long timeTick;

    public boolean clicked;
    private boolean isPaused = false;

    @Expose
    public Recommend recommend;

    @Expose
    public int showTime;

    /**
     * Millisecond time of the first startExpose. It is kept across recycles so the daily exposure
     * count can be reset on a new day.
     */
    @Expose
    public long firstRunTime = 0;

    /**
     * Milliseconds of visible time accumulated before timeTick.
     */
    @Expose
    public long ellispedTime;

    public Recommend getRecommend() {
        return recommend;
    }


    /**
     * When set, isAvailable rejects the plan whatever its limits.
     */
    public boolean unSupportedFlag = false;

    public boolean isBindView() {
        return isBindView;
    }

    public AdData setBindView(boolean bindView) {
        isBindView = bindView;
        return this;
    }

    private boolean isBindView = false;

    public boolean isExposed() {
        return isExposed;
    }

    public AdData setExposed(boolean exposed) {
        isExposed = exposed;
        return this;
    }

    private boolean isExposed = false;


    /**
     * Equal only when id, adPosId, adCid and adMediaId all match, so a null adPosId or adMediaId
     * makes even an identical copy unequal. hashCode uses id alone, which stays consistent because
     * id is compared first.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof AdData)) {
            return false;
        }

        AdData that = (AdData) obj;
        if (getId() != that.getId()) {
            return false;
        }

        if (adPosId != null && adPosId.equals(that.adPosId)) {
            if (adCid == that.adCid) {
                if (id == that.id) {
                    return adMediaId != null && adMediaId.equals(that.adMediaId);
                }
            }
        }
        return false;
    }

    /**
     * Starting again resets ellispedTime, so each showing is timed from zero. firstRunTime is set
     * only on the first start, until recycle clears it.
     */
    public synchronized void startExpose() {
        timeTick = System.currentTimeMillis();
        if (firstRunTime <= 0) {
            firstRunTime = timeTick;
        }
        ellispedTime = 0;
        AdManager.logMessage("计划（" + id + "）开始执行:");
    }

    public boolean isExposing() {
        return timeTick > 0;
    }

    public boolean isPermanentAD(){
        return AdManager.isUnsupportedPosition(adPosId);
    }

    /**
     * With a positive exposedLimit, the counters reset fully on a new day; firstRunTime is
     * converted from milliseconds to seconds before it is compared with TimeUtil.now(). On the
     * same day only the timer resets, and only while showings remain, so a plan at its limit keeps
     * its timeTick. Without a limit only the timer is reset.
     */
    public synchronized void recycle() {
        clicked = false;
        isBindView = false;
        isExposed = false;
        isPaused = false;
        if (exposedLimit > 0) {
            if (!TimeUtil.isSameDay(TimeUtil.now(), (firstRunTime / 1000))) {
                timeTick = 0;
                exposedCnt = 0;
                firstRunTime = 0;
                ellispedTime = 0;
            } else {
                if (exposedCnt < exposedLimit) {
                    timeTick = 0;
                    ellispedTime = 0;
                }
            }
        } else {
            ellispedTime =0;
            timeTick = 0;
        }
    }

    /**
     * Adds the visible stretch to ellispedTime and moves timeTick to now. The isPaused guard stops
     * repeated pauses from adding paused time.
     */
    public void onPause() {
        if (isPaused) {
            return;
        }
        isPaused = true;
        if (isExposing()) {
            ellispedTime += (System.currentTimeMillis() - timeTick);
            timeTick = System.currentTimeMillis();
        }
    }

    public void destroy(){
        if (!(exposedLimit > 0)) {
            ellispedTime =0;
            timeTick = 0;
        }
    }

    /**
     * Moves timeTick to now without adding anything, so time spent paused is not counted.
     */
    public void onResume() {
        if (!isPaused) {
            return;
        }
        isPaused = false;
        if (isExposing()) {
            timeTick = System.currentTimeMillis();
        }
    }

    public void setRecommend(Recommend recommend) {
        this.recommend = recommend;
    }

    /**
     * Copies the configuration fields only. exposedCnt, the timing fields, the view flags and
     * debugMode stay as they were, so a refreshed plan keeps its progress.
     */
    public void merge(@NonNull AdData add) {
        this.id = add.id;
        this.adPosId = add.adPosId;
        this.adCid = add.adCid;
        this.adType = add.adType;
        this.adMediaId = add.adMediaId;
        this.prior = add.prior;
        this.rateFactor = add.rateFactor;
        this.showTime = add.showTime;
        this.additionInfo = add.additionInfo;
        this.rec_id = add.rec_id;
        this.recommend = add.recommend;
        this.exposedLimit = add.exposedLimit;
    }

    public void doExposed() {
        this.isExposed = true;
        this.exposedCnt++;
    }


    @Override
    public int hashCode() {
        return this.id;
    }

    public int getId() {
        return id;
    }

    public AdData setId(int id) {
        this.id = id;
        return this;
    }


    /**
     * Sets ellispedTime so that only expiredSeconds remain before showTime is reached. For
     * example, showTime 30 and expiredSeconds 5 give 25000 ms, so isExposedTimeEnough turns true 5
     * s later. It has effect only on a bound plan that is exposing.
     */
    public synchronized void recycleInExpiredTime(int expiredSeconds) {
        if(expiredSeconds<=0){
            return;
        }
        if (isExposing() && isBindView) {
            timeTick = System.currentTimeMillis();
            ellispedTime = showTime * 1000 - expiredSeconds * 1000;
        }
    }

    /**
     * True once visible time exceeds showTime seconds. An unbound or not-yet-started plan never
     * qualifies.
     */
    public synchronized boolean isExposedTimeEnough() {
        if (isExposing() && isBindView) {
            return (showTime * 1000 < (ellispedTime + (System.currentTimeMillis() - timeTick)));
        }
        return false;
    }

    /**
     * A plan bound to a view is not handed out again until recycle clears isBindView. With a
     * positive exposedLimit only the count decides. Otherwise, a running plan at a position that
     * AdManager.isUnsupportedPosition accepts stays available while its showTime is not used up.
     * For example, showTime 10 with 4000 ms accumulated and 3000 ms since timeTick gives 10000 >
     * 7000, so the result is true.
     */
    public boolean isAvailable() {
        if (isBindView || unSupportedFlag) {
            return false;
        }

        if (exposedLimit > 0) {
            if (exposedCnt < exposedLimit) {
                return true;
            } else {
                return false;
            }
        }

        // showTime is in seconds, the elapsed time in milliseconds
        if (timeTick > 0 && showTime > 0 && AdManager.isUnsupportedPosition(adPosId)) {
            return (showTime * 1000L > (ellispedTime + (System.currentTimeMillis() - timeTick)));
        }


        return true;
    }

    public synchronized void clicked() {
        clicked = true;
    }

    public boolean isClicked() {
        return clicked;
    }


    public long exposedTime() {
        return ellispedTime + (System.currentTimeMillis() - timeTick);
    }

    //1 测试数据
    public int getDebugMode() {
        return debugMode;
    }

    public AdData setDebugMode(int debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    @Override
    public String toString() {
        return "AdData{" +
                "id=" + id +
                ", adMediaId='" + adMediaId + '\'' +
                ", prior=" + prior +
                ", rateFactor=" + rateFactor +
                ", adCid=" + adCid +
                ", adType=" + adType +
                ", rec_id=" + rec_id +
                ", adPosId='" + adPosId + '\'' +
                ", showTime=" + showTime +
                ", clicked=" + clicked +
                ", additionInfo='" + additionInfo + '\'' +
                ", recommend=" + recommend +
                ", isPaused=" + isPaused +
                ", unSupportedFlag=" + unSupportedFlag +
                ", isBindView=" + isBindView +
                ", isExposed=" + isExposed +
                ", exposedLimit=" + exposedLimit +
                ", exposedCnt=" + exposedCnt +
                ", timeTick=" + timeTick +
                ", firstRunTime=" + firstRunTime +
                ", ellispedTime=" + ellispedTime +
                ", debugMode=" + debugMode +
                '}';
    }
}
