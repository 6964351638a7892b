/*
 * Filter provider contract adding time range clamping, listeners, and conversion between local and
 * absolute times.
 */
package app.layer;

public interface Timeline2 extends FilterProvider {

    long clampRange(long startTime, long endTime);

    void addListener(TimelineListener listener);

    long toLocalTime(long absoluteTime);

    long toAbsoluteTime(long localTime);

    public void setRange(long start, long end);

}
