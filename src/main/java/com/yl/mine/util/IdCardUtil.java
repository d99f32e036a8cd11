/*
 * Checks an 18-character ID number. The first 17 characters must all be ASCII digits, and the 18th
 * must equal a check character worked out from a weighted sum of those digits modulo 11. Any other
 * length fails at once.
 */
package com.yl.mine.util;

import com.yl.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IdCardUtil {

    public static boolean isValidIdCard(String str) {
        boolean flag;
        // A null string throws NullPointerException here instead of returning false.
        if (str.length() != 18) {
            flag = false;
        } else {
            final String text = str.substring(0, 17);
            //非17位数字时，都视为错误身份证号
            if (!isSeventeenDigits(text)) {
                flag = false;
            } else {
                //判断第18位校验值
                int weightedSum = 0;
                // Upper-casing lets a lowercase 'x' match the 'X' in the check table.
                final String lastText = str.substring(17).toUpperCase();
                for(int i = 0; i < 17; i++){
                    int sub = Integer.valueOf(text.substring(i, i + 1));
                    LogUtil.debug("IDCardVerification", "sum值：" + sub);
                    // The weight is 2^(17-i) mod 11. For i = 0 this is 131072 mod 11 = 7, and for
                    // i = 16 it is 2. Each value is a whole number, so the int cast loses nothing.
                    double weight = Math.pow(2, (17-i)) % 11;//加权因子wi
                    LogUtil.debug("IDCardVerification", "余数：" + weight);
                    weightedSum += sub * (int)weight;
                }

                String checkCode = "10X98765432";//余数对应的检验码
                // The index is always 0 to 10, within the 11-character table. For example, a
                // remainder of 0 expects '1' and a remainder of 2 expects 'X'.
                int checkindex = weightedSum % 11;
                LogUtil.debug("IDCardVerification", "rule值：" + checkCode.charAt(checkindex));
                boolean matches = checkCode.charAt(checkindex) == lastText.charAt(0);

                LogUtil.debug("IDCardVerification", "FLAG:" + matches);
                flag = matches;
            }
        }
        return flag;
    }

    public static boolean isSeventeenDigits(String str) {
        // Without UNICODE_CHARACTER_CLASS, \d matches only 0-9, so each single character that
        // later goes to Integer.valueOf parses.
        final String regex = "^\\d{17}$";
        LogUtil.debug("IDCardVerification", "isAllNumber");
        final Pattern pattern = Pattern.compile(regex);
        final Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
