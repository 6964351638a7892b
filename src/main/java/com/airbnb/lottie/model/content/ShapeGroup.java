/*
 * Models a group of shape contents with shared transform modifiers, built either by copying
 * another group or from a ShapeGroupState that lists child content states. Each child created from
 * those states is added to the contents list. When the parent layer's MaskLayer already holds a
 * drawable for this group, the child is attached to that drawable too, which keeps the model and
 * renderer trees matched. The group takes its path from the first PathContent child and reaches
 * drawables through that MaskLayer. drawGroup renders the group into a bitmap, fitted to the
 * canvas, while holding the composition lock.
 */
package com.airbnb.lottie.model.content;

import animatable.TransformProperties;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import app.render.MaskLayer;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.ShapeGroupState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import renderer.ContentDrawable;
import renderer.Invalidatable;
import renderer.PathShapeDrawable;
import renderer.ShapeGroupDrawable;

public class ShapeGroup extends BaseContent {
    /**
     * Ordered child list: getPathContent returns the first PathContent it finds, and addContent
     * skips entries already present.
     */
    public final List<Content> contents = new ArrayList<>();
    public TransformProperties modifiers;

    /**
     * isRoot is not stored, and modifiers stay null until copyTo or createModifiers sets them.
     */
    public ShapeGroup(ShapeLayer parentLayer,boolean isRoot) {
        super(parentLayer);
    }

    /**
     * Each child is copied with the target group as its parent, and its state is registered in the
     * target's group state so the copy can be rebuilt from state. Modifiers are copied after the
     * children and written into state by saveModifiers. Finally, the copy is marked modified.
     */
    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        ShapeGroup shapeGroup = (ShapeGroup)content;
        for(Content child : contents) {
            Content newChild = child.copy(shapeGroup.getParentLayer(),shapeGroup);
            shapeGroup.contents.add(newChild);
            shapeGroup.getGroupState().addContentState(newChild.getState());

        }
        shapeGroup.modifiers = this.modifiers.copy(shapeGroup.getParentLayer());
        shapeGroup.saveModifiers();
        shapeGroup.getGroupState().baseAnimateState = getGroupState().baseAnimateState;
        shapeGroup.updateGroupModified(true);
    }

    @Override
    public ContentState createState() {
        return new ShapeGroupState();
    }

    /**
     * Requires modifiers to be set. Returns at the first animated child, and nested groups are
     * checked through their own hasAnimatables.
     */
    @Override
    public boolean hasAnimatables() {
        if(this.modifiers.hasAnimatables()) return true;
        for(Content content : contents) {
            if(content.hasAnimatables()) return true;
        }
        return false;
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new ShapeGroupDrawable(baseLayer,this);
    }

    @Override
    public Content copy(ShapeLayer newRoot, ShapeGroup group) {
        ShapeGroup shapeGroup = new ShapeGroup(newRoot,true);
        copyTo(shapeGroup);
        return shapeGroup;
    }

    public void updateGroupModified(boolean value) {
        getGroupState().setModified(value);
    }

    /**
     * Content already in the list, judged by contains, is ignored. The drawable is updated only if
     * the layer's MaskLayer exists and already holds a drawable for this group; otherwise only the
     * model list changes.
     */
    public void addContent(Content content) {
        if (!this.contents.contains(content)) {
            this.contents.add(content);
            MaskLayer maskLayer = (MaskLayer)getParentLayer().getRawObject();
            if (maskLayer != null) {
                ShapeGroupDrawable drawable = maskLayer.findContent(this);
                if (drawable != null) {
                    drawable.addChild(content);
                }
            }
        }
    }

    public List<Content> getContents() {
        return this.contents;
    }

    /**
     * Requires a PathContent child, because content is dereferenced for its id. Returns null when
     * no matching drawable is found.
     */
    public PathShapeDrawable getPathDrawable() {
        Content content = getPathContent();
        return (PathShapeDrawable) findDrawable(content.getId());
    }

    public Content getPathContent() {
        for(Content content : contents) {
            if(content instanceof PathContent)
                return content;
        }
        return null;
    }

    /**
     * Restores from state by calling rebuild, which creates the modifiers before the children.
     */
    public ShapeGroup(ShapeLayer layer, ShapeGroupState groupState) {
        super(layer,groupState);
        this.rebuild();
    }

    public void rebuild() {
        createModifiers();
        createContentsFromStates();
    }

    /**
     * Also true for the group itself. Only direct children are searched, not the contents of
     * nested groups.
     */
    public boolean containsContent(Content content) {
        return this.contents.contains(content) || this == content;
    }

    public ShapeGroupState getGroupState() {
        return (ShapeGroupState)state;
    }

    /**
     * Looks up the child drawable by id under this group's drawable. Returns null when there is no
     * MaskLayer, no drawable for the group, or no match.
     */
    public  ContentDrawable findDrawable(long id) {
        MaskLayer maskLayer = (MaskLayer)getParentLayer().getRawObject();
        if (maskLayer != null) {
            ShapeGroupDrawable drawable = maskLayer.findContent(this);
            if (drawable != null) {
                return drawable.findChild(id);
            }
        }
        return null;
    }

    /**
     * Path contents are refreshed through their drawables, found on the parent layer. Other
     * contents are invalidated directly if they implement Invalidatable, and anything else is left
     * alone.
     */
    public void invalidateContents() {
        for(Content content : contents) {
            if (content instanceof PathContent)  {
                PathShapeDrawable drawable = (PathShapeDrawable)getParentLayer().getContentOf(content);
                if(drawable != null)
                    drawable.invalidate();
            }
            else if(content instanceof Invalidatable) {
                ((Invalidatable)content).invalidate();
            }
        }
    }

    /**
     * Fits the group into the bitmap canvas. The matrix from getBounds is shifted so the group's
     * bounds start at the origin, then scaled uniformly by the smaller of the width and height
     * ratios. Example: bounds of 200×100 on a 100×100 canvas give scale min(0.5, 1) = 0.5. Scaling
     * is skipped when the path has zero width or height, which leaves only the shift.
     */
    public void drawGroup(Canvas bitmapCanvas,Bitmap bitmap) {
        // Holds the composition's monitor for the whole draw, so it cannot run alongside other
        // code synchronized on the same object.
        synchronized (getParentLayer().composition) {
            MaskLayer maskLayer = (MaskLayer)getParentLayer().getRawObject();
            if(maskLayer == null) return;
            ShapeGroupDrawable shapeGroupRenderer = maskLayer.findContent(this);
            if(shapeGroupRenderer != null) {
                Matrix matrix = new Matrix();
                RectF rectF = new RectF();
                shapeGroupRenderer.getBounds(rectF, matrix);
                Path path = getPathDrawable().getPath();
                RectF pathRect = new RectF();
                path.computeBounds(pathRect, false);
                pathRect.set(pathRect.left, pathRect.top, pathRect.right, pathRect.bottom);
                matrix.postTranslate(-rectF.left, -rectF.top);
                if(pathRect.width() > 0 && pathRect.height() > 0) {
                    float scale = Math.min((float) bitmapCanvas.getWidth() / rectF.width(), (float) bitmapCanvas.getHeight() / rectF.height());
                    matrix.postScale(scale, scale);
                }
                shapeGroupRenderer.draw(bitmapCanvas, bitmap, matrix, 0xFF);
            }
        }
    }

    /**
     * Children are built in the order of the saved states, and a state that yields no model is
     * skipped.
     */
    public void createContentsFromStates() {
        List<ContentState> states = getGroupState().contentStates;
        for (ContentState state : states) {
            Content shape = state.createModelByState(this);
            if (shape != null) {
                addContent(shape);
            }
        }
    }

    public String toString() {
        ShapeGroupState groupState = getGroupState();
        return "ShapeGroup{" + "name='" + groupState.name + "' Shapes: " + Arrays.toString(contents.toArray()) + '}';
    }

    public void saveModifiers() {
        ShapeGroupState groupState = getGroupState();
        this.modifiers.addToState(groupState);
    }

    public void createModifiers() {
        ShapeGroupState groupState = getGroupState();
        this.modifiers = TransformProperties.fromState(getParentLayer(),groupState);
    }
}
