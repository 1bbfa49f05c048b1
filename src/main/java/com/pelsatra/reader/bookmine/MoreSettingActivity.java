/*
 * Settings screen that shows the size of the app cache and handles four rows: about us, clear
 * cache, notification settings and edit user info. Cache size is measured on an RxJava io thread
 * and written to tvCacheCount on the main thread. This happens once in initView and again after
 * each clear. Clicks arrive in onViewClicked through the @OnClick binding, and each row either
 * starts another activity or runs background work.
 */
package com.pelsatra.reader.bookmine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.user.AboutUsActivity;
import com.pelsatra.reader.user.UpdateInfoActivity;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.ToastUtil;

public class MoreSettingActivity extends BaseActivity {

    /**
     * Holds the formatted cache size and is rewritten by every loadCacheSize result.
     */
    @BindView(R.id.tv_cache_count)
    TextView tvCacheCount;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, MoreSettingActivity.class);
        // NEW_TASK allows callers to start this screen with the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_setting;
    }

    @Override
    public void initView() {
        super.initView();
        this.mTitleBar.setMiddleText("更多设置");
        this.mTitleBar.getRightImageView().setVisibility(View.GONE);
        this.mTitleBar.setLeftImageViewOnClickListener(this.backListener);
        // Reads the size once when the screen opens, so the row is not left blank.
        loadCacheSize();
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MoreSettingActivity.this.onBackPressed();
        }
    };

    /**
     * CacheManager.getCacheSize runs on Schedulers.io and the result is delivered on the main
     * thread, where the TextView may be touched. Each call starts a fresh, independent stream.
     */
    private void loadCacheSize() {
        Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> emitter) throws Exception {
                emitter.onNext(CacheManager.getCacheSize());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object value) {
                // ApiObserver passes values as Object, so the value is cast back to the Long
                // emitted above.
                this.handleResult((Long) value);
            }

            public void handleResult(Long size) {
                MoreSettingActivity.this.tvCacheCount.setText(CacheManager.formatSize(size.longValue()));
            }
        });
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.rl_about_us, R.id.rl_clean_disk, R.id.rl_open_push, R.id.rl_revise_user})
    public void onViewClicked(View view) {
        switch(view.getId()) {
            case R.id.rl_about_us:
                this.startActivity(AboutUsActivity.newIntent(this.getApplicationContext()));
                break;
            case R.id.rl_clean_disk:
                // Queues a stats entry before the clearing starts.
                LogService.enqueue(new LogItem("1007", "2-106"));
                // The loading message stays up until handleResult hides it, after the clear has
                // finished on the io thread.
                this.showLoading("正在清理···", null);
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Deleting the cache runs on Schedulers.io so the disk work stays off the
                        // main thread.
                        CacheManager.clearCache();
                        emitter.onNext(true);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ApiObserver() {
                    @Override
                    public void onNext(Object value) {
                        this.handleResult((Boolean) value);
                    }

                    public void handleResult(Boolean cleared) {
                        MoreSettingActivity.this.hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "清理完成！");
                        // Measures again after clearing, so the row shows the new, smaller size
                        // rather than the old one.
                        MoreSettingActivity.this.loadCacheSize();
                    }
                });
                break;
            case R.id.rl_open_push:
                LogService.enqueue(new LogItem("1007", "2-105"));
                Intent intent = new Intent();
                // Each Android level needs a different request. API 26 and up uses the
                // notification settings action with the EXTRA_APP_PACKAGE key. API 21 to 25 passes
                // app_package and app_uid. Older versions open the app-details page instead.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", this.getPackageName());
                    intent.putExtra("app_uid", this.getApplicationInfo().uid);
                } else {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                }

                // Some devices have no activity for this intent, and startActivity then throws.
                // The exception is caught and a toast is shown so the tap does not crash the
                // screen.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show("抱歉，手机不支持该功能");
                    e.printStackTrace();
                }
                break;
            case R.id.rl_revise_user:
                // Without a cuid, the user is first sent to PhoneWxActivity with true. Otherwise
                // the tap is logged and UpdateInfoActivity is opened; only this second path
                // records a stats entry.
                if (UserAccount.isCuidEmpty()) {
                    startActivity(PhoneWxActivity.createIntent(getApplicationContext(), true));
                } else {
                    LogService.enqueue(new LogItem("1007", "2-107"));
                    this.startActivity(UpdateInfoActivity.createIntent(this.getApplicationContext()));
                }
        }

    }
}
