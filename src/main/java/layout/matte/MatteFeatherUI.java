/*
 * A vertical panel built in code: a labelled SeekBar for feather size, one for blur radius, a
 * Gaussian check box and a reset button. Any control change calls notifyChange, which reports all
 * three current values together, while resetToDefaults moves the controls back without reporting.
 * The ViewPage methods do nothing beyond returning this view and a wrap-content height.
 */
package layout.matte;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrirel.R;

import app.matte.BlurCallback;
import app.ui.ViewStack;

/**
 * The cut-out's feather panel (a view-stack page): the feather width, the blur radius and Gaussian or
 * box blur. Each change goes to the BlurCallback; the button with id reset is for the caller to bind.
 */
public class MatteFeatherUI extends LinearLayout implements ViewStack.ViewPage {
    public static final int MAX_SIZE = 30;
    public static final int MAX_RADIUS = 20;
    public static final int DEFAULT_RADIUS = 4;

    private final ViewStack viewStack;
    private final BlurCallback callback;
    public final SeekBar sizeBar;
    public final SeekBar radiusBar;
    public final CheckBox gaussianBox;
    /**
     * Set while resetToDefaults moves the controls, so those programmatic changes reach no
     * callback.
     */
    private boolean silent;

    public MatteFeatherUI(Context context, int featherSize, int radius, boolean useGaussian, ViewStack viewStack,
                          BlurCallback callback) {
        super(context);
        this.viewStack = viewStack;
        this.callback = callback;
        setOrientation(VERTICAL);
        sizeBar = bar("size", MAX_SIZE, featherSize);
        radiusBar = bar("radius", MAX_RADIUS, radius);
        gaussianBox = new CheckBox(context);
        gaussianBox.setText("gaussian");
        // Set before the listener is attached, so the starting state is not reported.
        gaussianBox.setChecked(useGaussian);
        gaussianBox.setOnCheckedChangeListener((b, checked) -> notifyChange());
        addView(gaussianBox);
        Button reset = new Button(context);
        // The id lets the caller find the button with findViewById(R.id.reset) and attach its own
        // click handler.
        reset.setId(R.id.reset);
        reset.setText("reset");
        addView(reset);
    }

    private SeekBar bar(String label, int max, int value) {
        TextView t = new TextView(getContext());
        t.setText(label);
        addView(t);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(max);
        // Values outside 0..max are pulled in; featherSize 50 starts the size bar at 30.
        bar.setProgress(Math.max(0, Math.min(max, value)));
        // Attached after setProgress, so building the bar reports nothing.
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                notifyChange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addView(bar);
        return bar;
    }

    private void notifyChange() {
        // The null checks cover a callback arriving while the constructor has not yet assigned
        // radiusBar or gaussianBox.
        if (!silent && callback != null && radiusBar != null && gaussianBox != null) {
            // A radius bar at 0 is reported as 1, so the callback never gets a zero radius.
            callback.onBlurChanged(sizeBar.getProgress(), Math.max(1, radiusBar.getProgress()), gaussianBox.isChecked());
        }
    }

    /** Puts the controls back to no feather (the caller resets its own values). */
    public void resetToDefaults() {
        silent = true;
        sizeBar.setProgress(0);
        radiusBar.setProgress(DEFAULT_RADIUS);
        gaussianBox.setChecked(false);
        silent = false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onPop() {
    }

    @Override
    public boolean canPop() {
        return true;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public int getViewLayoutHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void setActive(boolean active) {
    }
}
