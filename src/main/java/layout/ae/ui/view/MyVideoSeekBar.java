/*
 * A horizontal seek bar: a thin track in progressColor left of the thumb and remainderColor right
 * of it, with a bitmap thumb centred on thumbOffset. Position is held both as a pixel offset and
 * as progress = offset / viewWidth, and each setter or touch derives one from the other.
 * onSizeChanged places the track vertically, sets maxOffset and raises the thumb to minOffset, so
 * values set before layout are applied there. Touch down and move jump the thumb straight to the
 * finger, clamped between minOffset and maxOffset.
 */
package layout.ae.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils;

public class MyVideoSeekBar extends View {
    public int progressColor;
    public int remainderColor;
    /**
     * Thumb size in dp, turned into pixels in the constructor, so changing these only affects
     * views created later.
     */
    public static int thumbWidthDp=34;
    public static int thumbHeightDp=18;

    public float progress;
    public Bitmap thumb;
    public Paint paint=new Paint();

    public int thumbOffset;
    public int trackTop;
    /**
     * The 4 here is in dp; the constructor replaces it with pixels.
     */
    public int trackHeight=4;

    /**
     * Pixel bounds for thumbOffset during touches. minOffset is also enforced on resize, and
     * maxOffset is overwritten at every onSizeChanged.
     */
    public int minOffset;
    public int maxOffset;

    public float minDelta=1f;

    public int thumbWidth;
    public int thumbHeight;

    public int viewWidth;
    public int leftPadding;

    public MyVideoSeekBar(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        thumb= BitmapFactory.decodeResource(this.getContext().getResources(),R.drawable.seekbar_thumb);
        thumbWidth=DeviceUtils.dp2px(thumbWidthDp,this.getContext());
        thumbHeight=DeviceUtils.dp2px(thumbHeightDp,this.getContext());
        trackHeight=DeviceUtils.dp2px(trackHeight,this.getContext());
        progressColor=getResources().getColor(R.color.yancy_bluea200);
        remainderColor=getResources().getColor(R.color.transparent);
        this.invalidate();
    }

    public void setProgress(float progress,boolean callback){
        this.progress=progress;
        // Before layout viewWidth is 0, so the offset equals leftPadding until onSizeChanged
        // recomputes it from progress.
        this.thumbOffset= (int) (leftPadding+progress*viewWidth);
        this.invalidate();
    }

    public final void drawTrack(Canvas canvas){
        Paint paint=new Paint();
        paint.setColor(progressColor);
        // The progress part runs from the left edge to the thumb centre, and the remainder runs
        // from there to the right end.
        canvas.drawRect(new RectF(leftPadding,trackTop,thumbOffset,trackTop+trackHeight),paint);
        paint.setColor(remainderColor);
        canvas.drawRect(new RectF(thumbOffset,trackTop,leftPadding+viewWidth,trackTop+trackHeight),paint);
    }

    public final void drawThumb(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.subscribe_item_selected_bg));
        paint.setAntiAlias(true);
        RectF rectF= new RectF();
        rectF.left=thumbOffset-thumbWidth/2f;
        // Centres the thumb vertically on the track.
        rectF.top=trackTop+trackHeight/2-thumbHeight/2f;
        rectF.right=rectF.left+thumbWidth;
        rectF.bottom=rectF.top+thumbHeight;
        canvas.drawBitmap(thumb,null,rectF, null);
    }


    public SeekListener getListener() {
        return null;
    }

    public void setListener(SeekListener listener) {
    }

    public void setmOnOnTouchEndListener(OnTouchEndListener listener) {
    }

    public float getmCurProgress() {
        return progress;
    }

    public void setHeight(int height) {
        // Half the given height, in pixels. trackTop is only recomputed in onSizeChanged, so the
        // track re-centres at the next size change.
        this.trackHeight=height/2;
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawTrack(canvas);
        drawThumb(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth=w;
        leftPadding=0;
        // Centres the track vertically, e.g. h 60 and trackHeight 12 give trackTop 24.
        trackTop=h/2-trackHeight/2;
        this.thumbOffset= (int) (leftPadding+progress*w);
        // With w 1000, minOffset 50 and progress 0.02, the offset 20 is raised to 50 and progress
        // is rewritten to 0.05.
        if(this.thumbOffset<minOffset){
            this.thumbOffset=minOffset;
            this.progress= (float) minOffset/w;
        }
        // The thumb centre may go up to half a thumb from the right edge: with thumbWidth 102
        // (34dp at density 3) and w 1000 this gives 949.
        this.maxOffset=w-thumbWidth/2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // E.g. a touch at x 980 with maxOffset 949 gives offset 949 and progress 0.949.
                this.thumbOffset= (int) event.getX();
                if(this.thumbOffset<minOffset){
                    this.thumbOffset=minOffset;
                }
                if(this.thumbOffset>maxOffset){
                    this.thumbOffset=maxOffset;
                }
                this.progress=(float) (this.thumbOffset-leftPadding)/viewWidth;
                break;
            // Up changes nothing, but it still redraws; returning true for every action keeps the
            // gesture's later events coming to this view.
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                this.thumbOffset= (int) event.getX();
                if(this.thumbOffset<=minOffset){
                    this.thumbOffset=minOffset;
                }
                if(this.thumbOffset>=maxOffset){
                    this.thumbOffset=maxOffset;
                }
                this.progress=(float) (this.thumbOffset-leftPadding)/viewWidth;
                break;
        }
        this.invalidate();
        return true;
    }
    public void setCurrentThumbOffset(final int offset,final boolean animate){
        this.thumbOffset=offset;
        final int offset1=offset;
        final boolean animate1=animate;
        // Before layout the call re-posts itself to the view's queue until a width exists; the
        // offset is not clamped to minOffset or maxOffset here.
        if(this.viewWidth<=0){
            // not laid out yet, retry once the view has a size
            this.post(new Runnable() {
                @Override
                public void run() {
                    MyVideoSeekBar.this.setCurrentThumbOffset(offset1,animate1);
                }
            });
        }else{
            // progress is the offset over the width, e.g. 250 / 1000 = 0.25 with leftPadding 0.
            this.progress=(float) (offset-leftPadding)/viewWidth;
            this.invalidate();
        }
    }
    public void setMaxThumbOffset(int maxOffset){
        // Replaced by w - thumbWidth/2 at the next onSizeChanged, so only a call made after layout
        // lasts.
        this.maxOffset=maxOffset;
    }

    public void setMinThumbOffset(int minOffset){
        this.minOffset=minOffset;
    }

    public void setMinDx(float minDelta){
        this.minDelta=minDelta;
    }



    public interface OnTouchEndListener{
    }

    public interface SeekListener{
    }

}
