package com.elrirel.network;

import android.app.Application;

import com.elrirel.AppBootstrap;
import com.elrirel.mode.UserSessionManager;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.ref.WeakReference;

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
    private final AnalyticsTracker tracker = new AnalyticsTrackerImpl();

    @Override
    public void onCreate() {
        super.onCreate();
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

    /** Starts the stand-in server on a free loopback port and points the app's server setting at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer(0).start();
        System.setProperty(MySetting.SERVER_URL_PROPERTY, server.getUrl());
        HttpManage.getInstance().init(RuntimeEnvironment.getApplication());
        return server;
    }
}
