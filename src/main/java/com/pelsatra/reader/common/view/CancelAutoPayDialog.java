/*
 * A MessageDialog with fixed title, message and button texts for turning off auto-renewal. The
 * confirm button is rewired to call the listener.
 */
package com.pelsatra.reader.common.view;

import android.content.Context;
import android.view.View;

/**
 * Confirms turning off the membership's automatic renewal: 再想想 closes the dialog, 取消自动续费
 * reports to the listener set with setClickCancelAutoPay.
 */
public class CancelAutoPayDialog extends MessageDialog {

    private OnCancelListener listener;

    public interface OnCancelListener {
        void onCancelAutoPay();
    }

    public CancelAutoPayDialog(Context context) {
        super(context);
        setTitleText("取消自动续费");
        messageView.setText("取消后将不再自动续费，会员到期后将无法继续享受会员特权，确定取消吗？");
        cancelView.setText("再想想");
        confirmView.setText("取消自动续费");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open and the listener must close it;
                // without one, the button only closes it.
                if (listener != null) {
                    listener.onCancelAutoPay();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setClickCancelAutoPay(OnCancelListener listener) {
        this.listener = listener;
    }
}
