package layout.maker;

import app.editor.EditorMenuAdapter;
import adapters.FilterAdapter;
import app.editor.ThumbnailAdapter;
import undo.ActionGroup;
import analytics.AnalyticsTracker;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.animation.TextureAnimation;
import app.maker.tab.MeTabFragment;
import com.elrirel.OnRcvScrollListener;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;
import com.quadetra.view.FrameLineView;
import model.CollectionElement;
import model.EditHost;
import editor.EditListener;
import model.FrameCollection;
import effects.LayerEffect;
import frame.range.FrameSelectRange;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import layers.TextLayer;
import layout.maker.myseekbar.MySeekBar2;
import app.ui.ViewStack;
import app.gif.frame.BaseFramesCollection;
import app.render2.FrameView;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import app.sticker.CategorySelectListener;
import app.sticker.StickerCategoryAdapter;
import tasks.MakerTask;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public AlertDialog dialog;
    public boolean isSaving;
    public Object pendingToken;
    public MyEmojiItem selectedEmoji;
    public FrameLayout toolPanel;
    public LinearLayout bottomBar;
    public RecyclerView frameRecycler;
    public ItemTouchHelper itemTouchHelper;
    public ThumbnailAdapter frameAdapter;
    public LinearLayoutManager frameLayoutManager;
    public FrameLineView frameLineView;
    public FilterAdapter filterAdapter;
    public Button btnExport;
    public TextView titleText;
    public ToggleButton frameToggle;
    public TextView frameCountHint;
    public TextView infoText;
    public int frameCount;
    public FrameLayout backContainer;
    public boolean initialized;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public EditorHelper editorHelper;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public StickerCategoryAdapter categoryAdapter;
    public StickerCategoryAdapter.OnItemClickListener categoryClickListener;
    public MySize canvasSize;
    public ImageView previewImage;
    public List<MyStickerItem> stickerItems;
    public FrameSelectRange selectedRange;
    public EditorMenuAdapter menuAdapter;
    public PickRequest imageRequest;
    public PickRequest lastRequest;
    public StickerAdapter stickerAdapter;
    public PickRequest savedImageRequest;
    public MyStickerRecyclerView stickerRecycler;
    public PickRequest nextRequest;
    public MySeekBar2 seekBarScale;
    public int stickerRequestId;
    public FrameSelectRange previousRange;
    public ExchangeState eraserState;
    public MySeekBar2 seekBarSize;
    public Object pendingRequest;
    public MakerTask makerTask;
    public ExchangeState exchangeState;
    public TextView scaleText;
    public RecyclerView toolRecycler;
    public Integer selectedColor;
    public TextView sizeText;
    public LayoutInflater stickerInflater;
    public ViewStack panelStack;
    public String cameraFilePath;
    public GifFramePanel.FrameSnapshot startSnapshot;
    public boolean previewing;
    public ShowEraserSizeView eraserSizeView;
    public GifFramePanel.FrameSnapshot endSnapshot;
    public boolean dirty;
    public BroadcastReceiver receiver;
    public PickRequest cameraRequest;
    public PickRequest savedCameraRequest;
    public LayerEffect layerEffect;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean hasChanges;
    public final List<SelectionState> frameGroups;
    public int rangeStart;
    public int rangeEnd;
    public WeakReference<FrameCollection> activeEntity;
    public String mode;
    public int eraserSize;
    public int eraserHardness;
    public int eraserAlpha;
    public MyEraserView.DrawStatus drawStatus;
    public int exchangeSlot;
    public Map<Integer, FrameSelectRange> frameMap;
    public List<String> categoryNames;
    public String currentCategory;
    public int categoryIndex;
    public int stickerPage;
    public int currentProgress;
    public ColorPickerView.OnColorChangedListener colorListener;
    public EditListener editListener;

    public final void loadStickers(LayoutInflater inflater, String categoryName) {
        // each load gets its own id so that answers to older requests are ignored
        final int requestId = stickerRequestId + 1;
        stickerRequestId = requestId;

        // An in-flight request is cancelled so it cannot deliver into the list that is reset
        // below.
        if (pendingRequest != null) {
            EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
        // Paging starts over at page 0 with no items. Callbacks that arrive later set the list
        // again.
        currentProgress = -1;
        stickerPage = 0;
        stickerItems = null;

        // The recent-use category comes from the user's own use list as a single unpaged answer.
        // Every other name is loaded page by page. categoryName must not be null here, because
        // equals is called on it.
        if (categoryName.equals("最近")) {
            EmojiDataLayer.getInstance().getUserUseList(new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
                @Override
                public void onFinish(List<MyStickerItem> result, int flag) {
                    // This answer is stale if a newer load has started since, so it is dropped.
                    if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                        return;
                    }
                    // This also drops the answer if the user has moved to another category in the
                    // adapter while the request ran.
                    if (categoryName != null && !categoryName.equals(MyGifMakerFragment.this.categoryAdapter.getSelectedCategory())) {
                        return;
                    }
                    MyGifMakerFragment.accessSetStickerItems(MyGifMakerFragment.this, result);
                    // The first answer creates the adapter and attaches it. Later answers only
                    // swap its items.
                    if (MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this) == null) {
                        MyGifMakerFragment.accessStickerRecycler(MyGifMakerFragment.this).setBackgroundColor(0);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        MyGifMakerFragment.accessSetStickerAdapter(fragment,
                                new StickerAdapter(fragment.getActivity(), MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this)));
                        MyGifMakerFragment.accessStickerRecycler(MyGifMakerFragment.this)
                                .setAdapter(MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this));
                    }
                    MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this)
                            .setItems(MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this));
                    MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this).notifyDataSetChanged();
                    // The list only scrolls back to the top when it has entries, so an empty
                    // result leaves the scroll position alone.
                    if (MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this).size() > 0) {
                        MyGifMakerFragment.accessStickerRecycler(MyGifMakerFragment.this).scrollToPosition(0);
                    }

                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int flag) {
                    if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                        return;
                    }
                    Log.e("EmojiActivity", "getUserUseList.onFailed: status=" + status, e);
                }

                @Override
                public void onProgress(String file, long downloaded, long total, int progress) {
                }
            });
            return;
        }
        EmojiDataLayer.getInstance().getHotStickers(stickerPage, getPageSize(), true, categoryName, new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
            @Override public void onFinish(List<MyStickerItem> result, int flag) {
                if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                    return;
                }
                MyGifMakerFragment.accessSetStickerItems(MyGifMakerFragment.this, result);
                if (MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this) == null) {
                    MyGifMakerFragment.accessStickerRecycler(MyGifMakerFragment.this).setBackgroundColor(0);
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    MyGifMakerFragment.accessSetStickerAdapter(fragment,
                            new StickerAdapter(fragment.getActivity(), MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this)));
                    MyGifMakerFragment.accessStickerRecycler(MyGifMakerFragment.this)
                            .setAdapter(MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this));
                }
                MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this)
                        .setItems(MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this));
                MyGifMakerFragment.accessStickerAdapter(MyGifMakerFragment.this).notifyDataSetChanged();
                // a page with nothing showable: go on with the next one
                if (StickerFilter.hasOnlyBlockedItems(result)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    MyGifMakerFragment.accessLoadCategoryPage(fragment, fragment.stickerPage + 1, true, categoryName);
                }

            }

            @Override public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int flag) {
                if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                    return;
                }
                // A user cancel stays silent. Any other failure shows the status text, plus the
                // exception message when there is one.
                if (status == HttpManage.eTYNetworkStatus.UserCancel) return;
                String str = EmojiDataLayer.getInstance().getStatusMessage(status);
                if (null != e) {
                    str += "\n";
                    str += e.getMessage();
                }
                Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
            }

            @Override public void onProgress(String file, long downloaded, long total, int progress) {
            }
        });
    }

    public void bindFrameSource(FrameCollection entity, boolean force) {
        // Binding the same collection again is skipped unless force is set. The weak reference
        // lets the collection be collected while only this fragment refers to it.
        if (!force) {
            Reference<FrameCollection> reference = activeEntity;
            if (reference != null && reference.get() == entity) {
                return;
            }
        }
        this.activeEntity = new WeakReference<>(entity);
        int totalFrames = entity.getFrameCount();
        backContainer.setVisibility(View.VISIBLE);

        // Frame tools only make sense with more than one frame. A single-frame source hides the
        // toggle and the tool panel.
        if (totalFrames > 1) {
            frameToggle.setVisibility(View.VISIBLE);
            this.frameLineView.setmFrames(entity.getFrameList(0));
            frameCount = entity.getFrameCount();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The range is reset to the full span only while the count hint is hidden.
                    // Frames are counted from 1, so 12 frames give the range 1..12.
                    if (frameCountHint.getVisibility() != View.VISIBLE) {
                        MyGifMakerFragment.accessSetRangeStart(MyGifMakerFragment.this, 1);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        MyGifMakerFragment.accessSetRangeEnd(fragment, fragment.frameCount);
                        infoText.setText("(" + getResources().getText(R.string.total) + frameCount + getResources().getText(R.string.frames) + "）");
                    }
                }
            });


            // The tool panel is shown only while there are no unsaved changes.
            toolPanel.setVisibility(!dirty ? View.VISIBLE : View.GONE);

            MySize size = new MySize();
            size.height = entity.getFrameHeight();
            size.width = entity.getFrameWidth();
            // The frame size is fitted into 74 x 54 dp and then converted to pixels for this
            // device.
            MySize scaled = BitmapUtils.scaleToFit(size, 74, 54);
            scaled.width = DeviceUtils2.dp2px(scaled.width, getActivity());
            scaled.height = DeviceUtils2.dp2px(scaled.height, getActivity());


            frameAdapter.setFrames(entity.getFrameList(0));
            FrameSelectRange range = getSelectedRange();
            if (range != null)
                frameAdapter.setSelected(range.getFrameIndex());

            // The touch helper, adapter hookup and click listener are installed once. Later binds
            // only refresh the frames and the selection.
            if (itemTouchHelper == null) {

                // No drag flags are passed and onMove returns false, so frames can only be swiped
                // up or down, never reordered.
                itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
                    @Override
                    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                        if (null != viewHolder) {
                            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                                viewHolder.itemView.setAlpha(0.5f);
                            }
                        }
                        super.onSelectedChanged(viewHolder, actionState);
                    }

                    // a swiped frame is removed; the action is kept for undo
                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                        viewHolder.itemView.setAlpha(1.0f);
                        // The position is read before removal. The removal is recorded in an
                        // action group so it can be undone.
                        int position = viewHolder.getAdapterPosition();
                        ActionGroup group = new ActionGroup();
                        MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().removeFrame(position, group);
                        MyGifMakerFragment.this.pushAction(group);
                        // If a frame still sits at the removed position, that frame is selected.
                        // Otherwise the previous one is, so removing position 4 of 5 frames
                        // selects position 3.
                        if (MyGifMakerFragment.this.frameAdapter.getItemCount() > position) {
                            MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().selectFrame(position);
                            return;
                        }
                        FrameCollection collection = MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection();
                        position--;
                        collection.selectFrame(position);
                    }

                    @Override
                    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                        if (null != viewHolder) {
                            viewHolder.itemView.setAlpha(1.0f);
                        }
                        super.clearView(recyclerView, viewHolder);
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                    }

                    @Override
                    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        return false;
                    }

                });
                itemTouchHelper.attachToRecyclerView(frameRecycler);
                frameRecycler.setAdapter(frameAdapter);
                frameAdapter.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slot keys in frameMap are 1 and 2. Any slot other than 2 writes into key
                        // 1.
                        Integer first = 1;
                        v.getHitRect(new Rect());

                        int position = MyGifMakerFragment.accessFrameRecycler(MyGifMakerFragment.this)
                                .getChildAdapterPosition(v);
                        MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().selectFrame(position);

                        // in exchange mode the chosen frame fills the active slot
                        if (MyGifMakerFragment.this.mode.equals("Exchange")) {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            int slot = fragment.exchangeSlot;
                            if (slot == 1) {
                                fragment.frameMap.put(first, MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().getCurrentRange());
                                MyGifMakerFragment.this.refreshSegmentSelection();
                            } else if (slot == 2) {
                                fragment.frameMap.put(2, MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().getCurrentRange());
                                MyGifMakerFragment.this.refreshSegmentSelection();
                            } else {
                                fragment.frameMap.put(first, MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getCollection().getCurrentRange());
                                MyGifMakerFragment.this.refreshSegmentSelection();

                            }
                        }

                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        // Playback controls are only updated while an exchange state exists.
                        if (fragment.exchangeState != null) {
                            fragment.updatePlaybackControls();
                        }

                        MyGifMakerFragment.this.updateEditorState();
                        CollectionElement layer = MyGifMakerFragment.this.currentLayer;
                        // A layer that belongs to a different range than the newly selected one is
                        // deselected.
                        if (layer != null && layer.getOwner() != MyGifMakerFragment.this.getSelectedRange()) {
                            MyGifMakerFragment.this.currentLayer = null;
                        }

                    }
                });
            }

        } else {

            frameToggle.setVisibility(View.GONE);
            toolPanel.setVisibility(View.GONE);
        }

        refreshEditor2();

    }

    public void setLayerContent(TextureAnimation source, TextLayer layer) {
        // A null layer is ignored. A null source clears the layer's animation and leaves the seek
        // bars untouched.
        if (layer == null) return;
        if (source == null) {
            layer.setAnimation(null);

            return;
        }

        try {
            // The effect is cleared before the new animation is set. A failure while applying it
            // is reported as a toast instead of being thrown.
            layerEffect = null;

            layer.setAnimation(source);
            updateSeekBars(layer);
        } catch (Exception e) {
            Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }


    public final void setupRecyclers(LayoutInflater inflater) {
        // Stickers are laid out in a vertical staggered grid with 4 columns.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        stickerRecycler.setLayoutManager(manager);
        LinearLayoutManager toolLayoutMgr = new LinearLayoutManager(getActivity());
        toolLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolRecycler.setLayoutManager(toolLayoutMgr);

        // The adapter may already exist from an earlier load. It is created only when missing, so
        // its items are not replaced here.
        if (stickerAdapter == null) {
            stickerRecycler.setBackgroundColor(0);
            StickerAdapter adapter = stickerAdapter = new StickerAdapter(getActivity(), stickerItems);
            stickerRecycler.setAdapter(adapter);
        }
        stickerInflater = inflater;
        // reaching the bottom loads the next page of the current category
        setOnBottomListener(new OnRcvScrollListener.OnBottomListener() {
            @Override
            public void onBottom() {
                // With no category chosen, the general sticker pages are continued. Otherwise the
                // current category's pages are.
                if (TextUtils.isEmpty(MyGifMakerFragment.this.currentCategory)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    MyGifMakerFragment.accessLoadStickerPage(fragment, fragment.stickerPage + 1, false);
                    return;
                }
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                MyGifMakerFragment.accessLoadCategoryPage(fragment, fragment.stickerPage + 1, false, fragment.currentCategory);

            }
        });
        (categoryAdapter = new StickerCategoryAdapter(getActivity(), categoryNames, currentCategory)).setSelectedCategory("暴走");
        setupCategoryList(stickerInflater);

        toolRecycler.setAdapter(categoryAdapter);
        // The list scrolls to the preselected category. If the name is missing, lastIndexOf gives
        // -1, which Math.max turns into position 0.
        int pos = categoryNames.lastIndexOf("暴走");
        toolRecycler.scrollToPosition(Math.max(0, pos));
        StickerCategoryAdapter adapter = categoryAdapter;
        if (adapter != null) {
            adapter.setSelectListener(new CategorySelectListener() {
                @Override
                public void onSelected(String item) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.currentCategory = item;
                    fragment.categoryAdapter.setSelectedCategory(item);
                    MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                    // The page is reset before loading so the new category starts at its first
                    // page.
                    fragment1.stickerPage = 0;
                    MyGifMakerFragment.accessLoadStickers(fragment1, fragment1.stickerInflater, item);
                }
            });
        }
        categoryAdapter.setItemClickListener(categoryClickListener);
        stickerAdapter.setOnItemClickListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click with no loaded items, a negative position or no view is ignored.
                if (MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this) != null && position >= 0 && view != null) {
                    MyStickerItem si = (MyStickerItem) MyGifMakerFragment.accessStickerItems(MyGifMakerFragment.this).get(position);
                    // Use is recorded before adding, so the sticker appears in the recent-use
                    // list.
                    EmojiDataLayer.getInstance().recordStickerUse(si, "");
                    MyGifMakerFragment.this.addStickerFromPath(si.imageUrl);
                }

            }
        });
    }

    public final void selectFrameGroup(SelectionState group) {
        // The group is switched only when it belongs to the current project, is a known group, and
        // is not already selected. Otherwise the call does nothing.
        if (group != null && framePanel != null && group.collection == getProject() && frameGroups.contains(group)
                && framePanel.getCurrentState().group != group) {
            framePanel.selectGroup(group);
        }
    }

    public final void launchCamera() {
        // The pending image and camera requests are copied before the camera activity starts, so
        // they can still be reached when its result arrives.
        savedImageRequest = imageRequest;
        savedCameraRequest = cameraRequest;
        try {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture is written to cameraFilePath. Any failure to build the intent or start
            // the activity, including a null path, is logged and the camera does not open.
            i.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(cameraFilePath)));

            // The result comes back with request code 1.
            startActivityForResult(i, 1);

        } catch (Exception exp) {
            exp.printStackTrace();
            AppLog.error("EmojiActivity",
                    (String) getResources().getText(R.string.failedtolaunchcamera));
        }
    }

    /**
     * Back presses are handled in priority order: open panels first, then edit modes, then layer
     * and eraser state, and finally the exit confirmation. Each branch consumes the press.
     */
    public void handleBackPressed() {
        if (!isInEditMode()) {
            ViewStack stack = panelStack;
            if (stack != null && stack.size() > 0) {
                // leaving the eraser panel switches the eraser off
                if (eraserState != null && panelStack.peek() == eraserState) {
                    closeEraser();
                    updateEditorState();
                    ((BaseFramesCollection) getProject()).setEraserMode(false);
                    editorView.setEraserAction(false);
                    showEraserTools(false);
                }
                panelStack.pop();
                // Once the last panel is popped, the menu selection is cleared with index -1.
                if (panelStack.size() == 0) {
                    EditorMenuAdapter adapter = menuAdapter;
                    if (adapter != null) {
                        adapter.setSelectedIndex(-1);
                        return;
                    }
                }
                return;
            }
        }

        if (controller != null && !isInEditMode() && editorView.getMode() == 1) {
            toggleEditMode(true);
            return;
        }
        // Leaving mode 2 with changes asks for confirmation only when there is something to undo.
        // Otherwise the editor is reset straight away.
        if (dirty && editorView.getMode() == 2) {
            if (getUndoManager().canUndo()) {
                MyGifMakerFragment fragment = this;
                dialog = GifDialogs.newDialogBuilder(requireContext()).setMessage(R.string.frame_discard_layer)
                        .setNegativeButton(R.string.continue_editing, null)
                        .setPositiveButton(R.string.gif_maker_exit, (di, i) -> fragment.resetEditor()).show();
                bindDismissListener();
                return;
            }
            resetEditor();
            return;
        }
        if (isInEditMode() && framePanel != null) {
            // An edit in progress is cancelled first. The state is reset and its panel popped
            // before editing is switched off.
            if (controller.isEditing()) {
                resetEditState();
                panelStack.pop();
                controller.setEditing(false);
                refreshEditor2();
                return;
            }
            if (getSelectedLayer() != null) {
                exitEditMode();
                return;
            }
            clearEraserTouchCount();
            return;
        }
        if (isInEditMode() && controller.isEditing()) {
            exitEditMode();
            refreshEditor2();
            return;
        }
        // The code below is reached when not in edit mode, or when in edit mode but the controller
        // is not busy.
        if (!isInEditMode() || !controller.isBusy()) {
            if (isInEditMode() && getSelectedLayer() != null) {
                exitEditMode();
                return;
            }
            if (isInEditMode() && editorView.getMode() == 1) {
                MyGifMakerFragment fragment = this;
                dialog = GifDialogs.newDialogBuilder(requireContext()).setMessage(R.string.make_gif_exit_reminder)
                        .setNegativeButton(R.string.continue_editing, null)
                        .setPositiveButton(R.string.gif_maker_exit,
                                (di, i) -> fragment.getActivity().getSupportFragmentManager().popBackStack()).show();
                bindDismissListener();
                return;
            }
            // Modes above 1 reset the editor instead of asking to leave.
            if (editorView.getMode() > 1) {
                resetEditor();
                return;
            }

            // The final exit prompt closes the fragment only through save_and_exit. Cancel just
            // dismisses it.
            final Dialog dialog = new Dialog(getContext(), R.style.CustomDialog);
            dialog.setContentView(R.layout.make_gif_exit);
            dialog.findViewById(R.id.cancel_text).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }

                    });


            dialog.findViewById(R.id.save_and_exit).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            MyGifMakerFragment.this.getActivity().getSupportFragmentManager().popBackStack();
                        }

                    });
            dialog.setCancelable(true);
            dialog.show();
            AnalyticsTracker.INSTANCE.track("返回", "制作");
        }
    }


    public final void initEditor() {
        // Edit mode and the eraser tools are closed before the frame panel is built, so the panel
        // starts from a plain state.
        exitEditMode();
        showEraserTools(false);

        hasChanges = false;
        FrameView frameView = findFrameView(editorView);
        // The panel opens at the frame currently shown, or at frame 0 when there is no frame view.
        int initialIndex;
        if (frameView == null) {
            initialIndex = 0;
        } else {
            initialIndex = frameView.getCurrentIndex();
        }
        GifFramePanel panel = framePanel = new GifFramePanel(requireContext(), new FrameActionHandler(this), initialIndex);
        controller.setFramePanel(panel);

        editorView.setFramePreviewLayout(true);
        // Both the editor and its content view report layout changes, so the layout is refitted
        // when either one resizes.
        editorView.addOnLayoutChangeListener(layoutChangeListener);
        editorView.contentView.addOnLayoutChangeListener(layoutChangeListener);
        MyGifMakerFragment fragment = this;
        // Fitting is posted so it runs after the pending layout pass, when sizes are known.
        editorView.post(() -> fragment.fitEditorView());

        setGifAnimationState(editorView, false, initialIndex);
        refreshEditor2();
    }

}
