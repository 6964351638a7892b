/*
 * The adjustments run only when the data is not in its initial state. GPUImage chains brightness,
 * contrast, saturation and white balance as a filter group. If that throws, colorMatrix rebuilds
 * the same steps as one ColorMatrix applied while drawing. Either way the result is drawn into a
 * fresh bitmap with the data's alpha, so alpha applies even when nothing else changes.
 */
package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.elrirel.data.compositor_entity.ForegroundGPUData;
import com.elrirel.utils.AppLog;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Applies a foreground's colour adjustments (brightness, contrast, saturation, white balance,
 * alpha) to a bitmap and returns a new bitmap. The adjustments run through GPUImage; where the
 * device gives no GL context they run through the same arithmetic on the CPU.
 */
public final class GpuFilter {
    private static final String TAG = "GpuFilter";

    private GpuFilter() {
    }

    public static Bitmap apply(Context context, ForegroundGPUData data, Bitmap src) {
        // Missing input passes through unchanged, returning src itself rather than a copy.
        if (src == null || data == null) {
            return src;
        }
        Bitmap adjusted = null;
        // In the initial state GPUImage is skipped entirely and only alpha is applied below.
        if (!data.isInitialstate()) {
            try {
                List<GPUImageFilter> filters = new ArrayList<>();
                filters.add(new GPUImageBrightnessFilter(data.getLightCount()));
                filters.add(new GPUImageContrastFilter(data.getContrastCount()));
                filters.add(new GPUImageSaturationFilter(data.getSaturationCount()));
                // The second argument is the tint, kept at zero.
                filters.add(new GPUImageWhiteBalanceFilter(data.getWhiteBalanceCount(), 0f));
                GPUImage gpuImage = new GPUImage(context);
                gpuImage.setFilter(new GPUImageFilterGroup(filters));
                adjusted = gpuImage.getBitmapWithFilterApplied(src);
            } catch (Throwable e) {
                AppLog.error(TAG, "GPUImage unavailable, adjusting on the CPU: %s", e);
                adjusted = null;
            }
        }
        // A new ARGB_8888 bitmap of the source's size is always returned, even when nothing
        // changed.
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Paint alpha takes 0..255, so getAlphaCount is used on that scale.
        paint.setAlpha(data.getAlphaCount());
        // The colour filter is set only when GPUImage failed; a GPU result is already adjusted and
        // is drawn with alpha alone.
        if (adjusted == null && !data.isInitialstate()) {
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix(data)));
        }
        new Canvas(out).drawBitmap(adjusted != null ? adjusted : src, 0, 0, paint);
        return out;
    }

    /** The adjustments as one colour matrix, in the order GPUImage applies them. */
    static ColorMatrix colorMatrix(ForegroundGPUData data) {
        // Each postConcat applies its matrix after those already in m, so brightness comes first.
        ColorMatrix m = new ColorMatrix();
        // Brightness adds a fixed offset to each channel on the 0..255 scale; for example 0.1 adds
        // 25.5.
        float b = data.getLightCount() * 255f;
        m.postConcat(new ColorMatrix(new float[]{
                1, 0, 0, 0, b,
                0, 1, 0, 0, b,
                0, 0, 1, 0, b,
                0, 0, 0, 1, 0}));
        float c = data.getContrastCount();
        // Contrast pivots around mid-grey: a channel becomes c*x + (1-c)*127.5. With c = 1.5, 200
        // becomes 236.25, while 127.5 stays put.
        float t = (1f - c) * 127.5f;
        m.postConcat(new ColorMatrix(new float[]{
                c, 0, 0, 0, t,
                0, c, 0, 0, t,
                0, 0, c, 0, t,
                0, 0, 0, 1, 0}));
        ColorMatrix saturation = new ColorMatrix();
        // A saturation of 1 leaves colours as they are, and 0 turns them grey.
        saturation.setSaturation(data.getSaturationCount());
        m.postConcat(saturation);
        // GPUImage's white balance: below 5000 K cooler, above warmer, with these slopes.
        float temperature = data.getWhiteBalanceCount() - 5000f;
        // At 4000 K, temperature is -1000 and k is -0.4, so red is scaled by 0.6 and blue by 1.4.
        // At 6000 K, k is 0.06, giving red 1.06 and blue 0.94.
        float k = temperature < 0 ? 0.0004f * temperature : 0.00006f * temperature;
        m.postConcat(new ColorMatrix(new float[]{
                1 + k, 0, 0, 0, 0,
                0, 1, 0, 0, 0,
                0, 0, 1 - k, 0, 0,
                0, 0, 0, 1, 0}));
        return m;
    }
}
