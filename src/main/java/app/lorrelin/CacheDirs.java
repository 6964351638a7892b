/*
 * Keeps process-wide static paths for the app's internal storage: a share directory named by
 * shareDirName, a "res" folder inside it and an internal "cache" folder, each built with FileUtils
 * path joins. The application context is held through a weak reference set by setAppContext, so
 * getAppContext returns null before that call or once the context is collected. newSessionName
 * switches the share directory to a timestamp name and clears the memoized paths, so the next
 * getShareDir or getResDir call rebuilds them under the new name.
 */
package app.lorrelin;

import android.content.Context;

import com.elrirel.utils.TimeFormatUtils;
import com.elrirel.utils.FileUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheDirs {
    public static AtomicBoolean ready = new AtomicBoolean(false);
    public static WeakReference<Context> appContextRef;
    public static final String TAG = CacheDirs.class.getSimpleName();
    public static String cacheRoot;
    public static String resDir;
    public static AtomicBoolean initDone=new AtomicBoolean(false);
    public static String shareDirName="commonshare";

    public static String currentDir;

    /**
     * Clearing cacheRoot and resDir here is what makes getShareDir and getResDir pick up the new
     * name; without it they would keep returning the old session's directory.
     */
    public static String newSessionName()
    {
        String name=TimeFormatUtils.formatFileTimestamp(new Date());
        shareDirName=name;
        cacheRoot=null;
        resDir=null;
        return shareDirName;
    }
    public static Context getAppContext(){
        Context context=null;
        if (appContextRef != null) {
            context = appContextRef.get();
        }
        return context;
    }

    //获取数据的内部目录
    public static String getAppCacheDir() {
        // Passes whatever getAppContext returns, which is null until setAppContext has run.
        return FileUtils.joinFilePath(FileUtils.getInternalRootPath(getAppContext()), "cache");
    }

    //获取数据的内部目录
    public static String getRootDir(Context context) {
        return FileUtils.getInternalRootPath(context);
    }

    public static void setAppContext(Context appContext) {
        // Stores the application context rather than the given one; appContext itself must be
        // non-null.
        CacheDirs.appContextRef = new WeakReference<Context>(appContext.getApplicationContext());
    }


    public static boolean isTestMode() {
        return false;
    }

    public static boolean isCommonShare() {
        return "commonshare".equals(shareDirName);
    }

    //获取分享数据的目录
    public static String getShareDir(Context context) {
        // The memoized root is rebuilt while it is null or FileUtils does not report it as a
        // directory, so the context argument is only used on those rebuilds.
        if (cacheRoot == null || !FileUtils.isDirectoryPath(cacheRoot)) {
            cacheRoot = FileUtils.joinFilePath(getRootDir(context), shareDirName);
        }
        return cacheRoot;
    }

    //获取资源文件的路径
    public static String getResDir(Context context) {
        // Recomputed on every call, so resDir always follows the current share directory.
        resDir = FileUtils.joinFilePath(CacheDirs.getShareDir(context), "res");
        return resDir;
    }
    //获取当前所属文件夹
    public static String getCurrentDir() {
        return currentDir;
    }



}
