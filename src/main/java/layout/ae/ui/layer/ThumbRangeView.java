/*
 * Draws a strip of frame thumbnails for a timeline, with colored range markers, a play/pause icon
 * and a play-position line on top. Subclasses supply the frame count, duration, start time, cache
 * key and a loadThumb renderer. updateThumbs lays slots across the padded width and asks loadThumb
 * to fill each pooled bitmap, and ThumbLoadCallback later marks the slot loaded. draw re-runs that
 * layout, paints loaded slots and markers, and stores each marker's bounds for tap hit-testing.
 * Times map linearly onto thumbRect, so positions are only meaningful after a layout has run.
 */
package layout.ae.ui.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import callback.ResultCallback;

import com.elrirel.R;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import app.editor.BlockingHandler;

import app.lorrelin.BitmapPool;
import app.lorrelin.GifFrameCache;

/**
 * 考虑时间线转换之后的逻辑
 */
public abstract class ThumbRangeView extends View {
    public static final String TAG = "ThumbRangeView";
    // 缩略图的固定宽度，单位为px
    public static  int thumbWidth = (int) (20 * DeviceUtils.getDensity());
    // 上下空间
    public static  int thumbMargin;
    // 缓存之前的View的尺寸；当尺寸发生变更时会影响缩略图的尺寸以及个数的变化
    public int cachedWidth;
    /**
     * When these equal the current size, updateThumbs returns early; zeroing them, as
     * LayerThumbView.setLayer does, forces a rebuild.
     */
    public int cachedHeight;
    // frames
    public long cachedFrameCount;
    // 缩略图集合
    public final List<ThumbFrame> thumbs = new ArrayList<>();
    // Marker集合
    public final List<RangeMarker> markers = new ArrayList<>();
    // 当前选中的Marker
    public RangeMarker selectedMarker;
    // 内切图
    public Rect thumbRect = new Rect();
    // 是否播放flag
    public boolean showPlayFlag = false;

    /**
     * The border lines and the play line share this paint. Each line sets its own color, and draw
     * swaps in playIndicatorStrokeWidth for the play line and then restores the old width.
     */
    public Paint paint = new Paint();
    // 当前播放flag颜色
    public int playIndicatorColor =  0xFF0000FF;
    // 播放线的宽度
    public float playIndicatorStrokeWidth = 3 * DeviceUtils.getDensity();
    // 是否需要绘制所选start/end线
    public boolean drawBorderLine = true;

    public ThumbRangeView(Context context) {
        super(context);
        // thumbMargin is static, so every construction rewrites the shared value. This constructor
        // does not call init.
        thumbMargin = (int) (5 * DeviceUtils.getDensity());
    }

    public ThumbRangeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        thumbMargin = (int) (5 * DeviceUtils.getDensity());
        init(context);
    }

    public void init(final Context context) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(3 * DeviceUtils.getDensity());
        // Because the view is clickable, it takes ACTION_DOWN even though onDown returns false, so
        // the UP that fires onSingleTapUp still reaches the touch listener.
        setClickable(true);
        GestureDetector gestureDetector = new GestureDetector(context,
                new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(final MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(final MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(final MotionEvent e) {
                // Hit-testing uses the bounds each marker got in the last draw; a marker that has
                // not been drawn yet has an empty Rect and is never hit.
                float x = e.getX();
                float y = e.getY();
                if (ThumbRangeView.this.markers.size() > 0) {
                    // The selected marker is tested first, so where markers overlap it wins the
                    // tap. select toggles its playing flag, and selectedMarker is not reassigned
                    // here.
                    if (ThumbRangeView.this.selectedMarker != null) {
                        //选中了已选中的marker
                        if (ThumbRangeView.this.selectedMarker.contains(x, y)) {
                            ThumbRangeView.this.selectedMarker.select();
                            invalidate();
                            return true;
                        }
                    }
                    // 选中了Marker
                    for (RangeMarker rangeMarker : ThumbRangeView.this.markers) {
                        if (rangeMarker.contains(x, y)) {
                            rangeMarker.select();
                            invalidate();
                            return true;
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(final MotionEvent e1,
                                    final MotionEvent e2,
                                    final float distanceX,
                                    final float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(final MotionEvent e) {
            }

            @Override
            public boolean onFling(final MotionEvent e1,
                                   final MotionEvent e2,
                                   final float velocityX,
                                   final float velocityY) {
                return false;
            }
        });
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Rebuilds the slots only once the view has a size and only when that size differs from the
     * cached one. Since draw calls this on every draw, the cached-size check is what prevents a
     * rebuild each time.
     */
    public void updateThumbs() {
        try {
            long totalFrames = getTotalFrames();
            if (totalFrames < 1) {
                // 清空
                for (ThumbFrame frame : this.thumbs) {
                    frame.loadTask.cancel();
                }
                this.thumbs.clear();
                return;
            }
            // An unlaid view returns without caching its size, so the next draw tries again.
            if ((getWidth() <= 0) || (getHeight() <= 0)) {
                return;
            }
            // no thumb rect or rect has been inited
            if (getWidth() == this.cachedWidth && getHeight() == this.cachedHeight) {
                return;
            }
            // Cancelling pending loads makes their callbacks return bitmaps to the pool instead of
            // caching them.
            for (ThumbFrame frame : this.thumbs) {
                frame.loadTask.cancel();
            }
            this.thumbs.clear();
            this.cachedWidth = getWidth();
            this.cachedHeight = getHeight();
            // 根据总宽度和thumbWidth，计算出缩略图个数和补洞数
            int width = ThumbRangeView.this.thumbWidth;
            int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            // Example: at density 2, thumbWidth is 40, so 400 px of padded width gives thumbCount
            // 10.
            int thumbCount = totalWidth / width;
            this.cachedFrameCount = totalFrames;
            if (thumbCount < 1) {
                // 宽度太小
                AppLog.error(TAG, "thumb_count < 1,totalwidth:%d,thumb_width:%d",
                        totalWidth, ThumbRangeView.this.thumbWidth);
                // The size is already cached at this point, so a view that is too narrow stays
                // empty until its size changes or the cache is reset.
                return;
            }
            // 每hole_count添加一个缩略图
            int hole_count = 1;
            if (totalFrames < 1) {
                // 无法构成一个thumb图
                AppLog.error(TAG, "layer frames < 1");
                return;
            }
            // With fewer frames than slots, each frame gets one widened thumb, capped at three
            // thumbWidths. For 400 px and thumbWidth 40, 4 frames give 100 px each, while 2 frames
            // give 200 px, capped to 120.
            if (totalFrames < thumbCount) {
                width = (int) (totalWidth / totalFrames);
                if (width >= ThumbRangeView.this.thumbWidth * 3) {
                    width = ThumbRangeView.this.thumbWidth * 3;
                }
            } else {
                // hole_count is frames per slot rounded up. 20 frames over 10 slots gives 2. 25
                // frames gives 3, and 25 / 3 = 8 thumbs then widens each slot to 400 / 8 = 50 px.
                hole_count = (int) ((totalFrames + thumbCount - 1) / thumbCount);
                long new_thumb_count = totalFrames / hole_count;
                if (new_thumb_count != thumbCount) {
                    width = (int) (totalWidth / new_thumb_count);
                }
            }
            // 内部
            int left = getPaddingLeft();
            thumbRect.left = left;
            thumbRect.top = getThumbTop();
            thumbRect.bottom = getThumbBottom();
            // 添加frame
            String cacheKey = getCacheKey();
            long index = 0;
            long lastIndex = totalFrames;
            if (hole_count > 1) {
                // lastIndex rounds totalFrames up to a multiple of hole_count, and the loop
                // includes it. For 20 frames and hole_count 2, indices 0, 2, …, 20 make eleven
                // slots.
                lastIndex = (totalFrames + hole_count - 1) / hole_count * hole_count;
            }
            while (index <= lastIndex) {
                ThumbFrame frame = new ThumbFrame();
                // 考虑最后一个缩略图的情况
                long check_index = (index >= totalFrames) ? (totalFrames - 1) : index;
                frame.frame = check_index;
                frame.bounds.set(left, thumbRect.top,
                        left + width, thumbRect.bottom);
                // The key uses the slot index rather than the clamped frame, and getCacheKey keeps
                // views with different keys from sharing entries.
                String bitmapCacheKey = "thumb_view:" + cacheKey + "," + index;
                frame.bitmap = GifFrameCache.getInstance().getMemoryCache()
                        .get(bitmapCacheKey);
                boolean cacheHit = true;
                // A miss gets a pooled ARGB_8888 bitmap the size of the slot; a hit is drawable at
                // once because loaded is set.
                if (frame.bitmap == null) {
                    cacheHit = false;
                    frame.bitmap = BitmapPool.obtainArgb8888(frame.bounds.width(),
                            frame.bounds.height());
                } else {
                    frame.loaded = true;
                }
                this.thumbs.add(frame);
                if (!cacheHit) {
                    // Until the callback reports success, draw skips this slot.
                    loadThumb(frame.frame, frame.bitmap, frame.loadTask,
                            new ThumbLoadCallback(this, frame, bitmapCacheKey));
                }
                index += hole_count;
                left += width;
            }
            // 当前rect右侧
            thumbRect.right = left;
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
    }

    public abstract void loadThumb(long frame, Bitmap bitmap, CancelFlag task,
                                   BlockingHandler.ResultCallback callback);

    /**
     *设置是否绘制所选时间戳线
     */
    public void setDrawBorderLine(boolean drawBorderLine) {
        this.drawBorderLine = drawBorderLine;
        invalidate();
    }

    public boolean isDrawBorderLine() {
        return drawBorderLine;
    }

    public abstract String getCacheKey();

    /**
     * 返回当前位置对应的时间
     */
    public abstract double getCurrentTime();

    public abstract double getStartTime();

    public abstract double getTotalDuration();

    public abstract long getTotalFrames();

    /**
     * Maps a marker's times proportionally into thumbRect. Example: with start 10, duration 100
     * and thumbRect from 0 to 400, a 35–60 marker gets left 100 and right 200.
     */
    public Rect markerRect(RangeMarker rangeMarker) {
        double totalTimeDiff = getTotalDuration();
        // 位于layer时间轴中的位置
        double start = rangeMarker.startTime - getStartTime();
        double end = rangeMarker.endTime - getStartTime();
        double startP = start / (float)totalTimeDiff;
        double endP = end / (float)totalTimeDiff;
        int left = (int) (startP * thumbRect.width() + thumbRect.left);
        int right = (int) (endP * thumbRect.width() + thumbRect.left);
        int top = getPaddingTop() + thumbMargin;
        int height = getHeight() - getPaddingTop() - thumbMargin * 2;
        // Rect takes right and bottom coordinates, so height is used here as the bottom edge.
        return new Rect(left, top, right, height);
    }

    @Override
    public void draw(final Canvas canvas) {
        super.draw(canvas);
        try {
            // Running the layout here picks up the first size and any later size change.
            updateThumbs();
            for (ThumbFrame frame : this.thumbs) {
                if (frame.loaded) {
                    canvas.drawBitmap(frame.bitmap, null, frame.bounds, BitmapUtils.smoothPaint);
                }
            }
            // 绘制所有marker
            if (this.markers.size() > 0) {
                Rect actualSelectedBounds = null;
                for (RangeMarker rangeMarker : this.markers) {
                    Rect bounds = markerRect(rangeMarker);
                    // onSingleTapUp hit-tests against these stored bounds.
                    rangeMarker.bounds = bounds;
                    if (rangeMarker == this.selectedMarker) {
                        actualSelectedBounds = bounds;
                        continue;
                    }
                    // setPressed(false) also clears playing, so each unselected marker is reset to
                    // not playing on every draw.
                    rangeMarker.setPressed(false);
                    rangeMarker.draw2(getContext(), canvas, bounds, false);
                }
                // The selected marker is drawn last so it sits on top. If it is not in markers,
                // actualSelectedBounds stays null and it is not drawn.
                if (this.selectedMarker != null && actualSelectedBounds != null) {
                    this.selectedMarker.draw2(getContext(), canvas, actualSelectedBounds, true);
                    // 所选start时间轴对应的时间线
                    if (isDrawBorderLine()) {
                        // An edge at or past the canvas width is pulled back by one stroke width;
                        // an edge left of zero is not adjusted.
                        int startX = actualSelectedBounds.left < canvas.getWidth() ? actualSelectedBounds.left : (int) (canvas.getWidth() - paint.getStrokeWidth());
                        paint.setColor(Color.RED);
                        canvas.drawLine(startX, actualSelectedBounds.top - thumbMargin, startX, actualSelectedBounds.bottom + thumbMargin,
                                paint);
                    }
                    // 所选end时间轴对应的时间线
                    if (isDrawBorderLine() && this.selectedMarker.visible) {
                        int endX = actualSelectedBounds.right < canvas.getWidth() ? actualSelectedBounds.right : (int) (canvas.getWidth() - paint.getStrokeWidth());
                        paint.setColor(Color.GREEN);
                        canvas.drawLine(endX, actualSelectedBounds.top - thumbMargin, endX, actualSelectedBounds.bottom + thumbMargin,
                                paint);
                    }
                }
            }
            // 绘制出当前播放的指示线
            if (showPlayFlag) {
                int cursor = (int)timeToX(getCurrentTime());
                float strokeWidth = paint.getStrokeWidth();
                // The stroke width is restored afterwards, so the border lines keep their width on
                // the next draw.
                paint.setStrokeWidth(this.playIndicatorStrokeWidth);
                cursor = cursor > canvas.getWidth() ? (int) (canvas.getWidth() - paint.getStrokeWidth()) : cursor;
                int upY = (int)getIndicatorTop();
                int downY = (int)getIndicatorBottom();
                paint.setColor(this.playIndicatorColor);
                canvas.drawLine(cursor, upY, cursor, downY, paint);
                paint.setStrokeWidth(strokeWidth);
            }
        } catch (Exception e) {
            AppLog.errorWithThrowable(TAG, e);
        }
    }

    public double xToTime(int x){
        double totalTime = getTotalDuration();
        double startTime = getStartTime();
        // This is the inverse of timeToX. With start 10, duration 100 and thumbRect from 0 to 400,
        // x 100 gives 0.25 × 100 + 10 = 35.
        return (float)(x - thumbRect.left) / thumbRect.width() * totalTime + startTime;
    }

    public long timeToX(double time) {
        double totalTimeDiff = getTotalDuration();
        // A zero duration divides by zero in floating point, and the long cast turns the resulting
        // infinite or NaN value into a long extreme or 0.
        double progress = (time - getStartTime()) / (float)totalTimeDiff;
        return (long)(progress * thumbRect.width() + thumbRect.left);
    }

    public long getIndicatorTop() {
        return getPaddingTop() + thumbMargin;
    }

    public long getIndicatorBottom() {
        // This ends two margins above getThumbBottom, and getIndicatorTop starts one margin below
        // the padding.
        return getHeight() - getPaddingTop() - getPaddingBottom() - thumbMargin * 2;
    }

    public int getThumbTop() {
        return getPaddingTop();
    }

    public int getThumbBottom() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    public void setCurrentEffectPlayingState(boolean playing) {
        if (this.selectedMarker != null) {
            // The marker's playing flag and the play line are set to the same value; without a
            // selected marker nothing changes.
            selectedMarker.playing = playing;
            if (playing) {
                setShowPlayFlag(true);
            } else {
                setShowPlayFlag(false);
            }
            invalidate();
        }
    }

    public void setPlayIndicatorColor(int color) {
        if (color != this.playIndicatorColor) {
            this.playIndicatorColor = color;
            invalidate();
        }
    }

    public void setPlayIndicatorStrokeWidth(float width) {
        if (this.playIndicatorStrokeWidth != width) {
            this.playIndicatorStrokeWidth = width;
            invalidate();
        }
    }

    public void setShowPlayFlag(boolean showPlayFlag) {
        this.showPlayFlag = showPlayFlag;
        invalidate();
    }

    /**
     * One strip slot: frame is the layer frame to render, bounds is its place in the view, and
     * loadTask is cancelled when the strip is rebuilt.
     */
    public static class ThumbFrame {
        public long frame;
        public boolean loaded = false;
        public final Rect bounds = new Rect();
        public Bitmap bitmap;
        public CancelFlag loadTask = new CancelFlag();
    }

    /**
     * A colored time range drawn over the strip. Its times use the same units as getStartTime and
     * getTotalDuration, and draw reassigns bounds each time.
     */
    public static class RangeMarker {
        public double startTime;
        public double endTime;
        public int color;
        public Rect bounds = new Rect();
        public boolean pressed;
        public boolean visible = true;
        //是否显示暂停播放图标
        public boolean showIcon = true;
        //是否显示背景色块
        public boolean showBackground = true;
        // 缓存paint
        public static Paint fillPaint = new Paint();
        // 当前效果是否在播放状态
        private boolean playing;


        static {
            // fillPaint is static and shared by all markers, so draw2 sets its color before each
            // fill.
            fillPaint.setStyle(Paint.Style.FILL);
        }

        public RangeMarker() {
        }

        public boolean contains(float x, float y) {
            return this.bounds.contains((int) x, (int) y);
        }


        public void draw2(Context context, Canvas canvas, Rect bounds, boolean isSelectedMarker) {
            if (showBackground) {
                fillPaint.setColor(this.color);
                canvas.drawRect(bounds, fillPaint);
            }
            // 绘制播放/暂停图标
            if (isSelectedMarker) {
                // The icon appears only on the selected marker and only when showIcon is set; the
                // background is drawn regardless of selection.
                if (!showIcon) {
                    return;
                }
                Bitmap drawable;
                String key;
                // A playing marker shows the pause bitmap and any other shows play. Each is
                // decoded on a cache miss and stored under its resource id as a string.
                if (playing) {
                    int drawableId = R.drawable.pause;
                    key = Integer.toString(drawableId);
                    drawable = GifFrameCache.getInstance().getMemoryCache().get(key);
                    if (drawable == null) {
                        drawable = BitmapFactory.decodeResource(context.getResources(), drawableId);
                        if (drawable != null) {
                            GifFrameCache.getInstance().getMemoryCache().put(key, drawable);
                        }
                    }
                } else {
                    int drawableId = R.drawable.play;
                    key = Integer.toString(drawableId);
                    drawable = GifFrameCache.getInstance().getMemoryCache().get(key);
                    if (drawable == null) {
                        drawable = BitmapFactory.decodeResource(context.getResources(), drawableId);
                        if (drawable != null) {
                            GifFrameCache.getInstance().getMemoryCache().put(key, drawable);
                        }
                    }
                }
                if (drawable != null) {
                    // The icon is a centered square a third of the marker's height. A 100-px-tall
                    // marker centered at (150, 60) gets side 33, from (134, 44) to (167, 77).
                    int width = bounds.height() / 3;
                    int left = bounds.centerX() - width / 2;
                    int top = bounds.centerY() - width / 2;
                    int right = left + width;
                    int bottom = top + width;
                    Rect rect = new Rect(left, top, right, bottom);
                    canvas.drawBitmap(drawable, null, rect, BitmapUtils.smoothPaint);
                }
            }
        }

        /**
         * Pressing toggles playing, then the marker is passed to listener if one is set.
         */
        public void select() {
            setPressed(true);
            if (this.listener != null) {
                this.listener.onResult(this);
            }
        }

        public void setPressed(boolean pressed) {
            // Each press flips playing, so a second tap on the same marker stops it again;
            // releasing always clears both flags.
            if (pressed) {
                this.pressed = pressed;
                if (playing) {
                    playing = false;
                } else {
                    playing = true;
                }
            } else {
                playing = false;
                this.pressed = pressed;
            }
        }

        public ResultCallback<RangeMarker> listener;


    }
}
