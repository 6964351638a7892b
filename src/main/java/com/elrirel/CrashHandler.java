/*
 * Catches uncaught exceptions and logs each throwable first. It then swallows InternalError,
 * RuntimeExceptions whose message mentions a recycled bitmap, and any throwable whose message
 * mentions SharedPreferences, so the default handler never sees them. Any other throwable stops
 * logcat capture, closes every key-value store and goes to the handler that was the default when
 * this class was loaded.
 */
package com.elrirel;

import androidx.annotation.NonNull;

import app.lorrelin.KeyValueStore;
import com.global.LogcatHelper;
import com.elrirel.utils.AppLog;

/**
 * 处理未捕获的异常，部分可忽略的错误在这里吞掉，其余的交给默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler{
    public static Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    @Override
    public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        AppLog.errorWithThrowable("CustomUnhandlerExHandler", e);
        if(e instanceof InternalError)
        {
            return;
        }
        if(e instanceof RuntimeException)
        {
            if(e.getMessage() != null && e.getMessage().contains("use a recycled bitmap"))
            {
                return;
            }
        }
        if(e.getMessage() != null && e.getMessage().contains("android.content.SharedPreferences"))
        {
            return;
        }
        LogcatHelper helper = LogcatHelper.getInstance();
        if(helper != null)
        {
            helper.stopLogging();
        }
        KeyValueStore.closeAll();
        defaultHandler.uncaughtException(t, e);
    }

}
