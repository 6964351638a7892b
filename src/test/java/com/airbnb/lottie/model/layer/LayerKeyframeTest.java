/*
 * Builds a 100 by 100 composition holding one 10 by 10 solid layer, turns on animated scale at
 * frame 0 and sets scale values at frames 0, 30 and then 10. The last call lands between two
 * existing keyframes. The test checks that the list stays ordered by start frame and that each
 * segment ends at the next segment's start frame and value. The keyframes are read from the
 * controller's scale vector, obtained before the setters run and read after.
 */
package com.airbnb.lottie.model.layer;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.airbnb.lottie.persist.Point3D;
import com.elrirel.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.List;

import animatable.AnimatableVector;
import app.keyframe.Keyframe;
import layout.ae.persist.IdGenerator;

/** Keyframes added to an animated layer property: after the last one, and inside a segment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayerKeyframeTest {

    @Test
    public void keyframesAddedAtTheEndAndInsideKeepContiguousSegments() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        LottieComposition composition = new LottieComposition(ctx, ctx.getCacheDir(),
                new LottieCompositionState(IdGenerator.nextId()));
        composition.setBoundsAndFrames(new Rect(0, 0, 100, 100), 0L, 30L, 30f);
        SolidLayer layer = new SolidLayer(composition, 0, 30L, 10, 10);
        composition.addLayer(layer);
        AnimatableVector scale = layer.getController().getScale();

        // Scale is switched to animated first, so the following set calls place keyframes at their
        // frames.
        layer.setAnimatedScale(true, 0);
        layer.setScale(new Point3D(1, 1, 1), 0, Layer.LayerChangedFrom.Other);
        layer.setScale(new Point3D(3, 3, 1), 30, Layer.LayerChangedFrom.Other);
        // Frame 10 is set last to test insertion inside the 0 to 30 segment, not only appending at
        // the end.
        layer.setScale(new Point3D(2, 2, 1), 10, Layer.LayerChangedFrom.Other);

        List<Keyframe<Point3D>> keyframes = scale.getKeyframes();
        assertEquals(3, keyframes.size());
        // Ordered 0, 10, 30 with x values 1, 2, 3, even though frame 10 was added last.
        long[] starts = {0, 10, 30};
        float[] values = {1, 2, 3};
        for (int i = 0; i < 3; i++) {
            assertEquals(starts[i], keyframes.get(i).getStartFrame());
            assertEquals(values[i], keyframes.get(i).getStartValue().x, 0.001f);
        }
        // each segment ends where and with what the next one starts
        assertEquals(10, keyframes.get(0).getEndFrame());
        assertEquals(2f, keyframes.get(0).getEndValue().x, 0.001f);
        assertEquals(30, keyframes.get(1).getEndFrame());
        assertEquals(3f, keyframes.get(1).getEndValue().x, 0.001f);
    }
}
