package com.elrirel.natives;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * Part of the stand-in for the app's missing native library (see NativeMethods): the bitmap operations
 * that com.elrirel.utils.BitmapUtils calls, done for real in Java over the bitmaps' pixels.
 */
final class BitmapOps {
    private BitmapOps() {
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    static boolean hasTransparentPixel(Bitmap b) {
        for (int p : pixels(b)) {
            if ((p >>> 24) != 0xff) return true;
        }
        return false;
    }

    /** Whether any pixel differs from the colour given as alpha, red, green, blue. */
    static boolean containsPixelOtherThan(Bitmap b, int a, int r, int g, int bl) {
        int color = (a << 24) | (r << 16) | (g << 8) | bl;
        for (int p : pixels(b)) {
            if (p != color) return true;
        }
        return false;
    }

    /**
     * Masks src by the mask laid over the rect (left, top, right, bottom): with keep, src stays where the
     * mask is opaque; without, it is cut away there. Returns 0.
     */
    static int mask(Bitmap src, Bitmap mask, int left, int top, int right, int bottom, boolean keep) {
        int w = src.getWidth(), h = src.getHeight();
        int[] s = pixels(src);
        int mw = mask.getWidth(), mh = mask.getHeight();
        int[] m = pixels(mask);
        int rw = Math.max(1, right - left), rh = Math.max(1, bottom - top);
        for (int y = Math.max(0, top); y < Math.min(h, bottom); y++) {
            for (int x = Math.max(0, left); x < Math.min(w, right); x++) {
                int mx = Math.min(mw - 1, (x - left) * mw / rw);
                int my = Math.min(mh - 1, (y - top) * mh / rh);
                int ma = m[my * mw + mx] >>> 24;
                int f = keep ? ma : 255 - ma;
                int p = s[y * w + x];
                int a = (p >>> 24) * f / 255;
                s[y * w + x] = (a << 24) | (p & 0xffffff);
            }
        }
        src.setPixels(s, 0, w, 0, 0, w, h);
        return 0;
    }

    /** Draws src over dst, scaled into the rect, with the opacity (0..1). Returns 0. */
    static int blend(Bitmap dst, Bitmap src, int left, int top, int width, int height, float alpha) {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(Math.max(0, Math.min(255, Math.round(alpha * 255))));
        new Canvas(dst).drawBitmap(src, null, new Rect(left, top, left + width, top + height), paint);
        return 0;
    }

    static void erase(Bitmap b, int left, int top, int width, int height) {
        int x0 = Math.max(0, left), y0 = Math.max(0, top);
        int x1 = Math.min(b.getWidth(), left + width), y1 = Math.min(b.getHeight(), top + height);
        if (x1 <= x0 || y1 <= y0) return;
        int[] row = new int[x1 - x0];
        for (int y = y0; y < y1; y++) {
            b.setPixels(row, 0, row.length, x0, y, row.length, 1);
        }
    }

    /**
     * Flood fill from the seed: a 4-neighbour joins when each channel (and alpha) lies within lower below
     * and upper above the neighbour it is reached from. The filled pixels are set to the colour in result,
     * which is 2 pixels wider and taller than the bitmap (a 1-pixel margin). With opaqueOnly, fully
     * transparent pixels never join. Returns 0, or -1 when the seed is outside.
     */
    static int floodFill(Bitmap bitmap, Bitmap result, int lower, int upper, int seedX, int seedY,
                         boolean opaqueOnly, int color) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (seedX < 0 || seedY < 0 || seedX >= w || seedY >= h) return -1;
        int[] p = pixels(bitmap);
        boolean[] done = new boolean[w * h];
        int[] out = pixels(result);
        int rw = result.getWidth();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(seedY * w + seedX);
        done[seedY * w + seedX] = true;
        while (!queue.isEmpty()) {
            int i = queue.poll();
            int x = i % w, y = i / w;
            out[(y + 1) * rw + (x + 1)] = color;
            int[] next = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
            for (int n : next) {
                if (n < 0 || done[n]) continue;
                if (opaqueOnly && (p[n] >>> 24) == 0) continue;
                if (near(p[i], p[n], lower, upper)) {
                    done[n] = true;
                    queue.add(n);
                }
            }
        }
        result.setPixels(out, 0, rw, 0, 0, rw, result.getHeight());
        return 0;
    }

    private static boolean near(int from, int to, int lower, int upper) {
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xff, b = (to >> shift) & 0xff;
            if (b < a - lower || b > a + upper) return false;
        }
        return true;
    }

    /** {left, top, right, bottom} (right and bottom exclusive) of the pixels whose alpha is above the threshold, or null. */
    static int[] opaqueRegion(Bitmap b, int threshold) {
        int w = b.getWidth(), h = b.getHeight();
        int[] p = pixels(b);
        int l = w, t = h, r = -1, bo = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((p[y * w + x] >>> 24) > threshold) {
                    l = Math.min(l, x);
                    t = Math.min(t, y);
                    r = Math.max(r, x);
                    bo = Math.max(bo, y);
                }
            }
        }
        return r < 0 ? null : new int[]{l, t, r + 1, bo + 1};
    }
}
