/*
 * Thin wrappers over Commons Lang and Commons Codec: a case-insensitive contains-any check and
 * lowercase hex encoding of a byte array.
 */
package br.com.ralronex.core.utils;

import org.apache.commons.codec.binary.Hex;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean containsAnyIgnoreCase(CharSequence text, CharSequence... searches) {
        return org.apache.commons.lang3.StringUtils.containsAnyIgnoreCase(text, searches);
    }

    public static String bytesToHexString(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }
}
