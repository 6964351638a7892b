/*
 * Builds a composition in memory instead of loading a file: a 200 by 80 area with frames 0 to 30
 * at 30 fps, a 50 by 20 red solid layer and a full-size blue one. LottieDrawable renders it into a
 * bitmap of the same size, and counting exact colours shows the drawing order. Native graphics
 * mode is needed because real pixels are read back.
 */
package com.airbnb.lottie;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.airbnb.lottie.model.layer.SolidLayer;
import com.airbnb.lottie.persist.LottieCompositionState;
import com.elrirel.AppBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.ref.WeakReference;

import layout.ae.persist.IdGenerator;

/** A composition of two solid layers drawn by LottieDrawable into a bitmap: the first layer is drawn on top. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LottieDrawableTest {

    @Test
    public void layeredCompositionDrawsItsFirstLayerOnTop() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppBootstrap.applicationRef = new WeakReference<>(RuntimeEnvironment.getApplication());
        LottieComposition composition = new LottieComposition(ctx, ctx.getCacheDir(),
                new LottieCompositionState(IdGenerator.nextId()));
        composition.setBoundsAndFrames(new Rect(0, 0, 200, 80), 0L, 30L, 30f);
        // Added first, so the red layer must end up drawn over the blue one.
        composition.addLayer(solid(composition, 50, 20, Color.RED));
        composition.addLayer(solid(composition, 200, 80, Color.BLUE));
        LottieDrawable drawable = new LottieDrawable(true);
        drawable.setComposition(composition);
        // Bounds equal the composition's 200 by 80, so each composition pixel maps to one bitmap
        // pixel and the counts below are exact.
        drawable.setBounds(0, 0, 200, 80);

        Bitmap bitmap = Bitmap.createBitmap(200, 80, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        int red = 0;
        int blue = 0;
        // Only exact RED and BLUE values are counted; any blended edge pixel would count as
        // neither and break the totals.
        for (int y = 0; y < 80; y++) {
            for (int x = 0; x < 200; x++) {
                int p = bitmap.getPixel(x, y);
                red += p == Color.RED ? 1 : 0;
                blue += p == Color.BLUE ? 1 : 0;
            }
        }
        // 50 * 20 = 1000 red pixels, and 16000 - 1000 = 15000 blue; together they cover all 16000
        // pixels, so nothing else was drawn.
        assertEquals(50 * 20, red);
        assertEquals(200 * 80 - 50 * 20, blue);
    }

    /**
     * Makes a solid layer spanning frames 0 to 30, like the composition, with its colour set
     * through the solid state.
     */
    private static SolidLayer solid(LottieComposition composition, int width, int height, int color) {
        SolidLayer layer = new SolidLayer(composition, 0, 30L, width, height);
        layer.getSolidState().solidColor = color;
        return layer;
    }
}
