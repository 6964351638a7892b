/*
 * Writes one line per call, the prefix followed by comma-joined entries, to a file named by
 * configure. All state is static, and every entry point locks the class so writes from different
 * threads do not interleave. Nothing is written until fileName and prefix are non-empty.
 */
package app.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import android.text.TextUtils;

/**
 * 日志写入，写入特定格式日志信息
 */

public final class LogWriter {
    public static String logDir = "";
    public static String fileName = "";
    public static String prefix = "";

    public static synchronized void log(String message) {
        List<String> log = new ArrayList<>();
        log.add(message);
        writeEntries(log);
    }

    public static synchronized void configure(String directory, String filename, String pf) {
        logDir = directory;
        fileName = filename;
        prefix = pf;
    }

    /**
     * A null throwable logs an empty entry, giving the line prefix + ", ".
     */
    public static synchronized void logThrowable(Throwable throwable) {
        List<String> log = new ArrayList<>();
        String caused = "";
        if (throwable != null) {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            caused = stringWriter.toString();
        }
        log.add(caused);
        writeEntries(log);
    }

    public static synchronized void writeEntries(List<String> entries) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(prefix)) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(prefix);
        for (String entry : entries) {
            // Example: prefix P with entries [a, b] writes "P, a, b\n".
            stringBuffer.append(", " + entry);
        }
        stringBuffer.append("\n");

        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File log = new File(logDir, fileName);
            if (!log.exists()) {
                log.createNewFile();
            }
            FileWriter logWriter;
            // Adds the new line's character count to the file's byte length. Up to 51200 the line
            // is appended. Beyond that, a FileWriter without append mode overwrites the file, so
            // it restarts with just this line.
            if ((log.length() + stringBuffer.length()) <= 50 * 1024) {
                logWriter = new FileWriter(log, true);
            } else {
                logWriter = new FileWriter(log);
            }
            logWriter.write(stringBuffer.toString());
            logWriter.flush();
            logWriter.close();
        } catch (Exception e) {
        }
    }

}
