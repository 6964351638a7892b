/*
 * Frame whose pixels come from GifFrameCache, keyed by url and timestamp. All effect handling,
 * cached renders and drawing are inherited from RenderItem.
 */
package app.gif.frame;

import android.graphics.Bitmap;

import com.elrirel.data.MySize;
import com.elrirel.mode.EmojiDataLayer;

import app.lorrelin.GifFrameCache;
import model.CollectionElement;
import model.Frame;
import model.FrameCollection;

public class ImageItem2 extends RenderItem implements Frame {

    public ImageItem2(FrameCollection owner,
                      String url,
                      int timestamp,
                      MySize size,
                      float pageScale,
                      int rotation) {
        super(owner, url, timestamp, size, pageScale, rotation);
    }

    /**
     * Rewrites the url into a local file path before building the item, so the item's url field
     * holds that path. The int pageScale becomes the float targetSize.
     */
    public static ImageItem2 createLocalized(FrameCollection owner,
                                        String url,
                                        int timestamp,
                                        MySize size,
                                        int pageScale,
                                        int rotation) {
        String path = EmojiDataLayer.getInstance().getLocalFilePathFromUrl(url);
        return new ImageItem2(owner, path, timestamp, size, pageScale, rotation);
    }

    @Override
    public Bitmap loadBitmap(boolean autoSave) {
        // autoSave selects the small-frame lookup; otherwise the full-size frame is loaded.
        if (autoSave) {
            return GifFrameCache.getInstance().loadSmallFrame(url, timestamp);
        }
        else {
            return GifFrameCache.getInstance().loadFrame(url, timestamp);
        }
    }

    @Override
    public Frame copy(CollectionElement owner) {
        // Passing originalSize makes the new item start from the size before effects. copyTo then
        // overwrites size, effects, id, cache key and the other state. The long timestamp is
        // narrowed to int here.
        ImageItem2 item = new ImageItem2((FrameCollection) owner, url, (int) timestamp, originalSize, targetSize, rotation);
        copyTo(item);
        return item;
    }
}
