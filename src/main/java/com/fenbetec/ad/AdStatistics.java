/*
 * Turns ad events into LogItem entries and queues them on LogService, but only while
 * GlobalApp.isStatEnabled is set. There is one method per event: request, loaded, exposure and
 * click, plus three reward-only reports. Each event method picks a LogItem builder and code by
 * chained string comparisons on the position id. getPositionName maps the same ids to display
 * labels for debug logs.
 */
package com.fenbetec.ad;

import android.text.TextUtils;

import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;

/**
 * Maps string position ids to LogItem builders and event codes. The prefix marks the action
 * (request "3-", loaded "4-", exposure "5-", click "6-") and the suffix marks the position group.
 * For example, position "17" logs "5-6" when exposed and "6-6" when clicked.
 */
public class AdStatistics {
    /**
     * Logs a click, using the "6-" code for the position group. Position "23" has no branch here;
     * its click-style code "6-8" comes from reportRewardPosition.
     */
    public static void reportAdClick(String positionId, AdData adData) {
        // An empty id or a null adData logs nothing.
        if (TextUtils.isEmpty(positionId) || adData == null) return;
        LogItem logItem = null;
        int id = adData.getId();

        // Only the listed ids produce an item; any other id, such as "2", leaves logItem null, so
        // nothing is queued.
        if ("4".equals(positionId)) {
            //底部通栏图
            logItem = LogItem.readBottomBannerAd("6-1", String.valueOf(id));
        } else  if ("8".equals(positionId)) {
            //阅读页首页
            logItem = LogItem.readChapterStartAd("6-2", String.valueOf(id));
        } else if ("14".equals(positionId)
                || "13".equals(positionId)
                || "12".equals(positionId)
                || "10".equals(positionId)
                || "9".equals(positionId)
                || "11".equals(positionId)) {
            //阅读页
            logItem = LogItem.readChapterEndAd("6-3", String.valueOf(id));
        } else if ("1".equals(positionId)) {
            //开屏
            logItem = LogItem.splashAd("6-4", String.valueOf(id));
        }else if ("20".equals(positionId)) {
            //书形广告
            logItem = LogItem.shelfInnerAD("6-5", String.valueOf(id));
        }else if ("17".equals(positionId)) {
            //阅读章节内插页
            logItem = LogItem.readChapterInsertAd("6-6", String.valueOf(id));
        }else if ("24".equals(positionId)) {
            //阅读章节内切页
            logItem = LogItem.readChapterCutAd("6-9", String.valueOf(id));
        }else if ("18".equals(positionId) || "19".equals(positionId)) {
            //章节末页横幅、大图
            logItem = LogItem.readChapterEndAd("6-3", String.valueOf(id));
        }

        // The item is queued only when a branch matched and statistics are enabled.
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Logs "6-8" only for position "23"; every other id is ignored. adData must be non-null,
     * because its id is read before the position is checked.
     */
    public static void reportRewardPosition(String positionId, AdData adData) {
        int id = adData.getId();
        LogItem logItem;
        if ("23".equals(positionId)) {
            logItem = LogItem.readRewardAD("6-8", String.valueOf(id));
        }else
            logItem = null;
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Logs "5-11" for a reward ad that was shown, passing rewardTime as a third string. For
     * example, id 42 and rewardTime 30 give readRewardAD("5-11", "42", "30").
     */
    public static void reportRewardAdShown(AdData adData, int rewardTime) {
        LogItem logItem;
        logItem = LogItem.readRewardAD("5-11",
                String.valueOf(adData.getId()),String.valueOf(rewardTime));
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Logs "6-10" for the end of a reward ad; adData must be non-null.
     */
    public static void reportRewardEnd(AdData adData) {
        LogItem logItem;
        logItem = LogItem.readRewardAD("6-10",
                String.valueOf(adData.getId()));
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Uses the same "5-10" code that reportAdExposure uses for position "23", so both paths log the
     * same event.
     */
    public static void reportRewardClicked(AdData adData) {
        LogItem logItem;
        logItem = LogItem.readRewardAD("5-10",
                String.valueOf(adData.getId()));
        if (GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Unlike reportAdClick, this method also covers position "23".
     */
    public static void reportAdExposure(String positionId, AdData adData) {
        // Same null and empty guard as reportAdClick.
        if (TextUtils.isEmpty(positionId) || adData == null) return;
        LogItem logItem = null;
        int id = adData.getId();

        // Positions 18 and 19 share "5-3" with the 9 to 14 group, so their exposures land in the
        // same chapter-end bucket.
        if ("4".equals(positionId)) {
            //底部通栏图
            logItem = LogItem.readBottomBannerAd("5-1", String.valueOf(id));
        } else  if ("8".equals(positionId)) {
            //阅读页首页
            logItem = LogItem.readChapterStartAd("5-2", String.valueOf(id));
        } else if ("14".equals(positionId)
                || "13".equals(positionId)
                || "12".equals(positionId)
                || "10".equals(positionId)
                || "9".equals(positionId)
                || "11".equals(positionId)){
            //阅读页
            logItem = LogItem.readChapterEndAd("5-3", String.valueOf(id));
        } else if ("1".equals(positionId)) {
            //开屏
            logItem = LogItem.splashAd("5-4", String.valueOf(id));
        }else if ("20".equals(positionId)) {
            //书形广告
            logItem = LogItem.shelfInnerAD("5-5", String.valueOf(id));
        }else if ("17".equals(positionId)) {
            //阅读章节内插页
            logItem = LogItem.readChapterInsertAd("5-6", String.valueOf(id));
        }else if ("24".equals(positionId)) {
            //阅读章节内切页
            logItem = LogItem.readChapterCutAd("5-9", String.valueOf(id));
        } else if ("18".equals(positionId) || "19".equals(positionId)) {
            //章节末页横幅、大图
            logItem = LogItem.readChapterEndAd("5-3", String.valueOf(id));
        } else if ("23".equals(positionId)) {
            //阅读激励页
            logItem = LogItem.readRewardAD("5-10", String.valueOf(id));
        }

        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Logs the request stage with "3-" codes, using the same position groups as exposure. For
     * example, id "11" with an ad whose id is 42 queues readChapterEndAd("3-3", "42").
     */
    public static void reportAdRequest(String positionId, AdData adData) {
        if (TextUtils.isEmpty(positionId) || adData == null) return;
        LogItem logItem = null;
        int id = adData.getId();

        if ("4".equals(positionId)) {
            //底部通栏图
            logItem = LogItem.readBottomBannerAd("3-1", String.valueOf(id));
        } else  if ("8".equals(positionId)) {
            //阅读页首页
            logItem = LogItem.readChapterStartAd("3-2", String.valueOf(id));
        } else if ("14".equals(positionId)
                || "13".equals(positionId)
                || "12".equals(positionId)
                || "10".equals(positionId)
                || "9".equals(positionId)
                || "11".equals(positionId)){
            //阅读页
            logItem = LogItem.readChapterEndAd("3-3", String.valueOf(id));
        } else if ("1".equals(positionId)) {
            //开屏
            logItem = LogItem.splashAd("3-4", String.valueOf(id));
        }else if ("20".equals(positionId)) {
            //书形广告
            logItem = LogItem.shelfInnerAD("3-5", String.valueOf(id));
        }else if ("17".equals(positionId)) {
            //阅读章节内插页
            logItem = LogItem.readChapterInsertAd("3-6", String.valueOf(id));
        }else if ("24".equals(positionId)) {
            //阅读章节内切页
            logItem = LogItem.readChapterCutAd("3-9", String.valueOf(id));
        } else if ("18".equals(positionId) || "19".equals(positionId)) {
            //章节末页横幅、大图
            logItem = LogItem.readChapterEndAd("3-3", String.valueOf(id));
        } else if ("23".equals(positionId)) {
            //阅读激励页
            logItem = LogItem.readRewardAD("3-10", String.valueOf(id));
        }

        // Queued only if a position matched and statistics are on; an unknown id is silently
        // dropped.
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Logs the loaded stage with "4-" codes. For example, position "24" with ad id 7 queues
     * readChapterCutAd("4-9", "7").
     */
    public static void reportAdLoaded(String positionId, AdData adData){
        if (TextUtils.isEmpty(positionId) || adData == null) return;
        LogItem logItem = null;
        int id = adData.getId();

        if ("4".equals(positionId)) {
            //底部通栏图
            logItem = LogItem.readBottomBannerAd("4-1", String.valueOf(id));
        } else  if ("8".equals(positionId)) {
            //阅读页首页
            logItem = LogItem.readChapterStartAd("4-2", String.valueOf(id));
        } else if ("14".equals(positionId)
                || "13".equals(positionId)
                || "12".equals(positionId)
                || "10".equals(positionId)
                || "9".equals(positionId)
                || "11".equals(positionId)){
            //阅读页
            logItem = LogItem.readChapterEndAd("4-3", String.valueOf(id));
        } else if ("1".equals(positionId)) {
            //开屏
            logItem = LogItem.splashAd("4-4", String.valueOf(id));
        }else if ("20".equals(positionId)) {
            //书形广告
            logItem = LogItem.shelfInnerAD("4-5", String.valueOf(id));
        }else if ("17".equals(positionId)) {
            //阅读章节内插页
            logItem = LogItem.readChapterInsertAd("4-6", String.valueOf(id));
        }else if ("24".equals(positionId)) {
            //阅读章节内切页
            logItem = LogItem.readChapterCutAd("4-9", String.valueOf(id));
        } else if ("18".equals(positionId) || "19".equals(positionId)) {
            //章节末页横幅、大图
            logItem = LogItem.readChapterEndAd("4-3", String.valueOf(id));
        } else if ("23".equals(positionId)) {
            //阅读激励页
            logItem = LogItem.readRewardAD("4-10", String.valueOf(id));
        }
        // Same gate as the other reports: an item must exist and statistics must be enabled.
        if (logItem != null && GlobalApp.isStatEnabled) {
            LogService.enqueue(logItem);
        }
    }

    /**
     * Returns a display label for a known id. Any other id is returned unchanged, so "99" gives
     * "99" and null gives null. It also names ids 2, 3, 5, 6 and 7, which none of the report
     * methods handle.
     */
    public static String getPositionName(String positionId) {
        if (positionId != null) {
            if ("1".equals(positionId)) {
                return "开屏";
            }else if ("2".equals(positionId)) {
                return "书架通栏";
            }else if ("3".equals(positionId)) {
                return "搜索通栏";
            }else if ("4".equals(positionId)) {
                return "阅读通栏";
            }else if ("5".equals(positionId)) {
                return "书籍详情通栏";
            }else if ("6".equals(positionId)) {
                return "精选信息流1";
            }else if ("7".equals(positionId)) {
                return "精选信息流2";
            }else if ("8".equals(positionId)) {
                return "阅读章节首页";
            }else if ("9".equals(positionId)) {
                return "阅读章节末页左图右文";
            }else if ("10".equals(positionId)) {
                return "阅读章节末页三小图";
            }else if ("11".equals(positionId)) {
                return "阅读章节末页纯图片";
            }else if ("12".equals(positionId)) {
                return "阅读章节末页文字浮层";
            }else if ("13".equals(positionId)) {
                return "阅读章节末页双图双文";
            }else if ("14".equals(positionId)){
                return "阅读章节末页头条信息流";
            }else if ("23".equals(positionId)) {
                return "阅读激励位置";
            }else if ("17".equals(positionId)) {
                return "阅读章节内插页";
            }else if ("24".equals(positionId)) {
                return "阅读章节内切页";
            }else if ("18".equals(positionId)) {
                return "阅读章节末页-横幅";
            }else if ("19".equals(positionId)) {
                return "阅读章节末页-大图";
            }else if ("20".equals(positionId)) {
                return "书架书形广告";
            }
        }

        return positionId;
    }


    public static void reportEmptyAd(AdData adData) {
    }
}
