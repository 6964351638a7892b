/*
 * Text document values are not blended: interpolation ignores progress and returns the current
 * keyframe's start value, so the text changes in steps at keyframe boundaries.
 */
package animation.keyframe;

import animatable.KeyframeAnimation;
import app.keyframe.Keyframe;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.Layer;

public class DocumentDataKeyframeAnimation extends ValueKeyframeAnimation<DocumentData> {
    public DocumentDataKeyframeAnimation(KeyframeAnimation<DocumentData, DocumentData> documentData, Layer layer) {
        super(documentData, layer);
    }

    @Override
    public DocumentData interpolateValue(Keyframe<DocumentData> keyframe, float progress) {
        return keyframe.getStartValue();
    }
}
