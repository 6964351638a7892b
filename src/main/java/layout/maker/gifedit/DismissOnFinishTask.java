/*
 * Closes the callback's progress dialog when loading completes and clears the shared field, so
 * later progress updates find no dialog.
 */
package layout.maker.gifedit;

public  class DismissOnFinishTask implements Runnable {
    private final GifProgressCallback callback;
    public DismissOnFinishTask(GifProgressCallback callback) {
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
