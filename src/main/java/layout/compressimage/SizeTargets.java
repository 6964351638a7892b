/*
 * Turns typed size text into a byte count and builds the chain of resize plans that the compressor
 * tries in turn. A plan first shrinks the longest side by quarters, then drops frames once that
 * side is 240 or less, and ends at one pixel.
 */
package layout.compressimage;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class SizeTargets {
    private static final int MAX_LOADED_SIDE = 2048;

    /**
     * Dropping frames never goes below 2, or below the source count when the source has fewer
     * frames.
     */
    private static final int MAX_EXPORT_FRAMES = 2;

    public static long parseSizeBytes(String text, boolean mbSelected) {
        // A comma counts as a decimal point, and anything other than plain digits with an optional
        // fraction gives 0: "1,5" with MB selected gives 1.5 × 1048576 = 1572864 bytes. Fractions
        // are cut off, and overflow throws and returns 0.
        String normalized = text.trim().replace(',', '.');
        if (!normalized.matches("(?:[0-9]+(?:\\.[0-9]+)?|\\.[0-9]+)")) {
            return 0;
        }
        try {
            BigDecimal amount = new BigDecimal(normalized);
            BigDecimal multiplier = BigDecimal.valueOf(mbSelected ? 1024L * 1024L : 1024L);
            return amount.multiply(multiplier)
                    .setScale(0, RoundingMode.DOWN)
                    .longValueExact();
        } catch (ArithmeticException ignored) {
            return 0;
        }
    }

    public static ScalePlan newPlan(int sourceWidth, int sourceHeight, int sourceFrames) {
        int sourceSide = Math.max(sourceWidth, sourceHeight);
        int maxSide = Math.min(MAX_LOADED_SIDE, sourceSide);
        int maxFrames = sourceFrames;
        int minFrames = Math.min(MAX_EXPORT_FRAMES, sourceFrames);
        return new ScalePlan(sourceWidth, sourceHeight, maxSide, maxFrames, minFrames);
    }

    public static final class ScalePlan {
        public final int width;

        public final int height;

        public final int maxSide;

        public final int frameCount;

        public final int minFrames;

        public final int outWidth;

        public final int outHeight;

        public ScalePlan(
                int width,
                int height,
                int maxSide,
                int frameCount,
                int minFrames) {
            this.width = width;
            this.height = height;
            this.maxSide = maxSide;
            this.frameCount = frameCount;
            this.minFrames = minFrames;
            // Keeps the aspect ratio: 1000×500 with maxSide 750 gives 750×375, and neither side
            // goes below 1.
            double scale = (double) maxSide / Math.max(width, height);
            outWidth = Math.max(1, (int) Math.round(width * scale));
            outHeight = Math.max(1, (int) Math.round(height * scale));
        }

        // Once the image is small, drop frames first; otherwise shrink the longest side.
        public ScalePlan nextStep() {
            // With maxSide 240, 20 frames and a minimum of 2, the next plan keeps 15 frames, then
            // 12, then 9.
            if (maxSide <= 240 && frameCount > minFrames) {
                int nextFrames = Math.max(minFrames, frameCount - Math.max(1, frameCount / 4));
                return new ScalePlan(width, height, maxSide, nextFrames, minFrames);
            }
            if (maxSide == 1) {
                return null;
            }
            // Each step keeps three quarters of the side, so 2048 goes to 1536, then 1152; after
            // the side reaches 1 and the frames reach the minimum, there is no next plan.
            int nextSide = Math.max(1, maxSide * 3 / 4);
            return new ScalePlan(width, height, nextSide, frameCount, minFrames);
        }

    }
}
