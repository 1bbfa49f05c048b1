package com.pelsatra.reader.api;

import org.json.JSONObject;

/**
 * Reads the envelope of a server answer.
 */
public class ServerHelper {

    /**
     * The top-level "ServerNo" ("SN000" = success); "" for a missing answer.
     */
    public static String handleServerNo(JSONObject root) {
        if (root == null) {
            return "";
        }
        return root.optString("ServerNo", "");
    }
}
