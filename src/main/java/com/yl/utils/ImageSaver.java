/*
 * Writes a bitmap to a file path, choosing the format from the path's extension.
 */
package com.yl.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存图片到本地：.jpg/.jpeg 存为 JPEG，其余存为 PNG，目录不存在时先创建
 */
public class ImageSaver {

    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        // Missing parent folders are created first. If that fails, an IOException is thrown before
        // any file is opened.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The case-insensitive check makes ".JPG" JPEG too. Any other suffix, ".webp" for example,
        // gets PNG data.
        String lower = path.toLowerCase();
        Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        FileOutputStream out = new FileOutputStream(file);
        try {
            // Quality 100; the PNG format ignores this value.
            bitmap.compress(format, 100, out);
            out.flush();
        } finally {
            // Closed in finally, so the stream is released even when compress or flush throws.
            out.close();
        }
    }
}
