/*
 * Debounces taps across the whole app with a single shared timestamp.
 */
package com.yl.utils;

public class ClickUtil {
    /*
     * 防止快速点击
     */
    private static long lastClickTime;

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A call within 600 ms of the last accepted one returns true and leaves the timestamp
        // unchanged.
        if (0 < timeD && timeD < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
