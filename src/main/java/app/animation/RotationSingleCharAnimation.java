package app.animation;

import android.graphics.PointF;

import animatable.AnimatableTextProperties;
import layout.maker.workitems.eTextAnimations;

public class RotationSingleCharAnimation extends PerCharAnimation {
    @Override
    public String getName() {
        return eTextAnimations.RotationSingleChar.toString();
    }

    @Override
    public void applySegment(Segment segment, int startPercent, int endPercent, AnimatableTextProperties properties) {
        // Turns from 0 to 360 degrees around the centre anchor, finishing two thirds of the way
        // through composition.getEndFrame().
        properties.animateRotation(0, 360, new PointF(0.5f, 0.5f), 0, composition.getEndFrame() * 2 / 3);
    }
}
