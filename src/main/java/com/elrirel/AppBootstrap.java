/*
 * Holds process-wide app state: a weak reference to the Application, a stack of live
 * MyBaseActivity screens pushed and popped by their lifecycle, registered modules and a lazily
 * built image cache. init must run first, because getApplication and most later setup steps read
 * the application reference. Its one-time block initialises native engines, components and each
 * registered module, so registerModule calls must come before the first init. setupActivity is the
 * per-screen step that configures the image loader, caches and VIP status. buyVipListener is
 * registered under the "buyvip" action and opens the VIP screen on the top activity.
 */
package com.elrirel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.facebook.common.internal.Preconditions;
import com.google.android.filament.Filament;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.services.ComponentFactoryProvider;
import com.elrirel.services.IComponentFactory;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.FontManager;
import com.elrirel.utils.ThreadUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import app.receive.BuyVipFragment;
import receive.VipRepository;
import app.editor.UrlActionRouter;
import app.lorrelin.BitmapDiskCache;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MySetting;
import app.drawable.DrawableDecoderRegistry;

import appmodule.AppModule;

import cache.CacheConfig;

import callback.ResultCallback;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import imageloader.AppImageDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class AppBootstrap {
    /**
     * Set by init; getApplication dereferences it directly, so calling getApplication before init
     * throws NullPointerException.
     */
    public static WeakReference<Application> applicationRef;
    public static int counter;
    /**
     * The last element is the foremost live screen; MyBaseActivity pushes in onCreate and pops in
     * onDestroy.
     */
    public static Stack<MyBaseActivity> activityStack = new Stack<MyBaseActivity>();
    public static MyBaseActivity getTopActivity()
    {
        // Returns null when no activity is alive.
        return activityStack.empty() ? null : activityStack.peek();
    }
    public static MyBaseActivity getCurrentActivity()
    {
        return getTopActivity();
    }
    public static Application getApplication()
    {return applicationRef.get();}

    public static List<AppModule> modules = new ArrayList<>();

    public static CacheConfig cache;
    public static Object lock = new Object();

    public static com.nostra13.universalimageloader.core.DisplayImageOptions createImageLoaderOptions()
    {
        // 展示选项
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder displayBuilder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        // The view is cleared before each load, and images are cached on disk only, never in
        // memory.
        displayBuilder.resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisk(true);
        displayBuilder.considerExifParams(true);
        // IN_SAMPLE_INT downsamples a decoded image by a whole-number factor to fit the target
        // view.
        displayBuilder.imageScaleType(ImageScaleType.IN_SAMPLE_INT) ;
        displayBuilder.bitmapConfig(Bitmap.Config.ARGB_8888);
        // New images fade in over 500 ms.
        displayBuilder.displayer(new FadeInBitmapDisplayer(500));
        return displayBuilder.build();
    }

    /**
     * 延迟创建，如果已经创建，那么直接返回
     */
    public static CacheConfig getImageCache()
    {
        // The fast path skips the lock once the cache exists. The second check under the lock
        // stops two threads that both saw null from building two caches.
        if(cache != null)
        {
            return cache;
        }
        synchronized (lock)
        {
            if(cache == null)
            {
                cache = createImageCache();
            }
            else
            {
                return cache;
            }
            return cache;
        }
    }

    /**
     * Set on the first init call, so the one-time block runs at most once while this static state
     * lives.
     */
    public static boolean initialized = false;

    public static void registerModule(AppModule module)
    {
        // Registering the same module twice fails checkState with IllegalStateException, so each
        // module is initialised once.
        Preconditions.checkState(!modules.contains(module),"module added already");
        modules.add(module);
    }
    public static void initDatabase(Context context)
    {
        // Both steps run on one background task in order, so emoji cache setup starts only after
        // ActiveAndroid.initialize has returned.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                com.activeandroid.ActiveAndroid.initialize(new com.activeandroid.Configuration.Builder(context).setDatabaseName("datas.db").create(), true);
                EmojiDataLayer.getInstance().initCaches(context);
            }
        });
    }
    public static IComponentFactory getComponentFactory()
    {
        return ComponentFactoryProvider.get();
    }
    public static void loadNativeLibraries()
    {
        // Each call throws UnsatisfiedLinkError if that library is not packaged, and the libraries
        // after it are then not loaded.
        System.loadLibrary("pl_droidsonroids_gif");
        System.loadLibrary("x264");
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("native-lib");

        System.loadLibrary("filament-jni");

    }

    /**
     * 提前在线程池中执行一个空任务
     */
    public static void warmUpExecutor()
    {
        {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                }
            });

        }
    }
    public static void initImageLoader( )
    {
        // Later calls reach ImageLoader.init again, which the library ignores with a warning once
        // it is configured. The flags set after init are still applied each time.
        com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder config = new com.nostra13.universalimageloader.core.ImageLoaderConfiguration.Builder(getApplication());
        config.threadPriority(4);

        config.imageDownloader(app.drawable.ImageDownloaders.set(new AppImageDownloader()));
        // 80 * 1024 * 1024 = 83,886,080 bytes. The default display options turn in-memory caching
        // off, so only callers passing their own options fill this cache.
        config.memoryCacheSize(80 * 1024 * 1024);
        config.diskCache(new BitmapDiskCache(getApplication()));
        // LIFO makes the most recently queued image load first, which suits fast scrolling.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // 显示图片的参数
        config.defaultDisplayImageOptions(createImageLoaderOptions());
        // 初始化ImageLoader
        try {
            com.nostra13.universalimageloader.core.ImageLoader manager = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            manager.init(config.build());
            manager.handleSlowNetwork(false);
            // With network downloads denied, the loader refuses http and https URIs and serves
            // other schemes through the custom downloader and the disk cache.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().denyNetworkDownloads(true);
        }
        catch (Exception e) {
            AppLog.errorThrowableOnly(e);
        }
    }
    public static CacheConfig createImageCache()
    {
        // The limit is 1024 * 1024 * 1024 = 1,073,741,824 bytes (1 GiB), under the app cache root.
        File maxFolder = new File(FileUtils.getCacheRoot(AppBootstrap.getApplication()));
        return new CacheConfig.Builder(getApplication())
                .setMaxSize(1024L *1024L *1024L)
                .setDirectory(maxFolder)
                .build();
    }

    public static void attachActivity(Activity activity)
    {
            GifFrameCache.getInstance().initCaches(activity);
    }

    public static void setupActivity(MyBaseActivity activity)
    {
        attachActivity(activity);
            initImageLoader();
            GifFrameCache.getInstance().initCaches(activity);
            CacheDirs.setAppContext(activity);
            MySetting.getInstance().setEnabled(false);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
            VipRepository.refreshVipStatus();
    }
    public static void init(Application application) {
        // Must come first, because getApplication, used in the following steps, reads this
        // reference.
        applicationRef = new WeakReference<>(application);
        MySetting.getInstance().init(getApplication());
        com.elrirel.network.HttpManage.getInstance().init(application);
        {
            // These two steps run on every init call; only the block guarded by initialized runs
            // once.
            UrlActionRouter.getInstance().addAction("buyvip", buyVipListener);
            EmojiDataLayer.getInstance().attach(application);
        }
        {
            // Modules registered after the first init call are never initialised by this loop.
            if(!initialized) {
                initialized = true;
                initComponents();

                Filament.init();
                GdxNativesLoader.load();
                VipRepository.clearQueryTimestamps();
                {
                    MyImageManage.getInstance().init(getApplication());
                    DrawableDecoderRegistry.registerDecoders();
                    // Modules are initialised in registration order.
                    for(AppModule module:modules)
                    {
                        module.init(application);
                    }
                }
            }
        }
    }
    public static void initComponents() {
        // Any exception from the warm-up or the factory is printed and swallowed, so init goes on
        // to load the native engines.
        try {
            warmUpExecutor();
            {
                ComponentFactoryProvider.get().init(getApplication());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void cleanup(Application application) {
        FontManager.saveInvalidPaths();
    }


    public static void popActivity(MyBaseActivity activity)
    {
        // Popping from an empty stack is only logged.
        if(activityStack.empty())
        {
            AppLog.error("MyMakerModule","activity stack is empty on poping");
            return;
        }
        // The usual case is that the activity being destroyed is on top. Otherwise it is removed
        // from the middle, for example when a lower screen finishes first.
        if(activityStack.peek() == activity)
        {
            activityStack.pop();
        }
        else
        {//不常见，先不管
            activityStack.remove(activity);
        }
    }
    public static void pushActivity(MyBaseActivity activity)
    {
        // Only the top entry is compared, so the same activity sitting lower in the stack would
        // still be pushed a second time.
        if(activityStack.empty() || activityStack.peek() != activity)
        {
            activityStack.push(activity);
        }
        else
        {
            AppLog.error("MyMakerModule","activity already pushed");
        }
    }
    /**
     * The callback may arrive off the main thread, so the fragment is shown from the UI thread. A
     * missing fragmentContainerId or an empty activity stack does nothing. A value that is not an
     * Integer throws ClassCastException.
     */
    public static ResultCallback<Map<String, Object>> buyVipListener = new ResultCallback<Map<String, Object>>(){

        @Override
        public void onResult(Map<String, Object> result) {
            ThreadUtils.runOnUiThread(
                    ()->{
                        Integer id = (Integer) result.get("fragmentContainerId");
                        if(id != null && AppBootstrap.getTopActivity()!= null)
                        {
                            BuyVipFragment.showVip(AppBootstrap.getTopActivity().getSupportFragmentManager(),id);
                        }
                    }
            );
        }
    };

}
