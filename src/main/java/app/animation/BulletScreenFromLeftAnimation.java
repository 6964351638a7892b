package app.animation;

import android.graphics.PointF;
import android.graphics.Rect;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import layout.maker.workitems.eTextAnimations;

public class BulletScreenFromLeftAnimation extends BaseTextAnimation{
    @Override
    public String getName() {
        return eTextAnimations.BullitScreenFromLeftToRight.toString();
    }

    @Override
    public void buildFrames() {
        Rect rect = getTextCallback().getContentBounds();
        AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel());
        // Starts one text width to the left and ends one width to the right, so the text crosses
        // its own width twice; a null end time leaves the end to the properties object.
        properties.animatePosition(new PointF(-rect.width(), 0), new PointF(rect.width(), 0), 0, null);
        LayerEntry entry = layer.addTextProperties(properties);
        frames.add(entry);
    }
}
