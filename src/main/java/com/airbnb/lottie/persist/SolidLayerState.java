/*
 * Persisted state for a solid layer, holding a color int, width, height and an optional gradient
 * with start and end points. It adds these fields to the base layer state's equals and hashCode,
 * and loading and saving go through the base state.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

import com.airbnb.lottie.model.content.GradientColor;

import layout.ae.persist.BaseState;
import layout.ae.persist.IPersist;

public class SolidLayerState extends LayerState {
    public int solidColor;
    public float solidWidth;
    public float solidHeight;
    public GradientColor gradientColor;
    public PointF startPt;
    public PointF endPt;

    public SolidLayerState(long id) {
        super(id);
    }

    public SolidLayerState() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SolidLayerState)) return false;
        if (!super.equals(o)) return false;

        SolidLayerState that = (SolidLayerState) o;

        if (solidColor != that.solidColor) return false;
        // Float.compare treats NaN as equal to itself and +0.0f as different from -0.0f, unlike
        // ==.
        if (Float.compare(that.solidWidth, solidWidth) != 0) return false;
        if (Float.compare(that.solidHeight, solidHeight) != 0) return false;
        if (gradientColor != null ? !gradientColor.equals(that.gradientColor) : that.gradientColor != null)
            return false;
        if (startPt != null ? !startPt.equals(that.startPt) : that.startPt != null)
            return false;
        return endPt != null ? endPt.equals(that.endPt) : that.endPt == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + solidColor;
        // Both +0.0f and -0.0f pass != as equal to +0.0f, so both hash to 0; equals still tells
        // them apart, which the hash contract allows.
        result = 31 * result + (solidWidth != +0.0f ? Float.floatToIntBits(solidWidth) : 0);
        result = 31 * result + (solidHeight != +0.0f ? Float.floatToIntBits(solidHeight) : 0);
        result = 31 * result + (gradientColor != null ? gradientColor.hashCode() : 0);
        result = 31 * result + (startPt != null ? startPt.hashCode() : 0);
        result = 31 * result + (endPt != null ? endPt.hashCode() : 0);
        return result;
    }

    @Override
    public boolean loadChildren(IPersist persist, BaseState.ILoadProgress progress) {
        return super.loadChildren(persist, progress);
    }

    @Override
    public boolean save(IPersist persist, boolean force) {
        // The result of the base save is dropped, so this returns true whatever the base save
        // reports.
        super.save(persist, force);
        return true;
    }
}
