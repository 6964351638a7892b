/*
 * Holds the persisted description of a composition: its bounds, frame range, maximum frame, frame
 * rate, the ordered ids of its layers and the id of a light layer. addLayer and removeLayer keep
 * layerIds and the transient layerStates list in step under a lock on layerStates, and they mark
 * the state modified. save writes this object to storage only when it is modified or forced, then
 * asks each layer state and the light layer state to save themselves. loadChildren runs after the
 * object itself has been read back and rebuilds layerStates and the light layer state from storage
 * using the stored ids.
 */
package com.airbnb.lottie.persist;

import android.graphics.RectF;

import com.airbnb.lottie.model.layer.Layer;
import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.utils.MyRectF;
import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;
import layout.ae.persist.IStateParent;

import org.nustaq.serialization.annotations.Version;

public class LottieCompositionState extends BaseState implements IStateParent {

    /**
     * setSize sets this to (0, 0, width, height) and setBounds copies another rectangle into it.
     */
    public MyRectF bounds = new MyRectF();
    public long startFrame;     // 开始帧id
    public long endFrame;       // 结束帧id
    /**
     * Starts at Integer.MAX_VALUE until setMaxFrame stores a different value.
     */
    public int maxFrame = Integer.MAX_VALUE;       // 最大帧id
    public float frameRate;     // 帧率
    /**
     * These are the persisted layer order and the storage keys that loadChildren reads each layer
     * state from; the add methods insert into this list at the same index as into layerStates.
     */
    public List<Long> layerIds = new ArrayList<>();     // 图层ids
    /**
     * fastjson skips this list (serialize = false) and Java serialization skips it (transient), so
     * it is rebuilt from layerIds in loadChildren.
     */
    @JSONField(serialize = false)
    public transient List<LayerState> layerStates = new ArrayList<>();  // 图层数据

    @Version(5)
    public long lightLayerId = -1;   // 灯光图层

    /**
     * The light layer state is not serialized with the composition; it is saved under lightLayerId
     * and fetched again in loadChildren.
     */
    @JSONField (serialize = false)
    public transient Scene3DLayerState lightLayerState;

    static final String TAG = "LottieCompositionState";

    /**
     * Leaves lightLayerState null and lightLayerId at -1 until loadChildren runs.
     */
    public LottieCompositionState() {
        super();
    }

    /**
     * Creates a new light layer state and records its id, so a later save stores it under
     * lightLayerId.
     */
    public LottieCompositionState(long id) {
        super(id);
        lightLayerState = new Scene3DLayerState();
        lightLayerId = lightLayerState.getId();
    }

    private void doCheckLayerState() {

    }

    /**
     * A layer whose id is already in layerStates is skipped, so adding the same layer twice keeps
     * one entry. Otherwise the state and the id go in at the same index in both lists, for example
     * index 0 puts the layer first. The index must lie in 0..size, or ArrayList.add throws
     * IndexOutOfBoundsException.
     */
    public void addLayer(Layer layer, int index) {
        LayerState state = findLayerState(layer.getLayerId());
        if(state != null) {
            return;
        }

        synchronized (layerStates) {
            layerStates.add(index, layer.getState());
            layer.getState().setParent(this);
            layerIds.add(index, layer.getLayerId());
            setModified(true);
            doCheckLayerState();
        }
    }

    /**
     * The states and ids are gathered and reparented first, then inserted as blocks at index under
     * the lock, so the given layers keep their list order in both lists.
     */
    public void addLayer(List<Layer> layers, int index) {
        List<LayerState> states = new ArrayList<>(layers.size());
        List<Long> ids = new ArrayList<>(layers.size());

        for(Layer layer : layers) {
            findLayerState(layer.getLayerId());
            states.add(layer.getState());
            layer.getState().setParent(this);
            ids.add(layer.getLayerId());
        }

        synchronized (layerStates) {
            layerStates.addAll(index, states);
            layerIds.addAll(index, ids);
            setModified(true);
            doCheckLayerState();
        }
    }

    /**
     * Does a linear search by state id and returns null when the list is null or no id matches.
     * The lock is reentrant, so addLayer and removeLayer can call this while they already hold it.
     */
    public LayerState findLayerState(long id) {
        if(layerStates == null) {
            return null;
        }
        synchronized (layerStates) {
            for (LayerState state : layerStates) {
                if (state.getId() == id) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Finds the position in layerIds and removes the state with the same id from layerStates, so
     * the two lists need not be aligned. Returning right after the removal avoids continuing a
     * for-each over a list that was just modified.
     */
    public void removeLayer(Layer layer) {
        synchronized (layerStates) {
            int index = 0;
            for (long id : layerIds) {
                if (id == layer.getLayerId()) {
                    layerIds.remove(index);
                    LayerState state = findLayerState(id);
                    layerStates.remove(state);
                    setModified(true);
                    if (state != null) {
                        // Clearing the parent means the removed state no longer points back at
                        // this composition.
                        state.setParent(null);
                    }
                    return;
                }

                index++;
            }
        }

        // This line is reached only when no id in layerIds matches; both lists are then left
        // unchanged.
        AppLog.error(TAG, "failed to remove layer from state:%d", layer.getLayerId());
    }

    /**
     * For example, setSize(1920, 1080) gives left 0, top 0, right 1920 and bottom 1080. Both this
     * and setBounds mark the state modified even when the value is unchanged.
     */
    public void setSize(int width, int height) {
        bounds.set(0, 0, width, height);
        setModified(true);
    }

    public void setBounds(RectF frame) {
        bounds.set(frame);
        setModified(true);
    }

    public int getMaxFrame() {
        return maxFrame;
    }

    /**
     * This and the following frame setters mark the state modified only on a real change, so
     * setting the same value again does not cause a rewrite on the next non-forced save.
     */
    public void setMaxFrame(int maxFrame) {
        if(maxFrame != this.maxFrame) {
            this.maxFrame = maxFrame;
            setModified(true);
        }
    }

    public void setFrameRate(float frameRate) {
        // Because of the != comparison, a NaN rate never equals itself, so setting NaN always
        // marks the state modified.
        if(this.frameRate != frameRate) {
            this.frameRate = frameRate;
            setModified(true);
        }
    }

    public void setEndFrame(long endFrame) {
        if(this.endFrame != endFrame) {
            this.endFrame = endFrame;
            setModified(true);
        }
    }

    public void setStartFrame(long startFrame) {
        if(startFrame != this.startFrame) {
            this.startFrame = startFrame;
            setModified(true);
        }
    }

    /**
     * Returns the field itself, so edits made through the returned rectangle do not call
     * setModified.
     */
    public RectF getBounds() {
        return bounds;
    }

    public long getEndFrame() {
        return endFrame;
    }

    public long getStartFrame() {
        return startFrame;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * The composition is written under a lock on this object. The layers are then saved under the
     * layerStates lock, so layers cannot be added or removed during the loop. The method returns
     * true whatever the children report.
     */
    @Override
    public boolean save(IPersist storage, boolean force) {
        long t1 = System.currentTimeMillis();
        synchronized (this) {
            if (isModified() || force) {
                storage.putValue(id, this);
                setModified(false);
            }

        }

        if (layerStates != null) {
            synchronized (layerStates) {
                for (LayerState state : layerStates) {
                    state.save(storage, force);  // 保存图层
                }
            }
        }

        if (lightLayerState != null) {
            lightLayerState.save(storage, force);
        }

        return true;
    }

    /**
     * Membership is tested with LayerState.equals through List.contains.
     */
    @Override
    public boolean containState(BaseState state) {
        return layerStates.contains(state);
    }

    /**
     * Expects layerIds and lightLayerId to have been read back already. Each fetched layer state
     * is reparented to this composition and has its children loaded with a progress callback that
     * does nothing. The outer progress is reported as count over the number of ids: with 4 ids it
     * reports 0.25, 0.5, 0.75 and 1.0, and if the second layer is missing the reports are 0.25,
     * 0.5 and 0.75.
     */
    @Override
    public boolean loadChildren(IPersist storage, ILoadProgress progress) {
        AppLog.info(TAG, "start to load composition");
        long t = System.currentTimeMillis();
        int count = 0;
        if (layerIds != null && layerIds.size() > 0) {
            if (layerStates != null) {
                // Clearing first prevents a second load from adding duplicate states.
                layerStates.clear();
            }
            else {
                layerStates = new ArrayList<>();
            }
            for (Long l : layerIds) {
                try {
                    LayerState state = (LayerState) storage.getValue(l);
                    if (state == null) {
                        AppLog.error(TAG, "failed to load layer:%d", l);
                        continue;
                    }
                    state.setParent(this);
                    layerStates.add(state);
                    state.loadChildren(storage, new ILoadProgress() {
                        @Override
                        public void onProgress(float offset) {

                        }
                    });
                    count++;
                    progress.onProgress((float) count / layerIds.size());
                } catch (Exception e) {
                    // An exception on one layer is logged, and the loop moves on to the next id.
                    AppLog.errorWithThrowable(TAG, e);
                }
            }

            doCheckLayerState();
            AppLog.info(TAG, "finish saving composition,timeconsume:%d", System.currentTimeMillis() - t);
        }

        if (lightLayerId >= 0) {

            lightLayerState = (Scene3DLayerState) storage.getValue(lightLayerId);
            if(lightLayerState != null) {
                lightLayerState.loadChildren(storage, progress);
            }
        }

        // When no light layer was stored or it could not be read, a fresh one is created and its
        // id recorded, so lightLayerState is non-null once this method returns.
        if(lightLayerState == null) {
            lightLayerState = new Scene3DLayerState();
            lightLayerId = lightLayerState.getId();
        }

        AppLog.info(TAG, "finish saving composition,timeconsume:%d", System.currentTimeMillis() - t);
        AppLog.error(TAG, "layerids is empty");
        return true;
    }

    /**
     * Hashes the fields that equals compares, except lightLayerId. Long fields fold their high and
     * low 32 bits together with XOR, and a frameRate of +0.0f contributes 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
        result = 31 * result + (int) (startFrame ^ (startFrame >>> 32));
        result = 31 * result + (int) (endFrame ^ (endFrame >>> 32));
        result = 31 * result + maxFrame;
        result = 31 * result + (frameRate != +0.0f ? Float.floatToIntBits(frameRate) : 0);
        result = 31 * result + (layerIds != null ? layerIds.hashCode() : 0);
        return result;
    }

    /**
     * frameRate is compared with Float.compare. layerStates is not compared, so two compositions
     * with the same layer ids are equal whatever layer states are loaded.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LottieCompositionState)) return false;
        if(!super.equals(o)) {
            return false;
        }

        LottieCompositionState that = (LottieCompositionState) o;

        if (startFrame != that.startFrame) return false;
        if (endFrame != that.endFrame) return false;
        if (maxFrame != that.maxFrame) return false;
        if (Float.compare(that.frameRate, frameRate) != 0) return false;
        if (bounds != null ? !bounds.equals(that.bounds) : that.bounds != null) return false;
        if(lightLayerId != that.lightLayerId) {
            return false;
        }

        return layerIds != null ? layerIds.equals(that.layerIds) : that.layerIds == null;
    }
}
