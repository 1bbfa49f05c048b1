/*
 * Fetches the launch popup from the server. It is shown only when the reply is a success carrying
 * a recommendation and config, and the stored record for that recommendation passes showDialog
 * against the config. findRecord reads the record once per reply, show updates it when the dialog
 * appears and again when the picture is tapped, and save writes each change.
 */
package com.pelsatra.reader.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.j256.ormlite.dao.Dao;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.db.DatabaseHelper;
import com.pelsatra.reader.entity.LaunchDialog;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.util.TimeUtil;

import org.json.JSONObject;

import java.sql.SQLException;

/**
 * The launch popup: a picture recommendation the server offers when the app opens
 * (/index/recommend_v0200/launch_pop: ResultData.rec, ResultData.config {all_times, day_times,
 * clicked_pop}). How often it was shown and whether it was tapped are kept per recommendation in
 * the launch_dialog table, and LaunchDialog.showDialog decides from them and the config whether it
 * is shown again. Tapping the picture opens the recommendation.
 */
public class AppLaunchDialog {

    private static final String API = "/index/recommend_v0200/launch_pop";

    private final Activity activity;

    public AppLaunchDialog(Activity activity) {
        this.activity = activity;
    }

    /** Asks the server for the popup and shows it when its limits allow. */
    public void showIfNeeded() {
        // The activity is checked for finishing only when the answer arrives, just before the
        // dialog is built.
        ApiClient.request(API, ApiClient.buildParams(API, "")).subscribe(new ApiCallback<String>() {
            @Override
            public void onNext(String response) {
                JSONObject root = JsonUtil.parse(response);
                // Any answer whose server code is not SN000 is dropped without a message to the
                // user.
                if (!"SN000".equals(ServerHelper.handleServerNo(root))) {
                    return;
                }
                JSONObject data = JsonUtil.getObject(root, "ResultData");
                JSONObject rec = JsonUtil.getObject(data, "rec");
                // The answer is also dropped when status is not 1 or no rec object is present.
                if (JsonUtil.getInt(data, "status") != 1 || rec == null) {
                    return;
                }
                Recommend recommend = RecommendParser.parseRecommend(rec);
                JSONObject config = JsonUtil.getObject(data, "config");
                // Never null: a recommendation seen for the first time gets a fresh record holding
                // only its rec_id.
                LaunchDialog record = findRecord(recommend.rec_id);
                // A missing config means no popup.
                if (config != null && record.showDialog(config) && !activity.isFinishing()) {
                    show(recommend, record);
                }
            }
        });
    }

    private void show(final Recommend recommend, final LaunchDialog record) {
        final Dialog dialog = new Dialog(activity, R.style.CommonDialog);
        dialog.setContentView(R.layout.dialog_app_launch);
        ImageView image = dialog.findViewById(R.id.LaunchImage);
        ImageLoader.load(activity, recommend.cover, R.drawable.default_banner, image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The tap is recorded and saved before the recommendation opens, so the stored
                // click is in place for the next showDialog check.
                record.setClick_flag(true);
                save(record);
                Recommend.onClick(activity, recommend);
            }
        });
        dialog.findViewById(R.id.LaunchClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The width is applied to the window after show: 80% of the screen, e.g. 864 px on a 1080
        // px wide screen.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (ScreenUtil.getScreenWidth() * 0.8f);
            window.setAttributes(params);
        }

        // Counts this showing, whether or not the picture is tapped. today_show restarts at 1 when
        // show_day is not today and otherwise grows by one, so a third showing on the same day
        // stores 3; has_show counts every showing.
        String today = TimeUtil.format("yyyyMMdd");
        record.setToday_show(today.equals(record.getShow_day()) ? record.getToday_show() + 1 : 1);
        record.setShow_day(today);
        record.setHas_show(record.getHas_show() + 1);
        save(record);
    }

    /**
     * Looks the record up with rec_id as its id; a database error is logged and handled as if no
     * record existed.
     */
    private static LaunchDialog findRecord(int recId) {
        LaunchDialog record = null;
        try {
            Dao<LaunchDialog, Integer> dao = DatabaseHelper.getInstance().getDao(LaunchDialog.class);
            record = dao.queryForId(recId);
        } catch (SQLException e) {
            LogUtil.error(e.getMessage());
        }
        if (record == null) {
            record = new LaunchDialog();
            record.setRec_id(recId);
        }
        return record;
    }

    /**
     * createOrUpdate inserts a new row or overwrites the one with the same rec_id; an SQL error is
     * only logged.
     */
    private static void save(LaunchDialog record) {
        try {
            Dao<LaunchDialog, Integer> dao = DatabaseHelper.getInstance().getDao(LaunchDialog.class);
            dao.createOrUpdate(record);
        } catch (SQLException e) {
            LogUtil.error(e.getMessage());
        }
    }
}
