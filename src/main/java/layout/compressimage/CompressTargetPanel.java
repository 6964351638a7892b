/*
 * A panel that first asks for a target file size, then shows progress and a summary for a batch
 * compression. The form view and the status view swap places: showInput shows the form, the first
 * updateProgress call switches to the status view, and showResult fills in the final text.
 * targetCount is set by showInput and later sizes the progress bar and works out the cancelled
 * count. getTargetBytes reads the typed amount and the selected unit, and shows an error hint when
 * the value is unusable.
 */
package layout.compressimage;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrirel.R;

import java.util.ArrayList;
import java.util.List;

public final class CompressTargetPanel extends LinearLayout {

    public final View formView;

    public final View statusView;

    public final EditText amountInput;

    public final TextView hintText;

    public final TextView statusText;

    public final TextView detailText;

    public final ProgressBar progressBar;

    /**
     * Item count from the latest showInput call; it sets the progress bar's maximum and works out
     * the cancelled count in showResult.
     */
    public int targetCount;

    public CompressTargetPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.black_light);
        // Converts 16 dp to pixels, so a density of 2.0 gives 32 px of padding on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Lets the panel itself take focus, so requestFocus can pull focus off the amount field.
        setFocusableInTouchMode(true);
        inflate(context, R.layout.compress_target_panel, this);

        formView = findViewById(R.id.compress_target_form);
        statusView = findViewById(R.id.compress_target_status);
        amountInput = findViewById(R.id.compress_target_amount);
        hintText = findViewById(R.id.compress_target_hint);
        statusText = findViewById(R.id.compress_target_status_text);
        detailText = findViewById(R.id.compress_target_detail);
        progressBar = findViewById(R.id.compress_target_progress_bar);
        TextView unitKb = findViewById(R.id.compress_target_kb);
        TextView unitMb = findViewById(R.id.compress_target_mb);

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit brings back the neutral help hint, replacing an earlier invalid-input
                // message.
                setHint(R.string.compress_target_help, 0xFFB6B6BB);
            }
        });

        // KB is the default unit, and the two listeners keep exactly one unit selected;
        // getTargetBytes checks only whether MB is selected.
        unitKb.setSelected(true);
        unitKb.setOnClickListener(v -> {
            unitKb.setSelected(true);
            unitMb.setSelected(false);
        });
        unitMb.setOnClickListener(v -> {
            unitKb.setSelected(false);
            unitMb.setSelected(true);
        });
    }

    public void showInput(int targetCount) {
        this.targetCount = targetCount;
        setVisibility(VISIBLE);
        formView.setVisibility(VISIBLE);
        statusView.setVisibility(GONE);
        setHint(R.string.compress_target_help, 0xFFB6B6BB);
        requestFocus();
    }

    public void updateProgress(int current) {
        // The form's visibility serves as a first-call flag: only the first progress update hides
        // the keyboard and swaps in the status view, and later calls just advance the numbers.
        if (formView.getVisibility() == VISIBLE) {
            hideKeyboard();
            formView.setVisibility(GONE);
            statusView.setVisibility(VISIBLE);
            detailText.setVisibility(GONE);
            progressBar.setVisibility(VISIBLE);
            // With a single item there are no steps in between, so the bar spins instead of
            // filling.
            progressBar.setIndeterminate(targetCount == 1);
            progressBar.setMax(targetCount);
        }
        // current is the 1-based item now starting, so the bar shows finished items: item 3 of 5
        // sets progress 2.
        progressBar.setProgress(current - 1);
        statusText.setText(getResources().getString(
                R.string.compress_target_progress, current, targetCount));
    }

    public void showCancelling() {
        statusText.setText(R.string.compress_target_cancelling);
    }

    public void setOnSubmit(Runnable runnable) {
        // Installing a new listener replaces the old one, and only the Done action submits; other
        // actions return false so the editor handles them as usual.
        amountInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            runnable.run();
            return true;
        });
    }

    public long getTargetBytes() {
        boolean mbSelected = findViewById(R.id.compress_target_mb).isSelected();
        long limitBytes = SizeTargets.parseSizeBytes(amountInput.getText().toString(), mbSelected);
        // The parser gives 0 for malformed, zero or overflowing input, and the caller gets that
        // non-positive value back to decide whether to go on.
        if (limitBytes <= 0) {
            setHint(R.string.compress_target_invalid, 0xFFFF8BA5);
        }
        return limitBytes;
    }

    public void showResult(GifCompressor.BatchResult result) {
        progressBar.setVisibility(GONE);
        // The saved size is shown only when the whole batch is one successful item; otherwise a
        // success count is shown.
        if (targetCount == 1 && result.successCount == 1) {
            statusText.setText(getResources().getString(
                    R.string.compress_target_saved, result.lastSize));
        } else {
            statusText.setText(getResources().getString(
                    R.string.compress_target_saved_count, result.successCount));
        }
        List<String> details = new ArrayList<>(3);
        addCountLine(details, R.string.compress_target_over_limit, result.overLimitCount);
        addCountLine(details, R.string.compress_target_failed, result.failCount);
        // Items not counted in any outcome are reported as cancelled: 5 targets with 2 saved, 1
        // over the limit and 0 failed give 2 cancelled.
        int cancelledCount = targetCount - result.successCount
                - result.overLimitCount - result.failCount;
        addCountLine(details, R.string.compress_target_cancelled, cancelledCount);
        detailText.setText(TextUtils.join("  \u00b7  ", details));
        // When no count line was added, the detail row is hidden rather than left blank.
        detailText.setVisibility(details.isEmpty() ? GONE : VISIBLE);
    }

    public void hide() {
        hideKeyboard();
        setVisibility(GONE);
    }

    public final void setHint(int resId, int color) {
        hintText.setText(resId);
        hintText.setTextColor(color);
    }

    public final void addCountLine(List<String> details, int resId, int count) {
        // Zero and negative counts are skipped, so a cancelled count that works out to zero or
        // below adds no line.
        if (count <= 0) {
            return;
        }
        details.add(getResources().getString(resId, count));
    }

    public final void hideKeyboard() {
        InputMethodManager inputMethodManager =
                getContext().getSystemService(InputMethodManager.class);
        // Closes the soft keyboard for the amount field's window, then moves focus from the field
        // to the panel.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
        }
        amountInput.clearFocus();
        requestFocus();
    }

}
