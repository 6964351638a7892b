/*
 * Draws a horizontal strip of frame thumbnails. setmFrames sizes the cells and calls relayout,
 * which samples evenly spaced frames into a FrameGrid, resets the per-slot bitmaps, moves the
 * render listener to the new frames and scales thumbnails in the background. That pass and
 * FrameCallback deliver bitmaps through main-thread posts that first check their grid is still
 * current, so the grid reference works as a generation token.
 */
package com.quadetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.View;

import androidx.annotation.NonNull;

import com.elrirel.R;
import com.elrirel.utils.LogUtil;
import com.elrirel.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import model.Frame;
import app.gif.frame.RenderListener;
import tasks.MainThreadPoster;

public class FrameLineView extends View {

    public final String TAG = "FrameLineView";
    public int frameWidth;
    public int frameHeight;
    public int viewWidth;

    public List<Frame> frames = new ArrayList<>();
    public LongSparseArray<Bitmap> bitmaps = null;
    /**
     * Volatile because the background pass in relayout reads it to detect that a newer layout has
     * replaced its grid.
     */
    public volatile FrameGrid grid;
    public RenderListener frameListener = new FrameCallback(this);

    /**
     * Snapshot of one layout: the frame list, the frame position shown in each slot, and the cell
     * size used for scaling.
     */
    public static final class FrameGrid {
        public final List<Frame> frames;
        public final List<Integer> frameIndices;
        public final int frameWidth;
        public final int frameHeight;

        public FrameGrid(List<Frame> gifFrames, List<Integer> frameIndices, int frameWidth, int frameHeight) {
            this.frames = gifFrames;
            this.frameIndices = frameIndices;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
        }
    }

    public FrameLineView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameLineView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readFrameSize();
    }

    public static FrameGrid getCurrentGrid(FrameLineView view) {
        return view.grid;
    }

    public static Bitmap scaleFrameFor(FrameLineView view, FrameGrid grid, Frame frame) {
        return view.scaleFrame(grid, frame);
    }

    public static LongSparseArray<Bitmap> getBitmaps(FrameLineView view) {
        return view.bitmaps;
    }

    /**
     * Both dimensions come from the same resource, so cells start square.
     */
    public final void readFrameSize() {
        frameHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        frameWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
    }

    // Picks evenly spaced frames to fill the given width and loads their bitmaps in the background.
    public void relayout(final int viewWidthPx) {
        final List<Frame> allFrames = new ArrayList<>(frames);
        final int targetFrameWidth = Math.max(1, frameWidth);
        final int targetFrameHeight = Math.max(1, frameHeight);
        final List<Integer> integers = new ArrayList<>();
        if (!allFrames.isEmpty()) {
            // Slots needed to cover the width, at least one; width 500 and cell 100 give 5 slots,
            // and with 10 frames step 2 gives positions 0, 2, 4, 6, 8.
            final int targetCount = (int) Math.max(1, Math
                    .ceil((double) viewWidthPx / targetFrameWidth));
            // Integer division: with fewer frames than slots the step is 0 and every slot shows
            // frame 0.
            final int step = allFrames.size() / targetCount;
            for (int i = 0; i < targetCount; i++) {
                integers.add(Math.min(i * step, allFrames.size() - 1));
            }
        }
        final FrameGrid oldGrid = grid;
        final FrameGrid newGrid = new FrameGrid(allFrames, integers, targetFrameWidth,
                targetFrameHeight);
        // Slots are reset to empty before grid is published, so onDraw never pairs the new grid
        // with the old bitmaps.
        bitmaps = new LongSparseArray<>(integers.size());
        for (int l = 0; l < integers.size(); l++) {
            bitmaps.put(l,null);
        }
        grid = newGrid;
        if (oldGrid != null) {
            for (final int frameIndex : oldGrid.frameIndices) {
                oldGrid.frames.get(frameIndex).removeListener(frameListener);
            }
        }
        for (int frameIndex : integers) {
            allFrames.get(frameIndex).addListener(frameListener);
        }
        invalidate();
        if (integers.isEmpty()) {
            return;
        }
        // Scales thumbnails off the main thread, abandoning the pass once a newer relayout has
        // replaced newGrid.
        ThreadUtils.runInBackground(() -> {
            final LongSparseArray<Bitmap> newBitmaps =
                    new LongSparseArray<>(integers.size());
            for (int i = 0; i < integers.size(); i++) {
                if (newGrid != grid) {
                    return;
                }
                final Bitmap scaled = scaleFrame(newGrid, allFrames.get(integers.get(i)));
                newBitmaps.put(i, scaled);
            }
            MainThreadPoster.post("", () -> {
                if (newGrid != grid) {
                    return;
                }
                // Only empty slots are filled, so bitmaps already delivered by FrameCallback are
                // kept; keys were inserted as 0 to n-1, so valueAt(l) is slot l.
                for (int l = 0; l < newBitmaps.size(); l++) {
                    Bitmap bmp = bitmaps.get(l);
                    if (bmp == null) {
                        bitmaps.put(l, newBitmaps.valueAt(l));
                    }
                }
                invalidate();
            }, 0L);
        });
    }

    /**
     * Returns null when the frame has no bitmap; if scaling throws, the error is logged and the
     * unscaled bitmap is returned.
     */
    public final Bitmap scaleFrame(FrameGrid grid, Frame frame) {
        Bitmap bitmap = frame.getBitmap(true);
        if (bitmap == null) {
            return null;
        }
        try {
            return Bitmap.createScaledBitmap(bitmap, grid.frameWidth, grid.frameHeight, false);
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, e);
            return bitmap;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        try {
            final FrameGrid grid = this.grid;
            if (grid != null) {
                canvas.save();
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    if (bitmap == null || bitmap.isRecycled()) {
                        continue;
                    }
                    // Slot i is drawn at x = i times the cell width, so slot 3 of 100-pixel cells
                    // starts at x 300.
                    canvas.drawBitmap(bitmap, (float) i * grid.frameWidth, 0, null);
                }
            }
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, e);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width follows the parent's spec and padding only; height is the cell height plus
        // vertical padding.
        int w = resolveSizeAndState(getPaddingLeft() + getPaddingRight() +
                getSuggestedMinimumWidth(), widthMeasureSpec, 1);

        int h = resolveSizeAndState(getPaddingBottom() + getPaddingTop() +
                frameHeight, heightMeasureSpec, 1);

        setMeasuredDimension(w, h);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // No relayout happens here; setmFrames reads this width.
        viewWidth = w;
    }

    public void setmFrames(List<Frame> frames) {
        this.frames = frames;
        // Cell width is reset, then widened when the frames would not fill the view: width 1000,
        // cell 100 and 4 frames give 250, so 4 slots cover it; frameHeight stays unchanged.
        frameWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height);
        if ((float) viewWidth / frameWidth > frames.size() && frames.size() > 0) {
            frameWidth = (int) Math.ceil(viewWidth / (float) frames.size());
        }
        relayout(viewWidth);
    }
}
