/*
 * Reports the display's width and height in pixels. Both methods first fetch the Application from
 * ApplicationHolder, so either call can trigger that holder's reflective lookup. The two methods
 * share the same logic and differ only in which axis they return.
 */
package com.melvilia.gamesdk.app.context;

import android.content.Context;
import android.os.Build;
import android.view.WindowManager;

final public class ScreenUtils {
    public ScreenUtils() {
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager)ApplicationHolder.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Without a WindowManager, the size falls back to the resources' DisplayMetrics.
        if (windowManager == null) {
            return ApplicationHolder.getApplication().getResources().getDisplayMetrics().widthPixels;
        } else {
            android.graphics.Point point = new android.graphics.Point();
            // From API 17, getRealSize reports the full physical display including system bars;
            // older versions use getSize, which reports the app-usable area.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }

            return point.x;
        }
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager)ApplicationHolder.getApplication().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return ApplicationHolder.getApplication().getResources().getDisplayMetrics().heightPixels;
        } else {
            android.graphics.Point point = new android.graphics.Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                windowManager.getDefaultDisplay().getRealSize(point);
            } else {
                windowManager.getDefaultDisplay().getSize(point);
            }

            return point.y;
        }
    }
}
