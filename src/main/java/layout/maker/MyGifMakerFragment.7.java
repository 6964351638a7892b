package layout.maker;

import undo.ActionGroup;
import analytics.ToolActionMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import app.background.Background;
import app.background.BlurredImageBackground;
import app.background.ColorBackground;
import app.background.GradientBackground;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.UserAction;
import app.dialog.LoadingDialog;
import model.EditHost;
import model.FrameCollection;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.ItemFrameView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.TextStripesAdapter;
import app.editor.EditorMenuAdapter.MenuItem2;
import app.editor.SegmentActionAdapter;
import app.editor.SegmentActionAdapter.SegmentItem;
import app.ui.ViewStack;
import frame.range.FrameSelectRange;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.MySetting;
import app.maker.tab.MeTabFragment;

/**
 * Editing screen for a frame collection. It hosts the output-settings, segment, eraser, sticker
 * and text panels. Each panel is built once and then pushed onto panelManager again on later
 * opens. Every user-visible change that can be undone is recorded through pushAction as a
 * UserAction pair.
 */
public class MyGifMakerFragment extends MeTabFragment implements EditHost {

    public MyEraserView eraserView;
    public SegmentActionAdapter segmentAdapter;
    public SegmentItemView secondSegmentView;
    public BaseFramesCollection editSession;
    public boolean isMuted;
    public EditorPanel controller;
    public GifMakerPresenter presenter;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public FrameSelection cropCallback;
    public FrameSelection eraseSelection;
    public FrameSelection undoSnapshot;
    public FrameSelection backgroundTask;
    public FrameSelectRange frameSegment;
    public ExchangeState exchangeState;
    public RecyclerView toolRecycler;
    public MyEditOutSetLayout outSetLayout;
    public FrameSelectRange currentSegment;
    public ViewStack panelManager;
    public boolean addingSticker;
    public GifFramePanel.FrameSnapshot frameSnapshot;
    public boolean isEditing;
    public FrameSelection activeSelection;
    public boolean previewingRange;
    public final List<SelectionState> frameGroups;
    public final LayerToolbarController actionHandler;
    public int activeLayer;
    public int[] barColors;
    public boolean restoreFrameRange;
    public float eraserScale;
    public int brushScale;
    public MyEraserView.DrawStatus drawStatus;
    public int pageCount;
    public int exchangeSlot;
    public ColorPickerView.ColorChangeListener colorListener;

    /**
     * Leaves eraser mode and opens the output-settings panel. It first turns the eraser off on
     * both the project and the editor view, so the panel never opens with the sucker still active.
     */
    public void clearSelection() {
        AnalyticsTracker2.INSTANCE.logEvent("输出设置", "制作");
        resetEraserState();
        ((BaseFramesCollection) getProject()).setEraserVisible(false);
        editorView.setEraserAction(false);
        // The frame range is re-enabled only when there is no unsaved edit and restoreFrameRange
        // was set, so an edit in progress keeps the range locked.
        if (!hasUnsavedEdit() && restoreFrameRange) {
            setFrameRangeEnabled(true);
        }
        ColorPickerView.ColorChangeListener eraserColorListener = new ColorPickerView.ColorChangeListener() {

            public Background oldBackground;

            // setStart captures the background before a drag begins. onColorChanged then records
            // one undo step from that captured value, rather than one per intermediate color.
            @Override
            public void setStart() {
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
            }

            @Override
            public void onColorChanged(int color) {
                // Picking a color ends eraser and sucker mode before applying the new background.
                resetEraserState();
                ((BaseFramesCollection) getProject()).setEraserVisible(false);
                getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
                // The old background is copied into a local so the undo closure keeps this value
                // even if setStart runs again and overwrites the field.
                Background finalOldBackground = oldBackground;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
                    }

                    @Override
                    public void undo() {
                        getEditorView(MyGifMakerFragment.this).setBackground(finalOldBackground);
                    }
                });
            }

            // onColorNow only previews the color and pushes no undo action. Only onColorChanged
            // commits one.
            @Override
            public void onColorNow(int color) {
                getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
            }
        };
        eraserView.setOnColorChangedListenner(eraserColorListener);


        // On later opens the existing layout is reused. Only its size and loop label are refreshed
        // to match the current editor, and the listeners set below are not attached again.
        if (outSetLayout != null) {
            final MySize parentSize = getEditorSize();
            outSetLayout.setOutSize(parentSize.width, parentSize.height);
            updateLoopLabel();
            panelManager.push(outSetLayout);
            return;
        }
        // First open: the layout is sized from the editor's parent size and given the frames of
        // the current item.
        outSetLayout = new MyEditOutSetLayout(getActivity(), this, editorView.parentSize.width, editorView.parentSize.height, editorView.getCurrentItem().getFrames());
        View findViewById = outSetLayout.findViewById(R.id.gif_output_loop);
        findViewById.setOnClickListener(view -> showLoopDialog());
        updateLoopLabel();
        outSetLayout.setOnSizeChangeListener(new MyEditOutSetLayout.OnSizeChangeListener() {
            public int wold;
            public int hold;

            // The previous size is read before applyOutSize changes it. Reading it afterwards
            // would make undo restore the new size.
            @Override
            public void onSizeChanged(int width, int height) {
                wold = getEditorView(MyGifMakerFragment.this).parentSize.width;
                hold = getEditorView(MyGifMakerFragment.this).parentSize.height;
                // The size is applied to both the editor view and the project width and height.
                // perform and undo repeat all three calls so the two never disagree.
                applyOutSize(width, height);
                ((BaseFramesCollection) getProject()).setWidth(width);
                ((BaseFramesCollection) getProject()).setHeight(height);
                int finalWold = wold;
                int finalHold = hold;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        applyOutSize(width, height);
                        ((BaseFramesCollection) getProject()).setWidth(width);
                        ((BaseFramesCollection) getProject()).setHeight(height);
                    }

                    @Override
                    public void undo() {
                        applyOutSize(finalWold, finalHold);
                        ((BaseFramesCollection) getProject()).setWidth(finalWold);
                        ((BaseFramesCollection) getProject()).setHeight(finalHold);
                    }
                });

            }
        });

        outSetLayout.setOnClickStrawListener(new MyEditOutSetLayout.OnStrawClickListener() {
            @Override
            public void onStrawClick() {

                // This toggles the sucker. If it is already enabled, eraser mode is switched off.
                // Otherwise eraser mode is switched on and the project content view is hidden, so
                // the picker samples the background.
                if (eraserView.isSuckerEnabled()) {
                    resetEraserState();
                    ((BaseFramesCollection) getProject()).setEraserVisible(false);
                    getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                } else {
                    ((BaseFramesCollection) getProject()).setEraserVisible(true);
                    getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                    eraserView.setSucker(true);
                    ((BaseFramesCollection) getProject()).getContentView().setVisibility(View.GONE);
                }

            }
        });



        outSetLayout.setOnColorChangedListener(new ColorPickerView.ColorChangeListener() {

            public Background oldBackground;

            @Override
            public void setStart() {
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
            }

            @Override
            public void onColorChanged(int color) {
                getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
                Background finalOldBackground = oldBackground;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
                    }

                    @Override
                    public void undo() {
                        getEditorView(MyGifMakerFragment.this).setBackground(finalOldBackground);
                    }
                });
            }

            @Override
            public void onColorNow(int color) {
                getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
            }
        });
        // Gradient picker. setColor previews without recording anything. onColorChanged commits
        // and records undo back to the background captured in setStart.
        outSetLayout.setOnGradualChangeListener(new MyEditOutSetLayout.OnGradualChangeListener() {
            public Background oldBackground;

            @Override
            public void setStart() {
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
            }

            @Override
            public void setColor(int[] colors, float angle) {
                getEditorView(MyGifMakerFragment.this).setBackground(new GradientBackground(colors, angle));
            }

            @Override
            public void onColorChanged(int[] colors, float angle) {
                // The same GradientBackground instance is reused by perform, so redo restores
                // exactly this gradient.
                Background gradientBackground = new GradientBackground(colors, angle);
                getEditorView(MyGifMakerFragment.this).setBackground(gradientBackground);
                Background finalOldBackground = oldBackground;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        getEditorView(MyGifMakerFragment.this).setBackground(gradientBackground);
                    }

                    @Override
                    public void undo() {
                        getEditorView(MyGifMakerFragment.this).setBackground(finalOldBackground);
                    }
                });
            }
        });
        // Choosing a stripe item sets a blurred image background with the panel's current blur
        // value. A null item falls back to a ColorBackground of color 0.
        outSetLayout.setOnStripesChooseFinishListener(new TextStripesAdapter.OnItemClickListener() {
            public Background oldBackground;

            @Override
            public void onItemClick(FontStripesItem item) {
                // Unlike the color pickers, this listener captures the previous background on each
                // click, since there is no setStart here.
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
                Background background;
                if (item != null) {
                    background = new BlurredImageBackground(getContext(), item.getUri());
                    ((BlurredImageBackground) background).setBlurRadius(outSetLayout.vagueValue);
                } else {
                    background = new ColorBackground(getContext(), 0);
                }
                Background finalBackground = background;

                getEditorView(MyGifMakerFragment.this).setBackground(background);
                Background finalOldBackground = oldBackground;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        getEditorView(MyGifMakerFragment.this).setBackground(finalBackground);
                    }

                    @Override
                    public void undo() {
                        getEditorView(MyGifMakerFragment.this).setBackground(finalOldBackground);
                    }
                });
            }
        });

        outSetLayout.setOnVagueChangeListener(new MyEditOutSetLayout.OnVagueChangeListener() {
            @Override
            public void onVaguestart() {

            }

            @Override
            public void onVaguechange(int value) {
            }

            // Blur is applied only when the drag ends, and only if the current background is a
            // BlurredImageBackground. No undo action is recorded for it.
            @Override
            public void onVagueEnd(int value) {
                Background backgroundInfo = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
                if (backgroundInfo instanceof BlurredImageBackground) {
                    ((BlurredImageBackground) backgroundInfo).setBlurRadius(value);
                    // The same object is set again after mutation so the editor redraws with the
                    // new radius.
                    getEditorView(MyGifMakerFragment.this).setBackground(backgroundInfo);
                }
            }
        });

        outSetLayout.setOnScaleTypeChangeListener(new MyEditOutSetLayout.OnScaleTypeChangeListener() {
            @Override
            public void onScaleTypeChanged(ImageView.ScaleType scaleType) {
                getEditorView(MyGifMakerFragment.this).setTopWorkItemScaleType(scaleType);
            }
        });
        panelManager.push(outSetLayout);
    }

    // Returns the next bar color, cycling through the palette.
    public int nextPaletteColor() {
        int[] colors = barColors;
        int index = this.activeLayer;
        // activeLayer is used as the palette cursor and wraps modulo the palette length. For
        // example, with 3 colors, calls return indices 0, 1, 2, 0. An empty barColors array throws
        // on the index.
        int color = colors[index];
        this.activeLayer = (index + 1) % colors.length;
        return color;
    }

    /**
     * Dispatches a frame tool over the layer's selected range. It does nothing when no range is
     * selected. range[0] and range[1] are treated as inclusive start and end frames.
     */
    public final void onToolClicked(String name, final FrameSelection layer) {
        int[] range = layer.getSelectedRange();
        if (range == null) return;
        FrameCollection collection = layer.layer;
        int s = range[0];
        int e = range[1];
        previewingRange = false;
        // Any existing range highlight on the whole collection is cleared before the new tool
        // takes effect.
        collection.clearRange(0, collection.getFrameCount());

        if ("erase".equals(name)) {
            GifFramePanel panel = framePanel;
            // For the eraser, the frame panel state is captured before focus moves, so it can be
            // restored later.
            if (panel != null) frameSnapshot = panel.captureSnapshot();
        }
        GifFramePanel dockPanel = framePanel;
        // If the focused frame lies outside the selection, focus jumps to the range start.
        // Otherwise the frame views are only refreshed.
        if (dockPanel != null && !layer.selectedSet.contains(collection.getFrameAtIndex(dockPanel.getFocusIndex()))) {
            framePanel.selectFrameIndex(s);
        } else {
            refreshFrameViews();
        }

        switch (name) {
            case "frameReverse":
            case "frameSpeed":
            case "frameInsert":
            case "frameReplace":
            case "frameBackground":
            case "frameCrop":
                // Segment tools need a contiguous selection. For example, s=2 and e=5 must cover
                // exactly 4 selected items, and any gap shows a toast and aborts.
                if (layer.getSelectedItems().size() != e - s + 1) {
                    Toast.makeText(requireContext(), R.string.frame_choose_contiguous, Toast.LENGTH_SHORT).show();
                    return;
                }
                logModeEvent("segment_edit");
                logModeEvent(ToolActionMap.resolveAction(name));
                isEditing = true;
                activeSelection = layer;
                if ("frameBackground".equals(name)) backgroundTask = layer;
                addingSticker = false;
                setFrameRangeEnabled(false);
                // A range remembered for this tool is reused only if it is still the same object
                // in the collection and has the same bounds. Otherwise a new range is found or
                // created for s to e.
                FrameSelectRange prev = layer.timeline.actions.get(name);
                if (prev != null && collection.findFrameByName(prev.getRangeId()) == prev
                    && prev.getStartFrame() == s && prev.getEndFrame() == e) {
                    collection.selectFrame(prev);
                } else {
                    collection.findOrCreateFrame(null, s, e, false);
                }
                showPlayPanel();
                segmentAdapter.selectItemByIcon(frameToolIcon(name));
                controller.setFrameLabel(frameSavedMessage(layer, range));
                controller.setFramePickCompact();
                // Crop is entered by simulating a click on the cut action in the play panel. This
                // works because showPlayPanel above has just ensured that panel exists.
                if ("frameCrop".equals(name)) exchangeState.getView().findViewById(R.id.cut_action).performClick();
                return;
            case "erase":
                logModeEvent("eraser");
                eraseSelection = layer;
                currentSegment = null;
                ((BaseFramesCollection) collection).setEraserVisible(true);
                editorView.setEraserAction(true);
                onEraseStarted();
                controller.setFrameLabel(frameSavedMessage(layer, range));
                // The numbers passed to setPickMode are taken as given: 180 for the eraser and 280
                // for stickers.
                controller.setPickMode(true, 180);
                return;
            case "text":
                logModeEvent("text_panel");
                showTextDialog(false, layer);
                return;
            case "sticker":
                logModeEvent("add_sticker");
                cropCallback = layer;
                showStickerPanel();
                updateEditorButtons();
                controller.setFrameLabel(frameSavedMessage(layer, range));
                controller.setPickMode(true, 280);
                return;
            case "previewRange":
                logModeEvent("frame_range_preview");
                previewingRange = true;
                // Preview restricts playback to the selected frames. Passing -1 is the value used
                // here when starting animation for a range preview.
                collection.setPendingFrames(layer.getSelectedItems());
                setGifAnimationState(editorView, true, -1);
                refreshFrameViews();
                return;
            default:
        }
    }

    /**
     * Shows the loop row only when the editor history size is 1. A loop count of 0 is labelled as
     * looping forever.
     */
    public final void updateLoopLabel() {
        // This can run before the controller, the layout or the session exists, and then it does
        // nothing.
        if (controller == null || outSetLayout == null || editSession == null) return;
        View viewById = outSetLayout.findViewById(R.id.gif_output_loop);
        int gifMode = editorView.getHistorySize();
        boolean gifVisible = gifMode == 1;
        viewById.setVisibility(gifVisible ? View.VISIBLE : View.GONE);
        if (!gifVisible) return;
        int loopCount = editSession.getLoopCount();
        String string = loopCount == 0 ? getString(R.string.simple_loop_forever) : getString(R.string.gif_output_loop_times, loopCount);
        ((TextView) viewById.findViewById(R.id.gif_output_loop_value)).setText(string);
        viewById.setContentDescription(getString(R.string.gif_output_loop_action, string));
    }

    /**
     * The play panel is built on the first call and pushed again on later calls. The action
     * recycler visibility is refreshed before each push.
     */
    public void showPlayPanel() {
        if (exchangeState != null) {
            updateActionRecyclerVisibility();
            panelManager.push(exchangeState);
            return;
        }
        exchangeState = new ExchangeState(View.inflate(getActivity(), R.layout.emoji_editor_paly, null), new PlayPanelCallback(this));
        updateActionRecyclerVisibility();
        panelManager.push(exchangeState);
    }

    /**
     * The order of entries matters because callers map positions to tools. The output-settings
     * entry is left out when isSelvilio is true. The parameters are not used.
     */
    public List<MenuItem2> buildToolItems(boolean filterByMedia, int maxItems) {
        ArrayList<MenuItem2> items = new ArrayList<>();
        MenuItem2 menuItem2 = new MenuItem2();
        menuItem2.title = (String) getResources().getText(R.string.text);
        menuItem2.iconRes = R.drawable.text_bt;
        items.add(menuItem2);
        MenuItem2 menuItem22 = new MenuItem2();
        menuItem22.title = (String) getResources().getText(R.string.sticker);
        menuItem22.iconRes = R.drawable.sticker_bt;
        items.add(menuItem22);

        MenuItem2 menuItem24 = new MenuItem2();
        menuItem24.title = (String) getResources().getText(R.string.eraser);
        menuItem24.iconRes = R.drawable.eraser_bt_normal;
        items.add(menuItem24);
        MenuItem2 menuItem26 = new MenuItem2();
        menuItem26.title = (String) getResources().getText(R.string.fragmentedit);
        menuItem26.iconRes = R.drawable.segment_edit_bt;
        items.add(menuItem26);

        if (!MySetting.isSelvilio()) {
            MenuItem2 menuItem30 = new MenuItem2();
            menuItem30.title = (String) getResources().getText(R.string.outset);
            menuItem30.iconRes = R.drawable.outset_image;
            items.add(menuItem30);
        }
        return items;
    }

    public final void selectTool(String toolName) {
        dispatchAction(toolName, true);
    }

    public final void updateSizeText() {
        if (controller == null) return;
        MySize size = getEditorSize();
        String size2 = size.width + "×" + size.height;
        String size3 = getString(R.string.outset) + " · " + getString(R.string.gif_simple_size_current, size.width, size.height);
        controller.setSizeText(size2, size3);
        presenter.setOutputSizeText(size2, size3);
    }

    /**
     * Adds media either as a sticker or as frames. The frames go into the active segment or, with
     * no segment, after the current frame range. Exceptions are only printed, so a failed insert
     * leaves the editor unchanged and shows no message.
     */
    public final void insertMedia(String mediaPath) {
        try {
            if (addingSticker) {
                addStickerFromPath(mediaPath);
            } else {
                ItemIsStringOrVideo video = new ItemIsStringOrVideo(mediaPath, null);
                if (activeSelection != null) {
                    addItems(Collections.singletonList(video));
                } else {//part主界面加贴纸
                    FrameSelectRange currentFrame = editorView.getCurrentItem().getCurrentFrame();
                    // The current range bounds are saved before loading, so FrameRangeListener can
                    // adjust or undo the range once loading finishes.
                    int oldS = currentFrame.getStartFrame();
                    int oldE = currentFrame.getEndFrame();
                    ActionGroup actionGroup = new ActionGroup();

                    //准备添加贴纸
                    LoadingDialog loadingDialog = new LoadingDialog(AppBootstrap.getCurrentActivity());
                    loadingDialog.setProgressMax(100);
                    loadingDialog.setStyle(LoadingDialog.STYLE_PROGRESS);
                    loadingDialog.show();


                    // New frames are inserted at oldE + 1, just after the current range. The
                    // dialog shows progress from 0 to 100.
                    ItemFrameView.loadFromUrl(loadingDialog, editorView.getCurrentItem(), video, oldE + 1, new FrameRangeListener(this, currentFrame, oldS, oldE, actionGroup), actionGroup);


                }
            }
        } catch (Exception e9) {
            e9.printStackTrace();
        }
    }

    /**
     * Segment actions are listed in a fixed order. The loop-count entry appears only when there is
     * no controller.
     */
    public List<SegmentItem> buildSegmentItems() {
        ArrayList<SegmentItem> items = new ArrayList<>();
        SegmentItem menuItem2 = new SegmentItem();
        menuItem2.title = (String) getResources().getText(R.string.fragment);
        menuItem2.iconRes = R.drawable.segment_image_selector;
        items.add(menuItem2);
        SegmentItem menuItem22 = new SegmentItem();
        menuItem22.title = (String) getResources().getText(R.string.speed);
        menuItem22.iconRes = R.drawable.speed_image_selector;
        items.add(menuItem22);
        SegmentItem menuItem23 = new SegmentItem();
        menuItem23.title = (String) getResources().getText(R.string.reverse);
        menuItem23.iconRes = R.drawable.order_image_selector;
        items.add(menuItem23);
        SegmentItem menuItem24 = new SegmentItem();
        menuItem24.title = (String) getResources().getText(R.string.addfragment);
        menuItem24.iconRes = R.drawable.add_image_selector;
        items.add(menuItem24);
        SegmentItem menuItem25 = new SegmentItem();
        menuItem25.title = (String) getResources().getText(R.string.replacefragment);
        menuItem25.iconRes = R.drawable.replace_image_selector;
        items.add(menuItem25);
        SegmentItem menuItem26 = new SegmentItem();
        menuItem26.title = (String) getResources().getText(R.string.clipfragment);
        menuItem26.iconRes = R.drawable.cut_image_selector;
        items.add(menuItem26);
        SegmentItem menuItem27 = new SegmentItem();
        menuItem27.title = (String) getResources().getText(R.string.delete);
        menuItem27.iconRes = R.drawable.delete_image_selector;
        items.add(menuItem27);
        SegmentItem menuItem28 = new SegmentItem();
        menuItem28.title = (String) getResources().getText(R.string.swapfragment);
        menuItem28.iconRes = R.drawable.exchange_image_selector;
        items.add(menuItem28);
        SegmentItem menuItem29 = new SegmentItem();
        menuItem29.title = (String) getResources().getText(R.string.backgroundcolor);
        menuItem29.iconRes = R.drawable.bgcolor_image_selector;
        items.add(menuItem29);
        if (controller == null) {
            SegmentItem menuItem210 = new SegmentItem();
            menuItem210.title = getString(R.string.loopcount);
            menuItem210.iconRes = R.drawable.times_image_selector;
            items.add(menuItem210);//循环次数
        }
        return items;
    }


}
