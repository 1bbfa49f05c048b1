/*
 * Builds and shows a new one-off dialog for editing a name. The input starts with the current text
 * and the caret at its end. 取消 only closes the dialog. 确定 closes it first and then hands the raw
 * text to the callback, so any checking happens there, and a rejected name needs a fresh call to
 * show the dialog again. Nothing is kept between calls.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ScreenUtil;

/**
 * Edits the nickname: an input filled with the current name, 取消 / 确定; 确定 closes the dialog and
 * hands the text to the callback, which checks it.
 */
public class NicknameDialog {

    public interface NicknameCallback {
        void onConfirm(String nickName);
    }

    public static void show(Activity activity, String current, final NicknameCallback callback) {
        final Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_nickname);
        final EditText input = dialog.findViewById(R.id.NicknameInput);
        TextView cancel = dialog.findViewById(R.id.NicknameCancel);
        TextView confirm = dialog.findViewById(R.id.NicknameConfirm);
        input.setText(current);
        // Puts the caret after the prefilled text, for example at 5 for a five-character name, so
        // typing appends instead of inserting at the start.
        input.setSelection(input.getText().length());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes before calling back, so the callback runs with the dialog already gone.
                // The text is passed untrimmed, and an empty field gives an empty string, not
                // null.
                dialog.dismiss();
                if (callback != null) {
                    callback.onConfirm(input.getText().toString());
                }
            }
        });
        // Both listeners are set up before this check, but the dialog is shown only while the
        // activity is still alive; otherwise it is dropped unseen.
        if (activity.isFinishing()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // Set after show(), once the window exists. The width is 80% of the screen, so a 1080
            // px wide screen gives 864 px.
            params.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
            window.setAttributes(params);
            // Requests the keyboard as the dialog opens, so the user can type at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
