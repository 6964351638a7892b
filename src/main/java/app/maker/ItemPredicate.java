/*
 * Single test that decides whether a collection element is accepted.
 */
package app.maker;

import model.CollectionElement;

public interface ItemPredicate {
    boolean test(CollectionElement item);
}
