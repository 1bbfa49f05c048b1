package com.pelsatra.reader.api;

/*
 * Request format (what the server sees):
 * - Base URL: system property "api.host" (default https://api.books.example); every call goes to <base><path>.
 * - HttpService.post: POST, application/x-www-form-urlencoded. HttpService.get: GET, same fields as query string.
 * - Fields (buildParams / sign): the public params
 *     uid, token, token_time, cuid, deviceid, device_old, channel, version, vercode, appcode, timestamp
 *   plus "data" = the request object as JSON text ("" when the call has none),
 *   plus "sign" = lower-case hex MD5 of all other fields sorted by name, written "k=v", joined by "&",
 *   followed by AppInfo.API_SECRET (the server need not check it).
 * - Answers are JSON text handed to the callers as String: {"ServerNo":"SN000", "ResultData":{...}}.
 *   ServerHelper.handleServerNo reads "ServerNo"; "SN000" is success, "SN403" means the account signed in
 *   on another device (handleErrorCode tells the main screen).
 */

import android.os.Message;
import android.text.TextUtils;

import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the signed parameters of every API call and holds the Retrofit service.
 */
public class ApiClient {

    public static final String DEFAULT_HOST = "https://api.books.example";

    private static volatile HttpService service;

    public static String getHost() {
        return System.getProperty("api.host", DEFAULT_HOST);
    }

    /**
     * The raw Retrofit service; the caller picks the threads.
     */
    public static HttpService getInstance() {
        if (service == null) {
            synchronized (ApiClient.class) {
                if (service == null) {
                    service = new Retrofit.Builder()
                            .baseUrl(getHost() + "/")
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(GlobalApp.getHttpClient())
                            .build()
                            .create(HttpService.class);
                }
            }
        }
        return service;
    }

    /**
     * POST on the io thread, answer delivered on the main thread.
     */
    public static Observable<String> request(String path, Map<String, String> params) {
        return getInstance().post(path, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs a local task on the io thread, results on the main thread.
     */
    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The request object as the "data" field text.
     */
    public static String encode(JSONObject data) {
        return data == null ? "" : data.toString();
    }

    public static Map<String, String> toParams(JSONObject data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", encode(data));
        return params;
    }

    /**
     * Signed fields for the signed-in account.
     */
    public static Map<String, String> buildParams(String path, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data == null ? "" : data);
        return sign(path, params);
    }

    public static Map<String, String> sign(String path, Map<String, String> params) {
        UserAccount account = UserAccount.getInstance();
        return sign(path, params, account.uid, account.token, account.tokenTime);
    }

    /**
     * Signed fields for explicit credentials (used before they are stored on the account).
     */
    public static Map<String, String> buildUserParams(int uid, String token, int tokenTime, String path, String data) {
        Map<String, String> params = new HashMap<>();
        params.put("data", data == null ? "" : data);
        return sign(path, params, uid, token, tokenTime);
    }

    /**
     * Signed fields for the current uid with a token not yet stored on the account.
     */
    public static Map<String, String> buildTokenParams(String token, int tokenTime, String path, String data) {
        return buildUserParams(UserAccount.getInstance().uid, token, tokenTime, path, data);
    }

    private static Map<String, String> sign(String path, Map<String, String> params, int uid, String token, int tokenTime) {
        TreeMap<String, String> all = new TreeMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (!all.containsKey("data")) {
            all.put("data", "");
        }
        all.put("uid", String.valueOf(uid));
        all.put("token", token == null ? "" : token);
        all.put("token_time", String.valueOf(tokenTime));
        String cuid = UserAccount.getInstance().cuid;
        all.put("cuid", cuid == null ? "" : cuid);
        all.put("deviceid", AppStateUtil.getDeviceId());
        all.put("device_old", AppStateUtil.getOldDeviceId());
        all.put("channel", ChannelUtil.getChannel());
        all.put("version", AppInfo.VERSION_NAME);
        all.put("vercode", String.valueOf(AppInfo.VERSION_CODE));
        all.put("appcode", String.valueOf(AppInfo.SERVER_TYPE));
        all.put("timestamp", String.valueOf(TimeUtil.now()));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        all.put("sign", md5(text.toString() + AppInfo.API_SECRET));
        return new HashMap<>(all);
    }

    /**
     * path followed by the signed fields as a query string, for pages opened in a WebView.
     */
    public static String buildUrl(String path, String data) {
        String base = path == null ? "" : path;
        StringBuilder url = new StringBuilder(base);
        url.append(base.contains("?") ? '&' : '?');
        boolean first = true;
        for (Map.Entry<String, String> entry : new TreeMap<>(buildParams(base, data)).entrySet()) {
            if (!first) {
                url.append('&');
            }
            first = false;
            try {
                url.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                url.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return url.toString();
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Answers a server code other than SN000. Safe on any thread.
     */
    public static void handleErrorCode(String code) {
        if (TextUtils.isEmpty(code) || "SN000".equals(code)) {
            return;
        }
        if ("SN403".equals(code)) {
            // signed in on another device: the main screen asks for a new login
            EventBus.getDefault().post(Message.obtain(null, 2147483607));
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "服务器开小差了(" + code + ")");
        }
    }
}
