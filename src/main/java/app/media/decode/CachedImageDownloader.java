/*
 * Serves frame bitmaps to the image loader. A uri is parsed into a resource id and frame index, a
 * media source for that resource decodes the frame at the target size, and the source is then
 * handed to the factory's cache. Parsed uris are memoized in CacheManager.
 */
package app.media.decode;

import android.graphics.Bitmap;

import app.lorrelin.GifFrameCache;
import app.lorrelin.MediaSource2;
import app.lorrelin.MediaSourceFactory;

import cache.CacheManager;

import com.elrirel.data.MySize;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class CachedImageDownloader implements ImageDownloader {
    public final String cacheName = "MyMediaDownloader";
    /**
     * Returns false for every path.
     */
    @Override
    public boolean a(String path) {
        return false;
    }

    @Override
    public Bitmap b(String uri, com.nostra13.universalimageloader.core.assist.ImageSize targetSize, Object extra) throws Exception {
        String key = "uriinfo+" + uri;
        // Parsed results are cached under the prefixed uri; a uri that cannot be parsed returns
        // null and is not cached, so it is parsed again on the next request.
        GifFrameCache.FrameUri frameUri = (GifFrameCache.FrameUri)CacheManager.getInstance().get(key);
        if (frameUri == null) {
            frameUri = GifFrameCache.parseFrameUri(uri);
            if (frameUri == null) {
                return null;
            }
            CacheManager.getInstance().put(key, frameUri);
        }

        MediaSource2 decoder = MediaSourceFactory.create(frameUri.resid);
        Bitmap ret = decoder.getThumbnail(frameUri.frameIndex, new MySize(targetSize.getWidth(), targetSize.getHeight()));
        // The decoder is handed to the factory's cache after use rather than disposed here.
        MediaSourceFactory.cacheSource(frameUri.resid, decoder);
        return ret;
    }
}
