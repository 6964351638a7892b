/*
 * The frame range seek bar reports to this interface; every method receives the bar itself, an int
 * naming the thumb and that thumb's value as a double.
 */
package seekbar;

import com.quadetra.view.FrameRangeSeekBarView;

/**
 * Told by the frame range seek bar when a thumb is set up, pressed, dragged and released; value is
 * the thumb's place on the bar's 0..100 scale.
 */
public interface RangeListener {
    void onRangeUpdate(FrameRangeSeekBarView view, int thumb, double value);

    void onSeekStart(FrameRangeSeekBarView view, int thumb, double value);

    void onSeek(FrameRangeSeekBarView view, int thumb, double value);

    void onSeekEnd(FrameRangeSeekBarView view, int thumb, double value);
}
