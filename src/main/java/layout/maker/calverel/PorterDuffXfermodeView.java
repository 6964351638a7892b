/*
 * Interactive view for placing one bitmap (dst) over another (src) and cutting it to the source's
 * shape. setSrcBmpAndSrcRect stores the source, its screen rectangle and a mask made from it, and
 * setDstBmpAndDstRect must follow, since it sizes dst and centers it on srcRect. Scale, rotate and
 * move gestures update shared fields, from which onTouchEvent rebuilds mMatrix. onDraw renders dst
 * through that matrix, clipped by the mask, and getIntersectBimap stores the masked overlap in the
 * frame cache with a rectangle normalized to the view size.
 */
package layout.maker.calverel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.elrirel.data.MyRectangle;
import com.elrirel.data.compositor_entity.BitmapRectfItem;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.BitmapUtils2;
import com.elrirel.utils.Md5Utils;

import app.ui.RotateGestureDetector;

import gesture.MoveGestureDetector;

 public class PorterDuffXfermodeView extends View {
    public ScaleGestureDetector scaleDetector;
    public RotateGestureDetector rotateDetector;
    public MoveGestureDetector moveDetector;
    public Matrix mMatrix = new Matrix();

    public Bitmap srcBitmap;
    public RectF srcRect;
    public Bitmap dstBitmap;
    public RectF dstRect;
    public Bitmap maskBitmap;
    /**
     * Size of dst after enlargement; the rotation pivot is half of this times the scale.
     */
    public int bitmapWidth;
    public int bitmapHeight;
    public float mScaleFactor = 1.f;
    public float mRotationDegrees = 0.f;
    /**
     * translateX and translateY hold the srcRect center set by setDstBmpAndDstRect; mFocusX and
     * mFocusY accumulate drag offsets from MoveListener.
     */
    public float translateX = 0.f;
    public float translateY = 0.f;
    public float mFocusX = 0.f;
    public float mFocusY = 0.f; 
    
    public PorterDuffXfermodeView(Context context) {
        super(context);
          scaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new ScaleListener());
          rotateDetector = new RotateGestureDetector(context.getApplicationContext(), new RotateListener());
          moveDetector = new MoveGestureDetector(context.getApplicationContext(), new MoveListener());
    }


    
    public void makeMaskBitmap(Bitmap maskedSrc) {
        // Copies the source into a fresh ARGB_8888 bitmap so the mask can be changed without
        // touching srcBitmap.
        maskBitmap = Bitmap.createBitmap(maskedSrc.getWidth(), maskedSrc.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawBitmap(maskedSrc, 0, 0, null);
    }
    
    public PorterDuff.Mode mode = PorterDuff.Mode.DST_IN;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public Xfermode xfermode = new PorterDuffXfermode(mode);
    
    
    public BitmapRectfItem getIntersectBimap() {
		if (dstBitmap!=null) {
			RectF realDstRect=new RectF();
			realDstRect.set(0, 0, dstRect.width(),dstRect.height());
			// realDstRect becomes the on-screen bounds of the transformed dst: its own size placed
			// at the origin, then mapped through mMatrix.
			mMatrix.mapRect(realDstRect);
			
			// Renders dst with mMatrix into a bitmap the size of the view, so its pixels share
			// view coordinates with newSrcRect.
			Bitmap realDstBettmap=BitmapUtils.transformBitmap(dstBitmap, getWidth(),getHeight(), mMatrix);
		
			RectF newSrcRect=new RectF();
			RectF realSrcRect=new RectF();
			RectF realDstBitmapRect=new RectF(); 
			
			// newSrcRect is the overlap of dst and srcRect in view coordinates; with no overlap,
			// or with no dst, the method returns null.
			boolean isIntersect=newSrcRect.setIntersect(realDstRect, srcRect);
          
            if (isIntersect) {
				realDstBitmapRect.top=newSrcRect.top-realDstRect.top;
				realDstBitmapRect.bottom=realDstBitmapRect.top+newSrcRect.height();
				realDstBitmapRect.left=newSrcRect.left-realDstRect.left;
				realDstBitmapRect.right=realDstBitmapRect.left+newSrcRect.width();
			

				// realSrcRect is the same overlap shifted to srcRect's origin and is used to crop
				// srcBitmap; for example, a srcRect left of 100 and an overlap left of 150 give
				// 50.
				realSrcRect.top=newSrcRect.top-srcRect.top;
				realSrcRect.bottom=realSrcRect.top+newSrcRect.height();
				realSrcRect.left=newSrcRect.left-srcRect.left;
				realSrcRect.right=realSrcRect.left+newSrcRect.width();
				
				
				Bitmap dstRealBitmap=Bitmap.createBitmap(realDstBettmap, 
						(int)newSrcRect.left, (int)newSrcRect.top, (int)newSrcRect.width(), (int)newSrcRect.height());

				Bitmap srcRealbitmap=Bitmap.createBitmap(srcBitmap, 
						(int)realSrcRect.left, (int)realSrcRect.top, (int)realSrcRect.width(), (int)realSrcRect.height());
				
				Bitmap resultBitmap=BitmapUtils.maskBitmap(dstRealBitmap, srcRealbitmap, true);
				
				// Random token used as the cache key that the returned item carries.
				String key=Md5Utils.randomMd5Token();
				
				// The rectangle is stored in units of 1/10000 of the view. In a 1000 by 500 view,
				// an overlap at left 100 and top 50 that is 200 wide and 100 high becomes 1000,
				// 1000, 2000, 2000.
				float myrectTop=newSrcRect.top/getHeight()*10000f;
				float myrectleft=newSrcRect.left/getWidth()*10000f;
				float myrectWidth=newSrcRect.width()/getWidth()*10000f;
				float myrectHeight=newSrcRect.height()/getHeight()*10000f;

				
				MyRectangle itemRect=new MyRectangle(myrectleft, myrectTop, myrectWidth, myrectHeight);
				
				app.lorrelin.GifFrameCache.getInstance().saveFrameSized(key, 0L, resultBitmap, false, false);	
				
				return new BitmapRectfItem(key, itemRect);
			}
		}
    	
    	return null;
	}



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		if (dstBitmap==null||srcBitmap==null) {
			return;
		}

        // Draws a faint full copy of dst (alpha 120) under everything, so the parts outside the
        // cut stay visible as a guide.
        paint.setAlpha(120);

        canvas.drawBitmap(dstBitmap, mMatrix, paint);
        
        paint.setAlpha(255);
        canvas.drawBitmap(srcBitmap, null, srcRect, paint);

        // Inside an offscreen layer bounded by srcRect, dst is drawn opaque, then DST_IN with the
        // mask keeps dst only where the mask has alpha; restoreToCount composites the result over
        // the source.
        int sc = canvas.saveLayer(srcRect, paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(dstBitmap, mMatrix, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, null, srcRect, paint);
     
	    
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All three detectors see every event. Their listeners only update fields, and the matrix
        // is rebuilt below from those fields.
        scaleDetector.onTouchEvent(event);
        rotateDetector.onTouchEvent(event);
        moveDetector.onTouchEvent(event);

        float px = (bitmapWidth * mScaleFactor) / 2;
        float py = (bitmapHeight * mScaleFactor) / 2;

        // Scales, rotates about the center of the scaled bitmap, then moves that center to
        // translate plus focus. For a 200 by 100 bitmap at scale 2, px is 200 and py is 100, so
        // translateX 300 with mFocusX 10 shifts x by 110 and the center lands at x 310.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, px, py);
        mMatrix.postTranslate(translateX + mFocusX-px, translateY + mFocusY-py);
        invalidate();
        return true;
    }

    public void setSrcBmpAndSrcRect(Bitmap srcBitmap,RectF srcRect) {

        this.srcBitmap=srcBitmap;
        makeMaskBitmap(this.srcBitmap);
		BitmapUtils2.removeAlphaAbove(maskBitmap, 0);
        this.srcRect=srcRect;

    }
    public void setDstBmpAndDstRect(Bitmap dstBitmap) {

        this.dstBitmap = dstBitmap;
        // Needs srcBitmap and srcRect to be set already. dst is enlarged against the source's
        // pixel size before its rectangle is centered on srcRect; the halves use integer division,
        // so a height of 101 offsets by 50.
        this.dstBitmap = BitmapUtils.enlargeBitmap(dstBitmap,srcBitmap.getWidth(),srcBitmap.getHeight());
        
		dstRect=new RectF();
		
        dstRect.top = (srcRect.top + srcRect.bottom) / 2 - this.dstBitmap.getHeight() / 2;
        dstRect.bottom = dstRect.top + this.dstBitmap.getHeight();

        dstRect.left = (srcRect.left + srcRect.right) / 2 - this.dstBitmap.getWidth() / 2;
        dstRect.right = dstRect.left + this.dstBitmap.getWidth();

        // The starting translation is srcRect's center, so with no drag the rebuilt matrix centers
        // dst there.
        translateX=(srcRect.left + srcRect.right) / 2;
        translateY=(srcRect.top + srcRect.bottom) / 2;
       
        bitmapHeight = this.dstBitmap.getHeight();
        bitmapWidth = this.dstBitmap.getWidth();

        float px = (bitmapWidth * mScaleFactor) / 2;
        float py = (bitmapHeight * mScaleFactor) / 2;

        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, px, py);
        mMatrix.postTranslate(translateX+mFocusX-px, translateY+mFocusY-py);


    }



    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();
            // The accumulated scale is clamped to the range 0.1 through 10.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    public class RotateListener extends RotateGestureDetector.SimpleListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Rotation is subtracted, which reverses the detector's sign for the matrix.
            mRotationDegrees -= detector.getRotation();
            return true;
        }
    }

    public class MoveListener extends MoveGestureDetector.SimpleMoveListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            PointF d = detector.getMoveDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    /**
     * These setters do not rebuild mMatrix; new values take effect at the next touch event or
     * setDstBmpAndDstRect call.
     */
    public void setmScaleFactor(float mScaleFactor) {
        this.mScaleFactor = mScaleFactor;
    }

    public void setmRotationDegrees(float mRotationDegrees) {
        this.mRotationDegrees = mRotationDegrees;
    }
    

}
