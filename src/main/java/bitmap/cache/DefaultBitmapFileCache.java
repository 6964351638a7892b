/*
 * Concrete BitmapFileCache with no added behavior, built only from both directories and an
 * explicit file name generator.
 */
package bitmap.cache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

public class DefaultBitmapFileCache extends BitmapFileCache {

    public DefaultBitmapFileCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }

}
