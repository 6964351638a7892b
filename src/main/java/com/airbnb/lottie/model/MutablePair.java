package com.airbnb.lottie.model;

/** A mutable pair: two values a and b that callers read and change in place. */
public class MutablePair<A, B> {
    public A a;
    public B b;

    public MutablePair() {
    }

    public MutablePair(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
