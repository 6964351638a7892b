/*
 * Draws a mask bitmap at the view's top-left corner and, when a touch is lifted, starts a flood
 * fill at that point using the current low and high color tolerances. The finished mask and its
 * bounds are read from floodFiller, and the tolerances are set through
 * setLowAndHighDiffForFloodFill.
 */
package layout.maker.calverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.utils.MyUndoManager;

import app.dialog.LoadingDialog;

public class MyMagicMaskView extends View {
	
	public static final int OVERLAY_WHITE = Color.argb(120, 255, 255, 255);
	public static final int OVERLAY_RED = Color.argb(110, 226, 97, 102);
    public Bitmap maskBitmap; 
	public DrawManager floodFiller;
	
	public interface ZoomCallback{
		
	}
	
	public MyUndoManager undoManager;
	
	
	/**
	 * Overlay color shared by every instance, since both the field and setBkColor are static.
	 */
	public static int bkColor = OVERLAY_RED;
	public Paint paint = new Paint();

	
	
	/**
	 * Color tolerances passed to floodFill; both start at 20.
	 */
	public int lowDiff = 20;
	public int highDiff = 20;
	
	
	public static int getBkColor() {

		return bkColor;
	}
	
	
	public void init() {
	}
	
	public MyMagicMaskView(Context context) {
		
		super(context);
		init();
	}

	public MyMagicMaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	public MyMagicMaskView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	

	public MyUndoManager getCurrentUndoManager() {
		return undoManager;
	}
	

	
	public Bitmap getfinalMaskBitmap() {
		return floodFiller.exportBitmap(floodFiller.getBound());
	}
	
	public Rect getfinalMaskBound() {
		return floodFiller.getBound();
	}
	
	
	public int getmLowdiffForFloodfill() {
		return lowDiff;
	}
	




	@Override
	public void onDraw(Canvas canvas) {
		if (maskBitmap != null) {
			canvas.drawBitmap(maskBitmap, 0, 0, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		handleTouch(event);

		return true;
	}

	public boolean handleTouch(MotionEvent event) {
		
		// Only ACTION_UP triggers a fill, at the lifted point truncated to whole pixels; other
		// actions are still consumed.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			
			
			floodFill((int) event.getX(), (int) event.getY(), lowDiff, highDiff);
		}

		
		
		return true;
	}
	

	public void setBkColor(int bkColor) {
		MyMagicMaskView.bkColor = bkColor;
	}

	
	public void floodFill(int x, int y, int low, int high) {
		

		
		final LoadingDialog dialog=new LoadingDialog(getContext());

		dialog.show();
		
		throw null;
	}
	
	
	public void setZoomCallback(ZoomCallback zoomCallback) {
	
	}

	
	public void setLowAndHighDiffForFloodFill(int low,int high) {
		// A negative value leaves that tolerance unchanged, so passing -1 updates only the other
		// one; zero is accepted.
		if (low>=0) {
			lowDiff=low;
		}
		if (high>=0) {

			highDiff=high;
		}
	}
}
