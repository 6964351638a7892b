/*
 * Result of choosing, per slot, at most one keyframe animation and the LayerEntry that owns it,
 * along with the 2D and 3D matrices that LayerList.applyTransforms accumulates into. The owners
 * let mergeMatch compare layer positions against an earlier match.
 */
package app.layer;

import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.badlogic.gdx.math.Matrix4;

import animation.keyframe.ColorKeyframeAnimation;
import animation.keyframe.FloatKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;
import animation.keyframe.ShaderKeyframeAnimation;

public class LayerMatch {
    @Nullable
    public IntegerKeyframeAnimation anchorSource;
    @Nullable
    public FloatKeyframeAnimation opacitySource;
    @Nullable
    public IntegerKeyframeAnimation maskSource;
    @Nullable
    public PointFKeyframeAnimation filterSource;
    @Nullable
    public FloatKeyframeAnimation scaleSource;
    @Nullable
    public ShaderKeyframeAnimation effectSource;
    @Nullable
    public ColorKeyframeAnimation rotationSource;
    /**
     * Both matrices start as identity, and only applyTransform adds to them.
     */
    public Matrix transform2d = new Matrix();
    public Matrix4 transform3d = new Matrix4();
    public LayerEntry anchorOwner;
    public LayerEntry maskOwner;
    public LayerEntry opacityOwner;
    public LayerEntry scaleOwner;
    public LayerEntry filterOwner;
    public LayerEntry effectOwner;
    public LayerEntry rotationOwner;

    /**
     * Having an effect also blocks the anchor slot in fillMatch.
     */
    public boolean hasEffect() {
        return effectSource != null;
    }
}
