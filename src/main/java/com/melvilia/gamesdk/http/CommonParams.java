/*
 * Builds the device, user and app fields that every request sends in its header. All values live
 * in one static map that is reused across calls. Entries added with putParam are computed once and
 * kept until clearParams. Entries written with put (user, channel, device ids, game id and
 * bootTime) are refreshed on every build. The map itself is returned, not a copy.
 */
package com.melvilia.gamesdk.http;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.melvilia.gamesdk.account.UserSession;
import com.melvilia.gamesdk.core.util.ApkChannelReader;
import com.melvilia.gamesdk.core.util.CommonUtils;
import com.melvilia.gamesdk.core.util.DeviceInfoUtils;
import com.melvilia.gamesdk.core.util.NetworkUtils;
import com.melvilia.gamesdk.core.util.UtdidManager;
import com.melvilia.gamesdk.app.context.ApplicationHolder;
import com.melvilia.gamesdk.app.context.ScreenUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParams {

    public static Map<String, String> params = new HashMap<>();

    public static Map<String, String> buildCommonParams() {
        Context context = ApplicationHolder.getApplication().getApplicationContext();
        // hasParam treats an empty string as missing, so these keys are re-put as "" on each build
        // and never block a later real value.
        putParam("longitude", "");
        putParam("latitude", "");
        params.put("userKey", UserSession.getInstance().getUserId());
        params.put("loginType", UserSession.getInstance().getChannelId());
        String imei = DeviceInfoUtils.getDeviceId(context);
        params.put("imei", imei);
        String utdId = UtdidManager.getUtdid();
        params.put("utdId", utdId);
        params.put("device_ids", DeviceInfoUtils.getDeviceInfoJson(context));
        params.put("game_id", UserSession.getInstance().getGameId());
        // putParam already performs this check; these outer guards only avoid calling the value
        // getters when a value is stored.
        if (!hasParam("appId")) {
            putParam("appId", CommonUtils.getAppId());
        }
        if (!hasParam("gameName")) {
            putParam("gameName", CommonUtils.getCurrentAppName());
        }
        if (!hasParam("gamePackageName")) {
            putParam("gamePackageName", CommonUtils.getPackageName());
        }
        if (!hasParam("dpi")) {
            // Formatted as width*height, for example "1080*2400".
            putParam("dpi", ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight());
        }
        if (!hasParam("idKey")) {
            putParam("idKey", UtdidManager.getUtdid());
        }
        if (!hasParam("hasSim")) {
            putParam("hasSim", CommonUtils.checkSimState() + "");
        }
        if (!hasParam("networkType")) {
            putParam("networkType", NetworkUtils.getNetworkType(context) + "");
        }
        putParam("os", "Android");
        // Uses put rather than putParam so the value is refreshed to the current milliseconds
        // since boot on every build.
        params.put("bootTime", SystemClock.elapsedRealtime() + "");
        putParam("systemVersion", Build.VERSION.RELEASE);
        putParam("systemModel", Build.MODEL);
        putParam("deviceBrand", Build.BRAND);
        putParam("sdkVersion", "3.0.5");
        putParam("sdkVersionCode", "12");
        putParam("dySdkChannel", ApkChannelReader.getChannel(context));
        putParam("androidId", DeviceInfoUtils.getAndroidId(context));
        putParam("serial", DeviceInfoUtils.getSerial());
        return params;
    }

    /**
     * Adds the key only when hasParam reports it missing, so an existing non-empty value is never
     * overwritten. Any exception is printed and swallowed.
     */
    public static void putParam(String key, String value) {
        try {
            if (!hasParam(key)) {
                params.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean hasParam(String key) {
        try {
            if (params.containsKey(key)) {
                // A key counts as present only when its value is non-null and non-empty; a key
                // mapped to "" reads as absent.
                if (params.get(key) != null && !TextUtils.isEmpty(params.get(key).toString())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void clearParams() {
        if (params != null) {
            params.clear();
        }
    }
}
