/*
 * Runs from onBegin; creates a progress-mode LoadingDialog for the fragment reached through the
 * callback, stores it in the shared field and shows it.
 */
package layout.maker.gifedit;

import app.dialog.LoadingDialog;

public class ShowDialogTask implements Runnable {
    private final GifProgressCallback callback;
    public ShowDialogTask(GifProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.progressDialog = new LoadingDialog(callback.listener.fragment.getContext());
        callback.progressDialog.setDisplayMode(LoadingDialog.MODE_PROGRESS);
        callback.progressDialog.show();
    }
}
