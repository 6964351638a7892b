/*
 * Holds a range's start, end and offset as animatable integer values, all bound to one layer. The
 * constructors build the values from given animatables, from plain defaults, or from a saved state
 * model. saveState writes them back under the same keys, and copyForLayer rebinds all three to
 * another layer. RangeAnimatables turns them into animations.
 */
package app.layer;

import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.persist.AnimatableState;
import com.airbnb.lottie.persist.BaseAnimatablesState;

import animatable.AnimatableIntegerValue;

public class RangeSelector {
    public Layer layer;
    public AnimatableIntegerValue startValue;
    public AnimatableIntegerValue endValue;
    public AnimatableIntegerValue offsetValue;

    public RangeSelector(Layer layer,
                         AnimatableIntegerValue startValue,
                         AnimatableIntegerValue endValue,
                         AnimatableIntegerValue offsetValue) {
        this.layer = layer;
        this.startValue = startValue;
        this.endValue = endValue;
        this.offsetValue = offsetValue;
    }

    public RangeSelector(Layer layer, int defaultStartValue, int defaultEndValue, int defaultOffset) {
        this.layer = layer;
        this.startValue = new AnimatableIntegerValue(layer, defaultStartValue);
        this.endValue = new AnimatableIntegerValue(layer, defaultEndValue);
        this.offsetValue = new AnimatableIntegerValue(layer, defaultOffset);
    }

    /**
     * Default range of start 0, end 100 and no offset, which TextRange clamps to the whole 0–100
     * span.
     */
    public RangeSelector(Layer layer) {
        this.layer = layer;
        this.startValue = new AnimatableIntegerValue(layer, 0);
        this.endValue = new AnimatableIntegerValue(layer, 100);
        this.offsetValue = new AnimatableIntegerValue(layer, 0);
    }

    /**
     * Each key is read on its own, and a missing key falls back to 0, 100 or 0, so a partial model
     * still yields a full range.
     */
    public RangeSelector(Layer layer, BaseAnimatablesState model) {
        this.layer = layer;
        AnimatableState startState = model.findAnimatableState("range_start");
        if (startState != null) {
            this.startValue = new AnimatableIntegerValue(layer, startState);
        } else {
            this.startValue = new AnimatableIntegerValue(layer, 0);
        }

        AnimatableState endState = model.findAnimatableState("range_end");
        if (endState != null) {
            this.endValue = new AnimatableIntegerValue(layer, endState);
        } else {
            this.endValue = new AnimatableIntegerValue(layer, 100);
        }

        AnimatableState rangeOffset = model.findAnimatableState("range_offset");
        if (rangeOffset != null) {
            this.offsetValue = new AnimatableIntegerValue(layer, rangeOffset);
        } else {
            this.offsetValue = new AnimatableIntegerValue(layer, 0);
        }
    }

    /**
     * Writes under the same keys that the state constructor reads, so saving and then rebuilding
     * restores all three values.
     */
    public void saveState(BaseAnimatablesState target) {
        target.addAnimatableState("range_start", startValue.getAnimatableState());
        target.addAnimatableState("range_end", endValue.getAnimatableState());
        target.addAnimatableState("range_offset", offsetValue.getAnimatableState());
    }

    /**
     * The casts rely on withLayer returning an AnimatableIntegerValue for each of these values.
     */
    public RangeSelector copyForLayer(Layer layer) {
        return new RangeSelector(layer, (AnimatableIntegerValue) startValue.withLayer(layer), (AnimatableIntegerValue) endValue.withLayer(layer), (AnimatableIntegerValue) offsetValue.withLayer(layer));
    }
}
