/*
 * A listener for element changes: an addition also reports its position, while any other change
 * reports only the element.
 */
package model;

/**
 * Registered on a collection element through addListener; told when the element changes.
 */
public interface ElementListener {
    void onElementAdded(CollectionElement element, int index);

    void onElementChanged(CollectionElement element);
}
