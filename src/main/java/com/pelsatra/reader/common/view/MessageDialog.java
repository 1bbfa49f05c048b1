package com.pelsatra.reader.common.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ScreenUtil;

/**
 * Shared frame of the app's small dialogs (dialog_common_message): optional title, message, one
 * or two buttons and an optional close mark, 80% of the screen wide. The cancel button closes it
 * unless a dialog sets its own.
 */
abstract class MessageDialog extends Dialog {

    final TextView titleView;
    final TextView messageView;
    final TextView cancelView;
    final TextView confirmView;
    final ImageView closeView;

    MessageDialog(Context context) {
        super(context, R.style.CommonDialog);
        setContentView(R.layout.dialog_common_message);
        titleView = findViewById(R.id.DialogTitle);
        messageView = findViewById(R.id.DialogMessage);
        cancelView = findViewById(R.id.DialogCancel);
        confirmView = findViewById(R.id.DialogConfirm);
        closeView = findViewById(R.id.DialogClose);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }

    void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /** One button only (the confirm button, with the given text) and the close mark. */
    void useSingleButton(String text) {
        cancelView.setVisibility(View.GONE);
        confirmView.setText(text);
        closeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
            window.setAttributes(params);
        }
    }
}
