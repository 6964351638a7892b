/*
 * Callback notified when a child element is inserted at an index or removed.
 */
package model.editor;

public interface ElementListener {
    void onChildInserted(CollectionElement child, int index);
    void onChildRemoved(CollectionElement child);
}
