/*
 * Draws each frame of an animated source through a matrix, so moving or scaling needs no rebuilt
 * images. One constructor takes a canvas matrix, a frame transform and pixel bounds. The other
 * takes MatrixData and a relative crop rectangle, from which drawFrame derives the bounds and
 * matrix on its first call using the work bitmap's size. drawFrame decodes the frame for the
 * playback time into a pooled bitmap, optionally transforms it, draws it, and returns it to the
 * pool.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyDrawableResourceType;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.Md5Utils;

/**
 * 通过 matrix 进行绘制，移动与缩放不需要重新制作图片
 */
public class MatrixFrameDrawable extends BaseFrameDrawable {
    public String cacheKey;
    public pl.droidsonroids.gif.FrameDecoder source;
    public RectF cropRect;
    public MatrixData matrixData;


    /**
     * 使用给定的矩阵与绘制区域构造
     *
     * @param cacheKey        缓存 key，为空时随机生成
     * @param minDelay        最小帧间隔（毫秒），不足 10 时按 10 处理
     * @param frameSource     帧数据源
     * @param loopCount       循环次数
     * @param looping         是否循环播放
     * @param matrix          绘制时画布使用的矩阵
     * @param transform       绘制前对帧图片的变换
     * @param bounds          绘制区域
     * @param name            文件名称
     */
    public MatrixFrameDrawable(String cacheKey, int minDelay, pl.droidsonroids.gif.FrameDecoder
            frameSource, int loopCount, boolean looping, Matrix matrix, Matrix transform, Rect bounds
            , String name) throws Exception {

        this.cacheKey = TextUtils.isEmpty(cacheKey) ? Md5Utils.randomMd5Token() : cacheKey;

        this.name = name;
        this.bounds = bounds;
        // Both matrices are copied, so later changes to the caller's matrices do not affect
        // drawing.
        this.matrix = new Matrix(matrix);
        this.transform = new Matrix(transform);
        this.loopCount = loopCount;
        this.source = frameSource == null ? null : frameSource.copy();
        this.looping = looping;
        resourceType = MyDrawableResourceType.AnimatedImage;

        // The minimum is raised to 10 and then truncated to a multiple of 10. So 7 becomes 10 and
        // 25 becomes 20; this rounds down, unlike roundDelay.
        minFrameDelay = minDelay;
        if (minDelay < 10) {
            //暂时用 10
            minFrameDelay = 10;
        }
        //取整
        minFrameDelay = (minFrameDelay / 10) * 10;

        // Frame timing is built from the given source, while drawing uses the source returned by
        // copy().
        initFrames(frameSource);
    }


    /**
     * 使用 MatrixData 与相对裁剪区域构造
     */
    public MatrixFrameDrawable(String cacheKey, int minDelay, pl.droidsonroids.gif.FrameDecoder
            frameSource, int loopCount, boolean looping , MatrixData matrixData
            , RectF cropRect,String name) throws Exception {

        this.cacheKey = TextUtils.isEmpty(cacheKey) ? Md5Utils.randomMd5Token() : cacheKey;

        this.name = name;
        // matrix and transform stay null here, so drawFrame builds the matrix from matrixData and
        // skips the transform step.
        this.cropRect = cropRect;
        this.matrixData = matrixData;
        this.loopCount = loopCount;
        this.source = frameSource == null ? null : frameSource.copy();
        this.looping = looping;
        resourceType = MyDrawableResourceType.AnimatedImage;

        minFrameDelay = minDelay;
        if (minDelay < 10) {
            //暂时用 10
            minFrameDelay = 10;
        }
        //取整
        minFrameDelay = (minFrameDelay / 10) * 10;

        initFrames(frameSource);
    }

    @Override
    public void drawFrame(int frame, float totalDuration , Bitmap workBitmap, Canvas canvas ) {
        System.currentTimeMillis();
        int index = findFrameIndex((int) totalDuration);
        if (index < 0) {  //尚未开始，或已播完且不循环
            return;
        }

        int saveCount = canvas.save();

        //由相对裁剪区域换算出绘制区域
        if (cropRect != null && bounds == null) {
            // Bounds are computed once, from the first work bitmap's size, and are then reused.
            bounds = new Rect();
            int w = workBitmap.getWidth();
            int h = workBitmap.getHeight();
            bounds.left = (int) (cropRect.left * w);
            bounds.right = (int) (cropRect.right * w);

            bounds.top = (int) (cropRect.top * h);
            bounds.bottom = (int) (cropRect.bottom * h);
        }

       Bitmap buttonBitmap = BitmapPool.obtainArgb8888(source.getWidth(), source.getHeight());
        source.seekToFrame(buttonBitmap, index);
        if (transform != null && !transform.isIdentity()) {
            // The frame is redrawn through transform at the size of bounds.
            Bitmap bitmap4 = BitmapUtils.transformBitmap(buttonBitmap, bounds.width(), bounds.height(), transform);
            // The decoded bitmap goes back to the pool only if a new bitmap replaced it, so one
            // bitmap is never pooled twice.
            if (buttonBitmap != bitmap4)
                BitmapPool.addToPool(buttonBitmap);
            buttonBitmap = bitmap4;
        }
        Paint paint = new Paint();
        if (CacheDirs.isTestMode()) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);

        }

        // The matrix built from matrixData for the work bitmap's size is cached for later frames.
        if (matrixData != null && matrix == null) {
            matrix = matrixData.getMatrix(new MySize(workBitmap.getWidth() , workBitmap.getHeight()));
         }

        //实际绘制
        canvas.setMatrix(matrix);

        // A null source rectangle draws the whole frame, scaled into bounds.
        canvas.drawBitmap(buttonBitmap, null, bounds, paint);


        canvas.restoreToCount(saveCount);
        BitmapPool.addToPool(buttonBitmap);
    }
}
