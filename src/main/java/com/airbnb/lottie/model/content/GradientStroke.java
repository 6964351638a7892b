/*
 * Models a stroke painted with an animated gradient: a gradient color plus start and end points,
 * each held as an animatable bound to a layer. It is built either empty through the two-argument
 * constructor and then filled by copyTo, or restored from a GradientStrokeState whose animatable
 * states are looked up by the keys "color", "start" and "end". copyTo stores the copied
 * animatables under those same keys, so a copy can later be restored through the state
 * constructor. createRenderer hands the model to a GradientStrokeDrawable for drawing.
 */
package com.airbnb.lottie.model.content;

import android.graphics.PointF;

import animatable.AnimatableGradientColor;
import animatable.AnimatablePointValue;

import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.GradientStrokeState;
import com.airbnb.lottie.persist.GradientType;
import com.elrirel.utils.AppLog;

import renderer.ContentDrawable;
import renderer.GradientStrokeDrawable;

public class GradientStroke extends StrokeContent {
    public AnimatableGradientColor color;
    public AnimatablePointValue startPoint;
    public AnimatablePointValue endPoint;
    public boolean hidden;

    public GradientStroke(ShapeLayer layer, ShapeGroup group) {
        super(layer, group);
    }

    /**
     * The superclass copy runs first. Each animatable is then rebuilt for the target's layer with
     * withLayer, and its state is stored under the key the state constructor reads back. color,
     * startPoint and endPoint must all be non-null here.
     */
    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        GradientStroke gradientStroke = (GradientStroke) content;
        gradientStroke.getStrokeState2().gradientType = getStrokeState2().gradientType;
        gradientStroke.color = (AnimatableGradientColor) this.color.withLayer(gradientStroke.layerRef.get());
        gradientStroke.startPoint = (AnimatablePointValue) this.startPoint.withLayer(gradientStroke.layerRef.get());
        gradientStroke.endPoint = (AnimatablePointValue) this.endPoint.withLayer(gradientStroke.layerRef.get());
        gradientStroke.getStrokeState2().animateState = this.getStrokeState2().animateState;
        gradientStroke.getStrokeState2().addAnimatableState("color", gradientStroke.color.getAnimatableState());
        gradientStroke.getStrokeState2().addAnimatableState("start", gradientStroke.startPoint.getAnimatableState());
        gradientStroke.getStrokeState2().addAnimatableState("end", gradientStroke.endPoint.getAnimatableState());
    }

    @Override
    public ContentState createState() {
        return new GradientStrokeState();
    }

    /**
     * Returns true as soon as the inherited stroke properties or any of the three gradient
     * animatables is non-empty. A null animatable counts as having nothing to animate.
     */
    @Override
    public boolean hasAnimatables() {
        if(super.hasAnimatables()) return true;
        if(color != null && !color.isEmpty()) return true;
        if(startPoint != null && !startPoint.isEmpty()) return true;
        if(endPoint != null && !endPoint.isEmpty()) return true;
        return false;
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new GradientStrokeDrawable(baseLayer, this);
    }

    @Override
    public Content copy(ShapeLayer newRoot,ShapeGroup group) {
        GradientStroke gradientStroke = new GradientStroke(newRoot,group);
        copyTo(gradientStroke);
        return gradientStroke;
    }

    public AnimatablePointValue getEndPoint() {
        return this.endPoint;
    }

    public AnimatableGradientColor getColor() {
        return this.color;
    }

    /**
     * Casts the shared state field, which works when state is a GradientStrokeState, the type
     * createState supplies.
     */
    public GradientStrokeState getStrokeState2() {
        return (GradientStrokeState) state;
    }

    public GradientType getGradientType() {
        return getStrokeState2().gradientType;
    }

    public AnimatablePointValue getStartPoint() {
        return this.startPoint;
    }


    public boolean isHidden() {
        return this.hidden;
    }

    /**
     * Restores from saved state, and layer must be a ShapeLayer because it is cast for the
     * superclass. Each missing key is logged and replaced by a default: an empty GradientColor, a
     * start point at (0,0) and an end point at (1,1). After this constructor all three animatables
     * are non-null.
     */
    public GradientStroke(Layer layer, ShapeGroup group, GradientStrokeState state) {
        super((ShapeLayer) layer,group,state);
        AnimatableState savedColor = state.findAnimatableState("color");
        if(savedColor != null)
            color = new AnimatableGradientColor(layer,savedColor);
        else {
            AppLog.error("ShapeStroke","null saved color");
            color = new AnimatableGradientColor(layer,new GradientColor());
        }

        AnimatableState savedStart = state.findAnimatableState("start");
        if(savedStart != null)
            startPoint = new AnimatablePointValue(layer,savedStart);
        else {
            AppLog.error("ShapeStroke","null saved start");
            startPoint = new AnimatablePointValue(layer, new PointF());
        }

        AnimatableState savedEnd = state.findAnimatableState("end");
        if(savedEnd != null)
            endPoint = new AnimatablePointValue(layer,savedEnd);
        else {
            AppLog.error("ShapeStroke","null saved endpoint");
            endPoint = new AnimatablePointValue(layer,new PointF(1,1));
        }
    }
}
