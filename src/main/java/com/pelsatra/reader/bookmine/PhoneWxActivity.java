/*
 * Entry screen that lets the user choose phone login or WEIXIN login. Phone login hands off to
 * LoginActivity; WEIXIN login asks UMShareAPI for platform info, requires openid, unionid and
 * accessToken, then chains two server calls: wx_login, whose reply fills the token, tokenTime and
 * visitor fields, and users/index, sent with that token. The second reply copies those fields into
 * UserAccount, saves the user, resets the shelf time and starts a shelf pull. isNormalLogin, read
 * from the launch Intent, decides whether back finishes the screen or opens MainActivity.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.pelsatra.reader.MainActivity;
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
import com.pelsatra.reader.user.LoginActivity;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONObject;

/**
 * 手机登录和微信登录
 */
public class PhoneWxActivity extends BaseActivity {

    /**
     * Defaults to true when the extra is missing; false makes back open MainActivity instead of
     * finishing.
     */
    private boolean isNormalLogin;

    public static Intent createIntent(Context context, boolean isNormalLogin) {
        Intent intent = new Intent(context, PhoneWxActivity.class);
        intent.putExtra("isNormalLogin", isNormalLogin);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_wx;
    }

    @Override
    public void initView() {
        super.initView();
        mTitleBar.setMiddleText("");
        Intent intent = getIntent();
        // Read here rather than in a field initializer, which runs at construction, before
        // getIntent is meaningful.
        isNormalLogin = intent.getBooleanExtra("isNormalLogin", true);
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
        mTitleBar.showDivider(false);
    }

    @Override
    public void initData() {
    }


    /**
     * Each branch first queues a LogItem with its own code pair; only the phone branch finishes
     * this screen, while the WEIXIN branch waits for umAuthListener.
     */
    @OnClick({R.id.rl_phone, R.id.rl_wx})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_phone:
                LogService.enqueue(new LogItem("1007", "2-73"));
                startActivity(LoginActivity.createIntent(this));
                finish();
                break;
            case R.id.rl_wx:
                LogService.enqueue(new LogItem("1007", "2-72"));
                // Any exception from the share SDK is logged by its message and the click
                // otherwise has no effect.
                try{
                    UMShareAPI mShareAPI = UMShareAPI.get(this);
                    // Authorization is requested only when the WEIXIN app is installed; the result
                    // arrives at umAuthListener.
                    if (mShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                        mShareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
                    } else {
                        ToastUtil.show(ToastUtil.TYPE_INFO, "您未安装微信！");
                    }
                }catch (Exception e)
                {
                    LogUtil.error(e.getMessage());
                }
                break;
        }
    }

    /**
     * Follows the same rule as onBackPressed, so the title-bar arrow and the system back key
     * behave alike.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isNormalLogin) {
                finish();
            } else {
                startActivity(MainActivity.createIntent(PhoneWxActivity.this));
            }
        }
    };

    /**
     * Only onComplete continues to the server; the three values are checked in the order openid,
     * unionid, accessToken, and the first empty one stops the login with its own toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> info) {
            String openid = info.get("openid");
            String unionid = info.get("unionid");
            String accessToken = info.get("accessToken");
            for (Map.Entry<String, String> entry : info.entrySet()) {
                Log.e("dddddddddddd", "key = " + entry.getKey());
            }

            if (TextUtils.isEmpty(openid)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 openid获取失败！");
                return;
            }
            if (TextUtils.isEmpty(unionid)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 union_id获取失败！");
                return;
            }
            if (TextUtils.isEmpty(accessToken)) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 access_token获取失败！");
                return;
            }
            wxLogin(openid,unionid,accessToken);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "微信授权失败！" + action);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "微信登录取消！");
        }
    };


    /**
     * The loading dialog spans both requests, as it is shown on subscription and hidden only in
     * loginObserver's terminal callbacks.
     */
    private void wxLogin(String openId, String unionId, String accessToken) {
        String apiPath = "/cloud/login/wx_login";
        JSONObject jo = JsonUtil.newObject();
        JsonUtil.put(jo, "openid", openId);
        JsonUtil.put(jo, "unionid", unionId);
        JsonUtil.put(jo, "access_token", accessToken);

        Map<String, String> params = ApiClient.buildParams(apiPath, ApiClient.encode(jo));
        ApiClient.getInstance().post(apiPath, params)
                .subscribeOn(Schedulers.io())
                .flatMap(wxLoginMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginObserver);
    }

    /**
     * Runs on the io scheduler between the two requests. On success it writes cuid straight into
     * UserAccount but only stages token, tokenTime and visitor in fields, so the account's token
     * changes only after the index call succeeds in loginObserver.
     */
    private Function<String, ObservableSource<String>> wxLoginMapper = new Function<String, ObservableSource<String>>() {
        @Override
        public ObservableSource<String> apply(String input) throws Exception {
            JSONObject root = JsonUtil.parse(input);
            String serverNo = ServerHelper.handleServerNo(root);
            if ("SN000".equals(serverNo)) {
                JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                if (JsonUtil.getInt(resultData, "status") == 1) {
                    UserAccount.getInstance().cuid = JsonUtil.getString(resultData, "cuid");
                    token = JsonUtil.getString(resultData, "token");
                    tokenTime = JsonUtil.getInt(resultData, "token_time");
                    visitor = false;
                    // The index request is signed with the newly received token, with an empty
                    // body.
                    Map<String, String> params = ApiClient.buildTokenParams(
                            token,
                            tokenTime,
                            "/cloud/users/index",
                            "");
                    return ApiClient.getInstance().post("/cloud/users/index", params).subscribeOn(Schedulers.io());
                } else {
                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(resultData, "msg"));
                }
            } else {
                hideLoading();
                ApiClient.handleErrorCode(serverNo);
            }
            // 以 "custom" 错误结束，观察者据此不再提示
            return Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    emitter.onError(new Throwable("custom"));
                }
            });
        }
    };

    /**
     * Handles the index reply on the main thread; failures of either request reach onError here.
     */
    private Observer<String> loginObserver = new Observer<String>() {
        @Override
        public void onSubscribe(Disposable disposable) {
            showLoading("正在登录...",disposable);
        }

        @Override
        public void onNext(String output) {
            JSONObject root = JsonUtil.parse(output);
            String serverNo = ServerHelper.handleServerNo(root);
            if ("SN000".equals(serverNo)) {
                JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                if (JsonUtil.getInt(resultData, "status") == 1) {
                    UserAccount ua = UserAccount.getInstance();
                    // The staged values are copied in before refreshUser, parseUser and
                    // saveUserInfo run.
                    ua.token = token;
                    ua.tokenTime = tokenTime;
                    ua.visitor = visitor;
                    ua.refreshUser();
                    RecommendParser.parseUser(resultData);
                    UserAccount.saveUserInfo();

                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "登录成功！");
                    // 重置书架时间
                    PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);
                    ShelfSyncManager.pullShelf();
                    // Goes through the overridden onBackPressed, so success either finishes or
                    // opens MainActivity according to isNormalLogin.
                    onBackPressed();
                } else {
                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(resultData, "msg"));
                }
            } else {
                ApiClient.handleErrorCode(serverNo);
            }
        }

        @Override
        public void onError(Throwable e) {
            hideLoading();
            // The "custom" message marks an end already reported by wxLoginMapper, so only other
            // errors get the failure toast.
            if (!"custom".equals(e.getMessage())) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "绑定失败，请重试！");
            }
        }

        @Override
        public void onComplete() {
            hideLoading();
        }
    };

    /**
     * Staged by wxLoginMapper and copied into UserAccount by loginObserver; until then they hold
     * the latest wx_login reply's values.
     */
    private String token;
    private int tokenTime;
    private boolean visitor;

    /**
     * Replaces the default back handling: both the system back key and a successful login follow
     * isNormalLogin here.
     */
    @Override
    public void onBackPressed() {
        if (isNormalLogin) {
            finish();
        } else {
            startActivity(MainActivity.createIntent(PhoneWxActivity.this));
        }
    }
}
