// Stand-in for the Pangle (TT) ad SDK's TTAdManagerFactory: hands out the one TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManagerFactory {

    private static TTAdManager instance;

    public static synchronized TTAdManager getInstance(Context context) {
        if (instance == null) {
            instance = new TTAdManager();
        }
        return instance;
    }
}
