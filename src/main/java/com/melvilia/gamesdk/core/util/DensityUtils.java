/*
 * Converts dp to pixels using the app's display density, rounded; 10dp at density 2.75 gives 28.
 */
package com.melvilia.gamesdk.core.util;

import com.melvilia.gamesdk.app.context.ApplicationHolder;

/**
 * 密度转换工具
 */
public class DensityUtils {

    public static int dpToPx(float dpValue) {
        final float scale = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
