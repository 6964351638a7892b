/*
 * Both constructors end in the two-argument one, which marks the layout clickable, so it takes
 * taps even with no listener set.
 */
package layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** FrameLayout that takes taps itself (a button made of a layout). */
public class ClickableFrameLayout extends FrameLayout {
    public ClickableFrameLayout(Context context) {
        this(context, null);
    }

    public ClickableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
