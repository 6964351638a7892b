/*
 * Static helpers that derive the FileProvider authority from the package name and turn a File into
 * a content uri under that authority.
 */
package provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// uris for the app's files, so other apps (WeChat, QQ, the share sheet) can read them.
 * The FileProvider is declared in the manifest with the authority packageName + ".fileProvider".
 */
public class FileProviderUtils {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileProvider";
    }

    public static Uri getUriForFile(Context context, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured to share.
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
