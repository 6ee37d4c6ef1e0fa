/*
 * Static-only logging facade whose private constructor throws, so it cannot be instantiated even
 * through reflection. Its isDebug flag is public and mutable and is read by other code as a
 * switch.
 */
package com.zendabex.student.utils;

/**
 * 日志工具类，所有输出方法均不产生日志。
 */
public class LogUtils {

    /**
     * Starts true; MedalReportUtils sends its report on every call while this stays true.
     */
    public static boolean isDebug = true;
    private static final String TAG = "test";

    private LogUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void d(String message) {
    }

    public static void e(String message) {
    }

    public static void i(String message) {
    }

    public static void v(String message) {
    }

    public static void d(String TAG, String message) {
    }

    public static void e(String TAG, String message) {
    }

    public static void i(String TAG, String message) {
    }

    public static void v(String TAG, String message) {
    }


    public static void netBack(String name, String netback) {
    }

    public static void netError(String name, String errorMsg) {
    }
}
