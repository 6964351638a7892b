/*
 * Static flags for the welcome screen, changed only through the setters and reset when the process
 * restarts.
 */
package welcome;

/**
 * Process-wide state of the welcome (splash) screen: whether it has been shown since the process
 * started, and whether the welcome flow is active.
 */
public final class WelcomeState {
    /**
     * volatile makes each write visible to reads made on other threads.
     */
    private static volatile boolean shown;
    private static volatile boolean active;

    private WelcomeState() {
    }

    public static boolean isShown() {
        return shown;
    }

    public static void setShown(boolean value) {
        shown = value;
    }

    public static void setActive(boolean value) {
        active = value;
    }
}
