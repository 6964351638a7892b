/*
 * Builds a vertical Android panel for choosing frames of a project: a status line, mode buttons, a
 * strip of saved selection groups, a two-handle range seek bar with step buttons and time labels,
 * a horizontal thumbnail timeline, and a scrolling row of edit tools. Selection runs in one of two
 * modes: range mode, where rangeStartFrame and rangeEndFrame bound a contiguous span that
 * updateState turns into selectedFrames, and multi mode, where taps toggle single frames. User
 * changes end in updateState, which restyles buttons and labels, moves the seek bar and rebinds
 * only the thumbnails whose selection or focus ring changed. reloadFrames caches the frame list
 * and its cumulative start times, and every index-based method reads that cache. Edits are not
 * applied here; they are handed to the PanelListener host as actions, tool names or group commits,
 * while thumbnails are decoded on one background thread and posted back to the view.
 */
package layout.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;

import model.Frame;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.FrameActions;
import frame.range.FrameSelectRange;
import seekbar.RangeListener;
import app.maker.SelectionState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Timeline panel for selecting frames and frame series. */
public final class GifFramePanel extends LinearLayout {

  /** Callbacks supplied by the panel's owner. */
  public interface PanelListener {

    /**
     * Source of the frame list and the project passed to every FrameActions call.
     */
    BaseFramesCollection getProject();

    /**
     * Receives each edit as a UserAction, together with the frame index to select afterwards and
     * an event name for logging.
     */
    void dispatchAction(UserAction action, int selectedIndex, String eventName);

    /**
     * Called while a range handle is dragged onto a new frame, with that frame's index.
     */
    void seekTo(int frameIndex);

    /**
     * Called whenever a tap, step, group open, drag start or mode change moves the focus frame.
     */
    void onFrameSelected(int frameIndex);

    /**
     * Receives the selected frames in timeline order, the current mode and the active group, which
     * may be null.
     */
    void openToolForSelection(
        String tool, List<Frame> frames, boolean multiSelection, SelectionState targetGroup);

    void sendTool(String tool);

    void showDialog(AlertDialog dialog);

    void logEvent(String event);

    /**
     * Saved selection groups; the panel reads this list again on every rebuild, so its order sets
     * the order of the group buttons.
     */
    List<SelectionState> getGroups();

    /**
     * Receives the frames for a new saved group: the whole selection when no group is active,
     * otherwise one frame.
     */
    void newRange(List<Frame> frames, boolean multiSelection);

    void removeGroup(SelectionState group);

    /**
     * Receives the full new frame list of an active group after the user changes its selection.
     */
    void commitGroupEdit(SelectionState targetGroup, List<Frame> frames);
  }

  /** Payload marking a rebind that only refreshes the selection state. */
  private static final Object SELECTION_PAYLOAD = new Object();

  private final PanelListener host;
  private final TextView statusLabel;
  private final TextView rangeButton;
  private final TextView multiButton;
  private final TextView newRangeButton;
  private final TextView selectAllButton;
  private final TextView previewButton;
  private final AppCompatImageButton collapseButton;
  private final HorizontalScrollView groupScroll;
  private final LinearLayout groupContainer;
  private final RecyclerView timeline;
  private final LinearLayout rangeContainer;
  private final FrameRangeSeekBarView seekBar;
  private final FrameLayout handleStepsContainer;
  private final LinearLayout startHandles;
  private final LinearLayout endHandles;
  private final TextView intervalLabel;
  private final TextView totalDurationLabel;
  private final HorizontalScrollView editScroll;
  private final TextView deleteButton;
  private final TextView durationButton;
  private final TextView duplicateButton;
  private final TextView swapButton;
  private final TextView moveEarlierButton;
  private final TextView moveLaterButton;

  /**
   * Orange accent used for the selected mode button, selected thumbnail labels and the focus ring
   * on the anchor thumbnail.
   */
  private final int ACCENT_COLOR = 0xFFFF4C16;

  private final FrameAdapter adapter = new FrameAdapter();
  /**
   * Local copy of the project's frames in timeline order; every index used by the panel refers to
   * this list.
   */
  private final List<Frame> frames = new ArrayList<>();
  /**
   * Frames currently selected. In range mode updateState rebuilds it from the range bounds, so
   * only multi mode edits it directly.
   */
  private final Set<Frame> selectedFrames = new HashSet<>();
  /**
   * Selection from the previous updateState, compared against the new one to rebind only the
   * thumbnails that changed.
   */
  private final Set<Frame> previousSelection = new HashSet<>();
  /**
   * One worker with a queue of 12 slots; with DiscardPolicy a request submitted while the queue is
   * full is dropped without any exception.
   */
  private final ThreadPoolExecutor thumbExecutor =
      new ThreadPoolExecutor(
          1,
          1,
          0L,
          TimeUnit.MILLISECONDS,
          new ArrayBlockingQueue<>(12),
          new ThreadPoolExecutor.DiscardPolicy());

  /**
   * Layer whose saved range, when set, drives the status line and decides which group button is
   * shown as current.
   */
  private FrameSelectRange activeLayer;
  /**
   * Frame reported to the host as selected; getFocusIndex falls back to 0 when it is missing from
   * frames.
   */
  private Frame focusFrame;
  /**
   * Frame drawn with the accent ring. It usually equals focusFrame, but previewFrame moves it
   * alone without changing the selection.
   */
  private Frame anchorFrame;
  private boolean multiSelect;
  /**
   * Saved group being edited; while set, selection changes are written back to it through
   * commitGroup.
   */
  private SelectionState activeGroup;
  /**
   * Next color index for groups that have none yet; rebuildGroupLabels first raises it above every
   * index already in use.
   */
  private int groupColorCounter;
  /**
   * Range bounds in range mode. They may be stored in either order, which is why computeRangeStart
   * and computeRangeEnd take min and max.
   */
  private Frame rangeStartFrame;
  private Frame rangeEndFrame;
  /**
   * Cumulative start time of each frame plus one final entry holding the total; for lengths 100,
   * 150 and 50 it is {0, 100, 250, 300}.
   */
  private long[] frameStarts = {0L};
  /**
   * Anchor frame at the last updateState, so both the old and the new ring holder get rebound when
   * the anchor moves.
   */
  private Frame previousFocus;
  /**
   * Index span outlined by RangeDecoration on the timeline; -1 means no outline.
   */
  private int highlightFirst = -1;
  private int highlightLast = -1;
  /**
   * Non-null only while a seek bar handle is being dragged; it holds the state to restore if the
   * gesture is cancelled and blocks thumb and step updates meanwhile.
   */
  private FrameSnapshot pendingSnapshot;
  /**
   * Incremented by reloadFrames so thumbnails are decoded again even when a holder is rebound to
   * the same Frame object.
   */
  private int revision;
  /**
   * Set by release; public entry points and thumbnail jobs check it and return early.
   */
  private boolean released;

  /**
   * Eight group colors, chosen by a group's selectedIndex modulo the array length, so the ninth
   * group reuses the first color.
   */
  private static final int[] FRAME_COLORS = {
    0xff74ceff,
    0xfff7c45a,
    0xffc1a2ff,
    0xff75dfac,
    0xffff9bbd,
    0xffa3db67,
    0xff65ddd8,
    0xffffa87e
  };

  /**
   * Builds all views in order, wires their callbacks, then loads the frames and scrolls the
   * timeline to the focus frame selected by selectedIndex.
   */
  public GifFramePanel(Context ctx, PanelListener listener, int selectedIndex) {
    super(ctx);
    host = listener;
    setOrientation(VERTICAL);
    LinearLayout editRow = createRow();
    statusLabel = createLabel(R.string.frame_pick, 12);
    statusLabel.setGravity(Gravity.CENTER_VERTICAL);
    statusLabel.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
    editRow.addView(statusLabel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    LinearLayout modeRow = createRow();
    rangeButton =
        createToolButton(
            R.string.frame_range,
            () -> {
              // Switching back to range mode clears the selection and collapses the range onto the
              // focus frame inside setMultiMode.
              if (multiSelect) setMultiMode(false);
            });
    multiButton =
        createToolButton(
            R.string.frame_multi,
            () -> {
              if (!multiSelect) {
                listener.logEvent("frame_multi_select");
                setMultiMode(true);
              }
            });
    multiButton.setTag("frame:multi");
    selectAllButton =
        createToolButton(
            R.string.frame_select_all,
            () -> {
              // Toggles: when every frame is already selected the selection is cleared, otherwise
              // all frames are added, and an active group receives the result.
              if (selectedFrames.size() == frames.size()) selectedFrames.clear();
              else selectedFrames.addAll(frames);
              refreshState();
              commitGroup();
            });
    selectAllButton.setTag("frame:selectAll");
    newRangeButton =
        createToolButton(
            R.string.frame_new_range,
            () -> {
              // In multi mode with a group open, the button starts a fresh multi selection with no
              // group instead of saving one.
              if (multiSelect && activeGroup != null) {
                setMultiMode(true);
              } else if (!selectedFrames.isEmpty()) {
                // Without an active group the whole selection becomes the new group; with one,
                // only the anchor frame is sent, or the focus frame when there is no anchor.
                listener.newRange(
                    activeGroup == null
                        ? collectSelectedFrames()
                        : Collections.singletonList(anchorFrame == null ? focusFrame : anchorFrame),
                    multiSelect);
              }
            });
    previewButton = createToolButton(R.string.frame_preview_range, () -> openTool("previewRange"));
    for (TextView button :
        new TextView[] {rangeButton, multiButton, selectAllButton, newRangeButton, previewButton}) {
      modeRow.addView(button, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }
    collapseButton = new AppCompatImageButton(ctx);
    collapseButton.setImageResource(R.drawable.gif_editor_collapse);
    collapseButton.setPadding(dp(12), dp(12), dp(12), dp(12));
    collapseButton.setContentDescription(ctx.getString(R.string.simple_collapse_editor));
    collapseButton.setBackgroundResource(R.drawable.gif_navigation_surface);
    collapseButton.setOnClickListener(v -> listener.sendTool("closeFrames"));
    editRow.addView(collapseButton, new LayoutParams(dp(48), dp(48)));

    addView(editRow);
    addView(modeRow);
    groupScroll = new HorizontalScrollView(ctx);
    groupScroll.setHorizontalScrollBarEnabled(false);
    groupContainer = createRow();
    groupScroll.addView(groupContainer, new FrameLayout.LayoutParams(-2, -2));
    addView(groupScroll, new LayoutParams(-1, -2));

    timeline = new RecyclerView(ctx);
    rangeContainer = new LinearLayout(ctx);
    rangeContainer.setOrientation(VERTICAL);
    rangeContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
    seekBar = new FrameRangeSeekBarView(ctx, null);
    seekBar.setTag("frame:handles");
    seekBar.setContentDescription(ctx.getString(R.string.frame_range_handles));
    seekBar.setShowThumb(true);
    seekBar.setCompactTimeline(true);
    handleStepsContainer = new FrameLayout(ctx);
    handleStepsContainer.setTag("frame:handleSteps");
    // Hidden until updateHandleLayout finds enough width and enough space between the two thumbs
    // to place both pairs of step buttons.
    handleStepsContainer.setVisibility(GONE);
    startHandles = createStepRow(true);
    endHandles = createStepRow(false);
    for (LinearLayout row : new LinearLayout[] {startHandles, endHandles}) {
      // Each row holds two 48dp step buttons and sits at the left edge; updateHandleLayout shifts
      // it under its thumb with setTranslationX.
      handleStepsContainer.addView(
          row,
          new FrameLayout.LayoutParams(
              dp(48) * 2,
              ViewGroup.LayoutParams.MATCH_PARENT,
              Gravity.LEFT));
    }
    // The step container sits above the seek bar in the same vertical layout, so a change to its
    // visibility moves the seek bar.
    rangeContainer.addView(handleStepsContainer, new LinearLayout.LayoutParams(-1, dp(48)));
    seekBar.addListener(
        new RangeListener() {
          @Override
          public void onRangeUpdate(FrameRangeSeekBarView view, int handle, double value) {
            updateThumbs();
          }

          @Override
          public void onSeekStart(FrameRangeSeekBarView view, int handle, double value) {
            // Taking the snapshot marks a drag as active, which stops updateThumbs and step
            // buttons from fighting the finger until onSeekEnd or a cancel.
            if (frames.isEmpty()) return;
            pendingSnapshot = captureSnapshot();
            // Handle 0 is the start thumb and handle 1 the end thumb; focus jumps to the frame
            // under the touched handle.
            focusFrame = anchorFrame = handle == 0 ? rangeStartFrame : rangeEndFrame;
            showPosition(value, percentToFrameTime(value));
            timeline.scrollToPosition(getFocusIndex());
            refreshState();
            host.onFrameSelected(getFocusIndex());
          }

          @Override
          public void onSeek(FrameRangeSeekBarView view, int handle, double value) {
            if (pendingSnapshot == null || frames.isEmpty()) return;
            long time = percentToFrameTime(value);
            showPosition(value, time);
            // The end handle uses end-edge lookup, so a thumb exactly on a frame boundary selects
            // the frame before it rather than the one after.
            int frame = frameIndexAt(time, handle == 1);
            // Clamping keeps the start handle at or before the range end and the end handle at or
            // after the range start, so the handles cannot cross.
            frame =
                handle == 0
                    ? Math.min(frame, computeRangeEnd())
                    : Math.max(frame, computeRangeStart());
            Frame target = frames.get(frame);
            // Movement within the frame already focused only repositions the step buttons; state
            // and host calls are skipped.
            if (target == focusFrame) {
              updateHandleLayout();
              return;
            }
            if (handle == 0) rangeStartFrame = target;
            else rangeEndFrame = target;
            focusFrame = anchorFrame = target;
            host.seekTo(frame);
            timeline.scrollToPosition(frame);
            refreshState();
          }

          @Override
          public void onSeekEnd(FrameRangeSeekBarView view, int handle, double value) {
            // Without a snapshot the drag was cancelled or never began on a non-empty list, so
            // there is nothing to finish.
            if (pendingSnapshot == null) return;
            // Identity comparison with the bounds at drag start; an adjustment is logged only when
            // a bound really changed, and a snap event only when an alignment was active.
            if (pendingSnapshot.rangeStart != rangeStartFrame
                || pendingSnapshot.rangeEnd != rangeEndFrame) {
              host.logEvent("frame_range_adjust");
              if (view.getCompactAlignment() != null) host.logEvent("frame_range_snap");
            }
            pendingSnapshot = null;
            refreshState();
            commitGroup();
          }
        });
    seekBar.setOnTouchListener(
        (view, event) -> {
          // A cancelled gesture puts back the state captured at drag start and clears the
          // snapshot, so onSeekEnd then does nothing.
          if (event.getActionMasked() == MotionEvent.ACTION_CANCEL && pendingSnapshot != null) {
            FrameSnapshot snapshot = pendingSnapshot;
            pendingSnapshot = null;
            restoreSnapshot(snapshot);
            host.onFrameSelected(getFocusIndex());
          }
          // Returning false lets the seek bar handle the touch event as usual.
          return false;
        });
    seekBar.addOnLayoutChangeListener(
        (v, l, t, r, b, ol, ot, orr, ob) -> {
          // Thumb positions and step rows are in pixels derived from the bar width, so they are
          // recomputed only when the width changes.
          if (r - l != orr - ol) {
            updateThumbs();
            updateHandleLayout();
          }
        });
    rangeContainer.addView(seekBar, new LayoutParams(-1, dp(28)));
    LinearLayout timeRow = createRow();
    TextView start = createSmallLabel(Gravity.LEFT);
    start.setText(formatTime(0));
    intervalLabel = createSmallLabel(Gravity.CENTER);
    intervalLabel.setTag("frame:interval");
    intervalLabel.setSingleLine(true);
    intervalLabel.setEllipsize(TextUtils.TruncateAt.END);
    totalDurationLabel = createSmallLabel(Gravity.RIGHT);
    timeRow.addView(start, new LayoutParams(-2, -2));
    timeRow.addView(intervalLabel, new LayoutParams(0, -2, 1f));
    timeRow.addView(totalDurationLabel, new LayoutParams(-2, -2));
    rangeContainer.addView(timeRow, new LayoutParams(-1, -2));
    addView(rangeContainer, new LayoutParams(-1, -2));

    timeline.setTag("frame:timeline");
    timeline.setLayoutManager(new LinearLayoutManager(ctx, HORIZONTAL, false));
    // No item animator, so rebinding a thumbnail for a selection change does not play a change
    // animation.
    timeline.setItemAnimator(null);
    timeline.setAdapter(adapter);
    timeline.addItemDecoration(new RangeDecoration());
    addView(timeline, new LayoutParams(-1, dp(84)));

    editScroll = new HorizontalScrollView(ctx);
    LinearLayout editButtons = createRow();
    editScroll.addView(editButtons, new FrameLayout.LayoutParams(-2, -2));
    deleteButton =
        createToolButton(
            R.string.frame_delete_tool,
            GifFramePanel.this::confirmDelete);
    duplicateButton =
        createToolButton(
            R.string.frame_duplicate,
            () ->
                host.dispatchAction(
                    FrameActions.duplicate(host.getProject(), collectSelectedFrames()),
                    getFocusIndex(),
                    "frame_duplicate"));
    durationButton =
        createToolButton(
            R.string.frame_duration,
            GifFramePanel.this::showDurationDialog);
    moveEarlierButton =
        createToolButton(
            R.string.frame_move_earlier,
            () -> moveSelection(-1));
    moveLaterButton =
        createToolButton(
            R.string.frame_move_later,
            () -> moveSelection(1));
    TextView textButton =
        createToolButton(R.string.simple_text, () -> openTool("text"));
    textButton.setTag("frame:text");
    TextView stickerButton =
        createToolButton(R.string.sticker, () -> openTool("sticker"));
    TextView eraseButton = createToolButton(R.string.eraser, () -> openTool("erase"));
    TextView speedButton = createToolButton(R.string.simple_speed, () -> openTool("frameSpeed"));
    TextView reverseButton =
        createToolButton(R.string.reverse, () -> openTool("frameReverse"));
    TextView cropButton = createToolButton(R.string.simple_crop, () -> openTool("frameCrop"));
    TextView insertButton =
        createToolButton(R.string.addfragment, () -> openTool("frameInsert"));
    TextView replaceButton =
        createToolButton(R.string.replacefragment, () -> openTool("frameReplace"));
    swapButton = createToolButton(R.string.swapfragment, GifFramePanel.this::showSwapDialog);
    swapButton.setTag("frame:swap");
    TextView backgroundButton =
        createToolButton(R.string.backgroundcolor, () -> openTool("frameBackground"));
    TextView[] tools =
        new TextView[] {
          textButton,
          stickerButton,
          deleteButton,
          duplicateButton,
          durationButton,
          moveEarlierButton,
          moveLaterButton,
          eraseButton,
          speedButton,
          reverseButton,
          cropButton,
          insertButton,
          replaceButton,
          swapButton,
          backgroundButton
        };
    int[] icons =
        new int[] {
          R.drawable.text_bt,
          R.drawable.sticker_bt,
          R.drawable.delete_image_selector,
          R.drawable.gif_tool_duplicate,
          R.drawable.tools_time,
          R.drawable.gif_tool_earlier,
          R.drawable.gif_tool_later,
          R.drawable.eraser_bt_normal,
          R.drawable.speed_image_selector,
          R.drawable.order_image_selector,
          R.drawable.cut_image_selector,
          R.drawable.add_image_selector,
          R.drawable.replace_image_selector,
          R.drawable.exchange_image_selector,
          R.drawable.bgcolor_image_selector
        };
    // tools and icons are parallel arrays; each index pairs a button with its icon.
    for (int i = 0; i < tools.length; i++) {
      TextView button = tools[i];
      styleButton(button, icons[i]);
      button.setMinWidth(dp(56));
      button.setMaxLines(1);
      editButtons.addView(button, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, -2));
    }
    addView(editScroll, new LayoutParams(-1, -2));
    // Loads the frames first so getFocusIndex has a list to search when the timeline scrolls.
    reloadFrames(selectedIndex);
    timeline.scrollToPosition(getFocusIndex());
  }

  /**
   * Re-reads the project's frames and rebuilds the cached times, then drops selection, range,
   * focus, anchor and group state that points at frames no longer present, and finally rebinds
   * every thumbnail.
   */
  public void reloadFrames(int selectedIndex) {
    if (released) return;
    frames.clear();
    frames.addAll(host.getProject().getFrames(0));
    frameStarts = new long[frames.size() + 1];
    for (int i = 0; i < frames.size(); i++) {
      // Each frame adds at least 1, so frameStarts rises strictly, binary search finds one slot
      // per time and the total is never zero once a frame exists.
      frameStarts[i + 1] = frameStarts[i] + Math.max(1, frames.get(i).computeDegrees());
    }
    totalDurationLabel.setText(formatTime(frameStarts[frames.size()]));
    // Keeps only selected frames that still exist; a Frame object is matched by equality, so a
    // replaced frame is dropped.
    selectedFrames.retainAll(frames);
    if (!frames.contains(rangeStartFrame) || !frames.contains(rangeEndFrame)) {
      rangeStartFrame = rangeEndFrame = null;
    }
    if (frames.isEmpty()) focusFrame = null;
    // A lost focus falls back to selectedIndex clamped into range; with 4 frames, index 10 gives
    // frame 3 and -2 gives frame 0.
    if (!frames.contains(focusFrame) && !frames.isEmpty()) {
      focusFrame = frames.get(Math.max(0, Math.min(selectedIndex, frames.size() - 1)));
      if (selectedFrames.isEmpty()) selectedFrames.add(focusFrame);
    }
    if (!frames.contains(anchorFrame)) anchorFrame = focusFrame;
    // Range mode always needs bounds, so missing ones collapse onto the focus frame.
    if (!multiSelect && rangeStartFrame == null)
      rangeStartFrame = rangeEndFrame = focusFrame;
    // An active group that the host no longer lists is dropped; one still listed is reapplied to
    // the new frame list.
    if (activeGroup != null && host.getGroups().contains(activeGroup)) {
      applyGroup(activeGroup);
    } else {
      activeGroup = null;
    }
    rebuildGroupLabels();
    // Bumped before updateState(true) so the full rebind reloads every thumbnail.
    revision++;
    updateState(true);
  }

  /**
   * Puts back a snapshot from captureSnapshot, skipping frames or a group that no longer exist:
   * the focus stays unchanged and the range collapses onto it when either saved bound is gone.
   */
  public void restoreSnapshot(FrameSnapshot snapshot) {
    if (released || snapshot == null) return;
    focusFrame = frames.contains(snapshot.focus) ? snapshot.focus : focusFrame;
    anchorFrame = focusFrame;
    selectedFrames.clear();
    selectedFrames.addAll(snapshot.selection);
    selectedFrames.retainAll(frames);
    if (frames.contains(snapshot.rangeStart) && frames.contains(snapshot.rangeEnd)) {
      rangeStartFrame = snapshot.rangeStart;
      rangeEndFrame = snapshot.rangeEnd;
    } else {
      rangeStartFrame = rangeEndFrame = focusFrame;
    }
    multiSelect = snapshot.multi;
    // A reapplied group overrides the restored range, selection and mode with the group's own
    // frames.
    activeGroup = host.getGroups().contains(snapshot.group) ? snapshot.group : null;
    if (activeGroup != null) applyGroup(activeGroup);
    rebuildGroupLabels();
    refreshState();
    timeline.scrollToPosition(getFocusIndex());
  }

  /**
   * Returns at once for the same layer, so repeated calls cost no rebuild.
   */
  public void setActiveLayer(FrameSelectRange selectLayer) {
    if (activeLayer == selectLayer) return;
    activeLayer = selectLayer;
    rebuildGroupLabels();
    updateHeaderLabel();
  }

  /**
   * Hides the collapse button, the edit tool row and the preview button together; the selection
   * controls stay visible.
   */
  public void setChromeHidden(boolean hidden) {
    collapseButton.setVisibility(hidden ? GONE : VISIBLE);
    editScroll.setVisibility(hidden ? GONE : VISIBLE);
    previewButton.setVisibility(hidden ? GONE : VISIBLE);
  }

  /**
   * Moves only the focus ring and the playhead position, leaving focus, selection and range
   * unchanged, and rebinds just the two affected thumbnails.
   */
  public void previewFrame(int frameIndex) {
    if (frameIndex < 0 || frameIndex >= frames.size()) return;
    Frame frame = frames.get(frameIndex);
    if (anchorFrame == frame) return;
    int oldIndex = frames.indexOf(anchorFrame);
    // Recording the new anchor as previousFocus keeps the next updateState from treating this move
    // as a change it must rebind again.
    previousFocus = frame;
    anchorFrame = frame;
    syncTimelinePosition(frameIndex);
    if (oldIndex >= 0) adapter.notifyItemChanged(oldIndex, SELECTION_PAYLOAD);
    adapter.notifyItemChanged(frameIndex, SELECTION_PAYLOAD);
  }

  /**
   * Notifies the host only when the index was valid and the selection moved.
   */
  public void selectFrameAndNotify(int frameIndex) {
    if (!selectFrameAt(frameIndex)) return;
    host.onFrameSelected(frameIndex);
  }

  /**
   * Sets both focus and anchor; refreshState then collapses the range onto the frame in range mode
   * or keeps the toggled set in multi mode.
   */
  public boolean selectFrameAt(int frameIndex) {
    if (frameIndex < 0 || frameIndex >= frames.size()) return false;
    focusFrame = anchorFrame = frames.get(frameIndex);
    timeline.scrollToPosition(frameIndex);
    refreshState();
    return true;
  }

  /**
   * Returns 0 when focusFrame is null or missing, never -1, so callers can pass it to the host
   * without checking.
   */
  public int getFocusIndex() {
    return Math.max(0, frames.indexOf(focusFrame));
  }

  /**
   * The constructor copies the selection into a new set, so later changes to selectedFrames do not
   * alter the snapshot.
   */
  public FrameSnapshot captureSnapshot() {
    FrameSnapshot snapshot =
        new FrameSnapshot(
            focusFrame, selectedFrames, multiSelect, rangeStartFrame, rangeEndFrame);
    snapshot.group = activeGroup;
    return snapshot;
  }

  /**
   * Interrupts the running thumbnail job and detaches the adapter; the cleared list makes
   * index-based calls that check bounds return without effect.
   */
  public void release() {
    released = true;
    thumbExecutor.shutdownNow();
    timeline.setAdapter(null);
    frames.clear();
    selectedFrames.clear();
    previousSelection.clear();
    focusFrame = null;
  }

  /**
   * Lower bound of the range as an index, whichever handle holds it; falls back to the focus index
   * when no range is set.
   */
  private int computeRangeStart() {
    return rangeStartFrame == null
        ? getFocusIndex()
        : Math.min(
            frames.indexOf(rangeStartFrame), frames.indexOf(rangeEndFrame));
  }

  /**
   * Upper bound counterpart; with rangeStartFrame at 5 and rangeEndFrame at 2 this returns 5 and
   * computeRangeStart returns 2.
   */
  private int computeRangeEnd() {
    return rangeEndFrame == null
        ? getFocusIndex()
        : Math.max(
            frames.indexOf(rangeStartFrame), frames.indexOf(rangeEndFrame));
  }

  /**
   * Walks frames rather than the set so the result is in timeline order, as dialogs and actions
   * expect.
   */
  private List<Frame> collectSelectedFrames() {
    List<Frame> selection = new ArrayList<>();
    for (Frame frame : frames) if (selectedFrames.contains(frame)) selection.add(frame);
    return selection;
  }

  /**
   * Maps a seek bar percentage to a time on the total length; with a total of 300, 50 percent
   * gives 150.
   */
  private long percentToFrameTime(double percent) {
    return Math.round(frameStarts[frames.size()] * percent / 100.0);
  }

  /**
   * Start of the frame at index as a percentage of the total; with starts {0, 100, 250, 300},
   * index 1 gives about 33.3 and index 3 gives 100.
   */
  private double frameToPercent(int index) {
    return frameStarts[index] * 100.0 / frameStarts[frames.size()];
  }

  /**
   * Finds the frame containing a time. With starts {0, 100, 250, 300}, 120 misses, the search
   * returns -3 and -(-3)-2 gives frame 1; exactly 250 gives frame 2, or frame 1 when endEdge is
   * set; results are clamped to valid indices.
   */
  private int frameIndexAt(long timeMs, boolean endEdge) {
    int index = Arrays.binarySearch(frameStarts, timeMs);
    int frame = index < 0 ? -index - 2 : index - (endEdge ? 1 : 0);
    return Math.max(0, Math.min(frames.size() - 1, frame));
  }

  /**
   * Loads a group's surviving frames as selection and range; returns false and clears activeGroup
   * when none of its frames remain.
   */
  private boolean applyGroup(SelectionState group) {
    List<Frame> groupFrames = group.filterSelected(frames);
    if (groupFrames.isEmpty()) {
      activeGroup = null;
      return false;
    }
    activeGroup = group;
    rangeStartFrame = groupFrames.get(0);
    rangeEndFrame = groupFrames.get(groupFrames.size() - 1);
    // A gap forces multi mode: for frames at indices 1, 2 and 4 the span 4-1+1 = 4 differs from
    // the count 3.
    multiSelect = group.multiSelect || computeRangeEnd() - computeRangeStart() + 1 != groupFrames.size();
    selectedFrames.clear();
    selectedFrames.addAll(groupFrames);
    return true;
  }

  /**
   * Reorders only a single selected frame by one step; the target index, when in bounds, also
   * becomes the index to select afterwards.
   */
  private void moveSelection(int delta) {
    List<Frame> selection = collectSelectedFrames();
    if (selection.size() != 1) return;
    int from = frames.indexOf(selection.get(0));
    int to = from + delta;
    if (to >= 0 && to < frames.size()) {
      host.dispatchAction(
          FrameActions.swapAdjacent(host.getProject(), from, to), to, "frame_reorder");
    }
  }

  /**
   * Invalidates the timeline only when the span changes, since the outline is drawn by
   * RangeDecoration in onDrawOver.
   */
  private void setHighlight(int first, int last) {
    if (highlightFirst == first && highlightLast == last) return;
    highlightFirst = first;
    highlightLast = last;
    timeline.invalidate();
  }

  /**
   * Handles a thumbnail tap: focus and anchor move to the tapped frame, and a tap in multi mode
   * also writes the changed selection to the active group.
   */
  private void selectFrame(Frame frame) {
    focusFrame = frame;
    anchorFrame = frame;
    // In multi mode a tap toggles the frame. In range mode the range collapses to the tapped
    // frame, and updateState rebuilds the selection from it.
    if (multiSelect && !selectedFrames.remove(frame)) selectedFrames.add(frame);
    if (!multiSelect) rangeStartFrame = rangeEndFrame = frame;
    host.onFrameSelected(getFocusIndex());
    refreshState();
    if (multiSelect) commitGroup();
  }

  /**
   * Partial refresh that rebinds only the thumbnails whose state changed.
   */
  private void refreshState() {
    updateState(false);
  }

  /**
   * Shows one-based numbers and also sets the outline; range 2..5 in indices reads as frames 3 to
   * 6, a count of 4.
   */
  private void updateCountLabel(int first, int last) {
    setHighlight(first, last);
    statusLabel.setText(
        first == last
            ? getContext().getString(R.string.frame_current_frame, first + 1)
            : getContext()
                .getString(
                    R.string.frame_current_range, first + 1, last + 1, last - first + 1));
  }

  /**
   * Chooses the status text in priority order: the active layer's saved range, then the range in
   * range mode, then the multi-selection count, then the pick prompt.
   */
  private void updateHeaderLabel() {
    if (activeLayer != null) {
      int first = activeLayer.getStartFrame();
      int last = activeLayer.getEndFrame();
      int actual =
          activeLayer.getSelectedFrames().size();
      // A layer whose selected count fills its start-to-end span is contiguous and is shown as a
      // range; otherwise it is shown as a count with no outline.
      if (actual == last - first + 1) updateCountLabel(first, last);
      else {
        setHighlight(-1, -1);
        statusLabel.setText(getContext().getString(R.string.frame_saved_multi, actual));
      }
    } else if (!multiSelect && rangeStartFrame != null)
      updateCountLabel(computeRangeStart(), computeRangeEnd());
    else if (multiSelect) {
      setHighlight(-1, -1);
      statusLabel.setText(
          getContext()
              .getString(R.string.frame_selected_count, selectedFrames.size(), frames.size()));
    } else {
      setHighlight(-1, -1);
      statusLabel.setText(R.string.frame_pick);
    }
  }

  /**
   * Moves the playhead marker and shows the time under the dragged thumb, wrapped in an alignment
   * label while the bar reports a snap.
   */
  private void showPosition(double percent, long timeMs) {
    seekBar.setTimelinePosition((float) percent);
    String current = formatTime(timeMs);
    FrameRangeSeekBarView.Alignment alignment = seekBar.getCompactAlignment();
    if (alignment == null) {
      setIntervalText(current);
      return;
    }
    // START and END each have their own label; any other alignment value uses the generic edge
    // label.
    int label =
        alignment == FrameRangeSeekBarView.Alignment.START
            ? R.string.frame_aligned_start
            : alignment == FrameRangeSeekBarView.Alignment.END
                ? R.string.frame_aligned_end
                : R.string.frame_aligned_edge;
    setIntervalText(getContext().getString(label, current));
  }

  /**
   * Skips setText when the text is unchanged, which is common while a drag stays inside one frame.
   */
  private void setIntervalText(String text) {
    if (!text.contentEquals(intervalLabel.getText())) intervalLabel.setText(text);
  }

  /**
   * Any mode switch drops the active group and the selection and collapses the range onto the
   * focus frame before repainting.
   */
  private void setMultiMode(boolean enabled) {
    activeGroup = null;
    multiSelect = enabled;
    selectedFrames.clear();
    rangeStartFrame = rangeEndFrame = focusFrame;
    rebuildGroupLabels();
    refreshState();
    if (focusFrame != null) host.onFrameSelected(getFocusIndex());
  }

  /**
   * Recreates one color-coded button and one remove button for each group that still has frames,
   * and passes the same groups as colored spans to the seek bar, dimming every group except the
   * active one.
   */
  private void rebuildGroupLabels() {
    groupContainer.removeAllViews();
    ArrayList<FrameRangeSeekBarView.CompactRange> rects = new ArrayList<>();
    List<SelectionState> groups = host.getGroups();
    // Raising the counter past every assigned index first keeps a newly numbered group from taking
    // a color index already in use.
    for (SelectionState group : groups)
      groupColorCounter = Math.max(groupColorCounter, group.selectedIndex + 1);
    for (SelectionState group : groups) {
      List<Frame> groupFrames = group.filterSelected(frames);
      if (groupFrames.isEmpty()) continue;
      // Groups without a color index get the next free one here, and only when they have frames to
      // show.
      if (group.selectedIndex < 0) group.selectedIndex = groupColorCounter++;
      // The modulo cycles through the palette, so index 9 uses the second color.
      int color = FRAME_COLORS[group.selectedIndex % FRAME_COLORS.length];
      addRangeRects(rects, groupFrames, color, group != activeGroup);
      String label = groupLabel(group, groupFrames);
      TextView button =
          createToolButton(
              R.string.frame_range,
              () -> {
                host.logEvent("frame_group_open");
                openGroup(group);
              });
      // With a layer set, a group counts as current when the layer is among its listeners;
      // otherwise only the active group does.
      boolean current =
          activeLayer == null ? group == activeGroup : group.listeners.contains(activeLayer);
      button.setText(label);
      button.setSelected(current);
      button.setPaddingRelative(dp(8), 0, dp(8), 0);
      button.setTextColor(color);
      button.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
      if (current) {
        GradientDrawable ring = new GradientDrawable();
        ring.setColor(Color.TRANSPARENT);
        ring.setCornerRadius(dp(6));
        ring.setStroke(dp(2), 0xFFFF5252);
        button.setForeground(ring);
      }
      groupContainer.addView(button, new LayoutParams(-2, -2));
      TextView remove =
          createToolButton(
              R.string.frame_delete_tool,
              () -> confirmRemoveGroup(group, label));
      remove.setText("\u00D7");
      remove.setContentDescription(getContext().getString(R.string.frame_remove_group, label));
      groupContainer.addView(remove, new LayoutParams(dp(48), -2));
    }
    seekBar.setCompactRanges(rects);
    groupScroll.setVisibility(groupContainer.getChildCount() == 0 ? GONE : VISIBLE);
  }

  /**
   * Public counterpart of a group button tap: loads the group, focuses its first frame and tells
   * the host; does nothing when the group has no frames left.
   */
  public void openGroup(SelectionState group) {
    if (!applyGroup(group)) return;
    focusFrame = anchorFrame = group.filterSelected(frames).get(0);
    rebuildGroupLabels();
    refreshState();
    timeline.scrollToPosition(getFocusIndex());
    host.onFrameSelected(getFocusIndex());
  }

  /**
   * Saved range groups with no gaps read as a single frame or a start-end range in one-based
   * numbers; multi groups or groups with gaps read as a frame count.
   */
  private String groupLabel(SelectionState group, List<Frame> groupFrames) {
    int start = frames.indexOf(groupFrames.get(0));
    int end = frames.indexOf(groupFrames.get(groupFrames.size() - 1));
    return !group.multiSelect && end - start + 1 == groupFrames.size()
        ? start == end
            ? getContext().getString(R.string.frame_saved_frame, start + 1)
            : getContext().getString(R.string.frame_saved_range, start + 1, end + 1)
        : getContext().getString(R.string.frame_saved_multi, groupFrames.size());
  }

  /**
   * Turns a group's frames into seek bar spans in percent, one per run of adjacent frames.
   */
  private void addRangeRects(
      List<FrameRangeSeekBarView.CompactRange> rects,
      List<Frame> groupFrames,
      int color,
      boolean dimmed) {
    int start = frames.indexOf(groupFrames.get(0));
    int end = frames.indexOf(groupFrames.get(groupFrames.size() - 1));
    // A contiguous group is one span from its first frame's start to the start of the frame after
    // its last.
    if (end - start + 1 == groupFrames.size()) {
      rects.add(
          new FrameRangeSeekBarView.CompactRange(
              frameToPercent(start), frameToPercent(end + 1), color, dimmed));
      return;
    }
    // A set gives constant-time membership tests while scanning the group's index span.
    Set<Frame> ownerFrames = new HashSet<>(groupFrames);
    int rangeStart = -1;
    // Running to end + 1 makes the final step close the last open run; frames at 1, 2 and 4
    // produce spans for indices 1 to 3 and 4 to 5.
    for (int i = start; i <= end + 1; i++) {
      if (i <= end && ownerFrames.contains(frames.get(i))) {
        if (rangeStart < 0) rangeStart = i;
      } else if (rangeStart >= 0) {
        rects.add(
            new FrameRangeSeekBarView.CompactRange(
                frameToPercent(rangeStart), frameToPercent(i), color, dimmed));
        rangeStart = -1;
      }
    }
  }

  /**
   * Central repaint: rebuilds the range selection, restyles every control, and rebinds either all
   * thumbnails when force is set or only the changed ones.
   */
  private void updateState(boolean force) {
    if (!multiSelect) {
      // In range mode the selection is always recomputed from the bounds, so edits to
      // selectedFrames made in range mode do not survive this call.
      selectedFrames.clear();
      if (focusFrame != null)
        selectedFrames.addAll(frames.subList(computeRangeStart(), computeRangeEnd() + 1));
    }
    int selectedCount = selectedFrames.size();
    rangeButton.setSelected(!multiSelect);
    rangeButton.setTextColor(multiSelect ? Color.WHITE : ACCENT_COLOR);
    multiButton.setSelected(multiSelect);
    multiButton.setTextColor(multiSelect ? ACCENT_COLOR : Color.WHITE);
    rangeContainer.setVisibility(multiSelect || frames.isEmpty() ? GONE : VISIBLE);
    updateThumbs();
    updateHandleLayout();
    // During a drag the interval text is left to showPosition; otherwise it shows the range from
    // its first frame's start to its last frame's end.
    if (pendingSnapshot == null && !multiSelect && !frames.isEmpty()) {
      setIntervalText(
          formatTime(frameStarts[computeRangeStart()])
              + "\u2013"
              + formatTime(frameStarts[computeRangeEnd() + 1]));
      syncTimelinePosition(frames.indexOf(anchorFrame));
    }
    newRangeButton.setText(
        multiSelect
            ? activeGroup == null ? R.string.frame_add_multi : R.string.frame_new_multi
            : R.string.frame_new_range);
    setEnabledAlpha(newRangeButton, activeGroup != null || selectedCount > 0);
    selectAllButton.setVisibility(multiSelect ? VISIBLE : GONE);
    selectAllButton.setText(
        selectedCount == frames.size()
            ? R.string.frame_clear_selection
            : R.string.frame_select_all);
    updateHeaderLabel();
    // Deleting or swapping needs at least one frame left outside the selection, so both are
    // disabled when everything is selected.
    setEnabledAlpha(deleteButton, selectedCount > 0 && selectedCount < frames.size());
    setEnabledAlpha(
        swapButton,
        selectedCount > 0 && selectedCount < frames.size() && (!multiSelect || selectedCount == 1));
    setEnabledAlpha(duplicateButton, selectedCount > 0);
    setEnabledAlpha(durationButton, selectedCount > 0);
    setEnabledAlpha(previewButton, selectedCount > 1);
    // Moving earlier or later needs exactly one selected frame, and the frame may not already be
    // at that end of the list.
    int selectedIndex = selectedCount == 1 ? frames.indexOf(selectedFrames.iterator().next()) : -1;
    setEnabledAlpha(moveEarlierButton, selectedIndex > 0);
    setEnabledAlpha(
        moveLaterButton, selectedIndex >= 0 && selectedIndex < frames.size() - 1);
    // A forced refresh rebinds everything; otherwise only frames whose selection flipped, or that
    // lost or gained the focus ring, get the light payload rebind.
    if (force) adapter.notifyDataSetChanged();
    else
      for (int i = 0; i < frames.size(); i++) {
        Frame frame = frames.get(i);
        if (previousSelection.contains(frame) != selectedFrames.contains(frame)
            || previousFocus != anchorFrame && (frame == previousFocus || frame == anchorFrame)) {
          adapter.notifyItemChanged(i, SELECTION_PAYLOAD);
        }
      }
    // Records this state as the baseline for the next diff.
    previousSelection.clear();
    previousSelection.addAll(selectedFrames);
    previousFocus = anchorFrame;
  }

  /**
   * Places the start and end step rows under their thumbs, or hides them when the panel is in
   * multi mode, has one frame, is narrower than four 48dp slots, or the thumbs are closer than
   * 52dp.
   */
  private void updateHandleLayout() {
    int width = seekBar.getWidth();
    float centerOffset = seekBar.getThumbs().get(0).getWidth() / 2f;
    double start = seekBar.getThumbs().get(0).getPos() + centerOffset;
    double end = seekBar.getThumbs().get(1).getPos() + centerOffset;
    int slot = dp(48);
    int group = slot * 2;
    boolean available =
        !multiSelect
            && frames.size() > 1
            && width >= slot * 4
            && end - start >= (dp(24) + dp(2)) * 2;
    // While a drag runs, the container is not set to GONE, which would collapse its 48dp height
    // and move the seek bar; only the rows turn invisible.
    if (available || pendingSnapshot == null)
      handleStepsContainer.setVisibility(available ? VISIBLE : GONE);
    startHandles.setVisibility(available ? VISIBLE : View.INVISIBLE);
    endHandles.setVisibility(available ? VISIBLE : View.INVISIBLE);
    if (!available) return;
    int startX = clampThumbX(start, width, group);
    int endX = clampThumbX(end, width, group);
    // When clamping squeezes the rows into overlap, the end row is centered on the thumbs'
    // midpoint within the bar and the start row is placed directly before it.
    if (endX - startX < group) {
      endX = Math.max(group, Math.min(width - group, (int) Math.round((start + end) / 2.0)));
      startX = endX - group;
    }
    startHandles.setTranslationX(startX);
    endHandles.setTranslationX(endX);
    // Step buttons stay disabled during a drag, and each is enabled only when its step stays in
    // bounds and keeps the start at or before the end.
    boolean enabled = pendingSnapshot == null;
    setEnabledAlpha(startHandles.getChildAt(0), enabled && computeRangeStart() > 0);
    setEnabledAlpha(startHandles.getChildAt(1), enabled && computeRangeStart() < computeRangeEnd());
    setEnabledAlpha(endHandles.getChildAt(0), enabled && computeRangeStart() < computeRangeEnd());
    setEnabledAlpha(
        endHandles.getChildAt(1), enabled && computeRangeEnd() < frames.size() - 1);
  }

  /**
   * Left edge for a row of width span centered on center, kept within 0 and width - span.
   */
  private int clampThumbX(double center, int width, int span) {
    return Math.max(0, Math.min(width - span, (int) Math.round(center - span / 2.0)));
  }

  /**
   * Moves one range bound by one frame; with a range 2..5, the start may go from 0 up to 5 and the
   * end from 2 up to the last frame, so the range can shrink to one frame but not invert.
   */
  private void stepHandle(boolean start, int delta) {
    if (multiSelect || pendingSnapshot != null || frames.isEmpty()) return;
    int first = computeRangeStart();
    int last = computeRangeEnd();
    int target = (start ? first : last) + delta;
    int min = start ? 0 : first;
    int max = start ? last : frames.size() - 1;
    if (target < min || target > max) return;
    Frame frame = frames.get(target);
    focusFrame = anchorFrame = frame;
    if (start) rangeStartFrame = frame;
    else rangeEndFrame = frame;
    timeline.scrollToPosition(target);
    refreshState();
    host.onFrameSelected(target);
    host.logEvent("frame_range_adjust");
    commitGroup();
  }

  /**
   * Asks before deleting; the frame list is captured when the dialog opens, and deleting every
   * frame is refused.
   */
  private void confirmDelete() {
    List<Frame> selected = collectSelectedFrames();
    if (selected.isEmpty() || selected.size() == frames.size()) return;
    AlertDialog dialog =
        GifDialogs.newDialogBuilder(getContext())
            .setMessage(
                getContext()
                    .getString(R.string.frame_delete_confirm, selected.size()))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(
                R.string.frame_delete,
                (d, w) ->
                    host.dispatchAction(
                        FrameActions.remove(host.getProject(), selected),
                        getFocusIndex(),
                        "frame_delete"))
            .show();
    host.showDialog(dialog);
  }

  /**
   * Counts attached layers that share the group so the confirmation can tell the user how many
   * will lose it.
   */
  private void confirmRemoveGroup(SelectionState group, String label) {
    int sharing = 0;
    for (FrameSelectRange layer : group.listeners) if (layer.isAttached()) sharing++;
    host.showDialog(
        GifDialogs.newDialogBuilder(getContext())
            .setMessage(
                getContext().getString(R.string.frame_remove_group_confirm, label, sharing))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(
                R.string.frame_delete,
                (d, w) -> host.removeGroup(group))
            .show());
  }

  /**
   * Writes the current selection into the active group, or, when the selection is empty, reloads
   * the group's frames and asks whether to delete the group instead of saving it empty.
   */
  private void commitGroup() {
    if (activeGroup == null) return;
    if (selectedFrames.isEmpty()) {
      SelectionState group = activeGroup;
      applyGroup(group);
      refreshState();
      confirmRemoveGroup(group, groupLabel(group, group.filterSelected(frames)));
      return;
    }
    host.commitGroupEdit(activeGroup, collectSelectedFrames());
  }

  /**
   * Opens the named tool for the current selection; with nothing selected the tap does nothing.
   */
  private void openTool(String tool) {
    if (!selectedFrames.isEmpty())
      host.openToolForSelection(tool, collectSelectedFrames(), multiSelect, activeGroup);
  }

  /**
   * Prompts for one length shared by all selected frames, prefilled with the first selected
   * frame's value.
   */
  private void showDurationDialog() {
    List<Frame> selected = collectSelectedFrames();
    if (selected.isEmpty()) return;
    Context dialogContext = GifDialogs.themedContext(getContext());
    LinearLayout box = new LinearLayout(dialogContext);
    box.setOrientation(VERTICAL);
    box.setPadding(dp(24), dp(8), dp(24), dp(8));
    TextView help = new TextView(dialogContext);
    help.setText(getContext().getString(R.string.frame_duration_help, selected.size()));
    box.addView(help);
    EditText input = new EditText(dialogContext);
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    input.setSingleLine();
    input.setContentDescription(getContext().getString(R.string.frame_duration_ms));
    input.setText(String.valueOf(selected.get(0).computeDegrees()));
    input.selectAll();
    input.setMinHeight(dp(56));
    box.addView(input, new LayoutParams(-1, -2));
    AlertDialog dialog =
        GifDialogs.newDialogBuilder(getContext())
            .setTitle(R.string.frame_duration_ms)
            .setView(box)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.gif_simple_confirm, null)
            .create();
    // Replacing the positive button's listener after show keeps the dialog open on invalid input;
    // the default listener would close it on any tap.
    dialog.setOnShowListener(
        d ->
            dialog
                .getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(
                    v -> {
                      int duration;
                      try {
                        duration = Integer.parseInt(input.getText().toString().trim());
                      } catch (NumberFormatException ignored) {
                        input.setError(
                            getContext().getString(R.string.frame_duration_invalid));
                        return;
                      }
                      // Accepts only multiples of 10 from 10 to 60000, so 15 or 0 are refused with
                      // an error on the field.
                      if (duration < 10 || duration > 60000 || duration % 10 != 0) {
                        input.setError(
                            getContext().getString(R.string.frame_duration_invalid));
                        return;
                      }
                      // A single action covering all selected frames is sent only when at least
                      // one frame has a different value; if all match, the dialog just closes.
                      for (Frame frame : selected)
                        if (frame.computeDegrees() != duration) {
                          host.dispatchAction(
                              FrameActions.setDelay(
                                  host.getProject(), selected, duration),
                              getFocusIndex(),
                              "frame_duration");
                          break;
                        }
                      dialog.dismiss();
                    }));
    dialog.show();
    host.showDialog(dialog);
  }

  /**
   * Offers swap targets: in multi mode any other single frame, in range mode each saved gapless
   * range group that does not overlap the selection; a selection of all frames is refused.
   */
  private void showSwapDialog() {
    List<Frame> selected = collectSelectedFrames();
    if (selected.isEmpty()
        || selected.size() == frames.size()
        || (multiSelect && selected.size() != 1)) return;
    int first = frames.indexOf(selected.get(0));
    int last = frames.indexOf(selected.get(selected.size() - 1));
    List<int[]> destinations = new ArrayList<>();
    // In multi mode exactly one frame is selected, so first is that frame and each other index
    // becomes a one-frame target.
    if (multiSelect) {
      for (int i = 0; i < frames.size(); i++) {
        if (i != first) destinations.add(new int[] {i, i});
      }
    } else {
      for (SelectionState group : host.getGroups()) {
        if (group.multiSelect) continue;
        List<Frame> groupFrames = group.filterSelected(frames);
        if (groupFrames.isEmpty()) continue;
        int start = frames.indexOf(groupFrames.get(0));
        int end = frames.indexOf(groupFrames.get(groupFrames.size() - 1));
        // Only gapless groups lying wholly before or after the selection qualify as targets.
        if (end - start + 1 == groupFrames.size()
            && (end < first || start > last)) destinations.add(new int[] {start, end});
      }
      // Sorted by start index so the list reads in timeline order regardless of group order.
      destinations.sort(Comparator.comparingInt(destination -> destination[0]));
    }
    AlertDialog.Builder builder =
        GifDialogs.newDialogBuilder(getContext())
            .setTitle(
                multiSelect
                    ? R.string.frame_swap_frame_destination
                    : R.string.frame_swap_destination)
            .setNegativeButton(R.string.cancel, null);
    if (destinations.isEmpty()) {
      host.showDialog(builder.setMessage(R.string.frame_swap_no_range).show());
      return;
    }
    CharSequence[] labels = new CharSequence[destinations.size()];
    for (int i = 0; i < destinations.size(); i++) {
      int[] target = destinations.get(i);
      labels[i] =
          multiSelect
              ? getContext()
                  .getString(
                      R.string.frame_thumbnail,
                      target[0] + 1,
                      frames.get(target[0]).computeDegrees())
              : getContext()
                  .getString(R.string.frame_saved_range, target[0] + 1, target[1] + 1);
    }
    host.showDialog(
        builder
            .setItems(
                labels,
                (d, which) -> {
                  int[] target = destinations.get(which);
                  // Index to select after the move: for a later target, its end minus the
                  // selection's span; with a selection 2..3 and a target 6..8 this gives 8 - 1 =
                  // 7; for an earlier target, its start.
                  int destination =
                      target[0] >= first ? target[1] - (last - first) : target[0];
                  host.dispatchAction(
                      FrameActions.moveRange(host.getProject(), first, last, target[0], target[1]),
                      destination,
                      "frame_reorder");
                })
            .show());
  }

  /**
   * Sets the thumbs from the range; skipped during a drag so the dragged thumb is not moved back
   * to a frame boundary.
   */
  private void updateThumbs() {
    if (pendingSnapshot == null && !frames.isEmpty()) {
      seekBar.setThumbValue(0, (float) frameToPercent(computeRangeStart()), null);
      // The end thumb sits at the start of the frame after the range, so a range 0..0 spans the
      // first frame's whole length.
      seekBar.setThumbValue(1, (float) frameToPercent(computeRangeEnd() + 1), null);
    }
  }

  /**
   * Moves the playhead to a frame's start, only in range mode outside a drag and for a found
   * frame.
   */
  private void syncTimelinePosition(int frameIndex) {
    if (pendingSnapshot == null && !multiSelect && frameIndex >= 0)
      seekBar.setTimelinePosition((float) frameToPercent(frameIndex));
  }

  /**
   * Builds a minus button and a plus button for one range bound; delta -1 moves the bound earlier,
   * +1 later.
   */
  private LinearLayout createStepRow(boolean start) {
    LinearLayout row = createRow();
    row.addView(
        createStepButton(
            start,
            -1,
            "\u2212",
                start ? R.string.frame_start_earlier : R.string.frame_end_earlier,
            start ? "frame:startEarlier" : "frame:endEarlier"),
        new LayoutParams(dp(48), -1));
    row.addView(
        createStepButton(
            start,
            1,
            "+",
                start ? R.string.frame_start_later : R.string.frame_end_later,
            start ? "frame:startLater" : "frame:endLater"),
        new LayoutParams(dp(48), -1));
    return row;
  }

  /**
   * Builds one 48dp step button that calls stepHandle for its bound and direction.
   */
  private TextView createStepButton(
      boolean start, int delta, String text, int stringRes, String tag) {
    TextView button = createLabel(stringRes, 16);
    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
    button.setText(text);
    button.setTag(tag);
    button.setContentDescription(getContext().getString(stringRes));
    button.setFocusable(true);
    // The background is a 24dp square: the 48dp button minus 24dp of insets on each axis.
    int diameter = dp(48) - dp(24);
    int horizontal = dp(2);
    int vertical = dp(4);
    // The minus button's square hugs its right edge and the plus button's its left, so each pair's
    // squares sit 4dp apart; the 20dp top and 4dp bottom insets push them toward the seek bar.
    int left = delta < 0 ? diameter - horizontal : horizontal;
    int right = diameter - left;
    button.setBackground(
        new InsetDrawable(
            ContextCompat.getDrawable(getContext(), R.drawable.gif_navigation_surface),
            left,
            diameter - vertical,
            right,
            vertical));
    button.setOnClickListener(v -> stepHandle(start, delta));
    return button;
  }

  private LinearLayout createRow() {
    LinearLayout row = new LinearLayout(getContext());
    row.setGravity(Gravity.CENTER_VERTICAL);
    return row;
  }

  private TextView createLabel(int stringRes, int sp) {
    TextView label = new TextView(getContext());
    label.setText(stringRes);
    label.setTextSize(sp);
    label.setTextColor(Color.WHITE);
    label.setGravity(Gravity.CENTER);
    return label;
  }

  private TextView createSmallLabel(int gravity) {
    TextView label = new TextView(getContext());
    label.setTextColor(Color.LTGRAY);
    label.setTextSize(10f);
    label.setGravity(gravity);
    return label;
  }

  /**
   * Shared builder for mode, group and tool buttons: 14sp centered white text, a 48dp minimum
   * height, focusable, a ripple, and a click that runs action.
   */
  private TextView createToolButton(int stringRes, Runnable action) {
    TextView button = createLabel(stringRes, 14);
    button.setMinHeight(dp(48));
    button.setFocusable(true);
    applyRipple(button);
    button.setOnClickListener(v -> action.run());
    return button;
  }

  /**
   * Looks up the theme's selectableItemBackground so buttons show the platform touch feedback.
   */
  private void applyRipple(View view) {
    TypedValue ripple = new TypedValue();
    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, ripple, true);
    view.setBackgroundResource(ripple.resourceId);
  }

  /**
   * Icons are mutated before tinting so the white tint affects only this button's drawable and not
   * other users of the same resource.
   */
  private void styleButton(TextView button, int iconRes) {
    Drawable icon = ContextCompat.getDrawable(getContext(), iconRes).mutate();
    icon.setTint(Color.WHITE);
    icon.setBounds(0, 0, dp(20), dp(20));
    button.setCompoundDrawables(null, icon, null, null);
    button.setTextSize(12f);
    button.setPadding(dp(3), dp(3), dp(3), dp(3));
  }

  /**
   * Disabled views also drop to 35 percent opacity.
   */
  private void setEnabledAlpha(View view, boolean enabled) {
    view.setEnabled(enabled);
    view.setAlpha(enabled ? 1f : 0.35f);
  }

  /**
   * Converts dp to pixels, rounding to the nearest pixel.
   */
  private int dp(int value) {
    return Math.round(value * getResources().getDisplayMetrics().density);
  }

  /**
   * Formats milliseconds as minutes, seconds and hundredths; 61234 gives 1:01.23, and values of an
   * hour or more keep counting in minutes.
   */
  private static String formatTime(long timeMs) {
    return String.format(
        Locale.getDefault(),
        "%d:%02d.%02d",
        timeMs / 60000,
        (timeMs / 1000) % 60,
        (timeMs / 10) % 100);
  }

  /**
   * Saved panel state used by captureSnapshot and restoreSnapshot and for cancelling a handle
   * drag.
   */
  public static final class FrameSnapshot {
    public final Frame focus;
    public final Set<Frame> selection;
    public final boolean multi;
    public final Frame rangeStart;
    public final Frame rangeEnd;
    /**
     * Set after construction, so it is the one mutable field.
     */
    public SelectionState group;

    public FrameSnapshot(
        Frame focus, Set<Frame> selection, boolean multi, Frame rangeStart, Frame rangeEnd) {
      this.focus = focus;
      this.selection = new HashSet<>(selection);
      this.multi = multi;
      this.rangeStart = rangeStart;
      this.rangeEnd = rangeEnd;
    }
  }

  /**
   * Binds one thumbnail card per frame; a full bind also starts an asynchronous thumbnail load,
   * while a payload bind only restyles selection and focus.
   */
  private final class FrameAdapter extends RecyclerView.Adapter<ThumbHolder> {
    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LinearLayout card = new LinearLayout(getContext());
      card.setOrientation(VERTICAL);
      card.setPadding(dp(4), dp(4), dp(4), dp(4));
      RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(dp(88), -1);
      params.setMargins(dp(3), 0, dp(3), 0);
      card.setLayoutParams(params);
      ImageView image = new ImageView(getContext());
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      image.setBackgroundResource(R.drawable.repeat_transparentbg);
      card.addView(image, new LinearLayout.LayoutParams(-1, 0, 1f));
      TextView label = createLabel(R.string.frame_pick, 12);
      label.setMinHeight(dp(28));
      card.addView(label, new LinearLayout.LayoutParams(-1, -2));
      card.setFocusable(true);
      return new ThumbHolder(card, image, label);
    }

    /**
     * Cancels a pending load and clears the image, so a recycled card does not show an old frame.
     */
    @Override
    public void onViewRecycled(ThumbHolder holder) {
      holder.reset();
    }

    /**
     * Restyles a card from selection and anchor state only; used by both bind paths.
     */
    private void bindFrameView(ThumbHolder holder, int position) {
      Frame frame = frames.get(position);
      boolean selected = selectedFrames.contains(frame);
      holder.labelView.setText((selected ? "\u2713 " : "") + (position + 1));
      holder.labelView.setTextColor(selected ? ACCENT_COLOR : Color.WHITE);
      GradientDrawable ring = new GradientDrawable();
      ring.setCornerRadius(dp(6));
      ring.setColor(selected ? 0xff442b25 : 0xff272727);
      // Only the anchor frame gets the accent stroke, and other cards get a transparent stroke of
      // the same width so every card keeps the same size.
      ring.setStroke(dp(2), frame == anchorFrame ? ACCENT_COLOR : Color.TRANSPARENT);
      holder.itemView.setBackground(ring);
      holder.itemView.setSelected(selected);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
      Frame frame = frames.get(position);
      bindFrameView(holder, position);
      holder.itemView.setContentDescription(
          getContext().getString(R.string.frame_thumbnail, position + 1, frame.computeDegrees()));
      holder.itemView.setOnClickListener(v -> selectFrame(frame));
      // Same frame and same revision means the thumbnail already loaded or is loading, so no new
      // job is submitted.
      if (holder.boundFrame == frame && holder.boundRevision == revision) return;
      holder.reset();
      holder.boundFrame = frame;
      holder.boundRevision = revision;
      // The request number recorded now is compared after decoding, so a result for an older bind
      // is thrown away.
      int request = ++holder.requestId;
      // Removes cancelled jobs from the queue so they stop taking up its 12 slots.
      thumbExecutor.purge();
      holder.pendingThumb =
          thumbExecutor.submit(
              () -> {
                // Checks for interruption and release both before and after the possibly slow
                // getBitmap call.
                if (Thread.currentThread().isInterrupted() || released) return;
                Bitmap raw;
                try {
                  raw = frame.getBitmap(true);
                } catch (RuntimeException error) {
                  Log.w("GifFramePanel", "Thumbnail unavailable", error);
                  return;
                }
                if (raw == null || raw.isRecycled() || Thread.currentThread().isInterrupted()
                    || released) return;
                int target = dp(80);
                // Shrinks the longer side to 80dp and never enlarges; a 400x200 source at density
                // 2 gives scale 0.4 and a 160x80 thumbnail, and each side is at least 1 pixel.
                float scale = Math.min(1f, (float) target / Math.max(raw.getWidth(), raw.getHeight()));
                Bitmap bitmap =
                    scale < 1f
                        ? Bitmap.createScaledBitmap(
                            raw,
                            Math.max(1, Math.round(raw.getWidth() * scale)),
                            Math.max(1, Math.round(raw.getHeight() * scale)),
                            true)
                        : raw;
                // Posts to the view's thread; the holder may have been rebound in the meantime,
                // hence the checks inside.
                post(
                    () -> {
                      // Shows the bitmap only if the panel is alive and the holder still holds
                      // this request and frame.
                      if (!released
                          && holder.requestId == request
                          && holder.boundFrame == frame) holder.thumbView.setImageBitmap(bitmap);
                    });
              });
    }

    /**
     * Takes the light path only when every payload is SELECTION_PAYLOAD; an empty payload list
     * means a full rebind.
     */
    @Override
    public void onBindViewHolder(ThumbHolder holder, int position, List<Object> payloads) {
      boolean selectionOnly = !payloads.isEmpty();
      for (Object payload : payloads) selectionOnly &= payload == SELECTION_PAYLOAD;
      if (selectionOnly) bindFrameView(holder, position);
      else onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
      return frames.size();
    }
  }

  /**
   * Keeps the thumbnail views plus the frame, revision and request counter of the load in flight,
   * so stale results can be told apart.
   */
  private static final class ThumbHolder extends RecyclerView.ViewHolder {
    final ImageView thumbView;
    final TextView labelView;
    /**
     * Incremented on each new load and on each reset, which makes any earlier posted result fail
     * the match.
     */
    int requestId;
    int boundRevision;
    Future<?> pendingThumb;
    Frame boundFrame;

    ThumbHolder(View view, ImageView thumb, TextView label) {
      super(view);
      thumbView = thumb;
      labelView = label;
    }

    /**
     * Advancing requestId first makes a result already posted for this holder fail its check even
     * when cancel comes too late.
     */
    void reset() {
      requestId++;
      if (pendingThumb != null) pendingThumb.cancel(true);
      pendingThumb = null;
      boundFrame = null;
      thumbView.setImageDrawable(null);
    }
  }

  /**
   * Draws one red outline over the highlighted thumbnails on top of the list.
   */
  private final class RangeDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    RangeDecoration() {
      paint.setColor(0xFFFF5252);
      paint.setStyle(Paint.Style.STROKE);
      paint.setStrokeWidth(dp(2));
    }

    /**
     * Outlines from highlightFirst to highlightLast, clipped to what the list shows.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      LinearLayoutManager manager = (LinearLayoutManager) parent.getLayoutManager();
      int first = manager.findFirstVisibleItemPosition();
      int last = manager.findLastVisibleItemPosition();
      // Skips drawing with no highlight, no visible items, or a highlight wholly off screen.
      if (highlightFirst == -1
          || first == -1
          || highlightFirst > last
          || highlightLast < first) return;
      // In right-to-left layout the last index is the leftmost view, so the ends are swapped
      // before reading positions.
      boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
      View firstView = manager.findViewByPosition(rtl ? highlightLast : highlightFirst);
      View lastView = manager.findViewByPosition(rtl ? highlightFirst : highlightLast);
      int inset = dp(1);
      // An end whose view is off screen is drawn 8dp past the list edge, so no rounded corner
      // shows on that side.
      canvas.drawRoundRect(
          firstView == null ? -dp(8) : firstView.getLeft() - inset,
          inset,
          lastView == null ? parent.getWidth() + dp(8) : lastView.getRight() + inset,
          parent.getHeight() - inset,
          dp(6),
          dp(6),
          paint);
    }
  }
}
