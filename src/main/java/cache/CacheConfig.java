/*
 * Holds the disk cache's settings, which are made once through the Builder. The builder collects
 * the largest size and the folder. build fills in the context's cache folder when no folder was
 * set, then copies both values into a config that cannot change. getProxyUrl looks for a url's
 * cached copy inside that folder.
 */
package cache;

import android.content.Context;

import java.io.File;

/** Settings of the app's image disk cache: its folder and its largest size in bytes. */
public final class CacheConfig {
    /**
     * Zero when the builder's setMaxSize was never called.
     */
    private final long maxSize;
    private final File directory;

    private CacheConfig(Builder builder) {
        this.maxSize = builder.maxSize;
        this.directory = builder.directory;
    }

    public long getMaxSize() {
        return maxSize;
    }

    public File getDirectory() {
        return directory;
    }

    /** Builds a CacheConfig; the folder defaults to the context's cache folder. */
    public static final class Builder {
        private final Context context;
        private long maxSize;
        private File directory;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public CacheConfig build() {
            // The default is chosen at build time, so setDirectory(null) also falls back to the
            // context's cache folder; build also writes that folder back into the builder.
            if (directory == null) {
                directory = context.getCacheDir();
            }
            return new CacheConfig(this);
        }
    }

    /**
     * The address to play or show url through: the copy in this cache's folder (named by the
     * url's hash code, as the image cache names its files) as a file uri when it is there, else
     * url itself.
     */
    public String getProxyUrl(String url) {
        if (url == null || directory == null) {
            return url;
        }
        // The file name is String.valueOf of the hash code, so it may begin with a minus sign.
        File cached = new File(directory, String.valueOf(url.hashCode()));
        // Only a regular file counts; a folder of that name or a missing file leaves the url
        // unchanged.
        return cached.isFile() ? android.net.Uri.fromFile(cached).toString() : url;
    }
}
