/*
 * Integer helpers for running totals and for scaling a size down to a limit.
 */
package app.maker;

public final class SizeMath {
    public static long[] prefixSums(int[] values) {
        // starts[i] holds the sum of the first i values, with negatives counted as 0: {3, -2, 5}
        // gives {0, 3, 3, 8}; long keeps large totals from overflowing.
        long[] starts = new long[values.length + 1];
        for (int i = 0; i < values.length; i++) {
            starts[i + 1] = starts[i] + Math.max(0, values[i]);
        }
        return starts;
    }

    public static int[] fitDimensions(int width, int height, int axisLimit) {
        if (width < 1 || height < 1 || axisLimit < 1) {
            throw new IllegalArgumentException("Dimensions must be positive");
        }
        // The longer side is scaled to at most axisLimit and never enlarged: 400x200 with limit
        // 100 gives 100x50, and each side is kept at least 1.
        double scale = Math.min(1d, axisLimit / (double) Math.max(width, height));
        return new int[]{
                Math.max(1, (int) Math.round(width * scale)),
                Math.max(1, (int) Math.round(height * scale))
        };
    }
}
