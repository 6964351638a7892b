/*
 * Declares one method only, so callers can pass a lambda.
 */
package callback;

/**
 * An action with no arguments, run when the caller's event happens.
 */
public interface ActionCallback {
    void onAction();
}
