// Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: no ad network is reached.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/** Splash ad callbacks. */
public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
