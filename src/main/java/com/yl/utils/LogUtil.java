/*
 * Every method has an empty body, so all log calls made through this class are discarded.
 */
package com.yl.utils;

public class LogUtil {

    public static void verbose(String tag, String msg) {
    }

    public static void info(String tag, String msg) {
    }

    public static void debug(String tag, String msg) {
    }

    public static void warning(String tag, String msg) {
    }
}
