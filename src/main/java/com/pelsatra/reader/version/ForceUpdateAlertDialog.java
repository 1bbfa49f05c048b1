/*
 * Builds a blocking update dialog from the shared update layout. It also provides the link-opening
 * and width helpers that the optional update dialog in this package calls. Neither the back key
 * nor a touch outside can close the dialog, and its later button is removed, so the update button
 * is the only action left.
 */
package com.pelsatra.reader.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.util.ToastUtil;

/**
 * A required update: the dialog cannot be closed; 立即更新 opens the download link (the dialog
 * stays up, the old version cannot be used).
 */
public class ForceUpdateAlertDialog {

    public static void show(final Activity activity, final String link, String version, String size) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.UpdateTitle)).setText("发现新版本 V" + version);
        ((TextView) dialog.findViewById(R.id.UpdateSize)).setText("大小：" + size);
        ((TextView) dialog.findViewById(R.id.UpdateIntroduction)).setText("当前版本已停止使用，请更新到最新版本");
        dialog.findViewById(R.id.UpdateLater).setVisibility(View.GONE);
        dialog.findViewById(R.id.UpdateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(activity, link);
            }
        });
        dialog.show();
        // Width is set after show. On a 1080 px wide screen, for example, the window becomes 864
        // px wide.
        fitWidth(dialog);
    }

    static void openLink(Activity activity, String link) {
        // Any failure, such as a null link or no app able to view it, ends in an error toast
        // instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK opens the viewer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "无法打开下载地址");
        }
    }

    static void fitWidth(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
            window.setAttributes(params);
        }
    }
}
