/*
 * Three-argument callback with no result, usable as a lambda.
 */
package callback;

/**
 * Receives a result made of three values.
 */
public interface TripleResultCallback<A, B, C> {
    void onResult(A first, B second, C third);
}
