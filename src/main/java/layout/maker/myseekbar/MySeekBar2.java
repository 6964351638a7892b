/*
 * A horizontal slider view that draws a rounded bar, an optional center-marker bitmap and a
 * circular thumb, and maps the thumb's x position to a progress value between 0 and 1.
 * onSizeChanged insets the bar by thumbRadius on each side and places the thumb from progress.
 * onTouchEvent drags the thumb and reports to SeekBarListener, while setProgress moves it from
 * code. A drag is only taken up when ACTION_DOWN lands within thumbRadius of the thumb.
 */
package layout.maker.myseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

/**
 * 水平的seekbar
 *
 */
public class MySeekBar2 extends View {
	/**
	 * 滑动条粗细
	 */
	public int barHeight = 1;
	/**
	 * 滑块大小
	 */
	public int thumbRadius = 15;

	/**
	 * 中心点的大小
	 */
	public int centerThumbRadius = 10;
	/**
	 * 滑块x坐标
	 */
	public int thumbX = 15;
	/**
	 * 进度条现实位置
	 */
	public int barY;
	/**
	 * 进度条起点x坐标
	 */
	public int barStartX;
	/**
	 * 进度条长度
	 */
	public int barLength;

	public int barColor = Color.WHITE;

	public boolean hasCenter = true;// 是否有中间点
	public Paint paint = new Paint();
	public boolean enabled = true;
	/**
	 * 进度百分比
	 */
	public float progress = 0.5f;
	public SeekBarListener listener;
	public Bitmap centerBitmap;

	/**
	 * Default sizes are passed through DeviceUtils2.toPixels once here, so later layout and
	 * drawing use the converted values.
	 */
	public MySeekBar2(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		thumbRadius = DeviceUtils2.toPixels(thumbRadius, getContext());
		centerThumbRadius = DeviceUtils2.toPixels(centerThumbRadius, getContext());
		barHeight = DeviceUtils2.toPixels(barHeight, getContext());
		invalidate();
	}

	private RectF getThumbRect() {
		return new RectF(thumbX - thumbRadius / 3, barY - thumbRadius / 5, thumbX + thumbRadius / 3, barY + barHeight
				+ thumbRadius / 5);
	}

	public final boolean isTouchOnThumb(float x) {
		if (x < thumbX + thumbRadius && x > thumbX - thumbRadius) {
			return true;
		}
		return false;
	}

	public final void drawBar(Canvas canvas) {
		Paint paint2 = new Paint();
		paint2.setColor(barColor);
		RectF roundRect = new RectF(barStartX, barY, barStartX + barLength, barY + barHeight);
		canvas.drawRoundRect(roundRect, barHeight / 2, barHeight / 2, paint2);
		if (hasCenter) {
			// The center marker bitmap is decoded on first draw and cached in centerBitmap, then
			// drawn in a square of side centerThumbRadius centered on the bar's midpoint.
			int center = (int) (barStartX + barLength * 0.5f);
			if (centerBitmap == null)
				centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_center_bt);
			canvas.drawBitmap(centerBitmap, null, new RectF(center - centerThumbRadius / 2, barY + barHeight / 2
					- centerThumbRadius / 2, center + centerThumbRadius / 2, barY + barHeight / 2 + centerThumbRadius
					/ 2), null);
		}
	}

	public final void drawThumb(Canvas canvas) {
		paint.setColor(barColor);
		paint.setAntiAlias(true);
		// The thumb is drawn with radius thumbRadius/2, while isTouchOnThumb accepts touches up to
		// thumbRadius away, so the hit zone is wider than the visible circle.
		canvas.drawCircle(thumbX, barY + barHeight / 2, thumbRadius / 2, paint);

	}

	public int getBarHeight() {
		return barHeight;
	}

	public SeekBarListener getListener() {
		return listener;
	}

	public float getProsess() {
		return progress;
	}

	public int getThumbRadius() {
		return thumbRadius;
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawBar(canvas);
		drawThumb(canvas);
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Example: w=300 and thumbRadius=30 give barLength=240 and barStartX=30, and progress 0.5
		// puts thumbX at 30+120=150.
		barLength = w - thumbRadius * 2;
		barStartX = thumbRadius;
		barY = h / 2 - barHeight/2;
		thumbX = (int) (thumbRadius + barLength * progress);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!enabled) {
				// Returning false on ACTION_DOWN means this view receives no MOVE or UP events for
				// the rest of that gesture.
				return false;
			}
			if (!isTouchOnThumb(event.getX())) {
				return false;
			}
			thumbX = (int) event.getX();
			// Clamps thumbX to [thumbRadius, thumbRadius+barLength], which after onSizeChanged is
			// the bar's span.
			if (thumbX <= thumbRadius) {
				thumbX = thumbRadius;
			}
			if (thumbX >= thumbRadius + barLength) {
				thumbX = thumbRadius + barLength;
			}
			if (listener != null) {
				listener.onStartTracking();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			thumbX = (int) event.getX();
			if (thumbX <= thumbRadius) {
				thumbX = thumbRadius;
			}
			if (thumbX >= thumbRadius + barLength) {
				thumbX = thumbRadius + barLength;
			}
			if (listener != null) {
				// This progress is local and goes only to the listener; the progress field is left
				// unchanged until ACTION_UP.
				float progress = (float) (thumbX - barStartX) / barLength;
				listener.onProgressChanged(progress);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (listener != null) {
				// The progress field is stored here only when a listener is set. Example:
				// thumbX=90, barStartX=30, barLength=240 gives 60/240=0.25.
				this.progress = (float) (thumbX - barStartX) / barLength;
				listener.onProgressChanged(progress);
				listener.onStopTracking(progress);
			}
			break;
		}
		invalidate();
		return true;

	}

	public void setBarHeight(int barHeight) {
		this.barHeight = DeviceUtils2.toPixels(barHeight, getContext());
	}

	public void setCenterThumbRadius(int centerThumbRadius) {
		if (this.centerThumbRadius != centerThumbRadius) {
			this.centerThumbRadius = centerThumbRadius;
			invalidate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) {
			// -1 is the int value of opaque white, the same as the default barColor.
			barColor = -1;
		} else {
			barColor = Color.GRAY;
		}
		invalidate();
		super.setEnabled(enabled);
	}

	public void setHasCenter(boolean hasCenter) {
		this.hasCenter = hasCenter;
		if (hasCenter) {
			// Resets progress to 0.5 when the center marker is shown and to 0 otherwise.
			progress = 0.5f;
		} else {
			progress = 0f;
		}
		invalidate();
	}

	public void setHeight(int height) {
		// Both sizes take raw pixel values here, unlike setBarHeight, which converts through
		// DeviceUtils2.toPixels.
		this.barHeight = height / 2;
		this.thumbRadius = height / 2;
	}

	public void setListener(SeekBarListener listener) {
		this.listener = listener;
	}

	public void setProgress(float progress, boolean notify) {
		// The equality check uses the unclamped input, so repeating the same value does nothing
		// and sends no notification.
		if (this.progress != progress) {
			this.progress = progress;
			if (this.progress > 1f) {
				this.progress = 1f;
			}
			if (this.progress < 0f) {
				this.progress = 0f;
			}
			thumbX = (int) (barStartX + barLength * this.progress);
			invalidate();
			if (notify) {
				// 通知listener
				if (listener != null) {
					// With no layout yet, barLength is 0, and returning avoids dividing by zero.
					if (barLength == 0) {
						return;
					}
					// The reported value is recomputed from the integer thumbX. Example: 0.333
					// with barLength=240 gives a thumb offset of 79, so the listener gets
					// 79/240≈0.329.
					float newProgress = (float) (thumbX - barStartX) / barLength;
					listener.onStartTracking();
					listener.onProgressChanged(newProgress);
					listener.onStopTracking(newProgress);
				}
			}
		}
	}

	public void setThumbRadius(int thumbRadius) {
		if (thumbRadius != this.thumbRadius) {
			this.thumbRadius = thumbRadius;
			invalidate();
		}
	}

	public static interface SeekBarListener {
		public void onProgressChanged(float progress);

		public void onStartTracking();

		public void onStopTracking(float progress);
	}
}
