/*
 * Two public fields with no checks; the no-argument constructor leaves both null.
 */
package com.airbnb.lottie.model;

/** A mutable pair: two values first and second that callers read and change in place. */
public class MutablePair<A, B> {
    public A first;
    public B second;

    public MutablePair() {
    }

    public MutablePair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
