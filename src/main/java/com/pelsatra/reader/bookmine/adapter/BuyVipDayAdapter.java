/*
 * Shows buyable VIP plans as list rows with price, name, description, an optional recommendation
 * tag and a frame marking the selected plan. The selection flag lives on each VipGoods item.
 * refresh redraws every row after callers change it.
 */
package com.pelsatra.reader.bookmine.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.VipGoods;

import java.util.List;

public class BuyVipDayAdapter extends BaseQuickAdapter<VipGoods,BaseViewHolder> {

    public BuyVipDayAdapter(int layoutResId, @Nullable List<VipGoods> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, VipGoods item) {

        TextView textView = helper.getView(R.id.tv_vip_money);
        // The currency sign is the first character, so the span from 0 to 1 shrinks only it to
        // 60%. For rmb "30" the text is "￥30", with the digits at full size.
        SpannableString ss = new SpannableString("￥"+item.getRmb());
        RelativeSizeSpan span = new RelativeSizeSpan(0.6f);
        ss.setSpan(span,0,1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        LinearLayout root = helper.getView(R.id.ll_vip_buy);
        TextView tvRecommend = helper.getView(R.id.tv_recommend);

        textView.setText(ss);

        String title = item.getRec_title();
        // The tag shows only when is_rec is "1" and rec_title is non-empty. Otherwise it is GONE,
        // which also clears the tag from rows reused from a recommended plan.
        if("1".equals(item.getIs_rec()) && !TextUtils.isEmpty(title)){
            tvRecommend.setVisibility(View.VISIBLE);
            tvRecommend.setText(item.getRec_title());

        }else{
            tvRecommend.setVisibility(View.GONE);
        }

        // isSelect picks one of the two frame drawables. It is set on every bind so that a
        // recycled row does not keep another plan's frame.
        if(!item.isSelect()){
            root.setBackgroundResource(R.drawable.vip_buy_item_frame);
        }else{
            root.setBackgroundResource(R.drawable.vip_recommend_frame);
        }

        helper.setText(R.id.tv_name,item.getName());
        helper.setText(R.id.tv_rec_desc,item.getRec_desc());
    }

    /**
     * convert reads isSelect only when a row is bound. After items' selection flags change, all
     * rows must be rebound to show it.
     */
    public void refresh(){
        notifyDataSetChanged();
    }
}
