// Stand-in for the Alipay mobile RPC client (com.alipay.android.phone.mrpc.core), which no registry
// serves. There is no Alipay gateway here, so every call of its proxies fails.
package com.alipay.android.phone.mrpc.core;

import android.content.Context;

/** The default RPC proxy factory of an app. */
public class h_2 extends w_2 {
    public h_2(Context context) {
    }
}
