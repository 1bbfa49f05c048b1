/*
 * Builds the account screen. It shows the last-read book, weekly reading time, profile, WeChat and
 * phone binding, book-coin balance and VIP level, and routes taps to other screens or to server
 * calls. loadUserInfo posts to users/index off the main thread and hands the reply to
 * updateUserInfo, which either fills the views or falls back to showLoggedOutState. WeChat binding
 * runs authWeChat, then wxBindListener, then bindWeChat; if the server answers SN412, the user can
 * log in with that WeChat instead. That path runs wxLoginListener, then loginWithWeChat, where
 * wxLoginMapper chains wx_login into users/index and leaves token fields for wxLoginObserver to
 * store. The fragment is registered on EventBus from construction until onDestroy, and onBus
 * refreshes the reading views.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.library.radiusview.RadiusTextView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.bookshelf.ReadHistoryActivity;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.view.ConfirmDialog2;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.Finance;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.user.CoinRechargeActivity;
import com.pelsatra.reader.user.PreferSexActivity;
import com.pelsatra.reader.user.UpdateInfoActivity;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.version.NormalUpdateAlertDialog;
import com.pelsatra.reader.view.NoPaddingTextView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Relies on BaseFragment or its ancestors for mContext, addDisposable, showLoading, hideLoading
 * and setLoadMoreEnabled, none of which are declared here.
 */
public class MineFragment extends BaseFragment {

    /**
     * Set from getActivity() in onVisible and onResume, and null until one of them runs; the
     * reward-ad click calls showRewardAd on it.
     */
    private MainActivity mainActivity;
    /**
     * A pull-down gesture calls loadUserInfo, and both the success and the error path of that
     * request close the refresh header again.
     */
    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout smartRefreshLayout;
    @BindView(R.id.scroll_mine)
    ScrollView scrollMine;
    @BindView(R.id.img_head)
    ImageView imgHead;
    @BindView(R.id.img_vip)
    ImageView imgVip;
    @BindView(R.id.tv_user_name)
    NoPaddingTextView tvUserName;
	@BindView(R.id.tv_now_open)
	RadiusTextView tvNowOpen;
    @BindView(R.id.tv_no_login)
    TextView tvNoLogin;
    @BindView(R.id.tv_book_coin_count)
    TextView tvBookCoinCount;
    @BindView(R.id.ll_read_info)
    LinearLayout llReadInfo;
    @BindView(R.id.tv_not_vip)
    TextView tvNotVip;
    @BindView(R.id.txt_reward_ad_tip)
    TextView txtRewardAdTip;
    @BindView(R.id.rl_out_ad)
    RelativeLayout rlOutAd;
    @BindView(R.id.tv_read_record)
    TextView tvReadRecord;
    @BindView(R.id.tv_read_time)
    TextView tvReadTime;
    @BindView(R.id.tv_version)
    TextView tvVersion;

    /**
     * The WeChat and phone rows are filled by updateUserInfo and put back to their "not bound"
     * texts by showLoggedOutState.
     */
    @BindView(R.id.rl_login_info)
    RelativeLayout rlLoginInfo;
    @BindView(R.id.tv_binding_wx)
    TextView tvBindingWx;
    @BindView(R.id.tv_wx_num)
    TextView tvWxNum;
    @BindView(R.id.btn_binding_wx)
    TextView btnBindingWx;
    @BindView(R.id.tv_binding_phone)
    TextView tvBindingPhone;
    @BindView(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @BindView(R.id.btn_binding_phone)
    TextView btnBindingPhone;
    /**
     * Visible only after a users/index reply with status 1, and hidden again by
     * showLoggedOutState.
     */
    @BindView(R.id.btn_out_login)
    TextView btnOutLogin;

    /**
     * Created in initView and used only by updateUserInfo to map the finance JSON onto Finance, so
     * initView must run before any profile reply is handled.
     */
    private Gson gson;
    /**
     * Set true only by a users/index reply with status 1 and set false by showLoggedOutState; the
     * login row tap uses it to choose between UpdateInfoActivity and PhoneWxActivity.
     */
    private boolean loggedIn;
    /**
     * Only wxLoginMapper writes this field, because the listener callbacks and loginWithWeChat
     * declare locals or parameters that share its name.
     */
    private String accessToken;
    private int tokenTime;
    private boolean visitor;

    /**
     * Registering in the constructor means sticky Message events can reach onBus before
     * ButterKnife has bound any view, which is why onBus checks its views for null.
     */
    public MineFragment() {
        //注册订阅者
        EventBus.getDefault().register(this);
    }

    /**
     * Loads nothing here; the profile request starts from onResume and from pull-to-refresh.
     */
    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public void initView() {
        setLoadMoreEnabled(false);
        scrollMine.setPadding(0, 0, 0, 0);
        // Must exist before updateUserInfo handles a reply, and the first such reply can only come
        // from onResume, which runs after view setup.
        gson = new GsonBuilder().create();
        //设置书架上次阅读的书
        Book book = BookShelfDao.getLastRead();
        // When no last-read book exists the text is cleared, so a title from an earlier state does
        // not stay on screen.
        if (book != null) {
            tvReadRecord.setText("上次阅读：" + book.title);
        } else {
            tvReadRecord.setText("");
        }
        //一周阅读总时长统计
        int time = PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES");
        // Shows the stored WEEK_READ_TIMES value divided by 60 and rounded up: 0 gives 0, 60 gives
        // 1 and 61 gives 2, because 61 / 60.0 is about 1.02 and its ceiling is 2.
        tvReadTime.setText(String.valueOf((int) Math.ceil(time / (60 * 1.0f))));

        //设置下拉刷新
        setRefreshListener();
    }

    /**
     * Installs a refresh handler that only reloads the profile; closing the header is left to
     * loadUserInfo's callbacks.
     */
    private void setRefreshListener() {
        smartRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            	loadUserInfo();
            }
        });
    }


  
    /**
     * Re-reads the last-read book and weekly time each time the tab becomes visible, so values
     * written elsewhere since initView appear here.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        //设置上次阅读的书籍
        Book book = BookShelfDao.getLastRead();
        if (book != null) {
            tvReadRecord.setText("上次阅读：" + book.title);
        } else {
            tvReadRecord.setText("");
        }
        //一周阅读总时长统计
        int time = PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES");
        tvReadTime.setText(String.valueOf((int) Math.ceil(time / (60 * 1.0f))));
        // 设上报页面
        LogService.enqueue(new LogItem("1007", "1-69"));

        // Casting throws if the host is not a MainActivity; the null check covers a fragment that
        // is not attached when this runs.
        mainActivity = (MainActivity) getActivity();
        //根据是否有新版本设置版本提示内容
        if (null != mainActivity) {
            // The version text follows the host activity's isUpdateAvailable flag and is left
            // untouched when the host is null.
            if (mainActivity.isUpdateAvailable())
                tvVersion.setText("已有新版本，请点击更新！");
            else {
                tvVersion.setText("已是最新版本！");
            }
        }
    }

    /**
     * Every resume reloads the profile, so coming back from the edit, bind, recharge or VIP
     * screens shows the server's latest state.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainActivity = (MainActivity) getActivity();
        loadUserInfo();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * These six targets work without a cuid, unlike those in onViewClicked; each one enqueues its
     * LogItem before acting.
     */
    @OnClick({R.id.rl_vip_center, R.id.rl_display_setting, R.id.rl_read_record, R.id.rl_more_setting, R.id.rl_version_check, R.id.rl_out_ad})
    public void onClickOnAd(View view) {
    	Intent intent = null;
        switch (view.getId()) {
            case R.id.rl_vip_center:
            	LogService.enqueue(new LogItem("1007", "2-76"));
            	//VIP中心
            	intent = VipCenterActivity.createIntent(mContext.getApplicationContext());
                startActivity(intent);
                break;
            case R.id.rl_display_setting:
                LogService.enqueue(new LogItem("1007", "2-95"));
                intent= DisplaySettingActivity.createIntent(mContext.getApplicationContext());
                startActivity(intent);
                break;
            case R.id.rl_read_record:
                LogItem log = new LogItem("1007", "2-90");
                log.setDid("1");
                LogService.enqueue(log);
                //阅读记录
            	intent = ReadHistoryActivity.createIntent(mContext.getApplicationContext());
                startActivity(intent);
                break;
            case R.id.rl_more_setting:
                LogService.enqueue(new LogItem("1007", "2-104"));
                intent = MoreSettingActivity.newIntent(mContext.getApplicationContext());
                startActivity(intent);
                break;
            case R.id.rl_version_check:
                LogService.enqueue(new LogItem("1007", "2-93"));
                // The version check runs its own request and shows a loading dialog until that
                // request replies or fails.
                checkAppUpdate();
                break;
            case R.id.rl_out_ad:
                LogService.enqueue(new LogItem("1007", "2-94"));
                // Needs mainActivity to have been set by onVisible or onResume before this tap.
                mainActivity.showRewardAd();
                break;
        }
    }

    /**
     * Every target here needs an account id, and the cuid check runs before any LogItem is
     * enqueued.
     */
    @OnClick({R.id.rl_login_info, R.id.rl_binding_wx, R.id.rl_binding_phone,
            R.id.btn_out_login, R.id.rl_read_like, R.id.img_vip,
            R.id.rl_feedback, R.id.rl_book_coin, R.id.rl_book_update_remind})
    public void onViewClicked(View view) {
        // With no cuid the user is sent to PhoneWxActivity with true and no tap-specific action
        // runs; after logout clears cuid every tap here lands on this branch.
        if (UserAccount.isCuidEmpty()) {
            startActivity(PhoneWxActivity.createIntent(mContext.getApplicationContext(), true));
            return;
        }
        switch (view.getId()) {
            case R.id.rl_login_info:
                LogService.enqueue(new LogItem("1007", "2-71"));
                // loggedIn reflects the most recent users/index reply, so a tap before the first
                // reply arrives opens PhoneWxActivity.
                if (loggedIn) {
                    startActivity(UpdateInfoActivity.createIntent(mContext.getApplicationContext()));
                } else {
                    startActivity(PhoneWxActivity.createIntent(mContext.getApplicationContext(), true));
                }
                break;
            case R.id.rl_binding_wx:
            	LogService.enqueue(new LogItem("1007", "2-109"));
				// Only starts the WeChat authorization; the server bind call happens in
				// wxBindListener once authorization data arrives.
				authWeChat();
                break;
            case R.id.rl_binding_phone:
            	LogService.enqueue(new LogItem("1007", "2-108"));
				startActivity(PhoneBindActivity.createIntent(mContext.getApplicationContext()));
                break;
            case R.id.btn_out_login:
            	LogService.enqueue(new LogItem("1007", "2-110"));
                // Local account state is cleared only when the server confirms the logout.
                logout();
                break;
            case R.id.rl_read_like:
            	LogService.enqueue(new LogItem("1007", "2-96"));
            	startActivity(PreferSexActivity.newIntent(mContext.getApplicationContext(), "FROM_MINE"));
                break;
            case R.id.img_vip:
                LogService.enqueue(new LogItem("1007", "2-76"));
                //VIP中心
                startActivity(VipCenterActivity.createIntent(mContext.getApplicationContext()));
                break;
            case R.id.rl_feedback:
                LogService.enqueue(new LogItem("1007", "2-101"));
                // The feedback page is opened with a server path and a title rather than a full
                // address.
                startActivity(MyWebActivity.newIntent(mContext.getApplicationContext(),
                        "/index/feedback/input", "意见反馈"));
                break;
            case R.id.rl_book_coin:
                LogService.enqueue(new LogItem("1007", "2-87"));
                //充值中心
                startActivity(CoinRechargeActivity.newIntent(mContext.getApplicationContext()));
                break;
            case R.id.rl_book_update_remind:
                // 添加统计
                LogItem logItem = new LogItem("1007", "2-91");
                logItem.setDid("1");
                LogService.enqueue(logItem);
                //书籍更新提醒
                startActivity(BookUpdateRemindActivity.createIntent(mContext.getApplicationContext()));
                break;
        }
    }


    //刷新用户信息
    private void loadUserInfo() {
        Map<String, String> params = ApiClient.buildParams("/cloud/users/index", "");
        // Runs on the io scheduler and delivers on the main thread; unlike the bind, login and
        // logout calls, this one shows no loading dialog and only registers its Disposable.
        ApiClient.getInstance().post("/cloud/users/index", params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        MineFragment.this.addDisposable(d);
                    }

                    @Override
                    public void onNext(String o) {
                        handleResponse(o);
                    }

                    private void handleResponse(String o) {
                        // The header is closed before the reply is parsed, so it closes whatever
                        // the reply contains.
                        smartRefreshLayout.closeHeaderOrFooter();
                        updateUserInfo(o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the header closes and a toast appears, but no view
                        // changes, so the last rendered profile stays on screen.
                        MineFragment.this.hideLoading();
                        smartRefreshLayout.closeHeaderOrFooter();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    //更新用户信息
    private void updateUserInfo(String o) {
        // Three outcomes: SN000 with status 1 fills every view, SN000 with any other status
        // changes nothing, and any other code resets the screen to logged-out and passes the code
        // to handleErrorCode.
        JSONObject json = JsonUtil.parse(o);
        String code = ServerHelper.handleServerNo(json);
        if ("SN000".equals(code)) {
            JSONObject result = JsonUtil.getObject(json, "ResultData");
            // Only status 1 counts as logged in; the binding, sex, VIP and balance views are
            // updated only inside this branch.
            if (JsonUtil.getInt(result, "status") == 1) {//登录成功
                btnOutLogin.setVisibility(View.VISIBLE);
                loggedIn = true;
                JSONObject user = JsonUtil.getObject(result, "base");
                JSONObject finance = JsonUtil.getObject(result, "finance");
                //基本信息
                tvUserName.setText(JsonUtil.getString(user, "nickname"));
                // The avatar is cropped to a circle, and the default head drawable shows while it
                // loads.
                Glide.with(mContext)
                        .load(JsonUtil.getString(user, "avatar_url"))
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()).placeholder(R.drawable.default_head))
                        .into(imgHead);
                // A flag value of 1 means bound; any other value takes the "bind now" branch for
                // that row.
                int bindWx = JsonUtil.getInt(user, "bind_wx");
                int bindPhone = JsonUtil.getInt(user, "bind_mobile");
                //是否绑定微信
                if (bindWx == 1) {
                    // A bound WeChat row shows the WeChat name and hides tvWxNum; the unbound
                    // branch restores both.
                    tvBindingWx.setText(JsonUtil.getString(user, "wx_name"));
                    tvWxNum.setVisibility(View.GONE);
                    btnBindingWx.setText("已绑定");
                } else {
                    tvBindingWx.setText("绑定微信号");
                    tvWxNum.setVisibility(View.VISIBLE);
                    btnBindingWx.setText("立即绑定");
                }
                //是否绑定手机号
                if (bindPhone == 1) {
                    // The phone row works like the WeChat row, showing the mobile number when
                    // bound.
                    tvBindingPhone.setText(JsonUtil.getString(user, "mobile"));
                    tvPhoneNum.setVisibility(View.GONE);
                    btnBindingPhone.setText("已绑定");
                } else {
                    tvBindingPhone.setText("绑定手机号");
                    tvPhoneNum.setVisibility(View.VISIBLE);
                    btnBindingPhone.setText("立即绑定");
                }
                //设置性别
                UserAccount account = UserAccount.getInstance();
                // Both values are parsed from strings. If sex parses but prefer_sex does not,
                // account.sex is already changed but saveUserInfo is skipped; for example sex "1"
                // and prefer_sex "x" sets sex to 1 and saves nothing.
                try {
                    account.sex = Integer.parseInt(JsonUtil.getString(result, "sex"));
                    account.preferSex = Integer.parseInt(JsonUtil.getString(result, "prefer_sex"));
                    UserAccount.saveUserInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //设置vip信息 member_level   用户的会员级别 0非会员，2高级会员，1普通会员
                imgVip.setVisibility(View.VISIBLE);
                // These visibility changes undo what showLoggedOutState does to the name, VIP icon
                // and "not logged in" label.
                tvUserName.setVisibility(View.VISIBLE);
                tvNoLogin.setVisibility(View.GONE);
                //设置账号余额
                Finance fin = gson.fromJson(finance.toString(), Finance.class);
                // The finance object is turned back into JSON text so Gson can map money and
                // member_level into Finance; the balance is shown as the string the server sent.
                tvBookCoinCount.setText(fin.getMoney());
                // A level other than "0", "1" or "2", null included, matches no branch. imgVip is
                // then visible but keeps its previous image, and tvNotVip and tvNowOpen keep their
                // previous text and colours.
                String level = fin.getMember_level();
                if ("0".equals(level)) {//非会员
                    imgVip.setImageResource(R.drawable.ic_not_vip);
                    tvNotVip.setText("未开通VIP会员");
                    tvNowOpen.setText("立即开通");
                    tvNowOpen.setTextColor(Color.parseColor("#C39850"));
                    tvNowOpen.setBackgroundColor(Color.WHITE);
                } else if ("1".equals(level)) {//普通会员
                    imgVip.setImageResource(R.drawable.ic_vip_common);
                    tvNotVip.setText("VIP普通会员");
                    tvNowOpen.setText("已开通");
                    tvNowOpen.setTextColor(Color.WHITE);
                    tvNowOpen.setBackgroundColor(Color.parseColor("#C39850"));
                } else if ("2".equals(level)) {//高级会员
                    imgVip.setImageResource(R.drawable.ic_high_level_vip);
                    tvNotVip.setText("VIP高级会员");
                    tvNowOpen.setText("已开通");
                    tvNowOpen.setTextColor(Color.WHITE);
                    tvNowOpen.setBackgroundColor(Color.parseColor("#C39850"));
                }
            }
        } else {
        	//隐藏用户余额
            showLoggedOutState();
            ApiClient.handleErrorCode(code);
        }
    }
    
    //显示未登录状态
    private void showLoggedOutState() {
        // Shared by updateUserInfo for non-SN000 codes and by logout. It does not touch tvNotVip
        // or tvNowOpen, which logout resets itself.
        loggedIn = false;
        btnOutLogin.setVisibility(View.GONE);
        imgVip.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
        tvNoLogin.setVisibility(View.VISIBLE);
        // Loading the drawable through Glide replaces any avatar request still pending on imgHead,
        // so a late avatar cannot overwrite the default head.
        Glide.with(mContext).load(Integer.valueOf(R.drawable.default_head)).into(imgHead);
        //重置绑定信息
        tvBindingWx.setText("绑定微信号");
        tvWxNum.setVisibility(View.VISIBLE);
        btnBindingWx.setText("立即绑定");
        tvBindingPhone.setText("绑定手机号");
        tvPhoneNum.setVisibility(View.VISIBLE);
        btnBindingPhone.setText("立即绑定");
        tvBookCoinCount.setText("--");
    }
	
    /**
     * 绑定微信授权
     */
	 private void authWeChat() {
	        try {
	            UMShareAPI mShareAPI = UMShareAPI.get(mContext);
	            boolean wxInstalled = mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN);
	            if (wxInstalled) {
	                mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, wxBindListener);
	            } else {
	                ToastUtil.show(ToastUtil.TYPE_INFO, "您未安装微信！");
	            }
	        } catch (Exception e) {
	            LogUtil.error(e.getMessage());
	        }
	    }
    /**
     * 微信绑定授权监听器
     */
	 private UMAuthListener wxBindListener = new UMAuthListener() {
		    @Override
		    public void onStart(SHARE_MEDIA platform) {
		    }

		    @Override
		    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
		        //回调接口
		        String openId = data.get("openid");
		        String unionId = data.get("unionid");
		        // Read from the map under the key accessToken, but sent to the server under
		        // access_token by bindWeChat.
		        String accessToken = data.get("accessToken");
		        // All three values are needed because bindWeChat sends each of them in the request
		        // body.
		        if (TextUtils.isEmpty(openId)) {
		            ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 openid获取失败！");
		            return;
		        } else if (TextUtils.isEmpty(unionId)) {
		            ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 union_id获取失败！");
		            return;
		        } else if (TextUtils.isEmpty(accessToken)) {
		            ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 access_token获取失败！");
		            return;
		        }
		        bindWeChat(openId, unionId, accessToken);
		    }

		    @Override
		    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		        // The failing action code is appended to the toast text.
		        ToastUtil.show(ToastUtil.TYPE_INFO, "微信授权失败！" + action);
		    }

		    @Override
		    public void onCancel(SHARE_MEDIA platform, int action) {
		        ToastUtil.show(ToastUtil.TYPE_INFO, "微信登录取消！");
		    }
		};	
		 
	 //绑定微信号
	 private void bindWeChat(String openId, String unionId, String accessToken) {
	        // The three values go into a JSON body that ApiClient.encode turns into the payload
	        // passed to buildParams for the bind path.
	        JSONObject json = JsonUtil.newObject();
	        JsonUtil.put(json, "openid", openId);
	        JsonUtil.put(json, "unionid", unionId);
	        JsonUtil.put(json, "access_token", accessToken);

	        Map<String, String> params = ApiClient.buildParams("/cloud/users/bind_wx", ApiClient.encode(json));
	        ApiClient.getInstance().post("/cloud/users/bind_wx", params)
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(new Observer<String>() {

	                    @Override
	                    public void onSubscribe(Disposable d) {
	                        // A loading dialog stays up from subscription until handleResponse or
	                        // onError hides it.
	                        MineFragment.this.showLoading("正在绑定", d);
	                    }

	                    @Override
	                    public void onNext(String o) {
	                        handleResponse(o);
	                    }

	                    private void handleResponse(String o) {
	                        // Loading is hidden before the reply is parsed, so every reply outcome
	                        // dismisses it.
	                        MineFragment.this.hideLoading();
	                        JSONObject json = JsonUtil.parse(o);
	                        String code = ServerHelper.handleServerNo(json);
	                        // Status 1 reloads the profile so the WeChat row shows as bound; SN000
	                        // with another status only dismisses the loading dialog.
	                        if ("SN000".equals(code)) {
	                            JSONObject result = JsonUtil.getObject(json, "ResultData");
	                            if (JsonUtil.getInt(result, "status") == 1) {
	                                loadUserInfo();
	                                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "绑定成功！");
	                            }
	                        } else if ("SN412".equals(code)) {
	                            // SN412 offers a dialog whose confirm button starts a WeChat login
	                            // instead of a bind.
	                            final ConfirmDialog2 dialog = new ConfirmDialog2(
	                                    mContext,
	                                    "该微信已被其他账号绑定，如需换绑请先登录原账号进行换绑操作",
	                                    "使用该微信号登录");
	                            // The dialog is shown before its listener is set, but both calls
	                            // run back to back on the main thread, so the listener is in place
	                            // before any tap is handled.
	                            dialog.show();
	                            dialog.setClickBtn(new ConfirmDialog2.ConfirmDialogListener() {
	                                @Override
	                                public void onConfirm() {
	                                    dialog.dismiss();
	                                    try {
	                                        UMShareAPI mShareAPI = UMShareAPI.get(mContext);
	                                        boolean wxInstalled = mShareAPI.isInstall(getActivity(), SHARE_MEDIA.WEIXIN);
	                                        if (wxInstalled) {
	                                            // Same authorization call as authWeChat, but the
	                                            // data goes to wxLoginListener, which logs in
	                                            // instead of binding.
	                                            mShareAPI.getPlatformInfo(getActivity(), SHARE_MEDIA.WEIXIN, wxLoginListener);
	                                        } else {
	                                            ToastUtil.show(ToastUtil.TYPE_INFO, "您未安装微信！");
	                                        }
	                                    } catch (Exception e) {
	                                        LogUtil.error(e.getMessage());
	                                    }
	                                }
	                            });

	                        } else {
	                            ApiClient.handleErrorCode(code);
	                        }
	                    }

	                    @Override
	                    public void onError(Throwable e) {
	                        MineFragment.this.hideLoading();
	                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
	                    }

	                    @Override
	                    public void onComplete() {
	                    }
	                });
	    }

	  //绑定微信的登录监听器
	    private UMAuthListener wxLoginListener = new UMAuthListener() {
	        @Override
	        public void onStart(SHARE_MEDIA platform) {
	        }

	        @Override
	        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
	            //回调接口
	            String openId = data.get("openid");
	            String unionId = data.get("unionid");
	            String accessToken = data.get("accessToken");
	            if (TextUtils.isEmpty(openId)) {
	                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 openid获取失败！");
	                return;
	            } else if (TextUtils.isEmpty(unionId)) {
	                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 union_id获取失败！");
	                return;
	            } else if (TextUtils.isEmpty(accessToken)) {
	                ToastUtil.show(ToastUtil.TYPE_ERROR, "微信 access_token获取失败！");
	                return;
	            }
	            // Reached only when openid, unionid and the access token are all non-empty.
	            loginWithWeChat(openId, unionId, accessToken);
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
	    
	    //使用微信号登录
	    private void loginWithWeChat(String openId, String unionId, String accessToken) {
	        // The body has the same three fields as the bind request but is posted to the wx_login
	        // path.
	        JSONObject json = JsonUtil.newObject();
	        JsonUtil.put(json, "openid", openId);
	        JsonUtil.put(json, "unionid", unionId);
	        JsonUtil.put(json, "access_token", accessToken);

	        Map<String, String> params = ApiClient.buildParams("/cloud/login/wx_login", ApiClient.encode(json));
	        // wxLoginMapper runs on the wx_login reply before the switch to the main thread; only
	        // the users/index reply it chains reaches wxLoginObserver.
	        ApiClient.getInstance().post("/cloud/login/wx_login", params)
	                .subscribeOn(Schedulers.io())
	                .flatMap(wxLoginMapper)
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(wxLoginObserver);
	    }

	    /**
	     * Turns a wx_login reply into either a users/index request built with the new token or an
	     * Observable that fails at once.
	     */
	    private Function<String, ObservableSource<String>> wxLoginMapper = new Function<String, ObservableSource<String>>() {
	        @Override
	        public ObservableSource<String> apply(String s) throws Exception {
	            JSONObject json = JsonUtil.parse(s);
	            String code = ServerHelper.handleServerNo(json);
	            if ("SN000".equals(code)) {
	                JSONObject result = JsonUtil.getObject(json, "ResultData");
	                if (JsonUtil.getInt(result, "status") == 1) {
	                    // cuid is written to the account as soon as wx_login succeeds, before the
	                    // users/index request is made, so it stays set even if that request fails.
	                    UserAccount.getInstance().cuid = JsonUtil.getString(result, "cuid");
	                    // These fields carry the new session from this step to wxLoginObserver.
	                    // The observer stores them on the account only after the follow-up
	                    // users/index call succeeds. visitor false ends up as account.visitor.
	                    accessToken = JsonUtil.getString(result, "token");
	                    tokenTime = JsonUtil.getInt(result, "token_time");
	                    visitor = false;
	                    // Builds the parameters from the new token and time directly, because the
	                    // account only receives them later in wxLoginObserver.
	                    Map<String, String> param = ApiClient
	                            .buildTokenParams(accessToken, tokenTime, "/cloud/users/index", "");
	                    return ApiClient.getInstance().post("/cloud/users/index", param)
	                            .subscribeOn(Schedulers.io());
	                } else {
	                    // A status other than 1 shows the server's msg and then falls through to
	                    // the failing Observable.
	                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
	                }
	            } else {
	                // A non-SN000 code hides the loading dialog and goes to handleErrorCode before
	                // falling through.
	                MineFragment.this.hideLoading();
	                ApiClient.handleErrorCode(code);
	            }
	            // Every path except the chained request ends here. The message "custom" lets
	            // wxLoginObserver.onError skip its generic toast, because these paths have already
	            // reported through a toast or handleErrorCode.
	            return Observable.create(new ObservableOnSubscribe<String>() {
	                @Override
	                public void subscribe(ObservableEmitter<String> e) throws Exception {
	                    e.onError(new Throwable("custom"));
	                }
	            });
	        }
	    };

	    /**
	     * Held in a field and subscribed by every loginWithWeChat call; the token values it stores
	     * come from the fields written by wxLoginMapper.
	     */
	    private Observer<String> wxLoginObserver = new Observer<String>() {

	        @Override
	        public void onSubscribe(Disposable d) {
	            // The loading dialog opens here and closes in onError or onComplete, not in
	            // onNext.
	            MineFragment.this.showLoading("正在登录...", d);
	        }

	        @Override
	        public void onNext(String o) {
	            handleResponse(o);
	        }

	        private void handleResponse(String o) {
	            // The same users/index response is parsed twice. updateUserInfo renders the
	            // profile first, then the block below persists the session. A code other than
	            // SN000 reaches handleErrorCode only through updateUserInfo.
	            updateUserInfo(o);

	            // A second parse is needed because updateUserInfo returns nothing the session code
	            // could use.
	            JSONObject json = JsonUtil.parse(o);
	            String code = ServerHelper.handleServerNo(json);
	            if ("SN000".equals(code)) {
	                JSONObject result = JsonUtil.getObject(json, "ResultData");
	                if (JsonUtil.getInt(result, "status") == 1) {
	                    UserAccount account = UserAccount.getInstance();
	                    // accessToken, tokenTime and visitor were set by wxLoginMapper for
	                    // this login.
	                    account.token = accessToken;
	                    account.tokenTime = tokenTime;
	                    account.visitor = visitor;
	                    // saveUserInfo runs after refreshUser and parseUser, so whatever those two
	                    // change on the account is in place before the save.
	                    account.refreshUser();
	                    RecommendParser.parseUser(result);
	                    UserAccount.saveUserInfo();
	                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "绑定成功！");

	                    //当登录时  覆盖之前的书架
	                    PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);
	                    // 设置书架下拉刷新
	                    ShelfSyncManager.pullShelf();
	                } else {
	                    // Shows the server's msg when users/index answers SN000 with a status
	                    // other than 1.
	                    ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(result, "msg"));
	                }
	            }
	        }

	        @Override
	        public void onError(Throwable e) {
	            MineFragment.this.hideLoading();
	            // Skips the generic failure toast for the "custom" error raised by wxLoginMapper,
	            // which has already reported its outcome.
	            if (!"custom".equals(e.getMessage())) {
	                ToastUtil.show(ToastUtil.TYPE_ERROR, "绑定失败，请重试！");
	            }
	        }

	        @Override
	        public void onComplete() {
	            // On success the loading dialog stays up through handleResponse and closes only
	            // here.
	            MineFragment.this.hideLoading();
	        }
	    };

    
	    //登出
	    private void logout() {
	        // Logout posts to users/logout, and only SN000 with status 1 clears local state; any
	        // other SN000 status only hides the loading dialog.
	        Map<String, String> params = ApiClient.buildParams("/cloud/users/logout", "");
	        ApiClient.getInstance().post("/cloud/users/logout", params)
	                .subscribeOn(Schedulers.io())
	                .observeOn(AndroidSchedulers.mainThread())
	                .subscribe(new Observer<String>() {

	                    @Override
	                    public void onSubscribe(Disposable d) {
	                        MineFragment.this.showLoading("正在退出", d);
	                    }

	                    @Override
	                    public void onNext(String o) {
	                        handleResponse(o);
	                    }

	                    private void handleResponse(String o) {
	                        MineFragment.this.hideLoading();
	                        JSONObject json = JsonUtil.parse(o);
	                        String code = ServerHelper.handleServerNo(json);
	                        if ("SN000".equals(code)) {
	                            JSONObject result = JsonUtil.getObject(json, "ResultData");
	                            if (JsonUtil.getInt(result, "status") == 1) {
	                                //登出成功
	                                Message message = Message.obtain();
	                                // Posted before DatabaseManager.closeAll, while the second
	                                // message goes out only after the account and views are reset.
	                                // Because this runs on the main thread, this fragment's own
	                                // onBus also receives both messages and recomputes the weekly
	                                // reading time.
	                                message.what = 2147483608;
	                                EventBus.getDefault().post(message);

	                                DatabaseManager.closeAll();
	                                

	                                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "退出成功！");
	                                UserAccount account = UserAccount.getInstance();
	                                // Clearing cuid makes every later tap in onViewClicked go to
	                                // PhoneWxActivity until a new login sets it again.
	                                account.cuid = "";
	                                account.svip = 0;
	                                account.vip = 0;
	                                account.avatar = "";
	                                // The balance and VIP texts are reset here because
	                                // showLoggedOutState leaves the VIP views alone.
	                                tvBookCoinCount.setText("--");
	                                tvNotVip.setText("未开通VIP会员");
	                                tvNowOpen.setText("立即开通");
	                                tvNowOpen.setTextColor(Color.parseColor("#C39850"));
	                                tvNowOpen.setBackgroundColor(Color.WHITE);

	                                //退出登录时  重置书架同步时间
	                                PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);


	                                // Saved after every account field above has been cleared.
	                                UserAccount.saveUserInfo();
	                                showLoggedOutState();
	                                
	                                // Message.obtain(null, what) sets the what value with no
	                                // target handler, and EventBus delivers it by type.
	                                Message message2 = Message.obtain(null, 2147483616);
	                                EventBus.getDefault().post(message2);

	                            }
	                        } else {
	                            ApiClient.handleErrorCode(code);
	                        }
	                    }

	                    @Override
	                    public void onError(Throwable e) {
	                        MineFragment.this.hideLoading();
	                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
	                    }

	                    @Override
	                    public void onComplete() {
	                    }
	                });
	    }	
    	

  

    //检查更新
    private void checkAppUpdate() {
        // The loading dialog opened in onSubscribe is closed first in both handleResponse and
        // onError.
        String path = "/index/system_v1100/version_param";
        Map<String, String> param = ApiClient.buildParams(path, "");
        ApiClient.request(path, param)
                .subscribe(new ApiCallback() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        MineFragment.this.showLoading("更新中", d);
                    }

                    public void handleResponse(String o) {
                        MineFragment.this.hideLoading();
                        JSONObject json = JsonUtil.parse(o);
                        String code = ServerHelper.handleServerNo(json);
                        if ("SN000".equals(code)) {
                            JSONObject result = JsonUtil.getObject(json, "ResultData");
                            // Status 1 goes on to check version_check, status 0 shows "already
                            // latest", and any other status does nothing further.
                            int status = JsonUtil.getInt(result, "status");
                            if (status == 1) {
                                int check = JsonUtil.getInt(result, "version_check");
                                // When version_check is 0, CacheManager is cleared and no version
                                // message appears.
                                if (check == 0) {
                                    //后台配置验证开关为关
                                    CacheManager.getInstance().clear();
                                } else {
                                    JSONObject info = JsonUtil.getObject(result, "version_info");
                                    JsonUtil.getInt(info, "is_force");
                                    int isUpdate = JsonUtil.getInt(info, "is_upgrade");
                                    String newVer = JsonUtil.getString(info, "version");
                                    String appSize = JsonUtil.getString(info, "size");
                                    String downloadUrl = JsonUtil.getString(info, "link");
                                    String msg = JsonUtil.getString(info, "introduction");
                                    JsonUtil.getInt(info, "days");
                                    String channelLabel = JsonUtil.getString(info, "channel");
                                    int packageId = JsonUtil.getInt(info, "package");
                                    // The update dialog needs every condition here: a matching
                                    // channel, package 10, is_upgrade 1, a non-empty link and a
                                    // newer version. If any one fails, nothing is shown, not even
                                    // the "already latest" toast.
                                    if (channelLabel.equals(ChannelUtil.getChannel()) && packageId == 10) {
                                        if (isUpdate == 1) {//普通更新
                                            if (!TextUtils.isEmpty(downloadUrl)
                                                    && isNewerVersion(newVer)) {
                                                NormalUpdateAlertDialog.show(mContext,
                                                        downloadUrl, newVer, appSize, msg);
                                            }
                                        }
                                    }
                                }
                            } else if (status == 0) {
                                ToastUtil.show(ToastUtil.TYPE_INFO, "已是最新版本！");
                            }
                        } else {
                            ApiClient.handleErrorCode(code);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MineFragment.this.hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                });
    }

    /**
     * 判断远程服务网版本更新
     */
    private boolean isNewerVersion(String version) {
        // Compares a remote version string with the app's version name. It returns true only when
        // the first differing numeric segment is larger on the remote side. Equal versions return
        // false.
        String localVersion = AppInfo.VERSION_NAME;
        // Drops everything from the first - or _ onward, so "2.3.1-beta" becomes "2.3.1" before
        // splitting on dots.
        localVersion = localVersion.split("[-_]")[0];
        String[] arr1 = localVersion.split("\\.");
        version = version.split("[-_]")[0];
        String[] arr2 = version.split("\\.");
        //对比版本与当前版本
        for (int i = 0; i < Math.min(arr1.length, arr2.length); i++) {
            boolean currentIsDigit = TextUtils.isDigitsOnly(arr1[i]);
            boolean newIsDigit = TextUtils.isDigitsOnly(arr2[i]);
            if (currentIsDigit && newIsDigit) {
                int intCurrent = Integer.parseInt(arr1[i]);
                int intNew = Integer.parseInt(arr2[i]);
                if (intNew > intCurrent) {
                    return true;
                }
                // 高位版本号更小时，远程版本更旧
                if (intNew < intCurrent) {
                    return false;
                }
            }
        }
        return false;
    }
    /**
     * Sticky and delivered on the main thread. Only one what value refreshes the last-read text,
     * while the weekly reading time is recomputed for every Message. The null checks cover
     * delivery before views are bound or after they are released.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onBus(Message message) {
        switch (message.what) {
            case 2147483639:
                if (tvReadRecord != null) {
                    Book book = BookShelfDao.getLastRead();
                    if (book != null) {
                        tvReadRecord.setText("上次阅读：" + book.title);
                    } else {
                        tvReadRecord.setText("");
                    }
                }
                break;
        }
        //一周阅读总时长统计
        if (tvReadTime != null) {
            int time = PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES");
            tvReadTime.setText(String.valueOf((int) Math.ceil(time / (60 * 1.0f))));
        }

    }
 
    
    /**
     * Unregisters here to pair with the registration in the constructor, so onBus keeps receiving
     * events while the view is torn down and rebuilt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //取消注册订阅者
        EventBus.getDefault().unregister(this);
    }
}
