package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.view.View;

import com.pelsatra.reader.bookmine.VipCenterActivity;

/**
 * The month-end reminder that the membership is about to end, with a way to renew it.
 */
public class VipPopupDialog extends MessageDialog {

    public VipPopupDialog(final Activity activity) {
        super(activity);
        setTitleText("会员即将到期");
        messageView.setText("您的会员即将到期，续费后可继续享受免广告阅读等会员特权");
        useSingleButton("立即续费");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.startActivity(VipCenterActivity.createIntent(activity));
            }
        });
    }
}
