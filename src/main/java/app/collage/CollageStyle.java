/*
 * An immutable set of four indices into the static ratio, color and size tables. getColor,
 * scaleFor and getMaxSize each read the entry that an index selects, so every index must be below
 * its table's length or the read throws.
 */
package app.collage;

import android.graphics.Color;

/**
 * Ratio and photo count.
 */
public final class CollageStyle {
  /**
   * These are width:height pairs. {0, 0} makes ImageScale keep the frame's own size, and index 3,
   * for example, forces 9:16.
   */
  public static final int[][] aspectRatios =
      {{0, 0}, {1, 1}, {4, 5}, {9, 16}, {16, 9}};
  public static final int[] colors =
      {Color.TRANSPARENT, Color.WHITE, Color.BLACK,
       0xFFFFD7E5,
       0xFFD4EAFF
      };
  public static final int[] sizes = {0, 240, 480, 720, 1024};
  public final int ratioIndex;
  public final int count;
  public final int colorIndex;
  public final int sizeIndex;


  public int getColor() {
    return colors[colorIndex];
  }

  public ImageScale scaleFor(final int actualWidth, final int actualHeight) {
    return new ImageScale(actualWidth, actualHeight,
                          aspectRatios[ratioIndex][0],
                          aspectRatios[ratioIndex][1]);
  }

  public int getMaxSize() {
    return sizes[sizeIndex];
  }

  public int getCount() {
    return count;
  }

  public CollageStyle(int ratioIndex, int count, int colorIndex, int sizeIndex) {
    this.ratioIndex = ratioIndex;
    this.count = count;
    this.colorIndex = colorIndex;
    this.sizeIndex = sizeIndex;
  }

  /**
   * With every index at zero this gives no forced ratio, a TRANSPARENT color, a max size of 0 and
   * a count of 0.
   */
  public static final CollageStyle DEFAULT = new CollageStyle(0, 0, 0, 0);
}
