/*
 * Re-evaluates its fragment's remove-watermark button on any event-bus callback. Without
 * membership and outside the Play build, the button gets a VIP click listener; otherwise it is
 * hidden.
 */
package layout.maker;

import android.view.View;

import com.elrirel.utils.ThreadUtils;

import receive.VipRepository;

import java.util.Map;

import app.lorrelin.EventBus;
import app.lorrelin.MySetting;

public class GoodsUpdateListener implements EventBus.EventCallback {
    public final MyCustomFinishFragment fragment;

    public GoodsUpdateListener(MyCustomFinishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEvent(String eventType, Map<String, Object> data) {
        // Ignores the event type and data, and posts the view change to the UI thread.
        ThreadUtils.runOnUiThread(() -> {
            if (!VipRepository.hasMembership() && !MySetting.isGplayBuild()) {
                fragment.removeWatermarkButton.setOnClickListener(new WatermarkClickListener(this));
            } else {
                fragment.removeWatermarkButton.setVisibility(View.GONE);
            }
        });
    }
}
