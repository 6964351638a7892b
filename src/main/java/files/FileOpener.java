/*
 * Builds an ACTION_VIEW intent for a FileProvider URI of the file and starts it, optionally behind
 * a chooser.
 */
package files;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

import provider.FileProviderUtils;

/** Opens one of the app's files in another app that can view its type. */
public class FileOpener {

    /** Starts a view of the file (through the app's FileProvider); a non-empty title asks the user to choose the app. */
    public static void openFile(Context context, File file, String mimeType, String chooserTitle) {
        Uri uri = FileProviderUtils.getUriForFile(context, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving app read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent target = TextUtils.isEmpty(chooserTitle) ? intent : Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(target);
    }
}
