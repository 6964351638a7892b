package com.elrirel.natives;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in for the app's missing native library (see NativeMethods): its WebP decoder
 * (openWebpFile, renderFrame, seekToFrame, ...). It reads the WebP container itself (RIFF chunks; for
 * an animation the ANIM/ANMF frames with offsets, durations, blending and disposal), lets the host's
 * BitmapFactory decode each frame's image data, and composes the frames on the canvas.
 */
final class WebpFrames {
    private WebpFrames() {
    }

    private static final AtomicLong nextHandle = new AtomicLong(1);
    private static final Map<Long, Webp> open = new ConcurrentHashMap<>();

    private static final class Webp {
        int width;
        int height;
        boolean opaque = true;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int current = -1;
        long savedRemainder;
        long shownAt;
    }

    private static Webp webp(long handle) {
        Webp w = open.get(handle);
        return w == null ? new Webp() : w;
    }

    static long openFile(String path) {
        try {
            return openBytes(Files.readAllBytes(Paths.get(path)));
        } catch (IOException e) {
            return 0;
        }
    }

    static long openBytes(byte[] data) {
        try {
            Webp w = parse(data);
            if (w == null || w.frames.isEmpty()) {
                return 0;
            }
            long handle = nextHandle.getAndIncrement();
            open.put(handle, w);
            return handle;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int u24(byte[] d, int o) {
        return (d[o] & 0xff) | (d[o + 1] & 0xff) << 8 | (d[o + 2] & 0xff) << 16;
    }

    private static int u32(byte[] d, int o) {
        return u24(d, o) | (d[o + 3] & 0xff) << 24;
    }

    private static String tag(byte[] d, int o) {
        return new String(d, o, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    private static Webp parse(byte[] d) {
        if (d.length < 20 || !"RIFF".equals(tag(d, 0)) || !"WEBP".equals(tag(d, 8))) {
            return null;
        }
        Webp w = new Webp();
        int end = Math.min(d.length, 8 + u32(d, 4));
        int[] canvas = null;
        boolean animated = false;
        for (int o = 12; o + 8 <= end; ) {
            String name = tag(d, o);
            int size = u32(d, o + 4);
            int body = o + 8;
            if ("VP8X".equals(name)) {
                animated = (d[body] & 0x02) != 0;
                w.width = u24(d, body + 4) + 1;
                w.height = u24(d, body + 7) + 1;
                canvas = new int[w.width * w.height];
            } else if ("ANMF".equals(name) && canvas != null) {
                addFrame(w, canvas, d, body, size);
            }
            o = body + size + (size & 1);
        }
        if (!animated) {
            Bitmap still = BitmapFactory.decodeByteArray(d, 0, d.length);
            if (still == null) {
                return null;
            }
            w.width = still.getWidth();
            w.height = still.getHeight();
            int[] pixels = new int[w.width * w.height];
            still.getPixels(pixels, 0, w.width, 0, 0, w.width, w.height);
            w.frames.clear();
            w.delays.clear();
            w.frames.add(pixels);
            w.delays.add(0);
            w.opaque = !still.hasAlpha();
        }
        return w;
    }

    /** Decodes one ANMF frame and lays it on the canvas by its blending; then disposes it if asked. */
    private static void addFrame(Webp w, int[] canvas, byte[] d, int body, int size) {
        int x = u24(d, body) * 2;
        int y = u24(d, body + 3) * 2;
        int fw = u24(d, body + 6) + 1;
        int fh = u24(d, body + 9) + 1;
        int duration = u24(d, body + 12);
        int flags = d[body + 15];
        boolean blend = (flags & 0x02) == 0;
        boolean dispose = (flags & 0x01) != 0;
        // the frame's own chunks (ALPH, VP8, VP8L) become a standalone WebP for the host's decoder
        ByteArrayOutputStream chunks = new ByteArrayOutputStream();
        boolean alpha = false;
        for (int o = body + 16; o + 8 <= body + size; ) {
            String name = tag(d, o);
            int len = u32(d, o + 4);
            if ("ALPH".equals(name)) alpha = true;
            if ("ALPH".equals(name) || "VP8 ".equals(name) || "VP8L".equals(name)) {
                chunks.write(d, o, 8 + len + (len & 1));
            }
            o += 8 + len + (len & 1);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] frameChunks = chunks.toByteArray();
        int riff = 4 + frameChunks.length + (alpha ? 18 : 0);
        file.write(new byte[]{'R', 'I', 'F', 'F'}, 0, 4);
        file.write(new byte[]{(byte) riff, (byte) (riff >> 8), (byte) (riff >> 16), (byte) (riff >> 24)}, 0, 4);
        file.write(new byte[]{'W', 'E', 'B', 'P'}, 0, 4);
        if (alpha) {
            int cw = fw - 1, ch = fh - 1;
            file.write(new byte[]{'V', 'P', '8', 'X', 10, 0, 0, 0, 0x10, 0, 0, 0,
                    (byte) cw, (byte) (cw >> 8), (byte) (cw >> 16), (byte) ch, (byte) (ch >> 8), (byte) (ch >> 16)}, 0, 18);
        }
        file.write(frameChunks, 0, frameChunks.length);
        byte[] bytes = file.toByteArray();
        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (image == null) {
            throw new IllegalStateException("WebP frame does not decode");
        }
        int iw = image.getWidth(), ih = image.getHeight();
        int[] px = new int[iw * ih];
        image.getPixels(px, 0, iw, 0, 0, iw, ih);
        for (int j = 0; j < ih && y + j < w.height; j++) {
            for (int i = 0; i < iw && x + i < w.width; i++) {
                int src = px[j * iw + i];
                int k = (y + j) * w.width + x + i;
                canvas[k] = blend ? over(src, canvas[k]) : src;
            }
        }
        int[] frame = canvas.clone();
        for (int p : frame) {
            if ((p >>> 24) != 0xff) {
                w.opaque = false;
                break;
            }
        }
        w.frames.add(frame);
        w.delays.add(duration);
        if (dispose) {
            for (int j = y; j < Math.min(w.height, y + fh); j++) {
                Arrays.fill(canvas, j * w.width + x, j * w.width + Math.min(w.width, x + fw), 0);
            }
        }
    }

    private static int over(int src, int dst) {
        int sa = src >>> 24;
        if (sa == 255) return src;
        if (sa == 0) return dst;
        int da = dst >>> 24;
        int oa = sa + da * (255 - sa) / 255;
        if (oa == 0) return 0;
        int r = (((src >> 16) & 0xff) * sa + ((dst >> 16) & 0xff) * da * (255 - sa) / 255) / oa;
        int g = (((src >> 8) & 0xff) * sa + ((dst >> 8) & 0xff) * da * (255 - sa) / 255) / oa;
        int b = ((src & 0xff) * sa + (dst & 0xff) * da * (255 - sa) / 255) / oa;
        return oa << 24 | r << 16 | g << 8 | b;
    }

    /** Draws the frame into the bitmap, scaled to its size. */
    private static void draw(Webp w, int index, Bitmap out) {
        int[] frame = w.frames.get(index);
        int ow = out.getWidth(), oh = out.getHeight();
        int[] row = new int[ow];
        for (int y = 0; y < oh; y++) {
            int sy = Math.min(w.height - 1, y * w.height / oh);
            for (int x = 0; x < ow; x++) {
                row[x] = frame[sy * w.width + Math.min(w.width - 1, x * w.width / ow)];
            }
            out.setPixels(row, 0, ow, 0, y, ow, 1);
        }
        w.current = index;
        w.shownAt = System.currentTimeMillis();
    }

    static void free(long handle) {
        open.remove(handle);
    }

    static int frameCount(long handle) {
        return webp(handle).frames.size();
    }

    static int width(long handle) {
        return webp(handle).width;
    }

    static int height(long handle) {
        return webp(handle).height;
    }

    static int duration(long handle) {
        int sum = 0;
        for (int delay : webp(handle).delays) sum += delay;
        return sum;
    }

    static int[] durations(long handle) {
        Webp w = webp(handle);
        int[] out = new int[w.delays.size()];
        for (int i = 0; i < out.length; i++) out[i] = w.delays.get(i);
        return out;
    }

    static int duration(long handle, int index) {
        Webp w = webp(handle);
        return index >= 0 && index < w.delays.size() ? w.delays.get(index) : 0;
    }

    static boolean opaque(long handle) {
        return webp(handle).opaque;
    }

    static boolean reset(long handle) {
        Webp w = webp(handle);
        w.current = -1;
        w.savedRemainder = 0;
        return true;
    }

    static int currentIndex(long handle) {
        return webp(handle).current;
    }

    /** Renders the frame after the current one and returns its delay (ms), or -1 without frames. */
    static long renderNext(long handle, Bitmap out) {
        Webp w = webp(handle);
        if (w.frames.isEmpty()) return -1;
        int next = (w.current + 1) % w.frames.size();
        draw(w, next, out);
        return w.delays.get(next);
    }

    static void seek(long handle, int frame, Bitmap out) {
        Webp w = webp(handle);
        if (w.frames.isEmpty()) return;
        draw(w, Math.max(0, Math.min(frame, w.frames.size() - 1)), out);
    }

    static void saveRemainder(long handle) {
        Webp w = webp(handle);
        if (w.current >= 0) {
            w.savedRemainder = Math.max(0, w.delays.get(w.current) - (System.currentTimeMillis() - w.shownAt));
        }
    }

    static long restoreRemainder(long handle) {
        Webp w = webp(handle);
        long r = w.savedRemainder;
        w.savedRemainder = 0;
        return r;
    }
}
