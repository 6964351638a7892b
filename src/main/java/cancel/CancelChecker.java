/*
 * Implementations need only answer isCancelled; the two default aliases give that same answer
 * unless overridden.
 */
package cancel;

/**
 * Tells a running task whether it has been cancelled.
 */
public interface CancelChecker {
    boolean isCancelled();

    /** Same answer as isCancelled unless an implementation says otherwise. */
    default boolean checkCanceled() {
        return isCancelled();
    }

    /** Same answer as isCancelled unless an implementation says otherwise. */
    default boolean shouldCancel() {
        return isCancelled();
    }
}
