// Stand-in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core) of the Alipay SDK, under
// the SDK's own short class and method names. There is no Alipay gateway here, so every call of its proxies fails.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

/** The default RPC proxy factory of an app. */
public class h extends w {
    public h(Context context) {
    }
}
