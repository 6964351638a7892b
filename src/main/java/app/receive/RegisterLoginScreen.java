package app.receive;

/**
 * The sign-in screen the Application hands out (its implementation is in app.login2).
 */
public interface RegisterLoginScreen {
}
