// Stand-in for the Pangle (TT) ad SDK's TTAdManager: keeps the settings it is told and makes ad loaders that fetch
// nothing.
package com.bytedance.sdk.openadsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class TTAdManager {

    /**
     * Only appId is read, by createAdNative; the other settings are kept but change nothing here,
     * while the SDK applies them to its ads and downloads.
     */
    private String appId;
    private String name;
    private int titleBarTheme;
    private boolean allowShowNotifiFromSDK;
    private boolean allowLandingPageShowWhenScreenLock;
    private boolean useTextureView;
    private int[] directDownloadNetworkType;
    private TTGlobalAppDownloadController downloadController;

    TTAdManager() {
    }

    public TTAdManager setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public TTAdManager setName(String name) {
        this.name = name;
        return this;
    }

    public TTAdManager setTitleBarTheme(int theme) {
        this.titleBarTheme = theme;
        return this;
    }

    public TTAdManager setAllowShowNotifiFromSDK(boolean allow) {
        this.allowShowNotifiFromSDK = allow;
        return this;
    }

    public TTAdManager setAllowLandingPageShowWhenScreenLock(boolean allow) {
        this.allowLandingPageShowWhenScreenLock = allow;
        return this;
    }

    public TTAdManager isUseTextureView(boolean use) {
        this.useTextureView = use;
        return this;
    }

    public TTAdManager setDirectDownloadNetworkType(int... types) {
        this.directDownloadNetworkType = types;
        return this;
    }

    /** Asks, from an Activity, for the phone-state and storage permissions the SDK would use, when missing. */
    public void requestPermissionIfNecessary(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(context, permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), 0);
        }
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(appId, context);
    }

    /**
     * The context is ignored, and the controller it returns has no downloads to act on.
     */
    public synchronized TTGlobalAppDownloadController getGlobalAppDownloadController(Context context) {
        if (downloadController == null) {
            downloadController = new TTGlobalAppDownloadController();
        }
        return downloadController;
    }
}
