package com.pelsatra.reader.entity;

/**
 * One row of the VIP purchase history (Gson, from ResultData.list); times are seconds as text, status "1" failed / "2" paid.
 */
public class RechargeRecord {
    private String member_rule_name;
    private String rmb;
    private String addtime;
    private String op_time;
    private String pay_name;
    private String order_id;
    private String status;

    public String getMember_rule_name() {
        return member_rule_name;
    }

    public String getRmb() {
        return rmb;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getOp_time() {
        return op_time;
    }

    public String getPay_name() {
        return pay_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getStatus() {
        return status;
    }
}
