// Stand-in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core) of the Alipay SDK, under
// the SDK's own short class and method names. There is no Alipay gateway here, so every call of its proxies fails.
package com.alipay.android.phone.mrpc.core;

import java.io.IOException;
import java.lang.reflect.Proxy;

/** Makes RPC proxies of service interfaces. */
public abstract class w {

    /** A proxy of the service whose every call fails: no gateway can be reached. */
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> service, aa params) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            throw new IOException("no RPC gateway: " + (params == null ? null : params.getGatewayUrl()));
        });
    }
}
