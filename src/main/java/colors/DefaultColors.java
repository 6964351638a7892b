/*
 * Constants only: fillColor is the same value as label_color (white), and strokeColor the same as
 * text_color (black).
 */
package colors;

import android.graphics.Color;

/**
 * The default colours of a new text layer: white fill, black stroke.
 */
public class DefaultColors {
    public static final int label_color = Color.WHITE;
    public static final int text_color = Color.BLACK;
    public static final int fillColor = label_color;
    public static final int strokeColor = text_color;
}
