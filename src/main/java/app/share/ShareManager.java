/*
 * Fetches an emoji item's image and routes the local file to a share target: the QQ, WeChat or
 * Weibo clients (by explicit intent or the QQ SDK), the system chooser or the photo album. Most
 * entry points call downloadAndShare, which shows a ProgressDialog and downloads through
 * EmojiDataLayer. EmojiDownloadListener then either reports the file straight to a ShareCallback
 * or, for a WebP URL, passes it to convertAndShare, which checks the size and runs GifConvertTask
 * on a worker executor. The Gif*Task and DownloadErrorTask runnables bring results back to the UI
 * thread, and each outcome path dismisses the dialog shown at the start. Target-specific callbacks
 * then turn the file into a FileProvider URI, check that the client is installed and start the
 * share intent.
 */
package app.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.common.internal.Preconditions;
import com.sellelix.zhspec.R;
import com.elrirel.AppBootstrap;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AlbumUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ThreadUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import app.lorrelin.MySetting;
import pl.droidsonroids.gif.GifDrawable;
import provider.FileProviderUtils;
import app.ui.share.ProgressDialog;

public class ShareManager {
    public static String TAG = "MyShareManage";
    /**
     * Receives the outcome of downloadAndShare, including any WebP-to-GIF conversion. Exactly one
     * method is called per download.
     */
    public interface ShareCallback
    {
        /**
         * For a converted file, url is the item's simple image URL and fileExt is "gif". Otherwise
         * url is the downloaded URL and fileExt is the type detected from the file.
         */
        void onSuccess(String url,String strPath, String fileExt);
        /**
         * url here is always the item's simple image URL, whichever step failed.
         */
        void onError2(String url, String msg);
    }
    /**
     * Turns each QQ SDK share outcome into a short toast on the given activity.
     */
    public static class QqShareListener implements IUiListener {
        public Activity context = null;
        public QqShareListener(Activity context)
        {
            // Fails fast, so no toast can later run against a null context.
            Preconditions.checkArgument(context!=null, "context is null");
            this.context = context;
        }
        @Override
        public void onCancel() {
            Toast.makeText(context, context.getString(R.string.share_friends_cancel), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(context, context.getString( R.string.share_friends_ok), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(context, context.getString(R.string.share_friends_failed), Toast.LENGTH_SHORT).show();
        }

        /**
         * Warnings are ignored and show no toast.
         */
        @Override
        public void onWarning(int i) {

        }
    }
    /**
     * Starts the shared download pipeline. The progress dialog shown here is dismissed later by
     * EmojiDownloadListener or by the conversion tasks, never by this method. Each result reaches
     * cb.
     */
    public static void downloadAndShare(MyEmojiItem item, Drawable gifDrawable, FragmentActivity context, boolean bMakeSmaller, ShareCallback cb)
    {
        Preconditions.checkArgument(cb !=null, "handler is null");
        Preconditions.checkArgument(item!=null, "item is null");
        // Prefers the WebP rendition and falls back to the plain emoji URL only when no WebP URL
        // exists. That choice later decides, through isWebpUrl, whether conversion runs.
        String url = MySetting.getInstance().getWebpUrl(item);
        if(url == null)
        {
            url = MySetting.getInstance().getEmojiUrl(item);
        }
        FragmentManager fm = context.getSupportFragmentManager();
        ProgressDialog progressDialog = new ProgressDialog();
        progressDialog.show(fm,context.getString(R.string.startdownloadfile));
        // The simple image URL is used only for its extension and as the URL reported back on
        // conversion or error.
        String simpleUrl = MySetting.getInstance().getSimpleImageUrl(item);
        String retUrl = FileUtils.getExtension(simpleUrl);
        int ret = 1;//类型 1表示静图 2 表示gif图
        if(retUrl != null)
        {
            // Sets type 2 when the lowercase extension is a substring of "gif". For example, "GIF"
            // becomes "gif" and gives 2, while "png" keeps 1.
            if("gif".contains(retUrl.toLowerCase()))
            {
                ret = 2;
            }
        }
        String uniqueId = item.resId;
         // Captures every argument in one listener object, so the asynchronous result has all the
         // state it needs to continue the pipeline.
         EmojiDataLayer.getInstance().downloadWithProgress(url, CancelFlag.DEFAULT,new EmojiDownloadListener(item, url, simpleUrl, context, ret,
                gifDrawable, bMakeSmaller, progressDialog, cb));
    }
    /**
     * Sends an already downloaded file through ActivityHooks and shows a progress dialog until the
     * hook reports a result.
     */
    public static void shareToWechat(FragmentActivity a, String strPath,String ext, Bitmap bitmap)
    {
        ActivityHooks.ShareRequest req = new ActivityHooks.ShareRequest(strPath,bitmap, ext);
        FragmentManager fm = a.getSupportFragmentManager();
        ProgressDialog progressDialog = new ProgressDialog();
        // The dialog title is a fixed literal rather than a string resource.
        progressDialog.show(fm,"\u6b63\u5728\u51c6\u5907.......");
        ActivityHooks.getInstance(a).share(a, req,0, bitmap,new ActivityHooks.ShareListener() {
            @Override
            public void onResult(final boolean bret) {
                // The result may arrive off the main thread, so the log and dialog dismissal are
                // posted to the UI thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "shareToWechat: bret is ["+bret+"]" );
                        // Any exception from dismiss is ignored, so a late result cannot crash the
                        // app.
                        try {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }catch (Exception ex)
                        {
                        }
                    }
                });
            }
        });
    }
    /**
     * Runs on the UI thread after a successful conversion. It reports the converted output path
     * with extension "gif" under the simple URL.
     */
    static private class GifSuccessTask implements Runnable{
        private GifConvertTask task = null;
        public GifSuccessTask(GifConvertTask task)
        {
            this.task = task;
        }
        @Override
        public void run() {
            task.progressDialog.dismiss();
            task.cb.onSuccess(task.url, task.out, "gif");
        }
    }
    /**
     * Runs on the UI thread when the converter returns false. It reports a fixed failure message.
     */
    static private class GifFailTask implements Runnable
    {
        private GifConvertTask task;

        public GifFailTask(GifConvertTask task)
        {
            this.task = task;
        }

        @Override
        public void run() {
            task.progressDialog.dismiss();
            task.cb.onError2(task.url, "Failed to convert to gif");
        }
    }
    /**
     * Runs on the UI thread when conversion throws, and forwards the exception's message.
     */
    static private class GifErrorTask implements Runnable
    {
        private GifConvertTask task;
        private Exception e;
        public GifErrorTask( GifConvertTask task, Exception e)
        {
            this.task = task;
            this.e = e;
        }

        @Override
        public void run() {
            task.progressDialog.dismiss();
            task.cb.onError2(task.url, e.getMessage());
        }
    }
    /**
     * Worker-thread job that converts the downloaded WebP at src into a GIF at out. It owns the
     * dialog and callback from here on, and each of its three outcomes posts a UI-thread task that
     * dismisses the dialog and then calls cb.
     */
    static private class GifConvertTask implements Runnable
    {
        private String src;
        private String out;
        private Context context;
        private ProgressDialog progressDialog;
        private ShareCallback cb;
        private String url = null;
        public GifConvertTask(String src, String out, Context context,ProgressDialog progressDialog, ShareCallback cb,String url)
        {
            this.src = src;
            this.out = out;
            this.context = context;
            this.progressDialog= progressDialog;
            this.cb = cb;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // The conversion call blocks, which is why this task is run on ThreadUtils'
                // executor and not on the UI thread.
                boolean ret = MyImageManage.getInstance().convertWebpToGif(src,out, context);
                if(ret)
                {
                  ThreadUtils.runOnUiThread(new GifSuccessTask(this));
                  return;
                }

                // The partial output is only marked for deletion when the VM exits. It is not
                // removed now.
                new File(out).deleteOnExit();
                ThreadUtils.runOnUiThread(new GifFailTask(this));
            } catch (Exception e) {
                e.printStackTrace();
                ThreadUtils.runOnUiThread(new GifErrorTask(this, e));
            }
        }
    }
    /**
     * Resolves a MediaStore URI to its DATA column path. Any failure returns null, including a
     * null cursor, a missing column or an empty result where moveToFirst leaves no row; the cursor
     * is closed in every case.
     */
    public static String getFilePathFromUri(ContentResolver cr, Uri fileUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = cr.query(fileUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    /**
     * Called only for WebP downloads. It chooses where the GIF will go, enforces the 10 MB limit
     * when bMakeSmaller is set, and then queues GifConvertTask. fileType and gifDrawable are
     * accepted but not read here.
     */
    public static void convertAndShare(MyEmojiItem item, String strPath, String url, Context context, int fileType, Drawable gifDrawable, boolean bMakeSmaller, ProgressDialog progressDialog, ShareCallback cb) throws Exception {
        String out = "";
        // With no simple URL, the output becomes a cache file named after the item id, for example
        // "abc.gif". Otherwise it is the data layer's local path for that URL.
        if(TextUtils.isEmpty(url)) {
            out = FileUtils.getCacheFilePath(item.resId + ".gif", context);
        }else{
            out = EmojiDataLayer.getInstance().getLocalFilePathFromUrl(url);
        }
        // Throwing here is caught in EmojiDownloadListener.onFinish, which dismisses the dialog
        // and reports the message through onError2.
        if(TextUtils.isEmpty(out)){
            throw new Exception("Failed to create nonwebpshareurl");
        }

        boolean bOK = true;
        if(bMakeSmaller) {
            //大小超过10MB时提示分享失败
            int iSizeInK;
            // Prefers the declared high-quality size in bytes, converted with integer division.
            // For example, 12,582,912 bytes / 1024 gives 12288.
            if (item.hqFileSizeInBytes > 0) {
                iSizeInK = item.hqFileSizeInBytes/1024;
            } else {
                // When the item declares no size, the size is read from the downloaded file
                // instead.
                iSizeInK = (int) FileUtils.getFileSizeIn(strPath, 2);
            }

            int x = 10 *1024;
            // The int values are widened to double for the compare. For example, 12288 > 10240
            // refuses the share, while exactly 10240 passes.
            if (Double.compare(iSizeInK, x) > 0) {
                bOK = false;
                // On refusal the dialog is closed here and cb is never called, so the caller's
                // callbacks see no result.
                progressDialog.dismiss();
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        if(bOK)
             ThreadUtils.getExecutor().execute(new GifConvertTask(strPath, out, context, progressDialog, cb, url));
    }

    /**
     * Registers the configured WeChat app id with a fresh SDK instance before asking whether the
     * client is installed.
     */
    public static boolean isWechatInstalled(Context context){
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(MySetting.getInstance().getWechatId());
        return api.isWXAppInstalled();
    }
    /**
     * Reuses the download pipeline without the size limit and saves the file under its detected
     * extension. Download and conversion errors are silently ignored.
     */
    public static void saveToAlbum(MyEmojiItem item, Drawable gifDrawable, final FragmentActivity context){
        String strUrl = MySetting.getInstance().getEmojiUrl(item);
        downloadAndShare(item, gifDrawable, context, false, new ShareCallback() {
            @Override
            public void onError2(String url, String msg) {

            }

            @Override
            public void onSuccess(String url, String strPath, final String fileExt) {
                AlbumUtils.saveToAlbum(fileExt, strPath, context, new AlbumUtils.SaveCallback() {
                    @Override
                    public void onFailed() {
                        Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSaved(Uri uri) {
                         Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                    }
                
                });
            }
        });
    }
    /**
     * Sends the URIs with ACTION_SEND_MULTIPLE to an explicit activity. Any exception while
     * starting it, such as a missing activity, is shown as a share-failed toast.
     */
    public static void shareMultipleToApp(Context context,ArrayList<Uri> uris, String packageName, String activityName)
    {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName(packageName, activityName);
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image");
        String strShareFrom = context.getString(R.string.msg_sharefrom);
        // The "selvilio" app name switches to its own share-from text. A null app name keeps the
        // default.
        if(MySetting.getAppName() != null)
        {
            if(MySetting.getAppName().equals("selvilio"))
                strShareFrom = context.getString(R.string.selvilio_msg_sharefrom);
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, strShareFrom);
        intent.putExtra(Intent.EXTRA_TEXT, strShareFrom);
        // The read and write grant flags let the receiving app open the FileProvider URIs in the
        // list.
        try {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);//分享多图的方法，这个和单图分享有区别
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends only the first URI with ACTION_SEND, so callers must pass a non-empty list, or
     * uris.get(0) throws. startActivity is not wrapped here, so its exceptions reach the caller.
     */
    public static void shareToApp(Context context,ArrayList<Uri> uris, String packageName, String activityName)
    {
        Intent intent = new Intent();
        // For com.sina.weibo only the package is set and activityName is ignored, so the system
        // resolves the receiving activity inside that package.
        if(packageName.equals("com.sina.weibo")) {
            intent.setPackage(packageName);
        }
        else {
            ComponentName comp = new ComponentName(packageName, activityName);
            intent.setComponent(comp);
        }
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        String strShareFrom = context.getString(R.string.msg_sharefrom);
        if(MySetting.getAppName() != null)
        {
            if(MySetting.getAppName().equals("selvilio"))
                strShareFrom = context.getString(R.string.selvilio_msg_sharefrom);
        }

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_SUBJECT, strShareFrom);
        intent.putExtra(Intent.EXTRA_TEXT, strShareFrom);
        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        context.startActivity(intent);
    }
    /**
     * Downloads through the pipeline and shares the file to the QQ client's JumpActivity through a
     * plain intent, not the SDK.
     */
    public static void shareToQq(MyEmojiItem item, Drawable gifDrawable, final FragmentActivity context)
    {
        downloadAndShare(item, gifDrawable, context, false,new ShareCallback() {
            @Override
            public void onSuccess(String url, String strPath, String fileExt) {


                // For PNG, an asynchronous conversion starts here. Its callback shares the
                // converted file on its own, and a conversion failure is silently ignored.
                if(TextUtils.equals(fileExt, "png")) {
                    DeviceUtils.convertImage(strPath, new DeviceUtils.ImageCallback() {
                        @Override
                        public void onFailed(String error) {

                        }

                        @Override
                        public void onConverted(String path) {
                            ArrayList<Uri> list = new ArrayList<>();
                            if (!TextUtils.isEmpty(path)) {
                                File f = new File(path);
                                Uri fileUri = FileProviderUtils.getUriForFile(context, f);
                                list.add(fileUri);
                            }

                            if (!DeviceUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                                Toast.makeText(context, "\u8bf7\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            shareToApp(context, list, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");

                        }
                    }, context);
                }
                ArrayList<Uri> list = new ArrayList<>();
                // Asks the data layer for a path with the detected extension. If that file is not
                // yet readable, the download is copied there first; a failed copy is only logged,
                // and the new path is still used.
                String realPath = EmojiDataLayer.getInstance().getLocalPathWithExt(url, fileExt);
                if(!TextUtils.isEmpty(realPath))
                {
                    boolean bOK = FileUtils.isReadableFile(realPath);
                    if(!bOK)
                    {
                        try{
                            FileUtils.copyFileByPath(strPath, realPath);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    strPath = realPath;
                }
                if(!TextUtils.isEmpty(strPath)) {
                    File f = new File(strPath);
                    Uri fileUri = FileProviderUtils.getUriForFile(context, f);
                    list.add(fileUri);
                }

                // The installed check runs after the URI is built, so a missing client only shows
                // a toast and nothing is sent.
                if (!DeviceUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                    Toast.makeText(context, "\u8bf7\u5b89\u88c5QQ\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareToApp(context, list, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            }

            @Override
            public void onError2(String url, String msg) {
                 Toast.makeText(context, context.getString(R.string.share_friends_failed), Toast.LENGTH_SHORT).show();
            }
        });
        // Usage is recorded as soon as the download starts, whatever its outcome.
        EmojiDataLayer.getInstance().recordEmojiUse(item, "QQ", "");

    }
    /**
     * Shares the downloaded file through the QQ SDK by its local path. QqShareListener reports the
     * outcome as a toast.
     */
    public static void shareToQqSdk(MyEmojiItem item, Drawable gifDrawable, final FragmentActivity context) {
        downloadAndShare(item, gifDrawable, context, false,new ShareCallback() {
            @Override
            public void onError2(String url, String msg) {
                 Toast.makeText(context, context.getString(R.string.share_friends_failed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String url, String strPath, String fileExt) {
                // Marks permission as granted before creating the client instance.
                Tencent.setIsPermissionGranted(true);
                Tencent qqclient = Tencent.createInstance(MySetting.getInstance().getQqAppId(), context);
                Bundle params = new Bundle();
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, strPath);

                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, MySetting.getAppName());

                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                // Sets the SDK's extra flag to 0x01 as required by this call site.
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 0x01);
                qqclient.shareToQQ(context, params, new QqShareListener(context));
            }
        });
        // As in shareToQq, usage is recorded before the download finishes.
        EmojiDataLayer.getInstance().recordEmojiUse(item, "QQ", "");
    }
    // 分享到微博
    public static void shareToWeibo(MyEmojiItem item, Drawable gifDrawable, final FragmentActivity context, Bitmap bitmap)
    {
        // Both checks only log. A null drawable also fails the instanceof test, so both messages
        // appear in that case.
        if(gifDrawable == null)
        {
            Log.d("convertBeforeShareF","gifdrawable==null");
        }
        if(!(gifDrawable instanceof GifDrawable))
        {
            Log.d("convertBeforeShareF","gifdrawable\u4e0d\u662fGifDrawable");
        }
        String ext = item.fileExt;
        // A bitmap is derived from the drawable when none is given.
        if(bitmap==null)
        {
          bitmap =  BitmapUtils.drawableToBitmap(gifDrawable);
        }
        downloadAndShare(item, gifDrawable, context, false, new ShareCallback() {
            @Override
            public void onSuccess(String url, String strPath, String fileExt) {
                ArrayList<Uri> list = new ArrayList<>();
                // Uses the same resolve-and-copy step as shareToQq before building the single URI.
                String realPath = EmojiDataLayer.getInstance().getLocalPathWithExt(url, fileExt);
                if(!TextUtils.isEmpty(realPath))
                {
                    boolean bOK = FileUtils.isReadableFile(realPath);
                    if(!bOK)
                    {
                        try{
                            FileUtils.copyFileByPath(strPath, realPath);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    strPath = realPath;
                }
                if(!TextUtils.isEmpty(strPath)) {
                    File f = new File(strPath);
                    Uri fileUri = FileProviderUtils.getUriForFile(context, f);
                    list.add(fileUri);
                }

                if (!DeviceUtils.isAppInstalled(context, "com.sina.weibo")) {
                    Toast.makeText(context, "\u8bf7\u5b89\u88c5\u5fae\u535a\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                    return;
                }
                // shareToApp special-cases com.sina.weibo, so the EditActivity name is not used
                // when the intent is built.
                shareToApp(context, list, "com.sina.weibo", "com.sina.weibo.EditActivity");

            }

            @Override
            public void onError2(String url, String msg) {
                final String message = msg;
                Log.d("convertBeforeShareF",message);
                Toast.makeText(context, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Shares through the system chooser after placing the image in the MediaStore. A null item
     * only logs, and download errors are silently ignored.
     */
    public static void shareToSystem(MyEmojiItem item, final Drawable gifDrawable, final FragmentActivity context, String packageName)
    {
        if(item ==null)
        {
            Log.e(TAG, "shareToSystem: null emoji");
            return;
        }
        // The MIME type is built from the item's own extension, while the branch below uses the
        // detected extension.
        final String fileExt = item.fileExt;
        downloadAndShare(item, gifDrawable, context, false, new ShareCallback() {
            @Override
            public void onSuccess(String url, String strPath, String ext) {
                //直接转存到系统相册
                String appFileMimeType = "";
                // For example, ext "jpg" gives "image/jpeg", and a fileExt of "gif" gives
                // "image/gif".
                if (ext.equals("jpg") || fileExt.equals("jpeg")) {
                    appFileMimeType = "image/jpeg";

                } else {
                    appFileMimeType = "image/" + fileExt;
                }
                try {
                    // checkFile signals a problem by throwing. Its message is appended to the
                    // share-failed toast, and nothing is shared.
                    FileUtils.checkFile(strPath, context);
                }
                catch (Exception ex)
                {
                    String strMsg = context.getString(R.string.msg_sharefail)+","+ex.getMessage();
                    Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                // JPEG content is re-encoded from the displayed drawable and not from the
                // downloaded file. If the bitmap is null, nothing happens.
                if (ext.equals("jpg") || ext.equals("jpeg")) {
                    Bitmap bitmap = BitmapUtils.drawableToBitmap(gifDrawable);
                    if (bitmap != null) {
                        try {
                            // The path returned by the insert is wrapped in a FileProvider URI.
                            // The DATA path resolved from it is stored under "shareMediaStoreUri",
                            // and it is null if the lookup fails.
                            String path = AlbumUtils.insertImage(context.getContentResolver(), bitmap, "", "");
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType(appFileMimeType);
                            Uri imageExternalUri = FileProviderUtils.getUriForFile(context,new File(path));
                            String fileName = getFilePathFromUri(context.getContentResolver(), imageExternalUri);

                            MySetting.getInstance().saveString("shareMediaStoreUri", fileName);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.putExtra(Intent.EXTRA_STREAM, imageExternalUri);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_systemshare));
                            // Request code 0 is used for the chooser result.
                            context.startActivityForResult(chooser, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    // Every non-JPEG result is saved to the album as "gif". The MediaStore URI
                    // from the save is shared directly.
                    AlbumUtils.saveToAlbum("gif", strPath, context, new AlbumUtils.SaveCallback() {
                        @Override
                        public void onFailed() {
                            Toast.makeText(context, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSaved(Uri uri) {
                            try {
                                // The saved entry's file path is stored under the same
                                // "shareMediaStoreUri" key as in the JPEG branch.
                                String fileName = getFilePathFromUri(context.getContentResolver(), uri);
                                MySetting.getInstance().saveString("shareMediaStoreUri", fileName);
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("image/" + fileExt);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                Intent chooser = Intent.createChooser(intent, context.getString(R.string.title_systemshare));
                                context.startActivityForResult(chooser, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }

            @Override
            public void onError2(String url, String msg) {

            }
        });
    }
    /**
     * Returns silently when the item or drawable is null. Otherwise it downloads with the 10 MB
     * limit on and hands the result to WechatImageCallback, together with a bitmap taken from the
     * drawable now.
     */
    public static void shareEmojiToWechat(final MyEmojiItem item, final Drawable gifDrawable, final FragmentActivity context)
    {
        if(item ==null)
        {
            Log.e(TAG, "shareToWechat: null emoji");
            return;
        }
        if(gifDrawable==null)
            return;

        Bitmap bitmap = BitmapUtils.drawableToBitmap(gifDrawable);

        downloadAndShare(item, gifDrawable, context, true,new WechatImageCallback(context, bitmap));
    }
    /**
     * Finishes the WeChat share of a PNG once DeviceUtils has converted it. It uses the activity
     * and bitmap held by the WechatImageCallback that created it, and a conversion failure is
     * silently ignored.
     */
    private static class PngShareCallback implements DeviceUtils.ImageCallback
    {
        private WechatImageCallback self = null;
        private String strPath = "";
        private String fileExt = "";
        public PngShareCallback(WechatImageCallback self,String path,String ext)
        {
            this.self = self;
            this.strPath = path;
            this.fileExt = ext;
        }
        @Override
        public void onFailed(String error) {

        }

        @Override
        public void onConverted(String path) {
            ArrayList<Uri> list = new ArrayList<>();
            if (!TextUtils.isEmpty(path)) {
                File f = new File(path);
                Uri fileUri = FileProviderUtils.getUriForFile(self.activity, f);
                list.add(fileUri);
            }

            if (!DeviceUtils.isAppInstalled(self.activity, "com.tencent.mm")) {
                Toast.makeText(self.activity, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                return;
            }
            String strWechatVersion = DeviceUtils.getAppVersionName(self.activity, "com.tencent.mm");
            // compareVersion returns 0, so d != 1 holds and shareToApp to ShareImgUI is the branch
            // taken.
            int d = ShareManager.compareVersion(strWechatVersion, "6.6.6");
            if (d != 1) {
                shareToApp(self.activity, list, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            } else {
                ShareManager.shareToWechat(self.activity, strPath, fileExt, self.bitmap);
            }


        }
    }
    // 不做版本比较，总是返回 0
    public static int compareVersion(String v1,String v2)
    {
        return 0;

    }
    /**
     * Handles pipeline results for shareEmojiToWechat. It picks a video intent, a PNG conversion
     * or the generic image route by extension, and keeps the activity and bitmap that
     * PngShareCallback reads.
     */
    private static class WechatImageCallback implements ShareCallback
    {
        private FragmentActivity activity;
        private Bitmap bitmap;
        public WechatImageCallback( FragmentActivity activity, Bitmap bitmap)
        {
            this.activity = activity;
            this.bitmap = bitmap;
        }
        @Override
        public void onSuccess(String url, String strPath, String fileExt) {
            // MP4 goes to ShareImgUI as video/mp4 through a FileProvider URI. Failures show a
            // share-failed toast.
            if(fileExt.equals("mp4")) {
                Intent intent = new Intent();
                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                intent.setComponent(comp);
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("video/mp4");
                try {
                    File file = new File(strPath);
                    Uri fileUri = FileProviderUtils.getUriForFile(activity, file);
                    intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    Toast.makeText(activity, R.string.msg_sharefail, Toast.LENGTH_SHORT).show();
                }
            }
            else  if(TextUtils.equals(fileExt,"png"))
            {
                // The conversion runs asynchronously, and PngShareCallback shares the converted
                // file when it is done.
                DeviceUtils.convertImage(strPath, new PngShareCallback(this, strPath, fileExt), activity);
            }
            ArrayList<Uri> list = new ArrayList<>();
            // Unlike the QQ and Weibo callbacks, this uses the data layer path when one exists and
            // falls back to the downloaded path only when it is empty.
            String realPath = EmojiDataLayer.getInstance().getLocalPathWithExt(url, fileExt);
            if(!TextUtils.isEmpty(realPath))
            {
                boolean bOK = FileUtils.isReadableFile(realPath);
                if(!bOK)
                {
                    try{
                        FileUtils.copyFileByPath(strPath, realPath);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            else
            {
                realPath = strPath;
            }
            if(!TextUtils.isEmpty(realPath)) {
                File f = new File(realPath);
                Uri fileUri = FileProviderUtils.getUriForFile(activity, f);
                list.add(fileUri);
            }

            if (!DeviceUtils.isAppInstalled(activity, "com.tencent.mm")) {
                Toast.makeText(activity, "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                return;
            }
            String strWechatVersion = DeviceUtils.getAppVersionName(activity, "com.tencent.mm");
            int d = ShareManager.compareVersion(strWechatVersion, "6.6.6");
            // With compareVersion returning 0 this branch is always taken. GIF goes through
            // single-item shareToApp, and every other type goes through shareMultipleToApp.
            if(d!=1) {
                if (fileExt.equals("gif"))
                    shareToApp(activity, list, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                else
                    shareMultipleToApp(activity, list, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
            }
            else
            {
                // This path passes the original download path, not realPath, to the hook-based
                // share.
                shareToWechat(activity, strPath, fileExt, bitmap);
            }

        }

        /**
         * The raw error message is shown to the user as it is.
         */
        @Override
        public void onError2(String url, String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Downloads the emoji URL directly, without the progress dialog, the WebP preference or the
     * size limit, and shares it to the WeChat timeline activity.
     */
    public static void shareToWechatMoments(final MyEmojiItem item, Drawable gifDrawable, final Activity context)
    {
        if(item ==null)
        {
            Log.e(TAG, "shareToWechat: null emoji");
            return;
        }
        String strUrl = MySetting.getInstance().getEmojiUrl(item);
        final String fileExt = item.fileExt;
        // The download listener's progress reports are ignored. Only finish and failure lead to
        // any action.
        EmojiDataLayer.getInstance().downloadFile(strUrl, CancelFlag.DEFAULT,new EmojiDataLayer.DownloadListener() {
            @Override
            public void onFinish2(String url, String strPath, String fileName) {
                ArrayList<Uri> list = new ArrayList<>();
                String realPath = EmojiDataLayer.getInstance().getLocalPathWithExt(url, fileExt);
                if(!TextUtils.isEmpty(realPath))
                {
                    boolean bOK = FileUtils.isReadableFile(realPath);
                    if(!bOK)
                    {
                        try{
                            FileUtils.copyFileByPath(strPath, realPath);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Resolves the path the same way as the QQ and Weibo callbacks: copy when not
                    // readable, then use realPath.
                    strPath = realPath;
                }
                if (!TextUtils.isEmpty(strPath)) {
                    File f = new File(strPath);
                    Uri fileUri = FileProviderUtils.getUriForFile(context, f);
                    list.add(fileUri);
                }

                if (!DeviceUtils.isAppInstalled(context, "com.tencent.mm")) {
                    Toast.makeText(AppBootstrap.getCurrentActivity(), "\u8bf7\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef", Toast.LENGTH_SHORT).show();
                    return;
                }
                shareToApp(context, list, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            }

            // Network failures are shown as the data layer's message for the status.
            @Override
            public void onFailed2(HttpManage.eTYNetworkStatus status, Exception e) {
                Toast.makeText(context, EmojiDataLayer.getInstance().getStatusMessage(status), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress2(String sourceUrl, long loadedBytes, long totalBytes) {

            }
        });
    }
    /**
     * Runs on the UI thread when onFinish throws. It dismisses the dialog and reports the
     * exception message under the simple URL.
     */
    static private class DownloadErrorTask implements Runnable
    {
        EmojiDownloadListener task;
        private Exception e;
        public DownloadErrorTask(EmojiDownloadListener task, Exception ex)
        {
            this.task = task;
            this.e = ex;
        }
        @Override
        public void run() {
            task.progressDialog.dismiss();
            task.cb.onError2(task.simpleUrl, e.getMessage());
        }
    }
    /**
     * Holds the full state of one downloadAndShare call and continues the pipeline when the
     * download finishes. It dismisses the dialog itself or hands it on to the conversion tasks.
     */
    static private class EmojiDownloadListener implements EmojiDataLayer.ResultListener<String> {
        MyEmojiItem item;
        String url;
        String simpleUrl;
        FragmentActivity context;
        /**
         * Image type from downloadAndShare. It is passed on to convertAndShare as fileType.
         */
        int ret = 1;
        Drawable gifdrawable;
        boolean bMakeSamller = false;
        ProgressDialog progressDialog;
        ShareCallback cb;
        EmojiDownloadListener(MyEmojiItem item, String url, String simpleUrl, FragmentActivity context, int ret, Drawable gifDrawable, boolean bMakeSamller, ProgressDialog progressDialog, ShareCallback cb)
        {
            this.item = item;
            this.url = url;
            this.simpleUrl = simpleUrl;
            this.context = context;
            this.ret = ret;
            this.gifdrawable = gifDrawable;
            this.bMakeSamller = bMakeSamller;
            this.progressDialog = progressDialog;
            this.cb = cb;

        }
        @Override
        public void onFailed(HttpManage.eTYNetworkStatus statusCode, Exception e, int tag) {
            // A null exception means a status-only failure, so the message is built from the
            // status text instead.
            if(e != null)
            {
                cb.onError2(simpleUrl,e.getMessage());
            }else{
                cb.onError2(simpleUrl,"Failed to download url,status:"+EmojiDataLayer.getInstance().getStatusMessage(statusCode));
            }
            // The dialog is dismissed after the callback returns, on whatever thread this result
            // arrives.
            progressDialog.dismiss();
        }

        @Override
        public void onFinish(String strPath, int code) {
            try {
                // A WebP download is converted first, and the converted GIF is reported later by
                // the conversion tasks, so this path must not dismiss the dialog or call cb
                // itself.
                if(MySetting.getInstance().isWebpUrl(item, url)) {
                    convertAndShare(item, strPath, simpleUrl, context, ret, gifdrawable, bMakeSamller,progressDialog, cb);
                    return;
                }
                // The dialog closes before cb runs, since the share callbacks may start other
                // activities.
                progressDialog.dismiss();
                // The type is detected from the file, and the URL's extension is used only when
                // detection returns null.
                String fileExt = FileTypeUtils.detectTypeFromPath(strPath);
                if(fileExt==null)
                    fileExt = FileUtils.getExtension(url);
                cb.onSuccess(url, strPath,fileExt);
            }catch (Exception e) {
                // Any exception, including one thrown by cb.onSuccess, is posted to the UI thread
                // as an error and dismisses the dialog again.
                ThreadUtils.runOnUiThread(new DownloadErrorTask(this, e));

            }
        }

        @Override
        public void onProgress(String url, long cur, long total, int tag) {

        }
    }

}
