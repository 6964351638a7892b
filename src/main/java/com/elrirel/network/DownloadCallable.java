/*
 * Runs one file download on a pool thread for a RequestTask, calling HttpManage.downloadFile up to
 * three times and turning the returned status into a single report on the task. A finished,
 * readable file completes the task with the saved path and the name taken from
 * Content-Disposition. NotFound, a dead network or three failed attempts fail the task. A
 * cancelled token ends the call with -1 and no report. downloadFile keeps its partial .tmp file on
 * most failures, so each later attempt resumes from where the previous one stopped.
 */
package com.elrirel.network;

import android.util.Pair;

import com.elrirel.utils.FileUtils;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CompositeCancelToken;

import java.util.concurrent.Callable;

public class DownloadCallable implements Callable<Integer> {
    public final DownloadStarter starter;
    public final CompositeCancelToken token;
    public final RequestTask task;

    public DownloadCallable(DownloadStarter starter, CompositeCancelToken token, RequestTask task) {
        this.starter = starter;
        this.token = token;
        this.task = task;
    }

    @Override
    public Integer call() {
        try {
            int retry = 0;
            // Branch order matters. The network check comes before the cancel check, so a
            // cancelled download on a dead network is reported as NetworkOff. A user cancel comes
            // back from downloadFile as ServerReturnErrorCode and reaches the cancel branch only
            // when the network is up.
            do {
                Pair<HttpManage.eTYNetworkStatus, String> downloadResult = starter.manage.downloadFile(token, task, starter.url, starter.savePath);
                if(downloadResult.first == HttpManage.eTYNetworkStatus.Ok && FileUtils.isReadableFile(starter.savePath)){
                    task.finishWithResult(starter.savePath,downloadResult.second);
                    return 0;
                } else if(downloadResult.first== HttpManage.eTYNetworkStatus.NotFound){
                    AppLog.error("testimageview","failed to download url:%s,notFound",starter.url);
                    task.fail(HttpManage.eTYNetworkStatus.NotFound,new Exception("Not found"));
                    return 0;
                }else if(!DeviceUtils.isNetworkAvailable(starter.manage.getContext())){
                    task.fail(HttpManage.eTYNetworkStatus.NetworkOff,new Exception("No network"));
                    return 0;
                }else if (token.isCancelled()){
                    AppLog.error("testimageview","cancel download :%s",starter.url);
                    return -1;
                }else{
                    // Each miss waits 3 s, the third one included. A download that never succeeds
                    // therefore spends about 9 s asleep before failing with Fail.
                    Thread.sleep(3000);
                }
                retry++;
                AppLog.error("testimageview","retry to download:%s,retry:%d",starter.url,retry);
            }while (retry < 3);
            task.fail(HttpManage.eTYNetworkStatus.Fail,new Exception("Failed to download"));
        } catch (Exception e) {
            AppLog.error("HttpManage", "download url:%s", starter.url);
            AppLog.errorWithThrowable("HttpManage", e);
        }
        return 0;
    }
}
