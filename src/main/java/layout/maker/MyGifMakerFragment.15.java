package layout.maker;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.album.ImagePickerKt;
import actions.CropAction;
import actions.LoopChangeAction;
import callback.ResultCallback;
import com.cropper.CropImage;
import com.elrirel.AppBootstrap;
import com.elrirel.KeyDownListener;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;
import app.frame.FrameCrop;
import app.dialog.LoadingDialog;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import feature.FeatureCheck;
import app.maker.ExchangeState;
import app.gif.frame.FrameGroup;
import app.maker.ItemDetailFragment;
import frame.range.FrameSelectRange;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.FrameCollectionDrawable;
import app.graphics.GradientState;
import app.layer.LayerBuilder;
import app.editor.EditorMenuAdapter;
import app.editor.SegmentActionAdapter;
import app.sticker.StickerCategoryAdapter;
import app.maker.tab.MeTabFragment;
import app.animation.BulletScreenFromLeftAnimation;
import app.animation.CharWaveAnimation;
import app.animation.DropFromSkyAnimation;
import app.animation.JoltAnimation;
import app.animation.LinearColorGradientRotationAnimation;
import app.animation.LinearColorGradientTranslateAnimation;
import app.animation.RotationSingleCharAnimation;
import app.animation.ScaleCharByCharAnimation;
import app.animation.ScaleWholeTextAnimation;
import app.animation.ShowCharLiterallyAnimation;
import app.animation.ShowFromBottomAnimation;
import app.animation.TranslateAnimation2;
import app.ui.ViewStack;
import undo.ActionGroup;

import java.io.File;
import java.util.List;
import java.util.Map;

import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.workitems.eTextAnimations;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public androidx.appcompat.app.AlertDialog dialog;
    public MyEraserView eraserView;
    public int containerId;
    public MyEmojiItem emojiItem;
    public LinearLayout editToolsContainer;
    public KeyDownListener keyDownListener;
    public androidx.recyclerview.widget.ItemTouchHelper recyclerHelper;
    public SegmentActionAdapter segmentActionAdapter;
    public SegmentItemView firstSegmentView;
    public TextView titleText;
    public ToggleButton loopToggle;
    public TextView infoText;
    public SegmentItemView secondSegmentView;
    public BaseFramesCollection editSession;
    public boolean hasChanges;
    public EditorPanel controller;
    public AdvancedEditBar advancedEditBar;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public StickerCategoryAdapter bitmapLoader;
    public FrameLayout bottomPanel;
    public MySize canvasSize;
    public ImageView previewImage;
    public List<MyStickerItem> stickerItems;
    public FrameSelectRange currentSegment;
    public EditorMenuAdapter downloadTask;
    public FrameSelection cropCallback;
    public FrameSelection lastSelection;
    public StickerAdapter stickerAdapter;
    public MyStickerRecyclerView stickerRecycler;
    public MySeekBar2 opacitySeekBar;
    public int eraserTouchCount;
    public FrameSelectRange currentSegment2;
    public MySeekBar2 sizeSeekBar;
    public Object pendingRequest;
    public ExchangeState exchangeState;
    public TextView alphaLabel;
    public MyEditOutSetLayout outSetLayout;
    public TextView bottomLabel;
    public LayoutInflater inflater;
    public ViewStack panelManager;
    public GifFramePanel.FrameSnapshot gridListener;
    public boolean isPlaying;
    public ShowEraserSizeView eraserSizeView;
    public GifFramePanel.FrameSnapshot undoSnapshot;
    public GradientState colorSwatchController;
    public LoadingDialog downloadDialog;
    public boolean isSaving;
    public final List<FrameGroup> frameGroups;
    public int brushHeight;
    public boolean defaultEraser;
    public String lastPath;
    public int brushScale;
    public int brushSize;
    public float eraserScale;
    public int maxRotation;
    public int exchangeSlot;
    public Map<Integer, FrameSelectRange> frameMap;
    public int currentPage;
    public int currentProgress;
    public ColorPickerView.ColorChangeListener colorListener2;
    public ColorPickerView.ColorChangeListener backgroundColorListener;
    public ColorPickerView.ColorChangeListener alphaListener;

    public LayerBuilder createTextAnimation(eTextAnimations playType) {
        switch (playType) {
            case eShowTextLiterally:
                return new ShowCharLiterallyAnimation();
            case DropFromSky:
                return new DropFromSkyAnimation();
            case ScaleCharByChar:
                return new ScaleCharByCharAnimation();
            case ScaleWholeText:
                return new ScaleWholeTextAnimation();
            case Jolt:
                return new JoltAnimation();
            case ShowFromBottom:
                return new ShowFromBottomAnimation();
            case TranslateLeftAndRight:
                return new TranslateAnimation2();
            case CharWave:
                return new CharWaveAnimation();
            case BullitScreenFromLeftToRight:
                return new BulletScreenFromLeftAnimation();
            case RotationSingleChar:
                return new RotationSingleCharAnimation();
            case LinearColorGradientRotation:
                return new LinearColorGradientRotationAnimation();
            case LinearColorGradientTranslate:
                return new LinearColorGradientTranslateAnimation();
            default:
                return null;
        }
    }

    public final void loadStickers(final int page, final boolean refresh, final String category) {
        // The request id is a snapshot of eraserTouchCount taken without incrementing it, so a
        // page request counts as part of the current load. reloadStickers and
        // loadStickersByCategory increment the counter, and that makes any older callback stale.
        final int requestId = eraserTouchCount;
        // Only one page loads at a time. currentProgress is -1 when idle, but page 0 always goes
        // through so a first load cannot be blocked by a stuck flag. For example, asking for page
        // 3 while page 2 is still loading is ignored.
        if (currentProgress != -1 && page != 0) return;
        // Cancelling the previous request keeps two pages from being appended out of order.
        if (pendingRequest != null) {
            EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
        }
        currentProgress = page;
        pendingRequest = EmojiDataLayer.getInstance().getHotStickers(page,
                getDefaultItemSize(), refresh, category,
                new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
                    @Override
                    public void onFinish(List<MyStickerItem> itemList, int progressId) {
                        // results of a superseded request are ignored
                        if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;
                        // A category switch while the request was in flight makes this result
                        // obsolete. It is dropped without clearing pendingRequest or
                        // currentProgress.
                        if (category != null && !category.equals(bitmapLoader.getSelectedCategory()))
                            return;
                        pendingRequest = null;
                        // Results are appended, not replaced. An empty page leaves the list and
                        // currentPage as they were.
                        if (getStickers(MyGifMakerFragment.this) != null && itemList.size() > 0) {
                            getStickers(MyGifMakerFragment.this).addAll(itemList);
                            currentPage = page;
                            getFrameEditor(MyGifMakerFragment.this).setItems(getStickers(MyGifMakerFragment.this));
                            getFrameEditor(MyGifMakerFragment.this).notifyDataSetChanged();
                        }
                        // The loader goes back to idle even when nothing was added, so the next
                        // page can be requested.
                        currentProgress = -1;
                        // A page whose items are all filtered out would show nothing new. The next
                        // page is fetched right away with refresh set. This can chain across
                        // several pages while each one comes back fully blocked.
                        if (StickerFilter.hasOnlyBlockedItems(itemList)) {
                            forwardLoadStickers(MyGifMakerFragment.this, page + 1, true, category);
                        }
                    }

                    @Override
                    public void onFailed(HttpManage.eTYNetworkStatus status, Exception exception,
                                         int progressId) {
                        // Stale failures are ignored, so they neither reset the state of a newer
                        // load nor show a toast.
                        if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;
                        currentProgress = -1;
                        pendingRequest = null;
                        // A user cancel is expected when a newer request supersedes this one, so
                        // no error is shown for it.
                        if (status != HttpManage.eTYNetworkStatus.UserCancel) {
                            String errMsg = EmojiDataLayer.getInstance().getStatusMessage(status);
                            if (exception != null) {
                                errMsg = errMsg + "\n";
                                errMsg = errMsg + exception.getMessage();
                            }
                            Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onProgress(String resourceUrl, long totalBytes, long downloadedBytes,
                                           int progressId) {
                    }
                });
    }

    /**
     * This refreshes the two exchange slot previews only while the edit tools are visible, or
     * absent, and the Exchange path is active. Slot 1 or 2 gets the selection mask, and any other
     * value clears both masks.
     */
    public void refreshSegmentSelection() {
        if (editToolsContainer == null || editToolsContainer.getVisibility() == View.VISIBLE) {
            if (TextUtils.equals(lastPath, "Exchange") && exchangeState != null) {
                int slot = exchangeSlot;
                FrameSelectRange range1 = null;
                FrameSelectRange range2 = null;
                if (slot == 1) {
                    firstSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                    firstSegmentView.getSelectedMask().setSelected(true);

                    secondSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                } else if (slot == 2) {
                    firstSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);

                    secondSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                    secondSegmentView.getSelectedMask().setSelected(true);
                } else {
                    firstSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                    secondSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                }

                // frameMap keys 1 and 2 match the two slot views. A missing entry shows the add
                // placeholder with an empty label.
                range1 = frameMap.get(1);
                range2 = frameMap.get(2);
                DeviceUtils2.toPixels(40, getActivity());

                if (range1 != null) {
                    FrameCollectionDrawable drawable_1 = getProject()
                            .createDrawable(range1);
                    firstSegmentView.setMyDrawable(drawable_1);

                    // Labels are 1-based. Frames 0 to 4 show as "1-5", and a single frame 0 shows
                    // as "1".
                    if (range1.getFrameCount() > 1)
                        firstSegmentView.getFrameCount().setText(String.format("%d-%d",
                                range1.getStartFrame() + 1, range1.getEndFrame() + 1));
                    else
                        firstSegmentView.getFrameCount().setText(String
                                .format("%d", range1.getStartFrame() + 1));
                } else {
                    firstSegmentView.getmImageView()
                            .setImageResource(R.drawable.segment_add, false);
                    firstSegmentView.getFrameCount().setText("");
                }

                if (range2 != null) {
                    FrameCollectionDrawable drawable_2 = getProject()
                            .createDrawable(range2);
                    secondSegmentView.setMyDrawable(drawable_2);
                    if (range2.getFrameCount() > 1)
                        secondSegmentView.getFrameCount().setText(String.format("%d-%d",
                                range2.getStartFrame() + 1, range2.getEndFrame() + 1));
                    else
                        secondSegmentView.getFrameCount().setText(String
                                .format("%d", range2.getStartFrame() + 1));
                } else {
                    secondSegmentView.getmImageView()
                            .setImageResource(R.drawable.segment_add, false);
                    secondSegmentView.getFrameCount().setText("");
                }
            }
        }
    }

    public final void startExport() {
        // Only a FrameCollection layer can be cropped this way. Any other selection, including
        // none, does nothing.
        if (!(getSelectedLayer() instanceof FrameCollection)) {
            return;
        }
        final FrameCollection frameCollection = (FrameCollection) getSelectedLayer();
        startCropGif(new FrameCollectionDrawable(frameCollection,
                null), (activity, aspectRatios, cropShape,
                       allowRotation, cornerRadius, minCropResultSize, aspectRatioX, aspectRatioY,
                       minCropWindowWidth, minCropWindowHeight) -> {
            getActivity().getSupportFragmentManager().popBackStack();
            FrameCrop crop = new FrameCrop(
                    getContext(),
                    aspectRatios,
                    cropShape,
                    allowRotation,
                    cornerRadius,
                    minCropResultSize,
                    aspectRatioX,
                    aspectRatioY,
                    minCropWindowWidth,
                    minCropWindowHeight
            );
            // The crop covers the whole collection, from frame 0 to size() - 1.
            FrameSelectRange range = frameCollection
                    .createRange(null, 0, frameCollection.size() - 1,
                            false);
            range.pushFrameAction(crop);
            CropAction action = new CropAction(crop, range);
            // Layout runs before the undo action is pushed, so the recorded action and the refresh
            // both see the cropped geometry.
            frameCollection.layout();
            ColumnUpdateAction frameAction =
                    new ColumnUpdateAction(frameCollection, action);
            pushAction(frameAction);
            selectItem(frameCollection);
            // The refresh starts from frame 0, because every frame changed.
            scheduleFrameUpdate(frameCollection, 0);
        });
    }

    public void reloadStickers() {
        // Incrementing the counter invalidates every callback still pending from earlier loads,
        // including paged loads, which share this counter.
        final int requestId = ++eraserTouchCount;
        if (pendingRequest != null) {
            EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
        // Paging state is reset so the next loadStickers call starts again from page 0.
        currentProgress = -1;
        currentPage = 0;
        stickerItems = null;
        EmojiDataLayer.getInstance().getUserUseList(new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
            @Override
            public void onFinish(List<MyStickerItem> itemList, int progressId) {
                if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;
                setStickers(MyGifMakerFragment.this, itemList);
                // The adapter is created lazily the first time results arrive, in case
                // initStickerList never built it.
                if (getFrameEditor(MyGifMakerFragment.this) == null) {
                    getStickerList(MyGifMakerFragment.this).setBackgroundColor(0);
                    setFrameEditor(MyGifMakerFragment.this,
                            new StickerAdapter(getActivity(), getStickers(MyGifMakerFragment.this)));
                    getStickerList(MyGifMakerFragment.this).setAdapter(getFrameEditor(MyGifMakerFragment.this));
                }
                getFrameEditor(MyGifMakerFragment.this).setItems(getStickers(MyGifMakerFragment.this));
                getFrameEditor(MyGifMakerFragment.this).notifyDataSetChanged();
                // Scrolling back to the start only happens when there is a first item to scroll
                // to.
                if (getStickers(MyGifMakerFragment.this).size() > 0) {
                    getStickerList(MyGifMakerFragment.this).scrollToPosition(0);
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception exception,
                                 int progressId) {
                if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;
                Log.e("EmojiActivity", "getUserUseList.onFailed: status=" + status, exception);
            }

            @Override
            public void onProgress(String resourceUrl, long totalBytes, long downloadedBytes,
                                   int progressId) {
            }
        });
    }

    public void setOverlayVisible(final boolean visible) {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) bottomPanel.bringToFront();
        }
    }

    @Override
    public void onParentSizeChanged(int width, int height){
        editorView.setmParentViewSize(width, height);
        updateSizeText();
        if (outSetLayout != null) {
            outSetLayout.setOutSize(width, height);
        }
    }

    /**
     * Without deleteAll, only the frame found for folder and frameIndex is removed. With
     * deleteAll, every frame findFrames returns is deleted. If no matching frame exists, nothing
     * changes.
     */
    public void onBadFrame(String folder, long frameIndex,
                           boolean deleteAll) {
        final CollectionElement node = getProject();
        if (node == null) return;

        final ActionGroup actionGroup = new ActionGroup();
        final Frame frame = node.findFrame(folder, frameIndex);
        if (frame != null) {
            if (!deleteAll) {
                getProject().removeFrame(frame, actionGroup);
                setFrameRangeEnabled(false);
            } else {
                List<Frame> removeList = getProject()
                        .findFrames(folder, frameIndex);
                // An empty match list is skipped so the frame range control stays enabled.
                if (removeList.size() > 0) {
                    getProject().deleteFrames(removeList,actionGroup);
                    setFrameRangeEnabled(false);
                }
            }
        }
    }

    public void initStickerList(final LayoutInflater inflater) {
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.HORIZONTAL);
        stickerRecycler.setLayoutManager(layoutManager);
        // An existing adapter is kept, so repeated calls do not lose the items it already holds.
        if (stickerAdapter == null) {
            stickerRecycler.setBackgroundColor(0);
            StickerAdapter adapter = stickerAdapter = new StickerAdapter(getActivity(), stickerItems);
            stickerRecycler.setAdapter(adapter);
        }

        MyGifMakerFragment.this.inflater = inflater;
        stickerAdapter.setListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (getStickers(MyGifMakerFragment.this) == null) return;
                // A negative position comes from a view that is no longer bound, so it is ignored.
                if (position < 0) return;

                if (view != null) {
                    MyStickerItem item =
                            (MyStickerItem) getStickers(MyGifMakerFragment.this).get(position);
                    EmojiDataLayer.getInstance().recordStickerUse(item, "");
                    addStickerFromPath(item.imageUrl);
                }
            }
        });
        // Loading starts only after the click listener is attached, so results can be tapped as
        // soon as they appear.
        reloadStickers();
    }

    public final void showLoopDialog() {
        // The loop dialog opens only when there is an edit session and the editor history size is
        // exactly 1.
        if (editSession == null || editorView.getHistorySize() != 1) return;

        final FrameCollection collection = editSession;
        logModeEvent("loop");
        dialog = GifDialogs
                .loopCountDialog(requireContext(),
                        collection.getLoopCount(), value -> {
                            int loopCount = collection.getLoopCount();
                            // An unchanged loop count records no undo action.
                            if ((value == loopCount)) return;
                            LoopChangeAction loopChangeAction = new LoopChangeAction(collection, loopCount, value);
                            loopChangeAction.perform();
                            recordActionWithAnalytics(loopChangeAction, "loop", "frame");
                            updateLoopLabel();
                        });
        bindDismissListener();

    }

    public void onGifGenerated(final String gifPath, final MyGifMaker.eGeneratePictureType type,
                               final MySize size) {
        // Toasts and fragment transactions need the main thread, so this whole block is posted.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppBootstrap.getCurrentActivity(), R.string.save_success, Toast.LENGTH_LONG).show();
                final MyEmojiItem emojiItem = createEmojiItem(gifPath, type, size);
                EmojiDataLayer.getInstance().saveDiyEmoji(emojiItem, "DIY", "");

                if (getResultCallback(MyGifMakerFragment.this) != null) {
                    // When a result callback is set, the maker pops itself first. The callback
                    // runs in a later post so it fires after the pop is handled.
                    MyGifMakerFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            getResultCallback(MyGifMakerFragment.this).onResult(gifPath);
                        }
                    });
                } else {
                    // Show the detailed page
                    FileUtils.scanFile(gifPath, getContext());
                    // Which detail screen is shown depends on FeatureCheck. Either way it goes
                    // into containerId without being added to the back stack flag.
                    if (!FeatureCheck.isSupported())
                        ItemDetailFragment.showInContainer(
                                emojiItem,
                                getParentFragmentManager(),
                                containerId, false);
                    else
                        MyCustomFinishFragment.showDetail(
                                emojiItem,
                                getParentFragmentManager(),
                                containerId, false);
                }

                redoEraseStep();
            }
        });
    }

    public final void loadStickersByCategory(final LayoutInflater inflater) {
        // Like reloadStickers, this invalidates older callbacks and resets paging before the
        // fixed-category request starts.
        final int requestId = ++eraserTouchCount;
        if (pendingRequest != null) {
            EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
        currentProgress = -1;
        currentPage = 0;
        stickerItems = null;
        final String category = "\u66b4\u8d70";
        EmojiDataLayer.getInstance().getStickerNewList(currentPage, getDefaultItemSize(), category, true, new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
            @Override
            public void onFinish(List<MyStickerItem> itemList, int progressId) {
                if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;
                // The result is applied only while that same category is still selected in
                // bitmapLoader. Otherwise it is silently dropped.
                if (category.equals(bitmapLoader.getSelectedCategory())) {
                    setStickers(MyGifMakerFragment.this, itemList);
                    if (getFrameEditor(MyGifMakerFragment.this) == null) {
                        getStickerList(MyGifMakerFragment.this).setBackgroundColor(0);
                        setFrameEditor(MyGifMakerFragment.this,
                                new StickerAdapter(getActivity(), getStickers(MyGifMakerFragment.this)));
                        getStickerList(MyGifMakerFragment.this).setAdapter(getFrameEditor(MyGifMakerFragment.this));
                    }
                    getFrameEditor(MyGifMakerFragment.this).setItems(getStickers(MyGifMakerFragment.this));
                    getFrameEditor(MyGifMakerFragment.this).notifyDataSetChanged();
                    if (StickerFilter.hasOnlyBlockedItems(itemList)) {
                        // currentPage is still 0 here, so this asks for page 1 when the first page
                        // contained only blocked items.
                        forwardLoadStickerPage(MyGifMakerFragment.this, currentPage + 1, true);
                    }
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus status, Exception exception, int progressId) {
                if (requestId != getSegmentCount(MyGifMakerFragment.this)) return;

                if (status != HttpManage.eTYNetworkStatus.UserCancel) {
                    String errMsg = EmojiDataLayer.getInstance().getStatusMessage(status);
                    if (exception != null) {
                        errMsg = errMsg + "\n";
                        errMsg = errMsg + exception.getMessage();
                    }
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProgress(String resourceUrl, long totalBytes, long downloadedBytes, int progressId) {

            }
        });
    }

    public final void toggleOutputSettings() {
        // If the output settings panel is already on top, the call does nothing, so repeated taps
        // do not stack it.
        if (this.outSetLayout != null &&
                panelManager.peek() == this.outSetLayout) {
            return;
        }

        logModeEvent("output_settings");
        if (hasOutputPanel()) {
            commitOutput();
            exitEditMode();
            clearSelection();

            // This runs when hasOutputPanel is true, after the pending output is committed and
            // edit mode is left. In the other case the top panel is popped and the menu selection
            // is cleared.
            controller.setPickMode(true, 268);
        } else {
            panelManager.pop();
            downloadTask.setSelectedIndex(-1);
            clearSelection();
        }
    }

    public final void replaceImage() {
        // The selection is captured now, because cropCallback may change before the picker
        // returns.
        final FrameSelection captureAction = cropCallback;
        ImagePickerKt.createImagePickerFragment(getFragmentContainerId(), getFragmentActivity(),
                getString(R.string.replace_image),
                new ResultCallback<List<ItemIsStringOrVideo>>() {
                    @Override
                    public void onResult(List<ItemIsStringOrVideo> selectedFiles) {
                        try {
                            // A null or empty pick is only logged and the replacement is
                            // abandoned.
                            if (null == selectedFiles || selectedFiles.size() < 1) {
                                AppLog.error("EmojiActivity", "failed to select photo,return empty");
                                return;
                            }
                            String filePath = selectedFiles.get(0).getmUrl();
                            AppLog.error("EmojiActivity", "select media path:%s", filePath);
                            // GIFs and videos are used directly from their path. Still images go
                            // through the cropper first.
                            if (!FileUtils.getExtension(filePath).equals("gif") && !FileTypeUtils.isVideoPath(filePath)) {
                                Uri uri = null;
                                // A path with no colon is treated as a plain file path. Anything
                                // else is parsed as a URI string.
                                if (!filePath.contains(":")) {
                                    File file = new File(filePath);
                                    uri = Uri.fromFile(file);
                                } else {
                                    uri = Uri.parse(filePath);
                                }
                                forwardStartCrop(MyGifMakerFragment.this, uri, new CropImage.CropResultListener() {
                                    @Override
                                    public void onCropResult(CropImage.ActivityResult result) {
                                        forwardReplaceWithUri(MyGifMakerFragment.this, result.getUri(), captureAction);
                                    }
                                });
                            } else {
                                forwardReplaceWithPath(MyGifMakerFragment.this, filePath, captureAction);
                                EmojiDataLayer.getInstance().recordStickerUse(MyStickerItem.fromUrl(filePath), "");
                                if (getFrameEditor(MyGifMakerFragment.this) != null) {
                                    getFrameEditor(MyGifMakerFragment.this).notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            AppLog.errorWithThrowable("EmojiActivity", e);
                        }
                    }
                }, R.string.finish, 1, 1, true, true, true);
    }
}
