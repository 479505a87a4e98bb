/*
 * Turns Base64 ciphertext back into text for callers that pass a key string, logging each failure
 * through the app's Log wrapper.
 */
package com.fm1031.app.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding, 密钥为 key 的 UTF-8 字节, 密文为 Base64
 */
public class AESHelper {

    private static final String TAG = AESHelper.class.getSimpleName();

    /** 解密失败返回 "" */
    public static String getDecryptStr(String key, String cipher) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts only 16, 24 or 32 key bytes. Any other length makes init throw, which
            // ends in the catch.
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            return new String(c.doFinal(Base64.decode(cipher, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "decrypt failed: " + e);
            return "";
        }
    }
}
