package app.maker;

import collection.CollectionElement;

/**
 * Decides whether a collection element is kept.
 */
public interface ItemPredicate {
    boolean test(CollectionElement item);
}
