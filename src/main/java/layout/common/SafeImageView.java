/*
 * Wraps AppCompatImageView's onDraw. A RuntimeException whose message mentions a recycled bitmap
 * is logged and that frame is skipped; any other exception is rethrown unchanged. The three
 * constructors only forward to the parent.
 */
package layout.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.elrirel.utils.AppLog;

/**
 * ImageView that survives drawing a bitmap that was recycled meanwhile (frames are recycled by
 * their caches while a view may still show them): that draw is skipped instead of crashing.
 */
public class SafeImageView extends AppCompatImageView {
    public SafeImageView(Context context) {
        super(context);
    }

    public SafeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (RuntimeException e) {
            // A null message can't be matched, so it counts as a different error and is rethrown.
            if (e.getMessage() == null || !e.getMessage().contains("recycled bitmap")) {
                throw e;
            }
            AppLog.error("SafeImageView", "skipped drawing a recycled bitmap");
        }
    }
}
