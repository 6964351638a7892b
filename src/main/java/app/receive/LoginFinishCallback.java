/*
 * A callback with no arguments, for the end of the login flow.
 */
package app.receive;

/** Told when the login page has finished (the user signed in or left it). */
public interface LoginFinishCallback {
    void onFinish();
}
