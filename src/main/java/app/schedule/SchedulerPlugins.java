/*
 * Builds and wraps RxJava schedulers through two optional global hooks. initScheduler either runs
 * the default Callable directly or passes it to callableHook, and it rejects a null argument or a
 * null result. decorateScheduler passes a scheduler through schedulerHook when one is set, and
 * otherwise returns it as is. Checked exceptions from hooks or callables are rethrown as unchecked
 * ones through Exceptions.propagate.
 */
package app.schedule;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.Callable;

import app.function.ThrowingFunction;

public final class SchedulerPlugins {

    /**
     * Optional hook that creates a scheduler from its initializing Callable.
     */
    public static volatile ThrowingFunction<Callable<Scheduler>, Scheduler> callableHook;

    /**
     * Optional hook that may replace or wrap an existing scheduler.
     */
    public static volatile ThrowingFunction<Scheduler, Scheduler> schedulerHook;

    public static <T, R> R applyFunction(ThrowingFunction<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            // Exceptions.propagate rethrows RuntimeExceptions and Errors unchanged and wraps
            // checked exceptions in a RuntimeException.
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler callAndCheck(ThrowingFunction<Callable<Scheduler>, Scheduler> f,
                                  Callable<Scheduler> t) {
        Scheduler result = applyFunction(f, t);
        if (result == null) {
            // A hook that returns null fails here instead of handing a null scheduler to callers.
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return result;
    }

    public static Scheduler callInitializer(Callable<Scheduler> schedulerCallable) {
        try {
            Scheduler scheduler = schedulerCallable.call();
            if (scheduler == null) {
                // The null check is inside the try, so this NullPointerException also goes through
                // propagate, which rethrows it unchanged.
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> defaultScheduler) {
        if (defaultScheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile hook is read once into a local, so a concurrent change cannot make it null
        // between the check and the call.
        ThrowingFunction<Callable<Scheduler>, Scheduler> f = callableHook;
        if (f == null) {
            return callInitializer(defaultScheduler);
        }
        return callAndCheck(f, defaultScheduler);
    }

    public static Scheduler decorateScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        // Same single read of the volatile field as in initScheduler.
        ThrowingFunction<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        return applyFunction(f, scheduler);
    }

}
