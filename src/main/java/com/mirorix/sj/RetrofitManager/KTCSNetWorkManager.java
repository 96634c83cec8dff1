/*
 * Hands out one network client, created once when this class loads.
 */
package com.mirorix.sj.RetrofitManager;

public class KTCSNetWorkManager {
    private static final KTCSNetworkInterface net = new KTCSNetWork();

    public static KTCSNetworkInterface getnet() {
        return net;
    }
}
