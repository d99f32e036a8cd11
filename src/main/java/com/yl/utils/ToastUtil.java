/*
 * Keeps one Toast for all messages, so a new message replaces the text and duration of the
 * existing toast instead of queuing another.
 */
package com.yl.utils;

import android.widget.Toast;

/**
 * Toast助手类
 */
public class ToastUtil {

    private static Toast toast;
    public static int defaultDuration = Toast.LENGTH_LONG;
    public static int shortDuration = Toast.LENGTH_SHORT;

    public static void showToast(final String pText, final int pDuration) {

        // The first call creates the toast under double-checked locking on Toast.class.
        if (toast == null) {
            synchronized (Toast.class) {
                if (toast == null) {
                    try {
                        toast = Toast.makeText(
                                AppContext.getContext(), pText, pDuration);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            toast.setDuration(pDuration);
            toast.setText(pText);
        }
        // If creation threw, the toast stays null, nothing is shown, and the next call tries
        // again.
        if (toast != null) {
            toast.show();
        }
    }
}
