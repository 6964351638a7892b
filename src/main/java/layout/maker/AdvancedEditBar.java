/*
 * Builds a vertical edit bar entirely in code. It has four parts: a title row with back, output
 * size and save; a mode row with single, range, play, undo and redo; a range row with the pick
 * range, all and new range buttons; and a horizontally scrolling sticker row. Most buttons pass
 * their tag string to the listener through onAction, while the pick range and new range buttons
 * open a frame dialog that reports 0-based bounds through onRangeSelected. updateState caches the
 * frame count and range that showRangeDialog later reads, so the dialog reflects the values from
 * the last updateState call. setStickerMode moves the play, undo and redo buttons between the mode
 * row and the sticker row.
 */
package layout.maker;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.elrirel.R;

/** Advanced GIF edit bar. UI only; all actions are delegated to the listener. */
public final class AdvancedEditBar extends LinearLayout {
    /**
     * onAction receives the tag strings given to the buttons, such as "return", "save", "single"
     * or "undo". onRangeSelected receives 0-based inclusive frame bounds. onDialogShown receives
     * the range dialog after it has been shown.
     */
    public interface AdvancedEditListener {
        void onAction(String action);
        void onRangeSelected(int start, int end, boolean pin);
        void onDialogShown(AlertDialog dialog);
    }

    public final AdvancedEditListener listener;
    /**
     * Starts false, which matches the initial visibility set in the constructor; setStickerMode
     * returns early when the mode is unchanged.
     */
    public boolean stickerMode;

    public final android.widget.TextView titleView;
    public final android.widget.TextView outputSizeButton;
    public final android.widget.TextView saveButton;
    public final LinearLayout singleRow;
    public final android.widget.TextView singleButton;
    public final android.widget.TextView rangeButton;
    public final android.widget.TextView playButton;
    public final android.widget.TextView undoButton;
    public final android.widget.TextView redoButton;
    public final LinearLayout rangeRow;
    public final android.widget.TextView pickRangeButton;
    public final android.widget.TextView allButton;
    public final android.widget.TextView newRangeButton;
    public final HorizontalScrollView stickerScroll;
    public final LinearLayout stickerRow;
    public final androidx.appcompat.widget.AppCompatImageButton backButton;
    /**
     * These four fields are copied in by updateState, and the range bounds are 0-based and
     * inclusive; showRangeDialog reads them to prefill its inputs and to bound them to
     * 1..frameTotal.
     */
    public int frameTotal;
    public int rangeStart;
    public int rangeEnd;
    public boolean singleMode;

    public AdvancedEditBar(Context context, AdvancedEditListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(VERTICAL);
        setId(generateViewId());
        setBackgroundResource(R.color.colorDominant);

        LinearLayout titleRow = createRow();
        titleRow.setPaddingRelative(dp(12), 0, dp(12), 0);
        backButton = new androidx.appcompat.widget.AppCompatImageButton(context);
        backButton.setTag("return");
        backButton.setImageResource(R.drawable.gif_editor_back);
        backButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        backButton.setBackgroundResource(R.drawable.gif_navigation_surface);
        backButton.setContentDescription(context.getString(R.string.simple_back));
        // The back button is an image button, not built by createActionButton, so it wires its own
        // "return" action.
        backButton.setOnClickListener(v -> listener.onAction("return"));
        addRowChild(titleRow, backButton, 56);
        titleView = createLabel(R.string.simple_advanced);
        titleView.setTextSize(16);
        titleRow.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Inflated with attachToRoot false so the call returns the button itself rather than the
        // row; the cast needs the layout's root view to be a TextView.
        outputSizeButton = (android.widget.TextView) LayoutInflater.from(context).inflate(R.layout.gif_output_size_button, titleRow, false);
        outputSizeButton.setOnClickListener(v -> listener.onAction("output_settings"));
        titleRow.addView(outputSizeButton);
        saveButton = createActionButton(R.string.save, "save");
        saveButton.setBackgroundResource(R.drawable.round_orange_bg);
        addRowChild(titleRow, saveButton, 64);
        addView(titleRow);

        singleRow = createRow();
        singleButton = createActionButton(R.string.advanced_single, "single");
        rangeButton = createActionButton(R.string.advanced_range, "range");
        playButton = createActionButton(R.string.simple_play, "play");
        undoButton = createActionButton(R.string.simple_undo, "undo");
        redoButton = createActionButton(R.string.simple_redo, "redo");
        // The five buttons split the row width equally through weight 1 and width 0.
        for (android.widget.TextView v : new android.widget.TextView[]{singleButton, rangeButton, playButton, undoButton, redoButton}) {
            singleRow.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(singleRow);

        rangeRow = createRow();
        pickRangeButton = createActionButton(R.string.advanced_pick_range, "pickRange");
        pickRangeButton.setGravity(Gravity.CENTER_VERTICAL);
        pickRangeButton.setTextSize(12f);
        // This replaces the onAction click listener that createActionButton installed, so
        // "pickRange" never reaches onAction; a tap opens the dialog without pinning instead.
        pickRangeButton.setOnClickListener(v -> showRangeDialog(false));
        // Above 1.3x font scale the range row is stacked: the pick button takes a full-width line,
        // and All and New range share a second row by weight. Otherwise all three sit in one row,
        // where the pick button takes the leftover width and the other two get 64dp each.
        boolean largeText = getResources().getConfiguration().fontScale > 1.3f;
        if (largeText) {
            rangeRow.setOrientation(VERTICAL);
            rangeRow.addView(pickRangeButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            rangeRow.addView(pickRangeButton, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        allButton = createActionButton(R.string.advanced_all, "all");
        newRangeButton = createActionButton(R.string.advanced_new_range, "newRange");
        // Also overrides the onAction listener, opening the dialog with pin set to true.
        newRangeButton.setOnClickListener(v -> showRangeDialog(true));
        LinearLayout otherApplyRow = largeText ? createRow() : rangeRow;
        for (android.widget.TextView v : new android.widget.TextView[]{allButton, newRangeButton}) {
            if (largeText) otherApplyRow.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            else addRowChild(otherApplyRow, v, 64);
        }
        if (largeText) rangeRow.addView(otherApplyRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(rangeRow);

        // fillViewport lets the centred sticker row stretch to the screen width when its content
        // is narrower. The scroll view starts GONE, is not added to this bar's children here, and
        // getStickerScroll returns it.
        stickerScroll = new HorizontalScrollView(context);
        stickerScroll.setFillViewport(true);
        stickerRow = createRow();
        stickerRow.setGravity(Gravity.CENTER);
        // The eraser button is kept in no field and reports "stickerEraser" through onAction.
        android.widget.TextView stickerEraser = createActionButton(R.string.eraser, "stickerEraser");
        stickerEraser.setSingleLine(true);
        stickerEraser.setMinWidth(dp(80));
        stickerRow.addView(stickerEraser, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stickerScroll.addView(stickerRow, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        stickerScroll.setVisibility(GONE);
    }

    public final LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    /**
     * The width is in dp. TextViews keep a wrapped height, which createLabel keeps at least 48dp,
     * while other views get a fixed 48dp height, so the back button ends up 56 by 48dp.
     */
    public final void addRowChild(LinearLayout row, View v, int width) {
        row.addView(v, new LayoutParams(dp(width), v instanceof android.widget.TextView ? LayoutParams.WRAP_CONTENT : dp(48)));
    }

    /**
     * The label resource gives both the visible text and the spoken description, and the action
     * string serves as both the view tag and the value passed to onAction.
     */
    public final android.widget.TextView createActionButton(int label, String action) {
        android.widget.TextView v = createLabel(label);
        v.setTag(action);
        v.setContentDescription(getContext().getString(label));
        v.setFocusable(true);
        applyRippleBackground(v);
        v.setOnClickListener(x -> listener.onAction(action));
        return v;
    }

    public final android.widget.TextView createLabel(int label) {
        android.widget.TextView v = new android.widget.TextView(getContext());
        v.setText(label); v.setTextColor(0xffffffff); v.setTextSize(12); v.setGravity(Gravity.CENTER);
        v.setMinHeight(dp(48)); v.setPadding(dp(4), dp(4), dp(4), dp(4));
        return v;
    }

    /**
     * start is the 1-based number shown first, and total bounds both the stepping and the
     * validation. The method adds a caption, then a row laid out as minus button, input, plus
     * button, and returns the input so the caller can parse it.
     */
    public final EditText addFrameInput(LinearLayout parent, Context context, int label, String tag, int start, int total) {
        android.widget.TextView t = new android.widget.TextView(context);
        t.setText(label); t.setTextColor(0xffffffff); t.setTextSize(14); t.setMinHeight(dp(32));
        parent.addView(t, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = createRow();
        EditText input = new EditText(context);
        input.setTag(tag); input.setInputType(InputType.TYPE_CLASS_NUMBER); input.setSingleLine(); input.setText(String.valueOf(start));
        input.setSelectAllOnFocus(true);
        input.setContentDescription(context.getString(R.string.advanced_frame_number, total));
        // The step button tags are derived from the input tag, for example "firstEarlier" and
        // "firstLater".
        View down = createStepButton(context, label, tag + "Earlier", false);
        View up = createStepButton(context, label, tag + "Later", true);
        down.setOnClickListener(v -> stepFrame(input, -1, total));
        up.setOnClickListener(v -> stepFrame(input, 1, total));
        addRowChild(row, down, 48);
        input.setMinHeight(dp(56));
        row.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addRowChild(row, up, 48);
        parent.addView(row);
        return input;
    }

    /**
     * If the text is not a number in 1..total, parseFrameInput shows the error and nothing
     * changes. Otherwise the result is clamped: with total 10 and value 10, plus one gives min(10,
     * 11), which is 10.
     */
    public final void stepFrame(EditText input, int delta, int total) {
        Integer value = parseFrameInput(input, total);
        if (value == null) return;
        input.setError(null);
        input.setText(String.valueOf(Math.max(1, Math.min(total, value + delta))));
    }

    public final android.widget.TextView createStepButton(Context context, int label, String tag, boolean increase) {
        android.widget.TextView v = createLabel(label);
        v.setTag(tag);
        // The label resource was already set as text by createLabel and is overwritten by the sign
        // here; it is still used inside the content description.
        v.setText(increase ? "+" : "−");
        v.setTextSize(24);
        v.setContentDescription(context.getString(
                increase ? R.string.advanced_step_later : R.string.advanced_step_earlier,
                context.getString(label)));
        applyRippleBackground(v);
        return v;
    }

    /**
     * Out-of-range values are rejected the same way as non-numeric text, by throwing
     * NumberFormatException into the same catch. It returns null and sets the field error on
     * failure. With total 0, every input fails.
     */
    public final Integer parseFrameInput(EditText input, int total) {
        try {
            int value = Integer.parseInt(input.getText().toString().trim());
            if (value < 1 || value > total) throw new NumberFormatException();
            input.setError(null); return value;
        } catch (NumberFormatException e) {
            input.setError(getContext().getString(R.string.advanced_frame_error, total)); return null;
        }
    }

    public final void applyEnabledState(View v, boolean enabled) { v.setEnabled(enabled); v.setAlpha(enabled ? 1f : .35f); }

    public View getStickerScroll() { return stickerScroll; }

    /**
     * Resolving with resolveRefs true makes resourceId name the theme's ripple drawable itself
     * rather than an attribute reference.
     */
    public final void applyRippleBackground(View v) {
        TypedValue value = new TypedValue();
        getContext().getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        v.setBackgroundResource(value.resourceId);
    }

    /**
     * Rounds to the nearest pixel; for example, 48dp at density 2.75 gives 132px.
     */
    public final int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    public void updateSaveLabel(boolean simpleDone) { saveButton.setText(simpleDone ? R.string.simple_done : R.string.save); saveButton.setContentDescription(saveButton.getText()); }
    public void setOutputSizeText(String text, String description) { outputSizeButton.setText(text); outputSizeButton.setContentDescription(description); }
    /**
     * The early return matters: without it, running the loop twice in the same mode would remove
     * nothing and add the buttons to the target row a second time.
     */
    public void setStickerMode(boolean mode) {
        if (stickerMode == mode) return; stickerMode = mode;
        titleView.setText(mode ? R.string.simple_edit_sticker : R.string.simple_advanced);
        outputSizeButton.setVisibility(mode ? GONE : VISIBLE); singleRow.setVisibility(mode ? GONE : VISIBLE);
        rangeRow.setVisibility(mode ? GONE : VISIBLE); stickerScroll.setVisibility(mode ? VISIBLE : GONE);
        android.widget.TextView[] buttons = {playButton, undoButton, redoButton};
        // Entering sticker mode moves the buttons after the eraser, single-line with at least 80dp
        // width so the row scrolls instead of wrapping. Leaving it appends them back to the end of
        // the mode row, which is where they sat originally, so their order is kept.
        for (android.widget.TextView v : buttons) { (mode ? singleRow : stickerRow).removeView(v); v.setSingleLine(mode); v.setMinWidth(mode ? dp(80) : 0); if (mode) stickerRow.addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); else singleRow.addView(v, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)); }
        stickerScroll.scrollTo(0, 0);
    }

    /**
     * start and end are 0-based and inclusive. Pick, All and New range are disabled when total is
     * 0, and All and New range are hidden in single mode.
     */
    public void updateState(int total, int start, int end, boolean singleMode, boolean playing,
                     boolean undo, boolean redo) {
        this.frameTotal = total; this.rangeStart = start; this.rangeEnd = end;
        this.singleMode = singleMode;
        singleButton.setSelected(singleMode); rangeButton.setSelected(!singleMode);
        singleButton.setTextColor(singleMode ? 0xffff7a42 : 0xffffffff);
        rangeButton.setTextColor(!singleMode ? 0xffff7a42 : 0xffffffff);
        playButton.setText(playing ? R.string.simple_pause : R.string.simple_play);
        playButton.setContentDescription(playButton.getText());
        applyEnabledState(undoButton, undo); applyEnabledState(redoButton, redo);
        applyEnabledState(pickRangeButton, total > 0);
        applyEnabledState(newRangeButton, total > 0);
        applyEnabledState(allButton, total > 0);
        allButton.setVisibility(singleMode ? GONE : VISIBLE);
        newRangeButton.setVisibility(singleMode ? GONE : VISIBLE);
        // Scope text is 1-based. In single mode with start 4 and total 20 it shows frame 5 of 20.
        // When start is 0 and end is total minus one, it shows the whole-clip text. Otherwise,
        // with start 2 and end 5, it shows frames 3 to 6, 4 frames.
        String scope = singleMode ? getContext().getString(R.string.advanced_single_scope,
                        start + 1, total) :
                start == 0 && end == total - 1 ? getContext().getString(R.string.advanced_all_scope, total) :
                        getContext().getString(R.string.advanced_range_scope, start + 1, end + 1, end - start + 1);
        pickRangeButton.setText(scope + "  ▾");
        pickRangeButton.setContentDescription(getContext().getString(R.string.advanced_pick_scope, scope));
    }

    /** Asks for a frame range, or for a single frame while in single mode. */
    public final void showRangeDialog(boolean pin) {
        // exactFrame applies only in single mode when not pinning, and then just one input is
        // shown. Inputs are prefilled 1-based from the cached range.
        int total = frameTotal;
        boolean exactFrame = singleMode && !pin;
        Context context = GifDialogs.themedContext(getContext());
        LinearLayout column = new LinearLayout(context); column.setOrientation(VERTICAL);
        column.setPadding(dp(16), dp(8), dp(16), dp(8));
        EditText first = addFrameInput(column, context,
                exactFrame ? R.string.advanced_pick_frame : R.string.advanced_first,
                "first", rangeStart + 1, total);
        first.setId(android.R.id.edit);
        EditText last = exactFrame ? null : addFrameInput(column, context, R.string.advanced_last, "last", rangeEnd + 1, total);
        android.widget.ScrollView sv = new android.widget.ScrollView(context); sv.addView(column);
        AlertDialog dialog = GifDialogs.newDialogBuilder(getContext())
                .setTitle(pin ? R.string.advanced_new_range :
                        exactFrame ? R.string.advanced_pick_frame : R.string.advanced_pick_range)
                .setView(sv).setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.gif_simple_confirm, null).create();
        // The buttons exist only after show(). Replacing the positive listener afterwards keeps
        // the dialog open on invalid input, whereas the builder's listener would always dismiss.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            Integer s = parseFrameInput(first, total);
            Integer e = last == null ? s : parseFrameInput(last, total);
            // Both fields are parsed before this check, so both can show their own error at once.
            if (s == null || e == null) return;
            // When last is null, e equals s, so this branch is reached only with two inputs; for
            // example, first 8 and last 3 puts the error on the last field.
            if (e < s) { last.setError(getContext().getString(R.string.advanced_range_error)); return; }
            // Converts back to 0-based: entering 3 to 6 reports 2 and 5.
            listener.onRangeSelected(s - 1, e - 1, pin);
            dialog.dismiss();
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setMinHeight(dp(48));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setMinHeight(dp(48));
        listener.onDialogShown(dialog);
    }
}
