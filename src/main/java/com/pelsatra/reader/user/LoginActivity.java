/*
 * Signs a user in by phone number and SMS code, or through WeChat authorisation via the Umeng
 * social SDK. On the phone path, SendCode calls sendSms, which on success swaps the send button
 * for a 60-second countdown, and Bind calls loginByMobile. On the WeChat path, wx asks the SDK for
 * platform info, and wxAuthListener checks the returned ids before calling loginByWeixin. Both
 * login requests go through loginResultMapper, which stores cuid, token and tokenTime and chains a
 * user-info request, then through loginObserver, which copies the stored token fields into
 * UserAccount, refreshes user data, pulls the shelf and closes the screen.
 */
package com.pelsatra.reader.user;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.view.PowerEditText;
import com.pelsatra.reader.view.listener.SimpleTextWatcher;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Its text decides whether mSendCode is enabled.
     */
    @BindView(R.id.Phone) PowerEditText mPhone;
    @BindView(R.id.Code) EditText mCode;
    @BindView(R.id.Bind) TextView mBind;
    @BindView(R.id.SendCode) TextView mSendCode;
    @BindView(R.id.CountDown) TextView mCountDown;

    /**
     * Kept in a field so the tick callback can dispose the countdown it belongs to.
     */
    private Disposable countDownDisposable;

    /**
     * token, tokenTime and visitor carry values from the first login response, read in
     * loginResultMapper, to loginObserver, which handles the second response.
     */
    private String token;
    private int tokenTime;
    private boolean visitor;

    /**
     * CLEAR_TOP closes any activities above an existing instance of this screen in the task, and
     * NEW_TASK lets a non-activity context start it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        showLoading(false, false);
        mTitleBar.setMiddleVisible(false);
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPhone.setOnTextChangeListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Sending is allowed only for exactly 11 digits. For example, "1380013800" has 10
                // characters and leaves the button disabled.
                mSendCode.setEnabled(s.length() == 11 && TextUtils.isDigitsOnly(s));
            }
        });

        mCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any character enables Bind, even a space. Bind() trims the text, so whitespace
                // alone still ends in the empty-code toast.
                mBind.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void initData() {
    }

    @OnClick({R.id.SendCode})
    public void SendCode() {
        // The event is queued before validation, so taps on an empty field are counted too.
        LogService.enqueue(new LogItem("1007", "2-74"));

        Editable editable = mPhone.getText();
        // Null or whitespace-only input shows a toast and sends no request.
        if (editable == null || TextUtils.isEmpty(editable.toString().trim())) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "请输入手机号");
            return;
        }

        sendSms(editable.toString().trim());
    }

    @OnClick({R.id.Bind})
    public void Bind() {
        Editable phone = mPhone.getText();
        if (phone == null || TextUtils.isEmpty(phone.toString().trim())) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "请输入手机号");
            return;
        }

        Editable code = mCode.getText();
        if (code == null || TextUtils.isEmpty(code.toString().trim())) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "请输入验证码");
            return;
        }

        // Unlike SendCode, this event is queued only after both fields pass validation.
        LogService.enqueue(new LogItem("1007", "2-75"));

        loginByMobile(phone.toString().trim(), code.toString().trim());
    }

    @OnClick({R.id.ThirdPartBinding})
    public void wx() {
        // Any exception from the SDK calls is logged and swallowed, so the user sees no message.
        try {
            UMShareAPI mShareAPI = UMShareAPI.get(this);

            // Authorisation starts only when the WeChat app is installed. Its result arrives in
            // wxAuthListener.
            if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, wxAuthListener);
            } else {
                ToastUtil.show(ToastUtil.TYPE_INFO, "您未安装微信！");
            }
        } catch (Exception ex) {
            LogUtil.error(ex.getMessage());
        }
    }

    /**
     * Receives the SDK's authorisation result for the WeChat request made in wx().
     */
    private UMAuthListener wxAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A missing key yields null, which TextUtils.isEmpty treats as empty.
            String openid = data.get("openid");
            String unionid = data.get("unionid");
            String accessToken = data.get("accessToken");

            for (Map.Entry<String, String> entry : data.entrySet()) {
                Log.e("dddddddddddd", "key = " + entry.getKey());
            }

            // The fields are checked in order, and only the first missing one is reported. Login
            // proceeds only when all three are present.
            if (TextUtils.isEmpty(openid)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 openid获取失败！");
            } else if (TextUtils.isEmpty(unionid)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 union_id获取失败！");
            } else if (TextUtils.isEmpty(accessToken)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 access_token获取失败！");
            } else {
                loginByWeixin(openid, unionid, accessToken);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The SDK's action code is appended to the failure message.
            ToastUtil.show(ToastUtil.TYPE_INFO, "微信授权失败！" + action);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "微信登录取消！");
        }
    };

    // 微信登录
    private void loginByWeixin(String openid, String unionid, String accessToken) {
        // The SDK's accessToken value is sent under the key access_token.
        JSONObject param = JsonUtil.newObject();
        JsonUtil.put(param, "openid", openid);
        JsonUtil.put(param, "unionid", unionid);
        JsonUtil.put(param, "access_token", accessToken);

        // The same path is passed to buildParams and to post.
        Map<String, String> map = ApiClient.buildParams("/cloud/login/wx_login", ApiClient.encode(param));
        // Only the steps after observeOn are sure to run on the main thread. loginResultMapper
        // runs before that switch.
        ApiClient.getInstance()
                .post("/cloud/login/wx_login", map)
                .subscribeOn(Schedulers.io())
                .flatMap(loginResultMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    /**
     * Uses the same mapper and observer as the WeChat login, so both paths finish in the same way.
     */
    private void loginByMobile(String mobile, String verify) {
        JSONObject param = JsonUtil.newObject();
        JsonUtil.put(param, "mobile", mobile);
        JsonUtil.put(param, "verify", verify);

        Map<String, String> map = ApiClient.buildParams("/cloud/login/mobile_login", ApiClient.encode(param));
        ApiClient.getInstance()
                .post("/cloud/login/mobile_login", map)
                .subscribeOn(Schedulers.io())
                .flatMap(loginResultMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    /**
     * Turns the login response into either a second request for user info or an observable that
     * fails at once. Login succeeds only when the code is SN000 and status is 1. Every other case
     * shows its own message, then falls through to the failing observable.
     */
    private Function<String, ObservableSource<String>> loginResultMapper = new Function<String, ObservableSource<String>>() {
        @Override
        public ObservableSource<String> apply(String response) throws Exception {
            JSONObject obj = JsonUtil.parse(response);
            // Reduces the response to a server code string, which is compared with SN000 and
            // SN401.
            String code = ServerHelper.handleServerNo(obj);
            if ("SN000".equals(code)) {
                JSONObject data = JsonUtil.getObject(obj, "ResultData");
                if (JsonUtil.getInt(data, "status") == 1) {
                    // success
                    UserAccount.getInstance().cuid = JsonUtil.getString(data, "cuid");
                    token = JsonUtil.getString(data, "token");
                    tokenTime = JsonUtil.getInt(data, "token_time");
                    // This is the only place visitor is assigned, so every successful login
                    // leaves it false.
                    visitor = false;

                    // Signs the user-info request with the token just received. Its response is
                    // what loginObserver.onNext sees.
                    Map<String, String> map = ApiClient.buildTokenParams(token, tokenTime, "/cloud/users/index", "");
                    return ApiClient.getInstance().post("/cloud/users/index", map).subscribeOn(Schedulers.io());
                } else {
                    // No hideLoading here. The failing observable below reaches
                    // loginObserver.onError, which hides the loading view.
                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                }
            } else if ("SN401".equals(code)) {
                // On SN401 this reports an analytics event tagged with the code, then shows the
                // server's message.
                hideLoading();

                JSONObject data = JsonUtil.getObject(obj, "ResultData");
                String message = JsonUtil.getString(data, "msg");
                com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_api_ret", code);
                ToastUtil.show(ToastUtil.TYPE_INFO, message);
            } else {
                // All other codes go to ApiClient.handleErrorCode.
                hideLoading();

                ApiClient.handleErrorCode(code);
            }

            // The message "custom" must match the string tested in loginObserver.onError, or a
            // second generic toast would appear.
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                    subscriber.onError(new Throwable("custom"));
                }
            });
        }
    };

    /**
     * Shared by both login methods. It receives the user-info response, not the login response.
     */
    private Observer<String> loginObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable d) {
            // The subscription's disposable is passed to showLoading along with the text.
            showLoading("正在登录...", d);
        }

        @Override
        public void onComplete() {
            hideLoading();
        }

        @Override
        public void onNext(@NonNull String response) {
            JSONObject obj = JsonUtil.parse(response);
            String code = ServerHelper.handleServerNo(obj);
            if ("SN000".equals(code)) {
                JSONObject data = JsonUtil.getObject(obj, "ResultData");
                if (JsonUtil.getInt(data, "status") == 1) {
                    // success
                    UserAccount account = UserAccount.getInstance();
                    // The token fields are copied in before refreshUser is called.
                    account.token = token;
                    account.tokenTime = tokenTime;
                    // Always false here, because the mapper clears visitor before this runs.
                    account.visitor = visitor;
                    account.refreshUser();
                    RecommendParser.parseUser(data);

                    UserAccount.refreshUserInfo();

                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "登录成功！");

                    // Resets the stored SHELF_TIME to 0 before the shelf is pulled for the account
                    // that just logged in.
                    PreferenceUtil.getInstance().put("SHELF_TIME", 0);

                    ShelfSyncManager.pullShelf();

                    // Leaves the login screen once every success step has run.
                    onBackPressed();
                } else {
                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                }
            } else {
                // A non-SN000 user-info response goes to handleErrorCode. The loading view is
                // hidden in onComplete.
                ApiClient.handleErrorCode(code);
            }
        }

        @Override
        public void onError(@NonNull Throwable e) {
            hideLoading();
            if ("custom".equals(e.getMessage())) return; // 加这个逻辑是是用于在错误码为non-SN000时不弹toast

            // Reached for network or parse failures, which do not carry the "custom" message.
            ToastUtil.show(ToastUtil.TYPE_ERROR, "绑定失败，请重试！");
        }
    };

    /**
     * Requests an SMS verification code. On success it runs a countdown that hides the send button
     * until the countdown ends.
     */
    private void sendSms(String phone) {
        JSONObject param = JsonUtil.newObject();
        JsonUtil.put(param, "mobile", phone);

        Map<String, String> map = ApiClient.buildParams("/cloud/common/send_sms", ApiClient.encode(param));
        ApiClient.getInstance()
                .post("/cloud/common/send_sms", map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        showLoading("验证码发送中...", d);
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }

                    @Override
                    public void onNext(@NonNull String response) {
                        JSONObject obj = JsonUtil.parse(response);
                        String code = ServerHelper.handleServerNo(obj);
                        if ("SN000".equals(code)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            if (JsonUtil.getInt(data, "status") == 1) {
                                // success
                                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "发送成功!!!");
                                // The send button is hidden, so another code cannot be requested
                                // while the countdown runs.
                                mSendCode.setVisibility(View.GONE);
                                mCountDown.setVisibility(View.VISIBLE);

                                // The first tick fires at once, and then one tick fires each
                                // second.
                                countDownDisposable = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long tick) throws Exception {
                                                // At tick 60, about 60 seconds after the first tick,
                                                // the ticker stops and the send button reappears.
                                                if (tick >= 60L) {
                                                    countDownDisposable.dispose();
                                                    mSendCode.setVisibility(View.VISIBLE);
                                                    mCountDown.setVisibility(View.GONE);
                                                } else {
                                                    // Tick 0 shows "60s", tick 1 shows "59s", and tick
                                                    // 59 shows "1s".
                                                    mCountDown.setText(String.format(Locale.getDefault(), "%ds", 60L - tick));
                                                }
                                            }
                                        });

                                // Also registered through addDisposable, on top of the field the
                                // tick callback uses.
                                addDisposable(countDownDisposable);
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else if ("SN401".equals(code)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            String message = JsonUtil.getString(data, "msg");
                            com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_api_ret", code);
                            ToastUtil.show(ToastUtil.TYPE_INFO, message);
                        } else {
                            // Unlike the login paths, other codes show a fixed failure toast
                            // instead of calling handleErrorCode.
                            ToastUtil.show(ToastUtil.TYPE_ERROR, "发送失败!!!");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        hideLoading();
                        // Any error, including a parse failure, shows this network-style toast.
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }
                });
    }
}
