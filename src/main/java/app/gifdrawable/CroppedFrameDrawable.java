/*
 * Draws an animated source frame by frame after cropping each frame with relative crop points.
 * Timing comes from the given source, and a copy of it is used for decoding. drawFrame maps the
 * playback time to a frame, decodes that frame into a pooled bitmap, scales the points to pixels,
 * and crops through CropRectCalculator. It then draws the result into bounds derived once from
 * cropRect and returns the pooled bitmaps.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;

import com.cropper.CropRectCalculator;
import com.elrirel.gifmaker.MyDrawableResourceType;
import com.elrirel.utils.Md5Utils;

/**
 * 按裁剪点对每一帧进行裁剪后绘制
 */
public class CroppedFrameDrawable extends BaseFrameDrawable {


    public float[] cropPoints;
    public RectF cropRect;
    public pl.droidsonroids.gif.FrameDecoder source;
    public String cacheKey;
    public int cropMode;
    public boolean keepAspect;
    public int outputWidth, outputHeight;
    public boolean flipHorizontal, flipVertical;

    /**
     * 按相对裁剪点对每一帧进行裁剪
     */
    public CroppedFrameDrawable(String cacheKey, pl.droidsonroids.gif.FrameDecoder frameSource
            ,  float[] cropPoints,
             int cropMode, boolean keepAspect,int outputWidth, int outputHeight , boolean flipHorizontal, boolean flipVertical
    ) throws Exception {

        // The given source is used for timing, and its copy() result for drawing.
        this.cacheKey = TextUtils.isEmpty(cacheKey) ? Md5Utils.randomMd5Token() : cacheKey;
        this.source = frameSource == null ? null : frameSource.copy();
        this.cropPoints = cropPoints;
        this.cropMode = cropMode;
        this.keepAspect = keepAspect;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;

        looping = true;
        resourceType = MyDrawableResourceType.AnimatedImage;
        // The unit rectangle makes the bounds cover the whole work bitmap. For a 400x300 work
        // bitmap this gives 0,0,400,300.
        cropRect = new RectF(0, 0, 1, 1);

        loopCount = 0;

        initFrames(frameSource);
    }



    @Override
    public void drawFrame(int frame, float totalDuration, Bitmap workBitmap, Canvas canvas) {


        // The playback time is truncated to whole milliseconds. A negative index means nothing is
        // drawn.
        int index = findFrameIndex((int) totalDuration);
        if (index < 0) {  //尚未开始，或已播完且不循环
            return;
        }

        int saveCount = canvas.save();

        // Bounds are computed only once, from the first work bitmap's size. Later calls reuse them
        // even if the work bitmap size changes.
        if (cropRect != null && bounds == null) {
            bounds = new Rect();
            int w = workBitmap.getWidth();
            int h = workBitmap.getHeight();
            bounds.left = (int) (cropRect.left * w);
            bounds.right = (int) (cropRect.right * w);

            bounds.top = (int) (cropRect.top * h);
            bounds.bottom = (int) (cropRect.bottom * h);
        }

        int bitmapWidth = source.getWidth();
        int bitmapHeight = source.getHeight();
        Bitmap bitmap = BitmapPool.obtainArgb8888(bitmapWidth, bitmapHeight);
        source.seekToFrame(bitmap, index);
        //相对裁剪点换算为像素坐标，偶数位为 x，奇数位为 y
        float[] points = new float[cropPoints.length];
        // Even indices scale by width and odd indices by height. For example, 0.5 and 0.25 on a
        // 200x100 frame become 100 and 25.
        for (int i = 0; i < cropPoints.length; i++) {
            if (i % 2 ==0) {
                points[i] = cropPoints[i] * bitmapWidth;
            } else {
                points[i] = cropPoints[i] * bitmapHeight;
            }
        }
        Bitmap image = bitmap;
        CropRectCalculator.CropResult cropResult= CropRectCalculator.cropBitmap(image, points,
                cropMode,  keepAspect,  outputWidth, outputHeight  , flipHorizontal, flipVertical);

       // If the cropper returns nothing, the uncropped frame is drawn instead.
       Bitmap cropped =  cropResult != null && cropResult.bitmap != null ? cropResult.bitmap : image;


        Paint paint = new Paint();
        if (CacheDirs.isTestMode()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

        }

       // A null source rectangle draws the whole cropped bitmap, scaled into bounds.
       canvas.drawBitmap(cropped, null, bounds, paint);


        canvas.restoreToCount(saveCount);
        BitmapPool.addToPool(bitmap);
        // The cropped bitmap is returned to the pool only when it exists and has not been
        // recycled.
        if (cropResult != null && cropResult.bitmap != null && !cropResult.bitmap.isRecycled()) {
            BitmapPool.addToPool(cropResult.bitmap);
        }
    }
}
