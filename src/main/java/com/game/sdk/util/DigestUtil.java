/*
 * Returns the MD5 of a byte array as lowercase hex, two digits per byte, 32 characters in all.
 */
package com.game.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /** MD5 十六进制摘要 */
    public static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x keeps leading zeros, so byte 0x05 becomes 05, and a negative byte prints as
                // its unsigned value, so -1 becomes ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
