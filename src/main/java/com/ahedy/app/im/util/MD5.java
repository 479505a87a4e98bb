/*
 * Computes the MD5 of a string's UTF-8 bytes and returns it as 32 uppercase hex digits.
 */
package com.ahedy.app.im.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * 字符串的MD5（大写十六进制）
     */
    public static String getMD5Str(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns -1 into 255, printed as FF, and %02X keeps the leading zero, so
                // 10 prints as 0A.
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every standard Java platform, so these checked
            // exceptions are only rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
