// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
// It shows no ad: every load answers onNoAD on the main thread, and the view stays empty.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.NoAdPoster;

/** Banner ad view. */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;
    private int refreshSeconds;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * The interval is stored and never used, so no refresh happens here.
     */
    public void setRefresh(int seconds) {
        this.refreshSeconds = seconds;
    }

    public void loadAD() {
        if (listener != null) NoAdPoster.post(() -> {
            if (!destroyed) listener.onNoAD(NoAdPoster.noAd());
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
