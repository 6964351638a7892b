/*
 * Receives rendered frame bitmaps for a FrameLineView, finds the slot of the view's current grid
 * that shows the frame, scales the bitmap to that grid's cell size, and posts the store and a
 * redraw to the main thread; the other listener events are ignored.
 */
package com.quadetra.view;

import android.graphics.Bitmap;

import java.util.List;

import model.Frame;
import model.FrameAction;
import app.gif.frame.RenderListener;
import tasks.MainThreadPoster;

public class FrameCallback implements RenderListener {
    private final FrameLineView view;

    public FrameCallback(FrameLineView view) {
        this.view = view;
    }

    @Override
    public void onContentChanged(Frame frame) {

    }

    @Override
    public void onBitmapRendered(final Bitmap loadedBitmap, final Frame frame) {
        final FrameLineView.FrameGrid grid = FrameLineView.getCurrentGrid(view);
        if (grid == null) {
            return;
        }
        final int pos = grid.frames.indexOf(frame);
        // Turns the frame's list position into its slot; when positions repeat, only the first
        // matching slot is updated.
        final int index = grid.frameIndices.indexOf(pos);
        if (index >= 0) {
            final Bitmap scaled = loadedBitmap == null ? null : Bitmap.createScaledBitmap(loadedBitmap, grid.frameWidth, grid.frameHeight, false);
            if (scaled != null) {
                MainThreadPoster.post("", () -> {
                    // Slot indexes belong to the grid captured earlier, so a result for a replaced
                    // grid is dropped.
                    if (grid != FrameLineView.getCurrentGrid(view)) {
                        return;
                    }
                    FrameLineView.getBitmaps(view).put(index, scaled);
                    view.invalidate();
                },0L);
            }
        }
    }

    @Override
    public void onEffectsChanged(List<FrameAction> actions, Frame frame) {

    }

    @Override
    public void onRotationChanged(int progress, int total) {

    }
}
