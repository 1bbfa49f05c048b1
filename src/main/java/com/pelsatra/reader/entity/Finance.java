package com.pelsatra.reader.entity;

/**
 * Account balance and member level (Gson, from ResultData.finance).
 */
public class Finance {
    private String money;
    private String member_level;

    public String getMoney() {
        return money;
    }

    public String getMember_level() {
        return member_level;
    }
}
