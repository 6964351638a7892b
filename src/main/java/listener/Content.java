/*
 * Implementers receive the bar, the thumb and its value at each of four stages, from the thumb's
 * setup through the start, the movement and the release of a drag.
 */
package listener;

import com.quadetra.view.FrameRangeSeekBarView;

/**
 * Told about the thumbs of a range seek bar: when a thumb is set up, when a drag starts, while it
 * moves and when it stops. Values are on the bar's 0..100 scale.
 */
public interface Content {
    void onCreate(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value);

    void onSeekStart(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value);

    void onSeek(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value);

    void onSeekStop(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value);
}
