// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.comm.managers;

import android.content.Context;

/** SDK entry: remembers the app id it was initialised with. */
public class GDTAdSdk {
    private static String appId;

    /**
     * Keeps the id only; nothing else is set up.
     */
    public static void init(Context context, String id) {
        appId = id;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
