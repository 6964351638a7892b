package layout.ae.ui.adapter;

import android.graphics.Canvas;
import android.view.View;

import com.airbnb.lottie.model.content.k_2;

import debug.DebugLog;

public class ShapeAddedItemView extends View {
    public k_2 mShwapGroup;

    /**
     * Draws nothing until a shape group is set; null is passed as the second argument.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShwapGroup != null) {
            mShwapGroup.s(canvas,null);
        }
        DebugLog.log("","");
    }

    /**
     * Calls invalidate so the new group is redrawn.
     */
    public void setShapeGroup(k_2 shapeGroup) {
        mShwapGroup = shapeGroup;
        invalidate();
    }
}
