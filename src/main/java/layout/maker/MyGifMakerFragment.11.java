package layout.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;

import lifecycle.BannerAdHelper;
import app.maker.tab.MeTabFragment;
import app.gif.frame.BaseFramesCollection;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.elrirel.OnRcvScrollListener;
import com.elrirel.R;
import com.elrirel.data.MyStickerItem;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;
import ui.binding.MyEmojiEditorBinding;
import app.dialog.LoadingDialog;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import feature.FeatureCheck;
import frame.range.FrameSelectRange;
import group.FrameGroupPanel;
import app.maker.SelectionState;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import layers.TextLayer;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;
import app.editor.EditorMenuAdapter;
import app.ui.ViewStack;
import rangemodel.RangeItem;
import seekbar.RangeListener;
import app.segment.SegmentAdapter;
import app.lorrelin.MySetting;
import app.sticker.StickerCategoryAdapter;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public boolean dirty;
    public BannerAdHelper bannerAd;
    public SegmentAdapter editListener;
    public MyEmojiEditorBinding binding;
    public FrameLayout editorContainer;
    public FrameLayout normalPlayOption;
    public FrameLayout reversePlayOption;
    public TextView frameCountText;
    public SeekBar speedSeekBar;
    public TextView playValueText;
    public androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    public TextView playLabelText;
    public Button saveButton;
    public int pageCount;
    public FrameRangeSeekBarView frameRangeBar;
    public TextView loopCountText;
    public boolean hasChanges;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public AdvancedEditBar advancedEditBar;
    public CollectionElement currentItem;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public StickerCategoryAdapter bitmapLoader;
    public StickerCategoryAdapter.Listener categoryListener;
    public List<MyStickerItem> stickerItems;
    public FrameSelectRange selectedRange;
    public EditorMenuAdapter downloadTask;
    public LoadingDialog progressDialog;
    public FrameSelection cropCallback;
    public FrameSelection undoSnapshot;
    public StickerAdapter stickerAdapter;
    public MyEditTextLayout textLayout;
    public MyStickerRecyclerView stickerRecycler;
    public FrameSelection backgroundTask;
    public FrameSelectRange previousRange;
    public FrameGroupPanel frameGroupPanel;
    public Integer colorIndex;
    public MyEditOutSetLayout outSetLayout;
    public ViewStack panelManager;
    public String cameraFilePath;
    public GifFramePanel.Listener framePanelListener;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean hasChanges3;
    public final List<SelectionState> frameGroups;
    public int currentTab;
    public boolean isPlaying;
    public int endFrame;
    public int startFrame;
    public String lastPath;
    public int[] barColors;
    public boolean isMuted;
    public MyEraserView.DrawStatus drawStatus;
    public int playSettingMode;
    public int exchangeSlot;
    public Map<Integer, FrameSelectRange> frameMap;
    public boolean settingChanged;
    public List<String> categoryNames;
    public String currentFont;
    public int failedCount;
    public int selectedCategory;
    public int stickerPage;
    public ColorPickerView.ColorChangeListener colorListener;

    /**
     * Any dialog still open from an earlier export is dismissed first, so only one progress dialog
     * is ever shown.
     */
    public void startExport(FrameCollection collection) {
        // Touches on the editor are blocked while the export runs; cancelling the dialog turns
        // them back on.
        editorContainer.setClickable(false);
        if (progressDialog != null) {
            Log.d("EmojiActivity", "progressDialogFragment.show");
            progressDialog.dismiss();
            progressDialog = null;
        }
        (progressDialog = LoadingDialog.create(requireActivity())).show();
        progressDialog.setMax(100);
        progressDialog.setMessage((String) getResources().getText(R.string.makegif));
        // Only back or cancel can close the dialog, since that is the only path that unblocks the
        // editor.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyGifMakerFragment.getRootFrame(MyGifMakerFragment.this).setClickable(true);
            }
        });
        exportGif(collection);
    }

    public void initGdx() {
        configureGdx(getActivity());
    }

    public void selectEditorItem(FrameSelectRange item) {
        FrameRangeSeekBarView view = frameRangeBar;
        if (view != null) {
            view.setShowThumb(true);
        }
        // Does nothing when the range is already the current frame, so re-selecting it keeps the
        // text layer selected.
        if (item != null && item != getCurrentFrame()) {
            editorView.getCurrentItem().selectFrame(item);
            if (currentLayer != null) {
                currentLayer = null;
            }
        }
    }

    /**
     * Asks for 8 bits per RGBA channel and 2x multisampling; the configuration is built here but
     * is not passed anywhere.
     */
    public void configureGdx(Activity activity) {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.a = 8;
        config.b = 8;
        config.g = 8;
        config.r = 8;
        config.numSamples = 2;
    }

    // Marks the normal or reverse play option to match the selected range.
    public void refreshPlayOptions() {
        FrameSelectRange range = editorView.getCurrentItem().getSelectedRange();
        if (frameGroupPanel != null) {
            normalPlayOption.setSelected(!range.isReverse());
            reversePlayOption.setSelected(range.isReverse());
            refreshPlaySettings();
        }
    }

    public void installGenerateFrameHandler() {
        editorView.setGenerateFrameHandler(new MyGifMaker.GenerateFrameHandler() {});
    }

    /**
     * Keeps currentItem and currentLayer in step with the editor selection. It has two paths: one
     * while the editor is active and one for the normal tool panels.
     */
    @Override
    public void onEditItemChanged(CollectionElement item, boolean selected) {
        boolean editorActive = isEditorActive();
        TextLayer noLayer = null;
        if (editorActive) {
            CollectionElement previous = currentItem;
            if (selected && item != null) {
                // Only one element is selected at a time, so the previous one is cleared before
                // the new one takes over.
                if (previous != null && previous != item) {
                    previous.setSelected(false);
                }
                // Selecting a layer on another frame switches the project to that frame so the
                // layer can be seen.
                if (item != getProject() && item.getOwner() != null && item.getOwner() != getCurrentFrame()) {
                    getProject().selectFrame(item.getOwner());
                }
                currentItem = item;
                currentLayer = item instanceof TextLayer ? (TextLayer) item : noLayer;
            } else if (item == null || previous == item) {
                currentItem = getProject();
                currentLayer = null;
                if (item == null && previous != null && previous != getProject()) {
                    previous.setSelected(false);
                }
            }
            // The panel stack is popped and pick mode reset only when the selection really changes
            // or is cleared.
            if (item != previous || !selected) {
                panelManager.pop();
                controller.setPickModeDefault(false);
            }
            editorView.setMoveLockVisible(false);
            updateSimpleToolbar();
            if (selected && item != null && item != getProject()) {
                MyGifMakerFragment self = this;
                // Posted so it runs after layout. It first checks that the fragment is still
                // added, the editor is still active, nothing else is pending and the same layer is
                // still selected, because the selection may change before the post runs.
                binding.getRoot().post(() -> {
                    if (self.isAdded() && self.isEditorActive() && !self.hasChanges3
                            && self.getSelectedLayer() == item) {
                        self.setGifAnimationState(item.getView(), false, 0);
                    }
                });
                return;
            }
        } else {
            CollectionElement previous = currentItem;
            if (previous != null && item != previous && selected) {
                previous.setSelected(false);
            }
            // A null item means nothing is selected; when muted, the frame range bar is turned off
            // and the current frame becomes the source again.
            if (item == null) {
                if (isMuted) {
                    setFrameRangeEnabled(false);
                    bindFrameSource(editorView.getCurrentItem(), false);
                    currentItem = editorView.getCurrentItem();
                }
                editorView.setMoveLockVisible(false);
                return;
            }
            if (selected) {
                if (item instanceof TextLayer) {
                    FrameRangeSeekBarView view = frameRangeBar;
                    if (view != null) {
                        view.setShowThumb(true);
                    }
                    currentLayer = (TextLayer) item;
                    MyEditTextLayout layout = textLayout;
                    if (layout != null) {
                        layout.refreshFromCurrentText();
                    }
                    bindTextLayer(currentLayer);
                    lastPath = "TextView";
                    List<FrameSelectRange> timestamps = getProject().findFramesByName(lastPath);
                    showItems(lastPath, timestamps);
                    // Index 0 of the tool menu is the text tool and index 1 is the sticker tool,
                    // matching lastPath.
                    downloadTask.setSelectedIndex(0);
                    showTextEditor();
                    // Layers of type 1 keep the current frame unless group mode is on; other
                    // layers bring their owner frame forward, or highlight it when it is already
                    // shown.
                    if (item.getLayerType() != 1 || isLayerGroupMode()) {
                        if (item.getOwner() != getCurrentFrame()) {
                            getProject().selectFrame(item.getOwner());
                        } else {
                            highlightLayer(item.getOwner());
                        }
                    }
                } else if (item == editorView.getCurrentItem()) {
                    if (isLayerGroupMode()) {
                        setFrameRangeEnabled(false);
                    }
                    editorView.setMoveLockVisible(true);
                } else {
                    FrameRangeSeekBarView view = frameRangeBar;
                    if (view != null) {
                        view.setShowThumb(true);
                    }
                    if (getProject() != item) {
                        ((BaseFramesCollection) getProject()).setEraserVisible(false);
                        editorView.setEraserAction(false);
                        lastPath = "StickerView";
                        List<FrameSelectRange> timestamps = getProject().findFramesByName(lastPath);
                        showItems(lastPath, timestamps);
                        downloadTask.setSelectedIndex(1);
                        if (!FeatureCheck.isEnabled()) {
                            showStickerPanel();
                        }
                        if (item.getLayerType() != 1 || isLayerGroupMode()) {
                            if (item.getOwner() != getCurrentFrame()) {
                                getProject().selectFrame(item.getOwner());
                            } else {
                                highlightLayer(item.getOwner());
                            }
                        }
                    } else {
                        showItems(lastPath, ListUtils.emptyList());
                    }
                }
                // Any selection also moves the segment list to the item's owner frame.
                currentItem = item;
                SegmentAdapter adapter = editListener;
                if (adapter != null) {
                    adapter.selectSegment(item.getOwner());
                    return;
                }
            } else {
                // Deselecting a non-text item resets to the project; deselecting text only clears
                // currentLayer when it is that layer.
                if (!(item instanceof TextLayer)) {
                    currentItem = getProject();
                    editorView.setMoveLockVisible(false);
                    return;
                }
                if (item == currentLayer) {
                    currentLayer = null;
                }
            }
        }
    }

    public void initBannerAd(Dialog dialog) {
        FrameLayout bannerContainer = (FrameLayout) dialog.findViewById(R.id.bannerContainer);
        (bannerAd = new BannerAdHelper()).attachAdView(getActivity(), bannerContainer);
    }

    public void setLoopPlay(boolean isLoop, int pageCount) {
        // Does nothing when the state is unchanged, so the menu is not rebuilt every time.
        if (isPlaying == isLoop) {
            return;
        }
        isPlaying = isLoop;
        List<EditorMenuAdapter.MenuItem> items = buildToolItems(isLoop, pageCount);
        downloadTask.setItems(items);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.Emoji_Editor_fragment_container;
    }

    /**
     * The eraser and playback are stopped before undo so the frames being restored are not drawn
     * or changed while they are swapped.
     */
    public final void resetEditor() {
        ((BaseFramesCollection) getProject()).setEraserVisible(false);
        pausePlayback();
        FrameCollection oldFrames = editorView.undo();
        currentLayer = null;
        bindFrameSource(getProject(), false);
        // A history of size 1 means only the start state is left, so the editor container is shown
        // again.
        if (editorView.getHistorySize() == 1) {
            editorContainer.setVisibility(View.VISIBLE);
        }
        onUndoChanged();
        SegmentAdapter adapter = editListener;
        if (adapter != null) {
            adapter.setHost(getProject());
        }
        // The undo listener is set again after undo because the undo manager may belong to the
        // restored project.
        getUndoManager().setUndoManageChanged(this::onUndoChanged);
        refreshToolbar();
        // Called last so the frames replaced by undo are handed over only after the view is bound
        // to the restored project.
        finishPendingTransform(oldFrames);
    }

    public void initFrameRangeBar() {
        // The three range colours are partly transparent (alpha 120 of 255) red, green and blue.
        barColors[0] = Color.argb(120, 255, 0, 0);
        barColors[1] = Color.argb(120, 0, 255, 0);
        barColors[2] = Color.argb(120, 0, 0, 255);
        (saveButton = binding.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the frame on thumb 0 at the middle of the bar.
                MyGifMakerFragment.this.selectFrameAt(0, 50.0F);
            }
        });
        (frameRangeBar = binding.frameRangeBar).setmFrameRangeListener(new FrameRangeSeekBarView.FrameRangeListener() {
            @Override
            public void onProgressChanged(double progress) {
                MyGifMakerFragment.this.selectFrameAt(1, (float) progress);
            }

            @Override
            public void onItemClick(RangeItem item) {
                Integer firstSlot = 1;
                FrameSelectRange range = (FrameSelectRange) item.getData();
                MyGifMakerFragment.this.getProject().selectFrame(range);
                // In exchange mode the clicked range fills the slot chosen by exchangeSlot; any
                // slot other than 1 or 2 falls back to slot 1.
                if (MyGifMakerFragment.this.lastPath.equals("Exchange")) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    int slot = fragment.exchangeSlot;
                    if (slot == 1) {
                        fragment.frameMap.put(firstSlot, range);
                        MyGifMakerFragment.this.refreshSegmentSelection();
                        return;
                    }
                    if (slot == 2) {
                        fragment.frameMap.put(2, range);
                        MyGifMakerFragment.this.refreshSegmentSelection();
                        return;
                    }
                    fragment.frameMap.put(firstSlot, range);
                    MyGifMakerFragment.this.refreshSegmentSelection();
                }
            }
        });
        frameRangeBar.addRangeListener(new RangeListener() {
            public int startBefore;
            public int endBefore;
            public CollectionElement selectedItem;

            @Override
            public void onRangeUpdate(FrameRangeSeekBarView view, int thumb, double value) {}

            @Override
            public void onSeekStart(FrameRangeSeekBarView view, int thumb, double value) {
                AppLog.d("EmojiActivity", "onSeekStart");
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                selectedItem = fragment.currentItem;
                MyGifMakerFragment.getEditorView(fragment).pausePreview();
                // The thumb positions are 1-based, so 1 is subtracted to get frame indices; these
                // are kept so onSeekEnd can tell whether the range really moved.
                startBefore = MyGifMakerFragment.getTrimStart(MyGifMakerFragment.this) - 1;
                endBefore = MyGifMakerFragment.getTrimEnd(MyGifMakerFragment.this) - 1;
                MyGifMakerFragment.this.pausePlayback();
            }

            @Override
            public void onSeek(FrameRangeSeekBarView view, int thumb, double value) {
                // Errors while dragging are logged and swallowed so one bad frame does not end the
                // drag.
                try {
                    AppLog.d("EmojiActivity", "onSeek");
                    MyGifMakerFragment.applyAnimation(MyGifMakerFragment.this, thumb, (float) value);
                    int frameIndex;
                    if (thumb == 0) {
                        frameIndex = MyGifMakerFragment.getTrimStart(MyGifMakerFragment.this);
                    } else {
                        frameIndex = MyGifMakerFragment.getTrimEnd(MyGifMakerFragment.this);
                    }
                    // Turns the 1-based thumb position into a 0-based frame index, e.g. trim start
                    // 3 shows frame 2.
                    frameIndex--;
                    Frame frame = MyGifMakerFragment.this.getProject().getFrame(frameIndex);
                    if (frame != null) {
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).showFrame(frame);
                    }
                } catch (Exception e) {
                    AppLog.e("EmojiActivity", e);
                }
            }

            @Override
            public void onSeekEnd(FrameRangeSeekBarView view, int thumb, double value) {
                MyGifMakerFragment.this.getProject()
                        .setFrameRange(MyGifMakerFragment.getTrimStart(MyGifMakerFragment.this) - 1,
                        MyGifMakerFragment.getTrimEnd(MyGifMakerFragment.this) - 1);
                MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).resumePreview();
                // A seek that ends where it began adds no undo entry, so the history holds only
                // real range changes.
                if (endBefore == MyGifMakerFragment.getTrimEnd(MyGifMakerFragment.this) - 1
                        && startBefore == MyGifMakerFragment.getTrimStart(MyGifMakerFragment.this) - 1) {
                    return;
                }
                // Records the range from before the seek, so undo can restore it.
                MyGifMakerFragment.this.getUndoManager().add(new FrameRangeAction(startBefore, endBefore));
            }
        });
    }

    public void addScrollListener(OnRcvScrollListener.OnLoadMoreListener listener) {
        OnRcvScrollListener onScrollListener = new OnRcvScrollListener();
        onScrollListener.setOnLoadMoreListener(listener);
        stickerRecycler.addOnScrollListener(onScrollListener);
    }

    /**
     * Does nothing when the new set equals the current one, so no empty undo step is added. The
     * action keeps both sets, so undo restores the exact set from before.
     */
    public final void changeFrameGroup(final SelectionState group, List<Frame> frames) {
        final Set<Frame> current = group.getSelection();
        final Set<Frame> target = new HashSet<>(frames);
        if (current.equals(target)) {
            return;
        }
        UserAction action = new UserAction() {
            @Override
            public void perform() {
                applySelection(target);
            }

            @Override
            public void undo() {
                applySelection(current);
            }

            public final void applySelection(Set<Frame> selection) {
                group.setSelection(selection);
                onFrameGroupChanged(MyGifMakerFragment.this);
            }
        };
        // The action is run before it is pushed, so the history only holds changes that have
        // already been applied.
        action.perform();
        pushAction(action);
        logModeEvent("frame_group_change");
    }

    // Fills the sticker category tabs, then refreshes them from the data layer.
    public final void loadCategories() {
        // This build gets only the local tab and never asks the data layer for categories.
        if (MySetting.isGplayBuild()) {
            categoryNames.clear();
            categoryNames.add("本地");
            return;
        }
        // On the first fill the cached categories are used at once; later calls only redraw, and
        // the async result below replaces the list when it differs.
        if (categoryNames.size() < 1) {
            categoryNames.add("本地");
            categoryNames.add("最近");
            List<String> cats = EmojiDataLayer.getInstance().getStickerCategories();
            if (cats != null) {
                categoryNames.addAll(cats);
            }
        } else {
            bitmapLoader.notifyDataSetChanged();
        }

        EmojiDataLayer.getInstance().getStickerCategoriesAsync(new EmojiDataLayer.ResultListener<List<String>>() {
            @Override
            public void onFinish(final List<String> dataObject, int requestId) {
                // Any answer, even null, resets the failure count; only onFailed raises it.
                failedCount = 0;

                if (dataObject != null) {
                    // The first entry is the local tab, so the lists match in length when the
                    // server list is one shorter than the names; this ignores the recent tab, so a
                    // list with both local and recent always counts as changed.
                    boolean changed = dataObject.size() != categoryNames.size() - 1;
                    if (!changed) {
                        for (String name : dataObject) {
                            if (categoryNames.indexOf(name) < 0) {
                                changed = true;
                                break;
                            }
                        }
                        // Starts at 1 to skip the local tab; the recent tab at index 1 is checked
                        // too, so it is only kept if the server list also names it.
                        for (int j = 1; j < categoryNames.size(); ++j) {
                            if (dataObject.indexOf(categoryNames.get(j)) < 0) {
                                changed = true;
                                break;
                            }
                        }
                    }
                    // Rebuilds the tabs with local and recent first, followed by the server
                    // categories, and notifies only when something differed, to avoid redrawing
                    // the tabs on every refresh.
                    if (changed) {
                        categoryNames.clear();
                        categoryNames.add("本地");
                        categoryNames.add("最近");
                        categoryNames.addAll(dataObject);
                        bitmapLoader.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus reason, Exception e, int requestId) {
                failedCount++;
            }

            @Override
            public void onProgress(String title, long progress, long max, int requestId) {
            }
        });
    }

    /**
     * Only updates when a segment adapter exists; the count shown is the number of ranges in the
     * current item.
     */
    public void refreshFrameCount() {
        if (editListener != null) {
            List<FrameSelectRange> ranges = editorView.getCurrentItem().getRanges();
            editListener.setFrames(editorView.getCurrentItem());
            frameCountText.setText(Integer.toString(ranges.size()));
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    // Shows the play speed (mode 0) or the play count (mode 1) on the seek bar.
    public void refreshPlaySettings() {
        int value = 0;
        settingChanged = false;
        int mode = playSettingMode;
        String label;
        if (mode != 0) {
            if (mode != 1) {
                label = "";
            } else {
                label = (String) getResources().getText(R.string.playcount);
                value = editorView.getCurrentItem().getPlayCount();
            }
        } else {
            label = (String) getResources().getText(R.string.playspeed);
            value = toZoomStep(editorView.getCurrentItem().getSelectedRange().getSpeed());
        }
        playLabelText.setText(label);
        // The max is set before the progress so the value is clamped against the bar for the
        // current mode, not the previous one.
        if (playSettingMode == 0) {
            speedSeekBar.setMax(38);
        } else {
            speedSeekBar.setMax(10);
        }
        speedSeekBar.setProgress(value);
        if (playSettingMode == 0) {
            playValueText.setText(String.format("%sX", Float.valueOf(editorView.getCurrentItem().getSelectedRange().getSpeed())));
            return;
        }
        // In play count mode a count of 0 is shown as endless looping instead of the number.
        if (value == 0) {
            playValueText.setText(getResources().getText(R.string.loopplay));
            return;
        }
        playValueText.setText(String.format("%d", Integer.valueOf(value)));
    }
}
