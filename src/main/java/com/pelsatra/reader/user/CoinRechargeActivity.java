/*
 * Lets the user buy in-app coins: it loads the recharge rules and the current balance from the
 * server, shows the rules in a two-column grid with one item selected, and starts a WeChat or
 * Alipay payment for that rule. Each network request runs on the io scheduler and its result is
 * handled on the main thread. rechargeRules and selectedPosition are shared by the adapter and
 * both payment handlers. Alipay results come back from the SDK call, and WeChat results are
 * handled when an EventBus Message with the expected what value arrives. Both paths end in
 * onRechargeSuccess or onRechargeFailed.
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.library.radiusview.RadiusLinearLayout;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.user.pay.AlipaySigner;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class CoinRechargeActivity extends BaseActivity {
    @BindView(R.id.RecyclerView)
    RecyclerView mRecyclerView;
    @BindView(R.id.mybanlance)
    TextView mBanlance;

    /**
     * Only bindRechargeRules fills this list, and it appends, so any reload must clear it first,
     * as onRetry does.
     */
    private List<RechargeRule> rechargeRules = new ArrayList<>();
    /**
     * Index into rechargeRules of the highlighted item. It starts at 0, so the first rule is
     * selected by default, and both payment handlers read it.
     */
    private int selectedPosition;
    private CoinAdapter coinAdapter;

    /**
     * The flags match the about screen: they clear activities above an existing instance and allow
     * starting from a non-activity context.
     */
    public static Intent newIntent(Context mContext) {
        Intent intent = new Intent(mContext, CoinRechargeActivity.class);
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;

        return intent.addFlags(flags);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };


    @Override
    public void initTitleBar() {
        mTitleBar.setMiddleText("书币充值");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        // Two columns. Nested scrolling is turned off so the grid does not take part in a parent's
        // nested scroll.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        findViewById(R.id.Wx).setVisibility(View.VISIBLE);
        findViewById(R.id.Ali).setVisibility(View.VISIBLE);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recharge_coin;
    }

    @Override
    public void initData() {
        // This pairs with the unregister in onDestroy. Without it, onEventBus never receives the
        // payment result message.
        EventBus.getDefault().register(this);

        // The adapter is attached before loading so the notifyDataSetChanged in bindRechargeRules
        // has a list to refresh.
        mRecyclerView.setAdapter(coinAdapter = new CoinAdapter());
        loadRechargeRules();
    }

    @Override
    public void onRetry() {
        setErrorState(false, false);
        showLoading(true, false);

        // bindRechargeRules appends, so the list is emptied and the grid redrawn before reloading.
        // Otherwise every retry would duplicate the items.
        rechargeRules.clear();
        coinAdapter.notifyDataSetChanged();
        loadRechargeRules();
    }

    @Override
    protected void onDestroy() {
        // EventBus keeps no reference to the activity once it is destroyed.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        // Only messages with this what value are handled. obj is unboxed as an Integer: 0 means
        // success and any other value means failure.
        if (msg.what == 0x7FFFFFF9) {
            int result = (int) msg.obj;

            if (result == 0) {
                onRechargeSuccess();
            } else {
                onRechargeFailed();
            }
        }
    }

    @OnClick(R.id.Wx)
    public void Wx() {
        // The click is logged even when no rules are loaded. The empty check below then returns
        // before rechargeRules is indexed.
        LogItem logItem = new LogItem("1007", "2-89");
        logItem.setDid("微信支付");
        LogService.enqueue(logItem);
        if (rechargeRules.isEmpty()) {
            return;
        }

        RechargeRule rule = rechargeRules.get(selectedPosition);

        JSONObject reqObj = JsonUtil.newObject();
        JsonUtil.put(reqObj, "rmb", rule.rmb);
        JsonUtil.put(reqObj, "rule_id", rule.ruleId);
        // The same path is passed to buildParams and to post. The body is the JSON with the
        // selected rule's rmb and rule_id, encoded by ApiClient.
        Map<String, String> params = ApiClient.buildParams("/cloud/recharge/wxpay", ApiClient.encode(reqObj));

        ApiClient.getInstance().post("/cloud/recharge/wxpay", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading("正在获取订单", disposable);
                    }

                    @Override
                    public void onNext(Object response) {
                        onOrderResult((String) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onOrderResult(String text) {
                        hideLoading();

                        // Three checks gate the payment: the server code must be SN000,
                        // ResultData.status must be 1, and wx_order.result_code must be SUCCESS.
                        // If status is 1 but result_code is anything else, no request is sent and
                        // no toast is shown.
                        JSONObject response = JsonUtil.parse(text);
                        String serverNo = ServerHelper.handleServerNo(response);

                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);

                            return;
                        }

                        JSONObject titleObj = JsonUtil.getObject(response, "ResultData");

                        // Any status other than 1 falls to the else branch, which shows the
                        // server's msg.
                        if (JsonUtil.getInt(titleObj, "status") == 1) {
                            JSONObject wxObj = JsonUtil.getObject(titleObj, "wx_order");
                            String resultCode = JsonUtil.getString(wxObj, "result_code");

                            if ("SUCCESS".equals(resultCode)) {
                                PayReq payReq = new PayReq();

                                //应用id = appid
                                payReq.appId = JsonUtil.getString(wxObj, "appid");
                                //商户号 = mch_id
                                payReq.partnerId = JsonUtil.getString(wxObj, "mch_id");
                                //随机字符串 = nonce_str
                                payReq.nonceStr = JsonUtil.getString(wxObj, "nonce_str");
                                //预支付交易会话ID = prepay_id
                                payReq.prepayId = JsonUtil.getString(wxObj, "prepay_id");
                                //时间戳
                                payReq.timeStamp = String.valueOf(TimeUtil.now());
                                //固定值扩展字段 Sign=WXPay
                                payReq.packageValue = "Sign=WXPay";
                                //签名
                                String wsignOri = "appid=" + payReq.appId +
                                        "&noncestr=" + payReq.nonceStr +
                                        "&package=" + payReq.packageValue +
                                        "&partnerid=" + payReq.partnerId +
                                        "&prepayid=" + payReq.prepayId +
                                        "&timestamp=" + payReq.timeStamp +
                                        "&key=YOUR_WECHAT_PAY_KEY";

                                // The signed string lists the fields in ascending key order from
                                // appid to timestamp, then appends key. The md5 result is
                                // upper-cased with the default locale.
                                payReq.sign = ApiClient.md5(wsignOri).toUpperCase(Locale.getDefault());

                                // The API object is registered with the app id before sendReq.
                                // sendReq only hands the request to WeChat; this method handles no
                                // payment outcome.
                                IWXAPI iwxapi = WXAPIFactory.createWXAPI(CoinRechargeActivity.this, null);

                                iwxapi.registerApp("YOUR_WECHAT_APP_ID");
                                iwxapi.sendReq(payReq);
                            }

                        } else {
                            // The server's msg is shown as an info toast. No payment is started in
                            // this case.
                            String msg = JsonUtil.getString(titleObj, "msg");

                            ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                        }
                    }
                });

    }

    @OnClick(R.id.Ali)
    public void ali() {
        LogItem logItem = new LogItem("1007", "2-89");
        logItem.setDid("支付宝支付");
        // As with WeChat, the click is logged before the empty check.
        LogService.enqueue(logItem);

        if (rechargeRules.isEmpty()) {
            return;
        }

        RechargeRule rule = rechargeRules.get(selectedPosition);

        JSONObject reqObj = JsonUtil.newObject();
        JsonUtil.put(reqObj, "rmb", rule.rmb);
        JsonUtil.put(reqObj, "rule_id", rule.ruleId);
        Map<String, String> params = ApiClient.buildParams("/cloud/recharge/alipay_android", ApiClient.encode(reqObj));

        ApiClient.getInstance().post("/cloud/recharge/alipay_android", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading("正在获取订单", disposable);
                    }

                    @Override
                    public void onNext(Object response) {
                        onOrderResult((String) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onOrderResult(String text) {
                        hideLoading();

                        JSONObject response = JsonUtil.parse(text);
                        String serverNo = ServerHelper.handleServerNo(response);

                        // These are the same SN000 and status checks as the WeChat path, but here
                        // the order details are read from pay_info.
                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);

                            return;
                        }

                        JSONObject titleObj = JsonUtil.getObject(response, "ResultData");

                        if (JsonUtil.getInt(titleObj, "status") == 1) {
                            JSONObject payInfo = JsonUtil.getObject(titleObj, "pay_info");

                            String appid = JsonUtil.getString(payInfo, "appid");
                            String appPrivateKeyPkcs8 = JsonUtil.getString(payInfo, "app_privateKey_pkcs8");
                            String orderId = JsonUtil.getString(payInfo, "order_id");
                            String notifyUrl = JsonUtil.getString(payInfo, "notify_url");
                            String desc = JsonUtil.getString(payInfo, "desc");

                            // The amount in the order comes from pay_info's rmb, not from the
                            // selected rule. The order string is the query string of these params,
                            // then "&", then the signature made from the same params with the
                            // pay_info key.
                            Map params1 = AlipaySigner.buildOrderParams(appid, orderId, JsonUtil.getDouble(payInfo, "rmb"), notifyUrl, desc, true);
                            String orderParams = AlipaySigner.toQueryString(params1);
                            String sign = AlipaySigner.signParams(params1, appPrivateKeyPkcs8, true);
                            String orderInfo = orderParams + "&" + sign;

                            startAlipaySdk(orderInfo);
                        } else {
                            String msg = JsonUtil.getString(titleObj, "msg");

                            ToastUtil.show(ToastUtil.TYPE_INFO, msg);
                        }
                    }
                });
    }

    /**
     * payV2 blocks until the Alipay flow ends, so it runs on the io scheduler and its result map
     * is read on the main thread. The subscription is added to the activity's disposables.
     */
    private void startAlipaySdk(String orderInfo) {
        addDisposable(Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                    @Override
                    public void subscribe(ObservableEmitter<Map<String, String>> source) throws Exception {
                        PayTask alipay = new PayTask(CoinRechargeActivity.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        source.onNext(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> result) throws Exception {
                        // Only a resultStatus of "9000" counts as success. Any other value,
                        // including a missing key that gives null, goes to onRechargeFailed.
                        String resultStatus = result.get("resultStatus");

                        LogUtil.log((Object) ("resultStatus = " + resultStatus));

                        if ("9000".equals(resultStatus)) {
                            onRechargeSuccess();
                        } else {
                            onRechargeFailed();
                        }
                    }
                }));
    }

    /**
     * Starts a reload of rules and balance, shows the success toast, then closes the screen.
     */
    private void onRechargeSuccess() {
        //充值成功
        loadRechargeRules();

        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "充值成功!!!");
        finish();
    }

    private void onRechargeFailed() {
        //充值失败
        ToastUtil.show(ToastUtil.TYPE_ERROR, "充值失败!!!");
    }

    /**
     * Posts to the rules path with an empty body. Server-code and status failures call this
     * observer's own onError, so every failure ends in the same error state that onRetry clears.
     */
    private void loadRechargeRules() {
        Map<String, String> params = ApiClient.buildParams("/cloud/order/recharge", "");

        ApiClient.getInstance().post("/cloud/order/recharge", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The request is tracked with the activity's other subscriptions instead
                        // of being shown with a loading dialog.
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(Object response) {
                        onRulesResult((String) response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure hides loading and switches the screen to its error state. From
                        // there onRetry can start a new load.
                        showLoading(false, true);
                        setErrorState(true, true);
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onRulesResult(String text) {
                        JSONObject response = JsonUtil.parse(text);

                        String serverNo = ServerHelper.handleServerNo(response);

                        if (!"SN000".equals(serverNo)) {
                            ApiClient.handleErrorCode(serverNo);
                            // A new Throwable is passed only to reach the shared error handling.
                            // Its contents are never read.
                            onError(new Throwable());

                            return;
                        }

                        JSONObject resultData = JsonUtil.getObject(response, "ResultData");
                        int status = JsonUtil.getInt(resultData, "status");

                        if (status == 1) {
                            bindRechargeRules(resultData);
                        } else {
                            String msg = JsonUtil.getString(resultData, "msg");
                            ToastUtil.show(ToastUtil.TYPE_ERROR, msg);

                            // The server's msg is shown first, then the same error state as a
                            // network failure.
                            onError(new Throwable());
                        }
                    }
                });
    }

    /**
     * Sets the balance text from finance.money, then appends one rule for each rule_data entry
     * where getObjectAt returns non-null. A missing array adds nothing, so the grid stays empty.
     * For example, three entries where the second gives null add two rules.
     */
    private void bindRechargeRules(JSONObject data) {

        JSONArray ruleArray = JsonUtil.getArray(data, "rule_data");
        JSONObject finance = JsonUtil.getObject(data,"finance");

        String coin = JsonUtil.getString(finance,"money");
        mBanlance.setText(coin);
        for (int i = 0; ruleArray != null && i < ruleArray.length(); i++) {
            JSONObject ruleItem = JsonUtil.getObjectAt(ruleArray, i);

            if (ruleItem != null) {
                RechargeRule rule = new RechargeRule();
                rule.ruleId = JsonUtil.getInt(ruleItem, "id");
                rule.rmb = JsonUtil.getString(ruleItem, "rmb");
                rule.money = JsonUtil.getInt(ruleItem, "money");

                rechargeRules.add(rule);
            }
        }

        coinAdapter.notifyDataSetChanged();
        // Loading is hidden only after the adapter has been told about the new items.
        showLoading(false, true);
    }

    /**
     * Draws rechargeRules and highlights the item at selectedPosition. A click moves the selection
     * and redraws every item so the old highlight clears.
     */
    class CoinAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createCoinHolder(parent, viewType);
        }

        @NonNull
        public CoinHolder createCoinHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            View itemView;

            itemView = inflater.inflate(R.layout.item_recharge_coin, parent, false);
            return new CoinHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindCoinHolder((CoinHolder) holder, position);
        }

        /**
         * For example, a rule with rmb "6" and money 600 shows 6元 and 600书币, and its frame is
         * selected only when position equals selectedPosition.
         */
        public void bindCoinHolder(@NonNull CoinHolder holder, int position) {
            RechargeRule rule = rechargeRules.get(position);

            holder.mMoney.setText(rule.rmb + "元");
            holder.mCoin.setText(rule.money + "书币");
            holder.mFrame.setSelected(position == selectedPosition);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap is logged with the tapped rule's id as the did value.
                    LogItem logItem = new LogItem("1007", "2-88");
                    logItem.setDid(rule.ruleId+"");
                    LogService.enqueue(logItem);
                    // The holder's current adapter position is read at click time, not the
                    // position captured at bind time, because the holder may have been rebound
                    // since then.
                    selectedPosition = holder.getAdapterPosition();
                    // A full refresh is used because the previously selected item must also
                    // redraw, to drop its selected state.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return rechargeRules.size();
        }
    }

    /**
     * ButterKnife binds these views from the inflated item_recharge_coin view. mFrame's selected
     * state marks the chosen rule.
     */
    class CoinHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.coin)
        TextView mCoin;
        @BindView(R.id.money)
        TextView mMoney;
        @BindView(R.id.frame)
        RadiusLinearLayout mFrame;

        CoinHolder(@NonNull View view) {
            super(view);

            ButterKnife.bind(this, view);
        }
    }

    /**
     * rmb keeps the server's string and is sent back unchanged in both payment requests. ruleId
     * and money are read as ints.
     */
    class RechargeRule {
        public int ruleId;
        public String rmb;
        public int money;
    }

}
