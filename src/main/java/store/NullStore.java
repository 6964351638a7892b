/*
 * Store that keeps nothing: get always returns null and put discards its data.
 */
package store;

import model.StoredItem;

public class NullStore implements Store {
    @Override
    public StoredItem get(String key) {
        return null;
    }

    @Override
    public void put(String key, StoredItem data) {
    }
}
