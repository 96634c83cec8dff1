/*
 * Reads and writes strings and booleans in the app-private "dy_sdk_config" preferences file. Reads
 * fall back to the default when the context is null, while writes need a non-null context.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {


    public static void putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE);
        // commit saves synchronously and returns only after the write finishes, so a read that
        // follows sees the new value.
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        String value = defValue;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE);
            value = preferences.getString(key, defValue);
        }
        return value;
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        boolean value = defValue;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("dy_sdk_config", Context.MODE_PRIVATE);
            value = preferences.getBoolean(key, defValue);
        }
        return value;
    }
}
