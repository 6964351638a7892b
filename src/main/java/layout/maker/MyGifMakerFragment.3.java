package layout.maker;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.LoadingDialog;
import app.editor.EditorMenuAdapter;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.WorkItemCache;
import app.lorrelin.DownloadHelper;
import app.lorrelin.MySetting;
import app.graphics.GradientState;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import app.maker.tab.MeTabFragment;
import app.segment.SegmentAdapter;
import app.sticker.StickerCategoryAdapter;
import app.ui.ViewStack;
import callback.ResultCallback;
import com.cropper.CropImage;
import com.elrirel.KeyDownListener;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameRangeSeekBarView;
import common.ViewHandle;
import model.ClickListener;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.FrameCollection;
import frame.range.FrameSelectRange;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;
import style.TextStyleHolder;
import tools.ToolController;
import widget.PanelHelper;

/**
 * Editor screen for building a GIF either from a single emoji item or from a list of images and
 * videos. The static open* methods create the fragment, fill its fields and show it in the given
 * container. The static access* methods give other classes direct reads, writes and calls on its
 * state.
 */
public class MyGifMakerFragment extends MeTabFragment implements EditHost {

    public androidx.appcompat.app.AlertDialog dialog;
    public ViewStack panelManager;
    public MyEraserView eraserView;
    public int containerId;
    public Object pendingTag;
    public MyEmojiItem emojiItem;
    public Object pendingPayload;
    public LinearLayout toolContainer;
    public GradientState gradientState;
    public StickerCategoryAdapter stickerCategoryAdapter;
    public FrameLayout editorContainer;
    public KeyDownListener keyDownListener;
    public FrameLayout normalPlayOption;
    public String currentText;
    public FrameLayout bottomContainer;
    public LinearLayout bottomBar;
    public OperationTracker actionCallback;
    public TextView frameCountText;
    public boolean dragging;
    public RecyclerView frameRecycler;
    public boolean isMuted;
    public String emojiResId;
    public int frameTop;
    public FrameRangeSeekBarView frameRangeBar;
    public ResultCallback<String> callback;
    public Button actionButton;
    public Button cancelButton;
    public SegmentItemView firstSegmentView;
    public ToggleButton loopToggle;
    public SegmentItemView secondSegmentView;
    public int frameCount;
    public FrameLayout bottomPanel;
    public WorkItemCache workItemCache;
    public String lastPath;
    public boolean hasChanges;
    public GifFramePanel framePanel;
    public ToolController toolController;
    public FrameSelectRange flipHandle;
    public CollectionElement currentElement;
    public FrameSelectRange frameSegment;
    public EditorPanel editorPanel;
    public MyEditorView editorView;
    public PanelHelper panelHelper;
    public Bitmap previewBitmap;
    public FrameLayout emojiContainer;
    public MySize canvasSize;
    public ImageView previewImage;
    public RelativeLayout colorPanel;
    public List<MyStickerItem> stickerItems;
    public EditorMenuAdapter menuAdapter;
    public LoadingDialog progressDialog;
    public EditSnapshot cropSelection;
    public EditSnapshot undoSnapshot;
    public LinearLayout actionContainer;
    public StickerAdapter stickerAdapter;
    public EditSnapshot editHandle;
    public MyEditTextLayout textLayout;
    public MyStickerRecyclerView stickerRecycler;
    public EditSnapshot activeSelection;
    public ExchangeState activeSticker;
    public EditSnapshot cropCallback;
    public ExchangeState fontHandle;
    public MySeekBar2 opacitySeekBar;
    public int highlightColor;
    public ExchangeState addStickerPopup;
    public MySeekBar2 sizeSeekBar;
    public Object pendingRequest;
    public TextView alphaLabel;
    public MyEditOutSetLayout outSetLayout;
    public TextView bottomLabel;
    public FrameSelectRange currentFrame;
    public SegmentAdapter segmentAdapter;
    public String analyticsId;
    public boolean frameLoading;
    public ShowEraserSizeView eraserSizeView;
    public LoadingDialog downloadDialog;
    public ImageView eraserIcon;
    public boolean isEditing;
    public EditSnapshot backgroundTask;
    /**
     * Held weakly, so the bitmap may already be collected. Check get() for null before each use.
     */
    public WeakReference<Bitmap> bitmapRef;
    public TextStyleHolder textStyle;
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean isPlaying;
    /**
     * Final reference: the list object is never replaced, only its contents change.
     * accessGetFrameGroups hands out this same list.
     */
    public final List<SelectionState> frameGroups;
    public List<ItemIsStringOrVideo> mediaItems;
    public int thumbStartX;
    public int thumbEndX;
    public List<String> fontNames;
    public boolean hasSelection;
    public int frameIndex;
    public int selectedIndex;
    public int activeLayer;
    public FontNameAndPath selectedFont;
    public DownloadHelper.Listener downloadListener;
    /**
     * Keys are held weakly, so an entry disappears once its UserAction is no longer referenced
     * anywhere else.
     */
    public final WeakHashMap<UserAction, OperationTracker> actionCallbacks;
    public WeakReference<FrameCollection> activeEntity;
    public ElementListener elementListener;
    public BaseFramesCollection framesCollection;
    public int canvasWidth;
    public int mediaWidth;
    public boolean isSaving;
    public String cameraFilePath;
    public int frameDelay;
    public int barColors[];
    public int selectDirection;
    public boolean textChanged;
    public boolean stickerChanged;
    public final String emojiTag;
    public List<Runnable> pendingTasks;
    public TimerTask autoSaveTask;
    public ColorPickerView.OnColorListener colorListener;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public int brushHeight;
    public float eraserScale;
    public int eraserTouchCount;
    public Timer autoSaveTimer;
    public boolean eraserActive;
    public Map<Integer, FrameSelectRange> frameMap;
    public ClickListener clickListener;

    public enum QuickTool {
        MERGE,
        RESIZE,
        SPEED,
        REVERSE,
        TRIM,
        CROP,
        TEXT,
        LOOP;

        /**
         * Returns a new array on each call, in the same order the constants are declared, so
         * callers may change it freely.
         */
        public static QuickTool[] all() {
            return new QuickTool[]{MERGE, RESIZE, SPEED, REVERSE, TRIM, CROP, TEXT, LOOP};
        }
    }

    public static MyEmojiItem createEmojiItem(String mdImageUrl, MyGifMaker.eGeneratePictureType picType, MySize requestSize) {
        MyEmojiItem item = new MyEmojiItem();
        // The same url and size are used for both quality levels, because only one file is
        // produced.
        item.mdImageUrl = mdImageUrl;
        item.hqImageUrl = mdImageUrl;
        // Starts as "gif" so that any picture type not matched below still gets an extension.
        item.fileExt = "gif";
        item.hqSize = requestSize;
        item.mqSize = requestSize;
        // Marks the item as made here rather than downloaded.
        item.isMake = true;
        try {
            // The id is the MD5 of the file's bytes, so two files with identical content get the
            // same resId whatever their paths are.
            item.resId = Md5Utils.md5OfBytes(FileUtils.readBytes(mdImageUrl, 0, -1));
        } catch (Exception e) {
            // If the file can't be read, the id is hashed from the path string instead. The item
            // is still returned, and its id then depends on where the file is, not on its
            // contents.
            item.resId = Md5Utils.md5OfString(mdImageUrl);
            e.printStackTrace();
        }
        if (picType == MyGifMaker.eGeneratePictureType.Gif) {
            item.fileExt = "gif";
        } else if (picType == MyGifMaker.eGeneratePictureType.PNG) {
            item.fileExt = "png";
        } else if (picType == MyGifMaker.eGeneratePictureType.Webp) {
            item.fileExt = "webp";
        }
        return item;
    }

    /**
     * Static accessors. Each takes the fragment explicitly and has no checks of its own, so a null
     * fragment throws NullPointerException.
     */
    public static EditSnapshot accessGetUndoSnapshot(MyGifMakerFragment fragment) {
        return fragment.undoSnapshot;
    }

    public static void accessStartCrop(MyGifMakerFragment fragment, Uri uri, CropImage.CropRequest request) {
        fragment.startCrop(uri, request);
    }

    public static void accessCloseTextEditor(MyGifMakerFragment fragment) {
        fragment.closeTextEditor();
    }

    public static void accessAddUri(MyGifMakerFragment fragment, Uri uri) {
        fragment.addUri(uri);
    }

    public static FrameRangeSeekBarView accessGetFrameRangeBar(MyGifMakerFragment fragment) {
        return fragment.frameRangeBar;
    }

    public static LoadingDialog accessGetDownloadDialog(MyGifMakerFragment fragment) {
        return fragment.downloadDialog;
    }

    public static int accessGetActiveLayer(MyGifMakerFragment fragment) {
        return fragment.activeLayer;
    }

    public static void accessInsertText(MyGifMakerFragment fragment, String text) {
        fragment.insertText(text);
    }

    /**
     * Setters of this form return the value they assigned, so a caller can assign and use the
     * value in one expression.
     */
    public static int accessSetActiveLayer(MyGifMakerFragment fragment, int activeLayer) {
        fragment.activeLayer = activeLayer;
        return activeLayer;
    }

    public static void accessExportSnapshot(MyGifMakerFragment fragment, String path, EditSnapshot snapshot) {
        fragment.exportSnapshot(path, snapshot);
    }

    public static int accessGetFrameIndex(MyGifMakerFragment fragment) {
        return fragment.frameIndex;
    }

    public static void accessUpdatePlayState(MyGifMakerFragment fragment) {
        fragment.updatePlayState();
    }

    public static int accessSetFrameIndex(MyGifMakerFragment fragment, int frameIndex) {
        fragment.frameIndex = frameIndex;
        return frameIndex;
    }

    public static boolean accessApplySnapshot(MyGifMakerFragment fragment, EditSnapshot snapshot, CollectionElement element, String first, String second) {
        return fragment.applySnapshot(snapshot, element, first, second);
    }

    // Scales below 1 map to 0.05 steps, larger scales continue after them.
    public static int toZoomStep(float scale) {
        if (scale < 1.0f) {
            // Values below 1 step in units of 0.05 and are truncated toward zero. For example, 0.5
            // gives about 10 - 1 = 9. Any scale under about 0.1 ends up at 0.
            return (int) (scale / 0.05d - 1.0d);
        }
        // At 1 and above, only the whole part counts, so this range starts at 19 (1.0 gives 19,
        // 2.9 gives 20). A scale just under 1 gives about 18, so the two ranges meet without a
        // gap.
        return ((int) scale) + 18;
    }

    public static TextStyleHolder accessGetTextStyle(MyGifMakerFragment fragment) {
        return fragment.textStyle;
    }

    public static ViewHandle accessBindView(MyGifMakerFragment fragment, View view) {
        return fragment.bindView(view);
    }

    public static TextStyleHolder accessSetTextStyle(MyGifMakerFragment fragment, TextStyleHolder textStyle) {
        fragment.textStyle = textStyle;
        return textStyle;
    }

    public static GifFramePanel accessGetFramePanel(MyGifMakerFragment fragment) {
        return fragment.framePanel;
    }

    public static FontNameAndPath accessGetSelectedFont(MyGifMakerFragment fragment) {
        return fragment.selectedFont;
    }

    /**
     * Same as openEmojiEditorWithFlag with the flag off, so emojiResId is never taken from the
     * item here.
     */
    public static MyGifMakerFragment openEmojiEditor(FragmentActivity source, int containerId, MyEmojiItem item, List<String> fonts, ResultCallback<String> callback) {
        return openEmojiEditorWithFlag(source, containerId, item, fonts, callback, false);
    }

    public static FontNameAndPath accessSetSelectedFont(MyGifMakerFragment fragment, FontNameAndPath selectedFont) {
        fragment.selectedFont = selectedFont;
        return selectedFont;
    }

    public static MyGifMakerFragment openEmojiEditorWithFlag(FragmentActivity source, int containerId, MyEmojiItem item, List<String> fonts, ResultCallback<String> callback, boolean useItemResId) {
        MyGifMakerFragment fragment = new MyGifMakerFragment();
        // All state is placed in plain fields before the fragment is handed to the fragment
        // manager. None of it goes into the arguments Bundle.
        fragment.containerId = containerId;
        fragment.emojiItem = item;
        // emojiResId is taken from the item only when the caller asks for it and an item is given.
        // Otherwise it stays null.
        if (useItemResId && item != null) {
            fragment.emojiResId = item.resId;
        }
        fragment.callback = callback;
        // A null font list falls back to the stored hot-expression list.
        fragment.fontNames = fonts == null ? MySetting.getInstance().getHotExpressions() : fonts;
        source.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment, "MakeGif").addToBackStack("MakeGif").commit();
        return fragment;
    }

    public static void accessUpdateUndoState(MyGifMakerFragment fragment) {
        fragment.updateUndoState();
    }

    public static MyGifMakerFragment openMediaEditor(FragmentActivity source, int containerId, List<ItemIsStringOrVideo> items, ResultCallback<String> callback, Bundle args) {
        MyGifMakerFragment fragment = new MyGifMakerFragment();
        // A null Bundle leaves the fragment's arguments unset, so readers of the arguments must
        // handle a missing Bundle.
        if (args != null) {
            fragment.setArguments(args);
        }
        fragment.containerId = containerId;
        fragment.mediaItems = items;
        fragment.callback = callback;
        // Unlike the emoji editor, this entry point always uses the stored hot-expression list and
        // takes no font list from the caller.
        fragment.fontNames = MySetting.getInstance().getHotExpressions();
        source.getSupportFragmentManager().beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out).add(containerId, fragment, "MakeGif").addToBackStack("MakeGif").commit();
        return fragment;
    }

    public static boolean accessSetFrameLoading(MyGifMakerFragment fragment, boolean frameLoading) {
        fragment.frameLoading = frameLoading;
        return frameLoading;
    }

    /**
     * Opens the media editor with a Bundle that carries the chosen quick tool and the analytics
     * data.
     */
    public static MyGifMakerFragment openQuickTool(FragmentActivity source, int containerId, List<ItemIsStringOrVideo> items, QuickTool quickTool, GifToolAnalytics analytics) {
        Bundle args = new Bundle();
        if (quickTool != null) {
            // Stored as the enum constant's name, so the reader has to turn it back with
            // QuickTool.valueOf. Renaming a constant breaks any Bundle built earlier. A null tool
            // leaves the key absent.
            args.putString("gif_quick_tool", quickTool.name());
        }
        if (analytics != null) {
            // The analytics object writes its own keys into the same Bundle, so they must not
            // clash with "gif_quick_tool".
            analytics.writeToBundle(args);
        }
        // Quick-tool sessions pass no result callback, so callback stays null for them.
        return openMediaEditor(source, containerId, items, null, args);
    }

    public static void accessClearSelection(MyGifMakerFragment fragment) {
        fragment.clearSelection();
    }

    public static void accessRefreshToolbar(MyGifMakerFragment fragment) {
        fragment.refreshToolbar();
    }

    public static EditSnapshot accessGetActiveSelection(MyGifMakerFragment fragment) {
        return fragment.activeSelection;
    }

    /**
     * Returns a new modifiable list on each call. The values are packed ARGB ints that are all
     * fully opaque: white, black, gray, light gray, red, green, blue, yellow and cyan, in that
     * order.
     */
    public static List<Integer> getDefaultColors() {
        List<Integer> colors = new ArrayList();
        // -1 is 0xFFFFFFFF, which is opaque white. -16777216 below is 0xFF000000, which is opaque
        // black.
        colors.add(-1);
        colors.add(-16777216);
        colors.add(-7829368);
        colors.add(-3355444);
        colors.add(-65536);
        colors.add(-16711936);
        colors.add(-16776961);
        colors.add(-256);
        colors.add(-16711681);
        return colors;
    }

    public static EditSnapshot accessSetActiveSelection(MyGifMakerFragment fragment, EditSnapshot activeSelection) {
        fragment.activeSelection = activeSelection;
        return activeSelection;
    }

    public static EditSnapshot accessGetCropSelection(MyGifMakerFragment fragment) {
        return fragment.cropSelection;
    }

    public static EditSnapshot accessSetCropSelection(MyGifMakerFragment fragment, EditSnapshot cropSelection) {
        fragment.cropSelection = cropSelection;
        return cropSelection;
    }

    public static MyStickerRecyclerView accessGetStickerRecycler(MyGifMakerFragment fragment) {
        return fragment.stickerRecycler;
    }

    public static MyStickerRecyclerView accessSetStickerRecycler(MyGifMakerFragment fragment, MyStickerRecyclerView stickerRecycler) {
        fragment.stickerRecycler = stickerRecycler;
        return stickerRecycler;
    }

    public static void accessShowStickerPanel(MyGifMakerFragment fragment) {
        fragment.showStickerPanel();
    }

    public static CollectionElement accessObtainElement(MyGifMakerFragment fragment) {
        return fragment.obtainElement();
    }

    public static void accessInflateStickerPanel(MyGifMakerFragment fragment, LayoutInflater inflater) {
        fragment.inflateStickerPanel(inflater);
    }

    public static void accessUpdateFrameCount(MyGifMakerFragment fragment) {
        fragment.updateFrameCount();
    }

    public static FrameSelectRange accessGetCurrentFrame(MyGifMakerFragment fragment) {
        return fragment.currentFrame;
    }

    public static boolean accessIsPlaying(MyGifMakerFragment fragment) {
        return fragment.isPlaying;
    }

    public static FrameSelectRange accessSetCurrentFrame(MyGifMakerFragment fragment, FrameSelectRange currentFrame) {
        fragment.currentFrame = currentFrame;
        return currentFrame;
    }

    public static boolean accessSetPlaying(MyGifMakerFragment fragment, boolean isPlaying) {
        fragment.isPlaying = isPlaying;
        return isPlaying;
    }

    public static EditSnapshot accessGetBackgroundTask(MyGifMakerFragment fragment) {
        return fragment.backgroundTask;
    }

    public static EditorPanel accessGetEditorPanel(MyGifMakerFragment fragment) {
        return fragment.editorPanel;
    }

    public static void accessSelectTool(MyGifMakerFragment fragment, int tool) {
        fragment.selectTool(tool);
    }

    public static void accessOnTextChanged(MyGifMakerFragment fragment, String text) {
        fragment.onTextChanged(text);
    }

    public static void accessShowCollection(MyGifMakerFragment fragment, FrameCollection collection, int index) {
        fragment.showCollection(collection, index);
    }

    public static void accessMoveFrame(MyGifMakerFragment fragment, int from, int to, boolean notify) {
        fragment.moveFrame(from, to, notify);
    }

    public static void accessApplyAction(MyGifMakerFragment fragment, UserAction action, String first, String second) {
        fragment.applyAction(action, first, second);
    }

    public static void accessLoadImage(MyGifMakerFragment fragment, String path) {
        fragment.loadImage(path);
    }

    public static void accessCropGif(MyGifMakerFragment fragment, pl.droidsonroids.gif.e_2 gif, CropImage.CropShape shape) {
        fragment.cropGif(gif, shape);
    }

    public static void accessCloseStickerPanel(MyGifMakerFragment fragment) {
        fragment.closeStickerPanel();
    }

    public static EditSnapshot accessGetCropCallback(MyGifMakerFragment fragment) {
        return fragment.cropCallback;
    }

    public static void accessShowToolView(MyGifMakerFragment fragment, View view, boolean show, int index) {
        fragment.showToolView(view, show, index);
    }

    public static void accessSelectFrame(MyGifMakerFragment fragment, int index) {
        fragment.selectFrame(index);
    }

    public static int getDefaultDelay() {
        return 40;
    }

    public static void accessOnFontSelected(MyGifMakerFragment fragment, String font) {
        fragment.onFontSelected(font);
    }

    public static void accessDismissDialog(MyGifMakerFragment fragment) {
        fragment.dismissDialog();
    }

    public static void accessRestoreSnapshot(MyGifMakerFragment fragment, String path, EditSnapshot snapshot) {
        fragment.restoreSnapshot(path, snapshot);
    }

    public static void accessApplyRange(MyGifMakerFragment fragment, String path, FrameSelectRange range) {
        fragment.applyRange(path, range);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in the
     * fragment.
     */
    public static List accessGetFrameGroups(MyGifMakerFragment fragment) {
        return fragment.frameGroups;
    }

    public static void accessAddMediaItems(MyGifMakerFragment fragment, List items) {
        fragment.addMediaItems(items);
    }

    public static void accessSetCurrentElement(MyGifMakerFragment fragment, CollectionElement element) {
        fragment.setCurrentElement(element);
    }

    public static boolean accessIsEditing(MyGifMakerFragment fragment) {
        return fragment.isEditing;
    }

    public static void accessAddSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.addSelection(selection);
    }

    public static LinearLayout accessGetBottomBar(MyGifMakerFragment fragment) {
        return fragment.bottomBar;
    }

    public static void accessAddSelectionElements(MyGifMakerFragment fragment, SelectionState selection, List elements) {
        fragment.addSelectionElements(selection, elements);
    }

    public static boolean accessHasPendingEdits(MyGifMakerFragment fragment) {
        return fragment.hasPendingEdits();
    }

    public static void accessRemoveSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.removeSelection(selection);
    }

    public static void accessSetPlaybackRunning(MyGifMakerFragment fragment, boolean running) {
        fragment.setPlaybackRunning(running);
    }

    public static void accessApplySelectionAction(MyGifMakerFragment fragment, SelectionState selection, UserAction action, String first, String second) {
        fragment.applySelectionAction(selection, action, first, second);
    }

    public static int accessGetHighlightColor(MyGifMakerFragment fragment) {
        return fragment.highlightColor;
    }

    public static void accessUpdateSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.updateSelection(selection);
    }

    /**
     * Returns the live list, which may be null until a list is assigned.
     */
    public static List accessGetStickerItems(MyGifMakerFragment fragment) {
        return fragment.stickerItems;
    }

    public static void accessReloadFrames(MyGifMakerFragment fragment) {
        fragment.reloadFrames();
    }

    public static List accessSetStickerItems(MyGifMakerFragment fragment, List stickerItems) {
        fragment.stickerItems = stickerItems;
        return stickerItems;
    }

    public static FrameLayout accessGetEditorContainer(MyGifMakerFragment fragment) {
        return fragment.editorContainer;
    }

    public static StickerAdapter accessGetStickerAdapter(MyGifMakerFragment fragment) {
        return fragment.stickerAdapter;
    }

    public static void accessHideEditPanels(MyGifMakerFragment fragment) {
        fragment.hideEditPanels();
    }

    public static StickerAdapter accessSetStickerAdapter(MyGifMakerFragment fragment, StickerAdapter stickerAdapter) {
        fragment.stickerAdapter = stickerAdapter;
        return stickerAdapter;
    }

    public static int accessGetThumbStartX(MyGifMakerFragment fragment) {
        return fragment.thumbStartX;
    }

    public static void accessOnFrameSelected(MyGifMakerFragment fragment, int index, boolean selected) {
        fragment.onFrameSelected(index, selected);
    }

    public static int accessSetThumbStartX(MyGifMakerFragment fragment, int thumbStartX) {
        fragment.thumbStartX = thumbStartX;
        return thumbStartX;
    }

    public static void accessOnFrameChanged(MyGifMakerFragment fragment, int index, boolean changed, String path) {
        fragment.onFrameChanged(index, changed, path);
    }

    public static int accessGetThumbEndX(MyGifMakerFragment fragment) {
        return fragment.thumbEndX;
    }

    public static void accessInflateTextPanel(MyGifMakerFragment fragment, LayoutInflater inflater, String text) {
        fragment.inflateTextPanel(inflater, text);
    }

    public static int accessSetThumbEndX(MyGifMakerFragment fragment, int thumbEndX) {
        fragment.thumbEndX = thumbEndX;
        return thumbEndX;
    }

    public static int accessGetSelectedIndex(MyGifMakerFragment fragment) {
        return fragment.selectedIndex;
    }

    public static RecyclerView accessGetFrameRecycler(MyGifMakerFragment fragment) {
        return fragment.frameRecycler;
    }

    public static int accessSetSelectedIndex(MyGifMakerFragment fragment, int selectedIndex) {
        fragment.selectedIndex = selectedIndex;
        return selectedIndex;
    }

    public static androidx.appcompat.app.AlertDialog accessSetDialog(MyGifMakerFragment fragment, androidx.appcompat.app.AlertDialog dialog) {
        fragment.dialog = dialog;
        return dialog;
    }

    public static void accessSaveSnapshot(MyGifMakerFragment fragment, String path, EditSnapshot snapshot) {
        fragment.saveSnapshot(path, snapshot);
    }

    public static ResultCallback accessGetCallback(MyGifMakerFragment fragment) {
        return fragment.callback;
    }

    public static void accessAddUriWithSnapshot(MyGifMakerFragment fragment, Uri uri, EditSnapshot snapshot) {
        fragment.addUriWithSnapshot(uri, snapshot);
    }
}
