/*
 * Builds the modal pickers for a GIF editor: a frame-range trimmer, an output-size chooser, a
 * playback-speed chooser and a loop-count editor. Each dialog is returned already shown and
 * reports the choice through a one-method listener interface. Layouts are assembled in code from a
 * vertical LinearLayout of labels, seek bars and number fields, using the shared helpers
 * themedContext, dpToPx, newDialogBuilder and showWithLargeButtons. Mutable selections live in
 * small arrays captured by the lambdas, so seek bars, text fields and the confirm button read and
 * write the same state. Dialogs that must validate input replace the positive button's handler
 * after showing, so they stay open on bad input.
 */
package layout.maker;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.elrirel.R;

import app.maker.SizeMath;
import app.editor.EdgeToEdge;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class GifDialogs {

    /**
     * Receives the chosen output width and height from saveSizeDialog.
     */
    public interface SizeListener {
        void onSizeSelected(int width, int height);
    }

    /**
     * Receives the chosen speed factor, where 1 is labelled as normal speed.
     */
    public interface SpeedListener {
        void onSpeedSelected(float factor);
    }
    /**
     * Receives 0 for endless looping or a repeat count from 1 to 65535.
     */
    public interface CountListener {
        void onLoopCountSelected(int count);
    }

    /**
     * Called while a trim handle moves, with the 0-based index of the frame under that handle, so
     * the caller can preview it.
     */
    public interface FrameListener {
        void onFrameSelected(int frameIndex);
    }
    /**
     * Receives inclusive 0-based first and last frame indexes.
     */
    public interface TrimListener {
        void onTrimSelected(int first, int last);
    }
    /**
     * Bottom-sheet trimmer whose handles start at the two ends, frame 0 and the last frame.
     */
    public static AlertDialog trimDialog(Context context, int[] delays, TrimListener trimListener,
                          FrameListener frameListener) {
        return buildTrimDialog(context, delays, 0, delays.length - 1,
                R.string.gif_simple_trim_title, trimListener, frameListener, true);
    }

    /**
     * Centered trimmer starting at a given range; passing R.string.frame_range as the title also
     * adds typed frame-number fields.
     */
    public static AlertDialog frameRangeDialog(Context context, int[] delays, int first, int last,
                                int titleResId, TrimListener trimListener,
                                FrameListener frameListener) {
        return buildTrimDialog(context, delays, first, last, titleResId, trimListener,
                frameListener, false);
    }

    /**
     * delays holds one duration per frame in milliseconds, as the division by 1000 into seconds
     * assumes, and an empty array throws before any view is made. The title resource also selects
     * features: frame_range adds exact number fields and object_range switches the summary text.
     */
    public static AlertDialog buildTrimDialog(Context context, int[] delays, int first, int last, int titleResId,
                                               TrimListener trimListener, FrameListener frameListener,
                                               boolean bottomStyle) {
        Context dialogContext = themedContext(context);
        if (delays.length == 0) throw new IllegalArgumentException("No frames to trim");
        // Start time of each frame, plus one entry for the end of the last frame.
        long[] start = SizeMath.prefixSums(delays);
        // Clamps both ends into 0..length-1, e.g. first -3 and last 10 with 5 frames give {0, 4}.
        // The array is the shared range that the bars, fields and buttons update.
        int[] range = {
                Math.max(0, Math.min(first, delays.length - 1)),
                Math.max(0, Math.min(last, delays.length - 1))
        };
        LinearLayout layout = new LinearLayout(dialogContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(dialogContext, 24);
        layout.setPadding(padding, dpToPx(dialogContext, 8), padding, 0);
        TextView startLabel = addLabel(dialogContext, layout);
        // Progress runs from 0 to length-1, one step per frame.
        SeekBar startBar = addSeekBar(dialogContext, layout, delays.length - 1);
        TextView endLabel = addLabel(dialogContext, layout);
        SeekBar endBar = addSeekBar(dialogContext, layout, delays.length - 1);
        startBar.setProgress(range[0]);
        endBar.setProgress(range[1]);
        TextView durationLabel = addLabel(dialogContext, layout);
        boolean exactFrames = titleResId == R.string.frame_range;
        EditText startField = exactFrames
                ? addNumberField(dialogContext, layout, R.string.frame_range_first) : null;
        EditText endField = exactFrames
                ? addNumberField(dialogContext, layout, R.string.frame_range_last) : null;
        // Label example with delays {100, 200, 300} and range {1, 2}: the start label shows 0.1,
        // the end label reads the entry after the last frame and shows 0.6, and the summary shows
        // 0.5 seconds over 2 frames.
        Runnable updateLabels = () -> {
            startLabel.setText(dialogContext.getString(R.string.gif_simple_trim_start,
                    formatSeconds(start[range[0]] / 1000.0)));
            endLabel.setText(dialogContext.getString(R.string.gif_simple_trim_end,
                    formatSeconds(start[range[1] + 1] / 1000.0)));
            startBar.setContentDescription(startLabel.getText());
            endBar.setContentDescription(endLabel.getText());
            int summary = titleResId == R.string.object_range
                    ? R.string.object_range_summary : R.string.gif_simple_trim_duration;
            durationLabel.setText(dialogContext.getString(summary,
                    formatSeconds((start[range[1] + 1] - start[range[0]]) / 1000.0),
                    range[1] - range[0] + 1));
        };
        startBar.setOnSeekBarChangeListener(seekListener(value -> {
            // The start handle may not pass the end handle. Writing the clamped value back snaps
            // the thumb, and since that change is not by the user the seekListener filter drops
            // it, so this does not recurse.
            range[0] = Math.min(value, range[1]);
            startBar.setProgress(range[0]);
            // Fields hold 1-based numbers; setting the text also fires the watcher below, which
            // rereads both fields and finds them matching range.
            if (exactFrames) startField.setText(String.valueOf(range[0] + 1));
            updateLabels.run();
            // frameListener is optional; when set, it receives the moved handle's frame for
            // preview.
            if (frameListener != null) frameListener.onFrameSelected(range[0]);
        }));
        endBar.setOnSeekBarChangeListener(seekListener(value -> {
            // Mirror rule for the end handle: it never goes below the start.
            range[1] = Math.max(value, range[0]);
            endBar.setProgress(range[1]);
            if (exactFrames) endField.setText(String.valueOf(range[1] + 1));
            updateLabels.run();
            if (frameListener != null) frameListener.onFrameSelected(range[1]);
        }));
        if (exactFrames) {
            startField.setText(String.valueOf(range[0] + 1));
            endField.setText(String.valueOf(range[1] + 1));
            TextWatcher watcher = new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
                // Typing moves range and the bars only when both fields parse to an ordered pair
                // inside the frames; otherwise the last valid range stays, e.g. while a field is
                // briefly empty.
                @Override public void afterTextChanged(Editable edited) {
                    int first = readFrameIndex(startField);
                    int last = readFrameIndex(endField);
                    if (first < 0 || first > last || last >= delays.length) return;
                    range[0] = first;
                    range[1] = last;
                    startBar.setProgress(first);
                    endBar.setProgress(last);
                    updateLabels.run();
                }
            };
            startField.addTextChangedListener(watcher);
            endField.addTextChangedListener(watcher);
        }
        // Fills the labels once for the initial range, since no listener has fired yet.
        updateLabels.run();
        ScrollView scrollView = new ScrollView(dialogContext);
        scrollView.addView(layout);
        // The bottom style builds from the caller's context with its own style rather than from
        // the themed wrapper.
        AlertDialog.Builder trimDialogBuilder = bottomStyle
                ? new AlertDialog.Builder(context, R.style.GifEditorBottomDialog)
                : newDialogBuilder(dialogContext);
        AlertDialog dialog = trimDialogBuilder
                .setTitle(titleResId)
                .setView(scrollView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm, (dialogInterface, which)
                        -> trimListener.onTrimSelected(range[0], range[1]))
                .create();
        // Buttons exist only once the dialog is shown, which the getButton calls below rely on.
        showWithLargeButtons(dialog);
        if (exactFrames) {
            // Replacing the click listener keeps the dialog open on invalid input. The typed
            // numbers are checked directly rather than range, and the error goes on the offending
            // field, e.g. first 3 and last 2 marks the last field.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                int firstIndex = parseFrameIndex(startField);
                int lastIndex = parseFrameIndex(endField);
                if (firstIndex < 0 || firstIndex >= delays.length) {
                    startField.setError(dialogContext.getString(R.string.frame_range_invalid));
                    return;
                }
                if (lastIndex < firstIndex || lastIndex >= delays.length) {
                    endField.setError(dialogContext.getString(R.string.frame_range_invalid));
                    return;
                }
                trimListener.onTrimSelected(firstIndex, lastIndex);
                dialog.dismiss();
            });
        }
        // Restyles the shown dialog as a full-width sheet pinned to the bottom of the screen.
        if (bottomStyle) {
            dialog.findViewById(androidx.appcompat.R.id.parentPanel).setBackgroundColor(
                    ContextCompat.getColor(context, R.color.black_light));
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            EdgeToEdge.setupDialogEdgeToEdge(dialog);
        }
        return dialog;
    }

    /**
     * Adds a full-width seek bar 48 dp tall with progress from 0 to maxValue.
     */
    public static SeekBar addSeekBar(Context context, LinearLayout layout, int maxValue) {
        SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(maxValue);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 48)));
        return seekBar;
    }

    /**
     * 16 sp text with 8 dp vertical padding; the caller sets the text later.
     */
    public static TextView addLabel(Context context, LinearLayout layout) {
        TextView label = new TextView(context);
        label.setTextSize(16f);
        label.setPadding(0, dpToPx(context, 8), 0, dpToPx(context, 8));
        layout.addView(label);
        return label;
    }

    /**
     * Digits-only field whose hint also serves as its accessibility description.
     */
    public static EditText addNumberField(Context context, LinearLayout layout,
                                           int hintResId) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint(hintResId);
        field.setContentDescription(context.getString(hintResId));
        layout.addView(field);
        return field;
    }

    /**
     * Same result as parseFrameIndex: a 0-based index, or -1 when unparsable.
     */
    public static int readFrameIndex(EditText field) {
        return parseFrameIndex(field);
    }

    // Reads a 1-based frame number and returns its 0-based index, or -1 if it is not a number.
    public static int parseFrameIndex(EditText field) {
        try {
            // For example, "5" gives 4 and "0" gives -1. An empty field or a number too large for
            // int throws and also yields -1, so callers treat any negative value as invalid.
            return Integer.parseInt(field.getText().toString()) - 1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Forwards only user drags; programmatic setProgress calls are ignored, which lets handlers
     * snap thumbs without feeding back into themselves.
     */
    public static SeekBar.OnSeekBarChangeListener seekListener(ProgressListener listener) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean byUser) {
                if (byUser) listener.onSeekValue(value);
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        };
    }

    public interface ProgressListener { void onSeekValue(int value); }

    /**
     * Up to three decimals with no trailing zeros: 1.5 gives "1.5", 2.0 gives "2" and 0.3336 gives
     * "0.334". The decimal separator follows the default locale.
     */
    public static String formatSeconds(double seconds) {
        DecimalFormat format = new DecimalFormat("0.###");
        return format.format(seconds);
    }

    /**
     * Offers sizes from SizeMath.fitDimensions for edges 320, 480 and 800, then the current size
     * last and preselected.
     */
    public static AlertDialog saveSizeDialog(Context context, int width, int height,
                                      SizeListener sizeListener) {
        List<int[]> sizes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int[] edges = {320, 480, 800};
        int[] names = {R.string.gif_simple_size_small, R.string.gif_simple_size_standard,
                R.string.gif_simple_size_clear};
        for (int i = 0; i < edges.length; i++) {
            int[] size = SizeMath.fitDimensions(width, height, edges[i]);
            // A preset equal to the current size would repeat the final entry, so it is skipped;
            // sizes and labels stay index-aligned.
            if (size[0] == width && size[1] == height) continue;
            sizes.add(size);
            labels.add(context.getString(names[i], size[0], size[1]));
        }
        sizes.add(new int[]{width, height});
        labels.add(context.getString(R.string.gif_simple_size_current, width, height));
        // One-element array so the choice lambda can update it and the positive handler can read
        // it.
        int[] selected = {sizes.size() - 1};
        AlertDialog dialog = newDialogBuilder(context)
                .setTitle(R.string.gif_simple_save_title)
                .setSingleChoiceItems(labels.toArray(new String[0]), selected[0],
                        (dialogInterface, which) -> selected[0] = which)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_save_confirm, (dialogInterface, which) -> {
                    int[] size = sizes.get(selected[0]);
                    sizeListener.onSizeSelected(size[0], size[1]);
                })
                .create();
        showWithLargeButtons(dialog);
        return dialog;
    }
    /**
     * Offers seven preset factors with the current one preselected; a current factor matching none
     * of them is appended as an eighth entry.
     */
    public static AlertDialog speedDialog(Context context, float current,
                                   SpeedListener listener) {
        List<Float> factors = new ArrayList<>();
        for (float value : new float[]{0.25f, 0.5f, 0.75f, 1f, 1.5f, 2f, 3f}) factors.add(value);
        // NaN, zero, negative and infinite factors fall back to 1, because !(current > 0f) is also
        // true for NaN.
        if (!(current > 0f) || Float.isInfinite(current)) current = 1f;
        // indexOf compares boxed Float values exactly, so 1.2 matches nothing and becomes index 7.
        int selected = factors.indexOf(current);
        if (selected < 0) {
            selected = factors.size();
            factors.add(current);
        }
        String[] labels = new String[factors.size()];
        for (int i = 0; i < labels.length; i++) {
            float value = factors.get(i);
            // Index 7 exists only when current was appended, so it gets the current-speed label.
            // Other factors show as e.g. 0.25×, and 1 shows the normal label.
            labels[i] = value == 1f ? context.getString(R.string.gif_simple_speed_normal)
                    : i == 7 ? context.getString(R.string.gif_simple_speed_current, formatSeconds(value))
                    : formatSeconds(value) + "×";
        }
        int[] choice = {selected};
        AlertDialog dialog = newDialogBuilder(context)
                .setTitle(R.string.gif_simple_speed_title)
                .setSingleChoiceItems(labels, selected, (dialogInterface, which) -> choice[0] = which)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm, (dialogInterface, which) ->
                        listener.onSpeedSelected(factors.get(choice[0])))
                .create();
        showWithLargeButtons(dialog);
        return dialog;
    }

    /**
     * A storedLoopCount of 0 or less preselects looping forever. A positive value preselects the
     * custom option with that count filled in.
     */
    public static AlertDialog loopCountDialog(Context context, int storedLoopCount,
                                       CountListener listener) {
        Context dialogContext = themedContext(context);
        LinearLayout layout = new LinearLayout(dialogContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dpToPx(dialogContext, 24);
        layout.setPadding(padding, 0, padding, 0);
        // Lets the layout itself take focus, so focus has somewhere to go when the count field
        // hides.
        layout.setFocusableInTouchMode(true);
        RadioGroup options = new RadioGroup(dialogContext);
        AppCompatRadioButton forever = new AppCompatRadioButton(dialogContext);
        forever.setText(R.string.simple_loop_forever);
        AppCompatRadioButton custom = new AppCompatRadioButton(dialogContext);
        custom.setText(R.string.gif_output_loop_custom);
        for (AppCompatRadioButton option : new AppCompatRadioButton[]{forever, custom}) {
            option.setId(View.generateViewId());
            option.setMinHeight(dpToPx(dialogContext, 48));
            options.addView(option, new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(options);
        EditText repeatCount = new EditText(dialogContext);
        repeatCount.setInputType(InputType.TYPE_CLASS_NUMBER);
        repeatCount.setSingleLine(true);
        repeatCount.setHint(R.string.gif_output_loop_count_hint);
        // At least 1 is shown, so switching from forever to custom starts from a valid count.
        repeatCount.setText(String.valueOf(Math.max(1, storedLoopCount)));
        repeatCount.setSelectAllOnFocus(true);
        repeatCount.setBackgroundResource(R.drawable.gif_output_size_background);
        repeatCount.setMinHeight(dpToPx(dialogContext, 48));
        repeatCount.setPaddingRelative(dpToPx(dialogContext, 12), dpToPx(dialogContext, 8),
                dpToPx(dialogContext, 12), dpToPx(dialogContext, 8));
        layout.addView(repeatCount, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        options.setOnCheckedChangeListener((group, checkedId) -> {
            boolean customSelected = checkedId == custom.getId();
            // Before hiding a focused count field, the keyboard is closed and focus moved to the
            // layout, so the keyboard does not stay up for a gone view.
            if (!customSelected && repeatCount.hasFocus()) {
                WindowInsetsControllerCompat insets =
                        ViewCompat.getWindowInsetsController(repeatCount);
                if (insets != null) insets.hide(WindowInsetsCompat.Type.ime());
                layout.requestFocus();
            }
            repeatCount.setVisibility(customSelected ? View.VISIBLE : View.GONE);
        });
        // Checking after the listener is attached runs it once, which sets the field's initial
        // visibility.
        options.check(storedLoopCount > 0 ? custom.getId() : forever.getId());
        AlertDialog dialog = newDialogBuilder(dialogContext)
                .setTitle(R.string.simple_loop)
                .setMessage(R.string.gif_output_loop_hint)
                .setView(layout)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm, null)
                .create();
        showWithLargeButtons(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (options.getCheckedRadioButtonId() == forever.getId()) {
                listener.onLoopCountSelected(0);
                dialog.dismiss();
                return;
            }
            // -1 marks unparsable text so the range check below rejects it.
            int value = -1;
            try {
                value = Integer.parseInt(repeatCount.getText().toString());
            } catch (NumberFormatException ignored) {
            }
            // Accepts 1 through 65535 inclusive; e.g. 0 or 70000 shows the error and keeps the
            // dialog open.
            if (value < 1 || value > 65535) {
                repeatCount.setError(dialogContext.getString(R.string.gif_output_loop_invalid));
                return;
            }
            listener.onLoopCountSelected(value);
            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * Wraps the context in the dialog theme so views built in code take its styling.
     */
    public static Context themedContext(Context context) {
        return new ContextThemeWrapper(context, R.style.GifEditorDialog);
    }

    /**
     * Rounds to the nearest pixel, e.g. 48 dp at density 2.625 gives 126.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static AlertDialog.Builder newDialogBuilder(Context context) {
        return new AlertDialog.Builder(context, R.style.GifEditorDialog);
    }

    /**
     * Shows first because getButton returns the buttons only after show, then gives both buttons a
     * 48 dp minimum height.
     */
    public static void showWithLargeButtons(AlertDialog dialog) {
        dialog.show();
        int height = dpToPx(dialog.getContext(), 48);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setMinHeight(height);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setMinHeight(height);
    }
}
