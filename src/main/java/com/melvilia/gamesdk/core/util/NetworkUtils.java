/*
 * Classifies the active connection as 0, 1 or 2. It falls back to 0 when nothing is connected or
 * any exception is thrown, such as a SecurityException without network-state permission.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkUtils {

    /**
     * 获取网络类型
     *
     * @return 0:无网络 1:WIFI 2:移动网络
     */
    public static int getNetworkType(Context context) {
        int type = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                // Every connected type other than Wi-Fi, such as Ethernet, counts as 2.
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }
}
