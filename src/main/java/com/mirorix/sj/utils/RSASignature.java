/*
 * Signs text with SHA1withRSA using a Base64 PKCS#8 private key and returns the signature as
 * single-line Base64, or null on failure.
 */
package com.mirorix.sj.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RSASignature {

    /**
     * SHA1WithRSA 签名
     *
     * @param privateKey PKCS8 格式私钥的 Base64
     * @return 签名的 Base64，失败时为 null
     */
    public static String sign(String content, String privateKey, String charset) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(key);
            // The charset name turns the text into bytes; an unknown name throws, and the method
            // returns null.
            signature.update(content.getBytes(charset));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Bad Base64, a malformed key or null input all end here and give null.
            e.printStackTrace();
        }
        return null;
    }
}
