/*
 * Carries the arguments of a GET that got a 401 while the user's info is fetched again. Progress
 * refreshes the task's access time, and a failed fetch fails the task with NetworkOff or Fail. A
 * successful fetch posts a LoginRetryRunnable through ThreadUtils.runOnMainThreadAsync, which
 * reruns doGetRequest with the same task. The task's retryCount therefore limits how often this
 * cycle repeats.
 */
package com.elrirel.network;

import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import java.lang.reflect.Type;
import java.util.Map;

public class LoginRetryCallback implements HttpManage.ProgressCallback<TYUserPublicInfo>{
        public final HttpManage manage;
        public final RequestTask task;
        public final String url ;
        public final String key;
        public final Map params;
        public final boolean encrypt;
        public final Type type;

        public LoginRetryCallback(HttpManage manage,
                                  RequestTask task,
                                  String url,
                                  String key,
                                  Map params,
                                  boolean needEncrypto,
                                  Type persistDataClass,
                                  HttpManage.ResultCallback resultCallback){
            this.manage = manage;
            this.task = task;
            this.url = url;
            this.key = key;
            this.params = params;
            this.encrypt = needEncrypto;
            this.type = persistDataClass;
        }



        @Override
        public void onProgress3(String key, long progress, long total) {
            // Keeps the task's access time current while the login fetch reports progress.
            task.updateAccessTime();
        }

        @Override
        public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
            if (!DeviceUtils.isNetworkAvailable(manage.getContext())) {
                task.fail(HttpManage.eTYNetworkStatus.NetworkOff, new Exception("Network off"));
            } else {
                AppLog.error("HttpManage", "doGetHttpReqForAutoLogin", ex);
                task.fail(HttpManage.eTYNetworkStatus.Fail, ex);
            }
        }

        @Override
        public void onSuccess(TYUserPublicInfo data) {
            ThreadUtils.runOnMainThreadAsync(new LoginRetryRunnable(this));
        }
    }
