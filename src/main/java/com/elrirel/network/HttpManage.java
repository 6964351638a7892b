/*
 * Central HTTP layer of the app. A static shared instance owns the OkHttp client, three fixed-size
 * thread pools, a small cache of raw replies and the request registry. Each public API call builds
 * its query map, a task key and a starter, and hands them to the registry through submitRequest.
 * The starter then submits a callable that runs doGetRequest, doPostRequest or downloadFile on a
 * pool thread, and these report back through RequestTask.succeed or fail. init must run before any
 * request, because the client, executors and device fields are created there.
 */
package com.elrirel.network;

import cancel.CancelChecker;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;


import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.elrirel.AppBootstrap;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyEmojiSearchResult;
import com.elrirel.data.MyEmojiSettingsResult;
import com.elrirel.data.MyHttpResList;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.QiNiuUploadUrlItem;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.data.UploadInputInfo;
import com.elrirel.mode.UserSessionManager;
import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.LifoBlockingDeque;
import com.elrirel.utils.ThreadUtils;

import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.language.LocaleHelper;
import app.provider2.UserLoginProvider;
import app.discovery.Task;
import app.editor.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import kotlin.NotImplementedError;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class HttpManage {
    /**
     * Outcome codes carried by task failures and callbacks. The ordinal of UserCancel (17) is used
     * as the httpCode of the cancel exception in downloadFile, so reordering the constants changes
     * that code.
     */
    public enum eTYNetworkStatus {
        Ok,
        Fail,
        NeedRegister,
        FailRegister,
        NeedLogin,
        FailLogin,
        ServerTimeout,
        InternalError,
        NetworkOff,
        ParseFailed,
        UploadFailed,
        FailedMoveFile,
        UploadAuthExpired,
        EmptyUploadFile,
        ServerReturnErrorCode,
        NeedInitNetwork,
        NotFound,
        UserCancel,
        NeedSyncDeviceTime,
        NetWorkError,
        RetryLater;
        /**
         * Returns a new array of all 21 constants in declaration order, the same content as
         * values().
         */
        public static eTYNetworkStatus[] getAll(){
            return new eTYNetworkStatus[]{Ok,Fail,NeedRegister,FailRegister,NeedLogin,
                    FailLogin,ServerTimeout,InternalError,NetworkOff,ParseFailed,UploadFailed,
                    FailedMoveFile,UploadAuthExpired,EmptyUploadFile,ServerReturnErrorCode,
                    NeedInitNetwork,NotFound,UserCancel,NeedSyncDeviceTime,NetWorkError,RetryLater};
        }
    };

    /**
     * httpCode usually holds a real HTTP status. downloadFile also stores the UserCancel ordinal
     * here to abort a transfer.
     */
    public static class MyHttpStatusException extends Exception{
        public int httpCode = 0;

        public MyHttpStatusException(int httpCode) {
            super("Server return error code");
            this.httpCode = httpCode;
        }

        public MyHttpStatusException(int httpCode, String msg) {
            super(msg);
            this.httpCode = httpCode;
        }

        @Override
        public String toString() {
            return "MyHttpStatusException{" +
                    "httpCode=" + httpCode +
                    ",msg=" + getMessage()+
                    '}';
        }
    }

    public interface ProgressCallback<T> {
        public void onProgress3(String key, long progress, long total);
        public void onError(eTYNetworkStatus status, Exception ex);
        public void onSuccess(T data);
    }

    public interface ResultCallback<TResult> {
        void onSuccess(TResult extra);
        void onFailure(eTYNetworkStatus errorCode);
    }

    public interface KeyedJsonCallback<T> {
        void onSuccess(T data, String cachedResponse);

        void onFail(TYJsonStatusRes status);
    }

    public interface JsonCallback<T> {
        void onSuccess(T data);

        void onFail(TYJsonStatusRes status);
    }

    /**
     * Calling onSuccess on a download callback throws NotImplementedError. Subclasses supply
     * onComplete, with the url, saved path and file name, instead.
     */
    public static abstract class DownloadCallback implements ProgressCallback<String> {
        public String savePath;
        public DownloadCallback(String savePath){
            this.savePath = savePath;
        }

        @Override
        public void onSuccess(String data) {
            throw new NotImplementedError("should not be here for download");
        }

        public abstract void  onComplete(String url,String saveFilePath, String fileName);
    }

    /**
     * Null until init or initAppContext has been given a non-null context.
     */
    public Context getContext() {
        return appContext;
    }

    public <T extends TYJsonStatusRes> Task getJson(final String url, final Type type, final JsonCallback<T> callback) {
        return getJsonWithParams(url, null, type, callback);
    }

    /**
     * The task key is the url followed by each param as key:value with no separator. For example,
     * url api/a with {id=5} gives api/aid:5. Pair order follows the HashMap, and null params
     * become an empty map. The key is computed before addCommonParams fills this same map during
     * the request.
     */
    public <T extends TYJsonStatusRes> Task getJsonWithParams(final String url, Map<String, String> params, final Type type, final JsonCallback<T> callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        final String taskKey = url + builder.toString();

        // Both outcomes are posted to the main thread before the caller's callback runs. A parsed
        // reply whose isOk is false is still delivered, as a failure carrying the server's own
        // status object.
        ProgressCallback<T> callbackAdapter = new ProgressCallback<T>() {
            @Override
            public void onProgress3(String url, long progress, long total) {

            }

            @Override
            public void onError(final eTYNetworkStatus status, final Exception ex) {
                AppLog.errorWithThrowable(TAG, ex);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFail(TYJsonStatusRes.fromeTYNetworkStatus(status));
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final T data) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data.isOk()) {
                            callback.onSuccess(data);
                        } else {
                            AppLog.error(TAG, data.toString());
                            callback.onFail(data);
                        }
                    }
                });
            }
        };
        return requestGet(requestExecutor, url, taskKey, params, callbackAdapter, true, type, null);
    }

    /**
     * Uses the same key scheme as getJsonWithParams, but the callbacks run on whatever thread the
     * task reports on. Success also hands over the raw reply that fetchJson cached under the url.
     * fetchJson caches only when encryption is on, as it is here.
     */
    public <T extends TYJsonStatusRes> Task getKeyedJson(final String url, Map<String, String> params, final Type type, final KeyedJsonCallback<T> callback) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        final String taskKey = url + builder.toString();

        ProgressCallback<T> callbackAdapter = new ProgressCallback<T>() {
            @Override
            public void onProgress3(String url, long progress, long total) {

            }

            @Override
            public void onError(final eTYNetworkStatus status, final Exception ex) {
                AppLog.errorWithThrowable(TAG, ex);
                if (callback != null) {
                    callback.onFail(TYJsonStatusRes.fromeTYNetworkStatus(status));
                }
            }

            @Override
            public void onSuccess(final T data) {
                if (data.isOk()) {
                    callback.onSuccess(data, getCachedResponse(url));
                } else {
                    AppLog.error(TAG, data.toString());
                    callback.onFail(data);
                }
            }
        };
        return requestGet(requestExecutor, url, taskKey, params, callbackAdapter, true, type, null);
    }

    //获取七牛token
    public Task fetchUploadUrls(List<UploadInputInfo> uploadFiles, ProgressCallback<List<QiNiuUploadUrlItem>> callBackAdapter) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        Type type = new TypeToken<List<QiNiuUploadUrlItem>>() {
        }.getType();
        String router = "api/res/qiniutoken2";
        // Appending the current time means calls made in different milliseconds never share a task
        // key.
        String taskKey = router + System.currentTimeMillis();
        // The upload list becomes the POST body, serialized by postJson with encryption on.
        return requestRawPost(requestExecutor, router, taskKey, uploadFiles, urlParams, callBackAdapter, true, type, null);
    }

    public String buildUrl(String relative, Map<String, String> params) {
        String url = relative;
        Map<String, String> standParams = addCommonParams(params);
        if (standParams != null && standParams.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String key : standParams.keySet()) {
                if (builder.length() > 0) {
                    builder.append(String.format("&%s=%s", key, Uri.encode(standParams.get(key))));
                } else {
                    builder.append(String.format("%s=%s", key, Uri.encode(standParams.get(key))));
                }
            }
            if (builder.length() > 0) {
                url = String.format("%s?%s", url, builder.toString());
            }
        }
        return url;
    }


    /**
     * Only a Future is acted on, and cancel(true) interrupts a running worker. Any other object is
     * ignored.
     */
    public void cancelTask(Object taskObj) {
        if ((taskObj != null) && (taskObj instanceof Future)) {
            Future future = (Future) taskObj;
            future.cancel(true);
        }
    }

    /**
     * Keeps the application context of the first non-null context given. Later calls do nothing
     * once it is set.
     */
    public void initAppContext(Context context) {
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            }
        }
    }

    public void init(Context context) {
        initAppContext(context);

        // MODERN_TLS, COMPATIBLE_TLS and CLEARTEXT together let the client reach both https and
        // plain http hosts.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        // A connection must open within 10 s, and reads and writes may each stall for up to 40 s.
        httpClient = builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        appChannel = LocaleHelper.getCurrentAppLocale(context);
        deviceInfo = "adr " + Build.DEVICE + " " + Build.MODEL + " " + Build.VERSION.SDK_INT;
        deviceId = DeviceUtils.getDeviceId(context);
        // Core and maximum sizes are equal, so the pools are fixed at 10, 2 and 4 threads and
        // extra work waits in the queue. The one-minute keep-alive does not apply to core threads.
        // requestExecutor queues through LifoBlockingDeque, and the other two use
        // LinkedBlockingDeque.
        requestExecutor = new ThreadPoolExecutor(threadCountMain, threadCountMain, 1, TimeUnit.MINUTES, new LifoBlockingDeque<java.lang.Runnable>());
        emojiExecutor = new ThreadPoolExecutor(threadCountSecondary, threadCountSecondary, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<java.lang.Runnable>());
        downloadExecutor = new ThreadPoolExecutor(threadCountDownload, threadCountDownload, 1, TimeUnit.MINUTES, new LinkedBlockingDeque<java.lang.Runnable>());
    }


    /**
     * Runs one GET on the calling thread and settles the task. A non-null parsed reply succeeds
     * it. A null reply fails it with RetryLater, while the optional callback hears ParseFailed.
     * The elapsed time is recorded under the task key whether or not the reply parsed.
     */
    public <T, TResult> void doGetRequest(final RequestTask task, final String url, final String key, final Map<String, String> params, boolean encrypt, Type persistDataClass, ResultCallback<TResult> callback) {
        try {
            long start = System.currentTimeMillis();

            task.updateAccessTime();
            Object result = getDataFrom(url, params, encrypt, persistDataClass);
            long duration = System.currentTimeMillis() - start;
            AnalyticsTracker2.INSTANCE.recordNetworkDuration(key, duration);
            if (result != null) {
                task.succeed(result);
                if (callback != null) {
                    callback.onSuccess((TResult) result);
                }
            } else {
                task.fail(eTYNetworkStatus.RetryLater, new Exception("Server is busying,please retry later"));
                if (callback!=null){
                    callback.onFailure(eTYNetworkStatus.ParseFailed);
                }
            }
        } catch (MyHttpStatusException ex) {
            // A 401 reloads the session and fetches user info, and LoginRetryCallback reruns this
            // GET on success. retryCount is tested before it increments, so counts 0, 1 and 2
            // allow three re-login rounds. The fourth 401 goes to handleHttpError as NeedLogin.
            // The callback is not told about a re-login round.
            if (ex.httpCode == 401 && task.retryCount++ < 3) {
                AppLog.error(TAG, "401 need login");
                getUserLogin().loadSession();
                getUserLogin().fetchUserInfo(new LoginRetryCallback( this,  task,  url,  key,  params,  encrypt,  persistDataClass,  callback));
            } else {
                AnalyticsTracker2.INSTANCE.recordNetworkError(key);
                handleHttpError(task, ex);
                if (callback != null) {
                    callback.onFailure(eTYNetworkStatus.ServerReturnErrorCode);
                }
            }
        } catch (ConnectException cex) {
            if (!DeviceUtils.isNetworkAvailable(getContext())) {
                task.fail(eTYNetworkStatus.NetworkOff, new Exception("Network off"));
            } else {
                AnalyticsTracker2.INSTANCE.recordNetworkError(key);
                MySetting.getInstance().resetEmojiServer(getUserLogin().getUserId());
                task.fail(eTYNetworkStatus.Fail, cex);
            }
            // The optional callback hears Fail in both branches, even when the task itself got
            // NetworkOff.
            if (callback != null) {
                callback.onFailure(eTYNetworkStatus.Fail);
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "doGetHttpReqForAutoLogin,key:%s", key);
            AppLog.errorWithThrowable(TAG, ex);
            if (!DeviceUtils.isNetworkAvailable(getContext())) {
                task.fail(eTYNetworkStatus.NetworkOff, new Exception("Network off"));
            } else {
                task.fail(eTYNetworkStatus.Fail, ex);
            }
            if (callback != null) {
                callback.onFailure(eTYNetworkStatus.Fail);
            }
        }
    }

    public <T, TResult> Task requestGet(final ThreadPoolExecutor exector, final String url, final String key, final Map<String, String> params, final ProgressCallback<TResult> progressCallback, final boolean encrypto, final Type persistDataClass, final ResultCallback<TResult> callback) {
        // The url is a router relative to the base url that getBaseUrl picks. The key decides
        // which registry entry the GetStarter is registered under.
        return submitRequest(key,progressCallback,new GetStarter(this,exector, url,  key,  params,  encrypto,  persistDataClass,  callback) );
    }

    /**
     * Builds the key the same way as getJsonWithParams, url then key:value pairs, so every
     * distinct param set, stamp included, gets its own key. A null map yields just the url.
     */
    public <T, TResult> Task requestMapGet(final ThreadPoolExecutor exector, final String url,  final Map<String, String> params, final ProgressCallback<TResult> progressCallback, final boolean encrypto, final Type persistDataClass, final ResultCallback<TResult> callback) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.append(String.format("%s:%s", entry.getKey(), entry.getValue()));
            }
        }
        final String key = url + builder.toString();
        return submitRequest(key,progressCallback,new MapGetStarter(this,exector, url,  key,  params,  encrypto,  persistDataClass,  callback) );
    }


    /**
     * A url that matches isWhiteListUrl gets an asynchronous NotFound on the main thread and no
     * task, so callers must handle a null return. Otherwise the url itself is the task key.
     */
    public Task downloadToFile(final String url, CancelChecker checker, String localSaveFullName, final DownloadCallback callback) {
        if (isWhiteListUrl(url)) {
            if (callback != null) {
                ThreadUtils.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(HttpManage.eTYNetworkStatus.NotFound, new Exception("invalid url:" + url));
                    }
                });
            }
            return null;
        }
        return submitRequest(url,  callback, new DownloadStarter(this,checker,  url,  localSaveFullName));
    }

    public RequestTask submitRequest(String key, ProgressCallback progressCallback, callback.ResultCallback<RequestTask> onStartNew){
        // The registry receives the starter as its start callback. Each starter shown queues its
        // callable from onResult with the task it is given.
        RequestTask task =  requestManager.getOrCreateRequest(key, progressCallback, 1000, onStartNew);
        return task;
    }
    public boolean isWhiteListUrl(String url) {
        if (url == null) return false;
        for (String ignore : whiteListUrls) {
            if (TextUtils.equals(ignore, url)) {
                return true;
            } else if (url.contains(ignore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Byte counter shared between the read loop and the progress timer thread in downloadFile.
     */
    public class DownloadProgress {
        public long downloaded = 0;
    }


    /**
     * download result code
     */
    public Pair<eTYNetworkStatus, String> downloadFile(CancelChecker cancelChecker, RequestTask requestTask, String url, String savePath) {
        // Streams the url into savePath.tmp and renames it to savePath when done. It returns the
        // status and the file name from Content-Disposition, or an empty name if none was read.
        // Failures are reported through the status, not thrown. A .tmp left by an earlier attempt
        // is resumed with a Range request.
        eTYNetworkStatus status = eTYNetworkStatus.Ok;
        String filename = "";
        BufferedSink tmpFileWriter = null;
        try {
            long initialFileSize = 0;
            File tmpFile = new File(savePath + ".tmp");
            Request request;
            if (!tmpFile.exists()) {
                tmpFileWriter = Okio.buffer(Okio.sink(tmpFile));
                request = new Request.Builder().url(url).build();
            } else {
                // With 1000 bytes already on disk, the request carries bytes=1000- and new data is
                // appended to the file.
                initialFileSize = tmpFile.length();
                tmpFileWriter = Okio.buffer(Okio.appendingSink(tmpFile));
                // resume from the end of the partial file
                String range = String.format("bytes=%d-", initialFileSize);
                request = new Request.Builder().url(url)
                        .header("Range", range)
                        .build();
            }
            Response response = httpClient.newCall(request).execute();
            try {
                if (!response.isSuccessful()) {
                    switch (response.code()) {
                        // 404 and 503 both map to NotFound and return at once. The finally blocks
                        // still close the response and the writer.
                        case 404:
                        case 503:
                            status = eTYNetworkStatus.NotFound;
                            return new Pair<eTYNetworkStatus, String>(status, filename);
                        // 416 deletes the partial file so that the next attempt starts from byte
                        // zero, then reports ServerReturnErrorCode.
                        case 416:
                            // the partial file does not fit the range any more, drop it
                            if (tmpFile.exists())
                                tmpFile.delete();
                            throw new MyHttpStatusException(response.code(),response.message()+",url:"+url);
                        default:
                            throw new MyHttpStatusException(response.code(),response.message()+",url:"+url);
                    }
                }
                filename = parseContentDispositionName(response);
                if (initialFileSize > 0 && response.code() != 206) {
                    // the server sent the whole file instead of the rest, so start the tmp file again
                    tmpFileWriter.close();
                    tmpFileWriter = Okio.buffer(Okio.sink(tmpFile));
                    initialFileSize = 0;
                }
                ResponseBody responseBody = response.body();
                // totalLen counts the whole file: 1000 bytes on disk plus a 206 body of 4000 gives
                // 5000. OkHttp gives -1 when the body length is unknown, so the total becomes
                // initialFileSize minus one.
                long totalLen = responseBody.contentLength() + initialFileSize;
                Source source = responseBody.source();
                // A cancel is signalled by a MyHttpStatusException carrying the UserCancel
                // ordinal. The catch below turns it into ServerReturnErrorCode, and
                // DownloadCallable then finds the cancelled token.
                if (cancelChecker.isCancelled()) {
                    throw new MyHttpStatusException(eTYNetworkStatus.UserCancel.ordinal(), "user cancel");
                }
                final DownloadProgress progress = new DownloadProgress();
                progress.downloaded = initialFileSize;
                if (initialFileSize > 0)
                    requestTask.onProgress(totalLen, initialFileSize);
                Timer timer = new Timer();
                // The timer thread fires every 500 ms after a 500 ms delay. It reports progress
                // only if the byte count has moved since its last report.
                timer.schedule(new TimerTask() {
                    long lastReported = 0;
                    @Override
                    public void run() {
                        if (lastReported!=progress.downloaded){
                            requestTask.onProgress(totalLen, progress.downloaded);
                            lastReported = progress.downloaded;
                        }
                    }
                }, 500,500);
                long readCount;
                try {
                    // Each read moves at most 4096 bytes into the writer's buffer, and the flush
                    // writes them to disk at once. The .tmp file thus holds everything received
                    // even if a later read fails.
                    while ((readCount = source.read(tmpFileWriter.buffer(), 4096)) != -1) {
                        progress.downloaded += readCount;
                        tmpFileWriter.flush();
                        if(cancelChecker.isCancelled()){
                            throw new MyHttpStatusException(eTYNetworkStatus.UserCancel.ordinal(), "user cancel");
                        }
                    }
                } finally {
                    // The timer is cancelled on every exit from the read loop, including exceptions.
                    timer.cancel();
                    timer.purge();
                }
                // A final report of total over total is sent even when no timer tick fired.
                requestTask.onProgress(totalLen, totalLen);
                tmpFileWriter.flush();
                tmpFileWriter.close();
                tmpFileWriter=null;
                // An empty .tmp file is treated as a failed download with status Fail instead of
                // being renamed. After an Ok status, DownloadCallable checks that savePath is
                // readable.
                if(tmpFile.length() > 0 ){
                    tmpFile.renameTo(new File(savePath));
                }else{
                    throw new Exception("File length is 0,so retry to download:"+url);
                }

            } finally {
                if (response != null) {
                    response.close();
                }
            }
        } catch (SSLHandshakeException shex) {
            String msg = shex.getMessage();
            // A certificate-validation failure with this message text maps to NeedSyncDeviceTime.
            // Any other handshake failure is NetWorkError.
            if (msg != null && msg.contains("Could not validate certificate:")) {
                status = eTYNetworkStatus.NeedSyncDeviceTime;
            } else {
                status = eTYNetworkStatus.NetWorkError;
            }
            AppLog.errorWithThrowable(TAG, shex);
        } catch (MyHttpStatusException se) {
            status = eTYNetworkStatus.ServerReturnErrorCode;
            AppLog.errorWithThrowable(TAG, se);
        } catch (Exception e) {
            status = eTYNetworkStatus.Fail;
            AppLog.errorWithThrowable(TAG, e);
        } finally {
            // Closes the writer on any path where it is still open. The .tmp file itself is kept
            // for a later resume.
            try {
                if (tmpFileWriter != null) {
                    tmpFileWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new Pair<eTYNetworkStatus, String>(status, filename);
    }

    /**
     * Maps an HTTP failure to a task status: 404 to NotFound, and 401 to NeedLogin plus a
     * NeedLogin event on EventBus. Otherwise it is NetworkOff when the device is offline, or
     * ServerReturnErrorCode with the code and message in the exception.
     */
    public void handleHttpError(RequestTask task, MyHttpStatusException ex) {
        AppLog.errorWithCause(TAG, ex, "HTTP request failed: httpCode=%d, errorMessage=%s", ex.httpCode, ex.getMessage());
        if (ex.httpCode == 404) {
            task.fail(eTYNetworkStatus.NotFound, new Exception("Not Exist"));
        } else if (ex.httpCode == 401) {
            task.fail(eTYNetworkStatus.NeedLogin, new Exception("Need login"));
            EventBus.post("NeedLogin", null);
        } else if (!DeviceUtils.isNetworkAvailable(getContext())) {
            task.fail(eTYNetworkStatus.NetworkOff, new Exception("Network off"));
        } else {
            task.fail(eTYNetworkStatus.ServerReturnErrorCode, new Exception("Http return error, code:" + ex.httpCode + ",msg:" + ex.getMessage()));
        }
    }

    /**
     * Picks the base url from the router, then calls fetchJson. HTTP status errors, socket
     * timeouts and connect failures are rethrown at once, the last two after stamping
     * lastTimeoutTime. Any other exception waits 1 s and is retried once: the first failure makes
     * retry 1 and loops, and the second makes it 2 and throws. A success clears lastTimeoutTime.
     */
    public <TResult> TResult getDataFrom(String router, Map<String, String> params, boolean encrypto, Type persistDataClass) throws IOException, MyHttpStatusException, TimeoutException, Exception {
        String baseUrl = getBaseUrl(router);
        String relatedUrl = router;
        int retry = 0;
        while (true) {
            try {
                // The value 2 only matters to fetchJson's zero check, because fetchJson does not
                // count it down.
                TResult result = fetchJson(baseUrl, relatedUrl, params, encrypto, persistDataClass, 2);
                lastTimeoutTime = 0;
                return result;
            } catch (MyHttpStatusException e) {
                AppLog.error(TAG, "Failed to getDataFrom baseurl:%s ,relateurl:%s,", baseUrl, relatedUrl);
                throw e;
            } catch (SocketTimeoutException e) {
                lastTimeoutTime = System.currentTimeMillis();
                throw e;
            } catch (ConnectException clientEx) {
                lastTimeoutTime = System.currentTimeMillis();
                throw clientEx;
            } catch (Exception e) {
                AppLog.error(TAG, "Failed to getDataFrom baseurl:%s ,relateurl:%s,", baseUrl, relatedUrl);
                AppLog.errorWithThrowable(TAG, e);
                Thread.sleep(1000);
                if (++retry >= 2) {
                    throw e;
                }
            }
        }
    }

    /**
     * Emoji actions run on emojiExecutor, the two-thread pool, and key their tasks by resource id,
     * so actions on different resources get different keys.
     */
    public Task shareEmoji(String resId, String friendId, ProgressCallback<MyHttpReturnValue<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(2);
        urlParams.put("resid", resId);
        urlParams.put("to", friendId);
        Type type = new TypeToken<MyHttpReturnValue<MyEmojiItem>>() {}.getType();
        return requestGet(emojiExecutor, "api/emoji/share2", "emoji.share." + resId, urlParams, callback,true,type,null);
    }

    public Task setEmojiFavorite(String resId, boolean isFavorite, ProgressCallback<MyHttpReturnValue<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(2);
        urlParams.put("resid", resId);
        urlParams.put("isFavorite", isFavorite ? "true" : "false");
        Type type = new TypeToken<MyHttpReturnValue<MyEmojiItem>>() {}.getType();
        return requestGet(emojiExecutor, "api/emoji/favorte2", "emoji.favorte." + resId, urlParams, callback,true,type,null);
    }

    public Task setEmojiLike(String resId, boolean isLike, final ProgressCallback<MyHttpReturnValue<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(2);
        urlParams.put("resid", resId);
        urlParams.put("isLike", isLike ? "true" : "false");
        Type type = new TypeToken<MyHttpReturnValue<MyEmojiItem>>() {}.getType();
        return requestGet(emojiExecutor, "api/emoji/like2", "emoji.like." + resId, urlParams, callback,true,type,null);
    }

    public Task getEmojiHotList(String catalog, int from, int count, long stamp, ProgressCallback<MyHttpResList<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(5);
        urlParams.put("catagory", catalog);
        urlParams.put("tag", "");
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("from", String.format("%d", from));
        urlParams.put("count", String.format("%d", count));
        // The key omits stamp, so calls that differ only in stamp share a task key. For example,
        // catalog hot, from 0 and count 20 give emoji.hotlist2.hot.0.20.
        String taskKey = String.format("emoji.hotlist2.%s.%d.%d", catalog, from, count);

        Type type = new TypeToken<MyHttpResList<MyEmojiItem>>() {}.getType();
        return requestGet(requestExecutor, "api/emoji/hotlist2", taskKey, urlParams, callback,true,type,null);
    }

    public Task getStickerHotList(String catalog, int from, int count, long stamp, ProgressCallback<MyHttpResList<MyStickerItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(5);
        urlParams.put("catagory", catalog);
        urlParams.put("tag", "");
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("from", String.format("%d", from));
        urlParams.put("count", String.format("%d", count));
        String taskKey = String.format("sticker.hotlist2.%s.%d.%d", catalog, from, count);

        Type type = new TypeToken<MyHttpResList<MyStickerItem>>() {}.getType();
        return requestGet(requestExecutor, "api/sticker/hotlist2", taskKey, urlParams, callback, true, type, null);
    }

    public Task getStickerCategories(ProgressCallback<List<String>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("region", getUserLogin().getUserId());
        // The user id is sent as region and also ends the task key, so each user gets a separate
        // key.
        String taskKey = "sticker.catagories." + getUserLogin().getUserId();
        Type type = new TypeToken<List<String>>() {}.getType();
        return requestGet(requestExecutor, "api/sticker/catagories", taskKey, urlParams, callback, true, type, null);
    }

    public Task searchEmoji(String keyword, int performanceOnly,String preh, ProgressCallback<MyEmojiSearchResult> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("keyword", keyword);
        urlParams.put("includecata", String.format("%d", performanceOnly));
        urlParams.put("preh",preh==null?"":preh);
        Type type = new TypeToken<MyEmojiSearchResult>() {}.getType();

        // Any request registered under the fixed key api/emoji/search is cancelled before the new
        // search is submitted under that same key. A null preh is sent as an empty value.
        requestManager.cancelRequest("api/emoji/search");
        return requestGet(requestExecutor, "api/emoji/search", "api/emoji/search", urlParams, callback, true, type, null);
    }

    public Task getEmojiNewList(String catalog, int from, int count, long stamp, ProgressCallback<MyHttpResList<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(5);
        urlParams.put("catagory", catalog);
        urlParams.put("tag", "");
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("from", String.format("%d", from));
        urlParams.put("count", String.format("%d", count));
        String taskKey = String.format("emoji.newlist.%s.%d.%d", catalog, from, count);

        Type type = new TypeToken<MyHttpResList<MyEmojiItem>>() {}.getType();
        return requestGet(requestExecutor, "api/emoji/newlist", taskKey, urlParams, callback,true,type,null);
    }

    public Task getStickerNewList(String catalog, int from, int count, long stamp, final ProgressCallback<MyHttpResList<MyStickerItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(5);
        urlParams.put("catagory", catalog);
        urlParams.put("tag", "");
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("from", String.format("%d", from));
        urlParams.put("count", String.format("%d", count));

        Type type = new TypeToken<MyHttpResList<MyStickerItem>>() {}.getType();
        // Unlike getEmojiNewList, this goes through requestMapGet, so the key is built from the
        // router and every param, stamp included.
        return requestMapGet(requestExecutor, "api/sticker/newlist2", urlParams, callback,true,type,null);
    }

    public Task getEmojiSettings(long stamp, String cregion, ProgressCallback<MyEmojiSettingsResult> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(2);
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("cregion", cregion);
        Type type = new TypeToken<MyEmojiSettingsResult>() {}.getType();
        // With a fixed key, every settings request shares one key whatever its stamp or region.
        return requestGet(emojiExecutor, "api/emoji/setting", "emoji.setting", urlParams, callback,true,type,null);
    }

    public Task getFavoriteList(int from, int count, long stamp, ProgressCallback<MyHttpResList<MyEmojiItem>> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>(3);
        urlParams.put("stamp", String.format("%d", stamp));
        urlParams.put("from", String.format("%d", from));
        urlParams.put("count", String.format("%d", count));
        String taskKey = String.format("emoji.favoritelist.%d.%d", from, count);

        Type type = new TypeToken<MyHttpResList<MyEmojiItem>>() {}.getType();
        return requestGet(requestExecutor, "api/emoji/favoritelist", taskKey, urlParams, callback,true,type,null);
    }

    /**
     * Posts requestBody as JSON with encryption on, under the caller's key. The parsed reply goes
     * to callback.onSuccess without an isOk check, and errors become a TYJsonStatusRes. Callbacks
     * run on whatever thread the task reports on.
     */
    public <TResult, T> Task postRaw(final String router, final String taskKey, final T requestBody, final Type persistDataClass, final JsonCallback<TResult> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        ProgressCallback<TResult> progressCallback = new ProgressCallback<TResult>() {
            @Override
            public void onProgress3(String key, long progress, long total) {
            }

            @Override
            public void onError(eTYNetworkStatus status, Exception ex) {
                AppLog.errorWithCause(TAG, ex, "Raw POST failed: path=%s, status=%s", router, status);
                if (callback != null) {
                    callback.onFail(TYJsonStatusRes.fromeTYNetworkStatus(status));
                }
            }

            @Override
            public void onSuccess(TResult data) {
                callback.onSuccess(data);
            }
        };

        return requestRawPost(requestExecutor, router, taskKey, requestBody, urlParams, progressCallback, true, persistDataClass, null);
    }

    /**
     * The router doubles as the task key. A parsed reply whose isOk is false is delivered as a
     * failure carrying that reply.
     */
    public <TResult extends TYJsonStatusRes, T> Task postStatusJson(final String router, final T requestBody, final Type persistDataClass, final JsonCallback<TResult> callback) {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        ProgressCallback<TResult> progressCallback = new ProgressCallback<TResult>() {
            @Override
            public void onProgress3(String key, long progress, long total) {
            }

            @Override
            public void onError(eTYNetworkStatus status, Exception ex) {
                if (callback != null) {
                    callback.onFail(TYJsonStatusRes.fromeTYNetworkStatus(status));
                }
            }

            @Override
            public void onSuccess(TResult data) {
                if (data.isOk()) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail(data);
                }
            }
        };

        return requestRawPost(requestExecutor, router, router, requestBody, urlParams, progressCallback, true, persistDataClass, null);
    }

    public Gson gson;

    /**
     * Created on first use with a date-time pattern that ends in a zone name, then reused for
     * every call.
     */
    public Gson getGson() {
        if (gson != null) {
            return gson;
        }
        gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss zzz").create();
        return gson;
    }

    public String getDefaultBaseUrl() {
        return MySetting.getInstance().getServerUrl(getUserLogin().getUserId());
    }

    /**
     * Routers containing /sticker/ go to the current user's emoji server, and all others go to the
     * main server url. For example, api/sticker/hotlist2 uses the emoji server and
     * api/emoji/hotlist2 uses the main one.
     */
    public String getBaseUrl(String router){
        if (router.contains("/sticker/")){
            return MySetting.getInstance().getEmojiServer(getUserLogin().getUserId());
        }else {
            return MySetting.getInstance().getServerUrl(getUserLogin().getUserId());
        }
    }

    /**
     * Sends one GET to baseUrl plus relativeUrl, with common and caller params as the query.
     * Session headers from the user manager go on first, then Accept and Content-Type replace any
     * header of the same name. A non-2xx reply throws MyHttpStatusException with its code, and the
     * response is closed on every path.
     */
    public <TResult> TResult fetchJson(final String baseUrl, final String relativeUrl, Map<String, String> params, boolean needEncrypto, Type persistDataClass, int tryTimes) throws IOException, MyHttpStatusException, TimeoutException, Exception {
        if (tryTimes == 0) {
            throw new Exception("Timeout");
        }
        final String url = buildUrl(String.format("%s%s", baseUrl, relativeUrl), params == null ? new HashMap<String, String>() : params);

        Request.Builder builder = new Request.Builder();

        Map<String, String> headers = new HashMap<String, String>();
        getUserLogin().setRequestHeaders(headers);
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.header("Accept", "application/json,text/html")
                .header("Content-Type", "application/json")
                .url(url).build();
        final Response response = httpClient.newCall(request).execute();
        try {
            if (response.isSuccessful()) {
                String strResult = response.body().string();
                // A body containing this marker text triggers a long toast on the main thread and
                // an exception, so that page is never parsed as JSON. getDataFrom then retries
                // once.
                if ((strResult != null) && (strResult.contains("360家庭防火墙"))) {
                    ThreadUtils.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongText(AppBootstrap.getApplication(), "通信数据被360家庭防火墙污染，请使用手机移动上网或关闭360防火墙");
                        }
                    });
                    throw new Exception("通信数据被360家庭防火墙污染，请使用无线上网");
                }
                // The raw body is cached under the router before NativeMethods.encodeHttpRequest
                // transforms it, so getCachedResponse returns the untransformed text.
                if (needEncrypto) {
                    cacheResponse(relativeUrl, strResult);
                    strResult = NativeMethods.encodeHttpRequest(relativeUrl, strResult);
                }
                Gson gson = getGson();
                return gson.fromJson(strResult, persistDataClass);
            } else {
                throw new MyHttpStatusException(response.code(),response.message());
            }
        } finally {
            response.close();
        }
    }


    /**
     * Maps a router to its last raw reply and the time it was stored. Access is guarded by
     * synchronizing on the map itself.
     */
    public Map<String, Pair<String, Long>> responseCache = new HashMap<String, Pair<String, Long>>();

    public void cacheResponse(String key, String response) {
        synchronized (responseCache) {
            // Pruning runs only once the map holds more than 10 entries, and it drops entries
            // older than 60 s. The map can grow past that size while entries are fresh. For
            // example, 11 entries of which 3 are stale shrink to 8, then the new entry makes 9.
            if (responseCache.size() > 10) {
                List<String> toDel = new ArrayList<String>();
                for (Map.Entry<String, Pair<String, Long>> entry : responseCache.entrySet()) {
                    Pair<String, Long> item = entry.getValue();
                    if (System.currentTimeMillis() - item.second > 60 * 1000) {
                        toDel.add(entry.getKey());
                    }
                }
                for (String k : toDel) {
                    responseCache.remove(k);
                }
            }
            responseCache.put(key, new Pair<String, Long>(response, System.currentTimeMillis()));
        }
    }

    /**
     * The replies cached from this session's requests (keyed by router); clearing it makes the
     * next reads ask the server again.
     */
    public Map<String, Pair<String, Long>> getSession() {
        return responseCache;
    }

    /**
     * Returns the stored body whatever its age. Stale entries stay readable until a later
     * cacheResponse prunes them.
     */
    public String getCachedResponse(String key) {
        synchronized (responseCache) {
            Pair<String, Long> item = responseCache.get(key);
            if (item == null) return null;
            return item.first;
        }
    }


    /**
     * Plain GET of an absolute url with only the caller's params, without common params or session
     * headers. A non-2xx reply, a timeout or a connect failure returns null at once, the last two
     * stamping lastTimeoutTime. Other IOExceptions sleep 1 s and retry while retry counts 3, 2, 1,
     * giving three attempts before null.
     */
    public String getString(final String url, HashMap<String, String> params) {
        int retry = 3;
        do {
            try {
                Request.Builder builder = new Request.Builder();
                String urlTmp = url;
                if (params != null && params.size() > 0) {
                    urlTmp = buildUrlWithParams(url, params);
                }
                Log.d("hahah", urlTmp);
                Request request = builder.header("Accept", "application/json,text/html")
                        .header("Content-Type", "application/json")
                        .url(urlTmp).build();
                final Response response = httpClient.newCall(request).execute();
                try {
                    lastTimeoutTime = 0;
                    if (response.isSuccessful()) {
                        String strResult = response.body().string();
                        return strResult;
                    }
                    return null;
                } finally {
                    response.close();
                }
            } catch (SocketTimeoutException e) {
                AppLog.errorWithThrowable(TAG, e);
                lastTimeoutTime = System.currentTimeMillis();
                return null;
            } catch (ConnectException ex) {
                AppLog.errorWithThrowable(TAG, ex);
                lastTimeoutTime = System.currentTimeMillis();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    Thread.sleep(1000);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } while (--retry > 0);
        return null;
    }

    /**
     * Posts a multipart form of text params and files, returning true only on a 2xx reply. A
     * single file goes in part filename, and several go in filename, filename1, filename2 and so
     * on. An unreadable path throws IllegalArgumentException, which is caught here, so the method
     * returns false without sending anything.
     */
    public boolean uploadFiles(String url, Map<String, String> params, List<String> filePathList) {
        try {
            MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    requestBody.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                }
            }
            if ((filePathList != null)) {
                if (filePathList.size() == 1) {
                    String filePath = filePathList.get(0);
                    if (!FileUtils.isReadableFile(filePath)) {
                        throw new IllegalArgumentException("local file not exists," + filePath);
                    }
                    String fileName = FileUtils.getFileNameFromPath(filePath);
                    requestBody.addFormDataPart("filename", fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath)));
                } else if (filePathList.size() > 1) {
                    int no = 0;
                    for (String filePath : filePathList) {
                        if (!FileUtils.isReadableFile(filePath)) {
                            throw new IllegalArgumentException("local file not exists," + filePath);
                        }
                        String fileName = FileUtils.getFileNameFromPath(filePath);
                        requestBody.addFormDataPart(no == 0 ? "filename" : ("filename" + no), fileName, RequestBody.create(MediaType.parse("multipart/form-data"), new File(filePath)));
                        no++;
                    }
                }
            }

            MultipartBody formBody = requestBody.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();
            final okhttp3.Response response = httpClient.newCall(request).execute();
            try {
                if (response.isSuccessful()) {
                    return true;
                } else {
                    AppLog.error(TAG, "response:%s", response.toString());
                }
            } finally {
                response.close();
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "failed to upload file:%s", url);
            AppLog.errorWithThrowable(TAG, ex);
        }
        return false;
    }

    public static boolean fileExists(String path) {
        String filePath = path;
        return FileUtils.isReadableFile(filePath);
    }

    /**
     * Static form of the query builder without common params. It leaves the map unchanged and
     * returns the url as given for a null or empty map.
     */
    public static String buildUrlWithParams(String url, Map<String, String> params) {
        String urlWithParam = url;
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String key : params.keySet()) {
                if (builder.length() > 0) {
                    builder.append(String.format("&%s=%s", key, Uri.encode(params.get(key))));
                } else {
                    builder.append(String.format("%s=%s", key, Uri.encode(params.get(key))));
                }
            }
            if (builder.length() > 0) {
                urlWithParam = String.format("%s?%s", url, builder.toString());
            }
        }
        return urlWithParam;
    }


    /**
     * Writes seven shared keys into the given map and returns that same map, replacing a null map
     * with a new one. Caller values with the same names are overwritten. lang is read from the
     * current locale on every call.
     */
    public Map<String, String> addCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("protocolVersion", MySetting.getVersionName());
        params.put("lang", LocaleHelper.getCurrentAppLocale(AppBootstrap.getApplication()));
        params.put("deviceVersion", deviceInfo);
        params.put("deviceid", deviceId);
        params.put("systemVersion", Build.VERSION.RELEASE);
        params.put("networkType", DeviceUtils.getNetworkType(getContext()));
        params.put("an", MySetting.getAppName());
        return params;
    }

    /**
     * The application object must implement UserLoginProvider, or the cast throws
     * ClassCastException.
     */
    public UserSessionManager getUserLogin() {
        return ((UserLoginProvider) AppBootstrap.getApplication()).providerUserLogin();
    }

    public RequestRegistry requestManager = new HashMapRequestRegistry();
    /**
     * Shared by every request path. Timeouts and connect failures set it to now, and a reply
     * arriving resets it to 0.
     */
    public static long lastTimeoutTime = 0;

    /**
     * Created eagerly when the class loads, which also starts the cleanup timer. init still has to
     * be called on this instance.
     */
    public static HttpManage instance = new HttpManage();


    public static HttpManage getInstance() {
        return instance;
    }

    /**
     * True for 1 s after the last recorded failure. A stamp at t checked at t+400 ms gives true,
     * and at t+1000 ms gives false. After a reply the stamp is 0, so the result is false.
     */
    public static boolean isInTimeoutBackoff() {
        if (System.currentTimeMillis() - lastTimeoutTime < 1000)
            return true;
        return false;
    }

    public String appChannel;
    public OkHttpClient httpClient;
    public String deviceInfo;
    public String deviceId;
    public Context appContext;
    public final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType octetStreamMediaType = MediaType.parse("application/octet-stream");

    final static String TAG = "HttpManage";
    public ThreadPoolExecutor requestExecutor;
    public ThreadPoolExecutor emojiExecutor;
    public ThreadPoolExecutor downloadExecutor;
    /**
     * Sizes of the request, emoji and download pools built in init.
     */
    public final int threadCountMain = 10;
    public final int threadCountSecondary = 2;
    public final int threadCountDownload = 4;

    public Timer cleanupTimer ;
    /**
     * The timer thread asks the registry to check timeouts every 15 s, starting 10 s after
     * construction.
     */
    public HttpManage() {
        cleanupTimer = new Timer();
        cleanupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              requestManager.checkTimeouts();
            }
        }, 10000,15000);
    }

    // urls that always fail, answered with NotFound without a request
    public static HashSet<String> whiteListUrls = new HashSet<>();

    static {
        whiteListUrls.add("http://emojis.example/66DC245A0E1B4D76B79ACB8AAD2E8BF9.png");
        whiteListUrls.add("images.example");
    }


    /**
     * Takes the second part of the header split on "; " and strips filename= and the quotes. For
     * example, attachment; filename="a.png" gives a.png. A missing header, or one without "; ",
     * yields an empty string.
     */
    public static String parseContentDispositionName(Response response) {
        String contentDisposition = response.header("Content-Disposition");
        String fileName = "";
        if (!TextUtils.isEmpty(contentDisposition)) {
            contentDisposition.replace("attachment;filename=", "");
            contentDisposition.replace("filename*=utf-8", "");
            String[] split = contentDisposition.split("; ");
            if (split.length > 1) {
                fileName = split[1].replace("filename=", "");
                fileName = fileName.replace("\"", "");
            }
        }
        return fileName;
    }

    public static String loginTag = "login";

    /**
     * Serializes requestObject with Gson, passing it through NativeMethods.encodeHttpRequest when
     * encrypto is set, and posts the UTF-8 bytes. The url is built once from getBaseUrl, the
     * router and the params, so the common params are added only once across retries. With
     * encrypto set, the reply goes through the same transform before it is parsed into classType.
     */
    public <T,TResult> TResult postJson(String routerUrl, T requestObject,HashMap<String, String> urlParams, boolean encrypto,Type classType) throws MyHttpStatusException, Exception {
        Gson gson = getGson();
        String json = gson.toJson(requestObject);
        byte[] requestData;
        if (encrypto) {
            json = NativeMethods.encodeHttpRequest(routerUrl, json);
            requestData = json.getBytes("UTF-8");
        } else {
            requestData = json.getBytes("UTF-8");
        }
        if (requestData == null || requestData.length < 1) throw new Exception("Failed to convert to utf8 bytes");
        final String url = buildUrl(String.format("%s%s", getBaseUrl(routerUrl), routerUrl), urlParams == null ? new HashMap<String, String>() : urlParams);
        int retry = 0;
        while (true) {
            try {
                Request.Builder builder = new Request.Builder();

                Map<String, String> headers = new HashMap<String, String>();
                getUserLogin().setRequestHeaders(headers);
                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
                RequestBody body = RequestBody.create(jsonMediaType, requestData);
                Request request = builder.header("Accept", "application/json,text/html")
                        .header("Content-Type", "application/json")
                        .post(body).url(url).build();
                final Response response = httpClient.newCall(request).execute();
                try {
                    // Any reply, error codes included, clears the timeout stamp.
                    lastTimeoutTime = 0;
                    if (response.isSuccessful()) {
                        String strResult = response.body().string();
                        if (encrypto) {
                            strResult = NativeMethods.encodeHttpRequest(routerUrl, strResult);
                        }
                        return (TResult) gson.fromJson(strResult, classType);
                    } else {
                        throw new MyHttpStatusException(response.code(),response.message());
                    }
                } finally {
                    response.close();
                }
            } catch (MyHttpStatusException e) {
                throw e;
            } catch (SocketTimeoutException e) {
                lastTimeoutTime = System.currentTimeMillis();
                throw e;
            } catch (ConnectException ex) {
                lastTimeoutTime = System.currentTimeMillis();
                throw ex;
            }catch (Exception e){
                AppLog.errorWithThrowable(TAG, e);
                Thread.sleep(1000);
                if (retry++ >= 3) {
                    throw e;
                }
            }
        }
    }


    /**
     * POST counterpart of doGetRequest, run on a pool thread. A non-null reply succeeds the task.
     * A null one fails both the task and the result callback with ParseFailed.
     */
    public <T, TResult> void doPostRequest(
            final RequestTask requestTask,
            final String url,
            final String key,
            final T requestObject,
            final HashMap<String, String> urlParams,
            final ProgressCallback<TResult> callback,
            final boolean encrypto,
            final Type persistDataClass,
            ResultCallback<TResult> resultCallback
    ) {
        try {
            requestTask.updateAccessTime();
            TResult result = postJson(url, requestObject, urlParams, encrypto, persistDataClass);
            if (result != null) {
                requestTask.succeed(result);
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            } else {
                eTYNetworkStatus status = eTYNetworkStatus.ParseFailed;
                requestTask.fail(status, new Exception("Parse fail, return null"));
                if (resultCallback != null) {
                    resultCallback.onFailure(status);
                }
            }
        } catch (MyHttpStatusException ex) {
            // Allows three re-login rounds, as in doGetRequest. On success the POST reruns
            // directly on the thread that delivers the login result, with no result callback.
            // Login errors fail the task with NetworkOff or Fail.
            if (ex.httpCode == 401 && requestTask.retryCount++ < 3) {
                getUserLogin().fetchUserInfo(new ProgressCallback<TYUserPublicInfo>() {
                    @Override
                    public void onProgress3(String progressKey, long progress, long total) {
                        requestTask.updateAccessTime();
                    }

                    @Override
                    public void onError(eTYNetworkStatus status, Exception e) {
                        if (!DeviceUtils.isNetworkAvailable(HttpManage.this.getContext())) {
                            requestTask.fail(eTYNetworkStatus.NetworkOff, new Exception("Network off"));
                            return;
                        }
                        AppLog.error(TAG, "loginWithExternalLoginData", e);
                        requestTask.fail(eTYNetworkStatus.Fail, e);
                    }

                    @Override
                    public void onSuccess(TYUserPublicInfo data) {
                        HttpManage.this.doPostRequest(requestTask, url, key, requestObject, urlParams, callback, encrypto, persistDataClass, null);
                    }
                });
            } else {
                handleHttpError(requestTask, ex);
                if (resultCallback != null) {
                    resultCallback.onFailure(eTYNetworkStatus.ServerReturnErrorCode);
                }
            }
        } catch (Exception ex) {
            AppLog.error(TAG, "url:%s", String.format("%s%s", getBaseUrl(url), url));
            AppLog.errorThrowableOnly(ex);
            // When the device is offline, the task fails with NetworkOff and the result callback
            // is not called. Otherwise both hear Fail.
            if (!DeviceUtils.isNetworkAvailable(getContext())) {
                requestTask.fail(eTYNetworkStatus.NetworkOff, new Exception("Network off"));
            } else {
                AppLog.errorWithThrowable(TAG, ex);
                eTYNetworkStatus status = eTYNetworkStatus.Fail;
                requestTask.fail(status, ex);
                if (resultCallback != null) {
                    resultCallback.onFailure(status);
                }
            }
        }
    }

    public <T, TResult> Task requestRawPost(final ThreadPoolExecutor executor, final String routerUrl, final String taskKey, final T requestObject, final HashMap<String, String> urlParams, final ProgressCallback<TResult> callback, boolean encrypto, Type persistDataClass, ResultCallback<TResult> resultCallback) {
        // The body object is serialized only later, when the worker runs postJson.
        return submitRequest(taskKey,callback, new RawPostStarter(this,executor, routerUrl, taskKey, requestObject, urlParams, callback, encrypto, persistDataClass, resultCallback));
    }
}
