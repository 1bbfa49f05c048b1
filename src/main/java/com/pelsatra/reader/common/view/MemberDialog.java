package com.pelsatra.reader.common.view;

import android.content.Context;
import android.view.View;

/**
 * Shown after a membership purchase: what the ordinary (high = false) or the senior (high = true)
 * membership gives.
 */
public class MemberDialog extends MessageDialog {

    public MemberDialog(Context context, boolean high) {
        super(context);
        setTitleText(high ? "高级会员特权" : "普通会员特权");
        messageView.setText(high
                ? "恭喜您成为高级会员！\n阅读全程免广告，整本书籍可离线下载"
                : "恭喜您成为普通会员！\n阅读全程免广告");
        useSingleButton(context.getString(com.pelsatra.reader.R.string.common_i_know));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
