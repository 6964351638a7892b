/*
 * Contract for objects that can be moved to a millisecond time or to a progress value.
 */
package app.layer;

public interface Seekable {

    void seekTo(long msTime);

    void setProgress(float progress);

}
