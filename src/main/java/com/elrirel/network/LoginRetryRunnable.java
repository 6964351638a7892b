/*
 * Reruns the GET stored in a LoginRetryCallback by calling HttpManage.doGetRequest with the same
 * task, router, key, params, encryption flag and reply type.
 */
package com.elrirel.network;

import java.lang.reflect.Type;
import java.util.Map;

public class LoginRetryRunnable implements Runnable{
    public final LoginRetryCallback callback;
    public LoginRetryRunnable(LoginRetryCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpManage manage = callback.manage;
        RequestTask task = callback.task;
        String url = callback.url;
        String key = callback.key;
        Map params = callback.params;
        boolean encrypt = callback.encrypt;
        Type type = callback.type;
        // No result callback is passed, so the rerun reports only through the task.
        manage.doGetRequest(task, url, key,params, encrypt, type, null);

    }
}
