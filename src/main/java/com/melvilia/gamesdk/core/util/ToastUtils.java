/*
 * Shows a short toast through the application context held by ApplicationHolder, printing any
 * failure instead of throwing it.
 */
package com.melvilia.gamesdk.core.util;

import android.widget.Toast;

import com.melvilia.gamesdk.app.context.ApplicationHolder;

public class ToastUtils {

    public static void showToast(String message) {
        try {
            Toast.makeText(ApplicationHolder.getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
