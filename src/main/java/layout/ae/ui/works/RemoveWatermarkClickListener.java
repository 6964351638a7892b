/*
 * Opens the VIP purchase screen in the same container as the result fragment, which it reaches
 * through the given WatermarkStateListener.
 */
package layout.ae.ui.works;

import android.view.View;

import app.receive.BuyVipFragment;

public class RemoveWatermarkClickListener implements View.OnClickListener{

    public final WatermarkStateListener watermarkListener;

    public RemoveWatermarkClickListener(WatermarkStateListener watermarkStateListener) {
        watermarkListener = watermarkStateListener;
    }

    @Override
    public void onClick(View v) {
        // Requires the fragment to be attached, since getActivity() supplies the fragment manager.
        BuyVipFragment.showVip(watermarkListener.fragment.getActivity().getSupportFragmentManager(), watermarkListener.fragment.containerId);
    }
}
