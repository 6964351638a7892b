package layout.maker;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.quadetra.view.FrameRangeSeekBarView;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import undo.ActionGroup;
import analytics.AnalyticsEvent;
import analytics.GifToolAnalytics;
import analytics.OperationTracker;
import analytics.ToolActionMap;
import app.maker.tab.MeTabFragment;
import callback.ResultCallback;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.MySetting;
import app.dialog.LoadingDialog;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.FrameCollection;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.PageSet;
import app.gif.frame.WorkItemCache;
import app.gl.util.PixelBuffer;
import layout.maker.search.MyCommonSearchResultFragment;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import frame.range.FrameSelectRange;
import app.gifdrawable.RendererFrameDrawable;
import textlayer.TextLayer;
import app.ui.ViewStack;
import undo.ReverseAction;
import undo.SpeedChangeAction;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {

    private static final long MIN_FRAME_DURATION_MS = 1;

    private static final String ACTION_SEEK = "seek:";
    private static final String ACTION_SEEK_END = "seekEnd";
    private static final String ACTION_REVERSE = "reverse";
    private static final String ACTION_CROP = "crop";
    private static final String ACTION_TRIM = "trim";
    private static final String ACTION_FRAMES = "frames";
    private static final String ACTION_FONT = "font";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_UNDO = "undo";
    private static final String ACTION_REDO = "redo";
    private static final String ACTION_SAVE = "save";
    private static final String ACTION_OUTPUT_SETTINGS = "output_settings";
    private static final String ACTION_BACK = "back";
    private static final String ACTION_TEXT = "text";
    private static final String ACTION_EDIT_TEXT = "editText";
    private static final String ACTION_TEXT_LAYOUT = "textLayout";
    private static final String ACTION_TEXT_COLORS = "textColors";
    private static final String ACTION_TEXT_GRADIENT = "textGradient";
    private static final String ACTION_TEXT_TEXTURE = "textTexture";
    private static final String ACTION_TEXT_ANIMATION = "textAnimation";
    private static final String ACTION_FLIP_ITEM = "flipItem";
    private static final String ACTION_CLOSE_FRAMES = "closeFrames";
    private static final String ACTION_BRING_FRONT = "bringFront";
    private static final String ACTION_LOWER_ITEM = "lowerItem";
    private static final String ACTION_SEND_BACK = "sendBack";
    private static final String ACTION_RAISE_ITEM = "raiseItem";
    private static final String ACTION_ROTATE_ITEM = "rotateItem";
    private static final String ACTION_OBJECT_RANGE = "objectRange";
    private static final String ACTION_DUPLICATE_ITEM = "duplicateItem";
    private static final String ACTION_DELETE_ITEM = "deleteItem";
    private static final String ACTION_REPLACE_STICKER = "replaceSticker";
    private static final String ACTION_PICK_LAYER = "pickLayer";
    private static final String ACTION_DONE_ITEM = "doneItem";
    private static final String ACTION_ITEM_OPACITY = "itemOpacity";
    private static final String ACTION_CROP_STICKER = "cropSticker";
    private static final String ACTION_FLIP_VERTICAL = "flipVertical";
    private static final String ACTION_STICKER = "sticker";
    private static final String ACTION_EDIT_STICKER = "editSticker";
    private static final String ACTION_SPEED = "speed";

    public static final String TAG_EDITOR = "editor";

    public String fileName;

    public MyEditorView editorView;
    public LoadingDialog progressDialog;
    public ViewStack panelManager;
    public androidx.appcompat.app.AlertDialog dialog;
    public EditorPanel controller;
    public GifFramePanel presenter2;
    public FrameSelectRange frameSegment;
    public FrameSelectRange currentFrame2;
    public FrameSelectRange currentSegment;
    public OperationTracker analytics;
    public String analyticsId;
    public AdvancedEditBar presenter;
    public BaseFramesCollection editSession;

    public boolean hasChanges;
    public boolean hasSelection;
    public boolean hasChanges3;

    public MySize canvasSize;

    public GifFramePanel.FrameSnapshot leftTool;
    public int frameIndex;
    public Bitmap previewBitmap;

    public EditSnapshot undoSnapshot;
    public EditSnapshot cropSelection;
    public EditSnapshot cropCallback;
    public EditSnapshot extraHandle;
    public EditSnapshot backgroundTask;
    public ExchangeState fontHandle;
    public ExchangeState exchangeState;
    public ExchangeState addStickerPopup;
    public MyEditTextLayout textLayout;
    public MyEditOutSetLayout outSetLayout;

    public final LayerToolbarController actionHandler;
    public final List<SelectionState> frameGroups;
    public final View.OnLayoutChangeListener layoutChangeListener;

    public LayoutInflater inflater;
    public String lastPath;

    public List<ItemIsStringOrVideo> mediaItems;
    public TextView frameCountHint;
    public ToggleButton loopToggle;
    public FrameRangeSeekBarView frameRangeBar;
    public FrameLayout containerFrame;

    public boolean awaitingLayout;
    public int highlightColor;
    public int exchangeSlot;
    public int paletteIndex;
    public int lastSelection;
    public int lastFrameCount;
    public ElementListener colorState;
    public final Runnable refreshTask;
    public ColorPickerView.ColorChangeListener backgroundColorListener;

    public ColorPickerView.ColorChangeListener alphaListener;
    public WorkItemCache colorModel;

    public ResultCallback<String> stringCallback;

    public int currentFrameIndex;
    public boolean hasChanges2;
    public WeakReference<FrameCollection> activeEntity;
    public MyEmojiItem emojiItem;


    public final void dispatchAction(String tag, boolean trackAnalytics) {
        PageSet editSession = this.editSession;
        // Every action is ignored while there is no session, no frames or no editor history, so
        // callers cannot rely on a tag taking effect before the editor has loaded.
        if (editSession == null || editSession.size2() == 0 || editorView.getHistorySize() == 0) {
            return;
        }
        // "seek:<frame>" moves the preview to the given frame
        if (tag.startsWith(ACTION_SEEK)) {
            // The text after "seek:" must be a plain integer; anything else makes parseInt throw,
            // and the seek returns before analytics are logged or the switch runs.
            int frame = Integer.parseInt(tag.substring(ACTION_SEEK.length()));
            setGifAnimationState(editorView, false, frame);
            return;
        }
        if (trackAnalytics) {
            logModeEvent(ToolActionMap.resolveAction(tag));
        }
        switch (tag) {
            case ACTION_SEEK_END: {
                if (hasChanges3)
                    setGifAnimationState(editorView, true, -1);
                break;
            }
            case ACTION_REVERSE: {
                setFrameRangeEnabled(false);
                FrameSelectRange reversed = getCurrentFrame();
                boolean newState = !reversed.isReversed();
                getProject().setReversed(newState);
                recordActionWithAnalytics(new ReverseAction(getProjectRegistry(), getProject(), newState), "reverse", "frame");
                refreshEditor2();
                break;
            }
            case ACTION_CROP: {
                setFrameRangeEnabled(false);
                showPlayPanel();
                exchangeState.getView().findViewById(R.id.cut_action).performClick();
                panelManager.pop();
                break;
            }
            case ACTION_REPLACE_STICKER: {
                replaceObject();
                return;
            }
            case ACTION_TEXT: {
                addText();
                return;
            }
            case ACTION_CLOSE_FRAMES: {
                closeFrames();
                return;
            }
            case ACTION_EDIT_TEXT: {
                showTextEditor(true);
                break;
            }
            case ACTION_TEXT_LAYOUT: {
                actionHandler.showTextLayout();
                return;
            }
            case ACTION_BRING_FRONT:
            case ACTION_LOWER_ITEM:
            case ACTION_RAISE_ITEM:
            case ACTION_SEND_BACK: {
                actionHandler.reorder(tag);
                return;
            }
            case ACTION_TRIM: {
                openTrim();
                return;
            }
            case ACTION_ROTATE_ITEM: {
                flipFrame(false);
                return;
            }
            case ACTION_FLIP_ITEM: {
                flipFrame(true);
                return;
            }
            case ACTION_OUTPUT_SETTINGS: {
                toggleOutputSettings();
                return;
            }
            case ACTION_SAVE: {
                saveGif();
                return;
            }
            case ACTION_BACK: {
                onBackPressed();
                return;
            }
            case ACTION_UNDO: {
                undoAction();
                refreshEditor2();
                break;
            }
            case ACTION_REDO: {
                redoAction();
                refreshAfterRedo();
                break;
            }
            case ACTION_SPEED: {
                final FrameCollection frames = getProject();
                // The "Speed" range is rebuilt whenever the cached one is gone from the project or
                // no longer spans the whole clip, so a speed change always applies from frame 0 to
                // getFrameCount() - 1.
                if (currentFrame2 == null || frames.findRange(currentFrame2.getId()) == null ||
                        currentFrame2.getStart() != 0 ||
                        currentFrame2.getEnd() != frames.getFrameCount() - 1) {
                    currentFrame2 = frames.createRange(
                            "Speed", 0, frames.getFrameCount() - 1, false
                    );
                }
                frames.selectRange(currentFrame2);
                final float oldSpeed = currentFrame2.getSpeed();
                dialog = GifDialogs.showSpeedDialog(
                        requireContext(), oldSpeed, newSpeed -> {
                            // Speeds closer than 0.001 are treated as unchanged, so closing the
                            // dialog without a real change records no undo step.
                            if (Math.abs(oldSpeed - newSpeed) < 0.001f) return;
                            frames.setSpeed(newSpeed);
                            recordActionWithAnalytics(new SpeedChangeAction(frames, oldSpeed, newSpeed),
                                    "speed", "frame");
                            refreshEditor2();
                        }
                );
                bindDismissListener();
                break;
            }
            case ACTION_FRAMES: {
                if (presenter2 == null) {
                    openFramesPanel();
                    return;
                }
                break;
            }
            case ACTION_FONT: {
                openTextTab(R.drawable.font_image_selector);
                return;
            }
            case ACTION_DONE_ITEM: {
                exitEditMode();
                return;
            }
            case ACTION_DELETE_ITEM: {
                CollectionElement current = getSelectedLayer();
                if (current == null) break;
                ActionGroup g = new ActionGroup();
                current.delete(g);
                pushAction(g);
                exitEditMode();
                refreshEditor2();
                break;
            }
            case ACTION_DUPLICATE_ITEM: {
                // The group and old layer are captured before duplicating, because
                // duplicateSelected changes the selection.
                SelectionState group = findSelectedGroup();
                CollectionElement oldLayer = getSelectedLayer();
                actionHandler.duplicateSelected();
                CollectionElement newLayer = getSelectedLayer();
                // The copy joins the original's selection group only when duplication really
                // produced a new layer with an owner, so duplicates keep the same frame range.
                if (group != null && newLayer != null && newLayer != oldLayer &&
                        newLayer.getOwner() != null) {
                    group.listeners.add(newLayer.getOwner());
                }
                break;
            }
            case ACTION_PICK_LAYER: {
                actionHandler.pickLayer();
                return;
            }
            case ACTION_OBJECT_RANGE: {
                SelectionState group = findSelectedGroup();
                if (group == null) {
                    actionHandler.onNoObjectRange();
                    return;
                }
                // openFramesPanel is expected to set presenter2; if it does not, the next line
                // throws.
                if (presenter2 == null) openFramesPanel();
                presenter2.showObjectRange(group);
                break;
            }
            case ACTION_CROP_STICKER: {
                cropSticker();
                return;
            }
            case ACTION_FLIP_VERTICAL: {
                actionHandler.flipVertical();
                return;
            }
            case ACTION_ITEM_OPACITY: {
                actionHandler.showOpacity();
                return;
            }
            case ACTION_EDIT_STICKER: {
                if (getSelectedLayer() instanceof FrameCollection) {
                    enterEditMode();
                    return;
                }
                break;
            }
            case ACTION_PLAY: {
                // hasChanges3 is the play/pause flag here; refreshEditor2 and ACTION_SEEK_END read
                // it to decide whether to animate.
                hasChanges3 = !hasChanges3;
                if (hasChanges3) {
                    // Starting playback resets the play range to the whole clip; stopping keeps
                    // the current range.
                    getProject().setPlayRange(0, getProject().getFrameCount());
                }
                setGifAnimationState(editorView, hasChanges3, -1);
                refreshEditor2();
                return;
            }
            case ACTION_STICKER: {
                cropCallback = null;
                setFrameRangeEnabled(false);
                showStickerPanel();
                updateEditorButtons();
                // This case has no return, so it falls to the break after the block and shares the
                // end of the switch with the other break cases.
                controller.show(true, 320);
            }
            break;
            case ACTION_TEXT_COLORS: {
                actionHandler.showTextStyle(0);
                return;
            }
            case ACTION_TEXT_GRADIENT: {
                actionHandler.showTextStyle(1);
                return;
            }
            case ACTION_TEXT_TEXTURE: {
                actionHandler.showTextStyle(2);
                return;
            }
            case ACTION_TEXT_ANIMATION: {
                openTextTab(R.drawable.dongxiao_image_selector);
                return;
            }
            default:
                break;
        }
    }
    public final void refreshEditor2() {
        if (controller == null || editSession == null || editorView.getHistorySize() == 0) return;
        updateSizeText();
        int[] itemSizes = editSession.getItemSizes();
        long duration = 0;//ms
        for (int itemSize : itemSizes) {
            // Each frame counts at least MIN_FRAME_DURATION_MS, so zero-length frames still add
            // time; sizes {0, 50, 100} give 1 + 50 + 100 = 151 ms, shown as 0.151 s.
            duration += Math.max(MIN_FRAME_DURATION_MS, itemSize);
        }
        final MyUndoManager um = getUndoManager();
        String summary =
                getString(R.string.simple_summary, editSession.size2(), duration / 1000.0);
        controller
                .updateSummary(summary, um.canUndo(), um.canRedo(), hasChanges3,
                        editSession.size2());
        updateSelectionBar();
        updateToolbarState(false);
        // In the simple editor a paused preview is re-seeked to the frames panel's current frame,
        // or to -1 without a panel.
        if (isSimpleEditor() && !hasChanges3) {
            setGifAnimationState(editorView, false, presenter2 == null ? -1 : presenter2.getCurrentFrameIndex());
        }
    }
    // ===== Timeline assistance =====

    public void showItems(String tag, List<FrameSelectRange> segments) {
        paletteIndex = 0;
        lastPath = tag;
        frameRangeBar.clearRanges();
        // Ranges are cleared first, so an empty list leaves the bar blank with paletteIndex reset
        // to 0.
        if (segments.size() < 1) return;
        for (FrameSelectRange s : segments) {
            float l = indexToPercent(s.getStart());
            float r = indexToPercent(s.getEnd());
            // Highlighted segments always use highlightColor; the others take successive palette
            // colours.
            int color = s.isHighlighted() ? highlightColor : nextPaletteColor();
            boolean selected = s == this.getCurrentFrame();
            frameRangeBar.addRange(l, r, color, s, selected);
        }
    }

    public WorkItemCache getProjectRegistry() {
        return colorModel;
    }

    public void exportGif(FrameCollection project) {
        if (this.editSession == null) {
            return;
        }
        final GifToolAnalytics gifTool = GifToolAnalytics.fromBundle(getArguments());
        String exportId = ProductAnalytics.findSessionId(analyticsId);
        AnalyticsEvent export = null;
        if (exportId != null) {
            export = ProductAnalytics.beginAttempt("export", exportId);
        }
        if (export != null) {
            ProductAnalytics.track("export_start",
                    exportId,
                    Collections.singletonMap("attempt_id",
                            export.getAttemptId()));
        }
        final MySize startMySize;
        // An explicit canvasSize wins; otherwise the current editor size is the output size.
        if (canvasSize == null) {
            startMySize = getEditorSize();
        } else {
            startMySize = canvasSize;
        }
        final AnalyticsEvent exportLegacy = export;
        // One-frame projects export as PNG unless the setting forces GIF.
        String format = project.getFrameCount() > 1 || MySetting.getInstance().alwaysExportGif() ? "gif" : "png";
        Map<String, String> meta = new HashMap<>(
                CreationAnalytics
                        .buildProperties(TAG_EDITOR, format, startMySize.width,
                                startMySize.height,
                                Arrays.stream(project.getDurations()).asLongStream().sum(),
                                0));
        meta.put("editor_mode",
                isSimpleEditor() ? "simple" : "advanced");
        if (gifTool != null) {
            meta.put("tool", gifTool.getTool());
        }
        OperationTracker exportAnalytics =
                this.analytics == null ? null : CreationAnalytics
                        .startOperation("export",
                                "total",
                                this.analyticsId,
                                meta);
        final OperationTracker exportFinal = exportAnalytics;
        OperationTracker prepare =
                exportAnalytics == null ? null : exportAnalytics.startPhase("prepare");
        // Create gif draw
        final MyGifMaker mGifMaker;
        try {
            final RendererFrameDrawable frameDrawer = new RendererFrameDrawable(project);
            mGifMaker = new MyGifMaker(10);
            mGifMaker.setup(startMySize, project.getContentSize(), getBackgroundInfo2(), 1.0f,
                    false);
            mGifMaker.addDrawer(frameDrawer);
        } catch (RuntimeException ex) {
            if (exportAnalytics != null) {
                String reason = CreationAnalytics.failureReason(ex,
                        "invalid_input");
                if (prepare != null) {
                    prepare.finishWithReason("failure", reason);
                }
                if (exportFinal != null) {
                    exportFinal.finishWithReason("failure", reason);
                }
            }
            if (gifTool != null) {
                gifTool.finish("failure");
            }
            if (exportLegacy != null) {
                exportLegacy.finish(
                        "failure",
                        "export_failure");
            }
            throw ex;
        }
        if (prepare != null) {
            prepare.finish("success");
        }
        OperationTracker attemptAnalytics =
                exportFinal == null ? null : exportFinal.startPhase("attempt");
        final OperationTracker attemptFinal = attemptAnalytics;
        final AnalyticsEvent legacyExport = export;
        mGifMaker
                .generate(true, new MyGifMaker.GenerateListener() {

                    @Override
                    public void onBegin() {
                        PixelBuffer.registerThread();
                    }

                    @Override
                    public boolean isCanceled() {
                        // user cancel
                        if (progressDialog == null) {
                            return false;
                        }
                        // Cancellation is read from the dialog's visibility: once the progress
                        // dialog is no longer showing, generation is treated as cancelled by the
                        // user; with no dialog it never cancels.
                        boolean canceled = !progressDialog.isShowing();
                        // Only exportFinal is checked, but attemptFinal is always non-null
                        // whenever exportFinal is, because it is derived from exportFinal in the
                        // same way.
                        if (canceled && exportFinal != null) {
                            attemptFinal.finishWithReason(
                                    "cancel",
                                    "user_cancel");
                            exportFinal.finishWithReason("cancel",
                                    "user_cancel");
                        }
                        // The legacy event's finish result gates the tool-level cancel: gifTool is
                        // finished only when there is no legacy event or its finish returns true.
                        if (canceled && (legacyExport == null || legacyExport.finish(
                                "cancel",
                                "export_cancel")) && gifTool != null) {
                            gifTool.finish("cancel");
                        }
                        return canceled;
                    }

                    @Override
                    public void onProgress(float p) {
                        LoadingDialog progress = progressDialog;
                        if (progress != null) {
                            progress.setProgress((int) (p * 100));
                        }
                    }

                    @Override
                    public void onFinish(final boolean suc, final String path,
                                  MyGifMaker.eGeneratePictureType pictureType, final MySize size) {
                        if (exportFinal != null) {
                            CreationAnalytics
                                    .finishOperation(attemptFinal, suc, false, path,
                                            "processing_failed");
                            CreationAnalytics
                                    .finishOperation(exportFinal, suc, false, path,
                                            "processing_failed");
                        }
                        if (gifTool != null) {
                            if (suc) {
                                gifTool.complete(path);
                            } else {
                                gifTool.finish("failure");
                            }
                        }
                        if (exportLegacy != null) {
                            // The legacy event needs both the generator's success flag and a valid
                            // output file to count as a success, while gifTool.complete relies on
                            // the success flag alone.
                            boolean isSuccess = suc && CreationAnalytics.isValidOutput(path);
                            exportLegacy.finish(isSuccess ?
                                            "success"
                                            : "failure",
                                    isSuccess ?
                                            "export_success"
                                            : "export_failure");
                        }
                        AppLog.error("MyGifMaker1", "suc:" + suc + "_path:" + path);
                        // Pairs with registerThread in onBegin; it must run on every finish path,
                        // so it sits before any early return.
                        PixelBuffer.unregisterThread();
                        LoadingDialog progress = progressDialog;
                        if (progress != null) {
                            // A hidden dialog means the user already cancelled, so the root is
                            // made clickable again and the dialog dropped without dismissing it;
                            // the later success branch still runs from this return only if the
                            // dialog was showing.
                            if (!progress.isShowing()) {
                                getRootFrame(MyGifMakerFragment.this).setClickable(true);
                                progressDialog = null;
                                AppLog.error("EmojiActivity", "set Null");
                                return;
                            }

                            // Dismissal goes through the UI thread because onFinish may arrive on
                            // the generator's worker thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getRootFrame(MyGifMakerFragment.this).setClickable(true);
                                    AppLog.error("EmojiActivity", "Success!!!!!!!!!!!!");
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            });
                        }
                        // success and has path then go
                        if (suc && path != null) {
                            AppLog.error("EmojiActivity", "suc&&savedpath!=null" + "+path:" + path);
                            onGifGenerated(path, pictureType, size);
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.failedtomakeretry,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }, getContext());
    }

    public final void updateEditorButtons() {
        if (textLayout != null) {
            textLayout.setSimpleEditor(isSimpleEditor());
        }
        if (addStickerPopup != null) {
            View v = addStickerPopup.getView().findViewById(R.id.hide_btn);
            if (v != null) {
                v.setVisibility(isSimpleEditor() ? View.GONE : View.VISIBLE);
            }
        }
        if (fontHandle != null) {
            fontHandle.getView().findViewById(R.id.close_bt)
                    .setVisibility(isSimpleEditor() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The sticker popup is built once and reused; later calls only push the existing panel.
     */
    public void resetPreview() {
        if (this.addStickerPopup != null) {
            panelManager.push(this.addStickerPopup);
            return;
        }
        final View stickerPop = View
                .inflate(getActivity(),
                        R.layout.emoji_editor_add_sticker_selvilio, null);
        this.addStickerPopup = (new ExchangeState(stickerPop, new ResultCallback<View>() {
            @Override
            public void a(View result) {
                LinearLayout ll_choose_where =
                        (LinearLayout) result.findViewById(R.id.sticker_choose_where);
                LinearLayout ly_mystickerrecyclerview =
                        (LinearLayout) result.findViewById(R.id.ly_mystickerrecyclerview);
                LinearLayout ll_hide_btn = (LinearLayout) result.findViewById(R.id.hide_btn);

                RelativeLayout rlcustom_camera_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlcustom_camera_sticker);
                RelativeLayout rlcustom_Gallery_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlcustom_Gallery_sticker);
                RelativeLayout rlcustomsearch_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlNet_Picture_sticker);
                // camera
                rlcustom_camera_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.setSaving(MyGifMakerFragment.this, true);
                        AnalyticsTracker2.INSTANCE
                                .logEvent("\u76f8\u673a", "\u6a21\u677f-\u8d34\u7eb8");
                        MyGifMakerFragment.openStickerCamera(MyGifMakerFragment.this);
                    }
                });
                // gallery
                rlcustom_Gallery_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.setSaving(MyGifMakerFragment.this, true);
                        AnalyticsTracker2.INSTANCE
                                .logEvent("\u76f8\u518c", "\u6a21\u677f-\u8d34\u7eb8");
                        MyGifMakerFragment.openStickerGallery(MyGifMakerFragment.this);
                    }
                });
                // net picture
                rlcustomsearch_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyCommonSearchResultFragment
                                .openSearchInActivity("STICKER",
                                        MyGifMakerFragment.this.getContext().getString(
                                                R.string.sticker),
                                        true,
                                        getActivity(),
                                        R.id.Emoji_Editor_fragment_container);
                        setOverlayVisible(true);
                        AnalyticsTracker2.INSTANCE
                                .logEvent("\u7f51\u7edc\u56fe\u7247", "\u5236\u4f5c-\u8d34\u7eb8");
                    }
                });
                // hide popup
                ll_hide_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelManager.pop();
                    }
                });
                MyStickerRecyclerView recyclerview_sticker_item =
                        (MyStickerRecyclerView) result.findViewById(R.id.sticker_item);
                MyGifMakerFragment.setStickerRecycler(MyGifMakerFragment.this,
                        recyclerview_sticker_item);
                inflater = LayoutInflater.from(getContext());
                initStickerList(MyGifMakerFragment.this.inflater);
            }

        }));
        panelManager.push(this.addStickerPopup);
    }


    public final SelectionState findSelectedGroup() {
        CollectionElement active = getSelectedLayer();
        if (active == null) return null;
        for (SelectionState g : frameGroups) {
            // Returns the first group whose listeners contain the active layer's owner; null when
            // nothing is selected or no group matches.
            if (g.listeners.contains(active.getOwner())) return g;
        }
        return null;
    }

    /**
     * Maps a 0-100 percent onto a frame index clamped to [0, frameCount - 1]; with 11 frames, 37%
     * gives round(10 * 0.37) = 4, and an empty project gives 0.
     */
    public int percentToFrame(float percent) {
        FrameCollection project = getProject();
        int last = Math.max(0, project.getFrameCount() - 1);
        int index = Math.round(last * percent / 100f);
        return Math.max(0, Math.min(last, index));
    }

    public final void updateSelectionBar() {
        if (isSimpleEditor()) {
            CollectionElement active = getSelectedLayer();
            // Mode 1 is for a text layer, 0 for no selection, and 2 for any other layer.
            controller.setSelectionMode(
                    active instanceof TextLayer ? 1 : active == null ? 0 : 2);
            if (presenter2 != null) {
                presenter2.setSelectedOwner(active == null ? null : active.getOwner());
            }
        }
    }

}
