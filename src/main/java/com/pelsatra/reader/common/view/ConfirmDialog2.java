package com.pelsatra.reader.common.view;

import android.content.Context;
import android.view.View;

/**
 * A message with one action button (its text given) and a close mark. The button reports to the
 * listener set with setClickBtn, which decides whether to close the dialog.
 */
public class ConfirmDialog2 extends MessageDialog {

    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirm();
    }

    public ConfirmDialog2(Context context, String message, String buttonText) {
        super(context);
        messageView.setText(message);
        useSingleButton(buttonText);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setClickBtn(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
