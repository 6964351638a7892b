/*
 * Rendering contract for an item. It exposes its colours by index or as an array, layers by index,
 * canvas width, density, scale and padding, plus hooks to draw and measure a layer into a bitmap
 * and to invalidate.
 */
package model.editor;

import android.graphics.Bitmap;

import app.gif.frame.Callback;
import app.gifdrawable.FrameCycle;

public interface TimedItem {
    FrameCycle getCanvasHelper();

    int getColorAt(int k);

    int getColorCount();

    Frame getLayerByIndex(int index);

    int getCanvasWidth();

    int getDensity();

    void drawLayer(Bitmap backBuffer, Frame backBufferHasher);

    void setPainter(Callback animationHelper);

    int getScale();

    int measureLayer(Bitmap backBuffer, Frame hasher);

    void invalidate();

    int getPadding();

    int[] getColors();
}
