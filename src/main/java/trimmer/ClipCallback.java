/*
 * Single-method callback that delivers all resulting GIF items at once, as a List.
 */
package trimmer;

import com.elrirel.data.maker_entity.VideoToGifItem;

import java.util.List;

/**
 * Receives the GIF items made from a trimmed video.
 */
public interface ClipCallback {
    void onFinish(List<VideoToGifItem> items);
}
