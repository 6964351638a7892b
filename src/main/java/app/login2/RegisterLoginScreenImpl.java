package app.login2;

import app.receive.RegisterLoginScreen;

/**
 * The sign-in screen the application hands out: its page is LoginFragment (shown with
 * LoginFragment.showLoginIfNeeded). RegisterLoginScreen asks for no members yet.
 */
public class RegisterLoginScreenImpl implements RegisterLoginScreen {
}
