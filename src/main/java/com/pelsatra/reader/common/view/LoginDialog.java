/*
 * A MessageDialog with fixed sign-in prompt texts. Both buttons close it and then tell the
 * listener, and the confirm button also opens the sign-in screen.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.view.View;

import com.pelsatra.reader.bookmine.PhoneWxActivity;

/**
 * Tells a signed-out reader that downloading needs an account: 去登录 opens the sign-in screen,
 * 取消 closes; the listener hears which one was chosen.
 */
public class LoginDialog extends MessageDialog {

    public interface OnActionListener {
        void onConfirm();

        void onCancel();
    }

    public LoginDialog(final Activity activity, final OnActionListener listener) {
        super(activity);
        setTitleText("登录提示");
        messageView.setText("登录后才能下载本书，是否去登录？");
        confirmView.setText("去登录");
        // Replaces the frame's default cancel handler, so the listener also hears about the
        // cancel.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                // The sign-in screen opens after onConfirm has run, whether or not a listener was
                // given.
                activity.startActivity(PhoneWxActivity.createIntent(activity, true));
            }
        });
    }
}
