/*
 * Single-method interface, so a lambda can serve as the callback.
 */
package spatial;

/**
 * Receives each item an index query finds.
 */
public interface ItemCallback {
    void onItem(Object item);
}
