// Stand-in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core) of the Alipay SDK, under
// the SDK's own short class and method names. There is no Alipay gateway here, so every call of its proxies fails.
package com.alipay.android.phone.mrpc.core;

/** The parameters of an RPC proxy: the gateway address. */
public class aa {
    private String gatewayUrl;

    public void a(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }
}
