// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
// It shows no ad: every fetch answers onNoAD on the main thread.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.NoAdPoster;

/** Full-screen splash ad. */
public class SplashAD {
    private final SplashADListener listener;
    private LoadAdParams loadAdParams;
    private boolean loaded;

    /**
     * Context, posId and fetchDelay are ignored, and the token overload drops its token; nothing
     * is fetched.
     */
    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay, String token) {
        this(context, posId, listener, fetchDelay);
    }

    public void setLoadAdParams(LoadAdParams params) {
        this.loadAdParams = params;
    }

    public LoadAdParams getLoadAdParams() {
        return loadAdParams;
    }

    /** Fetches without showing; the stand-in has none to fetch. */
    public void fetchFullScreenAdOnly() {
        if (listener != null) NoAdPoster.post(() -> listener.onNoAD(NoAdPoster.noAd()));
    }

    /** Shows a fetched ad; none is ever fetched, so nothing is shown. */
    public void showFullScreenAd(ViewGroup container) {
        if (!loaded && listener != null) NoAdPoster.post(() -> listener.onNoAD(NoAdPoster.noAd()));
    }
}
