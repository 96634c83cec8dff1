/*
 * Gathers device identifiers from Build, TelephonyManager (directly and through reflection for the
 * per-slot and IMEI calls), Settings, a stored oaid preference and UtdidManager. getDeviceInfoJson
 * merges them into one JSON string. Each getter catches its own exceptions and returns "" or
 * whatever the call produced, so a missing permission or an absent method only drops that
 * identifier.
 */
package com.melvilia.gamesdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvilia.gamesdk.util.crypto.SignatureUtils;

import java.lang.reflect.Method;
import java.util.HashSet;

import org.json.JSONObject;

public class DeviceInfoUtils {

    /**
     * 获取设备序列号, Android 8.0 起通过 Build.getSerial()
     */
    public static String getSerial() {
        String s = "";
        try {
            // Build.getSerial() exists only from API 26 and throws without the required
            // permission; the catch then leaves "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                s = Build.getSerial();
            } else {
                s = Build.SERIAL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取设备的deviceId
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * 通过反射的方法获取指定卡槽的deviceId
     *
     * @param slotId  当slotId传递 0 表示卡槽1 1 表示卡槽2
     */
    public static String getDeviceIdForSlot(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //利用反射调用系统的函数来获取，因为可能会有两个卡槽
            Method method = telephonyManager.getClass().getMethod("getDeviceId", int.class);
            imei = (String) method.invoke(telephonyManager, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    /**
     * 获取IMEI
     * 通过反射的方法获取
     */
    public static String getImei(Context context) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //利用反射调用系统的函数来获取
            Method method = tm.getClass().getMethod("getImei");
            imei = (String) method.invoke(tm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imei;
    }

    public static String getImeiForSlot(Context context, int slotId) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //利用反射调用系统的函数来获取，因为可能会有两个卡槽
            Method method = tm.getClass().getMethod("getImei", int.class);
            imei = (String) method.invoke(tm, slotId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getAndroidId(Context context) {
        String androidid = "";
        try {
            // Reads the "android_id" key through Settings.System; a null or empty value is later
            // left out of the JSON.
            androidid = Settings.System.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidid;
    }

    public static String getDeviceInfoJson(Context context) {
        String s = "";
        try {
            String deviceId1 = getDeviceIdForSlot(context, 0);
            String deviceId2 = getDeviceIdForSlot(context, 1);

            String imei1 = getImeiForSlot(context, 0);
            String imei2 = getImeiForSlot(context, 1);

            String deviceId = getDeviceId(context);
            String imei = getImei(context);

            // The HashSet drops duplicates, so an identifier returned by both the plain and the
            // per-slot calls appears once.
            HashSet<String> deviceInfoSet = new HashSet<>();
            if (!TextUtils.isEmpty(deviceId1)) {
                deviceInfoSet.add(deviceId1);
            }
            if (!TextUtils.isEmpty(deviceId2)) {
                deviceInfoSet.add(deviceId2);
            }
            if (!TextUtils.isEmpty(imei1)) {
                deviceInfoSet.add(imei1);
            }
            if (!TextUtils.isEmpty(imei2)) {
                deviceInfoSet.add(imei2);
            }
            if (!TextUtils.isEmpty(deviceId)) {
                deviceInfoSet.add(deviceId);
            }
            if (!TextUtils.isEmpty(imei)) {
                deviceInfoSet.add(imei);
            }

            JSONObject json = new JSONObject();
            int i = 0;
            // Numbered keys start at "1" and follow the HashSet's iteration order, not the order
            // of adding, so the key an identifier receives depends on hashing rather than on its
            // source.
            for (String id : deviceInfoSet) {
                i++;
                json.put(String.valueOf(i), id);
            }
            // utdid, Android id and oaid go under the fixed keys "5", "6" and "7", each only when
            // non-empty.
            String utdid = getUtdidWithMark(context);
            if (!TextUtils.isEmpty(utdid)) {
                json.put("5", utdid);
            }
            String androidId = getAndroidId(context);
            if (!TextUtils.isEmpty(androidId)) {
                json.put("6", androidId);
            }
            // The oaid is read from preferences under "oaid"; the "" default keeps it out of the
            // JSON when nothing was stored.
            String oaid = PrefsHelper.getString(context, "oaid", "");
            if(!TextUtils.isEmpty(oaid)){
                json.put("7", oaid);
            }
            // Assigned only after the whole build succeeds, so any exception returns "" rather
            // than part of the JSON.
            s = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 返回经过加密和处理的utdid
     */
    public static String getUtdidWithMark(Context context) {
        // The UtdidManager value goes through SignatureUtils.md5Mid16, and then "1" is inserted
        // after the ninth character when the result is longer than nine; a 16-character value
        // becomes 17 characters: its first 9, then "1", then its last 7.
        String md5Utdid = SignatureUtils.md5Mid16(UtdidManager.getUtdid());

        if (!TextUtils.isEmpty(md5Utdid) && md5Utdid.length() > 9) {
            StringBuilder builder = new StringBuilder();
            builder.append(md5Utdid.substring(0, 9))
                    .append("1")
                    .append(md5Utdid.substring(9));
            md5Utdid = builder.toString();
        }

        return md5Utdid;
    }
}
