/*
 * Keeps the current reader account as one shared, process-wide object. On first access it is
 * loaded from a preference file named after the globally stored last_uid. The save methods write
 * it back, and the network methods update it from server responses before saving. login() chooses
 * between refreshing the cloud profile and a two-request device login whose credentials stay in
 * temporary fields until the second request succeeds. Results reach the rest of the app as
 * EventBus Message posts and queued LogItems. Every save writes into whatever file prefs currently
 * holds, so prefs must be reopened for the current uid before saving.
 */
package com.pelsatra.reader.entity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import com.fenbetec.ad.AdExpiryTimer;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.common.AccountCallback;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.view.WelcomeDialog;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;

import java.util.Map;

import org.json.JSONObject;

public class UserAccount implements AccountCallback, AdTrackerContract {

    /**
     * Created lazily by getInstance(); all static helpers read and write this object rather than
     * any other instance.
     */
    private static UserAccount instance;

    /**
     * Per-account preference file opened for "user_info_" + uid. It must be reopened whenever uid
     * changes, or later saves land in the previous account's file.
     */
    public SharedPreferences prefs;
    public int uid;
    public String token;
    public int tokenTime;
    public boolean visitor; // 是否游客
    public String avatar;
    public String cuid;
    public int svip;
    public int vip;
    public String nickname;
    public int sex;
    public int money;
    /**
     * Only the second declarator has an explicit initializer; both start at 0 anyway and are
     * overwritten from prefs in getInstance().
     */
    public int vipEnd, readVipEnd = 0;
    public int msgCount;
    public int signDays;
    public String signDate;
    public int preferSex;

    // tmp
    private String newToken;
    /**
     * Written in the device-login flatMap step and read back in handleLoginResponse. They carry
     * the first response's credentials into the second request and are committed to uid/token only
     * after it succeeds. These are instance fields used by every login call.
     */
    private int newUid, newTokenTime;
    private boolean newVisitor;

    /**
     * The method is synchronized and also locks the class inside, so only the first caller builds
     * and loads the instance. For example, last_uid 42 opens "user_info_42" and fills every
     * profile field from it. With no stored last_uid the value read is used as is, and that file's
     * keys are read.
     */
    public static synchronized UserAccount getInstance() {
        if (instance == null) {
            synchronized (UserAccount.class) {
                if (instance == null) {
                    instance = new UserAccount();
                    instance.uid = PreferenceUtil.getInstance().getInt("last_uid");
                    instance.prefs = IntPreferenceHelper.getPrefs("user_info_" + instance.uid);
                    instance.token = IntPreferenceHelper.getString(instance.prefs, "user_token");
                    instance.tokenTime = IntPreferenceHelper.getInt(instance.prefs, "user_token_time");
                    instance.visitor = IntPreferenceHelper.getBoolean(instance.prefs, "KEY_IS_VISITOR");
                    instance.avatar = IntPreferenceHelper.getString(instance.prefs, "KEY_HEAD");
                    instance.cuid = IntPreferenceHelper.getString(instance.prefs, "KEY_CUID");
                    instance.svip = IntPreferenceHelper.getInt(instance.prefs, "KEY_SVIP");
                    instance.vip = IntPreferenceHelper.getInt(instance.prefs, "KEY_VIP");
                    instance.nickname = IntPreferenceHelper.getString(instance.prefs, "KEY_NICKNAME");
                    instance.sex = IntPreferenceHelper.getInt(instance.prefs, "KEY_SEX");
                    instance.money = IntPreferenceHelper.getInt(instance.prefs, "KEY_MONEY");
                    instance.vipEnd = IntPreferenceHelper.getInt(instance.prefs, "KEY_VIP_END");
                    instance.readVipEnd = IntPreferenceHelper.getInt(instance.prefs, "KEY_READ_VIP_END");
                    instance.msgCount = IntPreferenceHelper.getInt(instance.prefs, "KEY_MSG");
                    instance.signDays = IntPreferenceHelper.getInt(instance.prefs, "KEY_SIGN_DAYS");
                    instance.signDate = IntPreferenceHelper.getString(instance.prefs, "KEY_SIGN_DATE");
                    // Unlike the other profile fields, preferSex is read from the global
                    // preferences, so it survives account switches.
                    instance.preferSex = PreferenceUtil.getInstance().getInt("KEY_PREFER_SEX");
                }
            }
        }
        return instance;
    }

    /**
     * Any uid of 0 or below counts as logged out; logout() sets exactly 0.
     */
    public static boolean isLoggedOut() {
        return getInstance().uid <= 0;
    }

    public static boolean isCuidEmpty() {
        return TextUtils.isEmpty(getInstance().cuid);
    }

    /**
     * Only the value 1 counts; any other stored number reads as not svip.
     */
    public static boolean isSvip() {
        return getInstance().svip == 1;
    }

    /**
     * An svip user also counts as vip. With svip=1 and vip=0 this returns true.
     */
    public static boolean isVip() {
        return getInstance().vip == 1 || getInstance().svip == 1;
    }

    /**
     * Reopens prefs for the current uid before saveToken(), so the token is written under the
     * right account file. It then posts one of two Message codes depending on whether a cuid is
     * present.
     */
    public void refreshUser() {
        UserAccount account = getInstance();
        account.prefs = IntPreferenceHelper.getPrefs("user_info_" + account.uid);

        saveToken();

        Message msg = Message.obtain();
        if (!isCuidEmpty()) {
            msg.what = 2147483609;
        } else {
            msg.what = 2147483646;
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
    }

    /**
     * Persists only the three credential fields; profile fields are stored by saveUserInfo(). It
     * uses account.prefs as it stands, which is why callers reopen prefs first.
     */
    private static void saveToken() {
        UserAccount account = getInstance();
        IntPreferenceHelper.putString(account.prefs, "user_token", account.token);
        IntPreferenceHelper.putInt(account.prefs, "user_token_time", account.tokenTime);
        IntPreferenceHelper.putBoolean(account.prefs, "KEY_IS_VISITOR", account.visitor);
    }

    /**
     * Writes last_uid to the global preferences, so the next cold start of getInstance() reloads
     * this account. All profile fields are written into the current prefs file. Every successful
     * user, login and finance response ends here, so a single changed field still rewrites all of
     * them.
     */
    public static void saveUserInfo() {
        UserAccount account = getInstance();
        PreferenceUtil.getInstance().putInt("last_uid", account.uid);
        IntPreferenceHelper.putString(account.prefs, "KEY_HEAD", account.avatar);
        IntPreferenceHelper.putString(account.prefs, "KEY_CUID", account.cuid);
        IntPreferenceHelper.putInt(account.prefs, "KEY_SVIP", account.svip);
        IntPreferenceHelper.putInt(account.prefs, "KEY_VIP", account.vip);
        IntPreferenceHelper.putString(account.prefs, "KEY_NICKNAME", account.nickname);
        IntPreferenceHelper.putInt(account.prefs, "KEY_SEX", account.sex);
        IntPreferenceHelper.putInt(account.prefs, "KEY_MONEY", account.money);
        IntPreferenceHelper.putInt(account.prefs, "KEY_VIP_END", account.vipEnd);
        IntPreferenceHelper.putInt(account.prefs, "KEY_READ_VIP_END", account.readVipEnd);
        IntPreferenceHelper.putInt(account.prefs, "KEY_MSG", account.msgCount);
        IntPreferenceHelper.putInt(account.prefs, "KEY_SIGN_DAYS", account.signDays);
        IntPreferenceHelper.putString(account.prefs, "KEY_SIGN_DATE", account.signDate);

        PreferenceUtil.getInstance().putInt("KEY_PREFER_SEX", account.preferSex);

        Message msg = Message.obtain();
        msg.what = 2147483644;
        org.greenrobot.eventbus.EventBus.getDefault().post(msg);
    }

    /**
     * Cloud profile refresh, used by login() when both a cuid and a positive uid exist.
     */
    private void fetchUserInfo() {
        // with cuid
        String api = "/cloud/users/index";
        Map<String, String> params = ApiClient.buildParams(api, "");
        ApiClient.getInstance().post(api, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or stream failure reports only through this Message post; the
                        // stored account is left as it was.
                        org.greenrobot.eventbus.EventBus.getDefault().post(Message.obtain(null, 2147483615));
                    }

                    @Override
                    public void onComplete() {

                    }

                    void handleResponse(String response) {
                        JSONObject object = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(object);
                        // Success path order: refreshUser() stores the token and reopens prefs,
                        // parseUser reads the result, saveUserInfo() persists it, then the shelf
                        // is pulled. A status other than 1 only shows the server's msg as a toast.
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(object, "ResultData");
                            int status = JsonUtil.getInt(result, "status");
                            if (status == 1) {
                                // 用户信息
                                refreshUser();

                                RecommendParser.parseUser(result);

                                // 保存个人信息
                                saveUserInfo();

                                ShelfSyncManager.pullShelf();
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
                            }
                        } else {

                            // A non-success server code drops the cloud identity. Clearing cuid
                            // before login(true) makes isCuidEmpty() true, so login() takes the
                            // device-login path instead of calling fetchUserInfo() again.
                            UserAccount account = getInstance();
                            account.cuid = "";
                            account.svip = 0;
                            account.vip = 0;
                            saveUserInfo();

                            login(true);

                            // handler error code
                            ApiClient.handleErrorCode(code);
                        }
                    }
                });
    }

    // 登录
    public void login(boolean force) {
        // The first check sends accounts that have a cuid and a positive uid to the profile
        // refresh. Any other state falls through to device login.
        if (!isCuidEmpty() && !isLoggedOut()) {
            fetchUserInfo();
            return;
        }

        // Without network no request is made; the same failure Message as a failed login is
        // posted.
        if (!AppStateUtil.isNetworkAvailable()) {
            org.greenrobot.eventbus.EventBus.getDefault().post(Message.obtain(null, 2147483615));
            return;
        }

        // With force the request is built with uid 0, an empty token and time 0. Otherwise
        // ApiClient.buildParams supplies them.
        Map<String, String> params = force
                ? ApiClient.buildUserParams(0, "", 0, "/index/login_v0140/device_login", "")
                : ApiClient.buildParams("/index/login_v0140/device_login", "");

        String deviceId = params.get("deviceid");
        String deviceOld = params.get("device_old");
        int tmpUid = 0;
        // A missing or non-numeric "uid" param makes parseInt throw, leaving tmpUid at 0. The
        // value is used only in log lines.
        try {
            tmpUid = Integer.parseInt(params.get("uid"));
        } catch (Exception ignored) {
        }
        // Copied into a final local so the anonymous Function below can read it.
        int finalTmpUid = tmpUid;
        LogUtil.log("UUID", "请求登陆 " + "旧deviceId: " + deviceOld + " 新deviceId: " + deviceId + " uid:" + tmpUid);

        // Two chained requests: device_login runs first, and on success flatMap returns the
        // user_v0200/index request built from the new credentials. Only that second response
        // reaches handleLoginResponse.
        ApiClient.getInstance().post("/index/login_v0140/device_login", params).subscribeOn(Schedulers.io())
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String s) throws Exception {
                        LogUtil.log("UUID", "登陆 返回信息: " + "\n新deviceId: "
                                + deviceId + " \n旧deviceId: "
                                + deviceOld + " \nuid:" + finalTmpUid);

                        JSONObject object = JsonUtil.parse(s);
                        String code = ServerHelper.handleServerNo(object);
                        // The new uid, token and time go into the temporary fields, not the
                        // account, so a failed second request leaves the stored account unchanged.
                        // The LogItem value depends on the register flag ("1-8" when 1, else
                        // "1-10").
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(object, "ResultData");
                            int status = JsonUtil.getInt(result, "status");
                            if (status == 1) {
                                newUid = JsonUtil.getInt(result, "uid");
                                newToken = JsonUtil.getString(result, "token");
                                newTokenTime = JsonUtil.getInt(result, "token_time");
                                newVisitor = JsonUtil.getInt(result, "is_visitor") == 1;
                                boolean isNewUser = JsonUtil.getInt(result, "is_newuser") == 1;
                                boolean isRegister = JsonUtil.getInt(result, "register") == 1;
                                int freeDay = JsonUtil.getInt(result, "freeday");
                                WelcomeDialog.setNewUser(isNewUser);
                                WelcomeDialog.setFreeDays(freeDay);
                                LogItem logItem = new LogItem("1001", isRegister ? "1-8" : "1-10", AppStateUtil.currentTime());
                                logItem.setUid("" + newUid);
                                LogService.enqueue(logItem);
                                Map<String, String> params = ApiClient.buildUserParams(newUid, newToken, newTokenTime, "/index/user_v0200/index", "");
                                return ApiClient.getInstance().post("/index/user_v0200/index", params).subscribeOn(Schedulers.io());
                            }
                        } else {
                            LogUtil.log("UUID", "登陆 返回信息失败");
                            ApiClient.handleErrorCode(code);
                            LogService.enqueue(new LogItem("1001", "1-11", AppStateUtil.currentTime()));
                        }
                        // Both failure cases end here and return an Observable that errors on
                        // subscription. The error skips the second request and arrives in the
                        // subscriber's onError, which posts the failure Message.
                        WelcomeDialog.onLoginFailed();
                        return Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                LogService.enqueue(new LogItem("1001", "1-11", AppStateUtil.currentTime()));
                                emitter.onError(new Throwable());
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleLoginResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Also called when device_login failed, because the flatMap step returns
                        // an erroring Observable in that case.
                        org.greenrobot.eventbus.EventBus.getDefault().post(Message.obtain(null, 2147483615));
                        LogService.enqueue(new LogItem("1001", "1-11", AppStateUtil.currentTime()));
                    }

                    void handleLoginResponse(String response) {
                        JSONObject object = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(object);
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(object, "ResultData");
                            int status = JsonUtil.getInt(result, "status");
                            // The temporary credentials are committed only now, after both
                            // requests succeeded. prefs is then reopened for the new uid before
                            // saveUserInfo() and refreshUser().
                            if (status == 1) {
                                UserAccount account = getInstance();
                                account.uid = newUid;
                                account.token = newToken;
                                account.tokenTime = newTokenTime;
                                account.visitor = newVisitor;

                                LogUtil.log("UUID", "登录成功 user.uid: " + account.uid);

                                PreferenceUtil.getInstance().setForceLogin(false);
                                // saveUserInfo() follows, so last_uid points at the new uid; prefs
                                // is reopened for that uid first so the profile lands in its file.
                                // refreshUser() then stores the token.
                                RecommendParser.parseUser(result);
                                account.prefs = IntPreferenceHelper.getPrefs("user_info_" + account.uid);

                                // 保存个人信息
                                saveUserInfo();

                                // Runs after the profile is saved, so the check sees the new
                                // account's state.
                                AdExpiryTimer.scheduleExpiryCheck();

                                // 用户信息
                                refreshUser();

                                return;
                            }
                        } else {
                            LogUtil.log("UUID", "登陆失败");
                            ApiClient.handleErrorCode(code);
                        }
                        // A second-step failure leaves uid and token as they were before login(),
                        // because the temporary fields were never copied.
                        WelcomeDialog.onLoginFailed();
                        org.greenrobot.eventbus.EventBus.getDefault().post(Message.obtain(null, 2147483615));
                    }
                });
    }

    /**
     * The endpoint follows the cuid: the cloud profile when one exists, otherwise the index
     * profile. Unlike fetchUserInfo(), it neither stores the token nor clears the cuid on a server
     * error code.
     */
    public static void refreshUserInfo() {
        String api;
        if (!isCuidEmpty()) {
            api = "/cloud/users/index";
        } else {
            api = "/index/user_v0200/index";
        }
        Map<String, String> params = ApiClient.buildParams(api, "");
        ApiClient.getInstance().post(api, params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfoResponse((String) o);
                    }

                    void handleUserInfoResponse(String response) {
                        JSONObject object = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(object);
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(object, "ResultData");
                            int status = JsonUtil.getInt(result, "status");
                            // Only status 1 updates and saves the profile; other statuses are
                            // ignored silently.
                            if (status == 1) {
                                RecommendParser.parseUser(result);

                                // 保存个人信息
                                saveUserInfo();

                                AdExpiryTimer.scheduleExpiryCheck();
                            }
                        } else {
                            // handler error code
                            ApiClient.handleErrorCode(code);
                        }
                    }
                });
    }

    /**
     * Updates only money from the response, but saveUserInfo() then rewrites every stored field
     * from memory.
     */
    public void refreshFinance() {
        // 获取账号金额
        Map<String, String> financeParams = ApiClient.buildParams("/index/user_v0200/finance", "");
        ApiClient.getInstance().post("/index/user_v0200/finance", financeParams).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleFinanceResponse((String) o);
                    }

                    void handleFinanceResponse(String response) {
                        JSONObject object = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(object);
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(object, "ResultData");
                            int status = JsonUtil.getInt(result, "status");
                            // A status other than 1 leaves the balance and the stored values
                            // unchanged.
                            if (status == 1) {
                                UserAccount.getInstance().money = JsonUtil.getInt(result, "money");
                                saveUserInfo();
                            }
                        } else {
                            // handler error code
                            ApiClient.handleErrorCode(code);
                        }
                    }
                });
    }

    /**
     * Only uid and the global last_uid are cleared. Token, cuid and the open prefs file stay as
     * they were, and after this isLoggedOut() returns true.
     */
    public void logout() {
        PreferenceUtil.getInstance().putInt("last_uid", 0);
        this.uid = 0;
    }

    /**
     * Signs out and runs a new device login.
     */
    public void relogin() {
        // logout() must come first. With uid 0 login() skips the profile-refresh branch even when
        // a cuid exists, and force then builds the request with an empty uid and token.
        logout();
        login(true);
    }

}
