/*
 * Builds its own layout in code: the frame with the mask image stacked above it, a brush-size
 * slider, and cancel/OK buttons. Touches on the mask view are mapped to frame pixels and painted
 * as circles into a frame-sized mask bitmap that the editor owns. finish hands the result over
 * once and pops the back stack; show adds the editor as its own back-stack entry.
 */
package app.matte;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import callback.ResultCallback;

/**
 * Marks the watermark to remove on one frame: the user paints over it with a round brush (the slider
 * sets its size); OK hands the painted mask (frame-sized, painted pixels opaque) to the callback, cancel
 * hands null. An earlier mask of the frame, when given, is where the painting starts.
 */
public class WatermarkMaskEditor extends Fragment {
    /**
     * Painted colour: red with alpha 0xC0. finish only checks that alpha is not zero, so the exact
     * colour doesn't affect the result.
     */
    public static final int MASK_COLOR = 0xC0FF0000;

    private final Bitmap frame;
    private final Bitmap mask;
    private final ResultCallback<Bitmap> callback;
    private final Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ImageView frameView;
    public ImageView maskView;
    public SeekBar sizeBar;
    /**
     * Set by the first finish, so a double tap or both buttons deliver only once.
     */
    private boolean delivered;

    public WatermarkMaskEditor(Bitmap frame, Bitmap oldMask, ResultCallback<Bitmap> callback) {
        this.frame = frame;
        this.callback = callback;
        // The mask always matches the frame's size, whatever size the old mask had.
        mask = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        if (oldMask != null && !oldMask.isRecycled()) {
            // The old mask is scaled to the frame and drawn into the new bitmap, so painting
            // continues from it and the old bitmap is never changed.
            new Canvas(mask).drawBitmap(Bitmap.createScaledBitmap(oldMask, frame.getWidth(), frame.getHeight(), true), 0, 0, null);
        }
        brush.setColor(MASK_COLOR);
    }

    /** Opens the editor over the container. */
    public static WatermarkMaskEditor show(int containerId, Bitmap frame, Bitmap oldMask, FragmentActivity activity,
                                           ResultCallback<Bitmap> callback) {
        WatermarkMaskEditor editor = new WatermarkMaskEditor(frame, oldMask, callback);
        String tag = "watermarkMask" + System.currentTimeMillis();
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, editor, tag)
                .addToBackStack(tag)
                .commit();
        return editor;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.DKGRAY);
        // Clickable, so touches on the editor don't fall through to the screen below.
        root.setClickable(true);
        FrameLayout stack = new FrameLayout(getContext());
        frameView = new ImageView(getContext());
        frameView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameView.setImageBitmap(frame);
        maskView = new ImageView(getContext());
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Both image views use FIT_XY, so a view point maps linearly to a frame pixel, as the
        // touch handler assumes.
        maskView.setImageBitmap(mask);
        maskView.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN || e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                // Maps view coordinates to frame pixels. For example, a 400x300 frame shown at
                // 800x600 turns a touch at (100, 50) into (50, 25). Math.max avoids dividing by
                // zero before layout.
                paintAt(e.getX() * frame.getWidth() / Math.max(1, v.getWidth()),
                        e.getY() * frame.getHeight() / Math.max(1, v.getHeight()));
            }
            // Consumes every touch, so the stream keeps coming for MOVE events.
            return true;
        });
        stack.addView(frameView);
        stack.addView(maskView);
        // The frame area takes all the height left by the slider and buttons (weight 1).
        root.addView(stack, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        sizeBar = new SeekBar(getContext());
        sizeBar.setMax(100);
        // A starting size of 20 matches the fallback that paintAt uses before the slider exists.
        sizeBar.setProgress(20);
        root.addView(sizeBar);
        LinearLayout buttons = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish(false));
        Button ok = new Button(getContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> finish(true));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        return root;
    }

    /** Paints a brush dot at (x, y) in frame pixels; the brush radius is the slider's percent of 1/10 of the frame's short side. */
    public void paintAt(float x, float y) {
        // For a 400x300 frame at slider 20, the radius is 300/10 × 20/100 = 6 pixels. Slider 0
        // counts as 1, and the radius is never below 1.
        float radius = Math.max(1f, Math.min(frame.getWidth(), frame.getHeight()) / 10f
                * (sizeBar == null ? 20 : Math.max(1, sizeBar.getProgress())) / 100f);
        new Canvas(mask).drawCircle(x, y, radius, brush);
        // The mask view shows the same bitmap, so invalidating it redraws the new dot.
        if (maskView != null) maskView.invalidate();
    }

    public Bitmap getMask() {
        return mask;
    }

    /** Hands over the mask (or null when cancelled or nothing was painted) and closes. */
    public void finish(boolean keep) {
        if (delivered) return;
        delivered = true;
        boolean painted = false;
        // Looks for any pixel with non-zero alpha; an untouched mask, even after OK, gives null.
        int[] px = new int[mask.getWidth() * mask.getHeight()];
        mask.getPixels(px, 0, mask.getWidth(), 0, 0, mask.getWidth(), mask.getHeight());
        for (int c : px) {
            if ((c >>> 24) != 0) {
                painted = true;
                break;
            }
        }
        if (callback != null) {
            // OK with paint hands over the editor's own bitmap, not a copy, so later painting
            // would change what the callback received.
            callback.onResult(keep && painted ? mask : null);
        }
        if (getActivity() != null) {
            // Pops the top back-stack entry; show added this editor as its own entry.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
