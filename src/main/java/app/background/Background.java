/*
 * Defines the two ways a background is used: drawn onto a canvas, or turned into a drawable.
 */
package app.background;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface Background {

    void draw(Canvas canvas,boolean isPreview);
    Drawable createDrawable(int width, int height);
}
