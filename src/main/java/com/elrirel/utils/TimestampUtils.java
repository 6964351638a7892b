/*
 * Formats the current time in the default time zone as yy-MM-dd_HH_mm_ss, with underscores between
 * the time parts.
 */
package com.elrirel.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtils {

    public static String formatNow() {
        SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd_HH_mm_ss");// 设置日期格式
        return df.format(new Date(System.currentTimeMillis()));// 获取当前系统时间
    }
}
