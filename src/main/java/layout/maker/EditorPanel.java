/*
 * Builds an editing overlay on top of an existing emoji editor layout and switches between it and
 * the host's own controls. The constructor creates a top bar, a bottom bar with playback buttons,
 * seek bar and timeline, and a frame-pick strip, and adds them to activityContent. It also copies
 * the preview and timeline layout params so closing can restore them. Every button and seek
 * gesture goes to one ActionListener as a string such as "save" or "seek:5". Visibility depends on
 * shared state (editorOpen, framePickMode, selectedIndex, overlayView); the setters change their
 * part and then recompute the rest through updateVisibility, and pick-mode changes are ignored
 * while the editor is closed.
 */
package layout.maker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import com.elrirel.R;

import ui.binding.MyEmojiEditorBinding;

public final class EditorPanel {
    /**
     * Receives every user action as a plain string; seek moves arrive as "seek:" plus the frame
     * index, e.g. "seek:3".
     */
    public interface ActionListener {
        void onAction(String action);
    }

    public final MyEmojiEditorBinding host;
    public final Context context;
    public final ActionListener listener;
    /**
     * These are copies made in the constructor, not the live params objects, so later edits to the
     * views' params do not change what setEditorOpen(false) restores.
     */
    public final RelativeLayout.LayoutParams originalPreviewParams;
    public final RelativeLayout.LayoutParams originalSeekParams;
    public final LinearLayout topBar;
    public final View backButton;
    public final TextView titleView;
    public final TextView sizeButton;
    public final TextView scopeView;
    public final LinearLayout bottomBar;
    public final LinearLayout controlsRow;
    public final TextView playButton;
    public final TextView undoButton;
    public final TextView redoButton;
    public final View collapseButton;
    public final SeekBar seekBar;
    public final ToolbarView timelinePanel;
    public final RelativeLayout framePickBar;
    public final TextView frameLabel;
    /**
     * Optional panel placed in bottomBar just above the timeline; null when none is shown.
     */
    public GifFramePanel overlayView;
    public boolean editorOpen = true;
    /**
     * Only meaningful while editorOpen is true, which is why isPickingFrame checks both.
     */
    public boolean framePickMode;

    /**
     * Starts at -1 so the constructor's setSelectedIndex(0) counts as a change and pushes mode 0
     * to the timeline; values above 0 mean object mode in updateVisibility.
     */
    public int selectedIndex=-1;

    public final int defaultIndex=-1;

    public EditorPanel(MyEmojiEditorBinding binding, ActionListener editorListener) {
        host = binding;
        context = binding.getRoot().getContext();
        listener = editorListener;
        originalPreviewParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) binding.drawLayout.getLayoutParams());
        originalSeekParams = new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) binding.editBottomView.getLayoutParams());

        topBar = createColumn();
        topBar.setId(View.generateViewId());
        topBar.setBackgroundResource(R.color.colorDominant);
        topBar.setPadding(dp(12), dp(4), dp(12), dp(4));
        LinearLayout header = createHorizontalRow();
        backButton = new AppCompatImageButton(context);
        ((AppCompatImageButton) backButton).setImageResource(R.drawable.gif_editor_back);
        backButton.setPadding(dp(12), dp(12), dp(12), dp(12));
        backButton.setBackgroundResource(R.drawable.gif_navigation_surface);
        backButton.setContentDescription(context.getString(R.string.simple_back));
        backButton.setOnClickListener(v -> listener.onAction("back"));
        header.addView(backButton, new LinearLayout.LayoutParams(dp(56), dp(56)));
        titleView = createTextView(R.string.simple_title, 18);
        titleView.setTypeface(null, Typeface.BOLD);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Inflated with header as the parent but not attached, so the layout file's size
        // attributes become LinearLayout params before addView.
        sizeButton = (TextView) LayoutInflater.from(context).inflate(R.layout.gif_output_size_button, header, false);
        sizeButton.setOnClickListener(v -> listener.onAction("output_settings"));
        header.addView(sizeButton);
        TextView doneButton = createActionButton(context.getString(R.string.save), R.string.save, "save");
        doneButton.setTextColor(Color.WHITE);
        doneButton.setBackgroundResource(R.drawable.round_orange_bg);
        header.addView(doneButton, new LinearLayout.LayoutParams(dp(72), ViewGroup.LayoutParams.WRAP_CONTENT));
        topBar.addView(header);
        scopeView = createTextView(R.string.simple_scope, 12);
        scopeView.setTextColor(0xffdddddd);
        scopeView.setMinHeight(dp(34));
        topBar.addView(scopeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding.activityContent.addView(topBar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bottomBar = createColumn();
        bottomBar.setId(View.generateViewId());
        bottomBar.setPadding(dp(12), dp(8), dp(12), dp(12));
        bottomBar.setBackgroundResource(R.color.black_light);
        controlsRow = createHorizontalRow();
        playButton = createActionButton(context.getString(R.string.simple_pause), R.string.simple_pause, "play");
        undoButton = createActionButton(context.getString(R.string.simple_undo), R.string.simple_undo, "undo");
        redoButton = createActionButton(context.getString(R.string.simple_redo), R.string.simple_redo, "redo");
        // Four equal-weight buttons share the row width; the layer-pick button has no field
        // because only its click action is needed.
        for (View action : new View[]{playButton,
                createActionButton(context.getString(R.string.object_pick_layer),
                        R.string.object_pick_layer, "pickLayer"), undoButton, redoButton}) {
            controlsRow.addView(action, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        collapseButton = createCollapseButton();
        controlsRow.addView(collapseButton, new LinearLayout.LayoutParams(dp(48), dp(48)));
        bottomBar.addView(controlsRow);
        seekBar = new SeekBar(context);
        seekBar.setProgressTintList(ColorStateList.valueOf(0xffff4c16));
        seekBar.setThumbTintList(ColorStateList.valueOf(0xffff4c16));
        seekBar.setContentDescription(context.getString(R.string.simple_seek));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar input, int progress, boolean fromUser) {
                // Only drags report here, so progress set through setSeekProgress does not come
                // back as an action.
                if (fromUser) {
                    listener.onAction("seek:" + progress);
                }
            }

            @Override public void onStartTrackingTouch(SeekBar input) {
                // A touch without movement still reports the current frame.
                listener.onAction("seek:" + input.getProgress());
            }

            @Override public void onStopTrackingTouch(SeekBar input) {
                listener.onAction("seekEnd");
            }
        });
        bottomBar.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        timelinePanel = new ToolbarView(context, listener);
        bottomBar.addView(timelinePanel);
        RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        binding.activityContent.addView(bottomBar, bottomParams);

        framePickBar = new RelativeLayout(context);
        framePickBar.setId(View.generateViewId());
        framePickBar.setBackgroundResource(R.color.black_light);
        RelativeLayout.LayoutParams pickCollapseParams = new RelativeLayout.LayoutParams(dp(48), dp(48));
        pickCollapseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        pickCollapseParams.rightMargin = dp(12);
        // Looks like the bottom bar's collapse button, but its click is replaced to send "back"
        // instead of "doneItem".
        View pickCollapseButton = createCollapseButton();
        pickCollapseButton.setOnClickListener(v -> listener.onAction("back"));
        pickCollapseButton.setId(View.generateViewId());
        framePickBar.addView(pickCollapseButton, pickCollapseParams);
        frameLabel = createTextView(R.string.frame_pick, 12);
        frameLabel.setPadding(dp(12), 0, dp(8), 0);
        frameLabel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.LEFT_OF, pickCollapseButton.getId());
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
        framePickBar.addView(frameLabel, labelParams);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        // The strip sits directly above the timeline view, whose position applyPickMode sets.
        frameParams.addRule(RelativeLayout.ABOVE, binding.editBottomView.getId());
        binding.activityContent.addView(framePickBar, frameParams);
        framePickBar.setVisibility(View.GONE);

        // Recomputes the preview's bottom margin after every layout pass; updatePreviewMargin
        // returns at once while the editor is open.
        binding.activityContent.getViewTreeObserver().addOnGlobalLayoutListener(this::updatePreviewMargin);
        // Runs before setEditorOpen so the timeline mode and button visibility are set when the
        // bars first appear.
        setSelectedIndex(0);
        setEditorOpen(true);
    }

    public boolean isEditorOpen() { return editorOpen; }

    public boolean isPickingFrame() { return editorOpen && framePickMode; }

    /**
     * Swaps the editor bars with the host's own top, bottom, assist and preview views; the
     * timeline is collapsed and the frame-pick strip hidden in both directions.
     */
    public void setEditorOpen(boolean open) {
        timelinePanel.collapse();
        editorOpen = open;
        framePickBar.setVisibility(View.GONE);
        topBar.setVisibility(open ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(open ? View.VISIBLE : View.GONE);
        host.topLayout.setVisibility(open ? View.GONE : View.VISIBLE);
        host.bottomSelectLy.setVisibility(open ? View.GONE : View.VISIBLE);
        host.editBottomView.setVisibility(open ? View.GONE : View.VISIBLE);
        host.assistView.setVisibility(open ? View.GONE : View.VISIBLE);
        host.previewBar.setVisibility(open ? View.GONE : View.VISIBLE);
        host.activityContent.setBackgroundColor(Color.BLACK);
        // editorOpen is assigned above this branch so setPickModeDefault, which returns early
        // while closed, does run and leaves pick mode off with a hidden 120dp timeline.
        if (open) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, topBar.getId());
            params.addRule(RelativeLayout.ABOVE, bottomBar.getId());
            params.setMargins(dp(6), dp(6), dp(6), dp(10));
            host.drawLayout.setLayoutParams(params);
            setPickModeDefault(false);
        } else {
            // Restores the saved preview params with the bottom margin zeroed; updatePreviewMargin
            // sets the real margin on the next layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(originalPreviewParams);
            params.bottomMargin = 0;
            host.drawLayout.setLayoutParams(params);
            host.editBottomView.setLayoutParams(new RelativeLayout.LayoutParams(originalSeekParams));
        }
    }

    /**
     * The timeline is told only about an actual change of index, while visibility is recomputed on
     * every call.
     */
    public void setSelectedIndex(int index) {
        if (selectedIndex != index) {
            selectedIndex = index;
            timelinePanel.setMode(index);
        }
        updateVisibility();
    }

    public void setPickModeDefault(boolean enabled) { setPickMode(enabled, 120); }

    public void setPickMode(boolean enabled, int timelineHeightDp) { applyPickMode(enabled, timelineHeightDp, false); }

    public void setFramePickCompact() { applyPickMode(true, 142, true); }

    /**
     * Used by setPickMode and setFramePickCompact. Compact mode hides both editor bars, pins the
     * timeline view to the bottom and lets the preview reach the top; otherwise the timeline sits
     * above bottomBar. While enabled, the preview ends at the frame-pick strip, giving from bottom
     * up: bottomBar, timeline, strip, preview.
     */
    public final void applyPickMode(boolean enabled, int timelineHeightDp, boolean compact) {
        if (!editorOpen) {
            return;
        }
        framePickMode = enabled;
        topBar.setVisibility(compact ? View.GONE : View.VISIBLE);
        bottomBar.setVisibility(compact ? View.GONE : View.VISIBLE);
        framePickBar.setVisibility(enabled ? View.VISIBLE : View.GONE);
        controlsRow.setVisibility(enabled ? View.GONE : View.VISIBLE);
        seekBar.setVisibility(enabled ? View.GONE : View.VISIBLE);
        int timelineHeight = dp(timelineHeightDp);
        // On a short screen a panel takes at most half the room, so the preview keeps the rest.
        if (host.activityContent.getHeight() > 0) {
            // E.g. 142dp at density 2 is 284px; with activityContent 500px tall it is clamped to
            // 250px. Before the first layout the height is 0 and the dp value is used unchanged.
            timelineHeight = Math.min(timelineHeight, host.activityContent.getHeight() / 2);
        }
        RelativeLayout.LayoutParams timelineParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, timelineHeight);
        if (compact) {
            timelineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            timelineParams.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        }
        host.editBottomView.setLayoutParams(timelineParams);
        host.editBottomView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Runs after the seek bar visibility set above and overrides it, so the seek bar also
        // stays hidden while an overlay is shown.
        updateVisibility();
        RelativeLayout.LayoutParams drawParams = (RelativeLayout.LayoutParams) host.drawLayout.getLayoutParams();
        // An anchor of 0 clears the BELOW rule; the live params object is edited in place and set
        // again so the change is applied.
        drawParams.addRule(RelativeLayout.BELOW, compact ? 0 : topBar.getId());
        drawParams.addRule(RelativeLayout.ABOVE, enabled ? framePickBar.getId() : bottomBar.getId());
        host.drawLayout.setLayoutParams(drawParams);
    }

    public void setFrameLabel(CharSequence text) {
        frameLabel.setText(text);
        frameLabel.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Replaces the frame editor panel, or removes it when given null, and resets pick mode and the
     * title to match.
     */
    public void setOverlayView(GifFramePanel view) {
        if (view != null) {
            timelinePanel.collapse();
        }
        if (overlayView != null) {
            bottomBar.removeView(overlayView);
        }
        // Cleared before setPickModeDefault so the updateVisibility it triggers does not touch the
        // panel just removed.
        overlayView = null;
        setPickModeDefault(false);
        overlayView = view;
        titleView.setText(view == null ? R.string.simple_title : R.string.frame_editor);
        if (view != null) {
            // Inserting at the timeline's index puts the panel directly above it and moves the
            // timeline down one slot.
            bottomBar.addView(view, bottomBar.indexOfChild(timelinePanel),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        updateVisibility();
    }

    /**
     * Collapses the timeline panel and returns the result of that call.
     */
    public boolean isTimelineReady() {
        return timelinePanel.collapse();
    }

    public void setSeekProgress(int progress) {
        // Skips updates while the thumb is held, so playback updates do not move it during a drag.
        if (!seekBar.isPressed()) {
            seekBar.setProgress(progress);
        }
    }

    public void setSizeText(String label, String description) {
        sizeButton.setText(label);
        sizeButton.setContentDescription(description);
    }

    public void updatePlaybackControls(String playback, boolean canUndo, boolean canRedo,
                                boolean playing, int frameCount) {
        scopeView.setText(playback);
        undoButton.setEnabled(canUndo);
        undoButton.setAlpha(canUndo ? 1f : 0.35f);
        redoButton.setEnabled(canRedo);
        redoButton.setAlpha(canRedo ? 1f : 0.35f);
        playButton.setText(playing ? R.string.simple_pause : R.string.simple_play);
        playButton.setContentDescription(playButton.getText());
        // A 10-frame clip gives the range 0..9; zero frames clamps the max to 0, and seeking is
        // enabled only with two or more frames.
        seekBar.setMax(Math.max(0, frameCount - 1));
        seekBar.setEnabled(frameCount > 1);
        // Keeps the host's preview bar hidden while the editor is open, as setEditorOpen does.
        if (editorOpen) {
            host.previewBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only for the closed editor: starts at the top of bottomSelectLy and moves up to the highest
     * visible child of editBottomView and assistView. E.g. bottomSelectLy top 1800, assistView top
     * 1600 with a child at 40 gives 1640, so the margin is 160. The margin keeps the preview clear
     * of those views.
     */
    public final void updatePreviewMargin() {
        if (editorOpen) {
            return;
        }
        int bottom = host.bottomSelectLy.getTop();
        bottom = findVisibleTop(host.editBottomView, bottom);
        bottom = findVisibleTop(host.assistView, bottom);
        int margin = Math.max(0, host.bottomSelectLy.getTop() - bottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) host.drawLayout.getLayoutParams();
        // The equality check matters: setLayoutParams requests a new layout, which fires this
        // global-layout callback again.
        if (params.bottomMargin != margin) {
            params.bottomMargin = margin;
            host.drawLayout.setLayoutParams(params);
        }
    }

    /**
     * Derives each control's visibility from framePickMode, overlayView and object mode
     * (selectedIndex above 0). E.g. with an overlay in object mode, the back button and seek bar
     * are hidden, the timeline shows in compact form, the collapse button shows, and the overlay
     * hides its chrome.
     */
    public final void updateVisibility() {
        boolean objectMode = selectedIndex > 0;
        backButton.setVisibility(!framePickMode && overlayView == null && !objectMode
                ? View.VISIBLE : View.GONE);
        timelinePanel.setCompact(overlayView != null && objectMode);
        timelinePanel.setVisibility(!framePickMode && (overlayView == null || objectMode)
                ? View.VISIBLE : View.GONE);
        seekBar.setVisibility(!framePickMode && overlayView == null
                ? View.VISIBLE : View.GONE);
        collapseButton.setVisibility(!framePickMode && objectMode
                ? View.VISIBLE : View.GONE);

        if (overlayView != null) {
            overlayView.setVisibility(framePickMode ? View.GONE : View.VISIBLE);
            overlayView.setChromeHidden(objectMode);
        }
    }

    /**
     * Returns the smaller of top and the highest top among visible, non-empty children, in the
     * coordinates of parent's parent (parent's top plus child's top). A hidden parent or one with
     * no qualifying child leaves top unchanged.
     */
    public final int findVisibleTop(ViewGroup parent, int top) {
        if (parent.getVisibility() != View.VISIBLE) {
            return top;
        }
        for (int index = 0; index < parent.getChildCount(); index++) {
            View child = parent.getChildAt(index);
            if (child.getVisibility() == View.VISIBLE && child.getHeight() > 0) {
                top = Math.min(top, parent.getTop() + child.getTop());
            }
        }
        return top;
    }

    /**
     * The tag keeps the action string on the view; the description always comes from stringRes,
     * even if label differs.
     */
    public final TextView createActionButton(String label, int stringRes, String action) {
        TextView button = createTextView(stringRes, 14);
        button.setText(label);
        button.setContentDescription(context.getString(stringRes));
        button.setTag(action);
        button.setMinHeight(dp(48));
        button.setGravity(Gravity.CENTER);
        button.setFocusable(true);
        TypedValue value = new TypedValue();
        // The theme's selectable background gives touch feedback to the plain TextView.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        button.setBackgroundResource(value.resourceId);
        button.setOnClickListener(v -> listener.onAction(action));
        return button;
    }

    /**
     * Each call makes a new button sending "doneItem"; callers may replace its click listener, as
     * the frame-pick strip does.
     */
    public final View createCollapseButton() {
        View button = new AppCompatImageButton(context);
        ((AppCompatImageButton) button).setImageResource(R.drawable.gif_editor_collapse);
        button.setPadding(dp(12), dp(12), dp(12), dp(12));
        button.setContentDescription(context.getString(R.string.simple_collapse_editor));
        button.setBackgroundResource(R.drawable.gif_navigation_surface);
        button.setOnClickListener(v -> listener.onAction("doneItem"));
        return button;
    }

    public final TextView createTextView(int stringRes, int sizeSp) {
        TextView view = new TextView(context);
        view.setText(stringRes);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public final LinearLayout createColumn() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    /**
     * LinearLayout defaults to horizontal, so only the gravity is set.
     */
    public final LinearLayout createHorizontalRow() {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /**
     * E.g. 12dp at density 2.75 gives round(33.0) = 33px.
     */
    public final int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
