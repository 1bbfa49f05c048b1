// Stand-in for the Umeng analytics SDK (MobclickAgent): counts and logs the sessions, events and errors it is told; sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    private static final String TAG = "MobclickAgent";
    private static final Map<String, Integer> eventCounts = new HashMap<>();
    private static boolean catchUncaughtExceptions = true;
    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;

    public static void setCatchUncaughtExceptions(boolean enable) {
        catchUncaughtExceptions = enable;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void onResume(Context context) {
        Log.d(TAG, "page start " + context.getClass().getSimpleName() + " (" + scenarioType + ")");
    }

    public static void onPause(Context context) {
        Log.d(TAG, "page end " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        record(eventId, null);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId, label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record(eventId, attributes);
    }

    public static void reportError(Context context, Throwable error) {
        record("error", String.valueOf(error));
    }

    private static synchronized void record(String eventId, Object value) {
        Integer count = eventCounts.get(eventId);
        count = count == null ? 1 : count + 1;
        eventCounts.put(eventId, count);
        Log.d(TAG, "event " + eventId + " #" + count + (value == null ? "" : " " + value));
    }
}
