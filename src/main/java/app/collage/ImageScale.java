/*
 * Finds the smallest size that covers a frame at a given aspect ratio and stores half of the
 * excess as centering offsets. Smaller sizes are derived from that covering size: fitInside caps
 * it to a bounding box without enlarging it, and atSampleSize scales the longer side to a target.
 * Both go through scaledSize, which rounds and keeps each side at least 1.
 */
package app.collage;

/**
 * Describes the scaling and offset of an image within a larger frame.
 */
public final class ImageScale {
  public final float offsetX, offsetY;
  public final int scaledWidth, scaledHeight;

  public static final class Size2 {
    public final int width, height;

    public Size2(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Half of {@code desiredPx}, clamped so it stays below half of the smaller side.
   */
  public static int calculateSampleSize(int desiredPx, int widthPx, int heightPx) {
    // Example: a desired 300 on a 400x200 image gives min(150, 99) = 99, and any negative result
    // is raised to 0.
    return Math.max(0, Math.min((desiredPx + 1) / 2, (Math.min(widthPx, heightPx) - 1) / 2));
  }

  public ImageScale(int frameWidth, int frameHeight, int pw, int ph) {
    if (pw == 0 || ph == 0) {
      scaledWidth = frameWidth;
      scaledHeight = frameHeight;
    } else {
      // Example: a 100x100 frame at 16:9 becomes 178x100 (the ceiling of 177.8), and offsetX is
      // 39.
      scaledWidth = Math.max(frameWidth,
                             (int)Math.ceil((double)frameHeight * pw / ph));
      scaledHeight = Math.max(frameHeight,
                              (int)Math.ceil((double)frameWidth * ph / pw));
    }
    this.offsetX = (float)(scaledWidth - frameWidth) / 2;
    this.offsetY = (float)(scaledHeight - frameHeight) / 2;
  }

  public Size2 fitInside(int maxWidthPx, int maxHeightPx) {
    double ratio = Math.min(1.0,
                            Math.min((double)maxWidthPx / scaledWidth, (double)maxHeightPx /
                                    scaledHeight));
    return scaledSize(ratio);
  }

  public Size2 atSampleSize(int sampleSize) {
    // A sampleSize of zero keeps the full size. Otherwise the longer side becomes sampleSize, so
    // 240 on 480x300 gives 240x150.
    double ratio = sampleSize == 0 ? 1
            : (double)sampleSize / Math.max(scaledWidth, scaledHeight);
    return scaledSize(ratio);
  }

  public final Size2 scaledSize(double factor) {
    return new Size2(Math.max(1, (int)Math.round(scaledWidth * factor)),
                     Math.max(1, (int)Math.round(scaledHeight * factor)));
  }
}
