/*
 * Holds one update-reminder entry as Gson fills it: book id, title, cover and the push flag kept
 * as a string. Only the flag has a setter, so a reminder can be switched on or off in place.
 */
package com.pelsatra.reader.entity;

/**
 * One update-reminder subscription (Gson, from ResultData.data of /index/user/push_list); push_flag "1" = on.
 */
public class BookUpdateRemind {
    private String wid;
    private String title;
    private String h_cover;
    private String push_flag;

    public String getWid() {
        return wid;
    }

    public String getTitle() {
        return title;
    }

    public String getH_cover() {
        return h_cover;
    }

    public String getPush_flag() {
        return push_flag;
    }

    public void setPush_flag(String push_flag) {
        this.push_flag = push_flag;
    }
}
