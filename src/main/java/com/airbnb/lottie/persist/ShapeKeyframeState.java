/*
 * Binds the generic keyframe state to shape data; both constructors only forward to KeyframeState,
 * and the one taking an id passes it along unchanged.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.IShapeData;

/**
 * The persisted state of one keyframe of a shape path: its frames, interpolator and the start
 * and end shapes.
 */
public class ShapeKeyframeState extends KeyframeState<IShapeData> {
    public ShapeKeyframeState() {
        super();
    }

    public ShapeKeyframeState(long id) {
        super(id);
    }
}
