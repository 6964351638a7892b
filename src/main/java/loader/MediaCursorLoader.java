/*
 * Stores a query's arguments at construction and runs the query each time loadCursor is called, so
 * one loader can be queried again for fresh results.
 */
package loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * A content query kept ready to run: loadCursor queries the content resolver with the given
 * projection, selection and sort order, on the calling thread.
 */
public class MediaCursorLoader {
    private final Context context;
    private final Uri uri;
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final String sortOrder;

    public MediaCursorLoader(Context context, Uri uri, String[] projection, String selection,
                             String[] selectionArgs, String sortOrder) {
        // The application context is kept so the loader does not hold an activity alive; the given
        // context is used when that comes back null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /** The query's cursor, or null when the provider gives none; the caller closes it. */
    public Cursor loadCursor() {
        // ContentResolver.query blocks until the provider answers, so this belongs off the main
        // thread.
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
