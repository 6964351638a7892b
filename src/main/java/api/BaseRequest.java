/*
 * Subclasses supply getRequestData, which they can build with createAction, and may override
 * getApiVersion to send another version.
 */
package api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the payment SDK's server protocol: its data (an action named by type and method)
 * and the protocol version it is sent with.
 */
public abstract class BaseRequest {

    /** The protocol version of requests that do not name their own. */
    public String getApiVersion() {
        return "1.0.0";
    }

    /**
     * Building the JSON may throw JSONException, which this method declares and passes on to its
     * caller.
     */
    public abstract JSONObject getRequestData() throws JSONException;

    /** The request data {"action": {"type": type, "method": method}}. */
    protected JSONObject createAction(String type, String method) throws JSONException {
        JSONObject action = new JSONObject();
        action.put("type", type);
        action.put("method", method);
        JSONObject data = new JSONObject();
        data.put("action", action);
        return data;
    }
}
