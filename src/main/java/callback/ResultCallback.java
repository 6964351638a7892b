/*
 * One-method consumer of a T, usable as a lambda.
 */
package callback;

/**
 * Receives one result of type T.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
