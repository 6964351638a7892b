/*
 * Stores start and end times, plus a count taken from the item's timestamp cast to int, or 0 when
 * there is no item.
 */
package app.render;

import app.layer.DataBlob;

public class TimeSpan {
    public long startTime;
    public long endTime;
    public int count;

    public TimeSpan(DataBlob item, long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.count = item != null ? (int) item.getTimestamp() : 0;
    }

    /**
     * The copy keeps both times, but its count is 0 because it passes no item.
     */
    @Override
    public TimeSpan clone() {
        return new TimeSpan(null, this.startTime, this.endTime);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }
}
