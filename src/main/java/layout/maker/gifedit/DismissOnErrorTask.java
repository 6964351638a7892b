/*
 * Closes the progress dialog held by a GifProgressCallback when an error is reported, and clears
 * the field so later tasks skip it.
 */
package layout.maker.gifedit;

public class DismissOnErrorTask implements Runnable {
    private final GifProgressCallback callback;
        public DismissOnErrorTask(GifProgressCallback callback) {
            this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.progressDialog != null) {
            callback.progressDialog.dismiss();
            callback.progressDialog = null;
        }
    }

}
