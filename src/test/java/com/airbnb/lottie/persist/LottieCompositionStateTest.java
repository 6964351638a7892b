/*
 * Round-trips a project. It builds a composition over a fresh state, adds a text layer reading HI,
 * saves it, then opens a FilePersist on the cache folder named by the state's id and reads the
 * state back. The loaded state's children are loaded before any comparison. It must equal the
 * original, keep end frame 30 and keep its layer as a TextLayerState.
 */
package com.airbnb.lottie.persist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.DocumentData;
import com.elrirel.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.ref.WeakReference;

import app.animation.TextAnimationFactory;
import layout.ae.persist.FilePersist;
import layout.ae.persist.IdGenerator;

/** Save a project with a text layer through FST and read the states back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LottieCompositionStateTest {

    @Test
    public void savedCompositionLoadsBackEqualWithItsLayers() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        LottieCompositionState state = new LottieCompositionState(IdGenerator.nextId());
        LottieComposition composition = new LottieComposition(ctx, ctx.getCacheDir(), state);
        composition.setBoundsAndFrames(new Rect(0, 0, 200, 80), 0L, 30L, 30f);
        TextAnimationFactory.addTextLayer(composition, new DocumentData("HI", null, 3, 48f, false));
        // save reports success as a boolean; true is passed in.
        assertTrue(composition.save(true));

        // Storage is reopened at the cache folder plus the state's id, where save must have
        // written for the read to succeed.
        FilePersist storage = new FilePersist(new File(ctx.getCacheDir(), String.valueOf(state.getId())));
        LottieCompositionState loaded = storage.getValue(state.getId());
        assertNotNull(loaded);
        // The offset callback does nothing; only the loaded children matter here.
        loaded.loadChildren(storage, offset -> { });
        assertEquals(state, loaded);
        assertEquals(30L, loaded.getEndFrame());
        assertEquals(state.layerStates, loaded.layerStates);
        assertTrue(loaded.layerStates.get(0) instanceof TextLayerState);
    }
}
