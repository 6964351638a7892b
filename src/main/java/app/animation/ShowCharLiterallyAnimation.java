/*
 * Animates each segment's color value from 0 to 255 within its own time slot, so the segments
 * change one after another in text order.
 */
package app.animation;

import animatable.AnimatableTextProperties;
import layout.maker.workitems.eTextAnimations;

public class ShowCharLiterallyAnimation extends PerCharAnimation {
    public final String  typeName = "ShowCharacterLiterally";

    @Override
    public String getName() {
        return eTextAnimations.eShowTextLiterally.toString();
    }

    @Override
    public void applySegment(Segment segment, int startPercent, int endPercent, AnimatableTextProperties property) {
        property.animateColor(0, 255, segment.startTime, segment.endTime);
    }
}
