/*
 * Shared base for a shape layer's contents. Each content keeps its persisted values in a
 * ContentState and reaches its owning ShapeLayer only through a weak reference, so that reference
 * does not keep the layer alive. Subclasses supply the state through createState, which the id
 * constructors use; the state constructor adopts an existing state instead.
 */
package com.airbnb.lottie.model.content;

import android.text.TextUtils;

import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.ContentState;

import java.lang.ref.WeakReference;

import layout.ae.persist.IdGenerator;

public abstract class BaseContent implements Content {
    public ContentState state;

    public WeakReference<ShapeLayer> layerRef;
    public BaseContent(ShapeLayer layer, long id) {
        layerRef = new WeakReference<ShapeLayer>(layer);
        // createState runs during super construction, before any subclass field is set, so
        // overrides must not read subclass fields.
        state = createState();
        state.setId(id);
    }

    public ShapeLayer getParentLayer() {
        return layerRef.get();
    }

    public abstract ContentState createState();

    public BaseContent(ShapeLayer layer, ContentState state) {
        layerRef = new WeakReference<ShapeLayer>(layer);
        this.state = state;
    }

    public BaseContent(ShapeLayer layer) {
        this(layer, IdGenerator.nextId());
    }

    @Override
    public long getId() {
        return state.getId();
    }

    public String getName() {
        return state.name;
    }

    public void setName(String name) {
        if (TextUtils.equals(name, state.name)) {
            return;
        }
        state.name = name;
        state.setModified(true);
    }

    @Override
    public ContentState getState() {
        return state;
    }

    public void copyTo(Content content) {
        BaseContent dest = (BaseContent) content;
        // Example: a source named "circle" gives the copy the name "circle_copy"; a null name
        // gives "null_copy".
        dest.setName(String.format("%s_copy", getName()));
    }
}
