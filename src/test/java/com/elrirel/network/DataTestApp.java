/*
 * Provides the application and helpers shared by the data-layer tests. DataTestApp registers
 * itself in AppBootstrap.applicationRef and initializes MySetting when created, and answers the
 * provider interfaces with LoginManager and a single tracker. Server is a JUnit rule that starts a
 * StandInServer, points the app's server URL and HttpManage at it, and stops it afterwards.
 * idleUntil pumps the main looper until asynchronous callbacks land; signIn builds on it.
 * forgetFileRoots and Host support tests that share files or host fragments.
 */
package com.elrirel.network;

import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.data.TYExternalLoginData;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.mode.UserSessionManager;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.analytics.AnalyticsTrackerImpl;
import app.login.LoginManager;
import app.lorrelin.AnalyticsTracker;
import app.lorrelin.MySetting;
import app.provider2.StatisticsProvider;
import app.provider2.UserLoginProvider;
import server.StandInServer;

/**
 * The application for the data-layer tests: hands out the app's session (LoginManager) and tracker
 * as the real application does, without starting the screens or native engines.
 */
public class DataTestApp extends Application implements UserLoginProvider, StatisticsProvider {
    /**
     * Created once per application instance, so every call to provideStaticts returns the same
     * tracker.
     */
    private final AnalyticsTracker tracker = new AnalyticsTrackerImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        // A WeakReference, so the static field does not itself keep the application alive.
        AppBootstrap.applicationRef = new WeakReference<>(this);
        MySetting.getInstance().init(this);
    }

    @Override
    public UserSessionManager providerUserLogin() {
        return LoginManager.INSTANCE;
    }

    @Override
    public AnalyticsTracker provideStaticts() {
        return tracker;
    }

    /**
     * FileProvider keeps the roots it read first in a static map: in one JVM those are the folders of
     * whichever test shared a file first, and a later test's own folders would be "outside" them.
     */
    public static void forgetFileRoots() throws ReflectiveOperationException {
        // Reads the private static field by name; if it is absent, NoSuchFieldException reaches
        // the caller.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Sets the property first and then re-runs HttpManage.init with the current application. It
     * returns the server unchanged, so it can wrap start().
     */
    private static StandInServer pointAt(StandInServer server) {
        System.setProperty(MySetting.SERVER_URL_PROPERTY, server.getUrl());
        HttpManage.getInstance().init(RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * The stand-in server for each test of a class (a @Rule): started on a free loopback port, the app's
     * server setting pointed at it, stopped after the test.
     */
    public static class Server extends StandInServer implements TestRule {
        public Server() {
            // Port 0 lets the system pick a free port, so parallel runs do not collide.
            super(0);
        }

        @Override
        public Statement apply(Statement test, Description description) {
            return new Statement() {
                @Override
                public void evaluate() throws Throwable {
                    // The app is pointed at the server before the test body runs.
                    pointAt(start());
                    try {
                        test.evaluate();
                    } finally {
                        // Runs in finally, so the server stops even when the test fails.
                        stop();
                    }
                }
            };
        }
    }

    /** A plain host screen with one container (id android.R.id.content + 1). */
    public static class Host extends MyBaseActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            container.setId(android.R.id.content + 1);
            setContentView(container);
        }
    }

    /** Runs the main looper until done holds, for at most about twenty seconds (a loaded machine is slow). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, 50 ms apart, which is twenty seconds of sleeping plus the idling
        // itself.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // This last idle runs tasks queued by the final step. It returns quietly even if done
        // never held, so callers must check the outcome themselves.
        ShadowLooper.idleMainLooper();
    }

    /** What WeChat's sign-in gives the app for "Ann", with the token. */
    public static TYExternalLoginData wechat(String token) {
        TYExternalLoginData data = new TYExternalLoginData();
        data.provider = "weixin";
        data.accessToken = token;
        data.userId = "wx-ann";
        data.userNick = "Ann";
        return data;
    }

    /** Signs "Ann" in with WeChat through LoginManager.externalLogin against the stand-in server. */
    public static TYUserPublicInfo signIn(String userPic) throws InterruptedException {
        TYExternalLoginData data = wechat("wx-token");
        data.userPic = userPic;
        AtomicReference<TYUserPublicInfo> user = new AtomicReference<>();
        // onError does nothing, so a failed sign-in shows up only as a null user once the wait
        // ends.
        LoginManager.INSTANCE.externalLogin(data, new HttpManage.ProgressCallback<TYUserPublicInfo>() {
            @Override
            public void onProgress3(String key, long total, long progress) {
            }

            @Override
            public void onError(HttpManage.eTYNetworkStatus status, Exception ex) {
            }

            @Override
            public void onSuccess(TYUserPublicInfo info) {
                user.set(info);
            }
        });
        idleUntil(() -> user.get() != null);
        // Turns a sign-in that never succeeded within the wait into a test failure.
        if (user.get() == null) {
            throw new AssertionError("no sign-in");
        }
        return user.get();
    }
}
