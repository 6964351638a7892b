/*
 * Re-checks membership on the main thread whenever its event arrives; WorksResultFragment
 * registers it for "GoodsUpdated". For non-members on builds where isGplayBuild() is false, it
 * swaps the remove-watermark button's handler; otherwise it hides the button. The group and
 * parameters are ignored.
 */
package layout.ae.ui.works;

import android.view.View;

import androidx.annotation.Nullable;

import com.elrirel.utils.ThreadUtils;

import receive.VipRepository;

import java.util.Map;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

public class WatermarkStateListener implements EventBus.EventCallback {
    public final WorksResultFragment fragment;

    public WatermarkStateListener(WorksResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(String group, @Nullable Map<String, Object> parameters) {
        ThreadUtils.runOnMainThread(() -> {
            // This branch only replaces the click handler and leaves the button's visibility as it
            // was.
            if(!VipRepository.hasMembership() && !MySetting.isGplayBuild()) {
                fragment.removeWatermarkButton.setOnClickListener(new RemoveWatermarkClickListener(this));
            } else {
                fragment.removeWatermarkButton.setVisibility(View.GONE);
            }
        });
    }
}
