// Stand-in for the CircleProgressBar widget library (com.dinuscxj.progressbar), which no registry
// serves: a plain determinate progress bar (0..max) in place of the library's circular drawing.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A determinate progress indicator. */
public class CircleProgressBar extends ProgressBar {
    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * The library's own XML attributes (colours, stroke, style) are ignored here; only
     * ProgressBar's are read, while the library applies them.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setMax(100);
    }
}
