/*
 * Captures the executor, router, derived task key, query map, encryption flag and reply type of a
 * GET built by requestMapGet. Once the request is started, the work is queued as a MapGetCallable
 * on the chosen executor.
 */
package com.elrirel.network;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import callback.ResultCallback;

/**
 * Performance get request
 */
public class MapGetStarter implements ResultCallback<RequestTask>{
    public final ThreadPoolExecutor executor;
    public final String url;
    public final Map params;
    public final HttpManage manage;
    public final String key;
    public final boolean encrypt;
    public final Type type;

    public MapGetStarter(HttpManage manage,ThreadPoolExecutor executor, String url, String key, Map params, boolean encrypt, Type type, HttpManage.ResultCallback resultCallback){
        this.manage = manage;
        this.executor = executor;
        this.url = url;
        this.params = params;
        this.key = key;
        this.encrypt = encrypt;
        this.type = type;
    }

    @Override
    public void onResult(final RequestTask task) {
        // The future is kept on the task so that the queued or running GET can be cancelled later.
        task.future = executor.submit(new MapGetCallable(this,task));
    }
}
