/*
 * Receives the generator's callbacks and turns them into dialog updates, cancellation, analytics
 * and the result screen. Progress and the final screen work are posted to the UI thread, so the
 * generator can call from its own thread. The analytics calls in onFinished run on the calling
 * thread before that post. The loading dialog is the shared state: its progress shows the work,
 * and its dismissal is what the generator reads as a cancel.
 */
package layout.puzzle.view;

import android.media.MediaScannerConnection;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.ThreadUtils;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;
import app.dialog.LoadingDialog;
import app.maker.ItemDetailFragment;
import layout.puzzle.PuzzleActivity;

/**
 * Follows the collage export (PuzzleView.exportGif): the progress goes to the dialog, closing the dialog
 * cancels, and when the file is written the result is recorded and the finished file is shown.
 */
public class ExportCallback implements MyGifMaker.GenerateListener {
    private final PuzzleView view;
    private final OperationTracker totalEvent;
    private final GifToolAnalytics gifTool;
    private final LoadingDialog loadingDialog;
    private final AppCompatActivity activity;

    public ExportCallback(PuzzleView view, OperationTracker totalEvent, GifToolAnalytics gifTool,
                          LoadingDialog loadingDialog, AppCompatActivity activity) {
        this.view = view;
        this.totalEvent = totalEvent;
        this.gifTool = gifTool;
        this.loadingDialog = loadingDialog;
        this.activity = activity;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onProgress(final float percent) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is scaled to a whole percent and truncated, so 0.427 shows as 42.
                loadingDialog.setProgress((int) (percent * 100));
            }
        });
    }

    @Override
    public boolean isCancelled() {
        // Once the dialog is dismissed, whether by the user or by onFinished, every later check
        // reports cancelled.
        return !loadingDialog.isShowing();
    }

    @Override
    public void onFinished(final boolean success, final String path, final MyGifMaker.eGeneratePictureType pictureType,
                           final MySize gifSize) {
        if (totalEvent != null) {
            // finishOnce gets the outcome and a reason only on failure.
            totalEvent.finishOnce(success ? "success" : "failure", success ? null : "processing_failed");
        }
        if (gifTool != null) {
            if (success) {
                gifTool.trackFileResult(path);
            } else {
                gifTool.logResult("failure");
            }
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed in both outcomes before anything else is shown.
                loadingDialog.dismiss();
                if (!success) {
                    Toast.makeText(view.getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Asks the media scanner to index the new file so that other apps can find it.
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                // Inside PuzzleActivity the result opens in that activity's container; any other
                // activity uses its content root.
                int container = activity instanceof PuzzleActivity ? ((PuzzleActivity) activity).getContainerId()
                        : android.R.id.content;
                ItemDetailFragment.showInActivity(activity, container, path, pictureType, gifSize, "Collage");
            }
        });
    }
}
