/*
 * Pulses the whole text layer by writing three scale keyframes straight onto the text model, not
 * through property entries. The scale goes 1, then a padding-filling factor, then back to 1.
 * Nothing is recorded in frames, so onEnter turns animated scale off and resets the scale to 1 to
 * undo this before a rebuild.
 */
package app.animation;

import android.graphics.Rect;
import android.graphics.RectF;

import com.airbnb.lottie.sellelix.CharInfo;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.Point3D;

import app.keyframe.FloatSize;
import java.util.List;

import layout.maker.workitems.eTextAnimations;

public class ScaleWholeTextAnimation extends BaseTextAnimation {

    @Override
    public String getName() {
        return eTextAnimations.ScaleWholeText.toString();
    }

    @Override
    public void onEnter() {
        super.onEnter();
        layer.getTextModel().setAnimatedScale(false, 0);
        layer.getTextModel().setScaleValues(1, 1, 1, Layer.LayerChangedFrom.Other);
    }

    @Override
    public void buildFrames() {
        RectF rect = composition.getBounds();
        List<CharInfo> charInfos = getTextCallback().getCharInfos();
        Rect rect1 = new Rect();
        for (int i = 0; i < charInfos.size(); i++) {
            rect1.union(charInfos.get(i).rc);
        }
        FloatSize originSize = new FloatSize(1, 1);

        // The factor that grows the text until its top and bottom padding are used up; a 100 tall
        // rect with 10 and 10 margins gives 1.25. Margins summing to the full size divide by zero.
        float dyMax = rect.height() / (rect.height() - getTextCallback().getPaddingTop() - getTextCallback().getPaddingBottom());
        float dyMax1 = rect.width() / (rect.width() - getTextCallback().getPaddingLeft() - getTextCallback().getPaddingRight());
        // The smaller factor wins so neither direction overflows its padding: 1.25 for height and
        // 1.1 for width give 1.1.
        float offsetMaxSize = dyMax1 < dyMax ? dyMax1 : dyMax;

        FloatSize animHeightSize = new FloatSize(offsetMaxSize, offsetMaxSize);
        FloatSize animWidthSize = new FloatSize(1, 1);
        long anchorTime = composition.getStartFrame();
        long now = composition.getEndFrame();
        // The peak scale falls halfway between composition.getStartFrame() and composition.getEndFrame().
        anchorTime = (anchorTime + now) / 2;
        Layer layer2 = layer.getTextModel();
        // The anchor is centred so the text grows evenly from its middle.
        layer2.setAnchorPoint(new Point3D(0.5f, 0.5f, 0), 0, Layer.LayerChangedFrom.Other);
        layer.getTextModel().setAnimatedScale(true, 0);
        layer.getTextModel().setScale(new Point3D(1, 1, 1), 0, Layer.LayerChangedFrom.Other);
        layer.getTextModel().setScale(new Point3D(offsetMaxSize, offsetMaxSize, 1), anchorTime, Layer.LayerChangedFrom.Other);
        layer.getTextModel().setScale(new Point3D(1, 1, 1), composition.getEndFrame(), Layer.LayerChangedFrom.Other);
    }


}
