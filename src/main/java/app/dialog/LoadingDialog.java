/*
 * The constructor builds the whole view once: a spinner (shown), a horizontal bar (hidden) and a
 * text line (hidden). It puts them in a centred vertical layout. setStyle only switches which of
 * the two bars is visible. setText shows the text line or hides it. The many extra setters and
 * constants are aliases that lead to these few methods, so behaviour changes belong in setStyle,
 * setMax, setProgress and setText.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A modal loading dialog: a spinner, or a horizontal bar that shows progress out of a maximum,
 * with an optional line of text. Its view is built in code.
 */
public class LoadingDialog extends Dialog {
    /** Indeterminate spinner. */
    public static final int STYLE_SPINNER = 0;
    /** Horizontal bar showing progress out of the maximum. */
    public static final int STYLE_HORIZONTAL = 1;
    /**
     * Each alias equals 0 or 1. setStyle only tests for STYLE_HORIZONTAL, so any other value,
     * unknown ones included, shows the spinner.
     */
    public static final int STYLE_DEFAULT = STYLE_SPINNER;
    public static final int DEFAULT_STYLE = STYLE_SPINNER;
    public static final int STYLE_LOADING = STYLE_SPINNER;
    public static final int LOADING_STYLE = STYLE_SPINNER;
    public static final int STYLE_PROGRESS = STYLE_HORIZONTAL;
    public static final int MODE_PROGRESS = STYLE_HORIZONTAL;

    /** Passed as a text resource, stands for the app's default loading text. */
    public static final int DEFAULT_TEXT = 0;
    /**
     * Android never issues 0 as a resource id, so 0 is free to mean the default text.
     */
    public static final int DEFAULT_MESSAGE = DEFAULT_TEXT;
    public static final int MESSAGE_LOADING = DEFAULT_TEXT;

    private final ProgressBar spinner;
    private final ProgressBar bar;
    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        // This must come before setContentView, which runs at the end of this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);

        // 16 dp in pixels; at density 2.0 that is 32 px, and the bar below is 12 × 32 = 384 px
        // wide.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);

        spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        root.addView(spinner, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setIndeterminate(false);
        // The maximum starts at 100, so progress reads as a percentage until setMax changes it.
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        root.addView(bar, new LinearLayout.LayoutParams(12 * pad, LinearLayout.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, 0);
        messageView.setVisibility(View.GONE);
        root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }

    public static LoadingDialog create(Context context, int textResId) {
        LoadingDialog dialog = new LoadingDialog(context);
        // Passing DEFAULT_TEXT here shows the default loading text.
        dialog.setText(textResId);
        return dialog;
    }

    /** STYLE_SPINNER or STYLE_HORIZONTAL (and their other names). */
    public void setStyle(int style) {
        boolean horizontal = style == STYLE_HORIZONTAL;
        spinner.setVisibility(horizontal ? View.GONE : View.VISIBLE);
        bar.setVisibility(horizontal ? View.VISIBLE : View.GONE);
    }

    public void setProgressStyle(int style) {
        setStyle(style);
    }

    public void setLoadingStyle(int style) {
        setStyle(style);
    }

    public void setDisplayMode(int mode) {
        setStyle(mode);
    }

    public void setMode(int mode) {
        setStyle(mode);
    }

    public void setMax(int max) {
        bar.setMax(max);
    }

    public void setMaxProgress(int max) {
        setMax(max);
    }

    public void setProgress(int progress) {
        // Progress is kept even while the bar is hidden, and shows once the horizontal style is
        // set.
        bar.setProgress(progress);
    }

    public void updateProgress(int progress) {
        setProgress(progress);
    }

    public int getProgress() {
        return bar.getProgress();
    }

    /** Empty or null text hides the text line. */
    public void setText(CharSequence text) {
        messageView.setText(text);
        messageView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** DEFAULT_TEXT gives the app's default loading text. */
    public void setText(int textResId) {
        // An id that is neither 0 nor a string resource makes getText throw
        // Resources.NotFoundException.
        setText(getContext().getText(textResId == DEFAULT_TEXT ? com.elrirel.R.string.loadingdialogdefaulttext : textResId));
    }

    public void setMessage(CharSequence message) {
        setText(message);
    }

    public void setMessage(int messageResId) {
        setText(messageResId);
    }
}
