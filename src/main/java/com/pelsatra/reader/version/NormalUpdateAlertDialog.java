package com.pelsatra.reader.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelsatra.reader.R;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.TimeUtil;

/**
 * An optional update: version, size and what is new; 以后再说 closes it, 立即更新 opens the
 * download link and closes it. The time it was shown is kept under the version, so MainActivity
 * reminds of that version again only after the days the server gives.
 */
public class NormalUpdateAlertDialog {

    public static void show(final Context context, final String link, String version, String size, String introduction) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        final Activity activity = (Activity) context;
        final Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_update);
        ((TextView) dialog.findViewById(R.id.UpdateTitle)).setText("发现新版本 V" + version);
        ((TextView) dialog.findViewById(R.id.UpdateSize)).setText("大小：" + size);
        ((TextView) dialog.findViewById(R.id.UpdateIntroduction)).setText(
                TextUtils.isEmpty(introduction) ? "修复已知问题，优化阅读体验" : introduction);
        dialog.findViewById(R.id.UpdateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.UpdateNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ForceUpdateAlertDialog.openLink(activity, link);
            }
        });
        dialog.show();
        ForceUpdateAlertDialog.fitWidth(dialog);
        PreferenceUtil.getInstance().putLong(version, TimeUtil.now());
    }
}
