/*
 * Wraps a LogCleaner in a Runnable so that any executor or thread can start LogCleaner.runCleanup
 * on it.
 */
package app.logging;

/**
 * Runs a LogCleaner's clean-up of old logs on the thread that runs it.
 */
public final class CleanupTask implements Runnable {
    public final LogCleaner cleaner;

    public CleanupTask(LogCleaner cleaner) {
        this.cleaner = cleaner;
    }

    @Override
    public void run() {
        LogCleaner.runCleanup(cleaner);
    }
}
