/*
 * Shows a membership screen: it fetches the user's membership state and purchasable plans from the
 * server, renders them, and lets the user pick one plan and a payment channel, then pays through
 * WeChat or Alipay. loadVipInfo runs on every onResume and refills goodsList, which the horizontal
 * adapter displays and whose single selected item the buy button reads. The buy flow stores the
 * chosen plan in the rmb, days, ruleId and level fields, which startPay, both order requests and
 * onPaySuccess then read. Alipay results come back from PayTask on a background thread, while a
 * second result path arrives as an EventBus Message, so the activity registers in initData and
 * unregisters in onDestroy. A successful payment reloads the membership info and shows a dialog
 * matching the purchased level.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.library.radiusview.RadiusCheckBox;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookmine.adapter.BuyVipDayAdapter;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.view.ConfirmDialog2;
import com.pelsatra.reader.common.view.MemberDialog;
import com.pelsatra.reader.common.view.SpacingItemDecoration;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.entity.VipGoods;
import com.pelsatra.reader.user.pay.AlipaySigner;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.DisplayUtil;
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
import org.json.JSONObject;

public class VipCenterActivity extends BaseActivity {

    @BindView(R.id.img_vip_head)
    ImageView imgVipHead;
    @BindView(R.id.tv_user_nick_name)
    TextView tvUserNickName;
    @BindView(R.id.tv_vip_level)
    TextView tvVipLevel;
    @BindView(R.id.tv_vip_and_auto_pay)
    TextView tvVipAndAutoPay;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.checkBox_wx)
    RadiusCheckBox checkBoxWx;
    @BindView(R.id.checkBox_ali)
    RadiusCheckBox checkBoxAli;
    @BindView(R.id.scroll)
    ScrollView scroll;

    private Gson gson;
    private List<VipGoods> goodsList;
    private BuyVipDayAdapter adapter;
    /**
     * Payment channel flag. It is true by default to match the WeChat checkbox checked in
     * initView, and only the two payment rows change it.
     */
    private boolean payByWx = true;
    /**
     * Entry source copied from the intent in initData. Only the value SN402 changes behaviour, by
     * adding a stat record in onPaySuccess.
     */
    private String position;

    //点击充值中的信息
    private String rmb;
    private String days;
    private String ruleId;
    private String level;
    /**
     * Membership level string from the last loadVipInfo response. It is compared with the chosen
     * plan's level before paying to decide whether the combined-membership dialog is needed.
     */
    private String memberLevel;

    /**
     * Builds a launch intent without a position extra, so position stays null and onPaySuccess
     * skips the extra stat record. NEW_TASK lets callers pass a non-activity context, and
     * CLEAR_TOP clears activities above an instance already in the task.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Same as createIntent but carries the caller's position marker, which initData copies into
     * the position field.
     */
    public static Intent createIntentWithPosition(Context context, String position) {
        Intent intent = new Intent(context, VipCenterActivity.class);
        intent.putExtra("position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initView() {
        super.initView();
        showTitleBar(false); setStatusBarMode(false, true);
        //注意：scroll滑动，要设置paddingTop
        scroll.setPadding(0,ActivityHelper.getStatusBarHeight(),0,0);

        gson = new GsonBuilder().create();
        // Checkbox state starts in step with payByWx being true, and the two payment-row clicks
        // keep them in sync afterwards.
        checkBoxWx.setChecked(true);
        checkBoxAli.setChecked(false);
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter is built over this list instance. loadVipInfo later replaces the field with
        // a new list and passes it to setNewData, so the adapter and this field keep pointing at
        // the same list.
        goodsList = new ArrayList<>();
        adapter = new BuyVipDayAdapter(R.layout.buy_vip_day_item, goodsList);
        recyclerView.setAdapter(adapter);
        setItemClickListener();

    }

    /**
     * Keeps exactly one plan selected. Tapping an unselected plan logs it, selects it, clears
     * every other item and refreshes, while tapping the already selected plan does nothing. For
     * example, with three plans and index 0 selected, tapping index 2 leaves only index 2
     * selected.
     */
    private void setItemClickListener() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (!goodsList.get(position).isSelect()) {
                    for (int i = 0; i < goodsList.size(); i++) {
                        if (i == position) {
                            LogItem item = new LogItem("1007","2-80");
                            item.setDid(goodsList.get(i).getId());
                            LogService.enqueue(item);
                            goodsList.get(i).setSelect(true);
                        } else {
                            goodsList.get(i).setSelect(false);
                        }
                    }
                    // The callback's adapter parameter shadows the field and is typed as
                    // BaseQuickAdapter, so the outer BuyVipDayAdapter field is named explicitly.
                    VipCenterActivity.this.adapter.refresh();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume so the membership state and plans reflect changes made
        // elsewhere, such as after coming back from the login screen this activity opens.
        loadVipInfo();
    }

    @Override
    public void initData() {
        // Registration is needed for onEventBus to receive payment-result messages; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        position = getIntent().getStringExtra("position");

    }

    /**
     * Guards the spacing decoration. loadVipInfo runs on every resume, and adding another
     * decoration each time would stack the spacing.
     */
    private boolean firstLoad = true;//recyclerview 是否第一次加载

    /**
     * Posts to the monthly-pay endpoint and fills the header and plan list from the reply. It
     * shows no loading dialog but still registers its disposable, and both result callbacks return
     * early once the activity is finishing so views are not touched.
     */
    private void loadVipInfo() {
        Map<String, String> params = ApiClient.buildParams("/cloud/order/pay_monthly", "");
        ApiClient.getInstance()
                .post("/cloud/order/pay_monthly", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isFinishing()) return;
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleResponse(final String response) {
                        if (isFinishing()) return;
                        hideLoading();
                        JSONObject obj = JsonUtil.parse(response);
                        // Only SN000 counts as success. Any other code resets the header to the
                        // not-logged-in look and passes the code to ApiClient.handleErrorCode.
                        String serverOn = ServerHelper.handleServerNo(obj);
                        if ("SN000".equals(serverOn)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            int status = JsonUtil.getInt(data, "status");

                            JSONObject finance = JsonUtil.getObject(data, "finance");
                            memberLevel = JsonUtil.getString(finance, "member_level");//0未开通 1普通会员 2高级会员
                            String avatarUrl = JsonUtil.getString(finance, "avatar_url");
                            String nickName = JsonUtil.getString(finance, "nickname");
                            if (TextUtils.isEmpty(nickName)) {
                                tvUserNickName.setText("未登录");
                            } else {
                                tvUserNickName.setText(nickName);
                            }
                            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.default_head);
                            Glide.with(VipCenterActivity.this)
                                    .load(avatarUrl)
                                    .apply(options).into(imgVipHead);

                            // Level 0 and any unrecognised value render the same not-opened state,
                            // with grey text and no expiry line. Levels 1 and 2 each show an
                            // expiry date from their own field.
                            if ("0".equals(memberLevel)) {
                                tvVipLevel.setText("高级会员");
                                tvVipLevel.setTextColor(Color.parseColor("#c3c3c3"));
                                tvVipAndAutoPay.setText("尚未开通会员");
                                tvTime.setVisibility(View.GONE);
                            } else if ("1".equals(memberLevel)) {//普通会员
                                tvVipLevel.setText("普通会员");
                                tvVipLevel.setTextColor(Color.parseColor("#C8AB7D"));
                                tvVipAndAutoPay.setText("已激活普通会员");
                                String day_end = JsonUtil.getString(finance, "day_end");
                                // day_end is parsed as an int before formatting, so it must hold a
                                // plain integer.
                                String time = TimeUtil.format(Integer.parseInt(day_end), "yyyy-MM-dd");
                                tvTime.setText(time + "到期");
                                tvTime.setVisibility(View.VISIBLE);
                            } else if ("2".equals(memberLevel)) {//高级会员
                                tvVipLevel.setText("高级会员");
                                tvVipLevel.setTextColor(Color.parseColor("#C8AB7D"));
                                tvVipAndAutoPay.setText("已激活高级会员");
                                tvVipAndAutoPay.setClickable(true);
                                // Level 2 reads month_end, not day_end, for its expiry date.
                                String month_end = JsonUtil.getString(finance, "month_end");
                                String time = TimeUtil.format(Integer.parseInt(month_end), "yyyy-MM-dd");
                                tvTime.setText(time + "到期");
                                tvTime.setVisibility(View.VISIBLE);
                            } else {
                                tvVipLevel.setText("高级会员");
                                tvVipLevel.setTextColor(Color.parseColor("#c3c3c3"));
                                tvVipAndAutoPay.setText("尚未开通会员");
                                tvTime.setVisibility(View.GONE);
                            }

                            // Status 1 means plans are present. Otherwise the server's msg is
                            // shown as a toast and the previously shown list stays on screen.
                            if (status == 1) {
                                String ruleData = JsonUtil.getArray(data, "rule_data").toString();

                                // Clearing empties the list the adapter still holds, before the
                                // field is pointed at the freshly parsed one.
                                goodsList.clear();
                                goodsList = gson.fromJson(ruleData, new TypeToken<ArrayList<VipGoods>>() {
                                }.getType());
                                // Preselects the first plan so the buy button has a choice after
                                // each reload, discarding any selection the user had made before.
                                selectFirstItem(goodsList);
                                if (firstLoad) {
                                    firstLoad = false;
                                    // The decoration is built with the item count of the first
                                    // successful response. Later responses with a different count
                                    // keep this original decoration.
                                    recyclerView.addItemDecoration(new SpacingItemDecoration(DisplayUtil.dp2px(15f), goodsList.size()));
                                }
                                // Hands the new list to the adapter so the adapter, the click
                                // handler and the buy button all work on the same instance.
                                adapter.setNewData(goodsList);
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            showNotLoggedIn();
                            ApiClient.handleErrorCode(serverOn);
                        }
                    }
                });


    }

    /**
     * 请求失败时显示未登录状态
     */
    private void showNotLoggedIn() {
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.default_head);
        Glide.with(VipCenterActivity.this)
                .load("")
                .apply(options).into(imgVipHead);
        // Mirrors the not-opened branch of handleResponse, so a failed lookup looks the same as a
        // user without membership.
        tvUserNickName.setText("未登录");
        tvVipLevel.setText("高级会员");
        tvVipLevel.setTextColor(Color.parseColor("#c3c3c3"));
        tvVipAndAutoPay.setText("尚未开通会员");
        tvTime.setVisibility(View.GONE);
    }

    //默认选中第一个item
    private void selectFirstItem(List<VipGoods> goodsList) {
        // Null or empty lists are left alone. Otherwise index 0 becomes the only selected item.
        if (goodsList == null || goodsList.size() == 0) return;
        for (int i = 0; i < goodsList.size(); i++) {
            if (i == 0) {
                goodsList.get(i).setSelect(true);
            } else {
                goodsList.get(i).setSelect(false);
            }
        }
    }

    @OnClick({R.id.img_back, R.id.tv_user_nick_name, R.id.img_vip_head, R.id.tv_buy_record,
            R.id.rl_vip_service_agree, R.id.rl_auto_pay_agree, R.id.btn_now_open,
            R.id.rl_wx_pay,R.id.rl_ali_pay, R.id.tv_vip_and_auto_pay
            , R.id.rl_feedback
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.tv_user_nick_name:
            case R.id.img_vip_head:
                LogService.enqueue(new LogItem("1007","2-78"));
                // The header only opens the login screen when no user id is stored; when logged
                // in, the tap is just logged.
                if (UserAccount.isCuidEmpty()) {
                    startActivity(PhoneWxActivity.createIntent(getApplicationContext(), true));
                }
                break;
            case R.id.tv_buy_record:
                LogService.enqueue(new LogItem("1007","2-77"));
                // Purchase history also needs a user id, so without one the login screen opens
                // instead.
                if (UserAccount.isCuidEmpty()) {
                    startActivity(PhoneWxActivity.createIntent(getApplicationContext(), true));
                } else {
                    startActivity(RechargeRecordActivity.createIntent(getApplicationContext()));
                }
                break;
            case R.id.rl_wx_pay:
                LogItem item02 = new LogItem("1007","2-81");
                // The did value tags which channel was picked in the stat log: 2 for the WeChat
                // row here and 1 for the Alipay row below.
                item02.setDid("2");
                LogService.enqueue(item02);
                payByWx = true;
                checkBoxWx.setChecked(true);
                checkBoxAli.setChecked(false);
                break;
            case R.id.rl_ali_pay:
                LogItem item01 = new LogItem("1007","2-81");
                item01.setDid("1");
                LogService.enqueue(item01);
                payByWx = false;
                checkBoxWx.setChecked(false);
                checkBoxAli.setChecked(true);
                break;
            case R.id.rl_vip_service_agree:
                LogService.enqueue(new LogItem("1007","2-83"));
                startActivity(MineWebActivity.newIntent(getApplicationContext(),
                        "/cloud/agreement/member_service", "会员服务协议"));
                break;
            case R.id.rl_auto_pay_agree:
                LogService.enqueue(new LogItem("1007","2-84"));
                startActivity(MineWebActivity.newIntent(getApplicationContext(),
                        "/cloud/agreement/continuous_pay", "自动续费服务协议"));
                break;
            case R.id.rl_feedback:
                LogService.enqueue(new LogItem("1007","2-85"));
                startActivity(MyWebActivity.newIntent(getApplicationContext(),
                        "/index/feedback/input", "意见反馈"));
                break;
            case R.id.tv_vip_and_auto_pay:
                // Only logs the tap; no other action follows, even though the level-2 branch makes
                // this view clickable.
                LogService.enqueue(new LogItem("1007","2-79"));
                break;
            case R.id.btn_now_open:
                // Paying requires a user id. Without one, the login screen opens and nothing else
                // happens.
                if (UserAccount.isCuidEmpty()) {
                    startActivity(PhoneWxActivity.createIntent(getApplicationContext(), true));
                    return;
                }

                if (goodsList==null||goodsList.size()==0)return;
                // Copies the selected plan into the fields read by startPay and the order
                // requests. Selection is kept single, so only one item matches; if none is
                // selected, the fields keep their previous values.
                for (int i=0;i<goodsList.size();i++){
                    if (goodsList.get(i).isSelect()){
                        level = goodsList.get(i).getLevel();
                        rmb = goodsList.get(i).getRmb();
                        days = goodsList.get(i).getDays();
                        ruleId = goodsList.get(i).getId();
                        LogItem item = new LogItem("1007","2-82");
                        item.setDid(ruleId);
                        LogService.enqueue(item);
                    }
                }

                // The confirm dialog appears only when switching between the two paid levels:
                // current level 1 buying level 2, or current level 2 buying level 1. A user at
                // level 0, or one buying the same level they hold, goes straight to payment.
                boolean showDialog = ("1".equals(memberLevel) && "2".equals(level))
                        || ("2".equals(memberLevel) && "1".equals(level));
                if (showDialog) {
                    final ConfirmDialog2 dialog = new ConfirmDialog2(this
                            , "普通会员和高级会员同时开通后，先激活高级会员并消耗时长，高级会员到期后，再激活普通会员并消耗时长确定开通吗？"
                            , "确定");
                    dialog.show();
                    // Payment starts only from the confirm callback, so closing the dialog any
                    // other way leaves the purchase unstarted.
                    bindConfirmDialog(dialog);
                }else {
                    startPay();
                }

                break;
            default:
                break;
        }
    }

    private void bindConfirmDialog(final ConfirmDialog2 dialog) {
        dialog.setClickBtn(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                startPay();
            }
        });
    }

    private void startPay() {
        // Dispatches on payByWx, which reflects the last payment row tapped.
        if (payByWx) {
            //1.微信支付
            requestWxPay();
        } else {
            //2.支付宝支付
            requestAliPay();
        }
    }

    /**
     * Requests an Alipay order for the stored plan, sending rmb, counts (the plan's days) and
     * rule_id. On success, the server's pay_info supplies the app id, signing key, order id,
     * notify URL, description and amount, from which the signed order string is built and passed
     * to launchAliPay.
     */
    private void requestAliPay() {
        JSONObject data = JsonUtil.newObject();
        JsonUtil.put(data, "rmb", rmb);
        JsonUtil.put(data, "counts", days);
        JsonUtil.put(data, "rule_id", ruleId);
        Map<String, String> params = ApiClient.buildParams("/cloud/recharge/ali_monthpay", ApiClient.encode(data));
        ApiClient.getInstance()
                .post("/cloud/recharge/ali_monthpay", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Shows a loading dialog tied to this request's disposable; both the error
                        // and response paths hide it.
                        showLoading("正在获取订单", disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleResponse(final String response) {
                        hideLoading();
                        JSONObject obj = JsonUtil.parse(response);
                        String serverOn = ServerHelper.handleServerNo(obj);
                        if ("SN000".equals(serverOn)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            int status = JsonUtil.getInt(data, "status");
                            if (status == 1) {
                                JSONObject payInfo = JsonUtil.getObject(data, "pay_info");
                                String appId = JsonUtil.getString(payInfo, "appid");
                                String apiKey = JsonUtil.getString(payInfo, "app_privateKey_pkcs8");
                                String orderId = JsonUtil.getString(payInfo, "order_id");
                                String notifyUrl = JsonUtil.getString(payInfo, "notify_url");
                                String desc = JsonUtil.getString(payInfo, "desc");
                                double money = JsonUtil.getDouble(payInfo, "rmb");

                                Map<String, String> params = AlipaySigner.buildOrderParams(appId, orderId, money, notifyUrl, desc, true);
                                // The order string is the query string of the params, then '&',
                                // then the signature over those same params, so both calls must
                                // receive the identical map.
                                String orderInfo = AlipaySigner.toQueryString(params) + "&" +
                                        AlipaySigner.signParams(params, apiKey, true);

                                launchAliPay(orderInfo);
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverOn);
                        }
                    }
                });

    }

    /**
     * PayTask.payV2 blocks until the payment UI finishes, so it runs on the io scheduler and the
     * result map is handled on the main thread.
     */
    private void launchAliPay(final String payInfo) {
        Observable<Map<String, String>> result = Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                Map<String, String> map = new PayTask(VipCenterActivity.this).payV2(payInfo, true);
                emitter.onNext(map);
            }
        });
        addDisposable(result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, String>>() {
                    @Override
                    public void accept(Map<String, String> o) throws Exception {
                        String resultStatus = o.get("resultStatus");
                        LogUtil.log("resultStatus = " + resultStatus);
                        // Only resultStatus 9000 is treated as success. Every other value,
                        // including a missing key, reports failure.
                        if ("9000".equals(resultStatus)) {
                            onPaySuccess();
                        } else {
                            onPayFailed();
                        }

                    }
                }));
    }


    /**
     * Receives a payment result posted on the EventBus as a Message with this code. obj must hold
     * an Integer: 0 means success and any other value means failure. Messages with other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message msg) {
        if (msg.what == 2147483641) {
            int pay_result = (int) msg.obj;
            if (pay_result == 0) {
                onPaySuccess();
            } else {
                onPayFailed();
            }
        }
    }

    private void onPaySuccess() {
        // Refreshes the account, reloads this screen's membership data and shows the dialog for
        // the purchased level. Level 1 gets the ordinary dialog and any other value gets the
        // premium one.
        UserAccount.refreshUserInfo();

        // The extra stat record is written only when the screen was opened with position SN402,
        // and it carries the purchased days and amount.
        if ("SN402".equals(position)) {
            LogService.recordNow(new LogItem("1004", "2-202",days,rmb,""));
        }

        loadVipInfo();
        if ("1".equals(level)) {//显示普通会员弹窗
            showNormalMemberDialog();
        } else {//显示高级会员弹窗
            showHighMemberDialog();
        }
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "充值成功!!!");
        // Broadcasts a Message with this code on the EventBus so other subscribers can react to
        // the completed purchase.
        Message message = Message.obtain(null, 2147483634);
        EventBus.getDefault().post(message);
    }

    private void showNormalMemberDialog(){
        MemberDialog dialog = new MemberDialog(this,false);
        dialog.show();
    }

    private void showHighMemberDialog(){
        MemberDialog dialog = new MemberDialog(this,true);
        dialog.show();
    }

    private void onPayFailed() {
        ToastUtil.show(ToastUtil.TYPE_ERROR, "充值失败!!!");
    }

    /**
     * Requests a WeChat order with the same body as the Alipay request. When wx_order reports
     * SUCCESS, a PayReq is filled from it, signed here and sent through the WeChat SDK; this
     * callback itself does not report the payment result.
     */
    private void requestWxPay() {
        JSONObject data = JsonUtil.newObject();
        JsonUtil.put(data, "rmb", rmb);
        JsonUtil.put(data, "counts", days);
        JsonUtil.put(data, "rule_id", ruleId);
        Map<String, String> params = ApiClient.buildParams("/cloud/recharge/wx_monthpay", ApiClient.encode(data));
        ApiClient.getInstance()
                .post("/cloud/recharge/wx_monthpay", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        showLoading("正在获取订单", disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "订单获取失败!!!");
                    }

                    @Override
                    public void onComplete() {
                    }

                    private void handleResponse(final String response) {
                        hideLoading();
                        JSONObject obj = JsonUtil.parse(response);
                        String serverOn = ServerHelper.handleServerNo(obj);
                        if ("SN000".equals(serverOn)) {
                            JSONObject data = JsonUtil.getObject(obj, "ResultData");
                            int status = JsonUtil.getInt(data, "status");
                            if (status == 1) {
                                JSONObject wx_order = JsonUtil.getObject(data, "wx_order");
                                String code = JsonUtil.getString(wx_order, "result_code");
                                // A result_code other than SUCCESS ends the flow silently, with no
                                // toast.
                                if ("SUCCESS".equals(code)) {
                                    PayReq payReq = new PayReq();
                                    payReq.appId = JsonUtil.getString(wx_order, "appid");
                                    payReq.partnerId = JsonUtil.getString(wx_order, "mch_id");
                                    payReq.nonceStr = JsonUtil.getString(wx_order, "nonce_str");
                                    payReq.prepayId = JsonUtil.getString(wx_order, "prepay_id");
                                    // The timestamp is taken on the device at request time and is
                                    // part of the signed string, so it must be set before the sign
                                    // is computed.
                                    payReq.timeStamp = String.valueOf(TimeUtil.now());
                                    payReq.packageValue = "Sign=WXPay";
                                    // The sign is the MD5 of the six fields joined in alphabetical
                                    // key order (appid, noncestr, package, partnerid, prepayid,
                                    // timestamp), with the key appended last, then uppercased.
                                    payReq.sign = ApiClient.md5("appid=" + payReq.appId + "&noncestr=" + payReq.nonceStr
                                            + "&package=" + payReq.packageValue + "&partnerid=" + payReq.partnerId
                                            + "&prepayid=" + payReq.prepayId + "&timestamp=" + payReq.timeStamp + "&key=WX_API_KEY_PLACEHOLDER")
                                            .toUpperCase(Locale.getDefault());
                                    // A new API object is created for each payment and registered
                                    // with the app id before sendReq.
                                    IWXAPI msgApi = WXAPIFactory.createWXAPI(VipCenterActivity.this, null);
                                    msgApi.registerApp("WX_APP_ID_PLACEHOLDER");
                                    msgApi.sendReq(payReq);
                                }
                            } else {
                                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
                            }
                        } else {
                            ApiClient.handleErrorCode(serverOn);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the destroyed activity no longer receives EventBus messages.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_vip_center;
    }

}
