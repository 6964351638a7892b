/*
 * A single-method contract for stopping work that has not yet finished.
 */
package reactive;

/**
 * Something whose pending work can be cancelled.
 */
public interface Cancelable {
    void cancel();
}
