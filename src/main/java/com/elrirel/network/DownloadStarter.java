/*
 * Holds the url, target path, cancel checker and owning HttpManage for one download. When the
 * request is started through submitRequest, it queues a DownloadCallable on the manager's
 * four-thread download pool.
 */
package com.elrirel.network;

import cancel.CancelChecker;

import com.elrirel.utils.CompositeCancelToken;
import com.elrirel.utils.ListUtils;

import callback.ResultCallback;

/**
 * download from web
 */
public class DownloadStarter implements ResultCallback<RequestTask>{
    public final String url;
    public final String savePath;
    public final HttpManage manage;
    public final CancelChecker cancelChecker;

    public DownloadStarter(HttpManage manage, CancelChecker cancelChecker, String url, String savePath){
        this.manage = manage;
        this.cancelChecker = cancelChecker;
        this.url = url;
        this.savePath = savePath;
    }

    @Override
    public void onResult(final RequestTask task) {
       // The token is built from both the task's data and the caller's checker. The stored future
       // is what a Future.cancel(true) through cancelTask would interrupt.
       final  CompositeCancelToken token = new CompositeCancelToken(ListUtils.asList(new CancelChecker[]{task.taskData,cancelChecker}));
        task.future = manage.downloadExecutor.submit(new DownloadCallable(this,token,task));
    }
}
