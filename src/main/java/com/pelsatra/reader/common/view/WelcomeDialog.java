package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.view.View;

/**
 * Greets an account the device login has just created, telling the ad-free days the server gave
 * it. The login fills the state (setNewUser / setFreeDays, or onLoginFailed); the dialog is shown
 * once for it.
 */
public class WelcomeDialog extends MessageDialog {

    private static boolean newUser;
    private static int freeDays;

    public static void setNewUser(boolean isNewUser) {
        newUser = isNewUser;
    }

    public static void setFreeDays(int days) {
        freeDays = days;
    }

    public static void onLoginFailed() {
        newUser = false;
        freeDays = 0;
    }

    public static boolean shouldShow() {
        return newUser && freeDays > 0;
    }

    public WelcomeDialog(Activity activity) {
        super(activity);
        setTitleText("欢迎来到小说阅读");
        messageView.setText("新用户专享：送您" + freeDays + "天免广告阅读特权，快去书城挑选好书吧！");
        useSingleButton("开始阅读");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        newUser = false;
    }
}
