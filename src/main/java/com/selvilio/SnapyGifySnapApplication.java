/*
 * Application entry point that sets up app-wide configuration, crash reporting and analytics, and
 * serves as the provider for the screens and services other modules request. The constructor sets
 * the app name and attachBaseContext wraps the base context with LocaleHelper. onCreate then reads
 * the distribution channel, installs the crash handler, records version data, loads native
 * libraries, registers the content module, and initialises the bootstrap and analytics. Bugly
 * crash reporting starts only after privacy has been accepted. The provide methods build new
 * screen objects per call, but return shared singletons for ads and login and one tracker for
 * statistics.
 */
package com.selvilio;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import app.goods.ui.PayLauncher;
import app.goods.ui.PaymentUiProvider;

import emoji.share.EmojiActionListener;
import emoji.share.ShareManagerProvider;

import app.provider.AdViewProvider;
import app.provider.BuyVipProvider;
import app.provider.EmojiFinishNavigator;
import app.provider.RegisterLoginProvider;

import d4.BaseContentModule;
import app.login.LoginManager;
import ads.BannerAdProvider;
import f4.BuyVipScreenImpl;
import app.login2.RegisterLoginScreenImpl;
import payment2.PaymentUiImpl;

import app.receive.BuyVipScreen;
import app.receive.RegisterLoginScreen;

import app.share.ShareManagerImpl;

import layout.ads.AdViewComponent;

import com.sellelix.zhspec.ui.MyCustomFinishFragment;
import com.elrirel.AppBootstrap;
import com.elrirel.CrashHandler;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.UserSessionManager;
import com.elrirel.utils.DeviceUtils2;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.lorrelin.AnalyticsTracker;
import app.lorrelin.MySetting;

import app.provider2.StatisticsProvider;
import app.provider2.UserLoginProvider;

import app.analytics.AnalyticsTrackerImpl;

import app.language.LocaleHelper;

public class SnapyGifySnapApplication extends Application implements UserLoginProvider, AdViewProvider, StatisticsProvider, ShareManagerProvider,
        RegisterLoginProvider, PaymentUiProvider, EmojiFinishNavigator, BuyVipProvider {

    private final AnalyticsTracker stats = new AnalyticsTrackerImpl();

    public SnapyGifySnapApplication() {
        // Setting the name in the constructor means it is already in place when attachBaseContext
        // runs, which the platform calls before onCreate.
        MySetting.setAppName("selvilio");
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    public String getAppChannel() {
        return MySetting.getChannelName(this);
    }

    public Application getApplication() {
        return this;
    }

    public void initModles() {
        AppBootstrap.registerModule(new BaseContentModule());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MySetting.setAppName("selvilio");

        try {
            // If reading the channel throws, the trace is printed, this call sets no channel, and
            // startup continues.
            MySetting.setChannel(ChannelReaderUtil.getChannel(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler is installed before native libraries and modules load, so an uncaught
        // exception in the remaining startup steps reaches CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        String appChannel = getAppChannel();
        MySetting.setCustomVersion("2.1.2");
        MySetting.setVersionCode(52);
        AppBootstrap.loadNativeLibraries();
        // The content module is registered after the native library load and before
        // AppBootstrap.init, matching the order these calls are made in.
        initModles();
        AppBootstrap.init(this);
        ProductAnalytics.install(this, false);
        // Crash reporting and device identification run only once the user has accepted privacy.
        // Otherwise none of this block runs for this process start.
        if (MySetting.getInstance().isPrivacyAccepted()) {
            CrashReport.setAppChannel(getApplication().getApplicationContext(), appChannel);
            Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
            String android = DeviceUtils2.getDeviceId2(getApplication());
            // A device id found on the whitelist marks this device as a development device in
            // Bugly.
            boolean test = MySetting.isWhitelisted(android);
            Bugly.setIsDevelopmentDevice(getApplication(), test);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AppBootstrap.cleanup(getApplication());
    }

    @TargetApi(14)
    public void registerActivityLifecycleCallback(ActivityLifecycleCallbacks lifecycleCallbacks) {
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @NonNull
    @Override
    public BuyVipScreen provideBuyVip() {
        // Each call builds a fresh screen object. The ad view and user login providers below
        // return one shared INSTANCE instead.
        return new BuyVipScreenImpl();
    }

    @NonNull
    @Override
    public RegisterLoginScreen provideRegisterLogin() {
        return new RegisterLoginScreenImpl();
    }

    @NonNull
    @Override
    public PayLauncher providePaymentUI() {
        return new PaymentUiImpl();
    }

    @NonNull
    @Override
    public AdViewComponent provideAdView() {
        return BannerAdProvider.INSTANCE;
    }

    /**
     * This overload is not an interface override. It forwards the activity, layout resource, text,
     * picture type, size and output path unchanged to MyCustomFinishFragment.show2.
     */
    public void startCustomFinishFragment(AppCompatActivity aa, int mainLayRes, String textStr, MyGifMaker.eGeneratePictureType picType, MySize videoSize, String resultPath) {
        MyCustomFinishFragment.show2(aa, mainLayRes, textStr, picType, videoSize, resultPath);
    }

    @NotNull
    @Override
    public UserSessionManager providerUserLogin() {
        return LoginManager.INSTANCE;
    }

    @NotNull
    @Override
    public EmojiActionListener provideShareManage() {
        return new ShareManagerImpl();
    }

    @NotNull
    @Override
    public AnalyticsTracker provideStaticts() {
        // Returns the tracker created with the application, so every caller shares one analytics
        // instance.
        return stats;
    }

    @Override
    public void startCustomFinishFragment(@NotNull MyEmojiItem item, @Nullable FragmentManager supportFragmentManager, int resourceId, boolean showEmojiButton) {
        // The interface variant forwards to showInFragment with the given item, fragment manager,
        // resource id and emoji-button flag.
        MyCustomFinishFragment.showInFragment(item, supportFragmentManager, resourceId, showEmojiButton);
    }
}
