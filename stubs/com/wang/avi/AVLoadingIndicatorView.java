// Stand-in for the AVLoadingIndicatorView widget library (com.wang.avi), which no registry serves:
// a plain progress spinner with the library's show()/hide().
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A loading indicator. */
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Shows at once with no animation, unlike the library, which fades the indicator in.
     */
    public void smoothToShow() {
        show();
    }

    public void smoothToHide() {
        hide();
    }
}
