/*
 * Holds one ad position's delivery config and its list of ad plans, and picks which plan to show.
 * A plan is chosen by copying the available plans and sorting them by prior ascending, then by
 * rateFactor descending. Only the first run of equal-prior plans is kept, and one is drawn by
 * weighted random using rateFactor as the weight. getSpareAdData does the same, but starts after a
 * plan to exclude. Plans are replaced through setAdData, and mergeCacheAdStrategy swaps in cached
 * AdData objects that equal new ones. Every access to adList locks on that list.
 */
package com.fenbetec.ad;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.fenbetec.ad.weighted.WeightedRandom;
import com.fenbetec.ad.weighted.WeightedRandom.WeightedItem;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 广告投放策略
 */

public class AdStrategy implements Serializable {

    // 广告位
    @NonNull
    @Expose
    private String adPosId;

    /**
     * Reads, replacement and merging all lock on this list object, while isEmpty locks on the
     * strategy instance and prepare holds both.
     */
    @Expose
    private final List<AdData> adList = new ArrayList<>();
    /**************配置信息************/
    @Expose
    protected int skipChapter = 0;
    @Expose
    protected boolean isShowBottomBanner = false;
    /**
     * 阅读页占位符
     */
    @Expose
    protected List<String> placeHolderImageList = new ArrayList<>();

    @Expose
    protected boolean showRewardVideo;
    @Expose
    protected boolean showFullVideo;

    /**
     * 全屏视频跳过的章节数
     */
    @Expose
    protected int fullVideoSkipChapter;

    public int getSkipChapter() {
        return skipChapter;
    }

    public AdStrategy setSkipChapter(int skipChapter) {
        this.skipChapter = skipChapter;
        return this;
    }

    public boolean isShowBottomBanner() {
        return isShowBottomBanner;
    }

    public AdStrategy setShowBottomBanner(boolean showBottomBanner) {
        isShowBottomBanner = showBottomBanner;
        return this;
    }

    public List<String> getPlaceHolderImageList() {
        return placeHolderImageList;
    }

    public AdStrategy setPlaceHolderImageList(List<String> placeHolderImageList) {
        this.placeHolderImageList = placeHolderImageList;
        return this;
    }

    public boolean isShowRewardVideo() {
        return showRewardVideo;
    }

    public AdStrategy setShowRewardVideo(boolean showRewardVideo) {
        this.showRewardVideo = showRewardVideo;
        return this;
    }

    public boolean isShowFullVideo() {
        return showFullVideo;
    }

    public AdStrategy setShowFullVideo(boolean showFullVideo) {
        this.showFullVideo = showFullVideo;
        return this;
    }

    public int getFullVideoSkipChapter() {
        return fullVideoSkipChapter;
    }

    public AdStrategy setFullVideoSkipChapter(int fullVideoSkipChapter) {
        this.fullVideoSkipChapter = fullVideoSkipChapter;
        return this;
    }

    /**
     * Serialized list of Integer arrays; this class only returns it and never reads its contents.
     */
    @Expose
    protected List<Integer[]> pageOdds = new ArrayList<>();

    public List<Integer[]> getPageOdds() {
        return pageOdds;
    }

    /**
     * Locks the strategy rather than adList, so it can run alongside code that holds only the list
     * lock.
     */
    public synchronized boolean isEmpty() {
        return adList.isEmpty();
    }

    public String getAdPosId() {
        return adPosId;
    }

    public AdStrategy setAdPosId(@NonNull String adPosId) {
        this.adPosId = adPosId;
        return this;
    }

    /**
     * 下一个可用的广告
     */
    protected AdData getSpareAdData(AdData exclude) {
        // With no plan to exclude, this is the same as a fresh pick.
        if (exclude == null) return getAvailablePlan();

        // Copies the available plans under the lock, so the sort and the scan run without holding
        // adList.
        List<AdData> plans = new ArrayList<>();
        synchronized (adList) {
            for (AdData plan : adList) {
                if (plan.isAvailable()) plans.add(plan);
            }
        }

        sortPlans(plans);

        List<WeightedItem<AdData>> weightedItems = new ArrayList<>();
        synchronized (plans) {
            // Skips every plan up to and including exclude, then collects the first run of the
            // same prior. For example, take sorted plans A(prior 1, rate 5), B(1, 3), C(2, 4) and
            // D(2, 1). Excluding A returns B. Excluding B draws between C and D with weights 4 and
            // 1. If exclude is not among the available plans, nothing is collected and the method
            // returns null.
            boolean isExcludeFound = false;
            boolean isRoundNow = false;
            Integer prior = -1;
            for (AdData plan : plans) {
                // 跳过排除项及其之前的计划
                if (!isExcludeFound) {
                    if (plan.equals(exclude)) isExcludeFound = true;
                    continue;
                }

                // Availability is checked again, since a plan's state may change after the
                // snapshot. An unavailable plan ends a run that has already started.
                if (plan.isAvailable()) {
                    if (!isRoundNow) {
                        prior = plan.prior;
                        weightedItems.add(new WeightedItem<>(plan, plan.rateFactor));
                        isRoundNow = true;
                    } else if (plan.prior == prior) {
                        weightedItems.add(new WeightedItem<>(plan, plan.rateFactor));
                    } else {
                        break;
                    }
                } else {
                    if (isRoundNow) break;
                }
            }
        }


        if (!weightedItems.isEmpty()) {
            // A single candidate is returned directly, without building a WeightedRandom.
            if (weightedItems.size() > 1) {
                WeightedRandom<AdData> wr = new WeightedRandom<>();
                wr.addItems(weightedItems);
                return wr.pick();
            } else {
                return weightedItems.get(0).getData();
            }
        } else {
            return null;
        }
    }

    /**
     * Builds the "id:prior|rateFactor" list only when debug logging is on.
     */
    private void logAllPlans() {
        if(GlobalApp.isDebugLog){
            StringBuilder stringBuilder = new StringBuilder();
            synchronized (adList) {
                for (AdData plan : adList) {
                    stringBuilder.append(plan.id).append(":").append(plan.prior).append("|").append(plan.rateFactor).append(" ");
                }
            }

            LogUtil.log("广告曝光", AdStatistics.getPositionName(adPosId) + " 全部计划:" + stringBuilder.toString());
        }
    }

    /**
     * Returns a plan drawn from the lowest-prior available group, weighted by rateFactor, or null
     * when no plan is available.
     */
    public AdData getAvailablePlan() {
        List<AdData> plans = new ArrayList<>();
        synchronized (adList) {
            for (AdData plan : adList) {
                if (plan.isAvailable()) plans.add(plan);
            }
        }

        sortPlans(plans);

        List<WeightedItem<AdData>> weightedItems = new ArrayList<>();
        synchronized (plans) {
            logAllPlans();
            boolean isRoundNow = false;
            Integer prior = -1;
            // Walks the sorted plans and stops at the first change of prior, so only the best
            // group competes. For example, (1, 5), (1, 3) and (2, 9) give a draw between the two
            // prior-1 plans with weights 5 and 3.
            for (AdData plan : plans) {
                if (plan.isAvailable()) {
                    if (!isRoundNow) {
                        prior = plan.prior;
                        weightedItems.add(new WeightedItem<>(plan, plan.rateFactor));
                        isRoundNow = true;
                    } else if (plan.prior == prior) {
                        weightedItems.add(new WeightedItem<>(plan, plan.rateFactor));
                    } else {
                        break;
                    }
                } else {
                    if (isRoundNow) break;
                }
            }
        }


        if (!weightedItems.isEmpty()) {
            AdData data;
            if (weightedItems.size() > 1) {
                WeightedRandom<AdData> wr = new WeightedRandom<>();
                wr.addItems(weightedItems);
                data = wr.pick();
            } else {
                data = weightedItems.get(0).getData();
            }

            if(GlobalApp.isDebugLog) LogUtil.log("广告曝光", AdStatistics.getPositionName(adPosId) + " 筛选结果:" + data.id + ":" + data.prior + "|" + data.rateFactor);
            return data;
        } else {
            return null;
        }
    }

    /**
     * Calls destroy on each plan under the list lock.
     */
    public void destroy() {
        synchronized (adList) {
            for (AdData plan : adList) {
                plan.destroy();
            }
        }
    }

    /**
     * Two strategies are equal when their adPosId strings are equal; hashCode uses the same key,
     * and both assume adPosId is non-null.
     */
    @Override
    public boolean equals(Object orig) {
        if (this == orig) return true;
        if (!(orig instanceof AdStrategy)) return false;
        AdStrategy strategy = (AdStrategy) orig;
        return getAdPosId().equals(strategy.getAdPosId());
    }

    @Override
    public int hashCode() {
        return getAdPosId().hashCode();
    }

    /**
     * Replaces the contents in place, so the final adList reference and its lock object stay the
     * same.
     */
    protected void setAdData(@NonNull List<AdData> plans) {
        synchronized (adList) {
            adList.clear();
            adList.addAll(plans);
        }
    }

    /**
     * Returns a copy, so callers can iterate or change it without the lock and without affecting
     * this strategy.
     */
    public List<AdData> getAdData() {
        // 返回拷贝，禁止直接修改
        synchronized (adList) {
            return new ArrayList<>(adList);
        }
    }

    /**
     * 合并缓存策略到这个新的策略中，使其复用存在的广告对象
     * @param cacheStrategy 缓存策略
     */
    public void mergeCacheAdStrategy(AdStrategy cacheStrategy) {
        // Nothing is merged when this strategy has no plans, or when the cache is null or empty.
        if (isEmpty()) return;

        if (cacheStrategy == null || cacheStrategy.isEmpty()) return;

        AdManager.logMessage("合并策略....id:" + cacheStrategy.getAdPosId());
        List<AdData> cacheAdDataList = new ArrayList<>();

        // Copies the cached plans first, so this thread never holds both lists' locks at the same
        // time.
        synchronized (cacheStrategy.adList) {
            cacheAdDataList.addAll(cacheStrategy.adList);
        }

        synchronized (adList) {
            // For each new plan that equals a cached one, merges the new data into the cached
            // object and puts that object at the same index. For example, with new [X, Y] and a
            // cache holding an X', the list becomes [X', Y]. The size never changes, so index i
            // stays valid.
            for (int i = 0; i < adList.size(); i++) {
                AdData newAd = adList.get(i);

                int index = cacheAdDataList.indexOf(newAd);
                if (index >= 0){
                    AdData cachedAd = cacheAdDataList.get(index);
                    cachedAd.merge(newAd);

                    adList.remove(i);
                    adList.add(i, cachedAd);
                }
            }
        }

        AdManager.logMessage("合并策略完成....");
    }

    private void sortPlans(List<AdData> plans) {
        // Sorts by prior ascending, then by rateFactor descending; for example (2, 4), (1, 3), (1,
        // 5) sorts to (1, 5), (1, 3), (2, 4).
        Collections.sort(plans, new Comparator() {
            @Override
            public int compare(Object p1, Object p2) {
                return comparePlans((AdData) p1, (AdData) p2);
            }

            public int comparePlans(AdData p1, AdData p2) {
                if (p1.prior < p2.prior) return -1;
                else if (p1.prior > p2.prior) return 1;
                else {
                    if (p1.rateFactor > p2.rateFactor) return -1;
                    else if (p1.rateFactor < p2.rateFactor) return 1;
                    else return 0;
                }
            }
        });
    }


    /**
     * Recycles every plan while holding the strategy's lock and adList's.
     */
    public synchronized void prepare() {
        synchronized (adList) {
            for (AdData plan : adList) {
                plan.recycle();
            }
        }
    }
}
