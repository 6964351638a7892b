/*
 * Draws a square preview of the eraser brush: a circle of radius scale times density, in the
 * chosen colour and alpha, centred in the view. Outside that circle everything is darkened. A wide
 * stroked square shades the area outside the circle's bounding square. A ring drawn into a layer
 * limited to that square shades the square's corners outside the circle. The setters store a value
 * and redraw.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

public class ShowEraserSizeView extends View {
    /**
     * scale multiplies density to give the brush radius in pixels; setEraserScale stores it with
     * its fraction dropped.
     */
    public float scale=3;
    public int color=Color.WHITE;
    public int alpha=255;
    public int density=2;
    public int viewSize;
    public ShowEraserSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density=DeviceUtils.toPixels(density,getContext());
        invalidate();
    }

    public void setEraserAlpha(int alpha){
            this.alpha=alpha;
            invalidate();
    }
    public void setEraserColor(int color){
        this.color=color;
        invalidate();
    }

    public void setEraserScale(float scale){
        this.scale=(int)scale;
        invalidate();
    }

    /**
     * Example with viewSize 100, scale 3 and density 4: the radius is 12 and borderWidth is 38.
     * The stroke is centred on an inset of 19, so it covers 0..38 and 62..100, leaving the 24px
     * square around the circle uncovered.
     */
    @Override
    public void onDraw(Canvas canvas) {
        final Paint paint=new Paint();
        paint.setColor(getResources().getColor(R.color.trans_black_25));
        paint.setStyle(Paint.Style.STROKE);
        float borderWidth=viewSize/2f-scale*density;
        paint.setStrokeWidth(borderWidth);
        float offset=borderWidth/2;
        canvas.drawRoundRect(new RectF(offset,offset,viewSize-offset,viewSize-offset),
                0,0,paint);
        // A ring of width (√2−1)r starting at radius r reaches √2·r, the distance to the square's
        // corners, so together with the layer bounds it fills exactly the corners outside the
        // circle.
        float holeWidth=(float)((Math.sqrt(2)-1)*scale*density);
        paint.setStrokeWidth(holeWidth);
        paint.setColor(getResources().getColor(R.color.trans_black_50));
        int save = canvas.saveLayer(
                new RectF(viewSize/2f-density*scale,viewSize/2f-density*scale,
                        viewSize/2f+density*scale,viewSize/2f+scale*density)
                , paint, Canvas.ALL_SAVE_FLAG);
        offset=scale*density+holeWidth/2;
        canvas.drawOval(new RectF(viewSize/2f-offset,viewSize/2f-offset,
                        viewSize/2f+offset,viewSize/2f+offset)
                , paint);
        canvas.restoreToCount(save);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawOval(new RectF(viewSize/2f-density*scale,viewSize/2f-density*scale,
                        viewSize/2f+density*scale,viewSize/2f+scale*density)
                , paint);
        super.onDraw(canvas);
    }

    /**
     * @param w Current width of this view.
     * @param h Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only the width is kept, and onDraw uses it for both axes.
        viewSize=w;
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
