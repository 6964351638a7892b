/*
 * Finds the keyframe segment that contains a global progress, turns the position inside it into
 * eased local progress, and asks subclasses to interpolate a value from that. setProgress stores
 * the progress and notifies value-change listeners, then update listeners. The last segment found
 * is cached in currentKeyframe and reused until the wrapper's end time changes, the progress
 * leaves its range, or invalidate clears it.
 */
package animation.keyframe;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.utils.AppLog;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import renderer.Invalidatable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseKeyframeAnimation<K, A> implements Invalidatable {
    public final List<UpdateListener> updateListeners = new ArrayList<>();
    public boolean isDiscrete = false;
    public Layer layer;
    public float progress = 0f;
    @Nullable
    public Keyframe<K> currentKeyframe;
    public List<ListenerWrapper> listenerWrappers=new ArrayList<>();
    public final KeyframeAnimation<K, ?> keyframesWrapper;
    /**
     * Wrapper end time recorded when currentKeyframe was cached; a different end time later marks
     * the cache as stale.
     */
    public long keyframeVersion;
    public final long startDelay;


    public interface ValueChangeListener {
        void onValueChanged(BaseKeyframeAnimation keyframeAnimation, BaseKeyframeAnimation beanimated);
    }


    public interface UpdateListener {
        void onUpdate();
    }

    public BaseKeyframeAnimation(KeyframeAnimation<K, ?> keyframesWrapper, Layer layer) {
       this(keyframesWrapper,layer,keyframesWrapper.getStartTime());
    }

    public BaseKeyframeAnimation(KeyframeAnimation<K, ?> keyframesWrapper, Layer layer, long startDelay) {
        this.keyframesWrapper = keyframesWrapper;
        this.layer=layer;
        this.startDelay=startDelay;
        // Registers with the composition of the wrapper's layer, not the layer passed in, as soon
        // as the object is constructed.
        keyframesWrapper.getLayer().composition.addAnimation(this);
    }


    @Override
    public void invalidate() {
        if(keyframesWrapper!=null){
            // Clearing the cache under the wrapper lock forces the next lookup to search again,
            // and update listeners are then notified.
            synchronized (keyframesWrapper){
                currentKeyframe=null;
                notifyUpdateListeners();
            }
        }
    }



    /**
     * The given animation is held only weakly; once it has been collected, notifyListeners skips
     * this entry.
     */
    public void addValueChangeListener(BaseKeyframeAnimation keyframeAnimation, ValueChangeListener listener){
        ListenerWrapper wrapper=new ListenerWrapper(keyframeAnimation,listener);
        listenerWrappers.add(wrapper);
    }

    public void addUpdateListener(UpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.add(listener);
        }
    }



    public void clearUpdateListeners() {
        synchronized (updateListeners) {
            updateListeners.clear();
        }
    }

    @Nullable
    public Keyframe<K> getCurrentKeyframe(float progress) {
        synchronized (keyframesWrapper){
            // 缓存的关键帧仍然有效时直接返回
            if (currentKeyframe != null && keyframeVersion == keyframesWrapper.getEndTime()
                    && currentKeyframe.containsProgress(progress)) {
                return currentKeyframe;
            }
            if(keyframesWrapper.getKeyframeCount()<1){
                // 关键帧为空时重置为默认
                AppLog.error("BaseKeyframeAnimation","current keyframes is empty, reset to default");
                // An empty wrapper is logged and its cache cleared, but the lookup below still
                // runs.
                keyframesWrapper.clearCache();
            }
            Keyframe<K> keyframe= keyframesWrapper.getKeyframeAt(progress);// 获取该进度属于哪两个关键帧之间

            currentKeyframe=keyframe;
            keyframeVersion = keyframesWrapper.getEndTime();
            // When the segment is the last keyframe, its end value is overwritten with its start
            // value, so the final keyframe holds steady.
            if (keyframe != null && keyframe == keyframesWrapper.getKeyframe(keyframesWrapper.getKeyframeCount()-1)) {

                //todo 为什么endvalue相同
                K e= keyframe==null?null:keyframe.getEndValue();
                if(e==null||(!e.equals(keyframe.getStartValue()))){
                    keyframe.setEndValue(keyframe.getStartValue());
                }
            }
            return keyframe;
        }

    }

    /**
     * 返回当前keyframe的进度
     */
    public float getInterpolatedProgress(float progress) {
        // Returns 0 for a missing or static keyframe; otherwise the linear local progress is
        // passed through the keyframe's easing interpolator.
        Keyframe<K> keyframe = getCurrentKeyframe(progress);
        if (keyframe == null) {
            return 0;
        }//如果是静态或者同一个关键帧，不需要插值
        else if (keyframe.isStatic()) {
            return 0f;
        }
        //返回进度在当前关键帧的进度
        return keyframe.getInterpolator().interpolator.getInterpolation(getLinearProgress(progress));
    }

    public K getValue() {
        return (K) getCurrentValue();
    }


    /**
     * 返回该progress在[0,1]之内的进度
     *
     * @param progress 全局的进度
     */
    public float getLinearProgress(float progress) {
        // Discrete animations always report 0, so the interpolated value stays at the segment
        // start.
        if (isDiscrete) {
            return 0f;
        }
        // 获取当前关键帧
        final Keyframe<K> keyframe = getCurrentKeyframe(progress);
        if (keyframe.isStatic()) {
            return 0f;
        }
        // Local progress is (progress - start) / (end - start), and an offset or span under 1e-5
        // returns 0; for example, 0.5 in a segment from 0.4 to 0.6 gives 0.1 / 0.2 = 0.5.
        float keyframeProgress = progress - keyframe.getStartProgress();
        if (keyframeProgress <= 1e-05) {
            return 0;
        }
        float keyframeTimeSpan = keyframe.getEndProgress() - keyframe.getStartProgress();
        if(keyframeTimeSpan<=1e-05){
            return 0;
        }
        return keyframeProgress / keyframeTimeSpan;
    }

    public KeyframeAnimation<K, ?> getKeyframesWrapper() {
        return keyframesWrapper;
    }

    public float getProgress() {
        return progress;
    }

    public A getCurrentValue() {
        Keyframe<K> keyframe = getCurrentKeyframe(progress);
        // A missing end value is filled with the start value before interpolating; a null keyframe
        // is logged and returns null.
        if(keyframe!=null&&keyframe.getEndValue()==null){
            keyframe.setEndValue(keyframe.getStartValue());
        }
        if (keyframe == null) {
           AppLog.error("BaseKeyframeAnimation", "keyframe is null,currentprogress:%f,keyframesize:%d", progress, keyframesWrapper.getKeyframeCount());
            return null;
        }
        A anim = interpolateValue(keyframe, getInterpolatedProgress(progress));
        if (anim == null) {
            AppLog.error("BaseKeyframeAnimation", "keyframe is null,currentprogress:%f,keyframesize:%d", progress, keyframesWrapper.getKeyframeCount());
        }
        return anim;
    }


    /**
     * Same steps as getCurrentValue but for the given progress, which replaces the cached segment
     * without changing the stored progress field.
     */
    public A getValueAtProgress(float progress) {
        Keyframe<K> keyframe = getCurrentKeyframe(progress);
        if(keyframe!=null&&keyframe.getEndValue()==null){
            keyframe.setEndValue(keyframe.getStartValue());
        }
        if (keyframe == null) {
            AppLog.error("BaseKeyframeAnimation", "keyframe is null,currentprogress:%f,keyframesize:%d", progress, keyframesWrapper.getKeyframeCount());
            return null;
        }
        A anim = interpolateValue(keyframe, getInterpolatedProgress(progress));
        if (anim == null) {
            AppLog.error("BaseKeyframeAnimation", "keyframe is null,currentprogress:%f,keyframesize:%d", progress, keyframesWrapper.getKeyframeCount());
        }
        return anim;
    }

    /**
     * @param keyframe         关键帧数据
     * @param keyframeProgress 已经根据插值器获得在当前帧的进度(0~1)
     */
    public abstract A interpolateValue(Keyframe<K> keyframe, float keyframeProgress);


    public boolean isEmpty() {
        return keyframesWrapper.isEmpty();
    }

    /**
     * Passes this animation and the weakly held one to each listener. Collected entries are
     * skipped but stay in the list, and listeners added during the loop are not called.
     */
    public void notifyListeners() {
        for (int i = 0, size = listenerWrappers.size(); i < size; i++) {
            BaseKeyframeAnimation keyframeAnimation=listenerWrappers.get(i).animationRef.get();
            if(keyframeAnimation!=null){
                listenerWrappers.get(i).listener.onValueChanged(this,keyframeAnimation);
            }
        }
    }

    public void notifyUpdateListeners() {
        for (int i = 0; i < updateListeners.size(); i++) {
            updateListeners.get(i).onUpdate();
        }
    }

    public void removeUpdateListener(UpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        // An unchanged progress returns early without any notification.
        if(progress==this.progress){
            return;
        }
        this.progress=progress;
        notifyListeners();
        notifyUpdateListeners();
    }


    public static class ListenerWrapper{
        public WeakReference<BaseKeyframeAnimation> animationRef;
        public ValueChangeListener listener;

        public ListenerWrapper(BaseKeyframeAnimation animatable, ValueChangeListener listener) {
            this.animationRef=new WeakReference<>(animatable);
            this.listener = listener;
        }
    }




}
