// Stand-in for the DualCache library (com.vincentbrison.openlibraries.android:dualcache, not served by any registry).
package com.vincentbrison.openlibraries.android.dualcache;

import android.content.Context;

import java.io.File;

/** Builds a DualCache: a RAM part (by reference, sized by SizeOf) and a disk part (text by CacheSerializer). */
public class Builder<T> {
    private final String id;
    private final int appVersion;
    private int ramMaxBytes;
    private SizeOf<T> sizeOf;
    private boolean ram;
    private int diskMaxBytes;
    private File diskFolder;
    private CacheSerializer<T> serializer;
    private boolean disk;

    public Builder(String id, int appVersion, Class<T> clazz) {
        this.id = id;
        this.appVersion = appVersion;
    }

    /**
     * Does nothing in this stub and returns the builder unchanged; in the library it turns on the
     * cache's logging.
     */
    public Builder<T> enableLog() {
        return this;
    }

    public Builder<T> useReferenceInRam(int maxRamSizeBytes, SizeOf<T> sizeOf) {
        this.ram = true;
        this.ramMaxBytes = maxRamSizeBytes;
        this.sizeOf = sizeOf;
        return this;
    }

    public Builder<T> noRam() {
        this.ram = false;
        return this;
    }

    public Builder<T> useSerializerInDisk(int maxDiskSizeBytes, File diskFolder, CacheSerializer<T> serializer) {
        this.disk = true;
        this.diskMaxBytes = maxDiskSizeBytes;
        this.diskFolder = diskFolder;
        this.serializer = serializer;
        return this;
    }

    /** The disk part goes in the app's cache folder (usePrivateFiles) or its external cache folder. */
    public Builder<T> useSerializerInDisk(int maxDiskSizeBytes, boolean usePrivateFiles, CacheSerializer<T> serializer, Context context) {
        File base = usePrivateFiles || context.getExternalCacheDir() == null ? context.getCacheDir() : context.getExternalCacheDir();
        return useSerializerInDisk(maxDiskSizeBytes, new File(base, "dualcache"), serializer);
    }

    public Builder<T> noDisk() {
        this.disk = false;
        return this;
    }

    public DualCache<T> build() {
        File folder = disk ? new File(diskFolder, "dualcache_" + id + "_" + appVersion) : null;
        return new DualCache<>(ram ? ramMaxBytes : 0, sizeOf, folder, diskMaxBytes, serializer);
    }
}
