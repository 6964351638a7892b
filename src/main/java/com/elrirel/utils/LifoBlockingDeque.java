package com.elrirel.utils;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking deque that hands out the newest element first: a thread pool fed by it runs the most
 * recently queued task first.
 */
public class LifoBlockingDeque<E> extends LinkedBlockingDeque<E> {
    @Override
    public boolean offer(E e) {
        return super.offerFirst(e);
    }

    @Override
    public boolean add(E e) {
        return super.offerFirst(e) || super.add(e);
    }

    @Override
    public void put(E e) throws InterruptedException {
        super.putFirst(e);
    }
}
