/*
 * Lets the user pick a preferred sex of 1 or 2, stores it on the shared UserAccount and then opens
 * MainActivity. initData reads the current preference from UserAccount to mark the matching option
 * and decide whether the skip link shows. refreshData starts a login when the account is logged
 * out, and onBus reacts to the result events posted on EventBus. A tap on either option moves the
 * check mark and calls saveSex. saveSex posts to the server only when the value differs; on
 * success it saves the account, deletes several cached lists and posts an EventBus message.
 */
package com.pelsatra.reader.user;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

//性别选择界面
public class PreferSexActivity extends BaseActivity {

    //性别选择背景
    @BindView(R.id.ll_sex)
    LinearLayout llSex;
    /**
     * Skip link. It is visible only when a preference of 1 or 2 already existed when the screen
     * opened, and it navigates only in that case.
     */
    @BindView(R.id.tv_jump)
    TextView tvJump;
    @BindView(R.id.btn_to_read)
    TextView btnToRead;
    @BindView(R.id.tv_boy)
    TextView tvBoy;
    @BindView(R.id.tv_girl)
    TextView tvGirl;
    //性别选择状态
    private int sex;
    /**
     * Launch source read from the intent extra set by newIntent. Only the value FROM_MINE is
     * compared, and it picks which log codes the clicks send.
     */
    private String from;

    /**
     * Carries from as an extra. NEW_TASK allows starting from a non-Activity context, and
     * CLEAR_TOP removes activities above an existing instance.
     */
    public static Intent newIntent(Context context, String from) {
        Intent intent = new Intent(context, PreferSexActivity.class);
        intent.putExtra("from", from);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initData() {
        // Top padding equal to the status bar height keeps the content below the status bar.
        llSex.setPadding(0, ActivityHelper.getStatusBarHeight(), 0, 0);
        from = getIntent().getStringExtra("from");
        // Registered here and unregistered in onDestroy, so onBus receives login results only
        // while the screen exists.
        EventBus.getDefault().register(this);
        showTitleBar(false);
        showLoading(false, false);
        // The sex field is set only here. saveSex's parameter shadows it, so a choice made on this
        // screen does not change what back and skip check. Any value other than 1 or 2 hides the
        // skip link and leaves both options unmarked.
        sex = UserAccount.getInstance().preferSex;
        // The button stays unclickable until saveSex runs after an option tap.
        btnToRead.setClickable(false);
        if (sex == 1) {
            tvJump.setVisibility(View.VISIBLE);
            tvBoy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_select, 0);
        } else if (sex == 2) {
            tvJump.setVisibility(View.VISIBLE);
            tvGirl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_select, 0);
        } else {
            tvJump.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshData() {
        // Login is started only for a logged-out account. The loading view then stays until onBus
        // gets one of its two event codes.
        if (UserAccount.isLoggedOut()) {
            showLoading(true, false);
            UserAccount.getInstance().login(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message msg) {
        // Other codes are ignored. The error code also switches to the error state, whose retry
        // calls onRetry and so refreshData again.
        if (msg.what == 2147483646) {
            showLoading(false, false);
        } else if (msg.what == 2147483615) {
            ToastUtil.show("登录出错");
            showLoading(false, false);
            setErrorState(true, false);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        //网络异常点击重试时重新加载
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        //未选择过性别时不响应返回键
        if (sex == 1 || sex == 2) {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_prefer_sex;
    }

    @OnClick(R.id.boy)
    public void boy() {
        // The log code depends only on whether from equals FROM_MINE.
        if ("FROM_MINE".equals(from)) {
            LogService.enqueue(new LogItem("1007", "2-98"));
        } else {
            LogService.enqueue(new LogItem("1001", "2-58"));
        }
        tvBoy.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_select, 0);
        tvGirl.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        saveSex(1);
    }

    @OnClick(R.id.girl)
    public void girl() {
        if ("FROM_MINE".equals(from)) {
            LogService.enqueue(new LogItem("1007", "2-99"));
        } else {
            LogService.enqueue(new LogItem("1001", "2-59"));
        }
        tvBoy.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        tvGirl.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sex_select, 0);
        saveSex(2);
    }

    /**
     * Enables the read button, then contacts the server only when the value differs from
     * UserAccount.preferSex; an unchanged value just restyles the button. Example: with preferSex
     * 2, a tap on boy sends prefer_sex 1, while a tap on girl sends nothing.
     */
    private void saveSex(final int sex) {
        btnToRead.setClickable(true);
        if (UserAccount.getInstance().preferSex != sex) {
            JSONObject jsonObject = JsonUtil.newObject();
            JsonUtil.put(jsonObject, "prefer_sex", sex);
            // A non-empty cuid selects the cloud endpoint; an empty one selects the index
            // endpoint.
            String api = !UserAccount.isCuidEmpty() ? "/cloud/users/prefer_sex" : "/index/user/prefer_sex";
            ApiClient.request(api, ApiClient.buildParams(api, ApiClient.encode(jsonObject))).subscribe(new ApiObserver() {

                @Override
                public void onNext(Object data) {
                    handleResponse((String) data);
                }

                @Override
                public void onSubscribe(Disposable disposable) {
                    // Passing the disposable to the activity lets it track this request together
                    // with its others.
                    PreferSexActivity.this.addDisposable(disposable);
                }

                public void handleResponse(String data) {
                    JSONObject rootJsonObject = JsonUtil.parse(data);
                    // handleServerNo reduces the response to a code string. Only SN000 goes on to
                    // read ResultData; any other code goes to handleErrorCode.
                    String result = ServerHelper.handleServerNo(rootJsonObject);
                    if ("SN000".equals(result)) {
                        JSONObject resultObject = JsonUtil.getObject(rootJsonObject, "ResultData");
                        // The button style, the account, the saved user info and the caches change
                        // only when status is 1. Any other status leaves all of them as they were.
                        if (JsonUtil.getInt(resultObject, "status") == 1) {
                            btnToRead.setBackgroundResource(R.drawable.btn_sex_frame);
                            UserAccount.getInstance().preferSex = sex;
                            UserAccount.saveUserInfo();
                            // Runs after the new preference is saved, so the cached shelf, hot,
                            // search and finder data is not read back from cache afterwards.
                            clearCache();
                            Message msg = Message.obtain();
                            // Posted for other subscribers. This activity's onBus does not act on
                            // this code.
                            msg.what = 2147483628;
                            EventBus.getDefault().post(msg);
                        }
                    } else {
                        ApiClient.handleErrorCode(result);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // On a request failure the stored preference and caches are untouched, and the
                    // read button stays clickable.
                    PreferSexActivity.this.hideLoading();
                    ToastUtil.show(ToastUtil.TYPE_INFO, "网络罢工啦~");
                }
            });
        } else {
            btnToRead.setBackgroundResource(R.drawable.btn_sex_frame);
        }
    }

    /**
     * Each group removes the CacheManager keys and deletes the matching file from PathUtil, so the
     * in-memory and on-disk copies are emptied together.
     */
    private void clearCache() {
        CacheManager.getInstance().remove("book_shelf_rec");
        FileUtil.delete(new File(PathUtil.getShelfCachePath()));

        CacheManager.getInstance().remove("hot_rec_time");
        CacheManager.getInstance().remove("cache_hot_rec");
        FileUtil.delete(new File(PathUtil.getHotRecPath()));

        CacheManager.getInstance().remove("search_rec_120");
        FileUtil.delete(new File(PathUtil.getSearchRecPath()));

        CacheManager.getInstance().remove("cache_finder");
        FileUtil.delete(new File(PathUtil.getFinderPath()));
    }

    @OnClick({R.id.tv_jump, R.id.btn_to_read})
    public void onViewClicked(View view) {
        // tv_jump navigates only when a preference existed at initData. btn_to_read always opens
        // MainActivity, even while the save is pending or after it failed.
        switch (view.getId()) {
            case R.id.tv_jump:
                if ("FROM_MINE".equals(from)) {
                    LogService.enqueue(new LogItem("1007", "2-97"));
                } else {
                    LogService.enqueue(new LogItem("1001", "2-57"));
                }
                if (sex == 1 || sex == 2) {
                    startActivity(MainActivity.createIntent(this));
                    // A zero animation makes the switch to MainActivity immediate, and finish
                    // removes this screen from the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                }
                break;
            case R.id.btn_to_read:
                LogService.enqueue(new LogItem("1007", "2-100"));
                startActivity(MainActivity.createIntent(this));
                overridePendingTransition(0, 0);
                finish();
                break;
        }
    }
}
