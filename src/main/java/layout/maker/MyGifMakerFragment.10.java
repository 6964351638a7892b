package layout.maker;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import app.maker.tab.MeTabFragment;
import callback.ResultCallback;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.UserAction;
import com.elrirel.utils.ui.AutoResizeTextView;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.ItemFrameView;
import app.gif.frame.VideoGifFrameCollection2;
import app.gif.frame.WorkItemCache;
import app.lorrelin.MySetting;
import settings.UserPreferences;
import app.graphics.GradientState;
import app.maker.SelectionState;
import app.editor.EditorMenuAdapter;
import support.EditorSupport;
import app.ui.ViewStack;
import analytics.OperationTracker;
import frame.range.FrameSelectRange;
import layout.maker.text.MyEditTextLayout;
import layout.maker.text.TextStripesAdapter;
import model.CollectionElement;
import model.ElementListener;
import model.EditHost;
import model.FrameCollection;
import model.FrameListener;
import undo.ActionGroup;
import textitem.TextLayer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public androidx.appcompat.app.AlertDialog dialog;
    public boolean dirty;
    public MyEraserView eraserView;
    public Object pendingTag;
    public MyEmojiItem emojiItem;
    public Object pendingPayload;
    public ImageButton backButton;
    public EditorSupport editorSupport;
    public FrameLayout editorContainer;
    public String lastPath;
    public OperationTracker analytics;
    public boolean awaitingLayout;
    public boolean eraserEnabled;
    public ResultCallback<String> stringCallback;
    public Button cancelButton;
    public BaseFramesCollection editSession;
    public ImageView previewImage;
    public TextView exchangeRemindText;
    public boolean isPlaying;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public FrameSelectRange currentSegment;
    public StickerAdapter stickerAdapter;
    public CollectionElement currentItem;
    public GifFramePanel presenter2;
    public MyEditorView editorView;
    public Bitmap previewBitmap;
    public EditorMenuAdapter menuAdapter;
    public FrameSelection cropSelection;
    public FrameSelection undoSnapshot;
    public AdvancedEditBar advancedEditBar;
    public FrameSelection pendingSelection;
    public MyEditTextLayout textLayout;
    public FrameSelection lastSelection;
    public FrameSelectRange currentFrame;
    public Integer pendingColor;
    public ViewStack panelManager;
    public GifFramePanel.FrameSnapshot gridListener;
    public boolean hasChanges;
    public boolean isEditing;
    public FrameSelection activeSelection;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean modified;
    public final List<SelectionState> frameGroups;
    public final EditorCallbacks callbacks;
    public final Runnable refreshTask;
    public List<ItemIsStringOrVideo> mediaItems;
    public List<String> fontNames;
    public boolean dragging;
    public int cropRight;
    public int cropTop;
    public UserPreferences.Listener preferenceListener;
    public ElementListener elementListener;
    public WorkItemCache itemCache;
    public String analyticsId;
    public int alphaIndex;
    public List<Runnable> pendingTasks;
    public TimerTask autoSaveTask;
    public int alphaValue;
    public int alpha;
    public float eraserScale;
    public int brushScale;
    public MyEraserView.DrawStatus drawStatus;
    public boolean hasSelection;
    public FrameListener frameListener;
    public Map<Integer, FrameSelectRange> frameMap;
    public boolean isDirty;
    public ColorPickerView.ColorChangeListener textColorListener;
    public ColorPickerView.ColorChangeListener textBgColorListener;

    public void showTextEditor() {
        // While the editor is active and nothing is dirty, only the toolbar is refreshed instead
        // of opening the text panel.
        if (isEditorActive() && !dirty) {
            updateSimpleToolbar();
            return;
        }
        // The text layout is built once and reused; later calls just push it back onto the panel
        // stack.
        if (textLayout != null) {
            panelManager.push(textLayout);
            return;
        }

        textLayout = new MyEditTextLayout(getActivity(), this, this, getFragmentContainerId());
        textLayout.setFeatureListener((feature) -> {
            if (!isEditorActive()) {
                logModeEvent(feature);
            }
        });

        textLayout.setmTextAlign(cropRight);
        textLayout.setOnAnimatedItemClick(new MyEditTextLayout.AnimatedItemListener() {
            @Override
            public void onItemClick(FontAnimationItem item, boolean isClick) {
                selectFontAnimation(item, isClick);
            }
        });

        textLayout.setOnStripesSetBtClickListener(new TextStripesAdapter.OnSelectedClickListener() {
            @Override
            public void onSelectedItemReclick() {
                showTextStripesPanel();
            }
        });
        textLayout.setOnEditTextFinishListener(new MyEditTextLayout.EditTextFinishListener() {
            @Override
            public void onEditTextFinish(String text, int cropRight, boolean isVertical, boolean isCanceled) {
                MyGifMakerFragment.setCropRight(MyGifMakerFragment.this, cropRight);
                textLayout.setmTextAlign(cropRight);
                final TextLayer curTextCaption = currentLayer;
                // A cancelled edit, or one with no editable current layer, adds a new text item
                // instead of changing the existing one.
                if (isCanceled || curTextCaption == null || !curTextCaption.isEditable()) {
                    addTextItem(text, MyGifMakerFragment.getCropTop(MyGifMakerFragment.this),
                            MyGifMakerFragment.getPendingStyle(MyGifMakerFragment.this), isVertical, 0,
                            MyGifMakerFragment.getSelectedFont(MyGifMakerFragment.this),
                            MyGifMakerFragment.getCropRight(MyGifMakerFragment.this));
                } else {
                    final String oldText = curTextCaption.getText();
                    final int oldCrop = curTextCaption.getTextAlign();
                    curTextCaption.setActive(true);
                    // An undo entry is recorded only when the text or alignment really changed, so
                    // a no-op edit leaves the undo history alone.
                    if (!TextUtils.equals(oldText, text) || oldCrop != cropRight) {
                        curTextCaption.setText(text);
                        curTextCaption.setTextAlign(cropRight);
                        curTextCaption.setVertical(isVertical);
                        // Undo actions look the layer up by id at run time rather than holding it,
                        // so they quietly do nothing if that layer has gone.
                        final String itemId = WorkItemCache.idOf(curTextCaption);
                        getUndoManager().add(new UserAction() {
                            @Override
                            public void perform() {
                                final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                                if (pendingById == null) {
                                    return;
                                }
                                // Redo and undo restore only the text; alignment and vertical
                                // changes made above are not part of this entry.
                                pendingById.setText(text);
                            }

                            @Override
                            public void undo() {
                                final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                                if (pendingById == null) {
                                    return;
                                }
                                pendingById.setText(oldText);
                            }
                        });
                    }
                }
            }
        });
        textLayout.setOnSelectFontListener(new MyEditTextLayout.FontSelectListener() {

            @Override
            public void onFontSelected(AutoResizeTextView thumbnailView, final FontNameAndPath fontPath) {
                final FontNameAndPath oldFont = MyGifMakerFragment.getSelectedFont(MyGifMakerFragment.this);
                MyGifMakerFragment.setSelectedFont(MyGifMakerFragment.this, fontPath);
                final TextLayer curItem = getSelectedLayer2();
                // The font is compared after the new font is stored, so picking the font the item
                // already has records no undo step.
                if (curItem != null && !MyGifMakerFragment.getSelectedFont(MyGifMakerFragment.this).equals(curItem.getFontInfo())) {
                    curItem.setFont(fontPath);
                    MySetting.getInstance().addRecentFont(fontPath, getContext());
                    final String itemId = WorkItemCache.idOf(curItem);
                    getUndoManager().add(new UserAction() {
                        @Override
                        public void perform() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            pendingById.setFont(fontPath);
                        }

                        @Override
                        public void undo() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            pendingById.setFont(oldFont);
                        }
                    });
                }
            }
        });
        textLayout.setOnSelectYangshiListener(new MyEditTextLayout.YangshiSelectListener() {
            @Override
            public void onYangshiSelected(final GradientState yangshi) {
                final TextLayer curTextItem = getSelectedLayer2();
                if (curTextItem != null
                        && (MyGifMakerFragment.getPendingStyle(MyGifMakerFragment.this) == null
                        || !MyGifMakerFragment.getPendingStyle(MyGifMakerFragment.this).equals(yangshi))
                ) {
                    // Only TextViewItem exposes the previous effect, so other layer types are
                    // skipped before the pending style is changed.
                    if (!(curTextItem instanceof TextViewItem)) {
                        return;
                    }
                    final GradientState oldYangshi = ((TextViewItem) curTextItem).getTextEffect();
                    MyGifMakerFragment.setPendingStyle(MyGifMakerFragment.this, yangshi);
                    applyTextStyle(curTextItem, yangshi);
                    final String itemId = WorkItemCache.idOf(curTextItem);
                    getUndoManager().add(new UserAction() {
                        @Override
                        public void perform() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            applyTextStyle(pendingById, yangshi);
                        }

                        @Override
                        public void undo() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            applyTextStyle(pendingById, oldYangshi);
                        }
                    });
                }
            }
        });
        textLayout.setOnChooseAlignStyleListener(new MyEditTextLayout.AlignStyleListener() {
            @Override
            public void onAlignStyleChosen(final int align) {
                MyGifMakerFragment.setCropRight(MyGifMakerFragment.this, align);
                final TextLayer curTextItem = getSelectedLayer2();
                if (curTextItem != null) {
                    final int oldStyle = curTextItem.getTextAlign();
                    curTextItem.setTextAlign(align);
                    final String itemId = WorkItemCache.idOf(curTextItem);
                    getUndoManager().add(new UserAction() {
                        @Override
                        public void perform() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            pendingById.setTextAlign(align);
                            // Redo and undo also resync the panel's alignment control with the
                            // restored value.
                            textLayout.setmTextAlign(align);
                        }

                        @Override
                        public void undo() {
                            final TextLayer pendingById = WorkItemCache.getInstance().getPendingById(itemId);
                            if (pendingById == null) {
                                return;
                            }
                            pendingById.setTextAlign(oldStyle);
                            textLayout.setmTextAlign(oldStyle);
                        }
                    });
                }
            }
        });
        textLayout.setOnStrokeWidthChangeListener(new MyEditTextLayout.StrokeWidthListener() {
            @Override
            public void onStrokeWidthChanged(float width) {
                final TextLayer curTextItem = getSelectedLayer2();
                if (curTextItem != null) {
                    // Stroke width changes are applied live with no undo entry, and repeated
                    // identical values are ignored.
                    if (width != curTextItem.getOutlineWidthValue()) {
                        curTextItem.setOutlineWidth(width);
                    }
                }
            }
        });

        textLayout.setOnClickStrawListener(new MyEditTextLayout.StrawClickListener() {
            @Override
            public void onStrawClick() {
                // This toggles the colour picker of the eraser view; turning it on hides the
                // project content view so sampling sees the frames beneath.
                if (eraserView.isSucker()) {
                    resetEraserMode();
                    ((BaseFramesCollection) getProject()).setEraserVisible(false);
                    MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                } else {
                    ((BaseFramesCollection) getProject()).setEraserVisible(true);
                    MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                    eraserView.setSucker(true);
                    ((BaseFramesCollection) getProject()).getContentView().setVisibility(View.GONE);
                }
            }
        });

        textLayout.setOnTextStrokeColorChangedListener(new ColorPickerView.ColorChangeListener() {
            int startColorValue;
            TextLayer textItem;

            @Override
            public void onColorChangeStart() {
                textItem = getSelectedLayer2();
                if (textItem != null) {
                    startColorValue = textItem.getColor();
                } else {
                    AppLog.error("EmojiActivity", "current text work is empty");
                }
            }

            @Override
            public void onColorChangeEnd(final int color) {
                if (textItem != null) {
                    textItem.setTextColor(color);
                    final int oldColor = startColorValue;
                    final String itemId = WorkItemCache.idOf(textItem);
                    pushAction(new UserAction() {
                        @Override
                        public void perform() {
                            final TextLayer layer = getProjectRegistry().getPendingById(itemId);
                            if (layer == null) return;
                            layer.setTextColor(color);
                        }

                        @Override
                        public void undo() {
                            final TextLayer layer = getProjectRegistry().getPendingById(itemId);
                            if (layer != null) {
                                layer.setTextColor(oldColor);
                            }
                        }
                    });
                } else {
                    AppLog.error("EmojiActivity", "cur text item is empty on colorChangedEnd");
                }
            }

            @Override
            public void onColorChanging(final int c) {
                if (textItem != null) {
                    // Intermediate drag colours equal to the current one are skipped to avoid
                    // redundant redraws.
                    if (c == textItem.getColor()) {
                        AppLog.error("EmojiActivity", "color is same:%x", c);
                        return;
                    }
                    textItem.setTextColor(c);
                } else {
                    AppLog.error("EmojiActivity", "cur text item is empty on changine");
                }
            }
        });
        textLayout.setOnClickActionListener(new MyEditTextLayout.ActionClickListener() {
            @Override
            public void onActionClick() {
                // Any click inside the text panel turns off colour picking, with a null check
                // because the eraser view may not exist yet.
                if (eraserView != null && eraserView.isSucker()) {
                    resetEraserMode();
                    ((BaseFramesCollection) getProject()).setEraserVisible(false);
                    MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                }
            }
        });
        textLayout.setOnTextColorChangedListener(textColorListener);
        textLayout.setOnTextBGColorChangedListener(textBgColorListener);
        setupTextureListener();
        panelManager.push(textLayout);
    }

    public final void applyFrameSegment(final List<ItemIsStringOrVideo> files, final boolean isAddingGif) {

        final FrameCollection handler = getProject();
        final FrameSelection selection = activeSelection;
        final int[] listId = selection == null ? null : selection.getSelectedRange();
        // ensure the selection is for the current project
        if (selection == null || selection.layer == handler && listId != null) {
            final FrameSelectRange record = handler.getCurrentFrame();
            // Without a selection the insert point comes from the current frame range; with one,
            // listId holds [start, end] of the selected span.
            final int start = listId == null ? record.getStartFrame() : listId[0];
            final int end = listId == null ? record.getEndFrame() : listId[1];
            final boolean replaceMode = hasSelection;
            // In add mode the previously selected frames are captured so they can be deleted once
            // new frames arrive; in replace mode the list stays empty.
            final boolean addMode = !replaceMode;
            final List previousRange = !replaceMode ?
                    new ArrayList<>(selection == null ? record.getSelectedFrames() : selection.getSelectedItems()) :
                    Collections.EMPTY_LIST;
            final ActionGroup rangeGroupRef = new ActionGroup();
            final ActionGroup frameGroup = new ActionGroup();
            final int frameCount = handler.size();
            // A snapshot of every frame range before insertion, diffed later to find exactly the
            // ranges this call created.
            final Set activeRanges = selection == null ? Collections.EMPTY_SET :
                    new HashSet<>(handler.getFramesRange(0, frameCount));
            // A one-element array so the anonymous listener can write the result back to this
            // method.
            final boolean[] changed = {false};
            ItemFrameView.FrameRangeListener rangeListener = new ItemFrameView.FrameRangeListener() {
                @Override
                public void onRangeChanged(int first, int last) {
                    // The insert counts as a change only when the reported range is non-empty and
                    // the project actually grew past its old frame count.
                    changed[0] = last >= first && handler.size() > frameCount;
                    // The old frames are deleted inside the listener so the deletion lands in
                    // frameGroup and is undone together with the insert.
                    if (changed[0] && addMode) {
                        handler.deleteFrames(previousRange, frameGroup);
                    }
                }
            };
            // add new content
            if (isAddingGif)
                ItemFrameView.addFrameWithUndo(handler, handler.getFrameSize(), end + 1, rangeListener, rangeGroupRef);
            else
                ItemFrameView.buildFrames(handler, files, end + 1, rangeListener, rangeGroupRef);
            // When nothing was inserted, no undo entry is recorded and the editor state is left
            // untouched.
            if (changed[0]) {
                final FrameSelectRange newRange = getCurrentFrame();
                final int intendedStart = newRange.getStartFrame(), intendedEnd = newRange.getEndFrame();
                SelectionState state = null;
                if (selection != null) {
                    // New ranges are all current ranges minus the pre-insert snapshot; an empty
                    // result leaves state null.
                    List newRanges = new ArrayList<>(handler.getFramesRange(0, handler.size()));
                    newRanges.removeAll(activeRanges);
                    if (!newRanges.isEmpty()) {
                        state = new SelectionState(handler, newRanges, false);
                    }
                }
                final SelectionState state2 = state;
                // perform replays inserts before deletions and undo reverses that order, so frame
                // indices line up at each step.
                UserAction act = new UserAction() {
                    @Override
                    public void perform() {
                        rangeGroupRef.perform();
                        frameGroup.perform();
                        bindFrameSource(getProject(), true);
                        refreshFrameCount();
                        // Redo reselects the range as it stood after insertion; undo below
                        // restores the original range id with the original start and end.
                        FrameSelectRange range = getProject().createRange(newRange.getRangeId(), intendedStart, intendedEnd);
                        getProject().selectRange(range);
                    }

                    @Override
                    public void undo() {
                        frameGroup.undo();
                        rangeGroupRef.undo();
                        bindFrameSource(getProject(), true);
                        refreshFrameCount();
                        FrameSelectRange range = getProject().createRange(record.getRangeId(),
                                start, end);
                        getProject().selectRange(range);
                    }
                };
                // The action name is inverted from replaceMode: addMode logs "segment_replace"
                // because it removes the earlier frames.
                addFrameGroupWithUndo(state2, act, !replaceMode ? "segment_replace" : "segment_add", "frame");
                bindFrameSource(editorView.getCurrentItem(), true);
                refreshFrameCount();
                // Leaving edit mode after a successful insert clears the active selection and pops
                // the edit panel so the timeline shows the new frames.
                if (isEditing && presenter2 != null) {
                    activeSelection = null;
                    resetEditState();
                    panelManager.pop();
                    controller.setTab(false);
                    syncStickerSelection(state2);
                }
            }
        }
    }

    public final void selectItem(CollectionElement fragment) {
        // Ignored while the fragment is detached, outside the editor, or when given no item.
        if (!isAdded() || !isEditorActive() || fragment == null) return;

        // Deselect the previous item
        CollectionElement currentFragment = getSelectedLayer();
        if (currentFragment != null && currentFragment != fragment) {
            currentFragment.setActive(false);
        }

        if (fragment.getOwner() != null) {
            getProject().selectRange(fragment.getOwner());
        }
        // Move the timeline focus into the item's range when it lies outside
        if (presenter2 != null && fragment.getOwner() != null) {
            int nChannel = presenter2.getFocusIndex();
            if (!fragment.getOwner().containsFrameIndex(nChannel)) {
                getProject().loadRange(0, getProject().size());
                presenter2.selectFrameAt(fragment.getOwner().getStartFrame());
            }
        }
        fragment.show();

        fragment.setActive(true);
        currentItem = fragment;
        // currentLayer is set only for text items and cleared for everything else, so text
        // callbacks act on text layers alone.
        currentLayer = fragment instanceof TextLayer ? (TextLayer) fragment : null;
        updateSimpleToolbar();
        refreshEditor2();
        fragment.getView().invalidate();
        editorView.invalidate();
    }

    @Override
    public MySize getEditorSize() {
        return editorView.parentSize;
    }

    public final boolean addItemWithUndo(final FrameSelection state, final CollectionElement item, String action, String feature) {
        // The selection must belong to the current project and have a range, or nothing is added
        // and false is returned.
        if (!isAdded() || state.layer != getProject()) return false;
        final int[] range = state.getSelectedRange();
        if (range == null) return false;
        final FrameCollection collection = state.layer;
        final FrameSelectRange frameChunk = collection.addFrame(range[0], range[1]);
        // The new chunk is pinned and, with a timeline, limited to the selected frames before the
        // item is attached.
        frameChunk.setPinned(true);
        if (state.timeline != null) {
            frameChunk.setSelectedFrames(state.selectedSet);
        }
        getProjectRegistry().putFrame(item);
        // The timeline group is added to the item list only if it is not already there, and undo
        // removes it only in that same case.
        final boolean addSelection = state.timeline != null && !frameGroups.contains(state.timeline);
        if (state.timeline != null) {
            state.timeline.listeners.add(frameChunk);
        }
        final boolean finalAddSelection = addSelection;
        UserAction action2 = new UserAction() {
            @Override
            public void perform() {
                if (finalAddSelection) {
                    MyGifMakerFragment.getItemList(MyGifMakerFragment.this).add(state.timeline);
                    if (MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this) != null) {
                        MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this).openGroup(state.timeline);
                    }
                }
                collection.attachFrame(item, frameChunk);
                collection.selectRange(frameChunk);
                item.layout();
                MyGifMakerFragment.selectItemOf(MyGifMakerFragment.this, item);
            }

            @Override
            public void undo() {
                // Undo deactivates, detaches and destroys the item; redo then reattaches that same
                // destroyed item.
                item.setActive(false);
                collection.removeElement(item);
                item.destroy();
                if (finalAddSelection) {
                    MyGifMakerFragment.getItemList(MyGifMakerFragment.this).remove(state.timeline);
                }
                if (MyGifMakerFragment.isInEditMode(MyGifMakerFragment.this)) {
                    MyGifMakerFragment.leaveEditMode(MyGifMakerFragment.this);
                }
            }
        };
        // The action runs once here and is then recorded, so the undo stack never holds an action
        // that was not applied.
        action2.perform();
        recordActionWithAnalytics(action2, action, feature);
        return true;
    }

    public void loadGifImage() {
        try {
            String url2 = MySetting.getInstance().getImageUrl(emojiItem);

            // A null or empty URL ends the load with a single "missing_media" failure report.
            if (url2 == null || url2.length() < 1) {
                if (analytics != null) {
                    analytics.finishOnce("failure", "missing_media");
                }
                AppLog.error("EmojiActivity", "initGifImage: null url");
                return;
            }

            VideoGifFrameCollection2 collection = new VideoGifFrameCollection2(getActivity(), url2, null, this, false, new ProjectLoadListener(this));
            editSession = collection;
            currentItem = collection;
            itemCache.setCurrentItem(collection);
        } catch (Exception e) {
            if (analytics != null) {
                analytics.finishOnce("failure", CreationAnalytics.describeFailure(e, "load_failed"));
            }
            e.printStackTrace();
        }
    }

    public void updateEraserBrush() {
        // The brush size passed on is eraserScale times 2 times brushScale; for example 1.5, 2 and
        // 10 give 30.
        eraserView.setBrushInfo(alphaValue, alpha, eraserScale * 2.0F * brushScale, drawStatus);
    }

    public Bitmap ensureScratchBitmap() {
        // The scratch bitmap is reused only while it exactly matches a non-empty editor size;
        // otherwise it is recycled and rebuilt.
        if (previewBitmap != null && editorView.editorSize.width > 0
                && previewBitmap.getWidth() == editorView.editorSize.width
                && previewBitmap.getHeight() == editorView.editorSize.height) {
            return previewBitmap;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (editorView.editorSize.width > 0)
            return previewBitmap = Bitmap.createBitmap(editorView.editorSize.width, editorView.editorSize.height, Bitmap.Config.ARGB_8888);
        // Returns null until the editor has a width above zero.
        return null;
    }

    public void loadMediaFrames(int fpsSetting) {
        // An empty media list reports failure, shows a parse error toast and leaves the session
        // untouched.
        if (mediaItems.size() < 1) {
            if (analytics != null) analytics.finishOnce("failure", "missing_media");
            Toast.makeText(getActivity(), R.string.failedtoparse, Toast.LENGTH_LONG).show();
            return;
        }
        ItemFrameView working = new ItemFrameView(getContext(), this, null, mediaItems, false);
        editSession = working;
        currentItem = working;
        bindFrameSource(working, false);

        itemCache.setCurrentItem(editSession);
        editSession.setPlaying(false);
        editorView.initWorkSpace(this);
        editorView.setCurrentItem(editSession);
        WorkItemCache.getInstance().putItem(editSession);
        // A session that decodes to zero frames is reported as a failure but is still installed,
        // and looping is turned off.
        if (analytics != null && editSession.size() == 0)
            analytics.finishOnce("failure", "decode_failed");
        setLoopPlay(currentItem.size() > 0, 0);
        updateUndoState();
        editSession.setElementListener(elementListener);
        editSession.setFrameListener(frameListener);
        editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
            @Override
            public void onChanged() {
                updateUndoState();
            }
        });
        // The eraser view is taken from the project only after it is bound, because it belongs to
        // that collection.
        eraserView = ((BaseFramesCollection) getProject()).getEraserView();
        initEraserView();
    }

    public void applyTextStyle(TextLayer textItem, GradientState yangshi) {
        // The preset is cleared first so the explicit gradient effect is the one that takes
        // effect.
        textItem.setEffectPreset(null);
        textItem.setTextEffect(yangshi);
    }

    @Override
    public void onItemRemoved(CollectionElement fragment) {
        // Inside the editor, removing the edited item ends edit mode; outside it, references to
        // the removed item are cleared or moved to the editor's current item.
        if (isEditorActive() && fragment != getProject()) {
            if (currentItem == fragment) {
                exitEditMode();
            }
            refreshEditor2();
        } else {
            if (currentLayer == fragment) currentLayer = null;
            else if (editorView.getCurrentItem() == fragment) onBackPressed();
            else if (currentItem == fragment) currentItem = editorView.getCurrentItem();
        }
    }
}
