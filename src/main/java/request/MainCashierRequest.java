/*
 * Request whose body is the BaseRequest action built from the "cashier" module and "main" method.
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

public class MainCashierRequest extends BaseRequest {

    @Override
    public JSONObject getRequestData() throws JSONException {
        return createAction("cashier", "main");
    }
}
