/*
 * Shows a dialog with two tappable areas, one for a video ad and one for a reward, each forwarding
 * to a caller-supplied listener. initView must be called before show(), because mContentView is
 * only inflated there and show() installs it into the window. initView returns this so it can be
 * chained after the constructor.
 */
package com.pelsatra.reader.read.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ScreenUtil;

public class ForceVideoAdDialog extends AlertDialog {
    private View mContentView;

    public ForceVideoAdDialog(Context context) {
        super(context);
    }

    public ForceVideoAdDialog initView(Context context, View.OnClickListener onClickListener, View.OnClickListener onClickListener2) {
        // Touching outside does not cancel; the dialog closes only through dismiss, called by the
        // listeners or by show() when the window is null.
        setCanceledOnTouchOutside(false);
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_force_video_ad_dialog, null);
        mContentView.findViewById(R.id.ll_video_ad).setOnClickListener(onClickListener);
        mContentView.findViewById(R.id.ll_reward).setOnClickListener(onClickListener2);
        return this;
    }

    @Override
    public void show() {
        // Same styling as the other dialogs in this package: dim 0.5, transparent background, 80%
        // of screen width, translucent status bar, and the navigation bar flag set to false.
        super.show();
        Window window = getWindow();
        if (window == null) {
            dismiss();
            return;
        }
        window.setContentView(mContentView);
        // 设置透明度
        window.setDimAmount(0.5F);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (0.8f * ScreenUtil.getScreenWidth());
        window.setAttributes(lp);

        ScreenUtil.setTranslucentStatus(window, true);
        ScreenUtil.setNavigationBar(window, false);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
