package model;

/**
 * A value kept in a {@link store.Store} under a string key.
 */
public interface StoredItem {
}
