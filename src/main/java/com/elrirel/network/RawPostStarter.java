/*
 * Captures everything one POST needs: executor, router, task key, body object, query params,
 * progress callback, encryption flag and reply type. Once HttpManage.submitRequest starts the
 * request, the work is queued as a RawPostCallable.
 */
package com.elrirel.network;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import callback.ResultCallback;

/**
 * Starts a raw post request on the executor
 */
public class RawPostStarter implements ResultCallback<RequestTask> {
    public final ThreadPoolExecutor executor;
    public final String url;
    public final Object payload;
    public final HttpManage manage;
    /**
     * Receives urlParams from requestRawPost. It is appended to the url.
     */
    public final HashMap urlParams;
    /**
     * Key under which the request was registered, also passed on to doPostRequest.
     */
    public final String key;
    public final HttpManage.ProgressCallback progressCallback;
    public final boolean encrypto;
    public final Type type;

    public RawPostStarter(HttpManage manage, ThreadPoolExecutor executor, String url, String key, Object payload, HashMap urlParams, HttpManage.ProgressCallback progressCallback, boolean encrypt, Type type, HttpManage.ResultCallback resultCallback) {
        this.manage = manage;
        this.executor = executor;
        this.url = url;
        this.payload = payload;
        this.urlParams = urlParams;
        this.key = key;
        this.progressCallback = progressCallback;
        this.encrypto = encrypt;
        this.type = type;
    }

    @Override
    public void onResult(final RequestTask task) {
        // The future is kept on the task so that the queued or running POST can be cancelled
        // later.
        task.future = executor.submit(new RawPostCallable(this, task));
    }
}
