/*
 * Shows short toasts. Calls from other threads are posted to a main-thread Handler. The last toast
 * is kept in a static field so that each new one cancels the one before it. Types 1 to 3 get a
 * custom centered TextView on a rounded colored background. Any other type, including the 0 that
 * show(String) passes, falls back to the platform's plain toast. The static toast is read and
 * written only on the main thread, by showNow and by the task that cancel posts.
 */
package com.pelsatra.reader.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatra.reader.common.GlobalApp;

/**
 * One toast at a time; callable from any thread (the toast is shown on the main thread).
 * Types: 1 success, 2 information, 3 error.
 */
public class ToastUtil {

    public static final int TYPE_SUCCESS = 1;
    public static final int TYPE_INFO = 2;
    public static final int TYPE_ERROR = 3;

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    public static void show(String message) {
        show(0, message);
    }

    public static void show(final int type, final String message) {
        // Null or empty text shows nothing and leaves the current toast as it is.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(type, message);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNow(type, message);
                }
            });
        }
    }

    public static void cancel() {
        // The cancel is always posted, even from the main thread, so it runs after any show
        // already queued from another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
            }
        });
    }

    private static void showNow(int type, String message) {
        Context context = GlobalApp.getContext();
        if (context == null) {
            return;
        }
        if (toast != null) {
            // Cancelling first stops toasts from piling up in a queue when messages arrive
            // quickly.
            toast.cancel();
        }
        if (type == TYPE_SUCCESS || type == TYPE_INFO || type == TYPE_ERROR) {
            float density = context.getResources().getDisplayMetrics().density;
            TextView text = new TextView(context);
            text.setText(message);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setGravity(Gravity.CENTER);
            // Sizes are in dp, scaled by density; at density 3.0, for example, padding is 48 px
            // left and right and 30 px top and bottom, and the corner radius is 18 px.
            int padH = (int) (16 * density), padV = (int) (10 * density);
            text.setPadding(padH, padV, padH, padV);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(6 * density);
            // Success and error each get their own color; info gets the third one.
            background.setColor(type == TYPE_SUCCESS ? 0xE62E9E5B : type == TYPE_ERROR ? 0xE6D9534F : 0xE6333333);
            text.setBackground(background);
            toast = new Toast(context);
            toast.setView(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
