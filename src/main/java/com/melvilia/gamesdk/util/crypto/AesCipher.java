/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding, exchanging ciphertext
 * as Base64. The constructor hashes the key string into the key and the IV string into the IV, so
 * callers pass any strings rather than raw bytes. Each encrypt or decrypt call re-initialises the
 * one shared Cipher, so an instance must not be used by two threads at once. Instance methods wrap
 * every failure in a RuntimeException that keeps only the message.
 */
package com.melvilia.gamesdk.util.crypto;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Used when no IV string is given.
     */
    private static final IvParameterSpec zeroIv =
            new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

    private Key key;
    private IvParameterSpec iv;
    private Cipher cipher;

    /**
     * keySize 256 takes the SHA-256 of the key string for a 32-byte key; any other value, e.g. 128
     * or 192, takes MD5 for a 16-byte key. A given IV string becomes its 16-byte MD5.
     */
    public AesCipher(String cipherKey, int keySize, String cipherIV) {
        if (keySize == 256) {
            key = new SecretKeySpec(hashString("SHA-256", cipherKey), "AES");
        } else {
            key = new SecretKeySpec(hashString("MD5", cipherKey), "AES");
        }
        if (cipherIV != null) {
            iv = new IvParameterSpec(hashString("MD5", cipherIV));
        } else {
            iv = zeroIv;
        }

        initCipher();
    }

    /**
     * Failures from getInstance reach the constructor's caller as a RuntimeException.
     */
    private void initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] hashString(String algorithm, String inputString) {
        try {
            byte[] inputBytes = inputString.getBytes("UTF-8");
            return hashBytes(algorithm, inputBytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private static byte[] hashBytes(String algorithm, byte[] inputBytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(inputBytes);
            return digest.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Null or empty text is returned as is; other text is encrypted by a new cipher built from the
     * fixed key and IV strings, and failures propagate as RuntimeException.
     */
    public static String encryptDefault(String text) {
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            AesCipher cipher = new AesCipher("****************", 128, "################");
            result = cipher.encrypt(text);
        }
        return result;
    }

    // Returns null when decryption fails.
    public static String decryptDefault(String text) {
        // Null or empty input comes back unchanged.
        String result = text;
        if (!TextUtils.isEmpty(text)) {
            result = null;
            try {
                AesCipher cipher = new AesCipher("****************", 128, "################");
                result = cipher.decrypt(text);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public String encrypt(String inputText) {
        try {
            byte[] inputBytes = inputText.getBytes("UTF-8");
            return encrypt(inputBytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(byte[] inputBytes) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] outputBytes = cipher.doFinal(inputBytes);
            // Base64.DEFAULT breaks lines every 76 characters and ends with a newline; decrypt
            // decodes with the same flag.
            return new String(Base64.encode(outputBytes, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String inputText) {
        try {
            byte[] inputBytes = Base64.decode(inputText, Base64.DEFAULT);
            return decrypt(inputBytes);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] inputBytes) {
        try {
            // A wrong key or IV, or corrupted data, usually fails here with a padding error and
            // surfaces as a RuntimeException.
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] outputBytes = cipher.doFinal(inputBytes);
            return new String(outputBytes, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
