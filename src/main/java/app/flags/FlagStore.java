/*
 * Holds one volatile boolean that starts true; setEnabled writes it, and the write is visible to
 * all threads.
 */
package app.flags;

/**
 * A switch the album loader turns off when it starts enumerating the device's media.
 */
public final class FlagStore {
    private static volatile boolean enabled = true;

    private FlagStore() {
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
