/*
 * Shared stroke model. Opacity, width, dash offset and a list of dash pairs are animatables whose
 * persisted forms live in a BaseStrokeState, next to the cap, join and animate settings. The
 * loading constructor looks each value up by key, falls back to fixed defaults, and rebuilds the
 * dash pairs from id pairs stored in the state. Each dash value's key is its id written as a
 * decimal string. addDashPattern registers a new pair with the state, the renderer and the
 * listeners, and copyTo reuses it, so a copy records its dash values the same way.
 */
package com.airbnb.lottie.model.content;

import android.util.Pair;

import androidx.annotation.Nullable;

import animatable.AnimatableFloat;
import animatable.AnimatableIntegerValue;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.BaseStrokeState;

import com.elrirel.utils.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import renderer.RendererBase;

public abstract class StrokeContent extends BaseContent {
    /**
     * Final but mutable; addDashPattern is what keeps this list in step with the state.
     */
    public final List<DashPatternPair> dashPatterns = new ArrayList<>();
    public AnimatableIntegerValue opacity;
    public AnimatableFloat width;
    @Nullable
    public AnimatableFloat offset;

    public AnimatableFloat getOffset() {
        return offset;
    }

    public ShapeStroke.LineCapType getCapType() {
        return getStrokeState().capType;
    }

    public ShapeStroke.LineJoinType getJoinType() {
        return getStrokeState().joinType;
    }

    /**
     * One dash entry as two animatables, taken in list order as alternating values by
     * getDashPatternValues.
     */
    public static class DashPatternPair {
        public final AnimatableFloat first;
        public final AnimatableFloat second;

        public DashPatternPair(AnimatableFloat first, AnimatableFloat second) {
            this.first = first;
            this.second = second;
        }
    }
    public WeakReference<ShapeGroup> shapeGroup;
    public StrokeContent(ShapeLayer layer, ShapeGroup shapeGroup, BaseStrokeState state) {
        super(layer, state);
        this.shapeGroup = new WeakReference<ShapeGroup>(shapeGroup);
        // offset
        AnimatableState state2 = state.findAnimatableState("offset");
        if (state2 != null) {
            // This uses getParentLayer(), which holds the same layer passed to super just above.
            offset = new AnimatableFloat(getParentLayer(), state2);
        } else {
            offset = new AnimatableFloat(layer, 0f);
        }
        // dash pattern
        if (getStrokeState().dashPatterIds != null && getStrokeState().dashPatterIds.size() > 0) {
            for (Pair<Long, Long> pair : getStrokeState().dashPatterIds) {
                // Each stored id becomes its state key. For example, id 42 is looked up as "42",
                // matching the key addDashPattern writes with Long.toString.
                String id1 = pair.first.toString();
                String id2 = pair.second.toString();

                AnimatableFloat f1 = null;
                AnimatableFloat f2 = null;
                state2 = getStrokeState().findAnimatableState(id1);
                if (state2 != null) {
                    f1 = new AnimatableFloat(layer, state2);
                } else {
                    // A missing dash value falls back to a constant 0, so the pair is kept rather
                    // than dropped.
                    f1 = new AnimatableFloat(layer, 0f);
                }
                // f2
                state2 = getStrokeState().findAnimatableState(id2);
                if (state2 != null) {
                    f2 = new AnimatableFloat(layer, state2);
                } else {
                    f2 = new AnimatableFloat(layer, 0f);
                }

                dashPatterns.add(new DashPatternPair(f1, f2));
            }
        }
        // opacity
        state2 = getStrokeState().findAnimatableState("opacity");
        if (state2 != null) {
            opacity = new AnimatableIntegerValue(layer, state2);
        } else {
            opacity = new AnimatableIntegerValue(layer, 255);
        }
        // width
        state2 = getStrokeState().findAnimatableState("width");
        if (state2 != null) {
            width = new AnimatableFloat(layer, state2);
        } else {
            // Defaults when no state is stored: opacity 255 and width 1.
            width = new AnimatableFloat(layer, 1);
        }
    }

    /**
     * Used when copying: it gets a fresh id and an empty state, and its values stay null until
     * copyTo fills them.
     */
    public StrokeContent(ShapeLayer layerModel, ShapeGroup shapeGroup) {
        super(layerModel);
        this.shapeGroup = new WeakReference<ShapeGroup>(shapeGroup);
    }

    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        StrokeContent strokeContent = (StrokeContent) content;

        if (offset != null) {
            strokeContent.offset = (AnimatableFloat) offset.withLayer(strokeContent.getParentLayer());
            strokeContent.getStrokeState().addAnimatableState("offset", strokeContent.offset.getAnimatableState());
        }

        if (dashPatterns.size() > 0) {
            for (DashPatternPair patternPair : dashPatterns) {
                // Each rebound pair goes through addDashPattern on the target, so the target's
                // shape group and layer must be reachable. If the group is gone, addDashPattern
                // logs and skips the pair.
                DashPatternPair patternPair2 = new DashPatternPair((AnimatableFloat) patternPair.first.withLayer(strokeContent.getParentLayer()),
                        (AnimatableFloat) patternPair.second.withLayer(strokeContent.getParentLayer()));
                strokeContent.addDashPattern(patternPair2);
                // addDashPattern has just recorded false for the new ids, so the source's animated
                // flag is written afterwards to override it.
                boolean firstUseAnimate = isDashPatternAnimated(patternPair.first);
                strokeContent.getStrokeState().id2lineDashPatternAnimate.put(patternPair2.first.getAnimatableState().getId(), firstUseAnimate);
                // second
                firstUseAnimate = isDashPatternAnimated(patternPair.second);
                strokeContent.getStrokeState().id2lineDashPatternAnimate.put(patternPair2.second.getAnimatableState().getId(), firstUseAnimate);
            }
        }

        if (opacity != null) {
            strokeContent.opacity = (AnimatableIntegerValue) opacity.withLayer(strokeContent.getParentLayer());
            strokeContent.getStrokeState().addAnimatableState("opacity", strokeContent.opacity.getAnimatableState());
        }

        if (width != null) {
            strokeContent.width = (AnimatableFloat) width.withLayer(strokeContent.getParentLayer());
            strokeContent.getStrokeState().addAnimatableState("width", strokeContent.width.getAnimatableState());
        }

        // Cap, join and animate settings are plain state fields, copied by value after the
        // animatables.
        strokeContent.getStrokeState().capType = getStrokeState().capType;
        strokeContent.getStrokeState().joinType = getStrokeState().joinType;
        strokeContent.getStrokeState().animateState = getStrokeState().animateState;
    }

    @Override
    public boolean hasAnimatables() {
        // Any single animated value, including any one dash value, is enough; a null value counts
        // as not animated.
        if (offset != null && offset.isAnimated()) {
            return true;
        }
        if (opacity != null && opacity.isAnimated()) {
            return true;
        }
        if (width != null && width.isAnimated()) {
            return true;
        }
        // dash patterns
        for (DashPatternPair pair : dashPatterns) {
            if (pair.first.isAnimated()){
                return true;
            }
            if (pair.second.isAnimated()) {
                return true;
            }
        }
        return false;
    }

    public void addDashPattern(final DashPatternPair dashPattern) {
        // The group is needed for the change notification below; without it nothing is added.
        ShapeGroup group = shapeGroup.get();
        if (group == null) {
            AppLog.error("ShapeStroke", "shapegrou is null");
            return;
        }
        AnimatableFloat first = dashPattern.first;
        AnimatableFloat second = dashPattern.second;
        // Both dash values are stored under their ids as decimal strings, the keys the loading
        // constructor reads back.
        getStrokeState().addAnimatableState(Long.toString(first.getAnimatableState().getId()), first.getAnimatableState());
        getStrokeState().addAnimatableState(Long.toString(second.getAnimatableState().getId()), second.getAnimatableState());
        dashPatterns.add(dashPattern);
        // new dash values start out as not animated
        getStrokeState().id2lineDashPatternAnimate.put(first.getAnimatableState().getId(), false);
        getStrokeState().id2lineDashPatternAnimate.put(second.getAnimatableState().getId(), false);
        // The id pair is recorded so a later load can rebuild this pair in the same order.
        getStrokeState().addDashPatternIds(first.getAnimatableState().getId(), second.getAnimatableState().getId());

        // The parent layer must be reachable here. A null renderer means none was created yet for
        // this content, so only the model is updated.
        RendererBase baseRenderer = (RendererBase) getParentLayer().getContentOf(this);
        if (baseRenderer != null) {
            baseRenderer.addAnimatable(first);
            baseRenderer.addAnimatable(second);
        }
        // Listeners get the group's path content as the changed item, tagged as an Other change.
        getParentLayer().getListeners().forEach(l -> l.onContentChanged(getParentLayer(), group.getPathContent(), Layer.LayerChangedFrom.Other));
        layerRef.get().notifyShapeGroupAdded(getShapeGroup());
        // Marks the group as modified so the change is persisted.
        getShapeGroup().updateGroupModified(true);
    }

    public List<AnimatableFloat> getDashPatternValues() {
        // Returns a new list, so callers can change it without touching dashPatterns. Example:
        // pairs (a, b) and (c, d) give [a, b, c, d].
        List<AnimatableFloat> values = new ArrayList<>();
        if (dashPatterns != null) {
            for (DashPatternPair ged : dashPatterns) {
                values.add(ged.first);
                values.add(ged.second);
            }
        }
        return values;
    }

    public AnimatableIntegerValue getOpacity() {
        return opacity;
    }

    public AnimatableFloat getWidth() {
        return width;
    }

    public ShapeGroup getShapeGroup() {return shapeGroup.get();}
    public boolean isDashPatternAnimated(AnimatableFloat value) {
        // Ids with no recorded flag count as not animated.
        Boolean animated = getStrokeState().id2lineDashPatternAnimate.get(value.getAnimatableState().getId());
        if (animated != null) {
            return animated;
        }
        return false;
    }

    public BaseStrokeState getStrokeState() {
        return (BaseStrokeState) state;
    }
}
