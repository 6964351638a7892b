/*
 * Wraps text document data as an animatable value that can be copied onto another layer and turned
 * into a running keyframe animation. withLayer rebuilds the keyframe list with cloned start and
 * end values. getSize measures the area covered by the text across all keyframes.
 */
package animatable;

import android.graphics.Rect;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.elrirel.data.MySize;

import java.util.ArrayList;
import java.util.List;

import app.keyframe.Keyframe;
import animation.keyframe.DocumentDataKeyframeAnimation;

public class AnimatableDocument extends BaseAnimatableValue<DocumentData, DocumentData> {
    public AnimatableDocument(Layer layer, AnimatableState<DocumentData> state) {
        super(layer, state);
    }

    public AnimatableDocument(List<Keyframe<DocumentData>> keyframes) {
        super(keyframes);
    }

    public AnimatableDocument(Layer layer, DocumentData documentData) {
        super(layer, documentData);
    }

    public KeyframeAnimation<DocumentData, DocumentData> withLayer(Layer layer) {
        List<Keyframe<DocumentData>> copies = new ArrayList<>();
        for (Keyframe<DocumentData> k : keyframes) {
            Keyframe<DocumentData> k2 = k.copyFor(layer);
            // Cloning both values keeps edits made through the copy from reaching the DocumentData
            // objects held by the source keyframes.
            k2.setStartValue(k2.getStartValue().clone());
            k2.setEndValue(k2.getEndValue().clone());
            copies.add(k2);
        }
        AnimatableDocument animatableDocument = new AnimatableDocument(copies);
        applyAnimatedTo(animatableDocument, layer);
        return animatableDocument;
    }

    @Override
    public DocumentDataKeyframeAnimation toAnimation() {
        return new DocumentDataKeyframeAnimation(this, getLayer());
    }

    public MySize getSize() {
        Rect wrapBound = new Rect();
        for (Keyframe<DocumentData> kf : keyframes) {
            // Rect.union skips empty bounds and adopts the first non-empty one, so an empty
            // keyframe list yields a 0 by 0 size.
            wrapBound.union(kf.getStartValue().getBound());
        }
        return new MySize(wrapBound);
    }
}
