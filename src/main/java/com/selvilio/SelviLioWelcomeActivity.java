/*
 * Shows a splash screen that either opens SelviLioMainActivity at once or first shows a banner ad.
 * The ad path runs only when privacy is accepted, GIF publishing is allowed, the helper reports an
 * ad ready and no membership is cached. Any other case, or an exception during setup, goes
 * straight to the main screen. The resumed flag links the lifecycle callbacks with the ad's
 * completion callback, so navigation happens only while the activity is in the foreground.
 */
package com.selvilio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrirel.utils.NoOpExceptionHandler;

import receive.VipRepository;

import app.editor.EdgeToEdge;

import app.lorrelin.MySetting;

import welcome.WelcomeState;

import lifecycle.BannerAdHelper;
import lifecycle.BannerAdView;

public class SelviLioWelcomeActivity extends Activity {
    public BannerAdView adController;
    public FrameLayout adContainer;
    public TextView statusText;
    public boolean resumed = false;
    public Handler handler = new Handler(Looper.getMainLooper());
    public BannerAdHelper adLoader = new BannerAdHelper();
    public RelativeLayout splashLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("ceshi","onCreate_welcome");
        super.onCreate(savedInstanceState);
        EdgeToEdge.applyTransparentSystemBars(getWindow());
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WelcomeState.setActive(true);
        try {
            setContentView(R.layout.activity_selvilio_welcome);
            EdgeToEdge.setupEdgeToEdgeWithInsets(getWindow(), false);
            adContainer = findViewById(R.id.bannerAdContainer);
            statusText = findViewById(R.id.statusText);
            splashLayout = findViewById(R.id.splashLayout);
            boolean showAd = MySetting.getInstance().isPrivacyAccepted()
                    && MySetting.getInstance().canPublishGif()
                    && adLoader.isAdReady();
            if (showAd && !VipRepository.hasCachedMembership()) {
                splashLayout.setVisibility(View.GONE);
                // The completion callback goes through openMainIfResumed rather than goToMain, so
                // a finished ad does not launch the main screen while this activity is paused.
                adController = adLoader.createAdView(this, adContainer, () -> {
                    openMainIfResumed();
                });
                // Posting defers the ad view's onCreate to a later pass of the main thread's
                // message queue, after this onCreate has returned.
                adContainer.post(() -> {
                    adController.onCreate();
                });
            } else {
                goToMain();
            }
        } catch (Exception e) {
            NoOpExceptionHandler.handle(e);
            goToMain();
        }
    }

    public final void goToMain() {
        Intent intent = new Intent(this, SelviLioMainActivity.class);
        startActivity(intent);
        // finish removes the splash from the task, so pressing back on the main screen does not
        // return here.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first onResume only sets the flag, because it is still false. A later onResume finds
        // it true only when the ad callback ran while paused (onPause had cleared it), and then it
        // navigates.
        if (resumed) {
            openMainIfResumed();
        }
        resumed = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (adController != null) {
            adController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * If the activity is in the foreground, it leaves now. Otherwise it records completion in
     * resumed, so the next onResume performs the navigation.
     */
    public final void openMainIfResumed() {
        if (resumed) {
            goToMain();
        } else {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home are swallowed while the splash screen is showing
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The ad view is released before the activity's own teardown. It is null when the ad path
        // was skipped or setup threw before it was created.
        if (adController != null) {
            adController.onDestroy();
        }
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
