/*
 * Request for the "sdkConfig" module's "obtain" action; it overrides the base class's API version
 * with "5.0.0".
 */
package request;

import org.json.JSONException;
import org.json.JSONObject;

import api.BaseRequest;

/**
 * 获取sdk配置
 */
public class SdkConfigRequest extends BaseRequest {

    @Override
    public String getApiVersion() {
        return "5.0.0";
    }

    @Override
    public JSONObject getRequestData() throws JSONException {
        return createAction("sdkConfig", "obtain");
    }
}
