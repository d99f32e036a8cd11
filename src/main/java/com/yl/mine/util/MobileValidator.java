/*
 * Checks mobile-number strings against one precompiled pattern.
 */
package com.yl.mine.util;

import java.util.regex.Pattern;

/**
 * 手机号码校验：11位大陆手机号，1开头、第二位3到9
 */
public class MobileValidator {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValidMobile(String mobile) {
        // Null gives false instead of throwing. matches() needs the whole string, so "13900000000"
        // passes while " 13900000000" and "12900000000" fail.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
