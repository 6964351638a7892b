package app.animation;

import android.graphics.PointF;
import android.graphics.Rect;

import animatable.AnimatableTextProperties;
import app.layer.LayerEntry;
import layout.maker.workitems.eTextAnimations;

public class ShowFromBottomAnimation extends BaseTextAnimation{

    @Override
    public String getName() {
        return eTextAnimations.ShowFromBottom.toString();
    }

    @Override
    public void buildFrames() {
        Rect rect = getTextCallback().getContentBounds();
        AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel());
        // Rises from one text height below into place over the first three quarters of
        // composition.getEndFrame(), then stays put.
        properties.animatePosition(new PointF(0, rect.height()), new PointF(0, 0), 0, composition.getEndFrame() * 3 / 4);
        LayerEntry entry = layer.addTextProperties(properties);
        frames.add(entry);
    }
}
