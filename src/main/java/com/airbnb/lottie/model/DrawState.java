/*
 * Collects the redraw requests made for one layer and answers renderer questions from them.
 * Layer-wide bits live in flags, and per-content bits live in changedValues, keyed by the changed
 * object. record merges requests into these. The query methods combine the two stores, so a value
 * counts as dirty when either its own bits or the layer's content bits are set.
 */
package com.airbnb.lottie.model;

import com.airbnb.lottie.model.layer.Layer;

import java.util.HashMap;
import java.util.Map;

/**
 * What changed in one layer since it was last drawn, for the frame being drawn: a set of
 * {@code RedrawType} bits for the whole layer (-1 = everything) and the bits per changed content
 * (a shape group, a keyframed value). Renderers use it to decide which cached meshes and
 * textures to rebuild.
 */
public class DrawState {
    /** The layer's transform moved. */
    public static final int TRANSFORM = 1;
    /** The geometry (paths, bounds, image) changed. */
    public static final int CONTENT = 2;
    /** Colours, fills or opacity of the content changed. */
    public static final int STYLE = 4;
    /** Strokes/borders changed. */
    public static final int STROKE = 8;
    /** A child, parent or effect of the layer changed. */
    public static final int TREE = 16;
    /**
     * All bits set, so OR-ing any request into it keeps it ALL; isAllDirty tests for exactly this
     * value.
     */
    public static final int ALL = -1;

    public final Layer layer;
    public final long frame;
    private int flags;
    /**
     * Keys are compared by equals and hashCode, so two requests for the same object OR their bits
     * into one entry.
     */
    private final Map<Object, Integer> changedValues = new HashMap<>();

    /** A state for a layer with no recorded history: everything must be drawn. */
    public DrawState(Layer layer, long frame) {
        this.layer = layer;
        this.frame = frame;
        // With no history nothing can be reused, so the state starts fully dirty.
        this.flags = ALL;
    }

    /** A state made of one redraw request. */
    public DrawState(long frame, LayerDebugInfo info) {
        this.layer = info.layer;
        this.frame = frame;
        // Starting at 0 means only the bits of the one request count.
        this.flags = 0;
        record(info.redrawType, info.value);
    }

    /** A state that asks to redraw all of the layer. */
    public static DrawState redrawAll(Layer layer) {
        // -1 stands for the frame here; only the layer and the ALL flags carry meaning.
        return new DrawState(layer, -1);
    }

    /** Adds a redraw request; with a value, the bits are also kept for that value. */
    public void record(int redrawType, Object value) {
        // A request naming a value stays local to that value except for TRANSFORM and TREE, which
        // always reach the layer. For example, record(STYLE, fill) stores {fill: 4} and leaves
        // flags alone, while record(TRANSFORM | STYLE, fill) also sets flags to 1. A null value or
        // ALL goes straight into flags.
        if (value != null && redrawType != ALL) {
            Integer old = changedValues.get(value);
            changedValues.put(value, (old == null ? 0 : old) | redrawType);
            flags |= redrawType & (TRANSFORM | TREE);
        } else {
            flags |= redrawType;
        }
    }

    public int getFlags() {
        return flags;
    }

    public boolean isChanged() {
        return flags != 0 || !changedValues.isEmpty();
    }

    public void markChanged() {
        flags = ALL;
    }

    /** Forces a full redraw (e.g. a freshly made model has nothing cached). */
    public void invalidate() {
        flags = ALL;
    }

    public boolean shouldDraw() {
        return isChanged();
    }

    public boolean isContentDirty() {
        // ALL & ~TRANSFORM is non-zero, so a fully dirty state is always content dirty; a bare
        // TRANSFORM (1) is not.
        return (flags & ~TRANSFORM) != 0 || !changedValues.isEmpty();
    }

    public boolean isTransformDirty() {
        return (flags & TRANSFORM) != 0;
    }

    /** The whole layer's content changed (not only single values). */
    public boolean isLayerContentDirty() {
        // Unlike isContentDirty, this ignores per-value entries.
        return (flags & ~TRANSFORM) != 0;
    }

    /** Everything changed: cached models must not be reused. */
    public boolean isAllDirty() {
        return flags == ALL;
    }

    /** A cached model must be rebuilt: marks the content changed. */
    public void markContentDirty() {
        flags |= CONTENT | STYLE | STROKE;
    }

    /**
     * Layer-wide CONTENT, STYLE and STROKE bits count for every value, but TRANSFORM and TREE do
     * not. For example, flags = TREE with no entry for v gives 0.
     */
    private int flagsOf(Object value) {
        if (flags == ALL) {
            return ALL;
        }
        Integer f = changedValues.get(value);
        return (f == null ? 0 : f) | (flags & (CONTENT | STYLE | STROKE));
    }

    /** The given content changed in any way. */
    public boolean isValueDirty(Object value) {
        return flagsOf(value) != 0;
    }

    /** Only the style (colours, opacity) of the given content changed, not its shape. */
    public boolean isOnlyStyleDirty(Object value) {
        int f = flagsOf(value);
        // A value holding STYLE alone (4) gives true, and STYLE | CONTENT (6) gives false. ALL
        // gives false too, since it has bits other than STYLE.
        return f != 0 && (f & ~STYLE) == 0;
    }

    /** The strokes of the given content changed. */
    public boolean isStrokeDirty(Object value) {
        return (flagsOf(value) & STROKE) != 0;
    }

    /** The geometry of the given content changed. */
    public boolean isGeometryDirty(Object value) {
        return (flagsOf(value) & CONTENT) != 0;
    }
}
