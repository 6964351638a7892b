package layout.maker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import undo.ActionGroup;
import app.maker.tab.MeTabFragment;
import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;
import app.lorrelin.BitmapPool;
import app.lorrelin.MySetting;
import databinding.GifMakerBinding;
import font.FontStyle;
import app.gif.frame.BaseFramesCollection;
import app.render2.FrameView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import layout.maker.text.MyEditTextLayout;
import menu.EditorMenu;
import menu.SegmentMenu;
import model.CollectionElement;
import model.Frame;
import model.FrameProject;
import model.GifEditor;
import model.ProjectChangeListener;
import panels.PanelManager;
import frame.range.FrameSelectRange;
import range.RangeGroup;
import sidebar.ProjectPanel;
import speed.SpeedSetting;
import textlayer.TextLayer;
import app.animation.TextureAnimation;
import tools.SegmentToolsFragment;
import app.maker.SelectionState;
import app.maker.TextLineJoiner;
import analytics.OperationTracker;
import undo.ReverseAction;

public class MyGifMakerFragment extends MeTabFragment implements GifEditor {

    public AlertDialog dialog;
    public boolean hasChanges;
    public ProjectPanel projectPanel;
    public GifMakerBinding binding;
    public FrameLayout contentFrame;
    public String analyticsId;
    public FrameLayout reverseButton;
    public LinearLayout bottomBar;
    public OperationTracker analytics;
    public LinearLayout bottomBar2;
    public boolean hasSelection;
    public SeekBar speedSeekBar;
    public boolean modifyTracked;
    public String sourcePath;
    public FrameRangeSeekBarView segBar;
    public SegmentMenu segmentMenu;
    public ToggleButton loopToggle;
    public TextView titleText;
    public BaseFramesCollection editSession;
    public TextView hintText;
    public boolean initialized;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public FrameSelectRange currentSegment;
    public TimelinePanel timelinePanel;
    public CollectionElement currentItem;
    public FrameSelectRange currentFrame;
    public SegmentPresenter presenter2;
    public MyEditorView editorView;
    public Bitmap previewBitmap;
    public ImageView previewImage2;
    public EditorMenu editorMenu;
    public FrameSelection actionCallback;
    public FrameSelection resetCache;
    public FrameSelection pendingSelection;
    public MyEditTextLayout textLayout;
    public MyStickerRecyclerView stickerList;
    public FrameSelection cancelSegmentEdit;
    public FrameSelectRange speedRange;
    public SpeedSetting speedSetting;
    public SegmentToolsFragment segmentTools;
    public Integer originalDelay;
    public FrameSelectRange flip;
    public PanelManager panelManager;
    public SegmentPresenter.State savedPresenterState;
    public SegmentPresenter.State leftTool;
    public boolean inSubProject;
    public BroadcastReceiver mediaReceiver;
    public boolean isEffects2Animation;
    public FrameSelection activeHolder;
    public WeakReference<Bitmap> bitmapRef;
    public FontStyle defaultFont;
    public boolean hasChanges3;
    public final List<SelectionState> frameGroups;
    public final MakerController makerController;
    public final Runnable pendingTask;
    public final WeakHashMap<UserAction, OperationTracker> actionHandler;
    public String emojiResId;
    public boolean isEffects0Animation;
    public ProjectChangeListener projectListener;
    public int selectedIndex;
    public boolean pendingRefresh;

    public enum QuickTool {
        MERGE, RESIZE, SPEED, REVERSE, TRIM, CROP, TEXT, LOOP;

        public static QuickTool[] all() {
            return new QuickTool[]{MERGE, RESIZE, SPEED, REVERSE, TRIM, CROP, TEXT, LOOP};
        }
    }

    public class TextureSelectAction extends TextViewItem.OwnerAction {

        public TextureAnimation originalTexture;

        public TextureAnimation selectedTexture;

        public String selectedPath;

        public String originalPath;

        public TextureSelectAction(TextLayer target, TextureAnimation post, String selectedPath
                , TextureAnimation original, String originalPath) {
            super(target);
            this.originalTexture = original;
            this.selectedTexture = post;
            this.selectedPath = selectedPath;
            this.originalPath = originalPath;
        }

        @Override
        public void onPerform(TextLayer layer) {
            setLayerContent(selectedTexture, layer);
            textLayout.setTextureSelect(selectedPath, true);
        }

        @Override
        public void onUndo(TextLayer layer) {
            setLayerContent(originalTexture, layer);
            textLayout.setTextureSelect(originalPath, true);
        }
    }

    public final void applyQuickTool() {
        final String name = getArguments() == null ? null : getArguments().getString("gif_quick_tool");
        if (name == null || editSession == null || editSession.getFrameCount() == 0) {
            return;
        }
        // The argument is removed before acting so the quick tool runs only once, even if the
        // editor is initialised again later.
        getArguments().remove("gif_quick_tool");
        // valueOf throws on a name that is not a QuickTool constant.
        QuickTool tool = QuickTool.valueOf(name);
        // LOOP is handled through the output settings whenever the simple panel exists, before the
        // simple or advanced branch is chosen.
        if (tool == QuickTool.LOOP && controller != null) {
            toggleOutputSettings();
            showLoopDialog();
            return;
        }
        if (isSimpleMode()) {
            if (tool == QuickTool.TEXT) {
                dispatchAction("text", false);
            } else if (tool == QuickTool.SPEED) {
                dispatchAction("speed", false);
            } else if (tool == QuickTool.TRIM) {
                dispatchAction("trim", false);
            } else if (tool == QuickTool.CROP) {
                dispatchAction("crop", false);
            } else if (tool == QuickTool.RESIZE) {
                showResizeDialog();
            } else if (tool == QuickTool.REVERSE) {
                setFrameRangeEnabled(false);
                // The project is reversed first and the ReverseAction is pushed afterwards, so
                // undo reverses it back.
                getProject().reverse(true);
                pushAction(new ReverseAction(getFrameHolder(), getProject(), true));
                refreshEditor();
            }
        } else {
            setFrameRangeEnabled(true);
            if (tool == QuickTool.TEXT) {
                editorMenu.selectByIcon(R.drawable.text_bt);
            } else if (tool == QuickTool.RESIZE) {
                editorMenu.selectByIcon(R.drawable.outset_image);
            } else {
                editorMenu.selectByIcon(R.drawable.segment_edit_bt);
                int icon = R.drawable.segment_image_selector;
                // Later assignments win; segment_image_selector stays only for tools not matched
                // here, such as MERGE and TRIM.
                icon = tool == QuickTool.SPEED ? R.drawable.speed_image_selector : icon;
                icon = tool == QuickTool.REVERSE ? R.drawable.order_image_selector : icon;
                icon = tool == QuickTool.LOOP ? R.drawable.times_image_selector : icon;
                icon = tool == QuickTool.CROP ? R.drawable.cut_image_selector : icon;
                segmentMenu.selectByIcon(icon);
                if (tool == QuickTool.LOOP) {
                    ((TextView) segmentTools.getView().findViewById(R.id.remind_text)).setText(R.string.gif_loop_hint);
                }
                if (tool == QuickTool.REVERSE) {
                    // Reverse is triggered through the button's own click handler so it follows
                    // the same path as a manual tap.
                    reverseButton.performClick();
                }
                if (tool == QuickTool.CROP) {
                    segmentTools.getView().findViewById(R.id.cut_action).performClick();
                }
                if (tool == QuickTool.TRIM) {
                    // The listener gets inclusive bounds start..end; frames before start and after
                    // end are collected for removal. E.g. 10 frames, start 2, end 6: removes 0..1
                    // (getFrames(0, 2)) and 7..9 (getFrames(7, 3)), keeping five frames.
                    TrimRangeDialog.showRangeDialog(requireContext(), getProject().getFrameCount(), (start, end) -> {
                        int totalBeforeTrim = getProject().getFrameCount();
                        List<Frame> frames = new ArrayList<>();
                        if (start > 0) {
                            frames.addAll(getProject().getFrames(0, start));
                        }
                        if (end < totalBeforeTrim - 1) {
                            frames.addAll(getProject().getFrames(end + 1, totalBeforeTrim - end - 1));
                        }
                        // Selecting the whole clip leaves nothing to remove, so no undo entry or
                        // refresh is made.
                        if (frames.isEmpty()) {
                            return;
                        }
                        ActionGroup group = new ActionGroup();
                        // Removal and the preview refresh share one ActionGroup so a single undo
                        // restores the frames and redraws together.
                        getProject().removeFrames(frames, group);
                        group.add(new RefreshPreviewAction(this));
                        pushAction(group);
                        setFrameRangeEnabled(false);
                        bindFrameSource(getProject(), true);
                        refreshFrameCount();
                    });
                }
            }
        }
    }

    public final void showTextDialog(boolean addAction) {
        showTextInputDialog(addAction, null);
    }

    public void onBeforeEdit() {
    }

    public final void enterSubProject() {
        CollectionElement item = currentItem;
        if (item instanceof FrameProject && item != getProject()) {
            SegmentPresenter presenter = presenter2;
            savedPresenterState = presenter == null ? null : presenter.saveState();
            inSubProject = true;
            toggleEditMode(false);
            timelinePanel.setSubProjectMode(true);
            binding.toolBar.setVisibility(View.GONE);
            binding.actionBar.setVisibility(View.GONE);
            attachProject();
        }
    }

    public final void showTextInputDialog(boolean addAction, FrameSelection addTo) {
        // With addAction a selected text layer is required; otherwise layer stays null and the
        // dialog adds new text.
        final TextLayer layer = addAction && getSelectedLayer() instanceof TextLayer ? (TextLayer) getSelectedLayer() : null;
        if (addAction && layer == null) {
            // no text layer selected
            return;
        }
        if (layer == null && addTo == null) {
            setFrameRangeEnabled(false);
        }

        Context dialogContext = GifDialogs.themedContext(requireContext());
        final EditText editText = new EditText(dialogContext);
        if (layer != null) {
            // Line-joined text is converted for editing and converted back on Done, so the user
            // edits the unjoined form.
            String text = layer.isLineJoined() ? TextLineJoiner.convert(layer.getText(), false) : layer.getText();
            editText.setText(text);
            editText.setSelection(editText.length());
        }
        editText.setContentDescription(getString(layer == null ? R.string.simple_text : R.string.simple_edit_text));
        editText.setMinLines(2);
        editText.setMaxLines(4);
        // Input is limited to 200 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        int padding = DeviceUtils2.dpToPx(20, requireContext());
        LinearLayout container = new LinearLayout(dialogContext);
        container.setOrientation(LinearLayout.VERTICAL);
        // Vertical padding is half the horizontal, e.g. 20dp sides and 10dp top and bottom.
        container.setPadding(padding, padding / 2, padding, padding / 2);

        // Show which frames the text applies to
        if (addTo != null) {
            int[] applied = addTo.getAppliedFrames();
            // Without applied frames no dialog is shown at all.
            if (applied == null) {
                return;
            }
            TextView rangeInfo = new TextView(dialogContext);
            rangeInfo.setText(frameSavedMessage(addTo, applied));
            container.addView(rangeInfo);
        }

        container.addView(editText);

        AlertDialog.Builder builder = GifDialogs.createBuilder(requireContext());

        dialog = builder
                .setTitle(layer == null ? R.string.simple_text : R.string.simple_edit_text)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.simple_done, (dialogInterface, which) -> {
                    String text = editText.getText().toString().trim();
                    // Blank input, after trimming, changes nothing.
                    if (text.isEmpty()) return;
                    String finalText = (layer != null && layer.isLineJoined()) ? TextLineJoiner.convert(text, true) : text;
                    if (layer != null) {
                        String oldText = layer.getText();
                        // An undo entry is pushed only when the text actually changed; the editor
                        // is still refreshed either way.
                        if (!oldText.equals(finalText)) {
                            layer.setTextContent(finalText);
                            pushAction(new TextChangeAction(this, layer, finalText, oldText));
                        }
                        refreshEditor();
                    } else {
                        // -1 and the trailing arguments are passed unchanged into addTextInternal
                        // for a new text layer on the addTo frames, or the default target when it
                        // is null.
                        addTextInternal(finalText, -1, defaultFont, false, 0,
                                FontNameAndPath.createDefaultBold(), 1, addTo);
                        refreshEditor();
                    }
                })
                .create();

        dialog.setOnShowListener(d -> {
            editText.requestFocus();
            // The keyboard is forced open once the window exists, since the edit text has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        dialog.show();
        bindDismissListener();
    }

    /**
     * Depth-first search; returns the first FrameView found as an ImageView drawable, or null.
     */
    public final FrameView findGifDrawable(View v) {
        if(v instanceof ImageView) {
            ImageView img = (ImageView)v;
            if(img.getDrawable() instanceof FrameView) {
                return (FrameView)img.getDrawable();
            }
        }
        if(v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup)v;
            for(int i=0;i<g.getChildCount();i++) {
                FrameView dr = findGifDrawable(g.getChildAt(i));
                if(dr!=null)
                    return dr;
            }

        }
        return null;
    }

    public void updateTimelineMode() {
        if (getProject() == null) return;
        resetEditor();
        // The checked toggle means single-frame editing; unchecked means segment editing over a
        // range or the whole project.
        if (loopToggle.isChecked()) {
            if (textLayout != null)
                textLayout.setAnimationGone();
            isEffects0Animation = false;
            prepareEditing();
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(controller != null ? View.GONE : View.INVISIBLE);
            FrameSelectRange f = getCurrentFrame();
            // A one-frame selection is remembered so it can be restored when switching back to
            // frame mode.
            if(f != null && f.isFrameMode() && f.size() == 1) {
                currentFrame = f;
            }
            // The remembered frame is reused only if it belongs to the current project and is
            // still one frame.
            if (currentFrame != null && currentFrame.getProject() == getProject() && currentFrame.size() == 1) {
                getProject().select(currentFrame);
            } else {
                // start from the selected range's first frame
                int index = f == null ? 0 : Math.max(0, Math.min(getProject().getFrameCount() - 1, f.getStartIndex()) );
                currentFrame = getProject().selectFrame(index);
            }
        } else {
            if (textLayout != null)
                textLayout.setAnimationVisible();
            isEffects0Animation = true;
            prepareEditing();
            FrameSelectRange frame = getCurrentFrame();
            if (frame.size() == 1) {
                currentFrame = frame;
            }
            // A saved segment is restored only if it belongs to this project, is non-empty and is
            // not in frame mode; otherwise everything is selected.
            if (currentSegment != null && currentSegment.getProject() == getProject() &&
                    currentSegment.size() > 0 && !currentSegment.isFrameMode()) {
                getProject().select(currentSegment);
            } else {
                if (segBar != null)
                    segBar.setShowThumb(false);
                getProject().selectAll();
            }
            bottomBar.setVisibility(controller != null ? View.GONE : View.INVISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
         updateToolbarState(true);
    }

    public final void onTextClicked(int textIndex) {
        if(!(getSelectedLayer() instanceof TextLayer)) {
            return;
        }
        // hasChanges is true only while showTextEditor runs; the finally resets it even if that
        // throws.
        hasChanges = true;
        try {
            showTextEditor();
        } finally {
            hasChanges = false;
        }
        refreshEditState();
        textLayout.selectText(textIndex);
        controller.setEditing(true);
    }

    public final void tryInitEditor() {
        // Initialisation runs once and needs frames, a project in the editor view and an attached
        // fragment.
        if (initialized || editSession == null || editSession.getFrameCount() < 1 || editorView.getProjectCount() == 0 || !isAdded())
            return;
        initialized = true;
        if(MySetting.isSimpleEditorEnabled()) {
            controller = new EditorPanel(binding, tool -> selectTool(tool));
            initEditorPanel();
            toggleEditMode(true);
        }else {
            showTextEditor();
        }

        if (analytics != null) analytics.finish("success");

        ProductAnalytics.logEditorShown(analyticsId);

        // hasSelection suppresses the modification analytics for actions pushed by the automatic
        // quick tool.
        hasSelection = true;
        try {
            applyQuickTool();
        } finally {
            hasSelection = false;
        }
        if (isSimpleMode()) {
            // Posted so the check runs after layout; it rechecks attachment because the fragment
            // may detach in between.
            binding.getRoot().post(() ->
                    {
                        if (isAdded() && isSimpleMode() && !hasChanges3) {
                            setGifAnimationState(editorView, false, 0);
                        }
                    }
            );
        }
    }

    public final void applySpeed(int delay) {
        SpeedSetting setting = speedSetting;
        // The first change builds a speed range over the selected frames; later changes update
        // that same setting in place.
        if (setting == null) {
            List<Frame> frames = cancelSegmentEdit.getFrames();
            if (frames.isEmpty()) {
                return;
            }
            int firstDelay = frames.get(0).getDelay();
            boolean sameDelay = true;
            for (Frame frame : frames) {
                if (frame.getDelay() != firstDelay) {
                    sameDelay = false;
                    break;
                }
            }
            // Nothing is done when every frame already has the requested delay.
            if (sameDelay && firstDelay == delay) {
                return;
            }
            // remember the common delay so it can be restored
            originalDelay = sameDelay ? Integer.valueOf(firstDelay) : null;
            // The range spans the indices of the first and last selected frames.
            speedRange = cancelSegmentEdit.source.createRange(frames.get(0).getIndex(), frames.get(frames.size() - 1).getIndex());
            speedRange.setFrames(frames);
            speedSetting = new SpeedSetting(delay);
            speedRange.setSpeedSetting(speedSetting);
        } else {
            // An unchanged delay skips the notification and refresh.
            if (setting.getDelay() == delay) {
                return;
            }
            speedSetting.setDelay(delay);
            for (Frame frame : speedRange.getFrames()) {
                frame.setSpeedSetting(speedSetting);
            }
            cancelSegmentEdit.source.notifyFramesChanged();
        }
        refreshEditor();
    }

    public final void showSpeedDialog() {
        setFrameRangeEnabled(false);

        dialog = GifDialogs.showSpeedDialog(requireContext(), getProject().getFrameDelay(), (from, to) -> trimFrames(from, to), delay -> setGifAnimationState(editorView, false, delay));
        bindDismissListener();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Clears transient segment, sticker and erase state; the erase cleanup only runs if resetCache
     * was set.
     */
    public final void resetEditState() {
        actionCallback = null;
        if (speedRange != null) {
            speedRange.clear();
        }
        recordMoveFinish();
        cancelSegmentEdit = null;
        controller.setSelection(null);
        if (isEffects2Animation) {
            FrameSelection back = activeHolder;
            activeHolder = null;
            isEffects2Animation = false;
            setFrameRangeEnabled(false);
            if (back != null) {
                syncStickerSelection(back.mode);
            }
        }
        if (resetCache == null) {
            return;
        }
        SelectionState mode = resetCache.mode;
        // An erase range is removed from its group so it does not remain as a real range.
        if (flip != null && "Erase".equals(flip.getName())) {
            flip.getGroup().removeRange(flip);
        }
        resetEditor();
        ((BaseFramesCollection) getProject()).setEraseMode(false);
        editorView.setEraserAction(false);
        resetCache = null;
        flip = null;
        setFrameRangeEnabled(false);
        if (presenter2 != null) {
            // The presenter state saved before editing is restored, then leftTool is cleared.
            presenter2.restoreState(leftTool);
        }
        syncStickerSelection(mode);
        leftTool = null;
    }

    public void attachProject() {
        FrameProject current = editorView.getCurrentProject();
        CollectionElement item = currentItem;
        if (item != null && item instanceof FrameProject) {
            FrameProject project = (FrameProject) item;
            // Listener, source and undo binding happen only when the project changes, so listeners
            // are not added twice for the same project.
            if (project != current) {
                project.addChangeListener(projectListener);
                bindFrameSource(project, false);
                editorView.setCurrentProject(project);
                if (projectPanel != null) {
                    projectPanel.setProject(project);
                }
                updateUndoState();
                editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.UndoManageChangedListener() {
                    @Override
                    public void onUndoManageChanged() {
                        updateUndoState();
                    }
                });
                prepareEditing();
            }
        }
        // Undo state is refreshed even when no project was switched.
        updateUndoState();
    }

    public void selectFontAnimation(FontAnimationItem animationItem, boolean frameTimeline) {
        applyTextAnimation(animationItem, frameTimeline);
    }

    public final void exitEditMode() {
        panelManager.hideAll();
        controller.setEditing(false);
        CollectionElement l = getSelectedLayer();
        if ((l) != null) {
            l.setSelected(false);
        }
        currentItem = getProject();
        currentLayer = null;
        setFrameRangeEnabled(false);
        onSelectionCleared();
    }

    public final void recordActionWithTag(SelectionState mode, UserAction action, String tag, String cutTextContent) {
        if(mode != null) {
            action = mode.wrapAction(frameGroups, action);
        }
        recordActionWithAnalytics(action, tag, cutTextContent);
    }

    public void applyStripeTexture(FontStripesItem item) {
        TextLayer layer = getSelectedLayer2();
        if (layer != null) {
            if (item == null) {
                // A null item clears the texture; an undo entry is made only if there was a
                // texture to restore.
                TextureAnimation old = layer.getTexture();
                String path = old == null ? null : old.getPath();
                if (old != null)
                    pushAction(new TextureSelectAction(layer, null, null, old, path));
                setLayerContent(null, layer);
                return;
            }
            TextureAnimation t = new TextureAnimation();
            t.setPath(item.getUri());
            TextureAnimation former = layer.getTexture();
            String fPath = former == null ? null : former.getPath();
            // The entry keeps both textures and paths so undo restores the previous one and its
            // selection.
            pushAction(new TextureSelectAction(layer, t, item.getUri(), former, fPath));
            setLayerContent(t, layer);
        }
    }

    public void updateBitmapSnapshot(CollectionElement me) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me != null && !me.isVisible())
                    return;
                // The previous snapshot goes back to the pool before a new copy replaces it.
                if (bitmapRef != null) {
                    Bitmap bitmap = bitmapRef.get();
                    if (bitmap != null)
                        BitmapPool.addToPool(bitmap);
                }
                // A copy is shown so the view does not hold previewBitmap itself.
                Bitmap bit = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                bitmapRef = new WeakReference<>(bit);
                previewImage2.setImageBitmap(bit);
            }
        });
    }

    public void pushAction(UserAction action) {
        recordActionWithAnalytics(action, null, null);
    }

    public final CollectionElement getSelectedLayer() {
        CollectionElement a = currentItem;
        // The project itself and non-editable items count as no selected layer.
        if (a == null || a == getProject()) {
            return null;
        }
        if (a.isEditable())
            return a;
        return null;
    }

    public final void fitEditorView() {
        // shrink the content so it fits inside the editor
        if ((presenter2 != null) || !isSimpleMode()) {
            View child = editorView.contentView;
            if (child == null) {
                return;
            }
            int bw = child.getWidth();
            int bh = child.getHeight();
            if (bw < 1 || bh < 1) {
                return;
            }
            int ew = editorView.getWidth();
            int eh = editorView.getHeight();
            // The scale is capped at 1 so content only shrinks, e.g. 800x400 in a 400x400 editor
            // gives 0.5.
            float scale = Math.min(1,
                    Math.min((float)ew / (float)bw, (float)eh / (float)bh));
            // Zero or less happens when the editor has no size yet.
            if (scale <= 0) {
                return;
            }
            // Scaling about the centre keeps the content centred.
            child.setPivotX(bw / 2.0f);
            child.setPivotY(bh / 2.0f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    public final void recordActionWithAnalytics(UserAction action, String tag, String detail) {
        if (action == null) {
            return;
        }
        MyUndoManager manager = getUndoManager();
        // Without an undo manager the action is dropped and no analytics are logged.
        if (manager == null) {
            return;
        }
        manager.add(action);
        ProductAnalytics.logModification(analyticsId);
        OperationTracker tracker = analytics;
        // Per-operation tracking starts only after initialisation and outside the automatic quick
        // tool.
        if (tracker != null && initialized && !hasSelection) {
            // only the first change is reported as a modification
            if (!modifyTracked) {
                modifyTracked = true;
                tracker.mark("modify");
            }
            if (tag != null) {
                // The tracker is keyed weakly by the action so it goes away with the action, and
                // redo can look it up.
                actionHandler.put(action, CreationAnalytics.startOperation(analyticsId, tag, detail, isSimpleMode() ? "simple" : "advanced"));
            }
        }
    }

    public void removeEraseRange() {
        FrameSelectRange range = editorView.getCurrentProject().getSelection();
        if (range.getName().equals("Erase")) {
            ((RangeGroup) range.getGroup()).removeRange(range);
        }
    }

    public final void trackToolUsed(String toolName) {
        if (controller == null) {
            return;
        }
        ProductAnalytics.logToolUsed(analyticsId, toolName, isSimpleMode() ? "simple" : "advanced");
    }

    public final void startCropFromUri(Uri uri, CropImage.UriCropListener listener) {
        CropImage.activity(uri, listener).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .start(getActivity(), R.id.Emoji_Editor_fragment_container);
    }

    public void restoreEraseRange() {
        FrameSelectRange range = editorView.getCurrentProject().getSelection();
        if (range.getName().equals("Erase")) {
            ((RangeGroup) range.getGroup()).restoreRange(range);
        }
    }

    public final void performRedo() {
        MyUndoManager manager = getUndoManager();
        // The action is read before redo so it can be matched against the undo top afterwards.
        UserAction action = manager.peekRedoAction();
        manager.redo();
        OperationTracker tracker = actionHandler.get(action);
        // the redone action is back on top of the undo stack
        if (tracker != null && manager.peekUndoAction() == action) {
            tracker.mark("rework");
        }
    }

    public final void startCropGif(pl.droidsonroids.gif.e_2 gif, CropImage.GifCropListener listener) {
        CropImage.gifActivity(gif, listener).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true)
                .start(getActivity(), R.id.Emoji_Editor_fragment_container);
    }

    public void runAction(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
