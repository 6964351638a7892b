package layout.maker;

import analytics.OperationTracker;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.maker.tab.MeTabFragment;
import ui.binding.MyEmojiEditorBinding;
import com.elrirel.KeyDownListener;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.UserAction;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.WorkItemCache;
import app.editor.EditorMenuAdapter;
import model.ClickListener;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.Frame;
import model.FrameCollection;
import model.FrameListener;
import app.lorrelin.EventBus;
import app.lorrelin.MySetting;
import app.graphics.GradientState;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import jobs.EditorJob;
import layers.TextLayer;
import layout.maker.text.MyEditTextLayout;
import media.MediaLoader;
import frame.range.FrameSelectRange;
import app.render2.FrameView;
import app.segment.SegmentAdapter;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public androidx.appcompat.app.AlertDialog dialog;
    public boolean dragging;
    public MyEraserView eraserView;
    public Object pendingTag;
    public MyEmojiItem emojiItem;
    public SegmentAdapter editListener;
    public ImageButton backButton;
    public MyEmojiEditorBinding binding;
    public KeyDownListener keyDownListener;
    public String analyticsId;
    public FrameLayout backContainer;
    public OperationTracker analytics;
    public TextView frameCountText;
    public ToggleButton cropToggle;
    public int canvasWidth;
    public FrameLayout emojiContainer;
    public BaseFramesCollection framesCollection;
    public String currentText;
    public boolean awaitingLayout;
    public FrameSeeker frameSeeker;
    public AdvancedEditBar presenter;
    public CollectionElement currentItem;
    public FrameSelectRange flipHandle;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public FrameLayout toolContainer;
    public FrameSelectRange selectedRange;
    public EditorMenuAdapter downloadTask;
    public ColorPanel mainPanel;
    public ColorPanel subPanel;
    public MyEditTextLayout textLayout;
    public ColorPanel extraPanel;
    public FrameSelectRange pendingRange;
    public MediaLoader mediaLoader;
    public Integer selectedIndex;
    public GifFramePanel.State panelState;
    public boolean preventLoop;
    public ImageView eraserIcon;
    public ColorPanel sparePanel;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean frameLoading;
    public final List<EditorJob> editorJobs;
    public final LayerToolbarController actionHandler;
    public final Runnable refreshTask;
    public List<ItemIsStringOrVideo> mediaItems;
    public int pageCount;
    public int currentPage;
    public List<String> fontNames;
    public boolean firstShow;
    public int textColor;
    public int textBackgroundColor;
    public int textStyle;
    public FontNameAndPath textFont;
    public int currentFrameIndex;
    public EventBus.EventCallback badFrameListener;
    /**
     * Weak keys let undo actions be collected once nothing else refers to them, and their trackers
     * go with them.
     */
    public final WeakHashMap<UserAction, OperationTracker> actionCallbacks;
    public WeakReference<FrameCollection> activeEntity;
    public ElementListener elementListener;
    public WorkItemCache workItemCache;
    public int rangeStart;
    public int rangeEnd;
    public boolean rangeSelected;
    public String lastPath;
    public int activeLayer;
    public int[] savedValues;
    public int highlightColor;
    public boolean highlightEnabled;
    public boolean suspended;
    public final String emojiTag;
    public List<Runnable> pendingTasks;
    public TimerTask autoSaveTask;
    public ColorPickerView.ColorChangeListener penColorListener;
    public int maxEraserSize;
    public int eraserSize;
    public int penColor;
    public int penAlpha;
    public float penWidth;
    public int penStyle;
    public MyEraserView.DrawStatus drawStatus;
    public Timer autoSaveTimer;
    public boolean erasing;
    public int failedCount;
    public boolean autoPlay;
    public FrameListener layerEventListener;
    public int currentProgress;
    public Map<Integer, FrameSelectRange> frameMap;
    public boolean needsRefresh;
    public List<String> categoryNames;
    public String currentFont;
    public int offsetX;
    public int offsetY;
    public int exchangeSlot;
    public ColorPickerView.ColorChangeListener backgroundColorListener;
    public ColorPickerView.ColorChangeListener textColorListener;
    public ColorPickerView.ColorChangeListener alphaListener;
    public ClickListener touchHandler;
    public boolean firstResume;

    public MyGifMakerFragment() {
        super("\u5236\u4f5cGIF");
        MyGifMakerFragment fragment = this;
        // The lambda captures the fragment through a local variable and ignores all the geometry
        // arguments. Any layout change just calls onEditorLayoutChanged.
        layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                fragment.onEditorLayoutChanged();
        frameLoading = false;
        editorJobs = new ArrayList<>();
        actionHandler = new LayerToolbarController(new LayerToolbarController.HostEditor() {
            @Override
            public void showDialog(androidx.appcompat.app.AlertDialog newDialog) {
                MyGifMakerFragment.setDialog(MyGifMakerFragment.this, newDialog);
                MyGifMakerFragment.onDialogChanged(MyGifMakerFragment.this);
            }

            @Override
            public CollectionElement getSelectedLayer() {
                return MyGifMakerFragment.getCurrentItemFrom(MyGifMakerFragment.this);
            }

            @Override
            public FrameCollection getDocument() {
                return MyGifMakerFragment.this.getProject();
            }

            @Override
            public void setCurrentTab(int page) {
                MyGifMakerFragment.setColorButtonImage(MyGifMakerFragment.this,
                        page == 0 ? R.drawable.color_picker_image_selector : R.drawable.yangshi_image_selector);
                // Page 0 is the colour tab. Pages above 0 pick a text style tab, and page 2
                // selects the alternate one.
                if (page > 0) {
                    MyGifMakerFragment.this.textLayout.selectTextStyleTab(page == 2);
                }
            }

            @Override
            public Context getContext() {
                return MyGifMakerFragment.this.requireContext();
            }

            @Override
            public void selectLayer(CollectionElement element) {
                MyGifMakerFragment.selectElement(MyGifMakerFragment.this, element);
            }

            // The action runs first and is then recorded, so the undo stack only holds actions
            // that have already been applied.
            @Override
            public void execute(UserAction action) {
                action.perform();
                MyGifMakerFragment.this.pushAction(action);
                MyGifMakerFragment.onActionExecuted(MyGifMakerFragment.this);
            }
        });
        // While playing, keeps the seek bar in step with the shown frame every 150 ms
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The task stops rescheduling itself once the fragment is paused or playback ends.
                // Something must post it again to restart the updates.
                if (MyGifMakerFragment.this.isResumed() && MyGifMakerFragment.isPlaying(MyGifMakerFragment.this)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    FrameView frameView = MyGifMakerFragment.findFrameAt(fragment, MyGifMakerFragment.getEditorView(fragment));
                    if (frameView != null) {
                        int frameIndex = frameView.getFrameIndex();
                        MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this).setSeekProgress(frameIndex);
                        // The toolbar preview follows the frame only when a frame ticker exists
                        // and the toolbar controller is present.
                        if (MyGifMakerFragment.hasFrameTicker(MyGifMakerFragment.this)
                                && MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this) != null) {
                            MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this).previewFrame(frameIndex);
                        }
                    }
                    // The next run is posted on the root view, so callbacks stop with that view's
                    // message queue. Each run schedules exactly one successor.
                    MyGifMakerFragment.this.binding.getRoot().postDelayed(this, 150L);
                }
            }
        };
        mediaItems = new ArrayList<>();
        pageCount = 0;
        currentPage = 0;
        fontNames = new ArrayList<>();
        firstShow = true;
        // -16777216 is 0xFF000000, opaque black. A background of 0 is fully transparent.
        textColor = -16777216;
        textBackgroundColor = 0;
        textStyle = 1;
        textFont = FontNameAndPath.createDefaultBold();
        currentFrameIndex = 150;
        badFrameListener = new EventBus.EventCallback() {
            @Override
            public void onEvent(String event, Map<String, Object> params) {
                // Only "BadFrame" events are handled. The casts expect "url" to be a String,
                // "frameindex" a Long and "isEOF" a Boolean, and a value of another type throws
                // ClassCastException.
                if (TextUtils.equals(event, "BadFrame")) {
                    MyGifMakerFragment.this.onBadFrame((String) params.get("url"), (Long) params.get("frameindex"),
                            (Boolean) params.get("isEOF"));
                }
            }
        };
        actionCallbacks = new WeakHashMap<>();
        activeEntity = null;
        elementListener = new ElementListener() {
            @Override
            public void onElementChanged(CollectionElement element, int reason) {
                // Change reasons 2 and 8 do not refresh the editor state. All other reasons
                // rebuild it from the editor view's current state.
                if (reason != 2 && reason != 8) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.updateEditorState(MyGifMakerFragment.getEditorView(fragment).getCurrentState(), true);
                }
            }

            @Override
            public void onElementRemoved(CollectionElement element) {}
        };
        workItemCache = new WorkItemCache();
        // -1 marks an unset range end. The background picker checks both ends are at least 0
        // before it uses them.
        rangeStart = -1;
        rangeEnd = -1;
        rangeSelected = false;
        lastPath = "TextView";
        activeLayer = 0;
        savedValues = new int[3];
        // Translucent red overlay, alpha 80 of 255, used when a layer is highlighted.
        highlightColor = Color.argb(80, 255, 120, 120);
        highlightEnabled = true;
        suspended = false;
        emojiTag = "EmojiActivity";
        pendingTasks = new ArrayList<>();
        autoSaveTask = null;
        penColorListener = new ColorPickerView.ColorChangeListener() {
            @Override
            public void onPickStart() {
                MyGifMakerFragment.this.textLayout.beginColorPick();
            }

            @Override
            public void onColorSelected(int color) {
                MyGifMakerFragment.this.onPenColorChosen();
                MySetting.getInstance().setPenColor(color);
                ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).setEraserVisible(false);
                MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                MyGifMakerFragment.this.textLayout.applyPickedColor(color);
            }

            @Override
            public void onColorPreview(int color) {
                MyGifMakerFragment.this.textLayout.setCurrentColor(color, true, true);
            }
        };
        maxEraserSize = 360;
        eraserSize = 200;
        penColor = -1;
        penAlpha = 255;
        penWidth = 3.0F;
        penStyle = 2;
        drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
        autoSaveTimer = new Timer();
        erasing = false;
        failedCount = 0;
        autoPlay = true;
        layerEventListener = new FrameListener() {
            public boolean busy;

            @Override
            public void onRemoved(FrameSelectRange range) {
                SegmentAdapter adapter = MyGifMakerFragment.this.editListener;
                if (adapter != null) {
                    adapter.removeSegment(range);
                }
            }

            @Override
            public void onHighlight(FrameSelectRange range) {
                if (MyGifMakerFragment.this.highlightEnabled && range.isApplied()) {
                    MyGifMakerFragment.this.highlightLayer(range);
                }
            }

            @Override
            public void onFrameChanged(FrameSelectRange range, Frame frame) {}

            @Override
            public void onSelectionChanged(FrameSelectRange range, boolean selected) {
                if (selected) {
                    String operation = range.getOperationName();
                    // Switching into erase mode happens only when not playing, the range is an
                    // "Erase" range, and the last shown category was not already "Erase".
                    // Reselecting within the erase list therefore does not rebuild it.
                    if (!MyGifMakerFragment.isPlaying(MyGifMakerFragment.this) && "Erase".equals(operation)
                            && !MyGifMakerFragment.this.lastPath.equals(operation)) {
                        MyGifMakerFragment.this.downloadTask.setSelectedIndex(2);
                        List<FrameSelectRange> list = MyGifMakerFragment.this.getProject().findFramesByName("Erase");
                        MyGifMakerFragment.this.showItems("Erase", list);
                        ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).setEraserVisible(true);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                        if (MyGifMakerFragment.getFrameRangeSeekBar(MyGifMakerFragment.this) != null) {
                            MyGifMakerFragment.getFrameRangeSeekBar(MyGifMakerFragment.this).setShowThumb(true);
                        }
                        MyGifMakerFragment.this.onEraseStarted();
                    }
                    // Ranges belonging to other collections are ignored here. Only ranges of the
                    // current project drive the selection UI.
                    if (range.getFrameCollection() == MyGifMakerFragment.this.getProject()) {
                        MyGifMakerFragment.this.hideTools();
                        if (MyGifMakerFragment.getBottomPanel(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                            int position = range.getStartFrame();
                            MyGifMakerFragment.getFrameList(MyGifMakerFragment.this).scrollToPosition(position);
                        }
                        SegmentAdapter adapter = MyGifMakerFragment.this.editListener;
                        if (adapter != null) {
                            adapter.setSegmentSelected(range, selected);
                        }
                        // A range spanning more than one frame opens layer-group mode. An attached
                        // range selected while already in group mode opens its layer options
                        // instead.
                        if (range.getFrameCount() > 1 && !MyGifMakerFragment.this.isLayerGroupMode()) {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            fragment.currentFrame = range;
                            fragment.showLayerGroup();
                        } else if (range.isAttached() && MyGifMakerFragment.this.isLayerGroupMode()) {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            fragment.flipHandle = range;
                            fragment.showLayerOptions();
                        }
                        if (!MyGifMakerFragment.this.isLayerGroupMode()) {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            fragment.flipHandle = fragment.getCurrentFrame();
                            MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                            fragment1.onSegmentChanged(fragment1.getCurrentFrame(), true);
                        } else {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            fragment.currentFrame = range;
                            fragment.highlightLayer(range);
                        }
                        MyGifMakerFragment.setSelectionActive(MyGifMakerFragment.this, true);
                        View view = ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).getContentView();
                        // The magnifier bitmap can only be scaled once the content view has been
                        // measured. A width of 0 means layout has not happened yet, so the step is
                        // skipped.
                        if (view.getMeasuredWidth() > 0) {
                            try {
                                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                                fragment.eraserView = ((BaseFramesCollection) fragment.getProject()).getEraserView();
                                Bitmap bitmap = BitmapUtils.scaleFit(range.getFirstFrame().toBitmap(true),
                                        view.getMeasuredWidth(), view.getMeasuredHeight());
                                MyGifMakerFragment.this.eraserView.setMagnifierBitmap(bitmap);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }

            @Override
            public void onUpdated(FrameSelectRange range) {
                SegmentAdapter adapter = MyGifMakerFragment.this.editListener;
                if (adapter != null) {
                    adapter.updateSegment(range);
                }
                FrameSelectRange current = MyGifMakerFragment.this.getCurrentFrame();
                if (current.getFrameCount() > 1 && !MyGifMakerFragment.this.isLayerGroupMode()) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.currentFrame = current;
                    fragment.showLayerGroup();
                }
                if (!MyGifMakerFragment.this.isLayerGroupMode()) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    FrameSelectRange previous = fragment.currentFrame;
                    // A fresh update on the range being tracked, or a change of the current range,
                    // refreshes the segment view. An update to an unrelated range while the same
                    // range stays current is skipped, so the view does not redraw over and over.
                    if (previous == range || previous != current) {
                        fragment.currentFrame = current;
                        fragment.onSegmentChanged(current, true);
                    }
                } else {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    FrameSelectRange previous = fragment.flipHandle;
                    // Same rule as the non-group branch, but tracked through flipHandle, because
                    // in layer-group mode currentFrame holds the group and not the single layer.
                    if (previous == range || previous != current) {
                        fragment.flipHandle = current;
                        fragment.highlightLayer(current);
                    }
                }
                MyGifMakerFragment.this.refreshSegmentSelection();
                MyGifMakerFragment.setSelectionActive(MyGifMakerFragment.this, true);
            }

            @Override
            public void onInserted(FrameSelectRange range, int position) {
                // Guards against re-entrant inserts triggered by the adapter itself
                if (busy) {
                    return;
                }
                busy = true;
                try {
                    SegmentAdapter adapter = MyGifMakerFragment.this.editListener;
                    if (adapter != null) {
                        adapter.insertSegment(range, position);
                    }
                } finally {
                    busy = false;
                }
            }

            @Override
            public void onMoved(FrameSelectRange fromRange, FrameSelectRange toRange) {
                SegmentAdapter adapter = MyGifMakerFragment.this.editListener;
                if (adapter != null) {
                    adapter.onSegmentMoved(fromRange, toRange);
                }
            }
        };
        currentProgress = -1;
        frameMap = new HashMap<>();
        needsRefresh = true;
        categoryNames = new ArrayList<>();
        currentFont = null;
        offsetX = 0;
        offsetY = 0;
        exchangeSlot = -1;
        backgroundColorListener = new ColorPickerView.ColorChangeListener() {
            public int startColor;

            @Override
            public void onPickStart() {
                // While a colour panel is active, this listener forwards to the panel instead, so
                // no background range is created for the project.
                if (MyGifMakerFragment.getActivePanel(MyGifMakerFragment.this) != null) {
                    return;
                }
                CollectionElement element = MyGifMakerFragment.this.getProject();
                if (!MyGifMakerFragment.getFrameRangeSeekBar(MyGifMakerFragment.this).isShowingThumb()) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    // Before the thumb is shown, a pending selection is turned into a real range,
                    // but only when a range is selected and both ends are set (not -1). Otherwise
                    // there is no range to attach the color to.
                    if (fragment.rangeSelected && fragment.rangeStart >= 0 && fragment.rangeEnd >= 0) {
                        FrameCollection collection = fragment.getProject();
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        collection.findOrCreateFrame(fragment1.lastPath, fragment1.rangeStart, fragment1.rangeEnd, false);
                    }
                }
                MyGifMakerFragment.getFrameRangeSeekBar(MyGifMakerFragment.this).setShowThumb(true);
                // The starting color is captured after any pending range is created, and it is
                // used both to skip no-op picks and as the value that undo restores.
                startColor = element.getBackgroundColor();
            }

            @Override
            public void onColorSelected(int color) {
                if (MyGifMakerFragment.getActivePanel(MyGifMakerFragment.this) != null) {
                    MyGifMakerFragment.applyPanelColor(MyGifMakerFragment.this);
                    return;
                }
                CollectionElement element = MyGifMakerFragment.this.getProject();
                // A pick that ends on the starting color records no undo step. Preview has already
                // applied every change live, so nothing else needs to be restored.
                if (element.getBackgroundColor() == startColor) {
                    return;
                }
                String collectionId = WorkItemCache.idOf(element);
                FrameSelectRange range = MyGifMakerFragment.this.getCurrentFrame();
                int start = range.getStartFrame();
                int end = range.getEndFrame();
                String rangeId = range.getRangeId();
                int previousColor = startColor;
                // The undo entry looks up the collection by id through WorkItemCache at run time
                // instead of holding the element. If the collection is gone by then, perform and
                // undo do nothing.
                MyGifMakerFragment.this.pushAction(new UserAction() {
                    public String createdRangeId;

                    {
                        createdRangeId = rangeId;
                    }

                    @Override
                    public void perform() {
                        FrameCollection collection = WorkItemCache.getInstance().findCollection(collectionId);
                        if (collection == null) {
                            return;
                        }
                        // findOrCreateFrame may create a new "Background" range, so its id is
                        // stored here. Undo removes exactly that range. The id from construction
                        // is only a starting value until perform runs.
                        createdRangeId = collection.findOrCreateFrame("Background", start, end, true).getRangeId();
                        collection.setBackgroundColor(color);
                    }

                    @Override
                    public void undo() {
                        FrameCollection collection = WorkItemCache.getInstance().findCollection(collectionId);
                        if (collection != null) {
                            // Undo restores the previous color only when the created range can
                            // still be found. Otherwise the whole undo is skipped and the color is
                            // left as it is.
                            FrameSelectRange created = collection.findFrameById(createdRangeId);
                            if (created != null) {
                                collection.removeFrame(created);
                                collection.setBackgroundColor(previousColor);
                                MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                                fragment1.lastPath = "Background";
                                List<FrameSelectRange> list = fragment1.getProject().findFramesByName(MyGifMakerFragment.this.lastPath);
                                MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                                fragment2.showItems(fragment2.lastPath, list);
                                return;
                            }
                        }
                    }
                });
            }

            @Override
            public void onColorPreview(int color) {
                if (MyGifMakerFragment.getActivePanel(MyGifMakerFragment.this) != null) {
                    MyGifMakerFragment.previewPanelColor(MyGifMakerFragment.this, color);
                    return;
                }
                CollectionElement element = MyGifMakerFragment.this.getProject();
                if (element.getBackgroundColor() == color) {
                    return;
                }
                element.setBackgroundColor(color);
            }
        };
        textColorListener = new ColorPickerView.ColorChangeListener() {
            public int startColor;
            public GradientState startGradient;

            @Override
            public void onPickStart() {
                TextLayer layer = MyGifMakerFragment.this.getSelectedTextLayer();
                // The gradient is captured even when no text layer is selected, while startColor
                // keeps its last value in that case.
                startGradient = MyGifMakerFragment.getTextGradient(MyGifMakerFragment.this);
                if (layer != null) {
                    startColor = layer.getTextColor();
                }
            }

            @Override
            public void onColorSelected(int color) {
                TextLayer layer = MyGifMakerFragment.this.getSelectedTextLayer();
                if (layer != null) {
                    MyGifMakerFragment.setTextColorValue(MyGifMakerFragment.this, color);
                    // The stored value is read back rather than reusing color, because the setter
                    // may change it. Redo then applies the same value the layer actually received.
                    int newColor = MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this);
                    layer.setTextColor(MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this));
                    // Picking a solid color clears any gradient. That is why undo restores both
                    // the old color and the gradient captured in onPickStart.
                    layer.setGradient(null);
                    MyGifMakerFragment.setTextGradient(MyGifMakerFragment.this, null);
                    int oldColor = this.startColor;
                    GradientState oldGradient = this.startGradient;
                    String layerId = WorkItemCache.idOf(layer);
                    MyGifMakerFragment.this.pushAction(new UserAction() {
                        @Override
                        public void perform() {
                            // The layer is looked up by id on every redo or undo, so an action for
                            // a deleted layer becomes a no-op instead of editing a stale object.
                            TextLayer target = MyGifMakerFragment.this.getProjectRegistry().getPendingById(layerId);
                            if (target == null) {
                                return;
                            }
                            target.setTextColor(newColor);
                            MyGifMakerFragment.setTextGradient(MyGifMakerFragment.this, null);
                        }

                        @Override
                        public void undo() {
                            TextLayer target = MyGifMakerFragment.this.getProjectRegistry().getPendingById(layerId);
                            if (target != null) {
                                target.setTextColor(oldColor);
                                MyGifMakerFragment.this.applyTextStyle(target, oldGradient);
                            }
                        }
                    });
                }
            }

            @Override
            public void onColorPreview(int color) {
                TextLayer layer = MyGifMakerFragment.this.getSelectedTextLayer();
                if (layer != null) {
                    MyGifMakerFragment.setTextColorValue(MyGifMakerFragment.this, color);
                    // The layer is rewritten only when the color differs or a gradient is still
                    // set, so that a repeated preview of the same color does not reset it
                    // needlessly.
                    if (color != layer.getTextColor() || MyGifMakerFragment.getTextGradient(MyGifMakerFragment.this) != null) {
                        layer.setTextColor(MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this));
                        layer.setGradient(null);
                        MyGifMakerFragment.setTextGradient(MyGifMakerFragment.this, null);
                    }
                }
            }
        };
        alphaListener = new ColorPickerView.ColorChangeListener() {
            public int startColor;

            @Override
            public void onPickStart() {
                CollectionElement layer = MyGifMakerFragment.this.getSelectedTextLayer();
                if (layer != null) {
                    startColor = layer.getBackgroundColor();
                }
            }

            @Override
            public void onColorSelected(int color) {
                CollectionElement layer = MyGifMakerFragment.this.getSelectedTextLayer();
                if (layer != null) {
                    MyGifMakerFragment.setAlphaValue(MyGifMakerFragment.this, color);
                    // As with text color, the value passed through setAlphaValue is the one
                    // applied. The undo entry records the starting background color from
                    // onPickStart.
                    layer.setBackgroundColor(MyGifMakerFragment.getAlphaValue(MyGifMakerFragment.this));
                    int oldColor = this.startColor;
                    String layerId = WorkItemCache.idOf(layer);
                    MyGifMakerFragment.this.pushAction(new UserAction() {
                        @Override
                        public void perform() {
                            CollectionElement target = MyGifMakerFragment.this.getProjectRegistry().getPendingById(layerId);
                            if (target != null) {
                                target.setBackgroundColor(color);
                            }
                        }

                        @Override
                        public void undo() {
                            CollectionElement target = MyGifMakerFragment.this.getProjectRegistry().getPendingById(layerId);
                            if (target != null) {
                                target.setBackgroundColor(oldColor);
                            }
                        }
                    });
                }
            }

            @Override
            public void onColorPreview(int color) {
                CollectionElement layer = MyGifMakerFragment.this.getSelectedTextLayer();
                if (layer != null) {
                    MyGifMakerFragment.setAlphaValue(MyGifMakerFragment.this, color);
                    if (layer.getBackgroundColor() != color) {
                        layer.setBackgroundColor(MyGifMakerFragment.getAlphaValue(MyGifMakerFragment.this));
                    }
                }
            }
        };
        touchHandler = new ClickListener() {
            @Override
            public void onClick(FrameCollection collection) {
                // Clicking a different collection makes it visible and current. A click during
                // playback only stops playback and does not refresh the editor.
                if (MyGifMakerFragment.this.currentItem != collection) {
                    collection.setVisible(true);
                    MyGifMakerFragment.this.currentItem = collection;
                }
                if (MyGifMakerFragment.isPlaying(MyGifMakerFragment.this)) {
                    MyGifMakerFragment.stopPlayback(MyGifMakerFragment.this);
                    return;
                }
                MyGifMakerFragment.this.refreshEditor();
            }
        };
        firstResume = true;
    }

    /**
     * Static bridge used from other classes to forward a scale change for one frame index to this
     * fragment.
     */
    public static void dispatchFrameScaleChanged(MyGifMakerFragment fragment, int index, float scale) {
        fragment.onFrameScaleChanged(index, scale);
    }

    public static MyEditorView getEditorView(MyGifMakerFragment fragment) {
        return fragment.editorView;
    }
}
