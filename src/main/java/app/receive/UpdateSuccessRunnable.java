/*
 * Runs when the server accepted a gender update. It closes the loading dialog, then calls
 * finishEdit, which pops the editor and posts the change notification.
 */
package app.receive;

public class UpdateSuccessRunnable implements Runnable {
    public final FinishRunnable finishRunnable;

    public UpdateSuccessRunnable(FinishRunnable runnable) {
        this.finishRunnable=runnable;
    }

    @Override
    public void run() {
        finishRunnable.callback.dialog.dismiss();
        UserInfoEditFragment.finishEdit(finishRunnable.callback.fragment,
                finishRunnable.callback.fragment.eventType,
                finishRunnable.callback.value);
    }
}
