// Stand-in for Tencent Bugly (crash reporting), which no registry serves. Plain: it reports
// nothing and sends nothing; it only keeps what the app set, as a crash reporter's local state.
package com.tencent.bugly;

import android.content.Context;

/** Crash reporting entry: set up with the app id once the privacy terms are accepted. */
public class Bugly {
    private static volatile String appId;
    private static volatile boolean developmentDevice;

    /**
     * Keeps appId only; context and isDebug are ignored, and nothing starts.
     */
    public static void init(Context context, String appId, boolean isDebug) {
        Bugly.appId = appId;
    }

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        developmentDevice = isDevelopmentDevice;
    }
}
