/*
 * Closes the loading dialog of a gender update whose request failed, then shows the failed-modify
 * toast, taking the context and text from the callback's fragment.
 */
package app.receive;

import android.widget.Toast;

import com.elrirel.R;

public class NetworkFailureRunnable
        implements Runnable {
    public final ModifyCallback callback;

    public NetworkFailureRunnable(ModifyCallback modifyCallback) {
        this.callback=modifyCallback;
    }

    @Override
    public void run() {
        callback.dialog.dismiss();
        Toast.makeText(callback.fragment.getContext(),
                callback.fragment.getText(R.string.failedmodify),
                Toast.LENGTH_SHORT).show();
    }
}
