/*
 * Keeps region items in one static list shared by the whole process; add appends under the class
 * lock and getAll returns that same list.
 */
package store;

import java.util.ArrayList;

import com.elrirel.data.compositor_entity.BitmapRectfItem;

/** The region bitmaps the compositor cut out, each with the frame it belongs to. */
public class BitmapRectStore {
    private static final ArrayList<BitmapRectfItem> items = new ArrayList<>();

    public static synchronized void add(BitmapRectfItem item) {
        items.add(item);
    }

    /** The stored items themselves: callers may remove from the list. */
    public static synchronized ArrayList<BitmapRectfItem> getAll() {
        return items;
    }
}
