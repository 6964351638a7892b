/*
 * Holds the placement of one frame inside a holder and draws that frame onto bitmaps of any size.
 * The geometry constructor turns pixel bounds and a transform into values normalized by the
 * region's width and height. draw scales these back to the target bitmap, so one renderer fits any
 * output resolution. The frame itself is looked up lazily by id from the holder and then cached.
 */
package frame.range;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;

import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import model.CollectionElement;
import model.Frame;

public class FrameRenderer {

    public String id;
    public Frame workitem;
    public CollectionElement holder;

    /**
     * A frame-sized rectangle, offset so that its center sits at the origin.
     */
    public Rect pixelBounds;
    public Rect region;
    /**
     * pixelBounds divided by the region's width and height; computeRect scales it back up for a
     * given bitmap.
     */
    public RectF normalizedBounds = new RectF();

    public MatrixData matrixData;
    public MatrixData normalizedMatrix;

    public int alpha = 255;
    /**
     * The z-order is taken from a BaseFramesCollection2 holder. Other holders leave it at 0 and
     * leave alpha at 255.
     */
    public int layer;  //z-index
    public boolean hidden;
    /** Whether this renderer is the first of its group (drawn first, kept first). */
    public boolean first;
    public FrameRenderer(String id, CollectionElement holder) {
        this.id = id;
        this.holder = holder;
        if(holder instanceof BaseFramesCollection2) {
            BaseFramesCollection2 framesCollectionHolder = (BaseFramesCollection2) holder;
            alpha = framesCollectionHolder.getAlpha();
            layer = framesCollectionHolder.getZIndex();
        }
    }

    public FrameRenderer copyWith(CollectionElement holder) {
        FrameRenderer frameRenderer = new FrameRenderer(id, holder);
        // The Rects are copied through their copy constructors, so the new renderer's geometry can
        // change without affecting this one. The cached workitem is not carried over and is looked
        // up again.
        frameRenderer.pixelBounds = new Rect(pixelBounds);
        frameRenderer.matrixData = new MatrixData(matrixData);
        frameRenderer.region = new Rect(region);
        frameRenderer.normalizedBounds = new RectF(normalizedBounds);
        frameRenderer.normalizedMatrix = new MatrixData(normalizedMatrix);
        frameRenderer.alpha = alpha;
        frameRenderer.layer = layer;
        frameRenderer.hidden = hidden;
        return frameRenderer;
    }

    public FrameRenderer(Frame frame, CollectionElement holder, Rect region, FrameTransform frameTransform) {
        this(frame.getId(), holder);
        pixelBounds = new Rect(0, 0, frameTransform.size.width, frameTransform.size.height);
        matrixData = new MatrixData(frameTransform.matrixData);
        this.region = region;
        // The region's origin is subtracted, so the translation is measured from the region's
        // top-left corner.
        matrixData.translatex -= region.left;
        matrixData.translatey -= region.top;

        //将中间点移动到中心点
        int centerx = pixelBounds.centerX();
        int centery = pixelBounds.centerY();
        // Adding the half-size moves the translation to the frame's center, which matches
        // pixelBounds being centered below.
        matrixData.translatex += centerx;
        matrixData.translatey += centery;

        //默认的位移尺寸是基于原始图片大小
        //这里准备一个对应到相对于容器的matrix
        normalizedMatrix = new MatrixData(matrixData);
        normalizedMatrix.translatex = matrixData.translatex / region.width();
        normalizedMatrix.translatey = matrixData.translatey / region.height();

        // Example: a 40x60 frame gives bounds (0,0,40,60) and center (20,30), which offset to
        // (-20,-30,20,30). In a 100x200 region these normalize to (-0.2,-0.15,0.2,0.15).
        pixelBounds.offset(-centerx, -centery);
        normalizedBounds.left = (float)pixelBounds.left / region.width();
        normalizedBounds.top = (float)pixelBounds.top / region.height();
        normalizedBounds.right = (float)pixelBounds.right / region.width();
        normalizedBounds.bottom = (float)pixelBounds.bottom / region.height();
    }

    /**
     * Example: normalized bounds (-0.2,-0.15,0.2,0.15) on a 500x400 bitmap give the rect
     * (-100,-60,100,60).
     */
    public Rect computeRect(int bitmapWidth, int bitmapHeight) {
        Rect pixelRect = new Rect(
                Math.round(normalizedBounds.left * bitmapWidth)
                , Math.round(normalizedBounds.top * bitmapHeight)
                , Math.round(normalizedBounds.right * bitmapWidth)
                , Math.round(normalizedBounds.bottom * bitmapHeight));
        // If rounding collapses a side to zero, the whole bitmap is used instead of a zero-size
        // rect.
        if(pixelRect.width() == 0 || pixelRect.height() == 0) {
            //这里将尺寸全部纳进去
            pixelRect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
        return pixelRect;
    }

    public int getLayer() {
        return layer;
    }

    public Frame getWorkitem() {
        // A failed lookup is not cached, so a null result is tried again on the next call.
        if(workitem != null) {
            return workitem;
        }
        return workitem = holder.findFrameById(id);
    }

    public void draw(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = normalizedMatrix.getMatrix(new MySize(w, h));
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(matrix);
        Rect pixelsRect = computeRect(w, h);

        // This stays -1 unless a layer is saved, so the finally block only restores what was
        // actually pushed.
        int saveLayerAlpha = -1;
        Frame frame = getWorkitem();
        if (frame != null) {
            try {
                // A hidden renderer is treated as fully transparent and is skipped.
                int canvasAlpha = hidden ? 0 : alpha;
                // Zero alpha returns before drawing. Full alpha draws directly, and only partial
                // alpha goes through an offscreen layer.
                if (canvasAlpha == 0) {
                    return;
                } else if (canvasAlpha != 255) {
                    saveLayerAlpha = canvas.saveLayerAlpha(null, canvasAlpha);
                }

                frame.drawFresh(canvas, bitmap, pixelsRect, matrix);
            } finally {
                if (saveLayerAlpha >= 0) {
                    canvas.restoreToCount(saveLayerAlpha);
                }
            }
        }
    }

    public boolean isSame(FrameRenderer renderer) {
        if(renderer == null) {
            return false;
        }
        // Renderers match on holder equality and frame id together; the same id under another
        // holder does not match.
        return renderer.holder.equals(holder) && TextUtils.equals(id, renderer.id);
    }
}
