package com.obvidor.membermanagementsystem.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    /**
     * 当前年份, e.g. "2024"
     */
    public static String getYear() {
        return new SimpleDateFormat("yyyy", Locale.US).format(new Date());
    }

    /**
     * 今天的日期 as yyyyMMdd, e.g. "20171019", the same form the date pickers send.
     */
    public static String getTodayDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
