package app.animation;

import android.graphics.PointF;
import android.graphics.Rect;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import layout.maker.workitems.eTextAnimations;

public class DropFromSkyAnimation extends BaseTextAnimation{

    @Override
    public String getName() {
        return eTextAnimations.DropFromSky.toString();
    }

    @Override
    public void buildFrames() {
        Rect rect = getTextCallback().getContentBounds();
        AnimatableTextProperties property = new AnimatableTextProperties(this.layer.getTextModel());
        LayerEntry entry = layer.addTextProperties(property);
        // Falls from one text height above into place over three quarters of composition.getEndFrame(); the
        // entry is registered before the position keyframes are added.
        property.animatePosition(new PointF(0, -rect.height()), new PointF(0,0), 0, composition.getEndFrame() * 3 / 4);
        frames.add(entry);
    }
}
