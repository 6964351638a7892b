package com.elrirel.natives;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the GIF encoder of the app's missing native library (native-lib: beginGifWithSize,
 * encodeGifFrame, finishEncodeGif), written for real in Java. It writes a GIF89a with the loop count
 * (0: forever) that the callers pass as the third argument (GifCompressor passes the source's count):
 * each frame gets its own colour table (the frame's exact colours when they are 255 or fewer, else a
 * median-cut palette of 255 colours with nearest-colour mapping), LZW-compressed pixels and its delay.
 * With alpha, pixels under half opacity become the transparent index and each frame clears the one
 * before it; without alpha, pixels are laid over the background colour.
 */
final class GifWriter {
    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, GifWriter> open = new ConcurrentHashMap<>();

    private final int width;
    private final int height;
    private final int background;
    private final boolean useAlpha;
    private final int loopCount;
    private final OutputStream out;
    private boolean first = true;

    private GifWriter(int width, int height, int background, boolean useAlpha, int loopCount, OutputStream out) {
        this.width = width;
        this.height = height;
        this.background = background;
        this.useAlpha = useAlpha;
        this.loopCount = loopCount;
        this.out = out;
    }

    static long begin(int width, int height, int loopCount, long backgroundColor, String path, boolean useAlpha) {
        if (width <= 0 || height <= 0 || path == null) {
            return 0;
        }
        try {
            GifWriter writer = new GifWriter(width, height, (int) backgroundColor, useAlpha, loopCount,
                    new BufferedOutputStream(new FileOutputStream(path)));
            writer.writeHeader();
            long handle = nextHandle.getAndIncrement();
            open.put(handle, writer);
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    static void frame(long handle, Bitmap image, int delayMs) {
        GifWriter writer = open.get(handle);
        if (writer == null || image == null) {
            return;
        }
        try {
            writer.writeFrame(image, delayMs);
        } catch (IOException e) {
            throw new IllegalStateException("GIF write failed", e);
        }
    }

    static void finish(long handle) {
        GifWriter writer = open.remove(handle);
        if (writer == null) {
            return;
        }
        try {
            writer.out.write(0x3b);
            writer.out.close();
        } catch (IOException e) {
            throw new IllegalStateException("GIF write failed", e);
        }
    }

    private void writeHeader() throws IOException {
        out.write(new byte[]{'G', 'I', 'F', '8', '9', 'a'});
        writeShort(width);
        writeShort(height);
        out.write(0x00); // no global colour table
        out.write(0);
        out.write(0);
        // NETSCAPE2.0: the loop count, 0 for forever
        out.write(new byte[]{0x21, (byte) 0xff, 0x0b, 'N', 'E', 'T', 'S', 'C', 'A', 'P', 'E', '2', '.', '0', 0x03, 0x01});
        writeShort(loopCount);
        out.write(0);
    }

    private void writeFrame(Bitmap image, int delayMs) throws IOException {
        int w = Math.min(width, image.getWidth());
        int h = Math.min(height, image.getHeight());
        int[] argb = new int[width * height];
        image.getPixels(argb, 0, width, 0, 0, w, h);
        boolean[] clear = new boolean[argb.length];
        boolean anyClear = false;
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            int a = p >>> 24;
            if (useAlpha) {
                if (a < 128) {
                    clear[i] = true;
                    anyClear = true;
                }
                argb[i] = p | 0xff000000;
            } else {
                argb[i] = over(p, background);
            }
        }
        int[] palette = palette(argb, clear);
        int transparentIndex = anyClear ? palette.length : -1;
        int colours = palette.length + (anyClear ? 1 : 0);
        int bits = 1;
        while ((1 << bits) < colours) {
            bits++;
        }
        byte[] indexes = map(argb, clear, palette, transparentIndex);

        // Graphic control extension: disposal, transparency, delay (1/100 s)
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        int disposal = useAlpha ? 2 : 1;
        out.write((disposal << 2) | (anyClear ? 1 : 0));
        writeShort(Math.max(0, Math.round(delayMs / 10f)));
        out.write(anyClear ? transparentIndex : 0);
        out.write(0);
        // Image descriptor with a local colour table
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        out.write(0x80 | (bits - 1));
        for (int i = 0; i < (1 << bits); i++) {
            int c = i < palette.length ? palette[i] : 0;
            out.write((c >> 16) & 0xff);
            out.write((c >> 8) & 0xff);
            out.write(c & 0xff);
        }
        lzw(indexes, Math.max(2, bits));
        first = false;
    }

    private static int over(int p, int bg) {
        int a = p >>> 24;
        if (a == 255) return p;
        int ba = bg >>> 24;
        int r = (((p >> 16) & 0xff) * a + ((bg >> 16) & 0xff) * (255 - a) * ba / 255) / 255;
        int g = (((p >> 8) & 0xff) * a + ((bg >> 8) & 0xff) * (255 - a) * ba / 255) / 255;
        int b = ((p & 0xff) * a + (bg & 0xff) * (255 - a) * ba / 255) / 255;
        return 0xff000000 | (r << 16) | (g << 8) | b;
    }

    /** The frame's colours when 255 or fewer, else a median-cut palette of 255. */
    private static int[] palette(int[] argb, boolean[] clear) {
        HashMap<Integer, Integer> counts = new HashMap<>();
        for (int i = 0; i < argb.length; i++) {
            if (!clear[i]) {
                counts.merge(argb[i] & 0xffffff, 1, Integer::sum);
                if (counts.size() > 255) break;
            }
        }
        if (counts.size() <= 255) {
            int[] palette = new int[Math.max(1, counts.size())];
            int k = 0;
            for (int c : counts.keySet()) palette[k++] = c;
            return palette;
        }
        // median cut over the 5-bit-per-channel histogram
        int[] hist = new int[32768];
        for (int i = 0; i < argb.length; i++) {
            if (!clear[i]) hist[key(argb[i])]++;
        }
        int n = 0;
        for (int h : hist) if (h > 0) n++;
        int[] cols = new int[n];
        n = 0;
        for (int k = 0; k < hist.length; k++) if (hist[k] > 0) cols[n++] = k;
        java.util.List<int[]> boxes = new java.util.ArrayList<>();
        boxes.add(new int[]{0, cols.length});
        while (boxes.size() < 255) {
            int best = -1, bestRange = 0, bestChannel = 0;
            for (int b = 0; b < boxes.size(); b++) {
                int[] box = boxes.get(b);
                if (box[1] - box[0] < 2) continue;
                for (int ch = 0; ch < 3; ch++) {
                    int lo = 31, hi = 0;
                    for (int i = box[0]; i < box[1]; i++) {
                        int v = (cols[i] >> (10 - ch * 5)) & 31;
                        lo = Math.min(lo, v);
                        hi = Math.max(hi, v);
                    }
                    if (hi - lo > bestRange) {
                        bestRange = hi - lo;
                        best = b;
                        bestChannel = ch;
                    }
                }
            }
            if (best < 0) break;
            int[] box = boxes.remove(best);
            final int shift = 10 - bestChannel * 5;
            Integer[] part = new Integer[box[1] - box[0]];
            for (int i = 0; i < part.length; i++) part[i] = cols[box[0] + i];
            java.util.Arrays.sort(part, (x, y) -> Integer.compare((x >> shift) & 31, (y >> shift) & 31));
            long total = 0;
            for (Integer c : part) total += hist[c];
            long acc = 0;
            int cut = 1;
            for (int i = 0; i < part.length - 1; i++) {
                acc += hist[part[i]];
                if (acc * 2 >= total) {
                    cut = i + 1;
                    break;
                }
                cut = i + 1;
            }
            for (int i = 0; i < part.length; i++) cols[box[0] + i] = part[i];
            boxes.add(new int[]{box[0], box[0] + cut});
            boxes.add(new int[]{box[0] + cut, box[1]});
        }
        int[] palette = new int[boxes.size()];
        for (int b = 0; b < boxes.size(); b++) {
            int[] box = boxes.get(b);
            long r = 0, g = 0, bl = 0, w = 0;
            for (int i = box[0]; i < box[1]; i++) {
                int c = cols[i];
                long h = hist[c];
                r += (((c >> 10) & 31) * 255 / 31) * h;
                g += (((c >> 5) & 31) * 255 / 31) * h;
                bl += ((c & 31) * 255 / 31) * h;
                w += h;
            }
            palette[b] = (int) ((r / w) << 16 | (g / w) << 8 | (bl / w));
        }
        return palette;
    }

    private static int key(int c) {
        return ((c >> 9) & 0x7c00) | ((c >> 6) & 0x3e0) | ((c >> 3) & 0x1f);
    }

    private static byte[] map(int[] argb, boolean[] clear, int[] palette, int transparentIndex) {
        HashMap<Integer, Integer> exact = new HashMap<>();
        for (int i = 0; i < palette.length; i++) exact.put(palette[i], i);
        int[] cache = new int[32768];
        java.util.Arrays.fill(cache, -1);
        byte[] out = new byte[argb.length];
        for (int i = 0; i < argb.length; i++) {
            if (clear[i]) {
                out[i] = (byte) transparentIndex;
                continue;
            }
            int c = argb[i] & 0xffffff;
            Integer idx = exact.get(c);
            if (idx == null) {
                int k = key(c);
                if (cache[k] < 0) {
                    int best = 0;
                    long bestD = Long.MAX_VALUE;
                    for (int p = 0; p < palette.length; p++) {
                        int dr = ((palette[p] >> 16) & 0xff) - ((c >> 16) & 0xff);
                        int dg = ((palette[p] >> 8) & 0xff) - ((c >> 8) & 0xff);
                        int db = (palette[p] & 0xff) - (c & 0xff);
                        long d = (long) dr * dr + (long) dg * dg + (long) db * db;
                        if (d < bestD) {
                            bestD = d;
                            best = p;
                        }
                    }
                    cache[k] = best;
                }
                idx = cache[k];
            }
            out[i] = (byte) (int) idx;
        }
        return out;
    }

    /** Writes the LZW-compressed indexes as data sub-blocks. */
    private void lzw(byte[] pixels, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        HashMap<Integer, Integer> table = new HashMap<>();
        int codeSize = minCodeSize + 1;
        int nextCode = endCode + 1;
        int[] bitBuf = {0, 0}; // buffer, count
        emit(data, bitBuf, clearCode, codeSize);
        int prefix = pixels.length > 0 ? (pixels[0] & 0xff) : 0;
        for (int i = 1; i < pixels.length; i++) {
            int k = pixels[i] & 0xff;
            int entry = (prefix << 8) | k;
            Integer code = table.get(entry);
            if (code != null) {
                prefix = code;
                continue;
            }
            emit(data, bitBuf, prefix, codeSize);
            if (nextCode < 4096) {
                table.put(entry, nextCode++);
                if (nextCode > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                emit(data, bitBuf, clearCode, codeSize);
                table.clear();
                codeSize = minCodeSize + 1;
                nextCode = endCode + 1;
            }
            prefix = k;
        }
        emit(data, bitBuf, prefix, codeSize);
        emit(data, bitBuf, endCode, codeSize);
        if (bitBuf[1] > 0) {
            data.write(bitBuf[0] & 0xff);
        }
        byte[] bytes = data.toByteArray();
        for (int off = 0; off < bytes.length; off += 255) {
            int len = Math.min(255, bytes.length - off);
            out.write(len);
            out.write(bytes, off, len);
        }
        out.write(0);
    }

    private static void emit(ByteArrayOutputStream data, int[] bitBuf, int code, int codeSize) {
        bitBuf[0] |= code << bitBuf[1];
        bitBuf[1] += codeSize;
        while (bitBuf[1] >= 8) {
            data.write(bitBuf[0] & 0xff);
            bitBuf[0] >>>= 8;
            bitBuf[1] -= 8;
        }
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
