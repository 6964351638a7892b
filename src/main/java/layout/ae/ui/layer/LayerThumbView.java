package layout.ae.ui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.layer.Layer;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.Md5Utils;

import app.editor.BlockingHandler;

/**
 * Layer所对应的时间轴
 */
public class LayerThumbView extends ThumbRangeView {
    public static final String TAG2 = LayerThumbView.class.getSimpleName();
    public Layer layer;
    public String cacheKey;
    public LottieComposition.FrameListener frameListener;
    /**
     * 当前frame
     */
    public long currentFrame;

    public LayerThumbView(Context context) {
        super(context);
        // A random key per view instance keeps this view's cached thumbnails apart from those of
        // any other view. It also means entries cached by an earlier instance are never reused.
        cacheKey = Md5Utils.randomMd5();
        frameListener = new FrameListener(this);
        init(context);
    }

    public LayerThumbView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        cacheKey = Md5Utils.randomMd5();
        frameListener = new FrameListener(this);
        init(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
    }

    @Override
    public void loadThumb(long frame, Bitmap bitmap, CancelFlag task, BlockingHandler.ResultCallback callback) {
        // No thumbnail is requested when layer.composition.drawable is null, so that frame's pooled bitmap stays
        // unloaded and is never drawn.
        if (layer.composition.drawable != null) {
            try {
                layer.composition.drawable.renderLayer(bitmap,
                        layer,
                        layer.getRemappedTime(frame) + layer.getStartFrame(), true,
                        task, callback);
            } catch (Exception e) {
                // A failure here is only logged. The callback is not called, so the frame stays
                // unloaded.
                AppLog.errorWithThrowable(TAG2, e);
            }
        }
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    public double getCurrentTime() {
        long frame = currentFrame;
        // The current frame is scaled by layer.composition.getFrameDuration() before getRemappedTime maps it to the time that timeToX
        // positions against.
        long time = frame * layer.composition.getFrameDuration();
        return layer.getRemappedTime(time);
    }

    @Override
    public double getStartTime() {
        return layer.getStartTime();
    }

    @Override
    public double getTotalDuration() {
        return layer.getDurationTime();
    }

    @Override
    public long getTotalFrames() {
        return layer.getDurationFrames();
    }

    public void setLayer(final Layer layer) {
        // The listener is passed to removeFrameListener before addFrameListener, presumably so a
        // view that is re-bound does not register twice. The old layer, if different, is not
        // touched.
        layer.composition.removeFrameListener(frameListener);
        layer.composition.addFrameListener(frameListener);
        this.layer = layer;
        // 有数据有更新时需要重绘
        cachedWidth = 0;
        cachedHeight = 0;
        updateThumbs();
        markers.clear();
        invalidate();
    }

}
