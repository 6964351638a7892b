/*
 * Persists a 3D scene layer's lights and cameras in two forms: id lists that are serialized, and
 * transient state lists rebuilt on load. Adding or removing through a DrawCommand or SnapshotRef
 * updates both the state list and the id list under the instance lock and marks the state
 * modified. loadChildren resolves the ids back to states through the IPersist store. save writes
 * this state when needed and then asks every light and camera state to save.
 */
package com.airbnb.lottie.persist;

import functions.Function;

import camera.SnapshotRef;

import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.ListUtils;

import light.DrawCommand;

import java.util.ArrayList;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

/**
 * Scene3DLayer持久化信息
 */
public class Scene3DLayerState extends BaseState {
    /**
     * Serialized light ids, kept in step with lightStates in the order they were added.
     */
    public List<Long> lightIds = new ArrayList<>();

    @JSONField(serialize = false)
    protected transient List<LightState> lightStates = new ArrayList<>();

    public List<Long> cameraIds = new ArrayList<>();
    @JSONField(serialize = false)
    protected transient List<CameraState> cameraStates = new ArrayList<>();

    /**
     * @param snapshotRef     添加新的相机状态
     */
    public void addCamera(SnapshotRef snapshotRef) {
        synchronized (this) {
            // contains uses CameraState.equals, so an equal state is not added twice and its id is
            // not repeated.
            if (!cameraStates.contains(snapshotRef.cameraState)) {
                cameraStates.add(snapshotRef.cameraState);
                cameraIds.add(snapshotRef.cameraState.id);
                setModified(true);
            }
        }
    }

    /**
     * @param drawCommand     添加新的光源
     */
    public void addLight(DrawCommand drawCommand) {
        synchronized (this) {
            if (!lightStates.contains(drawCommand.lightState)) {
                lightStates.add(drawCommand.lightState);
                lightIds.add(drawCommand.lightState.id);
                setModified(true);
            }
        }
    }
    public List<CameraState> getCameraStates() {
        // Returns the live list, not a copy; changes made through it bypass the id list and the
        // modified flag.
        return cameraStates;
    }

    public List<LightState> getLightStates() {
        return lightStates;
    }

    @Override
    public boolean loadChildren(IPersist persist, ILoadProgress loadProgress) {
        synchronized (this) {
            // Deserialization can leave the list null; an empty list replaces it so later adds
            // work.
            if (lightIds == null) {//反序列化
                lightIds = new ArrayList<>();
            } else if (lightIds.size() > 0) {
                for (Long id : lightIds) {
                    LightState lightState = (LightState) persist.getValue(id);
                    // Ids with no stored value are skipped, so lightStates can end up shorter than
                    // lightIds, which still holds the missing ids.
                    if (lightState != null) {
                        lightStates.add(lightState);
                    }
                }
            }
            if (cameraIds == null) {//反序列化
                cameraIds = new ArrayList<>();
            } else if (cameraIds.size() > 0) {
                for (Long id : cameraIds) {
                    CameraState cameraState = (CameraState) persist.getValue(id);
                    if (cameraState != null) {
                        cameraStates.add(cameraState);
                    }
                }
            }
        }
        return super.loadChildren(persist, loadProgress);
    }

    /**
     * @param ref 删除相机状态
     */
    public void removeCamera(SnapshotRef ref) {
        synchronized (this) {
            // Matches by reference, not by equals; only when a state was actually removed is its
            // id removed as well, and then only the first matching id.
            CameraState ls = ListUtils.removeFirstMatch(cameraStates, new Function<Boolean, CameraState>() {
                @Override
                public Boolean Func1(CameraState input) {
                    return ref.cameraState == input;
                }
            });
            if (ls != null) {
                ListUtils.removeFirstMatch(cameraIds, new Function<Boolean, Long>() {
                    @Override
                    public Boolean Func1(Long input) {
                        return Long.compare(input, ls.id) == 0;
                    }
                });
                setModified(true);
            }
        }
    }

    /**
     * @param drawCommand 删除光源状态
     */
    public void removeLight(DrawCommand drawCommand) {
        synchronized (this) {
            LightState ls = ListUtils.removeFirstMatch(lightStates, new Function<Boolean, LightState>() {
                @Override
                public Boolean Func1(LightState input) {
                    return drawCommand.lightState == input;
                }
            });
            if (ls != null) {
                ListUtils.removeFirstMatch(lightIds, new Function<Boolean, Long>() {
                    @Override
                    public Boolean Func1(Long input) {
                        return Long.compare(input, ls.id) == 0;
                    }
                });
                setModified(true);
            }
        }
    }

    @Override
    public boolean save(IPersist persist, boolean forceSave) {
        // This state is written only if it is modified or the save is forced, but every light and
        // camera state is still called with forceSave.
        if(isModified()||forceSave){
            persist.putValue(getId(), this);
        }
        synchronized (this) {
            for (LightState lightState:lightStates){
                lightState.save(persist,forceSave);
            }
            for (CameraState cameraState:cameraStates){
                cameraState.save(persist,forceSave);
            }
        }
        return super.save(persist, forceSave);
    }
}
