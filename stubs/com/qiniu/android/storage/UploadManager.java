// Stand-in for the Qiniu upload SDK (com.qiniu:qiniu-android-sdk, not served by any registry): the file
// is sent with its token and key to the app's server (system property "app.server.url", default
// http://127.0.0.1:8765/) at api/res/upload, which keeps it under the key.
package com.qiniu.android.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Uploads files under a key with an upload token. */
public class UploadManager {
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();

    /**
     * A new thread starts for each call and options is never read, so the SDK's progress and
     * cancellation hooks have no counterpart here; the handler always runs later on the main
     * thread.
     */
    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        new Thread(() -> {
            ResponseInfo info;
            JSONObject json = null;
            File file = new File(filePath);
            if (!file.isFile()) {
                info = new ResponseInfo(-1, "file not found: " + filePath);
            } else {
                String base = System.getProperty("app.server.url", "http://127.0.0.1:8765/");
                String url = (base.endsWith("/") ? base : base + "/") + "api/res/upload?key=" + Uri.encode(key) + "&token=" + Uri.encode(token);
                Request request = new Request.Builder().url(url)
                        .post(RequestBody.create(file, MediaType.parse("application/octet-stream"))).build();
                try (Response response = CLIENT.newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    info = new ResponseInfo(response.code(), response.isSuccessful() ? null : body);
                    if (response.isSuccessful() && body.startsWith("{")) {
                        json = new JSONObject(body);
                    }
                } catch (Exception e) {
                    info = new ResponseInfo(-1, String.valueOf(e));
                }
            }
            final ResponseInfo result = info;
            final JSONObject response = json;
            new Handler(Looper.getMainLooper()).post(() -> handler.complete(key, result, response));
        }, "upload").start();
    }
}
