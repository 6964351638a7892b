// Stand-in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core), which no registry
// serves. There is no Alipay gateway here, so every call of its proxies fails.
package com.alipay.android.phone.mrpc.core;

/** The parameters of an RPC proxy: the gateway address. */
public class aa_2 {
    private String gatewayUrl;

    public void a(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }
}
