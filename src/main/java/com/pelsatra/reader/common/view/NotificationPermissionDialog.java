package com.pelsatra.reader.common.view;

import android.content.Context;
import android.view.View;

import com.pelsatra.reader.util.IntPreferenceHelper;

/**
 * Asks to turn on notifications (book update reminders). It is offered once: showing it records
 * InAppCount/isFirstPush. 去开启 closes it and reports to the listener, 暂不 only closes it.
 */
public class NotificationPermissionDialog extends MessageDialog {

    private OpenPushListener listener;

    public interface OpenPushListener {
        void onOpenPush();
    }

    public NotificationPermissionDialog(Context context) {
        super(context);
        setTitleText("开启通知");
        messageView.setText("开启通知，第一时间收到追更书籍的更新提醒");
        cancelView.setText("暂不");
        confirmView.setText("去开启");
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onOpenPush();
                }
            }
        });
    }

    public void setClickOpenPush(OpenPushListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        IntPreferenceHelper.putBoolean(IntPreferenceHelper.getPrefs("InAppCount"), "isFirstPush", true);
    }
}
