/*
 * Looks up resource ids by name and type in the calling app's own package at run time, so code can
 * reach resources without the generated R class. Lookups return 0 when no resource of that name
 * and type exists.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;

public class ResourceHelper {
    public static int getIdRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Unlike the others this also loads the text, so an unknown name gives id 0 and getString
     * throws Resources.NotFoundException rather than returning 0.
     */
    public static String getStringRes(Context context, String name) {
        return context.getResources().getString(
                context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    public static int getDrawableRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getLayoutRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStyleRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getColorRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
