/*
 * Each public operation checks its bitmaps, copies the pixels out with getPixels into a row-major
 * int array (index y * w + x), works on that array and writes it back with setPixels; null,
 * recycled, empty or mismatched bitmaps make it return with no change. Alpha is the top byte, read
 * with >>> 24 so it stays in 0..255. dilate and feather run separable passes, rows then columns,
 * through temporary arrays.
 */
package layout.matte;

import android.graphics.Bitmap;

import app.matte.AlphaSource;

/**
 * The matte editor's pixel operations on ARGB masks and images (feather, dilate, noise removal, invert,
 * masked copy, colour by mask, OR, transparency test). They were native code in the app; these are the
 * same operations in Java, working in place on the bitmaps given. A pixel counts as "in the mask" when its
 * alpha is above zero; the editor's masks are drawn in a see-through colour, whose alpha means fully kept.
 */
public class MaskImageOps {

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static void store(Bitmap b, int[] p) {
        b.setPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    }

    /**
     * Every public operation checks this first and does nothing when it fails.
     */
    private static boolean usable(Bitmap b) {
        return b != null && !b.isRecycled() && b.getWidth() > 0 && b.getHeight() > 0;
    }

    private static boolean sameSize(Bitmap a, Bitmap b) {
        return a.getWidth() == b.getWidth() && a.getHeight() == b.getHeight();
    }

    /**
     * dst = src with each pixel's alpha scaled by the mask's alpha, where the mask colour's alpha
     * (AlphaSource.getMaskAlpha(), the see-through red of the editor) means fully kept; outside the mask: transparent.
     */
    public static void copyWithMask(Bitmap src, Bitmap dst, Bitmap mask) {
        if (!usable(src) || !usable(dst) || !usable(mask) || !sameSize(src, dst) || !sameSize(src, mask)) return;
        int[] s = pixels(src);
        int[] m = pixels(mask);
        int full = AlphaSource.getMaskAlpha();
        for (int i = 0; i < s.length; i++) {
            // Mask alpha is capped at full, so the result never exceeds the source alpha, and
            // adding full / 2 rounds to nearest; with full 128, source alpha 200 and mask alpha 64
            // give (200 * 64 + 64) / 128 = 100.
            int a = ((s[i] >>> 24) * Math.min(m[i] >>> 24, full) + full / 2) / full;
            // A pixel whose alpha rounds to 0 is written as 0, so transparent pixels carry no
            // leftover colour.
            s[i] = a == 0 ? 0 : (a << 24) | (s[i] & 0xFFFFFF);
        }
        store(dst, s);
    }

    /**
     * Paints color into target wherever the mask has a visible pixel. With useMaskAlpha the written alpha
     * is the colour's alpha scaled by the mask's alpha (a soft mask); without it the colour goes in as is.
     */
    public static void setColorByMask(Bitmap target, int color, Bitmap mask, boolean useMaskAlpha) {
        if (!usable(target) || !usable(mask) || !sameSize(target, mask)) return;
        int[] t = pixels(target);
        int[] m = pixels(mask);
        int ca = color >>> 24;
        for (int i = 0; i < t.length; i++) {
            int ma = m[i] >>> 24;
            if (ma == 0) continue;
            if (useMaskAlpha) {
                // Adding 127 rounds the product back into 0..255; colour alpha 255 over mask alpha
                // 128 gives (32640 + 127) / 255 = 128.
                int a = (ca * ma + 127) / 255;
                t[i] = (a << 24) | (color & 0xFFFFFF);
            } else {
                t[i] = color;
            }
        }
        store(target, t);
    }

    /** Draws src over dst (source-over alpha compositing), in place in dst. */
    public static void drawOver(Bitmap dst, Bitmap src) {
        if (!usable(dst) || !usable(src) || !sameSize(dst, src)) return;
        int[] d = pixels(dst);
        int[] s = pixels(src);
        for (int i = 0; i < d.length; i++) {
            int sa = s[i] >>> 24;
            if (sa == 0) continue;
            // Fully transparent source pixels leave dst as is and opaque ones replace it outright,
            // skipping the blend arithmetic.
            if (sa == 255) {
                d[i] = s[i];
                continue;
            }
            int da = d[i] >>> 24;
            // Output alpha is sa + da * (1 - sa): with sa 128 and da 255 it is 128 + 127 = 255, so
            // drawing over an opaque pixel stays opaque.
            int oa = sa + da * (255 - sa) / 255;
            int c = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int sc = (s[i] >> shift) & 0xFF, dc = (d[i] >> shift) & 0xFF;
                // Colours are straight, not premultiplied, so each channel is weighted by its
                // alpha share and divided by the output alpha; shifts 0, 8 and 16 give blue, green
                // and red, and Math.min caps rounding overshoot.
                int oc = oa == 0 ? 0 : (sc * sa + dc * da * (255 - sa) / 255) / oa;
                c |= Math.min(255, oc) << shift;
            }
            d[i] = (oa << 24) | c;
        }
        store(dst, d);
    }

    /** Recolours every visible pixel to color's RGB, keeping each pixel's alpha. */
    public static void replaceVisibleColor(Bitmap bitmap, int color) {
        if (!usable(bitmap)) return;
        int[] p = pixels(bitmap);
        int rgb = color & 0xFFFFFF;
        for (int i = 0; i < p.length; i++) {
            // Fully transparent pixels are skipped, so their stored colour bits stay as they were.
            if ((p[i] >>> 24) != 0) p[i] = (p[i] & 0xFF000000) | rgb;
        }
        store(bitmap, p);
    }

    /** target |= other, pixel by pixel (the union of two masks drawn in the same colour). */
    public static void or(Bitmap target, Bitmap other) {
        if (!usable(target) || !usable(other) || !sameSize(target, other)) return;
        int[] t = pixels(target);
        int[] o = pixels(other);
        // The whole ARGB value is ORed, alpha included, so partial alphas 0x40 and 0x80 give 0xC0,
        // not the larger of the two.
        for (int i = 0; i < t.length; i++) t[i] |= o[i];
        store(target, t);
    }

    /** Inverts a mask: alpha a becomes full - a (full: maskColor's alpha, the kept value), in maskColor's RGB. */
    public static void reverseMask(Bitmap mask, int maskColor) {
        if (!usable(mask)) return;
        int[] p = pixels(mask);
        int rgb = maskColor & 0xFFFFFF;
        int full = maskColor >>> 24;
        for (int i = 0; i < p.length; i++) {
            // Alpha above full is capped first; with full 128, alpha 0 becomes 128 and alpha 200
            // becomes 0, which clears the whole pixel.
            int a = full - Math.min(p[i] >>> 24, full);
            p[i] = a == 0 ? 0 : (a << 24) | rgb;
        }
        store(mask, p);
    }

    /** True when any pixel is not fully opaque. */
    public static boolean hasTransparentPixel(Bitmap bitmap) {
        if (!usable(bitmap)) return false;
        for (int c : pixels(bitmap)) {
            if ((c >>> 24) != 0xFF) return true;
        }
        return false;
    }

    /**
     * Grows (value > 0) or shrinks (value < 0) the mask by |value| pixels (a square structuring element,
     * done as two separable passes). A grown pixel takes the colour of its strongest neighbour.
     */
    public static void dilate(Bitmap mask, int value) {
        if (!usable(mask) || value == 0) return;
        int w = mask.getWidth(), h = mask.getHeight();
        int[] p = pixels(mask);
        int r = Math.abs(value);
        boolean grow = value > 0;
        // A square max or min of side 2r + 1 equals a row pass of width 2r + 1 followed by a
        // column pass, costing about 4r + 2 reads per pixel instead of (2r + 1) squared.
        int[] tmp = new int[p.length];
        // horizontal pass, then vertical
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Base y * w with step 1 walks row y.
                tmp[y * w + x] = pick(p, y * w, 1, x, w, r, grow);
            }
        }
        int[] out = new int[p.length];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                // Base x with step w walks column x of the row-pass result.
                out[y * w + x] = pick(tmp, x, w, y, h, r, grow);
            }
        }
        store(mask, out);
    }

    /** The pixel with the highest (grow) or lowest (shrink) alpha within r of index pos along one line. */
    private static int pick(int[] p, int base, int step, int pos, int len, int r, boolean grow) {
        // Starting from the centre pixel and replacing it only on a strictly greater or smaller
        // alpha means ties keep the centre's own colour.
        int best = p[base + pos * step];
        // The window is cut at the border, so when shrinking, the image edge does not count as
        // transparent and a mask touching it is not eaten from that side.
        int from = Math.max(0, pos - r), to = Math.min(len - 1, pos + r);
        for (int k = from; k <= to; k++) {
            int c = p[base + k * step];
            if (grow ? (c >>> 24) > (best >>> 24) : (c >>> 24) < (best >>> 24)) best = c;
        }
        // Shrinking keeps the centre pixel's colour with the weakest alpha found, and clears the
        // pixel when that alpha is 0; with r = 1, a row with alphas 0, 255, 255 clears the middle
        // pixel.
        if (!grow && (best >>> 24) == 0) return 0;
        if (!grow) return (best & 0xFF000000) | (p[base + pos * step] & 0xFFFFFF);
        return best;
    }

    /**
     * Removes visible specks: each 8-connected group of visible pixels smaller than noiseSize pixels is
     * made transparent.
     */
    public static void removeNoise(Bitmap bitmap, int noiseSize) {
        if (!usable(bitmap) || noiseSize <= 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] p = pixels(bitmap);
        // Each pixel is marked seen when pushed, so it is pushed at most once and these
        // pixel-count arrays cannot overflow, even for one group covering the whole image.
        boolean[] seen = new boolean[p.length];
        int[] stack = new int[p.length];
        int[] group = new int[p.length];
        boolean changed = false;
        for (int start = 0; start < p.length; start++) {
            if (seen[start] || (p[start] >>> 24) == 0) continue;
            int sp = 0, n = 0;
            stack[sp++] = start;
            seen[start] = true;
            while (sp > 0) {
                int i = stack[--sp];
                group[n++] = i;
                int x = i % w, y = i / w;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int nx = x + dx, ny = y + dy;
                        if (nx < 0 || ny < 0 || nx >= w || ny >= h) continue;
                        int j = ny * w + nx;
                        if (!seen[j] && (p[j] >>> 24) != 0) {
                            seen[j] = true;
                            stack[sp++] = j;
                        }
                    }
                }
            }
            // With noiseSize 5, a group of 4 pixels is erased and a group of 5 is kept.
            if (n < noiseSize) {
                for (int k = 0; k < n; k++) p[group[k]] = 0;
                changed = true;
            }
        }
        if (changed) store(bitmap, p);
    }

    /**
     * Softens the edge of the visible area: the alpha is shrunk inward by featherSize / 2 pixels and then
     * blurred with the given radius (Gaussian or box); no pixel becomes more opaque than it was.
     */
    public static void feather(Bitmap bitmap, int featherSize, int radius, boolean useGaussian) {
        if (!usable(bitmap) || featherSize <= 0) return;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] p = pixels(bitmap);
        float[] a = new float[p.length];
        for (int i = 0; i < p.length; i++) a[i] = p[i] >>> 24;
        // Integer halving: featherSize 1 erodes nothing and only blurs, featherSize 5 erodes by 2.
        int shrink = featherSize / 2;
        if (shrink > 0) a = erode(a, w, h, shrink);
        int r = Math.max(1, radius);
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int k = -r; k <= r; k++) {
            // The Gaussian's sigma is r / 2 + 0.5, so radius 4 uses sigma 2.5; the box kernel
            // weights every tap equally.
            float v = useGaussian ? (float) Math.exp(-(k * k) / (2.0 * (r / 2.0 + 0.5) * (r / 2.0 + 0.5))) : 1f;
            kernel[k + r] = v;
            sum += v;
        }
        // Normalising the weights to sum 1 keeps a uniform area at its alpha after blurring.
        for (int k = 0; k < kernel.length; k++) kernel[k] /= sum;
        float[] t = new float[a.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float v = 0;
                // clamp repeats the edge pixel beyond the border, so the image edge itself is not
                // faded.
                for (int k = -r; k <= r; k++) v += kernel[k + r] * a[y * w + clamp(x + k, w)];
                t[y * w + x] = v;
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float v = 0;
                for (int k = -r; k <= r; k++) v += kernel[k + r] * t[clamp(y + k, h) * w + x];
                // Taking the minimum with the original alpha lets the blur soften edges but never
                // add opacity; colour bits are kept and a zero result clears the pixel.
                int na = Math.min(p[y * w + x] >>> 24, Math.round(v));
                int i = y * w + x;
                p[i] = na == 0 ? 0 : (na << 24) | (p[i] & 0xFFFFFF);
            }
        }
        store(bitmap, p);
    }

    private static int clamp(int v, int len) {
        return v < 0 ? 0 : (v >= len ? len - 1 : v);
    }

    /**
     * Separable min filter over a square of side 2r + 1, with windows cut at the border as in
     * pick.
     */
    private static float[] erode(float[] a, int w, int h, int r) {
        float[] t = new float[a.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float m = a[y * w + x];
                for (int k = Math.max(0, x - r); k <= Math.min(w - 1, x + r); k++) m = Math.min(m, a[y * w + k]);
                t[y * w + x] = m;
            }
        }
        float[] out = new float[a.length];
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                float m = t[y * w + x];
                for (int k = Math.max(0, y - r); k <= Math.min(h - 1, y + r); k++) m = Math.min(m, t[k * w + x]);
                out[y * w + x] = m;
            }
        }
        return out;
    }
}
