/*
 * Shows a strip of thumbnails cut from an animated FrameDecoder, with a red play indicator at the
 * current time. setDrawable must be called before thumbnails load, because it supplies both the
 * frames and totalDuration. Thumbnails are rendered on a worker thread into bitmaps that the base
 * class passes in. setCurrentTime moves the indicator and redraws.
 */
package layout.matte;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;

import layout.ae.ui.layer.ThumbRangeView;

import app.lorrelin.BitmapPool;
import app.editor.BlockingHandler;
import pl.droidsonroids.gif.FrameDecoder;

public class VideoThumbView extends ThumbRangeView {
    /**
     * Assigned by setDrawable and read by loadThumb and getTotalFrames.
     */
    public FrameDecoder drawable;
    public String cacheKey;
    public double currentTime;
    public double totalDuration;

    /**
     * This constructor skips the indicator width and red color that the attribute constructor
     * sets.
     */
    public VideoThumbView(Context context) {
        super(context);
    }

    public VideoThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setPlayIndicatorStrokeWidth(4 * DeviceUtils.getDensity());
        setPlayIndicatorColor(Color.RED);
    }

    @Override
    public void loadThumb(final long frameTime, final Bitmap source, final CancelFlag cancelFlag, final BlockingHandler.ResultCallback callback) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (!cancelFlag.isCancelled()) {
                    Bitmap result = source;
                    int len = Math.max(result.getWidth(), result.getHeight());
                    MySize fit = BitmapUtils.fitInside(new MySize(drawable.getWidth(), drawable.getHeight())
                            , len, len);
                    // 尺寸不一致时先解码到临时位图，再绘制到源位图
                    if (fit.width != result.getWidth() || fit.height != result.getHeight()) {
                        result = BitmapPool.obtainArgb8888(fit.width, fit.height);
                    }
                    drawable.renderFrameAt(frameTime, result);
                    if (result != source) {
                        BitmapUtils.drawSource(result,null,source,null);
                        BitmapPool.addToPool(result);
                    }
                    if (callback != null) {
                        // The callback always receives source, never the temporary bitmap.
                        callback.onSuccess(source);
                    }
                }
            }
        });
    }

    @Override
    public String getCacheKey() {
        // The random key is made once, so it stays the same for this view but differs between
        // instances.
        if (cacheKey == null) {
            cacheKey = Md5Utils.randomMd5();
        }
        return cacheKey;
    }

    @Override
    public double getCurrentTime() {
        return currentTime;
    }

    @Override
    public long getIndicatorBottom() {
        // Example: a height of 100 with padding 10 above and 10 below gives an indicator from 10
        // to 80.
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    @Override
    public long getIndicatorTop() {
        return getPaddingTop();
    }

    @Override
    public double getStartTime() {
        return 0;
    }

    @Override
    public int getThumbBottom() {
        // thumbMargin, from the base class, insets the thumbnails equally at the top and bottom.
        return getHeight() - thumbMargin;
    }

    @Override
    public int getThumbTop() {
        return thumbMargin;
    }

    @Override
    public double getTotalDuration() {
        return totalDuration;
    }

    @Override
    public long getTotalFrames() {
        // Returns 0 until setDrawable has been called.
        if (drawable != null) {
            return drawable.getNumberOfFrames();
        }
        return 0;
    }

    public void setCurrentTime(double time) {
        // An unchanged time skips the redraw. Times past totalDuration are clamped, but negative
        // times are kept.
        if (this.currentTime != time) {
            currentTime = time;
            if (this.currentTime > totalDuration) {
                this.currentTime = totalDuration;
            }
            invalidate();
        }
    }

    public void setDrawable(FrameDecoder drawable) {
        this.drawable = drawable;
        // The duration is read once here, so the clamp in setCurrentTime uses the length of the
        // current drawable.
        totalDuration = drawable.getDuration();
        invalidate();
    }
}
