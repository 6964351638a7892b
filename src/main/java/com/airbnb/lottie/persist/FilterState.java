/*
 * Records a filter's named animatable properties and its time range, and links each property to
 * its live animation state. Each name maps to a PropertyItem holding a type, an object id and
 * animated flags, and that id keys the transient id2animatableState map. addProperty fills both
 * maps, and loadChildren rebuilds the transient map from an IPersist after the item map is read
 * back. save writes this object and then every mapped AnimatableState, and every method except
 * equals and hashCode locks on the instance.
 */
package com.airbnb.lottie.persist;

import animatable.KeyframeAnimation;

import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

import org.nustaq.serialization.annotations.Version;

public class FilterState extends BaseAnimatablesState {
    static final String TAG = "FilterState";
    public Map<String, PropertyItem> name2PropertyItem = new HashMap<String, PropertyItem>();
    @Version(4)
    public long startTime;
    @Version(4)
    public long endTime;
    @Version(4)
    public float currentFPS;
    @Version(4)
    public String filterCreator;

    /**
     * This map is not persisted with the object; loadChildren rebuilds it from the ids in
     * name2PropertyItem, so lookups by id work only after loading or addProperty.
     */
    protected transient Map<Long, AnimatableState> id2animatableState = new HashMap<>();

    public synchronized void addProperty(final String name, KeyframeAnimation animatable) {
        PropertyItem item = name2PropertyItem.get(name);
        if (item == null) {
            item = new PropertyItem();
            name2PropertyItem.put(name, item);
        } else {
            // 移除旧的
            AnimatableState old = id2animatableState.remove(item.animatableObjectId);
            // Re-adding a name reuses its PropertyItem and drops the old state first; a missing
            // old entry is only logged, and the new state still goes in.
            if (old == null) {
                AppLog.error(TAG, String.format("failed to find animatablestate of id:%d,for name:%s", item.animatableObjectId, item.name));
            }
        }

        item.propertyType = PropertyItem.animatable2type(animatable);
        // The key is the animation's start time, so two properties whose animations report the
        // same value share one entry in id2animatableState.
        item.animatableObjectId = animatable.getStartTime();
        item.name = name;
        id2animatableState.put(item.animatableObjectId, animatable.getAnimatableState());

        setModified(true);
    }

    @Override
    public synchronized boolean loadChildren(IPersist io, BaseState.ILoadProgress iLoadProgress) {
        if (name2PropertyItem != null && name2PropertyItem.size() > 0) {
            if (id2animatableState != null) {
                id2animatableState.clear();
            } else {
                id2animatableState = new HashMap<>();
            }
            for (PropertyItem item : name2PropertyItem.values()) {
                AppLog.error(TAG, "start to load filter property:%s", item.name);
                // A null result means the id is absent from the store; the item is kept, but
                // findStateById then returns null for it.
                AnimatableState used = (AnimatableState) io.getValue(item.animatableObjectId);
                if (used != null) {
                    used.loadChildren(io, iLoadProgress);
                    id2animatableState.put(item.animatableObjectId, used);
                } else {
                    AppLog.error(TAG, String.format("failed to load propertystate of id:%d for name:%s", item.animatableObjectId, item.name));
                }
            }
        }
        return super.loadChildren(io, iLoadProgress);
    }

    public synchronized void setPropertyAnimated(final String name, boolean animated, long frame) {
        PropertyItem item = name2PropertyItem.get(name);
        if (item != null) {
            item.isAnimated = animated;
            item.frameOfSetAnimated = frame;
        } else {
            AppLog.error(TAG, "failed to find property item for name:%s", name);
        }
        // The modified flag is set even when the name is unknown and nothing changed.
        setModified(true);
    }

    public synchronized AnimatableState findStateById(long id) {
        return id2animatableState.get(id);
    }

    @Override
    public synchronized boolean save(IPersist persist, boolean force) {
        // This object is rewritten under its own id only when it has changed or force is set, but
        // every animation state's save is still called with the same force flag.
        if (this.isModified() || force) {
            persist.putValue(getId(), this);
            setModified(false);
        }
        for (AnimatableState state : id2animatableState.values()) {
            state.save(persist, force);
        }
        return super.save(persist, force);
    }

    public synchronized PropertyItem findPropertyItemByName(String name) {
        return name2PropertyItem.get(name);
    }

    public synchronized List<PropertyItem> getAllPropertyItem() {
        // Returns a new list that callers may change freely, but the PropertyItem objects in it
        // are the ones this state holds.
        return new ArrayList<PropertyItem>(name2PropertyItem.values());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FilterState)) return false;
        if (!super.equals(o)) return false;

        FilterState that = (FilterState) o;

        if (startTime != that.startTime){
            AppLog.error(TAG, "start frame not equal");
            return false;
        }
        if (endTime != that.endTime){
            AppLog.error(TAG, "end frame not equal");
            return false;
        }
        // Frame rates within 0.1 of each other count as equal, e.g. 29.97 and 30.0; filterCreator
        // takes no part in equality.
        if (Math.abs(that.currentFPS-currentFPS) > 0.1){
            AppLog.error(TAG, "currentfps not equal");
            return false;
        }
        if (name2PropertyItem != null ? !name2PropertyItem.equals(that.name2PropertyItem) : that.name2PropertyItem != null) {
            AppLog.error(TAG, "name2PropertyItem not equal");
            return false;
        }
        return true;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded to an int by XOR of its upper and lower 32 bits; currentFPS is left
        // out, since the tolerance in equals would otherwise let equal objects hash differently.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (name2PropertyItem != null ? name2PropertyItem.hashCode() : 0);
        result = 31 * result + (name2value != null ? name2value.hashCode() : 0);
        return result;
    }
}
