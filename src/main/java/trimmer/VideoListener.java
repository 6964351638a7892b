/*
 * Single callback with no arguments that says only that preparation has finished.
 */
package trimmer;

/**
 * Told by the video trimmer once the video has been opened and its length is known.
 */
public interface VideoListener {
    void onVideoPrepared();
}
