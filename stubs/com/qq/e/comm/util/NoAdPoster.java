// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Posts the stand-in's "no ad" answer on the main thread, as the SDK answers a load. */
public final class NoAdPoster {
    /** Error code the stand-in reports: no ad is available (the SDK's "no fill"). */
    public static final int NO_AD = 5004;

    private NoAdPoster() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static AdError noAd() {
        return new AdError(NO_AD, "no ad: ad network stand-in");
    }
}
