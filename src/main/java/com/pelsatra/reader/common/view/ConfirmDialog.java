package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.view.View;

/**
 * Asks the user to confirm an action: the message with 取消 / 确定; 确定 closes the dialog and runs
 * the given listener.
 */
public class ConfirmDialog extends MessageDialog {

    private ConfirmDialog(Activity activity, String message, final View.OnClickListener onConfirm) {
        super(activity);
        messageView.setText(message);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onConfirm != null) {
                    onConfirm.onClick(v);
                }
            }
        });
    }

    public static ConfirmDialog show(Activity activity, String message, View.OnClickListener onConfirm) {
        ConfirmDialog dialog = new ConfirmDialog(activity, message, onConfirm);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }
}
