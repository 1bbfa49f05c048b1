package com.pelsatra.reader.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.provider.Settings;

import com.pelsatra.reader.common.GlobalApp;

import org.greenrobot.eventbus.EventBus;

import java.util.UUID;

/**
 * Device id (kept for the life of the install) and other process-wide state. When the id is first
 * loaded, bus message 2147483624 tells the log and ad services that it is ready.
 */
public class AppStateUtil {

    private static volatile String deviceId;

    public static String getDeviceId() {
        load();
        return deviceId == null ? "" : deviceId;
    }

    public static boolean isUtdidInited() {
        load();
        return deviceId != null;
    }

    /**
     * The system's ANDROID_ID, sent beside the app's own id.
     */
    @SuppressLint("HardwareIds")
    public static String getOldDeviceId() {
        Context context = GlobalApp.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String currentTime() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static boolean isNetworkAvailable() {
        return NetWorkUtil.isNetworkAvailable(GlobalApp.getContext());
    }

    private static void load() {
        if (deviceId != null) {
            return;
        }
        synchronized (AppStateUtil.class) {
            if (deviceId != null) {
                return;
            }
            Context context = GlobalApp.getContext();
            if (context == null) {
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
            String id = prefs.getString("utdid", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("utdid", id).apply();
            }
            deviceId = id;
        }
        EventBus.getDefault().post(Message.obtain(null, 2147483624));
    }
}
