/*
 * Editable text item on the editing canvas: a RelativeLayout container holds an image view that
 * draws a Lottie composition with one text layer, plus five handle images for scale, rotate,
 * delete and the two one-axis stretches. hitTest sets a flag for the part that was touched, and
 * the dispatch methods route the gesture to the matching listener class. Those listeners move,
 * rotate, scale, stretch or delete the container and push undo actions, which find the item again
 * by id through WorkItemCache. Style setters change the document in itemData, relayout
 * (updateLayout, then applyLayoutParams), refresh the animation builders and call
 * startFrameUpdate. startFrameUpdate rebuilds the frame list on a background thread, guarded by
 * the items lock and a version counter, and beginRendering waits for that list. initViews must
 * attach the editor's layer before its first updateLayout.
 */
package layout.maker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.sellelix.CharInfo;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.elrirel.AppBootstrap;
import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;

import undo.ActionGroup;
import app.animation.TextAnimationFactory;
import app.animation.TextureAnimation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import listeners.OnInputConfirmListener;
import app.graphics.GradientState;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import app.gif.frame.AnimatedTextFrame;
import app.gif.frame.BaseFramesCollection2;
import app.gif.frame.FrameTransform;
import app.gif.frame.LottieHolder;
import app.gif.frame.PageSet;
import app.gif.frame.TextFrame;
import app.gif.frame.WorkItemCache;
import geometry.MatrixPoints;
import app.lorrelin.CacheDirs;
import app.lorrelin.EventBus;
import app.layer.LayerBuilder;
import video.lottie.LottieVideoDrawable;
import frame.range.FrameSelectRange;
import registry.DocumentRegistry;
import app.editor.TextLayoutUtils;
import app.editor.InputTextFragment2;
import text.TextLayer;
import app.maker.TextLayerEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import layout.ae.persist.IdGenerator;
import layout.common.SafeImageView;
import layout.maker.workitems.eTextAnimations;

/**
 * A frame collection whose container view carries the item's transform: translation, rotation and
 * scale are read back, net of handle padding, by computeLayoutState and createMatrixData for
 * copying and export.
 */
public class TextViewItem extends BaseFramesCollection2 implements TextLayer {
    /**
     * Handle views that applyLayoutParams places on the container: scale at bottom right, rotate
     * at top right, delete at top left, left-right stretch at the right middle and up-down stretch
     * at the bottom middle.
     */
    public ImageView stickerDelete;
    public ImageView stickerScale;
    public ImageView stickerRotate;
    public ImageView stickerUpDownFlip;
    public ImageView stickerLeftRightFlip;
    /**
     * Parent of the content view and all handles; its translation, rotation and scale form the
     * on-screen transform that the handle-bounds helpers, getTransformMatrix and createMatrixData
     * read back.
     */
    public RelativeLayout container;
    /**
     * The five gesture flags are set by hitTest, which resets them and then lets at most one
     * become true, in the order scale, rotate, delete, up-down, left-right; the dispatch methods
     * route on that flag, and if none is set the body listener handles the touch.
     */
    public boolean isMoveTouch;
    public boolean isTapTouch;
    public boolean isRotateTouch;
    public boolean isScaleYTouch;
    public boolean isScaleXTouch;
    /**
     * True when the touch fell on any handle or anywhere inside the container's drawing rect.
     */
    public boolean isTouchingHandle;
    public float baseWidth;
    public float baseHeight;
    public ImageView contentView;
    /**
     * Replaced in initViews by the composition that addTextLayer returns; every later read sees
     * that one.
     */
    public LottieComposition composition;
    public LottieVideoDrawable compositionDrawable;
    /**
     * Copied as a raw field by copy(); getAlpha2 and setAlpha2 work on the fill colour held in
     * itemData, not on this field.
     */
    public int alpha2;
    /**
     * Built by measureText at the measured text width, without box padding; getLayout builds it on
     * demand when it is still null.
     */
    public Layout textLayout;
    /**
     * Measured text size plus box padding but without handle padding; applyLayoutParams adds one
     * handlePadding to each side when it sizes the container.
     */
    public MySize contentSize;
    /**
     * One paint reused for every measurement; getTextPaint reconfigures it from the document on
     * each call.
     */
    public TextPaint textPaint;
    public ScaleGestureDetector scaleDetector;
    /**
     * Holds the document (text, size, alignment, font, vertical flag), the fill and stroke, the
     * gradient state, the box padding and the font texture animation.
     */
    public TextLayerEditor itemData = new TextLayerEditor();
    public final String TAG3 = "MyTextViewItem";
    /**
     * Given in dp here and turned into pixels by the constructors before any layout. It is both
     * the side length of a handle and the total extra width and height the container adds around
     * the content.
     */
    public int handlePadding = 20;
    /**
     * Smallest on-screen width or height, in pixels after conversion, that a one-axis stretch may
     * leave the container.
     */
    public int minHandleSize = 60;
    public int maxTextHeight = 30;
    public int minTextHeight = 10;
    public boolean isEditing = false;
    /**
     * Listeners that the Lottie side registers through lottieCallback; invokeAnimations tells each
     * of them that the content has changed.
     */
    public List<com.airbnb.lottie.ContentChangeListener> touchCallbacks = new ArrayList<>();
    /**
     * Builders for the layer animations; names are unique, because addAnimation and addAnimations
     * skip any builder whose name is already present.
     */
    public List<LayerBuilder> animations = new ArrayList<>();
    /**
     * Raised by each startFrameUpdate call; a background run compares its own number with this one
     * and drops its output once a newer call has started.
     */
    public AtomicInteger animationVersion = new AtomicInteger();
    /** The version whose frames the frame list holds (startFrameUpdate publishes it). */
    public volatile int framesVersion;
    /**
     * Per-axis base scale: the stretches set it, and setScale multiplies it by the uniform pinch
     * or drag factor.
     */
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    /**
     * The last uniform factor passed to setScale; a new pinch starts from it.
     */
    public float totalScale = 1.0f;
    public TapTouchListener tapListener = new TapTouchListener();
    /**
     * Running product of every pinch step's scale factor; together with the listener's baseScale
     * it gives the uniform scale.
     */
    public float gestureScale = 1.0f;
    public BodyTouchListener bodyListener = new BodyTouchListener();
    public ScaleTouchListener scaleListener = new ScaleTouchListener();
    public RotateTouchListener rotateListener = new RotateTouchListener();
    public ScaleYTouchListener scaleYListener = new ScaleYTouchListener();
    public ScaleXTouchListener scaleXListener = new ScaleXTouchListener();
    /**
     * Bridge that the Lottie drawable queries for frame rate, animation builders, bounds, padding
     * from itemData.box, per-character and per-line geometry of the current Layout, and the
     * gradient.
     */
    public com.airbnb.lottie.TextCallback lottieCallback = new com.airbnb.lottie.TextCallback() {
        @Override
        public float getFrameRate() {
            return TextViewItem.this.getFrameRate();
        }

        @Override
        public List<LayerBuilder> getAnimations() {
            return TextViewItem.this.animations;
        }

        @Override
        public Rect getContentBounds() {
            TextViewItem item = TextViewItem.this;
            if (item.composition != null) {
                // Composition bounds are float and are truncated to int here.
                return new Rect((int) TextViewItem.this.composition.getBounds().left, (int) TextViewItem.this.composition.getBounds().top,
                        (int) TextViewItem.this.composition.getBounds().right, (int) TextViewItem.this.composition.getBounds().bottom);
            }
            // Without a composition the content view's own drawing rect is used, so the result is
            // (0,0) to the view's size.
            return item.getDrawingBounds();
        }

        @Override
        public float getPaddingLeft() {
            return TextViewItem.this.itemData.box.left;
        }

        @Override
        public float getPaddingTop() {
            return TextViewItem.this.itemData.box.top;
        }

        @Override
        public float getPaddingRight() {
            return TextViewItem.this.itemData.box.right;
        }

        @Override
        public List<CharInfo> getCharInfos() {
            // Rebuilt on every call from getLayout(), which may itself rebuild the Layout if none
            // exists yet.
            return TextLayoutUtils.buildCharInfos(TextViewItem.this.getLayout(), TextViewItem.this.itemData.document.text);
        }

        @Override
        public String getText() {
            return TextViewItem.this.itemData.document.text;
        }

        @Override
        public Integer getMaxFrames() {
            return TextViewItem.this.getMaxFrames();
        }

        @Override
        public List<com.airbnb.lottie.TextCallback.LineInfo> getLineInfos() {
            return TextLayoutUtils.buildLineInfos(TextViewItem.this.getLayout());
        }

        @Override
        public void removeContentChangeListener(com.airbnb.lottie.ContentChangeListener listener) {
            TextViewItem.this.touchCallbacks.remove(listener);
        }

        @Override
        public void addContentChangeListener(com.airbnb.lottie.ContentChangeListener listener) {
            // Duplicate registrations are ignored, so each listener is notified once per change.
            if (!TextViewItem.this.touchCallbacks.contains(listener)) {
                TextViewItem.this.touchCallbacks.add(listener);
            }
        }

        @Override
        public Rect getGlyphBounds() {
            // Union of every character's minimal bounds; Rect.union takes the first non-empty rect
            // as it is, so an empty list or null yields an empty rect at (0,0).
            Rect rect = new Rect();
            List<CharInfo> list = getCharInfos();
            if (list != null) {
                for (CharInfo info : list) {
                    rect.union(info.charMinBounds());
                }
            }
            return rect;
        }

        @Override
        public float getPaddingBottom() {
            return TextViewItem.this.itemData.box.bottom;
        }

        @Override
        public GradientColor getGradientColor() {
            // Returns a gradient only when a gradient state is stored; null tells the layer to use
            // the plain fill colour.
            if (TextViewItem.this.itemData.getPath() != null) {
                return TextViewItem.this.itemData.getPath().toGradientColor();
            }
            return null;
        }
    };
    /**
     * Application context kept for resources, fonts and broadcasts after construction.
     */
    public Context appContext;

    /**
     * Builds the full view and composition through initViews. Unlike the four-argument constructor
     * it leaves the frame list unbuilt and does not call startFrameUpdate.
     */
    public TextViewItem(Context ctx, CollectionElement parent, EditHost owner, MySize size, float textSize, String text) {
        super(parent);
        this.appContext = ctx.getApplicationContext();
        setFrameOwner(owner);
        this.handlePadding = DeviceUtils2.toPixels(this.handlePadding, ctx);
        this.minHandleSize = DeviceUtils2.toPixels(this.minHandleSize, ctx);
        this.minTextHeight = DeviceUtils2.toPixels(this.minTextHeight, ctx);
        this.maxTextHeight = DeviceUtils2.toPixels(this.maxTextHeight, ctx);
        this.itemData.setText(text);
        // Overwritten once initViews runs measureText, which sets 36 or 18 dp by text length, so
        // the textSize argument does not last.
        this.itemData.document.size = textSize;
        initViews(ctx, owner.getEditContainer(), size.width, size.height);
        this.container.setClickable(false);
        this.contentView.setClickable(false);
        // The item stays hidden until show() makes the container visible.
        this.container.setVisibility(View.INVISIBLE);
        // BeginMaker stops playback and CompleteMaker restarts it through onRecycle; each
        // constructor subscribes once per item.
        EventBus.subscribe("BeginMaker", new EventBus.EventCallback() {
            @Override
            public void onEvent(String eventName, Map<String, Object> params) {
                TextViewItem.this.stopAnimation();
            }
        });
        EventBus.subscribe("CompleteMaker", new EventBus.EventCallback() {
            @Override
            public void onEvent(String eventName, Map<String, Object> params) {
                TextViewItem.this.onRecycle();
            }
        });
    }

    /**
     * Copies the view's rect in its parent's coordinates, with translation but without scale or
     * rotation; for example left 10, translationX 5.5 and width 40 give left 15 (truncated from
     * 15.5) and right 55.
     */
    public static void copyViewBounds(View view, Rect dst) {
        dst.left = (int) (view.getLeft() + view.getTranslationX());
        dst.top = (int) (view.getTop() + view.getTranslationY());
        dst.right = dst.left + view.getWidth();
        dst.bottom = dst.top + view.getHeight();
    }

    @Override
    public TextureAnimation getTextAnimation() {
        // The text animation is the texture animation stored as itemData's font, not an entry
        // looked up in the animations list.
        return this.itemData.getFont();
    }

    /**
     * Visible means selected: the handles show and the content gets the bordered drawable tinted
     * with the background colour. Hidden removes the handles from layout (GONE) and leaves a flat
     * background colour.
     */
    public void setHandlesVisible(boolean visible) {
        if (visible) {
            this.stickerDelete.setVisibility(View.VISIBLE);
            this.stickerScale.setVisibility(View.VISIBLE);
            this.stickerRotate.setVisibility(View.VISIBLE);
            this.stickerUpDownFlip.setVisibility(View.VISIBLE);
            this.stickerLeftRightFlip.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = (GradientDrawable) this.appContext.getResources().getDrawable(R.drawable.textview_border);
            gradientDrawable.setColor(backgroundColor);
            this.contentView.setBackground(gradientDrawable);
            return;
        }
        // Exceptions on the hide path are swallowed, so an item whose views are still null can be
        // hidden without failing.
        try {
            this.stickerDelete.setVisibility(View.GONE);
            this.stickerScale.setVisibility(View.GONE);
            this.stickerRotate.setVisibility(View.GONE);
            this.stickerUpDownFlip.setVisibility(View.GONE);
            this.stickerLeftRightFlip.setVisibility(View.GONE);
            this.contentView.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
        }
    }

    /**
     * syncLayerTime runs first so each new builder is initialised against the composition length
     * taken from the owning range.
     */
    public void addAnimations(List<LayerBuilder> animations) {
        syncLayerTime();
        for (LayerBuilder c : animations) {
            boolean bFound = false;
            Iterator<LayerBuilder> it = this.animations.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LayerBuilder layerBuilder = it.next();
                if (layerBuilder.getName().equals(c.getName())) {
                    bFound = true;
                    break;
                }
            }
            // Only builders whose name is new are added and initialised; for example, with [A]
            // held and [A, B] passed in, only B is added.
            if (!bFound) {
                this.animations.add(c);
                TextAnimationFactory.initAll(this.composition, getComposedLayer(), Collections.singletonList(c));
            }
        }
        // A single refresh after the whole batch also starts a new frame-list build.
        refreshLayers();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
    }

    @Override
    public List<LayerBuilder> getAnimationItems() {
        return this.animations;
    }

    public void updateText(String newText) {
        // Nothing changes when the text is the same or the render gate is holding; in both cases
        // no notification is sent.
        if (TextUtils.equals(newText, this.itemData.document.text) || canRender(9)) {
            return;
        }
        this.itemData.setText(newText);
        // The item is measured and resized before the animations are rebuilt, so their
        // initialisation sees the new glyph positions.
        updateLayout();
        applyLayoutParams();
        if (this.animations.size() > 0) {
            // The list is copied first because clearAnimations empties it. Re-adding then calls
            // onEnter on each old builder and initAll against the new text.
            List<LayerBuilder> list = new ArrayList<>(this.animations);
            clearAnimations();
            addAnimations(list);
        } else {
            refreshLayers();
            this.compositionDrawable.pause();
            this.contentView.invalidate();
        }
        // Sends the same change code as the other text-style setters.
        notifyChanged(9);
    }

    /**
     * Stores the colour and tells the content listeners; a selected item keeps its bordered look,
     * otherwise the plain colour is set.
     */
    public void setBackgroundColorValue(int color) {
        this.backgroundColor = color;
        invokeAnimations();
        if (this.attached) {
            GradientDrawable drawable = (GradientDrawable) this.appContext.getResources().getDrawable(R.drawable.textview_border);
            drawable.setColor(color);
            this.contentView.setBackground(drawable);
            return;
        }
        this.contentView.setBackgroundColor(color);
    }

    @Override
    public void setTextAnimation(TextureAnimation textAnim) {
        // The previous texture animation is removed first, so this setter never leaves two font
        // animations in the list.
        if (this.itemData.getFont() != null) {
            removeAnimationItem(this.itemData.getFont());
        }
        this.itemData.setFont(textAnim);
        addAnimation(textAnim);
    }

    /**
     * Each padding helper adds or subtracts one handlePadding, the total over both sides; with
     * handlePadding 60, content 200 wide gives a container 260 wide.
     */
    public int addPaddingHeight(int n) {
        return n + this.handlePadding;
    }

    @Override
    public void hide() {
        // setVisible(false) goes first so the handles hide and the owner hears of the deselection
        // before playback stops.
        setVisible(false);
        super.hide();
        this.compositionDrawable.stop();
    }

    @Override
    public int getTextAlign() {
        return this.itemData.document.textAlign;
    }

    public int addPaddingWidth(int n) {
        return n + this.handlePadding;
    }

    public int subtractPaddingWidth(int n) {
        return n - this.handlePadding;
    }

    public int subtractPaddingHeight(int n) {
        return n - this.handlePadding;
    }

    /**
     * Reports content size and transform without the handle padding; when the view has not been
     * laid out yet it falls back to the stored layout state.
     */
    @Override
    public FrameTransform computeLayoutState() {
        Rect bounds = getBoundsRect();
        // Zero bounds mean the container was never measured, so the stored state is used, less its
        // padding.
        if (this.layoutState != null && (bounds.width() == 0 || bounds.height() == 0)) {
            MatrixData data = new MatrixData(this.layoutState.matrixData);
            int w = subtractPaddingHeight(this.layoutState.getWidth());
            int h = subtractPaddingWidth(this.layoutState.getHeight());
            // Half the removed padding moves the origin to the content corner; a stored 260x160
            // with padding 60 becomes 200x100 with translation increased by 30 on both axes.
            data.translatex += (float) ((this.layoutState.getWidth() - w) / 2);
            data.translatey += (float) ((this.layoutState.getHeight() - h) / 2);
            return new FrameTransform(w, h, data);
        }
        // With live bounds the transform is read straight from the container.
        MatrixData data2 = createMatrixData();
        return new FrameTransform(bounds.width(), bounds.height(), data2);
    }

    /**
     * Only a selected (attached) item moves; the deltas are raw screen pixels added to the
     * container translation.
     */
    public void translateBy(float offsetX, float offsetY) {
        if (!this.attached) {
            return;
        }
        this.container.setTranslationX(this.container.getTranslationX() + offsetX);
        this.container.setTranslationY(this.container.getTranslationY() + offsetY);
    }

    /**
     * Routes by the flags that hitTest left; the first true flag wins, and the body listener takes
     * any touch without a handle flag.
     */
    @Override
    public boolean onTouchChild(View view, MotionEvent event) {
        if (this.isMoveTouch) {
            return this.scaleListener.onTouch(view, event);
        }
        if (this.isRotateTouch) {
            return this.rotateListener.onTouch(view, event);
        }
        if (this.isTapTouch) {
            return this.tapListener.onTouch(view, event);
        }
        if (this.isScaleYTouch) {
            return this.scaleYListener.onTouch(view, event);
        }
        if (this.isScaleXTouch) {
            return this.scaleXListener.onTouch(view, event);
        }
        return this.bodyListener.onTouch(view, event);
    }

    @Override
    public FontNameAndPath getFontInfo() {
        return this.itemData.document.fontInfo;
    }

    /**
     * Turns the container by the signed angle between two vectors from its centre: one to the
     * rotate handle as currently placed, one to the touch point. Because the handle itself turns
     * with the container, each move adds only the step since the last one.
     */
    public void rotateByPoint(float currentX, float currentY) {
        Rect bounds = new Rect();
        this.container.getDrawingRect(bounds);
        RectF transformedBounds = transformRect(getTransformMatrix(bounds), bounds);
        float centerX = transformedBounds.centerX();
        float centerY = transformedBounds.centerY();
        // Handle position mapped by the per-axis scale, the rotation and the translation, so it
        // matches where the handle sits on screen.
        Rect bounds2 = getRotateHandleBounds(bounds);
        float bx = bounds2.centerX();
        float by = bounds2.centerY();
        float vx1 = bx - centerX;
        float vy1 = by - centerY;
        float vx2 = currentX - centerX;
        float vy2 = currentY - centerY;
        // The dot product over the product of the lengths gives the cosine; for example handle
        // (100,0) and touch (0,100) give 0, that is 90 degrees.
        float dotProduct = (vx1 * vx2) + (vy1 * vy2);
        float magnitude1 = (float) Math.sqrt((vx1 * vx1) + (vy1 * vy1));
        float magnitude2 = (float) Math.sqrt((vx2 * vx2) + (vy2 * vy2));
        double cosAngle = dotProduct / (magnitude1 * magnitude2);
        // Rounding can push the cosine slightly past ±1, where acos has no value, so such a step
        // is skipped.
        if (cosAngle > 1.0d || cosAngle < -1.0d) {
            return;
        }
        // The sign of the 2D cross product picks the direction; in the example 100·100 − 0 is
        // positive, so rotation grows by 90 degrees.
        int sign = (vx1 * vy2) - (vx2 * vy1) > 0.0f ? 1 : -1;
        float angle = (float) Math.toDegrees(Math.acos(cosAngle));
        this.container.setRotation(((float) sign * angle) + this.container.getRotation());
    }

    @Override
    public void setTextEffect(GradientState state) {
        // The render gate blocks any change to the effect, in the same way as in the other
        // setters.
        if (canRender(9)) {
            return;
        }
        // A state with a gradient is stored and pushed to callbacks; null or a state without a
        // gradient clears the stored gradient and pushes the plain colour instead.
        if (state != null && state.colors != null) {
            this.itemData.setPath(state);
            invokeAnimations();
            this.compositionDrawable.pause();
            this.contentView.invalidate();
            notifyChanged(9);
            return;
        }
        if (this.itemData.getPath() == null) {
            return;
        }
        // The gradient is dropped here, not through setPath(null), whose release takes the text
        // source off the layer so that no later gradient or colour would show; pushing the plain
        // colour takes the gradient off the layer.
        this.itemData.path = null;
        this.itemData.setFillColor(getAlpha2());
        invokeAnimations();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    @Override
    public void notifyListeners() {
    }

    /**
     * Container scale is the per-axis base times the uniform factor. Each handle is counter-scaled
     * by |1/(scale·axis)| so it keeps its size on screen and is never mirrored.
     */
    public void setScale(float scale) {
        this.container.setScaleX(this.scaleX * scale);
        this.container.setScaleY(this.scaleY * scale);
        // Example: scaleX 2 and scale 1.5 give container scaleX 3 and handle scaleX 1/3.
        float cmp = 1.0f / scale;
        float diffx = Math.abs(cmp / this.scaleX);
        float diffy = Math.abs(cmp / this.scaleY);
        this.stickerRotate.setScaleX(diffx);
        this.stickerDelete.setScaleX(diffx);
        this.stickerRotate.setScaleY(diffy);
        this.stickerDelete.setScaleY(diffy);
        this.stickerScale.setScaleX(diffx);
        this.stickerScale.setScaleY(diffy);
        this.stickerUpDownFlip.setScaleY(diffy);
        this.stickerUpDownFlip.setScaleX(diffx);
        this.stickerLeftRightFlip.setScaleX(diffx);
        this.stickerLeftRightFlip.setScaleY(diffy);
        this.totalScale = scale;
    }

    /**
     * Sets an absolute uniform factor: the distance from the centre to the touch, divided by the
     * distance from the centre to the scale handle. The handle is mapped without the uniform
     * factor, so the ratio does not build up over moves.
     */
    public void scaleByPoint(float currentX, float currentY) {
        Rect bounds = new Rect();
        this.container.getDrawingRect(bounds);
        RectF transformedBounds = transformRect(getTransformMatrix(bounds), bounds);
        float centerX = transformedBounds.centerX();
        float centerY = transformedBounds.centerY();
        float[] currentPoint = {currentX, currentY};
        Rect bounds2 = getScaleHandleBounds(bounds);
        float bx = bounds2.centerX();
        float by = bounds2.centerY();
        float cx = currentPoint[0];
        float cy = currentPoint[1];
        float ax = bx - centerX;
        float ay = by - centerY;
        float bx2 = cx - centerX;
        float by2 = cy - centerY;
        float distance1 = (float) Math.sqrt((ax * ax) + (ay * ay));
        // Example: handle 100 px from the centre and touch 150 px away give a factor of 1.5.
        float distance2 = (float) Math.sqrt((bx2 * bx2) + (by2 * by2)) / distance1;
        if (distance1 < 1.0f) {
            Log.d("0", "");
        }
        float scale = distance2;
        Math.abs(this.container.getScaleX() - scale);
        // The factor replaces totalScale instead of multiplying it.
        setScale(scale);
    }

    /**
     * A left-right stretch: sets the container's X scale directly and records it as the X base.
     * The Y base is read back from the container, so it includes the current uniform factor.
     */
    public void setScaleX(float scaleX) {
        this.container.setScaleX(scaleX);
        float diffx = Math.abs(1.0f / scaleX);
        this.stickerRotate.setScaleX(diffx);
        this.stickerDelete.setScaleX(diffx);
        this.stickerScale.setScaleX(diffx);
        this.stickerUpDownFlip.setScaleX(diffx);
        this.stickerLeftRightFlip.setScaleX(diffx);
        this.scaleX = scaleX;
        // After a stretch, scaleY holds the container's actual Y scale, and a later setScale
        // multiplies from there.
        this.scaleY = this.container.getScaleY();
    }

    /**
     * The single-builder form of addAnimations: null and already-named builders are ignored, and
     * the refresh and redraw run only when something was added.
     */
    @Override
    public void addAnimation(LayerBuilder builder) {
        if (builder != null) {
            // Length is synced even when the builder turns out to be a duplicate.
            syncLayerTime();
            boolean bFound = false;
            Iterator<LayerBuilder> it = this.animations.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                LayerBuilder layerBuilder = it.next();
                if (layerBuilder.getName().equals(builder.getName())) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                this.animations.add(builder);
                TextAnimationFactory.initAll(this.composition, getComposedLayer(), Collections.singletonList(builder));
                refreshLayers();
                this.compositionDrawable.pause();
                this.contentView.invalidate();
            }
        }
    }

    /**
     * Mirror of setScaleX for the vertical axis; the X base is re-read from the container.
     */
    public void setScaleY(float scaleY) {
        Log.d("updateScaleY:", "" + scaleY);
        this.container.setScaleY(scaleY);
        float diffy = Math.abs(1.0f / scaleY);
        this.stickerRotate.setScaleY(diffy);
        this.stickerDelete.setScaleY(diffy);
        this.stickerScale.setScaleY(diffy);
        this.stickerUpDownFlip.setScaleY(diffy);
        this.stickerLeftRightFlip.setScaleY(diffy);
        this.scaleY = scaleY;
        this.scaleX = this.container.getScaleX();
    }

    /**
     * The measure specs do not affect the result. measureText runs with its side effects (size
     * reset, Layout rebuilt), and one handlePadding is added to each dimension.
     */
    @Override
    public MySize getMeasuredSize(int widthMeasureSpec, int heightMeasureSpec) {
        MySize size = measureText();
        return new MySize(addPaddingWidth(size.width), addPaddingHeight(size.height));
    }

    /**
     * Horizontal stretch: the scale is the distance ratio of the touch against the left-right
     * handle, negated when the touch crosses the axis through the centre and the up-down handle,
     * so the text mirrors.
     */
    public void scaleXByDrag(float currentX, float currentY) {
        Rect bounds = new Rect();
        this.container.getDrawingRect(bounds);
        RectF transformedBounds = transformRect(getTransformMatrix(bounds), bounds);
        float centerX = transformedBounds.centerX();
        float centerY = transformedBounds.centerY();
        // Both helpers map handles with only the sign of the container scale, so the reference
        // distance stays the unscaled one and the ratio is absolute.
        Rect scaleHandleBounds = getLeftRightBounds(bounds);
        Rect rotateHandleBounds = getUpDownHandleBounds(bounds);
        float bx = scaleHandleBounds.centerX();
        float by = scaleHandleBounds.centerY();
        float ax = bx - centerX;
        float ay = by - centerY;
        float bx2 = currentX - centerX;
        float by2 = currentY - centerY;
        float distance1 = (float) Math.sqrt((ax * ax) + (ay * ay));
        float scale = (float) Math.sqrt((bx2 * bx2) + (by2 * by2)) / distance1;
        float rcx = rotateHandleBounds.centerX();
        float rcy = rotateHandleBounds.centerY();
        // crossProduct signs say which side of the line from the centre to the up-down handle each
        // point is on; for example centre (0,0), up-down (0,100), handle (100,0) gives −10000, and
        // touch (−50,0) gives 5000, so the scale is negated.
        float a1 = crossProduct(centerX, centerY, rcx, rcy, bx, by);
        float a2 = crossProduct(centerX, centerY, rcx, rcy, currentX, currentY);
        // A zero product means the point lies on the line, and the sign test is skipped.
        if (a1 != 0.0f && a2 != 0.0f && a1 / Math.abs(a1) != a2 / Math.abs(a2)) {
            scale = -scale;
        }
        // The clamp replaces the value with the positive ratio minHandleSize/width; width 200,
        // minimum 60 and scale −0.2 give 0.3.
        if (Math.abs(bounds.width() * scale) < this.minHandleSize) {
            scale = (float) this.minHandleSize / bounds.width();
        }
        // Multiplying by the current sign keeps an already mirrored item mirrored unless the touch
        // crossed the axis.
        setScaleX(scale * (this.container.getScaleX() < 0.0f ? -1 : 1));
    }

    /**
     * Draws the frame with its background over the whole bitmap.
     */
    @Override
    public void renderPage(Bitmap bitmap, Frame frame) {
        frame.drawWithBackground(new Canvas(bitmap), bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
    }

    // Rebuilds the frame list on a background thread; a newer call makes older runs drop their result.
    public void startFrameUpdate() {
        // A duration of 0 plays one frame length instead, so the drawable never gets an empty
        // range.
        int duration = (int) this.composition.getDuration();
        int frameDuration = (int) (1000.0f / this.composition.getFrameRate());
        int playEnd = duration == 0 ? frameDuration : duration;
        this.compositionDrawable.setFrameRange(0L, playEnd, 0L);
        // Taking the new version on the caller's thread makes every run still in flight stale at
        // once.
        final int version = this.animationVersion.incrementAndGet();
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<PageSet.PageItem> pages = new ArrayList<>();
                // The early check is made under the items lock, the same lock that guards
                // publishing.
                synchronized (TextViewItem.this.items) {
                    if (version != TextViewItem.this.animationVersion.get()) {
                        return;
                    }
                }
                float animationDuration = TextViewItem.this.composition.getDuration();
                LottieHolder lottieHolder = new LottieHolder(TextViewItem.this);
                int frame = 0;
                int minFrameDuration = 10;
                int curFrameIndex;
                // One frame per frame length at progress time/duration; duration 250 ms at 10 fps
                // gives frames at 0, 100 and 200 ms with progress 0, 0.4 and 0.8.
                if (animationDuration > 0.0f) {
                    int frameDuration2 = (int) (1000.0f / TextViewItem.this.composition.getFrameRate());
                    float time = 0.0f;
                    int index = 0;
                    while (time < animationDuration) {
                        float itemDuration = frameDuration2;
                        // Every frame shares one LottieHolder made for this run.
                        AnimatedTextFrame item = new AnimatedTextFrame(TextViewItem.this, lottieHolder, index, itemDuration, time / animationDuration);
                        pages.add(new PageSet.PageItem(item));
                        time += itemDuration;
                        if (time >= animationDuration) {
                            break;
                        }
                        index++;
                        // Checked on every step, so a superseded run stops building early.
                        if (version != TextViewItem.this.animationVersion.get()) {
                            return;
                        }
                    }
                    curFrameIndex = index + 1;
                    frame = (int) (animationDuration - time);
                    if (frame > 0 && frame < 10) {
                        frame = 10;
                    }
                } else {
                    curFrameIndex = 0;
                }
                // With no duration, a single closing frame of 10 ms at progress 1.0 is the whole
                // list.
                if (animationDuration == 0.0f || frame > 0) {
                    int lastDuration = frame >= 10 ? frame : minFrameDuration;
                    AnimatedTextFrame item2 = new AnimatedTextFrame(TextViewItem.this, lottieHolder, curFrameIndex, lastDuration, 1.0f);
                    pages.add(new PageSet.PageItem(item2));
                }
                // The list is replaced and framesVersion published together under the lock, and
                // only while this run is still the newest.
                synchronized (TextViewItem.this.items) {
                    if (version == TextViewItem.this.animationVersion.get()) {
                        TextViewItem.this.items.clear();
                        TextViewItem.this.items.addAll(pages);
                        TextViewItem.this.framesVersion = version;
                        TextViewItem.this.notifyChanged(9);
                        return;
                    }
                }
            }
        });
    }

    /**
     * A render of the collection samples the frame list many times: it waits (a second at most) for
     * the list that startFrameUpdate is still building, so every sample sees the text as it is now.
     */
    @Override
    public void beginRendering() {
        // Polls at least every 10 ms and gives up after one second or on interrupt; rendering then
        // goes ahead with whatever list is present.
        long end = System.currentTimeMillis() + 1000;
        synchronized (this.items) {
            // Stops once the published version catches up with the latest request.
            while (this.framesVersion != this.animationVersion.get() && System.currentTimeMillis() < end) {
                try {
                    this.items.wait(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Vertical stretch, the mirror of scaleXByDrag: the up-down handle sets the distance, and the
     * line through the centre and the left-right handle decides the mirroring.
     */
    public void scaleYByDrag(float currentX, float currentY) {
        Rect bounds = new Rect();
        this.container.getDrawingRect(bounds);
        RectF transformedBounds = transformRect(getTransformMatrix(bounds), bounds);
        float centerX = transformedBounds.centerX();
        float centerY = transformedBounds.centerY();
        Rect scaleHandleBounds = getUpDownHandleBounds(bounds);
        Rect rotateHandleBounds = getLeftRightBounds(bounds);
        float bx = scaleHandleBounds.centerX();
        float by = scaleHandleBounds.centerY();
        float ax = bx - centerX;
        float ay = by - centerY;
        float bx2 = currentX - centerX;
        float by2 = currentY - centerY;
        float distance1 = (float) Math.sqrt((ax * ax) + (ay * ay));
        float scale = (float) Math.sqrt((bx2 * bx2) + (by2 * by2)) / distance1;
        float rcx = rotateHandleBounds.centerX();
        float rcy = rotateHandleBounds.centerY();
        float a1 = crossProduct(centerX, centerY, rcx, rcy, bx, by);
        float a2 = crossProduct(centerX, centerY, rcx, rcy, currentX, currentY);
        if (a1 != 0.0f && a2 != 0.0f && a1 / Math.abs(a1) != a2 / Math.abs(a2)) {
            scale = -scale;
        }
        if (Math.abs(bounds.height() * scale) < this.minHandleSize) {
            scale = (float) this.minHandleSize / bounds.height();
        }
        setScaleY(scale * (this.container.getScaleY() < 0.0f ? -1 : 1));
    }

    /**
     * Sets the text size from the text length, then measures, rebuilds textLayout and returns the
     * size plus box padding. Every caller that relayouts therefore resets the size.
     */
    public MySize measureText() {
        // Five characters or fewer get 36 dp, longer text 18 dp; "Hello" gets 36 and "Hello!" 18.
        if (this.itemData.document.text.length() <= 5) {
            this.itemData.document.size = DeviceUtils2.dpToPx(36.0f, this.appContext);
        } else {
            this.itemData.document.size = DeviceUtils2.dpToPx(18.0f, this.appContext);
        }
        TextPaint textPaint = getTextPaint();
        DocumentData documentData = this.itemData.document;
        // The measured width becomes the width of the dynamic layout built next.
        MySize desiredSize = TextLayoutUtils.measureTextSize(documentData.text, textPaint, documentData.textAlign, null);
        DocumentData documentData2 = this.itemData.document;
        // Line spacing multiplier 1, extra 0, include pad true; alignment is converted from the
        // document's code.
        this.textLayout = new DynamicLayout(documentData2.text, textPaint, desiredSize.width, TextLayoutUtils.toAlignment(documentData2.textAlign), 1.0f, 0.0f, true);
        RectF padding = this.itemData.box;
        // Box padding is added after the layout is built, so textLayout stays at the bare text
        // width.
        desiredSize.width = (int) (desiredSize.width + (padding.left + padding.right));
        desiredSize.height = (int) (desiredSize.height + (padding.top + padding.bottom));
        return desiredSize;
    }

    /**
     * Runs onEnter on every builder, empties the list and refreshes.
     */
    public void clearAnimations() {
        clearAndRefresh();
    }

    /**
     * Builds the container, handles, content view, composition and drawable in order. The steps
     * that follow rely on it: measure, even the bounds, seed the length, add the text layer,
     * attach the editor layer, then updateLayout.
     */
    public View initViews(Context ctx, ViewGroup parent, float parentWidth, float parentHeight) {
        MySize ownerSize = this.frameOwner.getEditorSize();
        this.baseWidth = ownerSize.width;
        this.baseHeight = ownerSize.height;
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        this.container = relativeLayout;
        relativeLayout.setVisibility(View.INVISIBLE);
        this.container.setBackgroundColor(-65536);
        // Starting size is three quarters of the parent's width by a quarter of its height, until
        // applyLayoutParams resizes the container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (parentWidth * 3.0f / 4.0f), (int) (parentHeight / 4.0f));
        layoutParams.gravity = 81;
        this.container.setLayoutParams(layoutParams);
        Log.d("mParentTranslationXY00", "X:" + this.container.getTranslationX() + "Y:" + this.container.getTranslationY());
        // Pinch zoom: onScaleBegin picks baseScale so that gestureScale·baseScale equals
        // totalScale when the pinch starts.
        this.scaleDetector = new ScaleGestureDetector(ctx, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public float scaleAtStart = 1.0f;
            public float baseScale = 1.0f;
            public float currentScale = 1.0f;
            public float startScale = 1.0f;

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: totalScale 2 and gestureScale 4 at the start give baseScale 0.5; a step
                // factor of 1.25 makes gestureScale 5 and the scale 2.5.
                TextViewItem.this.gestureScale *= detector.getScaleFactor();
                float scale = TextViewItem.this.gestureScale * this.baseScale;
                this.currentScale = scale;
                TextViewItem.this.setScale(scale);
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                this.scaleAtStart = TextViewItem.this.gestureScale;
                this.startScale = TextViewItem.this.totalScale;
                // Dividing by the first factor stops the first onScale step from counting twice.
                this.baseScale = TextViewItem.this.totalScale / this.scaleAtStart;
                this.baseScale /= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // One ZoomAction per pinch; undo restores the scale and the gestureScale from the
                // start.
                TextViewItem.this.getUndoManager().add(new ZoomAction(TextViewItem.this, this.currentScale, TextViewItem.this.gestureScale, this.startScale, this.scaleAtStart));
            }
        });
        this.container.setBackgroundColor(0);
        parent.addView(this.container);
        this.stickerDelete = new SafeImageView(ctx);
        this.stickerDelete.setClickable(false);
        this.stickerDelete.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.stickerDelete.setImageResource(R.drawable.sticker_delete);
        this.container.addView(this.stickerDelete);
        this.stickerScale = new SafeImageView(ctx);
        this.stickerScale.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.stickerScale.setImageResource(R.drawable.sticker_scale);
        this.stickerScale.setClickable(false);
        this.container.addView(this.stickerScale);
        this.stickerRotate = new SafeImageView(ctx);
        this.stickerRotate.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.stickerRotate.setImageResource(R.drawable.sticker_rotate);
        this.stickerRotate.setClickable(false);
        this.container.addView(this.stickerRotate);
        this.stickerUpDownFlip = new SafeImageView(ctx);
        this.stickerUpDownFlip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.stickerUpDownFlip.setImageResource(R.drawable.updown_flip2);
        this.stickerUpDownFlip.setClickable(false);
        this.container.addView(this.stickerUpDownFlip);
        this.stickerLeftRightFlip = new SafeImageView(ctx);
        this.stickerLeftRightFlip.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.stickerLeftRightFlip.setImageResource(R.drawable.leftright_flip2);
        this.stickerLeftRightFlip.setClickable(false);
        this.container.addView(this.stickerLeftRightFlip);
        this.container.setClickable(false);
        // Content view uses the application context, unlike the handles.
        this.contentView = new SafeImageView(this.appContext);
        this.container.addView(this.contentView);
        // A fresh composition in the share cache directory with a newly generated id.
        this.composition = new LottieComposition(this.appContext, new java.io.File(CacheDirs.getShareDir(this.appContext)), new LottieCompositionState(IdGenerator.nextId()));
        MySize size = measureText();
        this.contentSize = size;
        Rect rect = new Rect(0, 0, size.width, this.contentSize.height);
        // Odd sizes are raised by one so both sides are even; 101x50 becomes 102x50.
        if (rect.width() % 2 == 1) {
            rect.right++;
        }
        if (rect.height() % 2 == 1) {
            rect.bottom++;
        }
        // The composition's end time is seeded from getMaxFrames, which may be Integer.MAX_VALUE.
        int maxFrames = this.lottieCallback.getMaxFrames();
        long end = maxFrames;
        // setBoundsAndFrames runs again after addTextLayer, since addTextLayer returns the composition that is
        // then kept.
        this.composition.setBoundsAndFrames(rect, 0L, end, this.lottieCallback.getFrameRate());
        this.composition = TextAnimationFactory.addTextLayer(this.composition, this.itemData.document);
        this.composition.setBoundsAndFrames(rect, 0L, end, this.lottieCallback.getFrameRate());
        this.compositionDrawable = new LottieVideoDrawable(this.composition, true, true);
        this.compositionDrawable.setTextCallback(this.lottieCallback);
        this.stickerDelete.bringToFront();
        this.stickerScale.bringToFront();
        this.stickerRotate.bringToFront();
        this.stickerUpDownFlip.bringToFront();
        this.stickerLeftRightFlip.bringToFront();
        // Box padding insets the text inside the drawable.
        this.compositionDrawable.setPadding(this.itemData.box);
        // The editor's layer must be set before updateLayout, which calls
        // itemData.layer.updateDocument.
        this.itemData.attachLayer(getComposedLayer());
        updateLayout();
        // The drawable is set on the view only after updateLayout has set its bounds.
        this.contentView.setImageDrawable(this.compositionDrawable);
        setHandlesVisible(false);
        // Starts playback, then hands the drawable the composition kept from addTextLayer.
        this.compositionDrawable.start();
        this.compositionDrawable.updateComposition(this.composition);
        return this.container;
    }

    @Override
    public int getWidth2() {
        // Width of the content view, which is smaller than the container by the handle padding.
        return this.contentView.getWidth();
    }

    /**
     * Hides the item and sends the local broadcast through the current activity; the second
     * setVisible call inside hide finds the item already detached and does nothing.
     */
    public void finishAddText() {
        setVisible(false);
        hide();
        Intent intent = new Intent("CUSTOM_FINISHADDTEXT");
        LocalBroadcastManager.getInstance(AppBootstrap.getCurrentActivity()).sendBroadcast(intent);
    }

    public com.airbnb.lottie.TextCallback getLottieCallback() {
        return this.lottieCallback;
    }

    /**
     * Frame limit taken from the owning range; Integer.MAX_VALUE means no limit.
     */
    public int getMaxFrames() {
        FrameSelectRange owner = getOwner();
        // With no owner, one frame.
        if (owner == null) {
            return 1;
        }
        // A pinned range with one frame or none gives no limit; otherwise its frame count, for
        // example 24.
        if (owner.isPinned()) {
            int count = owner.getFrameCount();
            if (count <= 1) {
                return Integer.MAX_VALUE;
            }
            return count;
        }
        // The whole range with exactly one frame gives no limit; any other range gives its frame
        // count.
        if (owner.isWholeRange() && owner.getFrameCount() == 1) {
            return Integer.MAX_VALUE;
        }
        return owner.getFrameCount();
    }

    @Override
    public boolean isVerticalText() {
        return this.itemData.document.isVerticalText;
    }

    public int getTextSize() {
        return (int) this.itemData.document.size;
    }

    /**
     * Draws the frame on a fresh canvas over the whole bitmap and always returns −1.
     */
    @Override
    public int renderLabeledPage(Bitmap bitmap, Frame frame) {
        frame.drawFresh(new Canvas(bitmap), bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        return -1;
    }

    public GradientState getTextEffect() {
        return this.itemData.getPath();
    }

    @Override
    public void setAlpha2(int value) {
        // Returns early only when the colour is unchanged and no gradient is stored; with a
        // gradient present the same colour is pushed again.
        if (this.itemData.getFillColor() == value && this.itemData.getPath() == null || canRender(9)) {
            return;
        }
        this.itemData.setFillColor(value);
        invokeAnimations();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    @Override
    public void setText(String res) {
        updateText(res);
    }

    /**
     * Container size from the superclass layout state, less one handlePadding per dimension, at
     * origin (0,0).
     */
    public Rect getBoundsRect() {
        FrameTransform state = super.computeLayoutState();
        int width = state.getWidth() - this.handlePadding;
        int height = state.getHeight() - this.handlePadding;
        return new Rect(0, 0, width, height);
    }

    /**
     * Transform of the content itself: container scale and rotation, with the translation moved to
     * the content corner.
     */
    public MatrixData createMatrixData() {
        MatrixData data = new MatrixData();
        data.scalex = this.container.getScaleX();
        data.scaley = this.container.getScaleY();
        data.degrees = this.container.getRotation();
        // Content sits handlePadding/2 inside the container; left 100, translationX 20 and padding
        // 60 give translatex 150.
        data.translatex = this.container.getTranslationX() + this.container.getLeft() + (this.handlePadding / 2);
        data.translatey = this.container.getTranslationY() + this.container.getTop() + (this.handlePadding / 2);
        return data;
    }

    @Override
    public void setOutlineWidth(float outlineWidth) {
        // The stroke width changes the glyph size, because the paint fills and strokes, so the
        // item is measured and resized before the refresh.
        if (outlineWidth == this.itemData.getStrokeWidth() || canRender(9)) {
            return;
        }
        this.itemData.setStrokeWidth(outlineWidth);
        // updateLayout measures with the new stroke, and applyLayoutParams then keeps the
        // container centre in place.
        updateLayout();
        applyLayoutParams();
        refreshLayers();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    /**
     * The owner's getScale value serves as the frame rate; with no owner the rate is 10.
     */
    public float getFrameRate() {
        if (getFrameOwner() != null) {
            return getFrameOwner().getScale();
        }
        return 10.0f;
    }

    @Override
    public void setOutlineColor(int color) {
        // Colour only, so no relayout is needed; the listeners redraw.
        if (color == this.itemData.getStrokeColor() || canRender(9)) {
            return;
        }
        this.itemData.setStrokeColor(color);
        invokeAnimations();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    @Override
    public boolean canRotate() {
        return false;
    }

    /**
     * Maps the left-right handle with only the sign (±1) of each container scale plus rotation and
     * translation about the frame centre, so stretching does not move the reference point.
     */
    public Rect getLeftRightBounds(Rect frameRect) {
        Rect handleBounds = new Rect();
        copyViewBounds(this.stickerLeftRightFlip, handleBounds);
        float angle = this.container.getRotation();
        Matrix matrix = new Matrix();
        float sx = this.container.getScaleX();
        // Only the mirroring is applied, not the scale size.
        matrix.postScale(sx > 0.0f ? 1 : -1, this.container.getScaleY() > 0.0f ? 1 : -1);
        matrix.postRotate(angle);
        matrix.postTranslate(this.container.getTranslationX() + this.container.getLeft() + (frameRect.width() / 2), this.container.getTranslationY() + this.container.getTop() + (frameRect.height() / 2));
        // Applied first: moves the frame centre to the origin before the sign flip and rotation;
        // frame 200x100 at position 0 with no rotation maps to itself.
        matrix.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF dst = new RectF(handleBounds);
        matrix.mapRect(dst);
        return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    @Override
    public void show() {
        // A visible container means show already ran, and nothing is redone.
        if (this.container.getVisibility() == View.VISIBLE) {
            return;
        }
        super.show();
        // Relayout and resize before the container is brought to the front, so it shows at the
        // current text size.
        updateLayout();
        applyLayoutParams();
        Rect rc = new Rect();
        this.contentView.getDrawingRect(rc);
        AppLog.error("MyTextViewItem", rc.toString());
        this.container.bringToFront();
        // Playback starts and is paused at once, which leaves the drawable paused after show.
        this.compositionDrawable.start();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
    }

    @Override
    public float getOutlineWidth() {
        return this.itemData.getStrokeWidth();
    }

    public LottieComposition getComposition() {
        return this.composition;
    }

    /** Whether the text is kept on one line; the editors join and split its lines by it. */
    private boolean singleLine;

    @Override
    public boolean isSingleLine() {
        return this.singleLine;
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    /** The text may be changed unless the render gate holds it, as in updateText. */
    @Override
    public boolean isEditable() {
        return !canRender(9);
    }

    @Override
    public void setVertical(boolean isVerticalText) {
        // The document flag is changed in place and then pushed to the layer through updateLayout.
        DocumentData document = this.itemData.document;
        if (document.isVerticalText == isVerticalText) {
            return;
        }
        document.isVerticalText = isVerticalText;
        updateLayout();
        applyLayoutParams();
        refreshLayers();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    @Override
    public void stopAnimation() {
        LottieVideoDrawable drawable = this.compositionDrawable;
        if (drawable != null) {
            drawable.stop();
        }
    }

    public LottieDrawable getLottieDrawable() {
        return this.compositionDrawable;
    }

    @Override
    public CollectionElement copy() {
        // Copies through a new item of the same size and text. Each style is then replayed through
        // its public setter, and each of those runs its own relayout and refresh.
        FrameTransform transform = computeLayoutState();
        DocumentData document = this.itemData.document;
        TextViewItem item = new TextViewItem(this.appContext, this.parent, this.frameOwner, new MySize(transform.getWidth(), transform.getHeight()), document.size, document.text);
        copyTo(item);
        // The inherited frame list is replaced by one static text frame until startFrameUpdate
        // publishes the animated list.
        item.items.clear();
        item.invalidate();
        TextFrame textFrame = new TextFrame(item, this.appContext);
        item.items.add(new PageSet.PageItem(textFrame));
        // These setters run against the new item's render gate, and unchanged values return early.
        item.setOutlineColor(this.itemData.getStrokeColor());
        item.setOutlineWidth(this.itemData.getStrokeWidth());
        item.setAlpha2(this.itemData.getFillColor());
        if (this.itemData.getPath() != null) {
            item.setTextEffect(new GradientState(this.itemData.getPath()));
        }
        // A new texture animation is built from the same path, rotation and scale, so the two
        // items share no animation object.
        TextureAnimation textAnimation = this.itemData.getFont();
        if (textAnimation != null) {
            TextureAnimation copy = new TextureAnimation(textAnimation.getPath());
            copy.setRotation(textAnimation.getRotation());
            copy.setScale(textAnimation.getScale());
            item.setTextAnimation(copy);
        }
        item.setTextAlign(this.itemData.document.textAlign);
        item.setFont(this.itemData.document.fontInfo);
        item.setBackgroundColor(backgroundColor);
        item.setVertical(isVerticalText());
        // The layout state is applied after the style setters have relayouted, so the position and
        // transform are not shifted by those resizes.
        item.applyLayoutState(new FrameTransform(transform));
        item.alpha2 = this.alpha2;
        // Texture animations are skipped because setTextAnimation already added one. Each other
        // builder is recreated from its name, and a name with no enum constant is skipped
        // silently.
        for (LayerBuilder builder : this.animations) {
            if (builder instanceof TextureAnimation) {
                continue;
            }
            try {
                item.addAnimation(TextAnimationFactory.createAnimation(eTextAnimations.valueOf(builder.getName())));
            } catch (IllegalArgumentException e) {
            }
        }
        // Starts the animated frame build that replaces the static text frame.
        item.startFrameUpdate();
        return item;
    }

    public ImageView getEditView() {
        return this.contentView;
    }

    @Override
    public void saveTo(ActionGroup group) {
        // Removal is skipped while the render gate holds.
        if (canRender(7)) {
            return;
        }
        // The restore action is recorded first, while the item still has its parent and range, so
        // undo can find them by id.
        group.add(new RestoreItemAction(this));
        finishAddText();
        CollectionElement parent = this.parent;
        // Detaches from the parent collection, the editor host and then the range, and passes the
        // group to the range so its steps join this undo entry.
        if (parent != null) {
            ((FrameCollection) parent).removeHandle(this);
        }
        this.frameOwner.onItemRemoved(this);
        if (getOwner() != null) {
            getOwner().onWorkItemDeleted(this, group);
        }
        stopAnimation();
    }

    /**
     * Routes exactly as onTouchChild does, by the flags that hitTest left.
     */
    @Override
    public boolean onTouchHandle(View view, MotionEvent event) {
        if (this.isMoveTouch) {
            return this.scaleListener.onTouch(view, event);
        }
        if (this.isRotateTouch) {
            return this.rotateListener.onTouch(view, event);
        }
        if (this.isTapTouch) {
            return this.tapListener.onTouch(view, event);
        }
        if (this.isScaleYTouch) {
            return this.scaleYListener.onTouch(view, event);
        }
        if (this.isScaleXTouch) {
            return this.scaleXListener.onTouch(view, event);
        }
        return this.bodyListener.onTouch(view, event);
    }

    @Override
    public void removeAnimation(String name) {
        // Removes only the first builder with that name; an empty or null name does nothing.
        if (!TextUtils.isEmpty(name)) {
            for (int i = 0; i < this.animations.size(); i++) {
                LayerBuilder ani = this.animations.get(i);
                if (TextUtils.equals(ani.getName(), name)) {
                    this.animations.remove(i);
                    ani.onEnter();
                    // The composition is set to one frame before refreshLayers, whose length step
                    // acts only when the end frame is at most 1, so the remaining builders set the
                    // length again.
                    this.composition.setDurationFrames(1L);
                    refreshLayers();
                    this.compositionDrawable.pause();
                    this.contentView.invalidate();
                    return;
                }
            }
        }
    }

    /**
     * Full container transform about its own centre: move the centre to the origin, rotate, scale,
     * then translate to the centre's place in the parent.
     */
    public Matrix getTransformMatrix(Rect rc) {
        MatrixData data = new MatrixData();
        data.degrees = this.container.getRotation();
        data.scalex = this.container.getScaleX();
        data.scaley = this.container.getScaleY();
        data.translatex = this.container.getTranslationX() + this.container.getLeft();
        data.translatey = this.container.getTranslationY() + this.container.getTop();
        Matrix matrix2 = new Matrix();
        // Rotation is applied before scale here; the frame centre still maps to translation plus
        // half the size whatever the angle.
        matrix2.postRotate(data.degrees);
        matrix2.postScale(data.scalex, data.scaley);
        matrix2.postTranslate(data.translatex + (rc.width() / 2), data.translatey + (rc.height() / 2));
        matrix2.preTranslate(-rc.width() / 2, -rc.height() / 2);
        return matrix2;
    }

    @Override
    public String getText() {
        return this.itemData.document.text;
    }

    /**
     * Builds the views on demand with the editor's size when no container exists yet.
     */
    @Override
    public View getView() {
        RelativeLayout layout = this.container;
        if (layout != null) {
            return layout;
        }
        MySize size = this.frameOwner.getEditorSize();
        return initViews(this.appContext, this.frameOwner.getEditContainer(), size.width, size.height);
    }

    @Override
    public int getOutlineColor() {
        return this.itemData.getStrokeColor();
    }

    /**
     * Maps a rect of the same size at the origin and returns its axis-aligned bounds; its centre
     * is the mapped centre of the frame.
     */
    public RectF transformRect(Matrix matrix, Rect srcRect) {
        RectF dstRect = new RectF(0.0f, 0.0f, srcRect.width(), srcRect.height());
        matrix.mapRect(dstRect);
        return dstRect;
    }

    @Override
    public int getHeight2() {
        return this.contentView.getHeight();
    }

    /**
     * Twice the signed area of the triangle formed by the three points; the sign tells on which
     * side of the line through the first two points the third point lies, and zero means the three
     * are in line.
     */
    public float crossProduct(float x1, float y1, float x2, float y2, float x3, float y3) {
        return ((x1 - x3) * (y2 - y3)) - ((y1 - y3) * (x2 - x3));
    }

    /**
     * Unlike the stretch handles, the rotate and scale handles are mapped with the per-axis base
     * scales, without the uniform factor.
     */
    public Rect getRotateHandleBounds(Rect frameRect) {
        Rect handleBounds = new Rect();
        copyViewBounds(this.stickerRotate, handleBounds);
        float angle = this.container.getRotation();
        Matrix matrix = new Matrix();
        matrix.postScale(this.scaleX, this.scaleY);
        matrix.postRotate(angle);
        matrix.postTranslate(this.container.getTranslationX() + this.container.getLeft() + (frameRect.width() / 2), this.container.getTranslationY() + this.container.getTop() + (frameRect.height() / 2));
        matrix.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF dst = new RectF(handleBounds);
        matrix.mapRect(dst);
        return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    public Rect getScaleHandleBounds(Rect frameRect) {
        Rect handleBounds = new Rect();
        copyViewBounds(this.stickerScale, handleBounds);
        float angle = this.container.getRotation();
        Matrix matrix = new Matrix();
        matrix.postScale(this.scaleX, this.scaleY);
        matrix.postRotate(angle);
        matrix.postTranslate(this.container.getTranslationX() + this.container.getLeft() + (frameRect.width() / 2), this.container.getTranslationY() + this.container.getTop() + (frameRect.height() / 2));
        matrix.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF dst = new RectF(handleBounds);
        matrix.mapRect(dst);
        return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    /**
     * After the superclass state is applied, the item is measured and resized; applyLayoutParams
     * keeps the centre fixed through the size change.
     */
    @Override
    public void applyLayoutState(FrameTransform transform) {
        super.applyLayoutState(transform);
        updateLayout();
        applyLayoutParams();
    }

    /**
     * Looks up the drawable's layer by the main layer's id; it is null before the content view and
     * composition exist, or when there is no main layer.
     */
    public com.airbnb.lottie.model.layer.BaseTextLayer getComposedLayer() {
        if (this.contentView != null) {
            LottieComposition composition = this.composition;
            if (composition != null) {
                Layer layer = composition.getMainLayer();
                if (layer == null) {
                    return null;
                }
                return this.compositionDrawable.getLayer(layer.getLayerId());
            }
        }
        return null;
    }

    @Override
    public void setFont(FontNameAndPath font) {
        FontNameAndPath fontInfo = this.itemData.document.fontInfo;
        // A stored font equal to the new one, or the render gate, ends the call; a null stored
        // font always proceeds.
        if (fontInfo != null && fontInfo.equals(font) || canRender(9)) {
            return;
        }
        this.itemData.document.setFont(font);
        updateLayout();
        applyLayoutParams();
        refreshLayers();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        notifyChanged(9);
    }

    public Layout getLayout() {
        // Built lazily; updateLayout needs the compositionDrawable and the editor layer to exist.
        if (this.textLayout == null) {
            updateLayout();
        }
        return this.textLayout;
    }

    public RectF getTextPadding() {
        return this.itemData.box;
    }

    @Override
    public void onAdd(CollectionElement parent) {
    }

    /**
     * Reconfigures the shared paint from the document on every call: typeface, size and stroke
     * width.
     */
    public TextPaint getTextPaint() {
        if (this.textPaint == null) {
            this.textPaint = new TextPaint();
        }
        this.textPaint.setTypeface(this.itemData.document.getFont(this.appContext));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setFilterBitmap(true);
        this.textPaint.setTextSize(this.itemData.document.size);
        this.textPaint.setStrokeWidth(this.itemData.getStrokeWidth());
        // Fill plus stroke makes the stroke width part of the measured text size.
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        return this.textPaint;
    }

    @Override
    public void setVisible(boolean visible) {
        // Attached doubles as the selection flag; handles and the owner are updated only when it
        // changes.
        if (this.attached != visible) {
            this.attached = visible;
            setHandlesVisible(visible);
            this.frameOwner.onEditItemChanged(this, visible);
        }
    }

    public Rect getDrawingBounds() {
        Rect rect = new Rect();
        this.contentView.getDrawingRect(rect);
        return rect;
    }

    public MyUndoManager getUndoManager() {
        return this.frameOwner.getUndoManager();
    }

    @Override
    public int getAlpha2() {
        return this.itemData.getFillColor();
    }

    @Override
    public void onRecycle() {
        // Resumes playback after CompleteMaker; a drawable that was never created is skipped.
        LottieVideoDrawable lottieVideoDrawable = this.compositionDrawable;
        if (lottieVideoDrawable != null) {
            lottieVideoDrawable.start();
            this.contentView.invalidate();
        }
    }

    /**
     * Up-down counterpart of getLeftRightBounds, with the same sign-only mapping.
     */
    public Rect getUpDownHandleBounds(Rect frameRect) {
        Rect handleBounds = new Rect();
        copyViewBounds(this.stickerUpDownFlip, handleBounds);
        Log.d("getUpDownViewPos", "a:" + this.container.getTranslationX() + "_b:" + (float) this.container.getLeft() + "_c:" + (float) (frameRect.width() / 2) + "_d:" + (float) (frameRect.height() / 2));
        float angle = this.container.getRotation();
        Matrix matrix = new Matrix();
        float sx = this.container.getScaleX();
        matrix.postScale(sx > 0.0f ? 1 : -1, this.container.getScaleY() > 0.0f ? 1 : -1);
        matrix.postRotate(angle);
        matrix.postTranslate(this.container.getTranslationX() + this.container.getLeft() + (frameRect.width() / 2), this.container.getTranslationY() + this.container.getTop() + (frameRect.height() / 2));
        matrix.preTranslate(-frameRect.width() / 2, -frameRect.height() / 2);
        RectF dst = new RectF(handleBounds);
        matrix.mapRect(dst);
        return new Rect((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
    }

    @Override
    public void setTextAlign(int textAlign) {
        // Same-alignment calls and the render gate return early; the new alignment reaches the
        // layer through updateLayout.
        if (this.itemData.getTextAlign() == textAlign || canRender(9)) {
            return;
        }
        this.itemData.document.textAlign = textAlign;
        updateLayout();
        refreshLayers();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        this.compositionDrawable.pause();
    }

    /**
     * Recomputes the composition length and the layer state after any change to the builder list,
     * then rebuilds the frame list.
     */
    public void refreshLayers() {
        syncLayerTime();
        int itemDuration = 0;
        // getLayerType is taken as a frame count, and the longest one wins.
        for (LayerBuilder layerBuilder : this.animations) {
            int b = layerBuilder.getLayerType();
            if (b > itemDuration) {
                itemDuration = b;
            }
        }
        long duration = this.composition.getEndFrame();
        // The length is extended only when the composition is at most one frame long; for example
        // end 1 with builders of 30 and 45 gives 0..45, and end 60 stays as it is.
        if (duration <= 1L) {
            long maxDuration = itemDuration;
            if (maxDuration > duration) {
                Layer layer = this.composition.getMainLayer();
                if (layer != null) {
                    layer.setTimeRange(0L, maxDuration);
                }
                this.composition.setDurationFrames(maxDuration);
            }
        }
        // onExit runs on every builder once the length is settled.
        for (LayerBuilder layerBuilder2 : this.animations) {
            layerBuilder2.onExit();
        }
        GradientState effect = this.itemData.getPath();
        // A stored gradient is pushed again through setTextEffect, which does not call
        // refreshLayers, so there is no loop.
        if (effect != null) {
            setTextEffect(effect);
        }
        // Always ends by requesting a fresh frame list.
        startFrameUpdate();
    }

    /**
     * The superclass is updated, then the drawable, then change code 1 is sent.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        setBackgroundColorValue(color);
        notifyChanged(1);
    }

    /**
     * Notifies a copy of the list, so a listener may unregister during the call.
     */
    public void invokeAnimations() {
        List<com.airbnb.lottie.ContentChangeListener> origCallback = new ArrayList<>(this.touchCallbacks);
        for (com.airbnb.lottie.ContentChangeListener c : origCallback) {
            c.onContentChanged();
        }
    }

    /**
     * Measures, registers the document, pushes it to the editor's layer and sets the drawable
     * bounds. itemData.layer must already be attached.
     */
    public MySize updateLayout() {
        this.contentSize = measureText();
        DocumentRegistry.getInstance().register(this.itemData.document);
        this.itemData.layer.updateDocument(this.itemData.document);
        Rect newContentBounds = new Rect(0, 0, this.contentSize.width, this.contentSize.height);
        // Odd sizes are raised by one; 137x48 becomes 138x48.
        if (newContentBounds.width() % 2 == 1) {
            newContentBounds.right++;
        }
        if (newContentBounds.height() % 2 == 1) {
            newContentBounds.bottom++;
        }
        // Content bounds and drawable bounds are the same even rect at the origin.
        this.compositionDrawable.setContentBounds(newContentBounds);
        this.compositionDrawable.setBounds(new Rect(0, 0, newContentBounds.width(), newContentBounds.height()));
        return this.contentSize;
    }

    /**
     * Same routing as onTouchChild.
     */
    @Override
    public boolean dispatchTouchEvent(View view, MotionEvent event) {
        if (this.isMoveTouch) {
            return this.scaleListener.onTouch(view, event);
        }
        if (this.isRotateTouch) {
            return this.rotateListener.onTouch(view, event);
        }
        if (this.isTapTouch) {
            return this.tapListener.onTouch(view, event);
        }
        if (this.isScaleYTouch) {
            return this.scaleYListener.onTouch(view, event);
        }
        if (this.isScaleXTouch) {
            return this.scaleXListener.onTouch(view, event);
        }
        return this.bodyListener.onTouch(view, event);
    }

    /**
     * onEnter runs on each builder before the list is emptied; the refresh then syncs the length
     * and rebuilds the frames with no animations.
     */
    public void clearAndRefresh() {
        for (LayerBuilder b : this.animations) {
            b.onEnter();
        }
        this.animations.clear();
        refreshLayers();
    }

    /**
     * Finds which part a touch hits and records it in the gesture flags for the dispatch methods;
     * the handles are tested in a fixed priority.
     */
    @Override
    public boolean hitTest(int x, int y) {
        Rect rect = new Rect();
        this.container.getDrawingRect(rect);
        // The touch point is mapped through the inverse of the container's matrix before the
        // handle rects are tested.
        Matrix matrix = this.container.getMatrix();
        matrix.invert(matrix);
        PointF pt = new PointF(x, y);
        MatrixPoints.mapPoint(pt, matrix);
        int x2 = (int) pt.x;
        int y2 = (int) pt.y;
        Rect rc = new Rect();
        this.stickerScale.getHitRect(rc);
        RectF dstRect = new RectF(rc);
        rc.left = (int) dstRect.left;
        rc.top = (int) dstRect.top;
        rc.right = (int) dstRect.right;
        rc.bottom = (int) dstRect.bottom;
        ((ViewGroup) this.container.getParent()).offsetDescendantRectToMyCoords(this.container, rc);
        // All flags are reset, so a previous gesture's handle never carries over.
        this.isScaleXTouch = false;
        this.isScaleYTouch = false;
        this.isRotateTouch = false;
        this.isTapTouch = false;
        // The scale handle is tested first; each later handle is tested only while no earlier one
        // matched.
        boolean contains = rc.contains(x2, y2);
        this.isMoveTouch = contains;
        if (!contains) {
            Rect rc2 = new Rect();
            this.stickerRotate.getHitRect(rc2);
            RectF dstRect2 = new RectF(rc2);
            rc2.left = (int) dstRect2.left;
            rc2.top = (int) dstRect2.top;
            rc2.right = (int) dstRect2.right;
            rc2.bottom = (int) dstRect2.bottom;
            ((ViewGroup) this.container.getParent()).offsetDescendantRectToMyCoords(this.container, rc2);
            this.isRotateTouch = rc2.contains(x2, y2);
        }
        if (!this.isMoveTouch && !this.isRotateTouch) {
            Rect rc3 = new Rect();
            this.stickerDelete.getHitRect(rc3);
            RectF dstRect3 = new RectF(rc3);
            rc3.left = (int) dstRect3.left;
            rc3.top = (int) dstRect3.top;
            rc3.right = (int) dstRect3.right;
            rc3.bottom = (int) dstRect3.bottom;
            ((ViewGroup) this.container.getParent()).offsetDescendantRectToMyCoords(this.container, rc3);
            this.isTapTouch = rc3.contains(x2, y2);
        }
        if (!this.isMoveTouch && !this.isRotateTouch && !this.isTapTouch) {
            Rect rc4 = new Rect();
            this.stickerUpDownFlip.getHitRect(rc4);
            RectF dstRect4 = new RectF(rc4);
            rc4.left = (int) dstRect4.left;
            rc4.top = (int) dstRect4.top;
            rc4.right = (int) dstRect4.right;
            rc4.bottom = (int) dstRect4.bottom;
            ((ViewGroup) this.container.getParent()).offsetDescendantRectToMyCoords(this.container, rc4);
            this.isScaleYTouch = rc4.contains(x2, y2);
        }
        if (!this.isMoveTouch && !this.isRotateTouch && !this.isTapTouch && !this.isScaleYTouch) {
            Rect rc5 = new Rect();
            this.stickerLeftRightFlip.getHitRect(rc5);
            RectF dstRect5 = new RectF(rc5);
            rc5.left = (int) dstRect5.left;
            rc5.top = (int) dstRect5.top;
            rc5.right = (int) dstRect5.right;
            rc5.bottom = (int) dstRect5.bottom;
            ((ViewGroup) this.container.getParent()).offsetDescendantRectToMyCoords(this.container, rc5);
            this.isScaleXTouch = rc5.contains(x2, y2);
        }
        // Also true for a touch on the body inside the container's drawing rect.
        boolean touchingHandle = this.isMoveTouch || this.isTapTouch || this.isRotateTouch || this.isScaleYTouch || this.isScaleXTouch || rect.contains(x2, y2);
        this.isTouchingHandle = touchingHandle;
        // The result is true whenever touchingHandle is, so a body touch counts as a hit as well.
        return this.isTapTouch || touchingHandle || this.isMoveTouch || this.isScaleYTouch || this.isScaleXTouch;
    }

    public void removeAnimationItem(LayerBuilder textureAnimation) {
        removeAnimationIfPresent(textureAnimation);
    }

    /**
     * onEnter and the refresh run whether or not the builder was in the list; only null is
     * ignored.
     */
    public void removeAnimationIfPresent(LayerBuilder ani) {
        if (ani != null) {
            ani.onEnter();
            this.animations.remove(ani);
            refreshLayers();
            this.compositionDrawable.pause();
            this.contentView.invalidate();
        }
    }

    @Override
    public void onAttach() {
        // A pinned range leaves the composition untouched on attach.
        FrameSelectRange ownerRange = getOwner();
        if (ownerRange != null && ownerRange.isPinned()) {
            return;
        }
        refreshLayers();
        syncLayerTime();
        this.compositionDrawable.pause();
        this.contentView.invalidate();
        // refreshLayers has already started a build, so this second call supersedes it through the
        // version check, and only this run publishes.
        startFrameUpdate();
    }

    /**
     * Sets composition length from the owning range: a partial, unpinned range gives its own
     * duration; a whole or pinned range and no owner each call clearMaxFrames, and no owner first sets length
     * 1. The main layer is then stretched over the full length.
     */
    public void syncLayerTime() {
        FrameSelectRange owner = getOwner();
        if (owner != null) {
            if (!owner.isWholeRange() && !owner.isPinned()) {
                this.composition.setMaxFrames(owner.getDuration());
            } else {
                this.composition.clearMaxFrames();
            }
        } else {
            this.composition.setDurationFrames(1L);
            this.composition.clearMaxFrames();
        }
        Layer layer = this.composition.getMainLayer();
        if (layer != null) {
            // Stretches the main layer over the whole composition length just set.
            layer.setTimeRange(0L, this.composition.getEndFrame());
        }
    }

    @Override
    public boolean dispatchTouch(View view, MotionEvent event) {
        if (this.isMoveTouch) {
            return this.scaleListener.onTouch(view, event);
        }
        if (this.isRotateTouch) {
            return this.rotateListener.onTouch(view, event);
        }
        if (this.isTapTouch) {
            return this.tapListener.onTouch(view, event);
        }
        if (this.isScaleYTouch) {
            return this.scaleYListener.onTouch(view, event);
        }
        if (this.isScaleXTouch) {
            return this.scaleXListener.onTouch(view, event);
        }
        return this.bodyListener.onTouch(view, event);
    }

    /**
     * Sizes the content view to contentSize, centred, and places each handle as a handlePadding
     * square, the flip handles 1.5 times as long along one side. Handles overlap the content by
     * half their size, because only handlePadding/2 of margin lies on each side.
     */
    public void applyLayoutParams() {
        MySize size = this.contentSize;
        int textViewWidth = size.width;
        int textViewHeight = size.height;
        int width = addPaddingWidth(textViewWidth);
        int height = addPaddingHeight(textViewHeight);
        Object[] objArr = new Object[2];
        objArr[0] = textViewWidth;
        objArr[1] = textViewHeight;
        Log.d("MyTextViewItem", "resizeParentAndChildren: " + String.format("textViewWidth:%d,textViewHeight:%d", objArr));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textViewWidth, textViewHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.contentView.setLayoutParams(params);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(this.handlePadding, this.handlePadding);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.stickerScale.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(this.handlePadding, this.handlePadding);
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params3.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.stickerRotate.setLayoutParams(params3);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(this.handlePadding, this.handlePadding);
        params4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params4.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        this.stickerDelete.setLayoutParams(params4);
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(this.handlePadding, (this.handlePadding / 2) + this.handlePadding);
        params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params5.addRule(RelativeLayout.CENTER_VERTICAL);
        this.stickerLeftRightFlip.setLayoutParams(params5);
        RelativeLayout.LayoutParams params6 = new RelativeLayout.LayoutParams((this.handlePadding / 2) + this.handlePadding, this.handlePadding);
        params6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        this.stickerUpDownFlip.setLayoutParams(params6);
        // The container takes the content size plus one handlePadding in each dimension.
        ViewGroup.LayoutParams containerParams = this.container.getLayoutParams();
        MySize oldRealSize = new MySize(containerParams.width, containerParams.height);
        MySize newRealSize = new MySize(width, height);
        containerParams.width = width;
        containerParams.height = height;
        this.container.setLayoutParams(containerParams);
        // Shifting by half the size change keeps the centre in place; going from 300x200 to
        // 260x160 adds 20 to both translations.
        this.container.setTranslationX(this.container.getTranslationX() + ((oldRealSize.width - newRealSize.width) / 2));
        this.container.setTranslationY(this.container.getTranslationY() + ((oldRealSize.height - newRealSize.height) / 2));
        this.container.requestLayout();
    }

    /**
     * Like the other constructor, but sized to the editor, with background 0 and an 18 dp starting
     * size, and it starts building the animated frame list at the end.
     */
    public TextViewItem(Context ctx, CollectionElement parent, EditHost owner, String text) {
        super(parent);
        setFrameOwner(owner);
        this.appContext = ctx.getApplicationContext();
        this.handlePadding = DeviceUtils2.toPixels(this.handlePadding, ctx);
        this.minHandleSize = DeviceUtils2.toPixels(this.minHandleSize, ctx);
        this.minTextHeight = DeviceUtils2.toPixels(this.minTextHeight, ctx);
        this.maxTextHeight = DeviceUtils2.toPixels(this.maxTextHeight, ctx);
        // The background starts at 0, before initViews first uses it.
        backgroundColor = 0;
        this.itemData.document.setText(text);
        // Replaced again when measureText runs inside initViews.
        this.itemData.document.size = DeviceUtils2.dpToPx(18.0f, ctx);
        MySize size = owner.getEditorSize();
        initViews(ctx, owner.getEditContainer(), size.width, size.height);
        this.container.setClickable(false);
        this.contentView.setClickable(false);
        EventBus.subscribe("BeginMaker", new EventBus.EventCallback() {
            @Override
            public void onEvent(String eventName, Map<String, Object> params) {
                TextViewItem.this.stopAnimation();
            }
        });
        EventBus.subscribe("CompleteMaker", new EventBus.EventCallback() {
            @Override
            public void onEvent(String eventName, Map<String, Object> params) {
                TextViewItem.this.onRecycle();
            }
        });
        // Frames are requested once the views and composition exist.
        startFrameUpdate();
    }

    /**
     * Delete handle: a down selects the item, and an up without a drag of more than 10 px removes
     * it as one undo entry.
     */
    public class TapTouchListener implements View.OnTouchListener {
        public float downX;
        public float downY;
        public boolean hasMoved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getRawX();
            float y = event.getRawY();
            switch (action & 255) {
                // Android's masked action codes: 0 down, 1 up, 2 move, 3 cancel, 5 second pointer
                // down.
                case 0:
                    this.downX = x;
                    this.downY = y;
                    this.hasMoved = false;
                    TextViewItem.this.setVisible(true);
                    return true;
                case 1:
                    // hasMoved is reset on each down, so only a drag past 10 px in this gesture
                    // stops the delete.
                    if (!this.hasMoved) {
                        ActionGroup group = new ActionGroup();
                        group.add(new UserAction() {
                            @Override
                            public void perform() {
                                group.performAll();
                            }

                            @Override
                            public void undo() {
                            }
                        });
                        // saveTo fills the group with the restore step and the range's own steps
                        // before the group goes to the undo manager.
                        TextViewItem.this.saveTo(group);
                        TextViewItem.this.getFrameOwner().getUndoManager().add(group);
                    }
                    return false;
                // A move with no recorded down point (both near 0) takes this position as the
                // start instead of measuring a drag.
                case 2:
                    float lastX = this.downX;
                    if (lastX < 0.001d && this.downY < 0.001d) {
                        this.downX = x;
                        this.downY = y;
                    } else if (!this.hasMoved && (Math.abs(x - lastX) > 10.0f || Math.abs(y - this.downY) > 10.0f)) {
                        this.hasMoved = true;
                    }
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Body touch: drags the container by raw screen deltas, feeds pinches to the scale detector,
     * and opens the text editor on a double tap.
     */
    public class BodyTouchListener implements View.OnTouchListener {
        public float lastX;
        public float lastY;
        public float downX;
        public float downY;
        public float startTranslationX;
        public float startTranslationY;
        public final int touchSlop = 10;
        public boolean isDragging = false;
        public boolean isMultiTouch = false;
        public boolean isDragStarted = false;
        public long previousTapTime = 0L;
        public long lastTapTime = 0L;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // The detector sees every event first, so a pinch scales even while this listener
            // ignores the moves.
            ScaleGestureDetector detector = TextViewItem.this.scaleDetector;
            if (detector != null) {
                detector.onTouchEvent(event);
            }
            int action = event.getAction();
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            int masked = action & 0xff;
            // Down is handled last, after the double-tap test; up (1) and cancel (3) share the
            // release code.
            if (masked != 0) {
                if (masked != 1) {
                    if (masked == 2) {
                        if (this.isMultiTouch) {
                            Log.d("MyTextViewItem", "onTouch: is MultiTouch");
                            return false;
                        }
                        Object[] args = new Object[8];
                        float dx = rawX - this.lastX;
                        float dy = rawY - this.lastY;
                        args[0] = dx;
                        args[1] = dy;
                        args[2] = rawX;
                        args[3] = rawY;
                        args[4] = TextViewItem.this.container.getTranslationX();
                        args[5] = TextViewItem.this.container.getTranslationY();
                        args[6] = this.lastX;
                        args[7] = this.lastY;
                        Log.d("MyTextViewItem",
                                String.format("onTouch: dx=%f,dy=%f,x=%f,y=%f,trasx=%f,transy=%f,oldx=%f,oldy=%f", args));
                        // The render gate is asked once per drag, on its first move; if it holds,
                        // the moves are not taken.
                        if (!this.isDragStarted) {
                            if (TextViewItem.this.canRender(8)) {
                                return false;
                            }
                            this.isDragStarted = true;
                        }
                        // Moves by the delta from the previous event, not from the down point.
                        TextViewItem.this.translateBy(dx, dy);
                        this.isDragging = true;
                        this.lastX = rawX;
                        this.lastY = rawY;
                        return true;
                    }
                    if (masked != 3) {
                        // A second pointer marks the gesture as multi-touch, and later moves are
                        // ignored until the next down.
                        if (masked != 5) {
                            return false;
                        }
                        this.isMultiTouch = true;
                        return false;
                    }
                }
                // On release, a total drag under 10 px on both axes counts as a tap that selects
                // the item.
                float dx = rawX - this.downX;
                float dy = rawY - this.downY;
                if (Math.abs(dx) < 10.0f && Math.abs(dy) < 10.0f) {
                    TextViewItem.this.setVisible(true);
                } else if (!this.isMultiTouch) {
                    TextViewItem.this.notifyChanged(8);
                    TextViewItem.this.getUndoManager().add(new TranslateAction(this.startTranslationX, this.startTranslationY, TextViewItem.this));
                }
                this.isDragging = false;
                return false;
            }
            this.previousTapTime = this.lastTapTime;
            // Two taps within 400 ms open the text editor.
            if ((this.lastTapTime = System.currentTimeMillis()) - this.previousTapTime < 400L) {
                this.lastTapTime = 0L;
                this.previousTapTime = 0L;
                Log.d("xibalama", "\u53cc\u51fb\u4e8b\u4ef6");
                MyBaseActivity activity = AppBootstrap.getCurrentActivity();
                int containerId = R.id.Emoji_Editor_fragment_container;
                String text = TextViewItem.this.getText();
                DocumentData document = TextViewItem.this.itemData.document;
                // The editor opens with the current text, alignment and vertical flag; on confirm,
                // the alignment is applied before the text and the vertical flag after it, and any
                // failure is swallowed.
                InputTextFragment2.show(activity, containerId, text, document.textAlign, document.isVerticalText, new OnInputConfirmListener() {
                    @Override
                    public void onInputConfirm(String inputText, int gravity, boolean isVertical) {
                        try {
                            String newText = inputText;
                            int align = gravity;
                            boolean vertical = isVertical;
                            // A changed alignment is also broadcast locally with the new value.
                            if (TextViewItem.this.itemData.document.textAlign != align) {
                                Intent intent = new Intent("Modify_font_alignStyle");
                                intent.putExtra("align", align);
                                LocalBroadcastManager.getInstance(TextViewItem.this.appContext).sendBroadcast(intent);
                                TextViewItem.this.setTextAlign(align);
                            }
                            TextViewItem.this.setText(newText);
                            TextViewItem.this.setVertical(vertical);
                        } catch (Exception e) {
                        }
                    }
                });
                return false;
            }
            // Records the start of a possible drag and clears the multi-touch and drag flags from
            // the previous gesture.
            Log.d("MyTextViewItem", "onTouch: mParentView");
            this.lastY = rawY;
            this.lastX = rawX;
            this.downY = rawY;
            this.downX = rawX;
            this.isMultiTouch = false;
            this.isDragStarted = false;
            this.startTranslationX = TextViewItem.this.container.getTranslationX();
            this.startTranslationY = TextViewItem.this.container.getTranslationY();
            return true;
        }
    }

    /**
     * Scale handle: view-local coordinates drive scaleByPoint on every move, and the release
     * records the start and end points for undo.
     */
    public class ScaleTouchListener implements View.OnTouchListener {
        public float startX;
        public float startY;
        public float viewWidth;
        public float viewHeight;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action & 255) {
                // Selecting happens before the render gate is checked, so a blocked touch still
                // selects the item.
                case 0:
                    this.startX = x;
                    this.startY = y;
                    TextViewItem.this.setVisible(true);
                    if (TextViewItem.this.canRender(8)) {
                        return false;
                    }
                    this.viewWidth = TextViewItem.this.container.getWidth();
                    this.viewHeight = TextViewItem.this.container.getHeight();
                    return true;
                // The notification is sent even for an unmoved touch; no undo entry is added when
                // the release point equals the down point.
                case 1:
                case 3:
                    TextViewItem.this.notifyChanged(8);
                    if (this.startX == x && this.startY == y) {
                        return false;
                    }
                    TextViewItem.this.getUndoManager().add(new ScaleAction(TextViewItem.this, this.startX, this.startY, x, y));
                    return false;
                case 2:
                    TextViewItem.this.scaleByPoint(x, y);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Rotate handle: each move turns the container a further step, and the release records the
     * rotation from the down event for undo.
     */
    public class RotateTouchListener implements View.OnTouchListener {
        public float startRotation;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action & 255) {
                case 0:
                    TextViewItem.this.setVisible(true);
                    if (TextViewItem.this.canRender(8)) {
                        return false;
                    }
                    this.startRotation = TextViewItem.this.container.getRotation();
                    return true;
                case 1:
                case 3:
                    TextViewItem.this.notifyChanged(8);
                    // One RotateAction is added for every release or cancel, even when the angle
                    // is unchanged.
                    TextViewItem.this.getUndoManager().add(new RotateAction(this.startRotation, TextViewItem.this));
                    return false;
                case 2:
                    TextViewItem.this.rotateByPoint(x, y);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Up-down handle: each move stretches vertically, and the release records the two points with
     * the vertical flag set.
     */
    public class ScaleYTouchListener implements View.OnTouchListener {
        public float startX;
        public float startY;
        public float viewWidth;
        public float viewHeight;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action & 255) {
                case 0:
                    this.startX = x;
                    this.startY = y;
                    TextViewItem.this.setVisible(true);
                    if (TextViewItem.this.canRender(8)) {
                        return false;
                    }
                    this.viewWidth = TextViewItem.this.container.getWidth();
                    this.viewHeight = TextViewItem.this.container.getHeight();
                    return true;
                case 1:
                case 3:
                    TextViewItem.this.notifyChanged(8);
                    if (this.startX == x && this.startY == y) {
                        return false;
                    }
                    TextViewItem.this.getUndoManager().add(new ScaleDragAction(true, this.startX, this.startY, x, y, TextViewItem.this));
                    return false;
                case 2:
                    TextViewItem.this.scaleYByDrag(x, y);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Left-right handle: the horizontal counterpart, recorded with the vertical flag cleared.
     */
    public class ScaleXTouchListener implements View.OnTouchListener {
        public float startX;
        public float startY;
        public float viewWidth;
        public float viewHeight;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            switch (action & 255) {
                case 0:
                    this.startX = x;
                    this.startY = y;
                    TextViewItem.this.setVisible(true);
                    if (TextViewItem.this.canRender(8)) {
                        return false;
                    }
                    this.viewWidth = TextViewItem.this.container.getWidth();
                    this.viewHeight = TextViewItem.this.container.getHeight();
                    return true;
                case 1:
                case 3:
                    TextViewItem.this.notifyChanged(8);
                    if (this.startX == x && this.startY == y) {
                        return false;
                    }
                    TextViewItem.this.getUndoManager().add(new ScaleDragAction(false, this.startX, this.startY, x, y, TextViewItem.this));
                    return false;
                case 2:
                    TextViewItem.this.scaleXByDrag(x, y);
                    return false;
                default:
                    return false;
            }
        }
    }

    /**
     * Undo entry for removing the item: it keeps only ids, and undo reattaches the item found by
     * id to its parent under the range with the stored name.
     */
    public static class RestoreItemAction extends UserAction {
        public String itemId;
        public String parentId;
        public String ownerKey;

        public RestoreItemAction(TextViewItem item) {
            this.itemId = item.getId();
            // Throws if the item has no parent.
            this.parentId = item.getParent().getId();
            this.ownerKey = item.getOwner() != null ? item.getOwner().getRangeId() : null;
        }

        public void updateFrom(TextViewItem item) {
            this.itemId = item.getId();
            this.parentId = item.getParent().getId();
            this.ownerKey = item.getOwner() != null ? item.getOwner().getRangeId() : null;
        }

        /**
         * Redo removes the item again through saveTo with a discarded group, then re-reads the ids
         * in case they changed.
         */
        @Override
        public void perform() {
            TextViewItem item = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (item == null) {
                return;
            }
            item.saveTo(new ActionGroup());
            updateFrom(item);
        }

        /**
         * Undo does nothing unless the parent, the range and the item can all be found.
         */
        @Override
        public void undo() {
            FrameCollection parent = WorkItemCache.getInstance().getLayerById(this.parentId);
            if (parent != null) {
                FrameSelectRange range = parent.findFrameByName(this.ownerKey);
                if (range != null) {
                    TextViewItem item = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
                    if (item != null) {
                        parent.attachFrame(item, range);
                        parent.selectFrame(range);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Replays scaleByPoint with the stored end point for redo and the start point for undo; the
     * factor is recomputed against where the scale handle is at replay time.
     */
    public static class ScaleAction extends UserAction {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public String itemId;

        public ScaleAction(TextViewItem owner, float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.itemId = owner.getId();
        }

        @Override
        public void perform() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.scaleByPoint(this.endX, this.endY);
        }

        @Override
        public void undo() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.scaleByPoint(this.startX, this.startY);
        }
    }

    /**
     * Stores the scale and gestureScale from both ends of a pinch, so the next pinch continues
     * from the restored values.
     */
    public static class ZoomAction extends UserAction {
        public float scale;
        public float gestureScale;
        public float undoScale;
        public float undoGestureScale;
        public String itemId;

        public ZoomAction(TextViewItem owner, float scale, float gestureScale, float undoScale, float undoGestureScale) {
            this.scale = scale;
            this.gestureScale = gestureScale;
            this.undoScale = undoScale;
            this.undoGestureScale = undoGestureScale;
            this.itemId = owner.getId();
        }

        @Override
        public void perform() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.gestureScale = this.gestureScale;
            owner.setScale(this.scale);
        }

        @Override
        public void undo() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.gestureScale = this.undoGestureScale;
            owner.setScale(this.undoScale);
        }
    }

    /**
     * Base for text edits that are undone by id: each call looks the layer up again and hands it
     * to apply or revert, and does nothing if it is gone.
     */
    public abstract static class TextLayerAction extends UserAction {
        public String itemId;

        public TextLayerAction(TextLayer layer) {
            this.itemId = layer.getId();
        }

        @Override
        public void perform() {
            TextLayer layer = (TextLayer) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (layer == null) {
                return;
            }
            apply(layer);
        }

        @Override
        public void undo() {
            TextLayer layer = (TextLayer) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (layer == null) {
                return;
            }
            revert(layer);
        }

        public abstract void apply(TextLayer layer);

        public abstract void revert(TextLayer layer);
    }

    /**
     * Replays a one-axis stretch; isVertical chooses between scaleYByDrag and scaleXByDrag.
     */
    public static class ScaleDragAction extends UserAction {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
        public boolean isVertical;
        public final String itemId;

        public ScaleDragAction(boolean isVertical, float startX, float startY, float endX, float endY, TextViewItem owner) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.isVertical = isVertical;
            this.itemId = owner.getId();
        }

        @Override
        public void perform() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            if (this.isVertical) {
                owner.scaleYByDrag(this.endX, this.endY);
                return;
            }
            owner.scaleXByDrag(this.endX, this.endY);
        }

        @Override
        public void undo() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getPendingById(this.itemId);
            if (owner == null) {
                return;
            }
            if (this.isVertical) {
                owner.scaleYByDrag(this.startX, this.startY);
                return;
            }
            owner.scaleXByDrag(this.startX, this.startY);
        }
    }

    /**
     * Restores the rotation from the down event on undo; redoRotation is captured at undo time
     * from the current rotation, and redo sets it back.
     */
    public static class RotateAction extends UserAction {
        public float redoRotation;
        public float startRotation;
        public final String itemId;

        public RotateAction(float rotation, TextViewItem owner) {
            this.startRotation = rotation;
            this.itemId = owner.getId();
        }

        @Override
        public void perform() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.container.setRotation(this.redoRotation);
        }

        @Override
        public void undo() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (owner == null) {
                return;
            }
            // Captured before the reset, so redo returns to the rotation the drag ended with.
            this.redoRotation = owner.container.getRotation();
            owner.container.setRotation(this.startRotation);
        }
    }

    /**
     * Same capture-on-undo scheme as RotateAction, applied to both translation axes.
     */
    public static class TranslateAction extends UserAction {
        public float redoX;
        public float redoY;
        public float startX;
        public float startY;
        public final String itemId;

        public TranslateAction(float startX, float startY, TextViewItem owner) {
            this.startX = startX;
            this.startY = startY;
            this.itemId = owner.getId();
        }

        @Override
        public void perform() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (owner == null) {
                return;
            }
            owner.container.setTranslationX(this.redoX);
            owner.container.setTranslationY(this.redoY);
        }

        @Override
        public void undo() {
            TextViewItem owner = (TextViewItem) WorkItemCache.getInstance().getFrameById(this.itemId);
            if (owner == null) {
                return;
            }
            this.redoX = owner.container.getTranslationX();
            this.redoY = owner.container.getTranslationY();
            owner.container.setTranslationX(this.startX);
            owner.container.setTranslationY(this.startY);
        }
    }

    /** An undoable action on one text layer: perform and undo hand that layer to onPerform and onUndo. */
    public abstract static class OwnerAction extends UserAction {
        public final TextLayer layer;

        public OwnerAction(TextLayer layer) {
            this.layer = layer;
        }

        @Override
        public void perform() {
            onPerform(layer);
        }

        @Override
        public void undo() {
            onUndo(layer);
        }

        public abstract void onPerform(TextLayer layer);

        public abstract void onUndo(TextLayer layer);
    }
}
