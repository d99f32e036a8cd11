/*
 * Single static helper that converts dip values to pixels.
 */
package com.yl.utils;

import android.content.Context;

/**
 * 尺寸换算工具类
 */
public class DensityUtils {

    public static int dipToPx(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to nearest for positive values. For example, 3 dip
        // at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
