/*
 * Hosts the app's main screen, a pager of tool menu items, and routes each chosen tool into its
 * flow. Most flows request storage permission, open a media picker in the shared fragment
 * container, then hand the picked items and a per-tool GifToolAnalytics session to a fragment or
 * activity that records the outcome. onCreate sends first launches to the welcome screen;
 * otherwise it puts setup behind the privacy dialog before doAfterPrivacy builds the UI. A handler
 * timer cleans the cache every five seconds until onDestroy, and the crop flow comes back here
 * through startCropImageActivity and saveCropImages.
 */
package com.selvilio;

import app.album.ImagePickerKt;
import app.dialog.DialogHelper;
import app.dialog.LoadingDialog;
import app.drawable.DrawableCreator;
import app.drawable.DrawableDecoderRegistry;
import app.editor.ToastUtils;
import app.editor.UrlActionRouter;
import app.login2.LoginFragment;
import app.lorrelin.MarketLinks;
import app.lorrelin.MySetting;
import app.gifdrawable.CroppedFrameDrawable;
import app.language.LocaleHelper;
import app.maker.ItemDetailFragment;
import app.matte.AlphaSource;
import matte.MediaCreateResultFragment;
import app.matte.VideoCutoutFactory;
import app.receive.UserPageFragment;
import app.ui.share.ShareFileInstaller;
import app.userpage2.UserPageLauncher;

import access.AccessPolicy;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import callback.ResultCallback;
import callback.TripleResultCallback;

import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.cropper.CropRectCalculator;
import com.global.LogcatHelper;
import com.elrirel.AppBootstrap;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.FontManager;
import com.elrirel.utils.ThreadUtils;
import com.selvilio.tools.GifTool;
import com.selvilio.tools.GifToolsFragment;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import feedback.EnFeedbackFragment;
import feedback.ZhFeedbackFragment;

import cache.CacheManager;

import layout.common.activity.ActivityWithChooseImage;
import layout.common.myBanner.BannerBean;
import layout.common.myBanner.BannerM;
import layout.compressimage.CompressGifActivity;
import layout.hideImage.HideImageActivity;
import layout.maker.MyCustomFinishFragment;
import layout.maker.MyGifMakerFragment;
import layout.maker.calverel.AddCompositorImageFragment;
import layout.maker.search.MyCommonSearchResultFragment;
import layout.puzzle.PuzzleActivity;

import common.ActivityLifecycleHooks;
import common.FeatureCheck;

import pl.droidsonroids.gif.FrameDecoder;

import welcome.WelcomeState;

import lifecycle.BannerAdHelper;

import tabs.SwitchableFunctionHost;
import tabs.TabPagerAdapter;
import tabs.ToolMenu.ToolMenuItem;

import app.jallerio.PreviewFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SelviLioMainActivity extends ActivityWithChooseImage implements SwitchableFunctionHost, IWXAPIEventHandler, Handler.Callback {
    /**
     * Log tag, package-visible so the crop helper classes log under the same name.
     */
    static final String TAG = "MainActivity";
    /**
     * Message code for the repeating cache-cleanup tick; onCreate posts it first and handleMessage
     * posts it again after each run.
     */
    static final int kTimer = 0xa;

    /**
     * Stays null until initUI runs. That can wait on the privacy dialog, or never happen on the
     * instance that redirects on first launch, so onResume checks it.
     */
    TabPagerAdapter mTabViewPagerAdapter;

    /**
     * Created in onCreate with this activity as its callback; onDestroy removes its pending tick
     * so the loop stops.
     */
    Handler timerhandler;
    DownloadManager manager;
    BannerAdHelper myAdView;

    /**
     * Page indicators for pager positions 0, 1 and 2; the page listener keeps exactly one of them
     * selected.
     */
    ImageView icon1;
    ImageView icon2;
    ImageView icon3;


    /**
     * Keeps the three page indicators in step with the pager's current page; the scroll callbacks
     * are left empty.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions past 2 leave all three indicators as they were, since only three exist.
            if (position == 0) {
                icon1.setSelected(true);
                icon2.setSelected(false);
                icon3.setSelected(false);
            } else if (position == 1) {
                icon1.setSelected(false);
                icon2.setSelected(true);
                icon3.setSelected(false);
            } else if (position == 2) {
                icon1.setSelected(false);
                icon2.setSelected(false);
                icon3.setSelected(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Builds the main screen from the inflated layout, so the content view must already be set;
     * every step looks views up by id. It is run from doAfterPrivacy.
     */
    private void initUI() {
        initMyBanner();
        initAD();
        initSearch();

        RelativeLayout top = (RelativeLayout) findViewById(R.id.top);
        top.setVisibility(View.GONE);

        icon1 = findViewById(R.id.icon1);
        icon2 = findViewById(R.id.icon2);
        icon3 = findViewById(R.id.icon3);
        // The first page shows first, so its indicator starts selected.
        icon1.setSelected(true);


        mTabViewPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this, getMenuItems());
        // The third indicator is shown only when the adapter has a third page; with two pages or
        // fewer it is hidden.
        if (mTabViewPagerAdapter.getPageCount() > 2) {
            icon3.setVisibility(View.VISIBLE);
        } else {
            icon3.setVisibility(View.GONE);
        }


        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Clearing the adapter first makes the pager drop any pages from an earlier adapter before
        // the new one is attached.
        viewPager.setAdapter(null);
        viewPager.setAdapter(mTabViewPagerAdapter);
        mTabViewPagerAdapter.refresh();

        // Old listeners are removed so that running initUI again does not register the indicator
        // listener twice.
        viewPager.clearOnPageChangeListeners();

        viewPager.addOnPageChangeListener(onPageChangeListener);


    }

    public String getAppChannel() {
        return MySetting.getChannelName(this);
    }

    /**
     * Chooses the banner list for the current language and sales channel and starts the banner
     * with it. If the layout has no banner view, the list is fetched but nothing is shown.
     */
    private void initMyBanner() {
        String channel = getAppChannel();
        List<BannerBean> beanList;
        if (LocaleHelper.isChinese(this)) {
            beanList = MySetting.getInstance().getBannersZh(channel);
        } else {
            beanList = MySetting.getInstance().getBannersEn(channel);
        }

        BannerM banner = (BannerM) findViewById(R.id.banner);
        if (banner == null)
            return;

        banner.setBeans(beanList).start();
        // A click on an in-app URL is routed with its scheme stripped and the fragment container
        // id as a parameter, but only when GIF publishing is allowed. Any other URL goes to
        // jumpToVideoAEMarket. Exceptions from the lookup or routing are swallowed, so a banner
        // click never throws out of the listener.
        banner.setOnItemClickListener(new BannerM.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                try {
                    String url = beanList.get(i).getLinkUrl();
                    if (UrlActionRouter.isAppUrl(url)) {
                        if (MySetting.getInstance().canPublishGif()) {
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("fragmentContainerId", R.id.container);
                            UrlActionRouter.getInstance().invokeActions(UrlActionRouter.stripScheme(url), params);
                        }
                    } else {
                        jumpToVideoAEMarket();
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Opens the store listing when some installed app can handle the market intent. When the
     * intent is null or cannot be resolved, or building it throws, the install-notice dialog is
     * shown instead.
     */
    private void jumpToVideoAEMarket() {
        try {
            Intent intent = MarketLinks.marketIntent("com.example.videoae");
            if (intent != null && intent.resolveActivity(this.getPackageManager()) != null) {
                //能打开应用市场就跳转
                startActivity(intent);
                return;
            }
        } catch (Exception ex) {

        }
        showDownloadVideoAEDialog();
    }

    /**
     * Remove-watermark flow: checks the access policy, then, after storage permission, shows a
     * video picker. The pick is decoded into a frame drawable that feeds the watermark fragment. A
     * denied policy records failure and shows a toast without opening anything.
     */
    private void onClickRemoveWatermark() {
        GifToolAnalytics analytics = GifToolAnalytics.start("watermark");
        if (!AccessPolicy.current.isAllowed()) {
            analytics.logResult("failure");
            Toast.makeText(this, R.string.msg_function_forbitten, Toast.LENGTH_LONG).show();
            return;
        }

        // The picker opens only after storage permission is granted, and the analytics session is
        // also set as the picker's result callback.
        requestStoragePermissions(() -> ImagePickerKt.showVideoPicker(getContainerFragmentId(), SelviLioMainActivity.this, getString(R.string.tools_watermark), false, (List<ItemIsStringOrVideo> items) -> {
            if (items != null && !items.isEmpty()) {
                // Decoding the picked media runs on a background thread. A null or empty pick does
                // nothing and records no result.
                ThreadUtils.runInBackground(() -> {
                    try {
                        FrameDecoder gifDrawable = DrawableCreator.createFramesDrawable(SelviLioMainActivity.this, items);
                        if (gifDrawable == null) {
                            // A null drawable is turned into an exception so it takes the same
                            // path as a decode error: failure recorded, error logged, toast posted
                            // to the UI thread.
                            throw new IllegalStateException("Unable to read selected media");
                        }
                        ThreadUtils.runOnUiThread(() -> {
                            // If the activity closed while decoding, the drawable is handed back
                            // through recycle() and no fragment is added to a dead activity.
                            if (isFinishing() || isDestroyed()) {
                                gifDrawable.recycle();
                                return;
                            }
                            MediaCreateResultFragment fragment = VideoCutoutFactory.INSTANCE.createWatermarkFragment(getContainerFragmentId(), gifDrawable, SelviLioMainActivity.this, 0);
                            // The fragment reports its save outcome into the same analytics
                            // session the flow started with.
                            fragment.setSaveCallback(analytics);
                        });
                    } catch (Exception ex) {
                        analytics.logResult("failure");
                        AppLog.errorWithThrowable(TAG, ex);
                        ThreadUtils.runOnUiThread(() -> Toast.makeText(SelviLioMainActivity.this, R.string.msg_open_media_failure, Toast.LENGTH_SHORT).show());
                    }
                });
            }
        }).setResultCallback(analytics));
    }

    /**
     * Cutout flow after permission: the picked items are decoded into frames. A single frame is
     * treated as a still image and cut out with AlphaSource, and only its mask bitmap is saved as
     * a PNG. Several frames open the cutout fragment instead.
     */
    private void openCutoutPicker(final GifToolAnalytics analytics) {
        ImagePickerKt.createImagePickerFragment(getContainerFragmentId(), SelviLioMainActivity.this, getString(R.string.tools_open_gif_file), new ResultCallback<List<ItemIsStringOrVideo>>() {
            @Override
            public void onResult(List<ItemIsStringOrVideo> pickedItems) {
                // The callback may deliver nothing; the flow then ends without recording a result.
                if (pickedItems == null || pickedItems.size() < 1)
                    return;
                FrameDecoder gifDrawable = DrawableCreator.createFramesDrawable(getActivity(), pickedItems);
                // Failure is recorded in the session, and the toast is posted through
                // runOnUiThread, as the other UI steps in this callback are.
                if (gifDrawable == null) {
                    analytics.logResult("failure");
                    ThreadUtils.runOnUiThread(() -> Toast.makeText(SelviLioMainActivity.this, R.string.msg_open_media_failure, Toast.LENGTH_SHORT).show());
                    return;
                }
                // Exactly one frame selects the still-image path; the image URL is read from the
                // first picked item.
                if (gifDrawable.getNumberOfFrames() == 1) {
                    AlphaSource.openCutout(R.id.container, pickedItems.get(0).getmUrl(), getActivity(), new TripleResultCallback<Bitmap, Bitmap, Bitmap>() {
                        @Override
                        public void onResult(Bitmap originBitmap, Bitmap maskBitmap, Bitmap alphaBitmap) {
                            // Without a mask nothing is written and no dialog is shown.
                            if (maskBitmap == null)
                                return;

                            // The loading dialog is shown before the background write and
                            // dismissed on both the success and the failure branch.
                            final LoadingDialog dialog = new LoadingDialog(getActivity());
                            dialog.setStyle(LoadingDialog.STYLE_LOADING);
                            dialog.show();
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    String path = FileUtils.newPngFilePath(SelviLioMainActivity.this.getActivity());
                                    OperationTracker writeEvent = analytics.totalEventForFormat("png");
                                    // A write failure is recorded on both the format event and the
                                    // overall result, then logged. The success toast is then
                                    // not shown, and the loading dialog is dismissed.
                                    try {
                                        BitmapUtils.saveAsPng(path, maskBitmap);
                                        CreationAnalytics.recordResult(writeEvent, true, false, path, "write_failed");
                                    } catch (RuntimeException exception) {
                                        writeEvent.finishOnce("failure", CreationAnalytics.failureDetail(exception, "write_failed"));
                                        analytics.logResult("failure");
                                        AppLog.errorWithThrowable(TAG, exception);
                                        ThreadUtils.runOnUiThread(() -> dialog.dismiss());
                                        return;
                                    }
                                    // Only after a successful write is the file counted in the
                                    // session and added to the gallery, ahead of the success
                                    // toast.
                                    analytics.trackFileResult(path);
                                    FileUtils.addToGallery(path, getActivity());
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            Toast.makeText(getActivity(), R.string.save_ok, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    MediaCreateResultFragment fragment = VideoCutoutFactory.INSTANCE.createCutoutFragment(R.id.container, gifDrawable, null, getActivity(), 0);
                    // createCutoutFragment can return null, in which case no save callback is
                    // attached.
                    if (fragment != null) {
                        fragment.setSaveCallback(analytics);
                    }
                }
            }
        }, R.string.create_gif, 1, 1, true, true, false).setResultCallback(analytics);
    }

    /**
     * Starts the compression activity for the picked items. One item of any type is accepted, but
     * with two or more every item must have a gif extension. For [a.gif, b.gif] both paths are
     * sent; [a.gif, b.png] shows a toast when it reaches b.png and starts nothing. Null or empty
     * input, or a finishing activity, is ignored.
     */
    private void openCompression(List<ItemIsStringOrVideo> items, GifToolAnalytics analytics) {
        if (items == null || items.isEmpty() || isFinishing()) return;
        ArrayList<String> usePaths = new ArrayList(items.size());
        for (ItemIsStringOrVideo item : items) {
            String url = item.getmUrl();
            if (items.size() > 1 && !"gif".equalsIgnoreCase(FileUtils.getExtension(url))) {
                Toast.makeText(this, R.string.compress_multiple_image_tip, Toast.LENGTH_SHORT).show();
                return;
            }
            usePaths.add(url);
        }
        Intent intent = new Intent(this, CompressGifActivity.class);
        // The list extra is added only for several files. The first path is always sent as "url",
        // so a single-file pick carries just that.
        if (usePaths.size() > 1) {
            intent.putStringArrayListExtra("gif_compress_sources", usePaths);
        }
        intent.putExtra("url", usePaths.get(0));
        // The analytics session travels in the intent so the compression activity can record the
        // result.
        analytics.writeToIntent(intent);
        startActivity(intent);
    }


    @Override
    public boolean shouldRestoreFragmentState() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppBootstrap.counter = R.string.app_name;
        // The tick is armed before the first-launch redirect, so even the instance that finishes
        // at once posts it; onDestroy removes it again.
        timerhandler = new Handler(this);
        timerhandler.sendEmptyMessageDelayed(kTimer, 5000);

        //使屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //注册表
        initDrawableFactoryRegister();

        // On the first launch the welcome screen is shown and this activity finishes; the setup
        // below runs on the instance the welcome screen starts.
        if (!WelcomeState.isShown()) {
            WelcomeState.setShown(true);
            Intent intent = new Intent(this, SelviLioWelcomeActivity.class);
            startActivity(intent);
            finish();
            return;
        }


        // When the main activity itself goes home, one back-stack pop is queued per fragment
        // currently attached; for example, three fragments give three pops. popBackStack is
        // asynchronous, so the count comes from the list read before any pop runs. Any other
        // activity starts a new main activity instead.
        ActivityLifecycleHooks.setGoHomeHandler(new ActivityLifecycleHooks.GoHomeHandler() {
            @Override
            public void onGoHome(FragmentActivity activity) {
                if (activity instanceof SelviLioMainActivity) {
                    List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
                    if (fragments != null) {
                        for (int i = 0; i < fragments.size(); ++i) {
                            activity.getSupportFragmentManager().popBackStack();
                        }
                    }
                    return;
                }
                activity.startActivity(new Intent(activity, SelviLioMainActivity.class));
            }
        });

        // The layout is inflated only after the welcome check, so the redirecting instance never
        // builds the screen.
        setContentView(R.layout.activity_main);

        adjustWindowToFit();


        // Setup runs at once if the privacy notice was accepted before or MySetting.isGplayBuild()
        // is true; otherwise it waits on the dialog. Accepting stores "ok" and starts crash
        // reporting before setup. Declining runs setup without storing anything, so the dialog
        // comes back on the next launch.
        if (TextUtils.equals("ok", MySetting.getInstance().getString("k_privacy_config"))
                || MySetting.isGplayBuild()) {
            doAfterPrivacy();
        } else {
            DialogHelper.showPrivacyDialog(this, "file:///android_asset/privacy.html", new Runnable() {
                @Override
                public void run() {
                    MySetting.getInstance().saveString("k_privacy_config", "ok");
                    Bugly.init(getApplication(), "YOUR_BUGLY_APP_ID", false);
                    doAfterPrivacy();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    doAfterPrivacy();
                }
            });
        }


    }

    /**
     * Second half of start-up, run either directly from onCreate or from a privacy-dialog button.
     * The WeChat SDK is registered only when privacy has been accepted; a failure there is logged
     * and setup continues.
     */
    public void doAfterPrivacy() {
        if (MySetting.getInstance().isPrivacyAccepted()) {
            try {
                /**
                 * 初始化微信
                 */
                IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, MySetting.getInstance().getWechatId(),
                        false);
                if (iwxapi != null)
                    iwxapi.registerApp(MySetting.getInstance().getWechatId());
            } catch (Exception ex) {
                AppLog.errorWithThrowable(TAG, ex);
            }
        }

        AppBootstrap.setupActivity(this);

        LogcatHelper.getInstance().initLog(this);

        // Device summary for the start-up log; for example, brand B, model M and release 12 give
        // "B_M_Android 12".
        String phoneCode = android.os.Build.BRAND + "_" + android.os.Build.MODEL +
                "_" + "Android " + "" + Build.VERSION.RELEASE;

        AppLog.error("App", "App:%s,version:%s,phoneInfo:%s", MySetting.getAppName(),
                MySetting.getVersionTag(), phoneCode);


        //初始化界面
        initUI();


        // Every launch intent is passed on: SEND_MULTIPLE goes to shareMultipleFiles, and every
        // other action, including a plain launch, goes to shareFile.
        Intent intent = getIntent();
        if (intent != null) {

            if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())) {
                ShareFileInstaller.shareMultipleFiles(SelviLioMainActivity.this, intent, SelviLioMainActivity.class, null);
            } else {
                ShareFileInstaller.shareFile(SelviLioMainActivity.this, intent, SelviLioMainActivity.class, null);
            }

        }

    }


    /**
     * Only VIEW, SEND and SEND_MULTIPLE intents are forwarded here, while onCreate forwards every
     * action.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent lets handlePush in the following onResume read its extras.
        setIntent(intent);

        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action)) {
            ShareFileInstaller.shareFile(SelviLioMainActivity.this, intent, SelviLioMainActivity.class, null);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            ShareFileInstaller.shareMultipleFiles(SelviLioMainActivity.this, intent, SelviLioMainActivity.class, null);
        }


    }

    @Override
    public void onResume() {
        Log.d("ceshi", "onResume");
        super.onResume();
        // Search extras are read on every resume; handlePush removes the "search" extra once it
        // has opened the search.
        handlePush();
        // The adapter exists only once initUI has run; its pages are refreshed on every resume.
        if (mTabViewPagerAdapter != null) {
            mTabViewPagerAdapter.refresh();
        }
    }


    @Override
    public void onPause() {
        Log.d("ceshi", "onPause");
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Removing pending ticks stops the five-second loop; otherwise handleMessage would keep
        // posting new ones after the activity is gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (timerhandler != null) {
            timerhandler.removeMessages(kTimer);
        }
        super.onDestroy();

        // Logging stops and app-wide cleanup runs after the base onDestroy.
        LogcatHelper.getInstance().stopLogging();
        AppBootstrap.cleanup(this.getApplication());
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }


    @Override
    public void onStart() {
        super.onStart();
        // Main-screen visibility is reported to MySetting on start and on stop.
        MySetting.getInstance().onMainScreenStart();
    }

    @Override
    public void onStop() {
        Log.d("ceshi", "onStop");
        super.onStop();
        MySetting.getInstance().onMainScreenStop();
    }

    /**
     * Attaches a new banner-ad helper to the ad container on each call; initUI calls it once per
     * run.
     */
    public void initAD() {
        final FrameLayout adContainer = (FrameLayout) findViewById(R.id.container_AdView);
        myAdView = new BannerAdHelper();
        myAdView.attachAdView(this, adContainer);
    }


    /**
     * 初始化本地DrawableFactory
     */
    public void initDrawableFactoryRegister() {
        DrawableDecoderRegistry.registerDecoders();
    }


    /**
     * Each tick runs the cache cleanup and then schedules the next tick five seconds later, so the
     * loop continues until onDestroy removes pending ticks. Other message codes are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case kTimer:
                doFrequenceWork();
                //下一次时间
                timerhandler.sendEmptyMessageDelayed(kTimer, 5000);
                break;
        }
        return false;
    }


    /**
     * Cleanup errors are caught and logged so that handleMessage always reaches the line that
     * schedules the next tick.
     */
    public void doFrequenceWork() {
        try {
            CacheManager.getInstance().cleanUp();
        } catch (Exception ex) {
            AppLog.errorWithThrowable(TAG, ex);
        }
    }


    @Override
    public boolean isNavigationBarVisible() {
        return false;
    }

    @Override
    public boolean isNeedShowStatusBar() {
        return false;
    }

    /**
     * Returns this activity; anonymous callbacks use it where "this" would mean the callback
     * object.
     */
    public FragmentActivity getActivity() {
        return SelviLioMainActivity.this;
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // code：返回码，0 返回成功，-2 用户取消，-4 用户拒绝授权
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The success toast appears for any OK response, whether from a share or a sign-in.
            Toast toast = Toast.makeText(this, R.string.wechat_share_success_tip, Toast.LENGTH_LONG);
            toast.show();
        }
        // A sign-in answer goes to the open sign-in page that asked for it; a share's answer ends here.
        if (resp instanceof SendAuth.Resp) {
            // Every attached LoginFragment receives the sign-in response.
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LoginFragment) {
                    ((LoginFragment) fragment).onWechatAuth((SendAuth.Resp) resp);
                }
            }
        }
    }


    /**
     * The search entry opens a GIF search in the container when publishing is allowed; otherwise
     * it is hidden.
     */
    public void initSearch() {
        RelativeLayout layout_search_customer = (RelativeLayout) findViewById(R.id.layout_search_customer);
        if (MySetting.getInstance().canPublishGif()) {
            layout_search_customer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCommonSearchResultFragment.openSearch("Gif", true, getContainerFragmentId());
                }
            });
        } else {
            layout_search_customer.setVisibility(View.GONE);
        }


    }

    /**
     * Opens the user page in the main container.
     */
    public void clickAtMe() {
        UserPageLauncher.showUserPage(getSupportFragmentManager(), getContainerFragmentId());
    }

    /**
     * Returns a new marker with no members overridden on every call.
     */
    public UserPageFragment.RelationMarker getUserPageListener() {
        return new UserPageFragment.RelationMarker() {
        };
    }

    /**
     * Derives the next untitled-work name from a counter stored as text. A missing or non-numeric
     * value counts as 0, so the first call stores "1". With "4" stored, the call saves "5" and
     * returns the title followed by "(5)". Each call advances the counter whether or not the name
     * is used.
     */
    public String getWorkSpaceDefaultName() {
        int defaultCnt = DeviceUtils.toInt(MySetting.getInstance().getString("k_untitleworkcount"), 0) + 1;
        MySetting.getInstance().saveString("k_untitleworkcount", Integer.toString(defaultCnt));
        return String.format("%s(%d)", getString(R.string.gif_item_title), defaultCnt);
    }


    /**
     * Builds the tool menu in order. Items with an action run it directly; items left without one
     * are dispatched by doOnClick, which matches them by title text. A title here must therefore
     * come from the same string resource as its branch there. The hidden-image item is added only
     * for Chinese locales.
     */
    public List<ToolMenuItem> getMenuItems() {
        List<ToolMenuItem> list = new ArrayList<>();
        ToolMenuItem menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.tools_quick_start);
        menuItem.iconRes = R.drawable.remove;
        list.add(menuItem);

        ToolMenuItem functionItem = new ToolMenuItem();
        functionItem.title = (String) getResources().getText(R.string.gif_tool_group);
        functionItem.iconRes = R.drawable.ic_video_gif;
        // The GIF tool group goes straight to openGifTool with the video tool.
        functionItem.action = () -> openGifTool(GifTool.VIDEO);
        list.add(functionItem);

        ToolMenuItem toolsItem = new ToolMenuItem();
        toolsItem.title = getString(R.string.gif_tools_panel);
        toolsItem.iconRes = R.drawable.ic_gif_tools;
        // Adds the tools panel over the container with fade animations and a back-stack entry, so
        // Back removes it.
        toolsItem.action = () -> getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .add(getContainerFragmentId(), new GifToolsFragment(), "gif_tools")
                .addToBackStack("gif_tools")
                .commit();
        list.add(toolsItem);

        if (LocaleHelper.isChinese(this)) {
            menuItem = new ToolMenuItem();
            menuItem.title = (String) getResources().getText(R.string.tools_hidden_image);
            menuItem.iconRes = R.drawable.hidden_safe;
            list.add(menuItem);
        }

        menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.tools_compress);
        menuItem.iconRes = R.drawable.ic_compress;
        list.add(menuItem);

        ToolMenuItem cutoutItem = new ToolMenuItem();
        cutoutItem.title = (String) getResources().getText(R.string.cutout);
        cutoutItem.iconRes = R.drawable.ic_cutout;
        cutoutItem.action = () -> onClickCutout();
        list.add(cutoutItem);

        ToolMenuItem watermarkMenuItem = new ToolMenuItem();
        watermarkMenuItem.title = getString(R.string.remove_watermark);
        watermarkMenuItem.iconRes = R.drawable.ic_watermark_remove;
        watermarkMenuItem.action = () -> onClickRemoveWatermark();
        list.add(watermarkMenuItem);

        menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.tools_puzzle_collage);
        menuItem.iconRes = R.drawable.collage;
        list.add(menuItem);

        menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.gif_merger);
        menuItem.iconRes = R.drawable.comparator;
        list.add(menuItem);

        menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.tools_crop_gif);
        menuItem.iconRes = R.drawable.ic_crop;
        list.add(menuItem);

        menuItem = new ToolMenuItem();
        menuItem.title = (String) getText(R.string.help);
        menuItem.iconRes = R.drawable.icon_menu_help;
        list.add(menuItem);


        menuItem = new ToolMenuItem();
        menuItem.title = (String) getResources().getText(R.string.tools_feedback);
        menuItem.iconRes = R.drawable.mail;
        list.add(menuItem);


        menuItem = new ToolMenuItem();
        menuItem.title = getString(R.string.menu_item_at_me);
        menuItem.iconRes = R.drawable.my;
        menuItem.action = new Runnable() {
            @Override
            public void run() {
                clickAtMe();
            }
        };
        list.add(menuItem);

        return list;
    }


    @Override
    public void switchToFunction(final ToolMenuItem itemData) {
        // Items with no action fall back to title matching in doOnClick.
        if (itemData.action == null) {
            doOnClick(itemData);
        } else {
            itemData.action.run();
        }
    }

    /**
     * Runs the branch whose resource text equals the item's title. Each branch starts its own
     * analytics session, and most wait for storage permission first. A title that matches no
     * branch does nothing.
     */
    public void doOnClick(final ToolMenuItem itemData) {

        if (itemData.title.equals(getResources().getText(R.string.tools_quick_start).toString())) {
            final GifToolAnalytics analytics = GifToolAnalytics.start("create");
            final FragmentActivity activity = SelviLioMainActivity.this;
            requestStoragePermissions(new Runnable() {
                @Override
                public void run() {
                    FontManager.loadFontsFromCache();
                    ImagePickerKt.createImagePickerFragment(getContainerFragmentId(), activity, getString(R.string.tools_open_gif_file), new ResultCallback<List<ItemIsStringOrVideo>>() {
                        @Override
                        public void onResult(final List<ItemIsStringOrVideo> pickedItems) {
                            // The pick is reposted to the UI thread before the maker fragment
                            // opens with it.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyGifMakerFragment.open(getActivity(), getContainerFragmentId(), pickedItems, null, analytics);
                                }
                            });
                        }
                    }, R.string.create_gif, 1, Integer.MAX_VALUE, true, true, true).setResultCallback(analytics);
                }
            });
        } else if (itemData.title.equals(getResources().getText(R.string.tools_hidden_image).toString())) {
            GifToolAnalytics analytics = GifToolAnalytics.start("hidden_image");
            Intent intent = new Intent(this, HideImageActivity.class);
            analytics.writeToIntent(intent);
            startActivity(intent);

        } else if (itemData.title.equals(getResources().getText(R.string.tools_compress).toString())) {
            final GifToolAnalytics analytics = GifToolAnalytics.start("compress");
            final SelviLioMainActivity activity = SelviLioMainActivity.this;
            // Compression uses the general picker; the pick is reposted to the UI thread and
            // checked in openCompression.
            requestStoragePermissions(() -> ImagePickerKt.createImagePickerFragment(getContainerFragmentId(), activity, getString(R.string.compress_source_selection), (List<ItemIsStringOrVideo> items1) -> ThreadUtils.runOnUiThread(() -> {
                activity.openCompression(items1, analytics);
            }), R.string.create_gif, 1, Integer.MAX_VALUE, true, false, false).setResultCallback(analytics));
        } else if (itemData.title.equals(getResources().getText(R.string.tools_puzzle_collage).toString())) {
            final GifToolAnalytics analytics = GifToolAnalytics.start("collage");
            requestStoragePermissions(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(getActivity(), PuzzleActivity.class);
                    analytics.writeToIntent(intent);
                    startActivity(intent);
                }
            });
        } else if (itemData.title.equals(getResources().getText(R.string.gif_merger).toString())) {
            final GifToolAnalytics analytics = GifToolAnalytics.start("composite");
            requestStoragePermissions(new Runnable() {
                @Override
                public void run() {
                    AddCompositorImageFragment.show(R.id.container, analytics);
                }
            });

        } else if (itemData.title.equals(getResources().getText(R.string.tools_cutout).toString())) {

        } else if (itemData.title.equals(getResources().getText(R.string.tools_crop_gif).toString())) {
            GifToolAnalytics analytics = GifToolAnalytics.start("crop_media");
            // The crop chain runs PickCropMediaTask, MediaPickCallback and CropFirstMediaTask,
            // then comes back through startCropImageActivity, CropResultListener and
            // saveCropImages, carrying this analytics session throughout.
            requestStoragePermissions(new PickCropMediaTask(this, analytics));
        } else if (itemData.title.equals(getResources().getText(R.string.tools_feedback).toString())) {
            if (FeatureCheck.isChinaRegion()) {
                ZhFeedbackFragment.showFeedbackFragment(this, R.id.container);
            } else {
                EnFeedbackFragment.showFeedbackFragment(this, R.id.container);
            }
        } else if (itemData.title.equals(getText(R.string.help))) {
            // The region sets the help page's language. It opens only if some app can view it, and
            // any error is ignored.
            Uri uri = Uri.parse(FeatureCheck.isChinaRegion() ? "http://www.app-help.example/HELP/ZH/help.html" : "http://www.app-help.example/HELP/EN/help-English.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            } catch (Exception ex) {
            }


        } else if (itemData.title.equals(getText(R.string.me_msg))) {

        } else if (itemData.title.equals(getString(R.string.menu_item_at_me))) {

        }
    }

    /**
     * Starts a cutout session and opens the cutout picker once storage permission is granted.
     */
    public void onClickCutout() {
        GifToolAnalytics analytics = GifToolAnalytics.start("cutout");
        requestStoragePermissions(() -> openCutoutPicker(analytics));
    }

    /**
     * Opens a tool from the tools panel. Cutout and watermark reuse their own flows, and video
     * opens the preview fragment without asking for permission. Every other tool gets a session
     * named after the lower-cased enum constant, for example MERGE gives "merge", and then waits
     * for permission.
     */
    public void openGifTool(GifTool tool) {
        if (tool == GifTool.CUTOUT) {
            onClickCutout();
            return;
        }
        if (tool == GifTool.WATERMARK) {
            onClickRemoveWatermark();
            return;
        }
        if (tool == GifTool.VIDEO) {
            GifToolAnalytics analytics = GifToolAnalytics.start("video");
            getSupportFragmentManager().beginTransaction().add(getContainerFragmentId(), PreviewFragment.newInstance(analytics), "batch_video_gif")
                    .addToBackStack("batch_video_gif").commit();
            return;
        }
        final GifToolAnalytics analytics = GifToolAnalytics.start(tool.name().toLowerCase(Locale.ROOT));
        requestStoragePermissions(() -> {
            // Collage needs no picker and opens the puzzle activity directly.
            if (tool == GifTool.COLLAGE) {
                Intent intent = new Intent(this, PuzzleActivity.class);
                analytics.writeToIntent(intent);
                startActivity(intent);
                return;
            }
            FontManager.loadFontsFromCache();
            // Shared pick handler, run on the UI thread. An empty pick or a finishing activity is
            // ignored, compression goes to openCompression, and any other tool opens the maker
            // fragment.
            ResultCallback<List<ItemIsStringOrVideo>> callback = (List<ItemIsStringOrVideo> items) -> ThreadUtils.runOnUiThread(() -> {
                if (items != null && !items.isEmpty() && !isFinishing()) {
                    if (tool == GifTool.COMPRESS) {
                        openCompression(items, analytics);
                        return;
                    }
                    // The QuickTool is looked up by the same constant name. Each tool that reaches
                    // here other than CREATE therefore needs a QuickTool with an identical name,
                    // or valueOf throws IllegalArgumentException; CREATE passes null.
                    MyGifMakerFragment.QuickTool quickTool = tool != GifTool.CREATE
                            ? MyGifMakerFragment.QuickTool.valueOf(tool.name()) : null;
                    MyGifMakerFragment.open(this, getContainerFragmentId(), items, quickTool, analytics);
                }
            });
            // Creation uses the general picker rather than the tool picker, with its own title.
            if (tool == GifTool.CREATE) {
                ImagePickerKt.createImagePickerFragment(getContainerFragmentId(), this, getString(R.string.create_select_sources), callback, R.string.create_gif, 1,
                        Integer.MAX_VALUE, true, false, false).setResultCallback(analytics);
                return;
            }
            boolean merge = tool == GifTool.MERGE;
            boolean compress = tool == GifTool.COMPRESS;
            int titleRes = compress ? R.string.compress_select_sources : merge ? R.string.merge_select_sources : R.string.tool_select_source;
            // 合并至少选两个，合并和压缩可多选
            ImagePickerKt.showGifToolPicker(getContainerFragmentId(), this, getString(titleRes), merge ? 2 : 1,
                    merge || compress ? Integer.MAX_VALUE : 1, callback).setResultCallback(analytics);
        });
    }

    /**
     * The single container id used for every fragment this activity adds.
     */
    public int getContainerFragmentId() {
        return R.id.container;
    }

    /**
     * 处理 intent 中传入的搜索参数
     */
    public void handlePush() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Set<String> set = bundle.keySet();
                // Only the "search" key opens a search, with its string value as the query.
                for (String key : set) {
                    if (key.equals("search")) {
                        String file = bundle.getString(key);
                        startSearch(file);
                    }
                }
                intent.removeExtra("search");
            } catch (Exception ex) {
                AppLog.errorWithThrowable(TAG, ex);
            }


        }
    }


    public void startSearch(final String query) {
        MyCommonSearchResultFragment.openSearch(query, true, getContainerFragmentId());
    }


    /**
     * Opens the crop screen for the decoded frames in the main container, with guidelines and
     * multi-touch enabled; the listener receives the user's crop settings.
     */
    final void startCropImageActivity(final FrameDecoder gifDrawable, final CropImage.CropListener cropListener) {
        CropImage.gifActivity(gifDrawable, cropListener).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true).start(this, getContainerFragmentId());
    }

    /**
     * Renders the cropped result into a new file. The region from the crop points scales the
     * source size, and a progress dialog tracks the render. On completion the outcome is recorded,
     * and the result screen opens only on success.
     */
    final void saveCropImages(float[] cropPoints, final FrameDecoder gifDrawable, int mirrorMode, boolean enableLasso, int scaleProportion, int outWidth, boolean reverseFrames, boolean drawBackground, int startFrame, int endFrame, final GifToolAnalytics analytics) {
        final OperationTracker totalEvent = analytics.totalEvent();
        final RectF region = new RectF();
        region.left = 0.0F;
        region.top = 0.0F;
        region.right = 1.0F;
        region.bottom = 1.0F;
        region.left = CropRectCalculator.getLeft(cropPoints);
        region.top = CropRectCalculator.getTop(cropPoints);
        region.right = CropRectCalculator.getRight(cropPoints);
        region.bottom = CropRectCalculator.getBottom(cropPoints);
        final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setStyle(LoadingDialog.STYLE_PROGRESS);
        // The dialog runs from 0 to 100, matching onProgress, which scales the fraction it
        // receives.
        loadingDialog.setMaxProgress(100);
        loadingDialog.show();


        MyGifMaker gifMaker = new MyGifMaker(10);
        CroppedFrameDrawable croppedDrawable = null;
        try {
            croppedDrawable = new CroppedFrameDrawable("", gifDrawable, cropPoints, mirrorMode, enableLasso, scaleProportion, outWidth, reverseFrames, drawBackground);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        gifMaker.addDrawResource(croppedDrawable);
        final MySize saveSize = new MySize();
        // Output size is the source size scaled by the region size, rounded and kept at least 1. A
        // 400×300 source with a 0.5×0.5 region gives 200×150. A region width of 0.001 on 400
        // pixels rounds 0.4 down to 0, which is raised to 1.
        saveSize.width = Math.max(1, Math.round(gifDrawable.getWidth() * region.width()));
        saveSize.height = Math.max(1, Math.round(gifDrawable.getHeight() * region.height()));

        gifMaker.beginWithSize(saveSize, 0, 0xFFFFFF, 1.0f, false);
        gifMaker.commit(false, new MyGifMaker.GenerateListener() {
            @Override
            public void onBegin() {

            }

            // Cancellation follows the dialog: once it is no longer showing, the render reads as
            // cancelled.
            @Override
            public boolean isCancelled() {
                return !loadingDialog.isShowing();
            }

            @Override
            public void onProgress(final float progress) {
                // Progress is posted to the UI thread and scaled to the dialog's range; 0.375
                // becomes 37 after the int cast.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setProgress((int) (progress * 100));
                    }
                });
            }

            @Override
            public void onFinished(boolean success, final String path, final MyGifMaker.eGeneratePictureType pictureType, final MySize size) {
                // The overall event is closed with the outcome, using "processing_failed" as the
                // failure detail.
                CreationAnalytics.recordResult(totalEvent, success, false, path, "processing_failed");
                if (success) {
                    // A successful file is counted in the session; a failure is recorded as the
                    // session's result.
                    analytics.trackFileResult(path);
                } else {
                    analytics.logResult("failure");
                }
                // Runs after failure too, so the dialog is dismissed; the result screen opens only on success.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        if (success) {
                            showMakerGifFragment(path, pictureType, size);
                        }
                    }
                });
            }
        }, getActivity());
    }

    /**
     * Shows the saved result: a toast, then a region-specific result screen tagged "Cut", then the
     * file is added to the gallery. saveCropImages calls it on the UI thread.
     */
    public void showMakerGifFragment(String savedPath, MyGifMaker.eGeneratePictureType pictureType, MySize size) {
        Toast.makeText(getBaseContext(), R.string.save_ok, Toast.LENGTH_LONG).show();
        if (FeatureCheck.isChinaRegion()) {
            MyCustomFinishFragment.show5(getActivity(), getContainerFragmentId(), savedPath, pictureType, size, "Cut");
        } else {
            ItemDetailFragment.showInActivity(getActivity(), getContainerFragmentId(), savedPath, pictureType, size, "Cut");
        }

        FileUtils.addToGallery(savedPath, getActivity());
    }

    /**
     * Plain notice that the companion app must be installed. Its button only closes the dialog,
     * and any error while showing it is ignored.
     */
    private void showDownloadVideoAEDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            String title = getString(R.string.market_need_install_videoae);
            dialog.setMessage(title)
                    .setPositiveButton(R.string.yes, null)
                    .show();
        } catch (Exception ex) {
        }
    }

    /**
     * Short toast with the same install notice.
     */
    private void showVideoAEMsg() {
        ToastUtils.showShortRes(this, R.string.market_need_install_videoae);
    }

}
