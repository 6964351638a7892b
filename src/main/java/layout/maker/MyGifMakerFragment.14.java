package layout.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.cropper.CropImage;
import com.elrirel.AppBootstrap;
import com.elrirel.KeyDownListener;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import app.color.ColorPanel;
import app.dialog.LoadingDialog;
import app.editor.EditorMenuAdapter;
import app.editor.SegmentActionAdapter;
import app.editor.StatusBarUtils;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.FrameCollectionDrawable;
import app.lorrelin.CacheDirs;
import app.lorrelin.EventBus;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MySetting;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import app.maker.tab.MeTabFragment;
import app.panel.EditHostPanel;
import app.render2.FrameView;
import app.sticker.StickerCategoryAdapter;
import app.text.TextLayer;
import app.ui.ViewStack;
import analytics.OperationTracker;
import model.EditHost;
import model.FrameCollection;
import frame.range.FrameSelectRange;
import ui.binding.MyEmojiEditorBinding;

import layout.maker.myseekbar.MySeekBar2;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;

import pl.droidsonroids.gif.GifImageView;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {

    public AlertDialog dialog;
    public MyEraserView eraserView;
    public Object pendingTag;
    public Object pendingPayload;
    public EditHostPanel editListener;
    public MyEmojiEditorBinding binding;
    public KeyDownListener fontManager;
    public String analyticsId;
    public OperationTracker analytics;
    public boolean isDirty;
    public androidx.recyclerview.widget.ItemTouchHelper recyclerHelper;
    public String emojiResId;
    public FrameRangeSeekBarView frameRangeBar;
    public SegmentActionAdapter segmentActionAdapter;
    public Button actionButton;
    public TextView titleText;
    public BaseFramesCollection editSession;
    public boolean viewCreated;
    public EditorController controller;
    public TextLayer currentLayer;
    public BaseContent presenter;
    public GifFramePanel presenter2;
    public MyEditorView editorView;
    public StickerCategoryAdapter stickerCategoryAdapter;
    public MySize canvasSize;
    public ImageView previewImage;
    public FrameSelectRange selectedRange;
    public EditorMenuAdapter downloadTask;
    public FrameSelection undoSnapshot;
    public FrameSelection cropCallback;
    public StickerGridAdapter stickerAdapter;
    public FrameSelection cropSelection;
    public MyEditTextLayout textLayout;
    public MyStickerRecyclerView stickerRecyclerView;
    public FrameSelection backgroundTask;
    public MySeekBar2 alphaSeekBar;
    public int segmentCount;
    public FrameSelectRange backgroundRange;
    public MySeekBar2 sizeSeekBar;
    public Object pendingRequest;
    public ColorPanel colorPanel;
    public ExchangeState exchangeState;
    public RecyclerView actionRecycler;
    public Integer initialColor;
    public MyEditOutSetLayout outsetLayout;
    public TextView hintText;
    public ViewStack pageStack;
    public String cameraFilePath;
    public GifFramePanel.FrameState startState;
    public boolean textEditing;
    public ShowEraserSizeView eraserSizeView;
    public GifFramePanel.FrameState endState;
    public LoadingDialog downloadDialog;
    public boolean stickerMode;
    public boolean isEditing;
    public FrameSelection extraHandle;
    public boolean hasChanges;
    public final Runnable refreshTask;
    public List<ItemIsStringOrVideo> mediaItems;
    public int selectedTab;
    public int currentFrameIndex;
    public EventBus.Listener badFrameListener;
    public final WeakHashMap<UserAction, OperationTracker> actionCallbacks;
    public String currentLayerType;
    public int selectedColor;
    public int[] colorBars;
    public List<Runnable> pendingRunnables;
    public int eraserSize;
    public int alphaValue;
    public int brushScale;
    public MyEraserView.DrawStatus drawStatus;
    public Timer hideTimer;
    public boolean frameLoading;
    public int currentPage;
    public int currentProgress;
    public boolean awaitingLayout;

    public Dialog createPreviewDialog(FragmentActivity activity) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.maker_preview_dialog);
        dialog.findViewById(R.id.dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redoEraseStep();
                EventBus.logEvent("CompleteMaker", null);
                dialog.dismiss();
            }
        });
        initBannerAd(dialog);
        GifImageView gifView = dialog.findViewById(R.id.gifview);
        // A history size of 1 means the editor holds only its first state, and the share button
        // branches on this value.
        boolean hasNoEdits = editorView.getHistorySize() == 1;
        FrameCollection col = null;
        Object gifInfo = null;
        FrameView view = null;
        // Decode the current project into a preview drawable
        try {
            EventBus.logEvent("BeginMaker", null);
            // The preview gets a copy, so releasing its drawable does not touch the collection
            // still held by the editor.
            col = editorView.getCurrentItem().copy();
            gifInfo = pl.droidsonroids.gif.b_2.u();
            FrameCollectionDrawable drawable = new FrameCollectionDrawable(col.getFrameProvider(), null);
            view = new FrameView(drawable);
            drawable.setDrawable(view);
            MySize size = new MySize();
            size.height = col.getHeight();
            size.width = col.getWidth();
            // Width and height are converted to pixels before the size is fitted to the screen
            // width less 20 units of padding on each side.
            size.width = DeviceUtils2.toPixels(size.width, AppBootstrap.getCurrentActivity());
            size.height = DeviceUtils2.toPixels(size.height, AppBootstrap.getCurrentActivity());
            int padding = DeviceUtils2.toPixels(20, AppBootstrap.getCurrentActivity());
            int imgWidth = DeviceUtils2.getScreenWidth(AppBootstrap.getCurrentActivity()) - padding * 2;
            // The box is square and as wide as the padded screen. Example: a 1080 px screen with
            // 20 units converting to 60 px gives a 960 by 960 box.
            MySize gifSize = BitmapUtils.shrinkSize(size, imgWidth, imgWidth);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifView.getLayoutParams();
            params.width = gifSize.width;
            params.height = gifSize.height;
            gifView.setLayoutParams(params);
            gifView.setImageDrawable(view);
            gifView.setBackground(getBackgroundInfo2().createDrawable(gifSize.width, gifSize.height));
        } catch (Exception e) {
            AppLog.errorWithThrowable("EmojiActivity", e);
        }
        FrameLayout btn1 = dialog.findViewById(R.id.cencel);
        btn1.setSelected(true);
        FrameLayout btn2 = dialog.findViewById(R.id.share);
        btn2.setSelected(true);

        // These copies are final or effectively final so the click and dismiss listeners can
        // capture them.
        final Object gifInfo1 = gifInfo;
        final FrameView gifView1 = view;
        boolean noEdits = hasNoEdits;
        FrameCollection finalCol = col;

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Release the preview
                pl.droidsonroids.gif.b_2.A(gifInfo1);
                if (gifView1 != null) {
                    gifView1.release();
                }
                gifView.setImageDrawable(null);

                redoEraseStep();

                EventBus.logEvent("CompleteMaker", null);
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pl.droidsonroids.gif.b_2.A(gifInfo1);
                // With no edits, the project is applied directly; if decoding failed there is no
                // copy, so the session's own collection is used.
                if (noEdits) {
                    if (gifView1 != null) {
                        gifView1.release();
                    }
                    gifView.setImageDrawable(null);
                    if (finalCol == null) {
                        FrameCollection frames = editSession.getCollection();
                        checkAndApply(frames);
                    } else {
                        checkAndApply(finalCol);
                    }
                } else {
                    // With edits, the editor steps forward in its history and the views, panel
                    // host and undo listener are rebound to the resulting item.
                    getEditorView(MyGifMakerFragment.this).redo();
                    getEditorView(MyGifMakerFragment.this).getCurrentItem();
                    currentLayer = null;
                    bindFrameSource(getEditorView(MyGifMakerFragment.this).getCurrentItem(), false);
                    // Back at the first history state, the root frame is shown again.
                    if (getEditorView(MyGifMakerFragment.this).getHistorySize() == 1) {
                        getRootFrame(MyGifMakerFragment.this).setVisibility(View.VISIBLE);
                    }
                    refreshEditorState();
                    if (editListener != null) {
                        editListener.setHost(getEditorView(MyGifMakerFragment.this).getCurrentItem());
                    }
                    // A fresh listener is attached because the current undo manager can change
                    // after redo.
                    getEditorView(MyGifMakerFragment.this).getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                        @Override
                        public void onChanged() {
                            refreshEditorState();
                        }
                    });
                    resetSegmentState();
                }
                redoEraseStep();
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (gifView1 != null) {
                    gifView1.release();
                }
                gifView.setImageDrawable(null);
                pl.droidsonroids.gif.b_2.A(gifInfo1);

                EventBus.logEvent("CompleteMaker", null);
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handle saved in onPause is handed back here as well as in onResume.
        pl.droidsonroids.gif.b_2.A(pendingPayload);
        if (requestCode == 1) {
            // The selection and sticker handles are taken and cleared before the crop starts, so a
            // later result cannot reuse them.
            final FrameSelection originFrames = this.cropSelection;
            final FrameSelection originSticker = this.extraHandle;
            this.cropSelection = null;
            this.extraHandle = null;
            if (resultCode != Activity.RESULT_CANCELED) {
                Log.d("makerdebug", "camera");
                startCropFromUri(Uri.fromFile(new File(cameraFilePath)), new CropImage.d_2() {
                    @Override
                    public void a(CropImage.ActivityResult result) {
                        // The cropped photo is applied only if no sticker was pending or that
                        // sticker is still the current temporary snapshot; otherwise the result is
                        // dropped.
                        if (originSticker == null || originSticker == getTempSnapshot(MyGifMakerFragment.this))
                            onCameraCropped(MyGifMakerFragment.this, result.i(), originFrames);
                    }
                });
            }
        } else if (requestCode == 2) {
            Log.d("makerdebug", "data");
            if (data != null) {
                // The path starts empty and falls back to the URI's own path when the media store
                // gives no DATA column, gives an empty value, or throws.
                String strPath = "";
                try {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor actualimagecursor = getContext().getContentResolver().query(data.getData(), proj, null, null, null);
                    if (actualimagecursor.moveToFirst())
                        strPath = actualimagecursor.getString(actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // The cursor is not closed if an exception is thrown before this line; the
                    // catch only sets the fallback path.
                    actualimagecursor.close();
                    if (TextUtils.isEmpty(strPath))
                        strPath = data.getData().getPath();
                } catch (Exception e) {
                    strPath = data.getData().getPath();
                }
                Log.d("makerdebug", strPath);
                // GIFs and videos skip cropping and become stickers directly; every other file
                // goes through the cropper.
                if (FileUtils.getExtension(strPath).equals("gif") || FileTypeUtils.isVideoPath(strPath)) {
                    addStickerFromPath(strPath);
                    EmojiDataLayer.getInstance().recordStickerUse(MyStickerItem.fromUrl(strPath), "");
                    if (stickerAdapter != null) {
                        stickerAdapter.notifyDataSetChanged();
                    }
                } else
                    startCropFromUri(data.getData(), new CropImage.d_2() {
                        @Override
                        public void a(CropImage.ActivityResult result) {
                            onGalleryCropped(MyGifMakerFragment.this, result.i());
                        }
                    });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        analyticsId = ProductAnalytics.openEditor(emojiResId);
        isDirty = false;
        analytics = MySetting.isSelvilio() ? CreationAnalytics.start(analyticsId, (emojiResId == null) ? "new" : "template") : null;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initGdx();
        StatusBarUtils.setStatusBarColor(getActivity(), getActivity().getResources().getColor(R.color.colorDominant));
        CacheDirs.newSessionName();
        EventBus.addCallback("BadFrame", badFrameListener);
        // Both values are stored in dp and converted to pixels once per view creation; a second
        // call would convert an already-converted value.
        currentFrameIndex = DeviceUtils2.toPixels(currentFrameIndex, getActivity());
        brushScale = DeviceUtils2.toPixels(brushScale, getActivity());
        initGson(savedInstanceState);
        pendingTag = pl.droidsonroids.gif.b_2.v(pendingTag);
        // The previous key handler is returned here and kept so onDestroy can put it back.
        fontManager = AppBootstrap.getCurrentActivity().setOnKeyboardHandler(new KeyDownListener() {
            @Override
            public boolean onKeyDown(int keyCode, @Nullable KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    boolean isTopFragment = isTopFragment();
                    // Back presses are ignored unless this fragment is last in the fragment
                    // manager's list.
                    if (!isTopFragment)
                        return false;
                    // An open sub-page closes first and clears the menu selection; only when the
                    // stack is empty does back leave the editor.
                    if (pageStack.size() > 0) {
                        pageStack.pop();
                        downloadTask.setSelectedIndex(-1);
                        return true;
                    }
                    if (isTopFragment) {
                        onBackPressed();
                        return true;
                    }
                }
                return false;
            }
        });
        binding = MyEmojiEditorBinding.inflate(inflater, container, false);
        if (MySetting.isSelvilio()) {
            binding.gifSaveLabel.setText(R.string.save);
        }
        cameraFilePath = FileUtils.getCachePath("photo.jpeg", getContext());
        // Loading waits for layout, presumably because it needs measured view sizes; media items
        // take priority over a single GIF.
        runWhenLaidOut(new Runnable() {
            @Override
            public void run() {
                if (mediaItems != null && mediaItems.size() > 0) {
                    loadMediaFrames(1);
                } else {
                    loadGifImage();
                }
                afterInitialLoad(MyGifMakerFragment.this);
            }
        });
        registerReceivers();
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            // The dismiss listener is removed first so dismissing during teardown does not log
            // CompleteMaker or release the preview a second time.
            dialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
        // Cleanup steps share one try, so an exception skips every later step but still reaches
        // super.onDestroy.
        try {
            AppBootstrap.getCurrentActivity().setOnKeyboardHandler(fontManager);
            editorView.clearHistory();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            releaseResources();
            MySetting.getInstance().saveRecentFonts();
            MySetting.getInstance().clearRecentColors();
            MySetting.getInstance().setLastColor(alphaValue);
            EventBus.removeCallback(badFrameListener);
            // The shared frame cache is restored to a 2000 by 2000 decode size when the editor
            // closes.
            GifFrameCache.updateDecodeSize(new MySize(2000, 2000));
            if (eraserView != null)
                eraserView.releaseBitmaps();
            pl.droidsonroids.gif.b_2.A(pendingTag);
            pl.droidsonroids.gif.b_2.A(pendingPayload);
            pendingTag = null;
        } catch (Exception e) {
            AppLog.errorWithThrowable("EmojiActivity", e);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        // A cancel is reported only when the fragment is being removed, not when only its view is
        // rebuilt.
        if (analytics != null && isRemoving()) {
            analytics.finishOnce("cancel", "user_cancel");
            analytics.emit("exit", "observed", isDirty ? "dirty" : "clean");
        }
        analytics = null;
        actionCallbacks.clear();
        ProductAnalytics.endEditorSession(analyticsId);
        analyticsId = null;
        if (presenter2 != null) {
            removeLayoutListeners();
            presenter2.release();
            presenter2 = null;
        }
        // A pending refresh is removed so it does not run after the view is gone.
        binding.getRoot().removeCallbacks(refreshTask);
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            this.dialog.dismiss();
            this.dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (binding != null)
            binding.getRoot().removeCallbacks(refreshTask);
        // The handle taken here is released by onActivityResult or onResume, whichever comes
        // first.
        pendingPayload = pl.droidsonroids.gif.b_2.u();
        awaitingLayout = false;
        AppLog.error("EmojiActivity", "gif maker onpause");
        if (controller != null) {
            setGifAnimationState(editorView, false, -1);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (textLayout != null)
            textLayout.refreshRecommendFonts();
        pl.droidsonroids.gif.b_2.A(pendingPayload);
        awaitingLayout = true;
        if (controller != null) {
            // Playback resumes only when there are changes; otherwise it stays paused on the
            // panel's focused frame, or on -1 when there is no panel.
            setGifAnimationState(editorView, hasChanges,
                    hasChanges ? -1 : (presenter2 != null ? presenter2.getFocusIndex() : -1));
        }
        if (binding != null) {
            // Removing before posting keeps at most one refresh queued when the fragment resumes
            // repeatedly.
            binding.getRoot().removeCallbacks(refreshTask);
            binding.getRoot().post(refreshTask);
        }
        AppLog.error("EmojiActivity", "gif maker onresume");
    }

    @Override
    public FrameCollection getProject() {
        return editorView.getCurrentItem();
    }

    public final void applyBackgroundColor() {
        final FrameSelectRange range = backgroundRange;
        if (range == null) {
            return;
        }
        Integer color = initialColor;
        // When the picked color equals the starting color, the range is reverted and no undo entry
        // is recorded.
        boolean unchanged = color != null && color.intValue() == colorPanel.getColor();
        finishColorEdit();
        if (unchanged) {
            range.revert();
            updateFramePreview();
            return;
        }
        // The range is added to the selection state before the action is performed, so the action
        // and its undo act on that range.
        SelectionState state = backgroundTask.state;
        state.ranges.add(range);
        performAction(state, new UserAction() {
            @Override
            public void perform() {
                range.apply();
                refreshAfterChange(MyGifMakerFragment.this);
            }

            @Override
            public void undo() {
                range.revert();
                refreshAfterChange(MyGifMakerFragment.this);
            }
        }, "background_color", "frame");
    }

    public boolean isTopFragment() {
        List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
        // A null or empty fragment list counts as not on top.
        return list != null && list.size() > 0 && list.get(list.size() - 1) == this;
    }

    public void highlightLayer(FrameSelectRange layer) {
        if (layer != null) {
            float startDelta = indexToPercent(layer.getStartFrame());
            float endDelta = indexToPercent(layer.getEndFrame());
            float thumbStart = startDelta;
            float thumbEnd = endDelta;
            // Widen a zero-length range so both thumbs stay apart
            if (Math.abs(startDelta - endDelta) < 0.0001 && getProject().getFrameCount() > 1) {
                // This is the last frame index, so percentages run over frameCount steps. Example:
                // 11 frames give frameCount 10, one step is 10 percent, and the widening is 9
                // percent.
                int frameCount = getProject().getFrameCount() - 1;
                // The end thumb moves right unless the range already sits on the last frame, where
                // it cannot move further, so the start thumb moves left instead.
                if (layer.getEndFrame() != frameCount) {
                    thumbEnd = startDelta + (100f / frameCount) * 0.9f;
                } else {
                    thumbStart = endDelta - (100f / frameCount) * 0.9f;
                }
            }
            List<FrameSelectRange> frameSelectRanges = getProject().getRangesByType(currentLayerType);
            showItems(currentLayerType, frameSelectRanges);
            // The thumbs get the widened values, but updateFrameRange below still gets the true
            // start and end percentages.
            if (frameRangeBar.isShowThumb()) {
                frameRangeBar.setThumbValue(0, thumbStart, layer);
                frameRangeBar.setThumbValue(1, thumbEnd, layer);
            }
            updateFrameRange(0, startDelta);
            updateFrameRange(1, endDelta);
        }
    }

    public final void updateActionRecyclerVisibility() {
        exchangeState.getView().findViewById(R.id.action_recycler).setVisibility((!isEditing && !frameLoading) ? View.VISIBLE : View.GONE);
    }

    public final void loadStickers(int newPage, boolean loadMore) {
        // The segment count is captured so replies that arrive after the segment changes are
        // ignored.
        final int segmentSnapshot = segmentCount;
        // A new request starts only when none is in progress (-1) or when page 0 is requested,
        // which cancels any request still pending.
        if (currentProgress == -1 || newPage == 0) {
            if (pendingRequest != null)
                EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
            currentProgress = newPage;
            pendingRequest = EmojiDataLayer.getInstance().getStickerNewList(newPage, getDefaultItemSize(),
                    "暴走", loadMore, new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
                        @Override
                        public void onFinish(final List<MyStickerItem> data, int totalSize) {
                            if (segmentSnapshot != getSegmentCount(MyGifMakerFragment.this))
                                return;
                            // Results are dropped if the user has switched to another sticker
                            // category meanwhile.
                            if (!"暴走".equals(stickerCategoryAdapter.getSelectedCategory()))
                                return;
                            pendingRequest = null;
                            if (getStickers(MyGifMakerFragment.this) != null) {
                                // An empty page leaves the list and currentPage unchanged.
                                if (data.size() > 0) {
                                    getStickers(MyGifMakerFragment.this).addAll(data);
                                    currentPage = newPage;
                                    getFrameEditor(MyGifMakerFragment.this).setItems(getStickers(MyGifMakerFragment.this));
                                    getFrameEditor(MyGifMakerFragment.this).notifyDataSetChanged();
                                }
                            }
                            currentProgress = -1;
                            // If every item on the page is blocked, the next page is requested at
                            // once so the user still gets visible stickers.
                            if (StickerFilter.hasOnlyBlockedItems(data)) {
                                callLoadStickers(MyGifMakerFragment.this, newPage + 1, true);
                            }
                        }

                        @Override
                        public void onFailed(final HttpManage.eTYNetworkStatus status, final Exception e, int totalCount) {
                            if (segmentSnapshot != getSegmentCount(MyGifMakerFragment.this))
                                return;
                            currentProgress = -1;
                            pendingRequest = null;
                            // A cancel made by the user shows no toast; other failures show the
                            // status message and the exception text when present.
                            if (status != HttpManage.eTYNetworkStatus.UserCancel) {
                                String str = EmojiDataLayer.getInstance().getStatusMessage(status);
                                if (e != null) {
                                    str += "\n";
                                    str += e.getMessage();
                                }
                                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgress(String id2, final long currentStatus, final long count, int progress) {
                        }
                    });
        }
    }

    public void showEraserSize() {
        eraserSizeView.setVisibility(View.VISIBLE);
        // Each call restarts the 800 ms countdown, so the indicator stays visible while the size
        // keeps changing.
        hideTimer.cancel();
        hideTimer = new Timer();
        // Hide the size indicator again shortly after the last change
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the view is hidden on the main thread.
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        MyGifMakerFragment.this.eraserSizeView.setVisibility(View.GONE);
                    }
                });
            }
        }, 800L);
    }
}
