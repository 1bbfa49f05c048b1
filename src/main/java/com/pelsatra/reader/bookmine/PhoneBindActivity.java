/*
 * Screen that links a phone number to the current account in two server steps: sending an SMS
 * code, then posting the number together with that code. Watchers on the two inputs decide when
 * the send and bind buttons are enabled. A successful send swaps the send button for a countdown
 * driven by a once-per-second timer, whose Disposable is kept in the disposable field. Both
 * requests run on the io scheduler and deliver results on the main thread, where the server code
 * in each reply picks a toast, a dialog or closing the screen.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.view.ConfirmDialog2;
import com.pelsatra.reader.user.LoginActivity;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.view.PowerEditText;
import com.pelsatra.reader.view.listener.SimpleTextWatcher;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PhoneBindActivity extends BaseActivity {

    /**
     * NEW_TASK lets a non-Activity context start this screen, and CLEAR_TOP removes activities
     * above an existing instance of it in the task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, PhoneBindActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * These view fields are assigned by PhoneBindActivity_ViewBinding and set back to null by its
     * unbind.
     */
    @BindView(R.id.Phone)
    PowerEditText mPhone;
    @BindView(R.id.Code)
    EditText mCode;
    @BindView(R.id.SendCode)
    TextView mSendCode;
    @BindView(R.id.CountDown)
    TextView mCountDown;
    @BindView(R.id.Bind)
    TextView mBind;

    /**
     * Subscription of the resend countdown; the tick callback reads it to stop itself, and each
     * successful send overwrites it with the new timer.
     */
    private Disposable disposable;

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_bind;
    }

    @Override
    public void initView() {
        super.initView();
        setStatusBarMode(false, false);
        mTitleBar.showDivider(false);
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        // The title-bar back arrow takes the same onBackPressed path that a successful bind uses.
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mPhone.setOnTextChangeListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enables sending only for exactly 11 characters that are all digits:
                // "12345678901" enables it, while 10 digits or 11 characters with one letter
                // disable it.
                mSendCode.setEnabled(s.length() == 11 && TextUtils.isDigitsOnly(s));
            }
        });
        mCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any single character enables binding, including a space, since the raw length is
                // checked rather than the trimmed text.
                mBind.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Checks again on click because the code watcher counts raw characters: a code of only spaces
     * enables the button but is rejected here. Trimmed values are what reach bindPhone.
     */
    @OnClick(R.id.Bind)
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
        bindPhone(phone.toString().trim(), code.toString().trim());
    }

    /**
     * Sends the number as "mobile" and the code as "verify"; the same apiPath is passed both to
     * buildParams and to post.
     */
    private void bindPhone(String mobile, String code) {
        String apiPath = "/cloud/users/bind_mobile";
        JSONObject jsonObject = JsonUtil.newObject();
        JsonUtil.put(jsonObject, "mobile", mobile);
        JsonUtil.put(jsonObject, "verify", code);

        Map<String, String> params = ApiClient.buildParams(apiPath, ApiClient.encode(jsonObject));
        ApiClient.getInstance().post(apiPath, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading("正在绑定", disposable);
                    }

                    @Override
                    public void onNext(String output) {
                        // The dialog is hidden on the first reply, before parsing, whereas
                        // sendSmsCode waits for onComplete.
                        hideLoading();
                        JSONObject root = JsonUtil.parse(output);
                        String serverNo = ServerHelper.handleServerNo(root);
                        // SN000 alone does not close the screen; it closes only when
                        // ResultData.status is 1.
                        if ("SN000".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                            if (JsonUtil.getInt(resultData, "status") == 1) {
                                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "绑定成功！");
                                onBackPressed();
                            }
                        } else if ("SN412".equals(serverNo)) {
                            // SN412 means the number is bound to another account; confirming the
                            // dialog replaces this screen with LoginActivity.
                            final ConfirmDialog2 dialog = new ConfirmDialog2(PhoneBindActivity.this,
                                    "该手机号已被其他账号绑定，如需换绑请先登录原账号进行换绑操作",
                                    "使用该手机号登录");
                            dialog.show();
                            dialog.setClickBtn(new ConfirmDialog2.ConfirmDialogListener() {
                                @Override
                                public void onConfirm() {
                                    dialog.dismiss();
                                    startActivity(LoginActivity.createIntent(PhoneBindActivity.this));
                                    finish();
                                }
                            });
                        }else if ("SN401".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                            String msg = JsonUtil.getString(resultData, "msg");
                            // SN401 shows the server's own msg from ResultData, after passing the
                            // code to MobclickAgent.onEvent under the event key.
                            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_api_ret", serverNo);
                            ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error signalled by the request stream ends here with the dialog
                        // hidden and a generic network toast.
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only an empty number is rejected here; the 11-digit rule is kept only through the button's
     * enabled state.
     */
    @OnClick(R.id.SendCode)
    public void SendCode() {
        Editable phone = mPhone.getText();
        if (phone == null || TextUtils.isEmpty(phone.toString().trim())) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "请输入手机号");
            return;
        }
        sendSmsCode(phone.toString().trim());
    }

    /**
     * Posts only the number under "mobile"; the reply is read in onNext and the loading dialog is
     * closed by whichever terminal callback fires.
     */
    private void sendSmsCode(String mobile) {
        String apiPath = "/cloud/common/send_sms";
        JSONObject jsonObject = JsonUtil.newObject();
        JsonUtil.put(jsonObject, "mobile", mobile);
        Map<String, String> params = ApiClient.buildParams(apiPath, ApiClient.encode(jsonObject));
        ApiClient.getInstance().post(apiPath, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // This loading dialog is closed in onComplete or onError rather than in onNext.
                        showLoading("验证码发送中...", disposable);
                    }

                    @Override
                    public void onNext(String output) {
                        JSONObject root = JsonUtil.parse(output);
                        String serverNo = ServerHelper.handleServerNo(root);
                        // On SN000 with status 1 the countdown starts; with any other status the
                        // server's msg is shown and the send button stays usable.
                        if ("SN000".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                            if (JsonUtil.getInt(resultData, "status") == 1) {
                                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "发送成功!!!");
                                // Hiding the send button for the whole countdown keeps a second
                                // timer from being started while one is running.
                                mSendCode.setVisibility(View.GONE);
                                mCountDown.setVisibility(View.VISIBLE);
                                // With zero initial delay tick 0 arrives at once, so "60s" shows
                                // immediately and the button returns on tick 60, about 60 seconds
                                // later.
                                Observable<Long> timer = Observable.interval(0L, 1000L, TimeUnit.MILLISECONDS);
                                // Observing on the main thread lets the tick callback change
                                // views; it also means tick 0 runs after this onNext returns, by
                                // which time the field holds the new Disposable.
                                disposable = timer.subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long tick) throws Exception {
                                                // When tick reaches 60 or more, the countdown is
                                                // disposed and the send button comes back.
                                                if (tick >= 60) {
                                                    // The timer stops itself through the field, which is
                                                    // why the subscription is stored before being used
                                                    // here.
                                                    disposable.dispose();
                                                    mSendCode.setVisibility(View.VISIBLE);
                                                    mCountDown.setVisibility(View.GONE);
                                                } else {
                                                    // Shows the remaining seconds as 60 - tick: 0 shows
                                                    // "60s" and 59 shows "1s". 60 is never shown,
                                                    // because that value takes the branch above.
                                                    mCountDown.setText(String.format(Locale.getDefault(), "%ds", (60 - tick)));
                                                }
                                            }
                                        });
                                addDisposable(disposable);
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(resultData, "msg"));
                            }
                        }else if ("SN401".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getObject(root, "ResultData");
                            String msg = JsonUtil.getString(resultData, "msg");
                            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_api_ret", serverNo);
                            ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                        } else {
                            // Unlike bindPhone, unknown codes here get a fixed failure toast
                            // instead of going to ApiClient.handleErrorCode.
                            ToastUtil.show(ToastUtil.TYPE_ERROR, "发送失败!!!");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }
}
