// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

/** Banner ad callbacks. */
public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
