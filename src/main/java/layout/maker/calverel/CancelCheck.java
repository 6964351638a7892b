/*
 * Reports a save as cancelled once its loading dialog is no longer showing.
 */
package layout.maker.calverel;

import cancel.CancelChecker;

public class CancelCheck implements CancelChecker {
    public final SaveTask task;

    public CancelCheck(SaveTask task) {

        this.task = task;
    }

    @Override
    public boolean isCancelled() {
       return !task.dialog.isShowing();
    }
}
