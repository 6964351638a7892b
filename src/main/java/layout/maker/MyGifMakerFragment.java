package layout.maker;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import lifecycle.BannerAdHelper;
import analytics.OperationTracker;
import app.maker.tab.MeTabFragment;
import brush.BrushSettings;
import app.gif.frame.WorkItemCache;
import callback.ResultCallback;
import color.ColorModel;
import com.elrirel.KeyDownListener;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.UserAction;
import com.quadetra.view.FrameLineView;
import com.quadetra.view.FrameRangeSeekBarView;
import app.lorrelin.EventBus;
import app.maker.ExchangeState;
import app.maker.SelectionState;
import frame.range.FrameSelectRange;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import layer.LayerPanel;
import com.airbnb.lottie.persist.LayerState;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;
import model.ClickListener;
import model.ElementListener;
import listener.FrameChangeListener;
import model.FrameCollection;
import model.FrameListener;
import listener.TouchListener;
import loader.ImageLoader;
import pager.PagerController;
import preview.PreviewPlayer;
import app.segment.SegmentAdapter;
import segment.SegmentCallback;
import segment.SegmentHelper;
import state.EditState;
import app.dialog.LoadingDialog;

/**
 * The fragment implements FrameChangeListener. Its public fields start at Java defaults: false, 0
 * or null, until they are assigned.
 */
public class MyGifMakerFragment extends MeTabFragment implements FrameChangeListener {
    public androidx.appcompat.app.AlertDialog dialog;
    public boolean hasChanges;
    public BannerAdHelper bannerAd;
    public MyEraserView eraserView;
    public int currentPage;
    public Object pendingPayload;
    public MyEmojiItem currentEmoji;
    public Object pendingTag;
    public LinearLayout eraserPanel;
    public BrushSettings brushSettings;
    public ImageButton backButton;
    public ImageLoader imageLoader;
    public FrameLayout editorContainer;
    public KeyDownListener keyDownListener;
    public FrameLayout eraserContainer;
    public FrameLayout backContainer;
    public String filePath;
    public FrameLayout eraserSizeContainer;
    public LinearLayout editToolsContainer;
    public OperationTracker operationTracker;
    public TextView eraserSizeText;
    public LinearLayout bottomBar;
    public boolean isEditing;
    public SeekBar speedSeekBar;
    public RecyclerView toolRecycler;
    public boolean isSaving;
    public TextView eraserLabel;
    public androidx.recyclerview.widget.ItemTouchHelper itemHelper;
    public TextView alphaLabel;
    public SegmentCallback segmentCallback;
    public String analyticsId;
    public LinearLayoutManager layoutManager;
    public int eraserRadius;
    public Button actionButton;
    public int eraserPixels;
    public FrameRangeSeekBarView frameRangeBar;
    public FrameLineView frameLineView;
    public ResultCallback<String> stringCallback;
    public Button cancelButton;
    public SegmentAdapter segmentAdapter;
    public Button clearButton;
    public SegmentItemView firstSegmentView;
    public ToggleButton loopToggle;
    public TextView delayText;
    public TextView loopCountText;
    public TextView titleText;
    public SegmentItemView secondSegmentView;
    public int selectedIndex;
    public FrameLayout bottomPanel;
    public LayerPanel layerPanel;
    public String currentText;
    public ImageView previewImage;
    public TextView infoText;
    public boolean viewCreated;
    public EditorPanel editorPanel;
    public PreviewPlayer previewPlayer;
    public FrameSelectRange currentFrame;
    public BaseContent content;
    public ElementListener elementListener;
    public FrameSelectRange currentFrame2;
    public GifFramePanel framePanel;
    public MyEditorView editorView;
    public PagerController pagerController;
    public Bitmap previewFrame;
    public FrameLayout previewContainer;
    public PagerController.Callback pagerCallback;
    public MySize canvasSize;
    public ImageView eraserIcon;
    public RelativeLayout colorPanel;
    public List<MyStickerItem> stickerItems;
    public FrameSelectRange frameSegment;
    public SegmentHelper segmentHelper;
    public LoadingDialog progressDialog;
    public FrameSelection selection;
    public FrameSelection lastSelection;
    public LinearLayout actionContainer;
    public StickerAdapter stickerAdapter;
    public FrameSelection activeSelection;
    public MyEditTextLayout textLayout;
    public MyStickerRecyclerView stickerRecycler;
    public FrameSelection savedSelection;
    public ExchangeState exchangeState;
    public FrameSelection undoSelection;
    public ExchangeState fontState;
    public MySeekBar2 sizeSeekBar;
    public int currentTab;
    public FrameSelectRange extraRange;
    public ExchangeState stickerState;
    public MySeekBar2 opacitySeekBar;
    public Object pendingResult;
    public EditState editState;
    public ExchangeState activeSticker;
    public TextView frameCountLabel;
    public RecyclerView frameRecycler;
    /**
     * This is boxed so it can be null. Unboxing it into an int while it is null throws a
     * NullPointerException.
     */
    public Integer colorIndex;
    public MyEditOutSetLayout outSetLayout;
    public TextView frameCountHint;
    public LayoutInflater inflater;
    public FrameSelectRange selectedRange;
    public WorkItemCache workItemCache;
    public String currentFont;
    public GifFramePanel.FrameSnapshot previewSnapshot;
    public boolean dragging;
    public ShowEraserSizeView eraserSizeView;
    public GifFramePanel.FrameSnapshot currentSnapshot;
    public LoadingDialog downloadDialog;
    public boolean hasSelection;
    public ImageView eraserPreview;
    public BroadcastReceiver receiver;
    public boolean pendingRequest;
    public FrameSelection dragSelection;
    /**
     * get() can return null once the bitmap has been collected, so read it into a local and check
     * it before every use.
     */
    public WeakReference<Bitmap> bitmapRef;
    public FrameSelection dropSelection;
    public ColorModel colorModel;
    /**
     * Every constructor must assign this final listener. Keeping one instance lets the same object
     * be both added to and removed from a view.
     */
    public final View.OnLayoutChangeListener layoutChangeListener;
    public boolean awaitingLayout;
    /**
     * The reference is final and is set at construction, but the list contents can still change,
     * so callers can add and remove groups without reassigning it.
     */
    public final List<SelectionState> frameGroups;
    /**
     * This is final and set once at construction, so it is never null after the fragment is built.
     */
    public final LayerToolbarController actionHandler;
    /**
     * This is final, so one Runnable instance is reused and can also be removed from a handler
     * queue by identity.
     */
    public final Runnable refreshTask;
    public List<ItemIsStringOrVideo> mediaItems;
    public int canvasWidth;
    public int canvasHeight;
    public List<String> categoryNames;
    public boolean frameLoading;
    public int alphaValue;
    public int highlightColor;
    public int brushScale;
    public FontNameAndPath defaultFont;
    public int colorEntityType;
    public EventBus.EventCallback eventCallback;
    /**
     * Entries vanish once a UserAction key is no longer strongly referenced anywhere else, so a
     * lookup can miss even after a put. Keys are matched with equals, not identity.
     */
    public final WeakHashMap<UserAction, OperationTracker> actionCallbacks;
    /**
     * This may be cleared by the collector at any time, so each get() result needs a null check
     * before it is used.
     */
    public WeakReference<FrameCollection> activeEntity;
    public FrameListener frameListener;
    public LayerState layerState;
    public int frameDelayValue;
    public int currentProgress;
    public boolean dirty;
    public String popTag;
    public int pageCount;
    /**
     * This is null until assigned, so check it before indexing into it.
     */
    public int[] barColors;
    public int currentFrameIndex;
    public boolean eraserEnabled;
    public boolean sideButtonsHidden;
    /**
     * This is final and must be set in every constructor. It cannot be changed later.
     */
    public final String emojiTag;
    public List<Runnable> pendingTasks;
    /**
     * A TimerTask can be scheduled only once. After cancel(), a new instance is needed to run
     * again.
     */
    public TimerTask timerTask;
    public ColorPickerView.ColorChangeListener colorListener;
    public int brushHeight;
    public int mediaWidth;
    public int eraserTouchCount;
    public int eraserThreshold;
    public float eraserScale;
    public int brushSize;
    public MyEraserView.DrawStatus eraserStatus;
    /**
     * A java.util.Timer runs its tasks on its own background thread, not the main thread, so view
     * work from timerTask has to be posted back. Once cancelled, a Timer cannot schedule again and
     * must be replaced.
     */
    public Timer timer;
    public boolean isDragging;
    public int failedCount;
    public boolean showingEraser;
    public ClickListener clickListener;
    public int containerId;
    /**
     * This map is null until assigned. Keys are boxed Integers, so look them up by value, not by
     * identity.
     */
    public Map<Integer, FrameSelectRange> frameMap;
    public boolean pendingSave;
    public List<String> fontNames;
    public String stickerPath;
    public int exchangeSlot;
    public int lastExchangeSlot;
    public int stickerPage;
    public ColorPickerView.ColorChangeListener colorListener2;
    public ColorPickerView.ColorChangeListener alphaListener;
    public ColorPickerView.ColorChangeListener strokeColorListener;
    public TouchListener touchListener;
    public boolean saved;
}
