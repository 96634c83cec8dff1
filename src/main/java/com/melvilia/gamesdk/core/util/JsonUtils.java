/*
 * Parses server response text with org.json and reads its status, code, message and data object
 * without throwing: parse failures are printed and replaced by an empty object, by false, or by
 * the input text itself.
 */
package com.melvilia.gamesdk.core.util;

import org.json.JSONObject;

public class JsonUtils {
    public static JSONObject parseObject(String text) {
        JSONObject json = null;
        try {
            json = new JSONObject(text);
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    public static JSONObject parseData(String text) {
        JSONObject json = null;
        try {
            JSONObject root = new JSONObject(text);
            // An absent "data" key, or one that is not an object, also gives an empty object.
            json = root.optJSONObject("data") == null ? new JSONObject() : root.optJSONObject("data");
        } catch (Exception e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    public static boolean isSuccess(String text) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(text);
            // Either convention counts as success, e.g. {"code":"0"} or {"status_code":200};
            // optString turns a number into text, so numeric 0 or 200 also match.
            ret = "0".equals(json.optString("code"))||"200".equals(json.optString("status_code"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // On a parse failure the input text is returned unchanged.
    public static String getCode(String text) {
        String code = text;
        try {
            JSONObject json = new JSONObject(text);
            code = json.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public static String getMessage(String text) {
        String message = text;
        try {
            JSONObject json = new JSONObject(text);
            // As with getCode, unparseable text comes back unchanged; a missing key gives an empty
            // string.
            message = json.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public static String getErrorText(String text) {
        String error = text;
        try {
            JSONObject json = new JSONObject(text);
            // Example: {"code":"1001","message":"bad"} gives "(1001)bad".
            error = "(" + json.optString("code") + ")" + json.optString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }
}
