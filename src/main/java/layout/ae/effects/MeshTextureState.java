/*
 * Persistent description of how a mesh is painted: drawType picks a layer texture, a flat colour
 * or a gradient, and each choice refers to other stored states by id. loadChildren resolves those
 * ids through IPersist into the transient fields, which JSON skips, and save writes this record
 * plus only the child states matching drawType. loadChildren must run before the resolved fields
 * are read; a failed lookup is logged and drawType becomes -1, so save then skips all children.
 * The Version annotations mark fields added in later serialization versions.
 */
package layout.ae.effects;

import android.text.TextUtils;

import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.LayerState;
import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.Md5Utils;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

import org.nustaq.serialization.annotations.Version;

public class MeshTextureState extends BaseState {
    static final String TAG = "MeshTextureState";

    public int meshId;
    public int drawNo;
    public int resizeType;
    public String showName;
    public int drawType;
    @Version(8)
    public String cacheTimeKey;
    @Version(9)
    public short textureMode;

    //draw layer
    public long layerStateId = -1;
    @JSONField(serialize = false)
    public transient LayerState layerState;

    //draw color
    public long colorStateId = -1;
    @JSONField(serialize = false)
    public transient AnimatableState colorState;

    //draw gradient color
    public long gradientColorId = -1;
    @JSONField(serialize = false)
    public transient AnimatableState gradientColorState;

    public long gradientStartId = -1;
    @JSONField(serialize = false)
    public transient AnimatableState gradientStartState;

    public long gradientEndId = -1;
    @JSONField(serialize = false)
    public transient AnimatableState gradientEndState;
    @Version(3)
    public float minAngle = -45;
    @Version(3)
    public float maxAngle = 45;
    @Version(4)
    public boolean hasTransparentForImageLayer = false;
    @Version(5)
    public boolean isDoubleSideTexture = false;
    @Version(6)
    public float textureScaleFactor = 1.f;  //texture scale factor;
    @Version(7)
    public boolean useTwoSidePassRender = false;

    public MeshTextureState() {
        super();
        // Only resizeType differs from the field defaults, starting at 3.
        resizeType = 3; //default
        layerStateId = - 1;
        colorStateId = - 1;
        gradientColorId = -1;
        gradientStartId = -1;
        gradientEndId = -1;
    }

    //compares persisted fields only; transient states such as layerState are left out
    @Override
    public boolean equals(Object o) {
        // cacheTimeKey, minAngle and maxAngle are also ignored, so states differing only in them
        // are equal.
        if (this == o) return true;
        if (!(o instanceof MeshTextureState)) return false;
        if (!super.equals(o)) return false;

        MeshTextureState that = (MeshTextureState) o;

        if (meshId != that.meshId) return false;
        if (drawNo != that.drawNo) return false;
        if (resizeType != that.resizeType) return false;
        if (drawType != that.drawType) return false;
        if (layerStateId != that.layerStateId) return false;
        if (colorStateId != that.colorStateId) return false;
        if (gradientColorId != that.gradientColorId) return false;
        if (gradientStartId != that.gradientStartId) return false;
        if (gradientEndId != that.gradientEndId) return false;
        if (isDoubleSideTexture != that.isDoubleSideTexture) return false;
        if (hasTransparentForImageLayer != that.hasTransparentForImageLayer) return false;
        if (textureScaleFactor != that.textureScaleFactor) return false;
        if (useTwoSidePassRender != that.useTwoSidePassRender) return false;
        if (textureMode != that.textureMode) return false;
        return showName != null ? showName.equals(that.showName) : that.showName == null;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, which keeps equal states hashing equally;
        // the booleans, textureScaleFactor and textureMode affect only equals. Each long id is
        // folded to 32 bits by xoring its halves.
        int result = super.hashCode();
        result = 31 * result + meshId;
        result = 31 * result + drawNo;
        result = 31 * result + resizeType;
        result = 31 * result + (showName != null ? showName.hashCode() : 0);
        result = 31 * result + drawType;
        result = 31 * result + (int) (layerStateId ^ (layerStateId >>> 32));
        result = 31 * result + (int) (colorStateId ^ (colorStateId >>> 32));
        result = 31 * result + (int) (gradientColorId ^ (gradientColorId >>> 32));
        result = 31 * result + (int) (gradientStartId ^ (gradientStartId >>> 32));
        result = 31 * result + (int) (gradientEndId ^ (gradientEndId >>> 32));
        return result;
    }

    @Override
    public boolean loadChildren(IPersist persist, ILoadProgress callback) {
        super.loadChildren(persist, callback);
        // isEmpty treats null and an empty string alike; this assignment does not mark the state
        // modified.
        if (TextUtils.isEmpty(cacheTimeKey))
            cacheTimeKey = Md5Utils.randomMd5();

        // Only the child state matching drawType is resolved; the others stay null.
        if (drawType == 1) {
            //texture
            layerState = persist.getValue(layerStateId);
            if (layerState != null) {
                layerState.loadChildren(persist, callback);
            }
            else {
                AppLog.error(TAG, "failed to load layerstate id:%d", layerStateId);
                drawType = -1;
            }
        } else if (drawType == 2) {
            //color
            colorState = persist.getValue(colorStateId);
            if (colorState != null) {
                colorState.loadChildren(persist, callback);
            }
            else {
                AppLog.error(TAG, "failed to load colorstate for mesh,id:%d", colorStateId);
                drawType = -1;
            }
        } else if (drawType == 3) {
            //gradient
            gradientColorState = persist.getValue(gradientColorId);
            if (gradientColorState != null) {
                gradientColorState.loadChildren(persist, callback);
            }
            else {
                AppLog.error(TAG, "failed to load gradientColorState for mesh,id:%d", gradientColorId);
                drawType = -1;
            }
            // Start and end points are looked up only if the gradient colour loaded; a missing one
            // is logged but drawType stays 3 and that field stays null.
            if (gradientColorState != null) {
                gradientStartState = persist.getValue(gradientStartId);
                if (gradientStartState != null)
                    gradientStartState.loadChildren(persist, callback);
                else
                    AppLog.error(TAG, "failed to load startpt for mesh,id:%d", gradientStartId);

                gradientEndState = persist.getValue(gradientEndId);
                if (gradientEndState != null)
                    gradientEndState.loadChildren(persist, callback);
                else
                    AppLog.error(TAG, "failed to load endpt for mesh,id:%d", gradientEndId);
            }
        }
        // Returns true even when a lookup failed; failures show only through drawType and the log.
        return true;
    }


    public void resetCacheTimeKey() {
        cacheTimeKey = Md5Utils.randomMd5();
        // Marking modified makes the next save write this record with the new key.
        setModified(true);
    }

    @Override
    public boolean save(IPersist persist, boolean updateId) {

        super.save(persist, updateId);
        // This record is written under its id only when changed or when updateId is set; children
        // below are passed to save regardless and decide for themselves.
        if (isModified() || updateId) {
            persist.putValue(getId(), this);
            setModified(false);
        }

        // Children outside the current drawType are not saved, even if they were loaded under
        // another type.
        if (drawType == 1) {
            //texture
            if (layerState != null)
                layerState.save(persist, updateId);
        } else if (drawType == 2) {
            //color
            if (colorState != null)
                colorState.save(persist, updateId);
        } else if (drawType == 3) {
            //gradient
            if (gradientColorState != null) {
                gradientColorState.save(persist, updateId);
            }
            if (gradientStartState != null) {
                gradientStartState.save(persist, updateId);
            }
            if (gradientEndState != null) {
                gradientEndState.save(persist, updateId);
            }
        }

        return true;
    }
}
