/*
 * Stores images as files named by a FileNameGenerator, under cacheDir or, when cacheDir cannot be
 * created, under reserveCacheDir. Both save methods write to the target name plus ".tmp" and
 * rename only after a complete write, deleting the temporary file otherwise, so a partly written
 * image never sits under its final name. Lookups only build the path and do not check that the
 * file exists.
 */
package bitmap.cache;

import android.graphics.Bitmap;

import disk.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 基于文件的Bitmap磁盘缓存，默认以PNG格式写入
 */
public abstract class BitmapFileCache implements DiskCache {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    public final File cacheDir;
    public final File reserveCacheDir;
    public final FileNameGenerator fileNameGenerator;

    /**
     * Used both as the output buffer size and as the chunk size when copying from a stream.
     */
    public int bufferSize = 32 * 1024; // 32 Kb
    public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    /**
     * PNG is lossless and ignores this value; it matters only if compressFormat is set to a lossy
     * format.
     */
    public int compressQuality = 100;

    public BitmapFileCache(File cacheDir) {
        this(cacheDir, null);
    }

    public BitmapFileCache(File cacheDir, File reserveCacheDir) {
        this(cacheDir, reserveCacheDir, com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createFileNameGenerator());
    }

    public BitmapFileCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }
        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public File getFile(String imageUri) {
        return getCacheFile(imageUri);
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws IOException {
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean loaded;
        try {
            // A throw from compress closes the stream, deletes the temporary file and propagates;
            // a false result falls through to the cleanup below.
            loaded = bitmap.compress(compressFormat, compressQuality, os);
        } catch (Throwable e) {
            IoUtils.closeSilently(os);
            tmpFile.delete();
            throw e;
        }
        IoUtils.closeSilently(os);
        // A failed rename counts as a failed save, and the temporary file is then deleted.
        if (loaded && !tmpFile.renameTo(imageFile)) {
            loaded = false;
        }
        if (!loaded) {
            tmpFile.delete();
        }
        return loaded;
    }


    public File getCacheFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // mkdirs is tried on each lookup while the directory is missing; if the reserve directory
        // cannot be used either, the path still points into cacheDir.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, fileName);
    }

    @Override
    public boolean remove(String imageUri) {
        File file = getCacheFile(imageUri);
        return file.delete();
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public File get(String imageUri) {
        return getFile(imageUri);
    }

    /** Writes the stream the same way as save(uri, bitmap): to a ".tmp" file, renamed on success. */
    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            // This finally also runs when copying throws; loaded is then still false, so the
            // partial temporary file is deleted before the exception escapes.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    /** Nothing is held open between calls. */
    @Override
    public void close() {
    }

    @Override
    public void clear() {
        // Deletes only the direct entries of cacheDir; listFiles gives null when the directory is
        // missing or unreadable, leaving nothing to do.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
