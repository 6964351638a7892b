/*
 * Wraps two store calls in one eagerly created, stateless instance. requestPassword sends resid
 * and restype to the respassword endpoint through HttpManage and turns both success and failure
 * into one MyHttpReturnValue for the caller. notifyResourceChanged posts RESOURCE_CHANGED_EVENT on
 * the EventBus.
 */
package app.server;

import app.lorrelin.EventBus;
import callback.ActionCallback;
import callback.ResultCallback;
import com.elrirel.data.MyHttpReturnValue;
import com.elrirel.data.TYJsonStatusRes;
import com.elrirel.network.HttpManage;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The store's resource calls on the maker's server: the archive password of a resource (empty
 * while the user has not bought it), and the notice that the local resources of a type changed.
 */
public final class ResourceServer {
    /** Posted on the EventBus with the resource type when that type's local resources changed. */
    public static final String RESOURCE_CHANGED_EVENT = "ResourceChanged";

    private static final ResourceServer INSTANCE = new ResourceServer();

    private ResourceServer() {
    }

    public static ResourceServer getInstance() {
        return INSTANCE;
    }

    /**
     * Asks the server for the archive password of resId. onAction runs as the request starts;
     * onResult gets the answer (value = the password, or empty), or the failure as a status.
     */
    public void requestPassword(String resId, String resType, ActionCallback onAction,
                                final ResultCallback<MyHttpReturnValue<?>> onResult) {
        Map<String, String> params = new HashMap<>();
        params.put("resid", resId);
        params.put("restype", resType);
        if (onAction != null) {
            // onAction runs on the caller's thread before the request is sent, whatever the
            // outcome will be.
            onAction.onAction();
        }
        // The anonymous TypeToken subclass keeps the generic type MyHttpReturnValue<String>, which
        // erasure would lose, so the JSON value is parsed as a String.
        Type type = new TypeToken<MyHttpReturnValue<String>>() {
        }.getType();
        HttpManage.getInstance().getJsonWithParams("api/goods/respassword", params, type,
                new HttpManage.JsonCallback<MyHttpReturnValue<String>>() {
                    @Override
                    public void onSuccess(MyHttpReturnValue<String> data) {
                        // With a null onResult, the answer is dropped.
                        if (onResult != null) {
                            onResult.onResult(data);
                        }
                    }

                    @Override
                    public void onFail(TYJsonStatusRes status) {
                        if (onResult != null) {
                            // A failure is reshaped into a MyHttpReturnValue carrying only the
                            // status code and description, so onResult gets one type for both
                            // outcomes and tells them apart by status; value keeps its default.
                            MyHttpReturnValue<String> failed = new MyHttpReturnValue<>();
                            failed.statuscode = status.statuscode;
                            failed.statusdesc = status.statusdesc;
                            onResult.onResult(failed);
                        }
                    }
                });
    }

    /** Tells the listeners of RESOURCE_CHANGED_EVENT that the local resources of resType changed. */
    public void notifyResourceChanged(String resType) {
        EventBus.post(RESOURCE_CHANGED_EVENT, resType);
    }
}
