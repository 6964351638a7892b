package layout.maker;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.google.gson.Gson;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import undo.ActionGroup;
import adapter.DataAdapter;
import analytics.OperationTracker;
import app.background.Background;
import app.maker.tab.MeTabFragment;
import ui.binding.MyEmojiEditorBinding;
import callback.ImageCallback;
import model.ClickListener;
import model.CollectionElement;
import model.EditHost;
import model.Frame;
import model.FrameCollection;
import model.FrameListener;
import app.graphics.GradientState;
import app.maker.SelectionState;
import app.gif.frame.FrameTransform;
import app.gif.frame.VideoGifFrameCollection;
import app.gif.frame.WorkItemCache;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.text.MyEditTextLayout;
import marker.TextLayer;
import app.editor.EditorMenuAdapter;
import app.editor.SegmentActionAdapter;
import app.album.ImagePickerKt;
import frame.range.FrameSelectRange;
import sticker.StickerPanel;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public Object extraObject;
    public ImageButton backButton;
    public MyEmojiEditorBinding binding;
    public FrameLayout editorContainer;
    public FrameLayout overlayContainer;
    public LinearLayout bottomBar;
    public TextView infoText;
    public String pendingText;
    public int savedIndex;
    public Button actionButton;
    public int savedOffset;
    public FrameRangeSeekBarView frameRangeBar;
    public DataAdapter<String> dataAdapter;
    public Button confirmButton;
    public SegmentActionAdapter segmentAdapter;
    public Button cancelButton;
    public SegmentItemView segmentItemView;
    public ToggleButton loopToggle;
    public FrameLayout backContainer;
    public boolean started;
    public GifPanel gifPanel;
    public TextLayer currentLayer;
    public AdvancedEditBar presenter;
    public CollectionElement currentItem;
    public GifFramePanel presenter2;
    public MyEditorView editorView;
    public MySize canvasSize;
    public FrameSelectRange savedRange;
    public EditorMenuAdapter menuAdapter;
    public FrameSelection pendingSelection;
    public FrameSelection previousSelection;
    public LinearLayout textToolLayout;
    public MyEditTextLayout textLayout;
    public FrameSelectRange previewRange;
    public Integer pendingIndex;
    public StickerPanel stickerPanel;
    public GifFramePanel.FrameSnapshot leftTool;
    public GifFramePanel.FrameSnapshot savedSnapshot;
    /** 补调一次图层选中 */
    public boolean awaitingLayout;
    public FrameSelection activeSelection;
    public FrameSelection extraSelection;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean isPlaying;
    public final List<SelectionState> frameGroups;
    public final MakerHelper helper;
    public final Runnable refreshTask;
    public List<String> fontNames;
    public boolean textEditing;
    public int stickerSize;
    public final WeakHashMap<UserAction, OperationTracker> actionCallbacks;
    public WeakReference<FrameCollection> projectRef;
    public int frameIndex;
    public int frameCount;
    public boolean dragging;
    public String lastPath;
    public int currentTab;
    public boolean isAllowPlay;
    public MyEraserView.DrawStatus drawStatus;
    public boolean pendingSave;
    public ClickListener clickListener;
    public int exchangeSlot;
    public Map<Integer, FrameSelectRange> frameMap;
    public FrameListener frameListener;

    /** 0 ~ 100 */
    public float indexToPercent(int index) {
        int total = getProject().size() - 1;
        // One frame or none leaves nothing to divide by, so the result is pinned to 0 instead of
        // dividing by zero.
        if (total <= 0) {
            return 0.0F;
        }
        // Clamps the index into 0..total before scaling, so out-of-range indexes map to 0 or 100.
        // With 11 frames, total is 10 and index 4 gives 40.0; index 15 gives 100.0.
        return Math.max(0, Math.min(total, index)) * 100.0F / total;
    }

    public final void storeFrame(String tab, FrameSelectRange frame) {
        if (activeSelection == null) {
            return;
        }

        if (!frame.hasSelectedFrames()) {
            frame.setSelectedFrames(activeSelection.selectedSet);
        }

        activeSelection.timeline.frames.put(tab, frame);
    }

    public final void addFrameGroup(SelectionState frameGroup) {
        // Both perform and undo go through the fragment's accessors, so replaying the action after
        // a view rebuild works on the current list and panel.
        UserAction operation = new UserAction() {
            @Override
            public void perform() {
                MyGifMakerFragment.frameGroupsOf(MyGifMakerFragment.this).add(frameGroup);
                // The panel opens the new group only when the group belongs to the project being
                // edited. Groups owned by another project are added to the list silently.
                if (MyGifMakerFragment.framePanelOf(MyGifMakerFragment.this) != null
                        && frameGroup.owner == MyGifMakerFragment.this.getProject()) {
                    MyGifMakerFragment.framePanelOf(MyGifMakerFragment.this).openGroup(frameGroup);
                }
            }

            @Override
            public void undo() {
                MyGifMakerFragment.frameGroupsOf(MyGifMakerFragment.this).remove(frameGroup);
                MyGifMakerFragment.onFrameGroupsChanged(MyGifMakerFragment.this);
            }
        };

        operation.perform();
        pushAction(operation);
        logModeEvent("frame_group_create");
    }

    public Background getBackgroundInfo() {
        return editorView.getBackgroundInfo();
    }

    public final void deleteFrameGroup(SelectionState frameGroup) {
        // A group that is not in the list is ignored, so no undo entry is pushed for it.
        int index = frameGroups.indexOf(frameGroup);
        if (index < 0) {
            return;
        }

        // Only ranges that report they are not deletable are collected. Perform stashes their
        // operations and undo restores them.
        List<FrameSelectRange> removable = new ArrayList<>();
        for (FrameSelectRange seg : frameGroup.listeners) {
            if (!seg.isDeletable()) {
                removable.add(seg);
            }
        }

        UserAction operation = new UserAction() {
            @Override
            public void perform() {
                MyGifMakerFragment.beforeFrameGroupDelete(MyGifMakerFragment.this);
                for (FrameSelectRange seg : removable) {
                    seg.stashOperation();
                }
                MyGifMakerFragment.frameGroupsOf(MyGifMakerFragment.this).remove(frameGroup);
                MyGifMakerFragment.onFrameGroupsChanged(MyGifMakerFragment.this);
            }

            @Override
            public void undo() {
                for (FrameSelectRange seg : removable) {
                    seg.redo();
                }
                // Reinserts at the old position, capped at the current size, so the insert stays
                // in bounds if the list shrank after the delete.
                MyGifMakerFragment.frameGroupsOf(MyGifMakerFragment.this)
                        .add(Math.min(index, MyGifMakerFragment.frameGroupsOf(MyGifMakerFragment.this).size()), frameGroup);
                MyGifMakerFragment.onFrameGroupsChanged(MyGifMakerFragment.this);
            }
        };

        operation.perform();
        pushAction(operation);
        logModeEvent("frame_group_delete");
    }

    public void showLayerOptions() {
        isAllowPlay = false;
        loopToggle.setChecked(true);
    }

    public void selectFrameAt(int mode, float value) {
        FrameSelectRange oldSelection = getCurrentFrame();

        int start = percentToFrame(value);
        int total = getProject().size();
        int half = total / 2;

        int end;
        // When the project has more than 7 frames, the selection is a three-frame window centred
        // on the touched frame. Otherwise it starts at the touched frame and spans half the
        // project. With 6 frames, half is 3, so start 2 gives end 4.
        if (half > 3) {
            end = start + 1;
            start = start - 1;
        } else {
            end = half - 1 + start;
        }

        if (start < 0) {
            start = 0;
        }

        // Steps end back by only one frame, so in the short-project branch end can stay at or past
        // total when start sits near the end.
        if (end >= total) {
            end--;
        }

        // Tapping in mode 0 on exactly the range already selected moves the new range 3 frames
        // forward, or back in the other branch. This lets a repeated tap pick a different range
        // instead of reselecting the same one.
        if (mode == 0 && oldSelection.getStartFrame() == start && oldSelection.getEndFrame() == end) {

            if (half > 3 || end < total) {
                start += 3;
                end += 3;
            } else {
                start -= 3;
                end -= 3;
            }
            // These four clamps bring both ends back to 0..total-1 after the shift. On an empty
            // project, total - 1 is -1, so start can still end up negative.
            if (start < 0) {
                start = 0;
            }

            if (end >= total) {
                end = total - 1;
            }

            if (end < 0) {
                end = 0;
            }

            if (start >= total) {
                start = total - 1;
            }

        }

        FrameRangeSeekBarView bar = frameRangeBar;
        if (bar != null) {
            bar.setShowThumb(true);
            // Clears the bar's own current range so the newly created range below is the one
            // shown.
            frameRangeBar.setmCurrentRange(null);
        }

        FrameSelectRange seg = getProject().findOrCreateFrame(lastPath, start, end, false);
        String path = lastPath;
        // 交换模式下记录所选片段
        if (path != null && path.equals("Exchange")) {

            if (exchangeSlot == 1) {
                frameMap.put(1, seg);
                refreshSegmentSelection();
            } else if (exchangeSlot == 2) {
                frameMap.put(2, seg);
                refreshSegmentSelection();
            } else {
                exchangeSlot = 1;
                frameMap.put(1, seg);
                refreshSegmentSelection();
            }
        }


        // An undo entry is recorded only when the old range had an operation. It stores ids
        // instead of objects, so replay finds the layer and range again through WorkItemCache even
        // if they were rebuilt.
        if (oldSelection.hasOperation()) {
            String originalRangeId = oldSelection.getRangeId();
            String projectId = WorkItemCache.idOf(getProject());
            pushAction(new UserAction() {
                public String selectedRangeId;

                @Override
                public void perform() {
                    FrameCollection layer = WorkItemCache.getInstance().getLayerById(projectId);
                    if (layer != null) {

                        FrameSelectRange newSelection = layer.findFrameByName(selectedRangeId);
                        if (newSelection != null) {
                            layer.selectFrame(newSelection);
                        }
                    }
                }

                @Override
                public void undo() {
                    FrameSelectRange lastSelected = MyGifMakerFragment.this.getCurrentFrame();
                    FrameCollection layer = WorkItemCache.getInstance().getLayerById(projectId);
                    if (layer != null) {
                        FrameSelectRange seg = layer.findFrameByName(originalRangeId);
                        if (seg != null && seg != lastSelected) {
                            layer.selectFrame(seg);
                            // Remembers the range that was current before undo so perform can
                            // reselect it on redo. It is set only when undo really switched
                            // ranges.
                            selectedRangeId = lastSelected.getRangeId();
                        }
                    }
                }
            });
        }

    }

    public List<View> getToolbarViews() {
        List<View> hidden = new ArrayList<>();
        hidden.add(backButton);
        hidden.add(editorContainer);
        hidden.add(backContainer);
        return hidden;
    }

    public final void addItems(List<ItemIsStringOrVideo> items) {
        applyFrameSegment(items, false);
    }


    public void showLayerGroup() {
        isAllowPlay = false;
        loopToggle.setChecked(false);
    }

    /**
     * 添加文字
     *
     * @param text
     */
    public void addTextItem(String text, int color, GradientState filterDraw, boolean vertical, int alpha, FontNameAndPath fontInfo, int align) {
        addTextInternal(text, color, filterDraw, vertical, alpha, fontInfo, align, null);
    }

    public final void replaceObject() {
        if (!(getSelectedLayer() instanceof FrameCollection)) {
            return;
        }

        final CollectionElement selected = getSelectedLayer();
        MyGifMakerFragment lifecycleOwner = this;
        // The picked file replaces the layer only if the fragment is still attached, the same item
        // is still selected in its owner, and the project has not changed while the picker and
        // loader ran. Otherwise the result is dropped.
        ImagePickerKt.createImagePickerFragment(getFragmentContainerId(), getFragmentActivity(), getString(R.string.object_replace), list -> {
            if (list != null && !list.isEmpty() && lifecycleOwner.isAdded()) {
                new VideoGifFrameCollection(lifecycleOwner.getContext(), list.get(0).getmUrl(), selected.getParent(), lifecycleOwner, true, result -> {
                    if (lifecycleOwner.isAdded() && selected.getOwner() != null && selected.getOwner().getSelectedItem() == selected
                            && lifecycleOwner.getProject() == selected.getParent()) {
                        UserAction operation = EditActions.createSwapAction(selected, result, item -> lifecycleOwner.selectItem(item));
                        operation.perform();
                        lifecycleOwner.pushAction(operation);
                    }
                });
            }
        }, R.string.finish, 1, 1, true, false, false);
    }

    public final void flipFrame(boolean horizontal) {
        CollectionElement current = getSelectedLayer();
        if (current == null) {
            return;
        }

        // Copies are taken so the undo entry keeps its own before and after states. Each apply
        // receives a fresh copy, so a later edit to the live transform cannot change the recorded
        // states.
        var originalState = new FrameTransform(current.getTransform());
        var newState = new FrameTransform(originalState);

        if (horizontal) {
            MatrixData matrixData = newState.matrixData;
            // A horizontal flip negates the x scale. The other direction rotates a quarter turn,
            // for example 270 becomes 0.
            matrixData.scalex = -matrixData.scalex;
        } else {
            MatrixData matrixData = newState.matrixData;
            matrixData.degrees = (matrixData.degrees + 90.0F) % 360.0F;
        }

        current.applyLayoutState(new FrameTransform(newState));
        current.layout();

        pushAction(new UserAction() {
            @Override
            public void perform() {
                current.applyLayoutState(new FrameTransform(newState));
                current.layout();
            }

            @Override
            public void undo() {
                current.applyLayoutState(new FrameTransform(originalState));
                current.layout();
            }
        });
    }

    public final void addTextInternal(String text, int color2, GradientState filterDraw, boolean vertical, int alpha, FontNameAndPath fontInfo, int align, FrameSelection clip) {

        CollectionElement drawable = editorView.getCurrentItem();
        TextViewItem ele = new TextViewItem(getActivity(), drawable, this, text);
        ele.setAlpha2(color2);
        if (isEditMode()) {
            ele.setTextColor(Color.BLACK);
            ele.setOutlineWidth(2.0F);
        }
        ele.setBackgroundColor(alpha);
        ele.setFont(fontInfo);
        ele.setTextAlign(align);
        ele.setVertical(vertical);
        var state = drawable.getTransform();

        MySize canvas = state.size;
        var offset = ele.setOffset(canvas.width, canvas.height);
        // Centres the text horizontally on the parent. Text wider than the parent is pinned to x 0
        // instead of getting a negative offset.
        int dx = state.getTranslateX() + (state.getWidth() - offset.width) / 2;
        if (offset.width > state.getWidth()) {
            dx = 0;
        }
        // Puts the text at two thirds of (top offset + height). For example, translate 0 and
        // height 300 give y 200.
        int dy = (state.getTranslateY() + state.getHeight()) * 2 / 3;
        MatrixData matrixData = new MatrixData();

        matrixData.translatey = dy;
        matrixData.translatex = dx;

        ele.applyLayoutState(new FrameTransform(offset.width, offset.height, matrixData));

        // With an explicit clip, the text goes through the clip's own undo path and skips the
        // range-based entry below.
        if (clip != null) {
            addItemWithUndo(clip, ele, "add_text", "text");
            return;
        }


        FrameSelectRange oldFrame;
        // While the user drags with the thumb hidden, the target range comes from the dragged
        // frameIndex and frameCount instead of the current selection.
        if (!frameRangeBar.isShowThumb() && this.dragging && this.frameIndex >= 0 && this.frameCount >= 0) {
            oldFrame = getProject().findOrCreateFrame(lastPath, frameIndex, frameCount, false);
        } else {
            oldFrame = getCurrentFrame();
        }

        drawable.addChild(ele);
        WorkItemCache.getInstance().putItem(ele);
        WorkItemCache.idOf(ele);

        String oldName = oldFrame.getRangeId();
        String layerId = WorkItemCache.idOf(drawable);

        // The action looks up the layer and range by id when it runs. It restores the range's
        // stashed operation on redo and stashes it again on undo, so undo hides the added text
        // instead of removing the child.
        UserAction operation = new UserAction() {
            @Override
            public void perform() {
                FrameCollection layer = (FrameCollection) MyGifMakerFragment.this.getProjectRegistry().getFrameById(layerId);

                if (layer != null) {
                    FrameSelectRange seg1 = layer.findFrameByName(oldName);
                    if (seg1 != null) {
                        layer.selectFrame(seg1);
                        seg1.redo();
                    }
                }
            }

            @Override
            public void undo() {
                FrameCollection layer = (FrameCollection) MyGifMakerFragment.this.getProjectRegistry().getFrameById(layerId);
                if (layer != null) {
                    FrameSelectRange seg1 = layer.findFrameByName(oldName);

                    if (seg1 != null) {
                        layer.selectFrame(seg1);
                        seg1.stashOperation();
                    }
                }
            }
        };


        recordActionWithAnalytics(operation, "add_text", "text");
        ele.setVisible(true);
    }

    public TextLayer getSelectedLayer2() {
        TextLayer layer = currentLayer;
        if (layer != null) {
            return layer;
        }

        if (getProject() == null) {
            return null;
        }

        List<TextLayer> layers = getProject().getMarkers();
        // With no explicit current layer, a marker is chosen only when exactly one exists. Zero or
        // several give null.
        if (layers.size() == 1) {
            return layers.get(0);
        } else {
            return null;
        }
    }

    public final void removeLayoutListeners() {
        editorView.removeOnLayoutChangeListener(layoutChangeListener);
        editorView.setFramePreviewLayout(false);
        View layout = editorView.frameLayout;
        if (layout == null) {
            return;
        }
        layout.removeOnLayoutChangeListener(layoutChangeListener);

        editorView.frameLayout.setScaleX(1.0F);
        editorView.frameLayout.setScaleY(1.0F);
    }

    public final void trimFrames(int start, int end) {
        FrameCollection project = getProject();
        int total = project.size();
        List<Frame> removed = new ArrayList<>();
        // Collects frames before start and after end. Both bounds are inclusive, so keeping 2..5
        // of 10 frames removes 0..1 and 6..9.
        if (start > 0) {
            removed.addAll(project.getFrames(0, start));
        }
        if (end < total - 1) {
            removed.addAll(project.getFrames(end + 1, total - end - 1));
        }
        // Nothing outside the range means no trim, and no undo entry is recorded.
        if (removed.isEmpty()) {
            return;
        }
        ActionGroup actionGroup = new ActionGroup();
        project.removeFrames(removed, actionGroup);
        // This refresh entry is added after removeFrames, so on redo the views rebuild once the
        // frames are gone. Undo also rebuilds after the group restores them.
        actionGroup.add(new UserAction() {
            public final void refresh() {
                MyGifMakerFragment.this.setFrameRangeEnabled(false);
                MyGifMakerFragment.this.bindFrameSource(project, true);
                MyGifMakerFragment.this.refreshFrames();
                MyGifMakerFragment.refreshEditor2Of(MyGifMakerFragment.this);
            }

            @Override
            public void perform() {
                refresh();
            }

            @Override
            public void undo() {
                refresh();
            }
        });
        recordActionWithAnalytics(actionGroup, "trim", "frame");
        // The same refresh runs directly here because the group is only recorded, not performed,
        // by this method.
        setFrameRangeEnabled(false);
        bindFrameSource(project, true);
        refreshFrames();
        refreshEditor2();
    }

    public void addSticker(String path) {
        addStickerTo(path, pendingSelection);
    }

    public FrameSelectRange getCurrentFrame() {
        MyEditorView view = editorView;
        if (view != null && view.getCurrentItem() != null) {
            return editorView.getCurrentItem().getSelectedFrame();
        }
        return null;
    }

    public final void finishPendingTransform(FrameCollection oldItem) {
        // Runs at most once per pending layout, and only while the editor history holds a single
        // entry.
        if (!awaitingLayout) {
            return;
        }
        if (editorView.getHistorySize() != 1) {
            return;
        }

        awaitingLayout = false;
        presenter.setStickerMode(false);
        binding.bottomSelect.setVisibility(View.VISIBLE);
        toggleEditMode(true);
        if (null != leftTool) {
            initEditor();
            presenter2.restoreSnapshot(leftTool);
            refreshEditor2();
        }
        leftTool = null;

        selectItem(oldItem);
    }

    public void undoAction() {
        MyUndoManager manager = getUndoManager();
        if (manager != null) {
            UserAction action = manager.peekUndoAction();
            manager.undoTop();
            OperationTracker tracker = actionCallbacks.get(action);
            // Reports the undo only when the undone action moved to the top of the redo stack,
            // which means the undo really took effect.
            if (tracker != null && manager.peekRedoAction() == action) {
                tracker.report("undo");
            }
        }
    }

    public final void addStickerTo(String path, FrameSelection selection) {
        // Stickers for an explicit selection load only if that selection is still pending. The
        // callback checks this again, because a new selection may have replaced it while the file
        // loaded.
        if (isAdded() && (selection == null || selection == pendingSelection)) {
            FrameCollection project = editorView.getCurrentItem();
            new VideoGifFrameCollection(AppBootstrap.getContext(), path, project, this, true, new ImageCallback<VideoGifFrameCollection>() {
                @Override
                public void accept(VideoGifFrameCollection sticker) {
                    if (MyGifMakerFragment.this.isAdded() && MyGifMakerFragment.this.getProject() == project
                            && (selection == null || MyGifMakerFragment.pendingSelectionOf(MyGifMakerFragment.this) == selection)) {
                        Rect rect = new Rect();
                        MySize canvas = project.getTransform().size;
                        sticker.setOffset(canvas.width, canvas.height);
                        int size = MyGifMakerFragment.this.stickerSize;
                        rect.left = canvas.width / 2 - size / 2;
                        rect.top = canvas.height / 2 - size / 2;
                        rect.right = rect.left + size;
                        rect.bottom = rect.top + size;
                        // 随机偏移位置
                        Random random = new Random(new Date().getTime());
                        boolean positive = random.nextBoolean();
                        int shift = random.nextInt(canvas.width / 4);
                        if (!positive) {
                            shift = -shift;
                        }
                        rect.offset(shift, shift);
                        MatrixData matrixData = new MatrixData();
                        matrixData.translatex = rect.left;
                        matrixData.translatey = rect.top;
                        sticker.applyLayoutState(new FrameTransform(rect.width(), rect.height(), matrixData));
                        if (selection != null) {
                            sticker.addFrameListener(MyGifMakerFragment.this.frameListener);
                            // On success the pending selection is cleared and the sticker panel
                            // closes. On failure the panel stays open.
                            if (MyGifMakerFragment.addItemWithUndoOf(MyGifMakerFragment.this, selection, sticker, "add_sticker", "sticker")) {
                                MyGifMakerFragment.setPendingSelectionOf(MyGifMakerFragment.this, null);
                                MyGifMakerFragment.this.stickerPanel.hide();
                                MyGifMakerFragment.gifPanelOf(MyGifMakerFragment.this).setActive(false);
                                return;
                            }
                        } else {
                            CollectionElement parent = MyGifMakerFragment.editorViewOf(MyGifMakerFragment.this).getCurrentItem();
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            FrameSelectRange oldFrame;
                            if (!MyGifMakerFragment.frameRangeBarOf(fragment).isShowThumb()
                                    && fragment.dragging && fragment.frameIndex >= 0 && fragment.frameCount >= 0) {
                                oldFrame = fragment.getProject().findOrCreateFrame(fragment.lastPath, fragment.frameIndex, fragment.frameCount, false);
                            } else {
                                oldFrame = fragment.getCurrentFrame();
                            }
                            parent.addChild(sticker);
                            sticker.setVisible(true);
                            sticker.addFrameListener(fragment.frameListener);
                            fragment.getProjectRegistry().registerItem(sticker);
                            String layerId = WorkItemCache.idOf(parent);
                            String oldName = oldFrame.getRangeId();
                            int startFrame = oldFrame.getStartFrame();
                            int endFrame = oldFrame.getEndFrame();
                            WorkItemCache.idOf(sticker);
                            fragment.pushAction(new UserAction() {
                                public String rangeId = oldName;

                                @Override
                                public void perform() {
                                    FrameCollection layer = MyGifMakerFragment.this.getProjectRegistry().getLayerById(layerId);
                                    if (layer != null) {
                                        FrameSelectRange seg = layer.findFrameByName(oldName);
                                        // If the original range no longer exists on redo, a new
                                        // one is created with the same frames, and its id is kept
                                        // so undo can find it.
                                        if (seg == null) {
                                            seg = layer.findOrCreateFrame(null, startFrame, endFrame, false);
                                            this.rangeId = seg.getRangeId();
                                        }
                                        layer.selectFrame(seg);
                                        seg.redo();
                                    }
                                }

                                @Override
                                public void undo() {
                                    FrameCollection layer = MyGifMakerFragment.this.getProjectRegistry().getLayerById(layerId);
                                    if (layer != null) {
                                        FrameSelectRange seg = layer.findFrameByName(this.rangeId);
                                        if (seg != null) {
                                            layer.selectFrame(seg);
                                            seg.stashOperation();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    public final void initGson(Bundle savedInstanceState) {
        new Gson();
    }

    public final void handleAction(String tag) {
        switch (tag) {
            case "output_settings":
                toggleOutputSettings();
                return;
            case "return":
                onBackPressed();
                return;
            case "single":
                logModeEvent("frame_select");
                loopToggle.setChecked(true);
                break;
            case "all":
                logModeEvent("frame_range");
                setFrameRangeEnabled(false);
                break;
            case "play": {
                logModeEvent("preview");
                // Play toggles playback and loads just the current range's frames. It returns
                // early so the toolbar refresh does not stop playback again.
                isPlaying = !isPlaying;
                FrameSelectRange frame = getCurrentFrame();
                getProject().loadRange(frame.getStartFrame(), frame.getFrameCount());
                setGifAnimationState(editorView, isPlaying, -1);
                updateToolbarState(false);
                return;
            }
            case "redo":
                logModeEvent("redo");
                redoAction();
                commitRedo();
                break;
            case "save":
                binding.btnOk.performClick();
                return;
            case "undo":
                logModeEvent("undo");
                undoAction();
                break;
            case "range":
                logModeEvent("frame_range");
                loopToggle.setChecked(false);
                break;
            case "stickerEraser":
                menuAdapter.selectItemByType(R.drawable.eraser_bt_normal);
                return;
            default:
                break;
        }
        updateToolbarState(true);
    }

    public final void updateToolbarState(boolean updateEditMode) {
        if (presenter == null || isEditMode()) {
            return;
        }

        if (editorView.getHistorySize() == 0) {
            return;
        }

        FrameSelectRange currentRange = getCurrentFrame();

        // An empty or missing range leaves the toolbar unchanged.
        if (currentRange == null || currentRange.getFrameCount() < 1) {
            return;
        }

        // A toolbar-driven refresh stops playback and shows the range's first frame.
        if (updateEditMode) {
            isPlaying = false;
            getProject().loadRange(currentRange.getStartFrame(), currentRange.getFrameCount());
            setGifAnimationState(editorView, false, currentRange.getStartFrame());
        }

        MyUndoManager manager = getUndoManager();
        presenter.update2(editorView.getHistorySize() > 1);
        presenter.updateState(getProject().size(), currentRange.getStartFrame(), currentRange.getEndFrame(),
                !isLayerGroupMode(), isPlaying, manager.canUndo(), manager.canRedo());
    }
}
