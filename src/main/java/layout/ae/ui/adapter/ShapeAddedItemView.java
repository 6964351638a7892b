/*
 * View that draws one Lottie shape group. Setting the group triggers a redraw.
 */
package layout.ae.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.airbnb.lottie.model.content.ShapeGroup;

import debug.DebugLog;

public class ShapeAddedItemView extends View {
    public ShapeGroup mShwapGroup;

    public ShapeAddedItemView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShwapGroup != null) {
            // The group is drawn straight onto the view's canvas, with null as the second
            // argument.
            mShwapGroup.drawGroup(canvas,null);
        }
        DebugLog.log("","");
    }

    /**
     * invalidate schedules onDraw so the new group appears.
     */
    public void setShapeGroup(ShapeGroup shapeGroup) {
        mShwapGroup = shapeGroup;
        invalidate();
    }
}
