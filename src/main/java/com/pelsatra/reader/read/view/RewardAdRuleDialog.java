/*
 * Explains the reward rule: watching a video removes ads for the given number of minutes. A single
 * button dismisses the dialog. The view is built in the constructor, and show() installs and
 * styles it the same way as the reward-finished dialog, ending with
 * ScreenUtil.setFullScreen(window, false).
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
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ScreenUtil;

public class RewardAdRuleDialog extends AlertDialog {
    private View mContentView;

    public RewardAdRuleDialog(Context context, int minute) {
        super(context);
        mContentView = LayoutInflater.from(context).inflate(R.layout.layout_reward_ad_rule_dialog, null);
        TextView textView = mContentView.findViewById(R.id.minute);
        // The newline in the text splits the message across two lines in the TextView.
        textView.setText("完成观看视频\n可免广告" + minute + "分钟");
        mContentView.findViewById(R.id.IKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Nothing can be styled without a window, so the dialog is closed rather than shown
        // half-built.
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

        ScreenUtil.setFullScreen(window, false);
    }
}
