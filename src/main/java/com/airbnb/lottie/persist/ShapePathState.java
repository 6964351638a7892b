/*
 * Persisted state for a shape path inside a shape group: createModelByState builds a ShapePath
 * tied to the group and its parent layer, using this object as its state. Loading and saving add
 * nothing to the inherited behavior.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.content.ShapePath;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

public class ShapePathState extends CommonContentModelState {

    @Override
    public Content createModelByState(ShapeGroup shapeGroup) {
        return new ShapePath(shapeGroup.getParentLayer(), shapeGroup, this);
    }

    @Override
    public boolean loadChildren(IPersist persist, BaseState.ILoadProgress progress) {
        return super.loadChildren(persist, progress);
    }

    @Override
    public boolean save(IPersist persist, boolean force) {
        return super.save(persist, force);
    }
}
