/*
 * Static helpers that turn Dates and millisecond durations into display and file-name strings. The
 * date helpers build a new SimpleDateFormat on each call, using the default locale and time zone.
 * The duration helpers split milliseconds by integer division into hours, minutes, seconds and a
 * remainder.
 */
package com.elrirel.utils;

import android.content.Context;

import com.elrirel.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    public static String formatDate(Date date) {
        // A null date gives an empty string here, while formatFileTimestamp substitutes the
        // current time instead.
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(date);
    }

    public static String formatFileTimestamp(Date date) {
        if (date == null) {
            date = new Date();
        }
        // The pattern uses only underscores as separators, with no slashes or colons.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        return sdf.format(date);
    }

    /**
     * Example: 3723456 ms gives hour 1, leaving 123456, then minute 2, leaving 3456, then sec 3,
     * leaving 456, so the result is "01:02:03.456". Hours are not wrapped at 24.
     */
    public static String formatDurationHms(long ms) {
        long hour = ms / (60 * 60 * 1000);
        if (hour > 0) {
            ms -= hour * 60 * 60 * 1000;
        }
        long minute = ms / (60 * 1000);
        if (minute > 0) {
            ms -= minute * 60 * 1000;
        }
        long sec = ms / 1000;
        if (sec > 0) {
            ms -= sec * 1000;
        }
        return String.format("%02d:%02d:%02d.%03d", hour, minute, sec, ms);
    }

    public static String formatDurationTenths(long ms) {
        long hour = ms / (60 * 60 * 1000);
        if (hour > 0) {
            ms -= hour * 60 * 60 * 1000;
        }
        long minute = ms / (60 * 1000);
        if (minute > 0) {
            ms -= minute * 60 * 1000;
        }
        long sec = ms / 1000;
        if (sec > 0) {
            ms -= sec * 1000;
        }
        // The remainder is truncated to tenths, so 3723456 ms gives "01:02:03.4".
        return String.format("%02d:%02d:%02d.%1d", hour, minute, sec, ms/100);
    }

    public static String formatSecondsMillis(long ms) {
        // Example: 1234 ms gives seconds 1 and remainder 234, so the result is "1.234".
        long seconds = ms / 1000;
        if (seconds > 0) {
            ms -= seconds * 1000;
        }
        return String.format("%d.%03d", seconds, ms);
    }

    public static String formatElapsedMinutes(int elapsed, Context context) {
        // The int is widened to long and read as milliseconds, the same as formatElapsed.
        return formatElapsed(elapsed, context);
    }

    public static String formatElapsed(long time, Context context) {
        // Example: 90500 gives minutes 1 and seconds 30.5 and uses both resource strings. An exact
        // 120000 gives the literal "2m", and 4500 gives "4.5" with the seconds string.
        long minutes = time / (60 * 1000);
        float seconds = (float) (time - minutes * 60 * 1000) / 1000;
        if (minutes > 0) {
            if (seconds > 0) {
                return String.format("%d%s%.1f%s", minutes, context.getString(R.string.minutes),
                        seconds, context.getString(R.string.seconds));
            } else {
                return String.format("%dm", minutes);
            }
        } else {
            return String.format("%.1f%s", seconds, context.getString(R.string.seconds));
        }
    }

    public static String formatDateTime(Date date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }

    public static String currentTimestamp() {
        // Uses a two-digit year, with a dash between the date parts and underscores elsewhere.
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd_HH_mm_ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
}
