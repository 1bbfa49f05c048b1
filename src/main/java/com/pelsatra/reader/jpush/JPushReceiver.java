package com.pelsatra.reader.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush receiver: keeps the push alias, tags and on/off state in step with the account, and opens
 * a tapped notification. A notification's extra JSON carries a recommendation; it is handed to
 * MainActivity as a sticky EventBus Message (what 2147483635, obj the Recommend), which opens it.
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /** The alias is the account's uid, so a push can be addressed to one user. */
    public static void updateAlias() {
        int uid = UserAccount.getInstance().uid;
        if (uid > 0) {
            JPushInterface.setAlias(GlobalApp.getContext(), uid, String.valueOf(uid));
        }
    }

    /** Tags: the channel, the preferred sex and whether the account is a member. */
    public static void updateTags() {
        Set<String> tags = new HashSet<>();
        String channel = ChannelUtil.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            tags.add("channel_" + channel);
        }
        tags.add("sex_" + UserAccount.getInstance().preferSex);
        tags.add(UserAccount.isVip() ? "vip" : "normal");
        JPushInterface.setTags(GlobalApp.getContext(), UserAccount.getInstance().uid, tags);
    }

    /** Push follows the system's notification switch for the app. */
    public static void updateSettings() {
        Context context = GlobalApp.getContext();
        boolean enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        if (enabled && JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        } else if (!enabled && !JPushInterface.isPushStopped(context)) {
            JPushInterface.stopPush(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            LogUtil.log(TAG, "registration id: " + (bundle == null ? "" : bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID)));
            updateAlias();
            updateTags();
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            LogUtil.log(TAG, "message: " + (bundle == null ? "" : bundle.getString(JPushInterface.EXTRA_MESSAGE)));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            LogUtil.log(TAG, "notification: " + (bundle == null ? "" : bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE)));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            String extra = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
            JSONObject json = TextUtils.isEmpty(extra) ? null : JsonUtil.parse(extra);
            if (json != null && json.has("type")) {
                Recommend recommend = RecommendParser.parseRecommend(json);
                Message message = Message.obtain();
                message.what = 2147483635;
                message.obj = recommend;
                EventBus.getDefault().postSticky(message);
            }
            context.startActivity(MainActivity.createIntent(context));
        }
    }
}
