/*
 * Holds the persisted data of one layer and rebuilds its child states from a persistence store.
 * That data covers timing, parenting, matte, masks, filters and mesh textures stored by id, and
 * per-face materials. loadChildren first normalizes the frame range. It then resolves each id list
 * through IPersist.getValue into the matching transient list, and drops filter and mesh-texture
 * ids that no longer resolve. save writes this layer and then every child already loaded, so the
 * transient lists must be filled by loadChildren or the add methods before children get written.
 * The modified flag also covers the animatable states inside the material objects, and clearing it
 * clears them too.
 */
package com.airbnb.lottie.persist;

import functions.Function;

import android.graphics.RectF;

import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.model.layer.Layer;
import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import layout.ae.effects.MeshTextureState;
import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;
import layout.maker.gifedit.services.ImageEditState;

import org.nustaq.serialization.annotations.Version;

import cube.RenderUtils;

import app.layer.FilterProvider;
import app.layer.GpuFilterLayer;

public class LayerState extends BaseAnimatablesState {
    public final RectF intricBoundRatio = new RectF();
    public Layer.LayerType layerType;
    public float timeStretch;
    /**
     * Nullable: loadChildren turns Integer.MAX_VALUE and Integer.MIN_VALUE into null, and a null
     * value skips the start/end ordering check there.
     */
    public Long endFrame;
    public String layerName = "";
    public long parentId = Long.MIN_VALUE;
    public ImageEditState compositeMode;
    public Layer.MatteType matteType = Layer.MatteType.None;
    /**
     * Persisted mask ids, kept as Integer; loadChildren widens each to long and resolves it into
     * maskStates, in the same order for the ids that resolve.
     */
    public List<Integer> maskIds = new ArrayList<Integer>();
    /**
     * Left out of JSON output and marked transient, so only maskIds is stored; this list is
     * rebuilt by loadChildren or filled by addMask.
     */
    @JSONField(serialize = false)
    public transient List<MaskState> maskStates = new ArrayList<MaskState>();
    /*滤镜id列表*/
    public List<Long> filterIds = new ArrayList<>();
    /*滤镜数据列表*/
    public transient List<FilterState> filterStates = new ArrayList<>();
    @Version(3)
    public List<Long> meshTextureIds = new ArrayList<>();
    /**meshtexture state列表*/
    public transient List<MeshTextureState> meshTextureStates = new ArrayList<>();
    /**
     * Frames added through addFlag, each kept once.
     */
    @Version(value = 4)
    public List<Long> flagFrames = new ArrayList<>();
    public long startFrame;
    public boolean enable3D = false;
    public boolean visible = true;
    public int propertiesAnimateState;


    @Version(value = 2)
    public boolean isThicknessAnimated;
    @Version(value = 2)
    public boolean isSideColorAnimated;

    @Version(value = 4)
    public RectF layerRect;

    /**物体rough材质state*/
    @Version(value = 5)
    public MaterialObjectState materialObjectState = new MaterialObjectState();
    /**
     * One material per face, six slots; the constructors and loadChildren fill every null slot, so
     * code running after them can expect non-null entries.
     */
    @Version(value = 6)
    public MaterialObjectState[] faceMaterials = new MaterialObjectState[6];


    /**
     * Fills every face slot with a new material. Faces other than the ones RenderUtils reports as
     * front and back get textureMode 3 through initSideMaterial.
     */
    public LayerState(long id) {
        super(id);
        for (int i = 0 ; i < faceMaterials.length ; i++){
            if (faceMaterials[i] == null){
                faceMaterials[i] = new MaterialObjectState();
                if (i != RenderUtils.getFrontFace() && i != RenderUtils.getBackFace()){
                    initSideMaterial(faceMaterials[i]);
                }
            }
        }
    }

    /**
     * Repeats the face setup of the id constructor without passing an id to the base constructor.
     */
    public LayerState() {
        for (int i = 0 ; i < faceMaterials.length ; i++){
            if (faceMaterials[i] == null){
                faceMaterials[i] = new MaterialObjectState();
                if (i != RenderUtils.getFrontFace() && i != RenderUtils.getBackFace()){
                    initSideMaterial(faceMaterials[i]);
                }
            }
        }
    }

    /**
     * Runs after this state is read from the store. It normalizes the frames, resolves the three
     * id lists into child states, parents each child to this layer and loads it recursively, then
     * repairs the face materials. It returns true on every path and leaves the layer marked
     * modified.
     */
    @Override
    public boolean loadChildren(IPersist persist_, ILoadProgress progress) {
        super.loadChildren(persist_, progress);
        // An end frame of Integer.MAX_VALUE or Integer.MIN_VALUE becomes null, so later code sees
        // no end frame.
        if (endFrame != null) {
            if (endFrame == Integer.MAX_VALUE || endFrame == Integer.MIN_VALUE) {
                endFrame = null;
            }
        }
        // A start frame of Integer.MAX_VALUE is reset to 0.
        if (startFrame == Integer.MAX_VALUE) {
            startFrame = 0;
        }
        // A start after the end is reset to 0: for example, start 120 with end 60 gives start 0. A
        // null end skips this check.
        if (endFrame != null) {
            if (startFrame > endFrame) {
                startFrame = 0;
            }
        }
        // Rebuilds under the list's own lock, the same lock that addMask, removeMask and save take
        // on maskStates.
        synchronized (maskStates) {
            /*加载maskid列表信息*/
            if (maskIds.size() > 0) {
                if (maskStates == null) maskStates = new ArrayList<MaskState>();
                else {
                    maskStates.clear();
                }
                AppLog.error(TAG, "start to load masks");
                for (Integer m : maskIds) {
                    // A mask id that resolves to null is skipped but stays in maskIds, unlike the
                    // filter and mesh-texture ids below.
                    MaskState maskState = (MaskState) persist_.getValue((long) m);
                    if (maskState != null) {
                        maskState.setParent(this);
                        maskStates.add(maskState);
                        maskState.loadChildren(persist_, progress);
                    }
                }
            }
        }
        // Filter ids that fail to resolve are collected during the loop and removed only
        // afterwards, so filterIds is not changed while it is being iterated.
        synchronized (filterStates) {
            if (filterIds.size() > 0){
                AppLog.error(TAG, "start to load filters");
                if (filterStates != null){
                    filterStates.clear();
                }
                else {
                    filterStates = new ArrayList<FilterState>();
                }
                List<Long> removed = new ArrayList<>();
                for (Long id:filterIds){
                    FilterState state = (FilterState) persist_.getValue(id);
                    if (state != null){
                        state.setParent(this);
                        state.loadChildren(persist_, progress);
                        filterStates.add(state);
                    }
                    else {
                        AppLog.error(TAG, String.format("failed to get filter value of id:%d", id));
                        removed.add(id);
                    }
                }
                // Pruned ids change what save would write, so the layer is flagged as modified.
                if (removed.size() > 0){
                    ListUtils.removeAll(filterIds, new Function<Boolean, Long>() {
                        @Override
                        public Boolean Func1(Long aLong) {
                            return removed.contains(aLong);
                        }
                    });
                    setModified(true);
                }
            }
        }
        // Same resolve-and-prune pass as for filters; a null or empty meshTextureIds leaves
        // meshTextureStates unchanged.
        synchronized (meshTextureStates){
            if (meshTextureIds != null && meshTextureIds.size() > 0){
                meshTextureStates.clear();
                List<Long> removedids = new ArrayList<>();
                for (Long id:meshTextureIds){
                    MeshTextureState state = (MeshTextureState) persist_.getValue(id);
                    if (state != null){
                        state.setParent(this);
                        state.loadChildren(persist_, progress);
                        meshTextureStates.add(state);
                    }
                    else {
                        AppLog.error(TAG, "failed to load meshTexture for id:%d", id);
                        removedids.add(id);
                    }
                }
                if (removedids.size() > 0){
                    ListUtils.removeAll(meshTextureIds, new Function<Boolean, Long>() {
                        @Override
                        public Boolean Func1(Long aLong) {
                            return removedids.contains(aLong);
                        }
                    });
                    setModified(true);
                }
            }
        }
        // Restores the six slots if the array itself is missing, then fills null slots with a
        // fresh MaterialObjectState.
        if (faceMaterials == null){
            faceMaterials = new MaterialObjectState[6];
        }
        // Existing materials with textureMode 0 get 1 on the front and back faces and 3 on the
        // others. Slots created in this loop keep the MaterialObjectState default and do not pass
        // through initSideMaterial.
        for (int i = 0 ; i < faceMaterials.length ; i++){
            if (faceMaterials[i] == null){
                faceMaterials[i] = new MaterialObjectState();
            }
            else {
                if (i == RenderUtils.getFrontFace() || i == RenderUtils.getBackFace()){
                    if (faceMaterials[i].textureMode == 0){
                        faceMaterials[i].textureMode = 1;
                    }
                }
                else {
                    if (faceMaterials[i].textureMode == 0){
                        faceMaterials[i].textureMode = 3;
                    }
                }
            }
        }
        // The layer is flagged modified on every load, whether or not anything was pruned.
        setModified(true);
        return true;
    }

    /**
     * Checks whether a state belongs to this layer. The base check comes first, then membership in
     * the child list for the state's type. For an animatable state, it looks for a reference match
     * with the roughness, reflectance or clear-coat roughness state of the main material or of any
     * face material.
     */
    @Override
    public boolean containState(BaseState state) {
        if (super.containState(state)) {
            return true;
        }
        if (state instanceof MaskState) {
            // List.contains uses equals here, while the material checks below compare by
            // reference.
            return maskStates.contains(state);
        }
        else if (state instanceof FilterState){
            return filterStates.contains(state);
        }
        else if (state instanceof MeshTextureState){
            return meshTextureStates.contains(state);
        }
        else if (state instanceof AnimatableState){
            // materialObjectState is checked first, then every face material is searched.
            if (materialObjectState != null && (materialObjectState.roughnessState == state
                        || materialObjectState.reflectanceState == state
                        || materialObjectState.clearCoatRoughnessState == state)){
                return true;

            }
            if (faceMaterials != null){
                for (MaterialObjectState state1:faceMaterials){
                    if (state1.roughnessState == state ||
                            state1.reflectanceState == state ||
                            state1.clearCoatRoughnessState == state){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Runs the base save, then writes this layer under its id when it is modified or saveChildren
     * is set, then asks each loaded mask, filter and mesh texture to save itself. Each child
     * decides on its own whether to write, and this method returns true whatever the base save
     * returns.
     */
    @Override
    public boolean save(IPersist persist_, boolean saveChildren) {
        super.save(persist_, saveChildren);
        synchronized (this) {
            if (isModified() || saveChildren) {
                persist_.putValue(getId(), this);
                // setModified(false) also clears the material animatable states, so isModified
                // reports false after a save until something changes again.
                setModified(false);
            }
        }
        synchronized (maskStates){
            if (maskStates.size() > 0){
                for (MaskState state :maskStates){
                    state.save(persist_, saveChildren);
                }
            }
        }
        synchronized (filterStates){
            for (FilterState state:filterStates){
                state.save(persist_, saveChildren);
            }
        }
        synchronized (meshTextureStates){
            if (meshTextureStates.size() > 0){
                for (MeshTextureState state :meshTextureStates){
                    state.save(persist_, saveChildren);
                }
            }
        }
        return true;
    }

    /**
     * True when the base state is modified, or any roughness, clear-coat roughness or reflectance
     * state of the main material or of a face material is. Masks, filters and mesh textures are
     * not consulted; null face slots are skipped.
     */
    @Override
    public boolean isModified() {
        if (super.isModified()){
            return true;
        }
        if (materialObjectState != null){
            if (materialObjectState.roughnessState != null && materialObjectState.roughnessState.isModified()){
                return true;
            }
            if (materialObjectState.clearCoatRoughnessState != null && materialObjectState.clearCoatRoughnessState.isModified()){
                return true;
            }
            if (materialObjectState.reflectanceState != null && materialObjectState.reflectanceState.isModified()){
                return true;
            }
        }
        if (faceMaterials != null){
            for (MaterialObjectState state :faceMaterials){
                if (state == null){
                    continue;
                }
                if (state.roughnessState != null && state.roughnessState.isModified()){
                    return true;
                }
                if (state.clearCoatRoughnessState != null && state.clearCoatRoughnessState.isModified()){
                    return true;
                }
                if (state.reflectanceState != null && state.reflectanceState.isModified()){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds a frame once: for example, adding 30 twice leaves a single 30, and the second call does
     * not flag the layer modified.
     */
    public void addFlag(long frame){
        if (flagFrames == null){
            flagFrames = new ArrayList<>();
        }
        if (flagFrames.contains(frame)){
            return;
        }
        flagFrames.add(frame);
        setModified(true);
    }

    public void removeFlag(long frame){
        // The long argument is boxed to Long, so remove works by value rather than by index; only
        // an actual removal flags the layer modified.
        if (flagFrames != null && flagFrames.remove(frame)){
            setModified(true);
        }
    }

    /**
     * Passing true only sets the base flag. Passing false also clears the flag of every material
     * animatable state, because isModified reads those states and would otherwise keep reporting
     * true.
     */
    @Override
    public void setModified(boolean modified) {
        super.setModified(modified);
        if (!modified){
            if (materialObjectState != null){
                if (materialObjectState.roughnessState != null){
                    materialObjectState.roughnessState.setModified(false);
                }
                if (materialObjectState.clearCoatRoughnessState != null){
                    materialObjectState.clearCoatRoughnessState.setModified(false);
                }
                if (materialObjectState.reflectanceState != null){
                    materialObjectState.reflectanceState.setModified(false);
                }
            }
            if (faceMaterials != null){
                for (MaterialObjectState state :faceMaterials){
                    if (state == null){
                        continue;
                    }
                    if (state.roughnessState != null){
                        state.roughnessState.setModified(false);
                    }
                    if (state.clearCoatRoughnessState != null){
                        state.clearCoatRoughnessState.setModified(false);
                    }
                    if (state.reflectanceState != null){
                        state.reflectanceState.setModified(false);
                    }
                }
            }
        }
    }

    /**
     * A mask whose int id already matches a state in maskStates is ignored. Otherwise its state is
     * parented to this layer and added, and its id is appended to maskIds.
     */
    public void addMask(Mask mask) {
        synchronized (maskStates){
            for (MaskState state:maskStates){
                if (state.getId() == mask.getIntId()){
                    return;
                }
            }
            MaskState maskState = mask.getState();
            maskState.setParent(this);
            maskStates.add(maskState);
            maskIds.add(mask.getIntId());
            setModified(true);
        }
    }

    public void addMeshTexture(final MeshTextureState meshTextureState){
        synchronized (meshTextureStates){
            // getId is a long here, so remove boxes it and removes by value; removing before
            // adding leaves the id once, at the end of the list.
            meshTextureIds.remove(meshTextureState.getId());
            meshTextureIds.add(meshTextureState.getId());
            meshTextureState.setParent(this);
            // Drops the first old entry that has the same id or is equal to the new state, so the
            // new state replaces it at the end of the list.
            ListUtils.removeFirstMatch(meshTextureStates, new Function<Boolean, MeshTextureState>() {
                @Override
                public Boolean Func1(MeshTextureState meshTextureState1) {
                    return meshTextureState1.getId() == meshTextureState.getId() || meshTextureState1.equals(meshTextureState);
                }
            });
            meshTextureStates.add(meshTextureState);
            setModified(true);
        }
    }

    /**
     * Removes the id by value and the state by equals, then detaches the state from this layer;
     * the layer is flagged modified even when nothing matched.
     */
    public void removeMeshTexture(final MeshTextureState meshTextureState){
        synchronized (meshTextureStates){
            meshTextureIds.remove(meshTextureState.getId());
            meshTextureState.setParent(null);
            ListUtils.removeFirstMatch(meshTextureStates, new Function<Boolean, MeshTextureState>() {
                @Override
                public Boolean Func1(MeshTextureState meshTextureState1) {
                    return meshTextureState1.equals(meshTextureState);
                }
            });
            setModified(true);
        }
    }

    /**
     * Removes the state by its index in maskStates and the id by value from maskIds, so an id left
     * in maskIds by a mask that failed to load does not shift the removal. The loop breaks right
     * after removing, so the iterator is not advanced after a modification.
     */
    public void removeMask(final int maskId) {
        synchronized (maskStates){
            int index = 0;
            boolean found = false;
            for (MaskState mask : maskStates){
                if (mask.getId() == maskId){
                    maskStates.remove(index);
                    // Integer.valueOf makes this remove the value maskId rather than the element
                    // at index maskId.
                    maskIds.remove(Integer.valueOf(maskId));
                    setModified(true);
                    found = true;
                    break;
                }
                index++;
            }
            if (!found){
                AppLog.error(TAG, "failed to remove mask id:%d", maskId);
            }
        }
    }

    /**
     * Compares the scalar settings, intricBoundRatio and the filter, mesh-texture and mask id
     * lists, not the loaded child states or materials. A null meshTextureIds on this side counts
     * as matching a null or empty list on the other side.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LayerState)) return false;

        if (!super.equals(o)) return false;

        LayerState that = (LayerState) o;


        if (parentId != that.parentId) return false;
        if (Float.compare(that.timeStretch, timeStretch) != 0) return false;
        if (startFrame != that.startFrame) return false;
        if (enable3D != that.enable3D) return false;
        if (visible != that.visible) return false;
        if (propertiesAnimateState != that.propertiesAnimateState) return false;
        if (layerName != null ? !layerName.equals(that.layerName) : that.layerName != null)
            return false;
        if (layerType != that.layerType) return false;
        if (endFrame != null ? !endFrame.equals(that.endFrame) : that.endFrame != null)
            return false;
        if (matteType != that.matteType) return false;
        if (intricBoundRatio != null ? !intricBoundRatio.equals(that.intricBoundRatio) : that.intricBoundRatio != null)
            return false;

        if (filterIds != null ? !filterIds.equals(that.filterIds) : that.filterIds != null){
            AppLog.error(TAG, "filter ids is not equalt");
            return false;
        }

        if (meshTextureIds != null){
            if (!meshTextureIds.equals(that.meshTextureIds)){
                AppLog.error(TAG, "mesh id is not equal");
                return false;
            }
        }
        else {
            if (that.meshTextureIds != null && that.meshTextureIds.size() > 0){
                AppLog.error(TAG, "meshid is not null");
                return false;
            }
        }
        return maskIds != null ? maskIds.equals(that.maskIds) : that.maskIds == null;
    }

    /**
     * Mixes the base hash with the scalar fields and maskIds using the 31 multiplier; filterIds
     * and meshTextureIds are not part of the hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (layerName != null ? layerName.hashCode() : 0);
        // Folds the high 32 bits of the long into the low ones before the int cast.
        result = 31 * result + (int) (parentId ^ (parentId >>> 32));
        result = 31 * result + (layerType != null ? layerType.hashCode() : 0);
        // +0.0f and -0.0f both compare equal to +0.0f here, so both hash to 0.
        result = 31 * result + (timeStretch != +0.0f ? Float.floatToIntBits(timeStretch) : 0);
        result = 31 * result + (int) (startFrame ^ (startFrame >>> 32));
        result = 31 * result + (endFrame != null ? endFrame.hashCode() : 0);
        result = 31 * result + (matteType != null ? matteType.hashCode() : 0);
        result = 31 * result + (enable3D ? 1 : 0);
        result = 31 * result + (visible ? 1 : 0);
        result = 31 * result + (intricBoundRatio != null ? intricBoundRatio.hashCode() : 0);
        result = 31 * result + propertiesAnimateState;
        result = 31 * result + (maskIds != null ? maskIds.hashCode() : 0);
        return result;
    }

    /**
     * Detaches the filter's state and removes it from both lists, logging each list that did not
     * hold it. The layer is flagged modified even if neither removal happened; a null state does
     * nothing.
     */
    public void onRemoveFilter(GpuFilterLayer gpuFilterLayer) {
        BaseState state = gpuFilterLayer.getFilterState();
        if (state != null){
            state.setParent(null);
            synchronized (filterStates){
                if (!filterIds.remove(state.getId())){
                    AppLog.error(TAG, "failed to removed filter id:%d", state.getId());
                }
                if (!filterStates.remove(state)){
                    AppLog.error(TAG, "failed to removed filter state of id:%d", state.getId());
                }
            }
            setModified(true);
        }
    }

    /**
     * filterIds decides duplicates: a state whose id is already listed is logged and added to
     * neither list, though its parent is still set to this layer.
     */
    public void onAddFilter(final GpuFilterLayer gpuFilterLayer) {
        BaseState state = gpuFilterLayer.getFilterState();
        if (state != null){
            state.setParent(this);
            synchronized (filterStates){
                if (!filterIds.contains(state.getId())){
                    filterIds.add(state.getId());
                    ((List) filterStates).add(state);
                    setModified(true);
                }
                else {
                    AppLog.error(TAG, "add filter of id:%d exist already", state.getId());
                }
            }
        }
    }

    /**
     * Same add logic as the GpuFilterLayer overload, with the state taken from a FilterProvider.
     */
    public void onAddFilter(FilterProvider filter){
        BaseState state = filter.getFilterState();
        if (state != null){
            state.setParent(this);
            synchronized (filterStates){
                if (!filterIds.contains(state.getId())){
                    filterIds.add(state.getId());
                    ((List) filterStates).add(state);
                    setModified(true);
                }
                else {
                    AppLog.error(TAG, "add filter of id:%d exist already", state.getId());
                }
            }
        }
    }

    /**
     * Same removal logic as the GpuFilterLayer overload, with the state taken from a
     * FilterProvider.
     */
    public void onRemoveFilter(FilterProvider filter){
        BaseState state = filter.getFilterState();
        if (state != null){
            state.setParent(null);
            synchronized (filterStates){
                if (!filterIds.remove(state.getId())){
                    AppLog.error(TAG, "failed to removed filter id:%d", state.getId());
                }
                if (!filterStates.remove(state)){
                    AppLog.error(TAG, "failed to removed filter state of id:%d", state.getId());
                }
            }
            setModified(true);
        }
    }

    /**
     * Sets textureMode 3, which the constructors apply to every face except the front and back
     * faces.
     */
    public void initSideMaterial(MaterialObjectState faceMaterial){
        faceMaterial.textureMode = 3;
    }

    static final String TAG = "LayerState";
}
