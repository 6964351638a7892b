/*
 * Turns a file into a Uri and shares it through an ACTION_SEND chooser. Each path picks either a
 * FileProvider content Uri under authority package + ".fileProvider" or a plain file Uri, but on
 * different checks: getFileUri uses DeviceUtils2.isAndroidQOrLater, and shareFile uses
 * DeviceUtils.needsFileProvider.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;

import java.io.File;

public class ShareUtils {


    /**
     * 获取APP包名
     */
    public static String getAppPackage(Context context) {
        // Stays empty if getPackageName throws, which would make the authority just
        // ".fileProvider".
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }
    public static Uri getFileUri(Context context,File file) {
        if (DeviceUtils2.isAndroidQOrLater()) {
            return FileProvider.getUriForFile(context, getAppPackage(context) + ".fileProvider", file);
        }
        // Files under the app files directory are copied to the shared path and that copy gets the
        // file Uri; other files are used directly.
        if(FileUtils.isInAppFilesDir(file.getAbsolutePath())) {
            // 复制到临时文件后再生成 Uri
            try {
                String temp = FileUtils.getSharedFilePath(FileUtils.getFileNameFromPath(file.getAbsolutePath()));
                // Clears an older copy of the same name first, since files with equal names share
                // one temp path.
                if(FileUtils.isReadableFile(temp)) {
                    FileUtils.deleteFile(temp);
                }
                FileUtils.copyFileByPath(file.getAbsolutePath(), temp);
                return Uri.fromFile(new File(temp));
            } catch (Exception e) {
                AppLog.errorWithThrowable("IntentUrl", e);
                // If copying fails, falls back to a FileProvider Uri for the original file.
                return FileProvider.getUriForFile(context, getAppPackage(context) + ".fileProvider", file);
            }
        }else {
            return Uri.fromFile(file);
        }

    }

    public static void shareFile(Context context, File file, String mimeType,String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri fileUri;
        AppLog.error("intentutils", "before share uri:%s", file.getAbsolutePath());
        if (DeviceUtils.needsFileProvider()) {
            String authority = getAppPackage(context);
            fileUri = FileProvider.getUriForFile(context, authority + ".fileProvider", file);
            context.grantUriPermission(authority, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            fileUri = Uri.fromFile(file);
        }
        AppLog.error("intentutils", "share uri:%s", fileUri);

        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setType(mimeType);
        Intent shareIntent = Intent.createChooser(intent, title);
        // If no app handles the send intent, nothing starts and the caller is not told.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(shareIntent);
        }
    }


}
