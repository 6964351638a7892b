/*
 * Contract for an editable keyframed value of type K. Keyframes can be read by index, time or
 * progress, added, appended, replaced or cleared, and persisted through getAnimatableState.
 * toAnimation then turns the value into a runtime BaseKeyframeAnimation over K and A.
 */
package animatable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;

import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import app.keyframe.Keyframe;

/**
 * A keyframed animatable value that can be turned into a keyframe animation.
 */
public interface KeyframeAnimation<K,A> {
    public void setFromState(boolean from);

    Keyframe<K> getKeyframeAt(float fromValue);

    public void replaceKeyframe(Keyframe<K> keyframe0, int index);

    public long getStartTime();

    public long getEndTime();

    public void clear();

    public Layer getLayer();

    List<Keyframe<K>> getKeyframes();

    K getValueAt(float progress);

    void appendKeyframe(Keyframe<K> keyframe);

    AnimatableState<K> getAnimatableState();


    /**
     * Callback for implementations to report a change or the removal of a single keyframe.
     */
    interface Listener<K> {
        void onChanged();

        void onKeyframeRemoved(Keyframe<K> keyframe);
    }

    K getCurrentValue();

    boolean isEmpty();

    int getKeyframeCount();

    Keyframe<K> getKeyframe(int index);

    /**
     * Lets callers drop any cached values after keyframes are edited.
     */
    void clearCache();

    void addKeyframe(Keyframe<K> keyframe);

    <T extends BaseKeyframeAnimation<K, A>> T toAnimation();
}
