/*
 * Serves image files kept in an images folder under the app cache directory. openFile takes the
 * last URI segment, passes it through FileUtils.getFileNameFromPath and opens it from that folder,
 * falling back to the cache root of the top activity. query builds a one-row cursor of display
 * name, size or data path for the lower-cased name. getType maps the extension to a MIME type.
 * Each path built from a URI must resolve inside its base folder. insert, delete and update change
 * nothing.
 */
package com.elrirel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.annotation.NonNull;

import com.elrirel.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 文件内容Provider
 */
public class MyContentProvider extends ContentProvider{
    public static final Uri IMAGES_URI = Uri.parse("content://com.elrirel.MyContentProvider/images");
    /**
     * Columns reported when query is called with a null projection.
     */
    public static final String[] DEFAULT_PROJECTION = new String[] {
            OpenableColumns.DISPLAY_NAME,
            OpenableColumns.SIZE,
    };

    @Override
    public boolean onCreate() {
        return true;
    }
    /**
     * 返回Cache到缓存目录的路径
     */
    public final String getCachedFilePath(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return null;
        }
        name = name.toLowerCase();
        String dir = getContext().getCacheDir().getPath() + "/images";
        String path = dir + "/" + name;
        // A segment that decodes to ../secret resolves outside the images folder, so null is
        // returned.
        if (!isInsideDir(dir, new File(path))) {
            return null;
        }
        return path;
    }

    private static boolean isInsideDir(String dir, File file) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so a sibling folder is not taken for the base. With base
            // /c/images, the path /c/images2/a fails the prefix /c/images/. Canonical paths also
            // resolve .. and symbolic links, and the base folder itself does not count as inside.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 先在缓存目录中查找文件，找不到再到当前界面的缓存路径中查找
     * @param mode the mode (like "r", "rt", etc.) to be used to open the file.
     */
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        if (name == null) {
            throw new FileNotFoundException();
        }
        name = FileUtils.getFileNameFromPath(name);
        String path = getContext().getCacheDir().getPath() + "/images" + "/";
        File file = new File(path, name);
        // The same containment check is applied to the fallback folder below before that file is
        // opened.
        if (!isInsideDir(path, file)) {
            throw new FileNotFoundException();
        }
        if(!file.exists())
        {
            // Fallback folder comes from the top activity; with no live activity getCacheRoot may
            // throw, and that is reported as a missing file.
            String sdPath;
            try {
                sdPath = FileUtils.getCacheRoot(AppBootstrap.getTopActivity());
            } catch (RuntimeException e) {
                throw new FileNotFoundException();
            }
            file = new File(sdPath,name);
            if(!isInsideDir(sdPath, file) || !file.exists())
            {
                throw new FileNotFoundException();
            }
        }
        try {
            // parseMode throws IllegalArgumentException for an unknown mode, which leaves this
            // method uncaught. An IOException is printed, and null is returned.
            return ParcelFileDescriptor.open(file, parseMode(mode));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        String cachedPath = getCachedFilePath(uri);
        if (cachedPath == null) {
            return null;
        }
        File file = new File(cachedPath);
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        String[] cols = new String[projection.length];
        Object[] values = new Object[projection.length];
        int i = 0;
        // Unknown column names are skipped, and i counts the matches. The projection
        // {DISPLAY_NAME, "foo", SIZE} gives i = 2.
        for (String col : projection) {
            if (OpenableColumns.DISPLAY_NAME.equals(col)) {
                cols[i] = OpenableColumns.DISPLAY_NAME;
                values[i++] = file.getName();
            } else if (OpenableColumns.SIZE.equals(col)) {
                cols[i] = OpenableColumns.SIZE;
                values[i++] = file.length();
            } else if (MediaStore.MediaColumns.DATA.equals(col)) {
                cols[i] = MediaStore.MediaColumns.DATA;
                values[i++] = FileUtils.getPathPart(file.getAbsolutePath(), 0, -1);
            }
        }
        // Arrays are trimmed to the i matched columns so the cursor has no null column names.
        cols = copyStrings(cols, i);
        values = copyObjects(values, i);
        // Always a single row describing the one file, even if that file does not exist (its
        // length is then 0).
        final MatrixCursor cursor = new MatrixCursor(cols, 1);
        cursor.addRow(values);
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        String name = uri.getLastPathSegment();
        if(name != null && name.length() >= 1)
        {
            return  com.elrirel.utils.FileUtils.getMimeTypeForExtension(com.elrirel.utils.FileUtils.getExtension(name));
        }
        // An empty string, not null, when the URI has no last segment.
        return "";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
    public static Object[] copyObjects(Object[] original, int size) {
        Object[] ret = new Object[size];
        System.arraycopy(original, 0, ret, 0, size);
        return ret;
    }

    public static String[] copyStrings(String[] original, int size) {
        String[] ret = new String[size];
        System.arraycopy(original, 0, ret, 0, size);
        return ret;
    }
    /**
     * Maps the mode strings r, w, wt, wa, rw and rwt. w and wt both truncate, and every write mode
     * creates the file. Any other string, such as rwa, throws IllegalArgumentException.
     */
    public static int parseMode(String mode) {
        if ("r".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        } else if ("w".equals(mode) || "wt".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("wa".equals(mode)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_APPEND | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rw".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if ("rwt".equals(mode)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_CREATE;
        } else {
            throw new IllegalArgumentException("Invalid mode: " + mode);
        }
    }
}
