package com.elrirel.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 获取当前activity className
 */
public class TopActivityUtils {

    /**
     * Returns null when context or the ActivityManager is missing; getRunningTasks(1) asks for
     * only the foreground task, and an empty list or missing top activity also returns null.
     */
    public String getTopActivityClassName(Context context) {

        if (context != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
                if (runningTaskInfoList == null || runningTaskInfoList.isEmpty()) {
                    return null;
                }
                ActivityManager.RunningTaskInfo runningTaskInfo = runningTaskInfoList.get(0);

                return runningTaskInfo.topActivity == null ? null : runningTaskInfo.topActivity.getClassName();
            }
        }
        return null;
    }
}
