/*
 * Base class for text-layer animations. build stores the composition and layer, records the text
 * start frame, settles the composition length with clampDuration, spans the text model over all
 * frames, then calls the subclass's buildFrames, which records each LayerEntry it adds in frames.
 * onEnter removes those entries from the text model. onExit tears them down and rebuilds them in
 * the same order as build. getLayerType here supplies the minimum length in frames that
 * clampDuration enforces.
 */
package app.animation;

import com.airbnb.lottie.TextCallback;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.layer.BaseTextLayer;

import app.layer.LayerBuilder;
import app.layer.LayerEntry;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseTextAnimation extends LayerBuilder {

    public LottieComposition composition;
    public BaseTextLayer layer;
    public long startTime;
    /**
     * onEnter removes entries by the layerId of each item here, so any entry a subclass adds but
     * does not record survives every rebuild.
     */
    public List<LayerEntry> frames = new ArrayList<>();

    @Override
    public void build(LottieComposition composition, BaseTextLayer layer) {
        this.composition = composition;
        this.layer = layer;
        startTime = layer.getTextStartFrame();
        // clampDuration may change composition.getFrameCount(), so it must run before the layer range and
        // frames use that value.
        clampDuration();
        layer.getTextModel().setTimeRange(0, composition.getFrameCount());
        buildFrames();
    }

    public abstract void buildFrames();

    /**
     * When true, clampDuration sets the length to the capped minimum even if the composition is
     * already longer.
     */
    public boolean isDurationFixed() {
        return false;
    }

    @Override
    public int getLayerType() {
        // The default minimum is 1.5 times composition.getFrameRate().
        return (int) (composition.getFrameRate() * 1.5);
    }

    /**
     * At 30 fps the minimum is 45. With no maximum, a length of 20 becomes 45 and 60 stays 60.
     * With a maximum of 40, a length of 20 becomes min(45, 40) = 40.
     */
    public void clampDuration() {
        int minLength = getLayerType();
        // A duration of 1 or less, or a fixed duration, is replaced by the minimum capped at
        // composition.getMaxFrames().
        if (composition.getFrameCount() <= 1) {
            int length = Math.min(minLength, composition.getMaxFrames());
            composition.setFrameCount(length);
        } else if (isDurationFixed()) {
            int length = Math.min(minLength, composition.getMaxFrames());
            composition.setFrameCount(length);
        } else if (!composition.hasMaxFrames()) {
            if (composition.getFrameCount() < minLength) {
                composition.setFrameCount(minLength);
            }
        } else {
            int length = Math.min(minLength, composition.getMaxFrames());
            if (composition.getFrameCount() < length) {
                composition.setFrameCount(length);
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        for (LayerEntry entry : frames) {
            layer.getTextModel().removeAnimatable(entry.layerId);
        }
        frames.clear();
    }

    @Override
    public void onExit() {
        super.onExit();
        // Clearing first keeps the rebuild below from stacking a second set of entries on the text
        // model.
        onEnter();
        clampDuration();
        layer.getTextModel().setTimeRange(0, composition.getFrameCount());
        buildFrames();
    }

    public TextCallback getTextCallback() {
        return composition.getTextCallback();
    }

}
