/*
 * Immutable references to two values of any types; either may be null, since nothing checks them.
 */
package util;

/** Two values held together, such as a frame index and the index it maps to. */
public class Pair2<A, B> {
    public final A first;
    public final B second;

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
