/*
 * Collects the device's images and videos into one shared list, kept newest first, and streams it
 * to a listener in batches. startLoading runs a background task that first replays whatever photos
 * already holds, then calls loadAllMedia. That method restores a serialized cache, reads
 * MediaStore image, video and file cursors, and may also walk storage folders. Each source drops
 * excluded paths and any lower-cased path already in seenPaths. Each cursor and folder source
 * merges its batch into photos under photosLock, re-sorts it by addedTime and passes the batch to
 * dispatchPhotos, which forwards it to imagesCallback in slices. The enumerating flag stops loads
 * from overlapping, and album names gathered on the way are persisted so sortAlbums can order
 * albums.
 */
package app.album;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.album.IAlbumMedia;
import com.elrirel.data.album.PhoneAlbum;
import com.elrirel.data.album.PhonePhoto;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.SerializationUtils;
import com.elrirel.utils.TaskRunner;

import app.collage.AlbumMediaListener;
import app.flags.FlagStore;
import app.lorrelin.MySetting;
import loader.MediaCursorLoader;
import functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceImageManager
{
    /**
     * Directory prefixes whose files are skipped by isExcludedPath. The check is skipped when
     * FileUtils.getSearchDirs returns null.
     */
    public static List<String> excludedPrefixes = FileUtils.getSearchDirs();
    /**
     * Album names in the order the image and video cursors first met them, restored from and saved
     * to MySetting by loadAllMedia. sortAlbums reads it as the preferred order. Guard it with
     * synchronized on the list itself, as the add and sort paths do.
     */
    public static List<String> albumNames = new ArrayList<>();
    /**
     * Listener that dispatchPhotos feeds. startLoading sets it and clears it when the load ends. A
     * null value makes dispatchPhotos log and drop its batch.
     */
    public static AlbumMediaListener imagesCallback;
    /**
     * Lower-cased paths of every media item already accepted from any source, so a file found by
     * the cache, a cursor and the folder scan is added once. Nothing in this class clears it, so
     * it spans loads. Access it inside synchronized(seenPaths).
     */
    public static Set<String> seenPaths = new HashSet<>();
    /**
     * Time of the last batch merge, used as the start time by shouldDispatchBatch and
     * shouldDispatchScan. loadAllMedia resets it to 0 so the first non-empty batch of a load goes
     * out at once.
     */
    public static long lastDispatchTime = 0;
    /**
     * True while a background load is running. startLoading reads and sets it under photosLock, so
     * only one task enumerates at a time.
     */
    public static AtomicBoolean enumerating = new AtomicBoolean(false);

    /**
     * Master list of every accepted item, re-sorted newest first by addedTime after each merge. It
     * is serialized into the settings cache at the end of loadAllMedia.
     */
    public static Vector<PhonePhoto> photos = new Vector<>();

    /**
     * Lock guarding photos, enumerating's check-and-set in startLoading, and each merge, sort and
     * dispatch step.
     */
    public static Object photosLock = new Object();


    public static Object getPhotosLock(){
        return photosLock;
    }

    /**
     * Returns the live shared list, not a copy. This class only reads or changes it while holding
     * photosLock.
     */
    public static Vector getPhotos(){
        return photos;
    }

    public static AtomicBoolean getEnumerating(){
        return enumerating;
    }

    public static AlbumMediaListener getImagesCallback()
    {
        return imagesCallback;
    }

    /**
     * Returns the argument so callers can chain. A null argument switches dispatching off.
     */
    public static AlbumMediaListener setImagesCallback(AlbumMediaListener imagesCallback)
    {
        DeviceImageManager.imagesCallback = imagesCallback;
        return imagesCallback;
    }

    /**
     * 是否排除的路径，如果是排除的，则过滤掉，不扫描其中的媒体
     *
     * @param path 要查询的路径
     * @return true=应该被排除，否则不需要排除
     */
    public static boolean isExcludedPath(String path) {
        // Checks run in order and the first match wins. The path must be non-null, because each
        // test calls a method on it. Example: "/storage/emulated/0/DCIM/.hidden/a.jpg" is excluded
        // by the "/." rule even if no earlier rule matches.
        String publicFolderPath = FileUtils.getBaseDir();

        // 排除特定的作品目录
        if (path.contains("HanHan_AEWorks")) {
            return true;
        }

        // 排除应用缓存目录
        if (path.startsWith(FileUtils.getCacheRoot(com.elrirel.AppBootstrap.getApplication()))) {
            return true;
        }

        // 排除指定前缀的目录
        if (excludedPrefixes != null) {
            for (String prefix : excludedPrefixes) {
                if (path.startsWith(prefix)) {
                    return true;
                }
            }
        }

        // 排除应用目录
        if (publicFolderPath != null && path.contains(publicFolderPath)) {
            return true;
        }

        // 排除特定的系统路径模式
        if (path.contains("/com.")) {
            return true;
        }

        // 排除缩略图目录
        if (path.contains(".thumbnails")) {
            return true;
        }

        // 排除隐藏文件和目录
        if (path.contains("/.")) {
            // Catches both hidden directories and hidden files, because any path segment starting
            // with a dot produces "/.".
            return true;
        }

        return false;
    }

    /**
     * Batch flush rule for the cursor readers: flush when more than 100 items are pending, or when
     * some are pending and at least 2000 ms have passed since startTime. Example: startTime 0
     * (just reset) with 1 pending item flushes at once; 50 items 1500 ms after the last flush
     * wait.
     */
    public static boolean shouldDispatchBatch(int size, long startTime) {
        return size > 100 || (size > 0 && (System.currentTimeMillis() - startTime >= 2*1000));
    }
    /**
     * Flush rule for the folder scan: more than 20 pending items, or 5000 ms since startTime.
     * There is no non-empty check, so the caller tests size > 0 first.
     */
    public static boolean shouldDispatchScan(int size, long startTime) {
        return size > 20 || (System.currentTimeMillis() - startTime >= 5*1000);
    }

    /**
     * 判断是否是正常的相册名
     * 自己AE的相册都是*-videoAE,*-snapemoji这类的所以要过滤
     * @param albumName 相册名
     * @param path 文件路径
     * @return true=是，false=否
     */
    public static boolean isAlbumNameValid(String albumName,String path)
    {
        // A null name is rejected. Names of any length other than 16 or 32 are accepted without
        // looking at the path. Example: a 16-character name whose path lower-cases to
        // ".../videoae/x.mp4" returns false. A 12-character name in that same path returns true.
        if(albumName!=null)
        {
            if (albumName.length() == 16 || albumName.length() == 32)
            {
                String np=path.toLowerCase();
                //长度为16或32且路径包含以下关键字时，说明名字不正常
                if(np.contains("videoae")
                    ||np.contains("snapemoji")
                    ||np.contains("selvilio")
                    ||np.contains("视频豆豆")
                    ||np.contains("gif豆豆")
                    ||np.contains("表情in")
                    ||np.contains("HanHan_AEWorks"))
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 排序相册：1.把all相册放在最前面  2.按记录的相册名顺序排列  3.其余相册拼在最后面
     */
    public static void sortAlbums(List<PhoneAlbum> albums)
    {
        // Works in place on the caller's list and does nothing when no album names are known.
        // Locking albumNames keeps the cursor readers from appending while it iterates.
        synchronized (albumNames)
        {
            if(albumNames.size()>0)
            {
                // Snapshot of the input, since albums is cleared and refilled from it.
                List<PhoneAlbum> newlist=new ArrayList<>(albums);
                albums.clear();
                int count=0;
                List<PhoneAlbum> removeList=new ArrayList(2);
                // Moves at most two albums flagged isAll to the front, keeping their relative
                // order. Any further all-albums stay in newlist and land with the leftovers.
                for(PhoneAlbum f:newlist)
                {
                    if(f.isAll())
                    {
                        count++;
                        albums.add(f);
                        removeList.add(f);
                        if(count==2)
                            break;
                    }
                }
                newlist.removeAll(removeList);
                // For each remembered name, takes the first remaining album with that exact name,
                // so duplicate names are placed once each in name order. Names with no matching
                // album are skipped.
                for(final String albumName:albumNames)
                {
                    PhoneAlbum f=ListUtils.removeFirstMatch(newlist, new Function<Boolean, PhoneAlbum>()
                    {
                        @Override
                        public Boolean Func1(PhoneAlbum phoneAlbum)
                        {
                            return TextUtils.equals(albumName,phoneAlbum.getName());
                        }
                    });
                    if(f!=null)
                        albums.add(f);
                }
               // Albums that matched no remembered name keep their original relative order at the
               // end.
               albums.addAll(newlist);
            }
        }
    }

    /**
     * Walks storagePath, turning each image or video file at most two directory levels deep into a
     * PhonePhoto. Items are tagged with the generic video or photo album name plus the file's
     * folder name. Pending items are flushed into photos and dispatched by the shouldDispatchScan
     * rule, and the remainder after the walk.
     */
    public static void scanFolder(String storagePath, final String videoAlbumName, final String photoAlbumName)
    {
        // Pending items not yet merged. Access is synchronized because the snapshot-and-clear in
        // onFile must not lose an add.
        final Vector toPhotos = new Vector();
        FileUtils.eachFileInDir(storagePath, "album found", new FileUtils.FileVisitor()
        {
            @Override
            public CancelFlag getCancelFlag()
            {
                // Uses the shared default flag, so this walk is not tied to any per-load cancel
                // flag.
                return CancelFlag.DEFAULT;
            }

            @Override
            public void onFile(String filePath)
            {
                // 过滤掉系统隐藏目录和文件
                if (filePath.contains("/com.") || filePath.contains(".thumbnails") || filePath.contains("/.") || new File(filePath).isHidden())
                {
                    return;
                }
                if (isExcludedPath(filePath)) { // 集中排除判断
                    return;
                }

                // 限制扫描深度为2层（0, 1, 2）
                if (filePath.length() >= storagePath.length()) {
                    String sub = filePath.substring(storagePath.length());
                    int skip = (sub.charAt(0) == '/' || sub.charAt(0) == '\\') ? 1 : 0;
                    int count = 0;
                    for (int i = skip; i < sub.length(); i++) {
                        char c = sub.charAt(i);
                        if (c == '/' || c == '\\') {
                            count++;
                            if (count > 2) {
                                break;
                            }
                        }
                    }
                    if (count > 2) {
                        // 超过2层目录，跳过
                        return;
                    }
                }

                File file = new File(filePath);
                String albumName = FileUtils.getFolderName(filePath);
                if (TextUtils.isEmpty(albumName) || albumName == null)
                {
                    albumName = null;
                }

                // Video is tested before image, so a path both helpers accept is treated as video.
                // Files matching neither are not added, but still reach the flush check below.
                if(FileTypeUtils.isVideoPath(filePath))
                {
                    // Check-and-add under one lock so two sources cannot both accept the same
                    // file.
                    synchronized(seenPaths)
                    {
                        if (seenPaths.contains(filePath.toLowerCase()))
                        {
                            return;
                        }
                        seenPaths.add(filePath.toLowerCase());
                    }
                    PhonePhoto items=new PhonePhoto();
                    items.addAlbumName(videoAlbumName);
                    if(!TextUtils.isEmpty(albumName))
                        items.addAlbumName(albumName);
                    items.setPhotoUri(filePath,true);
                    // addedTime comes from the file's modification time, and all sorting in this
                    // class orders by it.
                    items.addedTime = new Date(file.lastModified());
                    synchronized (toPhotos)
                    {
                        toPhotos.add(items);
                    }
                }
                else if (FileTypeUtils.isImagePath(filePath))
                {
                    synchronized(seenPaths)
                    {
                        if (seenPaths.contains(filePath.toLowerCase()))
                        {
                            return;
                        }
                        seenPaths.add(filePath.toLowerCase());
                    }
                    PhonePhoto items=new PhonePhoto();
                    items.addAlbumName(photoAlbumName);
                    if(!TextUtils.isEmpty(albumName))
                        items.addAlbumName(albumName);
                    items.setPhotoUri(filePath,false);
                    items.addedTime = new Date(file.lastModified());
                    synchronized (toPhotos)
                    {
                        toPhotos.add(items);
                    }
                }

                // lastDispatchTime is shared with the cursor readers, so a recent cursor flush
                // also delays the next scan flush.
                if (toPhotos.size() > 0 && shouldDispatchScan(toPhotos.size(), lastDispatchTime))
                {
                    // Stamped before taking the snapshot, so the time-based half of the rule
                    // resets right away.
                    lastDispatchTime = System.currentTimeMillis();
                    Vector toPhotosClone = null;
                    synchronized (toPhotos)
                    {
                        // Copy and clear under the toPhotos lock, so items added after this point
                        // wait for the next flush instead of being lost or sent twice.
                        toPhotosClone = new Vector(toPhotos);
                        toPhotos.clear();
                    }

                    // The merge, re-sort and dispatch happen under photosLock. This means
                    // startLoading's snapshot never sees a half-merged list.
                    synchronized(getPhotosLock())
                    {
                        getPhotos().addAll(toPhotosClone);
                        Collections.sort(getPhotos(), new Comparator<PhonePhoto>()
                        {
                            @Override
                            public int compare(PhonePhoto o1, PhonePhoto o2)
                            {
                                return o2.addedTime.compareTo(o1.addedTime);
                            }
                        });
                        lastDispatchTime = System.currentTimeMillis();
                        // The dispatched batch is sorted newest first as well, so each batch a
                        // listener receives is ordered on its own.
                        Collections.sort(toPhotosClone, new Comparator<PhonePhoto>()
                        {
                            @Override
                            public int compare(PhonePhoto o1, PhonePhoto o2)
                            {
                                return o2.addedTime.compareTo(o1.addedTime);
                            }
                        });

                        LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", toPhotosClone.size());
                        dispatchPhotos(toPhotosClone);
                    }
                }
            }
        });

        // Flushes whatever the walk left pending. toPhotos is local, so it is not cleared
        // afterwards.
        if(toPhotos.size()>0)
        {
            synchronized (photosLock)
            {
                photos.addAll(toPhotos);
                Collections.sort(photos, new Comparator<PhonePhoto>()
                {
                    @Override
                    public int compare(PhonePhoto o1, PhonePhoto o2)
                    {
                        return o2.addedTime.compareTo(o1.addedTime);
                    }
                });
                lastDispatchTime = System.currentTimeMillis();

                Collections.sort(toPhotos, new Comparator<PhonePhoto>()
                {
                    @Override
                    public int compare(PhonePhoto o1, PhonePhoto o2)
                    {
                        return o2.addedTime.compareTo(o1.addedTime);
                    }
                });
                LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", toPhotos.size());
                dispatchPhotos(toPhotos);
            }
        }
        LogUtil.error("DeviceImageManager", "finish to get all files,totalmedias:%d", photos.size());
    }

    /**
     * Delivers a batch to the current imagesCallback on the calling thread, without posting to the
     * UI thread. Fewer than 100 items go as the same vector. Otherwise it sends copies of 100-item
     * slices, the last possibly shorter. Example: 250 items give slices [0,100), [100,200) and
     * [200,250). Exactly 100 gives one copied slice.
     */
    public static void dispatchPhotos(Vector<PhonePhoto> toPhotos)
    {
        // Read once into a local, so a concurrent setImagesCallback(null) cannot make the call
        // below fail halfway.
        AlbumMediaListener callback = imagesCallback;
        if (callback == null)
        {
            LogUtil.error("DeviceImageManager", "onPhoneImagesObtained is null");
            return;
        }

        if (toPhotos.size() < 100)
        {
            callback.onMediaReady((Vector) toPhotos);
        }
        else
        {
            for (int i = 0; i < toPhotos.size(); i += 100)
            {
                int endindex = i + 100;
                if (endindex > toPhotos.size())
                    endindex = toPhotos.size();
                callback.onMediaReady(new Vector<>(toPhotos.subList(i, endindex)));
            }
        }
    }

    /**
     * Starts an asynchronous load that streams media to listener through imagesCallback, then
     * posts one full snapshot and onLoadEnd on the UI thread. When a load is already running, this
     * call only replays the current list to the new listener and returns.
     */
    public static void startLoading(final Context context, final AlbumMediaListener listener)
    {
        // Turns the FlagStore switch off at the start of every call, before the permission check.
        FlagStore.setEnabled(false);
        // Without storage permission no query runs. The listener gets only onLoadStart and no
        // onLoadEnd.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            if (listener != null)
            {
                listener.onLoadStart();
            }
            return;
        }
        // Columns for the Files table query that backs readFileCursor.
        final String projections[] = new String[]
                {
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.DATE_ADDED,
                        MediaStore.Files.FileColumns.MEDIA_TYPE,
                        MediaStore.Files.FileColumns.MIME_TYPE,
                        MediaStore.Files.FileColumns.PARENT,
                        MediaStore.Files.FileColumns.TITLE
                };

        // Limits the Files query to image and video rows. Rows are ordered newest DATE_ADDED
        // first.
        final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                + " OR "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Uri uri = MediaStore.Files.getContentUri("external");
        final MediaCursorLoader loader = new MediaCursorLoader(context, uri,projections, selection, null,MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // Set before the background task starts, so the replay and every batch of this load go to
        // this listener.
        DeviceImageManager.imagesCallback = listener;

        TaskRunner.runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                Cursor fileCursor = null, videoCursor = null, imageCursor = null;

                // Replay and the enumerating check-and-set share one lock, so two overlapping
                // calls cannot both start enumerating.
                synchronized (getPhotosLock())
                {
                    if(getPhotos().size()>0)
                    {
                        dispatchPhotos(new Vector<>(getPhotos()));
                    }

                    // A second caller stops here after its replay. Its listener was stored in
                    // imagesCallback, so it also receives the running load's remaining batches and
                    // onLoadEnd.
                    if(getEnumerating().get())
                    {
                        return;
                    }
                    getEnumerating().set(true);
                }

                // Loads the Files cursor before the try. If this throws, the task ends without
                // running the clean-up below, and enumerating stays true.
                fileCursor = loader.loadCursor();
                try
                {
                    String[] select = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
                    // Separate image and video queries give bucket display names, which become
                    // album names. Both are ordered newest DATE_TAKEN first.
                    imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, select, null, null, MediaStore.Images.Media.DATE_TAKEN + "  DESC");

                    String[] select1 = {MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.VideoColumns._ID};
                    videoCursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, select1, null, null, MediaStore.Video.Media.DATE_TAKEN + "  DESC");

                    // Reads all sources on this background thread. An exception anywhere is logged
                    // and the load still finishes below.
                    loadAllMedia(context, imageCursor, videoCursor, fileCursor);
                }
                catch (Exception ex)
                {
                    LogUtil.errorWithThrowable("DeviceImageManager", ex);
                }
                finally
                {
                    // Each cursor is closed if it was opened, even after a failure, so a partial
                    // load does not leak cursors.
                    if (imageCursor != null)
                    {
                        imageCursor.close();
                    }
                    if (videoCursor != null)
                    {
                        videoCursor.close();
                    }
                    if (fileCursor != null)
                    {
                        fileCursor.close();
                    }
                }

                LogUtil.error("DeviceImageManager","finish enumerate images and video");
                // End of load. A full snapshot goes to the caller's listener, and onLoadEnd to
                // whatever callback is current. Both are posted to the UI thread, and both are
                // skipped for a null listener or callback.
                synchronized (getPhotosLock())
                {
                    if(getPhotos().size()>0)
                    {
                        // Copied under the lock, so the UI-thread callback gets a stable list
                        // while later loads change photos.
                        final Vector ready = new Vector(getPhotos());
                        if (listener != null)
                        {
                            TaskRunner.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    listener.onMediaReady(ready);
                                }
                            });
                        }
                    }

                    final AlbumMediaListener cb = getImagesCallback();
                    if (cb != null)
                    {
                        TaskRunner.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cb.onLoadEnd();
                            }
                        });
                    }

                    // Clearing the callback and the flag together under the lock lets the next
                    // startLoading begin a fresh enumeration.
                    setImagesCallback(null);
                    getEnumerating().set(false);
                }
            }
        });
    }

    /**
     * Walks two roots in turn: the path from FileUtils.getStoragePath, then the primary external
     * storage directory. seenPaths keeps files under both roots from being added twice. A failure
     * in either walk is logged, and the rest of this scan is skipped.
     */
    public static void scanStorage(Context context)
    {
        try
        {
            final File sdcardFile = Environment.getExternalStorageDirectory();
            final String videoAlbum=context.getString(R.string.videoalbum);
            final String photoAlbum=context.getString(R.string.imagealbum);
            String cardId = FileUtils.getStoragePath(context);
            scanFolder(cardId,videoAlbum,photoAlbum);
            scanFolder(sdcardFile.getAbsolutePath(),videoAlbum,photoAlbum);
        }
        catch (Exception ex)
        {
            LogUtil.errorWithThrowable("DeviceImageManager", ex);
        }
    }

    /**
     * Reads the MediaStore Files cursor, keeping only rows whose media type is image or video and
     * whose path passes isVideoPath, among other checks. Kept rows are added to photos and
     * dispatched in batches. Unlike the other two readers, it does not record names in albumNames,
     * and it closes the cursor itself when the cursor has rows.
     */
    public static void readFileCursor(final Context context,Cursor cursor)
    {
        if(cursor!=null&&cursor.getCount()>0)
        {
            String videoAlbum=context.getString(R.string.videoalbum);
            String imagAlbum=context.getString(R.string.imagealbum);
            LogUtil.info("DeviceImageManager"," query filecolumn count="+cursor.getCount());
            if (cursor.moveToFirst())
            {
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE);
                int bucket_PathIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                int mediaColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                // TITLE serves as the album name here and falls back to the folder name when
                // empty.
                cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                Vector<PhonePhoto> photosTmp=new Vector(100);
                do
                {
                    String bucketNameString = cursor.getString(bucketNameIndex);
                    String path =cursor.getString(bucket_PathIndex);
                    String mid = cursor.getString(idIndex);
                    int mediaType = cursor.getInt(mediaColumn);
                    // In a do-while, continue jumps to moveToNext(), so skipped rows still advance
                    // the cursor.
                    if (TextUtils.isEmpty(path))
                    {
                        continue;
                    }
                    // webp 文件按图片处理
                    String extString = FileUtils.getExtension(path);
                    // A webp extension, in any case, forces the row to count as an image whatever
                    // MEDIA_TYPE the store reports.
                    if (!TextUtils.isEmpty(extString) && TextUtils.equals(extString.toLowerCase(), "webp"))
                    {
                        mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                    }
                    // A row survives only if it is an image or video type, readable, not under
                    // "/com.", not excluded, and accepted by isVideoPath.
                    if (!((mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) || mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                            || TextUtils.isEmpty(path) || !FileUtils.isReadableFile(path)||(path.contains("/com.")) || isExcludedPath(path)||!FileTypeUtils.isVideoPath(path))
                    {
                        continue;
                    }

                    if (TextUtils.isEmpty(bucketNameString))
                    {
                        String tmpFolder=FileUtils.getFolderName(path);
                        if(!TextUtils.isEmpty(tmpFolder))
                            bucketNameString=tmpFolder;
                    }
                    File file=new File(path);
                    PhonePhoto vitem =new PhonePhoto();
                    vitem.setPhotoUri(path,mediaType==MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    // Integer.valueOf throws on a non-numeric id. This reader has no per-row
                    // catch, so such a row ends the whole read.
                    vitem.setId(Integer.valueOf(mid));
                    vitem.addedTime = new Date(file.lastModified());
                    // The dedupe check runs after the filters, so a rejected row does not reserve
                    // its path in seenPaths.
                    if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    {
                        synchronized (seenPaths)
                        {
                            if (seenPaths.contains(path.toLowerCase()))
                            {
                                continue;
                            }
                            seenPaths.add(path.toLowerCase());
                        }
                        vitem.addAlbumName(imagAlbum);
                        if(bucketNameString!=null&&isAlbumNameValid(bucketNameString,path))
                            vitem.addAlbumName(bucketNameString);
                    }
                    else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    {
                        synchronized (seenPaths)
                        {
                            if (seenPaths.contains(path.toLowerCase()))
                            {
                                continue;
                            }
                            seenPaths.add(path.toLowerCase());
                        }
                        vitem.addAlbumName(videoAlbum);
                        if(bucketNameString!=null && isAlbumNameValid(bucketNameString,path))
                            vitem.addAlbumName(bucketNameString);
                    }
                    photosTmp.add(vitem);
                    // Same merge-and-flush pattern as readImageCursor. The flushed batch is handed
                    // off and photosTmp is replaced with a new vector, so later rows do not mutate
                    // what listeners received.
                    if(shouldDispatchBatch(photosTmp.size(),lastDispatchTime))
                    {
                        synchronized (photosLock)
                        {
                            photos.addAll(photosTmp);
                            Collections.sort(photos, new Comparator<PhonePhoto>()
                            {
                                @Override
                                public int compare(PhonePhoto o1, PhonePhoto o2)
                                {
                                    return o2.addedTime.compareTo(o1.addedTime);
                                }
                            });
                            lastDispatchTime = System.currentTimeMillis();

                            Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                            {
                                @Override
                                public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                    return o2.getTime().compareTo(o1.getTime());
                                }
                            });
                            Vector cloneList = photosTmp;
                            photosTmp=new Vector(100);

                            LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", cloneList.size());
                            dispatchPhotos(cloneList);
                        }
                    }
                } while (cursor.moveToNext());

                // Flushes rows left after the last threshold flush.
                if(photosTmp.size()>0)
                {
                    synchronized (photosLock)
                    {
                        photos.addAll(photosTmp);
                        Collections.sort(photos, new Comparator<PhonePhoto>()
                        {
                            @Override
                            public int compare(PhonePhoto o1, PhonePhoto o2)
                            {
                                return o2.addedTime.compareTo(o1.addedTime);
                            }
                        });
                        lastDispatchTime = System.currentTimeMillis();

                        Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                        {
                            @Override
                            public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                return o2.getTime().compareTo(o1.getTime());
                            }
                        });
                        Vector cloneList = photosTmp;
                        photosTmp=new Vector(100);
                        LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", cloneList.size());
                        dispatchPhotos(cloneList);
                    }
                }

                LogUtil.error("DeviceImageManager", "finish to get files,totalmedia count:%d", photos.size());
            }
            cursor.close();
        }
    }

    /**
     * Runs one full enumeration on the caller's thread. It restores albumNames, restores cached
     * media when photos is empty, reads the image, then video, then file cursors, and may scan
     * storage. It then persists albumNames and photos. Each step adds to the shared photos and
     * seenPaths state.
     */
    public static void loadAllMedia(final Context context, Cursor imageCursor, Cursor videoCursor, Cursor fileCursor) {
        // Zero makes the first non-empty cursor batch of this load flush at once (now minus 0 is
        // well over 2000 ms).
        lastDispatchTime = 0;
        // Only loads saved names when none are held yet. A failed or null deserialization leaves
        // an empty list, never null.
        if (albumNames.size() < 1) {
            byte[] items = MySetting.getInstance().getBytes("k_local_ablum_list");
            if (items != null && items.length > 0) {
                try {
                    albumNames = (List<String>) SerializationUtils.fromBytes(items);
                } catch (Exception ex) {
                    LogUtil.error("DeviceImageManager", "exception on get album list");
                    LogUtil.errorWithThrowable("DeviceImageManager", ex);
                }
            }
            if (albumNames == null) {
                albumNames = new ArrayList<>();
            }
        }
        // The cache key includes the app version name, so a cache written by another version is
        // not read back.
        String cacheKey = "k_local_medias_key2" + MySetting.getVersionName();
        // The cache is restored only on the first load, when photos is still empty.
        if (photos.size() < 1) {
            Vector<PhonePhoto> photosTmp = new Vector<PhonePhoto>();
            try {
                byte[] items = MySetting.getInstance().getBytes(cacheKey);
                if (items != null && items.length > 0) {
                    Vector<PhonePhoto> photoscache = (Vector<PhonePhoto>) SerializationUtils.fromBytes(items);
                    if (photoscache != null && photoscache.size() > 0) {
                        photosTmp.addAll(photoscache);
                    }
                }
            } catch (Exception ex) {
                LogUtil.errorWithThrowable("DeviceImageManager", ex);
            }
            try {
                // Drops cached entries that are no longer readable or now excluded, plus
                // duplicates. seenPaths.add also registers each path for this load, so later
                // cursor rows for the same file are skipped.
                ListUtils.removeAll(photosTmp, new Function<Boolean, PhonePhoto>() {
                    @Override
                    public Boolean Func1(PhonePhoto item) {
                        boolean remove = !FileUtils.isReadableFile(item.getPhotoUri());
                        if (!remove) {
                            remove = isExcludedPath(item.getPhotoUri());
                        }

                        // The add runs even for entries already marked for removal, so their paths
                        // enter seenPaths too.
                        synchronized (seenPaths) {
                            if (!seenPaths.add(item.getPhotoUri().toLowerCase())) {
                                remove = true;
                            }
                        }
                        return remove;
                    }
                });
            } catch (Exception ex) {
                LogUtil.errorWithThrowable("DeviceImageManager", ex);
            }

            // Cached items are dispatched before the cursors run, so a listener sees old results
            // first. They are added in cached order, without a re-sort.
            synchronized (photosLock) {
                if (photosTmp.size() > 0) {
                    dispatchPhotos(photosTmp);
                    photos.addAll(photosTmp);
                }
            }
        }

        readImageCursor(context, imageCursor);
        readVideoCursor(context, videoCursor);
        readFileCursor(context, fileCursor);
        // The folder walk runs only when DeviceUtils.needsStorageScan returns false.
        if (!DeviceUtils.needsStorageScan()) {
            scanStorage(context);
        }
        byte[] items;
        // Only a non-empty name list is written, so an empty load keeps the earlier saved order.
        if (albumNames.size() > 0) {
            try {
                items = SerializationUtils.toBytes(albumNames);
                MySetting.getInstance().saveBytes("k_local_ablum_list", items);
            } catch (Exception ex) {
                LogUtil.errorWithThrowable("DeviceImageManager", ex);
            }
        }
        // Snapshots the whole merged list into the version-keyed cache for the next first load.
        if (photos.size() > 0) {
            items = SerializationUtils.toBytes(photos);
            if (items != null) {
                MySetting.getInstance().saveBytes(cacheKey, items);
            }
        }
    }

    /**
     * Reads the MediaStore image cursor. Each readable, non-excluded, new image path becomes a
     * PhonePhoto with its bucket or folder name as album. New valid names are appended to
     * albumNames. Items are merged into photos and dispatched in batches by shouldDispatchBatch,
     * and the remainder at the end.
     */
    public static void readImageCursor(final Context context, Cursor cursor)
    {
        if(cursor!=null&&cursor.getCount()>0)
        {
            LogUtil.error("DeviceImageManager", " query image count=" + cursor.getCount());
            Vector photosTmp= new Vector(100);
            if (cursor.moveToFirst())
            {
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                do
                {
                    // A per-row catch logs a bad row, for example a non-numeric id, and moves on
                    // to the next one.
                    try
                    {
                        String bucketNameString = cursor.getString(bucketNameIndex);
                        String path = cursor.getString(pathColumn);
                        String id = cursor.getString(idIndex);
                        PhonePhoto items=new PhonePhoto();
                        // The empty-path test comes first, because the later checks need a real
                        // path.
                        if (TextUtils.isEmpty(path)||!FileUtils.isReadableFile(path)||!FileTypeUtils.isImageFile(path)||isExcludedPath(path))
                        {
                            continue;
                        }

                        synchronized (seenPaths)
                        {
                            if (seenPaths.contains(path.toLowerCase()))
                            {
                                continue;
                            }
                            seenPaths.add(path.toLowerCase());
                        }

                        File file=new File(path);
                        items.setPhotoUri(path,false);
                        items.setId(Integer.valueOf(id));
                        items.addedTime = new Date(file.lastModified());
                        // Uses the bucket display name, or the file's folder name when the bucket
                        // is empty. It can stay null or empty if both are missing.
                        String filealbumName = bucketNameString;
                        if (TextUtils.isEmpty(filealbumName))
                        {
                            String tmpFolder = FileUtils.getFolderName(path);
                            if (!TextUtils.isEmpty(tmpFolder))
                                filealbumName = tmpFolder;
                        }
                        // Only names that pass isAlbumNameValid are attached and recorded. An item
                        // with none still joins the list.
                        if(filealbumName!=null&&isAlbumNameValid(filealbumName,path))
                        {
                            items.addAlbumName(filealbumName);
                            // First-seen order is kept, and sortAlbums later uses it to order
                            // albums.
                            synchronized (albumNames)
                            {
                                if (!albumNames.contains(filealbumName))
                                {
                                    albumNames.add(filealbumName);
                                }
                            }
                        }

                        photosTmp.add(items);
                        // Merge into photos, re-sort, stamp the time, then dispatch the batch
                        // sorted newest first. All of it happens under photosLock so
                        // startLoading's snapshot stays consistent.
                        if(shouldDispatchBatch(photosTmp.size(), lastDispatchTime))
                        {
                            synchronized (photosLock)
                            {
                                photos.addAll(photosTmp);
                                Collections.sort(photos, new Comparator<PhonePhoto>()
                                {
                                    @Override
                                    public int compare(PhonePhoto o1, PhonePhoto o2)
                                    {
                                        return o2.addedTime.compareTo(o1.addedTime);
                                    }
                                });
                                lastDispatchTime = System.currentTimeMillis();

                                Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                                {
                                    @Override
                                    public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                        return o2.getTime().compareTo(o1.getTime());
                                    }
                                });

                                // Hands the filled vector to dispatchPhotos and starts a fresh
                                // one, so rows read later never enter a batch already sent.
                                Vector cloneList=photosTmp;
                                photosTmp=new Vector(100);

                                LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", cloneList.size());
                                dispatchPhotos(cloneList);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        LogUtil.errorWithThrowable("DeviceImageManager", ex);
                    }
                }
                while (cursor.moveToNext());
                // Final flush of rows left below the threshold.
                if(photosTmp.size()>0)
                {
                    synchronized (photosLock)
                    {
                        photos.addAll(photosTmp);
                        Collections.sort(photos, new Comparator<PhonePhoto>()
                        {
                            @Override
                            public int compare(PhonePhoto o1, PhonePhoto o2)
                            {
                                return o2.addedTime.compareTo(o1.addedTime);
                            }
                        });
                        lastDispatchTime = System.currentTimeMillis();

                        Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                        {
                            @Override
                            public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                return o2.getTime().compareTo(o1.getTime());
                            }
                        });
                        LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", photosTmp.size());
                        dispatchPhotos(photosTmp);
                    }
                }
                LogUtil.error("DeviceImageManager", "finish to get images,totalmedias:%d", photos.size());
            }
        }

        LogUtil.error("DeviceImageManager", "finish enuerate image,totalmedias:%d"
                , photos.size());
    }


    /**
     * Same pipeline as readImageCursor for the video cursor. It differs in that the only type
     * check is the query itself, and the dedupe happens before the id is read.
     */
    public static void readVideoCursor(final Context context,Cursor cursor)
    {
        if(cursor!=null&&cursor.getCount()>0)
        {
            LogUtil.error("DeviceImageManager", " query videocolumn count="+cursor.getCount());
            if (cursor.moveToFirst())
            {
                int bucketNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int bucket_PathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                Vector photosTmp=new Vector(100);
                do
                {
                    try
                    {
                        String bucketNameString = cursor.getString(bucketNameIndex);
                        String path = cursor.getString(bucket_PathIndex);
                        // Rows with an empty, unreadable or excluded path are skipped before the
                        // path is registered in seenPaths.
                        if (TextUtils.isEmpty(path) || !FileUtils.isReadableFile(path)||isExcludedPath(path) )
                        {
                            continue;
                        }
                        synchronized (seenPaths)
                        {
                            if (seenPaths.contains(path.toLowerCase()))
                                continue;
                            seenPaths.add(path.toLowerCase());
                        }
                        // Bucket name first, then the folder name when the bucket is empty.
                        String albumName = bucketNameString;
                        if (TextUtils.isEmpty(albumName))
                        {
                            String tmpFolder = FileUtils.getFolderName(path);
                            if (!TextUtils.isEmpty(tmpFolder))
                                albumName = tmpFolder;
                        }
                        String id = cursor.getString(idIndex);
                        File file=new File(path);

                        PhonePhoto vitem =new PhonePhoto();

                        vitem.setPhotoUri(path,true);
                        // Runs after the path was added to seenPaths. A non-numeric id is caught
                        // below, and that path then stays marked as seen with no item.
                        vitem.setId(Integer.valueOf(id));
                        vitem.addedTime = new Date(file.lastModified());
                        if(albumName!=null&&isAlbumNameValid(albumName,path))
                        {
                            vitem.addAlbumName(albumName);
                            synchronized (albumNames)
                            {
                                if (!albumNames.contains(albumName))
                                {
                                    albumNames.add(albumName);
                                }
                            }
                        }
                        photosTmp.add(vitem);
                        // Batches flush by the shared 100-item or 2-second rule, using the same
                        // lastDispatchTime as the image reader.
                        if(shouldDispatchBatch(photosTmp.size(),lastDispatchTime))
                        {
                            synchronized (photosLock)
                            {
                                photos.addAll(photosTmp);
                                Collections.sort(photos, new Comparator<PhonePhoto>()
                                {
                                    @Override
                                    public int compare(PhonePhoto o1, PhonePhoto o2)
                                    {
                                        return o2.addedTime.compareTo(o1.addedTime);
                                    }
                                });
                                lastDispatchTime = System.currentTimeMillis();

                                Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                                {
                                    @Override
                                    public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                        return o2.getTime().compareTo(o1.getTime());
                                    }
                                });
                                Vector cloneList=photosTmp;
                                photosTmp=new Vector(100);

                                LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", cloneList.size());
                                dispatchPhotos(cloneList);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        LogUtil.errorWithThrowable("DeviceImageManager", ex);
                    }

                } while (cursor.moveToNext());

                // Flushes the leftover videos once the cursor is exhausted.
                if(photosTmp.size()>0)
                {
                    synchronized (photosLock)
                    {
                        photos.addAll(photosTmp);
                        Collections.sort(photos, new Comparator<PhonePhoto>()
                        {
                            @Override
                            public int compare(PhonePhoto o1, PhonePhoto o2)
                            {
                                return o2.addedTime.compareTo(o1.addedTime);
                            }
                        });
                        lastDispatchTime = System.currentTimeMillis();

                        Collections.sort(photosTmp, new Comparator<IAlbumMedia>()
                        {
                            @Override
                            public int compare(IAlbumMedia o1, IAlbumMedia o2) {
                                return o2.getTime().compareTo(o1.getTime());
                            }
                        });
                        Vector cloneList = photosTmp;
                        photosTmp=new Vector(100);
                        LogUtil.error("DeviceImageManager", "onprogress ,clonesize:%d", cloneList.size());
                        dispatchPhotos(cloneList);
                    }
                }
                LogUtil.error("DeviceImageManager", "finish to get videos,medias count:%d", photos.size());
            }
        }

        LogUtil.error("DeviceImageManager","finish enuerate videos,totalmedias:%d",photos.size());
    }
}
