/*
 * Draws a filled circle, centred in the view, whose colour is a vertical linear gradient; the
 * radius is half the view's shorter side. onSizeChanged sets width, height and radius, which
 * drawing depends on, and a thin outline ring is added while the view is selected. Colours and
 * stops are kept as parallel arrays, and updatePositions rebuilds evenly spaced stops for the
 * current colours.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

public class MyGradientButton extends View {

    /**
     * Eight packed ARGB colours, one for each stop in positions; LinearGradient needs both arrays
     * to stay the same length.
     */
    public int[] colors = new int[]{
            -65536, -744352, -256, -10040064, -7876870, -16776961, -7262994, -65536
    };

    public float[] positions = new float[]{
            0.0f, 0.1f, 0.25f, 0.4f, 0.55f, 0.7f, 0.85f, 1.0f
    };
    public float radius;
    public int width;
    public int height;

    public MyGradientButton(Context context) {
        super(context);
        this.invalidate();
    }

    public MyGradientButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.invalidate();
    }

    public final void drawButton(Canvas canvas) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The gradient spans exactly the circle's vertical diameter, so MIRROR only affects pixels
        // outside it. The fill is inset 2dp from the radius.
        Shader shader = new LinearGradient(0, (float) height / 2 - radius, 0, (float) height / 2 + radius, colors, positions, Shader.TileMode.MIRROR);
        paint.setShader(shader);
        canvas.drawCircle(width / 2f, height / 2f, radius - DeviceUtils.dp2px(2,getContext()), paint);

        // The selected ring is a 1.5dp stroke centred 1dp inside the radius, covering about
        // radius-1.75dp to radius-0.25dp, just outside the fill.
        if (isSelected()) {
            paint=new Paint();
            paint.setAntiAlias(true);
            paint.setColor(getContext().getResources().getColor(R.color.colorPrimarySelected));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DeviceUtils.dp2pxFloat(1.5f,getContext()));
            canvas.drawCircle(width / 2f, height / 2f, radius - DeviceUtils.dp2px(1,getContext()), paint);
        }
    }

    /**
     * Positions are not changed here, so call updatePositions or setmColorPosition with a matching
     * length before the next draw.
     */
    public void setColorArray(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawButton(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Half the shorter side, e.g. 100x60 gives a radius of 30.
        radius = w > h ? h / 2f : w / 2f;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColor(int color) {
        // Two equal colours produce a solid fill, with positions rebuilt as [0, 1].
        this.colors = new int[]{color, color};
        this.updatePositions();
    }

    public void updatePositions() {
        this.positions = new float[colors.length];
        for (int i = 0; i < colors.length; i++) {
            // Stop i is i/(n-1), e.g. five colours give 0, 0.25, 0.5, 0.75, 1. This needs at least
            // two colours.
            positions[i] = 1f / (colors.length - 1) * i;
        }
        this.invalidate();
    }

    public void setmColorPosition(float[] positions) {
        this.positions = positions;
    }
}
