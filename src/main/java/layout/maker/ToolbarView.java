/*
 * Builds a horizontally scrolling toolbar of text-and-icon buttons whose tags are action names
 * passed to EditorPanel.ActionListener, plus a more button overlaid at the right edge. The mode
 * field picks the tool set, and rebuildTools recreates the row from mode, expanded and compact.
 * Normally only five direct tools show; expand adds the extra ones and scrolls to them, while
 * collapse scrolls back and then drops them. Compact mode shows every tool at once and hides the
 * more button, and onMeasure otherwise sizes buttons so the five direct tools fill the width left
 * of that button.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrirel.R;

import app.maker.AnimatedScrollView;

/**
 * Context-aware editor toolbar with one direct toolset and optional expansion.
 */
public final class ToolbarView extends FrameLayout {
    public final EditorPanel.ActionListener listener;
    public final AnimatedScrollView scroller;
    public final LinearLayout toolRow;
    public final android.widget.FrameLayout moreButton;
    public final TextView moreLabel;
    public final ImageView moreIcon;
    // 0: main tools, 1: text tools, 2: sticker tools
    public int mode = -1;
    public boolean expanded;
    public boolean compact;

    public ToolbarView(Context context, EditorPanel.ActionListener listener) {
        super(context);
        this.listener = listener;
        scroller = new AnimatedScrollView(context);
        scroller.setHorizontalScrollBarEnabled(false);
        scroller.setFillViewport(true);
        toolRow = new LinearLayout(context);
        toolRow.setGravity(Gravity.CENTER_VERTICAL);
        // The right padding equals the more button's 56 dp width, so the last tool can scroll out
        // from under the overlaid button.
        toolRow.setPadding(0, 0, dp(56), 0);
        scroller.addView(toolRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        moreButton = new android.widget.FrameLayout(context);
        moreButton.setTag("toggleMore");
        moreButton.setFocusable(true);
        // The label is built like a tool but made inert and hidden from accessibility, so taps and
        // focus go to moreButton, which carries the content description.
        moreLabel = createTool(R.string.simple_more, "moreLabel", R.drawable.gif_tools_expand);
        moreLabel.setOnClickListener(null);
        moreLabel.setClickable(false);
        moreLabel.setFocusable(false);
        moreLabel.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        moreButton.addView(moreLabel, new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        moreIcon = new ImageView(context);
        moreIcon.setImageResource(R.drawable.gif_tools_collapse);
        moreIcon.setPadding(dp(12), dp(12), dp(12), dp(12));
        moreButton.addView(moreIcon, new android.widget.FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // One button toggles: collapse returns false when not expanded, and then expand runs.
        moreButton.setOnClickListener(view -> {
            if (!collapse()) {
                expand();
            }
        });
        addView(moreButton, new LayoutParams(dp(56), dp(72), Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        // mode starts at -1, so this call passes setMode's equality check and builds the first
        // tool row.
        setMode(0);
    }

    /**
     * Compact tools wrap their content with a 56 by 48 dp minimum and one text line; otherwise
     * each gets a fixed 64 dp width that onMeasure later replaces.
     */
    public final TextView addTool(int text, String action, int drawable) {
        TextView button = createTool(text, action, drawable);
        if (compact) {
            button.setMinWidth(dp(56));
            button.setMinHeight(dp(48));
            button.setMaxLines(1);
        }
        toolRow.addView(button, new LinearLayout.LayoutParams(
                compact ? LayoutParams.WRAP_CONTENT : dp(64), LayoutParams.WRAP_CONTENT));
        return button;
    }

    public final TextView createTool(int text, String action, int drawable) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setContentDescription(getContext().getString(text));
        button.setTag(action);
        button.setTextColor(Color.WHITE);
        button.setTextSize(12);
        button.setGravity(Gravity.CENTER);
        button.setMinHeight(dp(72));
        button.setMaxLines(2);
        button.setPadding(dp(3), dp(4), dp(3), dp(4));
        button.setFocusable(true);
        // The theme's selectableItemBackground is resolved to a resource id to give the button the
        // platform's press feedback.
        TypedValue feedback = new TypedValue();
        getContext().getTheme().resolveAttribute(
                android.R.attr.selectableItemBackground, feedback, true);
        button.setBackgroundResource(feedback.resourceId);
        // A drawable of 0 means a text-only tool.
        if (drawable != 0) {
            setToolIcon(button, drawable);
        }
        button.setOnClickListener(view -> listener.onAction(action));
        return button;
    }

    public final void setToolIcon(TextView button, int drawable) {
        // mutate gives this button its own drawable state, so tinting it white does not alter
        // other uses of the same resource; bounds must be set because setCompoundDrawables uses
        // them as given.
        android.graphics.drawable.Drawable icon = ContextCompat.getDrawable(
                getContext(), drawable).mutate();
        icon.setTint(Color.WHITE);
        icon.setBounds(0, 0, dp(24), dp(24));
        button.setCompoundDrawables(null, icon, null, null);
        button.setCompoundDrawablePadding(dp(6));
    }

    /**
     * Rebuilds the row from scratch: five direct tools for the current mode, then, when expanded
     * or compact, the extra tools, with more text tools in mode 1 and opacity and vertical flip
     * only in mode 2. Names such as bringFront, sendBack and raiseItem match the strings
     * LayerToolbarController.arrangeLayer compares.
     */
    public final void rebuildTools() {
        toolRow.removeAllViews();
        if (mode == 1) {
            addTool(R.string.simple_edit_text, "editText", R.drawable.text_bt);
            addTool(R.string.simple_font, "font", R.drawable.font_image_selector);
            if (!compact) {
                // Style replaces its listener: collapsed it expands, expanded it scrolls to child
                // 5, which in text mode is the first extra tool, textColors. It is left out in
                // compact mode, where the extras are already shown.
                addTool(R.string.object_style, "textStyle",
                        R.drawable.yangshi_image_selector).setOnClickListener(view -> {
                            if (!expanded) {
                                expand();
                            } else {
                                scroller.scrollToChildOnLayout(5);
                            }
                        });
            }
            addTool(R.string.object_layout, "textLayout", R.drawable.font_align_left_white_image_selector);
            addTool(R.string.dongxiao, "textAnimation", R.drawable.dongxiao_image_selector);
        } else if (mode == 2) {
            addTool(R.string.simple_rotate_item, "rotateItem", R.drawable.puzzle_rotate);
            addTool(R.string.simple_flip_item, "flipItem", R.drawable.gif_tool_flip_horizontal);
            addTool(R.string.object_crop, "cropSticker", R.drawable.cut_image_selector);
            addTool(R.string.object_replace, "replaceSticker", R.drawable.replace_image_selector);
            addTool(R.string.simple_edit_sticker, "editSticker", R.drawable.segment_edit_bt);
        } else {
            addTool(R.string.frame_editor, "frames", R.drawable.segment_image_selector);
            addTool(R.string.simple_text, "text", R.drawable.text_bt);
            addTool(R.string.simple_add_sticker, "sticker", R.drawable.sticker_bt);
            addTool(R.string.simple_speed, "speed", R.drawable.speed_image_selector);
            addTool(R.string.simple_crop, "crop", R.drawable.cut_image_selector);
        }
        if (expanded || compact) {
            if (mode == 0) {
                addTool(R.string.simple_reverse, "reverse", R.drawable.tools_reverse);
                addTool(R.string.simple_trim, "trim", R.drawable.tools_time);
            } else {
                if (mode == 1) {
                    addTool(R.string.object_colors, "textColors",
                            R.drawable.color_picker_image_selector);
                    addTool(R.string.object_gradient, "textGradient", R.drawable.gif_tool_gradient);
                    addTool(R.string.object_texture, "textTexture", R.drawable.gif_tool_texture);
                    addTool(R.string.object_range, "objectRange", R.drawable.tools_time);
                }
                addTool(R.string.object_duplicate, "duplicateItem",
                        R.drawable.gif_tool_duplicate);
                addTool(R.string.object_front, "bringFront", R.drawable.gif_tool_front);
                addTool(R.string.object_back, "sendBack", R.drawable.gif_tool_back);
                addTool(R.string.object_raise, "raiseItem", R.drawable.gif_tool_raise);
                addTool(R.string.object_lower, "lowerItem", R.drawable.gif_tool_lower);
                if (mode == 2) {
                    addTool(R.string.object_opacity, "itemOpacity", R.drawable.gif_tool_opacity);
                    addTool(R.string.object_flip_vertical, "flipVertical",
                            R.drawable.gif_tool_flip_vertical);
                }
                addTool(R.string.simple_delete_item, "deleteItem",
                        R.drawable.delete_image_selector);
            }
        }
        updateMoreButton();
    }

    public void setCompact(boolean compact) {
        if (this.compact == compact) {
            return;
        }
        // Any running scroll animation is stopped before the row is rebuilt; leaving compact
        // starts collapsed, and the right padding is dropped in compact because the more button is
        // gone.
        scroller.cancelAnimation();
        this.compact = compact;
        expanded = false;
        toolRow.setPadding(0, 0, compact ? 0 : dp(56), 0);
        rebuildTools();
    }

    /**
     * Changing mode always starts collapsed and scrolled to the first tool; setting the current
     * mode again keeps the row, expansion and scroll position.
     */
    public void setMode(int newMode) {
        if (mode == newMode) {
            return;
        }
        scroller.cancelAnimation();
        mode = newMode;
        expanded = false;
        rebuildTools();
        scroller.scrollTo(0, 0);
    }

    public boolean collapse() {
        if (!expanded) {
            return false;
        }
        expanded = false;
        updateMoreButton();
        // The extra tools are removed only after the scroll back finishes, and only if nothing
        // expanded the bar again in the meantime, since rebuilding then would drop tools being
        // viewed.
        scroller.smoothScrollToStart(() -> {
            if (!expanded) {
                rebuildTools();
            }
        });
        return true;
    }

    /**
     * Expanded, the button shrinks to a 48 dp square with a 4 dp margin, shows the collapse icon
     * on a surface background and reads as less; collapsed, it is 56 dp wide, shows the more label
     * and reads as more.
     */
    public final void updateMoreButton() {
        moreButton.setVisibility(compact ? View.GONE : View.VISIBLE);
        if (compact) {
            return;
        }
        int label = expanded ? R.string.simple_less : R.string.simple_more;
        moreButton.setContentDescription(getContext().getString(label));
        moreButton.setSelected(expanded);
        moreLabel.setVisibility(expanded ? View.GONE : View.VISIBLE);
        moreIcon.setVisibility(expanded ? View.VISIBLE : View.GONE);
        moreButton.setBackgroundResource(expanded
                ? R.drawable.gif_navigation_surface : 0);
        LayoutParams params = (LayoutParams) moreButton.getLayoutParams();
        params.width = dp(expanded ? 48 : 56);
        params.height = expanded ? dp(48) : LayoutParams.WRAP_CONTENT;
        params.rightMargin = dp(expanded ? 4 : 0);
        moreButton.setLayoutParams(params);
    }

    public final void expand() {
        expanded = true;
        // Only the five direct tools are present; rebuild to add the extra ones.
        if (toolRow.getChildCount() == 5) {
            rebuildTools();
        } else {
            updateMoreButton();
        }
        // Index 5 is the first tool after the five direct ones, so the view scrolls to where the
        // added tools begin.
        scroller.scrollToChildOnLayout(5);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the normal layout is resized; compact buttons keep their wrap-content widths.
        if (!compact) {
            float scale = Math.max(1f, getResources().getConfiguration().fontScale);
            int minimum = dp(Math.round(48 * scale));
            // The five direct tools share the width left of the more button, with a floor of 48 dp
            // scaled by font size, e.g. 1080 px at density 3 gives (1080 - 168) / 5 = 182 px each,
            // above the 144 px floor; extra tools get at least 88 dp, 264 px here.
            int available = Math.max(minimum,
                    (MeasureSpec.getSize(widthMeasureSpec) - dp(56)) / 5);
            for (int i = 0; i < toolRow.getChildCount(); i++) {
                android.view.View child = toolRow.getChildAt(i);
                child.getLayoutParams().width = i < 5
                        ? available : Math.max(dp(Math.round(88 * scale)), available);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Converts dp to pixels with rounding, e.g. 56 dp at density 2.625 is 147 px.
     */
    public final int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * Entering a sub project (a layer's own frames, edited as a project) brings back the project
     * tools, collapsed, in place of the layer tools shown while that layer was selected.
     */
    public void setSubProjectMode(boolean subProject) {
        // Leaving a sub project does nothing here; the current mode and expansion stay as they
        // are.
        if (subProject) {
            setMode(0);
            collapse();
        }
    }
}
