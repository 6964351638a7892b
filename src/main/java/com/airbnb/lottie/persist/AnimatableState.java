/*
 * Stores one animatable property: an optional default value, an isAnimated flag and an ordered
 * list of KeyframeState children. Keyframes are added and removed by index under the object's own
 * lock. Each such change also sets or clears the child's parent link and marks the state modified.
 * loadChildren restores those parent links after loading. save lets the base class run first, then
 * writes this object to the persist store only when it is modified or forced, and clears the flag.
 */
package com.airbnb.lottie.persist;

import animatable.KeyframeAnimation;

import app.keyframe.Keyframe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;
import layout.ae.persist.IStateParent;

import org.nustaq.serialization.annotations.Version;

public class AnimatableState<V> extends BaseState implements IStateParent {
    final static String TAG = "AnimatableState";
    /**
     * 是否是动画的，如果不是动画的用一个关键帧来表示
     * */
    @Version(3)
    public boolean isAnimated;
    /**
     * Order matters here, because the indices passed to addKeyframe and removeKeyframe are
     * positions in this list.
     */
    public List<KeyframeState> keyframeStates = new ArrayList<>();
    public V defaultValue;

    /**
     * Transient, so it is not serialized; only the two-argument constructor sets it.
     */
    public transient KeyframeAnimation owner;

    public AnimatableState() {
    }

    public AnimatableState(long id, KeyframeAnimation owner) {
        super(id);
        this.owner = owner;
    }

    /**
     * 将关键帧加入列表中。
     */
    public void addKeyframe(Keyframe<V> keyframe, int index) {
        synchronized (this) {
            // List.add accepts an index from 0 to size; with two keyframes, index 2 appends at the
            // end.
            keyframeStates.add(index, keyframe.getState());
            keyframe.getState().setParent(this);
            setModified(true);
        }
    }

    /**
     * 清除所有的关键帧。
     */
    public void clearAll() {
        synchronized (this) {
            for (KeyframeState state : keyframeStates) {
                state.setParent(null);
            }
            keyframeStates.clear();
            setModified(true);
        }
    }

    @Override
    public boolean containState(BaseState child) {
        if (child instanceof KeyframeState) {
            return keyframeStates.contains(child);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnimatableState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AnimatableState<?> that = (AnimatableState<?>) o;
        // A null default on this side only matches a null on the other side. The reverse case is
        // rejected by the comparisons below.
        if(this.defaultValue == null && that.defaultValue != null)
            return false;
        // Arrays are compared by content. Defaults of int[]{1,2} on both sides count as equal even
        // though they are different array objects.
        if(this.defaultValue != null && (this.defaultValue).getClass().isArray()){
            if(this.defaultValue instanceof int[]){
                if(!Arrays.equals((int[])this.defaultValue, (int[])that.defaultValue))
                    return false;
            }
            else if(this.defaultValue instanceof float[]){
                if(!Arrays.equals((float[])this.defaultValue, (float[])that.defaultValue))
                    return false;
            }
            else if(this.defaultValue.getClass().isArray()){
                if(!Arrays.equals((Object[])this.defaultValue, (Object[])that.defaultValue))
                    return false;
            }
        }
        else if (this.defaultValue != null ? !this.defaultValue.equals(that.defaultValue) : that.defaultValue != null)
                return false;


        return keyframeStates != null ? keyframeStates.equals(that.keyframeStates) : that.keyframeStates == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (defaultValue != null ? defaultValue.hashCode() : 0);
        return result;
    }

    @Override
    public boolean loadChildren(IPersist persist, ILoadProgress progress) {
        super.loadChildren(persist, progress);
        // Parent links are set again after loading, so each keyframe listed here has this
        // container as its parent, as addKeyframe would have set.
        for (KeyframeState state : keyframeStates) {
            state.setParent(this);
        }
        return true;
    }

    /**
     * 将关键帧从列表中删除。
     */
    public void removeKeyframe(int index) {
        synchronized (this) {
            KeyframeState keyframeState = this.keyframeStates.remove(index);
            if (keyframeState != null) {
                keyframeState.setParent(null);
            }
            setModified(true);
        }
    }

    @Override
    public boolean save(IPersist persist, boolean force) {
        super.save(persist, force);
        synchronized (this) {
            // The flag is read, written out and cleared inside the lock. An edit made through a
            // locked method such as addKeyframe cannot fall between the write and the reset.
            if (isModified() || force) {
                persist.putValue(this.getId(), this);
                setModified(false);
            }
        }
        return true;
    }

    public void setAnimated(boolean animated) {
        synchronized (this){
            if(this.isAnimated != animated){
                this.isAnimated = animated;
                setModified(true);
            }
        }
    }
}
