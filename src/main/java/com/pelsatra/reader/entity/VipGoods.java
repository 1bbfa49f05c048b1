/*
 * Plan data filled by Gson from the server, with every server value kept as text. The plan list
 * can mark a plan through setSelect, which the server never sees.
 */
package com.pelsatra.reader.entity;

/**
 * One VIP plan (Gson, from ResultData.rule_data).
 */
public class VipGoods {
    private String id;
    private String level;
    private String name;
    private String rmb;
    private String days;
    private String rec_title;
    private String rec_desc;
    private String is_rec;
    /** Chosen on the plan list; not part of the server data. */
    private transient boolean select;

    public String getId() {
        return id;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public String getRmb() {
        return rmb;
    }

    public String getDays() {
        return days;
    }

    public String getRec_title() {
        return rec_title;
    }

    public String getRec_desc() {
        return rec_desc;
    }

    public String getIs_rec() {
        return is_rec;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Gson skips transient fields by default, so the flag is never read from or written to JSON. A
     * freshly parsed plan starts as false.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
