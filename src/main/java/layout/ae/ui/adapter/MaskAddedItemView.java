/*
 * View that draws a single mask of a Lottie layer. Setting the mask triggers a redraw.
 */
package layout.ae.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.model.layer.Layer;

import debug.DebugLog;

public class MaskAddedItemView extends View {
    public Layer mLayer;
    public Mask mMask;
    public Paint paint;

    public MaskAddedItemView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until both the layer and the mask are set. The paint field is passed as
        // it is.
        if (mLayer != null && mMask != null) {
            mLayer.drawMask(canvas,mMask,paint);
        }
        DebugLog.log("","");
    }

    /**
     * invalidate schedules onDraw, so the new mask shows. Assigning mLayer or paint directly does
     * not redraw.
     */
    public void setmMask(Mask shapeGroup) {
        mMask = shapeGroup;
        invalidate();
    }
}
