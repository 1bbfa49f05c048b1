/*
 * Shows a dialog about VIP membership closing, with an extra line that depends on the
 * constructor's flag and a button that dismisses it.
 */
package com.pelsatra.reader.bookmine;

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

/**
 * 会员关闭弹窗
 */

public class VipCloseDialog extends AlertDialog {

    /**
     * Inflated in the constructor but put into the window only by show, so visibility and click
     * setup are done before display.
     */
    private View contentView;

    public VipCloseDialog(Context context, boolean lastDayStatus) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_vip_close_dialog,null);
        // tv_one_day is visible when lastDayStatus is true; otherwise it is GONE and takes no
        // space.
        if(lastDayStatus){
            contentView.findViewById(R.id.tv_one_day).setVisibility(View.VISIBLE);
        }else{
            contentView.findViewById(R.id.tv_one_day).setVisibility(View.GONE);
        }
        contentView.findViewById(R.id.IKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window is set up after super.show(), so the custom content replaces what AlertDialog
        // set up while showing.
        super.show();

        Window window = getWindow();

        // With no window nothing can be laid out, so the dialog closes itself.
        if (null == window) {
            dismiss();
            return;
        }

        window.setContentView(contentView);
        window.setDimAmount(0.5f);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParam = window.getAttributes();
        // Width is 80% of the screen: a 1080 px screen gives (int)(1080 × 0.8) = 864 px.
        layoutParam.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
        window.setAttributes(layoutParam);

        ScreenUtil.setSystemUiVisible(window, false);
    }


}
