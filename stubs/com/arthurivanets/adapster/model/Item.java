// Stand-in for the Adapster library's Item (com.arthurivanets.adapster.model), which no registry
// serves: the model type of a row of an Adapster list. The app only names it as a type bound.
package com.arthurivanets.adapster.model;

/** One row of a list. */
public interface Item {
}
