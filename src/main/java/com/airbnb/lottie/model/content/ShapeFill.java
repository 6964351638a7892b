/*
 * Models a solid fill: an animated color, an animated opacity, a fill type and an enabled flag,
 * with the last two kept directly in its ShapeFillState. copyTo transfers those flags and stores
 * the color and opacity animatables under the keys "color" and "opacity". The state constructor
 * reads the same keys and falls back to defaults when they are absent. Drawing goes through a
 * ShapeFillDrawable.
 */
package com.airbnb.lottie.model.content;

import animatable.AnimatableColorValue;
import animatable.AnimatableIntegerValue;

import android.graphics.Color;
import android.graphics.Path;

import androidx.annotation.Nullable;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.ContentState;
import com.airbnb.lottie.persist.ShapeFillState;

import java.lang.ref.WeakReference;

import renderer.ContentDrawable;
import renderer.ShapeFillDrawable;

public class ShapeFill extends BaseContent{
    public @Nullable
    AnimatableColorValue color;
    public @Nullable AnimatableIntegerValue opacity;
    public WeakReference<ShapeGroup> groupRef;

    public ShapeFill(ShapeLayer layer, ShapeGroup group) {
        super(layer);
        this.groupRef = new WeakReference<ShapeGroup>(group);
    }

    /**
     * color must be non-null because it is rebuilt unconditionally. opacity is optional, and its
     * state entry is written only when it is present.
     */
    @Override
    public void copyTo(Content content) {
        super.copyTo(content);
        ShapeFill shapeFill = (ShapeFill)content;
        shapeFill.getFillState().fillEnabled = this.getFillState().fillEnabled;
        shapeFill.getFillState().fillType = this.getFillState().fillType;
        shapeFill.color = (AnimatableColorValue) color.withLayer(shapeFill.layerRef.get());
        shapeFill.getFillState().addAnimatableState("color",shapeFill.color.getAnimatableState());
        if(opacity != null) {
            shapeFill.opacity = (AnimatableIntegerValue) opacity.withLayer(shapeFill.layerRef.get());
            shapeFill.getFillState().addAnimatableState("opacity",shapeFill.opacity.getAnimatableState());
        }
        shapeFill.getFillState().animateState = this.getFillState().animateState;
    }

    @Override
    public ContentState createState() {
        return new ShapeFillState();
    }

    /**
     * Requires color to be non-null, which the state constructor always ensures; opacity counts
     * only when set and non-empty.
     */
    @Override
    public boolean hasAnimatables() {
        if(!color.isEmpty()) return true;
        if(opacity != null && !opacity.isEmpty()) return true;
        return false;
    }

    @Override
    public ContentDrawable createRenderer(BaseLayer baseLayer) {
        return new ShapeFillDrawable(baseLayer,this);
    }

    @Override
    public Content copy(ShapeLayer baseLayer,ShapeGroup group) {
        ShapeFill shapeFill = new ShapeFill(baseLayer,group);
        copyTo(shapeFill);
        return shapeFill;
    }

    public
    @Nullable
    AnimatableColorValue getColor() {
        return this.color;
    }

    public Path.FillType getFillType() {
        return getFillState().fillType;
    }


    public
    @Nullable
    AnimatableIntegerValue getOpacity() {
        return this.opacity;
    }

    /**
     * Casts the shared state field, which works when state is the ShapeFillState that createState
     * supplies.
     */
    public ShapeFillState getFillState() {
        return (ShapeFillState)state;
    }

    public String toString() {
        return "ShapeFill{" + "color=" + "" + ", fillEnabled=" + getFillState().fillEnabled +'}';
    }

    /**
     * Missing color defaults to Color.WHITE and missing opacity defaults to 255. After this
     * constructor both fields are non-null even though they are marked Nullable.
     */
    public ShapeFill(Layer layer, ShapeGroup group, ShapeFillState state) {
        super((ShapeLayer) layer,state);
        this.groupRef = new WeakReference<ShapeGroup>(group);
        AnimatableState savedColor = state.findAnimatableState("color");
        if(savedColor != null)
            color = new AnimatableColorValue(layer,savedColor);
        else
            color = new AnimatableColorValue(layer,Color.WHITE);
        AnimatableState savedOpacity = state.findAnimatableState("opacity");
        if(savedOpacity != null)
            this.opacity = new AnimatableIntegerValue(layer, savedOpacity);
        else
            this.opacity = new AnimatableIntegerValue(layer, 255);
    }
}
