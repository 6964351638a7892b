/*
 * Builds an OK/Cancel dialog once, in the constructor, and forwards the user's answer to whatever
 * ConfirmListener is set when the answer comes.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

/** A yes/no question: a title and a message (string resources), answered through a ConfirmListener. */
public class DialogUtils {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    private final AlertDialog.Builder builder;
    private ConfirmListener confirmListener;

    public DialogUtils(Context context, int titleRes, int messageRes) {
        builder = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    // The listener is read at click time, so it can be set after construction,
                    // even after show; with none set, the buttons just close the dialog.
                    if (confirmListener != null) confirmListener.onConfirm();
                })
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (confirmListener != null) confirmListener.onCancel();
                })
                .setOnCancelListener(d -> {
                    if (confirmListener != null) confirmListener.onCancel();
                });
    }

    public void setConfirmListener(ConfirmListener listener) {
        confirmListener = listener;
    }

    public void show() {
        // Each call creates and shows a new dialog from the same builder.
        builder.show();
    }
}
