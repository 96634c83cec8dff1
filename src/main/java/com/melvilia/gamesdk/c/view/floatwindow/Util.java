/*
 * Package-private helpers for the float window. They read the screen size in pixels from display
 * metrics, inflate a layout without a parent, and test whether any part of a view is visible on
 * screen.
 */
package com.melvilia.gamesdk.c.view.floatwindow;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

class Util {
    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static View inflate(Context context, int layoutId) {
        // With a null parent, the root's layout parameters are not applied from any container.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
    }

    static boolean isViewVisible(View view) {
        // Returns false when no part of the view is visible on screen; the rectangle itself is
        // thrown away.
        return view.getGlobalVisibleRect(new Rect());
    }
}
