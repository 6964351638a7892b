/*
 * Creates a MatteFragment and adds it over the container with a fade, as its own back-stack entry,
 * then returns it at once. The callback fires later, from the fragment.
 */
package app.matte;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import callback.TripleResultCallback;
import pl.droidsonroids.gif.FrameDecoder;

/**
 * Opens the matte editor (MatteFragment) on one frame of a GIF or video being cut out, starting from
 * that frame's current mask; the editor reports the frame, the cut-out and the mask when the user
 * keeps the result.
 */
public class FrameCutoutEditor {
    public static MatteFragment show(int containerId, long frameIdx, FrameDecoder drawable, Bitmap mask,
                                     FragmentActivity activity,
                                     TripleResultCallback<Bitmap, Bitmap, Bitmap> callback,
                                     MaskSegmenter segmenter) {
        MatteFragment fragment = new MatteFragment(containerId, frameIdx, drawable, mask, callback, segmenter);
        // The time-based tag gives each open a distinct tag and back-stack entry, so Back or a pop
        // removes only this editor.
        String tag = "frameMatte" + System.currentTimeMillis();
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .add(containerId, fragment, tag)
                .addToBackStack(tag)
                .commit();
        return fragment;
    }
}
