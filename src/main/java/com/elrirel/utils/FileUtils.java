/*
 * Static helpers for the app's file system: they find and create its folders, build new file
 * paths, read, write and copy files, streams and assets, format sizes, delete trees, walk folders
 * on a thread pool and add media to the gallery. Most folder getters end in joinDirPath, which
 * creates the folder while it builds the path. The root they use depends on the Android version,
 * the build and privacy settings and the storage permission. Cache-based folders all go through
 * resolveCacheDir, which keeps its chosen path in the shared static cacheDirPath under cacheLock.
 * Writers post an ENOSPC event on a disk-full IOException before rethrowing it.
 */
package com.elrirel.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.common.internal.ByteStreams;
import com.facebook.common.internal.Files;
import com.facebook.common.internal.Preconditions;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.network.HttpManage;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import app.lorrelin.CacheDirs;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.language.LocaleHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;
import app.gifdrawable.ProgressListener;

public class FileUtils {
    /**
     * Filled by getSearchDirs on the first call that finds it empty. After that the same list is
     * returned as it stands, so folder paths that change later are not picked up.
     */
    public static List<String> searchDirs = new ArrayList<>();
    /**
     * The cache root chosen by resolveCacheDir. It is reset to null when the folder is no longer
     * readable and writable, so the next call picks a root again.
     */
    public static String cacheDirPath = null;
    /**
     * Public media folder paths, filled once by the static initializer below.
     */
    public static ArrayList<String> publicDirs = new ArrayList<>();
    /**
     * A relative path of two segments, each followed by the platform separator, matching the
     * subfolders that getWorkspaceRoot and getWorkspacesDir build.
     */
    public static final String WORKSPACE_SUBPATH = ("HanHan_AEWorks" + File.separator + "workspaces2" + File.separator);
    /**
     * Guards the recompute of cacheDirPath in resolveCacheDir, so that two threads that both find
     * it unset do not race to pick a root.
     */
    public static Object cacheLock = new Object();
    public static AtomicBoolean initFlag = new AtomicBoolean(false);
    /**
     * The marker that isOutOfSpace looks for in exception messages, and the event name posted when
     * it is found; the methods below repeat the literal rather than use this field.
     */
    public static String noSpaceCode = "ENOSPC";

    /**
     * Callback for eachFileInDir and scanDirectory. onFile gets the absolute path of each
     * non-hidden file, and the cancel flag is checked after each call. Under eachFileInDir, onFile
     * runs on several pool threads at once, so an implementation must tolerate concurrent calls.
     */
    public interface FileVisitor {
        CancelFlag getCancelFlag();

        void onFile(String str);
    }

    /** Set when a visitor cancels, so that the enumeration stops early. */
    public static class CompletionFlag {
        /**
         * Volatile so that a worker thread's write is seen by the thread polling it in
         * eachFileInDir and by tasks that start later.
         */
        public volatile boolean completed;
    }

    /**
     * Thrown by renameFile when renameTo fails. The cause, when one is set, names the reason that
     * was found.
     */
    public static class RenameException extends IOException {
        public RenameException(String string) {
            super(string);
        }

        /**
         * IOException(String) takes no cause, so the cause is attached afterwards with initCause,
         * which may be called only once per throwable.
         */
        public RenameException(String string, Throwable throwable) {
            super(string);
            initCause(throwable);
        }
    }

    /**
     * Used by renameFile as the cause when the target still exists after the delete that comes
     * before the rename.
     */
    public static class FileDeleteException extends IOException {
        public FileDeleteException(String string) {
            super(string);
        }
    }

    /**
     * Extends FileNotFoundException, so callers that catch that type also catch this one.
     */
    public static class ParentDirNotFoundException extends FileNotFoundException {
        public ParentDirNotFoundException(String string) {
            super(string);
        }
    }

    /**
     * Thrown by writeStringToFile and readFileAsString for an empty or null path.
     */
    public static class NullFilePathException extends IOException {
        public NullFilePathException(String string) {
            super(string);
        }

        public NullFilePathException(String string, Throwable throwable) {
            super(string);
            initCause(throwable);
        }
    }

    static {
        // Each public folder is resolved in turn; if any call throws, the exception is swallowed
        // and publicDirs keeps only the entries added before it. The second entry is the Pictures
        // path with its "/Pictures" segment swapped for another folder name, so it names a sibling
        // folder.
        try {
            String picDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
            publicDirs.add(picDirPath);
            publicDirs.add(picDirPath.replace("/Pictures", "/相册"));
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath());
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath());
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath());
            publicDirs.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS).getAbsolutePath());
        } catch (Exception e) {
        }
    }

    /**
     * Returns "<cache root>/temps" without a trailing separator and creates the folder if it is
     * missing.
     */
    public static String getTempDir(Context context) {
        return joinDirPath(getCacheRoot(context), "temps");
    }

    /** The path of the named file in the temp folder (the same name gives the same path). */
    public static String getTempFilePath(String name) {
        return joinFilePath(getTempDir(AppBootstrap.getApplication()), name);
    }

    /** Readies a path to be written anew: creates its folder and deletes a file left there before. */
    public static void prepareFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // A bare relative name has no parent, so no folder is made. mkdirs can return false when
        // another thread has just created the folder, which is why isDirectory is tested first;
        // the exception carries the parent's path.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new ParentDirNotFoundException(parent.getPath());
        }
        // delete fails on a non-empty directory, so a folder at this path ends in an IOException
        // rather than being cleared.
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + path);
        }
    }

    public static String getCacheRoot(Context context) {
        return resolveCacheDir(context);
    }

    /**
     * Unlike joinFilePath, this creates the folder as a side effect, so calling it only to compute
     * a path still leaves the folder on disk.
     */
    public static String joinDirPath(String basePath, String subPath) {
        return joinPathMaybeCreate(basePath, subPath, true);
    }

    /**
     * A separator goes in only when neither side supplies one: ("/a", "b") and ("/a/", "b") both
     * give "/a/b". Both strings must be non-empty, since charAt on an empty string throws. When
     * both sides bring a separator, the double slash is collapsed by File's path normalization.
     */
    public static String joinFilePath(String basePath, String fileName) {
        if (basePath.charAt(basePath.length() - 1) != File.separatorChar && fileName.charAt(0) != File.separatorChar) {
            return new File(basePath + File.separatorChar + fileName).getAbsolutePath();
        }
        return new File(basePath + fileName).getAbsolutePath();
    }

    /**
     * A trailing separator is appended before the File is built, but getAbsolutePath drops it, so
     * ("/x/cache", "temps") returns "/x/cache/temps". The result of mkdirs is ignored, so a folder
     * that cannot be created still yields its path.
     */
    public static String joinPathMaybeCreate(String basePath, String subPath, boolean create) {
        File file;
        if (basePath.charAt(basePath.length() - 1) == File.separatorChar || subPath.charAt(0) == File.separatorChar) {
            file = new File(basePath + subPath + File.separatorChar);
        } else {
            file = new File(basePath + File.separatorChar + subPath + File.separatorChar);
        }
        if (create && !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * On Android 11 and later the works folder goes under the app's external files folder when the
     * build or the accepted privacy setting allows it, and under the internal files folder
     * otherwise. Older versions use getLegacyWorkspaceRoot. The chosen path is logged at error
     * level.
     */
    public static String getWorkspaceRoot() {
        if (DeviceUtils.isAndroid11OrLater()) {
            if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
                String path = AppBootstrap.getApplication().getExternalFilesDir(null).getAbsolutePath();
                String subPath = joinDirPath(path, "HanHan_AEWorks");
                AppLog.error("FileUtils", "android 11,workspace root dir:%s", subPath);
                return subPath;
            }
            String path3 = AppBootstrap.getApplication().getFilesDir().getAbsolutePath();
            String subPath2 = joinDirPath(path3, "HanHan_AEWorks");
            AppLog.error("FileUtils", "android 11,privacy is disallowed,workspace root dir:%s", subPath2);
            return subPath2;
        }
        return getLegacyWorkspaceRoot();
    }

    /**
     * On Android 11 and later a Fonts subfolder of the external or internal app files folder is
     * returned, with no trailing separator. Before 11, with storage permission granted
     * (checkSelfPermission returns 0), it is "<external storage>/Fonts/" with a trailing
     * separator. Without that permission it is the app's external files folder itself, with no
     * Fonts subfolder.
     */
    public static String getFontsDir(Context context) {
        String path;
        if (DeviceUtils.isAndroid11OrLater()) {
            if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
                return joinDirPath(context.getExternalFilesDir(null) + File.separator, "Fonts");
            }
            return joinDirPath(context.getFilesDir() + File.separator, "Fonts");
        }
        if (ContextCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            path = String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Fonts" + File.separator;
        } else {
            path = context.getExternalFilesDir(null) + File.separator;
        }
        File file = new File(path);
        if (file.isDirectory() && file.exists()) {
            return path;
        }
        file.mkdirs();
        return path;
    }

    /**
     * joinDirPath has already created the folder; the check here creates it again only if it went
     * missing between the two calls. The returned path has no trailing separator.
     */
    public static String getWorkspacesDir(Context ctx) {
        String path = joinDirPath(getWorkspaceRoot(), "workspaces2");
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Order matters to callers that search these folders in sequence: downloads, internal cache,
     * temps, images, the image loader's cache, its own image folder, the app cache, shared,
     * models, common resources and templates. Each is added only if not already present, except
     * the images folder. The folder getters create their folders while this list is built.
     */
    public static List<String> getSearchDirs() {
        if (searchDirs.size() > 0) {
            return searchDirs;
        }
        String dirPath = getDownloadDir();
        if (!searchDirs.contains(dirPath)) {
            searchDirs.add(dirPath);
        }
        String tmpPath = getInternalCacheDirPath(AppBootstrap.getApplication());
        if (!searchDirs.contains(tmpPath)) {
            searchDirs.add(tmpPath);
        }
        String path4 = getTempDir(AppBootstrap.getApplication());
        if (!searchDirs.contains(path4)) {
            searchDirs.add(path4);
        }
        searchDirs.add(getImagesDir(AppBootstrap.getApplication()));
        // The image loader's cache folder can be null, so it is added only when the path is
        // non-empty.
        String cacheDir = getCacheDirFromProvider(AppBootstrap.getApplication());
        if (!TextUtils.isEmpty(cacheDir) && !searchDirs.contains(cacheDir)) {
            searchDirs.add(cacheDir);
        }
        String uilImgDir = getUilImagesDir(AppBootstrap.getApplication());
        if (!searchDirs.contains(uilImgDir)) {
            searchDirs.add(uilImgDir);
        }
        String pngCacheDir = CacheDirs.getAppCacheDir();
        if (!searchDirs.contains(pngCacheDir)) {
            searchDirs.add(pngCacheDir);
        }
        String shareDir = getSharedDir();
        if (!searchDirs.contains(shareDir)) {
            searchDirs.add(shareDir);
        }
        String modelsDir = getModelsDir();
        if (!searchDirs.contains(modelsDir)) {
            searchDirs.add(modelsDir);
        }
        String commonDir = getCommonResDir();
        if (!searchDirs.contains(commonDir)) {
            searchDirs.add(commonDir);
        }
        String templateDir = getTemplatesDir();
        if (!searchDirs.contains(templateDir)) {
            searchDirs.add(templateDir);
        }
        return searchDirs;
    }

    /**
     * True when the string carries the image loader's assets scheme prefix; plain file paths and
     * http urls give false.
     */
    public static boolean isAssetsPath(String url) {
        return ImageDownloader.Scheme.ofUri(url) == ImageDownloader.Scheme.ASSETS;
    }

    public static String cropAssetsPrefix(String url) {
        return ImageDownloader.Scheme.ASSETS.crop(url);
    }

    /**
     * Mode 3 is AssetManager.ACCESS_BUFFER, which reads the whole asset into memory. The caller
     * owns the returned stream and must close it.
     */
    public static InputStream openAsset(String assetPath, Context context) throws Exception {
        return context.getAssets().open(assetPath, 3);
    }

    /**
     * If the asset cannot be opened, the exception is printed and rethrown to the caller.
     */
    public static String readAssetText(Context context, String path) throws Exception {
        // The text is decoded as UTF-8. readStreamAsString already closes the stream through its
        // buffered wrapper, so the close below is a second close, which streams allow.
        AssetManager am = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = am.open(path);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        String ret = readStreamAsString(inputStream, "UTF-8");
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    public static String getCacheRootPath(Context context) {
        return getCacheRoot(context);
    }

    /**
     * path must carry the assets prefix, which cropAssetsPrefix strips. The asset is opened
     * through the top activity, so an activity must be showing. The target is truncated or
     * created, and both streams are closed even when copyStream throws.
     */
    public static void copyAssetToFile(String path, String target) throws Exception {
        try (InputStream ins = openAsset(cropAssetsPrefix(path), AppBootstrap.getTopActivity());
             OutputStream ous = new FileOutputStream(target)) {
            copyStream(ins, ous);
        }
    }

    /**
     * Returns the absolute folder with no trailing separator. A separator left at the end of
     * basePath yields a double slash in the string, which File collapses.
     */
    public static String getHideLocationDir(Context context) {
        String basePath = getSaveDir(context);
        if (basePath == null) {
            return null;
        }
        String path = basePath;
        // For the "selvilio" app the save directory itself is used; other apps get a localized
        // subfolder.
        if (MySetting.getAppName() == null || !MySetting.getAppName().equals("selvilio")) {
            path = basePath + "/" + context.getResources().getString(R.string.hidelocation) + "/";
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns "<cache root>/masks", creating it if missing; it is null only when the cache root is
     * null.
     */
    public static String getMasksDir(Context context) {
        String basePath = getCacheRootPath(context);
        if (basePath == null) {
            return null;
        }
        File file = new File(basePath + "/masks/");
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns "<cache root>/images" with no trailing separator. copyIntoImagesDir,
     * newTimestampFilePath and createCacheFilePath build their paths here.
     */
    public static String getImagesDir(Context context) {
        String basePath = getCacheRootPath(context);
        if (basePath == null) {
            return null;
        }
        File file = new File(basePath + "/images/");
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the original path unchanged when it is null, already inside the images folder,
     * missing, larger than the free space, or when the copy leaves no file behind. Only a
     * successful copy returns the new path. The target name is the source's last path segment, so
     * a second file with the same name overwrites the first copy.
     */
    public static String copyIntoImagesDir(String path, Context context) throws Exception {
        String imgDir = getImagesDir(context);
        if (path == null || path.contains(imgDir)) {
            return path;
        }
        File freeSpace = new File(path);
        // Free space must be strictly larger than the file: a 10 MB file with 8 MB free, or with
        // exactly 10 MB free, keeps its original path. A missing source has length 0, so it passes
        // this test and is caught by the exists check below.
        if (new File(imgDir).getFreeSpace() <= freeSpace.length()) {
            return path;
        }
        // getImagesDir returns a path without a trailing separator, so one is added before the
        // file name.
        String target = imgDir + File.separator + UrlUtils.getLastPathSegment(path);
        File f = new File(target);
        if (freeSpace.exists()) {
            copyFile(freeSpace, f);
            if (f.exists()) {
                return target;
            }
        }
        return path;
    }

    public static String getUilImagesDir(Context context) {
        String basePath = getCacheRootPath(context);
        if (basePath == null) {
            return null;
        }
        File file = new File(basePath + "/uil-images/");
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns null when the image loader gives no cache folder.
     */
    public static String getCacheDirFromProvider(Context context) {
        File f = StorageUtils.getCacheDirectory(context);
        if (f != null) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * The destination is created or truncated and the bytes are moved in one channel transfer. A
     * failure is logged with both paths and rethrown, and errors while closing are ignored, so a
     * partly written destination can remain.
     */
    public static void copyFile(File src, File dest) throws Exception {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } catch (Exception e2) {
            AppLog.error("FileUtils", "failed to copy file::%s to :%s, exception:%s", src.getAbsoluteFile(), dest.getAbsoluteFile(), e2);
            throw e2;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e3) {
            }
        }
    }

    /**
     * Null and paths to regular files both give false.
     */
    public static boolean isDirectoryPath(String path) {
        if (path != null) {
            return new File(path).isDirectory();
        }
        return false;
    }

    /**
     * Backslashes are turned into '/' first, then the text after the last '/' (47 is its char
     * code) is taken: "C:\a\b.png" gives "b.png". For http urls that text is also URL-decoded, so
     * ".../a%20b.png" gives "a b.png", while a query string stays attached. A trailing slash gives
     * "", and any exception gives null.
     */
    public static String getFileNameFromPath(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return "";
            }
            boolean isHttpLink = UrlUtils.isHttpUrl(path);
            String finalPath = path.replace('\\', '/');
            int pos = finalPath.lastIndexOf(47);
            if (pos < 0) {
                return finalPath;
            }
            String fname = finalPath.substring(pos + 1);
            if (!isHttpLink) {
                return fname;
            }
            return urlDecode(fname);
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
            return null;
        }
    }

    /**
     * The extension is cut at the last '.' (46 is its char code): "dir/archive.tar.gz" gives
     * "archive.tar", and ".hidden" gives "". It returns null if getFileNameFromPath failed.
     */
    public static String getFileBaseName(String path) {
        try {
            String name = getFileNameFromPath(path);
            if (TextUtils.isEmpty(name)) {
                return "";
            }
            String finalPath = name.replace('\\', '/');
            int pos = finalPath.lastIndexOf(46);
            if (pos >= 0) {
                return finalPath.substring(0, pos);
            }
            return finalPath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * URLDecoder also turns '+' into a space. A malformed escape such as "%zz" throws, which is
     * logged, and the input is returned unchanged.
     */
    public static String urlDecode(String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                return "";
            }
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            String tag = "FileUtils";
            AppLog.error(tag, "url:%s decode failed", url);
            AppLog.errorWithThrowable(tag, e);
            return url;
        }
    }

    public static void addToGallery(String url, Context context) {
        insertIntoMediaStore(context, url);
    }

    /**
     * On Android 10 and later the file is copied on a background thread into a new MediaStore row
     * under Pictures or Movies in the app's folder. The top activity's resolver is used for this,
     * not the passed context. Older versions ask the media scanner to index the file where it
     * lies.
     */
    public static void insertIntoMediaStore(Context context, String path) {
        if (DeviceUtils.isAndroid10OrLater()) {
            ThreadUtils.runInBackground(new Runnable() {
                @Override
                public void run() {
                    final String filePath = path;
                    String mimeType;
                    Uri mediaUri;
                    boolean isVideo = false;
                    String ext = FileUtils.getExtension(filePath);
                    if (TextUtils.equals(ext, "webp")) {
                        mimeType = "image/webp";
                    } else if (TextUtils.equals(ext, "gif")) {
                        mimeType = "image/gif";
                    } else if (FileTypeUtils.isVideoPath(ext)) {
                        isVideo = true;
                        mimeType = ext == "mp4" ? "video/mp4" : "video/" + ext;
                    } else if (TextUtils.equals(ext, "png")) {
                        mimeType = "image/png";
                    } else if (TextUtils.equals(ext, "jpg") || TextUtils.equals(ext, "jpeg")) {
                        mimeType = "image/jpg";
                    } else {
                        mimeType = "image/*";
                    }
                    ContentValues values = new ContentValues();
                    String fname = FileUtils.getFileNameFromPath(filePath);
                    // The keys are MediaStore column names. relative_path places the item in a
                    // subfolder of the shared collection, and it is honored only from Android 10
                    // on, which is why it is set only in this branch.
                    if (!isVideo) {
                        values.put("_display_name", fname);
                        values.put("mime_type", mimeType);
                        values.put("title", fname);
                        mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        values.put("relative_path", Environment.DIRECTORY_PICTURES + "/" + FileUtils.getAppFolderName());
                    } else {
                        values.put("_display_name", fname);
                        values.put("mime_type", mimeType);
                        values.put("title", fname);
                        mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        values.put("relative_path", Environment.DIRECTORY_MOVIES + "/" + FileUtils.getAppFolderName());
                    }
                    ContentResolver r = AppBootstrap.getTopActivity().getContentResolver();
                    // insert returns null when the row cannot be created; nothing is then written.
                    // IO failures during the copy are logged and not passed on, so the caller
                    // cannot tell whether the item was filled.
                    Uri _uri = r.insert(mediaUri, values);
                    OutputStream outputStream = null;
                    try {
                        if (_uri != null) {
                            outputStream = r.openOutputStream(_uri);
                        }
                        if (outputStream != null) {
                            try (InputStream ins = new FileInputStream(filePath)) {
                                FileUtils.copyStream(ins, outputStream);
                            }
                        }
                    } catch (IOException e2) {
                        AppLog.errorWithThrowable("FileUtils", e2);
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (IOException e3) {
                                AppLog.errorWithThrowable("FileUtils", e3);
                            }
                        }
                    }
                }
            });
            return;
        }
        // The scan runs asynchronously and the completion callback does nothing, so this returns
        // before the file is indexed.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        });
    }

    /**
     * Reads until the end of the stream and closes the input through the buffered wrapper. An
     * IOException in the middle is logged and ends the loop, so the text read so far is returned
     * rather than an error. An unknown charset name throws only after all the bytes have been
     * read.
     */
    public static String readStreamAsString(InputStream in, String charset) throws Exception {
        BufferedInputStream bis = new BufferedInputStream(in);
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            while (true) {
                int read;
                try {
                    read = bis.read(buffer);
                } catch (IOException e) {
                    AppLog.errorWithThrowable("FileUtils", e);
                    break;
                }
                if (read == -1) {
                    break;
                }
                // Chunks are collected as bytes and decoded once, so a multi-byte character split
                // across two 1024-byte reads is decoded correctly.
                bytes.write(buffer, 0, read);
            }
        } finally {
            bis.close();
        }
        sb.append(new String(bytes.toByteArray(), charset));
        return sb.toString();
    }

    /**
     * Reads the stream to its end without closing it; closing stays with the caller.
     */
    public static byte[] readStreamBytes(InputStream in) throws IOException {
        return ByteStreams.toByteArray(in);
    }

    /**
     * Returns null for any Exception, such as a missing file or an unknown charset. A Throwable
     * that is not an Exception is rethrown after the stream is closed. Each path closes the
     * stream, on top of the close readStreamAsString already does.
     */
    public static String readFileText(String path, String charset) {
        FileInputStream fileInputStream = null;
        String readStreamAsString;
        try {
            fileInputStream = new FileInputStream(path);
            readStreamAsString = readStreamAsString(fileInputStream, charset);
        } catch (Exception e2) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            return null;
        } catch (Throwable th) {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e32) {
                    e32.printStackTrace();
                }
            }
            throw th;
        }
        try {
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return readStreamAsString;
    }

    /**
     * A count of -1 means up to the end of the file, while 0 and values below -1 give null. With a
     * 100-byte file and offset 30: count -1 gives 70 bytes, 50 gives 50, and 200 is clamped to 70.
     * Offset 120 gives null, offset 100 with count 5 gives an empty array, and an empty file with
     * count -1 gives null.
     */
    public static byte[] readFileSegment(String path, int offset, int count) {
        if (path == null || offset < 0 || count == 0 || count < -1) {
            return null;
        }
        try (RandomAccessFile rf = new RandomAccessFile(path, "r")) {
            long length = rf.length();
            long maxCount = length - ((long) offset);
            if (maxCount < 0 || (count == -1 && length == 0)) {
                return null;
            }
            if (count != -1) {
                maxCount = Math.min((long) count, maxCount);
            }
            // A segment longer than an int array can hold, or not smaller than the heap limit,
            // gives null; an allocation that still fails is caught and also gives null.
            if (maxCount <= 2147483647L && maxCount < Runtime.getRuntime().maxMemory()) {
                byte[] result;
                try {
                    result = new byte[((int) maxCount)];
                } catch (OutOfMemoryError e) {
                    return null;
                }
                rf.seek((long) offset);
                rf.readFully(result);
                return result;
            }
            return null;
        } catch (IOException | SecurityException e2) {
            AppLog.error("FileUtils", "readFromFile : errMsg = " + e2.getMessage());
            return null;
        }
    }

    /**
     * Reads up to length bytes from offset in chunks of at most 4096 bytes and stops early at the
     * end of the file. From a 10000-byte file, offset 9000 and length 4096 give 1000 bytes. Null
     * comes back when nothing was read, such as when the offset is at or past the end or length is
     * 0. length must not be negative, since the buffer size comes from it.
     */
    public static byte[] readFileChunk(String path, int offset, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bufSize = Math.min(length, 4096);
        byte[] buf = new byte[bufSize];
        try (FileInputStream fin = new FileInputStream(path)) {
            fin.getChannel().position(offset);
            int read;
            for (int total = 0; total < length; total += read) {
                read = fin.read(buf, 0, Math.min(length - total, bufSize));
                if (read <= 0) {
                    break;
                }
                out.write(buf, 0, read);
            }
        } catch (IOException e) {
            // Read failures get the same disk-full check as the writers, so an ENOSPC message here
            // also posts the event before rethrowing.
            if (isOutOfSpace(e)) {
                EventBus.post("ENOSPC", "Out of disk space");
            }
            throw e;
        }
        if (out.size() > 0) {
            return out.toByteArray();
        }
        return null;
    }

    /**
     * Copies with a 32 KB buffer. Neither stream is closed; the output is flushed once at the end.
     */
    public static boolean copyStream(InputStream ins, OutputStream ous) throws IOException {
        return copyStreamWithProgress(ins, ous, null, 32768);
    }

    /**
     * Copies until read returns -1, then flushes. It returns true or throws, never false.
     * buffersize must be positive: with 0, each read asks for zero bytes, returns 0, and the end
     * of the stream is never reached.
     */
    public static boolean copyStreamWithProgress(InputStream ins, OutputStream ous, ProgressListener progress, int buffersize) throws IOException {
        byte[] buf = new byte[buffersize];
        try {
            while (true) {
                int read = ins.read(buf, 0, buffersize);
                if (read == -1) {
                    break;
                }
                ous.write(buf, 0, read);
            }
            ous.flush();
            return true;
        } catch (IOException e) {
            if (isOutOfSpace(e)) {
                EventBus.post("ENOSPC", "Out of disk space");
            }
            throw e;
        }
    }

    /**
     * Returns whatever FileTypeUtils detects for the path when it gives non-null, and only
     * otherwise the lowercase extension from the name.
     */
    public static String detectExtension(String path) {
        String mimeType = FileTypeUtils.detectTypeFromPath(path);
        if (mimeType != null) {
            return mimeType;
        }
        return getExtension(path);
    }

    /** Removes the "_ae#ext" marker suffix, if present. */
    public static String stripAeExtSuffix(String path) {
        // 7 is the length of the marker, so "a.png_ae#ext" becomes "a.png".
        return !TextUtils.isEmpty(path) && path.endsWith("_ae#ext") ? path.substring(0, path.length() - 7) : path;
    }

    /** Appends the "_ae#ext" marker suffix, if not present yet. */
    public static String appendAeExtSuffix(String path) {
        return !TextUtils.isEmpty(path) && !path.endsWith("_ae#ext") ? path + "_ae#ext" : path;
    }

    /**
     * The marker suffix is stripped, the last '/' segment taken and the text after its last '.'
     * lowercased: "/d/My.Photo.JPG_ae#ext" gives "jpg". A dot in a folder name does not count, so
     * "/v1.2/readme" gives "". Only '/' separates segments, so in "C:\a.b\c" the text "b\c" is
     * returned.
     */
    public static String getExtension(String pathOrName) {
        if (pathOrName == null) {
            return "";
        }
        String pathOrName2 = stripAeExtSuffix(pathOrName);
        if (pathOrName2 == null) {
            return "";
        }
        int s = pathOrName2.lastIndexOf("/");
        if (s > 0) {
            pathOrName2 = pathOrName2.substring(s + 1);
        }
        int pos = pathOrName2.lastIndexOf(".");
        if (pos == -1) {
            return "";
        }
        return pathOrName2.substring(pos + 1).toLowerCase();
    }

    /**
     * Only the exact lowercase names match, so "PNG" gives "". jpg and jpeg both map to
     * "image/jpg", and every other name gives "".
     */
    public static String getMimeTypeForExtension(String ext) {
        if (ext == null) {
            return "";
        }
        if (ext.equals("gif")) {
            return "image/gif";
        }
        if (!ext.equals("jpg") && !ext.equals("jpeg")) {
            if (ext.equals("png")) {
                return "image/png";
            }
            return "";
        }
        return "image/jpg";
    }

    /**
     * Directories give false, so this doubles as an "is an existing regular file" check in the
     * path builders below.
     */
    public static boolean isReadableFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        if (!file.isFile()) {
            return false;
        }
        if (!file.canRead()) {
            return false;
        }
        return true;
    }

    /**
     * Every exception is caught and logged, so callers get null for a failure as well as for an
     * unreadable path rather than an IOException.
     */
    public static byte[] readFileBytesSafe(String path) throws IOException {
        try {
            if (!isReadableFile(path)) {
                return null;
            }
            try (FileInputStream fin = new FileInputStream(path)) {
                return readStreamBytes(fin);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
            return null;
        }
    }

    /**
     * The size is the available() count of a freshly opened stream. Unreadable paths and failures
     * give 0, so a missing file and an empty one look the same.
     */
    public static long getFileSizeBytes(String path) {
        try {
            if (isReadableFile(path)) {
                int size;
                try (FileInputStream fin = new FileInputStream(path)) {
                    size = fin.available();
                }
                return (long) size;
            }
            return 0;
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
            return 0;
        }
    }

    /** The name of the folder the file is in ("" when it has none). */
    public static String getFolderName(String path) {
        String parent = TextUtils.isEmpty(path) ? null : new File(path).getParent();
        return parent == null ? "" : getNameFromDirPath(parent);
    }

    /**
     * Exactly one trailing separator is dropped before the last segment is taken: "/a/b/" and
     * "/a/b" both give "b", while "/a/b//" gives "".
     */
    public static String getNameFromDirPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        char ch = path.charAt(path.length() - 1);
        if (ch != '/' && ch != '\\') {
            return getFileNameFromPath(path);
        }
        return getFileNameFromPath(path.substring(0, path.length() - 1));
    }

    /**
     * False for an empty path, a missing file or a non-empty folder, since File.delete does not
     * remove folders with content.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            return new File(path).delete();
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
            return false;
        }
    }

    /**
     * Only removes folders: a path to a plain file is left in place because deleteDir acts only on
     * directories.
     */
    public static void deleteRecursively(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteDir(new File(path), true);
        }
    }

    /**
     * Files are deleted and subfolders recursed into, with each failure ignored. With removeself
     * false the folder is left in place, emptied of what could be deleted. If listFiles returns
     * null, such as for an unreadable folder, nothing is deleted, the folder itself included.
     */
    public static void deleteDir(File dir, boolean removeself) {
        if (dir != null && dir.exists() && dir.isDirectory()) {
            File[] stubs = dir.listFiles();
            if (stubs != null) {
                for (File file : stubs) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteDir(file, true);
                    }
                }
                if (removeself) {
                    dir.delete();
                }
            }
        }
    }

    public static boolean isHttpLink(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (filePath.length() <= 6) {
            return false;
        }
        if (filePath.contains("www.")) {
            return true;
        }
        if (filePath.substring(0, 4).toLowerCase().equals("http")) {
            return true;
        }
        return false;
    }

    /**
     * The target is deleted first and that result ignored, so an existing target is replaced. The
     * cause is chosen by what is found after a failed rename: a target that still exists gives
     * FileDeleteException, a missing source parent gives ParentDirNotFoundException, and a missing
     * source gives FileNotFoundException. Otherwise the cause stays null. sourceFile must have a
     * parent path, since its parent is dereferenced.
     */
    public static void renameFile(File sourceFile, File targetFile) throws RenameException {
        Preconditions.checkNotNull(sourceFile, "Source is null");
        Preconditions.checkNotNull(targetFile, "target is null");
        targetFile.delete();
        if (!sourceFile.renameTo(targetFile)) {
            IOException ex = null;
            if (!targetFile.exists()) {
                File parentF = sourceFile.getParentFile();
                if (parentF.exists()) {
                    if (!sourceFile.exists()) {
                        ex = new FileNotFoundException(sourceFile.getAbsolutePath());
                    }
                } else {
                    ex = new ParentDirNotFoundException(sourceFile.getAbsolutePath());
                }
            } else {
                ex = new FileDeleteException(targetFile.getAbsolutePath());
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Unknown error renaming ");
            sb.append(sourceFile.getAbsolutePath());
            sb.append(" to ");
            sb.append(targetFile.getAbsolutePath());
            throw new RenameException(sb.toString(), ex);
        }
    }

    /**
     * Built by string concatenation, so a base of "/data/x" returns "/data/x//" followed by the
     * shared folder name and "/", with the double slash and the trailing separator kept in the
     * string. Only the File used for mkdirs sees the normalized form.
     */
    public static String getSharedDir() {
        String folderName = getSharedDirName();
        String path = getBaseDir() + File.separator + "/" + folderName + "/";
        File file = new File(path);
        if (file.isDirectory() && file.exists()) {
            return path;
        }
        file.mkdirs();
        return path;
    }

    /**
     * On Android 11 and later it is the save-location subfolder of the external or internal app
     * files folder, with no trailing separator. Before 11, with storage permission, the folder
     * kept under "k_savedir" is reused while it still exists. Otherwise it is rebuilt under
     * external storage and stored again. Without the permission it is the app's files folder root
     * with a trailing separator. The folder is then created.
     */
    public static String getSaveDir(Context ctx) {
        String dir = null;
        if (DeviceUtils.isAndroid11OrLater()) {
            if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
                return joinDirPath(ctx.getExternalFilesDir(null) + File.separator, getSaveLocationName(ctx));
            }
            return joinDirPath(ctx.getFilesDir() + File.separator, getSaveLocationName(ctx));
        }
        if (ContextCompat.checkSelfPermission(ctx, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            String dirPath = MySetting.getInstance().getString("k_savedir");
            if (TextUtils.isEmpty(dirPath) || !isDirectoryPath(dirPath)) {
                dirPath = Environment.getExternalStorageDirectory() + File.separator + "/" + getSaveLocationName(ctx) + "/";
                MySetting.getInstance().saveString("k_savedir", dirPath);
            }
            dir = dirPath;
        } else {
            // The same rule as the other getters: the build flag or an accepted privacy setting
            // allows the external app folder, anything else keeps to internal storage.
            if (!MySetting.isGplayBuild() && !MySetting.getInstance().isPrivacyAccepted()) {
                StringBuilder sb = new StringBuilder();
                sb.append(ctx.getFilesDir());
                sb.append(File.separator);
                dir = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(ctx.getExternalFilesDir(null));
                sb2.append(File.separator);
                dir = sb2.toString();
            }
        }
        File file = new File(dir);
        if (file.isDirectory() && file.exists()) {
            return dir;
        }
        file.mkdirs();
        return dir;
    }

    public static String getEffectsDir() {
        // Returns "<base>/effects", created on call.
        return joinDirPath(getBaseDir(), "effects");
    }

    public static String getModelsDir() {
        // Under the cache root rather than the base folder, so it moves with resolveCacheDir's
        // choice.
        return joinDirPath(getCacheRoot(AppBootstrap.getApplication()), "models");
    }

    public static String getTemplatesDir() {
        return joinDirPath(getBaseDir(), "AETemplates");
    }

    /**
     * Returns "<base>/AETemplates/download"; getTemplatesDir is called first, so both folders are
     * created.
     */
    public static String getDownloadDir() {
        return joinDirPath(getTemplatesDir(), "download");
    }

    public static String getSharedFilePath(String name) {
        return joinFilePath(getSharedDir(), name);
    }

    public static String getSvgsDir() {
        return joinDirPath(getBaseDir(), "svgs");
    }

    public static String getTransitionsDir() {
        // The folder name is used as spelled here, so files already stored under it stay reachable
        // only while it is kept unchanged.
        return joinDirPath(getBaseDir(), "transtions");
    }

    public static String getFilesSubDir(String name) {
        // Always under internal storage, whatever the privacy setting, unlike getBaseDir.
        return joinDirPath(AppBootstrap.getApplication().getFilesDir().getAbsolutePath(), name);
    }

    /** Returns a path in dir for fileName that no readable file uses yet, adding "(n)" to the name if needed. */
    public static String getUniqueFilePath(String dir, String fileName) {
        // The extension is lowercased by getExtension and any folder part of fileName is dropped
        // by getFileBaseName, so "x/A.PNG" in dir "/d" starts as "/d/A.png".
        String ext = getExtension(fileName);
        String baseName = getFileBaseName(fileName);
        String path = joinFilePath(dir, baseName);
        if (!TextUtils.isEmpty(ext)) {
            path = path + "." + ext;
        }
        if (!isReadableFile(path)) {
            return path;
        }
        // The first free name wins: if "a.png" and "a(1).png" exist, "a(2).png" is returned. After
        // 100000 taken names, a timestamp name is returned without checking whether it is taken.
        int index = 0;
        do {
            index++;
            String candidate = joinFilePath(dir, String.format("%s(%d)", baseName, index));
            if (!TextUtils.isEmpty(ext)) {
                candidate = candidate + "." + ext;
            }
            if (!isReadableFile(candidate)) {
                return candidate;
            }
        } while (index < 100000);
        String fallback = joinFilePath(dir, TimeFormatUtils.formatFileTimestamp(new Date()));
        return !TextUtils.isEmpty(ext) ? fallback + "." + ext : fallback;
    }

    /**
     * Files and folders both count. Ties keep the entry listed first, and null is returned for a
     * missing folder, an empty one or a path that is not a folder.
     */
    public static File getOldestFile(File dir) {
        File oldest = null;
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (oldest == null || file.lastModified() < oldest.lastModified()) {
                    oldest = file;
                }
            }
        }
        return oldest;
    }

    /** Returns the first directory name below the external storage root, or null if the path is not under it. */
    public static String getTopDirUnderExternalStorage(String path) {
        // With root "/storage/emulated/0", "/storage/emulated/0/DCIM/Camera/a.jpg" gives "DCIM".
        // The root itself gives null, and a file directly under the root gives its own name, since
        // the first segment is returned whatever it names.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (!path.startsWith(root)) {
            return null;
        }
        String rest = path.substring(root.length());
        if (rest.length() < 1) {
            return null;
        }
        com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();
        char first = rest.charAt(0);
        int i = (first == '\\' || first == '/') ? 1 : 0;
        for (; i < rest.length(); i++) {
            char ch = rest.charAt(i);
            if (ch == '\\' || ch == '/') {
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * unit 1 gives bytes, 2 KB, 3 MB and 4 GB, each rounded to two decimals; any other unit gives
     * 0. A missing path is created as an empty file by getFileLength and reported as 0, and any
     * failure while summing also gives 0.
     */
    public static double getFileSizeIn(String path, int unit) {
        File file = new File(path);
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
            size = 0;
        }
        return formatSizeUnit(size, unit);
    }

    /**
     * A missing file is created empty here before 0 is returned, so asking for a size leaves a
     * file behind. An existing file's size is its available() count.
     */
    public static long getFileLength(File file) throws Exception {
        if (file.exists()) {
            int available;
            try (FileInputStream fis = new FileInputStream(file)) {
                available = fis.available();
            }
            return (long) available;
        }
        file.createNewFile();
        Log.e("获取文件大小", "文件不存在!");
        return 0;
    }

    /**
     * The value is rounded to two decimals by formatting with "#.00" and parsing the text back.
     * 1536 bytes with unit 2 gives 1.5. With unit 3, the same 1536 bytes is about 0.0015 MB, which
     * formats as ".00" and parses to 0.0.
     */
    public static double formatSizeUnit(long size, int unit) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (unit == 1) {
            return Double.valueOf(df.format((double) size)).doubleValue();
        }
        if (unit == 2) {
            return Double.valueOf(df.format(((double) size) / 1024.0d)).doubleValue();
        }
        if (unit == 3) {
            return Double.valueOf(df.format(((double) size) / 1048576.0d)).doubleValue();
        }
        if (unit != 4) {
            return 0.0d;
        }
        return Double.valueOf(df.format(((double) size) / 1.073741824E9d)).doubleValue();
    }

    /**
     * "#.00" renders 0 as ".00", which is why 0 is handled on its own as "0B". 1 gives "1.00B",
     * 1536 gives "1.50KB", and 3 * 1048576 gives "3.00MB". The bounds are binary, so 1023 stays in
     * bytes.
     */
    public static String formatByteSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            StringBuilder sb = new StringBuilder();
            sb.append(df.format((double) size));
            sb.append("B");
            return sb.toString();
        } else if (size < 1048576) {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(df.format(((double) size) / 1024.0d));
            sb2.append("KB");
            return sb2.toString();
        } else if (size < 1073741824) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(df.format(((double) size) / 1048576.0d));
            sb3.append("MB");
            return sb3.toString();
        } else {
            StringBuilder sb4 = new StringBuilder();
            sb4.append(df.format(((double) size) / 1.073741824E9d));
            sb4.append("GB");
            return sb4.toString();
        }
    }

    /**
     * Returns the same strings as formatByteSize for every size.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            return df.format((double) size) + "B";
        }
        if (size < 1048576) {
            return df.format(((double) size) / 1024.0d) + "KB";
        }
        if (size < 1073741824) {
            return df.format(((double) size) / 1048576.0d) + "MB";
        }
        return df.format(((double) size) / 1.073741824E9d) + "GB";
    }

    /**
     * Sums getFileLength over the tree. An unreadable folder makes listFiles return null and the
     * loop throw, which getFileSizeIn turns into 0 for the whole tree.
     */
    public static long getDirectorySize(File f) throws Exception {
        long size = 0;
        for (File flist : f.listFiles()) {
            if (flist.isDirectory()) {
                size += getDirectorySize(flist);
            } else {
                size += getFileLength(flist);
            }
        }
        return size;
    }

    /**
     * Files directly in topDir go to the visitor on the calling thread. Each subfolder becomes one
     * task in a new fixed pool, and the call blocks until every task has finished or one has seen
     * a cancel. targetExt only appears in the log and filters nothing. At this top level
     * getCancelFlag must return non-null, since it is dereferenced without a check.
     */
    public static void eachFileInDir(String topDir, String targetExt, FileVisitor v) {
        Preconditions.checkArgument(v != null, "listener is null for eachAllFilesInDir");
        if (topDir != null) {
            List<String> children = new ArrayList<>();
            // Pool size: 2 threads for up to 10 CPUs, half the CPU count above that, so 12 CPUs
            // give 6 and 16 give 8.
            int scanTimes = DeviceUtils.getCpuCount();
            if (scanTimes < 1) {
                scanTimes = 1;
            }
            int threadSize = 2;
            if (scanTimes > 10) {
                threadSize = scanTimes / 2;
            }
            int threadSize2 = threadSize >= 2 ? threadSize : 2;
            File topFile = new File(topDir);
            File[] files = topFile.listFiles();
            // Returns without creating a pool when the folder is missing, unreadable or empty.
            if (files == null || files.length < 1) {
                AppLog.error("FileUtils", "top sub child files is empty");
                return;
            }
            for (File f : files) {
                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        children.add(f.getAbsolutePath());
                    } else if (v != null) {
                        v.onFile(f.getAbsolutePath());
                        // A cancel seen here ends the call before any subfolder is scanned.
                        if (v.getCancelFlag().isCancelled()) {
                            AppLog.error("FileUtils", "user cancel enumerate");
                            return;
                        }
                    }
                }
            }
            // With no subfolders, only the top-level files were visited, so no pool is needed.
            if (children.size() < 1) {
                AppLog.error("FileUtils", "no sub dirs in %s", topDir);
                return;
            }
            AppLog.error("fileutils", "start to enumerate topdir:%s for '%s',which has %d children dir", topDir, targetExt, children.size());
            // All tasks share the same visitor and completion flag, so a cancel stops every
            // running task at its next file, and tasks that have not started see completed and
            // skip their folder.
            ExecutorService result = Executors.newFixedThreadPool(threadSize2);
            final AtomicInteger enumedCount = new AtomicInteger(0);
            final CompletionFlag flag = new CompletionFlag();
            for (final String dir : children) {
                final FileVisitor fileVisitor = v;
                result.submit(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.scanDirectoryTask(dir, fileVisitor, flag);
                        // Counted after scanDirectoryTask returns, which catches its own
                        // exceptions, so a failing folder still counts and the wait below can end.
                        enumedCount.incrementAndGet();
                    }
                });
            }
            try {
                // Waits until one worker sets the completion flag or every submitted directory
                // task has counted itself done, polling once a second. The pool is then shut down
                // so its threads end once the remaining tasks finish.
                while (!flag.completed && enumedCount.get() != children.size()) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
            }
            // shutdown does not interrupt running tasks. Tasks still running after a cancel end at
            // their next file, while the wait above may end once one task sets the flag.
            result.shutdown();
            AppLog.error("FileUtils", "Finish all enumerate:%s", topDir);
        }
    }

    /**
     * Breadth-first walk of one subtree, using targetDirs as a FIFO queue. For A holding B and C,
     * with D inside B, the order is A, B, C, D. The task ends quietly when the queue empties.
     * completed is set only when scanDirectory returns false after a cancel. Exceptions are logged
     * and end the task.
     */
    public static void scanDirectoryTask(String dir, FileVisitor visitor, CompletionFlag flag) {
        try {
            if (!flag.completed) {
                List<String> targetDirs = new ArrayList<>();
                String target = dir;
                while (scanDirectory(target, targetDirs, visitor)) {
                    if (targetDirs.size() < 1) {
                        return;
                    }
                    // remove(0) takes the oldest queued folder; taking from the end would make the
                    // walk depth-first instead.
                    target = targetDirs.remove(0);
                }
                flag.completed = true;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
        }
    }

    /**
     * Queues every non-hidden subfolder in subDirs and passes each readable regular file to the
     * visitor. It returns false only when the cancel flag is set after a file. A missing folder, a
     * failed listing or an exception from onFile still returns true, the exception being logged
     * and the file skipped.
     */
    public static boolean scanDirectory(String sTopDir, List<String> subDirs, FileVisitor v) {
        File topDir = new File(sTopDir);
        CancelFlag cancelFlag = v.getCancelFlag();
        if (topDir.exists() && topDir.isDirectory()) {
            File[] files = topDir.listFiles();
            if (files == null) {
                return true;
            }
            for (File f : files) {
                if (!f.isHidden()) {
                    if (f.isDirectory()) {
                        subDirs.add(f.getAbsolutePath());
                    } else if (f.exists() && f.canRead()) {
                        try {
                            String path = f.getAbsolutePath();
                            v.onFile(path);
                            if (cancelFlag != null && cancelFlag.isCancelled()) {
                                AppLog.error("FileUtils", "cancel on found file:%s", path);
                                return false;
                            }
                        } catch (Exception e) {
                            AppLog.error("FileUtils", "failed to open file:%s", f.getAbsolutePath());
                            AppLog.errorWithThrowable("FileUtils", e);
                        }
                    }
                }
            }
        }
        return true;
    }

    /** The path made absolute, with "." and ".." parts resolved. */
    public static String normalizePath(String path) {
        return new File(path).toPath().toAbsolutePath().normalize().toString();
    }

    /** The app's internal data folder (files/), where its private folders go. */
    public static String getInternalRootPath(Context ctx) {
        return ctx.getFilesDir().getAbsolutePath();
    }

    /**
     * getCacheDir is guarded against null; the null result then flows into callers such as
     * getSearchDirs and resolveCacheDir.
     */
    public static String getInternalCacheDirPath(Context ctx) {
        File f = ctx.getCacheDir();
        if (f != null) {
            return f.getAbsolutePath();
        }
        return null;
    }

    /**
     * The fast path checks the remembered root without the lock and clears it when it is no longer
     * readable and writable, as after external storage goes away. Under the lock the same check
     * runs again, then the external cache folder is preferred and the internal cache used when
     * that is missing. Any exception falls back to the internal cache.
     */
    public static String resolveCacheDir(Context context) {
        try {
            if (cacheDirPath != null) {
                File r = new File(cacheDirPath);
                if (r.canRead() && r.canWrite()) {
                    return cacheDirPath;
                }
                cacheDirPath = null;
            }
            synchronized (cacheLock) {
                if (cacheDirPath != null) {
                    File r2 = new File(cacheDirPath);
                    if (r2.canRead() && r2.canWrite()) {
                        return cacheDirPath;
                    }
                    cacheDirPath = null;
                }
                File fp = context.getExternalCacheDir();
                if (fp != null) {
                    cacheDirPath = fp.getPath();
                }
                if (TextUtils.isEmpty(cacheDirPath)) {
                    cacheDirPath = getInternalCacheDirPath(context);
                }
                return cacheDirPath;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("FileUtils", e);
            cacheDirPath = getInternalCacheDirPath(context);
            return cacheDirPath;
        }
    }

    /**
     * A null ext leaves the name without an extension; "png" and ".png" both become ".png". The
     * timestamp is taken again on each turn. When "<T>.png" is taken, "<T>_0.png", "<T>_1.png" and
     * so on are tried, up to "<T>_99.png", 101 names in all, before null is returned.
     */
    public static String newTimestampFilePath(String ext, Context context) {
        String cacheDir = getImagesDir(context);
        String thisext = ext;
        if (ext != null && !ext.startsWith(".")) {
            thisext = "." + ext;
        }
        if (!cacheDir.endsWith(File.separator)) {
            cacheDir = cacheDir + File.separator;
        }
        String dupSuffix = null;
        int dupCount = 0;
        while (true) {
            String filePath = cacheDir + TimeFormatUtils.formatFileTimestamp(new Date());
            if (dupSuffix != null) {
                filePath = filePath + dupSuffix + thisext;
            } else if (thisext != null) {
                filePath = filePath + thisext;
            }
            if (!isReadableFile(filePath)) {
                return filePath;
            }
            dupSuffix = String.format("_%d", Integer.valueOf(dupCount));
            if (dupCount >= 100) {
                return null;
            }
            dupCount++;
        }
    }

    /**
     * The path is not checked against existing files, so two calls within the same timestamp give
     * the same path.
     */
    public static String newPngFilePath(Context context) {
        String filePath = getSaveDir(context);
        StringBuilder sb = new StringBuilder();
        sb.append(TimeFormatUtils.formatFileTimestamp(new Date()));
        sb.append(".png");
        return joinFilePath(filePath, sb.toString());
    }

    /** The path of the named file in the cache folder (the same name gives the same path). */
    public static String getCacheFilePath(String name, Context ctx) {
        return joinFilePath(getCacheRoot(ctx), name);
    }

    /**
     * A suggested token is used as the file name at once, with no existence check. Without one, up
     * to 5 random lowercase tokens are tried, and continue still runs the --i test, so those are 5
     * attempts in all. Null comes back when all are taken, the images folder is empty, or every
     * attempt throws.
     */
    public static String createCacheFilePath(String tokenSuggest, Context ctx) {
        String cacheDir = getImagesDir(ctx);
        if (TextUtils.isEmpty(cacheDir)) {
            return null;
        }
        boolean hasSuggest = tokenSuggest != null;
        int i = 5;
        do {
            try {
                if (!hasSuggest) {
                    tokenSuggest = Md5Utils.randomMd5Token().toLowerCase();
                }
                if (!cacheDir.endsWith(File.separator)) {
                    cacheDir = cacheDir + File.separator;
                }
                String filePath = cacheDir + tokenSuggest;
                if (!hasSuggest && new File(filePath).exists()) {
                    continue;
                }
                return filePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (--i > 0);
        return null;
    }

    /**
     * The path of the "keywords" file in the save folder; the file itself is neither created nor
     * read here.
     */
    public static String getKeywordsPath(Context context) {
        String dirPath = getSaveDir(context);
        return joinFilePath(dirPath, "keywords");
    }

    /**
     * Follows the same token scheme as createCacheFilePath but in the hide-location folder. It
     * throws when that folder is empty instead of returning null, and only builds a path, without
     * creating the file.
     */
    public static String createImageCacheFile(String tokenSuggest, Context context) throws Exception {
        String cacheDir = getHideLocationDir(context);
        if (TextUtils.isEmpty(cacheDir)) {
            throw new Exception("Failed to get image cache dir");
        }
        boolean hasSuggest = tokenSuggest != null;
        int fileCount = 5;
        do {
            try {
                if (!hasSuggest) {
                    tokenSuggest = Md5Utils.randomMd5Token().toLowerCase();
                }
                if (!cacheDir.endsWith(File.separator)) {
                    cacheDir = cacheDir + File.separator;
                }
                String filePath = cacheDir + tokenSuggest;
                if (!hasSuggest && new File(filePath).exists()) {
                    continue;
                }
                return filePath;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (--fileCount > 0);
        return null;
    }

    /**
     * Picks one of several fixed folder names by app variant and by whether the locale is Chinese.
     * insertIntoMediaStore uses it as the gallery subfolder, and createMediaFilePath uses it as a
     * file name prefix.
     */
    public static String getAppFolderName() {
        if (MySetting.isVideoAE()) {
            if (LocaleHelper.isChineseLocale()) {
                return "视频豆豆";
            }
            return "VideoAE";
        } else if (MySetting.isSelvilio()) {
            if (LocaleHelper.isChineseLocale()) {
                return "GIF豆豆";
            }
            return "GIF Master";
        }
        return "表情in";
    }

    /**
     * Cuts at the last '.': "a.b.png" gives "a.b". A name with no dot gives "", not the name
     * itself, and ".png" also gives "".
     */
    public static String removeExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            return fileName.substring(0, index);
        }
        return "";
    }

    /**
     * Returns the same results as removeExtension for every input, "" included.
     */
    public static String getNameWithoutExtension(String fileName) {
        String f;
        if (fileName == null) {
            return "";
        }
        int index = fileName.lastIndexOf(".");
        if (index < 0) {
            f = "";
        } else {
            f = fileName.substring(0, index);
        }
        return f;
    }

    /**
     * The folder is Movies only when ext is exactly ".mp4"; "mp4" without the dot goes to
     * Pictures. A suggested token is used as is, with no existence check. Otherwise the name is
     * the app folder name plus a random token or a timestamp. Suffixes "_0" to "_999" follow, 1001
     * names in all, before null. A failed attempt still advances the counter.
     */
    public static String createMediaFilePath(String tokenSuggest, String ext, boolean useMd5, Context context) throws Exception {
        String cacheDir;
        if (TextUtils.equals(ext, ".mp4")) {
            cacheDir = getMoviesDirPath();
        } else {
            cacheDir = getPicturesDirPath();
        }
        if (TextUtils.isEmpty(cacheDir)) {
            throw new Exception("Failed to get image cache dir");
        }
        boolean hasSuggest = tokenSuggest != null;
        String thisExt = ext;
        if (ext != null && !ext.startsWith(".")) {
            thisExt = "." + ext;
        }
        if (!cacheDir.endsWith(File.separator)) {
            cacheDir = cacheDir + File.separator;
        }
        if (hasSuggest) {
            String path = cacheDir + tokenSuggest;
            return thisExt != null ? path + thisExt : path;
        }
        int dupCount = 0;
        String dupSuffix = null;
        while (true) {
            try {
                String filename = useMd5 ? Md5Utils.randomMd5Token().toLowerCase() : TimeFormatUtils.formatFileTimestamp(new Date());
                filename = getAppFolderName() + filename;
                String filePath = cacheDir + filename;
                if (dupSuffix != null) {
                    filePath = filePath + dupSuffix + thisExt;
                } else if (thisExt != null) {
                    filePath = filePath + thisExt;
                }
                if (!isReadableFile(filePath)) {
                    return filePath;
                }
                dupSuffix = String.format("_%d", Integer.valueOf(dupCount));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dupCount >= 1000) {
                return null;
            }
            dupCount++;
        }
    }

    /**
     * On Android 11 and later it is the save folder, created there. Older versions return the
     * public Pictures folder without creating it.
     */
    public static String getPicturesDirPath() {
        if (DeviceUtils.isAndroid11OrLater()) {
            return getSaveDir(AppBootstrap.getApplication());
        }
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return f.getAbsolutePath();
    }

    /**
     * Same rule as getPicturesDirPath, except that the public Movies folder is created before
     * Android 11.
     */
    public static String getMoviesDirPath() {
        if (DeviceUtils.isAndroid11OrLater()) {
            return getSaveDir(AppBootstrap.getApplication());
        }
        File f = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        String pathStr = f.getAbsolutePath();
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return pathStr;
    }

    /**
     * Mode 0 is MODE_PRIVATE. getDir already creates its "app_"-prefixed folder in the app's data
     * area, so the mkdirs here only runs if that folder went missing.
     */
    public static File getNamedDir(String dirName, Context ctx) {
        File dir = ctx.getDir(dirName, 0);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static String readFileUtf8(String path) {
        return readFileText(path, "UTF-8");
    }

    /**
     * Matches any IOException whose message contains the errno name, such as an Android write
     * failure reported as ENOSPC. A null exception or message gives false.
     */
    public static boolean isOutOfSpace(IOException exception) {
        if (exception == null || exception.getMessage() == null || !exception.getMessage().contains("ENOSPC")) {
            return false;
        }
        return true;
    }

    /**
     * Sums File.length over the tree. Unreadable or empty folders add 0 instead of throwing, and a
     * plain file returns its own length.
     */
    public static long getFolderSize(File path) {
        if (path == null) {
            return 0;
        }
        if (path.isFile()) {
            return path.length();
        }
        File[] subPath = path.listFiles();
        if (subPath == null || subPath.length <= 0) {
            return 0;
        }
        long size = 0;
        for (File f : subPath) {
            if (f.isFile()) {
                size += f.length();
            } else {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Four cases. On Android 11 and later it is the external or internal app files folder itself.
     * Before 11 it is a subfolder named after the app, either under external storage or under the
     * internal files folder. The build flag or an accepted privacy setting picks external. Only
     * the pre-11 branches create the folder.
     */
    public static String getBaseDir() {
        if (DeviceUtils.isAndroid11OrLater()) {
            if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
                return AppBootstrap.getApplication().getExternalFilesDir(null).getAbsolutePath();
            }
            return AppBootstrap.getApplication().getFilesDir().getAbsolutePath();
        }
        if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
            return joinDirPath(Environment.getExternalStorageDirectory().getAbsolutePath(), MySetting.getAppName());
        }
        return joinDirPath(AppBootstrap.getApplication().getFilesDir().getAbsolutePath(), MySetting.getAppName());
    }

    /**
     * Used before Android 11. The path keeps its trailing separator and is not created here.
     */
    public static String getLegacyWorkspaceRoot() {
        String dirPath;
        if (MySetting.isGplayBuild() || MySetting.getInstance().isPrivacyAccepted()) {
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(Environment.getExternalStorageDirectory()));
            sb.append(File.separator);
            sb.append("HanHan_AEWorks");
            sb.append(File.separator);
            dirPath = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(String.valueOf(AppBootstrap.getApplication().getFilesDir()));
            sb2.append(File.separator);
            sb2.append("HanHan_AEWorks");
            sb2.append(File.separator);
            dirPath = sb2.toString();
        }
        return dirPath;
    }

    /**
     * A plain prefix test against the absolute internal files path, so a relative path never
     * matches.
     */
    public static boolean isInAppFilesDir(String targetPath) {
        String privatePath = AppBootstrap.getApplication().getFilesDir().getAbsolutePath();
        if (targetPath == null || !targetPath.startsWith(privatePath)) {
            return false;
        }
        return true;
    }

    public static String getSharedDirName() {
        return "hae_shared";
    }

    public static String getDownloadTempPath(String asset) {
        // Creates "<base>/CommonRes/download_<asset>" as a folder, so the result names a
        // directory, not a file.
        return joinDirPath(getCommonResDir(), "download_" + asset);
    }

    public static String getUploadTempPath(String asset) {
        // Same as getDownloadTempPath with an "upload_" prefix, and the folder is created too.
        return joinDirPath(getCommonResDir(), "upload_" + asset);
    }

    public static String getCommonResDir() {
        return joinDirPath(getBaseDir(), "CommonRes");
    }

    /** The folder that downloaded resources of one type are kept in (one sub folder per resource id). */
    public static String getResDir(String resType) {
        return joinDirPath(getCommonResDir(), resType);
    }

    /** The folder of the user's own (local) resources of one type. */
    public static String getLocalResDir(String resType) {
        return joinDirPath(getCommonResDir(), "local_" + resType);
    }

    /** The local file path of a file:// uri or a plain path (other uris are returned unchanged). */
    public static String toLocalPath(String uri) {
        if (uri != null && ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.FILE) {
            return ImageDownloader.Scheme.FILE.crop(uri);
        }
        return uri;
    }

    /** Whether the uri (file:// or a plain path) names a readable file on this device. */
    public static boolean isLocalFile(String uri) {
        return !TextUtils.isEmpty(uri) && isReadableFile(toLocalPath(uri));
    }

    /** Throws when the file cannot be shared: missing, unreadable or empty. */
    public static void checkFile(String path, Context context) throws Exception {
        // Rejects a path that is not a readable regular file with FileNotFoundException, and a
        // zero-length file with IOException.
        if (!isReadableFile(path)) {
            throw new FileNotFoundException("file not found:" + path);
        }
        if (new File(path).length() < 1) {
            throw new IOException("file is empty:" + path);
        }
    }

    /**
     * The root of a removable storage (SD card) when the device has one, else the primary
     * external storage root.
     */
    public static String getStoragePath(Context context) {
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                    // An app folder is <root>/Android/data/<package>/files: the root is the part before "/Android/".
                    String path = dir.getAbsolutePath();
                    int pos = path.indexOf("/Android/");
                    return pos > 0 ? path.substring(0, pos) : path;
                }
            }
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The path segments from start (inclusive) to end (exclusive), joined by '/'; a negative
     * index counts from the last segment, so (0, -1) gives the folder of a file path.
     */
    public static String getPathPart(String path, int start, int end) {
        if (path == null) {
            return null;
        }
        // split with limit -1 keeps empty segments, so "/a/b/c.png" gives ["", "a", "b", "c.png"]
        // and the leading slash survives. (0, -1) gives "/a/b" and (-1, 4) gives "c.png". Indexes
        // out of range are clamped, so (5, 9) gives "".
        String[] parts = path.replace('\\', '/').split("/", -1);
        int from = start < 0 ? parts.length + start : start;
        int to = end < 0 ? parts.length + end : end;
        from = Math.max(0, Math.min(from, parts.length));
        to = Math.max(from, Math.min(to, parts.length));
        return TextUtils.join("/", java.util.Arrays.copyOfRange(parts, from, to));
    }

    /**
     * Asset paths go to copyAssetToFile. Any other source must be a readable regular file, or an
     * IOException is thrown. The target is deleted first and then written in 8 KB chunks, so a
     * copy that fails partway leaves a partial target or none. The ENOSPC event covers failures
     * while opening or writing the target.
     */
    public static void copyFileByPath(String srcFile, String targetFile) throws Exception {
        if (isAssetsPath(srcFile)) {
            copyAssetToFile(srcFile, targetFile);
            return;
        }
        if (!isReadableFile(srcFile)) {
            AppLog.error("FileUtils", "source file not exist,:%s", srcFile);
            throw new IOException("src source not exist:" + srcFile);
        }
        deleteFile(targetFile);
        try (FileInputStream ins = new FileInputStream(new File(srcFile))) {
            byte[] buf = new byte[8192];
            try (FileOutputStream ous = new FileOutputStream(new File(targetFile))) {
                while (true) {
                    int rc = ins.read(buf);
                    if (rc == -1) {
                        break;
                    }
                    ous.write(buf, 0, rc);
                }
            } catch (IOException e) {
                if (isOutOfSpace(e)) {
                    EventBus.post("ENOSPC", "Out of disk space");
                }
                throw e;
            }
        }
    }

    /**
     * Picks one of three string resources by app name; a null app name takes the default.
     */
    public static String getSaveLocationName(Context ctx) {
        if (MySetting.getAppName() != null) {
            if (MySetting.getAppName().equals("selvilio")) {
                return ctx.getResources().getString(R.string.selvilio_savelocation);
            }
            if (MySetting.getAppName().equals("VideoAE")) {
                return ctx.getResources().getString(R.string.videoae_savelocation);
            }
            return ctx.getResources().getString(R.string.savelocation);
        }
        return ctx.getResources().getString(R.string.savelocation);
    }

    /**
     * Null or empty content returns at once and leaves any existing file untouched. Non-empty
     * content with an empty path throws NullFilePathException. Otherwise the file is replaced with
     * the UTF-8 bytes.
     */
    public static void writeStringToFile(String path, String content) throws IOException {
        if (content != null && content.length() >= 1) {
            if (TextUtils.isEmpty(path)) {
                throw new NullFilePathException("file path is null");
            }
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(path);
                os.write(content.getBytes(Charset.forName("UTF-8")));
            } catch (IOException e2) {
                if (isOutOfSpace(e2)) {
                    EventBus.post("ENOSPC", "Out of disk space");
                }
                throw e2;
            } finally {
                if (os != null) {
                    os.close();
                }
            }
        }
    }

    /**
     * Only null content is skipped: "" truncates the file to zero bytes, unlike writeStringToFile.
     * An empty path fails when the FileOutputStream opens.
     */
    public static void writeUtf8ToFile(String path, String content) throws IOException {
        if (content != null) {
            writeBytesToFile(path, content.getBytes("UTF-8"));
        }
    }

    /**
     * Replaces the file's contents. The stream is closed by try-with-resources even when write
     * throws.
     */
    public static void writeBytesToFile(String path, byte[] data) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(path)) {
            fos.write(data);
        } catch (IOException e) {
            if (isOutOfSpace(e)) {
                EventBus.post("ENOSPC", "Out of disk space");
            }
            throw e;
        }
    }

    /**
     * Copies until the end of the input and returns true; failures throw instead of returning
     * false. The input stream is left open for the caller.
     */
    public static boolean writeStreamToFile(InputStream ins, String path) throws IOException {
        byte[] buf = new byte[4096];
        try (FileOutputStream ous = new FileOutputStream(new File(path))) {
            while (true) {
                int rc = ins.read(buf);
                if (rc == -1) {
                    return true;
                }
                ous.write(buf, 0, rc);
            }
        } catch (IOException e) {
            if (isOutOfSpace(e)) {
                EventBus.post("ENOSPC", "Out of disk space");
            }
            throw e;
        }
    }

    /**
     * An empty path throws NullFilePathException. An unreadable path or an empty file gives null,
     * and other content is decoded as UTF-8.
     */
    public static String readFileAsString(String filePath) throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            String result = null;
            if (isReadableFile(filePath)) {
                byte[] data = Files.toByteArray(new File(filePath));
                if (data != null && data.length > 0) {
                    result = new String(data, Charset.forName("UTF-8"));
                }
            }
            return result;
        }
        throw new NullFilePathException("file path is null");
    }

    /**
     * When files are not commonly shared, this gives a path for fpath inside the workspace
     * resource folder. Paths already there come back as they are. A path under the current project
     * folder is rewritten onto the share folder. Any other readable file is copied into the
     * workspace folder. A path that cannot be read comes back with only its scheme stripped.
     */
    public static String localizePath(String fpath, Context ctx) {
        if (CacheDirs.isCommonShare()) {
            return fpath;
        }
        String workspaceDir = CacheDirs.getResDir(ctx);
        if (fpath.contains(workspaceDir)) {
            AppLog.info("FileUtils", "url:%s already at workspace", fpath);
            return fpath;
        }
        String fpath2 = fpath;
        ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(fpath);
        if (scheme != ImageDownloader.Scheme.UNKNOWN) {
            fpath2 = scheme.crop(fpath);
        }
        String currentDir = CacheDirs.getCurrentDir();
        String shareDir = CacheDirs.getShareDir(ctx);
        if (currentDir != null && currentDir.length() > 0 && !TextUtils.equals(currentDir, shareDir) && fpath2.contains(currentDir)) {
            // The share folder is made to end the same way as the current folder, so the prefix
            // swap keeps exactly one separator. With current "/w/p1/" and share "/w/share", share
            // becomes "/w/share/", and "/w/p1/a.png" maps to "/w/share/a.png".
            char ch = currentDir.charAt(currentDir.length() - 1);
            char shareCh = shareDir.charAt(shareDir.length() - 1);
            if (ch != File.separatorChar && ch != '/' && ch != '\\') {
                if (shareCh == File.separatorChar || shareCh == '/' || shareCh == '\\') {
                    shareDir = shareDir.substring(0, shareDir.length() - 1);
                }
            } else if (shareCh != File.separatorChar && shareCh != '/' && shareCh != '\\') {
                shareDir = shareDir + File.separatorChar;
            }
            return fpath2.replace(currentDir, shareDir);
        } else if (!isReadableFile(fpath2)) {
            AppLog.error("FileUtils", "file not exist,:%s", fpath2);
            return fpath2;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(fpath2);
            sb.append(getFileSizeBytes(fpath2));
            // The copy's name is the MD5 of the path text followed by its byte count, so the same
            // file at the same size maps to the same name. Localizing it again then reuses the
            // earlier copy.
            String filename = Md5Utils.md5OfString(sb.toString());
            String ext = getExtension(fpath2);
            String newPath = joinFilePath(workspaceDir, filename);
            if (!TextUtils.isEmpty(ext)) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(newPath);
                sb2.append(".");
                sb2.append(ext);
                newPath = sb2.toString();
            }
            if (!isReadableFile(newPath)) {
                try {
                    // On a failed copy the error is logged and the source path is returned, so
                    // callers still get a usable path.
                    copyFileByPath(fpath2, newPath);
                    return newPath;
                } catch (Exception e) {
                    AppLog.errorWithThrowable("FileUtils", e);
                    return fpath2;
                }
            }
            return newPath;
        }
    }
}
