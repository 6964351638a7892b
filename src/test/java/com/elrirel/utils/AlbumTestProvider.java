/*
 * Acts as a media ContentProvider in tests. insert copies the given values under a new id, creates
 * an empty temporary file for that id and returns the uri with the id appended. openFile, update
 * and delete find their row from that trailing id; query lists every row's id and display name in
 * insertion order. Both maps and the id counter are static, so tests can inspect what was stored.
 * onCreate empties the maps but leaves nextId alone, so ids keep rising within one JVM.
 */
package com.elrirel.utils;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device album for tests (Robolectric has no MediaStore): keeps each inserted image as a file
 * with its values. Register with Robolectric.setupContentProvider(AlbumTestProvider.class, "media").
 */
public class AlbumTestProvider extends ContentProvider {
    /**
     * rows and files always share the same keys. LinkedHashMap keeps insertion order, which query
     * reports in.
     */
    public static final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    public static final Map<Long, File> files = new LinkedHashMap<>();
    private static long nextId = 1;

    @Override
    public boolean onCreate() {
        rows.clear();
        files.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // The values are copied, so later changes to the caller's ContentValues don't reach the
        // stored row.
        rows.put(id, new ContentValues(values));
        try {
            files.put(id, File.createTempFile("album-", ".bin"));
        } catch (IOException e) {
            // insert cannot throw a checked exception, so a failure to create the file is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The id is parsed from the uri's last segment. An id with no file gives
        // FileNotFoundException, as callers of openFile expect.
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        // The return value is the number of rows changed, so it is 0 or 1. New values are merged
        // into the row, replacing keys that are already there.
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        files.remove(id);
        return rows.remove(id) == null ? 0 : 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Projection, selection, arguments and sort are ignored: every row comes back with these
        // two columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME});
        for (Map.Entry<Long, ContentValues> e : rows.entrySet()) {
            cursor.addRow(new Object[]{e.getKey(), e.getValue().getAsString(MediaStore.Images.Media.DISPLAY_NAME)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/gif";
    }
}
