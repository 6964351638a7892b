/*
 * Resolves relativePath against the external storage root and reads that file as UTF-8 through
 * FileUtils.
 */
package app.storage;

import android.os.Environment;

import com.elrirel.utils.FileUtils;

import java.io.File;

/**
 * Reads the fallback copy of a config file, kept under the shared storage root; null when absent.
 */
final class ActivityHooks {
    private ActivityHooks() {
    }

    static String readFallback(String relativePath) {
        return FileUtils.readFileUtf8(new File(Environment.getExternalStorageDirectory(), relativePath).getPath());
    }
}
