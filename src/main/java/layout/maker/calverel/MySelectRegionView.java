/*
 * Lets the user build a selection mask over a frame, then shows it or saves it. Touches are
 * turned, according to the current mode, into tool layers of the frame's DrawManager, each added
 * with an undo entry. onDraw flattens those layers through exportMask and shows either the mask or
 * the foreground cut through it. A LoadState carries a frame's layers and undo history between
 * restoreState and buildLoadState. restoreState must come first: until it sets the state, every
 * touch is refused and nothing is drawn. Saved masks are cut to their opaque bounds and written as
 * a PNG plus a MASK_SPACE rectangle, then drawn back into place when loaded.
 */
package layout.maker.calverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elrirel.data.MyRectangle;
import com.elrirel.data.MySize;
import com.elrirel.data.compositor_entity.BitmapRectfItem;
import com.elrirel.data.compositor_entity.ForegroundGPUData;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import app.calverel.shape.BitmapRegionTool;
import app.calverel.shape.BrushTool;
import app.calverel.shape.EraserTool;
import app.calverel.shape.LassoSelectTool;
import app.calverel.shape.OvalSelectionTool;
import app.calverel.shape.RectSelectTool;
import app.lorrelin.GifFrameCache;
import app.mask.FrameInfo;
import filter.GpuFilter;
import store.GpuDataStore;

/**
 * The region editor over the displayed frame: the user draws a mask (shapes, free lasso, brush,
 * eraser, magic wand) as layers of a DrawManager; the foreground image is shown through that mask,
 * can be moved and colour-adjusted, and the mask of each frame is saved to and loaded from a
 * folder (region rect as JSON, mask as PNG). Regions on disk are kept in a MASK_SPACE x MASK_SPACE
 * space so they scale to any image size.
 */
public class MySelectRegionView extends View {
    /**
     * The shape that a stroke starts in MODE_SHAPE or MODE_EDIT; Free gives a lasso.
     */
    public enum eSelectSharpType { Rectangle, Circle, Free }

    /**
     * Called after every finger lift or cancel in a drawing mode, once the stroke has been closed
     * off.
     */
    public interface TouchUpListener {
        void onTouchUp();
    }

    public interface ZoomCallback {
        /** A magnified view of the area under the finger, at view point (eventx, eventy). */
        void onMaskUpdate(Bitmap region, int eventx, int eventy);

        /** Copies the frame's pixels inside rect (view coordinates) into dest, scaled to subx x suby. */
        void onRegionDraw(RectF rect, Bitmap dest, int subx, int suby);

        /** The displayed frame, for the magic wand. */
        Bitmap getMaskBitmap();
    }

    /** The mask state of one frame. */
    public static class LoadState {
        public int frameIndex;
        /**
         * Kept in the state rather than the view, so a frame's layers outlive switching frames;
         * restoreState builds a new one only when this is null.
         */
        public DrawManager drawManager;
        public MyUndoManager undoManager;
        /** Whether the mask has anything selected. */
        public boolean valid;
    }

    /** The side of the square space that saved regions are expressed in. */
    public static final int MASK_SPACE = 10000;
    public static final int transparentColor = Color.argb(120, 255, 255, 255);
    /**
     * The starting value of bkColor; its alpha below 255 lets the frame show through the mask.
     */
    public static final int maskColor = Color.argb(110, 226, 97, 102);
    /** Side in pixels of the magnified preview. */
    public static int maskSize = 240;
    /**
     * Static, so the colour is shared by every instance; tools read it when startStroke creates
     * them.
     */
    private static int bkColor = maskColor;

    /**
     * mode decides what a touch does. MODE_IDLE and MODE_PREVIEW take no touches, and only
     * MODE_MASKVIEW and MODE_PREVIEW draw the foreground.
     */
    private static final int MODE_IDLE = 0, MODE_SHAPE = 1, MODE_ERASE = 2, MODE_RECOVER = 3, MODE_MAGIC = 4,
            MODE_EDIT = 5, MODE_MASKVIEW = 6, MODE_PREVIEW = 7;

    /**
     * When set, rectangle and oval drags are forced to a square through squareCorner.
     */
    public boolean keepAspect;
    /**
     * restoreState replaces this with the object stored for its key, so later changes made through
     * it reach that stored entry.
     */
    public ForegroundGPUData gpuData = new ForegroundGPUData();

    private int mode = MODE_SHAPE;
    /**
     * The mode that onTouchIdle returns to after reinit; -1 means there is none.
     */
    private int suspendedMode = -1;
    private eSelectSharpType shapeType = eSelectSharpType.Free;
    private LoadState state;
    private MySize displaySize;
    /**
     * src scaled to displaySize, so its pixels line up one to one with the mask pixels.
     */
    private Bitmap source;
    /**
     * source with gpuData applied, or null so that foregroundSource uses source as it is.
     */
    private Bitmap adjustedSource;
    /**
     * The offset of the foreground in view pixels, built up by drags in MODE_MASKVIEW.
     */
    private float foregroundX, foregroundY;
    /**
     * Stroke widths given to the brush (recover) and the eraser.
     */
    private int recoverSize = 20, eraseSize = 20;
    /**
     * Wand tolerances as a percentage of 255 per channel; floodSelect scales them, so 20 becomes
     * 51.
     */
    private int lowDiff = 20, highDiff = 20;
    private TouchUpListener touchUpListener;
    private ZoomCallback zoomCallback;

    /**
     * The layer that the current stroke extends; it is null between strokes and in wand mode, so
     * moves then do nothing.
     */
    private DrawManager.LayerContent drawing;
    /**
     * True when the down event of this gesture was taken by an existing layer in MODE_EDIT, so the
     * rest of the gesture goes to the layers as well.
     */
    private boolean routedToLayer;
    /**
     * The previous touch point, used for the drag deltas of the foreground.
     */
    private float lastX, lastY;

    public MySelectRegionView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMyTouchUpListener(TouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setZoomCallback(ZoomCallback callback) {
        zoomCallback = callback;
    }

    public static int getBkColor() {
        return bkColor;
    }

    /** The colour the mask is shown in; the mask is redrawn in it. */
    public void setBkColor(int color) {
        // The field is static, so every view of this class takes the new colour; invalidate
        // repaints only this one.
        bkColor = color;
        invalidate();
    }

    // ---- state ----

    /**
     * Shows the frame of state: its layers and undo history (fresh when it has none, with the mask
     * saved in dir loaded as a first layer), src as the foreground, and the colour adjustments saved
     * for key in GpuDataStore.
     */
    public void restoreState(LoadState state, String dir, MySize displaySize, Bitmap src, String key) {
        this.displaySize = displaySize;
        // With no key nothing is looked up, and the adjustments start fresh.
        ForegroundGPUData kept = key == null ? null : GpuDataStore.getMap().get(key);
        gpuData = kept != null ? kept : new ForegroundGPUData();
        // Scaled to the display size so that drawForeground can lay it pixel for pixel under the
        // mask.
        this.source = src == null || displaySize == null ? src : Bitmap.createScaledBitmap(src, displaySize.width, displaySize.height, true);
        // The filter runs only for stored adjustments that differ from the initial state;
        // otherwise foregroundSource falls back to the scaled source.
        this.adjustedSource = kept != null && !kept.isInitialstate() && source != null ? GpuFilter.apply(getContext(), gpuData, source) : null;
        // A new frame starts with the foreground unmoved.
        foregroundX = foregroundY = 0;
        this.state = state;
        if (state.undoManager == null) {
            state.undoManager = new MyUndoManager();
        }
        // An existing manager is reused, so edits still in memory win over the file on disk; the
        // saved mask is read only the first time a frame is shown.
        if (state.drawManager == null) {
            state.drawManager = new DrawManager((DrawManager) null);
            if (displaySize != null) {
                state.drawManager.setBound(new Rect(0, 0, displaySize.width, displaySize.height));
            }
            // displaySize was set above, which must happen before this call because loadMaskBitmap
            // sizes the mask by getBoundWidth and getBoundHeight.
            Bitmap saved = loadMaskBitmap(dir, state.frameIndex);
            if (saved != null) {
                // Added straight to the manager rather than through addLayerUndoable, so the
                // loaded mask has no undo entry.
                state.drawManager.addLayer(new BitmapRegionTool(new Rect(0, 0, getBoundWidth(), getBoundHeight()), saved, this, state.undoManager));
                state.valid = true;
            }
        }
        // Drops any stroke of the previous frame, so a later move cannot extend it.
        drawing = null;
        invalidate();
    }

    public MyUndoManager getCurrentUndoManager() {
        return state == null ? null : state.undoManager;
    }

    public int getDrawManagerActionSize() {
        return state == null || state.drawManager == null ? 0 : state.drawManager.getLayers().size();
    }

    public ForegroundGPUData getGpuData() {
        return gpuData;
    }

    // ---- modes ----

    public void startSharpMode(eSelectSharpType type) {
        shapeType = type;
        setMode(MODE_SHAPE);
    }

    public void startEraseMode() {
        setMode(MODE_ERASE);
    }

    public void startRecoverMode() {
        setMode(MODE_RECOVER);
    }

    /** The magic wand: a tap selects the area of similar colour around it. */
    public void startMoveMode() {
        setMode(MODE_MAGIC);
    }

    /** Drawn shapes can be dragged; a touch outside them draws a new one. */
    public void startEditMode() {
        setMode(MODE_EDIT);
    }

    /** Shows the foreground through the mask; dragging moves the foreground. */
    public void startMaskView() {
        setMode(MODE_MASKVIEW);
        // Applies gpuData again, so the foreground this mode draws reflects the current
        // adjustments.
        padToEven(0);
    }

    /** Shows the foreground through the mask without taking touches. */
    public void startPreview() {
        setMode(MODE_PREVIEW);
        padToEven(0);
    }

    /** Stops taking touches (the current stroke ends) until onTouchIdle. */
    public void reinit() {
        drawing = null;
        // Only a real mode is remembered, so a second reinit cannot overwrite the suspended mode
        // with MODE_IDLE.
        if (mode != MODE_IDLE) {
            suspendedMode = mode;
        }
        mode = MODE_IDLE;
    }

    /** Takes touches again in the mode that reinit suspended. */
    public void onTouchIdle() {
        // Acts only while the view is still idle from reinit; a mode chosen through setMode in
        // between stays. The suspended mode is dropped either way.
        if (mode == MODE_IDLE && suspendedMode >= 0) {
            mode = suspendedMode;
        }
        suspendedMode = -1;
    }

    private void setMode(int newMode) {
        // Ends the current stroke and forgets any suspended mode, so onTouchIdle cannot bring back
        // the old one.
        drawing = null;
        suspendedMode = -1;
        mode = newMode;
        invalidate();
    }

    public int getCurrentRecoverSize() {
        return recoverSize;
    }

    public void setCurrentRecoverSize(int size) {
        recoverSize = size;
    }

    public int getCurrentEraseSize() {
        return eraseSize;
    }

    public void setCurrentEraseSize(int size) {
        eraseSize = size;
    }

    public int getmLowdiffForFloodfill() {
        return lowDiff;
    }

    /** The magic wand's colour tolerance below and above the tapped colour; a negative high takes low. */
    public void setLowAndHighDiffForFloodFill(int low, int high) {
        lowDiff = low;
        // For example, (15, -1) gives 15 below and 15 above the tapped colour.
        highDiff = high < 0 ? low : high;
    }

    // ---- foreground ----

    /** Applies the colour adjustments (of any kind) to the foreground again and redraws. */
    public void padToEven(int foregroundIndex) {
        // Recomputed from source each time, so adjustments never stack; with no source the
        // foreground stays null.
        adjustedSource = source == null ? null : GpuFilter.apply(getContext(), gpuData, source);
        invalidate();
    }

    /** Drops the colour adjustments and the move of the foreground. */
    public void resetEdits() {
        // Clears the values inside the shared gpuData object rather than replacing it, so any
        // stored entry that holds it is reset too.
        gpuData.reset();
        foregroundX = foregroundY = 0;
        padToEven(0);
    }

    /**
     * The foreground inside the mask, cut to the mask's bounds and put in the frame cache under a
     * new key, with its rect in MASK_SPACE; null when nothing is selected.
     */
    public BitmapRectfItem getIntersectBimap() {
        // exportMask works at display size, so the bounds found here are in display pixels.
        Bitmap mask = exportMask();
        Rect bounds = mask == null ? null : opaqueBounds(mask);
        if (bounds == null || foregroundSource() == null) {
            return null;
        }
        // The foreground is composed at full mask size first and cut afterwards, so the drag
        // offset and the mask edges stay exactly where they are shown.
        Bitmap composite = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        drawForeground(new Canvas(composite), mask);
        Bitmap cut = Bitmap.createBitmap(composite, bounds.left, bounds.top, bounds.width(), bounds.height());
        // A fresh random token is made on every call, so each result is cached under its own key,
        // and the returned item carries that key.
        String key = Md5Utils.randomMd5Token();
        GifFrameCache.getInstance().saveFrameSized(key, 0L, cut, false, false);
        return new BitmapRectfItem(key, toMaskSpace(bounds));
    }

    /** The selected area's bounds in MASK_SPACE, or null when nothing is selected. */
    public MyRectangle getLocationInfo() {
        Bitmap mask = exportMask();
        Rect bounds = mask == null ? null : opaqueBounds(mask);
        return bounds == null ? null : toMaskSpace(bounds);
    }

    // ---- saved masks ----

    public static String posPath(String dir, int index) {
        return new File(dir, "region_" + index + ".json").getPath();
    }

    public static String maskPath(String dir, int index) {
        return new File(dir, "mask_" + index + ".png").getPath();
    }

    public static String getRegionJsonPath(String dir, int index) {
        return posPath(dir, index);
    }

    public static String getMaskImagePath(String dir, int index) {
        return maskPath(dir, index);
    }

    public static boolean hasSavedMask(int index, String dir) {
        // Both files must be readable; a frame with only one of them counts as unsaved.
        return !TextUtils.isEmpty(dir) && FileUtils.isReadableFile(posPath(dir, index)) && FileUtils.isReadableFile(maskPath(dir, index));
    }

    /** A rect in MASK_SPACE scaled to an image of width x height. */
    public static MyRectangle scaleRectToImage(MyRectangle region, int width, int height) {
        // For example, a region x of 2500 on an image 720 wide gives sx 0.072, so x becomes 180.
        float sx = width / (float) MASK_SPACE, sy = height / (float) MASK_SPACE;
        return new MyRectangle(region.x * sx, region.y * sy, region.w * sx, region.h * sy);
    }

    /**
     * Saves the current frame's mask in dir (its region and, cut to it, the mask image) and returns
     * its state; valid tells whether anything is selected.
     */
    public LoadState buildLoadState(String dir) {
        LoadState ret = new LoadState();
        // Without a shown frame, an empty state is returned: frameIndex 0, no managers and valid
        // false.
        if (state == null) {
            return ret;
        }
        ret.frameIndex = state.frameIndex;
        // These are the same manager and undo objects as the view holds, so the returned state
        // keeps sharing later edits with the view.
        ret.drawManager = state.drawManager;
        ret.undoManager = state.undoManager;
        Bitmap mask = exportMask();
        Rect bounds = mask == null ? null : opaqueBounds(mask);
        ret.valid = bounds != null;
        state.valid = ret.valid;
        // The old files are deleted first, so a frame that is now empty leaves nothing on disk and
        // hasSavedMask turns false for it.
        new File(posPath(dir, state.frameIndex)).delete();
        new File(maskPath(dir, state.frameIndex)).delete();
        if (bounds != null) {
            try {
                new File(dir).mkdirs();
                // Only the opaque bounds are written; the JSON rect records where to put them
                // back.
                Bitmap cut = Bitmap.createBitmap(mask, bounds.left, bounds.top, bounds.width(), bounds.height());
                try (FileOutputStream out = new FileOutputStream(maskPath(dir, state.frameIndex))) {
                    // PNG keeps the mask's alpha, which opaqueBounds and the DST_IN cut rely on.
                    cut.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                FileUtils.writeStringToFile(posPath(dir, state.frameIndex), new Gson().toJson(toMaskSpace(bounds)));
            } catch (Exception e) {
                // Any write error makes the returned state report nothing selected, while
                // state.valid keeps the value set above.
                ret.valid = false;
            }
        }
        return ret;
    }

    /**
     * The saved region of frame index in dir, its mask image path set; the region is scaled to
     * width x height when both are positive, else left in MASK_SPACE with needsScale set. Null
     * when none is saved.
     */
    public FrameInfo loadMaskRect(String dir, int index, int width, int height) {
        if (!hasSavedMask(index, dir)) {
            return null;
        }
        // Gson gives null for empty text, which is then treated as having no saved region.
        MyRectangle region = new Gson().fromJson(FileUtils.readFileText(posPath(dir, index), "UTF-8"), MyRectangle.class);
        if (region == null) {
            return null;
        }
        FrameInfo info = new FrameInfo();
        info.frameIndex = index;
        info.isMask = true;
        info.maskPath = maskPath(dir, index);
        // Before layout the sizes can be zero; the region is then left in MASK_SPACE and
        // needsScale tells the caller to scale it.
        if (width > 0 && height > 0) {
            info.region = scaleRectToImage(region, width, height);
        } else {
            info.region = region;
            info.needsScale = true;
        }
        return info;
    }

    public void loadThumbnail(String dir, int index, ImageView imageView) {
        // A null bitmap clears the image view when nothing is saved.
        Bitmap mask = hasSavedMask(index, dir) ? BitmapFactory.decodeFile(maskPath(dir, index)) : null;
        imageView.setImageBitmap(mask);
    }

    /** Adds the mask saved for frame index as a new layer of the current frame (undoable). */
    public void restoreMask(int index, String dir) {
        Bitmap mask = loadMaskBitmap(dir, index);
        if (mask == null || state == null) {
            return;
        }
        // Sized to the whole bound, like the full-size mask from loadMaskBitmap that it wraps.
        BitmapRegionTool tool = new BitmapRegionTool(new Rect(0, 0, getBoundWidth(), getBoundHeight()), mask, this, state.undoManager);
        // Unlike the layer that restoreState loads, this one can be undone.
        addLayerUndoable(tool);
        invalidate();
    }

    private Bitmap loadMaskBitmap(String dir, int index) {
        // Passing the bound sizes means the region comes back already scaled from MASK_SPACE to
        // display pixels.
        FrameInfo info = loadMaskRect(dir, index, getBoundWidth(), getBoundHeight());
        if (info == null || getBoundWidth() <= 0 || getBoundHeight() <= 0) {
            return null;
        }
        Bitmap cut = BitmapFactory.decodeFile(info.maskPath);
        if (cut == null) {
            return null;
        }
        Bitmap full = Bitmap.createBitmap(getBoundWidth(), getBoundHeight(), Bitmap.Config.ARGB_8888);
        // The cut mask is stretched into its region, which reverses the crop made in
        // buildLoadState: a region with x 1000 and w 5000 on a bound 500 wide lands at 50 with
        // width 250.
        new Canvas(full).drawBitmap(cut, null, info.region.toRectF(), new Paint(Paint.FILTER_BITMAP_FLAG));
        return full;
    }

    // ---- drawing ----

    /** Redraws the part of the view that a layer changed. */
    public void redrawAndInvalidate(Rect rect) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layers are flattened again on every draw.
        Bitmap mask = exportMask();
        if (mask == null) {
            return;
        }
        if (mode == MODE_MASKVIEW || mode == MODE_PREVIEW) {
            drawForeground(canvas, mask);
        } else {
            // Other modes show the mask itself, in the mask colour, over whatever lies behind the
            // view.
            canvas.drawBitmap(mask, 0, 0, null);
        }
    }

    /** The mask of the current layers in the mask colour, or null before a frame is shown. */
    private Bitmap exportMask() {
        // A shown frame with a bound set and a positive size is needed; without them there is
        // nothing to draw or measure.
        if (state == null || state.drawManager == null || state.drawManager.getBound() == null
                || getBoundWidth() <= 0 || getBoundHeight() <= 0) {
            return null;
        }
        if (state.drawManager.isEmpty()) {
            // An empty manager gives a fully transparent bitmap, which opaqueBounds reads as
            // nothing selected.
            return Bitmap.createBitmap(getBoundWidth(), getBoundHeight(), Bitmap.Config.ARGB_8888);
        }
        return state.drawManager.exportBitmap(null);
    }

    private Bitmap foregroundSource() {
        return adjustedSource != null ? adjustedSource : source;
    }

    /** The (moved, adjusted) foreground kept where the mask is, at the adjustments' opacity. */
    private void drawForeground(Canvas canvas, Bitmap mask) {
        Bitmap fg = foregroundSource();
        if (fg == null) {
            return;
        }
        // The layer is the size of the mask, so the foreground's own size does not matter, and
        // parts dragged past the edges are clipped.
        Bitmap layer = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(layer);
        c.drawBitmap(fg, foregroundX, foregroundY, new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint in = new Paint();
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // The mask colour is translucent, so a copy is made with every drawn pixel turned opaque
        // black. DST_IN uses only this alpha, so the foreground shows at full strength inside the
        // mask and is removed outside it.
        Bitmap opaqueMask = mask.copy(Bitmap.Config.ARGB_8888, true);
        nativeClearDupDraw(opaqueMask, 0, 0, opaqueMask.getWidth(), opaqueMask.getHeight(), true, 0, 0, 0, 255);
        c.drawBitmap(opaqueMask, 0, 0, in);
        Paint alpha = new Paint();
        // The opacity from the adjustments is applied once to the whole cut.
        alpha.setAlpha(gpuData.getAlphaCount());
        canvas.drawBitmap(layer, 0, 0, alpha);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on a down event means the rest of that gesture is not delivered here.
        if (state == null || mode == MODE_IDLE || mode == MODE_PREVIEW || state.drawManager.getBound() == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        int action = event.getActionMasked();
        if (mode == MODE_MASKVIEW) {
            if (action == MotionEvent.ACTION_MOVE) {
                // The delta is taken from the previous event. lastX and lastY are updated on every
                // action, including down, so the first move is measured from where the finger went
                // down.
                foregroundX += x - lastX;
                foregroundY += y - lastY;
                invalidate();
            }
            lastX = x;
            lastY = y;
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // In MODE_EDIT, existing layers get the touch first; a new shape starts only when none
            // of them takes it.
            routedToLayer = mode == MODE_EDIT && state.drawManager.dispatchTouchEvent(event);
            if (!routedToLayer) {
                startStroke(x, y);
            }
        } else if (routedToLayer) {
            state.drawManager.dispatchTouchEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            continueStroke(x, y);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A lasso drawn by this gesture gets refitCurves once, when the finger lifts or the
            // gesture is cancelled.
            if (!routedToLayer && drawing instanceof LassoSelectTool) {
                ((LassoSelectTool) drawing).refitCurves();
            }
            drawing = null;
            routedToLayer = false;
            if (zoomCallback != null) {
                // A null bitmap tells the callback that there is no magnified view at the moment.
                zoomCallback.onMaskUpdate(null, (int) x, (int) y);
            }
            if (touchUpListener != null) {
                touchUpListener.onTouchUp();
            }
        } else {
            // Down and move events refresh the magnifier, even when the gesture is routed to a
            // layer.
            showZoom((int) x, (int) y);
        }
        invalidate();
        return true;
    }

    private void startStroke(float x, float y) {
        PointF pt = new PointF(x, y);
        MyUndoManager undo = state.undoManager;
        switch (mode) {
            case MODE_SHAPE:
            case MODE_EDIT:
                if (shapeType == eSelectSharpType.Rectangle) {
                    RectSelectTool rect = new RectSelectTool(this, bkColor, undo);
                    // The rectangle starts with zero size at the touch point, and moves then drag
                    // its corner away from the anchor.
                    rect.anchor = pt;
                    rect.corner = new PointF(x, y);
                    rect.previousCorner = rect.corner;
                    rect.rect = rect.computeRect();
                    drawing = rect;
                } else if (shapeType == eSelectSharpType.Circle) {
                    OvalSelectionTool oval = new OvalSelectionTool(this, bkColor, undo);
                    oval.paint.setColor(bkColor);
                    oval.setTopLeft(pt);
                    oval.setBottomRight(new PointF(x, y));
                    drawing = oval;
                } else {
                    LassoSelectTool lasso = new LassoSelectTool(this, bkColor, undo);
                    // The lasso keeps both the raw points and a path that starts at the first one;
                    // moves extend both.
                    lasso.points.add(pt);
                    lasso.path.moveTo(x, y);
                    drawing = lasso;
                }
                break;
            case MODE_ERASE: {
                EraserTool eraser = new EraserTool(getContext(), null);
                eraser.setStrokeWidth(eraseSize);
                eraser.addPoint(pt);
                drawing = eraser;
                break;
            }
            case MODE_RECOVER: {
                BrushTool brush = new BrushTool(getContext(), bkColor, undo);
                brush.setStrokeWidth(recoverSize);
                brush.addPoint(pt);
                drawing = brush;
                break;
            }
            // The wand does all its work on down; drawing stays null, so the moves and the lift
            // that follow add nothing.
            case MODE_MAGIC:
                drawing = null;
                Bitmap region = floodSelect((int) x, (int) y);
                if (region != null) {
                    // The rect covers the whole region bitmap, which floodSelect made at bound
                    // size.
                    addLayerUndoable(new BitmapRegionTool(new Rect(0, 0, region.getWidth(), region.getHeight()), region, this, undo));
                }
                return;
            default:
                return;
        }
        // The layer is added at once, so the shape is drawn while it is still being dragged, and a
        // single undo removes the whole stroke.
        addLayerUndoable(drawing);
    }

    private void continueStroke(float x, float y) {
        if (drawing == null) {
            return;
        }
        PointF pt = new PointF(x, y);
        if (drawing instanceof RectSelectTool) {
            RectSelectTool rect = (RectSelectTool) drawing;
            rect.moveCorner(keepAspect ? squareCorner(rect.anchor, pt) : pt);
        } else if (drawing instanceof OvalSelectionTool) {
            OvalSelectionTool oval = (OvalSelectionTool) drawing;
            oval.setBottomRight(keepAspect ? squareCorner(oval.topLeft, pt) : pt);
        } else if (drawing instanceof LassoSelectTool) {
            LassoSelectTool lasso = (LassoSelectTool) drawing;
            lasso.points.add(pt);
            lasso.path.lineTo(x, y);
            // The bounds are recomputed after every point, so they always cover the whole path.
            lasso.bounds = lasso.computeBounds();
        } else if (drawing instanceof EraserTool) {
            ((EraserTool) drawing).addPoint(pt);
        } else if (drawing instanceof BrushTool) {
            ((BrushTool) drawing).addPoint(pt);
        }
    }

    private static PointF squareCorner(PointF anchor, PointF pt) {
        // The larger of the two spans sets both sides. Anchor (10,10) with point (40,25) gives
        // side 30 and corner (40,40); point (0,30) gives side 20 and corner (-10,30). A span of
        // zero on one axis keeps that coordinate at the anchor.
        float side = Math.max(Math.abs(pt.x - anchor.x), Math.abs(pt.y - anchor.y));
        return new PointF(anchor.x + Math.signum(pt.x - anchor.x) * side, anchor.y + Math.signum(pt.y - anchor.y) * side);
    }

    /** Adds a layer to the current frame and records it, so undo takes it off and redo puts it back. */
    private void addLayerUndoable(final DrawManager.LayerContent content) {
        // manager is captured, so undo and redo act on this frame's layers even after another
        // frame is shown.
        final DrawManager manager = state.drawManager;
        manager.addLayer(content);
        state.undoManager.add(new UserAction() {
            @Override
            public void perform() {
                manager.addLayer(content);
                invalidate();
            }

            @Override
            public void undo() {
                manager.removeLayer(content);
                invalidate();
            }
        });
    }

    /** A magnified square of the frame and mask around the touch, handed to the zoom callback. */
    private void showZoom(int x, int y) {
        if (zoomCallback == null) {
            return;
        }
        // The area reaches a quarter of maskSize each way, so a square of half maskSize is
        // stretched to maskSize pixels: with 240, an area of 120 pixels is shown at twice its
        // size.
        int half = maskSize / 4;
        Bitmap zoom = Bitmap.createBitmap(maskSize, maskSize, Bitmap.Config.ARGB_8888);
        RectF area = new RectF(x - half, y - half, x + half, y + half);
        // A copy of area is handed over, so the callback cannot change the rect used for the mask
        // below; the mask is then drawn over the frame from the same area so that both line up.
        zoomCallback.onRegionDraw(new RectF(area), zoom, maskSize, maskSize);
        Bitmap mask = exportMask();
        if (mask != null) {
            new Canvas(zoom).drawBitmap(mask, new Rect((int) area.left, (int) area.top, (int) area.right, (int) area.bottom),
                    new Rect(0, 0, maskSize, maskSize), null);
        }
        zoomCallback.onMaskUpdate(zoom, x, y);
    }

    /**
     * The magic wand: the 4-connected area around (x, y) of the displayed frame whose colour is
     * within the tolerance of the tapped one, as a bitmap of the mask colour; null when the frame
     * is not available or the point lies outside it.
     */
    private Bitmap floodSelect(int x, int y) {
        Bitmap frame = zoomCallback == null ? null : zoomCallback.getMaskBitmap();
        int w = getBoundWidth(), h = getBoundHeight();
        if (frame == null || x < 0 || y < 0 || x >= w || y >= h) {
            return null;
        }
        // The frame is scaled to the bound size, so the tap coordinates index it directly.
        Bitmap scaled = frame.getWidth() == w && frame.getHeight() == h ? frame : Bitmap.createScaledBitmap(frame, w, h, true);
        int[] pixels = new int[w * h];
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        int seed = pixels[y * w + x];
        // The tolerances are percentages of 255: 20 gives 51.
        int low = lowDiff * 255 / 100, high = highDiff * 255 / 100;
        int[] out = new int[w * h];
        // A pixel is marked seen when it is queued, so each pixel is queued at most once and the
        // search takes at most w*h steps.
        boolean[] seen = new boolean[w * h];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(y * w + x);
        seen[y * w + x] = true;
        while (!queue.isEmpty()) {
            int p = queue.poll();
            int c = pixels[p];
            // Alpha is not compared. A pixel outside the tolerance is neither selected nor grown
            // past, and the seed itself always passes.
            if (!within(Color.red(c), Color.red(seed), low, high) || !within(Color.green(c), Color.green(seed), low, high)
                    || !within(Color.blue(c), Color.blue(seed), low, high)) {
                continue;
            }
            // Pixels that are never reached stay 0, which is transparent.
            out[p] = bkColor;
            int px = p % w, py = p / w;
            // A neighbour past an edge becomes -1 and is skipped; checking px keeps p-1 and p+1
            // from wrapping into the next row.
            int[] next = {px > 0 ? p - 1 : -1, px < w - 1 ? p + 1 : -1, py > 0 ? p - w : -1, py < h - 1 ? p + w : -1};
            for (int n : next) {
                if (n >= 0 && !seen[n]) {
                    seen[n] = true;
                    queue.add(n);
                }
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static boolean within(int value, int seed, int low, int high) {
        // Both ends are inclusive: seed 100 with low 51 and high 51 accepts 49 to 151.
        return value >= seed - low && value <= seed + high;
    }

    private int getBoundWidth() {
        // Until displaySize is given, the view's own size serves as the bound.
        return displaySize != null ? displaySize.width : getWidth();
    }

    private int getBoundHeight() {
        return displaySize != null ? displaySize.height : getHeight();
    }

    private MyRectangle toMaskSpace(Rect r) {
        // This is reached only after exportMask returned a bitmap, which needs a positive bound
        // size. A bound 500 wide gives sx 20, so left 50 becomes 1000.
        float sx = MASK_SPACE / (float) getBoundWidth(), sy = MASK_SPACE / (float) getBoundHeight();
        return new MyRectangle(r.left * sx, r.top * sy, r.width() * sx, r.height() * sy);
    }

    /** The bounds of the pixels that are not fully transparent, or null when there are none. */
    private static Rect opaqueBounds(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Starting left and top past the far edge, and right and bottom at -1, lets the first
        // opaque pixel set all four; if right is still -1 after the scan, no opaque pixel was
        // found.
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Color.alpha(pixels[y * w + x]) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right and bottom are made exclusive: opaque pixels in columns 3 to 7 give left 3, right
        // 8 and width 5.
        return right < 0 ? null : new Rect(left, top, right + 1, bottom + 1);
    }

    // ---- pixel and curve helpers ----

    /**
     * Evens out overlapping draws inside (x, y, width, height): with replace, every pixel that is
     * not fully transparent becomes the colour (r, g, b, a); without it, those pixels are cleared.
     */
    public static void nativeClearDupDraw(Bitmap bitmap, int x, int y, int width, int height, boolean replace,
                                          int r, int g, int b, int a) {
        // The area is clamped to the bitmap: x -10 with width 50 on a bitmap 30 wide covers
        // columns 0 to 30.
        int left = Math.max(0, x), top = Math.max(0, y);
        int right = Math.min(bitmap.getWidth(), x + width), bottom = Math.min(bitmap.getHeight(), y + height);
        if (right <= left || bottom <= top) {
            return;
        }
        int w = right - left, h = bottom - top;
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, left, top, w, h);
        int color = replace ? Color.argb(a, r, g, b) : Color.TRANSPARENT;
        for (int i = 0; i < pixels.length; i++) {
            // Fully transparent pixels are never touched, so only drawn pixels change.
            if (Color.alpha(pixels[i]) != 0) {
                pixels[i] = color;
            }
        }
        bitmap.setPixels(pixels, 0, w, left, top, w, h);
    }

    /**
     * Fits cubic curves through the polyline coords (x, y pairs; a closed outline repeats its
     * first point at the end): the points are thinned to those deviating more than error from the
     * line between their neighbours, and a smooth curve is run through the rest. Returns, per
     * curve, start, control 1, control 2 and end as x then y (8 values each); null for fewer than
     * two points.
     */
    public static double[] fitCurve(float[] coords, double error) {
        int n = coords.length / 2;
        if (n < 2) {
            return null;
        }
        List<PointF> pts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            pts.add(new PointF(coords[i * 2], coords[i * 2 + 1]));
        }
        // A closed outline repeats its first point at the end; when that match holds with more
        // than two points, the outline is marked closed and its curve ends join smoothly.
        boolean closed = n > 2 && pts.get(0).equals(pts.get(n - 1).x, pts.get(n - 1).y);
        List<PointF> kept = new ArrayList<>();
        // simplify adds every kept point except the last one, which is added right after.
        simplify(pts, 0, n - 1, error, kept);
        kept.add(pts.get(n - 1));
        int m = kept.size();
        if (m < 2) {
            return null;
        }
        double[] out = new double[(m - 1) * 8];
        for (int i = 0; i < m - 1; i++) {
            PointF p1 = kept.get(i), p2 = kept.get(i + 1);
            // At the ends of an open line the point itself stands in for the missing neighbour. A
            // closed line wraps instead, skipping the duplicated point: m-2 comes before the start
            // and 1 after the end.
            PointF p0 = i > 0 ? kept.get(i - 1) : (closed && m > 2 ? kept.get(m - 2) : p1);
            PointF p3 = i + 2 < m ? kept.get(i + 2) : (closed && m > 2 ? kept.get(1) : p2);
            int o = i * 8;
            out[o] = p1.x;
            out[o + 1] = p1.y;
            // The control points sit one sixth of the neighbour chord away, the usual Catmull-Rom
            // to Bezier form: with p0 (0,0), p1 (10,0) and p2 (20,0), control 1 lies at x 10 +
            // 20/6, about 13.33.
            out[o + 2] = p1.x + (p2.x - p0.x) / 6.0;
            out[o + 3] = p1.y + (p2.y - p0.y) / 6.0;
            out[o + 4] = p2.x - (p3.x - p1.x) / 6.0;
            out[o + 5] = p2.y - (p3.y - p1.y) / 6.0;
            out[o + 6] = p2.x;
            out[o + 7] = p2.y;
        }
        return out;
    }

    /** Ramer-Douglas-Peucker: adds to kept the points from first (inclusive) to last (exclusive) that stay. */
    private static void simplify(List<PointF> pts, int first, int last, double error, List<PointF> kept) {
        PointF a = pts.get(first), b = pts.get(last);
        double len = Math.hypot(b.x - a.x, b.y - a.y);
        int index = -1;
        // Starting max at error means a segment is split only at a point that lies further than
        // error from its chord.
        double max = error;
        for (int i = first + 1; i < last; i++) {
            PointF p = pts.get(i);
            // For a closed run the first and last points coincide and len is 0, so the plain
            // distance from that point is used instead of the distance to the line.
            double d = len == 0 ? Math.hypot(p.x - a.x, p.y - a.y)
                    : Math.abs((b.x - a.x) * (a.y - p.y) - (a.x - p.x) * (b.y - a.y)) / len;
            if (d > max) {
                max = d;
                index = i;
            }
        }
        // When no point strays far enough, only the segment's first point is kept; its last point
        // belongs to the next segment or to the caller.
        if (index < 0) {
            kept.add(a);
        } else {
            // The split comes at the farthest point, which ends the first half and starts the
            // second, so it is added only once.
            simplify(pts, first, index, error, kept);
            simplify(pts, index, last, error, kept);
        }
    }
}
