/*
 * Persisted trim mode; its two constants are the only values to handle.
 */
package com.airbnb.lottie.persist;

/** How a trim path cuts the paths of its group: all together, or each path on its own. */
public enum TrimPathType {
    Simultaneously,
    Individually
}
