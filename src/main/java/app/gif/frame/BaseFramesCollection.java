/*
 * Holds a GIF's page list (the items of PageItem pages from the parent class) together with the
 * FrameSelectRange ranges in frames, which pick spans of those pages and carry elements and
 * per-span operations such as background, reverse and speed. On screen it owns containerLayout,
 * which holds the content view, an eraser view and six handle ImageViews. hitTest sets hit flags,
 * and the dispatch methods read them to route each touch to one listener; the listeners move,
 * rotate, scale or flip the layout and push undo actions, most of which find the collection again
 * by id through WorkItemCache. Page edits (insert, delete, swap, commit) renumber every page, then
 * refresh range bounds and timing through refreshOverlays. renderFrames draws overlapping ranges
 * into per-element bitmap views on the main thread, and render flattens everything into a new
 * DrawableFramesCollection.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.common.internal.Preconditions;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import layout.common.SafeImageView;
import layout.common.views.MyImageView;
import layout.maker.MyEraserView;

import model.ClickListener;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.Frame;
import model.FrameCollection;
import model.FrameListener;

import frame.range.FrameRenderer;
import frame.range.FrameSelectRange;

import undo.ActionGroup;
import actions.LayerMoveAction;
import undo.UndoBatchRecorder;

import app.gif.frame.PageSet.PageItem;
import callback.ActionHandler;
import geometry.MatrixPoints;
import util.Pair2;
import text.TextLayer;
import functions.BiFunction;
import cancel.CancelChecker;
import functions.Function;

public abstract class BaseFramesCollection extends BaseFramesCollection2 implements FrameCollection {

    /**
     * Handle icons created in initViews and placed on the corners and edges of containerLayout by
     * layoutHandles; each starts INVISIBLE and is shown by setVisible(true) or setControlsVisible.
     */
    public ImageView deleteView;
    public ImageView scaleView;
    public ImageView rotateView;
    public ImageView flipView;
    public ImageView upDownView;
    public ImageView leftRightView;

    /**
     * Root view of this collection inside the edit container. Its translation, rotation and scale
     * are the collection's on-screen transform, which getMatrixData, buildTransformMatrix, hitTest
     * and the undo actions read and write.
     */
    public RelativeLayout containerLayout;

    /**
     * Starts as 20 and is converted by DeviceUtils2.toPixels in the constructor, so after
     * construction it is a pixel size; getWidthWithHandle and getHeightWithHandle add it to width
     * and height.
     */
    public int handleSize = 20;
    public ClickListener clickListener;
    /**
     * Every range of this collection in creation order, including the all-frames range, fragments
     * and operation ranges; selection, swap, delete, trim and render all walk this list.
     */
    public List<FrameSelectRange> frames = new ArrayList<>();
    /**
     * Rebuilt by updateSelectables: ranges other than currentFrame that overlap it and can be
     * tapped. renderFrames draws each one active at the frame index into its own overlay view.
     */
    public List<FrameSelectRange> overlappingFrames = new ArrayList<>();
    /**
     * The selected range; getCurrentFrame creates a whole range lazily when this is null.
     */
    public FrameSelectRange currentFrame;
    /**
     * The range used by the last completed renderFrames, compared with currentFrame so an
     * unchanged state can skip redrawing.
     */
    public FrameSelectRange lastFrame;
    /**
     * Parallel to overlappingFrames: the selected element of each listed range, held once each,
     * which selectHandleAt hit-tests on a tap.
     */
    public List<CollectionElement> selectableItems = new ArrayList<>();
    public ScaleGestureDetector scaleDetector;
    /**
     * Running product of pinch scale factors from the scale detector; ScaleFactorAction restores
     * it on undo and redo.
     */
    public float gestureScale = 1.0F;
    public MyEraserView eraserView;
    // 当前是否正在拷贝内容，用于避免拷贝对方属性
    public boolean copying = false;
    /**
     * Decides whether the delete handle is shown, hit-tested and laid out; setSelected writes it
     * too, so it doubles as the selection flag.
     */
    public boolean deleteEnabled = false;
    /**
     * Loaded lazily the first time handles are shown in setVisible and then reused, with its color
     * reset to backgroundColor each time.
     */
    public GradientDrawable borderDrawable;
    public List<FrameGroup> groups = new ArrayList<>();
    public FrameListener frameListener;
    /**
     * Returned by getDelegate in place of this collection when set.
     */
    public FrameCollection delegate;
    /**
     * Fitted page size from the most recent renderLabeledPage call.
     */
    public MySize frameSize;
    public Context context;
    public int padding;
    public Paint framePaint = new Paint();
    /**
     * Last factor passed to scaleBy while attached; the pinch detector reads it at the start of a
     * gesture.
     */
    public float frameScale = 1.0F;

    public BaseFramesCollection(Context context, CollectionElement parent, EditHost owner, boolean deleteEnabled) {
        super(parent);
        this.context = context;
        frameOwner = owner;
        // handleSize and frameOwner must both be set before initViews runs, since initViews sizes
        // the handle layout params from handleSize and reads the host's edit container.
        this.handleSize = DeviceUtils2.toPixels(handleSize, context);
        padding = DeviceUtils2.toPixels(2, this.context);
        this.deleteEnabled = deleteEnabled;
        contentView = new MyImageView(context);
        framePaint.setAntiAlias(true); // 抗锯齿标志
        framePaint.setFilterBitmap(true); // 对位图进行滤波处理
        framePaint.setDither(true); // 设置防抖动
        initViews();
    }

    @Override
    public List<CollectionElement> getHandles() {
        // Collects the selected element of each range in frames order, skipping nulls and
        // duplicates; callers that care about stacking sort the result themselves.
        List<CollectionElement> result = new ArrayList<>();
        for (FrameSelectRange frame : frames) {
            CollectionElement sel = frame.getSelectedItem();
            if (sel != null && !result.contains(sel)) {
                result.add(sel);
            }
        }
        return result;
    }

    @Override
    public void hide() {
        // Hides the handles first, resets a range shown for the first time to not applied, and
        // drops the host's selection only when this collection is the active project.
        setVisible(false);
        if (currentFrame != null && currentFrame.isFirstShow()) {
            currentFrame.setApplied(false);
        }
        EditHost table = frameOwner;
        if (table.getProject() == this) {
            table.clearSelection();
        }
        super.hide();
        // Removes every overlay view renderFrames added to the edit container; the map is cleared
        // with them so a later render does not reuse an ImageView that is no longer attached.
        for (ImageView item : frameViews.values()) {
            frameOwner.getEditContainer().removeView(item);
        }
        frameViews.clear();
    }

    /**
     * True while render runs or between beginRendering and endRendering.
     */
    public boolean building = false;
    /**
     * True until the first show; while it is still true and the collection is not visible, hitTest
     * uses the layoutState bounds instead of the drawing rect.
     */
    public boolean firstShow = true;
    public MyImageView contentView;
    /**
     * Maps each element drawn by renderFrames to the full-container ImageView that holds its
     * bitmap.
     */
    public final Map<CollectionElement, ImageView> frameViews = new HashMap<>();
    /**
     * Attached to each element added through attachFrame or addHandle and removed again in saveTo
     * and removeHandle. Any add or change marks the layout dirty so the next renderFrames redraws
     * instead of returning early; adds also post an invalidate of contentView, which
     * postInvalidate allows from any thread.
     */
    public ElementListener repaintListener = new ElementListener() {
        @Override
        public void onElementAdded(CollectionElement element, int index) {
            layoutDirty = true;
            View view = contentView;
            if (view != null) {
                view.postInvalidate();
            }
        }

        @Override
        public void onElementChanged(CollectionElement element) {
            layoutDirty = true;
        }
    };
    /**
     * Volatile so that a flag set on another thread is seen when renderFrames reads it on the main
     * thread.
     */
    public volatile boolean layoutDirty = true;
    /**
     * Frame index of the last completed render; Integer.MIN_VALUE cannot match a real index, so
     * the first call never takes the unchanged-state shortcut.
     */
    public int lastRotation = Integer.MIN_VALUE;
    public int lastWidth;
    public int lastHeight;

    @Override
    public void show() {
        // Returns early only when the collection is already visible and containerLayout is on
        // screen, so a second show does not re-add views or listeners.
        if (visible && containerLayout != null && containerLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        visible = true;
        firstShow = false;
        ViewGroup container = frameOwner.getEditContainer();
        container.setClipChildren(false);
        // Moves containerLayout under the edit container if it has another parent; the cast
        // expects that parent to be a FrameLayout or null.
        ViewGroup viewParent = (FrameLayout) containerLayout.getParent();
        if (viewParent != container) {
            if (viewParent != null) {
                viewParent.removeView(containerLayout);
            }
            container.addView(containerLayout);
        }
        containerLayout.setVisibility(View.VISIBLE);
        applyAlpha();
        // The listener removes itself on its first call, so the handles are placed once, after the
        // container has a real size from the layout pass.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (layoutState != null) {
                    layoutHandles(layoutState.getWidth(), layoutState.getHeight());
                }
            }
        });
        // When another collection is the active project, all pages are loaded and no range is
        // selected, which keeps the host's selection untouched.
        if (frameOwner.getProject() != this) {
            loadRange(0, getItemCount());
            return;
        }
        FrameSelectRange frame = getCurrentFrame();
        if (frame != null) {
            selectFrame(frame);
        }
    }

    /**
     * Makes the edit container's child order follow z-order: containerLayout first, then for each
     * handle sorted by ZORDER_COMPARATOR either its overlay view or, if visible and a direct child
     * of the edit container, its own view.
     */
    public final void reorderViews() {
        if (containerLayout == null || frameOwner == null) {
            return;
        }
        List<CollectionElement> elements = getHandles();
        Collections.sort(elements, BaseFramesCollection2.ZORDER_COMPARATOR);
        List<View> views = new ArrayList<>();
        views.add(containerLayout);
        for (CollectionElement item : elements) {
            ImageView chrome = frameViews.get(item);
            if (chrome != null) {
                views.add(chrome);
                continue;
            }
            if (!item.isVisible()) {
                continue;
            }
            View content = item.getView();
            if (content == null || content.getParent() != frameOwner.getEditContainer()) {
                continue;
            }
            views.add(content);
        }
        // If the collected views already have rising child indexes nothing moves; e.g. indexes 2,
        // 5, 3 trigger the lift because 3 < 5. Bringing each view to front in list order leaves
        // them stacked in exactly that order above all other children.
        boolean needLift = false;
        int lastDepth = -1;
        for (View item : views) {
            int indexOfChild = frameOwner.getEditContainer().indexOfChild(item);
            if (indexOfChild < lastDepth) {
                needLift = true;
            }
            lastDepth = indexOfChild;
        }
        if (needLift) {
            for (View item : views) {
                item.bringToFront();
            }
        }
    }

    public void renderFrames(int frameIndex) {
        // The index is stored before the thread check, so a render posted through scheduleRender
        // uses the latest requested index.
        this.frameIndex = frameIndex;
        if (!ThreadUtils.isMainThread()) {
            scheduleRender();
            return;
        }
        // Only the visible, active collection draws; an unmeasured container (width or height
        // below 1) also returns before any state is cached.
        if (!visible || this != frameOwner.getProject()) {
            return;
        }
        FrameLayout container = frameOwner.getEditContainer();
        int container_width = container.getWidth();
        int container_height = container.getHeight();

        if (container_width < 1 || container_height < 1) {
            return;
        }

        // Skips the whole pass when the dirty flag is clear and the index, current range and
        // container size all match the last completed render.
        if (!layoutDirty && frameIndex == lastRotation && currentFrame == lastFrame && container_width == lastWidth && container_height == lastHeight) {
            return;
        }
        // The selected element's own view is shown only on frames its range selects and made
        // INVISIBLE on every other frame.
        if (currentFrame != null && currentFrame.hasSelectedFrames()) {
            CollectionElement selected = currentFrame.getSelectedItem();
            if (selected != null && selected.getView() != null && selected.isVisible()) {
                selected.getView().setVisibility(currentFrame.isFrameSelected(getFrame(frameIndex)) ? View.VISIBLE : View.INVISIBLE);
            }
        }

        Set<CollectionElement> activeItems = new HashSet<>();
        // Iterates a snapshot, so changes to overlappingFrames during the loop do not disturb it.
        for (FrameSelectRange frame : new ArrayList<>(overlappingFrames)) {
            if (frame.isActiveAt(frameIndex)) {
                CollectionElement item = frame.getSelectedItem();
                ImageView chrome = frameViews.get(item);
                // Each element gets one overlay view sized to the whole container, created on
                // first use and kept in frameViews.
                if (chrome == null) {
                    chrome = new ImageView(context);
                    chrome.setClickable(false);
                    chrome.setScaleType(ImageView.ScaleType.FIT_XY);
                    container.addView(chrome, new FrameLayout.LayoutParams(container_width, container_height));
                    frameViews.put(item, chrome);
                }
                Bitmap src = chrome.getDrawable() instanceof BitmapDrawable
                        ? ((BitmapDrawable) chrome.getDrawable()).getBitmap() : null;
                // The bitmap is reused and reallocated only when missing or when the container
                // size changed; e.g. going from 1080x1920 to 1920x1080 forces a new ARGB_8888
                // bitmap. A reused one is cleared with eraseColor(0) and redrawn in place, and
                // invalidate is enough because the drawable already shows it.
                boolean replace = src == null || src.getWidth() != container_width || src.getHeight() != container_height;
                if (replace) {
                    src = Bitmap.createBitmap(container_width, container_height, Bitmap.Config.ARGB_8888);
                }
                src.eraseColor(0);
                frame.drawFrame(src, frameIndex);
                if (replace) {
                    chrome.setLayoutParams(new FrameLayout.LayoutParams(container_width, container_height));
                    chrome.setImageBitmap(src);
                } else {
                    chrome.invalidate();
                }
                activeItems.add(item);
            }
        }

        // Remove views that are no longer needed.
        List<CollectionElement> allItems = new ArrayList<>(frameViews.keySet());
        for (CollectionElement item : allItems) {
            if (!activeItems.contains(item)) {
                container.removeView(frameViews.remove(item));
            }
        }

        // The cache is written only after a full pass, so every early return above leaves it
        // unchanged and the next call tries again.
        reorderViews();
        lastRotation = frameIndex;
        lastFrame = currentFrame;
        lastWidth = container_width;
        lastHeight = container_height;
        layoutDirty = false;
    }

    /**
     * Converts the child's hit rectangle from containerLayout coordinates into its parent's
     * coordinates, then tests the point against it; hitTest passes points already mapped through
     * the inverse of containerLayout's matrix.
     */
    public boolean isPointInView(View view, int touchPoint_x, int touchPoint_y) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        RectF myRect = new RectF(rect);
        rect.left = (int) myRect.left;
        rect.top = (int) myRect.top;
        rect.right = (int) myRect.right;
        rect.bottom = (int) myRect.bottom;
        ((ViewGroup) containerLayout.getParent()).offsetDescendantRectToMyCoords(containerLayout, rect);
        return rect.contains(touchPoint_x, touchPoint_y);
    }

    /**
     * Maps the rotate handle's local bounds into edit-container coordinates: scale by the base
     * scales, rotate by the layout rotation, then move to the layout's left and top plus
     * translation. preTranslate shifts the layout centre to the origin first, so scaling and
     * rotation pivot around the centre.
     */
    public Rect getRotateHandleRect() {
        Rect res = new Rect();
        copyViewBounds(rotateView, res);
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect); // 得到mFrameLayout的前景区域
        float rot = containerLayout.getRotation();
        Matrix m = new Matrix();
        m.postScale(baseScaleX, baseScaleY);
        m.postRotate(rot);
        m.postTranslate(containerLayout.getTranslationX() + containerLayout.getLeft()
                + frameRect.width() / 2, containerLayout.getTranslationY()
                + containerLayout.getTop() + frameRect.height() / 2);
        m.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF mapRect = new RectF(res);
        m.mapRect(mapRect);
        return new Rect((int) mapRect.left, (int) mapRect.top, (int) mapRect.right, (int) mapRect.bottom);
    }

    /**
     * One listener per handle; the dispatch methods pick one from the hit flags, and
     * gestureListener takes every touch no handle claimed.
     */
    public GestureTouchListener gestureListener = new GestureTouchListener();
    public MoveTouchListener moveListener = new MoveTouchListener();
    public FlipTouchListener flipListener = new FlipTouchListener();
    public RotateTouchListener rotateListener = new RotateTouchListener();
    public ScaleTouchListener scaleListener = new ScaleTouchListener();
    public TapTouchListener tapListener = new TapTouchListener();
    public ScaleYTouchListener scaleYListener = new ScaleYTouchListener();
    public ScaleXTouchListener scaleXListener = new ScaleXTouchListener();
    /**
     * Written by hitTest and read by the dispatch methods. Each handle test runs only when the
     * earlier ones missed, so at most one handle flag is true, and the order rotate, delete, flip,
     * scale, up-down, left-right sets priority where handles overlap.
     */
    public boolean hitLeftRight;
    public boolean hitScale;
    public boolean hitDelete;
    public boolean hitRotate;
    public boolean hitBody;
    public boolean hitUpDown;
    public boolean hitFlip;

    /**
     * GONE rather than INVISIBLE, so a hidden eraser takes no space in the RelativeLayout.
     */
    public void setEraserVisible(boolean visible) {
        if (visible) {
            eraserView.setVisibility(View.VISIBLE);
            return;
        }
        eraserView.setVisibility(View.GONE);
    }

    /**
     * Mirrors contentView's scaleX: true while it is -1.
     */
    public boolean flipped = false;
    /**
     * While set, drags on the body do not move the layout or record translations; taps still
     * select.
     */
    public boolean readOnly = false;

    /**
     * Drag on the body: passes every event to the pinch detector first, moves containerLayout by
     * the pointer deltas, treats a short touch as a tap for selectHandleAt, and records one
     * TranslationAction per finished drag.
     */
    public class GestureTouchListener implements View.OnTouchListener {

        public float lastX;
        public float lastY;
        public float downX;
        public float downY;
        public float startTranslationX;
        public float startTranslationY;

        /**
         * A fixed 10 pixels in each axis, not scaled by screen density.
         */
        public final int touchSlop = 10;
        public boolean dragging = false;
        public boolean multiTouch = false;
        public boolean undoStarted = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ScaleGestureDetector detector = scaleDetector;
            if (detector != null) {
                detector.onTouchEvent(event);
            }
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            float dx, dy;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dx = currentX - downX;
                    dy = currentY - downY;
                    // A touch that moved less than touchSlop counts as a tap; e.g. down at
                    // (100,100) and up at (105,103) give dx 5 and dy 3, so selectHandleAt runs and
                    // no undo entry is added.
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        selectHandleAt(currentX, currentY);
                    } else if (!multiTouch && !readOnly) {
                        // The action holds only the start translation; the redo position is read
                        // from the layout when undo runs.
                        getUndoManager().add(new TranslationAction(startTranslationX, startTranslationY, BaseFramesCollection.this));
                        notifyChanged(8);
                    }
                    dragging = false;
                    multiTouch = false;
                    return false;
                case MotionEvent.ACTION_DOWN:
                    Log.d("BaseFramesCollection", "onTouch: mParentView");
                    lastY = currentY;
                    lastX = currentX;
                    downY = currentY;
                    downX = currentX;
                    // The layout's translation at touch-down becomes the undo target for this
                    // drag.
                    startTranslationX = containerLayout.getTranslationX();
                    startTranslationY = containerLayout.getTranslationY();
                    undoStarted = false;
                    return true;
                // There is no break: after marking multiTouch the case falls into ACTION_MOVE,
                // which then returns false, so while two fingers are down only the scale detector
                // changes the layout.
                case MotionEvent.ACTION_POINTER_DOWN:
                    multiTouch = true;
                case MotionEvent.ACTION_MOVE:
                    if (multiTouch || readOnly) {
                        Log.d("BaseFramesCollection", "onTouch: is MultiTouch");
                        return false;
                    }
                    // Deltas are taken from the previous event, not from touch-down, so each move
                    // adds only the latest step.
                    dx = currentX - lastX;
                    dy = currentY - lastY;
                    Log.d("BaseFramesCollection", String.format("onTouch: dx=%f,dy=%f,x=%f,y=%f,trasx=%f,transy=%f,oldx=%f,oldy=%f", dx, dy, currentX, currentY, containerLayout.getTranslationX(), containerLayout.getTranslationY(), lastX, lastY));
                    // Only the first move of a drag consults canRender(8); when it returns true
                    // the move is refused and undoStarted stays false, so the check repeats on the
                    // next move.
                    if (!undoStarted) {
                        if (canRender(8)) {
                            return false;
                        }
                        undoStarted = true;
                    }
                    translateBy(dx, dy);
                    dragging = true;
                    lastX = currentX;
                    lastY = currentY;
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Undo entry for one drag. It stores the collection id rather than a reference and looks the
     * collection up through WorkItemCache on each call, doing nothing when it is not found.
     */
    public static class TranslationAction extends UserAction {
        public float redoX;
        public float redoY;
        public float undoX;
        public float undoY;
        public final String collectionId;

        public TranslationAction(float transX, float transY, BaseFramesCollection item) {
            undoX = transX;
            undoY = transY;
            collectionId = item.getId();
        }

        // redo
        @Override
        public void perform() {
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(collectionId);
            if (item == null) {
                return;
            }
            item.containerLayout.setTranslationX(redoX);
            item.containerLayout.setTranslationY(redoY);
        }

        @Override
        public void undo() {
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(collectionId);
            if (item == null) {
                return;
            }
            // The current translation is saved as the redo target before the old one is restored;
            // perform relies on this, since redoX and redoY start at 0.
            redoX = item.containerLayout.getTranslationX();
            redoY = item.containerLayout.getTranslationY();
            item.containerLayout.setTranslationX(undoX);
            item.containerLayout.setTranslationY(undoY);
        }
    }

    /**
     * Tap on the flip handle: on release the flip is toggled with undo unless the finger moved
     * more than 10 pixels on either axis; setVisible(true) on touch-down keeps the handles shown.
     */
    public class FlipTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;
        public boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        flipWithUndo();
                    }
                    moved = false;
                    return false;
                case MotionEvent.ACTION_DOWN:
                    downX = currentX;
                    downY = currentY;
                    setVisible(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // A down point at (0,0) is treated as not recorded, and the first move takes
                    // its place.
                    if (downX < 0.001 && downY < 0.001) {
                        downX = currentX;
                        downY = currentY;
                    } else if (!moved && (Math.abs(currentX - downX) > 10 || Math.abs(currentY - downY) > 10)) {
                        moved = true;
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * A true result from canRender(6) cancels the flip. Both perform and undo call toggleFlip,
     * because flipping twice restores the original, so one body serves both directions.
     */
    public void flipWithUndo() {
        if (canRender(6)) {
            return;
        }
        toggleFlip();
        notifyChanged(6);
        final String id = this.getId();
        getUndoManager().add(new UserAction() {

            @Override
            public void perform() {
                FrameCollection item = WorkItemCache.getInstance().getLayerById(id);
                if (item == null) {
                    return;
                }
                ((BaseFramesCollection) item).toggleFlip();
            }

            @Override
            public void undo() {
                FrameCollection item = WorkItemCache.getInstance().getLayerById(id);
                if (item == null) {
                    return;
                }
                ((BaseFramesCollection) item).toggleFlip();
            }
        });
    }

    /**
     * Mirrors only contentView horizontally; containerLayout and the handles keep their scale.
     */
    public void toggleFlip() {
        if (flipped) {
            flipped = false;
            contentView.setScaleX(1);
            return;
        }
        flipped = true;
        contentView.setScaleX(-1);
    }

    /**
     * Undo entry for one rotate gesture. Like TranslationAction, undo first saves the current
     * rotation as redoRotation, and changes under 0.001 degrees are ignored in both directions.
     */
    public static class RotationAction extends UserAction {
        public float redoRotation;
        public float undoRotation;
        public String collectionId;

        public RotationAction(float rotation, BaseFramesCollection item) {
            undoRotation = rotation;
            collectionId = item.getId();
        }

        @Override
        public void perform() {
            if (Math.abs(redoRotation - undoRotation) < 0.001) {
                return;
            }
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(collectionId);
            if (item == null) {
                return;
            }
            item.containerLayout.setRotation(redoRotation);
        }

        @Override
        public void undo() {
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(collectionId);
            if (item == null) {
                return;
            }
            redoRotation = item.containerLayout.getRotation();
            if (Math.abs(redoRotation - undoRotation) < 0.001) {
                return;
            }
            item.containerLayout.setRotation(undoRotation);
        }
    }

    /**
     * Restores both the pinch accumulator gestureScale and the layout scale; scaleBy acts only
     * while attached, so on a detached collection only gestureScale changes.
     */
    public static class ScaleFactorAction extends TransformAction {
        public float newScale;
        public float newGestureScale;
        public float oldScale;
        public float oldGestureScale;

        public ScaleFactorAction(BaseFramesCollection item, float newScaleFactor,
                                 float newGestureFactor, float oldScaleFactor, float oldGestureFactor) {
            super(item);
            newScale = newScaleFactor;
            newGestureScale = newGestureFactor;
            oldScale = oldScaleFactor;
            oldGestureScale = oldGestureFactor;
        }

        @Override
        public void applyNew(BaseFramesCollection item) {
            item.gestureScale = newGestureScale;
            item.scaleBy(newScale);
        }

        @Override
        public void applyOld(BaseFramesCollection item) {
            item.gestureScale = oldGestureScale;
            item.scaleBy(oldScale);
        }
    }

    /**
     * Stores touch points, not scale values: x1,y1 is where the finger ended and x2,y2 where it
     * went down. Replaying calls scaleYByTouch, which turns a point into a scale from the handle's
     * position at that moment, so the result follows the layout at replay time.
     */
    public static class ScaleYAction extends TransformAction {
        public float newX;
        public float newY;
        public float oldX;
        public float oldY;

        public ScaleYAction(BaseFramesCollection item, float x1, float y1, float x2, float y2) {
            super(item);
            newX = x1;
            newY = y1;
            oldX = x2;
            oldY = y2;
        }

        @Override
        public void applyNew(BaseFramesCollection item) {
            item.scaleYByTouch(newX, newY);
        }

        @Override
        public void applyOld(BaseFramesCollection item) {
            item.scaleYByTouch(oldX, oldY);
        }
    }

    /**
     * Same replay scheme as ScaleYAction, applied through scaleXByTouch on the horizontal axis.
     */
    public static class ScaleXAction extends TransformAction {
        public float newX;
        public float newY;
        public float oldX;
        public float oldY;

        public ScaleXAction(BaseFramesCollection item, float x1, float y1, float x2, float y2) {
            super(item);
            newX = x1;
            newY = y1;
            oldX = x2;
            oldY = y2;
        }

        @Override
        public void applyNew(BaseFramesCollection item) {
            item.scaleXByTouch(newX, newY);
        }

        @Override
        public void applyOld(BaseFramesCollection item) {
            item.scaleXByTouch(oldX, oldY);
        }
    }

    /**
     * Shared lookup for the scale actions: perform calls applyNew and undo calls applyOld after
     * finding the collection by frameId through getFrameById; a missing collection turns both into
     * no-ops.
     */
    public abstract static class TransformAction extends UserAction {
        public String frameId;

        public TransformAction(BaseFramesCollection item) {
            frameId = item.getId();
        }

        @Override
        public void perform() {
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(frameId);
            if (item == null) {
                return;
            }
            applyNew(item);
        }

        @Override
        public void undo() {
            BaseFramesCollection item = (BaseFramesCollection) WorkItemCache.getInstance().getFrameById(frameId);
            if (item == null) {
                return;
            }
            applyOld(item);
        }

        public abstract void applyNew(BaseFramesCollection item);

        public abstract void applyOld(BaseFramesCollection item);
    }

    /**
     * Replays a corner-handle drag through scaleByDistance using the end point for redo and the
     * down point for undo.
     */
    public static class ScaleAction extends TransformAction {
        public float newX;
        public float newY;
        public float oldX;
        public float oldY;

        public ScaleAction(BaseFramesCollection item, float x1, float y1, float x2, float y2) {
            super(item);
            newX = x1;
            newY = y1;
            oldX = x2;
            oldY = y2;
        }

        @Override
        public void applyNew(BaseFramesCollection item) {
            item.scaleByDistance(newX, newY);
        }

        @Override
        public void applyOld(BaseFramesCollection item) {
            item.scaleByDistance(oldX, oldY);
        }
    }

    /**
     * Records what a page deletion removed: each PageItem with its index before removal, and for
     * each range id the start and end that range had, so undo can put pages back and restore range
     * bounds.
     */
    public static class DeleteFrameAction extends UserAction {
        public List<PageItem> removedItems = new ArrayList<>();
        public List<Integer> removedIndexes = new ArrayList<>();
        public Map<String, Pair2<Integer, Integer>> ranges = new HashMap<>();
        public String collectionId;

        public DeleteFrameAction(FrameCollection collection) {
            collectionId = collection.getId();
        }

        /**
         * Index lists and item lists stay the same length and in step, which undo relies on when
         * it pairs them by position.
         */
        public void addEntry(PageItem item, int index) {
            removedItems.add(item);
            removedIndexes.add(Integer.valueOf(index));
        }

        /**
         * Only the first recording per range id is kept; deleteFramesWithUndo records before
         * removing pages from the range, so the stored bounds are the pre-deletion ones.
         */
        public void recordFrameRange(FrameSelectRange range, Frame frame) {
            if (!ranges.containsKey(range.getRangeId())) {
                Pair2<Integer, Integer> bounds = new Pair2<>(range.getStartFrame(), range.getEndFrame());
                ranges.put(range.getRangeId(), bounds);
            }
        }

        @Override
        public void perform() {
            // Redo rebuilds the page list from the saved items, clears all records and deletes
            // again through deleteFramesWithUndo, which fills this same action afresh, so a later
            // undo uses the data of the latest redo.
            removedIndexes.clear();
            ranges.clear();
            List<Frame> pages = new ArrayList<>();
            for (PageItem item : removedItems) {
                if (item != null) {
                    pages.add(item.page);
                }
            }
            removedItems.clear();
            FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
            if (collection == null) {
                AppLog.logError("Failed to find framecollection in DeleteFrameUserAction redo");
                return;
            }
            ((BaseFramesCollection) collection).deleteFramesWithUndo(pages, this);
        }

        @Override
        public void undo() {
            FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
            if (collection == null) {
                AppLog.logError("Failed to find framecollection in DeleteFrameUserAction undoTop");
                return;
            }
            BaseFramesCollection target = (BaseFramesCollection) collection;
            // Pages go back in recorded order. Indexes were taken in rising order before removal,
            // so inserting each at its old index rebuilds the original order: removing positions 1
            // and 3 from A,B,C,D,E leaves A,C,E; B at 1 gives A,B,C,E, then D at 3 gives
            // A,B,C,D,E. An index past the end appends.
            for (int i = 0; i < removedIndexes.size(); i++) {
                Integer index = removedIndexes.get(i);
                PageItem item = removedItems.get(i);
                if (item != null) {
                    if (index.intValue() >= 0 && index.intValue() < target.items.size()) {
                        target.items.add(index.intValue(), item);
                    } else {
                        target.items.add(item);
                    }
                }
            }
            // Pages are renumbered before ranges are restored by id and refreshed, so range bounds
            // are computed from the restored indexes.
            for (int i = 0; i < target.items.size(); i++) {
                target.items.get(i).page.setIndex(i);
            }
            for (Map.Entry<String, Pair2<Integer, Integer>> entry : ranges.entrySet()) {
                FrameSelectRange range = collection.findFrameByName(entry.getKey());
                if (range == null) {
                    continue;
                }
                range.updateRange(entry.getValue().first.intValue(), entry.getValue().second.intValue());
            }
            for (FrameSelectRange range : target.frames) {
                range.refreshFrameBounds();
            }
            // Layout and change notice run after the whole restore, once pages and ranges agree
            // again.
            target.layout();
            target.notifyChanged(5);
        }
    }

    /**
     * Tap on the body: on release without movement beyond 10 pixels, the click listener is told,
     * unless canRender(13) returns true.
     */
    public class TapTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;
        public boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        if (canRender(13)) {
                            return false;
                        }
                        if (clickListener != null) {
                            clickListener.onClick(BaseFramesCollection.this);
                        }
                    }
                    moved = false;
                    return false;
                case MotionEvent.ACTION_DOWN:
                    downX = currentX;
                    downY = currentY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (downX < 0.001 && downY < 0.001) {
                        downX = currentX;
                        downY = currentY;
                    } else if (!moved && (Math.abs(currentX - downX) > 10 || Math.abs(currentY - downY) > 10)) {
                        moved = true;
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Bound to the delete handle (the dispatch methods route hitDelete here only when
     * deleteEnabled). A release without movement saves this collection into a new ActionGroup
     * through saveTo, which also removes it, and pushes that group to the undo manager.
     */
    public class MoveTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;
        public boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        ActionGroup group = new ActionGroup();
                        saveTo(group);
                        getFrameOwner().getUndoManager().add(group);
                    }
                    moved = false;
                    return false;
                case MotionEvent.ACTION_DOWN:
                    downX = currentX;
                    downY = currentY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (downX < 0.001 && downY < 0.001) {
                        downX = currentX;
                        downY = currentY;
                    } else if (!moved && (Math.abs(currentX - downX) > 10 || Math.abs(currentY - downY) > 10)) {
                        moved = true;
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public FrameCollection render() {
        // Flattens the collection into a new DrawableFramesCollection and returns it, or null if
        // any step throws; each handle is put in rendering mode for the duration and taken out
        // again in the finally block.
        List<CollectionElement> elements = getHandles();
        try {
            building = true;
            refreshOverlays();
            int workspaceWidth = frameOwner.getEditContainer().getWidth();
            int workspaceHeight = frameOwner.getEditContainer().getHeight();
            Rect frameRect = new Rect(0, 0, workspaceWidth, workspaceHeight);
            int endTime = getTotalSize();
            for (CollectionElement item : elements) {
                item.beginRendering();
            }
            // The longest whole-range frame decides the end time
            for (FrameSelectRange frame : frames) {
                if (frame.isWholeRange()) {
                    int duration = frame.getDuration();
                    if (duration > endTime) {
                        endTime = duration;
                    }
                }
            }
            // The timeline is sampled every 10 units. Each sample becomes a band holding a
            // FrameRenderer for the base page plus every range's draw actions, and a band is kept
            // only when its actions differ from the last kept band.
            List<FrameSelectRange.ActionGroup> bands = new ArrayList<>();
            FrameTransform polygonBounds = getFrameInfo();

            if (endTime > 0) {
                FrameSelectRange.ActionGroup prevBand = null;
                // E.g. endTime 35 samples 0, 10, 20 and 30; if 10 and 20 match 0, the kept bands
                // start at 0 and 30 and later get durations 30 and 5.
                for (int i = 0; i < endTime; i += 10) {
                    FrameSelectRange.ActionGroup band = new FrameSelectRange.ActionGroup();
                    band.order = i;
                    FrameRenderer background = new FrameRenderer(getFrameAt(i), this,
                            frameRect, polygonBounds);
                    band.addAction(background);
                    for (FrameSelectRange frame : frames) {
                        frame.collectFrameDraw(i, band, frameRect);
                    }
                    if (!band.sameActionsAs(prevBand)) {
                        bands.add(band);
                        prevBand = band;
                    }
                }
            } else {
                FrameSelectRange.ActionGroup band = new FrameSelectRange.ActionGroup();
                band.order = 0;
                FrameRenderer background = new FrameRenderer(getFrame(0), this,
                        frameRect, polygonBounds);
                band.addAction(background);
                for (FrameSelectRange frame : frames) {
                    frame.collectFrameDraw(0, band, frameRect);
                }
                bands.add(band);
            }

            List<Frame> images = new ArrayList<>();
            MySize size = getFrameOwner().getEditorSize();
            size = new MySize(size);
            for (int i = 0; i < bands.size(); ++i) {
                FrameSelectRange.ActionGroup band = bands.get(i);
                int startTime = band.order;
                // A band lasts until the next band's start; the last one lasts until endTime.
                int frameDuration = (i < bands.size() - 1 ? bands.get(i + 1).order : endTime) - startTime;
                // With a non-positive endTime the single band's duration would be zero or
                // negative, so it is raised to the band's minimum frame delay when that is larger.
                if (endTime <= 0 && i == bands.size() - 1) {
                    int minDelay = band.getMinFrameDelay();
                    if (minDelay > frameDuration) {
                        frameDuration = minDelay;
                    }
                }
                RenderedFrame renderedItem = new RenderedFrame(context, this, band, i, size,
                        frameDuration);
                images.add(renderedItem);
            }
            DrawableFramesCollection image = new DrawableFramesCollection(context, frameOwner,
                    this, parent, size, images, deleteEnabled);
            image.setOwner(owner);
            // The checker reports cancellation whenever image.started is true, and every
            // RenderedFrame gets it as its load task's check.
            CancelChecker checker = new CancelChecker() {

                @Override
                public boolean isCancelled() {
                    return image.started;
                }
            };
            for (Frame item : images) {
                ((RenderedFrame) item).setLoadTask(checker);
            }
            return image;
        } catch (Exception e) {
            AppLog.logException("BaseFramesCollection", e);
            return null;
        } finally {
            // Runs after a return or an exception alike, so building is reset and every handle
            // gets its endRendering.
            building = false;
            for (CollectionElement item : elements) {
                item.endRendering();
            }
        }
    }

    /**
     * Computes how the page appears in edit-container coordinates: scale is layout scale times
     * content scale (content scaleX is -1 when flipped), rotation comes from the layout, and
     * translation is the layout's position plus the top-left of the page fitted inside
     * contentView.
     */
    public MatrixData getMatrixData() {
        Rect rect = new Rect();
        contentView.getDrawingRect(rect);
        if (rect.width() < 1 || rect.height() < 1) {
            // 取得预设置的数据(保证各个操作同一的宽和高)
            if (layoutState != null) {
                // Before contentView is laid out, its size comes from layoutState minus the handle
                // margin: width - (width + handleSize) + width leaves layoutState width -
                // handleSize, e.g. 520 - 20 = 500.
                int preset_w = layoutState.getWidth() - getWidthWithHandle() + width;
                int preset_h = layoutState.getHeight() - getHeightWithHandle() + height;
                MySize frame_size = BitmapUtils.fitInside(new MySize(width, height),
                        preset_w, preset_h);
                rect.right = frame_size.width;
                rect.bottom = frame_size.height;
            }
        }

        MatrixData data = new MatrixData();
        data.scalex = containerLayout.getScaleX() * contentView.getScaleX();
        data.scaley = containerLayout.getScaleY() * contentView.getScaleY();

        data.degrees = containerLayout.getRotation();

        // fit原始size到矩形框
        MySize frame_size = BitmapUtils.fitInside(new MySize(width, height), rect.width(),
                rect.height());
        // Margins center the fitted page; e.g. if fitInside returns 300x150 for a 300x300 view,
        // the left margin is 0 and the top margin (300 - 150) / 2 = 75.
        int left_margin = (rect.width() - frame_size.width) / 2;
        int top_margin = (rect.height() - frame_size.height) / 2;
        rect.left = rect.left + left_margin;
        rect.top = rect.top + top_margin;
        rect.right = rect.right - left_margin;
        rect.bottom = rect.bottom - top_margin;
        // Moves the rect from contentView coordinates into containerLayout's before the layout
        // position is added.
        containerLayout.offsetDescendantRectToMyCoords(contentView, rect);
        data.translatex = containerLayout.getTranslationX() + containerLayout.getLeft()
                + rect.left;
        data.translatey = containerLayout.getTranslationY()
                + containerLayout.getTop() + rect.top;
        return data;
    }

    /**
     * Same fitting as getMatrixData but returns only the fitted size at the origin; the
     * layoutState branch returns at once, without fitting a second time.
     */
    public Rect getFrameRect() {
        Rect result = new Rect();
        contentView.getDrawingRect(result);
        if (result.width() < 1 || result.height() < 1) {
            // 取得预设置的数据(保证各个操作同一的宽和高)
            if (layoutState != null) {
                int preset_w = layoutState.getWidth() - getWidthWithHandle() + width;
                int preset_h = layoutState.getHeight() - getHeightWithHandle() + height;
                MySize frame_size = BitmapUtils.fitInside(new MySize(width, height),
                        preset_w, preset_h);
                result.right = frame_size.width;
                result.bottom = frame_size.height;
                return result;
            }
        }
        MySize frame_size = BitmapUtils.fitInside(new MySize(width, height), result.width(),
                result.height());

        return new Rect(0, 0, frame_size.width, frame_size.height);
    }

    /**
     * Draws one page into the given bitmap: fills it with the page's effect color, draws the page
     * into the collection size fitted and centered, then writes its 1-based index in red 20-pixel
     * text at (20,20). Returns the page's computeDegrees value, or 1000 when not visible, when the
     * page is null, or when drawing throws.
     */
    @Override
    public synchronized int renderLabeledPage(Bitmap bitmap, Frame item) {
        if (visible) {
            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                if (item != null) {
                    Canvas canvas = new Canvas(bitmap);
                    // Updates the shared frameSize as a side effect; the method is synchronized on
                    // the collection.
                    frameSize = BitmapUtils.fitInside(new MySize(width, height), w, h);
                    bitmap.eraseColor(item.getEffectColor());
                    int fix_x = (w - frameSize.width) / 2;
                    int fix_y = (h - frameSize.height) / 2;
                    Rect fixFrame = new Rect(fix_x, fix_y, fix_x
                            + frameSize.width, fix_y + frameSize.height);
                    item.drawWithBackground(canvas, bitmap, fixFrame, null);
                    Paint paint = new Paint();

                    paint.setTextSize(20);
                    paint.setColor(0xFFFF0000);
                    canvas.drawText(Integer.valueOf(item.getIndex() + 1).toString(), 20, 20, paint);
                    return item.computeDegrees();
                }
                AppLog.error("BaseFramesCollection", "null frame object");
            } catch (Exception e) {
                AppLog.error("BaseFramesCollection", "Exception:" + e.getMessage());
                e.printStackTrace();
            }
        }
        return 1000;
    }

    /**
     * Removes this collection while recording undo steps into group; a true result from
     * canRender(7) cancels it. An UndoBatchRecorder entry for this collection is added first, then
     * each handle is detached from repaintListener and saves itself into the group, then the
     * collection hides, leaves its parent and tells listeners, the edit host and the owner, in
     * that order.
     */
    @Override
    public synchronized void saveTo(ActionGroup group) {
        if (canRender(7)) {
            return;
        }
        UndoBatchRecorder history = new UndoBatchRecorder(group);
        history.record(this);
        group.add(history);
        List<CollectionElement> elements = new ArrayList<>(getHandles());
        for (CollectionElement item : elements) {
            item.removeListener(repaintListener);
            item.saveTo(group);
        }

        setVisible(false);
        hide();
        if (parent != null) {
            ((FrameCollection) parent).removeHandle(this);
        }
        if (listeners.size() > 0) {
            for (ElementListener listener : listeners2) {
                listener.onElementChanged(this);
            }
        }
        if (frameOwner != null) {
            frameOwner.onItemRemoved(this);
        }

        if (getOwner() != null) {
            getOwner().onWorkItemDeleted(this, group);
        }

        this.notifyChanged(7);
    }

    /**
     * Hook called after ranges are added or removed (newFrame, selectFrame, trimFrames,
     * removeRange, deleteFramesWithUndo); it does nothing here.
     */
    public void onFramesChanged() {
    }

    public void notifyOwnerChanged() {
        // The dirty flag is set in every case, so a hidden or inactive collection redraws when it
        // next renders.
        layoutDirty = true;
        if (visible) {
            EditHost obj = frameOwner;
            if (obj != null && obj.getProject() == this) {
                reorderViews();
                renderFrames(frameIndex);
            }
        }
    }

    @Override
    public FrameTransform getFrameInfo() {
        // Fitted page size paired with the current on-screen matrix data.
        Rect frame = this.getFrameRect();
        MatrixData data = getMatrixData();
        return new FrameTransform(frame.width(), frame.height(), data);
    }

    @Override
    public List<TextLayer> getMarkers() {
        // getCurrentFrame may create a whole range here; only TextLayer elements of that range are
        // returned.
        FrameSelectRange current = getCurrentFrame();
        if (current != null) {
            List<TextLayer> markers = new ArrayList<>();
            for (CollectionElement item : current.workItems) {
                if (item instanceof TextLayer) {
                    markers.add((TextLayer) item);
                }
            }
            return markers;
        }
        return ListUtils.emptyList();
    }

    public MyEraserView getEraserView() {
        return eraserView;
    }

    public MyImageView getContentView() {
        return contentView;
    }

    /**
     * Coalesces render requests: the flag set under the lock lets only one post be pending. The
     * posted task clears it before rendering, so a request arriving during the render posts a new
     * one, and the render reads frameIndex when it runs, so the newest index wins.
     */
    public final void scheduleRender() {
        synchronized (this) {
            if (renderScheduled) {
                return;
            }
            renderScheduled = true;
        }
        final BaseFramesCollection itemRef = this;
        ThreadUtils.runOnMainThread(() -> {
            synchronized (itemRef) {
                itemRef.renderScheduled = false;
            }
            itemRef.renderFrames(itemRef.frameIndex);
        });
    }

    /**
     * Written from any thread by renderFrames and setFrameIndex and read by the posted render.
     */
    public volatile int frameIndex;
    /**
     * Guarded by the collection's own lock in scheduleRender and the posted task.
     */
    public boolean renderScheduled;

    public void setFrameIndex(int frame) {
        // Snaps the requested frame to getFrameStart before scheduling the redraw.
        frameIndex = getFrameStart(frame);
        scheduleRender();
    }

    @Override
    public void setSelected(boolean selected) {
        // Returns early when deleteEnabled already equals the request, so super.setSelected runs
        // only on a real change.
        if (this.deleteEnabled == selected) {
            return;
        }
        this.deleteEnabled = selected;
        super.setSelected(selected);
    }

    public float baseScaleX = 1.0F;
    public float baseScaleY = 1.0F;

    /**
     * Routes the event using the flags from the most recent hitTest, in the order scale, rotate,
     * delete, flip, up-down, left-right, and otherwise to the body drag; the delete handle is
     * routed only when deleteEnabled.
     */
    @Override
    public boolean dispatchTouchEvent(View v, MotionEvent event) {
        if (hitScale) {
            return scaleListener.onTouch(v, event);
        }
        if (hitRotate) {
            return rotateListener.onTouch(v, event);
        }
        if (deleteEnabled && hitDelete) {
            return moveListener.onTouch(v, event);
        }
        if (hitFlip) {
            return flipListener.onTouch(v, event);
        }
        if (hitUpDown) {
            return scaleYListener.onTouch(v, event);
        }
        if (hitLeftRight) {
            return scaleXListener.onTouch(v, event);
        }
        return gestureListener.onTouch(v, event);
    }

    @Override
    public FrameCollection getDelegate() {
        // Falls back to this collection when no delegate is set.
        if (delegate != null) {
            return delegate;
        }
        return this;
    }

    /**
     * Layout position plus translation, with the view's own size; the view's scale and rotation
     * are not applied.
     */
    private static void copyViewBounds(View view, Rect inoutRect) {
        inoutRect.left = (int) (view.getLeft() + view.getTranslationX());
        inoutRect.top = (int) (view.getTop() + view.getTranslationY());
        inoutRect.right = inoutRect.left + view.getWidth();
        inoutRect.bottom = inoutRect.top + view.getHeight();
    }

    public MyUndoManager getUndoManager() {
        return frameOwner.getUndoManager();
    }

    /**
     * Same mapping as getRotateHandleRect, applied to the scale handle; scaleByDistance uses its
     * centre as the reference distance.
     */
    public Rect getScaleHandleRect() {
        Rect res = new Rect();
        copyViewBounds(scaleView, res);
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect);
        float rot = containerLayout.getRotation();
        Matrix m = new Matrix();
        m.postScale(baseScaleX, baseScaleY);
        m.postRotate(rot);
        m.postTranslate(containerLayout.getTranslationX() + containerLayout.getLeft()
                + frameRect.width() / 2, containerLayout.getTranslationY()
                + containerLayout.getTop() + frameRect.height() / 2);
        m.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF mapRect = new RectF(res);
        m.mapRect(mapRect);
        return new Rect((int) mapRect.left, (int) mapRect.top, (int) mapRect.right, (int) mapRect.bottom);
    }

    /**
     * Unlike the rotate and scale versions, this scales only by the sign of each layout scale
     * (±1), so the result follows mirroring but not stretching, and the frame rect comes from the
     * caller.
     */
    public Rect getLeftRightHandleRect(Rect rect) {
        Rect res = new Rect();
        copyViewBounds(leftRightView, res);
        float rot = containerLayout.getRotation();
        Matrix m = new Matrix();
        m.postScale(containerLayout.getScaleX() > 0 ? 1 : -1, containerLayout.getScaleY() > 0 ? 1 : -1);
        m.postRotate(rot);
        m.postTranslate(containerLayout.getTranslationX() + containerLayout.getLeft() + rect.width() / 2, containerLayout.getTranslationY() + containerLayout.getTop() + rect.height() / 2);
        m.preTranslate(-rect.width() / 2, -rect.height() / 2);
        RectF desRect = new RectF(res);
        m.mapRect(desRect);
        return new Rect((int) desRect.left, (int) desRect.top, (int) desRect.right, (int) desRect.bottom);
    }

    /**
     * Same mapping as getLeftRightHandleRect for the up-down handle.
     */
    public Rect getUpDownHandleRect(Rect rect) {
        Rect res = new Rect();
        copyViewBounds(upDownView, res);
        float translationX = containerLayout.getTranslationX();
        float left = containerLayout.getLeft();
        float halfWidth = rect.width() / 2;
        float halfHeight = rect.height() / 2;
        Log.d("getUpDownViewPos", "a:" + translationX + "_b:" + left + "_c:" + halfWidth + "_d:" + halfHeight);
        float rot = containerLayout.getRotation();
        Matrix m = new Matrix();
        m.postScale(containerLayout.getScaleX() > 0 ? 1 : -1, containerLayout.getScaleY() > 0 ? 1 : -1);
        m.postRotate(rot);
        m.postTranslate(containerLayout.getTranslationX() + containerLayout.getLeft() + rect.width() / 2,
                containerLayout.getTranslationY() + containerLayout.getTop() + rect.height() / 2);
        m.preTranslate(-rect.width() / 2, -rect.height() / 2);
        RectF myRect = new RectF(res);
        m.mapRect(myRect);
        return new Rect((int) myRect.left, (int) myRect.top, (int) myRect.right, (int) myRect.bottom);
    }

    /**
     * Builds the view tree once from the constructor: the eraser, six handles and contentView are
     * added to containerLayout, then the handles are brought to front so they draw above
     * contentView, which was added last, and everything starts INVISIBLE. The up-down and
     * left-right handles get layout params only in layoutHandles.
     */
    public void initViews() {
        containerLayout = new RelativeLayout(context);
        containerLayout.setClipChildren(false);
        containerLayout.setClickable(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

        containerLayout.setLayoutParams(lp);
        containerLayout.setGravity(4);
        containerLayout.setBackgroundColor(0);
        containerLayout.setId(R.id.mTickerid);
        containerLayout.setClickable(false);
        eraserView = new MyEraserView(context);
        eraserView.setVisibility(View.GONE);
        containerLayout.addView(eraserView);
        RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
        deleteView = new SafeImageView(context);
        deleteView.setLayoutParams(handleParams);
        deleteView.setClickable(false);
        deleteView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        deleteView.setImageResource(R.drawable.sticker_delete);
        containerLayout.addView(deleteView);
        rotateView = new SafeImageView(context);
        rotateView.setLayoutParams(handleParams);
        rotateView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        rotateView.setImageResource(R.drawable.sticker_rotate);
        rotateView.setClickable(false);
        containerLayout.addView(rotateView);
        scaleView = new SafeImageView(context);
        scaleView.setLayoutParams(handleParams);
        scaleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        scaleView.setImageResource(R.drawable.sticker_scale);
        scaleView.setClickable(false);
        containerLayout.addView(scaleView);
        flipView = new SafeImageView(context);
        flipView.setLayoutParams(handleParams);
        flipView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        flipView.setImageResource(R.drawable.sticker_flip);
        flipView.setClickable(false);
        containerLayout.addView(flipView);
        upDownView = new SafeImageView(context);
        upDownView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        upDownView.setImageResource(R.drawable.updown_flip2);
        upDownView.setClickable(false);
        containerLayout.addView(upDownView);

        leftRightView = new SafeImageView(context);
        leftRightView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        leftRightView.setImageResource(R.drawable.leftright_flip2);
        leftRightView.setClickable(false);
        containerLayout.addView(leftRightView);
        contentView.setId(R.id.imageviewId);
        contentView.setLayoutParams(lp);
        contentView.setClickable(false);
        containerLayout.addView(contentView);
        deleteView.bringToFront();
        rotateView.bringToFront();
        scaleView.bringToFront();
        eraserView.bringToFront();
        upDownView.bringToFront();
        leftRightView.bringToFront();
        flipView.bringToFront();

        deleteView.setVisibility(View.INVISIBLE);
        rotateView.setVisibility(View.INVISIBLE);
        scaleView.setVisibility(View.INVISIBLE);
        flipView.setVisibility(View.INVISIBLE);
        upDownView.setVisibility(View.INVISIBLE);
        leftRightView.setVisibility(View.INVISIBLE);
        containerLayout.setVisibility(View.INVISIBLE);

        // The layout joins the edit container now only if the host already has one; show attaches
        // it otherwise.
        if (frameOwner.getEditContainer() != null) {
            frameOwner.getEditContainer().addView(containerLayout);
        }

        // The pinch math makes the first scale continue from the current scale instead of jumping.
        // E.g. gestureScale 1, frameScale 2 and a begin factor of 1 give startGestureScale 2 / 1 /
        // 1 = 2; a later factor of 1.1 makes gestureScale 1.1 and currentScale 1.1 * 2 = 2.2,
        // which scaleBy applies.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public float startScale = 1.0F;
            public float startGestureScale = 1.0F;
            public float currentScale = 1.0F;
            public float startFrameScale = 1.0F;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                gestureScale *= detector.getScaleFactor();
                currentScale = gestureScale * startGestureScale;
                scaleBy(currentScale);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                startScale = gestureScale;
                startFrameScale = frameScale;
                startGestureScale = frameScale / startScale / detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // One undo entry per pinch: the new pair is the final scale and accumulator, the
                // old pair the frame scale and accumulator at the start.
                addUndoAction(new ScaleFactorAction(BaseFramesCollection.this, currentScale, gestureScale, startFrameScale, startScale));
            }
        });
    }

    /**
     * Appends at the end of the page list.
     */
    public boolean appendFrames(List<Frame> frames) {
        return insertFramesAndRefresh(frames, items.size());
    }

    public boolean insertFramesAndRefresh(List<Frame> frames, int index) {
        // Range timing is refreshed only when pages were actually inserted.
        if (insertFrames(frames, index)) {
            refreshOverlays();
            return true;
        }
        return false;
    }

    /**
     * Copies this collection's state into target, returning at once if a copy is already in
     * progress. super.copyTo runs first, so the group copies below can take target's own pages by
     * index.
     */
    public void copyTo(BaseFramesCollection target) {
        if (copying) {
            return;
        }
        copying = true;
        try {
            super.copyTo(target);
            for (FrameGroup group : groups) {
                FrameGroup copy = new FrameGroup(group.index, group.name, target.getFrameList(group.getFirstIndex(), group.getLastIndex()));
                target.groups.add(copy);
            }
            target.context = context;
            target.flipped = flipped;
            target.deleteEnabled = deleteEnabled;
            for (FrameSelectRange range : frames) {
                // Only ranges that are fragments, all-frames, carry an operation or are bound are
                // copied; each copy starts not applied, and currentFrame maps to its copy.
                if (!range.isFragment() && !range.isAllFrames() && !range.hasOperation() && !range.isBound()) {
                    continue;
                }
                FrameSelectRange copy = range.copyTo(target);
                copy.setApplied(false);
                target.frames.add(copy);
                if (range == currentFrame) {
                    target.currentFrame = copy;
                }
            }
            target.frameListener = frameListener;
            // The layout state computed from this collection is applied to target, which also
            // places target's handles.
            target.applyLayoutState(computeLayoutState());
            target.clickListener = clickListener;
        } finally {
            copying = false;
        }
    }

    @Override
    public void commit() {
        // Diffs the page lists from before and after super.commit: removed pages leave every
        // range, new pages join whole ranges only, and timing is then refreshed. List.contains
        // makes the diff cost grow with the product of the two sizes.
        List<Frame> origFrames1 = getFrames(0);
        super.commit();
        List<Frame> frames2 = getFrames(0);
        // 找出删除的
        List<Frame> removedFrames = new ArrayList<>();
        for (Frame frame : origFrames1) {
            if (!frames2.contains(frame)) {
                removedFrames.add(frame);
            }
        }
        // 找出新增的
        List<Frame> addedFrames = new ArrayList<>();
        for (Frame frame : frames2) {
            if (!origFrames1.contains(frame)) {
                addedFrames.add(frame);
            }
        }

        for (FrameSelectRange range : frames) {
            if (removedFrames.size() > 0) {
                range.removeFrames(removedFrames);
            }
            if (addedFrames.size() > 0 && range.isWholeRange()) {
                range.addFrames(addedFrames);
            }
        }
        refreshOverlays();
    }

    /**
     * Whole ranges are synced together through FrameSelectRange.syncRangeTimes; every other range
     * recomputes its own timing. It runs after page inserts, deletes, swaps, commits and
     * whole-range attaches.
     */
    public void refreshOverlays() {
        List<FrameSelectRange> wholeFrames = new ArrayList<>();
        for (FrameSelectRange frame : frames) {
            if (frame.isWholeRange()) {
                wholeFrames.add(frame);
            }
        }
        FrameSelectRange.syncRangeTimes(this, wholeFrames);
        for (FrameSelectRange frame : frames) {
            if (!frame.isWholeRange()) {
                frame.updateTiming();
            }
        }
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        FrameSelectRange range = getCurrentFrame();
        // A current range that already has content and is not a Background operation is replaced
        // by a Background range over the same span; forwardOnly true lets an existing one with
        // that exact span be reused, and findOrCreateFrame also selects it.
        if (!range.isEmpty() && !range.isOperation("Background")) {
            range = findOrCreateFrame("Background", range.getStartFrame(), range.getEndFrame(), true);
        }
        range.setBackground(backgroundColor);
        notifyChanged(1);
    }

    @Override
    public int getCurrentBackground() {
        // getCurrentFrame may create a whole range before the color is read.
        return getCurrentFrame().getBackground();
    }

    @Override
    public void removeFrames(Iterable<Frame> frames) {
        // Pages are dropped from every range before they leave the page list, then timing is
        // refreshed and the pages reloaded.
        for (FrameSelectRange range : this.frames) {
            range.removeFrames(frames);
        }
        super.removeFrames(frames);
        refreshOverlays();
        loadRange(0, items.size() - 1);
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Rebuilds the ranges the user can tap while currentFrame is selected. A range qualifies only
     * if getOverlappingFrames with currentFrame is non-empty, it has a selected element, neither
     * range contains the other, currentFrame does not hold that element, and
     * overlaps(currentFrame) is false. currentFrame must be set.
     */
    public void updateSelectables() {
        overlappingFrames.clear();
        selectableItems.clear();
        for (FrameSelectRange range : frames) {
            if (currentFrame == range) {
                continue;
            }
            if (range.getOverlappingFrames(currentFrame).size() < 1) {
                continue;
            }
            CollectionElement item = range.getSelectedItem();
            if (item == null) {
                continue;
            }
            if (range.containsRange(currentFrame) || currentFrame.containsRange(range)
                    || currentFrame.containsWorkItem(item)) {
                continue;
            }
            if (range.overlaps(currentFrame)) {
                continue;
            }
            // An element is listed once even when several ranges select it; the range stays paired
            // with it by position.
            if (!selectableItems.contains(item)) {
                selectableItems.add(item);
                overlappingFrames.add(range);
            }
        }
    }

    public void selectHandleAt(float x, float y) {
        // The first hit element whose range is not current gets its range selected and made
        // visible; a hit on an element of the current range is passed over.
        for (CollectionElement item : selectableItems) {
            if (item.hitTest((int) x, (int) y)) {
                FrameSelectRange owner = item.getOwner();
                if (owner != currentFrame) {
                    selectFrame(owner);
                    item.setVisible(true);
                    return;
                }
            }
        }
        // Otherwise toggle selection
        setVisible(!attached);
    }

    /**
     * Makes selRange current. A fragment or all-frames range is not selected directly: a new
     * pinned range over the same span is created and selected instead. An empty selRange leaves
     * currentFrame unchanged, yet the visible steps below still run on it.
     */
    @Override
    public FrameSelectRange selectFrame(FrameSelectRange selRange) {
        FrameSelectRange item = selRange;
        if (item.getFrameCount() > 0) {
            if (currentFrame != item) {
                if (item.isFragment() || item.isAllFrames()) {
                    item = newFrame(item.getStartFrame(), item.getEndFrame(), true);
                }
                // The previous range is set not applied only while visible, so a hidden collection
                // keeps its applied state.
                FrameSelectRange previous = currentFrame;
                if (previous != null) {
                    if (visible) {
                        previous.setApplied(false);
                    }
                }
                if (!frames.contains(item)) {
                    frames.add(item);
                    item.setListener(frameListener);
                    if (frameListener != null) {
                        frameListener.onFrameAdded(item, frames.size() - 1);
                    }
                    onFramesChanged();
                }
                currentFrame = item;
            }
        }
        // When visible, the host selection is cleared, the range's elements are gathered by
        // attachFrame2, selectables are rebuilt, the range is applied, and the rotate, scale and
        // delete handles are shown only for whole ranges.
        if (visible) {
            frameOwner.clearSelection();
            attachFrame2(item);
            updateSelectables();
            item.setApplied(true);
            setControlsVisible(item.isWholeRange());
        }
        return currentFrame;
    }

    /**
     * Does nothing while hidden. Showing needs attached, and the delete handle also needs
     * deleteEnabled; the flip and axis handles are never touched here.
     */
    public void setControlsVisible(boolean show) {
        if (visible) {
            if (show) {
                if (attached) {
                    if (deleteEnabled) {
                        deleteView.setVisibility(View.VISIBLE);
                    }
                    rotateView.setVisibility(View.VISIBLE);
                    scaleView.setVisibility(View.VISIBLE);
                }
            } else {
                deleteView.setVisibility(View.INVISIBLE);
                rotateView.setVisibility(View.INVISIBLE);
                scaleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Drops from the caller's list any page already present, so the argument is changed in place,
     * and returns false if none remain. The loop stops early once the list is empty.
     */
    public boolean insertFrames(List<Frame> frames, int index) {
        for (int i = 0; i < items.size() && frames.size() > 0; i++) {
            if (frames.contains(items.get(i).page)) {
                frames.remove(items.get(i).page);
            }
        }
        if (frames.size() < 1) {
            return false;
        }
        List<FrameSelectRange> pinnedFrames = new ArrayList<>();
        List<FrameSelectRange> otherFrames = new ArrayList<>();
        for (FrameSelectRange rng : this.frames) {
            otherFrames.add(rng);
        }
        if (index < 0) {
            index = 0;
        }
        // An index at or past the end appends; otherwise the pages are inserted and renumbering
        // starts at the insert point. E.g. inserting 2 pages at index 2 into 5 renumbers positions
        // 2 to 6.
        if (index >= items.size()) {
            for (Frame frame : frames) {
                items.add(new PageItem(frame));
                frame.setIndex(items.size() - 1);
            }
        } else {
            List<PageItem> pageItems = new ArrayList<>();
            for (Frame frame : frames) {
                pageItems.add(new PageItem(frame));
            }
            items.addAll(index, pageItems);
            for (; index < items.size(); index++) {
                items.get(index).page.setIndex(index);
            }
        }

        for (FrameSelectRange range : pinnedFrames) {
            range.updateRange(0, items.size() - 1);
        }
        // Every range recomputes its bounds from the new page indexes, and the all-frames range is
        // stretched over all pages, e.g. 0..6 after the insert above.
        for (FrameSelectRange range : otherFrames) {
            range.refreshFrameBounds();
        }
        getOrCreateAllFrame().updateRange(0, items.size() - 1);

        notifyChanged(5);
        return true;
    }

    /**
     * Swaps the page spans of two non-overlapping ranges and makes other ranges follow. Returns -1
     * when the two overlap, otherwise 0.
     */
    public int swapFramesInternal(FrameSelectRange frame1,
                                  FrameSelectRange frame2, LayerMoveAction group) {
        if (frame1.getOverlappingFrames(frame2).size() > 0) {
            return -1; // Currently not allowed to swap overlapped frames
        }
        int frameIndex1 = frames.indexOf(frame1);
        int frameIndex2 = frames.indexOf(frame2);
        if (frameIndex1 < 0) {
            frames.add(frame1);
            frameIndex1 = frames.indexOf(frame1);
        }
        if (frameIndex2 < 0) {
            frames.add(frame2);
            frameIndex2 = frames.indexOf(frame2);
        }
        // Spans are captured before any change, since both the range list and the page list are
        // rewritten below.
        int startOfFrame1 = frame1.getStartFrame();
        int endOfFrame1 = frame1.getEndFrame();
        int startOfFrame2 = frame2.getStartFrame();
        int endOfFrame2 = frame2.getEndFrame();
        Collections.swap(frames, frameIndex1, frameIndex2);
        if (frameListener != null) {
            frameListener.onFrameSwapped(frame1, frame2);
        }
        List<FrameSelectRange> allFrames = new ArrayList<>();
        List<FrameSelectRange> wholeRangeFrames = new ArrayList<>();
        List<FrameSelectRange> overlappedFramesList = new ArrayList<>();
        // Sorts the other ranges: ones with selected frames, ones touching neither span and
        // same-span ones only get bounds refreshed; whole ranges and ranges covering both spans
        // are reset over their span; empty ones are skipped; the rest straddle a swap boundary,
        // are recorded as blocked, and queued for splitting.
        for (FrameSelectRange range : frames) {
            if (range == frame1 || range == frame2) {
                continue;
            }
            if (range.hasSelectedFrames()) {
                allFrames.add(range);
                continue;
            }
            if (range.isEmpty()) {
                continue;
            }
            if (range.isWholeRange()) {
                wholeRangeFrames.add(range);
                continue;
            }
            if (range.getStartFrame() <= Math.min(frame1.getStartFrame(), frame2.getStartFrame()) &&
                    range.getEndFrame() >= Math.max(frame1.getEndFrame(), frame2.getEndFrame())) {
                wholeRangeFrames.add(range);
                continue;
            }
            if (!range.overlaps(frame1) && !range.overlaps(frame2)) {
                allFrames.add(range);
                continue;
            }
            if (range.isSameRange(frame1) || range.isSameRange(frame2)) {
                allFrames.add(range);
                continue;
            }
            overlappedFramesList.add(range);
            allFrames.add(range);
            group.addBlocked(range);
        }
        // Pieces are re-queued until none overlaps a swapped range without matching it exactly; a
        // range lying inside a swapped one gets no pieces and simply leaves the queue. Each new
        // piece is recorded as moved in group.
        while (overlappedFramesList.size() > 0) {
            FrameSelectRange range = overlappedFramesList.get(0);
            if (!range.overlaps(frame1) && !range.overlaps(frame2)) {
                overlappedFramesList.remove(0);
                continue;
            }
            if (range.isSameRange(frame1) || range.isSameRange(frame2)) {
                overlappedFramesList.remove(0);
                continue;
            }
            List<FrameSelectRange> splittedFrames;
            if (range.overlaps(frame1)) {
                splittedFrames = splitByOverlap(range, frame1);
            } else {
                splittedFrames = splitByOverlap(range, frame2);
            }
            if (splittedFrames.size() > 0) {
                overlappedFramesList.addAll(splittedFrames);
                for (FrameSelectRange item : splittedFrames) {
                    group.addMoved(item);
                    if (!allFrames.contains(item)) {
                        allFrames.add(item);
                    }
                }
            } else {
                overlappedFramesList.remove(0);
            }
        }
        int size1 = endOfFrame1 - startOfFrame1 + 1;
        int size2 = endOfFrame2 - startOfFrame2 + 1;
        // With unequal sizes the shorter span's length is swapped page by page, then the leftover
        // pages are lifted out and put back after the last swapped page of the longer range. E.g.
        // A..J with frame1 A–D and frame2 G–H: the swap gives G,H,C,D,E,F,A,B,I,J, and moving C,D
        // after B gives G,H,E,F,A,B,C,D,I,J.
        if (size1 > size2) {
            int delta = size1 - size2;
            PageItem swapItem = items.get(startOfFrame1 + size2 - 1);
            for (int i = 0; i < size2; ++i) {
                Collections.swap(items, startOfFrame1 + i, startOfFrame2 + i);
            }
            List<PageItem> cutItems = ListUtils.cutRange(items, startOfFrame1 + size2, delta);
            int insertAt = items.indexOf(swapItem) + 1;
            if (insertAt >= items.size()) {
                items.addAll(cutItems);
            } else {
                items.addAll(insertAt, cutItems);
            }
        } else if (size1 < size2) {
            int delta = size2 - size1;
            PageItem swapItem = items.get(startOfFrame2 + size1 - 1);
            for (int i = 0; i < size1; ++i) {
                Collections.swap(items, startOfFrame1 + i, startOfFrame2 + i);
            }
            List<PageItem> cutItems = ListUtils.cutRange(items, startOfFrame2 + size1, delta);
            int insertAt = items.indexOf(swapItem) + 1;
            if (insertAt >= items.size()) {
                items.addAll(cutItems);
            } else {
                items.addAll(insertAt, cutItems);
            }
        } else {
            for (int i = 0; i < size1; ++i) {
                Collections.swap(items, startOfFrame1 + i, startOfFrame2 + i);
            }
        }
        // Pages are renumbered before any range refreshes, since bounds are computed from page
        // indexes.
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).page.setIndex(i);
        }
        frame1.refreshFrameBounds();
        frame2.refreshFrameBounds();
        for (FrameSelectRange range : allFrames) {
            range.refreshFrameBounds();
        }
        // Whole ranges are set again to their own start and end so they recompute over the
        // reordered pages.
        for (FrameSelectRange range : wholeRangeFrames) {
            range.setFrameRange(range.getStartFrame(), range.getEndFrame());
        }
        refreshOverlays();
        notifyChanged(10);
        refreshPreview();
        return 0;
    }

    /**
     * Splits range1 where range2 meets it: range1 itself is narrowed to the longest piece and
     * every other piece becomes a new range through splitRange, added to frames and returned. When
     * range2 contains range1 nothing changes and the list is empty.
     */
    public List<FrameSelectRange> splitByOverlap(FrameSelectRange range1, FrameSelectRange range2) {
        List<FrameSelectRange> result = new ArrayList<>();
        if (range1.containsRange(range2)) {
            // Shared start: pieces are range2's span and the rest; with strict > equal lengths
            // leave range1 with the second piece.
            if (range1.getStartFrame() == range2.getStartFrame()) {
                int st1 = range1.getStartFrame();
                int et1 = range2.getEndFrame();
                int st2 = et1 + 1;
                int et2 = range1.getEndFrame();
                if (et1 - st1 > et2 - st2) {
                    FrameSelectRange range = range1.splitRange(st2, et2);
                    frames.add(range);
                    result.add(range);
                    range1.setFrameRange(st1, et1);
                    return result;
                }
                FrameSelectRange range = range1.splitRange(st1, et1);
                frames.add(range);
                result.add(range);
                range1.setFrameRange(st2, et2);
                return result;
            }
            // Shared end: pieces are the part before range2 and range2's span.
            if (range1.getEndFrame() == range2.getEndFrame()) {
                int st1 = range1.getStartFrame();
                int st2 = range2.getStartFrame();
                int et1 = st2 - 1;
                int et2 = range2.getEndFrame();
                if (et1 - st1 > et2 - st2) {
                    FrameSelectRange range = range1.splitRange(st2, et2);
                    frames.add(range);
                    result.add(range);
                    range1.setFrameRange(st1, et1);
                    return result;
                }
                FrameSelectRange range = range1.splitRange(st1, et1);
                frames.add(range);
                result.add(range);
                range1.setFrameRange(st2, et2);
                return result;
            }
            // range2 strictly inside: three pieces. E.g. range1 0..9 and range2 3..5 give 0..2,
            // 3..5 and 6..9; the last is longest (4), so range1 becomes 6..9. Ties favour the
            // first piece, then the middle one.
            int st1 = range1.getStartFrame();
            int st2 = range2.getStartFrame();
            int et1 = st2 - 1;
            int range1_len = et1 - st1 + 1;
            int et2 = range2.getEndFrame();
            int range2_len = et2 - st2 + 1;
            int st3 = et2 + 1;
            int et3 = range1.getEndFrame();
            int range3_len = et3 - st3 + 1;
            if (range1_len >= range2_len && range1_len >= range3_len) {
                // first part is the longest
                FrameSelectRange range2_r = range1.splitRange(st2, et2);
                frames.add(range2_r);
                result.add(range2_r);
                FrameSelectRange range3_r = range1.splitRange(st3, et3);
                frames.add(range3_r);
                result.add(range3_r);
                range1.setFrameRange(st1, et1);
                return result;
            }
            if (range2_len >= range3_len) {
                // mid part is the longest
                FrameSelectRange range1_r = range1.splitRange(st1, et1);
                frames.add(range1_r);
                result.add(range1_r);
                FrameSelectRange range3_r = range1.splitRange(st3, et3);
                frames.add(range3_r);
                result.add(range3_r);
                range1.setFrameRange(st2, et2);
                return result;
            }
            // last part is the longest
            FrameSelectRange range1_r = range1.splitRange(st1, et1);
            frames.add(range1_r);
            result.add(range1_r);
            FrameSelectRange range2_r = range1.splitRange(st2, et2);
            frames.add(range2_r);
            result.add(range2_r);
            range1.setFrameRange(st3, et3);
            return result;
        }
        if (range2.containsRange(range1)) {
            return result; // return empty array
        }
        // Partial overlap. If range1 starts first the pieces are [its start, range2 start - 1] and
        // [range2 start, its end]; otherwise [its start, range2 end] and the rest. E.g. range1
        // 4..9 and range2 0..5 give 4..5 and 6..9; the second is longer, so range1 becomes 6..9
        // and 4..5 is new.
        int s1, e1, s2, e2;
        if (range1.getStartFrame() < range2.getStartFrame()) {
            s1 = range1.getStartFrame();
            s2 = range2.getStartFrame();
            e1 = s2 - 1;
            e2 = range1.getEndFrame();
        } else {
            s1 = range1.getStartFrame();
            e1 = range2.getEndFrame();
            s2 = e1 + 1;
            e2 = range1.getEndFrame();
        }
        if (e1 - s1 > e2 - s2) {
            FrameSelectRange range = range1.splitRange(s2, e2);
            frames.add(range);
            result.add(range);
            range1.setFrameRange(s1, e1);
            return result;
        }
        FrameSelectRange range = range1.splitRange(s1, e1);
        frames.add(range);
        result.add(range);
        range1.setFrameRange(s2, e2);
        return result;
    }

    @Override
    public synchronized Frame removeFrameAt(int location, ActionGroup group) {
        if (items.size() <= 1) { // Always keep the last one
            return null;
        }
        // Out-of-range locations return null; deletion goes through deleteFrames, so an undo entry
        // lands in group.
        if (location >= items.size() || location < 0) {
            return null;
        }
        List<Frame> removed = new ArrayList<>(1);
        Frame item = items.get(location).page;
        removed.add(item);
        if (deleteFrames(removed, group)) {
            return item;
        }
        return null;
    }

    @Override
    public boolean removeFrame(Frame frame, ActionGroup group) {
        int index = frame.getIndex();
        if (index >= 0 && index < items.size()) {
            // Preconditions.checkState throws IllegalStateException if the page's stored index
            // points at a different page.
            Preconditions.checkState(items.get(index).page == frame, "imyframe index is not right");
            if (removeFrameAt(index, group) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * With pinned set and an element spanning one item whose range differs in span from the
     * current range, the element is handed to the current range, or to a new operation-free range
     * over the same span when the current one carries an operation, and that range's selected
     * element is returned. Otherwise the element's own range is selected and the element returned.
     */
    @Override
    public CollectionElement moveHandle(CollectionElement item, boolean pinned) {
        if (item == null) {
            return null;
        }
        FrameSelectRange ownerRange = item.getOwner();
        if (ownerRange == null) {
            return null;
        }
        FrameSelectRange range = getCurrentFrame();
        if (pinned && !ownerRange.isSameRange(range) && item.getItemCount() == 1) {
            if (range.hasOperation()) {
                range = findOrCreateFrame(null, range.getStartFrame(), range.getEndFrame(), false);
            }
            range.notifyWorkItemListener(item);
            return range.getSelectedItem();
        }
        selectFrame(item.getOwner());
        return item;
    }

    @Override
    public synchronized boolean deleteFrames(List<Frame> frames, ActionGroup group) {
        // The delete action joins the group before deletion runs, so deleteFramesWithUndo fills it
        // in place.
        DeleteFrameAction deleteAction = new DeleteFrameAction(this);
        group.add(deleteAction);
        return deleteFramesWithUndo(frames, deleteAction);
    }

    @Override
    public FrameSelectRange getCurrentFrame() {
        // Creates a whole range lazily; selectWholeRange sets currentFrame through selectFrame.
        if (currentFrame == null) {
            selectWholeRange();
        }
        return currentFrame;
    }

    @Override
    public FrameSelectRange selectWholeRange() {
        // forwardOnly false skips the search, so a new range over all pages is created and
        // selected on each call, after which trimFrames prunes older removable ranges.
        return findOrCreateFrame(null, 0, items.size() - 1, false);
    }

    /**
     * Returns the first all-frames range or creates one; unlike newFrame, the created range gets
     * no listener and frameListener is not told.
     */
    public FrameSelectRange getOrCreateAllFrame() {
        for (FrameSelectRange range : frames) {
            if (range.isAllFrames()) {
                return range;
            }
        }
        // If all range not found
        FrameSelectRange range = new FrameSelectRange(context, this, 0, getItemCount() - 1, false);
        range.setAllFrames();
        frames.add(range);
        return range;
    }

    @Override
    public void attachFrame(CollectionElement item, FrameSelectRange frame) {
        // Adds the range if missing, links element and range both ways, and listens for element
        // changes; only whole ranges refresh timing.
        if (!frames.contains(frame)) {
            frames.add(frame);
        }
        item.setOwner(frame);
        frame.attachWorkItem(item);
        item.addListener(repaintListener);
        if (frame.isWholeRange()) {
            refreshOverlays();
        }
        notifyChanged(2);
    }

    public void addUndoAction(UserAction action) {
        getFrameOwner().getUndoManager().add(action);
    }

    @Override
    public void deleteFrame(FrameSelectRange frame1, ActionGroup history1) {
        // Sets the range not applied, then deletes its selected pages into history1.
        int from = frame1.getStartFrame();
        int to = frame1.getEndFrame();
        frame1.setApplied(false);
        deleteFrames(frame1.getSelectedFrames(), history1);
    }

    @Override
    public void setFrameListener(FrameListener listener) {
        // Also sets the listener on every existing range; ranges made later get it in newFrame or
        // selectFrame.
        this.frameListener = listener;
        for (FrameSelectRange frame : frames) {
            frame.setListener(listener);
        }
    }

    public void removeAllGroups() {
        // Iterates a copy because removeGroup removes from groups; the undo entries go into a new
        // ActionGroup that is not kept.
        for (FrameGroup group : new ArrayList<>(groups)) {
            removeGroup(group, new ActionGroup());
        }
    }

    @Override
    public FrameSelectRange findFrameByName(String name) {
        for (FrameSelectRange frame : frames) {
            // First range whose id matches; TextUtils.equals lets either side be null.
            if (TextUtils.equals(name, frame.getRangeId())) {
                return frame;
            }
        }
        return null;
    }

    @Override
    public FrameSelectRange getOrCreateFrame(String name, int startFrame, int endFrame) {
        FrameSelectRange range = findFrameByName(name);
        if (range != null) {
            return range;
        }
        // The name is used only for the lookup: a miss creates a new range over the span through a
        // null operation, which never searches.
        return findOrCreateFrame(null, startFrame, endFrame, false);
    }

    @Override
    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * Fragment and operation ranges are first replaced by new pinned ranges over their spans, and
     * the swap is recorded in group. If frame1 has content and canSwapWith refuses, both are
     * replaced again. After swapWith in both directions and swapFramesInternal, frame1 is selected
     * and listener is told only when the result is 0.
     */
    @Override
    public synchronized int swapFrames(FrameSelectRange frame1, FrameSelectRange frame2, LayerMoveAction group, ActionHandler listener) {
        if (frame1.getOverlappingFrames(frame2).size() > 0) {
            return -1; // Currently not allowed to swap overlapped frames
        }
        if (frame1.isFragment() || frame1.hasOperation()) {
            frame1 = addFrame(frame1.getStartFrame(), frame1.getEndFrame());
        }
        if (frame2.isFragment() || frame2.hasOperation()) {
            frame2 = addFrame(frame2.getStartFrame(), frame2.getEndFrame());
        }
        group.recordSwap(frame1, frame2);
        if (!frame1.isEmpty() && !frame1.canSwapWith(frame2)) {
            frame1 = addFrame(frame1.getStartFrame(), frame1.getEndFrame());
            frame2 = addFrame(frame2.getStartFrame(), frame2.getEndFrame());
        }
        frame1.swapWith(frame2);
        frame2.swapWith(frame1);
        int res = swapFramesInternal(frame1, frame2, group);
        selectFrame(frame1);
        if (listener != null && res == 0) {
            listener.handle(frame1, frame2);
        }
        return res;
    }

    public boolean deleteFramesWithUndo(final List<Frame> frames, final DeleteFrameAction deleteAction) {
        // Refuses when at most one page remains or the list is null or empty.
        if (items.size() <= 1 || frames == null || frames.size() < 1) {
            return false;
        }
        // Called for its side effect: a current range exists before ranges are edited.
        getCurrentFrame();
        for (FrameSelectRange range : this.frames) {
            for (Frame frame : frames) {
                // Bounds are recorded for ranges that hold a removed page and cannot be removed,
                // before that range drops the pages.
                if (range.canBeRemoved() || !range.isWithinRange(frame)) {
                    continue;
                }
                deleteAction.recordFrameRange(range, frame);
            }
            range.removeFrames(frames);
        }

        ListUtils.removeAllIndexed(items, new BiFunction<Boolean, PageItem, Integer>() {

            // Counts every call to apply, removed item or not, so the index recorded with a
            // removed item is its position before removal.
            public int index;

            @Override
            public Boolean apply(PageItem item1, Integer x) {
                boolean should = frames.contains(item1.page);
                if (should) {
                    deleteAction.addEntry(item1, index);
                }
                index++;
                return should;
            }
        });

        // Renumbers the remaining pages so their indexes match list positions again.
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).page.setIndex(i);
        }
        // Clear empty frame ranges
        ListUtils.removeAll(this.frames, new Function<Boolean, FrameSelectRange>() {

            @Override
            public Boolean Func1(FrameSelectRange item) {
                // A range left with no frames is dropped only if canBeRemoved allows it, with
                // frameListener told; surviving ranges with frames refresh their bounds from the
                // new indexes.
                if (item.getFrameCount() < 1 && item.canBeRemoved()) {
                    if (frameListener != null) {
                        frameListener.onRemoved(item);
                    }
                    return Boolean.TRUE;
                }
                if (item.getFrameCount() > 0) {
                    item.refreshFrameBounds();
                }
                return Boolean.FALSE;
            }
        });

        onFramesChanged();
        layout();
        notifyChanged(5);
        return true;
    }

    /**
     * Lists ranges for display: empty ones are skipped, the all-frames range is always kept, and
     * other ranges only when they are fragments that are not whole ranges.
     */
    @Override
    public List<FrameSelectRange> getVisibleFrames() {
        List<FrameSelectRange> list = new ArrayList<>();
        for (FrameSelectRange range : frames) {
            if (range.getFrameCount() < 1) {
                continue;
            }
            boolean whole = range.isWholeRange();
            boolean allFrames = range.isAllFrames();
            if ((!allFrames && whole) || (!range.isFragment() && !allFrames)) {
                continue;
            }
            if (allFrames) {
                list.add(0, range);
            } else {
                list.add(range);
            }
        }
        // Sorted by start frame; Collections.sort is stable, so the all-frames range, inserted
        // first, stays ahead of other ranges starting at frame 0.
        Collections.sort(list, new Comparator<FrameSelectRange>() {

            @Override
            public int compare(FrameSelectRange o1, FrameSelectRange o2) {
                return Integer.valueOf(o1.getStartFrame()).compareTo(Integer.valueOf(o2.getStartFrame()));
            }
        });
        return list;
    }

    /**
     * Walks ranges from newest to oldest and keeps the two most recent removable ones; every older
     * removable range is removed and its listener cleared. E.g. removable ranges at positions 1,
     * 4, 6 and 7: 7 and 6 stay, 4 and 1 go.
     */
    public void trimFrames() {
        List<FrameSelectRange> ranges = new ArrayList<>();
        int count = frames.size();

        int found = 0;
        for (int i = count - 1; i >= 0; --i) {
            FrameSelectRange frame = frames.get(i);
            if (frame.canBeRemoved()) {
                if (++found > 2) {
                    ranges.add(frame);
                }
            }
        }
        if (ranges.size() > 0) {
            for (FrameSelectRange frame : ranges) {
                frames.remove(frame);
                frame.setListener(null);
                if (frameListener != null) {
                    frameListener.onRemoved(frame);
                }
            }
            onFramesChanged();
        }
    }

    @Override
    public List<FrameSelectRange> findFramesByName(String operation) {
        List<FrameSelectRange> list = new ArrayList<>();
        for (FrameSelectRange range : frames) {
            // Returns ranges carrying the given operation that are not visible.
            if (range.isOperation(operation) && range.hasOperation() && !range.isVisible()) {
                list.add(range);
            }
        }
        return list;
    }

    /**
     * Acts only when the element's range still holds it: that range is committed, the listener
     * detached, and, if it is not the current range, the current range is asked to
     * replaceWorkItem, with timing refreshed for a whole range.
     */
    @Override
    public void removeHandle(CollectionElement item) {
        FrameSelectRange owner = item.getOwner();
        if (owner != null && owner.containsWorkItem(item)) {
            owner.commit();
            item.removeListener(repaintListener);
            if (owner != getCurrentFrame()) {
                FrameSelectRange range = getCurrentFrame();
                if (range.replaceWorkItem(item) && range.isWholeRange()) {
                    refreshOverlays();
                }
            }
            notifyChanged(2);
        }
    }

    @Override
    public FrameSelectRange addFrame(int from, int to) {
        // Always a new pinned range, added to frames and announced to frameListener.
        return newFrame(from, to, true);
    }

    @Override
    public void addHandle(CollectionElement item) {
        // getCurrentFrame may create a whole range; an element the range already holds is ignored.
        FrameSelectRange range = getCurrentFrame();
        if (range.containsWorkItem(item)) {
            return;
        }
        // An element from elsewhere does not join a range that carries an operation; a new range
        // over the same span takes it.
        if (item.getOwner() != range && range.hasOperation()) {
            range = findOrCreateFrame(null, range.getStartFrame(), range.getEndFrame(), false);
        }
        range.attachWorkItem(item);
        // A single-page range that is not whole is widened forward for an element spanning several
        // items, until the pages' computeDegrees values sum to the element's total size, stopping
        // at the last page. E.g. total 250 with pages of 100 from start 3: 150, 50, then -50 at i
        // = 5, so the range becomes 3..5.
        if (!range.isWholeRange() && range.getFrameCount() == 1 && item.getItemCount() > 1) {
            int remaining = item.getTotalSize();
            int start = range.getStartFrame();
            int i = start;
            for (; i < items.size(); ++i) {
                remaining -= items.get(i).page.computeDegrees();
                if (remaining <= 0) {
                    break;
                }
            }
            if (i >= items.size()) {
                i = items.size() - 1;
            }
            range.setAttached(false);
            range.updateRange(start, i);
            notifyChanged(11);
        }
        item.addListener(repaintListener);
        if (range.isWholeRange()) {
            refreshOverlays();
        }
        selectFrame(range);
        notifyChanged(2);
    }

    /**
     * Reuse is tried only when forwardOnly is true and an operation is given: the first range that
     * is neither fragment nor all-frames, has that operation and exactly that span, is returned.
     * Otherwise a new pinned range is made. Either way it is selected and older removable ranges
     * are trimmed.
     */
    @Override
    public FrameSelectRange findOrCreateFrame(String operation, int startFrame, int endFrame, boolean forwardOnly) {
        FrameSelectRange result = null;
        if (forwardOnly && !TextUtils.isEmpty(operation)) {
            for (FrameSelectRange item : frames) {
                if (item.isFragment() || item.isAllFrames()) {
                    continue;
                }
                if (item.isOperation(operation) && item.getStartFrame() == startFrame &&
                        item.getEndFrame() == endFrame) {
                    result = item;
                    break;
                }
            }
        }
        if (result == null) {
            result = newFrame(startFrame, endFrame, true);
        }
        selectFrame(result);
        trimFrames();
        return result;
    }

    /**
     * Appends to frames and reports the new range with its position, which is always the last one.
     */
    public FrameSelectRange newFrame(int from, int to, boolean pinned) {
        FrameSelectRange range = new FrameSelectRange(context, this, from, to, pinned);
        range.setListener(frameListener);
        frames.add(range);
        onFramesChanged();
        if (frameListener != null) {
            frameListener.onFrameAdded(range, frames.size() - 1);
        }
        return range;
    }

    @Override
    public boolean addGroup(FrameGroup group) {
        // Inserts the group's pages after the last page.
        return insertGroup(group, items.size());
    }

    /**
     * Removes the group and deletes its pages into actions. The undo entry captures groups and the
     * index directly, unlike the id-based actions above; perform removes at that same index.
     */
    @Override
    public boolean removeGroup(final FrameGroup group, ActionGroup actions) {
        if (group == null) {
            return false;
        }
        final int index = groups.indexOf(group);
        if (index >= 0) {
            groups.remove(index);
            actions.add(new UserAction() {

                @Override
                public void perform() {
                    groups.remove(index);
                }

                @Override
                public void undo() {
                    groups.add(index, group);
                }
            });
        }
        if (!group.isEmpty()) {
            deleteFrames(group.getFrames(), actions);
        }
        return true;
    }

    /**
     * Only when insertion succeeds is a fragment range made over the inserted pages' new indexes
     * and the group registered; insertFrames has already dropped duplicate pages from the list.
     * Returns true either way.
     */
    @Override
    public boolean insertGroup(FrameGroup group, int index) {
        List<Frame> frames = group.getFrames();
        if (insertFrames(frames, index)) {
            newFrame(frames.get(0).getIndex(),
                    frames.get(frames.size() - 1).getIndex(), false).setFragment();
            groups.add(group);
            refreshOverlays();
        }
        return true;
    }

    /**
     * Elements of the current range plus any element with an overlay view, sorted by
     * ZORDER_COMPARATOR.
     */
    @Override
    public List<CollectionElement> getSortedHandles() {
        List<CollectionElement> workItems;
        if (currentFrame == null) {
            workItems = new ArrayList<>();
        } else {
            workItems = currentFrame.workItems;
        }
        List<CollectionElement> handles = new ArrayList<>();
        for (CollectionElement item : getHandles()) {
            if (workItems.contains(item) || frameViews.containsKey(item)) {
                handles.add(item);
            }
        }
        Collections.sort(handles, BaseFramesCollection2.ZORDER_COMPARATOR);
        return handles;
    }

    @Override
    public MySize resize(int newWidth, int newHeight) {
        // Returns the new size plus the handle margin, e.g. width 300 and handleSize 60 give 360.
        super.resize(newWidth, newHeight);
        return new MySize(getWidthWithHandle(), getHeightWithHandle());
    }

    public int getWidthWithHandle() {
        return width + handleSize;
    }

    public int getHeightWithHandle() {
        return height + handleSize;
    }

    /**
     * Places the handles on containerLayout: delete top-left (only when enabled), flip
     * bottom-left, rotate top-right, scale bottom-right, up-down bottom centre and one and a half
     * handles wide, left-right at the right middle and one and a half handles tall.
     */
    public void layoutHandles(int screenWidth, int screenHeight) {
        RelativeLayout.LayoutParams lp;
        if (deleteEnabled) {
            lp = new RelativeLayout.LayoutParams(handleSize, handleSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            deleteView.setLayoutParams(lp);
        }

        lp = new RelativeLayout.LayoutParams(handleSize, handleSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        flipView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(handleSize, handleSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rotateView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(handleSize, handleSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        scaleView.setLayoutParams(lp);

        // Integer math: handleSize 40 gives 40 / 2 + 40 = 60.
        lp = new RelativeLayout.LayoutParams(handleSize / 2 + handleSize, handleSize);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        upDownView.setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(handleSize, handleSize / 2 + handleSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        leftRightView.setLayoutParams(lp);

        // Content and eraser share one centered param set sized to the screen minus handleSize on
        // each axis, since width cancels out: 520x400 with handleSize 40 gives 480x360.
        int w = screenWidth - getWidthWithHandle() + width;
        int h = screenHeight - getHeightWithHandle() + height;
        lp = new RelativeLayout.LayoutParams(w, h);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        contentView.setLayoutParams(lp);
        eraserView.setLayoutParams(lp);
        // After the next layout pass, the eraser gets a blank bitmap of contentView's measured
        // size and a magnifier bitmap of the current range's first page scaled to fit. Exceptions
        // are swallowed, e.g. a measured size of 0 makes Bitmap.createBitmap throw.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                try {
                    Bitmap bitmap = Bitmap.createBitmap(contentView.getMeasuredWidth(), contentView.getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888);
                    eraserView.setBackgroundBitmap(bitmap);
                    FrameSelectRange range = currentFrame;
                    if (range != null) {
                        Bitmap actualFrame = BitmapUtils.scaleFit(range.getFirstFrame().getBitmap(true), contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
                        eraserView.setMagnifierBitmap(actualFrame);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Same routing as dispatchTouchEvent, driven by the flags from the last hitTest.
     */
    @Override
    public boolean dispatchTouch(View v, MotionEvent event) {
        if (hitScale) {
            return scaleListener.onTouch(v, event);
        }
        if (hitRotate) {
            return rotateListener.onTouch(v, event);
        }
        if (deleteEnabled && hitDelete) {
            return moveListener.onTouch(v, event);
        }
        if (hitFlip) {
            return flipListener.onTouch(v, event);
        }
        if (hitUpDown) {
            return scaleYListener.onTouch(v, event);
        }
        if (hitLeftRight) {
            return scaleXListener.onTouch(v, event);
        }
        return gestureListener.onTouch(v, event);
    }

    /**
     * Maps the point into containerLayout's local space with the inverse of its matrix, then tests
     * each handle only if no earlier one hit, storing the flags for the dispatch methods. hitBody
     * is true for any handle hit or a hit inside the drawing rect.
     */
    @Override
    public boolean hitTest(int x, int y) {
        Rect rect = new Rect();
        this.containerLayout.getDrawingRect(rect);
        Matrix m = this.containerLayout.getMatrix();
        Matrix invertMatrix = new Matrix();
        m.invert(invertMatrix);
        PointF pss = new PointF(x, y);
        MatrixPoints.mapPoint(pss, invertMatrix);
        int tran_x = (int) pss.x;
        int tran_y = (int) pss.y;
        // While not visible only the body is tested and no handle flag changes; before the first
        // show the layoutState bounds stand in for the drawing rect and hitBody is set.
        if (!visible) {
            if (firstShow && layoutState != null) {
                return hitBody = layoutState.getBoundsRect().contains(tran_x, tran_y);
            }
            return rect.contains(tran_x, tran_y);
        }
        Rect res = new Rect();
        rotateView.getHitRect(res);
        ((ViewGroup) containerLayout.getParent()).offsetDescendantRectToMyCoords(containerLayout, res);
        final boolean rotateHit = res.contains(tran_x, tran_y);
        hitRotate = rotateHit;
        if (deleteEnabled) {
            if (!rotateHit)
                hitDelete = isPointInView(deleteView, tran_x, tran_y);
            else
                hitDelete = false;
        } else {
            hitDelete = false;
        }

        if (!hitRotate && !hitDelete) {
            hitFlip = isPointInView(flipView, tran_x, tran_y);
        } else {
            hitFlip = false;
        }
        if (!hitRotate && !hitDelete && !hitFlip) {
            hitScale = isPointInView(scaleView, tran_x, tran_y);
        } else {
            hitScale = false;
        }

        if (!hitRotate && !hitDelete && !hitFlip && !hitScale) {
            hitUpDown = isPointInView(upDownView, tran_x, tran_y);
        } else {
            hitUpDown = false;
        }

        if (!hitRotate && !hitDelete && !hitFlip && !hitScale && !hitUpDown) {
            hitLeftRight = isPointInView(leftRightView, tran_x, tran_y);
        } else {
            hitLeftRight = false;
        }

        hitBody = hitRotate || hitDelete || hitFlip || hitScale
                || hitUpDown || hitLeftRight || rect.contains(tran_x, tran_y);
        return hitDelete || hitBody || hitFlip || hitRotate
                || hitScale || hitUpDown || hitLeftRight;
    }

    /**
     * Same routing as dispatchTouchEvent for touches on a child view.
     */
    @Override
    public boolean onTouchChild(View v, MotionEvent event) {
        if (hitScale) {
            return scaleListener.onTouch(v, event);
        }
        if (hitRotate) {
            return rotateListener.onTouch(v, event);
        }
        if (deleteEnabled && hitDelete) {
            return moveListener.onTouch(v, event);
        }
        if (hitFlip) {
            return flipListener.onTouch(v, event);
        }
        if (hitUpDown) {
            return scaleYListener.onTouch(v, event);
        }
        if (hitLeftRight) {
            return scaleXListener.onTouch(v, event);
        }
        return gestureListener.onTouch(v, event);
    }

    /**
     * Same routing again for touches on a handle view.
     */
    @Override
    public boolean onTouchHandle(View v, MotionEvent event) {
        if (hitScale) {
            return scaleListener.onTouch(v, event);
        }
        if (hitRotate) {
            return rotateListener.onTouch(v, event);
        }
        if (deleteEnabled && hitDelete) {
            return moveListener.onTouch(v, event);
        }
        if (hitFlip) {
            return flipListener.onTouch(v, event);
        }
        if (hitUpDown) {
            return scaleYListener.onTouch(v, event);
        }
        if (hitLeftRight) {
            return scaleXListener.onTouch(v, event);
        }
        return gestureListener.onTouch(v, event);
    }

    public void translateBy(float offsetX, float offsetY) {
        // Moves nothing while the handles are not attached.
        if (!attached) {
            return;
        }
        containerLayout.setTranslationX(containerLayout.getTranslationX() + offsetX);
        containerLayout.setTranslationY(containerLayout.getTranslationY() + offsetY);
    }

    @Override
    public FrameSelectRange addSingleFrame(int frameIndex) {
        // Creates a new range covering the one page (a null operation never reuses one), selects
        // it and marks it single.
        FrameSelectRange range = findOrCreateFrame(null, frameIndex, frameIndex, true);
        range.setSingleFrame();
        return range;
    }

    public void attachToParent(int i, EditHost host) {
        super.attachToParent(host);
        // After attaching, every page is loaded.
        loadRange(0, items.size());
    }

    @Override
    public FrameSelectRange addFrameRange(int startFrame, int endFrame) {
        // A fragment or all-frames current range is left as is and a new pinned range over the new
        // span is made and selected.
        FrameSelectRange range = getCurrentFrame();
        if (range.isFragment() || range.isAllFrames()) {
            FrameSelectRange newFrame = newFrame(startFrame, endFrame, true);
            selectFrame(newFrame);
            return newFrame;
        }
        // 断开连接
        range.clearWorkItems();
        // 获取所有的跟他相关联的workItem
        attachFrame2(range);
        // attachFrame2 runs before the range moves, so its elements are gathered for the old span.
        range.updateRange(startFrame, endFrame);
        return range;
    }

    /**
     * Gathers elements of other ranges that should show with selectedRange and sets them as its
     * elements; ranges with selected frames or no element are skipped.
     */
    public void attachFrame2(FrameSelectRange selectedRange) {
        boolean wholeRange = selectedRange.isWholeRange();
        List<CollectionElement> elements = new ArrayList<>();
        for (FrameSelectRange range : frames) {
            if (range == selectedRange) {
                continue;
            }
            if (range.hasSelectedFrames()) {
                continue;
            }
            CollectionElement item = range.getSelectedItem();
            if (item == null) {
                continue;
            }
            // For a whole selectedRange with more than one page, only same-span ranges that hold
            // none of its frames contribute.
            if (wholeRange && getItemCount() != 1) {
                if (range.isSameRange(selectedRange) && !range.containsAnyFrame(selectedRange
                        .getStartFrame(), selectedRange.getEndFrame())) {
                    elements.add(item);
                }
                continue;
            }
            // Otherwise a range contributes if it is whole, contains selectedRange, or there is
            // one page, provided it holds none of selectedRange's frames and its element spans one
            // item or there is one page.
            if (range.isWholeRange() || getItemCount() == 1 || range.containsRange(selectedRange)) {
                if (range.containsAnyFrame(selectedRange.getStartFrame(),
                        selectedRange.getEndFrame())) {
                    continue;
                }
                if (item.getItemCount() == 1 || getItemCount() == 1) {
                    elements.add(item);
                }
            }
        }
        selectedRange.setWorkItems(elements);
    }

    /**
     * Resets all scales to 1. applyScaleX alone would leave baseScaleY at the old Y scale; the
     * final applyScaleY brings both bases to 1. scaleBy also resets frameScale while attached.
     */
    public void presetTransform() {
        scaleBy(1.0f);
        applyScaleX(1.0f);
        applyScaleY(1.0f);
    }

    @Override
    public void applyLayoutState(FrameTransform state) {
        // Handles are laid out now and again after the next layout pass, once real sizes are
        // known.
        super.applyLayoutState(state);
        final FrameTransform layout = state;
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutHandles(layout.size.width, layout.size.height);
            }
        });
        if (containerLayout.getScaleX() != 1.0f) {
            // Scale handles to accommodate group scaling
            final float scale = 1.0f / containerLayout.getScaleX();
            rotateView.setScaleX(scale);
            deleteView.setScaleX(scale);
            rotateView.setScaleY(scale);
            deleteView.setScaleY(scale);
            scaleView.setScaleX(scale);
            scaleView.setScaleY(scale);
            flipView.setScaleX(scale);
            flipView.setScaleY(scale);
            upDownView.setScaleX(scale);
            upDownView.setScaleY(scale);
            leftRightView.setScaleX(scale);
            leftRightView.setScaleY(scale);
        }
        layoutHandles(layout.size.width, layout.size.height);
    }

    @Override
    public void setReverse(boolean reverse) {
        FrameSelectRange range = getCurrentFrame();
        // Same pattern as setBackgroundColor: a Reverse range over the span is found or created
        // unless the current range is empty or already one; nothing changes if it is already in
        // the requested state.
        if (!range.isEmpty() && !range.isOperation("Reverse")) {
            range = findOrCreateFrame("Reverse", range.getStartFrame(), range.getEndFrame(), true);
        }
        if (range.isReversing() == reverse) {
            return;
        }
        range.setReversed(reverse);
        // Items are re-sorted by each page's index, so the list follows whatever indexes the pages
        // now carry, and the range's pages are reloaded.
        Collections.sort(items, new Comparator<PageItem>() {

            @Override
            public int compare(PageItem object1, PageItem object2) {
                return Integer.valueOf(object1.page.getIndex()).compareTo(Integer.valueOf(object2.page.getIndex()));
            }
        });
        int start = range.getStartFrame();
        loadRange(start, range.getEndFrame() - start + 1);
        notifyChanged(10);
    }

    @Override
    public boolean setSpeed(float timeScale) {
        FrameSelectRange range = getCurrentFrame();
        // Same find-or-create pattern for a Speed range; returns false without notifying when the
        // speed is within 0.001 of the current one.
        if (!range.isEmpty() && !range.isOperation("Speed")) {
            range = findOrCreateFrame("Speed", range.getStartFrame(), range.getEndFrame(), true);
        }
        if (Math.abs(range.getSpeed() - timeScale) < 0.001) {
            return false;
        }
        range.setSpeed(timeScale);
        notifyChanged(3);
        return true;
    }

    /**
     * Uniform scale on top of the base axis scales: the layout gets baseScale * factor and each
     * handle the inverse magnitude, so handles keep their on-screen size. E.g. base (1,-1) and
     * factor 2 give the layout (2,-2) and handles (0.5,0.5), since abs drops the mirror sign.
     * Nothing changes while not attached.
     */
    public void scaleBy(float factor) {
        if (!attached) {
            return;
        }
        containerLayout.setScaleX(baseScaleX * factor);
        containerLayout.setScaleY(baseScaleY * factor);
        float scale = 1.0f / factor;
        float scalex = Math.abs(scale / baseScaleX);
        float scaley = Math.abs(scale / baseScaleY);
        rotateView.setScaleX(scalex);
        deleteView.setScaleX(scalex);
        rotateView.setScaleY(scaley);
        deleteView.setScaleY(scaley);
        scaleView.setScaleX(scalex);
        scaleView.setScaleY(scaley);

        flipView.setScaleX(scalex);
        flipView.setScaleY(scaley);
        upDownView.setScaleY(scaley);
        upDownView.setScaleX(scalex);

        leftRightView.setScaleX(scalex);
        leftRightView.setScaleY(scaley);
        frameScale = factor;
    }

    // frame整体缩放
    public void scaleByDistance(float x, float y) {
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect);
        // The centre comes from buildTransformMatrix; the handle position from getScaleHandleRect
        // includes only the base scales, so the factor is absolute against the base, not
        // incremental. E.g. handle 100 pixels from the centre and touch 150 pixels away give 1.5.
        Matrix m = buildTransformMatrix(frameRect);
        RectF rectF = mapRect(m, frameRect);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        float[] values = new float[]{x, y};
        Rect res = getScaleHandleRect();
        float scaleHandleX = res.centerX();
        float scaleHandleY = res.centerY();
        float x1 = scaleHandleX;
        float y1 = scaleHandleY;
        float x2 = values[0];
        float y2 = values[1];
        // 勾股定理的方式
        float a = (float) Math.sqrt((x1 - centerX) * (x1 - centerX)
                + (y1 - centerY) * (y1 - centerY));
        float b = (float) Math.sqrt((x2 - centerX) * (x2 - centerX)
                + (y2 - centerY) * (y2 - centerY));
        float scale = b / a;
        if (a < 1) {
            Log.d("0", "");
        }
        Math.abs(containerLayout.getScaleX() - scale);
        scaleBy(scale);
    }

    /**
     * Sign tells on which side of the line through (x1,y1) and (x2,y2) the point (x3,y3) lies;
     * zero means it lies on the line.
     */
    public float crossProduct(float x1, float y1, float x2, float y2, float x3,
                              float y3) {
        return (x1 - x3) * (y2 - y3) - (y1 - y3) * (x2 - x3);
    }

    /**
     * Horizontal scale is the touch's distance from the centre over the left-right handle's
     * distance. The line from the centre through the up-down handle is the mirror axis; crossing
     * it negates the scale.
     */
    public void scaleXByTouch(float tx, float ty) {
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect);
        Matrix m = buildTransformMatrix(frameRect);
        RectF rectF = mapRect(m, frameRect);
        float centerX1 = rectF.centerX();
        float centerY1 = rectF.centerY();
        Rect res = getLeftRightHandleRect(frameRect);
        Rect res2 = getUpDownHandleRect(frameRect);
        float scaleHandleX = res.centerX();
        float scaleHandleY = res.centerY();
        // 勾股定理的方式
        float a = (float) Math.sqrt((scaleHandleX - centerX1)
                * (scaleHandleX - centerX1) + (scaleHandleY - centerY1)
                * (scaleHandleY - centerY1));
        float b = (float) Math.sqrt((tx - centerX1) * (tx - centerX1)
                + (ty - centerY1)
                * (ty - centerY1));
        float scale = b / a;
        float newscaleHandleX = res2.centerX();
        float newscaleHandleY = res2.centerY();
        float dirNew = crossProduct(centerX1, centerY1, newscaleHandleX,
                newscaleHandleY, scaleHandleX, scaleHandleY);
        float dir = crossProduct(centerX1, centerY1, newscaleHandleX,
                newscaleHandleY, tx, ty);
        // Touch on the other side of the axis flips the scale
        if (dirNew != 0 && dir != 0 && dirNew / Math.abs(dirNew) != dir / Math.abs(dir)) {
            scale = -scale;
        }
        // An already mirrored layout negates once more, since the handle position was mapped
        // through that mirror.
        scale = containerLayout.getScaleX() < 0 ? -scale : scale;
        applyScaleX(scale);
    }

    /**
     * Same as scaleXByTouch with the axes swapped: distance is measured against the up-down handle
     * and the left-right handle line is the mirror axis.
     */
    public void scaleYByTouch(float tx, float ty) {
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect);
        Matrix m = buildTransformMatrix(frameRect);
        RectF rectF = mapRect(m, frameRect);
        float centerX1 = rectF.centerX();
        float centerY1 = rectF.centerY();
        Rect res = getUpDownHandleRect(frameRect);
        Rect res2 = getLeftRightHandleRect(frameRect);
        float scaleHandleX = res.centerX();
        float scaleHandleY = res.centerY();
        // 勾股定理的方式
        float a = (float) Math.sqrt((scaleHandleX - centerX1)
                * (scaleHandleX - centerX1) + (scaleHandleY - centerY1)
                * (scaleHandleY - centerY1));
        float b = (float) Math.sqrt((tx - centerX1) * (tx - centerX1)
                + (ty - centerY1)
                * (ty - centerY1));
        float scale = b / a;
        float newscaleHandleX = res2.centerX();
        float newscaleHandleY = res2.centerY();
        float dirNew = crossProduct(centerX1, centerY1, newscaleHandleX,
                newscaleHandleY, scaleHandleX, scaleHandleY);
        float dir = crossProduct(centerX1, centerY1, newscaleHandleX,
                newscaleHandleY, tx, ty);
        // Touch on the other side of the axis flips the scale
        if (dirNew != 0 && dir != 0 && dirNew / Math.abs(dirNew) != dir / Math.abs(dir)) {
            scale = -scale;
        }
        scale = containerLayout.getScaleY() < 0 ? -scale : scale;
        applyScaleY(scale);
    }

    /**
     * Sets only the Y scale and makes it the new base, reading back the current X scale as base X,
     * so later scaleBy calls multiply from this stretched shape; handles get 1 / |scale| on Y.
     */
    public void applyScaleY(float scale) {
        Log.d("updateScaleY:", "" + scale);
        containerLayout.setScaleY(scale);
        float scaley = Math.abs(1.0f / scale);
        rotateView.setScaleY(scaley);
        deleteView.setScaleY(scaley);
        scaleView.setScaleY(scaley);
        flipView.setScaleY(scaley);
        upDownView.setScaleY(scaley);
        leftRightView.setScaleY(scaley);
        baseScaleY = scale;
        baseScaleX = containerLayout.getScaleX();
    }

    /**
     * Mirror of applyScaleY for the X axis.
     */
    public void applyScaleX(float scale) {
        containerLayout.setScaleX(scale);
        float scalex = Math.abs(1.0f / scale);
        rotateView.setScaleX(scalex);
        deleteView.setScaleX(scalex);
        scaleView.setScaleX(scalex);
        flipView.setScaleX(scalex);
        upDownView.setScaleX(scalex);
        leftRightView.setScaleX(scalex);
        baseScaleX = scale;
        baseScaleY = containerLayout.getScaleY();
    }

    /**
     * The angle between centre-to-handle and centre-to-touch comes from the dot product through
     * acos and is signed by the 2D cross product, then added to the current rotation. E.g. handle
     * right of centre and touch straight below give dot 0, so 90 degrees, and cross 1 makes it
     * +90, clockwise on screen where y grows downward.
     */
    public void rotateByTouch(float tx, float ty) {
        Rect frameRect = new Rect();
        containerLayout.getDrawingRect(frameRect);
        Matrix m = buildTransformMatrix(frameRect);
        RectF rectF = mapRect(m, frameRect);
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();

        Rect res = getRotateHandleRect();
        float handleX = res.centerX() - centerX;
        float handleY = res.centerY() - centerY;
        float touchX = tx - centerX;
        float touchY = ty - centerY;
        // 夹角计算
        double r = (handleX * touchX + handleY * touchY)
                / ((float) Math.sqrt(handleX * handleX + handleY * handleY)
                * (float) Math.sqrt(touchX * touchX + touchY * touchY));
        // 考虑到精度会有r值大于一的情况
        if (r > 1 || r < -1) {
            return;
        }
        float rotation = (float) (handleX * touchY - touchX * handleY > 0 ? 1 : -1)
                * (float) Math.toDegrees(Math.acos(r))
                + containerLayout.getRotation();
        containerLayout.setRotation(rotation);
    }

    /**
     * Rotation, then scale about the layout's centre, then a move to its left and top plus
     * translation; used to find the centre for the touch gestures.
     */
    public Matrix buildTransformMatrix(Rect rect) {
        MatrixData data = new MatrixData();
        data.degrees = containerLayout.getRotation();
        data.scalex = containerLayout.getScaleX();
        data.scaley = containerLayout.getScaleY();
        data.translatex = containerLayout.getTranslationX()
                + containerLayout.getLeft();
        data.translatey = containerLayout.getTranslationY()
                + containerLayout.getTop();
        Matrix m = new Matrix();
        m.postRotate(data.degrees);
        m.postScale(data.scalex, data.scaley);
        m.postTranslate(data.translatex + rect.width() / 2,
                data.translatey + rect.height() / 2);
        m.preTranslate(-rect.width() / 2, -rect.height() / 2);
        return m;
    }

    /**
     * Maps a rectangle of rect's size placed at the origin, so only the size of rect matters, not
     * its offset.
     */
    public RectF mapRect(Matrix matrix, Rect rect) {
        RectF temp = new RectF(0, 0, rect.width(), rect.height());
        matrix.mapRect(temp);
        return temp;
    }

    /**
     * Snapshot of pages start..end inclusive: end is raised by one because subList's end is
     * exclusive. Returns null for negative bounds, or when subList or creation throws, e.g. for an
     * end past the last page.
     */
    @Override
    public FramesSnapshot createRangeCollection(FrameSelectRange range) {
        int start = range.getStartFrame();
        int end = range.getEndFrame();
        if (start >= 0 && end >= 0) {
            try {
                List<PageItem> pages = items;
                end++;
                PageSet collection = PageSet.create(pages.subList(start, end), width, height, backgroundColor, pageSpacing);
                return new FramesSnapshot(collection, null);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Corner scale drag: touch-down shows handles and may be refused by canRender(8); each move
     * rescales from the touch through scaleByDistance; release records one ScaleAction with the
     * end and start points unless the finger ended exactly where it went down.
     */
    public class ScaleTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    notifyChanged(8);
                    if (currentX == downX && currentY == downY) {
                        return false;
                    }
                    addUndoAction(new ScaleAction(BaseFramesCollection.this, currentX, currentY, downX, downY));
                    return false;
                case MotionEvent.ACTION_DOWN:
                    setVisible(true);
                    if (canRender(8)) {
                        return false;
                    }
                    downX = currentX;
                    downY = currentY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    scaleByDistance(currentX, currentY);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Same flow as ScaleTouchListener for horizontal stretching through scaleXByTouch and
     * ScaleXAction.
     */
    public class ScaleXTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    notifyChanged(8);
                    if (downX == currentX && downY == currentY) {
                        return false;
                    }
                    addUndoAction(new ScaleXAction(BaseFramesCollection.this, currentX, currentY, downX, downY));
                    return false;
                case MotionEvent.ACTION_DOWN:
                    setVisible(true);
                    if (canRender(8)) {
                        return false;
                    }
                    downX = currentX;
                    downY = currentY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    scaleXByTouch(currentX, currentY);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Same flow for vertical stretching through scaleYByTouch and ScaleYAction.
     */
    public class ScaleYTouchListener implements View.OnTouchListener {

        public float downX;
        public float downY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    notifyChanged(8);
                    if (downX == currentX && downY == currentY) {
                        return false;
                    }
                    addUndoAction(new ScaleYAction(BaseFramesCollection.this, currentX, currentY, downX, downY));
                    return false;
                case MotionEvent.ACTION_DOWN:
                    setVisible(true);
                    if (canRender(8)) {
                        return false;
                    }
                    downX = currentX;
                    downY = currentY;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    scaleYByTouch(currentX, currentY);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Rotate drag: the rotation at touch-down is the undo target; release always adds a
     * RotationAction, whose perform ignores changes under 0.001 degrees.
     */
    public class RotateTouchListener implements View.OnTouchListener {

        public float startRotation;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float currentX = event.getX();
            float currentY = event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    notifyChanged(8);
                    getUndoManager().add(new RotationAction(startRotation, BaseFramesCollection.this));
                    return false;
                case MotionEvent.ACTION_DOWN:
                    setVisible(true);
                    if (canRender(8)) {
                        return false;
                    }
                    startRotation = containerLayout.getRotation();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    rotateByTouch(currentX, currentY);
                    return false;
                default:
                    return false;
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Visible here means handles shown, tracked by attached. A hide request when already hidden
     * does nothing; a show request when the rotate handle is already visible only raises the
     * handles above the other children.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible == attached) {
            if (!visible) {
                return;
            }
            if (rotateView != null && rotateView.getVisibility() == View.VISIBLE) {
                deleteView.bringToFront();
                rotateView.bringToFront();
                scaleView.bringToFront();
                flipView.bringToFront();
                upDownView.bringToFront();
                leftRightView.bringToFront();
                return;
            }
        }

        // After super.setVisible, attached decides whether handles are shown with the border
        // tinted by backgroundColor, or hidden with a plain background color.
        super.setVisible(visible);

        if (attached) {
            if (deleteEnabled) {
                deleteView.setVisibility(View.VISIBLE);
            }

            rotateView.setVisibility(View.VISIBLE);
            scaleView.setVisibility(View.VISIBLE);
            flipView.setVisibility(View.VISIBLE);
            upDownView.setVisibility(View.VISIBLE);
            leftRightView.setVisibility(View.VISIBLE);
            if (borderDrawable == null) {
                borderDrawable = (GradientDrawable) context.getResources().getDrawable(
                        R.drawable.textview_border);
            }
            borderDrawable.setColor(backgroundColor);
            contentView.setBackground(borderDrawable);
            return;
        }
        deleteView.setVisibility(View.INVISIBLE);
        rotateView.setVisibility(View.INVISIBLE);
        scaleView.setVisibility(View.INVISIBLE);
        flipView.setVisibility(View.INVISIBLE);
        upDownView.setVisibility(View.INVISIBLE);
        leftRightView.setVisibility(View.INVISIBLE);
        contentView.setBackgroundColor(backgroundColor);
    }

    /**
     * Returns containerLayout; the cast expects its parent to be a FrameLayout or null.
     */
    @Override
    public View getView() {
        View view = containerLayout;
        if (view != null) {
            ViewGroup container = frameOwner.getEditContainer();
            ViewGroup viewParent = (FrameLayout) view.getParent();
            if (view.getParent() != viewParent) {
                if (viewParent != null) {
                    viewParent.removeView(view);
                }
                container.addView(view);
            }
        }
        return containerLayout;
    }

    @Override
    public void setPlaying(boolean playing) {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    /**
     * Counts ranges, including those with no element, so it can differ from getHandles().size().
     */
    @Override
    public int getHandleCount() {
        return frames.size();
    }

    /** A collection drawn into the frames of its parent's render counts as building too. */
    @Override
    public void beginRendering() {
        building = true;
    }

    @Override
    public void endRendering() {
        building = false;
    }

    /** Draws the current frame again. */
    public void refreshPreview() {
        scheduleRender();
    }

    /** The frames from first to last, both included. */
    public List<Frame> getFrameList(int first, int last) {
        // E.g. first 2 and last 5 request 4 pages starting at 2.
        return getFramesRange(first, last - first + 1);
    }

    /** How many times the made GIF plays; 0 (the default) plays it forever. */
    public int loopCount;

    @Override
    public int getLoopCount() {
        return loopCount;
    }

    @Override
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /** The nested collection being edited in place of this one, if any. */
    public FrameCollection childItem;

    @Override
    public void setChildItem(FrameCollection child) {
        this.childItem = child;
    }

    @Override
    public void selectFrames(int start, int count) {
        // start and count go to loadRange unchanged.
        loadRange(start, count);
    }

    @Override
    public void notifyRangeChanged(FrameSelectRange range) {
        // Timing is refreshed first, so the re-render reads updated ranges.
        refreshOverlays();
        notifyOwnerChanged();
    }

    /** Takes the range off this collection, as trimFrames does for old ranges; its frames stay. */
    @Override
    public void removeRange(FrameSelectRange range) {
        // The listener is cleared and frameListener told only when the range was in the list.
        if (frames.remove(range)) {
            range.setListener(null);
            if (frameListener != null) {
                frameListener.onRemoved(range);
            }
            onFramesChanged();
        }
    }
}
