/*
 * Keeps filters in insertion order under this object's lock: getDuration pushes the layer span
 * through them first to last, remapTime undoes them last to first, and remapProgress builds on
 * both.
 */
package app.layer;

import com.airbnb.lottie.model.layer.Layer;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer's own timeline: its span (start to end offset) and the time filters (Timeline2) that map
 * times between the composition and the layer's local time, applied in the order they were added.
 */
public class TimelineListener {
    private final Layer layer;
    private final List<Timeline2> filters = new ArrayList<>();

    public TimelineListener(Layer layer) {
        this.layer = layer;
    }

    /** Takes the filter in (and listens to it) unless it is already on this timeline. */
    public synchronized boolean accepts(Timeline2 filter) {
        // Duplicates are found with equals, so each filter is added and listened to only once.
        if (filters.contains(filter)) {
            return false;
        }
        filters.add(filter);
        filter.addListener(this);
        return true;
    }

    /** The filters; a copy when copy is true, else the live list. */
    public synchronized List<Timeline2> getFilterList(boolean copy) {
        // The live list must only be read or changed while synchronized on this object.
        return copy ? new ArrayList<>(filters) : filters;
    }

    public synchronized int getFilterCount() {
        return filters.size();
    }

    /** The layer's span (end offset minus start offset) as the filters stretch it. */
    public synchronized long getDuration() {
        long duration = layer.endOffset - layer.startOffset;
        for (Timeline2 filter : filters) {
            duration = filter.toAbsoluteTime(duration);
        }
        return duration;
    }

    /** A composition time mapped to the layer's local time through the filters. */
    public synchronized long remapTime(long time) {
        // Reverse order undoes the forward chain: the last filter that getDuration applies is the
        // first one taken off here.
        for (int i = filters.size() - 1; i >= 0; i--) {
            time = filters.get(i).toLocalTime(time);
        }
        return time;
    }

    /** A progress (0..1 of the span) mapped the same way as remapTime. */
    public synchronized float remapProgress(float progress) {
        long duration = getDuration();
        // With no filters or a zero span the input comes back unchanged, which also avoids
        // dividing by zero.
        if (filters.isEmpty() || duration == 0) {
            return progress;
        }
        // E.g. a span of 1000 and progress 0.25 remap time 250, and that result divided by 1000 is
        // the new progress.
        return remapTime(Math.round(progress * duration)) / (float) duration;
    }
}
