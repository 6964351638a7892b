package app.animation;

import android.graphics.PointF;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import layout.maker.workitems.eTextAnimations;

public class JoltAnimation extends BaseTextAnimation {


    @Override
    public String getName() {
        return eTextAnimations.Jolt.toString();
    }


    @Override
    public void buildFrames() {

        composition.getEndFrame();
        // Moves from the top padding above the rest position down to the bottom padding below it,
        // then back up to the start point, each half taking half of composition.getFrameCount().
        PointF upper = new PointF(0, -getTextCallback().getPaddingTop());
        PointF lower = new PointF(0, getTextCallback().getPaddingBottom());
        // A copy of upper, so the second segment ends where the first began.
        PointF end = new PointF(upper.x, upper.y);
        AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel());
        long end1 = composition.getFrameCount();
        properties.animatePosition(upper, lower, 0, end1 / 2).animatePosition(lower, end, end1 / 2, null);
        LayerEntry entry = layer.addTextProperties(properties);
        frames.add(entry);
    }
}
