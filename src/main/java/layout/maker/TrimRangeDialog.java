/*
 * Shows a basic dialog for picking an inclusive frame range with two seek bars, displaying 1-based
 * numbers and reporting 0-based indexes on OK. One listener serves both bars: it keeps start at or
 * below end by pulling the other handle along, and refreshes the summary text on every change.
 */
package layout.maker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;

public final class TrimRangeDialog {
    public interface RangePickListener {
        void onRangeSelected(int startIndex, int endIndex);
    }
    public static void showRangeDialog(Context context, int frameCount,
                                       RangePickListener listener) {
        // With no frames there is nothing to pick, so no dialog appears and the listener never
        // fires.
        if (frameCount < 1) return;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView rangeText = new TextView(context);
        SeekBar startSeek = new SeekBar(context);
        SeekBar endSeek = new SeekBar(context);
        // Both bars run from 0 to frameCount-1 and start at the full range.
        startSeek.setMax(frameCount - 1);
        endSeek.setMax(frameCount - 1);
        endSeek.setProgress(frameCount - 1);
        startSeek.setContentDescription(context.getString(R.string.gif_trim_start));
        endSeek.setContentDescription(context.getString(R.string.gif_trim_end));
        layout.addView(rangeText);
        TextView startLabel = new TextView(context);
        startLabel.setText(R.string.gif_trim_start);
        layout.addView(startLabel);
        layout.addView(startSeek, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(48 * context.getResources().getDisplayMetrics().density)));
        TextView endLabel = new TextView(context);
        endLabel.setText(R.string.gif_trim_end);
        layout.addView(endLabel);
        layout.addView(endSeek, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(48 * context.getResources().getDisplayMetrics().density)));

        // Summary in 1-based numbers, e.g. progress 0 and 9 with 10 frames shows 1, 10 and 10.
        Runnable updateText = () -> rangeText.setText(context.getString(
                R.string.gif_trim_range, startSeek.getProgress() + 1,
                endSeek.getProgress() + 1, frameCount));
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                // Each setProgress here fires this listener again, but the bars are then equal and
                // the check stops it. For example, dragging start to 7 while end is 5 moves end to
                // 7.
                if (startSeek.getProgress() > endSeek.getProgress()) {
                    // Keep the user's active handle when ordering the inclusive range.
                    if (seekBar == startSeek) endSeek.setProgress(progress);
                    else startSeek.setProgress(progress);
                }
                updateText.run();
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        };
        startSeek.setOnSeekBarChangeListener(seekListener);
        endSeek.setOnSeekBarChangeListener(seekListener);
        // Fills the summary before the dialog opens, since no change has fired yet.
        updateText.run();
        new AlertDialog.Builder(context)
                .setTitle(R.string.gif_trim_title)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        listener.onRangeSelected(startSeek.getProgress(),
                                endSeek.getProgress()))
                .show();
    }
}
