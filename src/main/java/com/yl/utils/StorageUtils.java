/*
 * Gives the external storage root path only when the storage state is mounted.
 */
package com.yl.utils;

import android.os.Environment;

/**
 * 外部存储工具类
 */
public class StorageUtils {

    /**
     * The root of external storage, or null when none is mounted.
     */
    public static String getStoragePath() {
        // Compares against MEDIA_MOUNTED alone, so a read-only mount also yields null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }
}
