/*
 * Creates text animation builders and applies them to a text layer. createAnimation maps a type to
 * a new builder. initAll runs build on each builder in list order with the same composition and
 * layer. Each build may change the composition's frame count, so builders later in the list see
 * the length left by the earlier ones.
 */
package app.animation;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.BaseTextLayer;
import com.airbnb.lottie.model.layer.EditableTextLayerModel;

import app.layer.LayerBuilder;
import java.util.List;

import layout.maker.workitems.eTextAnimations;

public class TextAnimationFactory {

    /**
     * Returns null for a type with no case here, so callers must check the result before calling
     * build.
     */
    public static LayerBuilder createAnimation(eTextAnimations animationType) {
        switch (animationType) {
            case eShowTextLiterally:
                return new ShowCharLiterallyAnimation();
            case DropFromSky:
                return new DropFromSkyAnimation();
            case ScaleCharByChar:
                return new ScaleCharByCharAnimation();
            case ScaleWholeText:
                return new ScaleWholeTextAnimation();
            case Jolt:
                return new JoltAnimation();
            case ShowFromBottom:
                return new ShowFromBottomAnimation();
            case TranslateLeftAndRight:
                return new TranslateAnimation2();
            case CharWave:
                return new CharWaveAnimation();
            case BullitScreenFromLeftToRight:
                return new BulletScreenFromLeftAnimation();
            case RotationSingleChar:
                return new RotationSingleCharAnimation();
            case LinearColorGradientRotation:
                return new LinearColorGradientRotationAnimation();
            case LinearColorGradientTranslate:
                return new LinearColorGradientTranslateAnimation();
        }
        return null;
    }

    public static void initAll(LottieComposition composition, BaseTextLayer layer, List<LayerBuilder> animations) {
        for (LayerBuilder item : animations) {
            // Each build may change the frame count, so later builders in the list see the length
            // left by the earlier ones.
            item.build(composition, layer);
        }
    }

    /**
     * Adds a text layer that spans from 0 to trival.getEndFrame() and returns the same composition it was
     * given.
     */
    public static LottieComposition addTextLayer(LottieComposition trival, DocumentData data) {
        long start = 0;
        long end = trival.getEndFrame();
        Layer textLayer = new EditableTextLayerModel(trival, data, start, end);
        // The start frame is set explicitly as well, so the layer starts at frame 0 whatever the
        // composition's own start frame is.
        textLayer.setStartFrame(start);
        trival.addLayer(textLayer);
        return trival;
    }
}
