/*
 * One process-wide boolean, false at start, set through setFlag or directly.
 */
package com.yl.utils;

public class FlagHolder {

    public static boolean flag = false;

    public static void setFlag(boolean pFlag) {
        flag = pFlag;
    }
}
