/*
 * Binds one animated range of a text layer to a set of optional keyframe animations and applies
 * them to text rendering. attachTo registers every present animation on the BaseTextLayer, which
 * is held only weakly, and hooks the three range animations so that any change clears the cached
 * TextRange; detach and releaseEffect undo the registration. Range queries add the offset to start
 * and end, clamp each to 0–100 and map it with the document text length. LayerList calls fillMatch
 * or mergeMatch to pick which entry supplies each LayerMatch slot, then applyTransform to
 * accumulate position, anchor, rotation, skew and scale into 2D and optional 3D matrices.
 */
package app.layer;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.BaseTextLayer;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;
import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.persist.SkewXY;
import com.badlogic.gdx.math.Matrix4;

import java.lang.ref.WeakReference;

import animatable.AnimatableTextProperties;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ColorKeyframeAnimation;
import animation.keyframe.FloatKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;
import animation.keyframe.TransformKeyframeAnimation;
import cube.Layer3DRenderer;
import layout.ae.effects.Transform;

public class LayerEntry {

    /**
     * Key used by LayerList to find and remove this entry; fixed at construction.
     */
    public final long layerId;
    /**
     * Weak, so the entry does not keep the layer reachable; null until attachTo runs, and its
     * referent can be cleared, which attachAnimatable and releaseEffect check for.
     */
    public WeakReference<BaseTextLayer> layerRef;
    /**
     * The constructor does not assign this; it must be set before attachTo or any range query,
     * because those dereference it without a check.
     */
    @NonNull
    public RangeAnimatables rangeAnimatables;
    /**
     * Last TextRange built by getTextRange; null means stale, and animationListener resets it
     * whenever a range animation updates.
     */
    public TextRange cachedRange;
    /**
     * Supplies the anchor slot of a LayerMatch; attachTo registers it and detach removes it.
     */
    @Nullable
    public IntegerKeyframeAnimation inLayer;
    /**
     * Supplies the mask slot of a LayerMatch.
     */
    @Nullable
    public IntegerKeyframeAnimation outLayer;
    /**
     * Supplies the opacity slot of a LayerMatch.
     */
    @Nullable
    public FloatKeyframeAnimation inTimeline;
    /**
     * Supplies the scale slot of a LayerMatch.
     */
    @Nullable
    public FloatKeyframeAnimation outTimeline;
    /**
     * Supplies the rotation slot of a LayerMatch and is registered and removed like the other
     * optional animations.
     */
    @Nullable
    public ColorKeyframeAnimation rangeSelector;
    /**
     * Position, anchor, rotation, skew and scale animations read by applyTransform; the object
     * adds its animations to the layer, and removes them, as a group.
     */
    @Nullable
    public TransformKeyframeAnimation transform;
    /**
     * Supplies the filter slot; LayerList.findTopLayerAt returns only entries where this is set.
     */
    public PointFKeyframeAnimation filterRef;
    /**
     * Supplies the effect slot; releaseEffect and detach set it to null.
     */
    @NonNull
    public ShaderKeyframeAnimation effectRef;
    public final AnimatableTextProperties composition;

    /**
     * Range animatables and the optional animations are assigned afterwards through the public
     * fields.
     */
    public LayerEntry(long layerId, AnimatableTextProperties composition) {
        this.layerId = layerId;
        this.composition = composition;
    }

    /**
     * Shared listener that only invalidates cachedRange, so the next getTextRange call rebuilds it
     * from current values; attachTo adds it and detach removes it.
     */
    public BaseKeyframeAnimation.UpdateListener animationListener = new BaseKeyframeAnimation.UpdateListener() {
        @Override
        public void onUpdate() {
            cachedRange = null;
        }
    };

    /**
     * Registers one extra animation on the attached layer if the layer does not already hold it,
     * then reapplies the layer's current progress so the animation takes its value for that time.
     * Does nothing when attachTo has not run or the layer has been collected.
     */
    public void attachAnimatable(BaseKeyframeAnimation<?, ?> animation) {
        if (animation == null) {
            return;
        }
        if (layerRef != null) {
            BaseTextLayer targetLayer = layerRef.get();
            if (targetLayer != null && !targetLayer.containsAnimation(animation)) {
                targetLayer.addAnimation(animation);
                animation.addUpdateListener(targetLayer);
            }
            if (targetLayer != null) {
                targetLayer.setProgress(targetLayer.getLayerProgress());
            }
        }
    }

    /**
     * Registers every present animation on targetLayer and makes the layer listen to each one.
     * Only the end animation is checked for prior registration; start and offset are added without
     * a check.
     */
    public void attachTo(BaseTextLayer targetLayer) {
        layerRef = new WeakReference<>(targetLayer);
        if (!targetLayer.containsAnimation(rangeAnimatables.endAnimatable)) {
            targetLayer.addAnimation(rangeAnimatables.endAnimatable);
            rangeAnimatables.endAnimatable.addUpdateListener(targetLayer);
        }
        targetLayer.addAnimation(rangeAnimatables.offsetAnimatable);
        rangeAnimatables.offsetAnimatable.addUpdateListener(targetLayer);
        targetLayer.addAnimation(rangeAnimatables.startAnimatable);
        rangeAnimatables.startAnimatable.addUpdateListener(targetLayer);

        if (inLayer != null) {
            targetLayer.addAnimation(inLayer);
            inLayer.addUpdateListener(targetLayer);
        }
        if (outLayer != null) {
            targetLayer.addAnimation(outLayer);
            outLayer.addUpdateListener(targetLayer);
        }
        if (inTimeline != null) {
            targetLayer.addAnimation(inTimeline);
            inTimeline.addUpdateListener(targetLayer);
        }
        if (outTimeline != null) {
            targetLayer.addAnimation(outTimeline);
            outTimeline.addUpdateListener(targetLayer);
        }
        if (filterRef != null) {
            targetLayer.addAnimation(filterRef);
            filterRef.addUpdateListener(targetLayer);
        }
        if (effectRef != null) {
            targetLayer.addAnimation(effectRef);
            effectRef.addUpdateListener(targetLayer);
        }
        if (transform != null) {
            transform.addAnimationsToLayer(targetLayer);
        }
        if (rangeSelector != null) {
            targetLayer.addAnimation(rangeSelector);
            rangeSelector.addUpdateListener(targetLayer);
        }
        // Pushes the layer's current progress into the newly registered animations so they report
        // values for the current time.
        targetLayer.setProgress(targetLayer.getLayerProgress());
        // From here on, any change to a range value clears cachedRange.
        rangeAnimatables.endAnimatable.addUpdateListener(animationListener);
        rangeAnimatables.offsetAnimatable.addUpdateListener(animationListener);
        rangeAnimatables.startAnimatable.addUpdateListener(animationListener);
    }

    /**
     * LayerList.applyTransforms calls this from the top entry down, and a slot is taken only while
     * it is still empty, so the topmost active entry that has a value wins. Effect and anchor
     * exclude each other: an entry that holds both fills effect first, which then blocks anchor,
     * and an anchor filled by a higher entry blocks every lower effect.
     */
    public void fillMatch(LayerMatch layerMatch) {
        if (!layerMatch.hasEffect()
                && layerMatch.anchorSource == null
                && effectRef != null) {
            layerMatch.effectSource = effectRef;
            layerMatch.effectOwner = this;
        }
        if (inLayer != null
                && layerMatch.anchorSource == null
                && !layerMatch.hasEffect()) {
            layerMatch.anchorSource = inLayer;
            layerMatch.anchorOwner = this;
        }
        if (layerMatch.maskSource == null && outLayer != null) {
            layerMatch.maskSource = outLayer;
            layerMatch.maskOwner = this;
        }
        if (layerMatch.opacitySource == null && inTimeline != null) {
            layerMatch.opacitySource = inTimeline;
            layerMatch.opacityOwner = this;
        }
        if (layerMatch.scaleSource == null && outTimeline != null) {
            layerMatch.scaleSource = outTimeline;
            layerMatch.scaleOwner = this;
        }
        if (layerMatch.filterSource == null && filterRef != null) {
            layerMatch.filterSource = filterRef;
            layerMatch.filterOwner = this;
        }
        if (layerMatch.rotationSource == null && rangeSelector != null) {
            layerMatch.rotationSource = rangeSelector;
            layerMatch.rotationOwner = this;
        }
    }

    /**
     * Called from the top entry down against a root match filled earlier, and requires an attached
     * layer that is still reachable. A slot is taken from this entry only when it is empty and
     * root's owner for that slot sits after this entry in the layer's order. The copied value may
     * be null when this entry lacks that animation.
     */
    public void mergeMatch(LayerMatch root, LayerMatch layerMatch) {
        BaseTextLayer layer = layerRef.get();
        int p = layer.indexOfEntry(this);

        // An index of -1 for root's anchor owner is treated like an owner placed after this entry,
        // so the entry takes the anchor.
        if (inLayer != null && layerMatch.anchorSource == null) {
            int pm = layer.indexOfEntry(root.anchorOwner);
            if (pm == -1 || pm > p) {
                layerMatch.anchorSource = inLayer;
                layerMatch.anchorOwner = this;
            }
        }
        // The effect is considered only when root already has one, and root's effect owner must
        // come after this entry.
        if (!layerMatch.hasEffect() && root.hasEffect()) {
            int effectIndex = layer.indexOfEntry(root.effectOwner);
            if (effectIndex > p) {
                layerMatch.effectSource = effectRef;
                layerMatch.effectOwner = this;
            }
        }
        // The mask condition checks root's owner, whereas the slots below check root's source.
        if (layerMatch.maskSource == null
                && root.maskOwner != null
                && layer.indexOfEntry(root.maskOwner) > p) {
            layerMatch.maskSource = outLayer;
            layerMatch.maskOwner = this;
        }
        if (layerMatch.opacitySource == null
                && root.opacitySource != null
                && layer.indexOfEntry(root.opacityOwner) > p) {
            layerMatch.opacitySource = inTimeline;
            layerMatch.opacityOwner = this;
        }
        if (layerMatch.scaleSource == null
                && root.scaleSource != null
                && layer.indexOfEntry(root.scaleOwner) > p) {
            layerMatch.scaleSource = outTimeline;
            layerMatch.scaleOwner = this;
        }
        if (layerMatch.filterSource == null && root.filterSource != null && layer.indexOfEntry(root.filterOwner) > p) {
            layerMatch.filterSource = filterRef;
            layerMatch.filterOwner = this;
        }
        if (layerMatch.rotationSource == null && root.rotationSource != null && layer.indexOfEntry(root.rotationOwner) > p) {
            layerMatch.rotationSource = rangeSelector;
            layerMatch.rotationOwner = this;
        }
    }

    /**
     * Start position of this range: offset plus start, clamped to 0–100, then mapped against the
     * text length with percentFloor. For example, start 30 with offset 80 gives 110, which clamps
     * to 100. The method returns 0 when the layer has no document data and needs an attached,
     * reachable layer.
     */
    public int getStartIndex() {
        int relativeStart = rangeAnimatables.offsetAnimatable.getCurrentValue() + rangeAnimatables.startAnimatable.getCurrentValue();
        if (relativeStart < 0) {
            relativeStart = 0;
        } else if (relativeStart > 100) {
            relativeStart = 100;
        }
        BaseTextLayer layer = layerRef.get();
        DocumentData documentData = layer.getDocumentData();
        if (documentData == null) {
            return 0;
        }
        return EditableTextLayerModel.percentFloor(relativeStart, documentData.text.length());
    }

    /**
     * Bounds of the covered text part from documentData.getPartBound; the start is mapped with
     * percentFloor and the end with percentCeil. Returns an empty Rect when the layer has no
     * document data.
     */
    public Rect getBounds() {
        BaseTextLayer layer = layerRef.get();
        DocumentData documentData = layer.getDocumentData();
        if (documentData == null) {
            return new Rect();
        }
        int offsetValue = rangeAnimatables.offsetAnimatable.getCurrentValue();
        int startValue = rangeAnimatables.startAnimatable.getCurrentValue();
        int endValue = rangeAnimatables.endAnimatable.getCurrentValue();

        // The offset shifts both ends by the same amount, and each sum is clamped on its own:
        // start 10, end 90 and offset 20 give 30 and 100.
        int relativeStart = offsetValue + startValue;
        int relativeEnd = offsetValue + endValue;

        if (relativeStart < 0) {
            relativeStart = 0;
        } else if (relativeStart > 100) {
            relativeStart = 100;
        }

        if (relativeEnd < 0) {
            relativeEnd = 0;
        } else if (relativeEnd > 100) {
            relativeEnd = 100;
        }
        return documentData.getPartBound(EditableTextLayerModel.percentFloor(relativeStart, documentData.text.length()), EditableTextLayerModel.percentCeil(relativeEnd, documentData.text.length()));
    }

    //Cached until one of the range animations changes
    public TextRange getTextRange() {
        if (cachedRange != null) {
            return cachedRange;
        }
        // The generic animations return Integer, and a null value counts as 0.
        Integer startValue = rangeAnimatables.startAnimatable.getCurrentValue();
        Integer endValue = rangeAnimatables.endAnimatable.getCurrentValue();
        Integer offsetValue = rangeAnimatables.offsetAnimatable.getCurrentValue();
        cachedRange = new TextRange(
                startValue != null ? startValue : 0,
                endValue != null ? endValue : 0,
                offsetValue != null ? offsetValue : 0);
        return cachedRange;
    }

    /**
     * Accumulates this entry's transform into canvasMatrix and, when tgTransform is not null, into
     * the 3D matrix as well. Each effect is weighted by the share of the text span that the range
     * covers: translation and angles are multiplied by that share, and scale is blended from 1.
     * Nothing happens when the share is 0 or there is no transform.
     */
    public void applyTransform(Matrix canvasMatrix, Matrix4 tgTransform, DocumentData documentData, Rect documentBounds, int frameIndex, int documentStartIndex, int totalLines) {
        float visibleRatio = getTextRange().getOverlapRatio(documentStartIndex, totalLines);
        if (visibleRatio == 0 || transform == null) {
            return;
        }

        BaseTextLayer layer = layerRef.get();
        Layer3DRenderer compositor = layer.composition.getRenderer();

        if (transform.position != null) {
            Point3D position = transform.position.getCurrentValue();
            // A zero vector is skipped. Position uses postTranslate, so it applies after what
            // canvasMatrix already holds, while the later steps pre-concatenate around the anchor;
            // for example, position (40, -20) at ratio 0.5 moves by 20 and -10.
            if (position.x != 0 || position.y != 0 || position.z != 0) {
                float translateX = position.x * visibleRatio;
                float translateY = position.y * visibleRatio;
                canvasMatrix.postTranslate(translateX, translateY);
                if (tgTransform != null) {
                    Transform.translateMatrix(tgTransform, compositor.pixelToWorldX(translateX), compositor.pixelToWorldY(translateY),
                            compositor.scaleDepth(position.z * visibleRatio));
                }
            }

        }

        Point3D anchorPoint = null;
        // Anchor values are scaled by the bounds size and offset by the bounds corner: (0.5, 0.5)
        // on bounds with left 10, top 20, width 100 and height 40 gives (60, 40). z is not scaled.
        if (transform.anchorPoint != null) {
            anchorPoint = new Point3D();
            AnchorPoint anchor = transform.anchorPoint.getCurrentValue();
            anchorPoint.set(anchor.getAnchorPoint());
            anchorPoint.x *= documentBounds.width();
            anchorPoint.y *= documentBounds.height();
            anchorPoint.x += documentBounds.left;
            anchorPoint.y += documentBounds.top;
            // Non-zero adjust values shift the content; the z adjust only decides whether this
            // step runs and is not itself applied.
            if (anchor.getAdjustX() != 0 || anchor.getAdjustY() != 0 || anchor.getAdjustZ() != 0) {
                canvasMatrix.preTranslate(anchor.getAdjustX(), anchor.getAdjustY());
                if (tgTransform != null) {
                    tgTransform.translate(compositor.pixelToWorldX(anchor.getAdjustX()), compositor.pixelToWorldY(anchor.getAdjustY()), 0f);
                }
            }
        } else {
            // Without an anchor animation, the transforms pivot on the origin.
            anchorPoint = new Point3D();
        }
        PointF anchorXY = null;
        float anchorZ = 0f;
        // The 3D path moves to the world-space anchor here and back at the end, so rotation, shear
        // and scale pivot on that point. anchorXY stays null without tgTransform, which matches
        // the guarded final translate.
        if (tgTransform != null) {
            anchorXY = compositor.toWorldPoint(anchorPoint.x, anchorPoint.y);
            anchorZ = compositor.pixelToWorldX(anchorPoint.z);
            tgTransform.translate(anchorXY.x, anchorXY.y, anchorZ);
        }
        if (transform.rotation != null) {
            Point3D rotation = transform.rotation.getCurrentValue();
            // The canvas receives only z rotation, applied around the anchor by translating there,
            // rotating and translating back; the 3D matrix receives all three axes.
            if (rotation.z != 0) {
                canvasMatrix.preTranslate(anchorPoint.x, anchorPoint.y);
                canvasMatrix.preRotate(rotation.z * visibleRatio);
                canvasMatrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
            }
            if (tgTransform != null && (rotation.x != 0 || rotation.y != 0 || rotation.z != 0)) {
                Transform.rotateMatrix(tgTransform, rotation.x * visibleRatio, rotation.y * visibleRatio, rotation.z * visibleRatio);
            }
        }
        if (transform.skew != null) {
            SkewXY skewValue = transform.skew.getCurrentValue();
            // Skew is skipped only when the animation reports empty and both values are 0.
            if (transform.skew.isEmpty() && skewValue.getYRotation() == 0 && skewValue.getXRotation() == 0) {
                //Skip skew
            } else {
                float skewYX = skewValue.getYRotation();
                float skewXY = skewValue.getXRotation();
                // Float.MAX_VALUE on an axis is treated as no skew on that axis.
                if (skewYX == Float.MAX_VALUE) {
                    skewYX = 0;
                }
                if (skewXY == Float.MAX_VALUE) {
                    skewXY = 0;
                }
                skewYX *= visibleRatio;//Interpolate angle
                skewXY *= visibleRatio;
                canvasMatrix.preTranslate(anchorPoint.x, anchorPoint.y);
                canvasMatrix.preSkew(skewXY, skewYX);
                canvasMatrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
                if (tgTransform != null) {
                    Transform.shearMatrix(tgTransform, skewXY, skewYX);
                }
            }
        }
        if (transform.scale != null) {
            Point3D scale = transform.scale.getCurrentValue();
            // An exact (1, 1, 1) scale is skipped.
            if (scale.x != 1 || scale.y != 1 || scale.z != 1) {
                canvasMatrix.preTranslate(anchorPoint.x, anchorPoint.y);
                float scaleX = scale.x;
                float scaleY = scale.y;
                float scaleZ = scale.z;
                //A zero on any axis collapses all axes
                if (scaleX == 0) {
                    scaleZ = scaleY = 0;
                } else if (scaleY == 0) {
                    scaleZ = scaleX = 0;
                } else if (scaleZ == 0) {
                    scaleY = scaleX = 0;
                }
                // For example, (0, 2, 1) first collapses to (0, 0, 0). Blending then moves from
                // identity: a scale of 2 at ratio 0.5 gives 1.5, and a collapsed axis at ratio 0.5
                // gives 0.5.
                scaleX = (scaleX - 1) * visibleRatio + 1;//Interpolate scale
                scaleY = (scaleY - 1) * visibleRatio + 1;
                scaleZ = (scaleZ - 1) * visibleRatio + 1;
                canvasMatrix.preScale(scaleX, scaleY);
                canvasMatrix.preTranslate(-anchorPoint.x, -anchorPoint.y);
                if (tgTransform != null) {
                    tgTransform.scale(scaleX, scaleY, scaleZ);
                }
            }
        }
        // Reverses the anchor translation that was added before rotation.
        if (tgTransform != null) {
            tgTransform.translate(-anchorXY.x, -anchorXY.y, -anchorZ);
        }
    }

    /**
     * True when any optional animation is set, or when the transform has a position, scale,
     * rotation or skew. The anchor point and the range animations do not count, so an entry with
     * only those returns false.
     */
    public boolean hasAnimations() {
        if (inLayer == null
                && outLayer == null
                && filterRef == null
                && inTimeline == null
                && outTimeline == null
                && effectRef == null
                && (transform == null
                || (transform.position == null
                && transform.scale == null
                && transform.rotation == null
                && transform.skew == null))
                && rangeSelector == null) {
            return false;
        }
        return true;
    }

    /**
     * Tests whether the mapped range overlaps startIndex..endIndex. The range end is exclusive and
     * the query end is inclusive: if the mapped indices are 5 and 10, a query of 10..12 is not
     * visible but a query of 0..5 is.
     */
    public boolean isVisibleAt(int startIndex, int endIndex, int length) {
        TextRange textRange = getTextRange();
        int sClampedIndex = textRange.getClampedStart();
        int eClampedIndex = textRange.getClampedEnd();
        int animStartIndex = EditableTextLayerModel.percentFloor(sClampedIndex, length);
        int animEndIndex = EditableTextLayerModel.percentCeil(eClampedIndex, length);
        if (animEndIndex <= startIndex) {
            return false;
        } else if (endIndex < animStartIndex) {
            return false;
        }
        return true;
    }

    /**
     * True when documentStartIndex falls inside the cached TextRange for the given length.
     */
    public boolean isActiveAt(int documentStartIndex, int length) {
        return getTextRange().contains(documentStartIndex, length);
    }

    /**
     * Stops cache invalidation first. Then, for each optional animation, it unregisters the
     * animation from the layer using its startDelay as the key, clears its listeners and nulls the
     * field. The transform removes its own animations, but the field keeps its value.
     */
    public void detach() {
        rangeAnimatables.endAnimatable.removeUpdateListener(animationListener);
        rangeAnimatables.offsetAnimatable.removeUpdateListener(animationListener);
        rangeAnimatables.startAnimatable.removeUpdateListener(animationListener);
        if (layerRef != null) {
            BaseTextLayer layer = layerRef.get();
            if (inLayer != null) {
                layer.removeAnimationByKey(inLayer.startDelay);
                inLayer.clearUpdateListeners();
                inLayer = null;
            }
            if (outLayer != null) {
                layer.removeAnimationByKey(outLayer.startDelay);
                outLayer.clearUpdateListeners();
                outLayer = null;
            }

            if (inTimeline != null) {
                layer.removeAnimationByKey(inTimeline.startDelay);
                inTimeline.clearUpdateListeners();
                inTimeline = null;
            }

            if (transform != null) {
                transform.removeAnimationsFromLayer(layer);
            }
            if (rangeSelector != null) {
                layer.removeAnimationByKey(rangeSelector.startDelay);
                rangeSelector.clearUpdateListeners();
                rangeSelector = null;
            }
            if (effectRef != null) {
                layer.removeAnimationByKey(effectRef.startDelay);
                effectRef.clearUpdateListeners();
                effectRef = null;
            }
            if (outTimeline != null) {
                layer.removeAnimationByKey(outTimeline.startDelay);
                outTimeline.clearUpdateListeners();
                outTimeline = null;
            }
            if (filterRef != null) {
                layer.removeAnimationByKey(filterRef.startDelay);
                filterRef.clearUpdateListeners();
                filterRef = null;
            }
        }
    }

    /**
     * Drops only the effect animation, then detaches fully if hasAnimations reports nothing left.
     * Does nothing when the layer has been collected, and requires that attachTo has run.
     */
    public void releaseEffect() {
        BaseTextLayer layer = layerRef.get();
        if (layer != null) {
            if (effectRef != null) {
                layer.removeAnimationByKey(effectRef.startDelay);
                effectRef.clearUpdateListeners();
                effectRef = null;
            }
            if (!hasAnimations()) {
                detach();
            }
        }
    }

}
