/*
 * Searchable grid of GIF tools built entirely in code: a bold header, a search row with a clear
 * button, and a scroll area whose content holds an optional page banner and the results.
 * populateTools rebuilds the results from GifTool.all() on every text change and whenever setItems
 * supplies a listener and optional extra items. It filters each tool through SearchMatcher and
 * lays the matches out two per row. Taps on cards and extra items are reported through
 * GifToolListener, and the extra items appear only while the query is blank.
 */
package com.selvilio.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.selvilio.R;

import java.util.List;

import layout.ads.PageBanner;

import v9.SearchMatcher;
import tabs.ToolMenu;

public class GifToolsView extends LinearLayout {

    public final EditText searchBox;
    public final ScrollView scrollView;
    public final LinearLayout contentLayout;
    public final LinearLayout resultsLayout;
    public List<ToolMenu.ToolMenuItem> items;
    public GifToolListener listener;

    public GifToolsView(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // No bottom padding, so the scroll area below can extend to the view's bottom edge.
        setPadding(dp(16), dp(8), dp(16), 0);

        final TextView header = createText(context.getString(R.string.gif_tools_title), 21, Color.WHITE);
        header.setTypeface(null, Typeface.BOLD);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));

        final LinearLayout searchLayout = new LinearLayout(context);
        searchLayout.setGravity(Gravity.CENTER_VERTICAL);
        searchLayout.setBackground(roundedBackground(0xff272a35));
        searchBox = new EditText(context);
        searchBox.setId(R.id.gif_tool_search);
        searchBox.setSingleLine(true);
        searchBox.setTextSize(15);
        searchBox.setTextColor(Color.WHITE);
        searchBox.setHintTextColor(0xffbdc1cd);
        searchBox.setHint(R.string.gif_tools_search);
        searchBox.setContentDescription(context.getString(R.string.gif_tools_search));
        searchBox.setBackgroundColor(Color.TRANSPARENT);
        searchBox.setPadding(dp(12), 0, 0, 0);
        searchLayout.addView(searchBox, new LayoutParams(0, dp(52), 1));

        final Button clearButton = new Button(context);
        clearButton.setText(R.string.gif_tools_clear);
        clearButton.setTextSize(13);
        clearButton.setTextColor(Color.WHITE);
        clearButton.setBackgroundColor(Color.TRANSPARENT);
        clearButton.setContentDescription(context.getString(R.string.gif_tools_clear));
        // Emptying the text fires the text watcher, which rebuilds the full list and scrolls back
        // to the top.
        clearButton.setOnClickListener(v -> searchBox.setText(""));
        searchLayout.addView(clearButton, new LayoutParams(dp(60), dp(52)));
        addView(searchLayout);

        scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(VERTICAL);
        resultsLayout = new LinearLayout(context);
        resultsLayout.setOrientation(VERTICAL);
        resultsLayout.setPadding(0, dp(12), 0, dp(16));
        // populateTools clears only resultsLayout, so anything else added to contentLayout, such
        // as the banner from showBanner, survives each rebuild.
        contentLayout.addView(resultsLayout);
        scrollView.addView(contentLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // The constructor does not populate, so the grid stays empty until setItems is called or
        // the text first changes.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {
                populateTools();
                // Resets to the top so new results are not hidden below the previous scroll
                // position.
                scrollView.scrollTo(0, 0);
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    public void showBanner(final Activity activity, final View bindView) {
        // The supplier reports, at the moment it is called, whether the trimmed search text is
        // empty.
        new PageBanner(activity, bindView, () -> searchBox.getText().toString().trim().isEmpty())
                .attachTo(contentLayout);
    }

    public final GradientDrawable roundedBackground(final int color) {
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(12));
        return drawable;
    }

    /**
     * Both values are stored before rebuilding, so the new cards and item rows use the new
     * listener. A null items list suppresses the extra section.
     */
    public void setItems(final List<ToolMenu.ToolMenuItem> items, final GifToolListener listener) {
        this.items = items;
        this.listener = listener;
        populateTools();
    }

    public final int dp(final int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final TextView createText(final String value, final int sp, final int color) {
        final TextView textView = new TextView(getContext());
        textView.setText(value);
        textView.setTextSize(sp);
        textView.setTextColor(color);
        return textView;
    }

    public final void populateTools() {
        resultsLayout.removeAllViews();
        // The raw, untrimmed text goes to SearchMatcher; only the extra-items check below trims
        // it.
        final String query = searchBox.getText().toString();
        int visible = 0;
        LinearLayout row = null;
        for (final GifTool tool : GifTool.all()) {
            // These four tools never appear in this grid whatever the query, which leaves at most
            // nine cards.
            if (tool == GifTool.CREATE || tool == GifTool.COMPRESS
                    || tool == GifTool.CUTOUT || tool == GifTool.COLLAGE
            ) {
                continue;
            }
            final String title = getContext().getString(tool.title);
            final String description = getContext().getString(tool.description);
            if (!SearchMatcher.matches(
                    title,
                    description,
                    tool.aliases,
                    query
            )) {
                continue;
            }
            // Tools are laid out two per row
            if (visible % 2 == 0) {
                // row is non-null from the first match onward, because visible is 0 then and this
                // branch creates it. -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                row = new LinearLayout(getContext());
                resultsLayout.addView(row, new LayoutParams(-1, -2));
            }
            final LinearLayout card = new LinearLayout(getContext());
            card.setOrientation(VERTICAL);
            card.setGravity(Gravity.CENTER_VERTICAL);
            card.setPadding(dp(14), dp(12), dp(10), dp(12));
            card.setMinimumHeight(dp(112));
            card.setBackground(roundedBackground(0xff272a35));
            card.setContentDescription(title + ", " + description);
            card.setFocusable(true);

            final ImageView icon = new ImageView(getContext());
            icon.setImageResource(tool.icon);
            icon.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
            card.addView(icon, new LayoutParams(dp(28), dp(28)));
            final TextView titleView = createText(title, 16, Color.WHITE);
            titleView.setTypeface(null, Typeface.BOLD);
            titleView.setPadding(0, dp(6), 0, dp(3));
            card.addView(titleView);
            card.addView(createText(description, 12, 0xffc3c7d2));
            final LayoutParams params = new LayoutParams(0, -2, 1);
            // The left card gets a 6dp right margin and the right card a 6dp left margin, giving a
            // 12dp gap; both get a 12dp bottom margin. For example, visible 0 gives (0, 0, 6dp,
            // 12dp) and visible 1 gives (6dp, 0, 0, 12dp).
            params.setMargins(visible % 2 == 0 ? 0 : dp(6), 0, visible % 2 == 0 ? dp(6) : 0, dp(12));
            row.addView(card, params);
            // Hides the keyboard and clears search focus before notifying, so the keyboard is
            // closed when the tool opens. The tap does nothing else while no listener is set.
            card.setOnClickListener(v -> {
                final InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                }
                searchBox.clearFocus();
                if (listener != null) {
                    listener.onToolClicked(tool);
                }
            });
            visible++;
        }
        // Fill the empty half of an unfinished last row
        if (visible % 2 == 1 && row != null) {
            // A weight-1 spacer keeps a lone card at half width. For example, 9 matches give five
            // rows, the last holding one card and this spacer.
            row.addView(new View(getContext()), new LayoutParams(0, 1, 1));
        }
        // The empty message depends only on tool matches; the extra items section below is decided
        // separately.
        if (visible == 0) {
            resultsLayout.addView(createText(getContext().getString(R.string.gif_tools_empty), 16, Color.WHITE));
        }

        // Extra items are listed only when the trimmed query is blank and the list is non-empty,
        // and they are never filtered by the search text.
        if (query.trim().isEmpty() && items != null && !items.isEmpty()) {
            final TextView more = createText(getContext().getString(R.string.gif_tools_other), 18, Color.WHITE);
            more.setPadding(0, dp(8), 0, dp(8));
            resultsLayout.addView(more);
            for (final ToolMenu.ToolMenuItem item : items) {
                final TextView textView = createText(item.title, 15, 0xffd1d5df);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMinimumHeight(dp(48));
                textView.setFocusable(true);
                textView.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onItemClicked(item);
                    }
                });
                resultsLayout.addView(textView, new LayoutParams(-1, -2));
            }
        }
    }

    /**
     * Tap callbacks: onToolClicked for grid cards and onItemClicked for rows of the extra items
     * list. Neither fires while the listener field is null.
     */
    public interface GifToolListener {

        void onToolClicked(GifTool tool);

        void onItemClicked(ToolMenu.ToolMenuItem item);
    }
}
