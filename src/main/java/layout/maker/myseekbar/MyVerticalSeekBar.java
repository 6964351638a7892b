/*
 * A vertical slider view whose bar is split at the thumb: the part above the thumb is painted in
 * activeColor and the part below in inactiveColor. onSizeChanged centers the bar horizontally,
 * insets it by thumbRadius at the top and bottom, and places the thumb from progress. Any touch
 * moves the thumb, and progress is derived from its clamped y position. Progress 0 is at the top.
 */
package layout.maker.myseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

/**
 * 纵向的seekbar
 */
public class MyVerticalSeekBar extends View {
	/**
	 * 滑动条粗细
	 */
	public int barWidth = 2;
	/**
	 * 滑块大小
	 */
	public int thumbRadius = 15;

	/**
	 * 滑块y坐标
	 */
	public int thumbY = 15;
	/**
	 * 进度条现实位置
	 */
	public int barX;
	/**
	 * 进度条起点y坐标
	 */
	public int barY;
	/**
	 * 进度条长度
	 */
	public int barLength;

	public int activeColor;
	public int inactiveColor;
	public float progress;
	public Paint thumbPaint = new Paint();
	public static int instanceCount;
	public VerticalSeekBarListener getListener() {
		return null;
	}

	public MyVerticalSeekBar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		thumbRadius = DeviceUtils2.toPixels(thumbRadius, getContext());
		barWidth = DeviceUtils2.toPixels(barWidth, getContext());
		activeColor = getResources().getColor(R.color.white);
		inactiveColor = getResources().getColor(R.color.gray);
		instanceCount = 0;
		invalidate();
	}


	private RectF getThumbRect() {
		return new RectF(thumbY - thumbRadius / 3, barY - thumbRadius / 5, thumbY + thumbRadius / 3, barY + barLength
				+ thumbRadius / 5);
	}



	public final void drawBar(Canvas canvas) {
		Paint paint0 = new Paint();
		paint0.setColor(activeColor);
		// The first rectangle runs from the bar's top to thumbY and the second from thumbY to the
		// bottom, so the split follows the thumb on each redraw.
		RectF roundRect = new RectF(barX, barY, barX + barWidth, thumbY);
		canvas.drawRoundRect(roundRect, barWidth / 2, barWidth / 2, paint0);

		paint0.setColor(inactiveColor);
		RectF roundRect2 = new RectF(barX, thumbY, barX + barWidth, barY + barLength);
		canvas.drawRoundRect(roundRect2, barWidth / 2, barWidth / 2, paint0);
	}

	public final void drawThumb(Canvas canvas) {

		// The thumb color is read from resources on every draw.
		thumbPaint.setColor(getResources().getColor(R.color.subscribe_item_selected_bg));
		thumbPaint.setAntiAlias(true);
		canvas.drawCircle(barX + barWidth / 2, thumbY, thumbRadius / 2, thumbPaint);

	}

	public int getBarHeight() {
		return barLength;
	}



	@Override
	public void onDraw(Canvas canvas) {
		drawBar(canvas);
		drawThumb(canvas);
		super.onDraw(canvas);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		barLength = h - thumbRadius * 2;
		barX = w / 2 - barWidth/2;
		barY = thumbRadius;
		// Example: h=400 and thumbRadius=30 give barLength=340 and barY=30, and progress 0.5 puts
		// thumbY at 30+170=200.
		thumbY = (int) (barY + barLength * progress);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			thumbY = (int) event.getY();
			// Unlike the horizontal bar, a down event anywhere jumps the thumb there, and thumbY
			// is clamped to [barY, barY+barLength].
			if (thumbY <= thumbRadius) {
				thumbY = thumbRadius;
			}
			if (thumbY >= thumbRadius + barLength) {
				thumbY = thumbRadius + barLength;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			thumbY = (int) event.getY();
			if (thumbY <= thumbRadius) {
				thumbY = thumbRadius;
			}
			if (thumbY >= thumbRadius + barLength) {
				thumbY = thumbRadius + barLength;
			}
			break;

		}
		// Dragging moves thumbY and updates progress; no listener is ever notified.
		if (barLength > 0) {
			// Runs for every action, including UP. Example: thumbY=115, barY=30, barLength=340
			// gives 85/340=0.25.
			progress = (thumbY - barY) / (float) barLength;
		}
		invalidate();
		return true;

	}

	public void setBarHeight(int barHeight) {
		// Sets the bar length through DeviceUtils2.toPixels; the next onSizeChanged recomputes
		// barLength from the view height.
		this.barLength = DeviceUtils2.toPixels(barHeight, getContext());

	}

	public static interface VerticalSeekBarListener {
	}

	public void setListener(VerticalSeekBarListener listener) {

	}

	public void setProgress(float progress) {
		// Progress is used as given, without clamping, and thumbY is derived from the current
		// layout.
		this.progress = progress;
		thumbY = (int) (barY + barLength * this.progress);
		invalidate();
	}

	public void setWidth(int height) {
		// Both the thumb radius and the bar width become half the argument, in raw pixels.
		this.thumbRadius =barWidth = height / 2;
	}
}
