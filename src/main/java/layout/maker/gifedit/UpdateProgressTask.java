/*
 * Carries one byte-count snapshot to the UI thread and sets the shared dialog to a whole
 * percentage, or does nothing once the dialog is gone.
 */
package layout.maker.gifedit;

public class UpdateProgressTask implements Runnable {
    private final GifProgressCallback callback;
    private final long processedBytes;
    private final long totalBytes;
    public UpdateProgressTask(GifProgressCallback callback, long processedBytes, long totalBytes) {
        this.callback = callback;
        this.processedBytes = processedBytes;
        this.totalBytes = totalBytes;
    }
    @Override
    public void run() {
        if (callback.progressDialog != null) {
            // The float cast keeps the fraction: 3 of 12 bytes gives 25, where long division would
            // give 0.
            int progressPercent = (int) ((float) processedBytes / totalBytes * 100);
            callback.progressDialog.updateProgress(progressPercent);
        }

    }
}
