package app.drawable;

public final class BitmapSizeUtils {
    /**
     * Integer ceiling division done in long, so that id + od - 1 cannot overflow. For example,
     * 1000 and 300 give 4.
     */
    public static int ceilDiv(int id, int od) {
        checkDimensions(id, od);
        return (int) ((id + (long) od - 1) / od);
    }
    public static void checkDimensions(int x, int y) {
        if (x <= 0 || y <= 0) {
            throw new IllegalArgumentException("Image dimensions must be positive");
        }
    }

    /**
     * The result is the largest per-axis ratio, and at least 1. For example, 4000x3000 into
     * 1000x1000 gives max(4, 3) = 4.
     */
    public static int computeInSampleSize(int origw, int origh, int reqw, int reqh) {
        checkDimensions(origw, origh);
        checkDimensions(reqw, reqh);
        return Math.max(1, Math.max(ceilDiv(origw, reqw), ceilDiv(origh, reqh)));
    }
    public static long computeByteSize(int w, int h) {
        checkDimensions(w, h);
        long b = (long) w * (long) h;
        // Shifting left by 2 multiplies by 4, so the product must not exceed Long.MAX_VALUE/4.
        if (b > (Long.MAX_VALUE >> 2))  // Do not overflow
            throw new IllegalArgumentException("Image is too large");
        return b << 2; // 4 bytes per R, G, B, A
        // This formula is not precise as it ignores the bpp of the destination Bitmap.Config
    }
}
