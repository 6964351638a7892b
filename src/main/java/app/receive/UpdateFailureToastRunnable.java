/*
 * Runs when the server answered a gender update with false. It closes the request's loading dialog
 * and shows the failed-modify text joined by a comma to the reply's string form.
 */
package app.receive;

import android.widget.Toast;

import com.elrirel.R;

public class UpdateFailureToastRunnable implements Runnable {
    public final FinishRunnable finishRunnable;

    public UpdateFailureToastRunnable(FinishRunnable finishRunnable) {
        this.finishRunnable = finishRunnable;
    }

    @Override
    public void run() {
        finishRunnable.callback.dialog.dismiss();
        Toast.makeText(finishRunnable.callback.fragment.getContext(),
                finishRunnable.callback.fragment.getText(R.string.failedmodify) + "," + finishRunnable.result.toString(),
                Toast.LENGTH_SHORT).show();
    }
}
