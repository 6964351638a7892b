package layout.maker;

import actions.ClearTextAnimationAction;
import app.maker.SelectionState;
import analytics.AnalyticsTracker;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.maker.tab.MeTabFragment;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DownloadGroup;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import app.dialog.LoadingDialog;
import edit.EditListener;
import editstate.EditState;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import frames.FrameContainer;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.WorkItemCache;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import app.layer.LayerBuilder;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.text.MyEditTextLayout;
import layout.maker.workitems.eTextAnimations;
import progress.ProgressController;
import frame.range.FrameSelectRange;
import text.TextLayer;
import app.animation.TextureAnimation;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public androidx.appcompat.app.AlertDialog resizeDialog;
    public Object pendingResult;
    public EditListener editListener;
    public ProgressController progressController;
    public SeekBar speedSeekBar;
    public TextView speedText;
    public androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    public LinearLayoutManager layoutManager;
    public Button actionButton;
    public SegmentItemView segmentItemView;
    public TextView titleText;
    public ToggleButton toggleButton;
    public TextView frameCountHint;
    public TextView infoText;
    public BaseFramesCollection editSession;
    public boolean initialized;
    public MakerCallbacks callbacks;
    public TextLayer currentLayer;
    public MakerPresenter presenter;
    public ToolPanel toolPanel;
    public MyEditorView editorView;
    public MySize canvasSize;
    public FrameSelection snapshot;
    public FrameSelection activeSelection;
    public StickerPanel stickerPanel;
    public MyEditTextLayout textLayout;
    public FrameSelection undoSnapshot;
    public int currentFrameIndex;
    public FrameSelectRange currentRange;
    public EditState editState;
    public LayoutInflater inflater;
    public ToolPanel.Item toolItem;
    public boolean autoPlay;
    public ToolPanel.Item previousToolItem;
    public LoadingDialog downloadDialog;
    public boolean awaitingLayout;
    public BroadcastReceiver receiver;
    public FrameSelection backgroundSelection;
    public WeakReference<Bitmap> bitmapRef;
    public boolean modified;
    public final MakerHandler handler;
    public final Runnable refreshRunnable;
    public int rangeStart;
    public int rangeEnd;
    public boolean isPlaying;
    public int savedPosition;
    public String lastPath;
    public boolean hasChanges;
    public float eraserScale;
    public Timer autoSaveTimer;
    public int lastIndex;
    public ColorPickerView.ColorListener colorListener;
    public boolean savePending;

    public final void addStickerFromUrl(String url, FrameSelection selection) {
        // A request is ignored without a view, with an empty url, when the selection is no longer
        // the current snapshot, or while another download dialog is open, so only one download
        // runs at a time.
        if (getView() != null && !TextUtils.isEmpty(url) && (selection == null || selection == snapshot) && downloadDialog == null) {
            final EmojiDataLayer dataLayer = EmojiDataLayer.getInstance();
            // Remote stickers that are not cached yet are downloaded first.
            if (HttpManage.isRemoteUrl(url) && FileUtils.getFileSize(dataLayer.getLocalPath(url)) <= 0L) {
                // The project is captured so a download that finishes after the project was
                // swapped does not add a sticker to the wrong project.
                final FrameCollection project = getProject();
                final LoadingDialog dialog = LoadingDialog.create(requireContext(), R.string.goods_status_download);
                downloadDialog = dialog;
                dialog.setCanceledOnTouchOutside(false);
                // Only clears the field if it still points at this dialog, so dismissing an old
                // dialog cannot null out a newer one.
                dialog.setOnDismissListener(di -> {
                    if (downloadDialog == dialog) {
                        downloadDialog = null;
                    }
                });
                dialog.show();
                dataLayer.download(url, DownloadGroup.DEFAULT, new EmojiDataLayer.DownloadCallback() {
                    @Override
                    public void onProgress(String downloadUrl, long total, long downloaded) {
                        // Callbacks check that this dialog is still the active one and showing; a
                        // zero or unknown total skips the update instead of dividing by zero.
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing() && total > 0L) {
                            dialog.setMode(LoadingDialog.MODE_PROGRESS);
                            // Clamped to 100, e.g. 50 of 200 bytes gives 25, and an overshoot of
                            // 210 of 200 still shows 100.
                            dialog.setProgress((int) Math.min(100.0, downloaded * 100.0 / total));
                        }
                    }

                    @Override
                    public void onSuccess(String downloadUrl, String localFile, String tag) {
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            // The sticker is added only if the fragment still has a view, the
                            // project is unchanged and the selection still matches the snapshot.
                            if (MyGifMakerFragment.this.getView() != null && MyGifMakerFragment.this.getProject() == project) {
                                if (selection == null || selection == getSnapshot(MyGifMakerFragment.this)) {
                                    addStickerFor(MyGifMakerFragment.this, downloadUrl, selection);
                                    dataLayer.addRecentSticker(MyStickerItem.fromUrl(downloadUrl), "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpManage.eTYNetworkStatus status, Exception exception) {
                        // A failure after the dialog was replaced or dismissed is dropped
                        // silently.
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            if (MyGifMakerFragment.this.getView() != null) {
                                Toast.makeText(MyGifMakerFragment.this.requireContext(),
                                        MyGifMakerFragment.this.getString(R.string.loadingfailed, dataLayer.getErrorMessage(status)),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The cached branch below runs only when no download is needed; the download path
                // adds the sticker from onSuccess instead.
                return;
            }
            addStickerInternal(url, selection);
            dataLayer.addRecentSticker(MyStickerItem.fromUrl(url), "");
        }
    }

    /**
     * Index 0 moves the range start and index 1 the end; other indexes only show the labels.
     * Ranges are shown 1-based, e.g. thumb on frame 0 and frame 9 shows "[1-10]" with a total of
     * 10.
     */
    public final void updateFrameRange(int index, float progress) {
        titleText.setVisibility(View.VISIBLE);
        frameCountHint.setVisibility(View.VISIBLE);
        switch (index) {
            case 0: {
                rangeStart = percentToFrame(progress) + 1;
                titleText.setText(getResources().getText(R.string.rangeofframes));
                frameCountHint.setText("[" + rangeStart + "-" + rangeEnd + "]");
                infoText.setText("(" + getResources().getText(R.string.total) + (rangeEnd - rangeStart + 1) + ")");
                break;
            }
            case 1: {
                rangeEnd = percentToFrame(progress) + 1;
                titleText.setText(getResources().getText(R.string.rangeofframes));
                frameCountHint.setText("[" + rangeStart + "-" + rangeEnd + "]");
                infoText.setText("(" + getResources().getText(R.string.total) + (rangeEnd - rangeStart + 1) + ")");
                break;
            }
        }
        if (presenter != null && !isBusy()) {
            final MyUndoManager undoManager = getUndoManager();
            // The presenter takes 0-based indexes, so one is subtracted back from the displayed
            // values.
            presenter.updateState(getProject().getFrameCount(), rangeStart - 1, rangeEnd - 1, !isLayerGroupMode(), modified, undoManager.canUndo(), undoManager.canRedo());
        }
    }

    public final void showResizeDialog() {
        final MySize wh = getEditorSize();
        // Fires the resize event only when the chosen size differs from the current one, but the
        // canvas size is stored either way.
        resizeDialog = GifDialogs.saveSizeDialog(requireContext(), wh.width, wh.height, (wd2, hgt2) -> {
            if (toolPanel != null) clearTransientState();
            if (wd2 != wh.width || hgt2 != wh.height)
                logModeEvent("resize");
            canvasSize = new MySize(wd2, hgt2);
            undoEraseStep();
            final FrameCollection volatileDraft = editSession.startRender();
            runIfNotNull(() -> checkAndApply(volatileDraft));
        });
        bindDismissListener();
    }

    public void onFontAnimationSelected(FontAnimationItem item, boolean enabled) {
        final TextLayer layer = getSelectedTextLayer();
        if (layer != null) {
            eTextAnimations animations = item.animations;
            if (animations == eTextAnimations.None) {
                ClearTextAnimationAction action = new ClearTextAnimationAction(layer, () -> {
                    if (currentLayer == layer) {
                        MyEditTextLayout editTextLayout = textLayout;
                        if (editTextLayout != null) {
                            editTextLayout.resetAnimation();
                        }
                    }
                    refreshTextPanel();
                });
                if (action.canPerform()) {
                    action.perform();
                    pushAction(action);
                    return;
                }
            } else {
                if (enabled) {
                    bindItem(layer, createTextAnimation(animations));
                    pushAction(new TextAnimationApplyAction(layer, item.animations));
                    return;
                }
                layer.setAnimationName(animations.toString());
                pushAction(new TextAnimationRevertAction(layer, item.animations));
            }
        }
    }

    public void onButtonClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_cancel) {
            onBackPressed();
        } else if (id == R.id.preview_action) {
            undoEraseStep();
            createPreviewDialog(getActivity());
            AnalyticsTracker.INSTANCE.logEvent("预览", "制作");
        } else if (id == R.id.btn_ok) {
            // With a single editor history entry while busy, OK opens the resize dialog instead of
            // finishing.
            if (isBusy() && editorView.getHistorySize() == 1) {
                showResizeDialog();
                return;
            }
            // Clearing the canvas size means a later render uses no pending resize unless the
            // dialog sets one again.
            canvasSize = null;
            AnalyticsTracker.INSTANCE.logEvent("完成", "制作");
            // More than one history entry means a nested edit is open; it is popped and the parent
            // becomes current again.
            if (editorView.getHistorySize() > 1) {
                if (awaitingLayout) undoEraseStep();
                ((BaseFramesCollection) getProject()).setEraserVisible(false);
                resetEditState();
                FrameCollection i2 = editorView.popCurrent();
                editorView.getCurrentItem();
                currentLayer = null;
                bindFrameSource(getProject(), false);
                updateUndoState();
                if (editListener != null) editListener.setHost(editorView.getCurrentItem());
                // The listener is rebound to the undo manager of the item that is now current,
                // because the popped item's manager no longer drives the buttons.
                editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                    @Override
                    public void onChanged() {
                        updateUndoState();
                    }
                });
                finishEdit();
                // Runs last, after the parent is rebound, with the collection that was popped.
                finishPendingTransform(i2);
            } else {
                undoEraseStep();
                final FrameCollection finalIFrameLayer = editSession.startRender();
                runIfNotNull(new Runnable() {
                    @Override
                    public void run() {
                        checkAndApply(finalIFrameLayer);
                    }
                });
            }
        }
    }

    public final void hideTextEditor() {
        showTextEditor(false);
    }

    /**
     * Snapshot of selected frames on one collection; the set is copied from the list, so later
     * changes to that list do not affect it and duplicates collapse.
     */
    public static final class FrameSelection {
        public final FrameCollection layer;
        public final Set<Frame> selectedSet;
        public final SelectionState timeline;

        public FrameSelection(FrameCollection iFrameLayer, List<Frame> list, SelectionState i5) {
            layer = iFrameLayer;
            selectedSet = new HashSet<>(list);
            timeline = i5;
        }

        /**
         * Returns the first and last positions of selected frames in current collection order, or
         * null when none of them are still present. Gaps are not reported: selections at 2 and 5
         * give {2, 5}.
         */
        public int[] getSelectedRange() {
            final FrameContainer container = layer;
            final List<Frame> list = container.getFrames(0, container.getFrameCount());
            int min = -1, max = -1;
            for (int i = 0; i < list.size(); i++)
                if (selectedSet.contains(list.get(i))) {
                    if (min < 0) min = i;
                    max = i;
                }
            return min < 0 ? null : new int[]{min, max};
        }

        /**
         * Returns selected frames in current collection order, skipping frames that were removed
         * since the snapshot.
         */
        public List<Frame> getSelectedItems() {
            List<Frame> list = new ArrayList<>();
            final FrameContainer container = layer;
            for (Frame element : container.getFrames(0, container.getFrameCount()))
                if (selectedSet.contains(element))
                    list.add(element);
            return list;
        }
    }

    /**
     * Undoable change of a frame range; the range and item are looked up by id at run time, so if
     * either no longer exists the action does nothing.
     */
    public class FrameRangeAction extends UserAction {
        public int newStart;
        public int newEnd;
        /**
         * These ids are taken when the action is created, from the frame and project current at
         * that moment.
         */
        public final String rangeId = getCurrentFrame().getRangeId();
        public final String itemId = WorkItemCache.idOf(getProject());
        public int oldEnd;
        public int oldStart;
        public String previousPath;

        /**
         * Only the old bounds are given here; newStart and newEnd are expected to be set before
         * perform, and undo refreshes them from the range so a redo restores that state.
         */
        public FrameRangeAction(int i, int i2) {
            oldEnd = i2;
            oldStart = i;
            previousPath = lastPath;
        }

        @Override
        public void perform() {
            final FrameCollection frameCollection = WorkItemCache.getInstance().getLayerById(itemId);
            if (frameCollection != null) {
                final FrameSelectRange selectedRange = frameCollection.findRange(rangeId);
                if (selectedRange != null) {
                    frameCollection.selectRange(selectedRange);
                    frameCollection.setRange(newStart, newEnd);
                    // Both thumbs are moved and reported in order, start then end, so the labels
                    // and presenter match the restored range.
                    float indexToPercent = indexToPercent(newStart);
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setThumbValue(0, indexToPercent, null);
                    onRangeThumbChanged(MyGifMakerFragment.this, 0, indexToPercent);
                    indexToPercent = indexToPercent(newEnd);
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setThumbValue(1, indexToPercent, null);
                    onRangeThumbChanged(MyGifMakerFragment.this, 1, indexToPercent);
                }
            }
        }

        @Override
        public void undo() {
            final FrameCollection frameCollection = WorkItemCache.getInstance().getLayerById(itemId);
            if (frameCollection != null) {
                final FrameSelectRange frameSelectRange = frameCollection.findRange(rangeId);
                if (frameSelectRange != null) {
                    frameCollection.selectRange(frameSelectRange);
                    // The current bounds are recorded before restoring so a following redo
                    // reapplies them.
                    newStart = frameSelectRange.getStartFrame();
                    newEnd = frameSelectRange.getEndFrame();
                    frameCollection.setRange(oldStart, oldEnd);
                    float indexToPercent = indexToPercent(oldStart);
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setThumbValue(0, indexToPercent, null);
                    onRangeThumbChanged(MyGifMakerFragment.this, 0, indexToPercent);
                    indexToPercent = indexToPercent(oldEnd);
                    getFrameRangeSeekBar(MyGifMakerFragment.this).setThumbValue(1, indexToPercent, null);
                    onRangeThumbChanged(MyGifMakerFragment.this, 1, indexToPercent);
                }
            }
        }
    }

    public enum QuickTool {
        MERGE, RESIZE, SPEED, REVERSE,
        TRIM, CROP, TEXT, LOOP;

        /**
         * Returns a new array each call, so callers may modify it without affecting others.
         */
        public static QuickTool[] all() {
            return new QuickTool[]{MERGE, RESIZE, SPEED, REVERSE, TRIM, CROP, TEXT, LOOP};
        }
    }

    /**
     * Applying an animation; undo only sets the animation name back and deselects it in the panel.
     */
    public class TextAnimationApplyAction extends TextViewItem.OwnerAction {
        public eTextAnimations animation;

        public TextAnimationApplyAction(TextLayer textLayer, eTextAnimations eTextAnimations) {
            super(textLayer);
            animation = eTextAnimations;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            final LayerBuilder w3 = createTextAnimation(animation);
            bindItem(textLayer, w3);
            textLayout.setAnimationSelect(animation, true);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            textLayer.setAnimationName(animation.toString());
            textLayout.setAnimationSelect(animation, false);
        }
    }

    /**
     * Mirror of the apply action: perform sets the name and deselects, undo rebuilds the animation
     * and selects it.
     */
    public class TextAnimationRevertAction extends TextViewItem.OwnerAction {

        public eTextAnimations animation;

        public TextAnimationRevertAction(TextLayer textLayer, eTextAnimations eTextAnimations) {
            super(textLayer);
            animation = eTextAnimations;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            textLayer.setAnimationName(animation.toString());
            textLayout.setAnimationSelect(animation, false);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            final LayerBuilder w3 = createTextAnimation(animation);
            bindItem(textLayer, w3);
            textLayout.setAnimationSelect(animation, true);
        }
    }

    /**
     * Swaps the layer's texture between the new and previous values and selects the matching name
     * in the panel in both directions.
     */
    public class TextureSelectAction extends TextViewItem.OwnerAction {
        public TextureAnimation previousTexture;
        public TextureAnimation newTexture;
        public String newName;
        public String previousName;

        public TextureSelectAction(TextLayer textLayer, TextureAnimation textureAnimation, String s, TextureAnimation textureAnimation2, String s2) {
            super(textLayer);
            previousTexture = textureAnimation2;
            newTexture = textureAnimation;
            newName = s;
            previousName = s2;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            setLayerContent(newTexture, textLayer);
            textLayout.setTextureSelect(newName, true);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            setLayerContent(previousTexture, textLayer);
            textLayout.setTextureSelect(previousName, true);
        }
    }

}
