/*
 * Cancellation flag for CancelChecker, answered either from an atomic boolean that cancel() sets
 * and reset() clears, or from a supplied condition factory instead.
 */
package com.elrirel.utils;

import cancel.CancelChecker;
import callback.FragmentFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class CancelFlag implements CancelChecker {
    //默认的可取消标志，初始为未取消.
    public static final CancelFlag DEFAULT = new CancelFlag();

    public AtomicBoolean cancelled = new AtomicBoolean(false);
    public FragmentFactory<Boolean> cancelCondition;

    public CancelFlag() {
    }

    public CancelFlag(FragmentFactory<Boolean> c) {
        cancelCondition = c;
    }

    public void cancel() {
        cancelled.set(true);
    }

    public void reset() {
        cancelled.set(false);
    }

    @Override
    public boolean shouldCancel() {
        // When a condition is set, the atomic flag is never read, so cancel() and reset() stop
        // changing the answer.
        return cancelCondition == null ? cancelled.get() : cancelCondition.Func1();
    }

    @Override
    public boolean isCancelled() {
        return shouldCancel();
    }
}
