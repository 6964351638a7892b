/*
 * Adds a lookup of the cached file for an image URI to the image loader's disk cache interface.
 */
package disk;

import java.io.File;

/**
 * The app's bitmap disk cache: an image loader disk cache whose files are also looked up by
 * getFile (save and remove come from the image loader's interface).
 */
public interface DiskCache extends com.nostra13.universalimageloader.cache.disc.DiskCache {
    File getFile(String imageUri);
}
