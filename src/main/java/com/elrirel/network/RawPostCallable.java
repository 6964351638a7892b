/*
 * Worker body for a queued POST: it reads the settings from its RawPostStarter and runs
 * HttpManage.doPostRequest on the pool thread.
 */
package com.elrirel.network;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Performs a raw post request
 */
public class RawPostCallable implements Callable<Integer> {
    public final RawPostStarter starter;
    public final RequestTask task;
    public RawPostCallable(RawPostStarter starter, RequestTask task)
    {
        this.starter = starter;
        this.task = task;
    }

    @Override
    public Integer call() {
        HttpManage manage = starter.manage;
        RequestTask task = this.task;
        String url = starter.url;
        String key = starter.key;
        Object payload = starter.payload;
        HashMap urlParams = starter.urlParams;
        HttpManage.ProgressCallback progressCallback = starter.progressCallback;
        boolean encrypt = starter.encrypto;
        Type type = starter.type;
        // doPostRequest uses the progress callback only when it reruns itself after a 401. No
        // result callback is passed, so the outcome reaches callers through the task.
        manage.doPostRequest(task, url,key, payload, urlParams,progressCallback, encrypt, type, null);
        return 0;
    }
}
