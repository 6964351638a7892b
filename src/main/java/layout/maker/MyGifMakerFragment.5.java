package layout.maker;

import undo.ActionGroup;
import lifecycle.BannerAdHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.maker.tab.MeTabFragment;
import broadcast.LocalBroadcast;
import callback.ResultCallback;
import com.elrirel.R;
import com.elrirel.data.maker_entity.DrawPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DensityUtils;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;
import common.Analytics;
import app.lorrelin.MySetting;
import dialog.ColorPickerDialog;
import model.EditHost;
import model.FrameCollection;
import app.frame.EraseFrame;
import history.DrawAction;
import java.util.Collections;
import java.util.List;
import layers.FrameInserter;
import layers.GifLayerCollection;
import layers.LayerCanvas;
import com.airbnb.lottie.persist.LayerState;
import menu.MenuController;
import model.FrameLayer;
import model.LayerContent;
import options.LayerOptions;
import sticker.StickerPanel;
import text.TextLayer;
import tool.SaveGroup;
import tool.ToolPanel;
import app.ui.ViewStack;

public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    public AlertDialog dialog;
    public BannerAdHelper bannerAdHelper;
    public MyEraserView eraserView;
    public Object pendingData;
    public Object extraData;
    public LinearLayout bottomBar;
    public MenuController menuController;
    public TextView titleView;
    public LinearLayout toolbarLayout;
    public TextView hintView;
    public TextView countView;
    public ResultCallback<String> textCallback;
    public Button actionButton;
    public ToggleButton toggleButton;
    public String currentPath;
    public boolean ready;
    public TipsHelper tipsHelper;
    public EditorPanel editorPanel;
    public FramePanel framePanel;
    public MyEditorView editorView;
    public StickerPanel stickerPanel;
    public FrameSelection currentSelection;
    public FrameSelection lastSelection;
    public ToolPanel mainPanel;
    public FrameLayer currentLayer;
    public ToolPanel eraserPanel;
    public ViewStack viewStack;
    public ShowEraserSizeView eraserSizeView;
    public FramePanel.State framePanelState;
    public ImageView currentColorView;
    public BroadcastReceiver mediaReceiver;
    public FrameSelection pendingSelection;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean leaving;
    public final FrameObserver frameObserver;
    public final Runnable pendingTask;
    public List<ItemIsStringOrVideo> items;
    public boolean itemsLoaded;
    public int selectedIndex;
    public LayerState layerState;
    public String currentKey;
    public int frameCount;
    public int penColor;
    public int penAlpha;
    public float penSize;
    public MyEraserView.DrawStatus drawStatus;
    public int lastPosition;
    public boolean skipLayerCopy;

    /**
     * Indices are zero-based; the text shows them one-based. For example, start 2 and end 4
     * display as frames 3 to 5, with a count of 3.
     */
    public final String formatFrameScope(int start, int end) {
        if (start == end) {
            return getString(R.string.frame_scope_single, Integer.valueOf(start + 1));
        }
        return getString(R.string.frame_scope_range, Integer.valueOf(start + 1), Integer.valueOf(end + 1),
                Integer.valueOf(end - start + 1));
    }

    public final void closeEraser() {
        // Closing does nothing unless the fragment is added and the eraser is shown. This makes
        // repeated calls harmless.
        if (isAdded() && isEraserShown()) {
            refreshEditor(false);
            getCurrentCollection().clearSelection();
            ((GifLayerCollection) getCurrentCollection()).exitEraseMode();
            FramePanel panel = framePanel;
            if (panel != null) {
                // Selecting the panel's current frame again refreshes the frame panel after erase
                // mode ends.
                panel.selectFrame(panel.getSelectedFrame());
            }
            updateToolbar();
        }
    }

    public void applyToLayer(TextLayer layer, LayerOptions options) {
        layer.apply(options);
    }

    public final String describeSelection(FrameSelection selection, int[] bounds) {
        SaveGroup group = selection.group;
        if (group == null || !group.multiple) {
            int size = selection.getFrames().size();
            int end = bounds[1];
            int start = bounds[0];
            // a contiguous selection is described by its frame range
            if (size == end - start + 1) {
                return formatFrameScope(start, end);
            }
        }
        return getString(R.string.frame_saved_multi, Integer.valueOf(selection.getFrames().size()));
    }

    public final void postShowGuide(FrameCollection collection, int index) {
        if (tipsHelper != null && !leaving) {
            View view = collection.getView();
            MyGifMakerFragment fragment = this;
            view.post(() -> {
                // The posted task runs later, so it checks again that the fragment is still
                // resumed and not leaving before it shows the guide.
                if (fragment.isResumed() && !fragment.leaving) {
                    fragment.showGuide(view, false, index);
                }
            });
        }
    }

    public void copyFrames() {
        if (pendingSelection != null) {
            // With a pending selection, nothing is copied. An empty item list is applied instead.
            applyItems(Collections.EMPTY_LIST, true);
            return;
        }
        FrameLayer layer = editorView.getFrameCollection().getCurrentLayer();
        int start = layer.getStartFrame();
        int end = layer.getEndFrame();
        ActionGroup insertActions = new ActionGroup();
        ActionGroup copyActions = new ActionGroup();
        // New frames are inserted right after the current layer's end frame. Insert steps go to
        // insertActions and copy steps to copyActions, so they can be replayed separately.
        FrameInserter.insert(editorView.getFrameCollection(), editorView.getFrameCollection().getFrameCount(), end + 1,
                new FrameInserter.Listener() {
            @Override
            public void onFramesInserted(int from, int to) {
                FrameLayer inserted = MyGifMakerFragment.this.getCurrentCollection().createLayer(null, from, to, false);
                MyGifMakerFragment.this.getCurrentCollection().selectLayer(inserted);
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                if (!fragment.skipLayerCopy) {
                    FrameLayer source = fragment.getCurrentCollection().getLayer(layer.getKey(), start, end);
                    MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getFrameCollection()
                            .copyLayer(source, copyActions);
                    FrameCollection collection = MyGifMakerFragment.this.getCurrentCollection();
                    int last = end;
                    int first = start;
                    // The shifted layer covers the same number of frames as the source range,
                    // placed that many frames before the inserted range. For example, start 2 and
                    // end 4 give a length of 3. If the frames were inserted at 5..7, the shifted
                    // layer spans 2..4.
                    FrameLayer shifted = collection.createLayer(null, from - (last - first + 1), to - (last - first + 1),
                            false);
                    MyGifMakerFragment.this.getCurrentCollection().selectLayer(shifted);
                }
            }
        }, insertActions);
        selectCollection(editorView.getFrameCollection(), true);
        refreshFrames();
        FrameLayer selected = getSelectedLayer();
        // The selected layer's key and range are captured now because redo must find the layer
        // again through getLayer. The original object may no longer be current at that point.
        int selectedStart = selected.getStartFrame();
        int selectedEnd = selected.getEndFrame();
        recordAction(new UserAction() {
            @Override
            public void perform() {
                insertActions.perform();
                copyActions.perform();
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.selectCollection(fragment.getCurrentCollection(), true);
                MyGifMakerFragment.this.refreshFrames();
                FrameLayer restored = MyGifMakerFragment.this.getCurrentCollection()
                        .getLayer(selected.getKey(), selectedStart, selectedEnd);
                MyGifMakerFragment.this.getCurrentCollection().selectLayer(restored);
            }

            @Override
            public void undo() {
                // Undo runs in reverse order: copies are undone before the inserted frames are
                // removed. The original layer's range is then selected again.
                copyActions.undo();
                insertActions.undo();
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.selectCollection(fragment.getCurrentCollection(), true);
                MyGifMakerFragment.this.refreshFrames();
                FrameLayer restored = MyGifMakerFragment.this.getCurrentCollection()
                        .getLayer(layer.getKey(), start, end);
                MyGifMakerFragment.this.getCurrentCollection().selectLayer(restored);
            }
        });
    }

    /**
     * Only the six listed action names are valid. Any other name throws IllegalArgumentException.
     */
    public final int getFrameActionIcon(String action) {
        switch (action) {
            case "frameReplace":
                return R.drawable.replace_image_selector;
            case "frameReverse":
                return R.drawable.order_image_selector;
            case "frameInsert":
                return R.drawable.add_image_selector;
            case "frameBackground":
                return R.drawable.bgcolor_image_selector;
            case "frameSpeed":
                return R.drawable.speed_image_selector;
            case "frameCrop":
                return R.drawable.cut_image_selector;
            default:
                throw new IllegalArgumentException(action);
        }
    }

    public void registerReceivers() {
        IntentFilter filter = new IntentFilter("CUSTOM_FINISHADDTEXT");
        filter.addAction("LOAD_NETIMAGE_FINISH");
        filter.addAction("LOAD_NETSTICKER_FINISH");
        mediaReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The action is read before the work is handed to ThreadUtils, and the intent is
                // captured by the runnable.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (action.equals("CUSTOM_FINISHADDTEXT")) {
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) MyGifMakerFragment.this
                                        .getActivity().getSystemService("input_method");
                                return;
                            } catch (Exception e) {
                                return;
                            }
                        }
                        if (action.equals("LOAD_NETIMAGE_FINISH")) {
                            String url = intent.getStringExtra("url");
                            MyGifMakerFragment.loadNetImage(MyGifMakerFragment.this, url);
                            return;
                        }
                        if (action.equals("LOAD_NETSTICKER_FINISH")) {
                            String url = intent.getStringExtra("url");
                            // The saved snapshot is used only once and cleared right away. When it
                            // is null, playback is paused and a new snapshot is taken instead.
                            FrameSelection snapshot = MyGifMakerFragment.getSavedSnapshot(MyGifMakerFragment.this);
                            MyGifMakerFragment.setSavedSnapshot(MyGifMakerFragment.this, null);
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            MyGifMakerFragment.loadNetSticker(fragment, url,
                                    snapshot == null ? MyGifMakerFragment.pausePlaybackAndSave(fragment) : snapshot);
                        }
                    }
                });
            }
        };
        // The receiver is registered with the local broadcast instance, not the system, so only
        // in-process broadcasts reach it.
        LocalBroadcast.getInstance(getContext()).registerReceiver(mediaReceiver, filter);
    }

    public void showEraserPanel() {
        eraserView = ((GifLayerCollection) getCurrentCollection()).getEraserView();
        ColorPickerView.OnColorChangedListener colorListener = new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onStart() {}

            @Override
            public void onColorSelected(int color) {
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.penColor = color;
                fragment.eraserSizeView.setPaintColor(color);
                MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                fragment1.updatePen();
                MyGifMakerFragment.this.cancelSucker();
                // Only a final selection stores the color in settings. Live changes in
                // onColorChanged update the pen without saving.
                MySetting.getInstance().setEraserColor(color);
            }

            @Override
            public void onColorChanged(int color) {
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.penColor = color;
                fragment.eraserSizeView.setPaintColor(color);
                MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                fragment1.updatePen();
            }
        };
        eraserView.setOnColorChangedListenner(colorListener);
        eraserView.setmTouchUpListener(new MyEraserView.TouchUpListener() {
            @Override
            public void onTouchUp(DrawPath path) {
                // store the stroke relative to the eraser view's width
                Path scaledPath = new Path();
                Matrix matrix = new Matrix();
                // Each stroke is scaled by the reciprocal of the eraser view's measured width on
                // both axes, so it is stored independent of the view's pixel size. Because height
                // is scaled by width too, x runs from 0 to 1 and y from 0 to height/width. For
                // example, at a width of 500 px the point (250, 400) becomes (0.5, 0.8). A
                // measured width of 0 would make these factors infinite, so this relies on the
                // view being laid out before a touch-up arrives.
                matrix.postScale(1.0F / MyGifMakerFragment.this.eraserView.getMeasuredWidth(),
                        1.0F / MyGifMakerFragment.this.eraserView.getMeasuredWidth());
                scaledPath.addPath(path.mPath, matrix);
                Paint paint = new Paint(path.mPaint);
                // The stroke width is divided by the same measured width so it stays in proportion
                // to the scaled path. For example, a 20 px stroke on a 500 px view is stored as
                // 0.04.
                paint.setStrokeWidth(paint.getStrokeWidth() / MyGifMakerFragment.this.eraserView.getMeasuredWidth());
                FrameLayer layer = MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this).getFrameCollection()
                        .getCurrentLayer();
                if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) != null) {
                    int[] bounds = MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).getBounds();
                    // If the erase selection has no bounds, or belongs to a collection other than
                    // the current one, the stroke is dropped and nothing is recorded.
                    if (bounds == null || MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).collection
                            != MyGifMakerFragment.this.getCurrentCollection()) {
                        return;
                    }
                    // The erase layer is created again when it is null or has been removed from
                    // the selection's collection. It spans bounds[0] to bounds[1].
                    if (MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this) == null
                            || MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).collection
                            .findLayer(MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this).getKey()) == null) {
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        MyGifMakerFragment.accessSetEraseLayer(fragment, MyGifMakerFragment.accessEraseSelection(fragment)
                                .collection.createLayer(null, bounds[0], bounds[1], false));
                        // In a save group, the new erase layer takes the selection's frame range
                        // and joins the group's layers, so the group action covers it.
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).group != null) {
                            MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this)
                                    .setFrameRange(MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).frameRange);
                            MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).group.layers
                                    .add(MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this));
                        }
                    }
                    layer = MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this);
                    MyGifMakerFragment.this.getCurrentCollection().selectLayer(layer);
                }
                EraseFrame eraseFrame;
                // An existing "Erase" layer gets the stroke added to its current drawing. Any
                // other layer gets a new EraseFrame, sized to the collection's canvas, that holds
                // just this stroke.
                if (layer.getType().equals("Erase")) {
                    eraseFrame = (EraseFrame) ((LayerContent) layer.getContent()).getDrawing();
                    eraseFrame.addPath(new DrawPath(scaledPath, path.mDrawStatus, paint));
                } else {
                    FrameCollection collection = MyGifMakerFragment.accessEditorView(MyGifMakerFragment.this)
                            .getFrameCollection();
                    LayerCanvas canvas = new LayerCanvas(collection, null);
                    eraseFrame = new EraseFrame(MyGifMakerFragment.this.eraserView, canvas.getWidth(), canvas.getHeight());
                    eraseFrame.addPath(new DrawPath(scaledPath, path.mDrawStatus, paint));
                    layer.setEraseFrame(eraseFrame);
                }
                UserAction action = new DrawAction(eraseFrame, layer);
                // Without an erase selection the draw is recorded as a plain action. Otherwise it
                // goes into a group action tagged "eraser"/"frame".
                if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                    MyGifMakerFragment.this.recordAction(action);
                    return;
                }
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                MyGifMakerFragment.recordGroupAction(fragment, MyGifMakerFragment.accessEraseSelection(fragment).group,
                        new UserAction() {
                    @Override
                    public void perform() {
                        action.perform();
                        // The editor is refreshed on redo/undo only if no erase selection is
                        // active when the action is replayed, not when it was recorded.
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                            MyGifMakerFragment.this.refreshEditor(false);
                        }
                    }

                    @Override
                    public void undo() {
                        action.undo();
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                            MyGifMakerFragment.this.refreshEditor(false);
                        }
                    }
                }, "eraser", "frame");
            }
        });
        updatePen();
        ToolPanel existingPanel = eraserPanel;
        // An existing panel is pushed again as it is. The saved eraser color is loaded only the
        // first time the panel is built, so later pen color changes are kept.
        if (existingPanel != null) {
            viewStack.push(existingPanel);
            return;
        }
        penColor = MySetting.getInstance().getEraserColor();
        updatePen();
        View view = View.inflate(getContext(), R.layout.emoji_editor_eraser, null);
        ToolPanel panel = eraserPanel = new ToolPanel(view, new ResultCallback<View>() {
            @Override
            public void onResult(View panelView) {
                MyGifMakerFragment.this.currentColorView = (ImageView) panelView.findViewById(R.id.current_color);
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.currentColorView.setBackgroundColor(fragment.penColor);
                RecyclerView colorList = (RecyclerView) panelView.findViewById(R.id.color_recycle);
                colorList.setItemAnimator(null);
                colorList.setHasFixedSize(true);
                // A single span with orientation 0 gives one horizontal row of color swatches.
                colorList.setLayoutManager(new StaggeredGridLayoutManager(1, 0));
                int itemSize = DensityUtils.dpToPx(40, MyGifMakerFragment.this.getContext());
                int itemMargin = DensityUtils.dpToPx(3, MyGifMakerFragment.this.getContext());
                ColorAdapter colorAdapter = new ColorAdapter(MyGifMakerFragment.this.getContext(),
                        MyGifMakerFragment.getPaletteColors(), itemSize, itemMargin, true, true);
                colorList.setAdapter(colorAdapter);
                colorAdapter.setOnItemClickListener(new ColorAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int color, int position) {
                        // The value 8 is View.GONE: the size preview is hidden whenever any swatch
                        // is tapped.
                        MyGifMakerFragment.this.eraserSizeView.setVisibility(8);
                        // position 0 is the color sucker, 1 opens the color picker, the rest are palette colors
                        if (position == 0) {
                            Analytics.INSTANCE.logEvent("\u53d6\u8272\u5668", "\u6a61\u76ae\u64e6\u9875\u9762");
                            // Tapping the sucker while it is active turns it off. Otherwise the
                            // sucker is enabled and the overlay is hidden so colors can be sampled
                            // from the frame.
                            if (MyGifMakerFragment.this.eraserView.isSucker()) {
                                MyGifMakerFragment.this.cancelSucker();
                                return;
                            }
                            MyGifMakerFragment.this.eraserView.setSucker(true);
                            ((GifLayerCollection) MyGifMakerFragment.this.getCurrentCollection()).getOverlayView()
                                    .setVisibility(8);
                            return;
                        }
                        if (position == 1) {
                            Analytics.INSTANCE.logEvent("\u989c\u8272\u9009\u62e9\u5668", "\u6a61\u76ae\u64e6\u9875\u9762");
                            ColorPickerDialog.show(MyGifMakerFragment.this.getActivity(), MyGifMakerFragment.this.penColor,
                                    new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    int pickedColor = (Integer) result;
                                    MyGifMakerFragment.this.cancelSucker();
                                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                                    fragment.penColor = pickedColor;
                                    fragment.eraserSizeView.setPaintColor(pickedColor);
                                    MyGifMakerFragment.this.currentColorView.setBackgroundColor(pickedColor);
                                    MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                                    fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                                    fragment1.updatePen();
                                }
                            });
                            return;
                        }
                        // Palette colors are saved in settings at once. Colors from the picker at
                        // position 1 update only the pen.
                        if (position > 1) {
                            Analytics.INSTANCE.logEvent("\u989c\u8272\uff1a" + color, "\u6a61\u76ae\u64e6\u9875\u9762");
                            MyGifMakerFragment.this.cancelSucker();
                            MySetting.getInstance().setEraserColor(color);
                            MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                            fragment1.penColor = color;
                            fragment1.eraserSizeView.setPaintColor(color);
                            MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                            MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                            fragment2.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                            fragment2.updatePen();
                        }
                    }
                });
                ImageView hideButton = (ImageView) panelView.findViewById(R.id.hide_btn);
                // The hide button is removed while the tips helper exists, so the panel cannot be
                // closed during the guide.
                if (MyGifMakerFragment.accessTipsHelper(MyGifMakerFragment.this) != null) {
                    hideButton.setVisibility(8);
                }
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.this.viewStack.pop();
                    }
                });
                RelativeLayout brushButton = (RelativeLayout) panelView.findViewById(R.id.brush_bt_ry);
                RelativeLayout bgBrushButton = (RelativeLayout) panelView.findViewById(R.id.bg_brush_bt_ry);
                RelativeLayout eraserButton = (RelativeLayout) panelView.findViewById(R.id.eraser_bt_ry);
                brushButton.setSelected(true);
                LinearLayout sizeBar = (LinearLayout) panelView.findViewById(R.id.size_bar);
                LinearLayout colorBar = (LinearLayout) panelView.findViewById(R.id.color_bar);
                LinearLayout alphaBar = (LinearLayout) panelView.findViewById(R.id.alpha_bar);
                SeekBar alphaSeekBar = (SeekBar) panelView.findViewById(R.id.alpha_seekBar);
                alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        ShowEraserSizeView sizeView = MyGifMakerFragment.this.eraserSizeView;
                        // Progress is mapped to a 0–255 alpha with integer division. For example,
                        // a progress of 50 gives 127.
                        int alpha = progress * 255 / 100;
                        sizeView.setPaintAlpha(alpha);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        fragment.penAlpha = alpha;
                        fragment.updateSizePreview();
                        MyGifMakerFragment.this.updatePen();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {}
                });
                ((SeekBar) panelView.findViewById(R.id.scale_seekBar))
                        .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                        ShowEraserSizeView sizeView = MyGifMakerFragment.this.eraserSizeView;
                        // One is added so that a progress of 0 still gives a pen size of 1.
                        float size = progress + 1;
                        sizeView.setPaintSize(size);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        fragment.penSize = size;
                        fragment.updateSizePreview();
                        MyGifMakerFragment.this.updatePen();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {}
                });
                brushButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        Analytics.INSTANCE.logEvent("\u6d82\u9e26", "\u6a61\u76ae\u64e6\u9875\u9762");
                        // The value 0 is View.VISIBLE. The normal brush shows the size, color and
                        // alpha bars and resets alpha to fully opaque.
                        sizeBar.setVisibility(0);
                        colorBar.setVisibility(0);
                        alphaBar.setVisibility(0);
                        brushButton.setSelected(true);
                        bgBrushButton.setSelected(false);
                        eraserButton.setSelected(false);
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        MyEraserView.DrawStatus status = fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                        fragment1.cancelSucker();
                        MyGifMakerFragment.this.drawStatus = status;
                        alphaSeekBar.setProgress(255);
                        MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                        fragment2.penAlpha = 255;
                        fragment2.updatePen();
                    }
                });
                bgBrushButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        Analytics.INSTANCE.logEvent("\u80cc\u666f\u6a61\u76ae\u64e6", "\u6a61\u76ae\u64e6\u9875\u9762");
                        sizeBar.setVisibility(0);
                        colorBar.setVisibility(8);
                        alphaBar.setVisibility(0);
                        brushButton.setSelected(false);
                        bgBrushButton.setSelected(true);
                        eraserButton.setSelected(false);
                        MyGifMakerFragment.this.cancelSucker();
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        fragment1.drawStatus = MyEraserView.DrawStatus.BG_PEN_NORMAL;
                        // The background brush starts at alpha 0 and hides the color bar, since it
                        // has no color choice.
                        fragment1.eraserSizeView.setPaintAlpha(0);
                        alphaSeekBar.setProgress(0);
                        MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                        fragment2.penAlpha = 0;
                        fragment2.updatePen();
                    }
                });
                eraserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        Analytics.INSTANCE.logEvent("\u6062\u590d", "\u6a61\u76ae\u64e6\u9875\u9762");
                        sizeBar.setVisibility(0);
                        colorBar.setVisibility(8);
                        // The restore brush shows only the size bar. Alpha is forced to 255.
                        alphaBar.setVisibility(8);
                        brushButton.setSelected(false);
                        bgBrushButton.setSelected(false);
                        eraserButton.setSelected(true);
                        MyGifMakerFragment.this.cancelSucker();
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        fragment1.drawStatus = MyEraserView.DrawStatus.PEN_ERASER;
                        fragment1.penAlpha = 255;
                        fragment1.updatePen();
                    }
                });
            }
        });
        viewStack.push(panel);
    }
}
