/*
 * Two-argument callback with no result, usable as a lambda.
 */
package callback;

/**
 * Handles an action that comes with two values.
 */
public interface ActionHandler<A, B> {
    void handle(A first, B second);
}
