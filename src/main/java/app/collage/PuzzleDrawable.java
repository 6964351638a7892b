/*
 * Draws a puzzle layout's decoration from fractional cells scaled to pixel bounds. drawOn paints a
 * full placeholder: the FILMSTRIP background, then the frames, then gray cell shapes. draw and the
 * frameRenderer wrapper paint only the frames. cellPath gives the shape a photo occupies in a
 * cell. The FILMSTRIP path is cached per size, and one shared paint is recolored before every
 * fill.
 */
package app.collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.elrirel.data.puzzle_entity.PuzzleLayouts;
import com.elrirel.gifmaker.MyDrawableResourceType;

import java.util.List;

import app.gifdrawable.BaseFrameDrawable;

/** Draws the frame decoration of a puzzle layout. */
public final class PuzzleDrawable extends Drawable {

  /**
   * Each cell holds fractions of the full width and height, which scaledRect multiplies into
   * pixels.
   */
  public final List<PuzzleLayouts.Cell> cells;
  public final PuzzleLayouts.Layout layout;
  /**
   * The cached path is valid only for cachedWidth x cachedHeight, and drawFrames rebuilds it when
   * either value changes.
   */
  public Path filmPath;
  public int cachedWidth;
  public int cachedHeight;

  public PuzzleDrawable(
      PuzzleLayouts.Layout layout, int cellCount) {
    this.layout = layout;
    this.cells = layout.cells(cellCount);
  }

  public static boolean hasFrame(
      PuzzleLayouts.Layout layout) {
    return (layout == PuzzleLayouts.Layout.FILMSTRIP
            || layout == PuzzleLayouts.Layout.POLAROID);
  }


  public static Path cellPath(
      PuzzleLayouts.Layout layout, int index, RectF rect, float cornerRadiusPx) {
    RectF r = new RectF(rect);
    // Shrinks the cell to the photo window inside the POLAROID card: 8% off each side, 7% off the
    // top and 22% off the bottom. A 100x100 cell leaves 84x71.
    if (layout == PuzzleLayouts.Layout.POLAROID) {
      r.left += rect.width() * 0.08f;
      r.right -= rect.width() * 0.08f;
      r.top += rect.height() * 0.07f;
      r.bottom -= rect.height() * 0.22f;
    }
    // The inset is capped so that sides of 1px or more stay at least 1px. For example, a radius of
    // 20 on a 30x30 rect insets only 14.5.
    float inset =
        Math.min(cornerRadiusPx, Math.max(0, (Math.min(r.width(), r.height()) - 1) / 2f));
    r.inset(inset, inset);
    Path shape = new Path();
    if (layout == PuzzleLayouts.Layout.CIRCLES) {
      shape.addOval(r, Path.Direction.CW);
    } else if (layout == PuzzleLayouts.Layout.PICTURE_IN_PICTURE && index > 0) {
      float radius = Math.min(r.width(), r.height()) * 0.1f;
      shape.addRoundRect(r, radius, radius, Path.Direction.CW);
    } else {
      shape.addRect(r, Path.Direction.CW);
    }
    return shape;
  }

  public static RectF scaledRect(
      PuzzleLayouts.Cell cell, int widthPx, int heightPx) {
    return new RectF(
        cell.left * widthPx,
        cell.top * heightPx,
        cell.right * widthPx,
        cell.bottom * heightPx);
  }

  public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public final void drawFrames(Canvas canvas, int widthPx, int heightPx) {
    if (layout == PuzzleLayouts.Layout.POLAROID) {
      for (PuzzleLayouts.Cell cell : cells) {
        RectF cellRect = scaledRect(cell, widthPx, heightPx);
        // Each card is a white rounded rect drawn over a translucent black copy shifted 0.8% right
        // and 1.2% down. The offset is undone before the white card is drawn.
        float radiusPx = Math.min(cellRect.width(), cellRect.height()) * 0.028f;
        paint.setColor(0x55000000); // drop shadow.
        cellRect.offset(widthPx * 0.008f, heightPx * 0.012f);
        canvas.drawRoundRect(cellRect, radiusPx, radiusPx, paint);
        cellRect.offset(-widthPx * 0.008f, -heightPx * 0.012f);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRoundRect(cellRect, radiusPx, radiusPx, paint);
      }
    } else if (layout == PuzzleLayouts.Layout.FILMSTRIP) {
      // The path is rebuilt only on first use or a size change, because it holds 33 subpaths per
      // row.
      if (filmPath == null
              || widthPx != cachedWidth
              || heightPx != cachedHeight) {
        filmPath = buildFilmPath(widthPx, heightPx);
        cachedWidth = widthPx;
        cachedHeight = heightPx;
      }
      paint.setColor(0xFF25252F); // dark gray.
      canvas.drawPath(filmPath, paint);
    }
  }

  /**
   * Translates to rect, paints the FILMSTRIP base and the frames, then fills each cell's shape
   * with no corner inset. POLAROID windows and PICTURE_IN_PICTURE cell 0 are dark, and all other
   * cells are light.
   */
  public void drawOn(Canvas canvas, Rect rect) {
    int count = canvas.save();
    canvas.translate(rect.left, rect.top);
    int widthPx = rect.width();
    int heightPx = rect.height();
    if (layout == PuzzleLayouts.Layout.FILMSTRIP) {
      paint.setColor(0xFFA5A5AD);
      canvas.drawRect(0, 0, widthPx, heightPx, paint);
    }
    drawFrames(canvas, widthPx, heightPx);
    for (int i = 0; i < cells.size(); i++) {
      paint.setColor(
          layout == PuzzleLayouts.Layout.POLAROID
                  || (layout == PuzzleLayouts.Layout.PICTURE_IN_PICTURE && i == 0)
              ? 0xFF737381 // dark gray
              : 0xFFF2F2F4); // light gray
      canvas.drawPath(cellPath(layout, i, scaledRect(cells.get(i), widthPx, heightPx),
                               0), paint);
    }
    canvas.restoreToCount(count);
  }

  /**
   * Wraps drawFrames as a one-frame drawable with duration 0 and loopCount 0. Each draw goes
   * through frameMatrix at the given pixel size and ignores the frame bitmap.
   */
  public BaseFrameDrawable frameRenderer(final Matrix frameMatrix,
                                               final int widthPx,
                                               final int heightPx) {
    return new BaseFrameDrawable() {
      {
        loopCount = 0;
        resourceType= MyDrawableResourceType.Bitmap;
        frameDurations.add(0);
      }

      @Override
      public void drawFrame(int index, float alpha, Bitmap frameBitmap, Canvas canvas) {
        int count = canvas.save();
        canvas.concat(frameMatrix);
        PuzzleDrawable.this.drawFrames(canvas, widthPx, heightPx);
        canvas.restoreToCount(count);
      }
    };
  }

  @Override
  public void draw(Canvas canvas) {
    Rect b = getBounds();
    int count = canvas.save();
    canvas.translate(b.left, b.top);
    drawFrames(canvas, b.width(), b.height());
    canvas.restoreToCount(count);
  }

  /**
   * The EVEN_ODD fill type makes each hole, which lies fully inside its row's band, cut through
   * the band instead of filling over it.
   */
  public final Path buildFilmPath(int widthPx, int heightPx) {
    final int holesPerFrame = 16;
    Path path = new Path();
    path.setFillType(Path.FillType.EVEN_ODD);
    // There is one row per filmRows(cell count), and each gets a band inset 2.5% horizontally and
    // 3.5% vertically.
    int rows = PuzzleLayouts.filmRows(cells.size());
    float frameHeight = (float)heightPx / rows;
    for (int i = 0; i < rows; i++) {
      float top = i * frameHeight;
      path.addRoundRect(widthPx * 0.025f, top + frameHeight * 0.035f,
                        widthPx * 0.975f, top + frameHeight * 0.965f, frameHeight * 0.02f,
                        frameHeight * 0.02f, Path.Direction.CW);
      for (int j = 0; j < holesPerFrame; j++) {
        // The 16 holes start at 6% of the width, 5.6% apart and 3.1% wide, so the last one ends at
        // 93.1%. k picks the upper or lower line of holes.
        float left = widthPx * (0.06f + j * 0.056f);
        for (int k = 0; k < 2; k++) {
          float holeTop = top + frameHeight * (k == 0 ? 0.078f : 0.863f);
          path.addRoundRect(left, holeTop, left + widthPx * 0.031f,
                            holeTop + frameHeight * 0.059f, frameHeight * 0.01f, frameHeight * 0.01f,
                            Path.Direction.CW);
        }
      }
    }
    return path;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public void setAlpha(int alpha) {
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
  }

}
