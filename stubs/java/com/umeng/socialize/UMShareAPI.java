// Stand-in for the Umeng share SDK (UMShareAPI): serves WeChat sign-in itself with a made-up WeChat identity kept on
// this device (so the app's own login/binding code runs); reaches no WeChat app or server.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Context app;
    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI(Context context) {
        app = context;
        prefs = context.getSharedPreferences("umeng_socialize_stub", Context.MODE_PRIVATE);
    }

    public static synchronized UMShareAPI get(Context context) {
        // one per application (per device): a new application gets its own WeChat identity
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new UMShareAPI(context.getApplicationContext());
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /** The stand-in itself serves every platform it knows, so each counts as installed. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return platform != null;
    }

    /** Calls onStart at once, then onComplete on the main thread with this device's WeChat profile. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        listener.onStart(platform);
        final Map<String, String> profile = profile();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, profile);
            }
        });
    }

    /** WeChat answers through WXCallbackActivity, so no platform here waits for an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("UMShareAPI", "activity result " + requestCode + "/" + resultCode + " (no platform waiting)");
    }

    /** The identity is made once per device; a new access token is issued when re-authorising is asked for. */
    private Map<String, String> profile() {
        String seed = prefs.getString("seed", null);
        String token = prefs.getString("access_token", null);
        if (seed == null) {
            seed = UUID.randomUUID().toString().replace("-", "");
        }
        if (token == null || config.needAuthOnGetUserInfo) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString("seed", seed).putString("access_token", token).apply();

        Map<String, String> profile = new HashMap<>();
        profile.put("openid", "o" + seed.substring(0, 27));
        profile.put("unionid", "u" + seed.substring(5, 32));
        profile.put("uid", profile.get("unionid"));
        profile.put("accessToken", token);
        profile.put("refreshToken", "r" + token);
        profile.put("expiration", String.valueOf(System.currentTimeMillis() + 7200 * 1000L));
        profile.put("name", "微信用户" + seed.substring(0, 4));
        return profile;
    }
}
