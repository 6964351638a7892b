/*
 * Caches one outline per content and rebuilds it lazily in getPath. A rebuild happens only when an
 * update event has marked the outline invalid or when the layer's progress has moved since the
 * last build. Subclasses register their values through track and write the outline in buildPath.
 */
package renderer;

import android.graphics.Path;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.layer.BaseLayer;

import animatable.KeyframeAnimation;
import animation.keyframe.BaseKeyframeAnimation;

/**
 * The outline of a path content at the current frame, rebuilt when a value of it changes or the
 * layer moves to another frame.
 */
public abstract class PathShapeDrawable implements ContentDrawable, Invalidatable, BaseKeyframeAnimation.UpdateListener {
    public final BaseLayer layer;
    public final Content content;
    public final Path path = new Path();
    private boolean valid;
    /**
     * The progress of the last build. It is compared exactly, so any change of progress rebuilds
     * the outline even without an update event.
     */
    private float builtAt = -2;

    protected PathShapeDrawable(BaseLayer layer, Content content) {
        this.layer = layer;
        this.content = content;
    }

    /** A value of the outline, followed so that the outline is rebuilt when it changes. */
    protected <K, A> BaseKeyframeAnimation<K, A> track(KeyframeAnimation<K, A> animatable) {
        // Registering ties the value to the layer's progress and redraws, and the added listener
        // also invalidates this cached outline.
        BaseKeyframeAnimation<K, A> animation = RendererBase.register(layer, animatable);
        if (animation != null) {
            animation.addUpdateListener(this);
        }
        return animation;
    }

    @Override
    public Content getContent() {
        return content;
    }

    /** Writes the outline of the current frame into the (reset) path. */
    protected abstract void buildPath(Path path);

    public Path getPath() {
        float progress = layer.getLayerProgress();
        if (!valid || progress != builtAt) {
            // The path is reset first, so buildPath only appends, and a subclass that writes
            // nothing leaves an empty path.
            path.reset();
            buildPath(path);
            valid = true;
            builtAt = progress;
        }
        return path;
    }

    @Override
    public void invalidate() {
        valid = false;
    }

    @Override
    public void onUpdate() {
        invalidate();
    }
}
