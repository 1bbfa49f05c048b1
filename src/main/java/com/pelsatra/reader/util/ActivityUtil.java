package com.pelsatra.reader.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Activity and list helpers.
 */
public class ActivityUtil {

    private static String resumedActivity;
    private static Application registered;

    /**
     * Follows the app's activities, so getTopActivityName also works where the system does not
     * list running tasks. Called once by the Application.
     */
    public static synchronized void register(Application application) {
        if (registered == application || application == null) {
            return;
        }
        registered = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity.getClass().getName();
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity.getClass().getName().equals(resumedActivity) && activity.isFinishing()) {
                    resumedActivity = null;
                }
            }
        });
    }

    /**
     * Class name of the activity on top of this app's task, "" when unknown.
     */
    @SuppressWarnings("deprecation")
    public static String getTopActivityName(Context context) {
        if (context != null) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager != null) {
                try {
                    List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
                    if (tasks != null && !tasks.isEmpty()) {
                        ComponentName top = tasks.get(0).topActivity;
                        if (top != null) {
                            return top.getClassName();
                        }
                    }
                } catch (SecurityException e) {
                    // fall back to the followed activity
                }
            }
        }
        return resumedActivity == null ? "" : resumedActivity;
    }

    /**
     * Splits into groups of size (the last may be smaller). The groups are new lists, so the
     * source may be cleared afterwards.
     */
    public static <T> List<List<T>> split(List<T> source, int size) {
        List<List<T>> groups = new ArrayList<>();
        if (source == null || size <= 0) {
            return groups;
        }
        for (int start = 0; start < source.size(); start += size) {
            groups.add(new ArrayList<>(source.subList(start, Math.min(start + size, source.size()))));
        }
        return groups;
    }

    /**
     * A count for display: below 10000 as is, else in 万 with one decimal ("12.3万").
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.getDefault(), "%.1f万", count / 10000f);
    }
}
