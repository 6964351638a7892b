/*
 * Drives the shared seek bar that edits either the playback speed or the loop count of the
 * editor's current item, depending on the fragment's pageCount. onStartTrackingTouch saves the
 * starting progress and sets hasChanges2, which onProgressChanged requires before it applies
 * anything. In speed mode only, onStopTrackingTouch converts the start and end progress into speed
 * values and records a single SpeedChangeAction for undo.
 */
package layout.maker;

import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrirel.R;

import undo.SpeedChangeAction;

import frame.range.FrameSelectRange;

public class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final ViewSetupCallback viewSetup;

    public SpeedSeekBarListener(ViewSetupCallback viewSetup) {
        this.viewSetup = viewSetup;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code rather than by the user, and any change before a touch has set
        // hasChanges2, are ignored.
        if (viewSetup.fragment.hasChanges2 && fromUser) {
            if (viewSetup.fragment.pageCount == 0) {
                MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).setShowThumb(true);
                TextView t = viewSetup.fragment.delayText;
                String f = "%sX";
                Object[] args;
                float ds;
                // Progress below 19 maps to 0.05x steps, above that to whole multiples
                if (progress < 19) {
                    // Progress 0 becomes 1 and gives 0.05x; progress 18 becomes 19 and gives
                    // 0.95x.
                    progress++;
                    ds = (float) (0.05 * progress);
                    args = new Object[]{ds};
                    MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setSpeed(ds);
                    t.setText(String.format(f, args));
                } else {
                    // Progress 19 gives 1x and 20 gives 2x, so the scale continues upward from
                    // 0.95x.
                    progress -= 18;
                    args = new Object[]{progress};
                    MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setSpeed(progress);
                    t.setText(String.format("%dX", args));
                }
            } else {
                // In loop mode the progress is the count itself, and 0 shows the loop-play string
                // instead of a number.
                if (progress == 0) {
                    viewSetup.fragment.delayText.setText(R.string.loopplay);
                } else {
                    viewSetup.fragment.delayText.setText(String.format("%d", progress));
                }
                MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setLoopCount(progress);
                MyGifMakerFragment.getEditorView(viewSetup.fragment).getCurrentItem().setLoopCount(progress);
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The starting position is saved so that onStopTrackingTouch can work out the old speed
        // for undo.
        viewSetup.fragment.frameDelayValue = seekBar.getProgress();
        // When there is no temp snapshot, the thumb is hidden, a drag is under way, and frameIndex
        // and frameCount are non-negative, a range named lastPath is found or created over those
        // values.
        if (MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null) {
            if (!MyGifMakerFragment.accessGetFrameRangeBar(viewSetup.fragment).isShowThumb()) {
                if (viewSetup.fragment.dragging) {
                    if (viewSetup.fragment.frameIndex >= 0 && viewSetup.fragment.frameCount >= 0) {
                        viewSetup.fragment.getProject().findOrCreateFrame(viewSetup.fragment.lastPath, viewSetup.fragment.frameIndex, viewSetup.fragment.frameCount, false);
                    }
                }
            }
        }

        viewSetup.fragment.hasChanges2 = true;
        Log.d("", "");
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        viewSetup.fragment.currentTab = seekBar.getProgress();
        // Only speed edits are recorded, and only when the position moved; both values are whole
        // steps, so any difference of one step passes the 0.001 check.
        if (viewSetup.fragment.pageCount == 0 && Math.abs(viewSetup.fragment.frameDelayValue - viewSetup.fragment.currentTab) >= 0.001) {
            float oldValue;
            // This uses the same mapping as onProgressChanged: a start of 5 gives 0.05 × 6 = 0.3x,
            // and a start of 20 gives 2x.
            if (viewSetup.fragment.frameDelayValue < 19) {
                oldValue = (float) (0.05 * (viewSetup.fragment.frameDelayValue + 1));
            } else {
                oldValue = (float) (viewSetup.fragment.frameDelayValue - 18);
            }

            float newValue;
            if (viewSetup.fragment.currentTab < 19) {
                newValue = (float) (0.05 * (viewSetup.fragment.currentTab + 1));
            } else {
                newValue = (float) (viewSetup.fragment.currentTab - 18);
            }

            FrameSelectRange currentFrameRange = viewSetup.fragment.getCurrentFrame();
            MyGifMakerFragment.reportRangeEdit(viewSetup.fragment, "frameSpeed", currentFrameRange);
            SpeedChangeAction changeAction = new SpeedChangeAction(viewSetup.fragment.getProject(), oldValue, newValue);
            // The action is tagged with the temp snapshot's timeline when a snapshot exists, and
            // with null otherwise.
            viewSetup.fragment.recordActionWithTag(MyGifMakerFragment.getTempSnapshot(viewSetup.fragment) == null ? null : MyGifMakerFragment.getTempSnapshot(viewSetup.fragment).timeline, changeAction, "speed", "frame");
        }

    }
}
