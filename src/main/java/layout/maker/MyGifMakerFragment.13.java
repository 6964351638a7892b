package layout.maker;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameLineView;
import com.quadetra.view.FrameRangeSeekBarView;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.WeakHashMap;

import analytics.ActionRecord;

import lifecycle.BannerAdHelper;

import app.editor.EditorMenuAdapter;

import app.editor.ThumbnailAdapter;

import app.feature.FeatureCheck;

import app.frame.FrameBackground;

import app.gif.frame.BaseFramesCollection;

import app.lorrelin.AnalyticsTracker2;

import app.maker.SelectionState;

import app.maker.tab.MeTabFragment;

import app.seek.SeekThumb;

import app.text.TextLayer;

import model.ClickListener;

import model.CollectionElement;

import model.EditHost;

import app.ui.ViewStack;

import frame.range.FrameSelectRange;

import layout.common.EditorMenuButton;

import ui.binding.MyEmojiEditorBinding;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public androidx.appcompat.app.AlertDialog dialog;
    public BannerAdHelper bannerAd;
    public MyEraserView eraserView;
    public int pageCount;
    public MyEmojiItem emojiItem;
    public ImageButton backButton;
    public MyEmojiEditorBinding binding;
    public FrameLayout editorContainer;
    public FrameLayout toolPanel;
    public LinearLayout bottomBar;
    public TextView frameCountText;
    public LinearLayout bottomBar2;
    public RecyclerView frameRecycler;
    public androidx.recyclerview.widget.ItemTouchHelper listHelper;
    public ThumbnailAdapter adapter;
    public LinearLayoutManager layoutManager;
    public FrameRangeSeekBarView frameRangeBar;
    public FrameLineView frameLineView;
    public Button cancelButton;
    public Button actionButton;
    public TextView titleText;
    public ToggleButton loopToggle;
    public TextView frameCountHint;
    public TextView infoText;
    public FrameLayout backContainer;
    public String currentText;
    public TextView frameCountHint2;
    public boolean isEditing;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public AdvancedEditBar presenter;
    public CollectionElement currentItem;
    public GifFramePanel presenter2;
    public MyEditorView editorView;
    public FrameLayout bottomPanel;
    public MySize canvasSize;
    public ImageView previewImage2;
    public RelativeLayout colorPanel;
    public FrameSelectRange selectedRange;
    public EditorMenuAdapter downloadTask;
    public Snapshot snapshot;
    public Snapshot previousSnapshot;
    public LinearLayout actionContainer;
    public Snapshot pendingSnapshot;
    public MyStickerRecyclerView stickerRecycler;
    public Snapshot savedSnapshot;
    public int currentProgress;
    public FrameSelectRange currentSegment;
    public FrameBackground brushState;
    public Integer colorIndex;
    public FrameSelectRange focusedRange;
    public ViewStack panelManager;
    public ShowEraserSizeView eraserSizeView;
    public GifFramePanel.Callback framePanelCallback;
    public boolean hasChanges;
    public boolean hasChanges2;
    public Snapshot baseSnapshot;
    public Snapshot extraSnapshot;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean hasChanges3;
    public final List<SelectionState> tabs;
    public final Runnable refreshTask;
    public FontNameAndPath selectedFont;
    public int playSpeed;
    public final WeakHashMap<UserAction, ActionRecord> actionRecords;
    public String lastPath;
    public boolean isMuted;
    public boolean isSaving;
    public TimerTask playTimer;
    public ColorPickerView.ColorChangeListener colorListener;
    public MyEraserView.DrawStatus drawStatus;
    public int eraserTouchCount;
    public int exchangeSlot;
    public Map<Integer, FrameSelectRange> frameMap;
    public boolean isFirstShow;
    public int currentFrameIndex;
    public ColorPickerView.ColorChangeListener colorListener2;
    public ClickListener touchHandler;

    public void setupViews(final Runnable onReady) {
        bottomPanel = binding.emojiFragmentContainer;
        bottomPanel.setClickable(false);
        colorPanel = binding.activityContent;
        cancelButton = binding.undo;
        actionButton = binding.redo;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoAction();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUndoManager manager = getUndoManager();
                if (manager != null) {
                    manager.redo();
                    refreshUndoState();
                }
            }
        });
        loopToggle = binding.selectMode;
        loopToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTimelineMode();
                // Undo steps for the loop toggle are recorded only while no frame seeker is
                // present.
                if(MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this)==null)
                {
                    // isSaving keeps the replayed toggle from being recorded as a new undo step
                    if(!isSaving)
                    {
                        // Both perform and undo flip the toggle, since toggling twice returns to
                        // the prior state; redo and undo therefore look identical.
                        pushAction(new UserAction() {
                            @Override
                            public void perform() {
                                // The flag is raised around the programmatic setChecked so the
                                // listener it fires does not push another undo entry.
                                isSaving = true;
                                loopToggle.setChecked(!loopToggle.isChecked());
                                updateTimelineMode();
                                isSaving = false;
                            }

                            @Override
                            public void undo() {
                                isSaving = true;
                                loopToggle.setChecked(!loopToggle.isChecked());
                                updateTimelineMode();
                                isSaving = false;
                            }
                        });
                    }
                }
            }
        });
        backButton = binding.btnCancel;
        backButton.bringToFront();
        editorContainer = binding.btnOk;
        editorContainer.bringToFront();
        backContainer = binding.previewAction;
        backContainer.setSelected(true);
        toolPanel = binding.previewBar;
        bottomBar = binding.frameMode;
        bottomBar2 = binding.segmentMode;
        initControls();

        frameLineView = binding.frameLineView;
        // The frame line is inset by the first thumb's width on both sides so its ends line up
        // with the thumb centers' travel; this needs frameRangeBar, which initControls is expected
        // to set up before this line.
        int offset = ((SeekThumb) frameRangeBar.getThumbs().get(0)).getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameLineView.getLayoutParams();
        lp.setMargins(offset, 0, offset, 0);
        frameLineView.setLayoutParams(lp);

        titleText = binding.frameName;
        frameCountHint = binding.framePosition;

        titleText.setVisibility(View.GONE);
        frameCountHint.setVisibility(View.GONE);

        infoText = binding.frameCount;
        frameRecycler = binding.bgFrameListView;
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setItemAnimator(null);
        frameRecycler.setHasFixedSize(true);
        previewImage2 = binding.transparentLayer;

        editorView = binding.createImage;
        // onReady is posted to the editor view so it runs after the view has been attached and
        // laid out.
        editorView.post(new Runnable() {
            @Override
            public void run() {
                onReady.run();
            }
        });

        editorView.defaultLayer = touchHandler;
        setFrameGenerateHandler();
        actionContainer = binding.assistView;
        panelManager = new ViewStack(binding.editBottomView);
        panelManager.getListeners().addListener(new ViewStack.ViewStackListener() {
            @Override
            public void onViewShow(ViewStack.ViewPage page) {
            }

            @Override
            public void onViewPop(ViewStack.ViewPage page) {
            }

            @Override
            public void onStackEmpty() {
                if(MyGifMakerFragment.isEditPanelActive(MyGifMakerFragment.this))
                {
                    // The stack size is checked again because onStackEmpty may arrive after a new
                    // page was pushed.
                    if(panelManager.size() == 0)
                    {
                        // The wipe decision must be taken before closeEditPanels and
                        // setPickModeDefault(false), since those clear the pick mode and state it
                        // reads.
                        boolean needWipeState = MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this).isPickingFrame()
                                || MyGifMakerFragment.getUndoSnapshot(MyGifMakerFragment.this) != null;
                        MyGifMakerFragment.closeEditPanels(MyGifMakerFragment.this);
                        MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this).setPickModeDefault(false);
                        if (needWipeState){
                            MyGifMakerFragment.restoreEditState(MyGifMakerFragment.this);
                        }
                    }
                }
            }

            @Override
            public void onViewHide(ViewStack.ViewPage page) {
            }
        });

        RecyclerView recycler = binding.editorMenuList;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setHasFixedSize(false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu column width is the screen width divided by the tool count capped at 5, so at
        // most five items fit across; with 3 tools on a 1080 px screen each gets 360 px, with 8
        // tools each gets 216 px and the rest scroll. An empty tool list would divide by zero.
        downloadTask = new EditorMenuAdapter(getContext(), dm.widthPixels / (buildToolItems(false, 0).size() < 5 ? buildToolItems(false, 0).size() : 5));
        recycler.setAdapter(downloadTask);

        setLoopPlay(false, 0);
        downloadTask.setOnMenuClickListener(new EditorMenuAdapter.OnMenuClickListener() {
            @Override
            public void onItemClick(EditorMenuButton v, boolean isBlck) {
                // Any open tool panel is closed before another tool is chosen, so only one panel
                // page is shown at a time.
                if (panelManager.size() > 0) {
                    panelManager.pop();
                }
                if(isBlck == false){
                    if(v.index == R.drawable.text_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "text_panel");
                        }
                        // In layer group mode the frame range is re-enabled; otherwise the edited
                        // item is moved to the start frame of the current range.
                        if (isMuted) {
                            setFrameRangeEnabled(true);
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().setCurrentFrame(currentFrame);
                        }
                        resetEraserSucker();
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        List<FrameSelectRange> ranges = getProject().findItemsByName("TextView");
                        showItems("TextView", ranges);
                        AnalyticsTracker2.shared.track("文字","制作");
                        actionContainer.setVisibility(View.VISIBLE);
                        showTextEditor();
                        bindEraserColorListener();
                    }else if(v.index == R.drawable.sticker_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "add_sticker");
                        }
                        if (isMuted) {
                            // Re-enabling the range is skipped when the sticker tool was already
                            // the last path, so reopening it keeps the range as it is.
                            if (!lastPath.equals("StickerView")) {
                                setFrameRangeEnabled(true);
                            }
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().setCurrentFrame(currentFrame);
                        }
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        List<FrameSelectRange> ranges = getProject().findItemsByName("StickerView");
                        showItems("StickerView", ranges);
                        AnalyticsTracker2.shared.track("贴纸","制作");

                        if (FeatureCheck.isEnabled())
                        {
                            showStickerPanel();
                        }
                        else
                        {
                            resetPreview();
                            actionContainer.setVisibility(View.VISIBLE);
                        }
                    }else if(v.index == R.drawable.eraser_bt_normal){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "eraser");
                        }
                        AnalyticsTracker2.shared.track("橡皮擦","制作");
                        if (isMuted) {
                            if (!lastPath.equals("Erase")) {
                                setFrameRangeEnabled(true);
                            }
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().setCurrentFrame(currentFrame);
                        }
                        // Item lookup, eraser visibility and first-item selection happen only when
                        // switching into the eraser, so tapping it again while already erasing
                        // keeps the current selection.
                        if (!lastPath.equals("Erase")) {
                            List<FrameSelectRange> ranges = getProject().findItemsByName("Erase");
                            showItems("Erase", ranges);
                            ((BaseFramesCollection)getProject()).setEraserVisible(true);
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                            onEditItemChanged(null, true);
                            if (ranges.size() > 0) {
                                getProject().selectItem(ranges.get(0));
                            }
                            onEraseStarted();
                        }
                        // onEraseStarted runs a second time when the eraser was not already the
                        // last path; callers relying on it running once per click must account for
                        // this.
                        onEraseStarted();
                    }else if(v.index == R.drawable.segment_edit_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "segment_edit");
                        }
                        resetEraserSucker();
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        if (currentText == null) {
                            // Erase is never carried over as the segment target; the segment
                            // editor starts from an empty name and the frame range is re-enabled
                            // instead.
                            if (lastPath.equals("Erase")) {
                                currentText = "";
                                setFrameRangeEnabled(true);
                            } else {
                                currentText = lastPath;
                            }
                        } else if (currentText != lastPath) {
                            setFrameRangeEnabled(true);
                        }
                        List<FrameSelectRange> ranges = getProject().findItemsByName(currentText);
                        showItems(currentText, ranges);
                        showPlayPanel();
                        refreshFrameCount2();
                        actionContainer.setVisibility(View.VISIBLE);
                        AnalyticsTracker2.shared.track("片段编辑","制作");
                        showPlayPanel();
                    }else if(v.index == R.drawable.outset_image){
                        clearSelection();
                    }
                }
            }
        });

        for (View button : getToolbarViews()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
        }
        actionContainer.removeAllViews();
        adapter = new ThumbnailAdapter(getContext(), (LinearLayoutManager) frameRecycler.getLayoutManager(), true);
        frameRecycler.setAdapter(adapter);
        eraserSizeView = binding.eraserSizeView;
    }

    public void resetEraserSucker() {
        if(eraserView != null) {
            eraserView.setSucker(false);
            // The content view is shown again if the eraser's sucker mode had hidden it.
            if(((BaseFramesCollection) getProject()).getContentView().getVisibility() == View.GONE) {
                ((BaseFramesCollection) getProject()).getContentView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Segment, brush and color selection are cleared together so none of them outlives the others.
     */
    public final void resetSegmentState() {
        currentSegment = null;
        brushState = null;
        colorIndex = null;
    }

    public final void initAdvancedEditBar() {
        presenter = new AdvancedEditBar(requireContext(), new AdvancedEditBar.AdvancedEditListener() {
            @Override
            public void onDialogShown(androidx.appcompat.app.AlertDialog dialog) {
                MyGifMakerFragment.setDialog(MyGifMakerFragment.this, dialog);
                MyGifMakerFragment.handleDialogShown(MyGifMakerFragment.this);
            }

            @Override
            public void onAction(String action) {
                MyGifMakerFragment.handleBarAction(MyGifMakerFragment.this, action);
            }

            @Override
            public void onRangeSelected(int startIndex, int endIndex, boolean isVisibleRange) {
                MyGifMakerFragment.handleRangeSelected(MyGifMakerFragment.this, startIndex, endIndex, isVisibleRange);
            }
        });

        presenter.setVisibility(View.GONE);
        binding.activityContent.addView(presenter, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding.bottomSelectLy.addView(presenter.getStickerScroll(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The preview bar is placed below the advanced edit bar, which therefore must already be
        // added to the same RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.previewBar.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, presenter.getId());
        binding.previewBar.setLayoutParams(params);

        binding.frameText.setVisibility(View.GONE);
        binding.addNewRange.setVisibility(View.GONE);
    }

    public  void bindEraserColorListener(){
        if(eraserView != null){
            eraserView.setOnColorChangedListenner(colorListener);
        }
    }

    @Override
    public void clearBitmap() {
        // Only an existing scratch bitmap is cleared; its pixels become fully transparent and the
        // stored snapshot is reset to null.
        Bitmap bitmap = ensureScratchBitmap();
        if(bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            updateBitmapSnapshot(null);
        }
    }

    public void rebuildExchangeMap() {
        // The map is rebuilt from scratch each time; with layer group mode off or no exchange
        // items it stays empty and exchangeSlot stays -1.
        frameMap.clear();
        exchangeSlot = -1;
        if (isMuted) {
            List<FrameSelectRange> ranges = getProject().findItemsByName("Exchange");
            if (ranges.size() > 0) {
                // exchange items are keyed from 1
                for (int i = 0; i < ranges.size(); i++) {
                    frameMap.put(i + 1, ranges.get(i));
                    // exchangeSlot becomes 1 whenever at least one exchange item exists, pointing
                    // at the first entry.
                    exchangeSlot = 1;
                }
            }
        }
        refreshSegmentSelection();
    }

    public boolean isLayerGroupMode() {
        return isMuted;
    }

    /**
     * The undo and redo buttons reflect the current layer's manager, so this must run after any
     * undo, redo or layer switch.
     */
    public void refreshUndoState() {
        hideTools();
        MyUndoManager manager = editorView.getCurrentUndoManager();
        cancelButton.setEnabled(manager.canUndo());
        actionButton.setEnabled(manager.canRedo());
        updateLoopLabel();
        if (presenter2 != null) {
            presenter2.reloadFrames(presenter2.getFocusIndex());
            // Animation state is refreshed only while hasChanges3 is false.
            if (!hasChanges3) {
                setGifAnimationState(editorView, false,presenter2.getFocusIndex());
            }
        }
        refreshEditor();
    }

    @Override
    public FrameLayout getEditContainer() {
        return editorView.frameLayout;
    }

    /**
     * Calling this with no frame panel does nothing. The order matters: edit state and layout
     * listeners are cleared and the overlay detached before the panel is released, and the field
     * is nulled last so later calls return early.
     */
    public final void releaseFramePanel(){
        if(presenter2 == null) return;
        resetEditState();
        removeLayoutListeners();
        controller.setOverlayView(null);
        presenter2.release();

        presenter2 = null;
        refreshEditor();
    }

    public final boolean isPanelEditorOpen(){
        if(controller == null) return false;
        return controller.isEditorOpen();
    }
}
