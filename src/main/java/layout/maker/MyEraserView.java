/*
 * Drawing view that lets the user paint over a background bitmap with three brush modes, and can
 * switch to a color-picker ("sucker") mode. Strokes go into two overlay bitmaps the same size as
 * the background, eraserMask and eraserLayer, which onDraw and getDrawBitmap combine with the
 * background. Each finished stroke is stored as a DrawPath with a copy of the paint and passed to
 * the TouchUpListener. setNormalizationDrawPaths rebuilds both overlays from paths stored in units
 * of the background width. While a stroke is being drawn, a square in a top corner shows the area
 * under the finger, and in sucker mode the view samples the composed image and reports colors to a
 * ColorChangeListener. setBackgroundBitmap must run before drawing, sampling or picking, because
 * it creates both overlays and their canvases.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.lorrelin.BitmapPool;
import com.elrirel.R;
import com.elrirel.data.maker_entity.DrawPath;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;

/**
 * 特点：实时画图，带放大镜。
 */
public class MyEraserView extends View {
    /**
     * Told about each finished stroke; may be null.
     */
    public TouchUpListener touchUpListener;
    public Context context;
    public Bitmap backgroundBitmap = null;
    public Bitmap magnifierBitmap = null;

    public Bitmap eraserMask = null;
    public Canvas eraserMaskCanvas = null;

    public Bitmap eraserLayer = null;
    public Canvas eraserLayerCanvas = null;
    /**
     * Square of clipSize at the origin that limits the magnifier drawing; both constructors build
     * it.
     */
    public final Path clipPath = new Path();
    public final Matrix clipMatrix = new Matrix();
    /**
     * The constructors replace this default with DeviceUtils2.toPixels(100).
     */
    public int clipSize = 100;
    /**
     * True between a stroke's events and false once it ends; onDraw shows the magnifier only while
     * it is true.
     */
    public boolean drawing = false;

    public int touchX;
    public int touchY;
    public boolean showLeft = true;

    /**
     * Builds a new bitmap on every call. It draws the source (magnifierBitmap if set, else
     * backgroundBitmap), then eraserMask over it, then eraserLayer with DST_OUT, all inside a
     * layer. The result is transparent wherever eraserLayer has alpha. onDraw instead draws
     * eraserLayer normally, so BG_PEN_NORMAL strokes show their tiled pattern on screen but become
     * cut-outs here.
     */
    public Bitmap getDrawBitmap(){
        Bitmap sourceBitmap = magnifierBitmap != null?magnifierBitmap:backgroundBitmap;
        Bitmap resultBitmap = Bitmap.createBitmap(
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas resultCanvas = new Canvas(resultBitmap);

        // 开启离屏Layer
        Paint clearPaint = new Paint();
        int layerId = resultCanvas.saveLayer(
                0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                clearPaint,
                Canvas.ALL_SAVE_FLAG
        );

        // 绘制原图
        resultCanvas.drawBitmap(sourceBitmap, 0, 0, null);

        // 绘制剪除效果
        resultCanvas.drawBitmap(eraserMask, 0, 0, null);

        // 裁剪图片
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        resultCanvas.drawBitmap(eraserLayer, 0, 0, clearPaint);
        // 重置混合模式
        clearPaint.setXfermode(null);

        // 恢复Layer
        resultCanvas.restoreToCount(layerId);

        resultCanvas.save();

        return resultBitmap;
    }

    /**
     * The first point starts the path with moveTo and later points add straight segments.
     * currentPoints' size decides which, so the list and currentPath are reset together when a
     * stroke ends.
     */
    public void addPoint(PointF point){
        currentPoints.add(point);
        if(currentPoints.size() > 1){
            currentPath.lineTo(point.x, point.y);
        }else{
            currentPath.moveTo(point.x, point.y);
        }
    }
    public Path getPath(){
        return currentPath;
    }

    /**
     * setShader changes the paint it is given, so that paint keeps the last shader set here.
     * PEN_ERASER draws on both overlays; with the DST_OUT mode from setBrushInfo, this clears the
     * stroke from both. BG_PEN_NORMAL fills the stroke on eraserLayer with a tiled bitmap.
     * PEN_NORMAL, and a null status through the else branch, draw plain color on eraserMask.
     */
    public void drawPathWithStatus(Path path, DrawStatus status, Paint drawPaint){
        //更新Path
        if(status == DrawStatus.PEN_ERASER){
            drawPaint.setShader(null);
            eraserLayerCanvas.drawPath(path, drawPaint);
            eraserMaskCanvas.drawPath(path, drawPaint);
        }else if(status == DrawStatus.BG_PEN_NORMAL){
            Bitmap checkerBitmap = BitmapFactory.decodeResource(
                    getResources(),
                    R.drawable.sticker_transparent_pixel
            );
            BitmapShader bitmapShader = new BitmapShader(checkerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
            drawPaint.setShader(bitmapShader);
            eraserLayerCanvas.drawPath(path, drawPaint);
        } else{
            drawPaint.setShader(null);
            eraserMaskCanvas.drawPath(path, drawPaint);
        }
    }

    /**
     * Replays the saved strokes in list order; order matters because an erase stroke only clears
     * what earlier strokes drew.
     */
    public void redrawAll(){
        for (DrawPath drawPath : drawPaths) {
            drawPathWithStatus(drawPath.mPath, drawPath.mDrawStatus, drawPath.mPaint);
        }
    }

    /**
     * Needs both overlays to exist; setNormalizationDrawPaths calls it only once a background is
     * set.
     */
    public void clearDrawings(){
        drawPaths.clear();
        eraserMask.eraseColor(Color.TRANSPARENT);
        eraserLayer.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Chooses the magnifier corner. Within sqrt(2)*clipSize of the top-left corner it returns
     * false, which places the magnifier on the right. Within that distance of the top-right corner
     * it returns true. Anywhere else it keeps the previous choice, so the magnifier doesn't flip.
     * Example: clipSize 100 and a touch at (50,80) give 2500+6400=8900 < 20000, so false.
     */
    public boolean getShowLeft(){
        if((touchX * touchX + touchY * touchY) < 2 * clipSize * clipSize){
            return false;
        }else if(((backgroundBitmap.getWidth() - touchX) * (backgroundBitmap.getWidth() - touchX) + touchY * touchY) < 2 * clipSize * clipSize){
            return true;
        }else{
            return showLeft;
        }
    }

    public Paint strokePaint;
    public int brushColor = Color.WHITE;
    public int brushAlpha = 255;
    public float brushWidth = 20f;
    public ArrayList<PointF> currentPoints = new ArrayList<>();
    public Path currentPath = new Path();
    /**
     * When true, touches pick colors instead of drawing; set through setSucker.
     */
    public boolean suckerMode;

    /**
     * Last sampled ARGB color; onDraw paints the cursor ring with it.
     */
    public int pickedColor;
    public Bitmap cursorBitmap;
    public PointF cursorPoint;
    public float cursorHalfSize;
    public int innerRadius;
    public int ringWidth;
    public Paint circlePaint;
    public ColorPickerView.ColorChangeListener colorListener;

    /**
     * Samples the composed image at the cursor's starting point, the center of the cursor bitmap,
     * so the overlays must exist already. cursorHalfSize comes from integer division: a width of
     * 45 gives 22.
     */
    public final void initCursor() {
        circlePaint = new Paint();         // 大画笔
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        innerRadius = DeviceUtils2.toPixels(60, context);
        ringWidth= DeviceUtils2.toPixels(20, context);
        cursorBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reading__color_view__button);
        cursorHalfSize = cursorBitmap.getWidth()/2;
        cursorPoint = new PointF(cursorHalfSize, cursorHalfSize);
        pickedColor = sampleColorAt(cursorPoint.x, cursorPoint.y);
    }

    public void setOnColorChangedListenner(ColorPickerView.ColorChangeListener colorListener ){
        this.colorListener = colorListener;
    }

    /**
     * Turning sucker mode on runs initCursor every time, which puts the cursor back at its
     * starting point.
     */
    public void setSucker(boolean suckerMode) {
        this.suckerMode = suckerMode;
        if (suckerMode) {
            initCursor();
        }
        invalidate(); // 重绘光标
    }

    public boolean isSuckerEnabled() {
        return suckerMode;
    }

    /**
     * Touch coordinates are used directly as bitmap pixels, which matches onDraw drawing the image
     * unscaled at 0,0. Coordinates are clamped to the edges, so x=-10 reads column 0. A new
     * composed bitmap is built on every call.
     */
    public final int sampleColorAt(float x, float y) {
        Bitmap buffer = getDrawBitmap();
        int ix = (int) x;
        int iy = (int) y;
        if (ix < 0) ix = 0;
        if (iy < 0) iy = 0;
        if (ix >= buffer.getWidth()) ix = buffer.getWidth() - 1;
        if (iy >= buffer.getHeight()) iy = buffer.getHeight() - 1;
        System.out.println("leftColor"+buffer.getPixel(ix, iy));
        return buffer.getPixel(ix, iy);
    }
    public final void setCursorPosition(float x, float y) {
        cursorPoint.x = x;
        cursorPoint.y = y;
    }

    public enum DrawStatus {
        PEN_NORMAL,
        BG_PEN_NORMAL,
        PEN_ERASER;
        public static DrawStatus[] allStatuses() {
            return new DrawStatus[] {
                    PEN_NORMAL,
                    BG_PEN_NORMAL,
                    PEN_ERASER,
            };
        }
    }

    public DrawStatus drawStatus;

    /**
     * Strokes in background-pixel coordinates, replayed by redrawAll.
     */
    public ArrayList<DrawPath> drawPaths = new ArrayList<>();

    /**
     * Width-normalized paths last passed to setNormalizationDrawPaths; kept so setBackgroundBitmap
     * can rebuild the strokes at a new size.
     */
    public ArrayList<DrawPath> sourcePaths = new ArrayList<>();

    /**
     * 设置笔刷
     */
    public void setBrushInfo(int brushColor, int brushAlpha, float brushWidth, DrawStatus drawStatus) {
        // BG_PEN_NORMAL stores 255 minus the given alpha, so 0 gives fully opaque 255 and 255
        // gives invisible. PEN_ERASER keeps the previous color, alpha and width and changes only
        // the transfer mode, to DST_OUT.
        this.drawStatus = drawStatus;
        switch (drawStatus) {
            case PEN_NORMAL: {
                this.brushColor = brushColor;
                this.brushAlpha = brushAlpha;
                this.brushWidth = brushWidth;
                strokePaint.setColor(this.brushColor);
                strokePaint.setAlpha(this.brushAlpha);
                strokePaint.setStrokeWidth(this.brushWidth);
                // SRC replaces overlay pixels instead of blending, so a translucent stroke writes
                // its own alpha into the overlay.
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // 还原笔刷模式
            }
            break;
            case BG_PEN_NORMAL: {
                this.brushColor = brushColor;
                this.brushAlpha = 255 - brushAlpha;
                this.brushWidth = brushWidth;
                strokePaint.setColor(this.brushColor);
                strokePaint.setAlpha(this.brushAlpha);
                strokePaint.setStrokeWidth(this.brushWidth);
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // 还原笔刷模式
            }
            break;
            case PEN_ERASER: {
                strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }
            break;
        }
    }

    public MyEraserView(Context context) {
        super(context);
        this.context = context;
        this.clipSize = DeviceUtils2.toPixels(100, context);
        // Both constructors set up the same clipSize square and an identity scale, then the brush
        // paint.
        clipPath.addRect(0, 0, clipSize, clipSize, Path.Direction.CCW);
        clipMatrix.setScale(1.0f,1.0f);
        initBrushPaint();
    }

    public MyEraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.clipSize = DeviceUtils2.toPixels(100, context);
        clipPath.addRect(0, 0, clipSize, clipSize, Path.Direction.CCW);
        clipMatrix.setScale(1.0f,1.0f);
        initBrushPaint();
    }


    public void initBrushPaint(){
        strokePaint = new Paint();
        // 设置画笔颜色
        strokePaint.setColor(this.brushColor);
        // 设置画笔透明度
        strokePaint.setAlpha(this.brushAlpha);
        // 设置画笔宽度
        strokePaint.setStrokeWidth(this.brushWidth);
        // 设置画笔抗锯齿
        strokePaint.setAntiAlias(true);
        // 设置画笔类型为描边
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC)); // 还原笔刷模式
    }

    /**
     * Creates fresh empty overlays at the new bitmap's size, then replays sourcePaths scaled to
     * its width.
     */
    public void setBackgroundBitmap(Bitmap bitmap){
        backgroundBitmap = bitmap;
        eraserMask = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        eraserMaskCanvas = new Canvas(eraserMask);

        eraserLayer = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        eraserLayerCanvas = new Canvas(eraserLayer);
        setNormalizationDrawPaths(sourcePaths);
        invalidate();//重绘
    }

    public void setMagnifierBitmap(Bitmap bitmap){
        magnifierBitmap = bitmap;
    }

    public void setNormalizationDrawPaths(ArrayList<DrawPath> pathList){
        this.sourcePaths = pathList;
        // The list is stored even without a background, so it is applied once setBackgroundBitmap
        // runs. A null list still clears the overlays.
        if(backgroundBitmap == null) return;

        clearDrawings();
        if(pathList == null) return;

        for (DrawPath drawPath : pathList) {
            Path newPath = new Path();
            Matrix scaleMatrix = new Matrix();
            // Both axes are scaled by the width, which keeps the aspect ratio. With width 1000,
            // the point (0.5,0.3) becomes (500,300) and a stroke width of 0.02 becomes 20. The
            // status and the other paint settings are copied unchanged.
            scaleMatrix.postScale(
                    backgroundBitmap.getWidth(),
                    backgroundBitmap.getWidth()
            );
            newPath.addPath(drawPath.mPath, scaleMatrix);
            Paint newPaint = new Paint(drawPath.mPaint);
            newPaint.setStrokeWidth(drawPath.mPaint.getStrokeWidth() * backgroundBitmap.getWidth());
            DrawPath newDrawPath =new DrawPath(newPath, drawPath.mDrawStatus, newPaint);
            drawPaths.add(newDrawPath);
        }
        redrawAll();
    }


    /**
     * Hands all four bitmaps to BitmapPool and clears the fields. After this, onDraw and touch
     * drawing skip their work until setBackgroundBitmap runs again.
     */
    public void releaseBitmaps() {
        try{
            if(backgroundBitmap != null){
                BitmapPool.addToPool(backgroundBitmap);
            }
            if(magnifierBitmap != null){
                BitmapPool.addToPool(magnifierBitmap);
            }
            if(eraserMask != null){
                BitmapPool.addToPool(eraserMask);
            }
            if(eraserLayer != null){
                BitmapPool.addToPool(eraserLayer);
            }
            backgroundBitmap = null;
            magnifierBitmap = null;
            eraserMask = null;
            eraserLayer = null;
        }catch (Exception e){
            AppLog.errorThrowableOnly(e);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(suckerMode){
            // Sucker mode draws the composed image, then a ring ringWidth wide in pickedColor,
            // edged by thin blue circles at innerRadius and innerRadius+ringWidth, then the cursor
            // bitmap centred on the point.
            canvas.drawBitmap(getDrawBitmap(), 0, 0, null);
            // 大环
            circlePaint.setStrokeWidth(ringWidth);
            circlePaint.setColor(pickedColor);
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, innerRadius + 1 + ringWidth/2, circlePaint);
            // 外深色细线
            circlePaint.setStrokeWidth(2);
            circlePaint.setColor(Color.BLUE);
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, innerRadius + ringWidth, circlePaint);

            // 内深色细线
            circlePaint.setStrokeWidth(2);
            circlePaint.setColor(Color.BLUE);
            canvas.drawCircle(cursorPoint.x, cursorPoint.y, innerRadius, circlePaint);
            canvas.drawBitmap(cursorBitmap, cursorPoint.x - cursorHalfSize, cursorPoint.y - cursorHalfSize, null);
        }else {
            if (eraserMask == null) return;
            if(eraserMask.isRecycled()) return;

            // The layer is bounded by the background size, and the background, mask and layer are
            // drawn into it with plain blending.
            Paint clearPaint = new Paint();
            // 开启离屏Layer
            int layerId = canvas.saveLayer(
                    0, 0,
                    backgroundBitmap.getWidth(), backgroundBitmap.getHeight(),
                    clearPaint,
                    Canvas.ALL_SAVE_FLAG
            );

            // 绘制原图
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                canvas.drawBitmap(backgroundBitmap, 0, 0, clearPaint);
            }
            canvas.drawBitmap(eraserMask, 0, 0, clearPaint);

            canvas.drawBitmap(eraserLayer, 0, 0, clearPaint);

            // 恢复Layer
            canvas.restoreToCount(layerId);
            // The magnifier moves to the top-right corner when showLeft is false, clips to the
            // square, then shifts the picture so the touch point lands at the square's center.
            // With clipSize 100, a touch at (300,400) shifts by (-250,-350), so pixel (300,400)
            // appears at (50,50). The identity clipMatrix shows it at 1:1.
            if (drawing) {
                if (!showLeft) {
                    canvas.translate(backgroundBitmap.getWidth() - clipSize, 0);
                }
                canvas.clipPath(clipPath);
                canvas.translate(clipSize / 2 - touchX, clipSize / 2 - touchY);
                canvas.drawBitmap(getDrawBitmap(), clipMatrix, null);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();
        if(suckerMode){
            switch (event.getAction()) {
                // A press only sends onColorStart; sampling starts on the first move.
                case MotionEvent.ACTION_DOWN: {
                    if (colorListener != null) {
                        colorListener.onColorStart();
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // 更新拾色位置
                    setCursorPosition(curX, curY);
                    // 实时获取颜色并回调
                    pickedColor = sampleColorAt(curX, curY);
                    if (colorListener != null) {
                        colorListener.onColorPreview(pickedColor);
                    }
                    invalidate(); // 重绘光标
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // 最终颜色确认
                {
                    // The final color is sampled only when a listener is present.
                    if (colorListener != null) {
                        pickedColor = sampleColorAt(curX, curY);
                        colorListener.onColorChanged(pickedColor);
                    }
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    break;
            }
        }else {
            // Every event, DOWN included, adds the point and redraws the whole current path onto
            // the overlays.
            if (backgroundBitmap == null) return true;
            drawing = true;
            touchX = (int) curX;
            touchY = (int) curY;
            // The magnifier corner is chosen again on every event.
            showLeft = getShowLeft();
            addPoint(new PointF(curX, curY));

            Path path = getPath();
            DrawPath drawPath;

            drawPathWithStatus(path, drawStatus, strokePaint);
            // 判断抬起动作
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                drawing = false;

                //添加画过的path
                drawPath =new DrawPath(path, drawStatus, new Paint(strokePaint));
                drawPaths.add(drawPath);

                if(touchUpListener != null){
                    touchUpListener.onDrawPathAdded(drawPath);
                }
                currentPath =new Path();
                currentPoints.clear();
            }
            postInvalidate();
        }
        return true;
    }

    public interface TouchUpListener {
        /**
         * 当绘图路径添加完成时触发
         * @param drawPath 完成绘制的路径数据
         */
        void onDrawPathAdded(DrawPath drawPath);
    }


    /**
     * Only one listener is kept; a later call replaces it, and null turns the callback off.
     */
    public void setmTouchUpListener(TouchUpListener touchUpListener){
        this.touchUpListener = touchUpListener;
    }
}
