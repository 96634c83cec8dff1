/*
 * Adds an HMAC-SHA256 "sign" entry to a request parameter map, keyed by the lowercase MD5 of the
 * app id, "DY" and the app key.
 */
package com.melvilia.gamesdk.util.crypto;

import com.melvilia.gamesdk.core.util.CommonUtils;

import java.util.Map;

@Deprecated
public class SignHelper {
    /**
     * appKey is not read; the key comes from CommonUtils, and an empty key is returned on failure.
     */
    protected static String getSignKey(String appKey) {
        String signKey = "";
        try {
            String appId = CommonUtils.getAppId();
            String appSecret = CommonUtils.getAppKey();
            signKey = SignatureUtils.md5Hex(appId + "DY" + appSecret).toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signKey;
    }

    protected static void putSign(Map<String, String> params, String appKey) {
        try {
            // sign() skips any existing "sign" entry, so signing a map again replaces it; on
            // failure the map is left unchanged.
            params.put("sign", SignatureUtils.sign(params, getSignKey(appKey), "HMACSHA256"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
