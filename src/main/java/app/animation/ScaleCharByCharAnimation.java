/*
 * For each character segment, scales the text up to 1.5 times around its centre and back to normal
 * size, peaking in the middle of the segment's time slot.
 */
package app.animation;

import android.graphics.PointF;

import animatable.AnimatableTextProperties;
import app.keyframe.FloatSize;
import layout.maker.workitems.eTextAnimations;

public class ScaleCharByCharAnimation extends PerCharAnimation {

    @Override
    public String getName() {
        return eTextAnimations.ScaleCharByChar.toString();
    }

    public final String typeName = "ScaleCharLiteralByLiteral";

    @Override
    public void applySegment(Segment segment, int startPercent, int endPercent, AnimatableTextProperties property) {
        segment.getBounds();


        PointF anchor = new PointF(0.5f, 0.5f);
        FloatSize originSize = new FloatSize(1, 1);
        FloatSize midSize = new FloatSize(1.5f, 1.5f);
        FloatSize endSize = new FloatSize(1, 1);

        // Start and end are summed, so halving gives the midpoint: a slot from 20 to 30 gives 50,
        // and the peak falls at 25.
        long end = segment.startTime + segment.endTime;
        long mid = end / 2;

        property.animateScale(originSize, midSize, anchor, segment.startTime, mid)
                .animateScale(midSize, endSize, anchor,mid,segment.endTime);
    }
}
