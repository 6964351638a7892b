/*
 * Holds constants and small static helpers for the matte editor. openCutout builds a frames
 * drawable from one picture path and opens FrameCutoutEditor on it, so a still picture goes
 * through the same editor as video frames.
 */
package app.matte;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.data.maker_entity.ItemIsStringOrVideo;

import java.util.Collections;

import app.drawable.DrawableCreator;
import callback.TripleResultCallback;
import pl.droidsonroids.gif.FrameDecoder;

/**
 * The cut-out of one still picture, and the matte editor's shared look: the red mask's alpha and the
 * magnifier's zoom.
 */
public class AlphaSource {
    /** Alpha of the red mask drawn over the picture while editing (half see-through). */
    public static final int MASK_ALPHA = 0x80;
    /** The eraser magnifier shows this many pixels per pen-width unit on each side of the point. */
    public static final float ZOOM_SCALE = 10f;

    public static int getMaskAlpha() {
        return MASK_ALPHA;
    }

    public static float getZoomScale() {
        return ZOOM_SCALE;
    }

    /** Hides (gone) or shows the view; a null view is left alone. */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the matte editor on the picture at path, in the container; when the user keeps a mask the
     * callback gets the picture, the cut-out (the picture through the mask) and the mask. Returns the
     * editor, or null when the picture can't be read.
     */
    public static MatteFragment openCutout(int containerId, String path, FragmentActivity activity,
                                           TripleResultCallback<Bitmap, Bitmap, Bitmap> callback) {
        // the frames drawable decodes the picture (a still's own drawable only reads the frame cache)
        FrameDecoder drawable = DrawableCreator.createFramesDrawable(activity, Collections.singletonList(new ItemIsStringOrVideo(path, false)));
        // A picture that can't be read yields a null drawable, and nothing is opened.
        if (drawable == null) {
            return null;
        }
        // Opens on frame 0, with no starting mask and no segmenter, so the user begins with an
        // empty mask.
        return FrameCutoutEditor.show(containerId, 0L, drawable, null, activity, callback, null);
    }
}
