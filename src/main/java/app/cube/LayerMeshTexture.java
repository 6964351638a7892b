/*
 * Holds the texture source of one mesh on a layer, stored as a draw type in a shared
 * MeshTextureState: 1 draws a nested animated layer, 2 a solid animated color, 3 a gradient with
 * animated start and end points, and 0 means no source. switchDrawType discards the current
 * source, builds keyframe animations for the new one, and adds or removes the state in the parent
 * layer's state before invalidating the parent. setAnimationProgress then advances whichever
 * animations exist, and updateLayerTime loops a nested layer that has run past its end frame. The
 * other methods read current values, decide transparency and whether per-frame updates are needed,
 * and keep the min and max angles ordered.
 */
package app.cube;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ImageLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.TextLayer;
import com.elrirel.utils.BitmapUtils;

import layout.ae.effects.MeshTextureState;

import animatable.AnimatableColorValue;
import animatable.AnimatableGradientColor;
import animatable.AnimatablePointValue;

import animation.keyframe.GradientColorKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;

public class LayerMeshTexture {
    /**
     * Shared with the parent layer's state: draw type, resize type, angles, ids and modified flag
     * all live here.
     */
    public MeshTextureState textureState;
    public final Layer layer;
    public IntegerKeyframeAnimation colorAnimation;
    public GradientColorKeyframeAnimation gradientAnimation;
    public PointFKeyframeAnimation startAnimation, endAnimation;

    public AnimatableGradientColor gradientState = null;
    public AnimatablePointValue startState = null, endState = null;
    public AnimatableColorValue colorState = null;
    /**
     * Preview scaled to fit 100 by 100; cleared whenever the source changes, so it can be rebuilt.
     */
    public Bitmap thumbnail;

    public BaseLayer animLayer;
    /**
     * When true, every updateThumbnail call rescales the given bitmap; when false, only the first
     * bitmap after a clear is kept.
     */
    public boolean alwaysResize = false;
    public boolean dirty = false;
    public boolean enabled = true;

    public LayerMeshTexture(int meshId, Layer parent) {
        this.textureState = new MeshTextureState();
        textureState.meshId = meshId;
        this.layer = parent;
    }

    public void updateThumbnail(Bitmap bm) {
        if (bm == null) {
            this.thumbnail = null;
            return;
        }

        // During rendering or export the existing thumbnail is kept unchanged.
        if (layer.composition.isRendering() || layer.composition.isExporting()) {
            return;
        }

        if (alwaysResize) {
            if (!bm.isRecycled()) {
                this.thumbnail = BitmapUtils.scaleToFit(bm, 100, 100);
            } else {
                this.thumbnail = null;
            }
        } else {
            if (thumbnail == null) {
                if (!bm.isRecycled()) {
                    this.thumbnail = BitmapUtils.scaleToFit(bm, 100, 100);
                } else {
                    this.thumbnail = null;
                }
            }
        }
    }

    /**
     * Advances only the animations that belong to the current draw type, since the others are
     * null, then syncs any nested layer.
     */
    public void setAnimationProgress(float percent) {
        if (colorAnimation != null) {
            colorAnimation.setProgress(percent);
        }
        if (gradientAnimation != null) {
            gradientAnimation.setProgress(percent);
        }
        if (startAnimation != null) {
            startAnimation.setProgress(percent);
        }
        if (endAnimation != null) {
            endAnimation.setProgress(percent);
        }

        updateLayerTime(percent);
    }

    /**
     * Copies settings onto other, setting its angles through the parent's depth transform keyed by
     * other's mesh id, then rebuilds the source for the new parent: a layer source gets a new
     * BaseLayer from a cloned layer model in the parent's composition, and color or gradient
     * values are rebound with withLayer(parent); returns other.
     */
    public LayerMeshTexture copyStateTo(Layer parent, LayerMeshTexture other) {
        other.thumbnail = thumbnail;
        other.textureState.drawNo = this.getDrawNo();
        other.textureState.resizeType = this.textureState.resizeType;
        other.textureState.hasTransparentForImageLayer = this.textureState.hasTransparentForImageLayer;

        parent.getDepthTransform()
            .setMinAngle(other.getMeshId(), textureState.minAngle);
        parent.getDepthTransform()
            .setMaxAngle(other.getMeshId(), textureState.maxAngle);

        other.textureState.textureScaleFactor = this.textureState.textureScaleFactor;
        other.textureState.useTwoSidePassRender = this.textureState.useTwoSidePassRender;

        if (this.textureState.drawType == 1) {
            other.textureState.drawType = this.getDrawType();
            BaseLayer copyLayer = BaseLayer.createLayer(animLayer.getLayerModel().clone(), parent.composition);
            other.switchDrawType(parent, 1, copyLayer);

            return other;
        } else if (this.getDrawType() == 2) {
            other.switchDrawType(parent, 2, (AnimatableColorValue) this.colorState.withLayer(parent));
        } else if (this.getDrawType() == 3) {
            other.switchDrawType(parent, 3, new Object[]{this.gradientState.withLayer(parent), this.startState.withLayer(parent), this.endState.withLayer(parent)});
        }

        return other;
    }

    public String getCacheTimeKey() {
        // An empty key is regenerated by resetCacheTimeKey before it is returned.
        if (TextUtils.isEmpty(textureState.cacheTimeKey)) {
            clearCacheTimeKey();
        }
        return textureState.cacheTimeKey;
    }

    public Integer getColor() {
        if (colorState == null) {
            return null;
        }
        return colorAnimation.getValue();
    }

    public PointF getEndPoint() {
        if (endAnimation != null) {
            return endAnimation.getValue();
        }

        return null;
    }

    public GradientColor getGradientColor() {
        if (gradientAnimation != null) {
            return gradientAnimation.getValue();
        }

        return null;
    }

    public PointF getStartPoint() {
        if (startAnimation != null) {
            return startAnimation.getValue();
        }

        return null;
    }

    public int getDrawNo() {
        return textureState.drawNo;
    }

    public int getDrawType() {
        return this.textureState.drawType;
    }

    public float getMaxAngle() {
        return this.textureState.maxAngle;
    }

    public int getMeshId() {
        return this.textureState.meshId;
    }

    public float getMinAngle() {
        return this.textureState.minAngle;
    }

    public float getTextureScaleFactor() {
        return this.textureState.textureScaleFactor;
    }

    /**
     * True only when the active source's value changes over time; draw type 0 never needs updates.
     */
    public boolean needsUpdate() {
        if (isColorDraw()) {
            return colorState != null && colorState.isAnimated();
        } else if (isGradientDraw()) {
            return  (gradientState != null && gradientState.isAnimated())
                    || (startState != null && startState.isAnimated())
                    || (endState != null && endState.isAnimated());
        } else if (isLayerDraw()) {
            return this.animLayer.getLayerModel().isAnimated(false);
        }

        return false;
    }

    public boolean hasTransparency() {
        // A missing color counts as transparent; for example 0x80FF0000 has alpha 128, below 255,
        // so it returns true.
        if (isColorDraw()) {
            Integer color = getColor();
            return color == null || Color.alpha(color) < 255;
        } else if (isLayerDraw()) {
            // Text layers are always treated as transparent; image layers are transparent if their
            // opacity is below 255 or the stored image flag says so.
            if (this.animLayer instanceof TextLayer) {
                return true;
            } else if (this.animLayer instanceof ImageLayer) {
                 if (this.animLayer.getOpacity() < 255) {
                     return true;
                 } else {
                     return textureState.hasTransparentForImageLayer;
                 }
            } else {
                return this.animLayer.getOpacity() < 255;
            }
        } else if (this.isGradientDraw()) {
            GradientColor color = getGradientColor();
            return color == null || color.hasAlpha();
        }

        // Draw type 0, with no source, is treated as transparent.
        return true;
    }

    public boolean isSingleDraw() {
        // A draw count of 0 or 1 counts as a single draw.
        return this.textureState.drawNo <= 1;
    }

    public boolean isColorDraw() {
        return this.textureState.drawType == 2;
    }

    public boolean isStretched() {
        return this.textureState.resizeType == 3;
    }

    public boolean isGradientDraw() {
        return this.textureState.drawType == 3;
    }

    public boolean isLayerDraw() {
        return this.textureState.drawType == 1;
    }

    public boolean isAspectResize() {
        // Resize types 0 and 1 keep the aspect ratio; type 3 stretches.
        return this.textureState.resizeType == 0 || this.textureState.resizeType == 1;
    }

    public void clearCacheTimeKey() {
        this.textureState.resetCacheTimeKey();
    }

    /**
     * @return old drawParam
     */
    public Object switchDrawType(Layer parent, int toDraw, Object drawParam) {
        // The old source's state is cleared first and returned, so the caller gets the previous
        // color value, gradient array or layer.
        Object oldParam = null;
        this.thumbnail = null;
        if (this.textureState.drawType == 2) {
            oldParam = colorState;
            colorAnimation = null;
            colorState = null;
        } else if (this.textureState.drawType == 3) {
            oldParam = new Object[] {gradientState, startState, endState};
            gradientAnimation = null;
            gradientState = null;
            startAnimation = null;
            startState = null;
            endAnimation = null;
            endState = null;
        } else if (this.textureState.drawType == 1) {
            oldParam = animLayer;
            // The old nested layer's model is taken out of the composition so the composition no
            // longer holds it.
            if (oldParam != null) {
                parent.composition.removeLayer(animLayer.getLayerModel());
            }

            animLayer = null;
        }

        textureState.drawType = toDraw;

        // Type 1 is handled even with a null parameter: setLayer(null) then clears the layer and
        // sets the draw type back to 0.
        if (drawParam != null || toDraw == 1) {
            if (toDraw == 2) {
                colorState = (AnimatableColorValue) drawParam;
                colorAnimation = (IntegerKeyframeAnimation) this.colorState.toAnimation();
                // Each new animation starts at the parent's current time so the first draw matches
                // the timeline.
                colorAnimation.setProgress(parent.getCurrentTime());
                textureState.colorStateId = colorState.getAnimatableState().getId();
                textureState.colorState = colorState.getAnimatableState();
            } else if (toDraw == 3) {
                // The parameter array is ordered gradient, start, end, the same order as the array
                // returned for an old gradient source.
                Object[] params = (Object[]) drawParam;
                gradientState = (AnimatableGradientColor) params[0];
                gradientAnimation = (GradientColorKeyframeAnimation) gradientState.toAnimation();
                textureState.gradientColorState = gradientState.getAnimatableState();
                textureState.gradientColorId = gradientState.getAnimatableState().getId();
                startState = (AnimatablePointValue) params[1];
                startAnimation = (PointFKeyframeAnimation) startState.toAnimation();
                textureState.gradientStartId = startState.getAnimatableState().getId();
                textureState.gradientStartState = startState.getAnimatableState();
                endState = (AnimatablePointValue) params[2];
                endAnimation = (PointFKeyframeAnimation) endState.toAnimation();
                textureState.gradientEndId = endState.getAnimatableState().getId();
                textureState.gradientEndState = endState.getAnimatableState();
                float percent = parent.getCurrentTime();
                gradientAnimation.setProgress(percent);
                startAnimation.setProgress(percent);
                endAnimation.setProgress(percent);
            } else if (toDraw == 1) {
                setLayer(parent, (BaseLayer) drawParam);
            }
        }

        // With no source the state is unregistered from the parent; otherwise it is registered and
        // marked modified so it is saved or redrawn.
        if (this.getDrawType() == 0) {
            parent.getState().removeMeshTexture(textureState);
        } else {
            parent.getState().addMeshTexture(textureState);
            textureState.setModified(true);
        }
        parent.invalidate(16);

        return oldParam;
    }

    /**
     * Replaces the nested layer: the previous model leaves the composition, and the new one is
     * parented to this layer, added to the composition, synced to the current time, and its state
     * id recorded; null clears to draw type 0 with layer state id -1.
     */
    public void setLayer(Layer parent, BaseLayer baseLayer) {
        clearCacheTimeKey();
        thumbnail = null;
        if (animLayer != null) {
            parent.composition.removeLayer(animLayer.getLayerModel());
        }

        animLayer = baseLayer;
        if (baseLayer != null) {
            baseLayer.getLayerModel().setParentRef(parent);
        }

        if (animLayer != null) {
            parent.getState().addMeshTexture(textureState);
            updateLayerTime(parent.getCurrentTime());
            textureState.drawType = 1;
            parent.composition.addLayer(baseLayer.getLayerModel());
            textureState.layerState = this.animLayer.getLayerModel().getState();
            textureState.layerStateId = textureState.layerState.getId();
        } else {
            parent.getState().removeMeshTexture(textureState);
            textureState.drawType = 0;
            textureState.layerStateId = -1L;
        }
        textureState.setModified(true);
        parent.invalidate(16);
    }

    /**
     * Before the nested layer's end frame the percent is used directly; past it the frame wraps,
     * e.g. start 10, end 50, current 70 gives 10 + (20 % 40) = 30, which is converted back to
     * progress.
     */
    public void updateLayerTime(float percent) {
        if (animLayer != null) {
            long currentFrame = layer.getCurrentFrame();
            long endFrame = animLayer.getLayerModel().getEndFrame();
            if (currentFrame < endFrame) {
                animLayer.setProgress(percent);
                return;
            }
            // past the end of the layer: loop over its frame range
            long startFrame = animLayer.getLayerModel().getStartFrame();
            long loopFrame = startFrame + (currentFrame - endFrame) % (endFrame - startFrame);
            float loopPercent = layer.composition.frameToProgress(loopFrame);
            animLayer.setProgress(loopPercent);
        }
    }

    /**
     * Returns true only if the value changed; pulls the min down so min never exceeds max, e.g.
     * with min 30, setting max 20 makes min 20 too.
     */
    public boolean setMaxAngleValue(float angle) {
        if (textureState.maxAngle != angle) {
            textureState.maxAngle = angle;
            if (angle < getMinAngle()) {
                textureState.minAngle = angle;
            }
            this.textureState.setModified(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of setMaxAngleValue: raising min above max raises max to match, and it returns false
     * when nothing changed.
     */
    public boolean setMinAngleValue(float angle) {
        if (textureState.minAngle != angle) {
            textureState.minAngle = angle;
            if (angle > getMaxAngle()) {
                textureState.maxAngle = angle;
            }
            this.textureState.setModified(true);
            return true;
        } else {
            return false;
        }
    }
}
