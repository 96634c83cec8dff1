/*
 * Hash helpers for request signing: MD5 and HMAC-SHA256 digests as uppercase hex, a signer over a
 * parameter map, and a 16-character MD5 form. sign builds the text to hash from the sorted keys
 * and then appends the secret.
 */
package com.melvilia.gamesdk.util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

@Deprecated
public class SignatureUtils {
    private final static Random secureRandom = new SecureRandom();

    public static String md5Hex(String text) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] values = md5.digest(text.getBytes("UTF-8"));

        StringBuilder sb = new StringBuilder();
        for (byte aValue : values) {
            // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps two with any
            // leading zero, e.g. byte 0x0A gives "10a" and then "0a".
            sb.append(Integer.toHexString((aValue & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }

    /**
     * The secret is the HMAC key; the result is 64 uppercase hex characters.
     */
    public static String hmacSha256Hex(String text, String appSecret)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec keySpec = new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA256");
        mac.init(keySpec);
        byte[] values = mac.doFinal(text.getBytes("UTF-8"));

        StringBuilder sb = new StringBuilder();
        for (byte aValue : values) {
            sb.append(Integer.toHexString((aValue & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString().toUpperCase();
    }

    public static String sign(Map<String, String> params, String appSecret, String signType)
            throws Exception {
        Set<String> keySet = params.keySet();
        String[] keyArray = keySet.toArray(new String[keySet.size()]);
        // Keys sort in natural String order, so uppercase letters come before lowercase.
        Arrays.sort(keyArray);

        StringBuilder sb = new StringBuilder();
        for (String k : keyArray) {
            if (k.equals("sign")) {
                continue;
            }
            // Null and empty values are left out, as is "sign". Example: {b=2, a=1, c="", sign=x}
            // with secret s gives "a=1&b=2&key=s".
            if (params.get(k) != null && params.get(k).length() > 0) {
                sb.append(k).append("=").append(params.get(k)).append("&");
            }
        }
        sb.append("key=").append(appSecret);

        String signature;
        if ("MD5".equals(signType)) {
            signature = md5Hex(sb.toString()).toUpperCase();
        } else if ("HMACSHA256".equals(signType)) {
            // For HMAC the secret is both appended as key= and used as the MAC key.
            signature = hmacSha256Hex(sb.toString(), appSecret);
        } else {
            // Any other type, including lowercase "md5", throws.
            throw new Exception(String.format("Invalid sign_type: %s", signType));
        }
        return signature;
    }

    // Returns the middle 16 hex characters of the MD5 digest.
    public static String md5Mid16(String text) {
        String md5str = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            md.update(text.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Adding 256 maps a negative byte into 0 to 255, and values below 16 get a leading
                // zero so each byte gives two characters.
                if (i < 0) {
                    i += 256;
                }
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            // Keeps characters 8 to 23 of the 32-character lowercase digest; on failure an empty
            // string is returned.
            md5str = buf.toString().substring(8, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5str;
    }
}
