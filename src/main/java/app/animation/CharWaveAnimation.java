/*
 * Makes each line of text ripple as a sine wave. For every line from the text callback, each
 * character gets its own slice of the text's percent range. The first character's position is
 * animated with a SineInterpolator. Every later character starts at a fixed offset on the wave. A
 * WaveFrameListener on the first character's position then rewrites each follower's keyframe as
 * that position changes, so the whole line moves in phase with a per-character shift. The
 * amplitude is the callback's top padding.
 */
package app.animation;

import android.graphics.PointF;

import com.airbnb.lottie.TextCallback;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.Point3D;

import animatable.AnimatableTextProperties;
import animation.keyframe.BaseKeyframeAnimation;
import app.keyframe.Keyframe;
import app.layer.LayerEntry;
import java.util.List;

import layout.maker.workitems.eTextAnimations;

public class CharWaveAnimation extends BaseTextAnimation {

    /**
     * Refreshed from the callback on each buildFrames, before buildWave reads it.
     */
    public List<TextCallback.LineInfo> lines;

    @Override
    public String getName() {
        return eTextAnimations.CharWave.toString();
    }

    @Override
    public void onEnter() {
        super.onEnter();
    }

    @Override
    public void buildFrames() {
        lines = getTextCallback().getLineInfos();
        buildWave(getTextCallback().getPaddingTop(), getTextCallback().getPaddingBottom());

    }

    public void buildWave(float amplitude, float duration) {
        for (TextCallback.LineInfo item : lines) {
            // Lines with no character bounds add nothing, which also keeps angleStep from dividing
            // by zero.
            if (item.charBounds.size() < 1) continue;
            // One full cycle is spread over the line, so 4 characters give a step of π/2 and
            // character 2 starts at phase π.
            float angleStep = (float) (Math.PI * 2) / item.charBounds.size();
            SineInterpolator sineInterpolator = new SineInterpolator();
            InterpolatorItem interpolatorItem = new InterpolatorItem();
            interpolatorItem.interpolator = sineInterpolator;
            LayerEntry lastEntry = null;
            for (int i = 0; i < item.charBounds.size(); i++) {
                // Integer percent slices: 3 characters give 0-33, 33-66 and 66-100, so the last
                // slice always ends at 100.
                int start = i * 100 / item.charBounds.size();
                int end = (i + 1) * 100 / item.charBounds.size();
                if (i == 0) {
                    AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel(), start, end, 0);
                    properties.animatePositionWithInterpolator(new PointF(), new PointF(0, amplitude), 0, null, interpolatorItem);
                    lastEntry = layer.addTextProperties(properties);
                    frames.add(lastEntry);
                } else {
                    // With 4 characters and amplitude 10, character 1 starts at sin(π/2) × 10 =
                    // 10.
                    float offset = (float) Math.sin(waveOffset(0, i, angleStep)) * amplitude;
                    PointF point = new PointF(0, offset);
                    AnimatableTextProperties properties = new AnimatableTextProperties(this.layer.getTextModel(), start, end, 0);
                    properties.animatePosition(point, point, 0, null);
                    LayerEntry entry = layer.addTextProperties(properties);
                    frames.add(entry);
                    // the first character's animation drives the wave offset of the following ones
                    lastEntry.transform.position.addValueChangeListener(entry.transform.position, new WaveFrameListener(i, amplitude, angleStep, sineInterpolator));
                }
            }
        }
    }

    /**
     * Index 0 takes the bare offset; other indices add their fixed phase i × angleStep to it.
     */
    public double waveOffset(float offset, int i, float angleStep) {
        return i == 0 ? offset : i * angleStep + offset;
    }


    /**
     * Ties one follower character to the first character's position. Each change writes the same
     * start and end value into the follower's first keyframe, so the follower holds a single
     * offset that follows the wave.
     */
    public class WaveFrameListener implements BaseKeyframeAnimation.ValueChangeListener {

        public int index;
        public float height;
        public SineInterpolator interpolator;
        public float angleStep;


        public WaveFrameListener(int index, float height, float angleStep, SineInterpolator interpolator) {
            this.index = index;
            this.height = height;
            this.interpolator = interpolator;
            this.angleStep = angleStep;
        }

        @Override
        public void onValueChanged(BaseKeyframeAnimation progressAnimation, BaseKeyframeAnimation keyframeAnimation) {
            Keyframe keyframe = keyframeAnimation.getKeyframesWrapper().getKeyframe(0);
            // Linear progress is scaled to radians, so progress 0.25 adds π/2 to the character's
            // own phase.
            float progress = (float) (progressAnimation.getLinearProgress(progressAnimation.getProgress()) * Math.PI * 2);
            float height1 = height;
            // If the keyframe has a composition, the top of its bounds replaces the amplitude
            // given at construction.
            if (keyframe.getComposition() != null) height1 = keyframe.getComposition().getBounds().top;
            // Without an interpolator the keyframe is left unchanged.
            if (interpolator != null) {
                float offset = (float) Math.sin(waveOffset(progress, index, angleStep)) * height1;
                keyframe.setStartValue(new Point3D(0.0f, offset, 0.0f));
                keyframe.setEndValue(new Point3D(0.0f, offset, 0.0f));
            }
        }
    }

}
