/*
 * Runs requests on a looper's thread and returns each outcome either to a caller's callback or to
 * a thread blocked waiting for it. Both send methods put a Request2 in a Message and attach a
 * pooled PendingResult as its callback. handleMessage calls the subclass's process, reports
 * success or failure to that result, then calls finish. Blocking sends are recorded in
 * pendingMessages with a cancel flag, which cancel sets and handleMessage reads.
 */
package app.editor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.airbnb.lottie.model.MutablePair;
import com.facebook.common.internal.Preconditions;
import com.elrirel.utils.AppLog;

import androidx.core.util.Pools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BlockingHandler extends Handler {
    /**
     * True until the first handled message, which runs onStart once and clears it.
     */
    public boolean initialized = true;
    
    public static final String TAG = "a";
    
    /**
     * Holds only messages from sendAndWait. Each value is the send time in milliseconds plus the
     * cancel flag. Always lock on this map.
     */
    public Map<Message, MutablePair<Long, Boolean>> pendingMessages = new HashMap<>();
    
    /**
     * Keeps at most three released results for reuse; acquireResult allocates a new one when the
     * pool is empty.
     */
    public Pools.SynchronizedPool<PendingResult> resultPool = new Pools.SynchronizedPool<>(3);
    
    /**
     * Marks each still-queued blocking message with this what as canceled, so handleMessage
     * reports "user cancel" instead of processing it. Async sends are not recorded and cannot be
     * canceled this way.
     */
    public void cancel(int what) {
        synchronized (pendingMessages) {
            for (Map.Entry<Message, MutablePair<Long, Boolean>> entry : pendingMessages.entrySet()) {
                if (entry.getKey().what == what) {
                    entry.getValue().second = true;
                }
            }
        }
    }
    
    public PendingResult acquireResult() {
        PendingResult result = resultPool.acquire();
        if (result == null) {
            result = new PendingResult();
        }
        return result;
    }
    
    public void releaseResult(PendingResult result) {
        result.reset();
        resultPool.release(result);
    }
    
    public void onStart() {
    
    }
    
    public BlockingHandler(Looper mainLooper) {
        super(mainLooper);
    }
    
    /**
     * The outcome is forwarded to callback on the handler thread; nothing is awaited here.
     */
    public <T extends Request2> void sendAsync(final int what, T body, ResultCallback callback) throws Exception {
        Message message1 = Message.obtain();
        PendingResult result = acquireResult();
        result.callback = callback;
        message1.obj = body;
        body.callback = result;
        message1.what = what;
        sendMessage(message1);
    }
    
    /**
     * Blocks until handleMessage has run for this message, then returns process's value or throws
     * its error. Calling it on this handler's own looper thread would wait forever, since the
     * message can only be handled there.
     */
    public <T extends Request2> Object sendAndWait(final int what, T body) throws Exception {
        Message message1 = Message.obtain();
        PendingResult result = acquireResult();
        try {
            message1.obj = body;
            body.callback = result;
            message1.what = what;
            synchronized (pendingMessages) {
                pendingMessages.put(message1, new MutablePair<>(System.currentTimeMillis(), false));
            }
            sendMessage(message1);
            try {
                // If waiting is interrupted, the error is logged and rethrown to the caller.
                result.await();
            } catch (Exception e) {
            	AppLog.errorWithThrowable(TAG, e);
            	throw e;
            }
            
            Exception ex;
            if ((ex = result.error) != null) {
            	AppLog.error(TAG, "message:%d", what);
            	AppLog.errorWithThrowable(TAG, ex);
                throw ex;
            }
            
            return result.result;
        } finally {
            // The result goes back to the pool after its value has been read, so the same object
            // must not be used afterwards; one still awaited by the handler is not pooled.
            if (result.done.get()) {
                releaseResult(result);
            }
        }
    }
    
    public abstract void finish(Request2 body);
    
    public abstract Object process(int what, Request2 body);
    
    @Override
    public void handleMessage(final Message message) {
        boolean canceled = false;
        synchronized (pendingMessages) {
            // Async messages find no entry here, so for them canceled stays false.
            MutablePair<Long, Boolean> w = pendingMessages.remove(message);
            if (w != null) {
                canceled = w.second;
                long consume = System.currentTimeMillis() - w.first;
                // Logs queue delays above 10 ms; for example, a message sent at 1000 and handled
                // at 1015 logs 15.
                if (consume > 10) {
                    AppLog.error(TAG, "msg:%d,wait consumed:%d", message.what, consume);
                }
            }
        }
        
        if (initialized) {
        	onStart();
        	initialized = false;
		}
        
        final int what = message.what;
        final Request2 body = (Request2) message.obj;
        try {
            if (!canceled) {
                final Object result = process(what, body);
                body.callback.onSuccess(result);
            } else {
                body.callback.onError(new Exception("user cancel"));
            }
        } catch (Exception e) {
            // Exceptions from process or from the success callback reach onError through fail.
            body.fail(e);
        }
        
        finish(body);
    }
    
    public static class Request2 {
        public ResultCallback callback;
        
        public void fail(Exception exception) {
            // Throws IllegalArgumentException when no callback is attached.
            Preconditions.checkArgument(callback != null, "retaction is null");
            callback.onError(exception);
        }
    }
    
    /**
     * With callback set it only forwards. Otherwise it stores the result or error for a blocked
     * sendAndWait to read after await.
     */
    public class PendingResult implements ResultCallback {
        public Exception error;
        public Object result;
        public ResultCallback callback;
        
        public AtomicBoolean done = new AtomicBoolean(false);
        
        public void onError(Exception exception) {
            if (callback != null) {
                callback.onError(exception);
            } else {
                error = exception;
            }
            
            // done is set and waiters are woken under the same monitor that await checks. This
            // keeps a notification from slipping in between the check and the wait.
            synchronized (this) {
                done.set(true);
                this.notifyAll();
            }
        }
        
        public void onSuccess(Object result) {
            if (callback != null) {
                callback.onSuccess(result);
            } else {
                this.result = result;
            }
            
            synchronized (this) {
                done.set(true);
                this.notifyAll();
            }
        }
        
        /**
         * Clears all state before the object goes back to the pool.
         */
        public void reset() {
            done.set(false);
            callback = null;
            error = null;
            result = null;
        }
        
        public void await() throws InterruptedException {
            synchronized (this) {
                // The loop repeats the check after spurious wakeups and returns at once if the
                // result is already done.
                while (!done.get()) {
                    wait();
                }
            }
        }
    }
    
    public interface ResultCallback {
        void onError(Exception exception);
        
        void onSuccess(Object result);
    }
}
