/*
 * Persisted state of a mask: its mode, an animateState value, an initial anchor point, and a map
 * from fixed keys to the storage ids of its animated properties. Each setter stores an animated
 * state in a transient field and records that state's id in the map, so the map is what links the
 * serialized mask to its children. save writes this object when it is modified or forced and then
 * saves each child state. loadChildren uses the map to fetch each child from storage by id.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.Mask;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.MapUtils;

import java.util.HashMap;
import java.util.Map;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

public class MaskState extends BaseState {
    public MaskState() {
        super();
    }

    public MaskState(long id) {
        super(id);
    }
    static final String TAG = "MaskState";
    /**
     * The keys are "anchor", "pos", "path", "opacity", "extension", "scale", "rotation",
     * "featherx" and "feathery"; calling a setter again replaces the earlier id under its key.
     */
    public Map<String, Long> animated2id = new HashMap<>();
    public Mask.MaskMode maskMode;
    public int animateState;
    public PointF initAnchorPoint = new PointF();

    /**
     * These transient children are not serialized with the mask; each is stored under its own id
     * and reloaded in loadChildren.
     */
    protected transient AnimatableState<AnchorPoint> anchor;

    protected transient AnimatableState<Point3D> position;

    protected transient AnimatableState<Float> extension;

    protected transient AnimatableState<Float> feather_x;
    protected transient AnimatableState<Float> feather_y;

    protected transient AnimatableState<IShapeData> path;

    protected transient AnimatableState<Float> opacity;

    protected transient AnimatableState<Point3D> scale;             // 缩放参照

    protected transient AnimatableState<Point3D> rotation;

    /**
     * The animated states affect the hash only through their ids in animated2id.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (initAnchorPoint != null ? initAnchorPoint.hashCode() : 0);
        result = 31 * result + (maskMode != null ? maskMode.hashCode() : 0);
        result = 31 * result + animateState;
        result = 31 * result + (animated2id != null ? animated2id.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MaskState)) return false;
        if(!super.equals(o)) {
            return false;
        }

        MaskState maskState = (MaskState) o;

        if (animateState != maskState.animateState) return false;
        if (initAnchorPoint != null ? !initAnchorPoint.equals(maskState.initAnchorPoint) : maskState.initAnchorPoint != null)
            return false;
        // maskMode is an enum, so an identity comparison is enough.
        if (maskMode != maskState.maskMode) return false;
        return MapUtils.mapsEqual(animated2id, maskState.animated2id);

    }

    public AnimatableState getAnchor() {
        return anchor;
    }

    public AnimatableState getFeather_X() {
        return feather_x;
    }

    public AnimatableState getFeather_y() {
        return feather_y;
    }

    public void setFeather_y(AnimatableState feather_y) {
        this.feather_y = feather_y;
        // The feather keys "featherx" and "feathery" must match the keys that loadChildren looks
        // up.
        animated2id.put("feathery", feather_y.getId());
    }

    public void setFeather_x(AnimatableState feather_x) {
        this.feather_x = feather_x;
        animated2id.put("featherx", feather_x.getId());
    }

    public AnimatableState getPathState() {
        return path;
    }

    public AnimatableState getPosition() {
        return position;
    }

    public AnimatableState getOpacity() {
        return opacity;
    }

    public AnimatableState getExtension() {
        return extension;
    }

    public AnimatableState getRotation() {
        return rotation;
    }

    public AnimatableState getScale() {
        return scale;
    }

    /**
     * Each setter assigns the field before calling getId, so a null argument sets the field to
     * null and then throws NullPointerException, leaving the map unchanged.
     */
    public void setAnchor(AnimatableState state) {
        anchor = state;
        animated2id.put("anchor", state.getId());
    }

    public void setPathState(AnimatableState<IShapeData> pathState) {
        this.path  = pathState;
        animated2id.put("path", this.path.getId());
    }

    public void setPosition(AnimatableState position) {
        this.position = position;
        animated2id.put("pos", position.getId());
    }

    public void setExtension(AnimatableState extension) {
        this.extension = extension;
        animated2id.put("extension", extension.getId());
    }

    public void setOpacity(AnimatableState opacity) {
        this.opacity = opacity;
        animated2id.put("opacity", opacity.getId());
    }

    public void setScale(AnimatableState scale) {
        this.scale = scale;
        animated2id.put("scale", scale.getId());
    }

    public void setRotation(AnimatableState rotation) {
        this.rotation = rotation;
        animated2id.put("rotation", rotation.getId());
    }

    /**
     * Calls the base save first and then writes the mask itself. path, opacity, anchor, position,
     * scale and rotation are saved without null checks, so all of them must be set first;
     * extension and the two feather states are optional.
     */
    @Override
    public boolean save(IPersist storage, boolean force) {
        super.save(storage, force);

        if(isModified() || force) {
            storage.putValue(getId(), this);
            setModified(false);
        }

        path.save(storage, force);
        opacity.save(storage, force);
        if(extension != null) {
            extension.save(storage, force);
        }

        if(feather_x != null) {
            feather_x.save(storage, force);
        }

        if (feather_y != null) {
            feather_y.save(storage, force);
        }

        anchor.save(storage, force);
        position.save(storage, force);
        scale.save(storage, force);
        rotation.save(storage, force);
        return true;
    }

    /**
     * Every key except "path" is optional, and a missing id leaves that field as it was. The
     * feather entries are assigned only when the stored object is an AnimatableState, so an object
     * of another type under those ids is ignored instead of causing a ClassCastException.
     */
    @Override
    public boolean loadChildren(IPersist storage, ILoadProgress progress) {
        super.loadChildren(storage, progress);

        AppLog.error(TAG, "start to load path");
        // The map must contain "path"; if the key is missing, longValue on the null result throws
        // NullPointerException.
        path = (AnimatableState<IShapeData>) storage.getValue(animated2id.get("path").longValue());

        Long id = animated2id.get("opacity");
        AppLog.error(TAG, "start to load opacity");
        if(id != null) {
            opacity = (AnimatableState<Float>) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load extension");
        id = animated2id.get("extension");
        if(id != null) {
            extension = (AnimatableState) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load anchor");
        id = animated2id.get("anchor");
        if(id != null) {
            anchor = (AnimatableState) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load pos");
        id = animated2id.get("pos");

        if(id != null) {
            position = (AnimatableState) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load scale");
        id = animated2id.get("scale");
        if(id != null) {
            scale = (AnimatableState) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load rotation");
        id = animated2id.get("rotation");
        if(id != null) {
            rotation = (AnimatableState) storage.getValue(id);
        }

        AppLog.error(TAG, "start to load featherx");
        id = animated2id.get("featherx");
        if (id != null) {
            Object object = storage.getValue(id);
            if(object instanceof AnimatableState) {
               feather_x = (AnimatableState<Float>)object;
            }
        }

        AppLog.error(TAG, "start to load feathery");
        id = animated2id.get("feathery");
        if (id != null) {
            Object object = storage.getValue(id);
            if(object instanceof AnimatableState) {
                feather_y = (AnimatableState<Float>) object;
            }
        }

        return true;
    }
}
