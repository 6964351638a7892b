/*
 * Erases and paints over an image using recorded draw paths, kept as an undo/redo pair of lists.
 * When the aspect ratios differ, apply first letterboxes the image to width×height. It then
 * renders every path into a pen mask and a background mask, scaled by the image width. The image
 * is drawn into an offscreen layer, the pen mask is drawn on top, and the background mask cuts
 * alpha away with DST_OUT. Undo, redo and refresh hand the current path list to the eraser view,
 * so its display follows the same lists.
 */
package app.frame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.DrawPath;
import com.elrirel.utils.BitmapUtils;

import java.util.ArrayList;

import layout.maker.MyEraserView;

import model.CollectionElement;
import model.Frame;
import model.FrameAction;

public class EraseFrame implements FrameAction {
    public Canvas penCanvas = null;
    public Canvas bgCanvas = null;
    /**
     * View that undo, redo, refreshDrawPaths and clearDrawPaths push the path list to.
     */
    public MyEraserView eraserView;

    public EraseFrame(MyEraserView eraserView, int width, int height) {
        this.eraserView = eraserView;
        this.width = width;
        this.height = height;
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    public Paint paint = new Paint();

    public void addPath(DrawPath path) {
        paths.add(path);
    }

    /**
     * Paths are drawn in order by apply. Undo moves the last one to undonePaths and redo moves it
     * back; addPath leaves undonePaths as it is.
     */
    public ArrayList<DrawPath> paths = new ArrayList<DrawPath>();
    public ArrayList<DrawPath> undonePaths = new ArrayList<DrawPath>();

    /**
     * @return 该操作的名称
     */
    @Override
    public String getName() {
        return "Erase";
    }

    @Override
    public EraseFrame clone() {
        // ArrayList.clone copies the lists but not their entries, so the copy shares its DrawPath
        // objects and its eraser view with this one.
        EraseFrame newFrameAction =  new EraseFrame(eraserView, width, height);
        newFrameAction.paths = (ArrayList<DrawPath>) paths.clone();
        newFrameAction.undonePaths = (ArrayList<DrawPath>) undonePaths.clone();
        return newFrameAction;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    public int width;
    public int height;

    @Override
    public Bitmap apply(CollectionElement element, Bitmap bitmap, Frame frame) {
        if (bitmap == null) return bitmap;
        Bitmap targetWithCenter = bitmap;
        // Ratios within 1e-4 count as equal. For a 1000×500 target and an 800×800 image they
        // differ (2.0 against 1.0). If fitInside returns 500×500, the image is drawn into the rect
        // (250, 0, 750, 500) of a blank 1000×500 bitmap.
        if (Math.abs((float) width / height - (float) bitmap.getWidth() / bitmap.getHeight()) > 1e-4) {
            targetWithCenter = Bitmap.createBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            MySize scaleSize = BitmapUtils.fitInside(new MySize(bitmap.getWidth(), bitmap.getHeight()), width, height);
            Rect scaledBitmapDstRect = new Rect();
            scaledBitmapDstRect.left = (width - scaleSize.width) / 2;
            scaledBitmapDstRect.top = (height - scaleSize.height) / 2;
            scaledBitmapDstRect.right = (width - scaleSize.width) / 2 + scaleSize.width;
            scaledBitmapDstRect.bottom = (height - scaleSize.height) / 2 + scaleSize.height;

            Canvas canvas = new Canvas(targetWithCenter);
            canvas.drawBitmap(bitmap, null, scaledBitmapDstRect, null);
            // From here on the letterboxed bitmap is the image, so the result and the masks take
            // the target size.
            bitmap = targetWithCenter;
        }
        Bitmap rst = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (paths.size() < 5) {
            Log.d("", "");
        }
        Bitmap penBitmap = Bitmap.createBitmap(rst);
        Bitmap bgBitmap = Bitmap.createBitmap(rst);
        drawAllPaths(new Canvas(penBitmap), new Canvas(bgBitmap), bitmap.getWidth());
        Canvas canvas = new Canvas(rst);
        int saveLayerFlags = Canvas.ALL_SAVE_FLAG;
        // The offscreen layer confines DST_OUT to the image and the pen strokes; restoring it
        // composites the outcome into the blank result.
        int layer = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint, saveLayerFlags);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        Bitmap maskPenBitmap = BitmapUtils.scaleFit(penBitmap, bitmap.getWidth(), bitmap.getHeight());
        Bitmap maskBackgroundBitmap = BitmapUtils.scaleFit(bgBitmap, bitmap.getWidth(), bitmap.getHeight());
        Paint paint2 = new Paint();
        canvas.drawBitmap(maskPenBitmap, 0, 0, null);
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // DST_OUT keeps the layer only where the background mask is transparent, so background
        // strokes remove image and pen pixels alike.
        canvas.drawBitmap(maskBackgroundBitmap, 0, 0, paint2);
        paint2.setXfermode(null);
        canvas.restoreToCount(layer);
        canvas.save();
        return rst;
    }

    @Override
    public boolean changesSize() {
        return false;
    }

    @Override
    public MySize getOutputSize(MySize originSize) {
        return originSize;
    }

    /**
     * PEN_ERASER strokes go on both masks, BG_PEN_NORMAL strokes only on the background mask, and
     * every other status only on the pen mask.
     */
    public void drawByStatus(Path path, MyEraserView.DrawStatus drawStatus, Paint paint, Canvas penCanvas, Canvas bgCanvas) {
        if (drawStatus == MyEraserView.DrawStatus.PEN_ERASER) {
            bgCanvas.drawPath(path, paint);
            penCanvas.drawPath(path, paint);
        } else if (drawStatus == MyEraserView.DrawStatus.BG_PEN_NORMAL) {
            bgCanvas.drawPath(path, paint);
        } else {
            penCanvas.drawPath(path, paint);
        }
    }

    /**
     * Path points and stroke width are multiplied by minWidthOrHeight on both axes. Apply passes
     * the image width, so with width 1000 a stored point (0.5, 0.25) lands at (500, 250) and a
     * 0.02 stroke becomes 20 pixels.
     */
    public void drawAllPaths(Canvas penCanvas, Canvas bgCanvas, int minWidthOrHeight) {
        for (DrawPath drawPath : paths) {
            if (paths.size() < 5) {
                Log.d("", "");
            }
            // A path that fails to copy or draw is skipped, and the rest still render.
            try {
                Path path = new Path();
                Matrix matrix = new Matrix();
                matrix.postScale(minWidthOrHeight, minWidthOrHeight);
                path.addPath(drawPath.mPath,matrix);

                Paint newPaint = new Paint(drawPath.mPaint);
                newPaint.setStrokeWidth(drawPath.mPaint.getStrokeWidth()*minWidthOrHeight);
                drawByStatus(path, drawPath.mDrawStatus, newPaint, penCanvas, bgCanvas);
            } catch (Exception e) {
                Log.d("|", "");
            }

        }
    }

    public ArrayList<DrawPath> getPaths() {
        return paths;
    }

    /**
     * Only clears the view's paths; paths and undonePaths keep their contents.
     */
    public void clearDrawPaths() {
        eraserView.setNormalizationDrawPaths(null);
    }

    public void redo() {
        if (undonePaths.size() > 0) {
            DrawPath path = undonePaths.remove(undonePaths.size() - 1);
            paths.add(path);
        }
        eraserView.setNormalizationDrawPaths(paths);
    }

    public void refreshDrawPaths() {
        eraserView.setNormalizationDrawPaths(paths);
    }

    public void undo() {
        if (paths.size() > 0) {
            DrawPath path = paths.remove(paths.size() - 1);
            undonePaths.add(path);
        }
        eraserView.setNormalizationDrawPaths(paths);
    }
}
