/*
 * One-method consumer of a T, usable as a lambda.
 */
package callback;

/**
 * Receives a loaded value of type T (an image, or whatever the caller loads).
 */
public interface ImageCallback<T> {
    void accept(T result);
}
