/*
 * Persists, as an ORMLite row keyed by rec_id, how many times a launch dialog has been shown
 * overall and on a given day and whether it was clicked. It uses the limits in a JSON object to
 * decide whether the dialog may show again. The counters are only read here; callers update them
 * through the setters.
 */
package com.pelsatra.reader.entity;

import android.support.annotation.NonNull;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.JsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName = "launch_dialog")
public class LaunchDialog implements Serializable {

    @DatabaseField(id = true)
    private int rec_id;

    @DatabaseField
    private int has_show;

    @DatabaseField
    private int today_show;

    @DatabaseField
    private String show_day;

    @DatabaseField
    private boolean click_flag;

    public int getRec_id() {
        return rec_id;
    }

    public void setRec_id(int rec_id) {
        this.rec_id = rec_id;
    }

    public int getHas_show() {
        return has_show;
    }

    public void setHas_show(int has_show) {
        this.has_show = has_show;
    }

    public int getToday_show() {
        return today_show;
    }

    public void setToday_show(int today_show) {
        this.today_show = today_show;
    }

    /**
     * Returns false on null; otherwise each check below can veto the dialog. Example: all_times 3
     * with has_show 3 stops it; with has_show 1, day_times 2 and today_show 2 it is also stopped
     * when show_day equals today's yyyyMMdd, but the same counts with an earlier show_day let it
     * through.
     */
    public Boolean showDialog(@NonNull JSONObject obj) {
        if (obj != null) {
            int allTimes = JsonUtil.getInt(obj, "all_times");
            int dayTimes = JsonUtil.getInt(obj, "day_times");
            int clicked = JsonUtil.getInt(obj, "clicked_pop");
            String today = TimeUtil.format("yyyyMMdd");
            //点击过且不允许点击后再弹出
            if (clicked == 0 && click_flag) {
                return false;
            }
            //一共展示的次数有没有超
            if (allTimes <= has_show) {
                return false;
            }
            //有没有超过当天展示次数
            if (today.equals(this.show_day) && dayTimes <= today_show) {
                return false;
            }
            return true;
        }
        return false;
    }

    public String getShow_day() {
        return show_day;
    }

    public void setShow_day(String show_day) {
        this.show_day = show_day;
    }

    public void setClick_flag(boolean click_flag) {
        this.click_flag = click_flag;
    }
}
