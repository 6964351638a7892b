// Stand-in for the DualCache library (com.vincentbrison.openlibraries.android:dualcache, not served by any registry).
package com.vincentbrison.openlibraries.android.dualcache;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A two-level cache: values by reference in RAM (least recently used go first past the byte limit)
 * and as text files on disk (oldest go first past the byte limit). A value only on disk is read
 * back into RAM.
 */
public class DualCache<T> {
    private final int ramMaxBytes;
    private final SizeOf<T> sizeOf;
    private final File diskFolder;
    private final int diskMaxBytes;
    private final CacheSerializer<T> serializer;
    private final LinkedHashMap<String, T> ram = new LinkedHashMap<>(16, 0.75f, true);
    private long ramBytes;

    DualCache(int ramMaxBytes, SizeOf<T> sizeOf, File diskFolder, int diskMaxBytes, CacheSerializer<T> serializer) {
        this.ramMaxBytes = ramMaxBytes;
        this.sizeOf = sizeOf;
        this.diskFolder = diskFolder;
        this.diskMaxBytes = diskMaxBytes;
        this.serializer = serializer;
    }

    public synchronized void put(String key, T object) {
        if (ramMaxBytes > 0) {
            T old = ram.remove(key);
            if (old != null) {
                ramBytes -= size(old);
            }
            ram.put(key, object);
            ramBytes += size(object);
            Iterator<Map.Entry<String, T>> it = ram.entrySet().iterator();
            while (ramBytes > ramMaxBytes && it.hasNext()) {
                Map.Entry<String, T> e = it.next();
                if (e.getKey().equals(key)) {
                    continue;
                }
                ramBytes -= size(e.getValue());
                it.remove();
            }
        }
        if (diskFolder != null) {
            try {
                diskFolder.mkdirs();
                Files.write(file(key).toPath(), serializer.toString(object).getBytes(StandardCharsets.UTF_8));
                trimDisk();
            } catch (IOException e) {
                // A value that can't be written stays in RAM only.
            }
        }
    }

    public synchronized T get(String key) {
        T value = ram.get(key);
        if (value != null || diskFolder == null) {
            return value;
        }
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        try {
            value = serializer.fromString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
        if (value != null && ramMaxBytes > 0) {
            ram.put(key, value);
            ramBytes += size(value);
        }
        return value;
    }

    public synchronized boolean contains(String key) {
        return ram.containsKey(key) || (diskFolder != null && file(key).isFile());
    }

    public synchronized void delete(String key) {
        T old = ram.remove(key);
        if (old != null) {
            ramBytes -= size(old);
        }
        if (diskFolder != null) {
            file(key).delete();
        }
    }

    public synchronized void invalidateRAM() {
        ram.clear();
        ramBytes = 0;
    }

    public synchronized void invalidateDisk() {
        File[] files = diskFolder == null ? null : diskFolder.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public synchronized void invalidate() {
        invalidateRAM();
        invalidateDisk();
    }

    public synchronized long getRamUsedInBytes() {
        return ramBytes;
    }

    private int size(T value) {
        return sizeOf == null || value == null ? 0 : sizeOf.sizeOf(value);
    }

    private File file(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return new File(diskFolder, sb.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void trimDisk() {
        File[] files = diskFolder.listFiles();
        if (files == null || diskMaxBytes <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - 1 && total > diskMaxBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
