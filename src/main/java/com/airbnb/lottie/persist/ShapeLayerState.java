/*
 * Holds the persisted state of a shape layer: a serialized, ordered list of shape group ids plus a
 * transient list of the matching ShapeGroupState objects. loadChildren rebuilds the transient list
 * from the ids through the persist store. initShapeGroupForShapeLayer then wraps each state in a
 * ShapeGroup on a live layer, and save writes the group states before the base state. Changes mark
 * the state modified so the next save stores them.
 */
package com.airbnb.lottie.persist;

import android.graphics.RectF;

import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

public class ShapeLayerState extends LayerState {
    public List<Long> shapeGroupIds = new ArrayList<>();
    public RectF originalCompositionBound = new RectF();
    /**
     * Not serialized; filled by addShapeGroup or rebuilt by loadChildren, and shorter than
     * shapeGroupIds when a stored group fails to load.
     */
    transient protected List<ShapeGroupState> shapeGroupStates = new ArrayList<>();

    /**
     * The id and the state are each added only if absent, at index when index is within that
     * list's size and appended otherwise; with ids [5, 7] and index 4 the new id lands at the end.
     * The two checks are separate, and the state's parent is set only when the state is newly
     * added.
     */
    public synchronized void addShapeGroup(int index, ShapeGroup group) {
        boolean modified = false;
        if (!shapeGroupIds.contains(group.getId())) {
            if (index <= shapeGroupIds.size()) {
                shapeGroupIds.add(index, group.getId());
            } else {
                shapeGroupIds.add(group.getId());
            }
            modified = true;
        }
        if (!shapeGroupStates.contains(group.getGroupState())) {
            if (index <= shapeGroupStates.size()) {
                shapeGroupStates.add(index, group.getGroupState());
            } else {
                shapeGroupStates.add(group.getGroupState());
            }
            group.getGroupState().setParent(this);
            modified = true;
        }
        if (modified) {
            setModified(true);
        }
    }

    @Override
    public boolean containState(BaseState state) {
        if (super.containState(state)) return true;
        if (state instanceof ShapeGroupState) return true;
        return false;
    }

    /**
     * Compares only the serialized fields on top of the base ones; the transient state list is
     * left out, so loaded and unloaded copies with the same ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShapeLayerState)) return false;
        if (!super.equals(o)) return false;

        ShapeLayerState that = (ShapeLayerState) o;

        if (shapeGroupIds != null ? !shapeGroupIds.equals(that.shapeGroupIds) : that.shapeGroupIds != null)
            return false;
        return originalCompositionBound != null ? originalCompositionBound.equals(that.originalCompositionBound) : that.originalCompositionBound == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (shapeGroupIds != null ? shapeGroupIds.hashCode() : 0);
        result = 31 * result + (originalCompositionBound != null ? originalCompositionBound.hashCode() : 0);
        return result;
    }

    /**
     * Depends on shapeGroupStates having been filled by loadChildren or addShapeGroup; groups are
     * inserted in list order.
     */
    public synchronized void initShapeGroupForShapeLayer(ShapeLayer shapeLayer) {
        if (shapeGroupStates.size() > 0) {
            for (ShapeGroupState shapeGroupState : shapeGroupStates) {
                ShapeGroup shapeGroup = new ShapeGroup(shapeLayer, shapeGroupState);
                shapeLayer.insertShapeGroup(shapeGroup, false);
            }
        }
    }

    @Override
    public synchronized boolean loadChildren(IPersist persist, ILoadProgress progress) {
        if (shapeGroupIds.size() > 0) {
            // Creates the list when null, sized to the id count, and otherwise clears it so a
            // repeated load does not append to old entries.
            if (shapeGroupStates == null) {
                shapeGroupStates = new ArrayList<>(shapeGroupIds.size());
            } else {
                shapeGroupStates.clear();
            }
            /**
             * 检测到重复的shapegroup id后，需要重新保存
             */
            if (ListUtils.hasDuplicates(shapeGroupIds)) {
                setModified(true);
            }
            for (Long id : shapeGroupIds) {
                // A missing id is logged and skipped; each loaded child gets this layer as parent
                // and loads its own children before the next id.
                ShapeGroupState shapeGroupState = (ShapeGroupState) persist.getValue(id);
                if (shapeGroupState != null) {
                    shapeGroupState.setParent(this);
                    shapeGroupStates.add(shapeGroupState);
                    shapeGroupState.loadChildren(persist, progress);
                } else {
                    AppLog.error("LayerState", "failed to load shapegroup for id:%d", id);
                }
            }
        }
        return super.loadChildren(persist, progress);
    }

    public synchronized void removeShapeGroup(ShapeGroup shapeGroup) {
        boolean hasRemove = false;
        for (int i = 0; i < shapeGroupIds.size(); ++i) {
            // Compares boxed Long against the id with ==; the state is removed by object rather
            // than by index, and the loop index is not stepped back after a removal, so an
            // adjacent duplicate is skipped.
            if (shapeGroupIds.get(i) == shapeGroup.getId()) {
                shapeGroupIds.remove(i);
                shapeGroupStates.remove(shapeGroup.getGroupState());
                hasRemove = true;
            }
        }
        if (hasRemove) {
            setModified(true);
        }
    }

    @Override
    public synchronized boolean save(IPersist persist, boolean force) {
        for (ShapeGroupState shapeGroupState : shapeGroupStates) {
            shapeGroupState.save(persist, force);
        }
        return super.save(persist, force);
    }

    public synchronized void setOriginalCompositionBound(RectF bound) {
        // An unchanged bound returns without marking the state modified; otherwise the values are
        // copied into the existing RectF.
        if (!originalCompositionBound.equals(bound)) {
            originalCompositionBound.set(bound);
            setModified(true);
        }
    }

}
