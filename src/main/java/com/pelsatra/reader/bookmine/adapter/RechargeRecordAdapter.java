/*
 * Fills each row of the purchase record list with the plan name, amount, payment method, order id
 * and two formatted times. It then sets the failure label, the amount's color and the start time's
 * visibility from the record's status.
 */
package com.pelsatra.reader.bookmine.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.RechargeRecord;
import com.pelsatra.reader.util.TimeUtil;

import java.util.List;

/**
 * 购买记录适配器
 */

public class RechargeRecordAdapter extends BaseQuickAdapter<RechargeRecord,BaseViewHolder> {

    public RechargeRecordAdapter(int layoutResId, @Nullable List<RechargeRecord> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, RechargeRecord item) {
        // Status changes these three views below, so they are fetched directly instead of set
        // through helper methods.
        TextView buyFail = helper.getView(R.id.tv_buy_fail);
        TextView money = helper.getView(R.id.tv_money);
        TextView tvStartTime = helper.getView(R.id.tv_start_time);

        helper.setText(R.id.tv_continuation_buy,item.getMember_rule_name());
        helper.setText(R.id.tv_money,"￥"+item.getRmb());
        // addtime and op_time must hold integer strings: Integer.parseInt throws
        // NumberFormatException on anything else, null included. TimeUtil then formats the number
        // as yyyy-MM-dd HH:mm:ss.
        helper.setText(R.id.tv_buy_time,"购买时间："+ TimeUtil.format(Integer.parseInt(item.getAddtime()),"yyyy-MM-dd HH:mm:ss"));
        helper.setText(R.id.tv_start_time,"生效时间："+ TimeUtil.format(Integer.parseInt(item.getOp_time()),"yyyy-MM-dd HH:mm:ss"));
        helper.setText(R.id.tv_pay,"支付方式："+item.getPay_name());
        helper.setText(R.id.tv_order,"订单号："+item.getOrder_id());

        // Status "1" shows the failure label, colors the amount #EF5353 and hides the start time.
        // Status "2" hides the label, uses #BBBBBB and shows the start time.
        if("1".equals(item.getStatus())){
            buyFail.setVisibility(View.VISIBLE);
            money.setTextColor(Color.parseColor("#EF5353"));
            tvStartTime.setVisibility(View.GONE);
        }else if ("2".equals(item.getStatus())){
            buyFail.setVisibility(View.GONE);
            money.setTextColor(Color.parseColor("#BBBBBB"));
            tvStartTime.setVisibility(View.VISIBLE);
        }
    }
}
