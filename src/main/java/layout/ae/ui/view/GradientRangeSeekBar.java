/*
 * setColorData copies the arrays and redraws, setColorArray spaces colours evenly and goes through
 * it, and onDraw fills the whole view with one gradient across its width. The height defaults to
 * 24 dp unless the parent fixes it.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** A bar that shows a gradient: its colours at their positions (0..1) along the width. */
public class GradientRangeSeekBar extends View {

    /** Told of the colours and positions the user set on the bar. */
    public interface ColorChangeListener {
        void onColorChanged(int[] colors, float[] positions);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];
    private float[] positions = new float[0];
    private ColorChangeListener changeListener;

    public GradientRangeSeekBar(Context context) {
        super(context);
    }

    public GradientRangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the colours at the given positions (same length as colors). */
    public void setColorData(int[] colors, float[] positions) {
        // Cloned so later changes to the caller's arrays don't show until the next set call.
        this.colors = colors.clone();
        this.positions = positions.clone();
        invalidate();
    }

    /** Shows the colours evenly spaced from 0 to 1. */
    public void setColorArray(int[] colors) {
        float[] even = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Four colours get 0, 1/3, 2/3 and 1; a single colour gets 0, which avoids dividing by
            // zero.
            even[i] = colors.length == 1 ? 0 : (float) i / (colors.length - 1);
        }
        setColorData(colors, even);
    }

    public void setChangeListener(ColorChangeListener listener) {
        changeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24 dp in pixels: at density 2 this is 48.
        int minHeight = (int) (24 * getResources().getDisplayMetrics().density);
        // resolveSize lets an exact height win and caps the minimum at an at-most limit.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(minHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0) {
            return;
        }
        // A single colour is drawn as a flat fill, since LinearGradient needs at least two
        // colours.
        if (colors.length == 1) {
            paint.setShader(null);
            paint.setColor(colors[0]);
        } else {
            // Built on each draw from the current width; CLAMP extends the end colours beyond the
            // first and last positions.
            paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, positions, Shader.TileMode.CLAMP));
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
