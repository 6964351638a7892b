/*
 * Keeps a shared registry, reached through the static instance, that maps URL strings to lists of
 * callbacks. addAction appends a listener unless an equal one is already in that URL's list.
 * invokeActions passes one parameter map to each listener registered under exactly the same
 * string. The map is read and written under the router's lock and each list under its own lock, so
 * dispatch for one URL holds only that list.
 */
package app.editor;

import android.text.TextUtils;

import callback.ResultCallback;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlActionRouter {
    public Map<String, List<ResultCallback<Map<String, Object>>>> actionsByUrl = new HashMap<>();
    public static UrlActionRouter instance = new UrlActionRouter();

    public static UrlActionRouter getInstance() {
        return instance;
    }

    public static String stripScheme(String url) {
        if (url == null)
            return null;
        if(url.startsWith("app://")){
            return url.substring(6);
        }else {
            AppLog.error("UrlActionRouter","app url is not start with :app://");
        }
        return url;
    }

    public static boolean isAppUrl(String url) {
        if(url!=null)
            return url.startsWith("app://");
        return false;
    }

    public void invokeActions(String url, final Map<String, Object> params) {
        List<ResultCallback<Map<String, Object>>> action;
        synchronized (this) {
            action = actionsByUrl.get(url);
            if (action == null) {
                AppLog.error("UrlActionRouter", "failed to find actions list for url:%s", url);
                return;
            }
        }
        synchronized (action) {
            ListUtils.forEach(action, new ResultCallback<ResultCallback<Map<String, Object>>>() {
                @Override
                public void onResult(ResultCallback<Map<String, Object>> mapResultCallback) {
                    // An exception thrown by one listener is logged here instead of propagating
                    // out of invokeActions.
                    try {
                        mapResultCallback.onResult(params);
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("UrlActionRouter",e);
                    }
                }
            });
        }
    }

    public void addAction(String url, ResultCallback<Map<String, Object>> actionListener) {
        if (actionListener == null || TextUtils.isEmpty(url)) {
            AppLog.error("UrlActionRouter", "action or url is null");
            return;
        }
        List<ResultCallback<Map<String, Object>>> action;
        synchronized (this) {
            action = actionsByUrl.get(url);
            if (action == null) {
                // A URL's list is created on its first registration with room for two listeners;
                // nothing here removes a list once made.
                action = new ArrayList<>(2);
                actionsByUrl.put(url, action);
            }
        }

        synchronized (action) {
            if (!action.contains(actionListener)) {
                action.add(actionListener);
            }

        }
    }
}
