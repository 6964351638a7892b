/*
 * Overrides only onResp: payment answers go to the event bus instead of the screen found by
 * findHandler, while requests still take the inherited onReq path.
 */
package com.selvilio.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.HashMap;
import java.util.Map;

import app.lorrelin.EventBus;

/**
 * The activity WeChat starts with the answer to a payment (its SDK names it
 * &lt;package&gt;.wxapi.WXPayEntryActivity). It reads WeChat's intent as WXEntryActivity does; the answer
 * goes on as the "WechatPaymentResult" event that PaymentFragment listens for: its error code under
 * "code" and its text under "error".
 */
public class WXPayEntryActivity extends WXEntryActivity {

    @Override
    public void onResp(BaseResp resp) {
        Map<String, Object> result = new HashMap<>();
        // errCode is an int, boxed into the map.
        result.put("code", resp.errCode);
        result.put("error", resp.errStr);
        EventBus.post("WechatPaymentResult", result);
        finish();
    }
}
