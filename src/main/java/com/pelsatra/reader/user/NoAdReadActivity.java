/*
 * Loads the ad-free plans from the server into a two-column grid, lets the user pick one, and pays
 * for it through WeChat Pay or Alipay. Tapping a card only changes selectedIndex. The Wx and ali
 * handlers read the rule at that index, request an order from the server, pass the signed order to
 * the payment SDK, and start a background VIP status poll. Payment results come back either as an
 * EventBus Message (WeChat) or as the PayTask result map (Alipay), and both lead to onPaySuccess
 * or onPayFailed. A success refreshes the user record, stores the VIP end value, broadcasts a
 * Message and closes the screen.
 */
package com.pelsatra.reader.user;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.library.radiusview.RadiusLinearLayout;
import com.fenbetec.ad.AdExpiryTimer;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.user.pay.AlipaySigner;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 免广告阅读
 */
public class NoAdReadActivity extends BaseActivity {
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;

    /**
     * Used by the title bar's left icon so that it acts like the system back key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    private RuleAdapter adapter;
    /**
     * Holds the plans in server order. The adapter, the span lookup and getSelectedRule all index
     * into this list. It is only changed on the main thread, and every change is followed by
     * notifyDataSetChanged.
     */
    private List<RechargeRule> rechargeRules = new ArrayList<>();

    /**
     * Starts at 0, so the first plan is preselected once the rules load. onRetry does not reset
     * it, and getSelectedRule guards against an index past the end of a shorter list.
     */
    private int selectedIndex;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NoAdReadActivity.class);
        // NEW_TASK lets a caller start this screen from a non-activity Context. CLEAR_TOP closes
        // any activities stacked above an existing instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_adfree;
    }

    @Override
    public void initView() {
        mTitleBar.setMiddleText("免广告阅读");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last plan spans both columns and every other plan takes one. With 5 rules,
                // positions 0–3 fill two rows and position 4 fills a row alone. With 4 rules,
                // position 2 sits alone in its row because position 3 needs both columns.
                return position == rechargeRules.size() - 1 ? layoutManager.getSpanCount() : 1;
            }
        });
        // Keeps the list out of nested scrolling with any enclosing scroller.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);

        // Both payment buttons are always made visible here.
        findViewById(R.id.Wx).setVisibility(View.VISIBLE);
        findViewById(R.id.Ali).setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // Registering before any payment can start means a WeChat result Message is not missed.
        // The unregister in onDestroy matches this call.
        EventBus.getDefault().register(this);
        // The adapter has to exist before loadRechargeRules runs, because parseRechargeRules calls
        // adapter.notifyDataSetChanged.
        mRecyclerView.setAdapter(adapter = new RuleAdapter());

        loadRechargeRules();
    }

    @Override
    public void onRetry() {
        // The list is emptied before reloading because parseRechargeRules appends to it rather
        // than replacing it.
        setErrorState(false,false);
        showLoading(true, false);
        rechargeRules.clear();
        adapter.notifyDataSetChanged();
        loadRechargeRules();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so that no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, so the payment callbacks can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        switch (message.what) {
            // Only this code is handled as a payment result. Its obj is cast to an int error code:
            // 0 goes to onPaySuccess, and any other value, such as -2, goes to onPayFailed.
            case 2147483641:
                int errCode = (int) message.obj;
                if (errCode == 0) {
                    //支付成功
                    onPaySuccess();
                } else {
                    //支付失败
                    onPayFailed();
                }
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.Wx)
    public void Wx() {
        // Does nothing when no plan is loaded or the index is out of range.
        RechargeRule rule = getSelectedRule();
        if (rule == null) {
            return;
        }
        // The order request carries the plan's price as rmb, its months as counts and its id as
        // rule_id. The Alipay handler sends the same fields.
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "rmb", rule.price);
        JsonUtil.put(params, "counts", rule.months);
        JsonUtil.put(params, "rule_id", rule.ruleId);
        Map<String, String> data = ApiClient.buildParams("/index/recharge/wx_monthpay", ApiClient.encode(params));
        // The request runs on the io scheduler and its callbacks run on the main thread. The
        // loading dialog is tied to the Disposable passed to onSubscribe.
        ApiClient.getInstance().post("/index/recharge/wx_monthpay", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading("正在获取订单", d);
            }

            @Override
            public void onNext(String s) {
                JSONObject root = JsonUtil.parse(s);
                String errCode = ServerHelper.handleServerNo(root);
                // SN000 is the only code handled as success. Any other code shows the generic
                // order-failure toast.
                if ("SN000".equals(errCode)) {
                    JSONObject json = JsonUtil.getObject(root, "ResultData");
                    int status = JsonUtil.getInt(json, "status");
                    if (status == 1) {
                        JSONObject order = JsonUtil.getObject(json, "wx_order");
                        String result_code = JsonUtil.getString(order, "result_code");
                        // Payment starts only when result_code is SUCCESS. Any other value leaves
                        // the screen without opening the payment app.
                        if ("SUCCESS".equals(result_code)) {
                            PayReq request = new PayReq();
                            request.appId = JsonUtil.getString(order, "appid");
                            request.partnerId = JsonUtil.getString(order,"mch_id");
                            request.nonceStr = JsonUtil.getString(order,"nonce_str");
                            request.prepayId = JsonUtil.getString(order,"prepay_id");
                            // The timestamp is created on the device, so it must go into the sign
                            // string below exactly as it is set here.
                            request.timeStamp = String.valueOf(TimeUtil.now());
                            request.packageValue = "Sign=WXPay";

                            String appid = request.appId;
                            String key = "YOUR_WECHAT_PAY_KEY";
                            // The sign string lists the six request fields in ascending key order
                            // and then appends the key. Its MD5 hex, upper-cased, becomes
                            // request.sign, so changing any field after this line would make the
                            // signature stale.
                            String url = "appid=" + appid + "&noncestr=" + request.nonceStr + "&package=" + request.packageValue + "&partnerid=" + request.partnerId + "&prepayid=" + request.prepayId + "&timestamp=" + request.timeStamp + "&key=" + key;

                            request.sign = ApiClient.md5(url).toUpperCase(Locale.getDefault());
                            IWXAPI api = WXAPIFactory.createWXAPI(NoAdReadActivity.this, null);
                            api.registerApp("YOUR_WECHAT_APP_ID");
                            // The result returns later as the EventBus Message handled in
                            // onEventBus.
                            api.sendReq(request);

                            // Polling starts as soon as the payment app opens, whatever the result
                            // callback later reports.
                            startVipStatusPolling();
                        }
                    } else {
                        String errMsg = JsonUtil.getString(json, "msg");
                        ToastUtil.show(ToastUtil.TYPE_INFO, errMsg);
                    }
                } else {
                    ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                // hideLoading appears in both onError and onComplete because either one ends the
                // stream.
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    private RechargeRule getSelectedRule() {
        // Returns null for an empty list or an out-of-range index, for example selectedIndex 3
        // after a retry that returned only 2 plans.
        return rechargeRules.isEmpty() || selectedIndex >= rechargeRules.size() ? null : rechargeRules.get(selectedIndex);
    }

    @OnClick(R.id.Ali)
    public void ali() {
        RechargeRule rule = getSelectedRule();
        if (rule == null) {
            return;
        }
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "rmb", rule.price);
        JsonUtil.put(params, "counts", rule.months);
        JsonUtil.put(params, "rule_id", rule.ruleId);
        Map<String, String> data = ApiClient.buildParams("/index/recharge/ali_monthpay", ApiClient.encode(params));
        ApiClient.getInstance().post("/index/recharge/ali_monthpay", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading("正在获取订单", d);
            }

            @Override
            public void onNext(String s) {
                JSONObject root = JsonUtil.parse(s);
                String errCode = ServerHelper.handleServerNo(root);
                if ("SN000".equals(errCode)) {
                    JSONObject json = JsonUtil.getObject(root, "ResultData");
                    int status = JsonUtil.getInt(json, "status");
                    if (status == 1) {
                        // pay_info supplies every input the client signs: app id, private key,
                        // order id, notify url, description and amount.
                        JSONObject payInfo = JsonUtil.getObject(json, "pay_info");
                        String appId = JsonUtil.getString(payInfo, "appid");
                        String appKey = JsonUtil.getString(payInfo, "app_privateKey_pkcs8");
                        String orderId = JsonUtil.getString(payInfo, "order_id");
                        String notifyUrl = JsonUtil.getString(payInfo, "notify_url");
                        String subject = JsonUtil.getString(payInfo, "desc");
                        Map<String, String> map = AlipaySigner.buildOrderParams(appId, orderId, JsonUtil.getDouble(payInfo, "rmb"), notifyUrl, subject, true);
                        String orderParam = AlipaySigner.toQueryString(map);
                        // The order string is the query string of the params, then "&", then the
                        // signer's output over the same map and key.
                        String orderString = orderParam + "&" + AlipaySigner.signParams(map, appKey, true);

                        payWithOrderString(orderString);
                        // As in Wx, polling starts as soon as the payment flow is launched.
                        startVipStatusPolling();
                    } else {
                        String errMsg = JsonUtil.getString(json, "msg");
                        ToastUtil.show(ToastUtil.TYPE_INFO, errMsg);
                    }
                } else {
                    ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                hideLoading();
            }

            @Override
            public void onComplete() {
                hideLoading();
            }
        });
    }

    private void payWithOrderString(final String orderString) {
        addDisposable(Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                        // payV2 blocks until the Alipay flow ends, which is why this runs on the
                        // io scheduler; true asks it to show its own loading UI.
                        PayTask payTask = new PayTask(NoAdReadActivity.this);
                        emitter.onNext(payTask.payV2(orderString, true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        String resultStatus = result.get("resultStatus");
                        LogUtil.log((Object) ("resultStatus = " + resultStatus));
                        // Only status 9000 counts as success. Any other value, such as 6001, goes
                        // to onPayFailed.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            //支付成功
                            onPaySuccess();
                        } else {
                            //支付失败
                            onPayFailed();
                        }
                    }
                }));
    }

    private void startVipStatusPolling() {
        //每10秒查询一次会员状态，最多30次
        new Handler(Looper.getMainLooper()) {
            // Counts reschedules. Ticks run about 10, 20, … seconds after the start, and
            // rescheduling stops once retryCount reaches 30. That allows at most 31 requests, the
            // last about 310 s in.
            private int retryCount = 0;

            @Override
            public void handleMessage(Message msg) {
                // Stops without rescheduling once the local VIP flag is set, for example after
                // syncUserInfo has succeeded.
                if (UserAccount.isVip()) {
                    return;
                }
                Map<String, String> data = ApiClient.buildParams("/index/user_v0200/index", "");
                ApiClient.getInstance().post("/index/user_v0200/index", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiCallback<String>() {
                    // Errors and completion are ignored here; if the VIP flag is still unset, the
                    // next tick simply asks again.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String s) {
                        JSONObject root = JsonUtil.parse(s);
                        String errCode = ServerHelper.handleServerNo(root);
                        // Read before parseUser updates the account, so the notice below fires
                        // only on the change from non-VIP to VIP and not on later ticks.
                        boolean wasNotVip = !UserAccount.isVip();
                        if ("SN000".equals(errCode)) {
                            JSONObject json = JsonUtil.getObject(root, "ResultData");
                            int status = JsonUtil.getInt(json, "status");
                            if (status == 1) {
                                RecommendParser.parseUser(json);

                                UserAccount account = UserAccount.getInstance();
                                // Stores the account's vipEnd under KEY_VIP_END in its prefs, the
                                // same step syncUserInfo takes.
                                IntPreferenceHelper.putInt(account.prefs, "KEY_VIP_END", account.vipEnd);

                                if (UserAccount.isVip() && wasNotVip) {
                                    // 通知免广告已开通
                                    Message message = Message.obtain();
                                    // Uses the same code and steps as the success path in
                                    // syncUserInfo, so other EventBus subscribers get the same
                                    // notice either way.
                                    message.what = 2147483634;
                                    AdExpiryTimer.scheduleExpiryCheck();
                                    EventBus.getDefault().post(message);
                                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已开通免广告特权!!!");
                                }
                            } else {
                                String errMsg = JsonUtil.getString(json, "msg");
                                ToastUtil.show(ToastUtil.TYPE_INFO, errMsg);
                            }
                        } else {
                            ApiClient.handleErrorCode(errCode);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // Runs right after the request is posted, so it sees the VIP flag as it was before
                // this tick's response. A response that sets VIP stops the chain at the next
                // tick's check.
                if (retryCount < 30 && !UserAccount.isVip()) {
                    retryCount++;
                    sendEmptyMessageDelayed(1, 10_000);
                }
            }
        }.sendEmptyMessageDelayed(1, 10_000);
    }

    private void onPaySuccess() {
        // A success only triggers a refresh; the VIP state is taken from the server's user record.
        syncUserInfo();
    }

    private void syncUserInfo() {
        Map<String, String> data = ApiClient.buildParams("/index/user_v0200/index", "");
        ApiClient.getInstance().post("/index/user_v0200/index", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiCallback<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                showLoading("正在同步用户信息...", d);

            }

            @Override
            public void onNext(String s) {
                // Hiding first is needed because onComplete is empty; every response path,
                // including the toasts, then leaves the screen usable.
                hideLoading();
                JSONObject root = JsonUtil.parse(s);
                String errCode = ServerHelper.handleServerNo(root);
                if ("SN000".equals(errCode)) {
                    JSONObject json = JsonUtil.getObject(root, "ResultData");
                    int status = JsonUtil.getInt(json, "status");
                    // Unlike the poll, this path posts the notice without checking the earlier VIP
                    // state, then closes the screen. A status other than 1, or a code other than
                    // SN000, keeps the screen open.
                    if (status == 1) {
                        RecommendParser.parseUser(json);

                        UserAccount account = UserAccount.getInstance();
                        IntPreferenceHelper.putInt(account.prefs, "KEY_VIP_END", account.vipEnd);

                        hideLoading();
                        // 通知免广告已开通
                        Message msg = Message.obtain();
                        msg.what = 2147483634;
                        AdExpiryTimer.scheduleExpiryCheck();
                        EventBus.getDefault().post(msg);
                        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已开通免广告特权!!!");
                        finish();
                    } else {
                        String errMsg = JsonUtil.getString(json, "msg");
                        ToastUtil.show(ToastUtil.TYPE_INFO, errMsg);
                    }
                } else {
                    ApiClient.handleErrorCode(errCode);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the refresh fails here. The poll started at payment time can still update
                // the VIP state later.
                ToastUtil.show(ToastUtil.TYPE_ERROR, "同步信息失败，你可以稍后重试!!!");
                hideLoading();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    private void onPayFailed() {
        // Shown for WeChat codes other than 0 and for Alipay statuses other than 9000.
        ToastUtil.show(ToastUtil.TYPE_ERROR, "开通失败!!!");
    }

    /**
     * One plan. ruleId is sent as rule_id, price is shown with 元 and sent as rmb, and months is
     * sent as counts.
     */
    class RechargeRule {
        public int ruleId;
        public int price;
        public int months;
    }

    private void loadRechargeRules() {
        Map<String, String> data = ApiClient.buildParams("/index/order_v0200/pay_monthly", "");
        ApiClient.getInstance().post("/index/order_v0200/pay_monthly", data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The rules request goes into the activity's disposable set rather than being tied
                // to a dialog.
                addDisposable(d);
            }

            @Override
            public void onNext(String s) {
                JSONObject root = JsonUtil.parse(s);
                String errCode = ServerHelper.handleServerNo(root);
                if ("SN000".equals(errCode)) {
                    JSONObject json = JsonUtil.getObject(root, "ResultData");
                    int status = JsonUtil.getInt(json, "status");
                    // On success the rules are parsed and the method returns. Every other path
                    // falls through to the onError call below.
                    if (status == 1) {
                        onRulesLoaded(json.toString());
                        parseRechargeRules(json);
                        return;
                    }

                    String errMsg = JsonUtil.getString(json, "msg");
                    ToastUtil.show(ToastUtil.TYPE_INFO, errMsg);

                } else {
                    ApiClient.handleErrorCode(errCode);
                }
                // Reuses onError so that a non-success answer, such as status 0 or a code other
                // than SN000, shows the same retry state as a network failure.
                onError(new Throwable());
            }

            @Override
            public void onError(Throwable e) {
                // Ends loading and shows the error view whose retry leads to onRetry.
                showLoading(false, true);
                setErrorState(true, true);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void parseRechargeRules(JSONObject json) {
        // If rule_data is missing, the loop is skipped and loading still ends, so the page shows
        // no cards and no error. Null items are skipped and the rest are kept.
        JSONArray array = JsonUtil.getArray(json, "rule_data");
        for (int i = 0; array != null && i < array.length(); ++i) {
            JSONObject itemJson = JsonUtil.getObjectAt(array, i);
            if (itemJson == null) {
                continue;
            }
            RechargeRule rule = new RechargeRule();
            rule.ruleId = JsonUtil.getInt(itemJson, "id");
            rule.price = JsonUtil.getInt(itemJson, "rmb");
            rule.months = JsonUtil.getInt(itemJson, "month");
            rechargeRules.add(rule);
        }
        // A single notify after all items are added rebinds the grid once.
        adapter.notifyDataSetChanged();
        showLoading(false, true);
    }

    private void onRulesLoaded(String couponString) {
    }

    class NoAdHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.frame)
        RadiusLinearLayout mFrame;
        @BindView(R.id.money)
        TextView mMoney;
        @BindView(R.id.freeDay)
        TextView mFreeDay;

        NoAdHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    class RuleAdapter extends RecyclerView.Adapter<NoAdHolder> {
        RuleAdapter() {
        }

        @NonNull
        NoAdHolder createHolder(@NonNull ViewGroup parent, int viewType) {
            // The inflate passes the parent for layout params but does not attach, because
            // RecyclerView attaches item views itself.
            return new NoAdHolder(getLayoutInflater().inflate(R.layout.item_no_ad_read, parent, false));
        }

        void bindHolder(@NonNull NoAdHolder holder, final int position) {
            RechargeRule rule = rechargeRules.get(position);
            // For example, a price of 12 is shown as "12元".
            holder.mMoney.setText(rule.price + "元");
            // For example, months 30 shows "免广告30天", while months 999 or more shows "永久免广告".
            if (rule.months >= 999) {
                holder.mFreeDay.setText("永久免广告");
            } else {
                holder.mFreeDay.setText("免广告" + rule.months + "天");
            }
            // Only the card at selectedIndex has its frame marked as selected.
            holder.mFrame.setSelected(position == selectedIndex);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time; rebinding every item then moves the
                    // highlight to the tapped card.
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // The span lookup and getSelectedRule read this same list size.
            return rechargeRules.size();
        }

        @Override
        public void onBindViewHolder(@NonNull NoAdHolder holder, int position) {
            bindHolder(holder, position);
        }

        @NonNull
        @Override
        public NoAdHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
