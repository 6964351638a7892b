/*
 * Deletes older log files in one directory. Today's yyyyMMdd.log file is never deleted. The newest
 * other file is kept only when sender.isEnabled returns false for its error JSON. Files are
 * ordered by plain name sorting, so only date-named files sort by age. cleanOldLogs is
 * synchronized, and cleanAsync runs the cleanup on a new thread.
 */
package app.logging;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import app.report.ReportService;
import com.elrirel.utils.FileUtils;

/**
 * 清理旧日志：上报最近一个非当天的日志，上报失败时保留该文件
 */

public final class LogCleaner {
    public File dir = null;
    public ReportService sender = null;

    /**
     * Builds {"type":"id","error":data} and returns an empty string if put throws.
     */
    public static String toErrorJson(String data) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", "id");
            jsonObject.put("error", data);
            return jsonObject.toString();
        } catch (Exception ignore) {
        }
        return "";
    }

    public static void runCleanup(LogCleaner cleaner) {
        cleaner.cleanOldLogs();
    }

    public LogCleaner(String dirPath, ReportService sender) {
        dir = new File(dirPath);
        this.sender = sender;
    }

    public final synchronized void cleanOldLogs() {
        if (dir == null) {
            return;
        }
        if (!dir.exists() || !dir.isDirectory() || dir.list().length == 0) {
            return;
        }
        int removeIndex;
        List<String> files = new ArrayList<>();
        for (String file : dir.list()) {
            files.add(file);
        }
        // With sorted names A < B < today's file, removeIndex becomes 2 and B is the candidate. If
        // isEnabled is false, only A at index 0 is deleted.
        Collections.sort(files);
        String lest = files.get(files.size() - 1);
        removeIndex = files.size();
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sfd = new SimpleDateFormat("yyyyMMdd");
        String dura = sfd.format(date);
        // A directory holding only today's file returns here untouched.
        if (lest.equals(dura + ".log")) {
            if (files.size() < 2) {
                return;
            }
            lest = files.get(files.size() - 2);
            removeIndex = removeIndex - 1;
        }
        String path = FileUtils.joinFilePath(dir.getAbsolutePath(), lest);
        String errorJson = toErrorJson(path);
        if (!sender.isEnabled(errorJson)) {
            //服务不可用，只保留最后一個
            removeIndex = removeIndex - 1;
        }
        File fi;
        // Deletes the first removeIndex names in sorted order, without checking the results of
        // delete.
        for (int i = 0; i < removeIndex; i++) {
            String one = files.get(i);
            fi = new File(dir, one);
            fi.delete();
        }
    }

    public final void cleanAsync() {
        Thread thread = new Thread(new CleanupTask(this));
        thread.start();
    }
}
