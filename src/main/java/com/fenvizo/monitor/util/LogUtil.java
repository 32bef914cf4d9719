/*
 * Provides static debug-logging overloads that take a message alone, or a tag plus a message, as
 * String, int, boolean, float or Object. Callers still build their arguments, such as concatenated
 * strings, before each call.
 */
package com.fenvizo.monitor.util;

/**
 * Debug logging; all output is disabled, so these calls do nothing.
 */
public class LogUtil {

    public static final String TAG = "com.monitor.ftkj";

    public static void d(String msg) {
    }

    public static void d(int msg) {
    }

    public static void d(boolean msg) {
    }

    public static void d(float msg) {
    }

    public static void d(Object obj) {
    }

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, int msg) {
    }

    public static void d(String tag, boolean msg) {
    }

    public static void d(String tag, float msg) {
    }

    public static void d(String tag, Object obj) {
    }
}
