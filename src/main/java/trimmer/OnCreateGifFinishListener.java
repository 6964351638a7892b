/*
 * One-method listener whose callback receives the finished items as a concrete ArrayList rather
 * than a List.
 */
package trimmer;

import com.elrirel.data.maker_entity.VideoToGifItem;

import java.util.ArrayList;

/**
 * Told by the video trimmer with the GIF items made from the trimmed range.
 */
public interface OnCreateGifFinishListener {
    void onCreateGifFinish(ArrayList<VideoToGifItem> items);
}
