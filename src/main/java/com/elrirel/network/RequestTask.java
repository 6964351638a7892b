/*
 * Tracks one network request stored under a key in a shared map that is held only weakly, relays
 * its outcome and progress to registered callbacks, and supports cancellation and idle expiry.
 * fail and finishWithResult remove the key and, while holding the map's lock, set finished, so
 * only the first outcome reaches listeners; later calls still remove the key but notify nobody.
 * Errors are delivered on the TaskRunner executor, successes through TaskRunner.post and progress
 * through TaskRunner.postAsync. Cancelling fires the current CancelFlag and cancels the future but
 * leaves finished unset.
 */
package com.elrirel.network;

import callback.ResultCallback;
import app.discovery.Task;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.TaskRunner;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

public class RequestTask implements Task {
    public final int timeoutSeconds;
    /**
     * Held weakly; once the map is collected, getContainer throws IllegalStateException, so fail
     * and finishWithResult throw too.
     */
    public final WeakReference<Map<String, RequestTask>> containerRef;
    public final String key;
    public final ResultCallback<RequestTask> pool;
    public int attempts = 0;
    public long startTime;


    public long lastAccessTime;
    public long progressTotal;

    /**
     * Replaced on every cancel, so work still holding the old flag sees the cancellation while
     * later work starts with a fresh, uncancelled one.
     */
    public CancelFlag taskData = new CancelFlag();

    public int retryCount;
    public boolean finished = false;
    public Future future;

    public RequestTask(Map<String, RequestTask> container, String key, int timeoutSeconds, ResultCallback<RequestTask> pool) {
        this.pool=pool;
        this.timeoutSeconds = timeoutSeconds;
        this.key = key;
        this.containerRef = new WeakReference<>(container);
    }
    @Override
    public void cancel() {
        cancel(true);
    }

    /** Task.execute on a request cancels it, telling its listeners. */
    @Override
    public void execute() {
        cancel();
    }
    /**
     * Passing false skips the UserCancel callbacks. finished is not set here, so a later fail or
     * succeed still notifies listeners.
     */
    public void cancel(boolean notifyUser) {
        taskData.cancel();
        taskData = new CancelFlag();
        if (future != null) {
            future.cancel(true);
            future = null;
        }
        if (notifyUser) {
            notifyUserCancel();
        }
    }

    public void notifyUserCancel() {
        // Each listener's onError runs as its own executor task; unlike fail, exceptions thrown by
        // a listener are not caught here.
        if (listeners.size() > 0) {
            for (HttpManage.ProgressCallback c : listeners) {
                TaskRunner.executor().execute(new Runnable() {
                    @Override
                    public void run() {
                        c.onError(HttpManage.eTYNetworkStatus.UserCancel, new Exception("User cancel"));
                    }
                });
            }
        }
    }

    public void fail(final HttpManage.eTYNetworkStatus status, final Exception error) {
        Map<String, RequestTask> container = getContainer();
        // Locking the map makes the removal and the finished check atomic with respect to other
        // code that synchronizes on the same map.
        synchronized (container) {
            container.remove(key);
            if (!finished) {
                finished = true;
                for (final HttpManage.ProgressCallback c : listeners) {
                    TaskRunner.executor().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                c.onError(status, error);
                            } catch (Exception e) {
                                LogUtil.error("ReqTask", "onFail exception:%s ", e);
                            }
                        }
                    });

                }
            }
        }
    }

    public <T> void succeed(final T result) {
        finishWithResult(result, null);
    }

    public <T> void finishWithResult(final T result, final String fileName) {
        Map<String, RequestTask> container = getContainer();
        synchronized (container) {
            container.remove(key);
            if (!finished) {
                finished = true;
                for (final HttpManage.ProgressCallback c : listeners) {
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                 // A DownloadCallback receives the result cast to String; a
                                 // non-String result throws ClassCastException, which is caught
                                 // and logged below.
                                 if (c instanceof HttpManage.DownloadCallback) {
                                    ((HttpManage.DownloadCallback) c).onComplete(key, (String) result, fileName);
                                } else {
                                    c.onSuccess(result);
                                }
                            } catch (Exception e) {
                                LogUtil.error("ReqTask", "onFail exception:%s ", e);
                            }
                        }
                    });

                }
            }
        }

    }

    /**
     * Copy-on-write lets the callback loops iterate over a snapshot while listeners are added
     * concurrently.
     */
    public CopyOnWriteArrayList<HttpManage.ProgressCallback> listeners = new CopyOnWriteArrayList<>();

    public void onProgress(final long total, final long progress) {
        updateAccessTime();
        TaskRunner.postAsync(new Runnable() {
            @Override
            public void run() {
                for (HttpManage.ProgressCallback l : listeners) {
                    // finished is read once per listener, so a completion that lands mid-loop
                    // stops the remaining listeners from getting this update.
                    if (finished) break;
                    if (l != null) {
                        l.onProgress3(key, progress, total);
                    }
                }
            }
        });
    }

    public Map<String, RequestTask> getContainer() {
        Map<String, RequestTask> container = containerRef.get();
        if (container != null) {
            return container;
        }
        throw new IllegalStateException("container is empty");
    }

    // A task that was never touched does not expire.
    public boolean isExpired() {
        if (lastAccessTime == 0)
            return false;

        // Integer division truncates: with a 30 s timeout, 31.5 s idle gives 31 > 30 and the task
        // is expired, while 30.9 s gives 30 and it is not.
        long elapsedSeconds = (System.currentTimeMillis() - lastAccessTime) / 1000;
        return elapsedSeconds > timeoutSeconds;
    }

    @Override
    public boolean isDone() {
        return finished;

    }

    /**
     * Cancels without UserCancel callbacks and marks the task finished, so later fail or succeed
     * calls remove the key but notify nobody.
     */
    public void dispose() {
        cancel(false);
        finished=true;

    }

    /**
     * The access time is set immediately and again inside the posted runnable just before
     * pool.onResult, so the pool sees a time no older than its own callback.
     */
    public void touch() {
          lastAccessTime = System.currentTimeMillis();
          TaskRunner.post(new Runnable() {
              @Override
              public void run() {
                  lastAccessTime = System.currentTimeMillis();
                  pool.onResult(RequestTask.this);

              }
          });
      }

    public void updateAccessTime() {
        lastAccessTime = System.currentTimeMillis();
    }

}
