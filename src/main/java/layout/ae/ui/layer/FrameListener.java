/*
 * Passes frame callbacks from a LottieComposition on to a LayerThumbView; start and stop events
 * are ignored.
 */
package layout.ae.ui.layer;

import com.airbnb.lottie.LottieComposition;
import com.elrirel.utils.ThreadUtils;

/**
 * LayerThumbView的帧变化监听
 */
public class FrameListener implements LottieComposition.FrameListener {
    public final LayerThumbView view;

    public FrameListener(LayerThumbView view) {
        this.view = view;
    }

    @Override
    public void onStart(final int progress) {

    }

    @Override
    public void onStop(final int progress) {
    }

    @Override
    public void onFrame(final int progress) {
        // The frame is stored even while the play line is hidden, and a redraw is posted to the
        // main thread only while the line is shown.
        this.view.currentFrame = progress;
        if (this.view.showPlayFlag) {
            ThreadUtils.runOnMain(() -> {this.view.invalidate();});
        }
    }
}
