/*
 * Writes images into the shared MediaStore image collection. saveToAlbum copies a file on a
 * background thread through copyIntoAlbum and reports the Uri on the UI thread. insertImage
 * compresses a bitmap straight into a new entry and returns its file path through dataPath. Both
 * create the MediaStore row first, then write its stream, and delete the row on any failure so no
 * empty entry is left behind. imageValues and mimeOf supply the row's name, type and folder.
 */
package com.elrirel.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts files and bitmaps into the device album (MediaStore), under Pictures in the app's folder.
 */
public class AlbumUtils {

    /** Told on the UI thread whether the file reached the album. */
    public interface SaveCallback {
        void onFailed();

        void onSaved(Uri uri);
    }

    /**
     * Copies the file at path into the album as an image of the given extension (gif, png, jpg,
     * webp); the callback runs on the UI thread.
     */
    public static void saveToAlbum(final String ext, final String path, final Context context, final SaveCallback callback) {
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                // The copy does file I/O, so it runs off the UI thread; the result then goes back
                // through a second post.
                final Uri uri = copyIntoAlbum(context.getContentResolver(), ext, path);
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback still saves the file; only the report is skipped.
                        if (callback == null) return;
                        if (uri != null) callback.onSaved(uri);
                        else callback.onFailed();
                    }
                });
            }
        });
    }

    /**
     * Writes the bitmap into the album as a PNG and returns its file path, or null when the album
     * took none.
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        // The millisecond time keeps names apart. For example, a null or empty title at time 12345
        // gives image_12345.png.
        String name = (title == null || title.isEmpty() ? "image" : title) + "_" + System.currentTimeMillis() + ".png";
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues(name, "image/png", description));
        if (uri == null) return null;
        try (OutputStream out = resolver.openOutputStream(uri)) {
            // PNG is lossless, so the quality value has no effect. A missing stream or a false
            // return from compress deletes the row just inserted.
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable("AlbumUtils", e);
            resolver.delete(uri, null, null);
            return null;
        }
        // Returns a filesystem path read from the DATA column, not the Uri, and returns null when
        // the query finds no row.
        return dataPath(resolver, uri);
    }

    private static Uri copyIntoAlbum(ContentResolver resolver, String ext, String path) {
        String mime = mimeOf(ext);
        // The album entry keeps the source file's name.
        String name = FileUtils.getFileNameFromPath(path);
        Uri uri = null;
        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues(name, mime, null));
            if (uri == null) return null;
            // Both streams close before the Uri is returned, so the data is fully written when the
            // caller sees success.
            try (OutputStream out = resolver.openOutputStream(uri); InputStream in = new FileInputStream(path)) {
                // A null stream is turned into an exception so that the catch below deletes the
                // row.
                if (out == null) throw new IllegalStateException("no output stream for " + uri);
                FileUtils.copyStream(in, out);
            }
            return uri;
        } catch (Exception e) {
            AppLog.errorWithThrowable("AlbumUtils", e);
            // uri is null here only when insert itself threw, so in that case there is no row to
            // delete.
            if (uri != null) resolver.delete(uri, null, null);
            return null;
        }
    }

    private static ContentValues imageValues(String name, String mime, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, mime);
        if (description != null) values.put(MediaStore.Images.Media.DESCRIPTION, description);
        // RELATIVE_PATH exists only from Android 10 on; earlier versions set no folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + FileUtils.getAppFolderName());
        }
        return values;
    }

    private static String mimeOf(String ext) {
        if (ext == null) return "image/*";
        switch (ext.toLowerCase()) {
            case "gif":
                return "image/gif";
            case "png":
                return "image/png";
            case "webp":
                return "image/webp";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "image/*";
        }
    }

    private static String dataPath(ContentResolver resolver, Uri uri) {
        // try-with-resources closes the cursor; any query error is logged and gives null.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (Exception e) {
            AppLog.errorWithThrowable("AlbumUtils", e);
        }
        return null;
    }
}
