/*
 * Static helpers over org.json in which each getter tolerates a null object or key and returns a
 * default instead of throwing. parse gives null for empty or malformed text, getters give "", 0 or
 * null, and getArray gives an empty array. put turns values org.json can't hold into their text
 * and catches JSONException.
 */
package com.pelsatra.reader.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe helpers over org.json: a missing object, key or bad text gives null, "" or 0 (a
 * missing array an empty one).
 */
public class JsonUtil {

    public static JSONObject parse(String text) {
        // isEmpty covers both null and "".
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            // The text must be a JSON object; array text or malformed text throws and gives null.
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject newObject() {
        return new JSONObject();
    }

    public static JSONArray newArray() {
        return new JSONArray();
    }

    public static void put(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            // a StringBuilder (or any other object) goes in as its text
            if (value != null && !(value instanceof String || value instanceof Number || value instanceof Boolean
                    || value instanceof JSONObject || value instanceof JSONArray)) {
                value = value.toString();
            }
            // org.json's put with a null value removes the key. A NaN or infinite number throws
            // JSONException, which is logged and leaves the key unchanged.
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void append(JSONArray array, Object value) {
        if (array != null) {
            array.put(value);
        }
    }

    public static String getString(JSONObject json, String key) {
        // isNull is true for a missing key and for an explicit JSON null, so a JSON null gives ""
        // rather than the text "null".
        if (json == null || key == null || json.isNull(key)) {
            return "";
        }
        // optString turns other values into text, so a number 5 gives "5".
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        return optInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int fallback) {
        if (json == null || key == null) {
            return fallback;
        }
        // optInt coerces: the string "12" gives 12 and 3.9 gives 3; any other value gives the
        // fallback.
        return json.optInt(key, fallback);
    }

    public static long optLong(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optLong(key, 0);
    }

    public static double getDouble(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        // Non-numeric or missing values give 0, coerced the same way as optInt.
        return json.optDouble(key, 0);
    }

    public static JSONObject getObject(JSONObject json, String key) {
        if (json == null || key == null) {
            return null;
        }
        // null when the key is missing or its value is not an object.
        return json.optJSONObject(key);
    }

    /**
     * A missing array gives an empty one (callers print it or loop over it).
     */
    public static JSONArray getArray(JSONObject json, String key) {
        JSONArray array = json == null || key == null ? null : json.optJSONArray(key);
        // The empty array returned for a missing key is not stored in json, so adding to it leaves
        // json unchanged.
        return array == null ? new JSONArray() : array;
    }

    /**
     * Null when the key is absent or its value is not an array.
     */
    public static JSONArray optArray(JSONObject json, String key) {
        return json == null || key == null ? null : json.optJSONArray(key);
    }

    public static JSONObject getObjectAt(JSONArray array, int index) {
        if (array == null) {
            return null;
        }
        // null when the index is out of range or the element is not an object.
        return array.optJSONObject(index);
    }
}
