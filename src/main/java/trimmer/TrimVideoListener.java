/*
 * Two-method listener that is called once for each created GIF item, or with a cancel call that
 * carries no data.
 */
package trimmer;

import com.elrirel.data.maker_entity.VideoToGifItem;

/**
 * Told by the video trimmer when a trimmed clip has been made into a GIF item, or when trimming is
 * cancelled.
 */
public interface TrimVideoListener {
    void onGifItemCreated(VideoToGifItem item);

    void onCancel();
}
