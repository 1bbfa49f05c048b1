/*
 * Fills a developer screen with app, build, account and switch facts, and lets each action method
 * act on one shared store and report the result in a toast. initData writes the labels once. The
 * toggle methods flip static GlobalApp flags and then redraw through showSwitches, so the labels
 * follow the flags. The clear and export methods touch the preference, cache, log and database
 * stores and give the user no further feedback beyond the toast. The two membership methods read
 * the account again and redraw it through showAccount.
 */
package com.pelsatra.reader;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;

import com.fenbetec.ad.AdManager;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.database.BookRecordDao;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.database.LogStore;
import com.pelsatra.reader.db.DatabaseHelper;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.io.File;
import java.util.List;

import butterknife.BindView;

/**
 * Hidden developer screen (six quick taps on the shelf title): app and account facts, the debug,
 * log and ad-statistics switches, clearing of caches and pending logs, and export of the databases
 * and the ad strategy cache. Membership is the server's: the two membership buttons only read it
 * again from the server and show it, they never change it on the device.
 */
public class AppInfoActivity extends BaseActivity {

    /**
     * ButterKnife fills these fields from views of activity_app_info when the activity is bound,
     * and until then they are null.
     */
    @BindView(R.id.app_name)
    TextView mAppName;
    @BindView(R.id.version_info)
    TextView mVersion;
    @BindView(R.id.btn_debug)
    TextView mDebug;
    @BindView(R.id.logFile)
    TextView mLogFile;
    @BindView(R.id.logable)
    TextView mLogable;
    @BindView(R.id.AdDataPoint)
    TextView mAdDataPoint;
    @BindView(R.id.AdDataRenderPoint)
    TextView mAdDataRenderPoint;
    @BindView(R.id.code_vertify)
    TextView txtCodeVertify;

    /**
     * NEW_TASK lets a caller that is not an activity start this screen. CLEAR_TOP returns to an
     * instance already in the task instead of stacking a second one.
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, AppInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_info;
    }

    @Override
    public void initTitleBar() {
        mTitleBar.setMiddleText("应用信息");
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);
    }

    @Override
    public void initData() {
        mAppName.setText(getString(R.string.app_name) + "  " + getPackageName());
        mVersion.setText("版本 1.6.2 (162)  渠道 " + ChannelUtil.getChannel());
        // getReadableDatabase opens the log database, creating it if needed, only to read its file
        // path.
        mLogFile.setText("日志库：" + LogStore.getInstance().getReadableDatabase().getPath());
        showSwitches();
        showAccount();
    }

    /**
     * The three labels are rebuilt from the current flags, so each toggle calls this right after
     * flipping its flag.
     */
    private void showSwitches() {
        mDebug.setText("调试模式：" + (GlobalApp.isDebug ? "开" : "关"));
        mLogable.setText("广告策略日志：" + (GlobalApp.isDebugLog ? "开" : "关"));
        mAdDataPoint.setText("广告数据打点：" + (GlobalApp.isStatEnabled ? "开" : "关"));
    }

    private void showAccount() {
        UserAccount account = UserAccount.getInstance();
        // isSvip is tested before isVip, so an account that passes both is labelled as the higher
        // tier. vipEnd and the server time are shown as they are held.
        txtCodeVertify.setText("uid：" + account.uid + "  cuid：" + account.cuid
                + "\n会员：" + (UserAccount.isSvip() ? "高级会员" : UserAccount.isVip() ? "普通会员" : "否")
                + "  到期：" + account.vipEnd + "  服务器时间：" + GlobalApp.getApp().getServerTime());
    }

    void btnDebug() {
        // Only the in-memory flag changes here, and the same redraw pattern follows in logable and
        // adDataPoint.
        GlobalApp.isDebug = !GlobalApp.isDebug;
        showSwitches();
    }

    void logable() {
        GlobalApp.isDebugLog = !GlobalApp.isDebugLog;
        showSwitches();
    }

    void adDataPoint() {
        GlobalApp.isStatEnabled = !GlobalApp.isStatEnabled;
        showSwitches();
    }

    /** Shows which ad positions have a usable strategy now. */
    void adDataRenderPoint() {
        StringBuilder available = new StringBuilder();
        // Positions are tried as the strings "1" to "23". For example, if only 2 and 5 have a
        // strategy, the label ends in "2,5", and if none have one it ends in "无".
        for (int pos = 1; pos <= 23; pos++) {
            if (AdManager.isAdAvailable(this, String.valueOf(pos))) {
                // The comma goes before every position but the first, so the list has no leading
                // or trailing separator.
                if (available.length() > 0) {
                    available.append(',');
                }
                available.append(pos);
            }
        }
        mAdDataRenderPoint.setText("可用广告位：" + (available.length() == 0 ? "无" : available));
    }

    void btnClearLastVisitDate() {
        PreferenceUtil.getInstance().remove("LAST_ACCESS_DATE");
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已清除上次访问日期");
    }

    void btnClearRecCache() {
        // Each recommendation cache is cleared in two places, its CacheManager entry and its file
        // on disk.
        CacheManager.getInstance().remove("book_shelf_rec");
        FileUtil.delete(new File(PathUtil.getShelfCachePath()));
        CacheManager.getInstance().remove("hot_rec_time");
        CacheManager.getInstance().remove("cache_hot_rec");
        FileUtil.delete(new File(PathUtil.getHotRecPath()));
        CacheManager.getInstance().remove("search_rec_120");
        FileUtil.delete(new File(PathUtil.getSearchRecPath()));
        CacheManager.getInstance().remove("cache_finder");
        FileUtil.delete(new File(PathUtil.getFinderPath()));
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已清除推荐缓存");
    }

    void btnClearAdCache() {
        AdManager.clearCache();
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已清除广告缓存");
    }

    /** Membership is granted by the server only: reads it again and shows it. */
    void openVip() {
        // showAccount shows whatever the account holds at the moment it runs.
        UserAccount.refreshUserInfo();
        showAccount();
        ToastUtil.show(ToastUtil.TYPE_INFO, "会员状态以服务器为准，已重新获取");
    }

    /** Membership is granted by the server only: reads it again and shows it. */
    void closeVip() {
        UserAccount.refreshUserInfo();
        showAccount();
        ToastUtil.show(ToastUtil.TYPE_INFO, "会员状态以服务器为准，已重新获取");
    }

    /** Drops the log items still waiting for upload. */
    void clearlog() {
        LogStore store = LogStore.getInstance();
        // The toast counts the items that this query returned and that were then passed to delete.
        List<LogItem> items = store.query(0);
        store.delete(items);
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已清除 " + items.size() + " 条待上报日志");
    }

    /** Copies the app's databases into the export folder. */
    void exportDB() {
        String dir = PathUtil.getExportDir();
        // A null helper is skipped, and count grows only when copyFile reports success. For
        // example, with six helpers, one null and one failed copy, the toast says 4.
        SQLiteOpenHelper[] helpers = {LogStore.getInstance(), DatabaseHelper.getInstance(),
                BookRecordDao.getInstance(this), DatabaseManager.getRecordDatabase(),
                DatabaseManager.getSearchDatabase(), DatabaseManager.getShelfDatabase()};
        int count = 0;
        for (SQLiteOpenHelper helper : helpers) {
            if (helper == null) {
                continue;
            }
            // Opening each database through getReadableDatabase gives the path of its file, and
            // the copy keeps the same file name in the export folder.
            File file = new File(helper.getReadableDatabase().getPath());
            if (FileUtil.copyFile(file.getPath(), dir, file.getName())) {
                count++;
            }
        }
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "已导出 " + count + " 个数据库到 " + dir);
    }

    void exportADCache() {
        AdManager.exportCache();
        ToastUtil.show(ToastUtil.TYPE_SUCCESS, "广告缓存导出到 " + PathUtil.getExportDir());
    }
}
