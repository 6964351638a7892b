/*
 * Opens the VIP purchase screen on click. It reaches the fragment manager and container id through
 * the listener's fragment, which must still be attached to an activity.
 */
package layout.maker;

import android.view.View;

import app.receive.BuyVipFragment;

public class WatermarkClickListener implements View.OnClickListener {
    public final GoodsUpdateListener listener;

    public WatermarkClickListener(GoodsUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        BuyVipFragment.showVip(
                listener.fragment.getActivity().getSupportFragmentManager(),
                listener.fragment.containerId
        );
    }
}
