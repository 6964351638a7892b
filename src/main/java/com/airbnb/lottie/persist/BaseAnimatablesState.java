/*
 * Base for states that own a set of named AnimatableState children plus free-form string
 * properties. The persisted map animatableName2Id links each control name to a child id. The
 * transient animatableStates list holds the child objects, and loadChildren rebuilds it from the
 * persist store using those ids. Changes to the child list lock the list, while the static
 * property methods lock the object itself. save writes every listed child before the base state,
 * and loadChildren loads the children before handing over to the base class.
 */
package com.airbnb.lottie.persist;

import animatable.KeyframeAnimation;

import functions.Function;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;
import layout.ae.persist.IStateParent;

import org.nustaq.serialization.annotations.Version;

public abstract class BaseAnimatablesState extends BaseState implements IStateParent {
    final static String TAG = "BaseAnimatablesState";
    @Version(4)
    public Map<String, String> name2value = new HashMap<>();

    /**
     * This map, not the transient list below, is what decides which children are restored on
     * reload.
     */
    public Map<String, Long> animatableName2Id = new HashMap<>();

    @JSONField(serialize = false)
    public transient List<AnimatableState> animatableStates = new ArrayList<>();

    public BaseAnimatablesState() {
        super();
    }

    public BaseAnimatablesState(long id) {
        super(id);
    }

    public void addAnimatableState(String controlName, AnimatableState animatableState) {
        synchronized (animatableStates) {
            // A name that is already mapped is replaced. Every listed state carrying the old id is
            // removed, then the new state is added and the map entry is overwritten.
            final Long foundid = animatableName2Id.get(controlName);
            if (foundid != null) {
                ListUtils.removeAll(animatableStates, new Function<Boolean, AnimatableState>() {
                    @Override
                    public Boolean Func1(AnimatableState animatableState1) {
                        return animatableState1.getId() == foundid;
                    }
                });
            }
            animatableStates.add(animatableState);
            animatableName2Id.put(controlName, animatableState.getId());
        }
        animatableState.setParent(this);
        setModified(true);
    }

    public void addAnimatableState(String controlName, KeyframeAnimation animation) {
        addAnimatableState(controlName, animation.getAnimatableState());
    }

    public synchronized void addStaticProperty(String key, String value) {
        // An empty or null key is logged and ignored, leaving the map and the modified flag
        // untouched.
        if (TextUtils.isEmpty(key)) {
            AppLog.error(TAG, "static properties name is empty on add");
            return;
        }
        if (null == name2value) {
            name2value = new HashMap<>();
        }
        name2value.put(key, value);
        setModified(true);
    }

    @Override
    public boolean containState(BaseState child) {
        if (child instanceof AnimatableState) {
            // A child counts as contained only if it is in the list and its id is mapped to some
            // name, as findAnimateState checks.
            return findAnimateState((AnimatableState) child);
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseAnimatablesState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BaseAnimatablesState that = (BaseAnimatablesState) o;

        if(!MapUtils.mapsEqual(animatableName2Id, that.animatableName2Id))
            return false;
        return name2value != null ? MapUtils.mapsEqual(name2value, that.name2value) : that.name2value == null;

    }

    public AnimatableState findAnimatableState(String controlName) {
        synchronized (animatableStates) {
            final Long foundid = animatableName2Id.get(controlName);
            // Returns null silently for an unknown name. The error is logged only when the name
            // maps to an id but no loaded child carries that id, for example after that child
            // failed to load.
            if (foundid != null) {
                for (AnimatableState animatableState : animatableStates) {
                    if (animatableState.getId() == foundid) {
                        return animatableState;
                    }
                }
            } else {
                return null;
            }
        }
        AppLog.error(TAG, "failed to find animatablestate for name:%s", controlName);
        return null;
    }

    public boolean findAnimateState(AnimatableState animatableState) {
        synchronized (animatableStates) {
            // indexOf relies on AnimatableState.equals, so a different object with equal content
            // also passes this first check.
            if (animatableStates.indexOf(animatableState) < 0) {
                AppLog.error(TAG, "failed to find state in statelist");
                return false;
            }
            for (Map.Entry<String, Long> entry : animatableName2Id.entrySet()) {
                if (entry.getValue() == animatableState.getId()) {
                    return true;
                }
            }
            AppLog.error(TAG,"failed to find id in name2id state");
            return false;
        }
    }

    /**
     * Parses the stored string as JSON into clazz. A parse exception is logged and turned into a
     * null result.
     */
    public synchronized <T> T getStaticObjectProperty(String key, Class clazz) {
        T value;
        String stringValue = getStaticProperty(key);
        try {
            value = (T) JSON.parseObject(stringValue, clazz);
            return value;
        } catch (Exception ex) {
            AppLog.error(TAG, "exception on parse value for key:%s", key);
            AppLog.errorWithThrowable(TAG, ex);
            return null;
        }
    }

    public synchronized String getStaticProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            AppLog.error(TAG, "static properties name is empty on get");
            return null;
        }
        // A null map is replaced by an empty one, so a missing map behaves like a map with no
        // entries.
        if (null == name2value) {
            name2value = new HashMap<>();
        }
        String value = name2value.get(key);
        // An absent key and a key stored with a null value both give null here, and both are
        // logged.
        if (null != value)
            return value;
        AppLog.error(TAG, "value is empty for key:%s", key);
        return null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (animatableName2Id != null ? animatableName2Id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean loadChildren(IPersist persist, ILoadProgress progress) {
        AppLog.info(TAG, "start to load animatables state,id:%d", getId());
        // With no mapped names the child list is left as it is, and only the base class loads.
        if (animatableName2Id.size() > 0) {
            List<AnimatableState> copyStates = new ArrayList<>(animatableName2Id.size());
            synchronized (this.animatableStates) {
                if (null != this.animatableStates)
                    this.animatableStates.clear();
                else
                    this.animatableStates = new ArrayList<>();
                AnimatableState animatableState;
                // Children are fetched by id. An id missing from the store is logged and skipped,
                // so the list can end up shorter than the map.
                for (Long childId : animatableName2Id.values()) {
                    animatableState = (AnimatableState) persist.getValue(childId);
                    if (null != animatableState)
                        this.animatableStates.add(animatableState);
                    else {
                        AppLog.error(TAG, "failed to load animatable state:%d of layer id:%d", childId, this.getId());
                    }
                }
                copyStates.addAll(this.animatableStates);
            }
            // Each child is loaded from a copy taken outside the lock, so nested loading does not
            // hold the list monitor.
            for (AnimatableState state : copyStates) {
                state.loadChildren(persist, progress);
            }
        }
        AppLog.info(TAG, "finish loading animatables state");
        return super.loadChildren(persist, progress);
    }

    public void removeAnimatableState(String controlName, KeyframeAnimation animation) {
        removeAnimatableState(controlName, animation.getAnimatableState());
    }

    /**
     * Marks the state modified even when the key was not present.
     */
    public synchronized void removeStaticProperty(String key) {
        if (TextUtils.isEmpty(key)) {
            AppLog.error(TAG, "static properties name is empty on remove");
            return;
        }
        if (null == name2value) {
            name2value = new HashMap<>();
        }
        name2value.remove(key);
        setModified(true);
    }

    @Override
    public boolean save(IPersist persist, boolean force) {
        // 先保存所有子项的状态
        List<AnimatableState> copyList = null;
        // A snapshot taken under the lock lets the children be saved without holding it.
        synchronized (animatableStates) {
            if (animatableStates.size() > 0) {
                copyList = new ArrayList<>(animatableStates);
            }
        }
        if (null != copyList) {
            for (AnimatableState animatableState : copyList) {
                animatableState.save(persist, force);
            }
        }
        return super.save(persist, force);
    }

    /**
     * The state must already be in the list: indexOf gives -1 otherwise, and List.remove(-1)
     * throws. The name's map entry is removed whatever id it held.
     */
    public void removeAnimatableState(String controlName, AnimatableState animatableState) {
        synchronized (animatableStates) {
            int index = animatableStates.indexOf(animatableState);
            animatableStates.remove(index);
            animatableName2Id.remove(controlName);
        }
        animatableState.setParent(null);
        setModified(true);
    }
}
