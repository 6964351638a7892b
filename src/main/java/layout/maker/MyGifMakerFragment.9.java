package layout.maker;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.animation.TextureAnimation;
import app.maker.tab.MeTabFragment;
import brush.BrushSettingsController;
import app.gif.frame.WorkItemCache;
import callback.ResultCallback;
import com.elrirel.R;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.MySetting;
import app.editor.ThumbnailAdapter;
import java.lang.ref.WeakReference;
import java.util.List;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.search.MyCommonSearchResultFragment;
import loader.LoadTask;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.Frame;
import model.FrameCollection;
import frame.range.FrameSelectRange;
import app.segment.SegmentAdapter;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import app.sticker.StickerCategoryAdapter;
import text.TextLayer;
import app.ui.ViewStack;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public AlertDialog dialog;
    public Object payload;
    public SegmentAdapter segmentAdapter;
    public LoadTask loadTask;
    public ThumbnailAdapter adapter;
    public String currentFont;
    public LinearLayoutManager layoutManager;
    public Button cancelButton;
    public FrameRangeSeekBarView rangeSelectBar;
    public ResultCallback<String> resultCallback;
    public Button saveButton;
    public SegmentItemView secondSegmentView;
    public ToggleButton rangeModeToggle;
    public TextView frameCountHint;
    public SegmentItemView firstSegmentView;
    public ImageView previewImage;
    public boolean hasChanges;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public AdvancedEditBar presenter;
    public CollectionElement currentElement;
    public MyEditorView editorView;
    public StickerCategoryAdapter.OnItemClickListener bitmapLoadCallback;
    public FrameSelection undoSnapshot;
    public FrameSelection snapshotOnStart;
    public ExchangeState fontHandle;
    public ExchangeState addStickerPopup;
    public MySeekBar2 sizeSeekBar;
    public FrameSelectRange frameSegment;
    public MySeekBar2 opacitySeekBar;
    public BrushSettingsController brushController;
    public TextView alphaLabel;
    public RecyclerView toolRecycler;
    public Integer colorIndex;
    public TextView bottomLabel;
    public LayoutInflater inflater;
    public FrameSelectRange currentSegment;
    public ViewStack panelManager;
    public EditPanels.PanelState currentPanelState;
    public EditPanels.PanelState previousPanelState;
    public boolean animationVisible;
    public final List<SelectionState> frameGroups;
    public final LayerToolbarController actionHandler;
    public final Runnable refreshTask;
    public boolean editing;
    public int currentFrameIndex;
    public WeakReference<FrameCollection> activeEntity;
    public ElementListener elementListener;
    public int frameIndex;
    public int frameCount;
    public boolean dragging;
    public String lastPath;
    public int maxRotation;
    public int brushHeight;
    public int pickValue;
    public boolean pendingRefresh;
    public String pendingPath;

    public void showStickerPanel() {
        // The panel view is built on first use only; later calls push the cached ExchangeState
        // again.
        if (addStickerPopup != null) {
            panelManager.push(addStickerPopup);
        } else {

            View view = View.inflate(getActivity(), R.layout.emoji_editor_add_sticker, null);
            addStickerPopup = new ExchangeState(view, new ResultCallback<View>() {
                @Override
                public void onResult(final View view2) {
                    View rlcustomCameraSticker = (RelativeLayout) view2.findViewById(R.id.rlcustom_camera_sticker);
                    View rlcustomGallerySticker = (RelativeLayout) view2.findViewById(R.id.rlcustom_Gallery_sticker);
                    View rlnetPictureSticker = (RelativeLayout) view2.findViewById(R.id.rlNet_Picture_sticker);
                    rlcustomCameraSticker.setOnClickListener(new View.OnClickListener() {
                        //去拍照
                        @Override
                        public void onClick(View v) {
                            // Set before leaving for the camera or gallery, so the result that
                            // comes back is taken as a sticker for this editor.
                            setSaving(MyGifMakerFragment.this, true);

                            AnalyticsTracker2.instance.logEvent("相机", "模板-贴纸");
                            openCamera(MyGifMakerFragment.this);
                        }
                    });

                    rlcustomGallerySticker.setOnClickListener(new View.OnClickListener() {
                        //     去相册
                        @Override
                        public void onClick(View v) {

                            setSaving(MyGifMakerFragment.this, true);
                            AnalyticsTracker2.instance.logEvent("相册", "模板-贴纸");
                            openGallery(MyGifMakerFragment.this);
                        }
                    });

                    rlnetPictureSticker.setOnClickListener(new View.OnClickListener() {
                        //贴纸
                        @Override
                        public void onClick(View v) {
                            // The snapshot is saved before the search fragment opens, so the
                            // editor state can be restored when the user comes back.
                            setSavedSnapshot(MyGifMakerFragment.this, getSnapshot(MyGifMakerFragment.this));
                            MyCommonSearchResultFragment.show("STICKER", MyGifMakerFragment.this.getContext().getString(R.string.sticker), true, MyGifMakerFragment.this.getActivity(), R.id.Emoji_Editor_fragment_container);
                            MyGifMakerFragment.this.setOverlayVisible(true);
                            AnalyticsTracker2.instance.logEvent("网络图片", "制作-贴纸");

                        }
                    });
                    toolRecycler = (RecyclerView) view2.findViewById(R.id.sticker_title);

                    toolRecycler.setHasFixedSize(true);

                    ((LinearLayout) view2.findViewById(R.id.hide_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            panelManager.hideAll();
                        }
                    });

                    final LinearLayout chooseWhere = (LinearLayout) view2.findViewById(R.id.sticker_choose_where);
                    setStickerRecycler(MyGifMakerFragment.this, (MyStickerRecyclerView) view2.findViewById(R.id.sticker_item));
                    initStickerList(MyGifMakerFragment.this);

                    // On Google Play builds the sticker list starts hidden.
                    if (MySetting.isGplayBuild()) {
                        getStickerList(MyGifMakerFragment.this).setVisibility(View.GONE);
                    }
                    inflater = LayoutInflater.from(getContext());
                    bitmapLoadCallback = new StickerCategoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // Position 0 swaps the sticker list for the source chooser; any other
                            // tab shows the list and hides the chooser.
                            if (position == 0) {
                                getStickerList(MyGifMakerFragment.this).setVisibility(View.GONE);
                                chooseWhere.setVisibility(View.VISIBLE);
                                return;
                            }
                            getStickerList(MyGifMakerFragment.this).setVisibility(View.VISIBLE);
                            chooseWhere.setVisibility(View.GONE);
                        }
                    };
                    loadStickerTabs(MyGifMakerFragment.this, inflater);
                }
            });
            panelManager.push(addStickerPopup);
        }
    }

    public final void onImageCropped(Uri uri) {
        addCroppedImage(uri, null);
    }

    public final void selectFrames(int start, int end, boolean asNewRange) {
        // Requests outside 0..frameCount-1 or with end before start are ignored entirely,
        // including the toolbar update.
        if (start >= 0 && end >= start && end < getProject().getFrameCount()) {
            // A single frame picked without asNewRange is logged as a frame select; anything else
            // counts as a range.
            logModeEvent(!asNewRange && start == end ? "frame_select" : "frame_range");
            stopPlayback();
            // Three cases: outside layer group mode a plain pick just selects the frame,
            // asNewRange always adds a new range, and in layer group mode the current range is
            // resized.
            if (!isLayerGroupMode() && !asNewRange) {
                getProject().selectFrame(start);
            } else if (asNewRange) {
                rangeModeToggle.setChecked(false);
                rangeSelectBar.setShowThumb(true);
                rangeSelectBar.setmCurrentRange(null);
                getProject().addRange(lastPath, start, end, false);
            } else {
                FrameSelectRange range = getCurrentFrame();
                // The undo action is only pushed when the bounds really change, so repeating the
                // same selection adds nothing to the undo history.
                if (range.getStartFrame() != start || range.getEndFrame() != end) {
                    // The old bounds are captured before setRange so the action can restore them.
                    FrameRangeAction action = new FrameRangeAction(range.getStartFrame(), range.getEndFrame());
                    rangeSelectBar.setShowThumb(true);
                    getProject().setRange(start, end);
                    pushAction(action);
                    refreshRangeViews();
                }
            }
            updateToolbarState(true);
        }
    }

    public void onSegmentChanged(FrameSelectRange range, boolean force) {
        if (adapter != null) {
            hideTools();
            // Only a range of at most one frame scrolls the thumbnail strip, to its start frame;
            // it is skipped while no adapter exists yet.
            if (range.getFrameCount() <= 1) {
                Frame frame = range.getFrame(range.getStartFrame());
                if (frame != null) {
                    adapter.scrollToPhoto(frame);
                }
            }
        }
    }

    @Override
    public float getScale() {
        return 10.0f;
    }

    public void showTextStripesPanel() {
        // The cached panel is pushed again with the same button update and pick mode as a
        // first-time build.
        if (fontHandle != null) {
            panelManager.push(fontHandle);

            updateEditorButtons();
            // While interaction is blocked, pick mode is turned on with 220 so the panel can still
            // act on layers.
            if (isInteractionBlocked()) {
                controller.setPickMode(true, 220);
            }

            return;
        }
        final View textStripesView = View.inflate(getContext(), R.layout.text_stripes_setting, null);

        fontHandle = new ExchangeState(textStripesView, new ResultCallback<View>() {
            @Override
            public void onResult(View view) {
                view.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ImageView) view.findViewById(R.id.close_bt)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        panelManager.remove(fontHandle);
                    }
                });

                sizeSeekBar = (MySeekBar2) view.findViewById(R.id.rotate_seekbar);

                opacitySeekBar = (MySeekBar2) view.findViewById(R.id.scale_seekBar);
                alphaLabel = (TextView) view.findViewById(R.id.rotate_value);
                bottomLabel = (TextView) view.findViewById(R.id.scale_value);
                // The label starts at 0 degrees, matching a bar centred at 0.5.
                alphaLabel.setText("0" + MyGifMakerFragment.this.getText(R.string.degree).toString());
                ((TextView) view.findViewById(R.id.reset_bt)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sizeSeekBar.setProgress(0.5f, true);
                        opacitySeekBar.setProgress(0.5f, true);
                    }
                });
                sizeSeekBar.setListener(new MySeekBar2.SeekBarListener() {

                    private TextLayer layer;
                    private TextureAnimation animation;

                    //拖动seekbar
                    @Override
                    public void onProgressChanged(float value) {
                        // Maps progress 0..1 onto a signed angle centred on zero: with maxRotation
                        // 360, progress 0.5 gives 0 and progress 0 gives -180, which matches the
                        // reset button putting both bars back to 0.5.
                        int rotation = (int) (value * maxRotation) - 180;

                        alphaLabel.setText(rotation + MyGifMakerFragment.this.getText(R.string.degree).toString());
                        if (animation != null) {
                            animation.setRotation(rotation);
                            // The host view is only invalidated when the source has fewer than two
                            // entries; other layers are left to the normal frame refresh.
                            if (layer instanceof TextViewItem && ((TextViewItem) layer).getSource().size() < 2L) {
                                ((TextViewItem) layer).getHostView().invalidate();
                            }
                        }
                    }

                    //开始拖动seekbar
                    @Override
                    public void onStartTracking() {
                        // The layer and its animation are captured once when a drag starts, so
                        // every progress change in that drag goes to the same layer even if the
                        // selection changes meanwhile; with no selected layer the drag only
                        // updates the label.
                        layer = getSelectedLayer();
                        if (layer != null) {
                            animation = layer.getAnimation();
                        }
                    }

                    //停止拖动sedkbar
                    @Override
                    public void onStopTracking(float value) {

                    }
                });

                opacitySeekBar.setListener(new MySeekBar2.SeekBarListener() {
                    private TextLayer layer;
                    private TextureAnimation animation;

                    //拖动seekbar
                    @Override
                    public void onProgressChanged(float value) {
                        // Scale percent is progress times brushHeight with a floor of 10, so the
                        // layer never shrinks to nothing; with brushHeight 200, progress 0.5 shows
                        // 100% and passes a scale of 1.0.
                        int height = (int) (value * brushHeight);
                        if (height < 10) {
                            height = 10;
                        }

                        bottomLabel.setText(height + "%");
                        if (animation != null) {
                            animation.setScale(height / 100.0f);
                            if (layer instanceof TextViewItem && ((TextViewItem) layer).getSource().size() < 2L) {
                                ((TextViewItem) layer).getHostView().invalidate();
                            }
                        }
                    }

                    //开始拖动seekbar
                    @Override
                    public void onStartTracking() {
                        layer = getSelectedLayer();
                        if (layer != null) {
                            animation = layer.getAnimation();
                        }
                    }

                    //停止拖动sedkbar
                    @Override
                    public void onStopTracking(float value) {

                    }
                });


            }
        });
        panelManager.push(fontHandle);

        updateEditorButtons();
        if (isInteractionBlocked()) {
            controller.setPickMode(true, 220);
        }

    }

    public final void addCroppedImage(Uri uri, FrameSelection selection) {
        if (uri != null) {
            // Without a selection the image is inserted as new media; with one it becomes a
            // sticker on that selection. A null uri means the crop failed and only a toast is
            // shown.
            if (selection == null) {
                insertMedia(uri.getPath());
                return;
            }
            addStickerInternal(uri.getPath(), selection);
            return;
        }
        Toast.makeText(getActivity(), R.string.failedtocrop, Toast.LENGTH_SHORT).show();
    }

    public void setFrameRangeEnabled(boolean enabled) {
        if (getProject() != null) {
            dragging = enabled;
            FrameSelectRange segment = getProject().getCurrentRange();
            if (rangeSelectBar != null) {
                // The range bounds are remembered only while the thumb is showing, before it is
                // hidden, so hiding it twice does not overwrite them with a later range.
                if (rangeSelectBar.isShowThumb()) {
                    frameIndex = segment.getStartFrame();
                    frameCount = segment.getEndFrame();
                }
                rangeSelectBar.setShowThumb(false);
            }

            if (currentLayer != null) {
                currentLayer = null;
            }
            if (segmentAdapter != null) {
                final FrameSelectRange range = editorView.getCurrentItem().getActiveRange();
                segmentAdapter.setSelectedRange(range);
                onSegmentChanged(range, false);
            } else {
                editorView.getCurrentItem().getActiveRange();
            }
            // Nothing is recorded while interaction is blocked or when the project range already
            // equals the editor's current range.
            if (!isInteractionBlocked() && segment.isValid()
                    && !segment.isSameRange(editorView.getCurrentItem().getCurrentRange())) {
                // The action keeps ids rather than objects and looks the collection up again
                // through WorkItemCache each time, so it does nothing if the collection or range
                // is gone by then.
                final String rangeId = segment.getRangeId();
                final String collectionId = getProject().getId();
                pushAction(new UserAction() {
                    private String savedRangeId;

                    @Override
                    public void perform() {
                        FrameCollection stack = WorkItemCache.getInstance().getLayerById(collectionId);
                        if (stack != null) {
                            FrameSelectRange range = stack.findRange(savedRangeId);
                            if (range != null) {
                                stack.setCurrentRange(range);
                            }
                        }
                    }

                    @Override
                    public void undo() {
                        FrameSelectRange currentRange = MyGifMakerFragment.this.getCurrentFrame();
                        FrameCollection stack = WorkItemCache.getInstance().getLayerById(collectionId);
                        if (stack != null) {
                            // Undo returns to the range that was current when the action was
                            // recorded and stores the range it replaces in savedRangeId, which
                            // perform later uses to redo the change.
                            FrameSelectRange range = stack.findRange(rangeId);
                            if (range != null && range != currentRange) {
                                stack.setCurrentRange(range);
                                savedRangeId = currentRange.getRangeId();
                            }
                        }
                    }
                });
            }
        }
    }

    // Restores the animation state of the editor once the dialog is dismissed
    public final void attachDialogDismissListener() {
        if (dialog == null) {
            return;
        }
        // While the animation is meant to be hidden it is stopped before the dialog shows.
        if (!animationVisible) {
            setGifAnimationState(editorView, false, -1);
        }
        dialog.setOnDismissListener(dialogInterface -> {
            // On dismiss the state is put back only if the fragment is still attached and the
            // editor has layers; otherwise the editor views may already be gone.
            if (isAdded() && editorView.getLayerCount() > 0) {
                setGifAnimationState(editorView, animationVisible, -1);
                refreshFrame();
            }
        });
    }

    @Override
    public MyUndoManager getUndoManager() {
        // Undo history belongs to the editor's current item, so switching items also switches this
        // manager.
        return editorView.getCurrentUndoManager();
    }

}
