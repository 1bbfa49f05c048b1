/*
 * Turns a Recommend into a LogItem and queues it with LogService. The click report uses the fixed
 * event "1004" and page "2-168", while the other report takes both from the caller. A null
 * recommend sends nothing.
 */
package com.fenbetec.ad;

import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;

public class RecommendReporter {


    public static void reportRecommendClick(Recommend recommend) {
        if (recommend == null) {
            return;
        }
        LogItem logItem = new LogItem("1004", "2-168");
        // did is the type in both branches. For type 1, ext1 is the book id, or "-1" when there is
        // no book; otherwise ext1 is the three ids joined by commas, e.g. rec 5, group 2, item 9
        // gives "5,2,9".
        if (recommend.type == 1){
            logItem.setDid(String.valueOf(recommend.type));
            if (recommend.book != null){
                logItem.setExt1(String.valueOf(recommend.book.id));
            }else {
                logItem.setExt1("-1");
            }

        }else {
            logItem.setDid(String.valueOf(recommend.type));
            logItem.setExt1(recommend.rec_id+","+recommend.rec_group_id+","+recommend.rec_item_id);
        }
        LogService.enqueue(logItem);
    }
    public static void reportRecommend(String eventId,String pageId,Recommend recommend) {
        if (recommend == null) {
            return;
        }
        LogItem logItem = new LogItem(eventId,pageId);
        if (recommend.type == 1){
            logItem.setDid(String.valueOf(recommend.type));
            if (recommend.book != null){
                logItem.setExt1(String.valueOf(recommend.book.id));
            }else {
                logItem.setExt1("-1");
            }

        }else {
            logItem.setDid(String.valueOf(recommend.type));
            logItem.setExt1(recommend.rec_id+","+recommend.rec_group_id+","+recommend.rec_item_id);
        }
        LogService.enqueue(logItem);
    }

}
