/*
 * A full-screen fragment built in code that turns taps into key colours on a CutoutResult and
 * shows result.updateResult() as the preview. The tolerance slider writes straight into
 * result.tolerance and recomputes. The one result object, created in the constructor, is shared by
 * the touch handler, the slider and finish, which delivers once and then pops the back stack.
 */
package layout.matte;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.matte.CutoutResult;
import callback.ResultCallback;

/**
 * The colour cut-out screen (green screen): the picture is shown, each tap picks the colour under the
 * finger as a key colour, the slider sets how close a colour must be, and the preview shows the picture
 * with the key colours removed. OK hands the CutoutResult to the callback, cancel hands null.
 */
public class BaseContent extends Fragment {
    public static final int DEFAULT_TOLERANCE = 40;

    private final int fragmentId;
    private final Bitmap image;
    private final ResultCallback<CutoutResult> onResult;
    public CutoutResult result;
    public ImageView preview;
    public SeekBar toleranceBar;
    private boolean delivered;

    public BaseContent(int fragmentId, Bitmap image, ResultCallback<CutoutResult> onResult) {
        this.fragmentId = fragmentId;
        this.image = image;
        this.onResult = onResult;
        // Starts with the default tolerance and no key colours, matching the slider position set
        // in onCreateView.
        this.result = new CutoutResult(image, DEFAULT_TOLERANCE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF808080);
        // A clickable root consumes taps so they do not fall through to views beneath the
        // fragment.
        root.setClickable(true);
        preview = new ImageView(getContext());
        preview.setImageBitmap(image);
        preview.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                // FIT_XY stretches the picture over the whole view, so scaling by picture size
                // over view size gives picture coordinates; a tap at x 270 in a 540-wide view over
                // a 1080-wide picture picks column 540. Math.max(1, ...) avoids dividing by zero
                // before layout.
                pickAt(e.getX() * image.getWidth() / Math.max(1, v.getWidth()),
                        e.getY() * image.getHeight() / Math.max(1, v.getHeight()));
            }
            // Consuming ACTION_DOWN is what lets the view go on to receive ACTION_UP.
            return true;
        });
        preview.setScaleType(ImageView.ScaleType.FIT_XY);
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        toleranceBar = new SeekBar(getContext());
        toleranceBar.setMax(128);
        toleranceBar.setProgress(DEFAULT_TOLERANCE);
        // The listener is attached after setProgress, so the initial value causes no recompute.
        toleranceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                result.tolerance = progress;
                refresh();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        root.addView(toleranceBar);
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

    /** Adds the colour at (x, y) of the picture as a key colour and updates the preview. */
    public void pickAt(float x, float y) {
        // Clamping handles taps on the far edge, where x equals the width and would index one past
        // the last column.
        int px = Math.max(0, Math.min(image.getWidth() - 1, (int) x));
        int py = Math.max(0, Math.min(image.getHeight() - 1, (int) y));
        result.frames.add(image.getPixel(px, py));
        refresh();
    }

    private void refresh() {
        // With no key colour yet there is nothing to remove, so the preview keeps showing the
        // untouched picture.
        if (!result.frames.isEmpty()) {
            Bitmap out = result.updateResult();
            if (preview != null) preview.setImageBitmap(out);
        }
    }

    /** Reports the result (or null when cancelled or nothing was picked) and closes the screen. */
    public void finish(boolean keep) {
        // Guards against double delivery, for instance OK and cancel tapped in quick succession:
        // only the first call reports and pops.
        if (delivered) return;
        delivered = true;
        // Computes the cut-out if no bitmap is held yet, so a kept result carries one.
        if (keep && !result.frames.isEmpty() && result.resultBitmap == null) {
            result.updateResult();
        }
        if (onResult != null) {
            onResult.onResult(keep && !result.frames.isEmpty() ? result : null);
        }
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
