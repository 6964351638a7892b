package com.elrirel.natives;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the native-library stand-in (NativeMethods.webp_*): writes an animated WebP file in Java. Each frame is
 * encoded by Android's own WebP encoder (Bitmap.compress, a still image) and its bitstream chunks are wrapped in
 * the animated container of the WebP format (RIFF "WEBP" with VP8X, ANIM and one ANMF chunk a frame).
 */
final class AnimatedWebpWriter {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, AnimatedWebpWriter> open = new ConcurrentHashMap<>();

    /** Opens the file; the handle, or 0 when it cannot be opened. */
    static long create(int width, int height, String path) {
        if (width <= 0 || height <= 0 || path == null) {
            return 0;
        }
        try {
            long handle = nextHandle.getAndIncrement();
            open.put(handle, new AnimatedWebpWriter(width, height, path));
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    static void frame(long handle, Bitmap image, int durationMs) {
        AnimatedWebpWriter writer = open.get(handle);
        if (writer == null || image == null) {
            return;
        }
        try {
            writer.addFrame(image, durationMs);
        } catch (IOException e) {
            throw new IllegalStateException("WebP write failed", e);
        }
    }

    static void finish(long handle, int lastDurationMs) {
        AnimatedWebpWriter writer = open.remove(handle);
        if (writer == null) {
            return;
        }
        try {
            writer.finish(lastDurationMs);
        } catch (IOException e) {
            throw new IllegalStateException("WebP write failed", e);
        }
    }

    private final RandomAccessFile out;
    private final int width;
    private final int height;
    private boolean hasAlpha;
    private long lastFramePos = -1;

    AnimatedWebpWriter(int width, int height, String path) throws IOException {
        this.width = width;
        this.height = height;
        out = new RandomAccessFile(path, "rw");
        out.setLength(0);
        out.write(new byte[]{'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'E', 'B', 'P'});
        writeChunkHeader("VP8X", 10);
        out.write(new byte[]{0x02, 0, 0, 0});
        write24(width - 1);
        write24(height - 1);
        writeChunkHeader("ANIM", 6);
        out.write(new byte[]{0, 0, 0, 0, 0, 0}); // background colour, loop forever
    }

    /** Appends one frame shown for durationMs; it replaces the canvas (no blending with the previous one). */
    void addFrame(Bitmap frame, int durationMs) throws IOException {
        ByteArrayOutputStream still = new ByteArrayOutputStream();
        if (!frame.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, still)) {
            throw new IOException("frame not encoded");
        }
        byte[] data = still.toByteArray();
        if (data.length < 20 || data[0] != 'R' || data[8] != 'W') {
            throw new IOException("not a WebP image");
        }
        ByteArrayOutputStream bits = new ByteArrayOutputStream();
        for (int pos = 12; pos + 8 <= data.length; ) {
            String id = new String(data, pos, 4, "US-ASCII");
            int size = (data[pos + 4] & 0xff) | (data[pos + 5] & 0xff) << 8 | (data[pos + 6] & 0xff) << 16 | (data[pos + 7] & 0xff) << 24;
            int padded = size + (size & 1);
            if (id.equals("ALPH") || id.equals("VP8 ") || id.equals("VP8L")) {
                bits.write(data, pos, Math.min(8 + padded, data.length - pos));
                if (!id.equals("VP8 ")) {
                    hasAlpha = true;
                }
            }
            pos += 8 + padded;
        }
        if (bits.size() == 0) {
            throw new IOException("no image data in the WebP frame");
        }
        lastFramePos = out.getFilePointer();
        writeChunkHeader("ANMF", 16 + bits.size());
        write24(0);
        write24(0);
        write24(frame.getWidth() - 1);
        write24(frame.getHeight() - 1);
        write24(Math.max(0, Math.min(durationMs, 0xffffff)));
        out.write(0x02);
        out.write(bits.toByteArray());
    }

    /** Sets the last frame's duration when it is given, fills in the sizes and closes the file. */
    void finish(int lastDurationMs) throws IOException {
        try {
            if (lastFramePos >= 0 && lastDurationMs > 0) {
                out.seek(lastFramePos + 8 + 12);
                write24(Math.min(lastDurationMs, 0xffffff));
            }
            if (hasAlpha) {
                out.seek(20);
                out.write(0x02 | 0x10);
            }
            long len = out.length();
            out.seek(4);
            write32((int) (len - 8));
        } finally {
            out.close();
        }
    }

    private void writeChunkHeader(String id, int size) throws IOException {
        out.write(id.getBytes("US-ASCII"));
        write32(size);
    }

    private void write24(int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16)});
    }

    private void write32(int v) throws IOException {
        out.write(new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)});
    }
}
