/*
 * Formats one log entry as a comma-separated line. The line starts with a timestamp taken when
 * toString runs, followed by category, source, thread and process unchanged. It ends with message,
 * detail and extra, each cut to at most 20 characters.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.text.TextUtils;

/**
 * 对应日志文件中的一条记录，日志标记
 */

public final class LogRecord {
    /**
     * These fields are public and mutable, and toString reads them at call time.
     */
    public String category;
    public String source;
    public String thread;
    public String process;
    public String message;
    public String detail;
    public String extra;


    public LogRecord(String category, String source, String thread, String process, String message, String detail, String extra) {
        this.category = category;
        this.source = source;
        this.thread = thread;
        this.process = process;
        this.message = message;
        this.detail = detail;
        this.extra = extra;
    }

    @Override
    public final String toString() {
        // The timestamp is to the millisecond with no separators, and it marks the moment of
        // formatting rather than creation.
        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dura = sfd.format(Calendar.getInstance().getTime());
        // Values are joined without escaping, so a comma inside a value adds a column.
        StringBuffer stringBuffer = new StringBuffer(dura).append("," + category).append("," + source).append("," + thread).append("," + process);
        // A string of 20 or more characters keeps its first 20. Null appends the text "null"
        // through concatenation, and an empty string leaves nothing after the comma.
        if (!TextUtils.isEmpty(message)) {
            if (message.length() >= 20) {
                stringBuffer.append("," + message.substring(0, 20));
            } else {
                stringBuffer.append("," + message);
            }
        } else {
            stringBuffer.append("," + message);
        }
        if (!TextUtils.isEmpty(detail)) {
            if (detail.length() >= 20) {
                stringBuffer.append("," + detail.substring(0, 20));
            } else {
                stringBuffer.append("," + detail);
            }
        } else {
            stringBuffer.append("," + detail);
        }
        if (!TextUtils.isEmpty(extra)) {
            if (extra.length() >= 20) {
                stringBuffer.append("," + extra.substring(0, 20));
            } else {
                stringBuffer.append("," + extra);
            }
        } else {
            stringBuffer.append("," + extra);
        }
        return stringBuffer.toString();
    }
}
