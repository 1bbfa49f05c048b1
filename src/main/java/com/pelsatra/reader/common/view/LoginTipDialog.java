/*
 * Picks its message, button text and target screen from whether a cuid is stored when it is built.
 * Both buttons close it and notify the listener, and confirm then opens either the sign-in or the
 * membership screen.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.view.View;

import com.pelsatra.reader.bookmine.PhoneWxActivity;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.entity.UserAccount;

/**
 * Book download is for signed-in senior members: a signed-out user is sent to sign in, a signed-in
 * one to the membership page. The listener hears the choice.
 */
public class LoginTipDialog extends MessageDialog {

    public interface Listener {
        void onConfirm();

        void onCancel();
    }

    public LoginTipDialog(final Activity activity, final Listener listener) {
        super(activity);
        // Read once at construction: signing in while the dialog is open changes neither the text
        // nor the screen it opens.
        final boolean signedOut = UserAccount.isCuidEmpty();
        setTitleText("温馨提示");
        messageView.setText(signedOut ? "下载整本书为高级会员专享，请先登录" : "下载整本书为高级会员专享，开通高级会员即可下载");
        confirmView.setText(signedOut ? "去登录" : "开通会员");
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
                // The screen opens after onConfirm, whether or not a listener was given.
                activity.startActivity(signedOut ? PhoneWxActivity.createIntent(activity, true)
                        : VipCenterActivity.createIntent(activity));
            }
        });
    }
}
