/*
 * Holds the persisted state of a text layer: serialized ids of its text property states, a
 * transient list of the loaded TextPropertiesState objects, an anti-aliasing flag, and a text
 * document animatable stored under the key "textframe". loadChildren resolves the ids through the
 * persist store. initTextPropertyByState wraps each loaded state for a text layer model, and save
 * writes every property state before the base state. Adding, removing or changing values marks the
 * state modified so the next save stores it.
 */
package com.airbnb.lottie.persist;

import animatable.AnimatableDocument;
import animatable.AnimatableTextProperties;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.TextLayerModel;
import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

import org.nustaq.serialization.annotations.Version;

public class TextLayerState extends LayerState {
    static final String TAG = "TextLayerState";
    public long animateState;
    public List<Long> propertiesIds = new ArrayList<>();
    transient protected List<TextPropertiesState> propertiesStates = new ArrayList<>();
    /**
     * Annotation from the serialization library marking this field as added in format version 4,
     * so data stored without the field can still be read.
     */
    @Version(4)
    public boolean antiAliasing = false;

    /**
     * Only a new id is added; the state is appended and gets this layer as parent, so an id
     * already present changes nothing and the state is not marked modified.
     */
    public synchronized void addTextProperties(AnimatableTextProperties properties) {
        if (!propertiesIds.contains(properties.getId())) {
            propertiesIds.add(properties.getId());
            propertiesStates.add(properties.state);
            properties.state.setParent(this);
            setModified(true);
        }
    }

    @Override
    public boolean containState(BaseState state) {
        if (super.containState(state)) return true;
        // A property state counts only when it is in this layer's loaded list, compared by equals.
        if (state instanceof TextPropertiesState) {
            return propertiesStates.contains(state);
        }
        return false;
    }

    /**
     * Reads the animatable state stored under "textframe", the same key setTextAnimatable writes.
     */
    public synchronized AnimatableDocument createTextAnimatable(Layer layer) {
        return new AnimatableDocument(layer, findAnimatableState("textframe"));
    }

    @Override
    public synchronized boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TextLayerState)) return false;
        if (!super.equals(o)) return false;

        TextLayerState that = (TextLayerState) o;
        // antiAliasing takes part in equals but not in hashCode; equal objects still hash alike,
        // so the contract holds.
        if (antiAliasing != that.antiAliasing) {
            AppLog.error("TextLayerState", "antiAliasing is not equal");
            return false;
        }
        if (animateState != that.animateState) return false;
        return propertiesIds != null ? propertiesIds.equals(that.propertiesIds) : that.propertiesIds == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (int) (animateState ^ (animateState >>> 32));
        result = 31 * result + (propertiesIds != null ? propertiesIds.hashCode() : 0);
        return result;
    }

    /**
     * Appends to the caller's list without clearing it, one new AnimatableTextProperties per
     * loaded state, in list order.
     */
    public synchronized void initTextPropertyByState(TextLayerModel textLayerModel, List<AnimatableTextProperties> propertiesList) {
        for (TextPropertiesState propertiesState : propertiesStates) {
            propertiesList.add(new AnimatableTextProperties(textLayerModel, propertiesState));
        }
    }

    public boolean isAntiAliasing() {
        return antiAliasing;
    }

    @Override
    public synchronized boolean loadChildren(IPersist persist, ILoadProgress progress) {
        if (propertiesIds != null && propertiesIds.size() > 0) {
            if (propertiesStates == null) {
                propertiesStates = new ArrayList<>();
            } else {
                propertiesStates.clear();
            }
            for (Long id : propertiesIds) {
                if (id == null) {
                    AppLog.error(TAG, "text properties id is null");
                    continue;
                }
                // A missing state is logged and skipped, so propertiesStates can end up shorter
                // than propertiesIds.
                TextPropertiesState state = (TextPropertiesState) persist.getValue(id);
                if (state != null) {
                    propertiesStates.add(state);
                    state.setParent(this);
                    state.loadChildren(persist, progress);
                } else {
                    AppLog.error(TAG, "failed to load text properites id:%d", id);
                }
            }
            AppLog.error(TAG, "finish loading text properties");
        }
        return super.loadChildren(persist, progress);
    }

    /**
     * Removes from both lists separately and logs whichever removal finds nothing, then clears the
     * state's parent and marks the layer modified even if nothing was removed.
     */
    public synchronized void removeTextProperties(AnimatableTextProperties properties) {
        boolean ret = propertiesIds.remove(properties.getId());
        if (!ret) {
            AppLog.error(TAG, "failed to remove textproperties id:%d", properties.getId());
        }
        ret = propertiesStates.remove(properties.state);
        if (!ret) {
            AppLog.error(TAG, "failed to remove textproperties obj,id:%d", properties.getId());
        }
        properties.state.setParent(null);
        setModified(true);
    }

    @Override
    public synchronized boolean save(IPersist persist, boolean force) {
        if (propertiesStates != null && propertiesStates.size() > 0) {
            for (TextPropertiesState state : propertiesStates) {
                state.save(persist, force);
            }
        }
        return super.save(persist, force);
    }

    public void setAntiAliasing(boolean antiAliasing) {
        if (this.antiAliasing != antiAliasing) {
            this.antiAliasing = antiAliasing;
            setModified(true);
        }
    }

    public synchronized void setTextAnimatable(AnimatableDocument textAnimatable) {
        addAnimatableState("textframe", textAnimatable.getAnimatableState());
    }
}
