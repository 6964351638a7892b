/*
 * Finishes one thumbnail load for ThumbRangeView. On failure or cancellation it returns the
 * frame's pooled bitmap; otherwise it marks the frame loaded and caches the bitmap.
 */
package layout.ae.ui.layer;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.ThreadUtils;

import app.editor.BlockingHandler;

import app.lorrelin.BitmapPool;
import app.lorrelin.GifFrameCache;

public class ThumbLoadCallback implements BlockingHandler.ResultCallback {
    public final ThumbRangeView view;
    public final ThumbRangeView.ThumbFrame frame;
    public final String cacheKey;

    public ThumbLoadCallback(ThumbRangeView view, ThumbRangeView.ThumbFrame frame, String cacheKey) {
        this.view = view;
        this.frame = frame;
        this.cacheKey = cacheKey;
    }

    @Override
    public void onError(final Exception e) {
        BitmapPool.addToPool(this.frame.bitmap);
        AppLog.errorWithThrowable(ThumbRangeView.TAG, e);
    }

    @Override
    public void onSuccess(final Object o) {
        // A load cancelled by a strip rebuild hands its bitmap back to the pool instead of caching
        // it for a slot that was cleared.
        if (this.frame.loadTask.isCancelled()) {
            BitmapPool.addToPool(this.frame.bitmap);
        } else {
            this.frame.loaded = true;
            GifFrameCache.getInstance().getMemoryCache().put(cacheKey, this.frame.bitmap);
        }
        // The view is redrawn on the main thread whether or not the load was cancelled, while
        // onError does not redraw.
        ThreadUtils.runOnMain(() -> view.invalidate());
    }
}
