/*
 * Works out the total byte size of the file or directory tree at a path and turns it into a short
 * text such as "1.50KB". Directories are summed recursively through getDirectoryLength, which
 * calls getFileLength for each plain file. Any exception during the walk is logged and reported as
 * "0B". A path that does not exist is created as an empty file by getFileLength.
 */
package com.yl.mine.util;

import com.yl.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class FileSizeUtil {

    private static final String TAG = "FileSizeUtil";

    public static String getFileSizeText(String path) {
        File file = new File(path);
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirectoryLength(file);
            } else {
                size = getFileLength(file);
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(TAG,"获取文件大小失败!");
            size = 0;
        }
        return formatSize(size);
    }

    /**
     * Gets the size from the stream's channel and closes the stream in finally, even when size()
     * throws. A missing file is created empty and counts as 0.
     */
    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if(file.exists()) {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                size = fileInputStream.getChannel().size();
            } finally {
                fileInputStream.close();
            }
        }else {
            file.createNewFile();
            LogUtil.debug(TAG,"获取文件大小不存在!");
        }

        return size;
    }

    private static long getDirectoryLength(File file) throws Exception {
        long size = 0;
        // If listFiles returns null, reading its length throws NullPointerException.
        // getFileSizeText catches it and the whole result becomes "0B".
        File[] fileList = file.listFiles();
        for(int i = 0;i < fileList.length;i++) {
            if (fileList[i].isDirectory()) {
                size += getDirectoryLength(fileList[i]);
            } else {
                size += getFileLength(fileList[i]);
            }
        }

        return size;
    }

    /**
     * The "#.00" pattern always prints two decimals, for example 512 gives "512.00B" and 1536
     * gives 1536 / 1024.0 = 1.5, which prints as "1.50KB". Each threshold keeps the scaled value
     * at 1 or above, so no result lacks a leading digit. Zero is handled first to give "0B"
     * instead of ".00B".
     */
    private static String formatSize(long size) {
        String s = "";
        DecimalFormat df = new DecimalFormat("#.00");

        if(size == 0) {
            s = "0B";
        }else if(size < 1024) {//小于1k
            s = df.format((double)size);
            s += "B";
        }else if(size < 1024*1024) {//小于1M
            s = df.format(size / 1024.0);
            s += "KB";
        }else if(size < 1024*1024*1024){//小于1G
            s = df.format(size/(1024.0*1024.0));
            s += "MB";
        }else {
            s = df.format(size/(1024.0*1024.0*1024.0));
            s += "GB";
        }

        return s;
    }
}
