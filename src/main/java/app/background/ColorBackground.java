/*
 * Fills a background with one solid color, where color 0 means no color. With color 0, a repeat_bg
 * drawable is drawn outside preview, and in preview the canvas gets a drawColor call with color 0
 * and OVERLAY mode. createDrawable follows the same rule and returns either repeat_bg or a
 * ColorDrawable.
 */
package app.background;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elrirel.R;

public class ColorBackground implements Background {

    public Paint paint;
    public int color = 0;
    public Context context;

    public ColorBackground(Context context, int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        this.color = color;
        paint.setColor(color);
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas, boolean isPreviewor) {
        // The decision uses the color field set in the constructor, not the paint.
        if (color == 0) {
            if (!isPreviewor) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.repeat_bg);
                if (drawable != null) {
                    int w = canvas.getWidth();
                    int h = canvas.getWidth();
                    // The bounds cover the full canvas width and height, so the drawable fills it.
                    drawable.setBounds(new Rect(0, 0, canvas.getWidth(), canvas.getHeight()));
                    drawable.draw(canvas);
                }
            } else {
                canvas.drawColor(0, PorterDuff.Mode.OVERLAY);
            }
        } else canvas.drawColor(color);
    }

    @Override
    public Drawable createDrawable(int width, int height) {
        // Color 0 gives the resource drawable instead of a ColorDrawable.
        if (color == 0) return context.getResources().getDrawable(R.drawable.repeat_bg);
        return new ColorDrawable(color);
    }
}
