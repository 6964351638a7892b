/*
 * Each of the five transform animations is optional, and the methods check for null before use,
 * falling back to a default Point3D, unit scale or no step. Progress and listeners are fanned out
 * to whichever animations exist. The matrix methods only read current values, so setProgress must
 * run first for a frame's values to be current. The 2D path goes through computeMatrix into
 * buildMatrix; the 3D path fills a Transform and applies it to a fresh Matrix4.
 */
package animation.keyframe;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import animatable.BaseTransformProperties;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.persist.SkewXY;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.utils.AppLog;
import cube.Layer3DRenderer;
import layout.ae.effects.Transform;
import cube.RenderState;

/**
 * Holds the anchor, position, scale, rotation and skew animations of a layer and builds
 * 2D and 3D matrices from their current values.
 */
public class TransformKeyframeAnimation {

    // Identity mapping of the x rotation.
    public static float mapX(float x) {
        return x;
    }

    // Identity mapping of the y rotation.
    public static float mapY(float y) {
        return y;
    }

    /**
     * Each animation field stays null when the matching transform property is absent; the matrix
     * builders then skip that step or fall back to a default.
     */
    public BaseKeyframeAnimation<AnchorPoint, AnchorPoint> anchorPoint;
    public BaseKeyframeAnimation<?, Point3D> position;
    public BaseKeyframeAnimation<Point3D, Point3D> scale;
    public BaseKeyframeAnimation<Point3D, Point3D> rotation;
    public BaseKeyframeAnimation<SkewXY, SkewXY> skew;

    public TransformKeyframeAnimation(BaseTransformProperties transform) {
        if (transform.getAnchorPoint() != null) {
            anchorPoint = transform.getAnchorPoint().toAnimation();
        }
        if (transform.getPosition() != null) {
            position = transform.getPosition().toAnimation();
        }
        if (transform.getScale() != null) {
            scale = transform.getScale().toAnimation();
        }
        if (transform.getRotation() != null) {
            rotation = transform.getRotation().toAnimation();
        }

        if (transform.getSkew() != null) {
            skew = transform.getSkew().toAnimation();
        }
    }

    /**
     * Registers each present animation with the layer, subscribes the layer to its updates and
     * seeks it to layer.getLayerProgress() so its first value matches the layer before any frame plays.
     */
    public void addAnimationsToLayer(BaseLayer layer) {
        if (anchorPoint != null) {
            layer.addAnimation(anchorPoint);
            anchorPoint.addUpdateListener(layer);
            anchorPoint.setProgress(layer.getLayerProgress());
        }
        if (position != null) {
            layer.addAnimation(position);
            position.addUpdateListener(layer);
            position.setProgress(layer.getLayerProgress());
        }
        if (scale != null) {
            layer.addAnimation(scale);
            scale.addUpdateListener(layer);
            scale.setProgress(layer.getLayerProgress());
        }
        if (rotation != null) {
            layer.addAnimation(rotation);
            rotation.addUpdateListener(layer);
            rotation.setProgress(layer.getLayerProgress());
        }
        if (skew != null) {
            layer.addAnimation(skew);
            skew.addUpdateListener(layer);
            skew.setProgress(layer.getLayerProgress());
        }
    }

    /**
     * Subscribes an extra listener to every present animation, in addition to the layer
     * subscriptions made by addAnimationsToLayer.
     */
    public void addListener(BaseKeyframeAnimation.UpdateListener listener) {
        if (anchorPoint != null) {
            anchorPoint.addUpdateListener(listener);
        }
        if (position != null) {
            position.addUpdateListener(listener);
        }
        if (this.scale != null) {
            scale.addUpdateListener(listener);
        }
        if (this.rotation != null) {
            rotation.addUpdateListener(listener);
        }
        if (this.skew != null) {
            skew.addUpdateListener(listener);
        }
    }

    /**
     * Uses converter1 for position and the anchor adjustment, and converter2 for both offset
     * arguments, so the anchor pivot coordinates are scaled by converter2.
     */
    public Matrix getMatrix(FloatConverter converter1, FloatConverter converter2) {
        return computeMatrix(converter1, converter2, converter2);
    }

    /**
     * Builds a 2D matrix from the current position, anchor, rotation, skew and scale.
     */
    public Matrix computeMatrix(FloatConverter converter, FloatConverter offsetX, FloatConverter offsetY) {
        //read ae pure transform info
        if (position == null) {
            // A missing position is logged but not fatal; a default Point3D is used in its place.
            AppLog.error("PureTransformKeyframeAnimation", "position is null");
        }
        Point3D aepos = position != null ? position.getCurrentValue() : new Point3D();
        PointF modelPos = new PointF(converter.scaleX(aepos.x), converter.scaleY(aepos.y));

        // Like position, a missing anchor point is treated as the origin.
        AnchorPoint anchorPoint = this.anchorPoint != null ? this.anchorPoint.getCurrentValue() : null;
        Point3D aeanchor = anchorPoint != null ? anchorPoint.getAnchorPoint() : new Point3D();
        if (anchorPoint != null) {
            // The anchor's adjust offsets shift the translation, not the pivot; for example,
            // position x 10 with adjust x 2 under a converter that leaves values unchanged gives a
            // translation of 12.
            modelPos.x += converter.scaleX(anchorPoint.getAdjustX());
            modelPos.y += converter.scaleY(anchorPoint.getAdjustY());
        }
        // The pivot handed to rotation, skew and scale takes both coordinates from offsetX (scaleX
        // for x, scaleY for y), and its z is dropped to 0.
        if (aeanchor != null) {
            aeanchor = new Point3D(offsetX.scaleX(aeanchor.x), offsetX.scaleY(aeanchor.y), 0);
        }
        return buildMatrix(modelPos, aeanchor);
    }

    /**
     * Builds the 3D matrix for the current values; z components are used only when layer.is3D() is
     * true and are forced to 0 otherwise (scale z to 1).
     */
    public Matrix4 getEffectMatrix(Layer layer, Layer3DRenderer world, RectF anchorBound) {
        Matrix4 out = new Matrix4();
        Transform transform = new Transform();

        //anchor
        AnchorPoint anchor = anchorPoint != null ? anchorPoint.getCurrentValue() : null;
        if (anchor != null) {
            transform.setAnchor(anchor.getAnchorX(), anchor.getAnchorY(), layer.is3D() ? world.scaleToWorld(anchor.getAnchorZ()) : 0);
        }

        if (position != null) {
            // The anchor adjustment is added into a clone of the current value, not into the value
            // object itself.
            Point3D position = this.position.getCurrentValue().clone();
            if (anchor != null) {
                position.x += anchor.getAdjustX();
                position.y += anchor.getAdjustY();
            }
            if (position == null || (position.x == 0 && position.y == 0 && position.z == 0)) {
                transform.setPosition(0, 0, 0);
            } else {
                float z = layer.is3D() ? world.scaleToWorld(position.z) : 0;
                // x is scaled by the world width and y by the negated world height, so y is
                // flipped: position (0.5, 0.25) in a world 2 wide and 4 high becomes (1, -1).
                transform.setPosition(position.x * world.getWorldWidth(), position.y * -1 * world.getWorldHeight(), z);
            }
        }
        if (scale != null) {
            Point3D scale = this.scale.getCurrentValue();
            if (scale != null) {
                transform.setScale(scale.x, scale.y, layer.is3D() ? scale.z : 1);
            }
        }
        if (rotation != null) {
            Point3D rotation = this.rotation.getCurrentValue();
            if (rotation != null) {
                if (layer.is3D()) {
                    // In 3D, the x and y rotations pass through mapX and mapY; 2D layers keep only
                    // the z rotation.
                    transform.setRotation(mapX(rotation.x), mapY(rotation.y), rotation.z);
                } else {
                    transform.setRotation(0, 0, rotation.z);
                }
            }

        }
        if (skew != null) {
            SkewXY skew = this.skew.getCurrentValue();
            // Shear is applied when the skew animation is not empty or either angle is nonzero; an
            // angle equal to Float.MAX_VALUE counts as 0.
            if (skew != null && (!this.skew.isEmpty() || skew.getYRotation() != 0 || skew.getXRotation() != 0)) {
                transform.setShear(skew.getXRotation() != Float.MAX_VALUE ? skew.getXRotation() : 0, skew.getYRotation() != Float.MAX_VALUE ? skew.getYRotation() : 0);
            }
        }
        // The collected settings are applied into out together with world and anchorBound; a new
        // Matrix4 and Transform are allocated on every call.
        transform.apply(out, world, anchorBound);
        return out;
    }

    /**
     * Same as getEffectMatrix except for rotation. For 3D layers, rx and ry replace the animated x
     * and y rotations. When there is no rotation animation, (rx, ry, 0) is set for both 2D and 3D
     * layers. The animated z rotation is still used when present.
     */
    public Matrix4 getEffectMatrixAt(Layer layer, Layer3DRenderer world, RectF anchorBound, float rx, float ry) {
        Matrix4 out = new Matrix4();
        Transform transform = new Transform();

        //anchor
        AnchorPoint anchor = anchorPoint != null ? anchorPoint.getCurrentValue() : null;
        if (anchor != null) {
            transform.setAnchor(anchor.getAnchorX(), anchor.getAnchorY(), layer.is3D() ? world.scaleToWorld(anchor.getAnchorZ()) : 0);
        }

        if (position != null) {
            Point3D position = this.position.getCurrentValue().clone();
            if (anchor != null) {
                position.x += anchor.getAdjustX();
                position.y += anchor.getAdjustY();
            }
            if (position == null || (position.x == 0 && position.y == 0 && position.z == 0)) {
                transform.setPosition(0, 0, 0);
            } else {
                float z = layer.is3D() ? world.scaleToWorld(position.z) : 0;
                transform.setPosition(position.x * world.getWorldWidth(), position.y * -1 * world.getWorldHeight(), z);
            }
        }
        if (scale != null) {
            Point3D scale = this.scale.getCurrentValue();
            if (scale != null) {
                transform.setScale(scale.x, scale.y, layer.is3D() ? scale.z : 1);
            }
        }
        if (rotation != null) {
            Point3D rotation = this.rotation.getCurrentValue();
            if (rotation != null) {
                if (layer.is3D()) {
                    transform.setRotation(rx, ry, rotation.z);
                } else {
                    transform.setRotation(0, 0, rotation.z);
                }
            }

        } else {
            transform.setRotation(rx, ry, 0);
        }
        if (skew != null) {
            SkewXY skew = this.skew.getCurrentValue();
            if (skew != null && (!this.skew.isEmpty() || skew.getYRotation() != 0 || skew.getXRotation() != 0)) {
                transform.setShear(skew.getXRotation() != Float.MAX_VALUE ? skew.getXRotation() : 0, skew.getYRotation() != Float.MAX_VALUE ? skew.getYRotation() : 0);
            }
        }
        transform.apply(out, world, anchorBound);
        return out;
    }

    /**
     * Pre-concatenates onto a matrix obtained via acquireMatrix on the top of
     * RenderState.matrixStack, so points are scaled, then skewed, then rotated about ap, then
     * translated by pos. For example, with pos (100, 50), a 90 degree rotation, scale 2 and ap
     * (10, 0), the pivot (10, 0) stays put under scale and rotation and ends at (110, 50).
     * Identity steps are skipped, and ap must be non-null whenever a rotation, skew or scale step
     * applies.
     */
    public Matrix buildMatrix(PointF pos, Point3D ap) {
        Matrix matrix = RenderState.matrixStack.peek().acquireMatrix();
        if (pos != null && (pos.x != 0 || pos.y != 0)) {
            matrix.preTranslate(pos.x, pos.y);
        }
        Point3D rot = rotation != null ? rotation.getCurrentValue() : new Point3D();
        // Only the z rotation is used in 2D; the x and y rotations are ignored here.
        if (rot != null && rot.z != 0) {
            matrix.preRotate(rot.z, ap.x, ap.y);
        }
        if (skew != null) {
            SkewXY sh = skew.getCurrentValue();
            if (sh != null && (!skew.isEmpty() || sh.getYRotation() != 0 || sh.getXRotation() != 0)) {
                matrix.preSkew(sh.getXRotation() != Float.MAX_VALUE ? sh.getXRotation() : 0, sh.getYRotation() != Float.MAX_VALUE ? sh.getYRotation() : 0, ap.x, ap.y);
            }
        }
        // Scale z is ignored here; only x and y reach preScale.
        Point3D s = scale != null ? scale.getCurrentValue() : new Point3D(1, 1, 1);
        if (s != null && (s.x != 1 || s.y != 1)) {
            matrix.preScale(s.x, s.y, ap.x, ap.y);
        }
        return matrix;
    }

    /**
     * Undoes addAnimationsToLayer; clearUpdateListeners drops every listener on each animation,
     * including any added through addListener, not just the layer.
     */
    public void removeAnimationsFromLayer(BaseLayer layer) {
        if (anchorPoint != null) {
            layer.removeAnimation(anchorPoint);
            anchorPoint.clearUpdateListeners();
        }
        if (position != null) {
            layer.removeAnimation(position);
            position.clearUpdateListeners();
        }
        if (scale != null) {
            layer.removeAnimation(scale);
            scale.clearUpdateListeners();
        }
        if (rotation != null) {
            layer.removeAnimation(rotation);
            rotation.clearUpdateListeners();
        }
        if (skew != null) {
            layer.removeAnimation(skew);
            skew.clearUpdateListeners();
        }
    }

    /** The scale now ((1,1,1) without one). */
    public Point3D getScale() {
        Point3D value = scale != null ? scale.getCurrentValue() : null;
        return value != null ? value : new Point3D(1, 1, 1);
    }

    /**
     * All present animations receive the same progress value, which keeps them in step before any
     * matrix is read.
     */
    public void setProgress(float progress) {
        if (anchorPoint != null) {
            anchorPoint.setProgress(progress);
        }
        if (position != null) {
            position.setProgress(progress);
        }
        if (scale != null) {
            scale.setProgress(progress);
        }
        if (rotation != null) {
            rotation.setProgress(progress);
        }
        if (skew != null) {
            skew.setProgress(progress);
        }
    }
}
