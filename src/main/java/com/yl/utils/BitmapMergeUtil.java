/*
 * Draws one bitmap over another and returns the result as a new ARGB_8888 bitmap the size of the
 * background. The foreground sits centred horizontally, a third of the way down the spare height,
 * on a white rounded panel.
 */
package com.yl.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class BitmapMergeUtil {
    /**
     * 合并两个Bitmap生成一个Bitmap，第一个Bitmap作为背景，第二个Bitmap置中上
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        // A null or recycled bitmap on either side gives null, so callers must check the result
        // before using it.
        if (backBitmap == null || backBitmap.isRecycled() || frontBitmap == null || frontBitmap.isRecycled()) {
            LogUtil.debug("MergeBitmapUtil", "backBitmap=" + backBitmap + ";frontBitmap=" + frontBitmap);
            return null;
        }

        int bgWidth = backBitmap.getWidth();
        int bgHeight = backBitmap.getHeight();
        int fgWidth = frontBitmap.getWidth();
        int fgHeight = frontBitmap.getHeight();

        LogUtil.debug("MergeBitmapUtil", "图片大小" + fgWidth);
        LogUtil.debug("MergeBitmapUtil", "图片背景宽" + bgWidth);
        LogUtil.debug("MergeBitmapUtil", "图片背景高" + bgHeight);

        //create the new blank bitmap 创建一个新的和SRC长度宽度一样的位图
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newbmp);

        //draw bg into
        cv.drawBitmap(backBitmap, 0, 0, null);

        //fg position: centered horizontally, one third from the top
        int fgLeft = (bgWidth - fgWidth) / 2;
        // Integer division applies here. For a 300x600 background and a 100x100 foreground, fgLeft
        // = 100 and fgTop = 500/3 = 166. A foreground larger than the background gives negative
        // offsets and is clipped at the edges.
        int fgTop = (bgHeight - fgHeight) / 3;

        //draw rect
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);

        // The panel extends 20 px beyond the foreground on every side, with a corner radius of 40.
        // In the example above it spans 80,146 to 220,286.
        RectF rectF = new RectF(fgLeft - 20, fgTop - 20, fgLeft + fgWidth + 20, fgTop + fgHeight + 20);
        cv.drawRoundRect(rectF, 40, 40, paint);

        //draw fg into
        cv.drawBitmap(frontBitmap, fgLeft, fgTop, null);
        return newbmp;
    }
}
