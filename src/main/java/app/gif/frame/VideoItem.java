/*
 * Frame whose pixels come from GifFrameCache, keyed by url and a full long timestamp, with the url
 * used exactly as given. Effects, cached renders and drawing are inherited from RenderItem.
 */
package app.gif.frame;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;

import app.lorrelin.GifFrameCache;
import model.CollectionElement;
import model.Frame;
import model.FrameCollection;

public class VideoItem extends RenderItem implements Frame {
    public final String tag = "MyVideoFrame";

    public VideoItem(FrameCollection owner,
                      String url,
                      long timestamp,
                      MySize size,
                      float pageScale,
                      int rotation) {
        super(owner, url, timestamp, size, pageScale, rotation);
    }

    /**
     * The int pageScale is widened to the float targetSize, and the url is not rewritten to a
     * local path.
     */
    public static VideoItem create(FrameCollection owner,
                                        String url,
                                        long timestamp,
                                        MySize size,
                                        int pageScale,
                                        int rotation) {
        return new VideoItem(owner, url, timestamp, size, pageScale, rotation);
    }

    @Override
    public Bitmap loadBitmap(boolean autoSave) {
        Bitmap cache;
        // autoSave chooses the small-frame store; otherwise the full-size store is used. A null
        // result is passed back, and RenderItem.render then notifies listeners with null.
        if (autoSave) {
            cache = GifFrameCache.getInstance().loadSmallFrame(url, timestamp);
        }
        else {
            cache = GifFrameCache.getInstance().loadFrame(url, timestamp);
        }
        return cache;
    }

    @Override
    public Frame copy(CollectionElement owner) {
        // Starts from originalSize, then copyTo carries over size, effects, id, cache key and the
        // remaining state. The timestamp keeps its full long value, unlike ImageItem2.copy.
        VideoItem item = new VideoItem((FrameCollection) owner, url, timestamp, originalSize, targetSize, rotation);
        copyTo(item);
        return item;
    }
}
