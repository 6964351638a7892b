package app.lorrelin;

/**
 * Download helper; its Listener is told about a download's progress.
 */
public class DownloadHelper {
    /** Receives a download's events. */
    public interface Listener {
    }
}
