/*
 * Small string routines used across the app: a null-or-empty test, an MD5 hex digest, positional
 * filling of "$S" placeholders and literal replacement. None of them throws on null input.
 * formatString and replaceString hand back the source when they cannot work on it.
 */
package com.fenvizo.monitor.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String helpers: empty test, MD5 of passwords, "$S" templates and literal replacement.
 */
public class StringUtils {

    private static final String PLACEHOLDER = "$S";

    /**
     * True for null or "". Blanks count as text, so " " is not empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits, e.g. "123456" gives
     * "e10adc3949ba59abbe56e057f20f883e". A null source gives null.
     */
    public static String Md5(String str) {
        if (str == null) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashing the UTF-8 bytes makes the digest the same on every device, whatever its
            // default charset.
            byte[] digest = md.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask drops the sign bits a negative byte brings: 0xE1 is -31, -31 >> 4 is
                // -2, and -2 & 0xf is 14, the digit e.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the "$S" placeholders from left to right with values[0], values[1], ... Placeholders
     * left over when the values run out stay as they are; extra values are ignored. A null value
     * is written as "". A null source gives null.
     */
    public static String formatString(String src, String[] values) {
        if (src == null || values == null) {
            return src;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int i = 0;
        int at;
        // The count test comes first, so no further search runs once the values are used up.
        // Example: "$S of $S" with {"3"} gives "3 of $S".
        while (i < values.length && (at = src.indexOf(PLACEHOLDER, from)) != -1) {
            sb.append(src, from, at);
            sb.append(values[i] == null ? "" : values[i]);
            // Searching resumes after the placeholder, so a value that itself contains "$S" is
            // never filled.
            from = at + PLACEHOLDER.length();
            i++;
        }
        sb.append(src.substring(from));
        return sb.toString();
    }

    /**
     * Replaces every occurrence of the literal text oldStr (no regular expression) with newStr.
     * A null source gives null; an empty or null oldStr, or a null newStr, leaves the source as
     * it is.
     */
    public static String replaceString(String src, String oldStr, String newStr) {
        if (src == null) {
            return null;
        }
        // An empty oldStr is refused because String.replace would insert newStr between every
        // character: "ab" would become "-a-b-" for "-".
        if (isEmpty(oldStr) || newStr == null) {
            return src;
        }
        return src.replace(oldStr, newStr);
    }
}
