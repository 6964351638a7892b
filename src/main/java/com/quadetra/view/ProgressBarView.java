/*
 * Draws two bars in the same strip: a selection band whose edges follow the seek-bar thumbs, and a
 * progress band painted over it. Seek callbacks pass a thumb index and a 0..100 value, which
 * updateSelection maps onto the measured width; each selection change also resets progress to
 * empty through updateProgress.
 */
package com.quadetra.view;

import listener.Content;
import listener.DialogUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.elrirel.R;

/**
 * ProgressBarView: custom progress and "selected area" progressBar<br/>
 */
public class ProgressBarView extends View implements Content, DialogUtils {
    public final Paint selectedPaint = new Paint();
    public final Paint progressPaint = new Paint();
    public Rect selectedRect;
    public int viewWidth;
    public int lineHeight;

    public Rect progressRect;

    public ProgressBarView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public final void drawSelected(@NonNull Canvas canvas) {
        if (selectedRect != null) {
            canvas.drawRect(selectedRect, selectedPaint);
        }
    }

    public final void drawProgress(@NonNull Canvas canvas) {
        if (progressRect != null) {
            canvas.drawRect(progressRect, progressPaint);
        }
    }

    /**
     * Colors and line height come from resources; lineHeight sets both the default band height and
     * the minimum measured height.
     */
    public final void initPaints() {
        int progressColor = ContextCompat.getColor(getContext(), R.color.orangered);
        int selectedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);

        lineHeight = getContext().getResources().getDimensionPixelOffset(R.dimen.progress_video_line_height);

        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(selectedColor);

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
    }

    /**
     * The first call creates a full-width rect; after that thumb 0 moves its left edge and any
     * other thumb its right edge. Example: viewWidth 1000 and value 25 put the edge at x = 250.
     * Before onMeasure viewWidth is 0, so every edge lands at 0.
     */
    public final void updateSelection(int selectedThumb, double value) {
        if (selectedRect == null) {
            selectedRect = new Rect(0, 0, viewWidth, lineHeight);
        }

        int thumbX = (int) (value * viewWidth / 100);

        if (selectedThumb == 0) {
            selectedRect = new Rect(thumbX, selectedRect.top, selectedRect.right, selectedRect.bottom);
        } else {
            selectedRect = new Rect(selectedRect.left, selectedRect.top, thumbX, selectedRect.bottom);
        }

        // Progress shrinks to zero width after each selection change.
        updateProgress(0, 0, 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Selection is painted first so progress appears on top.
        drawSelected(canvas);
        drawProgress(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int minW = getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth();
        viewWidth = View.resolveSizeAndState(minW, widthMeasureSpec, 1);

        // Height covers padding plus lineHeight.
        int minH = getPaddingBottom() + getPaddingTop() + lineHeight;
        int viewHeight = View.resolveSizeAndState(minH, heightMeasureSpec, 1);

        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onCreate(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        // This callback and each seek callback below route to updateSelection, so start, move and
        // stop update the band in the same way.
        updateSelection(selectedThumb, value);
    }

    @Override
    public void onSeekStart(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        updateSelection(selectedThumb, value);
    }

    @Override
    public void onSeek(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        updateSelection(selectedThumb, value);
    }

    @Override
    public void updateProgress(int leftProgressValue, int rightProgressValue, float videoProgressPixel) {
        // videoProgressPixel is read as a percentage of width, and the band runs from the
        // selection's left edge to that x; for example 40 on width 1000 ends at 400. selectedRect
        // must already exist, which updateSelection ensures.
        if (videoProgressPixel == 0) {
            progressRect = new Rect(0, selectedRect.top, 0, selectedRect.bottom);
        } else {
            int pX = (int) (viewWidth * videoProgressPixel / 100);
            progressRect = new Rect(selectedRect.left, selectedRect.top, pX, selectedRect.bottom);
        }

        invalidate();
    }

    @Override
    public void onSeekStop(FrameRangeSeekBarView rangeSeekBarView, int selectedThumb, double value) {
        updateSelection(selectedThumb, value);
    }


}
