/*
 * Builds file path prefixes in a "yl/daofeng" folder under the storage path and saves bitmaps
 * through ImageSaver. bitmapToFile returns true only when the bitmap is non-null and saveBitmap
 * returns normally. OutOfMemoryError and any Exception are caught and give false.
 */
package com.yl.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图片工具类
 */
public class ScanFileUtil {
    /**
     * Computed once when the class loads, from whatever StorageUtils.getStoragePath() returns then.
     */
    private static final String baseDir = StorageUtils.getStoragePath() + File.separator
            + "yl" + File.separator + "daofeng";
    /**
     * These are prefixes only; callers append the rest of the file name.
     */
    public static final String imagePrefix = baseDir + File.separator
            + "image_";// 原图
    public static final String bcImagePrefix = baseDir + File.separator
            + "bc_image_";// 白底图

    /**
     * @return 将bitmap保存至本地
     */
    public static boolean bitmapToFile(Bitmap bitmap, String filePath) {
        try {
            if (bitmap != null) {
                LogUtil.debug("ScanFileUtil", "bitmap to file resize bitmap");
                LogUtil.debug("ScanFileUtil", "bitmap to file :"
                        + imagePrefix + ">width = 768,height =576");
                // filePath is written as given; neither prefix is applied to it here.
                ImageSaver.saveBitmap(bitmap, filePath);
                return true;
            }
        } catch (OutOfMemoryError o) {
            LogUtil.debug("ScanFileUtil", "bitmapToFile OutOfMemoryError>>"
                    + o.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("ScanFileUtil", "bitmapToFile exception >>"
                    + e.toString());
        }
        return false;
    }
}
