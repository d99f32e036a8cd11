/*
 * Formats numbers as strings with two or three decimals, scaled down by 10^4 (万) or 10^7 (千万) when
 * large. It also formats the current date or a given date. Both formatNumber overloads use the
 * same brackets, and the String overload returns "0.00" for blank or unparsable input.
 */
package com.yl.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 数字的格式化处理
 */
public class FormatUtil {
    public static String formatNumber(double number) {
        StringBuilder sb = new StringBuilder();

        BigDecimal b = BigDecimal.valueOf(number);

        // 123456.789 falls in the middle bracket: movePointLeft(4) gives 12.3456789, rounded half
        // up to "12.35万". 12345678 gives "1.235千万". Negative values always take this first
        // bracket.
        if (number < 100000) {
            sb.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
        } else if (number >= 100000 && number < 10000000) {
            sb.append(b.movePointLeft(4).setScale(2, BigDecimal.ROUND_HALF_UP));
            sb.append("万");
        } else {
            sb.append(b.movePointLeft(7).setScale(3, BigDecimal.ROUND_HALF_UP));
            sb.append("千万");
        }

        return sb.toString();
    }

    public static String formatNumber(String numberStr) {
        if (numberStr == null || numberStr.trim().length() == 0) {
            return "0.00";
        }

        double number = 0;
        try {
            number = Double.parseDouble(numberStr);
        } catch (Exception e) {
            e.printStackTrace();
            return "0.00";
        }

        StringBuilder sb = new StringBuilder("");

        BigDecimal b = BigDecimal.valueOf(number);
        if (number < 100000) {
            sb.append(b.setScale(2, BigDecimal.ROUND_HALF_UP));
        } else if (number >= 100000 && number < 10000000) {
            sb.append(b.movePointLeft(4).setScale(2, BigDecimal.ROUND_HALF_UP));
            sb.append("万");
        } else {
            sb.append(b.movePointLeft(7).setScale(3, BigDecimal.ROUND_HALF_UP));
            sb.append("千万");
        }

        return sb.toString();
    }

    /**
     * 格式化当前日期的时间格式
     */
    public static String formatCurrentDate(String format) {
        // Locale.CHINA fixes month and weekday names whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.CHINA);
        String nowTime = null;
        try {
            Date date = new Date();
            nowTime = sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowTime;
    }

    public static String formatDate(int yearOfEra, int month, int dayOfMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, yearOfEra);
        // month is Calendar's zero-based month, so 0 prints as "01". Calendar is lenient by
        // default, so out-of-range months or days roll into the next month or year instead of
        // failing.
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        return sdf.format(c.getTime());
    }
}
