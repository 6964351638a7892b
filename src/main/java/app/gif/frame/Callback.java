/*
 * Single-method listener that FrameCollectionDrawable registers on its host to hear frame changes.
 */
package app.gif.frame;

public interface Callback {
    void onFrameChanged();
}
