/*
 * Runs `logcat` for this process id as a child process and has a daemon thread copy its lines into
 * a timestamped file under logDir. Stopping destroys the child, which ends the thread's read loop
 * and closes the file. The logcat and pump fields together mean a copy is running. All public
 * entry points are synchronized on the single instance.
 */
package com.global;

import android.content.Context;
import android.os.Process;

import com.elrirel.utils.AppLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the app's own logcat output in files: initLog picks the log folder (logRootDir, also logDir; one
 * file a run, named by its date and time) and starts copying `logcat` of this process into a file there; stopLogging
 * stops it (so the files can be zipped or the process can end), reopenLog starts it again.
 */
public class LogcatHelper {

    /** The log folder (its files are zipped for feedback); null until initLog. */
    public static String logRootDir;
    /** The folder that the log files go to (sent from the settings); null until initLog. */
    public static String logDir;

    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;

    private java.lang.Process logcat;
    private Thread pump;

    public static synchronized LogcatHelper getInstance() {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    /** Sets the log folders under the app's files folder and starts logging. */
    public synchronized void initLog(Context context) {
        // External app storage can be unavailable (null); the internal files folder is used then.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        // one flat folder: feedback zips the files directly under logRootDir, settings sends those of logDir
        File root = new File(base, "logs");
        // The result is ignored: an existing folder is fine.
        root.mkdirs();
        logRootDir = root.getAbsolutePath();
        logDir = logRootDir;
        start();
    }

    /** Starts copying logcat again after stopLogging (nothing happens before initLog). */
    public synchronized void reopenLog() {
        if (logDir != null && logcat == null) {
            start();
        }
    }

    /** Stops the logcat copy and closes its file. */
    public synchronized void stopLogging() {
        if (logcat != null) {
            // Destroying the child first ends the pump's read, which otherwise blocks on the open
            // stream.
            logcat.destroy();
            logcat = null;
        }
        if (pump != null) {
            try {
                // Waits at most one second for the file to be closed; an interrupt is flagged
                // again for the caller.
                pump.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            pump = null;
        }
    }

    private void start() {
        // The name has second resolution, so two starts within one second share a file, which is
        // opened for append.
        File file = new File(logDir, "log-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".txt");
        final java.lang.Process p;
        try {
            // --pid limits output to this process; stderr is merged so its errors land in the file
            // too.
            p = new ProcessBuilder("logcat", "-v", "time", "--pid=" + Process.myPid()).redirectErrorStream(true).start();
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
            // logcat stays null, so reopenLog can try again.
            return;
        }
        logcat = p;
        final File out = file;
        pump = new Thread(new Runnable() {
            @Override
            public void run() {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                     OutputStream os = new FileOutputStream(out, true)) {
                    String line;
                    while ((line = in.readLine()) != null) {
                        os.write((line + "\n").getBytes("UTF-8"));
                    }
                } catch (Exception e) {
                    // the process was stopped
                }
            }
        }, "logcat-pump");
        // A daemon thread, so the copy never keeps the process alive.
        pump.setDaemon(true);
        pump.start();
    }
}
