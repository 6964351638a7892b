/*
 * Static helpers build themed AlertDialogs for choosing object alignment and arrangement, and for
 * choosing opacity. Each maps the current value onto its controls, then maps the controls back to
 * a value only when the positive button is pressed. Cancelling calls no callback. Each returns the
 * dialog after showing it.
 */
package layout.maker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;

public final class EditDialogs {
    public interface LayoutChoiceCallback { void onLayoutChosen(int horizontal, boolean vertical); }
    public interface OpacityCallback { void apply(int alpha); }

    /**
     * Same rounding as a dp-to-pixel conversion; for example, 20dp at density 2 gives 40.
     */
    public static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static AlertDialog showLayoutDialog(Context source, int horizontal, boolean vertical,
            LayoutChoiceCallback callback) {
        Context context = GifDialogs.themedContext(source);
        LinearLayout column = createDialogColumn(context);
        // Gravity.LEFT maps to the first button and Gravity.RIGHT to the third; any other value,
        // CENTER_HORIZONTAL included, selects the centre button.
        RadioGroup h = addRadioGroup(context, column,
                new int[]{R.string.align_left, R.string.align_center, R.string.align_right},
                horizontal == Gravity.LEFT ? 0 : horizontal == Gravity.RIGHT ? 2 : 1);
        RadioGroup v = addRadioGroup(context, column,
                new int[]{R.string.horizontal_arrangement, R.string.vertical_arrangement}, vertical ? 1 : 0);
        // Radio ids are generated, so the checked id is turned back into a child index, and the
        // index picks the gravity from the same left, centre, right order. In the second group,
        // index 1 means vertical.
        AlertDialog dialog = GifDialogs.newDialogBuilder(source).setTitle(R.string.object_layout)
                .setView(column).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm, (d, w) -> callback.onLayoutChosen(
                        new int[]{Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT}[
                                h.indexOfChild(h.findViewById(h.getCheckedRadioButtonId()))],
                        v.indexOfChild(v.findViewById(v.getCheckedRadioButtonId())) == 1)).create();
        dialog.show();
        return dialog;
    }

    /**
     * Each button gets a generated id, which RadioGroup needs to track the checked button. The
     * checked argument must be a valid child index, otherwise getChildAt returns null and the cast
     * call fails.
     */
    public static RadioGroup addRadioGroup(Context context, LinearLayout parent, int[] labels,
            int checked) {
        RadioGroup group = new RadioGroup(context);
        group.setOrientation(RadioGroup.HORIZONTAL);
        for (int label : labels) {
            RadioButton b = new RadioButton(context);
            b.setId(View.generateViewId());
            b.setText(label);
            group.addView(b, new RadioGroup.LayoutParams(0, dp(context, 48), 1f));
        }
        ((RadioButton) group.getChildAt(checked)).setChecked(true);
        parent.addView(group);
        return group;
    }

    /** Shows the 0-255 alpha value as a percentage slider. */
    public static AlertDialog showOpacityDialog(Context source, int alpha, OpacityCallback callback) {
        Context context = GifDialogs.themedContext(source);
        LinearLayout column = createDialogColumn(context);
        android.widget.TextView label = new android.widget.TextView(context);
        label.setTextColor(0xffffffff);
        column.addView(label);
        SeekBar base = new SeekBar(context);
        // Alpha becomes a 0-100 percent: 128 gives round(50.2), which is 50. On confirm, 50 maps
        // back to round(127.5), which is 128.
        base.setMax(100); base.setProgress(Math.round(alpha * 100f / 255f));
        column.addView(base, new LinearLayout.LayoutParams(-1, dp(context, 48)));
        // Refreshes the label and the slider's spoken description from the current progress; it
        // runs once up front so the label is filled before the first drag.
        Runnable update = () -> {
            label.setText(context.getString(R.string.object_opacity_value, base.getProgress()));
            base.setContentDescription(label.getText());
        };
        base.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { update.run(); }
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        update.run();
        AlertDialog dialog = GifDialogs.newDialogBuilder(source).setTitle(R.string.object_opacity)
                .setView(column).setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm,
                        (d, w) -> callback.apply(Math.round(base.getProgress() * 255f / 100f)))
                .create();
        dialog.show();
        return dialog;
    }

    public static LinearLayout createDialogColumn(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Vertical padding is half the horizontal padding: 20dp at the sides and 10dp at the top
        // and bottom.
        int pad = dp(context, 20); column.setPadding(pad, pad / 2, pad, pad / 2);
        return column;
    }
}
