// Stand-in for Tencent Bugly's CrashReport, which no registry serves. Plain: nothing is reported;
// the channel the app sets is kept as the reporter's local state.
package com.tencent.bugly.crashreport;

import android.content.Context;

/** Crash report settings. */
public class CrashReport {
    private static volatile String appChannel;

    public static void setAppChannel(Context context, String channel) {
        appChannel = channel;
    }
}
