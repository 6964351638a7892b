/*
 * Draws a translucent disc with a white outline at the centre of the view as a live preview of a
 * brush size; setRadius stores the radius and repaints at once.
 */
package layout.maker.calverel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** Shows the brush size: a circle of the given radius in the middle of the view. */
public class MyCircleView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;

    public MyCircleView(Context context) {
        super(context);
        fill.setColor(Color.argb(80, 255, 255, 255));
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2);
        ring.setColor(Color.WHITE);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The disc is filled first and the ring is stroked over it, so the outline stays visible
        // on any background.
        canvas.drawCircle(cx, cy, radius, fill);
        canvas.drawCircle(cx, cy, radius, ring);
    }
}
