package bitmap.cache;

import naming.CacheKeyGenerator;

import java.io.File;

/**
 * Concrete subclass that adds nothing beyond the inherited file cache behaviour.
 */
public class DefaultBitmapFileCache extends BitmapFileCache {

    public DefaultBitmapFileCache(File cacheDir, File reserveCacheDir, CacheKeyGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
