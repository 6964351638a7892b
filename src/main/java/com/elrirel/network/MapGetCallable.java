/*
 * Worker body for a queued GET started by MapGetStarter: it reads the settings from the starter
 * and runs HttpManage.doGetRequest on the pool thread.
 */
package com.elrirel.network;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.Callable;

public class MapGetCallable implements Callable<Integer> {
    public final MapGetStarter starter;
    public final RequestTask task;
    public MapGetCallable(MapGetStarter starter, RequestTask task)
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
        Map params = starter.params;
        boolean encrypt = starter.encrypt;
        Type type = starter.type;
        // No result callback is passed, so the outcome reaches callers only through the task. The
        // returned 0 carries no status.
        manage.doGetRequest(task, url, key, params, encrypt, type, null);
        return 0;
    }
}
