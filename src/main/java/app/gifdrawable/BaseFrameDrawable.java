/*
 * Abstract base that adds drawing state to FrameTimings: canvas and frame-image matrices, loop
 * count, resource type and start time. Subclasses implement drawFrame, treating its totalDuration
 * argument as the playback time in milliseconds.
 */
package app.gifdrawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.elrirel.gifmaker.MyDrawableResourceType;

/**
 * 可按时间绘制帧的基类
 */
abstract public class BaseFrameDrawable extends FrameTimings {


    public Matrix matrix;  //绘制时画布使用的矩阵
    public Matrix transform;  //绘制前对帧图片的变换

    public int loopCount;
    public MyDrawableResourceType resourceType;
    public String sourceType;  //资源类型说明
    public java.util.ArrayList<Integer> type = new java.util.ArrayList<>();
    public int gifDuration;
    public int startTime;  //开始出现的时间

    public abstract void drawFrame(int frame, float totalDuration, Bitmap workBitmap, Canvas canvas) ;


}
