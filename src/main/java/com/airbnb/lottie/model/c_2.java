package com.airbnb.lottie.model;

/** A mutable pair: two values a and b that callers read and change in place. */
public class c_2<A, B> {
    public A a;
    public B b;

    public c_2() {
    }

    public c_2(A a, B b) {
        this.a = a;
        this.b = b;
    }
}
