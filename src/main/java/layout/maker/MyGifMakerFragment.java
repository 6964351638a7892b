package layout.maker;

import actions.ClearTextAnimationAction;
import actions.CropAction;
import actions.LayerMoveAction;
import actions.LoopChangeAction;
import adapter.DataAdapter;
import adapters.FilterAdapter;
import analytics.ActionRecord;
import analytics.AnalyticsEvent;
import analytics.GifToolAnalytics;
import analytics.OperationTracker;
import analytics.ToolActionMap;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import app.album.ImagePickerKt;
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
import app.animation.TextureAnimation;
import app.animation.TranslateAnimation2;
import app.background.Background;
import app.background.BlurredImageBackground;
import app.background.ColorBackground;
import app.background.GradientBackground;
import app.color.ColorPanel;
import app.dialog.DialogHelper;
import app.dialog.LoadingDialog;
import app.editor.EditorMenuAdapter.MenuItem2;
import app.editor.EditorMenuAdapter;
import app.editor.SegmentActionAdapter.SegmentItem;
import app.editor.SegmentActionAdapter;
import app.editor.StatusBarUtils;
import app.editor.ThumbnailAdapter;
import app.frame.EraseFrame;
import app.frame.FrameBackground;
import app.frame.FrameCrop;
import app.gif.frame.BaseFramesCollection;
import app.gif.frame.FrameCollectionDrawable;
import app.gif.frame.FrameGroup;
import app.gif.frame.FrameTransform;
import app.gif.frame.ItemFrameView;
import app.gif.frame.PageSet;
import app.gif.frame.VideoGifFrameCollection2;
import app.gif.frame.VideoGifFrameCollection;
import app.gif.frame.WorkItemCache;
import app.gifdrawable.RendererFrameDrawable;
import app.gl.util.PixelBuffer;
import app.graphics.GradientState;
import app.layer.LayerBuilder;
import app.lorrelin.AnalyticsTracker2;
import app.lorrelin.BitmapPool;
import app.lorrelin.CacheDirs;
import app.lorrelin.DownloadHelper;
import app.lorrelin.EventBus;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MySetting;
import app.maker.ExchangeState;
import app.maker.ItemDetailFragment;
import app.maker.SelectionState;
import app.maker.TextLineJoiner;
import app.maker.tab.MeTabFragment;
import app.render2.FrameView;
import app.segment.SegmentAdapter;
import app.sticker.CategorySelectListener;
import app.sticker.StickerCategoryAdapter;
import app.ui.ViewStack;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import brush.BrushSettings;
import brush.BrushSettingsController;
import callback.ActionHandler;
import callback.ImageCallback;
import callback.ResultCallback;
import com.airbnb.lottie.persist.LayerState;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.cropper.CropImage;
import com.cropper.CropImageView;
import com.elrirel.AppBootstrap;
import com.elrirel.KeyDownListener;
import com.elrirel.OnRcvScrollListener;
import com.elrirel.R;
import com.elrirel.analytics.CreationAnalytics;
import com.elrirel.analytics.ProductAnalytics;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.StickerFilter;
import com.elrirel.data.maker_entity.DrawPath;
import com.elrirel.data.maker_entity.FontAnimationItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.elrirel.data.maker_entity.FontStripesItem;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.ColorPickerView;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;
import com.elrirel.utils.UserAction;
import com.elrirel.utils.ui.AutoResizeTextView;
import com.google.gson.Gson;
import com.quadetra.view.FrameLineView;
import com.quadetra.view.FrameRangeSeekBarView;
import common.ViewHandle;
import effects.LayerEffect;
import common.FeatureCheck;
import frame.range.FrameSelectRange;
import group.FrameGroupPanel;
import history.DrawAction;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import jobs.EditorJob;
import layer.LayerPanel;
import layers.FrameInserter;
import layers.LayerCanvas;
import layout.common.EditorMenuButton;
import layout.maker.GifFramePanel.FrameSnapshot;
import layout.maker.exchangeposition.SegmentItemView;
import layout.maker.myseekbar.MySeekBar2;
import layout.maker.search.MyCommonSearchResultFragment;
import layout.maker.text.MyEditOutSetLayout;
import layout.maker.text.MyEditTextLayout;
import layout.maker.text.TextStripesAdapter;
import layout.maker.workitems.eTextAnimations;
import lifecycle.BannerAdHelper;
import listener.TouchListener;
import loader.ImageLoader;
import loader.LoadTask;
import media.MediaLoader;
import menu.EditorMenu;
import menu.MenuController;
import menu.SegmentMenu;
import model.ClickListener;
import model.CollectionElement;
import model.EditHost;
import model.ElementListener;
import model.Frame;
import model.FrameCollection;
import model.FrameListener;
import options.LayerOptions;
import pager.PagerController;
import pl.droidsonroids.gif.GifImageView;
import preview.PreviewPlayer;
import progress.ProgressController;
import model.BaseContent;
import seekbar.RangeListener;
import segment.SegmentCallback;
import segment.SegmentHelper;
import settings.UserPreferences;
import sidebar.ProjectPanel;
import speed.SpeedSetting;
import state.EditState;
import state.EditorState;
import sticker.StickerPanel;
import support.EditorSupport;
import tasks.MakerTask;
import text.TextLayer;
import tools.SegmentToolsFragment;
import tools.ToolController;
import ui.binding.MyEmojiEditorBinding;
import undo.ActionGroup;
import undo.ReverseAction;
import undo.SpeedChangeAction;
import widget.PanelHelper;

/**
 * The fragment implements EditHost. Its public fields start at Java defaults: false, 0
 * or null, until they are assigned.
 *
 * Editor screen for building a GIF either from a single emoji item or from a list of images and
 * videos. The static open* methods create the fragment, fill its fields and show it in the given
 * container. The static access* methods give other classes direct reads, writes and calls on its
 * state.
 *
 * Editing screen for a frame collection. It hosts the output-settings, segment, eraser, sticker
 * and text panels. Each panel is built once and then pushed onto panelManager again on later
 * opens. Every user-visible change that can be undone is recorded through pushAction as a
 * UserAction pair.
 */
public class MyGifMakerFragment extends MeTabFragment implements EditHost {
    private static final long MIN_FRAME_DURATION_MS = 1;
    private static final String ACTION_SEEK = "seek:";
    private static final String ACTION_SEEK_END = "seekEnd";
    private static final String ACTION_REVERSE = "reverse";
    private static final String ACTION_CROP = "crop";
    private static final String ACTION_TRIM = "trim";
    private static final String ACTION_FRAMES = "frames";
    private static final String ACTION_FONT = "font";
    private static final String ACTION_PLAY = "play";
    private static final String ACTION_UNDO = "undo";
    private static final String ACTION_REDO = "redo";
    private static final String ACTION_SAVE = "save";
    private static final String ACTION_OUTPUT_SETTINGS = "output_settings";
    private static final String ACTION_BACK = "back";
    private static final String ACTION_TEXT = "text";
    private static final String ACTION_EDIT_TEXT = "editText";
    private static final String ACTION_TEXT_LAYOUT = "textLayout";
    private static final String ACTION_TEXT_COLORS = "textColors";
    private static final String ACTION_TEXT_GRADIENT = "textGradient";
    private static final String ACTION_TEXT_TEXTURE = "textTexture";
    private static final String ACTION_TEXT_ANIMATION = "textAnimation";
    private static final String ACTION_FLIP_ITEM = "flipItem";
    private static final String ACTION_CLOSE_FRAMES = "closeFrames";
    private static final String ACTION_BRING_FRONT = "bringFront";
    private static final String ACTION_LOWER_ITEM = "lowerItem";
    private static final String ACTION_SEND_BACK = "sendBack";
    private static final String ACTION_RAISE_ITEM = "raiseItem";
    private static final String ACTION_ROTATE_ITEM = "rotateItem";
    private static final String ACTION_OBJECT_RANGE = "objectRange";
    private static final String ACTION_DUPLICATE_ITEM = "duplicateItem";
    private static final String ACTION_DELETE_ITEM = "deleteItem";
    private static final String ACTION_REPLACE_STICKER = "replaceSticker";
    private static final String ACTION_PICK_LAYER = "pickLayer";
    private static final String ACTION_DONE_ITEM = "doneItem";
    private static final String ACTION_ITEM_OPACITY = "itemOpacity";
    private static final String ACTION_CROP_STICKER = "cropSticker";
    private static final String ACTION_FLIP_VERTICAL = "flipVertical";
    private static final String ACTION_STICKER = "sticker";
    private static final String ACTION_EDIT_STICKER = "editSticker";
    private static final String ACTION_SPEED = "speed";
    public static final String TAG_EDITOR = "editor";
    public androidx.appcompat.app.AlertDialog dialog;
    public boolean hasChanges;
    public BannerAdHelper bannerAd;
    public MyEraserView eraserView;
    public int currentPage;
    public Object pendingPayload;
    public MyEmojiItem currentEmoji;
    public Object pendingTag;
    public ExchangeState eraserPanel;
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
    public SegmentActionAdapter segmentAdapter;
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
    public Object pendingRequest;
    public FrameSelection dragSelection;
    /**
     * get() can return null once the bitmap has been collected, so read it into a local and check
     * it before every use.
     */
    /**
     * Held weakly, so the bitmap may already be collected. Check get() for null before each use.
     */
    public WeakReference<Bitmap> bitmapRef;
    public FrameSelection dropSelection;
    public WorkItemCache colorModel;
    /**
     * Every constructor must assign this final listener. Keeping one instance lets the same object
     * be both added to and removed from a view.
     */
    public final View.OnLayoutChangeListener layoutChangeListener;
    /** 补调一次图层选中 */
    public boolean awaitingLayout;
    /**
     * The reference is final and is set at construction, but the list contents can still change,
     * so callers can add and remove groups without reassigning it.
     */
    /**
     * Final reference: the list object is never replaced, only its contents change.
     * accessGetFrameGroups hands out this same list.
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
    public GradientState defaultFont;
    public int colorEntityType;
    public EventBus.EventCallback eventCallback;
    /**
     * Entries vanish once a UserAction key is no longer strongly referenced anywhere else, so a
     * lookup can miss even after a put. Keys are matched with equals, not identity.
     */
    /**
     * Weak keys let undo actions be collected once nothing else refers to them, and their trackers
     * go with them.
     */
    /**
     * Keys are held weakly, so an entry disappears once its UserAction is no longer referenced
     * anywhere else.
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
    public MyEmojiItem emojiItem;
    public SegmentAdapter editListener;
    public MyEmojiEditorBinding binding;
    public OperationTracker analytics;
    public TextView frameCountText;
    public ToggleButton cropToggle;
    public FrameLayout emojiContainer;
    public BaseFramesCollection framesCollection;
    public EditorPanel frameSeeker;
    public AdvancedEditBar presenter;
    public CollectionElement currentItem;
    public FrameSelectRange flipHandle;
    public FrameLayout toolContainer;
    public EditorMenuAdapter downloadTask;
    public ColorPanel mainPanel;
    public ColorPanel subPanel;
    public ColorPanel extraPanel;
    public FrameSelectRange pendingRange;
    public MediaLoader mediaLoader;
    public GifFramePanel.FrameSnapshot panelState;
    public boolean preventLoop;
    public ColorPanel sparePanel;
    public final List<EditorJob> editorJobs;
    public boolean firstShow;
    public int textColor;
    public int textBackgroundColor;
    public int textStyle;
    public FontNameAndPath textFont;
    public EventBus.EventCallback badFrameListener;
    public int rangeStart;
    public int rangeEnd;
    public boolean rangeSelected;
    public String lastPath;
    public int activeLayer;
    public int[] savedValues;
    public boolean highlightEnabled;
    public boolean suspended;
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
    public boolean autoPlay;
    public FrameListener layerEventListener;
    public boolean needsRefresh;
    public int offsetX;
    public int offsetY;
    public ColorPickerView.ColorChangeListener backgroundColorListener;
    public ColorPickerView.ColorChangeListener textColorListener;
    public ClickListener touchHandler;
    public boolean firstResume;
    public ViewStack panelManager;
    public GradientState gradientState;
    public StickerCategoryAdapter stickerCategoryAdapter;
    public FrameLayout normalPlayOption;
    public FrameLayout bottomContainer;
    public OperationTracker actionCallback;
    public boolean isMuted;
    public String emojiResId;
    public int frameTop;
    public ResultCallback<String> callback;
    public int frameCount;
    public ToolController toolController;
    public CollectionElement currentElement;
    public PanelHelper panelHelper;
    public Bitmap previewBitmap;
    public EditorMenuAdapter menuAdapter;
    public FrameSelection cropSelection;
    public FrameSelection undoSnapshot;
    public FrameSelection editHandle;
    public FrameSelection cropCallback;
    public ExchangeState fontHandle;
    public ExchangeState addStickerPopup;
    public TextView bottomLabel;
    public FrameSelection backgroundTask;
    public boolean isPlaying;
    public int thumbStartX;
    public int thumbEndX;
    public int frameIndex;
    public FontNameAndPath selectedFont;
    public DownloadHelper.Listener downloadListener;
    public String cameraFilePath;
    public int frameDelay;
    public int selectDirection;
    public boolean textChanged;
    public boolean stickerChanged;
    public int cropLeft;
    public int cropTop;
    public int cropRight;
    public boolean eraserActive;
    public ProjectPanel projectPanel;
    public FrameLayout contentFrame;
    public FrameLayout reverseButton;
    public LinearLayout bottomBar2;
    public boolean modifyTracked;
    public String sourcePath;
    public FrameRangeSeekBarView segBar;
    public SegmentMenu segmentMenu;
    public BaseFramesCollection editSession;
    public TextView hintText;
    public boolean initialized;
    public EditorPanel controller;
    public TextLayer currentLayer;
    public FrameSelectRange currentSegment;
    public ToolbarView timelinePanel;
    public GifFramePanel presenter2;
    public ImageView previewImage2;
    public EditorMenu editorMenu;
    public FrameSelection resetCache;
    public FrameSelection pendingSelection;
    public MyStickerRecyclerView stickerList;
    public FrameSelection cancelSegmentEdit;
    public FrameSelectRange speedRange;
    public SpeedSetting speedSetting;
    public SegmentToolsFragment segmentTools;
    public Integer originalDelay;
    public FrameSelectRange flip;
    public FrameSnapshot savedPresenterState;
    public GifFramePanel.FrameSnapshot leftTool;
    public boolean inSubProject;
    public BroadcastReceiver mediaReceiver;
    public boolean isEffects2Animation;
    public FrameSelection activeHolder;
    public boolean hasChanges3;
    public MakerController makerController;
    public Runnable pendingTask;
    public boolean isEffects0Animation;
    public ElementListener projectListener;
    public boolean pendingRefresh;
    public BannerAdHelper bannerAdHelper;
    public Object pendingData;
    public Object extraData;
    public MenuController menuController;
    public TextView titleView;
    public LinearLayout toolbarLayout;
    public TextView hintView;
    public TextView countView;
    public ResultCallback<String> textCallback;
    public ToggleButton toggleButton;
    public String currentPath;
    public boolean ready;
    public TipsHelper tipsHelper;
    public StickerPanel stickerPanel;
    public FrameSelection currentSelection;
    public FrameSnapshot framePanelState;
    public ImageView currentColorView;
    public boolean leaving;
    public FrameObserver frameObserver;
    public List<ItemIsStringOrVideo> items;
    public boolean itemsLoaded;
    public String currentKey;
    public float penSize;
    public int lastPosition;
    public boolean skipLayerCopy;
    public Object extraObject;
    public FrameLayout overlayContainer;
    public String pendingText;
    public int savedIndex;
    public int savedOffset;
    public DataAdapter<String> dataAdapter;
    public Button confirmButton;
    public SegmentItemView segmentItemView;
    public boolean started;
    public GifPanel gifPanel;
    public FrameSelectRange savedRange;
    public FrameSelection previousSelection;
    public LinearLayout textToolLayout;
    public FrameSelectRange previewRange;
    public Integer pendingIndex;
    public GifFramePanel.FrameSnapshot savedSnapshot;
    public FrameSelection extraSelection;
    public MakerHelper helper;
    public boolean textEditing;
    public int stickerSize;
    public WeakReference<FrameCollection> projectRef;
    public boolean isAllowPlay;
    public FrameSelection eraseSelection;
    public FrameSelectRange eraseLayer;
    public boolean addingSticker;
    public GifFramePanel.FrameSnapshot frameSnapshot;
    public boolean previewingRange;
    public boolean restoreFrameRange;
    public String fileName;
    public FrameSelection extraHandle;
    public FrameLayout containerFrame;
    public int paletteIndex;
    public int lastFrameCount;
    public ElementListener colorState;
    public boolean hasChanges2;
    public Object payload;
    public LoadTask loadTask;
    public ThumbnailAdapter adapter;
    public FrameRangeSeekBarView rangeSelectBar;
    public ResultCallback<String> resultCallback;
    public Button saveButton;
    public ToggleButton rangeModeToggle;
    public StickerCategoryAdapter.OnItemClickListener bitmapLoadCallback;
    public FrameSelection snapshotOnStart;
    public BrushSettingsController brushController;
    public ViewStack.ViewPage currentPanelState;
    public ViewStack.ViewPage previousPanelState;
    public boolean animationVisible;
    public boolean editing;
    //计算旋转度数
    public int maxRotation;
    public int pickValue;
    public String pendingPath;
    public EditorSupport editorSupport;
    public TextView exchangeRemindText;
    public AdvancedEditBar advancedEditBar;
    public Integer pendingColor;
    public GifFramePanel.FrameSnapshot gridListener;
    public boolean modified;
    public EditorCallbacks callbacks;
    public UserPreferences.Listener preferenceListener;
    public WorkItemCache itemCache;
    public int alphaIndex;
    public int alpha;
    public boolean isDirty;
    public ColorPickerView.ColorChangeListener textBgColorListener;
    public FrameLayout reversePlayOption;
    public TextView playValueText;
    public androidx.recyclerview.widget.ItemTouchHelper touchHelper;
    public TextView playLabelText;
    public StickerCategoryAdapter bitmapLoader;
    public StickerCategoryAdapter.OnItemClickListener categoryListener;
    public FrameSelectRange previousRange;
    public FrameGroupPanel frameGroupPanel;
    public GifFramePanel.PanelListener framePanelListener;
    public int endFrame;
    public int startFrame;
    public int playSettingMode;
    public boolean settingChanged;
    public int selectedCategory;
    public FrameSelectRange lastSelectedRange;
    public androidx.recyclerview.widget.ItemTouchHelper recyclerAdapter;
    public EditorState editorState;
    public int selectedItemIndex;
    public boolean inEditMode;
    public FrameLayout toolPanel;
    public androidx.recyclerview.widget.ItemTouchHelper listHelper;
    public TextView frameCountHint2;
    public FrameSelection snapshot;
    public FrameSelection previousSnapshot;
    public FrameSelection pendingSnapshot;
    public FrameBackground brushState;
    public FrameSelectRange focusedRange;
    public GifFramePanel.PanelListener framePanelCallback;
    public FrameSelection baseSnapshot;
    public FrameSelection extraSnapshot;
    public final List<SelectionState> tabs;
    public int playSpeed;
    public final WeakHashMap<UserAction, ActionRecord> actionRecords;
    public TimerTask playTimer;
    public boolean isFirstShow;
    public KeyDownListener fontManager;
    public androidx.recyclerview.widget.ItemTouchHelper recyclerHelper;
    public SegmentActionAdapter segmentActionAdapter;
    public MyStickerRecyclerView stickerRecyclerView;
    public MySeekBar2 alphaSeekBar;
    public int segmentCount;
    public FrameSelectRange backgroundRange;
    public RecyclerView actionRecycler;
    public Integer initialColor;
    public MyEditOutSetLayout outsetLayout;
    public ViewStack pageStack;
    public GifFramePanel.FrameSnapshot startState;
    public GifFramePanel.FrameSnapshot endState;
    public boolean stickerMode;
    public int selectedTab;
    public String currentLayerType;
    public int selectedColor;
    public int[] colorBars;
    public List<Runnable> pendingRunnables;
    public Timer hideTimer;
    public FrameSelectRange currentSegment2;
    public GradientState colorSwatchController;
    public boolean defaultEraser;
    public Object pendingToken;
    public MyEmojiItem selectedEmoji;
    public ItemTouchHelper itemTouchHelper;
    public ThumbnailAdapter frameAdapter;
    public LinearLayoutManager frameLayoutManager;
    public FilterAdapter filterAdapter;
    public Button btnExport;
    public ToggleButton frameToggle;
    public EditorHelper editorHelper;
    public StickerCategoryAdapter categoryAdapter;
    public StickerCategoryAdapter.OnItemClickListener categoryClickListener;
    public PickRequest imageRequest;
    public PickRequest lastRequest;
    public PickRequest savedImageRequest;
    public PickRequest nextRequest;
    public MySeekBar2 seekBarScale;
    public int stickerRequestId;
    public ExchangeState eraserState;
    public MySeekBar2 seekBarSize;
    public MakerTask makerTask;
    public TextView scaleText;
    public TextView sizeText;
    public LayoutInflater stickerInflater;
    public ViewStack panelStack;
    public GifFramePanel.FrameSnapshot startSnapshot;
    public boolean previewing;
    public GifFramePanel.FrameSnapshot endSnapshot;
    public PickRequest cameraRequest;
    public PickRequest savedCameraRequest;
    public LayerEffect layerEffect;
    public String mode;
    public int eraserHardness;
    public int eraserAlpha;
    public String currentCategory;
    public int categoryIndex;
    public androidx.appcompat.app.AlertDialog resizeDialog;
    public ProgressController progressController;
    public TextView speedText;
    public FrameSelectRange currentRange;
    public MenuItem2 toolItem;
    public MenuItem2 previousToolItem;
    public FrameSelection backgroundSelection;
    public MakerHandler handler;
    public Runnable refreshRunnable;
    public int savedPosition;
    public int lastIndex;
    public boolean savePending;

    public MyGifMakerFragment() {
        super("\u5236\u4f5cGIF");
        MyGifMakerFragment fragment = this;
        // The lambda captures the fragment through a local variable and ignores all the geometry
        // arguments. Any layout change just calls onEditorLayoutChanged.
        layoutChangeListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                fragment.fitEditorView();
        frameLoading = false;
        editorJobs = new ArrayList<>();
        actionHandler = new LayerToolbarController(new LayerToolbarController.HostEditor() {
            @Override
            public void showDialog(androidx.appcompat.app.AlertDialog newDialog) {
                MyGifMakerFragment.accessSetDialog(MyGifMakerFragment.this, newDialog);
                MyGifMakerFragment.this.attachDialogDismissListener();
            }

            @Override
            public CollectionElement getSelectedLayer() {
                return MyGifMakerFragment.this.getSelectedLayer();
            }

            @Override
            public FrameCollection getDocument() {
                return MyGifMakerFragment.this.getProject();
            }

            @Override
            public void setCurrentTab(int page) {
                MyGifMakerFragment.this.onTextClicked(
                        page == 0 ? R.drawable.color_picker_image_selector : R.drawable.yangshi_image_selector);
                // Page 0 is the colour tab. Pages above 0 pick a text style tab, and page 2
                // selects the alternate one.
                if (page > 0) {
                    MyGifMakerFragment.this.textLayout.showYangshiPage(page == 2);
                }
            }

            @Override
            public Context getContext() {
                return MyGifMakerFragment.this.requireContext();
            }

            @Override
            public void selectLayer(CollectionElement element) {
                MyGifMakerFragment.this.selectItem(element);
            }

            // The action runs first and is then recorded, so the undo stack only holds actions
            // that have already been applied.
            @Override
            public void execute(UserAction action) {
                action.perform();
                MyGifMakerFragment.this.pushAction(action);
                MyGifMakerFragment.this.refreshUndoState();
            }
        });
        // While playing, keeps the seek bar in step with the shown frame every 150 ms
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The task stops rescheduling itself once the fragment is paused or playback ends.
                // Something must post it again to restart the updates.
                if (MyGifMakerFragment.this.isResumed() && MyGifMakerFragment.accessIsPlaying(MyGifMakerFragment.this)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    FrameView frameView = fragment.findGifDrawable(MyGifMakerFragment.getEditorView(fragment));
                    if (frameView != null) {
                        int frameIndex = frameView.getCurrentFrameIndex();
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
        barColors = new int[3];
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
            public void onElementAdded(CollectionElement element, int reason) {
                // Change reasons 2 and 8 do not refresh the editor state. All other reasons
                // rebuild it from the editor view's current state.
                if (reason != 2 && reason != 8) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.updateEditorState(MyGifMakerFragment.getEditorView(fragment).getCurrentState(), true);
                }
            }

            @Override
            public void onElementChanged(CollectionElement element) {}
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
            public void onColorStart() {
                MyGifMakerFragment.this.textLayout.confirmColorPick();
            }

            @Override
            public void onColorChanged(int color) {
                MyGifMakerFragment.this.resetEraserSucker();
                MySetting.getInstance().setPenColor(color);
                ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).setEraserVisible(false);
                MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                MyGifMakerFragment.this.textLayout.setCurrentColor(color, true, true);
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
        brushScale = 2;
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
                    if (!MyGifMakerFragment.accessIsPlaying(MyGifMakerFragment.this) && "Erase".equals(operation)
                            && !MyGifMakerFragment.this.lastPath.equals(operation)) {
                        MyGifMakerFragment.this.downloadTask.setSelectedIndex(2);
                        List<FrameSelectRange> list = MyGifMakerFragment.this.getProject().findFramesByName("Erase");
                        MyGifMakerFragment.this.showItems("Erase", list);
                        ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).setEraserVisible(true);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                        if (MyGifMakerFragment.accessGetFrameRangeBar(MyGifMakerFragment.this) != null) {
                            MyGifMakerFragment.accessGetFrameRangeBar(MyGifMakerFragment.this).setShowThumb(true);
                        }
                        MyGifMakerFragment.this.showEraserPanel();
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
                        MyGifMakerFragment.this.rangeSelected = true;
                        View view = ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).getContentView();
                        // The magnifier bitmap can only be scaled once the content view has been
                        // measured. A width of 0 means layout has not happened yet, so the step is
                        // skipped.
                        if (view.getMeasuredWidth() > 0) {
                            try {
                                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                                fragment.eraserView = ((BaseFramesCollection) fragment.getProject()).getEraserView();
                                Bitmap bitmap = BitmapUtils.scaleFit(range.getFirstFrame().loadBitmap(true),
                                        view.getMeasuredWidth(), view.getMeasuredHeight());
                                MyGifMakerFragment.this.eraserView.setMagnifierBitmap(bitmap);
                            } catch (Exception ignored) {}
                        }
                    }
                }
            }

            @Override
            public void onRangeLayoutChanged(FrameSelectRange range) {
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
                MyGifMakerFragment.this.rangeSelected = true;
            }

            @Override
            public void onFrameAdded(FrameSelectRange range, int position) {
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
            public void onFrameSwapped(FrameSelectRange fromRange, FrameSelectRange toRange) {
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
            public void onColorStart() {
                // While a colour panel is active, this listener forwards to the panel instead, so
                // no background range is created for the project.
                if (MyGifMakerFragment.accessGetBackgroundTask(MyGifMakerFragment.this) != null) {
                    return;
                }
                FrameCollection element = MyGifMakerFragment.this.getProject();
                if (!MyGifMakerFragment.accessGetFrameRangeBar(MyGifMakerFragment.this).isShowThumb()) {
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
                MyGifMakerFragment.accessGetFrameRangeBar(MyGifMakerFragment.this).setShowThumb(true);
                // The starting color is captured after any pending range is created, and it is
                // used both to skip no-op picks and as the value that undo restores.
                startColor = element.getCurrentBackground();
            }

            @Override
            public void onColorChanged(int color) {
                if (MyGifMakerFragment.accessGetBackgroundTask(MyGifMakerFragment.this) != null) {
                    MyGifMakerFragment.this.applyBackgroundColor();
                    return;
                }
                FrameCollection element = MyGifMakerFragment.this.getProject();
                // A pick that ends on the starting color records no undo step. Preview has already
                // applied every change live, so nothing else needs to be restored.
                if (element.getCurrentBackground() == startColor) {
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
                        FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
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
                        FrameCollection collection = WorkItemCache.getInstance().getLayerById(collectionId);
                        if (collection != null) {
                            // Undo restores the previous color only when the created range can
                            // still be found. Otherwise the whole undo is skipped and the color is
                            // left as it is.
                            FrameSelectRange created = collection.findFrameByName(createdRangeId);
                            if (created != null) {
                                collection.removeRange(created);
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
                if (MyGifMakerFragment.accessGetBackgroundTask(MyGifMakerFragment.this) != null) {
                    MyGifMakerFragment.previewPanelColor(MyGifMakerFragment.this, color);
                    return;
                }
                FrameCollection element = MyGifMakerFragment.this.getProject();
                if (element.getCurrentBackground() == color) {
                    return;
                }
                element.setBackgroundColor(color);
            }
        };
        textColorListener = new ColorPickerView.ColorChangeListener() {
            public int startColor;
            public GradientState startGradient;

            @Override
            public void onColorStart() {
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
                // The gradient is captured even when no text layer is selected, while startColor
                // keeps its last value in that case.
                startGradient = MyGifMakerFragment.getTextGradient(MyGifMakerFragment.this);
                if (layer != null) {
                    startColor = layer.getAlpha2();
                }
            }

            @Override
            public void onColorChanged(int color) {
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
                if (layer != null) {
                    MyGifMakerFragment.setTextColorValue(MyGifMakerFragment.this, color);
                    // The stored value is read back rather than reusing color, because the setter
                    // may change it. Redo then applies the same value the layer actually received.
                    int newColor = MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this);
                    layer.setAlpha2(MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this));
                    // Picking a solid color clears any gradient. That is why undo restores both
                    // the old color and the gradient captured in onColorStart.
                    layer.setTextEffect(null);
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
                            target.setAlpha2(newColor);
                            MyGifMakerFragment.setTextGradient(MyGifMakerFragment.this, null);
                        }

                        @Override
                        public void undo() {
                            TextLayer target = MyGifMakerFragment.this.getProjectRegistry().getPendingById(layerId);
                            if (target != null) {
                                target.setAlpha2(oldColor);
                                MyGifMakerFragment.this.applyTextStyle(target, oldGradient);
                            }
                        }
                    });
                }
            }

            @Override
            public void onColorPreview(int color) {
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
                if (layer != null) {
                    MyGifMakerFragment.setTextColorValue(MyGifMakerFragment.this, color);
                    // The layer is rewritten only when the color differs or a gradient is still
                    // set, so that a repeated preview of the same color does not reset it
                    // needlessly.
                    if (color != layer.getAlpha2() || MyGifMakerFragment.getTextGradient(MyGifMakerFragment.this) != null) {
                        layer.setAlpha2(MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this));
                        layer.setTextEffect(null);
                        MyGifMakerFragment.setTextGradient(MyGifMakerFragment.this, null);
                    }
                }
            }
        };
        alphaListener = new ColorPickerView.ColorChangeListener() {
            public int startColor;

            @Override
            public void onColorStart() {
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
                if (layer != null) {
                    startColor = layer.getBackgroundColor();
                }
            }

            @Override
            public void onColorChanged(int color) {
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
                if (layer != null) {
                    MyGifMakerFragment.setAlphaValue(MyGifMakerFragment.this, color);
                    // As with text color, the value passed through setAlphaValue is the one
                    // applied. The undo entry records the starting background color from
                    // onColorStart.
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
                TextLayer layer = MyGifMakerFragment.this.getSelectedLayer2();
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
                if (MyGifMakerFragment.accessIsPlaying(MyGifMakerFragment.this)) {
                    MyGifMakerFragment.this.setPlaybackRunning(false);
                    return;
                }
                MyGifMakerFragment.this.refreshEditor2();
            }
        };
        firstResume = true;
        // Final collections that the pieces declared without an initializer.
        frameGroups = new ArrayList<>();
        tabs = new ArrayList<>();
        actionRecords = new WeakHashMap<>();
    }

    /**
     * Brings the editing controls in line with the editor's current history entry after its item
     * changed: with refresh the undo buttons, the frames panel and the summary are redrawn, else
     * only the toolbar. Nothing is done before the first entry.
     */
    public void updateEditorState(MyEditorView.UndoEntry state, boolean refresh) {
        if (state == null || !isAdded()) {
            return;
        }
        if (refresh) {
            refreshUndoState();
        } else {
            updateToolbarState(false);
        }
    }

    /** True while the frames panel is on screen with its timeline, so there is a frame strip to follow playback. */
    public static boolean hasFrameTicker(MyGifMakerFragment fragment) {
        return fragment.presenter2 != null && fragment.presenter2.isShown();
    }

    /**
     * Shows a colour picked for the frame background tool live on the tool's range. The first
     * preview keeps that range and its colour, which applyBackgroundColor then records or reverts.
     */
    public static void previewPanelColor(MyGifMakerFragment fragment, int color) {
        if (fragment.backgroundRange == null) {
            FrameSelectRange range = fragment.backgroundTask.layer.getCurrentFrame();
            if (range == null) {
                return;
            }
            fragment.backgroundRange = range;
            fragment.initialColor = range.getBackground();
        }
        if (fragment.backgroundRange.getBackground() != color) {
            fragment.backgroundRange.setBackground(color);
            fragment.refreshAfterChange(fragment.backgroundRange);
        }
    }

    /**
     * Static bridge used from other classes to forward a scale change for one frame index to this
     * fragment.
     */
    public static void dispatchFrameScaleChanged(MyGifMakerFragment fragment, int index, float scale) {
        fragment.updateFrameRange(index, scale);
    }

    public static MyEditorView getEditorView(MyGifMakerFragment fragment) {
        return fragment.editorView;
    }

    /** The frames panel of the editor, or null while it is closed. */
    public static GifFramePanel getToolbarController(MyGifMakerFragment fragment) {
        return fragment.presenter2;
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
            item.resId = Md5Utils.md5OfBytes(FileUtils.readFileSegment(mdImageUrl, 0, -1));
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
    public static FrameSelection accessGetUndoSnapshot(MyGifMakerFragment fragment) {
        return fragment.undoSnapshot;
    }

    public static void accessStartCrop(MyGifMakerFragment fragment, Uri uri, CropImage.CropResultListener request) {
        fragment.startCropFromUri(uri, request);
    }

    public static void accessCloseTextEditor(MyGifMakerFragment fragment) {
        fragment.hideTextEditor();
    }

    public static void accessAddUri(MyGifMakerFragment fragment, Uri uri) {
        fragment.onImageCropped(uri);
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

    /** Adds the text as a new layer with the editor's current text colour, style, font and alignment. */
    public void insertText(String text) {
        addTextItem(text, getCropTop(this), gradientState, false, 0, accessGetSelectedFont(this), getCropRight(this));
    }

    /**
     * Setters of this form return the value they assigned, so a caller can assign and use the
     * value in one expression.
     */
    public static int accessSetActiveLayer(MyGifMakerFragment fragment, int activeLayer) {
        fragment.activeLayer = activeLayer;
        return activeLayer;
    }

    public static void accessExportSnapshot(MyGifMakerFragment fragment, String path, FrameSelection snapshot) {
        fragment.addStickerFromUrl(path, snapshot);
    }

    public static int accessGetFrameIndex(MyGifMakerFragment fragment) {
        return fragment.frameIndex;
    }

    public static void accessUpdatePlayState(MyGifMakerFragment fragment) {
        fragment.updateToolbarState(false);
    }

    public static int accessSetFrameIndex(MyGifMakerFragment fragment, int frameIndex) {
        fragment.frameIndex = frameIndex;
        return frameIndex;
    }

    public static boolean accessApplySnapshot(MyGifMakerFragment fragment, FrameSelection snapshot, CollectionElement element, String first, String second) {
        return fragment.addItemWithUndo(snapshot, element, first, second);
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

    public static int accessGetTextStyle(MyGifMakerFragment fragment) {
        return fragment.textStyle;
    }

    public static ViewHandle accessBindView(MyGifMakerFragment fragment, View view) {
        return fragment.bindView(view);
    }

    /** Binds view as this screen's content view; the handle stands for that binding. */
    public ViewHandle bindView(View view) {
        boundView = view;
        return new ViewHandle() {
        };
    }

    public View boundView;

    public static int accessSetTextStyle(MyGifMakerFragment fragment, int textStyle) {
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
        fragment.refreshUndoState();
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

    /**
     * The entry the main screen calls; the same as openQuickTool.
     */
    public static MyGifMakerFragment open(FragmentActivity source, int containerId, List<ItemIsStringOrVideo> items, QuickTool quickTool, GifToolAnalytics analytics) {
        return openQuickTool(source, containerId, items, quickTool, analytics);
    }

    /**
     * Static bridge for the camera buttons: starts the camera capture of the given fragment.
     */
    public static void openCamera(MyGifMakerFragment fragment) {
        fragment.launchCamera();
    }

    /** Deselects the selected layer; the editor reports the change back through onEditItemChanged. */
    public static void releaseCurrentItem(MyGifMakerFragment fragment) {
        CollectionElement layer = fragment.getSelectedLayer();
        if (layer != null) {
            layer.setSelected(false);
        }
    }

    /** The frame selection a segment tool works on (the active selection), or null. */
    public static FrameSelection getTempSnapshot(MyGifMakerFragment fragment) {
        return fragment.activeSelection;
    }

    /** Remembers the range a segment tool was applied to, under the tool's name, for the active selection. */
    public static void recordSetting(MyGifMakerFragment fragment, String tool, FrameSelectRange range) {
        fragment.storeFrame(tool, range);
    }

    /** Same as recordSetting, for the range a range edit (such as speed) was made on. */
    public static void reportRangeEdit(MyGifMakerFragment fragment, String tool, FrameSelectRange range) {
        fragment.storeFrame(tool, range);
    }

    /** Applies the operation at once and records it for undo, within the given frame group if any. */
    public static void applyOperation(MyGifMakerFragment fragment, SelectionState group, UserAction action, String tag, String detail) {
        action.perform();
        fragment.recordActionWithTag(group, action, tag, detail);
    }

    /** Images picked in the album for the active selection go in as a new segment. */
    public static void onImagesPicked(MyGifMakerFragment fragment, List<ItemIsStringOrVideo> items) {
        fragment.addItems(items);
    }

    /** Rebinds the frame strip and thumbnails to a collection whose layout changed. */
    public static void refreshColumnViews(MyGifMakerFragment fragment, FrameCollection collection) {
        fragment.bindFrameSource(collection, true);
    }

    /** Redraws a collection after an edit, from the given frame on. */
    public static void applyPageColor(MyGifMakerFragment fragment, FrameCollection collection, int fromFrame) {
        fragment.scheduleFrameUpdate(collection, fromFrame);
    }

    /** Shows the play speed or the play count on the shared seek bar, as pageCount selects. */
    public void updatePlaybackControls() {
        refreshPlaySettings();
    }

    /** Puts a blank frame in after the current range, or in its place (Replace fragment), as one undoable step. */
    public void duplicateFrames() {
        applyFrameSegment(Collections.EMPTY_LIST, true);
    }

    /** After the frame groups or a group's frames changed, the frame panel, if open, redraws them. */
    public static void onFrameGroupsChanged(MyGifMakerFragment fragment) {
        fragment.refreshFrameViews();
    }

    /** The frame panel, if open, reloads its frames and keeps its focused frame. */
    public void refreshFrameViews() {
        GifFramePanel panel = framePanel;
        if (panel != null) {
            panel.reloadFrames(panel.getFocusIndex());
        }
    }

    /** Picks an image (a GIF too) from the gallery; the result comes back with request code 2. */
    public static void openGallery(MyGifMakerFragment fragment) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    public static EditorPanel getFrameSeeker(MyGifMakerFragment fragment) {
        return fragment.controller;
    }

    public static void setSaving(MyGifMakerFragment fragment, boolean saving) {
        fragment.isSaving = saving;
    }

    public static int accessStickerRequestId(MyGifMakerFragment fragment) {
        return fragment.stickerRequestId;
    }

    public static int getTextColorValue(MyGifMakerFragment fragment) {
        return fragment.textColor;
    }

    public static void setTextColorValue(MyGifMakerFragment fragment, int color) {
        fragment.textColor = color;
    }

    public static int getAlphaValue(MyGifMakerFragment fragment) {
        return fragment.alphaValue;
    }

    public static void setAlphaValue(MyGifMakerFragment fragment, int value) {
        fragment.alphaValue = value;
    }

    public static GradientState getTextGradient(MyGifMakerFragment fragment) {
        return fragment.gradientState;
    }

    public static void setTextGradient(MyGifMakerFragment fragment, GradientState gradient) {
        fragment.gradientState = gradient;
    }

    public static void accessClearSelection(MyGifMakerFragment fragment) {
        fragment.clearSelection();
    }

    public static void accessRefreshToolbar(MyGifMakerFragment fragment) {
        fragment.updateToolbarState(false);
    }

    public static FrameSelection accessGetActiveSelection(MyGifMakerFragment fragment) {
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

    public static FrameSelection accessSetActiveSelection(MyGifMakerFragment fragment, FrameSelection activeSelection) {
        fragment.activeSelection = activeSelection;
        return activeSelection;
    }

    public static FrameSelection accessGetCropSelection(MyGifMakerFragment fragment) {
        return fragment.cropSelection;
    }

    public static FrameSelection accessSetCropSelection(MyGifMakerFragment fragment, FrameSelection cropSelection) {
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
        return fragment.getSelectedLayer();
    }

    public static void accessInflateStickerPanel(MyGifMakerFragment fragment, LayoutInflater inflater) {
        fragment.initStickerList(inflater);
    }

    public static void accessUpdateFrameCount(MyGifMakerFragment fragment) {
        fragment.refreshFrameCount();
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

    public static FrameSelection accessGetBackgroundTask(MyGifMakerFragment fragment) {
        return fragment.backgroundTask;
    }

    public static EditorPanel accessGetEditorPanel(MyGifMakerFragment fragment) {
        return fragment.editorPanel;
    }

    public static void accessSelectTool(MyGifMakerFragment fragment, String tool) {
        fragment.selectTool(tool);
    }

    public static void accessOnTextChanged(MyGifMakerFragment fragment, String text) {
        fragment.onTextChanged(text);
    }

    /** Puts the text on the selected text layer and records it for undo; the same text or no text layer changes nothing. */
    public void onTextChanged(String text) {
        TextLayer layer = getSelectedLayer2();
        if (layer == null || TextUtils.equals(layer.getText(), text)) {
            return;
        }
        String oldText = layer.getText();
        layer.setText(text);
        pushAction(new TextChangeAction(this, layer, text, oldText));
        refreshEditor2();
    }

    public static void accessShowCollection(MyGifMakerFragment fragment, FrameCollection collection, int index) {
        fragment.postShowGuide(collection, index);
    }

    public static void accessMoveFrame(MyGifMakerFragment fragment, int from, int to, boolean notify) {
        fragment.selectFrames(from, to, notify);
    }

    public static void accessApplyAction(MyGifMakerFragment fragment, UserAction action, String first, String second) {
        fragment.recordActionWithAnalytics(action, first, second);
    }

    public static void accessLoadImage(MyGifMakerFragment fragment, String path) {
        fragment.insertMedia(path);
    }

    public static void accessCropGif(MyGifMakerFragment fragment, pl.droidsonroids.gif.FrameDecoder gif, CropImage.CropListener shape) {
        fragment.startCropGif(gif, shape);
    }

    public static void accessCloseStickerPanel(MyGifMakerFragment fragment) {
        fragment.closeStickerPanel();
    }

    /** Takes the add-sticker panel off the panel stack when it is the one on top. */
    public void closeStickerPanel() {
        if (addStickerPopup != null) {
            panelManager.popIfTop(addStickerPopup);
        }
    }

    public static FrameSelection accessGetCropCallback(MyGifMakerFragment fragment) {
        return fragment.cropCallback;
    }

    public static void accessShowToolView(MyGifMakerFragment fragment, View view, boolean show, int index) {
        fragment.showGuide(view, show, index);
    }

    /** Marks view as the target of guide step index while the guide shows it. */
    public void showGuide(View view, boolean show, int index) {
        view.setSelected(show);
        guideStep = show ? index : -1;
    }

    public int guideStep = -1;

    public static void accessSelectFrame(MyGifMakerFragment fragment, int index) {
        fragment.selectFrames(index, index, false);
    }

    public static int getDefaultDelay() {
        return 40;
    }

    public static void accessOnFontSelected(MyGifMakerFragment fragment, String font) {
        fragment.onFontSelected(font);
    }

    /** Puts the font file at fontPath on the selected text layer. */
    public void onFontSelected(String fontPath) {
        TextLayer layer = getSelectedLayer2();
        if (layer == null || fontPath == null) {
            return;
        }
        layer.setFont(new FontNameAndPath(new File(fontPath).getName(), fontPath, false));
        refreshEditor2();
    }

    public static void accessDismissDialog(MyGifMakerFragment fragment) {
        fragment.dismissDialog();
    }

    public static void accessRestoreSnapshot(MyGifMakerFragment fragment, String path, FrameSelection snapshot) {
        fragment.addStickerTo(path, snapshot);
    }

    public static void accessApplyRange(MyGifMakerFragment fragment, String path, FrameSelectRange range) {
        fragment.storeFrame(path, range);
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in the
     * fragment.
     */
    public static List accessGetFrameGroups(MyGifMakerFragment fragment) {
        return fragment.frameGroups;
    }

    public static void accessAddMediaItems(MyGifMakerFragment fragment, List items) {
        fragment.addItems(items);
    }

    public static void accessSetCurrentElement(MyGifMakerFragment fragment, CollectionElement element) {
        fragment.currentItem = element;
    }

    public static boolean accessIsEditing(MyGifMakerFragment fragment) {
        return fragment.isEditing;
    }

    public static void accessAddSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.addFrameGroup(selection);
    }

    public static LinearLayout accessGetBottomBar(MyGifMakerFragment fragment) {
        return fragment.bottomBar;
    }

    public static void accessAddSelectionElements(MyGifMakerFragment fragment, SelectionState selection, List elements) {
        fragment.changeFrameGroup(selection, elements);
    }

    public static boolean accessHasPendingEdits(MyGifMakerFragment fragment) {
        return fragment.hasChanges;
    }

    public static void accessRemoveSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.deleteFrameGroup(selection);
    }

    public static void accessSetPlaybackRunning(MyGifMakerFragment fragment, boolean running) {
        fragment.setPlaybackRunning(running);
    }

    public static void accessApplySelectionAction(MyGifMakerFragment fragment, SelectionState selection, UserAction action, String first, String second) {
        fragment.recordActionWithTag(selection, action, first, second);
    }

    public static int accessGetHighlightColor(MyGifMakerFragment fragment) {
        return fragment.highlightColor;
    }

    public static void accessUpdateSelection(MyGifMakerFragment fragment, SelectionState selection) {
        fragment.selectFrameGroup(selection);
    }

    /**
     * Returns the live list, which may be null until a list is assigned.
     */
    public static List accessGetStickerItems(MyGifMakerFragment fragment) {
        return fragment.stickerItems;
    }

    public static void accessReloadFrames(MyGifMakerFragment fragment) {
        onFrameGroupsChanged(fragment);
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
        fragment.panelManager.hideAll();
    }

    public static StickerAdapter accessSetStickerAdapter(MyGifMakerFragment fragment, StickerAdapter stickerAdapter) {
        fragment.stickerAdapter = stickerAdapter;
        return stickerAdapter;
    }

    public static int accessGetThumbStartX(MyGifMakerFragment fragment) {
        return fragment.thumbStartX;
    }

    public static void accessOnFrameSelected(MyGifMakerFragment fragment, int index, boolean selected) {
        fragment.loadStickers(index, selected);
    }

    public static int accessSetThumbStartX(MyGifMakerFragment fragment, int thumbStartX) {
        fragment.thumbStartX = thumbStartX;
        return thumbStartX;
    }

    public static void accessOnFrameChanged(MyGifMakerFragment fragment, int index, boolean changed, String path) {
        fragment.loadStickers(index, changed, path);
    }

    public static int accessGetThumbEndX(MyGifMakerFragment fragment) {
        return fragment.thumbEndX;
    }

    public static void accessInflateTextPanel(MyGifMakerFragment fragment, LayoutInflater inflater, String text) {
        fragment.loadStickers(inflater, text);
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

    public static void accessSaveSnapshot(MyGifMakerFragment fragment, String path, FrameSelection snapshot) {
        fragment.addStickerTo(path, snapshot);
    }

    public static ResultCallback accessGetCallback(MyGifMakerFragment fragment) {
        return fragment.callback;
    }

    public static void accessAddUriWithSnapshot(MyGifMakerFragment fragment, Uri uri, FrameSelection snapshot) {
        fragment.addCroppedImage(uri, snapshot);
    }

    public final void applyQuickTool() {
        final String name = getArguments() == null ? null : getArguments().getString("gif_quick_tool");
        if (name == null || editSession == null || editSession.getFrameCount() == 0) {
            return;
        }
        // The argument is removed before acting so the quick tool runs only once, even if the
        // editor is initialised again later.
        getArguments().remove("gif_quick_tool");
        // valueOf throws on a name that is not a QuickTool constant.
        QuickTool tool = QuickTool.valueOf(name);
        // LOOP is handled through the output settings whenever the simple panel exists, before the
        // simple or advanced branch is chosen.
        if (tool == QuickTool.LOOP && controller != null) {
            toggleOutputSettings();
            showLoopDialog();
            return;
        }
        if (isSimpleMode()) {
            if (tool == QuickTool.TEXT) {
                dispatchAction("text", false);
            } else if (tool == QuickTool.SPEED) {
                dispatchAction("speed", false);
            } else if (tool == QuickTool.TRIM) {
                dispatchAction("trim", false);
            } else if (tool == QuickTool.CROP) {
                dispatchAction("crop", false);
            } else if (tool == QuickTool.RESIZE) {
                showResizeDialog();
            } else if (tool == QuickTool.REVERSE) {
                setFrameRangeEnabled(false);
                // The project is reversed first and the ReverseAction is pushed afterwards, so
                // undo reverses it back.
                getProject().setReverse(true);
                pushAction(new ReverseAction(getProjectRegistry(), getProject(), true));
                refreshEditor2();
            }
        } else {
            setFrameRangeEnabled(true);
            if (tool == QuickTool.TEXT) {
                editorMenu.selectByIcon(R.drawable.text_bt);
            } else if (tool == QuickTool.RESIZE) {
                editorMenu.selectByIcon(R.drawable.outset_image);
            } else {
                editorMenu.selectByIcon(R.drawable.segment_edit_bt);
                int icon = R.drawable.segment_image_selector;
                // Later assignments win; segment_image_selector stays only for tools not matched
                // here, such as MERGE and TRIM.
                icon = tool == QuickTool.SPEED ? R.drawable.speed_image_selector : icon;
                icon = tool == QuickTool.REVERSE ? R.drawable.order_image_selector : icon;
                icon = tool == QuickTool.LOOP ? R.drawable.times_image_selector : icon;
                icon = tool == QuickTool.CROP ? R.drawable.cut_image_selector : icon;
                segmentMenu.selectByIcon(icon);
                if (tool == QuickTool.LOOP) {
                    ((TextView) segmentTools.getView().findViewById(R.id.remind_text)).setText(R.string.gif_loop_hint);
                }
                if (tool == QuickTool.REVERSE) {
                    // Reverse is triggered through the button's own click handler so it follows
                    // the same path as a manual tap.
                    reverseButton.performClick();
                }
                if (tool == QuickTool.CROP) {
                    segmentTools.getView().findViewById(R.id.cut_action).performClick();
                }
                if (tool == QuickTool.TRIM) {
                    // The listener gets inclusive bounds start..end; frames before start and after
                    // end are collected for removal. E.g. 10 frames, start 2, end 6: removes 0..1
                    // (getFrames(0, 2)) and 7..9 (getFrames(7, 3)), keeping five frames.
                    TrimRangeDialog.showRangeDialog(requireContext(), getProject().getFrameCount(), (start, end) -> {
                        int totalBeforeTrim = getProject().getFrameCount();
                        List<Frame> frames = new ArrayList<>();
                        if (start > 0) {
                            frames.addAll(getProject().getFramesRange(0, start));
                        }
                        if (end < totalBeforeTrim - 1) {
                            frames.addAll(getProject().getFramesRange(end + 1, totalBeforeTrim - end - 1));
                        }
                        // Selecting the whole clip leaves nothing to remove, so no undo entry or
                        // refresh is made.
                        if (frames.isEmpty()) {
                            return;
                        }
                        ActionGroup group = new ActionGroup();
                        // Removal and the preview refresh share one ActionGroup so a single undo
                        // restores the frames and redraws together.
                        getProject().deleteFrames(frames, group);
                        group.add(new RefreshPreviewAction(this));
                        pushAction(group);
                        setFrameRangeEnabled(false);
                        bindFrameSource(getProject(), true);
                        refreshFrameCount();
                    });
                }
            }
        }
    }

    public final void showTextDialog(boolean addAction) {
        showTextInputDialog(addAction, null);
    }

    public void onBeforeEdit() {
    }

    public final void enterSubProject() {
        CollectionElement item = currentItem;
        if (item instanceof FrameCollection && item != getProject()) {
            GifFramePanel presenter = presenter2;
            savedPresenterState = presenter == null ? null : presenter.captureSnapshot();
            inSubProject = true;
            toggleEditMode(false);
            timelinePanel.setSubProjectMode(true);
            binding.topLayout.setVisibility(View.GONE);
            binding.actionBar.setVisibility(View.GONE);
            attachProject();
        }
    }

    public final void showTextInputDialog(boolean addAction, FrameSelection addTo) {
        // With addAction a selected text layer is required; otherwise layer stays null and the
        // dialog adds new text.
        final TextLayer layer = addAction && getSelectedLayer() instanceof TextLayer ? (TextLayer) getSelectedLayer() : null;
        if (addAction && layer == null) {
            // no text layer selected
            return;
        }
        if (layer == null && addTo == null) {
            setFrameRangeEnabled(false);
        }

        Context dialogContext = GifDialogs.themedContext(requireContext());
        final EditText editText = new EditText(dialogContext);
        if (layer != null) {
            // Line-joined text is converted for editing and converted back on Done, so the user
            // edits the unjoined form.
            String text = layer.isSingleLine() ? TextLineJoiner.joinLines(layer.getText(), false) : layer.getText();
            editText.setText(text);
            editText.setSelection(editText.length());
        }
        editText.setContentDescription(getString(layer == null ? R.string.simple_text : R.string.simple_edit_text));
        editText.setMinLines(2);
        editText.setMaxLines(4);
        // Input is limited to 200 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        int padding = DeviceUtils2.dpToPx(20, requireContext());
        LinearLayout container = new LinearLayout(dialogContext);
        container.setOrientation(LinearLayout.VERTICAL);
        // Vertical padding is half the horizontal, e.g. 20dp sides and 10dp top and bottom.
        container.setPadding(padding, padding / 2, padding, padding / 2);

        // Show which frames the text applies to
        if (addTo != null) {
            int[] applied = addTo.getSelectedRange();
            // Without applied frames no dialog is shown at all.
            if (applied == null) {
                return;
            }
            TextView rangeInfo = new TextView(dialogContext);
            rangeInfo.setText(describeSelection(addTo, applied));
            container.addView(rangeInfo);
        }

        container.addView(editText);

        AlertDialog.Builder builder = GifDialogs.newDialogBuilder(requireContext());

        dialog = builder
                .setTitle(layer == null ? R.string.simple_text : R.string.simple_edit_text)
                .setView(container)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.simple_done, (dialogInterface, which) -> {
                    String text = editText.getText().toString().trim();
                    // Blank input, after trimming, changes nothing.
                    if (text.isEmpty()) return;
                    String finalText = (layer != null && layer.isSingleLine()) ? TextLineJoiner.joinLines(text, true) : text;
                    if (layer != null) {
                        String oldText = layer.getText();
                        // An undo entry is pushed only when the text actually changed; the editor
                        // is still refreshed either way.
                        if (!oldText.equals(finalText)) {
                            layer.setText(finalText);
                            pushAction(new TextChangeAction(this, layer, finalText, oldText));
                        }
                        refreshEditor2();
                    } else {
                        // -1 and the trailing arguments are passed unchanged into addTextInternal
                        // for a new text layer on the addTo frames, or the default target when it
                        // is null.
                        addTextInternal(finalText, -1, defaultFont, false, 0,
                                FontNameAndPath.createDefaultBold(), 1, addTo);
                        refreshEditor2();
                    }
                })
                .create();

        dialog.setOnShowListener(d -> {
            editText.requestFocus();
            // The keyboard is forced open once the window exists, since the edit text has focus.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        });

        dialog.show();
        attachDialogDismissListener();
    }

    /**
     * Depth-first search; returns the first FrameView found as an ImageView drawable, or null.
     */
    public final FrameView findGifDrawable(View v) {
        if(v instanceof ImageView) {
            ImageView img = (ImageView)v;
            if(img.getDrawable() instanceof FrameView) {
                return (FrameView)img.getDrawable();
            }
        }
        if(v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup)v;
            for(int i=0;i<g.getChildCount();i++) {
                FrameView dr = findGifDrawable(g.getChildAt(i));
                if(dr!=null)
                    return dr;
            }

        }
        return null;
    }

    public void updateTimelineMode() {
        if (getProject() == null) return;
        // Undo in the editor leaves a nested item; with the project alone there is none to leave.
        if (editorView.getHistorySize() > 1) resetEditor();
        // The checked toggle means single-frame editing; unchecked means segment editing over a
        // range or the whole project.
        if (loopToggle.isChecked()) {
            if (textLayout != null)
                textLayout.setAnimationGone();
            isEffects0Animation = false;
            prepareEditing();
            bottomBar.setVisibility(View.VISIBLE);
            bottomBar2.setVisibility(controller != null ? View.GONE : View.INVISIBLE);
            FrameSelectRange f = getCurrentFrame();
            // A one-frame selection is remembered so it can be restored when switching back to
            // frame mode.
            if(f != null && f.isBound() && f.getFrameCount() == 1) {
                currentFrame = f;
            }
            // The remembered frame is reused only if it belongs to the current project and is
            // still one frame.
            if (currentFrame != null && currentFrame.getFrameCollection() == getProject() && currentFrame.getFrameCount() == 1) {
                getProject().selectFrame(currentFrame);
            } else {
                // start from the selected range's first frame
                int index = f == null ? 0 : Math.max(0, Math.min(getProject().getFrameCount() - 1, f.getStartFrame()) );
                currentFrame = getProject().selectFrame(getProject().addSingleFrame(index));
            }
        } else {
            if (textLayout != null)
                textLayout.setAnimationVisible();
            isEffects0Animation = true;
            prepareEditing();
            FrameSelectRange frame = getCurrentFrame();
            if (frame.getFrameCount() == 1) {
                currentFrame = frame;
            }
            // A saved segment is restored only if it belongs to this project, is non-empty and is
            // not in frame mode; otherwise everything is selected.
            if (currentSegment != null && currentSegment.getFrameCollection() == getProject() &&
                    currentSegment.getFrameCount() > 0 && !currentSegment.isBound()) {
                getProject().selectFrame(currentSegment);
            } else {
                if (segBar != null)
                    segBar.setShowThumb(false);
                getProject().selectWholeRange();
            }
            bottomBar.setVisibility(controller != null ? View.GONE : View.INVISIBLE);
            bottomBar2.setVisibility(View.VISIBLE);
        }
         updateToolbarState(true);
    }

    /**
     * Readies the editing controls for the project now shown before a range is chosen on it:
     * playback stops and the segment list is pointed at that project.
     */
    public final void prepareEditing() {
        setPlaybackRunning(false);
        SegmentAdapter adapter = editListener;
        if (adapter != null) {
            adapter.setHost(getProject());
        }
    }

    public final void onTextClicked(int textIndex) {
        if(!(getSelectedLayer() instanceof TextLayer)) {
            return;
        }
        // hasChanges is true only while showTextEditor runs; the finally resets it even if that
        // throws.
        hasChanges = true;
        try {
            showTextEditor();
        } finally {
            hasChanges = false;
        }
        refreshTextPanel();
        textLayout.selectActionAt(textIndex);
        controller.setPickMode(true, 220);
    }

    public final void tryInitEditor() {
        // Initialisation runs once and needs frames, a project in the editor view and an attached
        // fragment.
        if (initialized || editSession == null || editSession.getFrameCount() < 1 || editorView.getHistorySize() == 0 || !isAdded())
            return;
        initialized = true;
        if(MySetting.isSimpleEditorEnabled()) {
            controller = new EditorPanel(binding, tool -> selectTool(tool));
            initEditorPanel();
            toggleEditMode(true);
            // Between the simple editor's bars the editor has less room than it was sized for: once
            // laid out, it and its layers are fitted to it again through setmParentViewSize, which
            // refits only on a new size (hence the size cleared first).
            editorView.post(() -> {
                MySize size = editorView.parentSize;
                editorView.parentSize = new MySize();
                editorView.setmParentViewSize(size.width, size.height);
            });
        }else {
            showTextEditor();
        }

        if (analytics != null) analytics.finish("success");

        ProductAnalytics.markEditorReady(analyticsId);

        // hasSelection suppresses the modification analytics for actions pushed by the automatic
        // quick tool.
        hasSelection = true;
        try {
            applyQuickTool();
        } finally {
            hasSelection = false;
        }
        if (isSimpleMode()) {
            // Posted so the check runs after layout; it rechecks attachment because the fragment
            // may detach in between.
            binding.getRoot().post(() ->
                    {
                        if (isAdded() && isSimpleMode() && !hasChanges3) {
                            setGifAnimationState(editorView, false, 0);
                        }
                    }
            );
        }
    }

    /** Points the fields that stand for parts of the simple editor at the panel just built: its seek bar owner and its tool strip. */
    public final void initEditorPanel() {
        editorPanel = controller;
        frameSeeker = controller;
        timelinePanel = controller.timelinePanel;
    }

    public final void applySpeed(int delay) {
        SpeedSetting setting = speedSetting;
        // The first change builds a speed range over the selected frames; later changes update
        // that same setting in place.
        if (setting == null) {
            List<Frame> frames = cancelSegmentEdit.getSelectedItems();
            if (frames.isEmpty()) {
                return;
            }
            int firstDelay = frames.get(0).computeDegrees();
            boolean sameDelay = true;
            for (Frame frame : frames) {
                if (frame.computeDegrees() != firstDelay) {
                    sameDelay = false;
                    break;
                }
            }
            // Nothing is done when every frame already has the requested delay.
            if (sameDelay && firstDelay == delay) {
                return;
            }
            // remember the common delay so it can be restored
            originalDelay = sameDelay ? Integer.valueOf(firstDelay) : null;
            // The range spans the indices of the first and last selected frames.
            speedRange = cancelSegmentEdit.layer.addFrameRange(frames.get(0).getIndex(), frames.get(frames.size() - 1).getIndex());
            speedRange.setSelectedFrames(frames);
            speedSetting = new SpeedSetting(delay);
            speedRange.setSpeedSetting(speedSetting);
        } else {
            // An unchanged delay skips the notification and refresh.
            if (setting.getDelay() == delay) {
                return;
            }
            speedSetting.setDelay(delay);
            for (Frame frame : speedRange.getSelectedFrames()) {
                frame.setSpeedSetting(speedSetting);
            }
            cancelSegmentEdit.layer.notifyRangeChanged(speedRange);
        }
        refreshEditor2();
    }

    public final void showTrimDialog() {
        setFrameRangeEnabled(false);

        dialog = GifDialogs.trimDialog(requireContext(), ((BaseFramesCollection) getProject()).getItemSizes(), (from, to) -> trimFrames(from, to), delay -> setGifAnimationState(editorView, false, delay));
        attachDialogDismissListener();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Clears transient segment, sticker and erase state; the erase cleanup only runs if resetCache
     * was set.
     */
    public final void resetEditState() {
        actionCallback = null;
        if (speedRange != null) {
            speedRange.clear();
        }
        recordMoveFinish();
        cancelSegmentEdit = null;
        controller.setSelectedIndex(0);
        if (isEffects2Animation) {
            FrameSelection back = activeHolder;
            activeHolder = null;
            isEffects2Animation = false;
            setFrameRangeEnabled(false);
            if (back != null) {
                selectFrameGroup(back.timeline);
            }
        }
        if (resetCache == null) {
            return;
        }
        SelectionState mode = resetCache.timeline;
        // An erase range is removed from its group so it does not remain as a real range.
        if (flip != null && "Erase".equals(flip.getOperationName())) {
            flip.getFrameCollection().removeRange(flip);
        }
        resetEditor();
        ((BaseFramesCollection) getProject()).setEraserVisible(false);
        editorView.setEraserAction(false);
        resetCache = null;
        flip = null;
        setFrameRangeEnabled(false);
        if (presenter2 != null) {
            // The presenter state saved before editing is restored, then leftTool is cleared.
            presenter2.restoreSnapshot(leftTool);
        }
        selectFrameGroup(mode);
        leftTool = null;
    }

    /** Ends the speed edit: the delays set stay on the frames, and the next speed change starts a new range. */
    public final void recordMoveFinish() {
        speedRange = null;
        speedSetting = null;
        originalDelay = null;
    }

    public void attachProject() {
        FrameCollection current = editorView.getCurrentItem();
        CollectionElement item = currentItem;
        if (item != null && item instanceof FrameCollection) {
            FrameCollection project = (FrameCollection) item;
            // Listener, source and undo binding happen only when the project changes, so listeners
            // are not added twice for the same project.
            if (project != current) {
                project.addListener(elementListener);
                bindFrameSource(project, false);
                editorView.setCurrentItem(project);
                if (projectPanel != null) {
                    projectPanel.setProject(project);
                }
                refreshUndoState();
                editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                    @Override
                    public void onChanged() {
                        refreshUndoState();
                    }
                });
                prepareEditing();
            }
        }
        // Undo state is refreshed even when no project was switched.
        refreshUndoState();
    }

    public void selectFontAnimation(FontAnimationItem animationItem, boolean frameTimeline) {
        onFontAnimationSelected(animationItem, frameTimeline);
    }

    public final void exitEditMode() {
        panelManager.hideAll();
        controller.setPickModeDefault(false);
        CollectionElement l = getSelectedLayer();
        if ((l) != null) {
            l.setSelected(false);
        }
        currentItem = getProject();
        currentLayer = null;
        setFrameRangeEnabled(false);
        updateSelectionBar();
    }

    public final void recordActionWithTag(SelectionState mode, UserAction action, String tag, String cutTextContent) {
        if(mode != null) {
            action = mode.createSelectionAction(frameGroups, action);
        }
        recordActionWithAnalytics(action, tag, cutTextContent);
    }

    public void applyStripeTexture(FontStripesItem item) {
        TextLayer layer = getSelectedLayer2();
        if (layer != null) {
            if (item == null) {
                // A null item clears the texture; an undo entry is made only if there was a
                // texture to restore.
                TextureAnimation old = layer.getTextAnimation();
                String path = old == null ? null : old.getPath();
                if (old != null)
                    pushAction(new TextureSelectAction(layer, null, null, old, path));
                setLayerContent(null, layer);
                return;
            }
            TextureAnimation t = new TextureAnimation();
            t.load(item.getUri());
            TextureAnimation former = layer.getTextAnimation();
            String fPath = former == null ? null : former.getPath();
            // The entry keeps both textures and paths so undo restores the previous one and its
            // selection.
            pushAction(new TextureSelectAction(layer, t, item.getUri(), former, fPath));
            setLayerContent(t, layer);
        }
    }

    public void updateBitmapSnapshot(CollectionElement me) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (me != null && !me.isVisible())
                    return;
                // The previous snapshot goes back to the pool before a new copy replaces it.
                if (bitmapRef != null) {
                    Bitmap bitmap = bitmapRef.get();
                    if (bitmap != null)
                        BitmapPool.addToPool(bitmap);
                }
                // A copy is shown so the view does not hold previewBitmap itself.
                Bitmap bit = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight());
                bitmapRef = new WeakReference<>(bit);
                previewImage2.setImageBitmap(bit);
            }
        });
    }

    public void pushAction(UserAction action) {
        recordActionWithAnalytics(action, null, null);
    }

    public final CollectionElement getSelectedLayer() {
        CollectionElement a = currentItem;
        // The project itself and non-editable items count as no selected layer.
        if (a == null || a == getProject()) {
            return null;
        }
        if (a.isEditable())
            return a;
        return null;
    }

    /**
     * A tool's panel takes room from the editor: the content keeps its size and is scaled into what
     * is left (fitEditorView), so saved frames stay whole.
     */
    private void fitContentIntoPanelRoom() {
        editorView.setFramePreviewLayout(true);
        editorView.removeOnLayoutChangeListener(layoutChangeListener);
        editorView.addOnLayoutChangeListener(layoutChangeListener);
    }

    public final void fitEditorView() {
        // shrink the content so it fits inside the editor
        if ((presenter2 != null) || !isPanelEditorOpen()) {
            View child = editorView.frameLayout;
            if (child == null) {
                return;
            }
            int bw = child.getWidth();
            int bh = child.getHeight();
            if (bw < 1 || bh < 1) {
                return;
            }
            int ew = editorView.getWidth();
            int eh = editorView.getHeight();
            // The scale is capped at 1 so content only shrinks, e.g. 800x400 in a 400x400 editor
            // gives 0.5.
            float scale = Math.min(1,
                    Math.min((float)ew / (float)bw, (float)eh / (float)bh));
            // Zero or less happens when the editor has no size yet.
            if (scale <= 0) {
                return;
            }
            // Scaling about the centre keeps the content centred.
            child.setPivotX(bw / 2.0f);
            child.setPivotY(bh / 2.0f);
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }

    public final void recordActionWithAnalytics(UserAction action, String tag, String detail) {
        if (action == null) {
            return;
        }
        MyUndoManager manager = getUndoManager();
        // Without an undo manager the action is dropped and no analytics are logged.
        if (manager == null) {
            return;
        }
        manager.add(action);
        ProductAnalytics.trackEditorEdit(analyticsId);
        OperationTracker tracker = analytics;
        // Per-operation tracking starts only after initialisation and outside the automatic quick
        // tool.
        if (tracker != null && initialized && !hasSelection) {
            // only the first change is reported as a modification
            if (!modifyTracked) {
                modifyTracked = true;
                tracker.observe("modify");
            }
            if (tag != null) {
                // The tracker is keyed weakly by the action so it goes away with the action, and
                // redo can look it up.
                actionCallbacks.put(action, CreationAnalytics.startOperation(analyticsId, tag, detail, isSimpleMode() ? "simple" : "advanced"));
            }
        }
    }

    public void removeEraseRange() {
        FrameSelectRange range = editorView.getCurrentItem().getCurrentFrame();
        if ("Erase".equals(range.getOperationName())) {
            range.getFrameCollection().removeRange(range);
        }
    }

    public final void trackToolUsed(String toolName) {
        if (controller == null) {
            return;
        }
        ProductAnalytics.trackGifEditorFeature(analyticsId, toolName, isSimpleMode() ? "simple" : "advanced");
    }

    public final void startCropFromUri(Uri uri, CropImage.CropResultListener listener) {
        CropImage.activity(uri, listener).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .start(getActivity(), R.id.Emoji_Editor_fragment_container);
    }

    public void restoreEraseRange() {
        FrameSelectRange range = editorView.getCurrentItem().getCurrentFrame();
        if ("Erase".equals(range.getOperationName())) {
            range.getGroup().restoreRange(range);
        }
    }

    public final void performRedo() {
        MyUndoManager manager = getUndoManager();
        // The action is read before redo so it can be matched against the undo top afterwards.
        UserAction action = manager.peekRedoAction();
        manager.redo();
        OperationTracker tracker = actionCallbacks.get(action);
        // the redone action is back on top of the undo stack
        if (tracker != null && manager.peekUndoAction() == action) {
            tracker.observe("rework");
        }
    }

    public final void startCropGif(pl.droidsonroids.gif.FrameDecoder gif, CropImage.CropListener listener) {
        CropImage.gifActivity(gif, listener).setGuidelines(CropImageView.Guidelines.ON).setMultiTouchEnabled(true)
                .start(getActivity(), R.id.Emoji_Editor_fragment_container);
    }

    public void runAction(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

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
            refreshEditor2();
            getProject().clearSelection();
            ((BaseFramesCollection) getProject()).setEraserVisible(false);
            GifFramePanel panel = framePanel;
            if (panel != null) {
                // Selecting the panel's current frame again refreshes the frame panel after erase
                // mode ends.
                panel.selectFrameAt(panel.getFocusIndex());
            }
            updateToolbarState(false);
        }
    }

    public void applyToLayer(TextLayer layer, LayerOptions options) {
        layer.apply(options);
    }

    public final String describeSelection(FrameSelection selection, int[] bounds) {
        SelectionState group = selection.timeline;
        if (group == null || !group.multiSelect) {
            int size = selection.getSelectedItems().size();
            int end = bounds[1];
            int start = bounds[0];
            // a contiguous selection is described by its frame range
            if (size == end - start + 1) {
                return formatFrameScope(start, end);
            }
        }
        return getString(R.string.frame_saved_multi, Integer.valueOf(selection.getSelectedItems().size()));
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
            applyFrameSegment(Collections.EMPTY_LIST, true);
            return;
        }
        FrameSelectRange layer = editorView.getCurrentItem().getCurrentFrame();
        int start = layer.getStartFrame();
        int end = layer.getEndFrame();
        ActionGroup insertActions = new ActionGroup();
        ActionGroup copyActions = new ActionGroup();
        // New frames are inserted right after the current layer's end frame. Insert steps go to
        // insertActions and copy steps to copyActions, so they can be replayed separately.
        FrameInserter.insert(editorView.getCurrentItem(), editorView.getCurrentItem().getFrameCount(), end + 1,
                new FrameInserter.Listener() {
            @Override
            public void onFramesInserted(int from, int to) {
                FrameSelectRange inserted = MyGifMakerFragment.this.getProject().findOrCreateFrame(null, from, to, false);
                MyGifMakerFragment.this.getProject().selectFrame(inserted);
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                if (!fragment.skipLayerCopy) {
                    FrameSelectRange source = fragment.getProject().getOrCreateFrame(layer.getRangeId(), start, end);
                    MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem()
                            .copyLayer(source, copyActions);
                    FrameCollection collection = MyGifMakerFragment.this.getProject();
                    int last = end;
                    int first = start;
                    // The shifted layer covers the same number of frames as the source range,
                    // placed that many frames before the inserted range. For example, start 2 and
                    // end 4 give a length of 3. If the frames were inserted at 5..7, the shifted
                    // layer spans 2..4.
                    FrameSelectRange shifted = collection.findOrCreateFrame(null, from - (last - first + 1), to - (last - first + 1),
                            false);
                    MyGifMakerFragment.this.getProject().selectFrame(shifted);
                }
            }
        }, insertActions);
        bindFrameSource(editorView.getCurrentItem(), true);
        refreshFrames();
        FrameSelectRange selected = getCurrentFrame();
        // The selected layer's key and range are captured now because redo must find the layer
        // again through getLayer. The original object may no longer be current at that point.
        int selectedStart = selected.getStartFrame();
        int selectedEnd = selected.getEndFrame();
        pushAction(new UserAction() {
            @Override
            public void perform() {
                insertActions.perform();
                copyActions.perform();
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.bindFrameSource(fragment.getProject(), true);
                MyGifMakerFragment.this.refreshFrames();
                FrameSelectRange restored = MyGifMakerFragment.this.getProject()
                        .getOrCreateFrame(selected.getRangeId(), selectedStart, selectedEnd);
                MyGifMakerFragment.this.getProject().selectFrame(restored);
            }

            @Override
            public void undo() {
                // Undo runs in reverse order: copies are undone before the inserted frames are
                // removed. The original layer's range is then selected again.
                copyActions.undo();
                insertActions.undo();
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.bindFrameSource(fragment.getProject(), true);
                MyGifMakerFragment.this.refreshFrames();
                FrameSelectRange restored = MyGifMakerFragment.this.getProject()
                        .getOrCreateFrame(layer.getRangeId(), start, end);
                MyGifMakerFragment.this.getProject().selectFrame(restored);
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
                            MyGifMakerFragment.this.insertMedia(url);
                            return;
                        }
                        if (action.equals("LOAD_NETSTICKER_FINISH")) {
                            String url = intent.getStringExtra("url");
                            // The saved snapshot is used only once and cleared right away. When it
                            // is null, playback is paused and a new snapshot is taken instead.
                            FrameSelection snapshot = MyGifMakerFragment.this.savedSelection;
                            MyGifMakerFragment.this.savedSelection = null;
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            fragment.addStickerFromUrl(url,
                                    snapshot == null ? MyGifMakerFragment.pausePlaybackAndSave(fragment) : snapshot);
                        }
                    }
                });
            }
        };
        // The receiver is registered with the local broadcast instance, not the system, so only
        // in-process broadcasts reach it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaReceiver, filter);
    }

    /**
     * Pauses playback (posted, as the caller may be off the main thread) and takes the frames of
     * the current range as the editor's snapshot, which is returned for a sticker to be added to.
     */
    public static FrameSelection pausePlaybackAndSave(MyGifMakerFragment fragment) {
        fragment.editorView.post(() -> fragment.setPlaybackRunning(false));
        FrameSelectRange range = fragment.getCurrentFrame();
        List<Frame> frames = range == null ? new ArrayList<>() : range.getSelectedFrames();
        fragment.snapshot = new FrameSelection(fragment.getProject(), frames, fragment.findSelectedGroup());
        return fragment.snapshot;
    }

    public void showEraserPanel() {
        eraserView = ((BaseFramesCollection) getProject()).getEraserView();
        ColorPickerView.ColorChangeListener colorListener = new ColorPickerView.ColorChangeListener() {
            @Override
            public void onColorStart() {}

            @Override
            public void onColorChanged(int color) {
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.penColor = color;
                fragment.eraserSizeView.setEraserColor(color);
                MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                fragment1.updateEraserBrush();
                MyGifMakerFragment.this.resetEraserSucker();
                // Only a final selection stores the color in settings. Live changes in
                // onColorPreview update the pen without saving.
                MySetting.getInstance().setEraserColor(color);
            }

            @Override
            public void onColorPreview(int color) {
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.penColor = color;
                fragment.eraserSizeView.setEraserColor(color);
                MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                fragment1.updateEraserBrush();
            }
        };
        eraserView.setOnColorChangedListenner(colorListener);
        eraserView.setmTouchUpListener(new MyEraserView.TouchUpListener() {
            @Override
            public void onDrawPathAdded(DrawPath path) {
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
                FrameSelectRange layer = MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem()
                        .getCurrentFrame();
                if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) != null) {
                    int[] bounds = MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).getSelectedRange();
                    // If the erase selection has no bounds, or belongs to a collection other than
                    // the current one, the stroke is dropped and nothing is recorded.
                    if (bounds == null || MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).layer
                            != MyGifMakerFragment.this.getProject()) {
                        return;
                    }
                    // The erase layer is created again when it is null or has been removed from
                    // the selection's collection. It spans bounds[0] to bounds[1].
                    if (MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this) == null
                            || MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).layer
                            .findFrameByName(MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this).getRangeId()) == null) {
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        MyGifMakerFragment.accessSetEraseLayer(fragment, MyGifMakerFragment.accessEraseSelection(fragment)
                                .layer.findOrCreateFrame(null, bounds[0], bounds[1], false));
                        // In a save group, the new erase layer takes the selection's frame range
                        // and joins the group's layers, so the group action covers it.
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).timeline != null) {
                            MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this)
                                    .setFrameRange(bounds[0], bounds[1]);
                            MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this).timeline.listeners
                                    .add(MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this));
                        }
                    }
                    layer = MyGifMakerFragment.accessEraseLayer(MyGifMakerFragment.this);
                    MyGifMakerFragment.this.getProject().selectFrame(layer);
                }
                EraseFrame eraseFrame;
                // An existing "Erase" layer gets the stroke added to its current drawing. Any
                // other layer gets a new EraseFrame, sized to the collection's canvas, that holds
                // just this stroke.
                if (layer.getOperationName().equals("Erase")) {
                    eraseFrame = (EraseFrame) layer.getContent().getDrawing();
                    eraseFrame.addPath(new DrawPath(scaledPath, path.mDrawStatus, paint));
                } else {
                    FrameCollection collection = MyGifMakerFragment.getEditorView(MyGifMakerFragment.this)
                            .getCurrentItem();
                    LayerCanvas canvas = new LayerCanvas(collection, null);
                    eraseFrame = new EraseFrame(MyGifMakerFragment.this.eraserView, canvas.getWidth(), canvas.getHeight());
                    eraseFrame.addPath(new DrawPath(scaledPath, path.mDrawStatus, paint));
                    layer.pushTransformOperation(eraseFrame);
                }
                UserAction action = new DrawAction(eraseFrame, layer);
                // Without an erase selection the draw is recorded as a plain action. Otherwise it
                // goes into a group action tagged "eraser"/"frame".
                if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                    MyGifMakerFragment.this.pushAction(action);
                    return;
                }
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.recordActionWithTag(MyGifMakerFragment.accessEraseSelection(fragment).timeline,
                        new UserAction() {
                    @Override
                    public void perform() {
                        action.perform();
                        // The editor is refreshed on redo/undo only if no erase selection is
                        // active when the action is replayed, not when it was recorded.
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                            MyGifMakerFragment.this.refreshEditor2();
                        }
                    }

                    @Override
                    public void undo() {
                        action.undo();
                        if (MyGifMakerFragment.accessEraseSelection(MyGifMakerFragment.this) == null) {
                            MyGifMakerFragment.this.refreshEditor2();
                        }
                    }
                }, "eraser", "frame");
            }
        });
        updateEraserBrush();
        ExchangeState existingPanel = eraserPanel;
        // An existing panel is pushed again as it is. The saved eraser color is loaded only the
        // first time the panel is built, so later pen color changes are kept.
        if (existingPanel != null) {
            panelManager.push(existingPanel);
            return;
        }
        penColor = MySetting.getInstance().getEraserColor();
        updateEraserBrush();
        View view = View.inflate(getContext(), R.layout.emoji_editor_eraser, null);
        ExchangeState panel = eraserPanel = new ExchangeState(view, new ResultCallback<View>() {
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
                int itemSize = DeviceUtils.dpToPx(40, MyGifMakerFragment.this.getContext());
                int itemMargin = DeviceUtils.dpToPx(3, MyGifMakerFragment.this.getContext());
                SwatchAdapter colorAdapter = new SwatchAdapter(MyGifMakerFragment.this.getContext(),
                        MyGifMakerFragment.getDefaultColors(), itemSize, itemMargin, true, true);
                colorList.setAdapter(colorAdapter);
                colorAdapter.setClickListener(new SwatchAdapter.OnSwatchClickListener() {
                    @Override
                    public void onSwatchClicked(int color, int position) {
                        // The size preview is hidden whenever any swatch is tapped.
                        MyGifMakerFragment.this.eraserSizeView.setVisibility(View.GONE);
                        // position 0 is the color sucker, 1 opens the color picker, the rest are palette colors
                        if (position == 0) {
                            AnalyticsTracker2.INSTANCE.trackPageAction("\u53d6\u8272\u5668", "\u6a61\u76ae\u64e6\u9875\u9762");
                            // Tapping the sucker while it is active turns it off. Otherwise the
                            // sucker is enabled and the overlay is hidden so colors can be sampled
                            // from the frame.
                            if (MyGifMakerFragment.this.eraserView.isSuckerEnabled()) {
                                MyGifMakerFragment.this.resetEraserSucker();
                                return;
                            }
                            MyGifMakerFragment.this.eraserView.setSucker(true);
                            ((BaseFramesCollection) MyGifMakerFragment.this.getProject()).getContentView()
                                    .setVisibility(View.GONE);
                            return;
                        }
                        if (position == 1) {
                            AnalyticsTracker2.INSTANCE.trackPageAction("\u989c\u8272\u9009\u62e9\u5668", "\u6a61\u76ae\u64e6\u9875\u9762");
                            DialogHelper.showColorPicker(MyGifMakerFragment.this.getActivity(), MyGifMakerFragment.this.penColor,
                                    new ResultCallback() {
                                @Override
                                public void onResult(Object result) {
                                    int pickedColor = (Integer) result;
                                    MyGifMakerFragment.this.resetEraserSucker();
                                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                                    fragment.penColor = pickedColor;
                                    fragment.eraserSizeView.setEraserColor(pickedColor);
                                    MyGifMakerFragment.this.currentColorView.setBackgroundColor(pickedColor);
                                    MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                                    fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                                    fragment1.updateEraserBrush();
                                }
                            });
                            return;
                        }
                        // Palette colors are saved in settings at once. Colors from the picker at
                        // position 1 update only the pen.
                        if (position > 1) {
                            AnalyticsTracker2.INSTANCE.trackPageAction("\u989c\u8272\uff1a" + color, "\u6a61\u76ae\u64e6\u9875\u9762");
                            MyGifMakerFragment.this.resetEraserSucker();
                            MySetting.getInstance().setEraserColor(color);
                            MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                            fragment1.penColor = color;
                            fragment1.eraserSizeView.setEraserColor(color);
                            MyGifMakerFragment.this.currentColorView.setBackgroundColor(color);
                            MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                            fragment2.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                            fragment2.updateEraserBrush();
                        }
                    }
                });
                ImageView hideButton = (ImageView) panelView.findViewById(R.id.hide_btn);
                // The hide button is removed while the tips helper exists, so the panel cannot be
                // closed during the guide.
                if (MyGifMakerFragment.this.tipsHelper != null) {
                    hideButton.setVisibility(View.GONE);
                }
                hideButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.this.panelManager.pop();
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
                        sizeView.setEraserAlpha(alpha);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        fragment.penAlpha = alpha;
                        fragment.updateSizeText();
                        MyGifMakerFragment.this.updateEraserBrush();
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
                        sizeView.setEraserScale(size);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        fragment.penWidth = size;
                        fragment.updateSizeText();
                        MyGifMakerFragment.this.updateEraserBrush();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {}

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {}
                });
                brushButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        AnalyticsTracker2.INSTANCE.trackPageAction("\u6d82\u9e26", "\u6a61\u76ae\u64e6\u9875\u9762");
                        // The normal brush shows the size, color and alpha bars and resets alpha to
                        // fully opaque.
                        sizeBar.setVisibility(View.VISIBLE);
                        colorBar.setVisibility(View.VISIBLE);
                        alphaBar.setVisibility(View.VISIBLE);
                        brushButton.setSelected(true);
                        bgBrushButton.setSelected(false);
                        eraserButton.setSelected(false);
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        MyEraserView.DrawStatus status = fragment1.drawStatus = MyEraserView.DrawStatus.PEN_NORMAL;
                        fragment1.resetEraserSucker();
                        MyGifMakerFragment.this.drawStatus = status;
                        alphaSeekBar.setProgress(255);
                        MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                        fragment2.penAlpha = 255;
                        fragment2.updateEraserBrush();
                    }
                });
                bgBrushButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        AnalyticsTracker2.INSTANCE.trackPageAction("\u80cc\u666f\u6a61\u76ae\u64e6", "\u6a61\u76ae\u64e6\u9875\u9762");
                        sizeBar.setVisibility(View.VISIBLE);
                        colorBar.setVisibility(View.GONE);
                        alphaBar.setVisibility(View.VISIBLE);
                        brushButton.setSelected(false);
                        bgBrushButton.setSelected(true);
                        eraserButton.setSelected(false);
                        MyGifMakerFragment.this.resetEraserSucker();
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        fragment1.drawStatus = MyEraserView.DrawStatus.BG_PEN_NORMAL;
                        // The background brush starts at alpha 0 and hides the color bar, since it
                        // has no color choice.
                        fragment1.eraserSizeView.setEraserAlpha(0);
                        alphaSeekBar.setProgress(0);
                        MyGifMakerFragment fragment2 = MyGifMakerFragment.this;
                        fragment2.penAlpha = 0;
                        fragment2.updateEraserBrush();
                    }
                });
                eraserButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clicked) {
                        AnalyticsTracker2.INSTANCE.trackPageAction("\u6062\u590d", "\u6a61\u76ae\u64e6\u9875\u9762");
                        sizeBar.setVisibility(View.VISIBLE);
                        colorBar.setVisibility(View.GONE);
                        // The restore brush shows only the size bar. Alpha is forced to 255.
                        alphaBar.setVisibility(View.GONE);
                        brushButton.setSelected(false);
                        bgBrushButton.setSelected(false);
                        eraserButton.setSelected(true);
                        MyGifMakerFragment.this.resetEraserSucker();
                        MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                        fragment1.drawStatus = MyEraserView.DrawStatus.PEN_ERASER;
                        fragment1.penAlpha = 255;
                        fragment1.updateEraserBrush();
                    }
                });
            }
        });
        panelManager.push(panel);
    }

    /** 0 ~ 100 */
    public float indexToPercent(int index) {
        int total = getProject().getFrameCount() - 1;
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

        activeSelection.timeline.listenerMap.put(tab, frame);
    }

    public final void addFrameGroup(SelectionState frameGroup) {
        // Both perform and undo go through the fragment's accessors, so replaying the action after
        // a view rebuild works on the current list and panel.
        UserAction operation = new UserAction() {
            @Override
            public void perform() {
                MyGifMakerFragment.accessGetFrameGroups(MyGifMakerFragment.this).add(frameGroup);
                // The panel opens the new group only when the group belongs to the project being
                // edited. Groups owned by another project are added to the list silently.
                if (MyGifMakerFragment.accessGetFramePanel(MyGifMakerFragment.this) != null
                        && frameGroup.owner == MyGifMakerFragment.this.getProject()) {
                    MyGifMakerFragment.accessGetFramePanel(MyGifMakerFragment.this).openGroup(frameGroup);
                }
            }

            @Override
            public void undo() {
                MyGifMakerFragment.accessGetFrameGroups(MyGifMakerFragment.this).remove(frameGroup);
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
            if (!seg.canBeRemoved()) {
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
                MyGifMakerFragment.accessGetFrameGroups(MyGifMakerFragment.this).remove(frameGroup);
                MyGifMakerFragment.onFrameGroupsChanged(MyGifMakerFragment.this);
            }

            @Override
            public void undo() {
                for (FrameSelectRange seg : removable) {
                    seg.redo();
                }
                // Reinserts at the old position, capped at the current size, so the insert stays
                // in bounds if the list shrank after the delete.
                MyGifMakerFragment.accessGetFrameGroups(MyGifMakerFragment.this)
                        .add(Math.min(index, MyGifMakerFragment.accessGetFrameGroups(MyGifMakerFragment.this).size()), frameGroup);
                MyGifMakerFragment.onFrameGroupsChanged(MyGifMakerFragment.this);
            }
        };

        operation.perform();
        pushAction(operation);
        logModeEvent("frame_group_delete");
    }

    /** Closes a segment, sticker or erase edit still open before a frame group goes, so it does not go on with the group's ranges. */
    public static void beforeFrameGroupDelete(MyGifMakerFragment fragment) {
        if (fragment.hasUnsavedEdit()) {
            fragment.resetEditState();
        }
    }

    public void showLayerOptions() {
        isAllowPlay = false;
        loopToggle.setChecked(true);
    }

    public void selectFrameAt(int mode, float value) {
        FrameSelectRange oldSelection = getCurrentFrame();

        int start = percentToFrame(value);
        int total = getProject().getFrameCount();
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
        var originalState = new FrameTransform(current.computeLayoutState());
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

        FrameCollection drawable = editorView.getCurrentItem();
        TextViewItem ele = new TextViewItem(getActivity(), drawable, this, text);
        ele.setAlpha2(color2);
        if (isInEditMode()) {
            ele.setAlpha2(Color.BLACK);
            ele.setOutlineWidth(2.0F);
        }
        ele.setBackgroundColor(alpha);
        ele.setFont(fontInfo);
        ele.setTextAlign(align);
        ele.setVertical(vertical);
        var state = drawable.computeLayoutState();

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

        drawable.addHandle(ele);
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
        int total = project.getFrameCount();
        List<Frame> removed = new ArrayList<>();
        // Collects frames before start and after end. Both bounds are inclusive, so keeping 2..5
        // of 10 frames removes 0..1 and 6..9.
        if (start > 0) {
            removed.addAll(project.getFramesRange(0, start));
        }
        if (end < total - 1) {
            removed.addAll(project.getFramesRange(end + 1, total - end - 1));
        }
        // Nothing outside the range means no trim, and no undo entry is recorded.
        if (removed.isEmpty()) {
            return;
        }
        ActionGroup actionGroup = new ActionGroup();
        project.deleteFrames(removed, actionGroup);
        // This refresh entry is added after removeFrames, so on redo the views rebuild once the
        // frames are gone. Undo also rebuilds after the group restores them.
        actionGroup.add(new UserAction() {
            public final void refresh() {
                MyGifMakerFragment.this.setFrameRangeEnabled(false);
                MyGifMakerFragment.this.bindFrameSource(project, true);
                MyGifMakerFragment.this.refreshFrames();
                MyGifMakerFragment.this.refreshEditor2();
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
            return editorView.getCurrentItem().getCurrentFrame();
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
                tracker.observe("undo");
            }
        }
    }

    public final void addStickerTo(String path, FrameSelection selection) {
        // Stickers for an explicit selection load only if that selection is still pending. The
        // callback checks this again, because a new selection may have replaced it while the file
        // loaded.
        if (isAdded() && (selection == null || selection == pendingSelection)) {
            FrameCollection project = editorView.getCurrentItem();
            new VideoGifFrameCollection(AppBootstrap.getApplication(), path, project, this, true, new ImageCallback<VideoGifFrameCollection>() {
                @Override
                public void accept(VideoGifFrameCollection sticker) {
                    if (MyGifMakerFragment.this.isAdded() && MyGifMakerFragment.this.getProject() == project
                            && (selection == null || MyGifMakerFragment.this.pendingSelection == selection)) {
                        Rect rect = new Rect();
                        MySize canvas = project.getFrameInfo().size;
                        sticker.setOffset(canvas.width, canvas.height);
                        int size = MyGifMakerFragment.this.currentFrameIndex;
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
                            sticker.setFrameListener(MyGifMakerFragment.this.frameListener);
                            // On success the pending selection is cleared and the sticker panel
                            // closes. On failure the panel stays open.
                            if (MyGifMakerFragment.this.addItemWithUndo(selection, sticker, "add_sticker", "sticker")) {
                                MyGifMakerFragment.this.pendingSelection = null;
                                MyGifMakerFragment.this.stickerPanel.hide();
                                MyGifMakerFragment.this.addStickerPopup.setActive(false);
                                return;
                            }
                        } else {
                            FrameCollection parent = MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem();
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            FrameSelectRange oldFrame;
                            if (!MyGifMakerFragment.accessGetFrameRangeBar(fragment).isShowThumb()
                                    && fragment.dragging && fragment.frameIndex >= 0 && fragment.frameCount >= 0) {
                                oldFrame = fragment.getProject().findOrCreateFrame(fragment.lastPath, fragment.frameIndex, fragment.frameCount, false);
                            } else {
                                oldFrame = fragment.getCurrentFrame();
                            }
                            parent.addHandle(sticker);
                            sticker.setVisible(true);
                            sticker.setFrameListener(fragment.frameListener);
                            fragment.getProjectRegistry().putItem(sticker);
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
                handleBackPressed();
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
                performRedo();
                refreshEditor2();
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
        if (presenter == null || isInEditMode()) {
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
        presenter.updateSaveLabel(editorView.getHistorySize() > 1);
        presenter.updateState(getProject().getFrameCount(), currentRange.getStartFrame(), currentRange.getEndFrame(),
                !isLayerGroupMode(), isPlaying, manager.canUndo(), manager.canRedo());
    }

    /** Unselects the selected layer, if any (the editor host's clearSelection). */
    @Override
    public void clearSelection() {
        releaseCurrentItem(this);
    }

    /**
     * Leaves eraser mode and opens the output-settings panel. It first turns the eraser off on
     * both the project and the editor view, so the panel never opens with the sucker still active.
     */
    public void openOutputSettings() {
        AnalyticsTracker2.INSTANCE.trackPageAction("输出设置", "制作");
        resetEraserSucker();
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
            public void onColorStart() {
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
            }

            @Override
            public void onColorChanged(int color) {
                // Picking a color ends eraser and sucker mode before applying the new background.
                resetEraserSucker();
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
            public void onColorPreview(int color) {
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
        outSetLayout = new MyEditOutSetLayout(getActivity(), this, editorView.parentSize.width, editorView.parentSize.height, editorView.getCurrentItem().measure());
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
                getEditorView(MyGifMakerFragment.this).setmParentViewSize(width, height);
                ((BaseFramesCollection) getProject()).setWidth(width);
                ((BaseFramesCollection) getProject()).setHeight(height);
                int finalWold = wold;
                int finalHold = hold;
                pushAction(new UserAction() {
                    @Override
                    public void perform() {
                        getEditorView(MyGifMakerFragment.this).setmParentViewSize(width, height);
                        ((BaseFramesCollection) getProject()).setWidth(width);
                        ((BaseFramesCollection) getProject()).setHeight(height);
                    }

                    @Override
                    public void undo() {
                        getEditorView(MyGifMakerFragment.this).setmParentViewSize(finalWold, finalHold);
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
                    resetEraserSucker();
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
            public void onColorStart() {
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
            public void onColorPreview(int color) {
                getEditorView(MyGifMakerFragment.this).setBackground(new ColorBackground(getContext(), color));
            }
        });
        // Gradient picker. setColor previews without recording anything. onColorChanged commits
        // and records undo back to the background captured in setStart.
        outSetLayout.setOnGradualChangeListener(new MyEditOutSetLayout.OnGradualChangeListener() {
            public Background oldBackground;

            @Override
            public void onGradualStart() {
                oldBackground = getEditorView(MyGifMakerFragment.this).getBackgroundInfo();
            }

            @Override
            public void onGradualPreview(int[] colors, float angle) {
                getEditorView(MyGifMakerFragment.this).setBackground(new GradientBackground(colors, angle));
            }

            @Override
            public void onGradualChanged(int[] colors, float angle) {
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
            public void onVagueStart() {

            }

            @Override
            public void onVagueChanged(int value) {
            }

            // Blur is applied only when the drag ends, and only if the current background is a
            // BlurredImageBackground. No undo action is recorded for it.
            @Override
            public void onVagueStop(int value) {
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

    /** True while a segment, sticker or erase edit is open, until resetEditState closes it. */
    public boolean hasUnsavedEdit() {
        return cancelSegmentEdit != null || isEffects2Animation || resetCache != null;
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
        collection.loadRange(0, collection.getFrameCount());

        if ("erase".equals(name)) {
            GifFramePanel panel = framePanel;
            // For the eraser, the frame panel state is captured before focus moves, so it can be
            // restored later.
            if (panel != null) frameSnapshot = panel.captureSnapshot();
        }
        GifFramePanel dockPanel = framePanel;
        // If the focused frame lies outside the selection, focus jumps to the range start.
        // Otherwise the frame views are only refreshed.
        if (dockPanel != null && !layer.selectedSet.contains(collection.getPage(dockPanel.getFocusIndex()))) {
            framePanel.selectFrameAt(s);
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
                FrameSelectRange prev = layer.timeline.listenerMap.get(name);
                if (prev != null && collection.findFrameByName(prev.getRangeId()) == prev
                    && prev.getStartFrame() == s && prev.getEndFrame() == e) {
                    collection.selectFrame(prev);
                } else {
                    collection.findOrCreateFrame(null, s, e, false);
                }
                showPlayPanel();
                segmentAdapter.selectItemByIcon(getFrameActionIcon(name));
                controller.setFrameLabel(describeSelection(layer, range));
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
                showEraserPanel();
                controller.setFrameLabel(describeSelection(layer, range));
                // The numbers passed to setPickMode are taken as given: 180 for the eraser and 280
                // for stickers.
                controller.setPickMode(true, 180);
                return;
            case "text":
                logModeEvent("text_panel");
                showTextInputDialog(false, layer);
                return;
            case "sticker":
                logModeEvent("add_sticker");
                cropCallback = layer;
                showStickerPanel();
                updateEditorButtons();
                controller.setFrameLabel(describeSelection(layer, range));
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
        exchangeState = new ExchangeState(View.inflate(getActivity(), R.layout.emoji_editor_paly, null), new ViewSetupCallback(this));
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
                addSticker(mediaPath);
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
                    loadingDialog.setMax(100);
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

    public final void dispatchAction(String tag, boolean trackAnalytics) {
        PageSet editSession = this.editSession;
        // Every action is ignored while there is no session, no frames or no editor history, so
        // callers cannot rely on a tag taking effect before the editor has loaded.
        if (editSession == null || editSession.getItemCount() == 0 || editorView.getHistorySize() == 0) {
            return;
        }
        // "seek:<frame>" moves the preview to the given frame
        if (tag.startsWith(ACTION_SEEK)) {
            // The text after "seek:" must be a plain integer; anything else makes parseInt throw,
            // and the seek returns before analytics are logged or the switch runs.
            int frame = Integer.parseInt(tag.substring(ACTION_SEEK.length()));
            setGifAnimationState(editorView, false, frame);
            return;
        }
        if (trackAnalytics) {
            logModeEvent(ToolActionMap.resolveAction(tag));
        }
        switch (tag) {
            case ACTION_SEEK_END: {
                if (hasChanges3)
                    setGifAnimationState(editorView, true, -1);
                break;
            }
            case ACTION_REVERSE: {
                setFrameRangeEnabled(false);
                FrameSelectRange reversed = getCurrentFrame();
                boolean newState = !reversed.isReversing();
                getProject().setReverse(newState);
                recordActionWithAnalytics(new ReverseAction(getProjectRegistry(), getProject(), newState), "reverse", "frame");
                refreshEditor2();
                break;
            }
            case ACTION_CROP: {
                setFrameRangeEnabled(false);
                showPlayPanel();
                exchangeState.getView().findViewById(R.id.cut_action).performClick();
                panelManager.pop();
                break;
            }
            case ACTION_REPLACE_STICKER: {
                replaceObject();
                return;
            }
            case ACTION_TEXT: {
                showTextDialog(false);
                return;
            }
            case ACTION_CLOSE_FRAMES: {
                releaseFramePanel();
                return;
            }
            case ACTION_EDIT_TEXT: {
                showTextDialog(true);
                break;
            }
            case ACTION_TEXT_LAYOUT: {
                actionHandler.showTextOptions();
                return;
            }
            case ACTION_BRING_FRONT:
            case ACTION_LOWER_ITEM:
            case ACTION_RAISE_ITEM:
            case ACTION_SEND_BACK: {
                actionHandler.arrangeLayer(tag);
                return;
            }
            case ACTION_TRIM: {
                showTrimDialog();
                return;
            }
            case ACTION_ROTATE_ITEM: {
                flipFrame(false);
                return;
            }
            case ACTION_FLIP_ITEM: {
                flipFrame(true);
                return;
            }
            case ACTION_OUTPUT_SETTINGS: {
                toggleOutputSettings();
                return;
            }
            case ACTION_SAVE: {
                binding.btnOk.performClick();
                return;
            }
            case ACTION_BACK: {
                handleBackPressed();
                return;
            }
            case ACTION_UNDO: {
                undoAction();
                refreshEditor2();
                break;
            }
            case ACTION_REDO: {
                performRedo();
                refreshEditor2();
                break;
            }
            case ACTION_SPEED: {
                final FrameCollection frames = getProject();
                // The "Speed" range is rebuilt whenever the cached one is gone from the project or
                // no longer spans the whole clip, so a speed change always applies from frame 0 to
                // getFrameCount() - 1.
                if (currentFrame2 == null || frames.findFrameByName(currentFrame2.getRangeId()) == null ||
                        currentFrame2.getStartFrame() != 0 ||
                        currentFrame2.getEndFrame() != frames.getFrameCount() - 1) {
                    currentFrame2 = frames.findOrCreateFrame(
                            "Speed", 0, frames.getFrameCount() - 1, false
                    );
                }
                frames.selectFrame(currentFrame2);
                final float oldSpeed = currentFrame2.getSpeed();
                dialog = GifDialogs.speedDialog(
                        requireContext(), oldSpeed, newSpeed -> {
                            // Speeds closer than 0.001 are treated as unchanged, so closing the
                            // dialog without a real change records no undo step.
                            if (Math.abs(oldSpeed - newSpeed) < 0.001f) return;
                            frames.setSpeed(newSpeed);
                            recordActionWithAnalytics(new SpeedChangeAction(frames, oldSpeed, newSpeed),
                                    "speed", "frame");
                            refreshEditor2();
                        }
                );
                attachDialogDismissListener();
                break;
            }
            case ACTION_FRAMES: {
                if (presenter2 == null) {
                    initEditor();
                    return;
                }
                break;
            }
            case ACTION_FONT: {
                openTextTab(R.drawable.font_image_selector);
                return;
            }
            case ACTION_DONE_ITEM: {
                // The collapse button: the simple editor gives way to the maker's own bars; the
                // selected layer stays selected (its range stays current), for their tools to edit.
                panelManager.hideAll();
                controller.setPickModeDefault(false);
                controller.setEditorOpen(false);
                return;
            }
            case ACTION_DELETE_ITEM: {
                CollectionElement current = getSelectedLayer();
                if (current == null) break;
                ActionGroup g = new ActionGroup();
                current.saveTo(g);
                pushAction(g);
                exitEditMode();
                refreshEditor2();
                break;
            }
            case ACTION_DUPLICATE_ITEM: {
                // The group and old layer are captured before duplicating, because
                // duplicateSelected changes the selection.
                SelectionState group = findSelectedGroup();
                CollectionElement oldLayer = getSelectedLayer();
                actionHandler.toggleSelectedLayer();
                CollectionElement newLayer = getSelectedLayer();
                // The copy joins the original's selection group only when duplication really
                // produced a new layer with an owner, so duplicates keep the same frame range.
                if (group != null && newLayer != null && newLayer != oldLayer &&
                        newLayer.getOwner() != null) {
                    group.listeners.add(newLayer.getOwner());
                }
                break;
            }
            case ACTION_PICK_LAYER: {
                actionHandler.showLayerPicker();
                return;
            }
            case ACTION_OBJECT_RANGE: {
                SelectionState group = findSelectedGroup();
                if (group == null) {
                    actionHandler.showRangeDialog();
                    return;
                }
                // initEditor opens the frame panel (presenter2) first when it is closed.
                if (presenter2 == null) initEditor();
                presenter2.openGroup(group);
                break;
            }
            case ACTION_CROP_STICKER: {
                startExport();
                return;
            }
            case ACTION_FLIP_VERTICAL: {
                actionHandler.flipVertical();
                return;
            }
            case ACTION_ITEM_OPACITY: {
                actionHandler.showOpacityDialog();
                return;
            }
            case ACTION_EDIT_STICKER: {
                if (getSelectedLayer() instanceof FrameCollection) {
                    enterSubProject();
                    return;
                }
                break;
            }
            case ACTION_PLAY: {
                // hasChanges3 is the play/pause flag here; refreshEditor2 and ACTION_SEEK_END read
                // it to decide whether to animate.
                hasChanges3 = !hasChanges3;
                if (hasChanges3) {
                    // Starting playback resets the play range to the whole clip; stopping keeps
                    // the current range.
                    getProject().loadRange(0, getProject().getFrameCount());
                }
                setGifAnimationState(editorView, hasChanges3, -1);
                refreshEditor2();
                return;
            }
            case ACTION_STICKER: {
                cropCallback = null;
                setFrameRangeEnabled(false);
                showStickerPanel();
                updateEditorButtons();
                // This case has no return, so it falls to the break after the block and shares the
                // end of the switch with the other break cases.
                controller.setPickMode(true, 320);
            }
            break;
            case ACTION_TEXT_COLORS: {
                actionHandler.setTab(0);
                return;
            }
            case ACTION_TEXT_GRADIENT: {
                actionHandler.setTab(1);
                return;
            }
            case ACTION_TEXT_TEXTURE: {
                actionHandler.setTab(2);
                return;
            }
            case ACTION_TEXT_ANIMATION: {
                openTextTab(R.drawable.dongxiao_image_selector);
                return;
            }
            default:
                break;
        }
    }

    public final void refreshEditor2() {
        if (controller == null || editSession == null || editorView.getHistorySize() == 0) return;
        updateSizeText();
        int[] itemSizes = editSession.getItemSizes();
        long duration = 0;//ms
        for (int itemSize : itemSizes) {
            // Each frame counts at least MIN_FRAME_DURATION_MS, so zero-length frames still add
            // time; sizes {0, 50, 100} give 1 + 50 + 100 = 151 ms, shown as 0.151 s.
            duration += Math.max(MIN_FRAME_DURATION_MS, itemSize);
        }
        final MyUndoManager um = getUndoManager();
        String summary =
                getString(R.string.simple_summary, editSession.getItemCount(), duration / 1000.0);
        controller
                .updatePlaybackControls(summary, um.canUndo(), um.canRedo(), hasChanges3,
                        editSession.getItemCount());
        updateSelectionBar();
        updateToolbarState(false);
        // In the simple editor a paused preview is re-seeked to the frames panel's current frame,
        // or to -1 without a panel.
        if (isSimpleMode() && !hasChanges3) {
            setGifAnimationState(editorView, false, presenter2 == null ? -1 : presenter2.getFocusIndex());
        }
    }

    // ===== Timeline assistance =====

    public void showItems(String tag, List<FrameSelectRange> segments) {
        paletteIndex = 0;
        lastPath = tag;
        frameRangeBar.clearRanges();
        // Ranges are cleared first, so an empty list leaves the bar blank with paletteIndex reset
        // to 0.
        if (segments.size() < 1) return;
        for (FrameSelectRange s : segments) {
            float l = indexToPercent(s.getStartFrame());
            float r = indexToPercent(s.getEndFrame());
            // The all-frames segment always uses highlightColor; the others take successive palette
            // colours.
            int color = s.isAllFrames() ? highlightColor : nextPaletteColor();
            boolean selected = s == this.getCurrentFrame();
            frameRangeBar.addNewRange(l, r, color, s, selected);
        }
    }

    public WorkItemCache getProjectRegistry() {
        return workItemCache;
    }

    public void exportGif(FrameCollection project) {
        if (this.editSession == null) {
            return;
        }
        final GifToolAnalytics gifTool = GifToolAnalytics.fromBundle(getArguments());
        String exportId = ProductAnalytics.getEditorSessionIdFor(analyticsId);
        AnalyticsEvent export = null;
        if (exportId != null) {
            export = ProductAnalytics.beginAttempt("export", exportId);
        }
        if (export != null) {
            ProductAnalytics.trackEvent("export_start",
                    exportId,
                    Collections.singletonMap("attempt_id",
                            export.getAttemptId()));
        }
        final MySize startMySize;
        // An explicit canvasSize wins; otherwise the current editor size is the output size.
        if (canvasSize == null) {
            startMySize = getEditorSize();
        } else {
            startMySize = canvasSize;
        }
        final AnalyticsEvent exportLegacy = export;
        // One-frame projects export as PNG unless the setting forces GIF.
        String format = project.getFrameCount() > 1 || MySetting.getInstance().alwaysExportGif() ? "gif" : "png";
        Map<String, String> meta = new HashMap<>(
                CreationAnalytics
                        .buildProperties(TAG_EDITOR, format, startMySize.width,
                                startMySize.height,
                                Arrays.stream(((BaseFramesCollection) project).getItemSizes()).asLongStream().sum(),
                                0));
        meta.put("editor_mode",
                isSimpleMode() ? "simple" : "advanced");
        if (gifTool != null) {
            meta.put("tool", gifTool.getTool());
        }
        OperationTracker exportAnalytics =
                this.analytics == null ? null : CreationAnalytics
                        .startOperation("export",
                                "total",
                                ProductAnalytics.newUuid(),
                                this.analyticsId,
                                meta);
        final OperationTracker exportFinal = exportAnalytics;
        OperationTracker prepare =
                exportAnalytics == null ? null : exportAnalytics.withStage("prepare");
        // Create gif draw
        final MyGifMaker mGifMaker;
        try {
            final RendererFrameDrawable frameDrawer = new RendererFrameDrawable(project);
            mGifMaker = new MyGifMaker(10);
            mGifMaker.beginWithDrawCallback(startMySize, editSession.getLoopCount(), getBackgroundInfo(), 1.0f,
                    false);
            mGifMaker.addDrawResource(frameDrawer);
        } catch (RuntimeException ex) {
            if (exportAnalytics != null) {
                String reason = CreationAnalytics.failureReason(ex,
                        "invalid_input");
                if (prepare != null) {
                    prepare.finishOnce("failure", reason);
                }
                if (exportFinal != null) {
                    exportFinal.finishOnce("failure", reason);
                }
            }
            if (gifTool != null) {
                gifTool.logResult("failure");
            }
            if (exportLegacy != null) {
                exportLegacy.finish(
                        "failure",
                        "export_failure");
            }
            throw ex;
        }
        if (prepare != null) {
            prepare.finish("success");
        }
        OperationTracker attemptAnalytics =
                exportFinal == null ? null : exportFinal.withStage("attempt");
        final OperationTracker attemptFinal = attemptAnalytics;
        final AnalyticsEvent legacyExport = export;
        mGifMaker
                .commit(true, new MyGifMaker.GenerateListener() {

                    @Override
                    public void onBegin() {
                        PixelBuffer.registerThread();
                    }

                    @Override
                    public boolean isCancelled() {
                        // user cancel
                        if (progressDialog == null) {
                            return false;
                        }
                        // Cancellation is read from the dialog's visibility: once the progress
                        // dialog is no longer showing, generation is treated as cancelled by the
                        // user; with no dialog it never cancels.
                        boolean canceled = !progressDialog.isShowing();
                        // Only exportFinal is checked, but attemptFinal is always non-null
                        // whenever exportFinal is, because it is derived from exportFinal in the
                        // same way.
                        if (canceled && exportFinal != null) {
                            attemptFinal.finishOnce(
                                    "cancel",
                                    "user_cancel");
                            exportFinal.finishOnce("cancel",
                                    "user_cancel");
                        }
                        // The legacy event's finish result gates the tool-level cancel: gifTool is
                        // finished only when there is no legacy event or its finish returns true.
                        if (canceled && (legacyExport == null || legacyExport.finish(
                                "cancel",
                                "export_cancel")) && gifTool != null) {
                            gifTool.logResult("cancel");
                        }
                        return canceled;
                    }

                    @Override
                    public void onProgress(float p) {
                        LoadingDialog progress = progressDialog;
                        if (progress != null) {
                            progress.setProgress((int) (p * 100));
                        }
                    }

                    @Override
                    public void onFinished(final boolean suc, final String path,
                                  MyGifMaker.eGeneratePictureType pictureType, final MySize size) {
                        if (exportFinal != null) {
                            CreationAnalytics
                                    .recordResult(attemptFinal, suc, false, path,
                                            "processing_failed");
                            CreationAnalytics
                                    .recordResult(exportFinal, suc, false, path,
                                            "processing_failed");
                        }
                        if (gifTool != null) {
                            if (suc) {
                                gifTool.trackFileResult(path);
                            } else {
                                gifTool.logResult("failure");
                            }
                        }
                        if (exportLegacy != null) {
                            // The legacy event needs both the generator's success flag and a valid
                            // output file to count as a success, while gifTool.complete relies on
                            // the success flag alone.
                            boolean isSuccess = suc && CreationAnalytics.isValidOutput(path);
                            exportLegacy.finish(isSuccess ?
                                            "success"
                                            : "failure",
                                    isSuccess ?
                                            "export_success"
                                            : "export_failure");
                        }
                        AppLog.error("MyGifMaker1", "suc:" + suc + "_path:" + path);
                        // Pairs with registerThread in onBegin; it must run on every finish path,
                        // so it sits before any early return.
                        PixelBuffer.unregisterThread();
                        LoadingDialog progress = progressDialog;
                        if (progress != null) {
                            // A hidden dialog means the user already cancelled, so the root is
                            // made clickable again and the dialog dropped without dismissing it;
                            // the later success branch still runs from this return only if the
                            // dialog was showing.
                            if (!progress.isShowing()) {
                                MyGifMakerFragment.this.getView().setClickable(true);
                                progressDialog = null;
                                AppLog.error("EmojiActivity", "set Null");
                                return;
                            }

                            // Dismissal goes through the UI thread because onFinish may arrive on
                            // the generator's worker thread.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyGifMakerFragment.this.getView().setClickable(true);
                                    AppLog.error("EmojiActivity", "Success!!!!!!!!!!!!");
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            });
                        }
                        // success and has path then go
                        if (suc && path != null) {
                            AppLog.error("EmojiActivity", "suc&&savedpath!=null" + "+path:" + path);
                            onGifGenerated(path, pictureType, size);
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.failedtomakeretry,
                                            Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }, getContext());
    }

    public final void updateEditorButtons() {
        if (textLayout != null) {
            textLayout.setSimpleEditor(isSimpleMode());
        }
        if (addStickerPopup != null) {
            View v = addStickerPopup.getView().findViewById(R.id.hide_btn);
            if (v != null) {
                v.setVisibility(isSimpleMode() ? View.GONE : View.VISIBLE);
            }
        }
        if (fontHandle != null) {
            fontHandle.getView().findViewById(R.id.close_bt)
                    .setVisibility(isSimpleMode() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The sticker popup is built once and reused; later calls only push the existing panel.
     */
    public void resetPreview() {
        if (this.addStickerPopup != null) {
            panelManager.push(this.addStickerPopup);
            return;
        }
        final View stickerPop = View
                .inflate(getActivity(),
                        R.layout.emoji_editor_add_sticker_selvilio, null);
        this.addStickerPopup = (new ExchangeState(stickerPop, new ResultCallback<View>() {
            @Override
            public void onResult(View result) {
                LinearLayout ll_choose_where =
                        (LinearLayout) result.findViewById(R.id.sticker_choose_where);
                LinearLayout ly_mystickerrecyclerview =
                        (LinearLayout) result.findViewById(R.id.ly_mystickerrecyclerview);
                LinearLayout ll_hide_btn = (LinearLayout) result.findViewById(R.id.hide_btn);

                RelativeLayout rlcustom_camera_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlcustom_camera_sticker);
                RelativeLayout rlcustom_Gallery_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlcustom_Gallery_sticker);
                RelativeLayout rlcustomsearch_sticker =
                        (RelativeLayout) result.findViewById(R.id.rlNet_Picture_sticker);
                // camera
                rlcustom_camera_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.setSaving(MyGifMakerFragment.this, true);
                        AnalyticsTracker2.INSTANCE
                                .trackPageAction("\u76f8\u673a", "\u6a21\u677f-\u8d34\u7eb8");
                        MyGifMakerFragment.openCamera(MyGifMakerFragment.this);
                    }
                });
                // gallery
                rlcustom_Gallery_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MyGifMakerFragment.setSaving(MyGifMakerFragment.this, true);
                        AnalyticsTracker2.INSTANCE
                                .trackPageAction("\u76f8\u518c", "\u6a21\u677f-\u8d34\u7eb8");
                        MyGifMakerFragment.openGallery(MyGifMakerFragment.this);
                    }
                });
                // net picture
                rlcustomsearch_sticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MyCommonSearchResultFragment
                                .openSearchInActivity("STICKER",
                                        MyGifMakerFragment.this.getContext().getString(
                                                R.string.sticker),
                                        true,
                                        getActivity(),
                                        R.id.Emoji_Editor_fragment_container);
                        setOverlayVisible(true);
                        AnalyticsTracker2.INSTANCE
                                .trackPageAction("\u7f51\u7edc\u56fe\u7247", "\u5236\u4f5c-\u8d34\u7eb8");
                    }
                });
                // hide popup
                ll_hide_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        panelManager.pop();
                    }
                });
                MyStickerRecyclerView recyclerview_sticker_item =
                        (MyStickerRecyclerView) result.findViewById(R.id.sticker_item);
                MyGifMakerFragment.accessSetStickerRecycler(MyGifMakerFragment.this,
                        recyclerview_sticker_item);
                inflater = LayoutInflater.from(getContext());
                initStickerList(MyGifMakerFragment.this.inflater);
            }

        }));
        panelManager.push(this.addStickerPopup);
    }

    public final SelectionState findSelectedGroup() {
        CollectionElement active = getSelectedLayer();
        if (active == null) return null;
        for (SelectionState g : frameGroups) {
            // Returns the first group whose listeners contain the active layer's owner; null when
            // nothing is selected or no group matches.
            if (g.listeners.contains(active.getOwner())) return g;
        }
        return null;
    }

    /**
     * Maps a 0-100 percent onto a frame index clamped to [0, frameCount - 1]; with 11 frames, 37%
     * gives round(10 * 0.37) = 4, and an empty project gives 0.
     */
    public int percentToFrame(float percent) {
        FrameCollection project = getProject();
        int last = Math.max(0, project.getFrameCount() - 1);
        int index = Math.round(last * percent / 100f);
        return Math.max(0, Math.min(last, index));
    }

    public final void updateSelectionBar() {
        if (isSimpleMode()) {
            CollectionElement active = getSelectedLayer();
            // Mode 1 is for a text layer, 0 for no selection, and 2 for any other layer.
            controller.setSelectedIndex(
                    active instanceof TextLayer ? 1 : active == null ? 0 : 2);
            if (presenter2 != null) {
                presenter2.setActiveLayer(active == null ? null : active.getOwner());
            }
        }
    }

    public void showStickerPanel() {
        // The panel view is built on first use only; later calls push the cached ExchangeState
        // again.
        if (addStickerPopup != null) {
            panelManager.push(addStickerPopup);
        } else {

            View view = View.inflate(getActivity(), R.layout.emoji_editor_add_sticker, null);
            addStickerPopup = new ExchangeState(view, new ResultCallback<View>() {
                @Override
                public void onResult(final View panelView) {
                    View rlcustomCameraSticker = (RelativeLayout) panelView.findViewById(R.id.rlcustom_camera_sticker);
                    View rlcustomGallerySticker = (RelativeLayout) panelView.findViewById(R.id.rlcustom_Gallery_sticker);
                    View rlnetPictureSticker = (RelativeLayout) panelView.findViewById(R.id.rlNet_Picture_sticker);
                    rlcustomCameraSticker.setOnClickListener(new View.OnClickListener() {
                        //去拍照
                        @Override
                        public void onClick(View v) {
                            // Set before leaving for the camera or gallery, so the result that
                            // comes back is taken as a sticker for this editor.
                            setSaving(MyGifMakerFragment.this, true);

                            AnalyticsTracker2.INSTANCE.trackPageAction("相机", "模板-贴纸");
                            openCamera(MyGifMakerFragment.this);
                        }
                    });

                    rlcustomGallerySticker.setOnClickListener(new View.OnClickListener() {
                        //     去相册
                        @Override
                        public void onClick(View v) {

                            setSaving(MyGifMakerFragment.this, true);
                            AnalyticsTracker2.INSTANCE.trackPageAction("相册", "模板-贴纸");
                            openGallery(MyGifMakerFragment.this);
                        }
                    });

                    rlnetPictureSticker.setOnClickListener(new View.OnClickListener() {
                        //贴纸
                        @Override
                        public void onClick(View v) {
                            // The snapshot is saved before the search fragment opens, so the
                            // editor state can be restored when the user comes back.
                            MyGifMakerFragment.this.savedSelection = MyGifMakerFragment.this.snapshot;
                            MyCommonSearchResultFragment.openSearchInActivity("STICKER", MyGifMakerFragment.this.getContext().getString(R.string.sticker), true, MyGifMakerFragment.this.getActivity(), R.id.Emoji_Editor_fragment_container);
                            MyGifMakerFragment.this.setOverlayVisible(true);
                            AnalyticsTracker2.INSTANCE.trackPageAction("网络图片", "制作-贴纸");

                        }
                    });
                    toolRecycler = (RecyclerView) panelView.findViewById(R.id.sticker_title);

                    toolRecycler.setHasFixedSize(true);

                    ((LinearLayout) panelView.findViewById(R.id.hide_btn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            panelManager.hideAll();
                        }
                    });

                    final LinearLayout chooseWhere = (LinearLayout) panelView.findViewById(R.id.sticker_choose_where);
                    accessSetStickerRecycler(MyGifMakerFragment.this, (MyStickerRecyclerView) panelView.findViewById(R.id.sticker_item));
                    initStickerList(MyGifMakerFragment.this.getLayoutInflater());

                    // On Google Play builds the sticker list starts hidden.
                    if (MySetting.isGplayBuild()) {
                        getStickerList(MyGifMakerFragment.this).setVisibility(View.GONE);
                    }
                    inflater = LayoutInflater.from(getContext());
                    bitmapLoadCallback = new StickerCategoryAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View itemView, int position) {
                            // Position 0 swaps the sticker list for the source chooser; any other
                            // tab shows the list and hides the chooser.
                            if (position == 0) {
                                getStickerList(MyGifMakerFragment.this).setVisibility(View.GONE);
                                chooseWhere.setVisibility(View.VISIBLE);
                                return;
                            }
                            getStickerList(MyGifMakerFragment.this).setVisibility(View.VISIBLE);
                            chooseWhere.setVisibility(View.GONE);
                        }
                    };
                    MyGifMakerFragment.this.setupRecyclers(inflater);
                    MyGifMakerFragment.this.loadStickersByCategory(inflater);
                }
            });
            panelManager.push(addStickerPopup);
        }
    }

    public final void onImageCropped(Uri uri) {
        addCroppedImage(uri, null);
    }

    public final void selectFrames(int start, int end, boolean asNewRange) {
        // Requests outside 0..frameCount-1 or with end before start are ignored entirely,
        // including the toolbar update.
        if (start >= 0 && end >= start && end < getProject().getFrameCount()) {
            // A single frame picked without asNewRange is logged as a frame select; anything else
            // counts as a range.
            logModeEvent(!asNewRange && start == end ? "frame_select" : "frame_range");
            setPlaybackRunning(false);
            // Three cases: outside layer group mode a plain pick just selects the frame,
            // asNewRange always adds a new range, and in layer group mode the current range is
            // resized.
            if (!isLayerGroupMode() && !asNewRange) {
                getProject().selectFrames(start, 1);
            } else if (asNewRange) {
                rangeModeToggle.setChecked(false);
                rangeSelectBar.setShowThumb(true);
                rangeSelectBar.setmCurrentRange(null);
                getProject().findOrCreateFrame(lastPath, start, end, false);
            } else {
                FrameSelectRange range = getCurrentFrame();
                // The undo action is only pushed when the bounds really change, so repeating the
                // same selection adds nothing to the undo history.
                if (range.getStartFrame() != start || range.getEndFrame() != end) {
                    // The old bounds are captured before setRange so the action can restore them.
                    FrameRangeAction action = new FrameRangeAction(range.getStartFrame(), range.getEndFrame());
                    rangeSelectBar.setShowThumb(true);
                    range.setFrameRange(start, end);
                    pushAction(action);
                    refreshRangeViews();
                }
            }
            updateToolbarState(true);
        }
    }

    /** Moves the range bar's thumbs and the range labels to the current range's bounds, start then end. */
    public void refreshRangeViews() {
        FrameSelectRange range = getCurrentFrame();
        if (range == null) {
            return;
        }
        float start = indexToPercent(range.getStartFrame());
        float end = indexToPercent(range.getEndFrame());
        if (frameRangeBar != null) {
            frameRangeBar.setThumbValue(0, start, null);
            frameRangeBar.setThumbValue(1, end, null);
        }
        updateFrameRange(0, start);
        updateFrameRange(1, end);
    }

    public void onSegmentChanged(FrameSelectRange range, boolean force) {
        if (adapter != null) {
            hideTools();
            // Only a range of at most one frame scrolls the thumbnail strip, to its start frame;
            // it is skipped while no adapter exists yet.
            if (range.getFrameCount() <= 1) {
                Frame frame = range.getFrame(range.getStartFrame());
                if (frame != null) {
                    adapter.scrollToPhoto(frame);
                }
            }
        }
    }

    @Override
    public float getScale() {
        return 10.0f;
    }

    public void showTextStripesPanel() {
        // The cached panel is pushed again with the same button update and pick mode as a
        // first-time build.
        if (fontHandle != null) {
            panelManager.push(fontHandle);

            updateEditorButtons();
            // While the panel editor is open, pick mode is turned on with 220 so the panel can still
            // act on layers.
            if (isPanelEditorOpen()) {
                controller.setPickMode(true, 220);
            }

            return;
        }
        final View textStripesView = View.inflate(getContext(), R.layout.text_stripes_setting, null);

        fontHandle = new ExchangeState(textStripesView, new ResultCallback<View>() {
            @Override
            public void onResult(View view) {
                view.setLayoutParams(new LinearLayoutCompat.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ((ImageView) view.findViewById(R.id.close_bt)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        panelManager.popIfTop(fontHandle);
                    }
                });

                sizeSeekBar = (MySeekBar2) view.findViewById(R.id.rotate_seekbar);

                opacitySeekBar = (MySeekBar2) view.findViewById(R.id.scale_seekBar);
                alphaLabel = (TextView) view.findViewById(R.id.rotate_value);
                bottomLabel = (TextView) view.findViewById(R.id.scale_value);
                // The label starts at 0 degrees, matching a bar centred at 0.5.
                alphaLabel.setText("0" + MyGifMakerFragment.this.getText(R.string.degree).toString());
                ((TextView) view.findViewById(R.id.reset_bt)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        sizeSeekBar.setProgress(0.5f, true);
                        opacitySeekBar.setProgress(0.5f, true);
                    }
                });
                sizeSeekBar.setListener(new MySeekBar2.SeekBarListener() {

                    private TextLayer layer;
                    private TextureAnimation animation;

                    //拖动seekbar
                    @Override
                    public void onProgressChanged(float value) {
                        // Maps progress 0..1 onto a signed angle centred on zero: with maxRotation
                        // 360, progress 0.5 gives 0 and progress 0 gives -180, which matches the
                        // reset button putting both bars back to 0.5.
                        int rotation = (int) (value * maxRotation) - 180;

                        alphaLabel.setText(rotation + MyGifMakerFragment.this.getText(R.string.degree).toString());
                        if (animation != null) {
                            animation.setRotation(rotation);
                            // The host view is only invalidated when the source has fewer than two
                            // entries; other layers are left to the normal frame refresh.
                            if (layer instanceof TextViewItem && ((TextViewItem) layer).items.size() < 2L) {
                                ((TextViewItem) layer).getEditView().invalidate();
                            }
                        }
                    }

                    //开始拖动seekbar
                    @Override
                    public void onStartTracking() {
                        // The layer and its animation are captured once when a drag starts, so
                        // every progress change in that drag goes to the same layer even if the
                        // selection changes meanwhile; with no selected layer the drag only
                        // updates the label.
                        layer = getSelectedLayer2();
                        if (layer != null) {
                            animation = layer.getTextAnimation();
                        }
                    }

                    //停止拖动sedkbar
                    @Override
                    public void onStopTracking(float value) {

                    }
                });

                opacitySeekBar.setListener(new MySeekBar2.SeekBarListener() {
                    private TextLayer layer;
                    private TextureAnimation animation;

                    //拖动seekbar
                    @Override
                    public void onProgressChanged(float value) {
                        // Scale percent is progress times brushHeight with a floor of 10, so the
                        // layer never shrinks to nothing; with brushHeight 200, progress 0.5 shows
                        // 100% and passes a scale of 1.0.
                        int height = (int) (value * brushHeight);
                        if (height < 10) {
                            height = 10;
                        }

                        bottomLabel.setText(height + "%");
                        if (animation != null) {
                            animation.setScale(height / 100.0f);
                            if (layer instanceof TextViewItem && ((TextViewItem) layer).items.size() < 2L) {
                                ((TextViewItem) layer).getEditView().invalidate();
                            }
                        }
                    }

                    //开始拖动seekbar
                    @Override
                    public void onStartTracking() {
                        layer = getSelectedLayer2();
                        if (layer != null) {
                            animation = layer.getTextAnimation();
                        }
                    }

                    //停止拖动sedkbar
                    @Override
                    public void onStopTracking(float value) {

                    }
                });


            }
        });
        panelManager.push(fontHandle);

        updateEditorButtons();
        if (isPanelEditorOpen()) {
            controller.setPickMode(true, 220);
        }

    }

    public final void addCroppedImage(Uri uri, FrameSelection selection) {
        if (uri != null) {
            // Without a selection the image is inserted as new media; with one it becomes a
            // sticker on that selection. A null uri means the crop failed and only a toast is
            // shown.
            if (selection == null) {
                insertMedia(uri.getPath());
                return;
            }
            addStickerTo(uri.getPath(), selection);
            return;
        }
        Toast.makeText(getActivity(), R.string.failedtocrop, Toast.LENGTH_SHORT).show();
    }

    public void setFrameRangeEnabled(boolean enabled) {
        if (getProject() != null) {
            dragging = enabled;
            FrameSelectRange segment = getProject().getCurrentFrame();
            if (rangeSelectBar != null) {
                // The range bounds are remembered only while the thumb is showing, before it is
                // hidden, so hiding it twice does not overwrite them with a later range.
                if (rangeSelectBar.isShowThumb()) {
                    frameIndex = segment.getStartFrame();
                    frameCount = segment.getEndFrame();
                }
                rangeSelectBar.setShowThumb(false);
            }

            if (currentLayer != null) {
                currentLayer = null;
            }
            if (editListener != null) {
                final FrameSelectRange range = editorView.getCurrentItem().getCurrentFrame();
                editListener.selectSegment(range);
                onSegmentChanged(range, false);
            } else {
                editorView.getCurrentItem().getCurrentFrame();
            }
            // Nothing is recorded while the panel editor is open or when the project range already
            // equals the editor's current range.
            if (!isPanelEditorOpen() && segment.hasOperation()
                    && !segment.isSameRange(editorView.getCurrentItem().getCurrentFrame())) {
                // The action keeps ids rather than objects and looks the collection up again
                // through WorkItemCache each time, so it does nothing if the collection or range
                // is gone by then.
                final String rangeId = segment.getRangeId();
                final String collectionId = getProject().getId();
                pushAction(new UserAction() {
                    private String savedRangeId;

                    @Override
                    public void perform() {
                        FrameCollection stack = WorkItemCache.getInstance().getLayerById(collectionId);
                        if (stack != null) {
                            FrameSelectRange range = stack.findFrameByName(savedRangeId);
                            if (range != null) {
                                stack.selectFrame(range);
                            }
                        }
                    }

                    @Override
                    public void undo() {
                        FrameSelectRange currentRange = MyGifMakerFragment.this.getCurrentFrame();
                        FrameCollection stack = WorkItemCache.getInstance().getLayerById(collectionId);
                        if (stack != null) {
                            // Undo returns to the range that was current when the action was
                            // recorded and stores the range it replaces in savedRangeId, which
                            // perform later uses to redo the change.
                            FrameSelectRange range = stack.findFrameByName(rangeId);
                            if (range != null && range != currentRange) {
                                stack.selectFrame(range);
                                savedRangeId = currentRange.getRangeId();
                            }
                        }
                    }
                });
            }
        }
    }

    // Restores the animation state of the editor once the dialog is dismissed
    public final void attachDialogDismissListener() {
        if (dialog == null) {
            return;
        }
        // While the animation is meant to be hidden it is stopped before the dialog shows.
        if (!animationVisible) {
            setGifAnimationState(editorView, false, -1);
        }
        dialog.setOnDismissListener(dialogInterface -> {
            // On dismiss the state is put back only if the fragment is still attached and the
            // editor has layers; otherwise the editor views may already be gone.
            if (isAdded() && editorView.getHistorySize() > 0) {
                setGifAnimationState(editorView, animationVisible, -1);
                refreshFrames();
            }
        });
    }

    @Override
    public MyUndoManager getUndoManager() {
        // Undo history belongs to the editor's current item, so switching items also switches this
        // manager.
        return editorView.getCurrentUndoManager();
    }

    public void showTextEditor() {
        // The panel acts on the selected text layer (one just tapped is currentLayer already).
        if (currentLayer == null && getSelectedLayer() instanceof TextLayer) currentLayer = (TextLayer) getSelectedLayer();
        // While the editor is active and nothing is dirty, only the toolbar is refreshed instead
        // of opening the text panel.
        if (isPanelEditorOpen() && !hasChanges) {
            refreshEditor2();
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
            if (!isPanelEditorOpen()) {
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
                    addTextItem(text, MyGifMakerFragment.getTextColorValue(MyGifMakerFragment.this),
                            MyGifMakerFragment.this.gradientState, isVertical, 0,
                            MyGifMakerFragment.accessGetSelectedFont(MyGifMakerFragment.this),
                            MyGifMakerFragment.getCropRight(MyGifMakerFragment.this));
                } else {
                    final String oldText = curTextCaption.getText();
                    final int oldCrop = curTextCaption.getTextAlign();
                    curTextCaption.setVisible(true);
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
                final FontNameAndPath oldFont = MyGifMakerFragment.accessGetSelectedFont(MyGifMakerFragment.this);
                MyGifMakerFragment.accessSetSelectedFont(MyGifMakerFragment.this, fontPath);
                final TextLayer curItem = getSelectedLayer2();
                // The font is compared after the new font is stored, so picking the font the item
                // already has records no undo step.
                if (curItem != null && !MyGifMakerFragment.accessGetSelectedFont(MyGifMakerFragment.this).equals(curItem.getFontInfo())) {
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
                        && (MyGifMakerFragment.this.gradientState == null
                        || !MyGifMakerFragment.this.gradientState.equals(yangshi))
                ) {
                    // Only TextViewItem exposes the previous effect, so other layer types are
                    // skipped before the pending style is changed.
                    if (!(curTextItem instanceof TextViewItem)) {
                        return;
                    }
                    final GradientState oldYangshi = ((TextViewItem) curTextItem).getTextEffect();
                    MyGifMakerFragment.this.gradientState = yangshi;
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
                    if (width != curTextItem.getOutlineWidth()) {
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
                if (eraserView.isSuckerEnabled()) {
                    resetEraserSucker();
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
            public void onColorStart() {
                textItem = getSelectedLayer2();
                if (textItem != null) {
                    startColorValue = textItem.getOutlineColor();
                } else {
                    AppLog.error("EmojiActivity", "current text work is empty");
                }
            }

            @Override
            public void onColorChanged(final int color) {
                if (textItem != null) {
                    textItem.setOutlineColor(color);
                    final int oldColor = startColorValue;
                    final String itemId = WorkItemCache.idOf(textItem);
                    pushAction(new UserAction() {
                        @Override
                        public void perform() {
                            final TextLayer layer = getProjectRegistry().getPendingById(itemId);
                            if (layer == null) return;
                            layer.setOutlineColor(color);
                        }

                        @Override
                        public void undo() {
                            final TextLayer layer = getProjectRegistry().getPendingById(itemId);
                            if (layer != null) {
                                layer.setOutlineColor(oldColor);
                            }
                        }
                    });
                } else {
                    AppLog.error("EmojiActivity", "cur text item is empty on colorChangedEnd");
                }
            }

            @Override
            public void onColorPreview(final int color) {
                if (textItem != null) {
                    // Intermediate drag colours equal to the current one are skipped to avoid
                    // redundant redraws.
                    if (color == textItem.getOutlineColor()) {
                        AppLog.error("EmojiActivity", "color is same:%x", color);
                        return;
                    }
                    textItem.setOutlineColor(color);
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
                if (eraserView != null && eraserView.isSuckerEnabled()) {
                    resetEraserSucker();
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
            // Add fragment sets eraserEnabled and Replace fragment clears it (the names here run the
            // other way): for a replace the selected frames are captured, to be deleted once the new
            // frames arrive; for an add the list stays empty.
            final boolean replaceMode = eraserEnabled;
            final boolean addMode = !replaceMode;
            final List previousRange = !replaceMode ?
                    new ArrayList<>(selection == null ? record.getSelectedFrames() : selection.getSelectedItems()) :
                    Collections.EMPTY_LIST;
            final ActionGroup rangeGroupRef = new ActionGroup();
            final ActionGroup frameGroup = new ActionGroup();
            final int frameCount = handler.getFrameCount();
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
                    changed[0] = last >= first && handler.getFrameCount() > frameCount;
                    // The old frames are deleted inside the listener so the deletion lands in
                    // frameGroup and is undone together with the insert.
                    if (changed[0] && addMode) {
                        handler.deleteFrames(previousRange, frameGroup);
                    }
                }
            };
            // add new content
            if (isAddingGif)
                ItemFrameView.addFrameWithUndo(handler, handler.getFrameInfo().size, end + 1, rangeListener, rangeGroupRef);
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
                    List newRanges = new ArrayList<>(handler.getFramesRange(0, handler.getFrameCount()));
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
                        FrameSelectRange range = getProject().getOrCreateFrame(newRange.getRangeId(), intendedStart, intendedEnd);
                        getProject().selectFrame(range);
                    }

                    @Override
                    public void undo() {
                        frameGroup.undo();
                        rangeGroupRef.undo();
                        bindFrameSource(getProject(), true);
                        refreshFrameCount();
                        FrameSelectRange range = getProject().getOrCreateFrame(record.getRangeId(),
                                start, end);
                        getProject().selectFrame(range);
                    }
                };
                // The action name is inverted from replaceMode: addMode logs "segment_replace"
                // because it removes the earlier frames.
                recordActionWithTag(state2, act, !replaceMode ? "segment_replace" : "segment_add", "frame");
                bindFrameSource(editorView.getCurrentItem(), true);
                refreshFrameCount();
                // Leaving edit mode after a successful insert clears the active selection and pops
                // the edit panel so the timeline shows the new frames.
                if (isEditing && presenter2 != null) {
                    activeSelection = null;
                    resetEditState();
                    panelManager.pop();
                    controller.setPickModeDefault(false);
                    selectFrameGroup(state2);
                }
            }
        }
    }

    public final void selectItem(CollectionElement fragment) {
        // Ignored while the fragment is detached, outside the editor, or when given no item.
        if (!isAdded() || !isPanelEditorOpen() || fragment == null) return;

        // Deselect the previous item
        CollectionElement currentFragment = getSelectedLayer();
        if (currentFragment != null && currentFragment != fragment) {
            currentFragment.setSelected(false);
        }

        if (fragment.getOwner() != null) {
            getProject().selectFrame(fragment.getOwner());
        }
        // Move the timeline focus into the item's range when it lies outside
        if (presenter2 != null && fragment.getOwner() != null) {
            int nChannel = presenter2.getFocusIndex();
            if (!fragment.getOwner().containsFrameIndex(nChannel)) {
                getProject().loadRange(0, getProject().getFrameCount());
                presenter2.selectFrameAt(fragment.getOwner().getStartFrame());
            }
        }
        fragment.show();

        fragment.setSelected(true);
        currentItem = fragment;
        // currentLayer is set only for text items and cleared for everything else, so text
        // callbacks act on text layers alone.
        currentLayer = fragment instanceof TextLayer ? (TextLayer) fragment : null;
        refreshEditor2();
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
                    MyGifMakerFragment.this.frameGroups.add(state.timeline);
                    if (MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this) != null) {
                        MyGifMakerFragment.getToolbarController(MyGifMakerFragment.this).openGroup(state.timeline);
                    }
                }
                collection.attachFrame(item, frameChunk);
                collection.selectFrame(frameChunk);
                item.layout();
                MyGifMakerFragment.this.selectItem(item);
            }

            @Override
            public void undo() {
                // Undo deactivates, detaches and destroys the item; redo then reattaches that same
                // destroyed item.
                item.setSelected(false);
                collection.removeHandle(item);
                item.release();
                if (finalAddSelection) {
                    MyGifMakerFragment.this.frameGroups.remove(state.timeline);
                }
                if (MyGifMakerFragment.this.isInEditMode()) {
                    MyGifMakerFragment.this.exitEditMode();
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
            workItemCache.setCurrentItem(collection);
        } catch (Exception e) {
            if (analytics != null) {
                analytics.finishOnce("failure", CreationAnalytics.describeFailure(e, "load_failed"));
            }
            e.printStackTrace();
        }
    }

    public void updateEraserBrush() {
        // The brush size passed on is penWidth times 2 times brushScale, as the size preview draws
        // it; for example 1.5, 2 and 10 give 30.
        eraserView.setBrushInfo(penColor, penAlpha, penWidth * 2.0F * brushScale, drawStatus);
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

        workItemCache.setCurrentItem(editSession);
        editSession.setPlaying(false);
        editorView.initWorkSpace(this);
        editorView.setCurrentItem(editSession);
        WorkItemCache.getInstance().putItem(editSession);
        // A session that decodes to zero frames is reported as a failure but is still installed,
        // and looping is turned off.
        if (analytics != null && editSession.getFrameCount() == 0)
            analytics.finishOnce("failure", "decode_failed");
        setLoopPlay(editSession.getFrameCount() > 0, 0);
        refreshUndoState();
        editSession.addListener(elementListener);
        editSession.setFrameListener(frameListener);
        editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
            @Override
            public void onChanged() {
                refreshUndoState();
            }
        });
        // The eraser view is taken from the project only after it is bound, because it belongs to
        // that collection.
        eraserView = ((BaseFramesCollection) getProject()).getEraserView();
        bindEraserColorListener();
    }

    public void applyTextStyle(TextLayer textItem, GradientState yangshi) {
        // The preset is cleared first so the explicit gradient effect is the one that takes
        // effect.
        textItem.setTextEffect(null);
        textItem.setTextEffect(yangshi);
    }

    @Override
    public void onItemRemoved(CollectionElement fragment) {
        // Inside the editor, removing the edited item ends edit mode; outside it, references to
        // the removed item are cleared or moved to the editor's current item.
        if (isPanelEditorOpen() && fragment != getProject()) {
            if (currentItem == fragment) {
                exitEditMode();
            }
            refreshEditor2();
        } else {
            if (currentLayer == fragment) currentLayer = null;
            else if (editorView.getCurrentItem() == fragment) handleBackPressed();
            else if (currentItem == fragment) currentItem = editorView.getCurrentItem();
        }
    }

    /**
     * Any dialog still open from an earlier export is dismissed first, so only one progress dialog
     * is ever shown.
     */
    public void startExport(FrameCollection collection) {
        // Touches on the editor are blocked while the export runs; cancelling the dialog turns
        // them back on.
        editorContainer.setClickable(false);
        if (progressDialog != null) {
            Log.d("EmojiActivity", "progressDialogFragment.show");
            progressDialog.dismiss();
            progressDialog = null;
        }
        (progressDialog = LoadingDialog.create(requireActivity())).show();
        progressDialog.setMax(100);
        progressDialog.setMessage((String) getResources().getText(R.string.makegif));
        // Only back or cancel can close the dialog, since that is the only path that unblocks the
        // editor.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                MyGifMakerFragment.this.getView().setClickable(true);
            }
        });
        exportGif(collection);
    }

    public void initGdx() {
        configureGdx(getActivity());
    }

    public void selectEditorItem(FrameSelectRange item) {
        FrameRangeSeekBarView view = frameRangeBar;
        if (view != null) {
            view.setShowThumb(true);
        }
        // Does nothing when the range is already the current frame, so re-selecting it keeps the
        // text layer selected.
        if (item != null && item != getCurrentFrame()) {
            editorView.getCurrentItem().selectFrame(item);
            if (currentLayer != null) {
                currentLayer = null;
            }
        }
    }

    /**
     * Asks for 8 bits per RGBA channel and 2x multisampling; the configuration is built here but
     * is not passed anywhere.
     */
    public void configureGdx(Activity activity) {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.a = 8;
        config.b = 8;
        config.g = 8;
        config.r = 8;
        config.numSamples = 2;
    }

    // Marks the normal or reverse play option to match the selected range.
    public void refreshPlayOptions() {
        FrameSelectRange range = editorView.getCurrentItem().getCurrentFrame();
        if (frameGroupPanel != null) {
            normalPlayOption.setSelected(!range.isReversing());
            reversePlayOption.setSelected(range.isReversing());
            refreshPlaySettings();
        }
    }

    public void installGenerateFrameHandler() {
        editorView.setGenerateFrameHandler(new MyGifMaker.GenerateFrameHandler() {});
    }

    /**
     * Keeps currentItem and currentLayer in step with the editor selection. It has two paths: one
     * while the editor is active and one for the normal tool panels.
     */
    @Override
    public void onEditItemChanged(CollectionElement item, boolean selected) {
        boolean editorActive = isPanelEditorOpen();
        TextLayer noLayer = null;
        if (editorActive) {
            CollectionElement previous = currentItem;
            if (selected && item != null) {
                // Only one element is selected at a time, so the previous one is cleared before
                // the new one takes over.
                if (previous != null && previous != item) {
                    previous.setSelected(false);
                }
                // Selecting a layer on another frame switches the project to that frame so the
                // layer can be seen.
                if (item != getProject() && item.getOwner() != null && item.getOwner() != getCurrentFrame()) {
                    getProject().selectFrame(item.getOwner());
                }
                currentItem = item;
                currentLayer = item instanceof TextLayer ? (TextLayer) item : noLayer;
            } else if (item == null || previous == item) {
                currentItem = getProject();
                currentLayer = null;
                if (item == null && previous != null && previous != getProject()) {
                    previous.setSelected(false);
                }
            }
            // The panel stack is popped and pick mode reset only when the selection really changes
            // or is cleared.
            if (item != previous || !selected) {
                panelManager.pop();
                controller.setPickModeDefault(false);
            }
            editorView.setMoveLockVisible(false);
            refreshEditor2();
            if (selected && item != null && item != getProject()) {
                MyGifMakerFragment self = this;
                // Posted so it runs after layout. It first checks that the fragment is still
                // added, the editor is still active, nothing else is pending and the same layer is
                // still selected, because the selection may change before the post runs.
                binding.getRoot().post(() -> {
                    if (self.isAdded() && self.isPanelEditorOpen() && !self.hasChanges3
                            && self.getSelectedLayer() == item) {
                        self.setGifAnimationState(item.getView(), false, 0);
                    }
                });
                return;
            }
        } else {
            CollectionElement previous = currentItem;
            if (previous != null && item != previous && selected) {
                previous.setSelected(false);
            }
            // A null item means nothing is selected; when muted, the frame range bar is turned off
            // and the current frame becomes the source again.
            if (item == null) {
                if (isMuted) {
                    setFrameRangeEnabled(false);
                    bindFrameSource(editorView.getCurrentItem(), false);
                    currentItem = editorView.getCurrentItem();
                }
                editorView.setMoveLockVisible(false);
                return;
            }
            if (selected) {
                if (item instanceof TextLayer) {
                    FrameRangeSeekBarView view = frameRangeBar;
                    if (view != null) {
                        view.setShowThumb(true);
                    }
                    currentLayer = (TextLayer) item;
                    MyEditTextLayout layout = textLayout;
                    if (layout != null) {
                        layout.refreshFromCurrentText();
                    }
                    updateSeekBars(currentLayer);
                    lastPath = "TextView";
                    List<FrameSelectRange> timestamps = getProject().findFramesByName(lastPath);
                    showItems(lastPath, timestamps);
                    // Index 0 of the tool menu is the text tool and index 1 is the sticker tool,
                    // matching lastPath.
                    downloadTask.setSelectedIndex(0);
                    // The panel takes room from the editor as from the Text menu.
                    fitContentIntoPanelRoom();
                    showTextEditor();
                    // Layers over the whole clip keep the current frame unless group mode is on; other
                    // layers bring their owner frame forward, or highlight it when it is already
                    // shown.
                    if (!item.getOwner().isWholeRange() || isLayerGroupMode()) {
                        if (item.getOwner() != getCurrentFrame()) {
                            getProject().selectFrame(item.getOwner());
                        } else {
                            highlightLayer(item.getOwner());
                        }
                    }
                } else if (item == editorView.getCurrentItem()) {
                    if (isLayerGroupMode()) {
                        setFrameRangeEnabled(false);
                    }
                    editorView.setMoveLockVisible(true);
                } else {
                    FrameRangeSeekBarView view = frameRangeBar;
                    if (view != null) {
                        view.setShowThumb(true);
                    }
                    if (getProject() != item) {
                        ((BaseFramesCollection) getProject()).setEraserVisible(false);
                        editorView.setEraserAction(false);
                        lastPath = "StickerView";
                        List<FrameSelectRange> timestamps = getProject().findFramesByName(lastPath);
                        showItems(lastPath, timestamps);
                        downloadTask.setSelectedIndex(1);
                        if (!FeatureCheck.isChinaRegion()) {
                            fitContentIntoPanelRoom();
                            showStickerPanel();
                        }
                        if (!item.getOwner().isWholeRange() || isLayerGroupMode()) {
                            if (item.getOwner() != getCurrentFrame()) {
                                getProject().selectFrame(item.getOwner());
                            } else {
                                highlightLayer(item.getOwner());
                            }
                        }
                    } else {
                        showItems(lastPath, ListUtils.emptyList());
                    }
                }
                // Any selection also moves the segment list to the item's owner frame.
                currentItem = item;
                SegmentAdapter adapter = editListener;
                if (adapter != null) {
                    adapter.selectSegment(item.getOwner());
                    return;
                }
            } else {
                // Deselecting a non-text item resets to the project; deselecting text only clears
                // currentLayer when it is that layer.
                if (!(item instanceof TextLayer)) {
                    currentItem = getProject();
                    editorView.setMoveLockVisible(false);
                    return;
                }
                if (item == currentLayer) {
                    currentLayer = null;
                }
            }
        }
    }

    public void initBannerAd(Dialog dialog) {
        FrameLayout bannerContainer = (FrameLayout) dialog.findViewById(R.id.bannerContainer);
        (bannerAd = new BannerAdHelper()).attachAdView(getActivity(), bannerContainer);
    }

    public void setLoopPlay(boolean isLoop, int pageCount) {
        // Does nothing when the state is unchanged, so the menu is not rebuilt every time.
        if (isPlaying == isLoop) {
            return;
        }
        isPlaying = isLoop;
        List<MenuItem2> items = buildToolItems(isLoop, pageCount);
        downloadTask.setItems(items);
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.Emoji_Editor_fragment_container;
    }

    /**
     * The eraser and playback are stopped before undo so the frames being restored are not drawn
     * or changed while they are swapped.
     */
    public final void resetEditor() {
        ((BaseFramesCollection) getProject()).setEraserVisible(false);
        setPlaybackRunning(false);
        FrameCollection oldFrames = editorView.undo();
        currentLayer = null;
        bindFrameSource(getProject(), false);
        // A history of size 1 means only the start state is left, so the editor container is shown
        // again.
        if (editorView.getHistorySize() == 1) {
            editorContainer.setVisibility(View.VISIBLE);
        }
        refreshUndoState();
        SegmentAdapter adapter = editListener;
        if (adapter != null) {
            adapter.setHost(getProject());
        }
        // The undo listener is set again after undo because the undo manager may belong to the
        // restored project.
        getUndoManager().setUndoManageChanged(this::refreshUndoState);
        updateToolbarState(false);
        // Called last so the frames replaced by undo are handed over only after the view is bound
        // to the restored project.
        finishPendingTransform(oldFrames);
    }

    public void initFrameRangeBar() {
        // The three range colours are partly transparent (alpha 120 of 255) red, green and blue.
        barColors[0] = Color.argb(120, 255, 0, 0);
        barColors[1] = Color.argb(120, 0, 255, 0);
        barColors[2] = Color.argb(120, 0, 0, 255);
        (saveButton = binding.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selects the frame on thumb 0 at the middle of the bar.
                MyGifMakerFragment.this.selectFrameAt(0, 50.0F);
            }
        });
        (frameRangeBar = binding.timeLineBar).setmFrameRangeListener(new FrameRangeSeekBarView.FrameRangeListener() {
            @Override
            public void onEmptyTap(double progress) {
                MyGifMakerFragment.this.selectFrameAt(1, (float) progress);
            }

            @Override
            public void onRangeTap(BaseContent item) {
                Integer firstSlot = 1;
                FrameSelectRange range = (FrameSelectRange) item.getTag();
                MyGifMakerFragment.this.getProject().selectFrame(range);
                // In exchange mode the clicked range fills the slot chosen by exchangeSlot; any
                // slot other than 1 or 2 falls back to slot 1.
                if (MyGifMakerFragment.this.lastPath.equals("Exchange")) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    int slot = fragment.exchangeSlot;
                    if (slot == 1) {
                        fragment.frameMap.put(firstSlot, range);
                        MyGifMakerFragment.this.refreshSegmentSelection();
                        return;
                    }
                    if (slot == 2) {
                        fragment.frameMap.put(2, range);
                        MyGifMakerFragment.this.refreshSegmentSelection();
                        return;
                    }
                    fragment.frameMap.put(firstSlot, range);
                    MyGifMakerFragment.this.refreshSegmentSelection();
                }
            }
        });
        frameRangeBar.addListener(new RangeListener() {
            public int startBefore;
            public int endBefore;
            public CollectionElement selectedItem;

            @Override
            public void onRangeUpdate(FrameRangeSeekBarView view, int thumb, double value) {}

            @Override
            public void onSeekStart(FrameRangeSeekBarView view, int thumb, double value) {
                AppLog.d("EmojiActivity", "onSeekStart");
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                selectedItem = fragment.currentItem;
                MyGifMakerFragment.getEditorView(fragment).showPreview();
                // The thumb positions are 1-based, so 1 is subtracted to get frame indices; these
                // are kept so onSeekEnd can tell whether the range really moved.
                startBefore = MyGifMakerFragment.this.rangeStart - 1;
                endBefore = MyGifMakerFragment.this.rangeEnd - 1;
                MyGifMakerFragment.this.setPlaybackRunning(false);
            }

            @Override
            public void onSeek(FrameRangeSeekBarView view, int thumb, double value) {
                // Errors while dragging are logged and swallowed so one bad frame does not end the
                // drag.
                try {
                    AppLog.d("EmojiActivity", "onSeek");
                    MyGifMakerFragment.this.updateFrameRange(thumb, (float) value);
                    int frameIndex;
                    if (thumb == 0) {
                        frameIndex = MyGifMakerFragment.this.rangeStart;
                    } else {
                        frameIndex = MyGifMakerFragment.this.rangeEnd;
                    }
                    // Turns the 1-based thumb position into a 0-based frame index, e.g. trim start
                    // 3 shows frame 2.
                    frameIndex--;
                    Frame frame = MyGifMakerFragment.this.getProject().getFrame(frameIndex);
                    if (frame != null) {
                        MyGifMakerFragment.this.setGifAnimationState(MyGifMakerFragment.getEditorView(MyGifMakerFragment.this), false, frameIndex);
                    }
                } catch (Exception e) {
                    AppLog.e("EmojiActivity", e);
                }
            }

            @Override
            public void onSeekEnd(FrameRangeSeekBarView view, int thumb, double value) {
                MyGifMakerFragment.this.getProject().getCurrentFrame()
                        .setFrameRange(MyGifMakerFragment.this.rangeStart - 1,
                        MyGifMakerFragment.this.rangeEnd - 1);
                MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).hideResult();
                // A seek that ends where it began adds no undo entry, so the history holds only
                // real range changes.
                if (endBefore == MyGifMakerFragment.this.rangeEnd - 1
                        && startBefore == MyGifMakerFragment.this.rangeStart - 1) {
                    return;
                }
                // Records the range from before the seek, so undo can restore it.
                MyGifMakerFragment.this.getUndoManager().add(new FrameRangeAction(startBefore, endBefore));
            }
        });
    }

    public void addScrollListener(OnRcvScrollListener.OnLoadMoreListener listener) {
        OnRcvScrollListener onScrollListener = new OnRcvScrollListener();
        onScrollListener.setOnLoadMoreListener(listener);
        stickerRecycler.addOnScrollListener(onScrollListener);
    }

    /**
     * Does nothing when the new set equals the current one, so no empty undo step is added. The
     * action keeps both sets, so undo restores the exact set from before.
     */
    public final void changeFrameGroup(final SelectionState group, List<Frame> frames) {
        final Set<Frame> current = group.getSelection();
        final Set<Frame> target = new HashSet<>(frames);
        if (current.equals(target)) {
            return;
        }
        UserAction action = new UserAction() {
            @Override
            public void perform() {
                applySelection(target);
            }

            @Override
            public void undo() {
                applySelection(current);
            }

            public final void applySelection(Set<Frame> selection) {
                group.setSelection(selection);
                onFrameGroupsChanged(MyGifMakerFragment.this);
            }
        };
        // The action is run before it is pushed, so the history only holds changes that have
        // already been applied.
        action.perform();
        pushAction(action);
        logModeEvent("frame_group_change");
    }

    // Fills the sticker category tabs, then refreshes them from the data layer.
    public final void loadCategories() {
        // This build gets only the local tab and never asks the data layer for categories.
        if (MySetting.isGplayBuild()) {
            categoryNames.clear();
            categoryNames.add("本地");
            return;
        }
        // On the first fill the cached categories are used at once; later calls only redraw, and
        // the async result below replaces the list when it differs.
        if (categoryNames.size() < 1) {
            categoryNames.add("本地");
            categoryNames.add("最近");
            List<String> cats = EmojiDataLayer.getInstance().getStickerCategories();
            if (cats != null) {
                categoryNames.addAll(cats);
            }
        } else {
            categoryAdapter.notifyDataSetChanged();
        }

        EmojiDataLayer.getInstance().getStickerCategoriesAsync(new EmojiDataLayer.ResultListener<List<String>>() {
            @Override
            public void onFinish(final List<String> dataObject, int requestId) {
                // Any answer, even null, resets the failure count; only onFailed raises it.
                failedCount = 0;

                if (dataObject != null) {
                    // The first entry is the local tab, so the lists match in length when the
                    // server list is one shorter than the names; this ignores the recent tab, so a
                    // list with both local and recent always counts as changed.
                    boolean changed = dataObject.size() != categoryNames.size() - 1;
                    if (!changed) {
                        for (String name : dataObject) {
                            if (categoryNames.indexOf(name) < 0) {
                                changed = true;
                                break;
                            }
                        }
                        // Starts at 1 to skip the local tab; the recent tab at index 1 is checked
                        // too, so it is only kept if the server list also names it.
                        for (int j = 1; j < categoryNames.size(); ++j) {
                            if (dataObject.indexOf(categoryNames.get(j)) < 0) {
                                changed = true;
                                break;
                            }
                        }
                    }
                    // Rebuilds the tabs with local and recent first, followed by the server
                    // categories, and notifies only when something differed, to avoid redrawing
                    // the tabs on every refresh.
                    if (changed) {
                        categoryNames.clear();
                        categoryNames.add("本地");
                        categoryNames.add("最近");
                        categoryNames.addAll(dataObject);
                        categoryAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailed(HttpManage.eTYNetworkStatus reason, Exception e, int requestId) {
                failedCount++;
            }

            @Override
            public void onProgress(String title, long progress, long max, int requestId) {
            }
        });
    }

    /**
     * Only updates when a segment adapter exists; the count shown is the number of ranges in the
     * current item.
     */
    public void refreshFrameCount() {
        if (editListener != null) {
            List<FrameSelectRange> ranges = editorView.getCurrentItem().getVisibleFrames();
            editListener.setHost(editorView.getCurrentItem());
            frameCountText.setText(Integer.toString(ranges.size()));
        }
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return getActivity();
    }

    // Shows the play speed (mode 0) or the play count (mode 1) on the seek bar.
    public void refreshPlaySettings() {
        int value = 0;
        settingChanged = false;
        int mode = playSettingMode;
        String label;
        if (mode != 0) {
            if (mode != 1) {
                label = "";
            } else {
                label = (String) getResources().getText(R.string.playcount);
                value = editorView.getCurrentItem().getLoopCount();
            }
        } else {
            label = (String) getResources().getText(R.string.playspeed);
            value = toZoomStep(editorView.getCurrentItem().getCurrentFrame().getSpeed());
        }
        playLabelText.setText(label);
        // The max is set before the progress so the value is clamped against the bar for the
        // current mode, not the previous one.
        if (playSettingMode == 0) {
            speedSeekBar.setMax(38);
        } else {
            speedSeekBar.setMax(10);
        }
        speedSeekBar.setProgress(value);
        if (playSettingMode == 0) {
            playValueText.setText(String.format("%sX", Float.valueOf(editorView.getCurrentItem().getCurrentFrame().getSpeed())));
            return;
        }
        // In play count mode a count of 0 is shown as endless looping instead of the number.
        if (value == 0) {
            playValueText.setText(getResources().getText(R.string.loopplay));
            return;
        }
        playValueText.setText(String.format("%d", Integer.valueOf(value)));
    }

    public void bindViews(View root)
    {
        FrameLayout mFrameLayout = root.findViewById(R.id.first_rang);
        FrameLayout mFrameLayout2 = root.findViewById(R.id.second_rang);
        previewImage = root.findViewById(R.id.exchange_bt);
        exchangeRemindText = root.findViewById(R.id.exchange_remind_text);
        previewImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                FrameSelectRange firstRange = frameMap.get(1);
                FrameSelectRange secondRange = frameMap.get(2);
                // Both slots must hold a range before a swap is attempted. Otherwise the tap does
                // nothing.
                if (secondRange == null || firstRange == null) {
                    return;
                }
                LayerMoveAction pushAction = new LayerMoveAction(getProject());
                int response = getEditorView(MyGifMakerFragment.this).getCurrentItem().swapFrames(firstRange, secondRange, pushAction, new ActionHandler()
                {
                    @Override
                    public void handle(Object first, Object second) {
                        // The callback hands back the two ranges in swapped order. Writing them
                        // into the opposite keys keeps slot 1 and slot 2 pointing at the ranges
                        // now in those positions.
                        frameMap.put(1, (FrameSelectRange) second);
                        frameMap.put(2, (FrameSelectRange) first);
                        // Flip the active slot so the selection follows the range the user had
                        // picked to its new position.
                        if (exchangeSlot == 1) {
                            exchangeSlot = 2;
                        } else {
                            exchangeSlot = 1;
                        }
                        refreshSegmentSelection();
                        List<FrameSelectRange> frameLists = getProject().findFramesByName("Exchange");
                        // Reselect only when the project still has Exchange ranges, so selectRange
                        // is never called with an empty list behind it.
                        if (frameLists != null && frameLists.size() > 0) {
                            getProject().selectFrame(frameMap.get(exchangeSlot));
                        }
                        showItems("Exchange", frameLists);
                        // The move action is pushed only after the swap callback has finished, so
                        // the history entry records the completed exchange.
                        pushAction(pushAction);
                    }
                });
                // A negative result means the swap was refused. -1 and -2 each map to their own
                // message, and any other value is treated as success.
                if (response == -1) {
                    Toast.makeText(getActivity(), R.string.containselect, Toast.LENGTH_SHORT).show();
                } else if (response == -2) {
                    Toast.makeText(getActivity(), R.string.selectrangeintercet, Toast.LENGTH_SHORT).show();
                }

            }
        });

        firstSegmentView = new SegmentItemView(getContext());
        firstSegmentView.getmImageView().setImageResource(R.drawable.segment_add);
        firstSegmentView.getDeleteImg().setVisibility(View.INVISIBLE);
        mFrameLayout.addView(firstSegmentView);
        secondSegmentView = new SegmentItemView(getActivity());
        secondSegmentView.getmImageView().setImageResource(R.drawable.segment_add);
        secondSegmentView.getDeleteImg().setVisibility(View.INVISIBLE);
        mFrameLayout2.addView(secondSegmentView);

        firstSegmentView.getmImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (accessGetFrameRangeBar(MyGifMakerFragment.this) != null) {
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setShowThumb(true);
                }
                exchangeSlot = 1;
                FrameSelectRange range = frameMap.get(1);
                if (range == null) {
                    // With the bottom panel hidden there is no frame list to pick from, so the
                    // selection falls back to frame 0.
                    if (getBottomPanel(MyGifMakerFragment.this).getVisibility() != View.VISIBLE) {
                        selectFrameAt(0, 50.0f);
                        return;
                    }
                    if (adapter != null && getFrameList(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                        adapter.defaultColor = 0;
                        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // The index picked below is nextInt(max(last, 1)) modulo the visible
                        // count, plus first, so it always lands inside [first, last]. For example,
                        // with first = 3 and last = 7, nextInt(7) gives 0..6, "% 5" gives 0..4,
                        // and adding 3 gives 3..7. Taking max with 1 keeps nextInt from throwing
                        // when last is 0.
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // pick a random visible frame, avoiding the one already chosen for the other slot
                        int randomListItemIndex = new Random().nextInt(Math.max(lastCompletelyVisibleItemPosition, 1)) % ((lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) + 1) + firstCompletelyVisibleItemPosition;
                        // If the pick hits the start frame of the range already held by slot 2,
                        // step one frame right. If that leaves the visible window, step one frame
                        // left instead. If only one frame is visible, both steps fall outside the
                        // window and the pick stays on that start frame.
                        FrameSelectRange otherRange = frameMap.get(2);
                        if (otherRange != null) {
                            int start = otherRange.getStartFrame();
                            if (start <= lastCompletelyVisibleItemPosition && start >= firstCompletelyVisibleItemPosition && randomListItemIndex == start) {
                                randomListItemIndex = start + 1;
                                if (randomListItemIndex > lastCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start - 1;
                                }
                                if (randomListItemIndex < firstCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start;
                                }
                            }
                        }
                        getEditorView(MyGifMakerFragment.this).getCurrentItem().addSingleFrame(randomListItemIndex);
                        // lastPath must be non-null here. New ranges are stored in a slot only
                        // while the "Exchange" list is the one shown.
                        if (!lastPath.equals("Exchange")) {
                            return;
                        }
                        if (exchangeSlot == 1) {
                            frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        } else if (exchangeSlot == 2) {
                            frameMap.put(2, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        }
                        frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                        refreshSegmentSelection();
                        return;
                    }
                    return;
                }
                // The slot already has a range: select it, mark this slot as the highlighted one,
                // clear the other slot's mask, and scroll the list to where the range starts.
                getProject().selectFrame(range);
                firstSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                firstSegmentView.getSelectedMask().setSelected(true);

                secondSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                if (getBottomPanel(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                    int startFrame = range.getStartFrame();
                    getFrameList(MyGifMakerFragment.this).scrollToPosition(startFrame);
                }

            }
        });

        secondSegmentView.getmImageView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (accessGetFrameRangeBar(MyGifMakerFragment.this) != null) {
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setShowThumb(true);
                }
                exchangeSlot = 2;
                // Mirror of the slot 1 handler with the slots swapped. Changes to one handler
                // should be made to both.
                FrameSelectRange range = frameMap.get(2);
                if (range == null) {
                    if (getBottomPanel(MyGifMakerFragment.this).getVisibility() != View.VISIBLE) {
                        selectFrameAt(0, 50.0f);
                        return;
                    }
                    if (adapter != null && getFrameList(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                        adapter.defaultColor = 0;
                        int firstCompletelyVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int lastCompletelyVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // pick a random visible frame, avoiding the one already chosen for the other slot
                        int randomListItemIndex = new Random().nextInt(Math.max(lastCompletelyVisibleItemPosition, 1)) % ((lastCompletelyVisibleItemPosition - firstCompletelyVisibleItemPosition) + 1) + firstCompletelyVisibleItemPosition;
                        // Avoid the start frame of slot 1's range, using the same
                        // step-right-then-left rule as slot 1.
                        FrameSelectRange otherRange = frameMap.get(1);
                        if (otherRange != null) {
                            int start = otherRange.getStartFrame();
                            if (start <= lastCompletelyVisibleItemPosition && start >= firstCompletelyVisibleItemPosition && randomListItemIndex == start) {
                                randomListItemIndex = start + 1;
                                if (randomListItemIndex > lastCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start - 1;
                                }
                                if (randomListItemIndex < firstCompletelyVisibleItemPosition) {
                                    randomListItemIndex = start;
                                }
                            }
                        }
                        getEditorView(MyGifMakerFragment.this).getCurrentItem().addSingleFrame(randomListItemIndex);
                        if (!lastPath.equals("Exchange")) {
                            return;
                        }
                        if (exchangeSlot == 1) {
                            frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        } else if (exchangeSlot == 2) {
                            frameMap.put(2, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                            refreshSegmentSelection();
                            return;
                        }
                        frameMap.put(1, getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                        refreshSegmentSelection();
                        return;
                    }
                    return;
                }
                getProject().selectFrame(range);
                secondSegmentView.getSelectedMask().setVisibility(View.VISIBLE);
                secondSegmentView.getSelectedMask().setSelected(true);
                firstSegmentView.getSelectedMask().setVisibility(View.INVISIBLE);
                if (getBottomPanel(MyGifMakerFragment.this).getVisibility() == View.VISIBLE) {
                    int startFrame = range.getStartFrame();
                    getFrameList(MyGifMakerFragment.this).scrollToPosition(startFrame);
                }

            }
        });
        firstSegmentView.getDeleteImg().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The slot is removed before its range is reset. This handler expects slot 1 to
                // hold a range, because remove returns null for an empty key.
                FrameSelectRange range = frameMap.remove(1);
                FrameSelectRange range2 = frameMap.get(2);
                range.resetOperation();
                refreshSegmentSelection();
                // When the other slot still has a range, the Exchange list is rebuilt with just
                // that range and it is highlighted.
                if (range2 != null) {
                    List<FrameSelectRange> frameLists = new ArrayList<>();
                    frameLists.add(range2);
                    showItems("Exchange", frameLists);
                    highlightLayer(range2);
                }

            }
        });
        secondSegmentView.getDeleteImg().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same as slot 1's delete: expects slot 2 to be filled, and shows and highlights
                // the remaining slot 1 range if there is one.
                FrameSelectRange range = frameMap.remove(2);

                FrameSelectRange range2 = frameMap.get(1);
                range.resetOperation();
                refreshSegmentSelection();
                if (range2 != null) {
                    List<FrameSelectRange> frameLists = new ArrayList<>();
                    frameLists.add(range2);
                    showItems("Exchange", frameLists);
                    highlightLayer(range2);
                }

            }
        });
    }

    public final void toggleEditMode(boolean exit)
    {
        // Leaving edit mode is refused while the editor history holds more than one entry. The
        // user is asked to finish the layer first, and no state is changed.
        if (exit && editorView.getHistorySize() > 1) {
            Toast.makeText(getContext(), R.string.simple_finish_layer, Toast.LENGTH_SHORT).show();
            return;
        }
        // Old layout listeners are detached before the panel is popped, so they never fire against
        // the panel being left.
        resetEditState();
        removeLayoutListeners();
        panelManager.pop();
        // Once the panel stack is empty, the menu selection is cleared so no item stays
        // highlighted.
        if (panelManager.size() == 0 && downloadTask != null) {
            downloadTask.setSelectedIndex(-1);
        }
        if (exit) {
            // On exit, playback is paused before eraser visibility and the eraser action are
            // switched off.
            setGifAnimationState(editorView, false, -1);
            ((BaseFramesCollection) getProject()).setEraserVisible(false);
            editorView.setEraserAction(false);
            loopToggle.setChecked(false);
            isMuted = true;
            setFrameRangeEnabled(false);
        }
        controller.setEditorOpen(exit);
        // On entry, the same listener is attached to both the editor view and its frame layout.
        // Fitting is posted so it runs after the next layout pass.
        if (!exit && editorView.frameLayout != null) {
            editorView.setFramePreviewLayout(true);
            editorView.addOnLayoutChangeListener(layoutChangeListener);
            editorView.frameLayout.addOnLayoutChangeListener(layoutChangeListener);
            editorView.post(() -> fitEditorView());
        }
        presenter.setVisibility(exit ? View.GONE : View.VISIBLE);
        binding.topLayout.setVisibility(View.GONE);
        updateEditorButtons();
        if (!exit) {
            updateToolbarState(true);
        }
        if (exit) {
            controller.setPickModeDefault(false);
        }
        // The refresh task is always removed first and re-posted only on exit. Repeated toggles
        // therefore never queue it twice.
        binding.getRoot().removeCallbacks(refreshTask);
        if (exit) {
            binding.getRoot().post(refreshTask);
        }
        // Clearing canvasSize forces the size to be worked out again on the next layout.
        canvasSize = null;
        ((TextView) backContainer.getChildAt(0)).setText(R.string.simple_return);
        // The back control is rebound each time to exit edit mode, which re-runs the history check
        // above.
        backContainer.setOnClickListener(view -> toggleEditMode(true));
        refreshEditor2();
    }

    public void setupTextureListener()
    {
        textLayout.setOnClickTextureItem(new TextStripesAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(FontStripesItem item)
            {
                applyStripeTexture(item);
            }
        });
    }

    public void updateSeekBars(TextLayer elementView)
    {
        // Rotation is stored as -180..180 and shifted by 180 before dividing by maxRotation. With
        // maxRotation 360, a rotation of 90 gives 270 / 360 = 0.75, and the label shows 0.75 * 360
        // - 180 = 90.
        TextureAnimation state = elementView.getTextAnimation();
        if (state != null && sizeSeekBar != null && opacitySeekBar != null) {

            float rotationFrac = (state.getRotation() + 180.0F) / maxRotation;
            // Scale is turned into a percentage and divided by brushHeight. With brushHeight 200
            // and scale 1.0, the fraction is 0.5 and the label shows 100%.
            float scaleFrac = state.getScale() * 100.0F / brushHeight;
            sizeSeekBar.setProgress(rotationFrac, false);
            opacitySeekBar.setProgress(scaleFrac, false);
            //显示真实度数
            int realAngle = (int) (rotationFrac * maxRotation) - 180;
            alphaLabel.setText(realAngle + getText(R.string.degree).toString());

            int realScale = (int) (scaleFrac * brushHeight);
            //最小显示10%
            if (realScale < 10) {
                realScale = 10;
            }
            bottomLabel.setText(realScale + "%");
        } else if (sizeSeekBar != null && opacitySeekBar != null) {
            {
                sizeSeekBar.setProgress(0.5f, false);
                opacitySeekBar.setProgress(0.5f, false);
                //显示真实度数
                int realAngle2 = (int) (0.5f * maxRotation) - 180;
                alphaLabel.setText(realAngle2 + getText(R.string.degree).toString());
                //最小显示10%
                int realScale2 = (int) (0.5f * brushHeight);
                if (realScale2 < 10) {
                    realScale2 = 10;
                }
                bottomLabel.setText(realScale2 + "%");
            }
        }
    }

    public void checkAndApply(FrameCollection frameCollection)
    {
        // The save-options dialog appears only for collections of fewer than two frames when the
        // feature is enabled. In every other case progress starts right away.
        if (frameCollection.getFrameCount() < 2) {
            if (FeatureCheck.isChinaRegion()) {


                DialogHelper.showSaveOptionsDialog(getActivity(),
                        new DialogHelper.ConfirmCallback()
                        {
                            @Override
                            public void onConfirm()
                            {
                                MySetting.getInstance().setFlagExtra(false);
                                exportGif(frameCollection);
                            }

                            @Override
                            public void onCancel()
                            {
                                MySetting.getInstance().setFlagExtra(true);
                                exportGif(frameCollection);
                            }
                        });

            }
            else {
                exportGif(frameCollection);
            }
        } else {
            exportGif(frameCollection);
        }
    }

    /**
     * Walks the view tree recursively and applies the play state to every FrameView or GIF
     * drawable it finds. A negative frames value means no specific frame is requested.
     */
    public final void setGifAnimationState(View root, boolean aut0_play, int frames) {
        if (root instanceof ImageView) {
            Drawable drawable = ((ImageView) root).getDrawable();
            if (drawable instanceof FrameView) {
                FrameView frameView = (FrameView) drawable;
                // Frames are held only when a controller exists and playback is not requested.
                frameView.setPaused(controller != null && !aut0_play);
                // When playing, a non-negative frames value sets the starting frame before start.
                // When not playing, a negative value simply stops the animation.
                if (frames < 0 || aut0_play) {
                    if (frames >= 0) {
                        frameView.setCurrentFrame(frames);
                    }
                    if (aut0_play) {
                        frameView.start();
                    } else {
                        frameView.stop();
                    }
                } else {
                    // Not playing with a frame given: show that single frame.
                    frameView.seekToFrame(frames);
                }
            } else if (drawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable) {
                pl.droidsonroids.gif.FrameDecoderDrawable gifDrawable = (pl.droidsonroids.gif.FrameDecoderDrawable) drawable;
                gifDrawable.setPaused(controller != null && !aut0_play);
                if (aut0_play) {
                    gifDrawable.start();
                } else if (frames >= 0) {
                    gifDrawable.seekToFrame(frames);
                } else {
                    gifDrawable.stop();
                }
            }
        }
        // An ImageView is not a ViewGroup, so only container views recurse into their children.
        if (root instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) root;
            for (int i = 0; i < parent.getChildCount(); i++) {
                setGifAnimationState(parent.getChildAt(i), aut0_play, frames);
            }
        }
    }

    public void setupViews(final Runnable onReady) {
        bottomPanel = binding.emojiFragmentContainer;
        bottomPanel.setClickable(false);
        colorPanel = binding.activityContent;
        cancelButton = binding.undo;
        actionButton = binding.redo;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoAction();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyUndoManager manager = getUndoManager();
                if (manager != null) {
                    manager.redo();
                    refreshUndoState();
                }
            }
        });
        loopToggle = binding.selectMode;
        loopToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTimelineMode();
                // Undo steps for the loop toggle are recorded only while no frame seeker is
                // present.
                if(MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this)==null)
                {
                    // isSaving keeps the replayed toggle from being recorded as a new undo step
                    if(!isSaving)
                    {
                        // Both perform and undo flip the toggle, since toggling twice returns to
                        // the prior state; redo and undo therefore look identical.
                        pushAction(new UserAction() {
                            @Override
                            public void perform() {
                                // The flag is raised around the programmatic setChecked so the
                                // listener it fires does not push another undo entry.
                                isSaving = true;
                                loopToggle.setChecked(!loopToggle.isChecked());
                                updateTimelineMode();
                                isSaving = false;
                            }

                            @Override
                            public void undo() {
                                isSaving = true;
                                loopToggle.setChecked(!loopToggle.isChecked());
                                updateTimelineMode();
                                isSaving = false;
                            }
                        });
                    }
                }
            }
        });
        backButton = binding.btnCancel;
        backButton.bringToFront();
        editorContainer = binding.btnOk;
        editorContainer.bringToFront();
        backContainer = binding.previewAction;
        backContainer.setSelected(true);
        toolPanel = binding.previewBar;
        bottomBar = binding.frameMode;
        bottomBar2 = binding.segmentMode;
        initFrameRangeBar();

        frameLineView = binding.frameLineView;
        // The frame line is inset by the first thumb's width on both sides so its ends line up
        // with the thumb centers' travel; this needs frameRangeBar, which initControls is expected
        // to set up before this line.
        int offset = frameRangeBar.getThumbs().get(0).bitmap.getWidth();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) frameLineView.getLayoutParams();
        lp.setMargins(offset, 0, offset, 0);
        frameLineView.setLayoutParams(lp);

        titleText = binding.frameName;
        frameCountHint = binding.framePosition;

        titleText.setVisibility(View.GONE);
        frameCountHint.setVisibility(View.GONE);

        infoText = binding.frameCount;
        frameRecycler = binding.bgFrameListView;
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        frameRecycler.setLayoutManager(layoutManager);
        frameRecycler.setItemAnimator(null);
        frameRecycler.setHasFixedSize(true);
        previewImage2 = binding.transparentLayer;

        editorView = binding.createImage;
        initAdvancedEditBar();
        // onReady is posted to the editor view so it runs after the view has been attached and
        // laid out.
        editorView.post(new Runnable() {
            @Override
            public void run() {
                onReady.run();
            }
        });

        editorView.defaultLayer = touchHandler;
        installGenerateFrameHandler();
        actionContainer = binding.assistView;
        panelManager = new ViewStack(binding.editBottomView);
        panelManager.getListeners().put(new ViewStack.ViewStackListener() {
            @Override
            public void onViewShow(ViewStack.ViewPage page) {
            }

            @Override
            public void onViewPop(ViewStack.ViewPage page) {
            }

            @Override
            public void onStackEmpty() {
                // The stack's listeners are called on a worker thread (ListenerCenter); the panels
                // below are views, so the work is done on the main thread.
                if (!ThreadUtils.isMainThread()) {
                    ThreadUtils.runOnUiThread(this::onStackEmpty);
                    return;
                }
                if(MyGifMakerFragment.this.isPanelEditorOpen())
                {
                    // The stack size is checked again because onStackEmpty may arrive after a new
                    // page was pushed.
                    if(panelManager.size() == 0)
                    {
                        // The wipe decision must be taken before closeEditPanels and
                        // setPickModeDefault(false), since those clear the pick mode and state it
                        // reads.
                        boolean needWipeState = MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this).isPickingFrame()
                                || MyGifMakerFragment.accessGetUndoSnapshot(MyGifMakerFragment.this) != null;
                        MyGifMakerFragment.closeEditPanels(MyGifMakerFragment.this);
                        MyGifMakerFragment.getFrameSeeker(MyGifMakerFragment.this).setPickModeDefault(false);
                        if (needWipeState){
                            MyGifMakerFragment.this.resetEditState();
                        }
                    }
                }
            }

            @Override
            public void onViewHide(ViewStack.ViewPage page) {
            }
        });

        RecyclerView recycler = binding.bottomSelect;
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(mLayoutManager);
        recycler.setHasFixedSize(false);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The menu column width is the screen width divided by the tool count capped at 5, so at
        // most five items fit across; with 3 tools on a 1080 px screen each gets 360 px, with 8
        // tools each gets 216 px and the rest scroll. An empty tool list would divide by zero.
        downloadTask = new EditorMenuAdapter(getContext(), dm.widthPixels / (buildToolItems(false, 0).size() < 5 ? buildToolItems(false, 0).size() : 5));
        recycler.setAdapter(downloadTask);

        setLoopPlay(false, 0);
        downloadTask.setOnMenuClickListener(new EditorMenuAdapter.OnMenuClickListener() {
            @Override
            public void onMenuClick(EditorMenuButton v, boolean isBlck) {
                // Any open tool panel is closed before another tool is chosen, so only one panel
                // page is shown at a time.
                if (panelManager.size() > 0) {
                    panelManager.pop();
                }
                fitContentIntoPanelRoom();
                if(isBlck == false){
                    if(v.index == R.drawable.text_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "text_panel");
                        }
                        // In layer group mode the frame range is re-enabled; otherwise the edited
                        // item is moved to the start frame of the current range.
                        if (isMuted) {
                            setFrameRangeEnabled(true);
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().selectFrames(currentFrame, 1);
                        }
                        resetEraserSucker();
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        List<FrameSelectRange> ranges = getProject().findFramesByName("TextView");
                        showItems("TextView", ranges);
                        AnalyticsTracker2.INSTANCE.trackPageAction("文字","制作");
                        actionContainer.setVisibility(View.VISIBLE);
                        showTextEditor();
                        bindEraserColorListener();
                    }else if(v.index == R.drawable.sticker_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "add_sticker");
                        }
                        if (isMuted) {
                            // Re-enabling the range is skipped when the sticker tool was already
                            // the last path, so reopening it keeps the range as it is.
                            if (!lastPath.equals("StickerView")) {
                                setFrameRangeEnabled(true);
                            }
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().selectFrames(currentFrame, 1);
                        }
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        List<FrameSelectRange> ranges = getProject().findFramesByName("StickerView");
                        showItems("StickerView", ranges);
                        AnalyticsTracker2.INSTANCE.trackPageAction("贴纸","制作");

                        if (FeatureCheck.isChinaRegion())
                        {
                            showStickerPanel();
                        }
                        else
                        {
                            resetPreview();
                            actionContainer.setVisibility(View.VISIBLE);
                        }
                    }else if(v.index == R.drawable.eraser_bt_normal){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "eraser");
                        }
                        AnalyticsTracker2.INSTANCE.trackPageAction("橡皮擦","制作");
                        if (isMuted) {
                            if (!lastPath.equals("Erase")) {
                                setFrameRangeEnabled(true);
                            }
                        }
                        if (!isMuted) {
                            int currentFrame = getCurrentFrame().getStartFrame();
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().selectFrames(currentFrame, 1);
                        }
                        // Item lookup, eraser visibility and first-item selection happen only when
                        // switching into the eraser, so tapping it again while already erasing
                        // keeps the current selection.
                        if (!lastPath.equals("Erase")) {
                            List<FrameSelectRange> ranges = getProject().findFramesByName("Erase");
                            showItems("Erase", ranges);
                            ((BaseFramesCollection)getProject()).setEraserVisible(true);
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(true);
                            onEditItemChanged(null, true);
                            if (ranges.size() > 0) {
                                getProject().selectFrame(ranges.get(0));
                            }
                            showEraserPanel();
                        }
                        // onEraseStarted runs a second time when the eraser was not already the
                        // last path; callers relying on it running once per click must account for
                        // this.
                        showEraserPanel();
                    }else if(v.index == R.drawable.segment_edit_bt){
                        if(v.isAttachedToWindow()){
                            MyGifMakerFragment.trackMenuClick(MyGifMakerFragment.this, "segment_edit");
                        }
                        resetEraserSucker();
                        ((BaseFramesCollection)getProject()).setEraserVisible(false);
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).setEraserAction(false);
                        if (currentText == null) {
                            // Erase is never carried over as the segment target; the segment
                            // editor starts from an empty name and the frame range is re-enabled
                            // instead.
                            if (lastPath.equals("Erase")) {
                                currentText = "";
                                setFrameRangeEnabled(true);
                            } else {
                                currentText = lastPath;
                            }
                        } else if (currentText != lastPath) {
                            setFrameRangeEnabled(true);
                        }
                        List<FrameSelectRange> ranges = getProject().findFramesByName(currentText);
                        showItems(currentText, ranges);
                        showPlayPanel();
                        refreshFrameCount();
                        actionContainer.setVisibility(View.VISIBLE);
                        AnalyticsTracker2.INSTANCE.trackPageAction("片段编辑","制作");
                        showPlayPanel();
                    }else if(v.index == R.drawable.outset_image){
                        openOutputSettings();
                    }
                }
            }
        });

        for (View button : getToolbarViews()) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButtonClick(v);
                }
            });
        }
        actionContainer.removeAllViews();
        frameAdapter = adapter = new ThumbnailAdapter(getContext(), (LinearLayoutManager) frameRecycler.getLayoutManager(), true);
        frameRecycler.setAdapter(adapter);
        eraserSizeView = binding.eraserSizeView;
    }

    /** Once no edit panel is left open: the frame label is hidden and no menu item stays highlighted. */
    public static void closeEditPanels(MyGifMakerFragment fragment) {
        fragment.controller.setFrameLabel(null);
        if (fragment.downloadTask != null) {
            fragment.downloadTask.setSelectedIndex(-1);
        }
    }

    public void resetEraserSucker() {
        if(eraserView != null) {
            eraserView.setSucker(false);
            // The content view is shown again if the eraser's sucker mode had hidden it.
            if(((BaseFramesCollection) getProject()).getContentView().getVisibility() == View.GONE) {
                ((BaseFramesCollection) getProject()).getContentView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Segment, brush and color selection are cleared together so none of them outlives the others.
     */
    public final void resetSegmentState() {
        currentSegment = null;
        brushState = null;
        colorIndex = null;
    }

    public final void initAdvancedEditBar() {
        presenter = new AdvancedEditBar(requireContext(), new AdvancedEditBar.AdvancedEditListener() {
            @Override
            public void onDialogShown(androidx.appcompat.app.AlertDialog dialog) {
                MyGifMakerFragment.accessSetDialog(MyGifMakerFragment.this, dialog);
                MyGifMakerFragment.this.attachDialogDismissListener();
            }

            @Override
            public void onAction(String action) {
                MyGifMakerFragment.this.handleAction(action);
            }

            @Override
            public void onRangeSelected(int startIndex, int endIndex, boolean isVisibleRange) {
                MyGifMakerFragment.this.selectFrames(startIndex, endIndex, isVisibleRange);
            }
        });

        presenter.setVisibility(View.GONE);
        binding.activityContent.addView(presenter, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        binding.bottomSelectLy.addView(presenter.getStickerScroll(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The preview bar is placed below the advanced edit bar, which therefore must already be
        // added to the same RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.previewBar.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, presenter.getId());
        binding.previewBar.setLayoutParams(params);

        binding.frameText.setVisibility(View.GONE);
        binding.addNewRange.setVisibility(View.GONE);
    }

    public  void bindEraserColorListener(){
        if(eraserView != null){
            eraserView.setOnColorChangedListenner(colorListener);
        }
    }

    @Override
    public void clearBitmap() {
        // Only an existing scratch bitmap is cleared; its pixels become fully transparent and the
        // stored snapshot is reset to null.
        Bitmap bitmap = ensureScratchBitmap();
        if(bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
            updateBitmapSnapshot(null);
        }
    }

    public void rebuildExchangeMap() {
        // The map is rebuilt from scratch each time; with layer group mode off or no exchange
        // items it stays empty and exchangeSlot stays -1.
        frameMap.clear();
        exchangeSlot = -1;
        if (isMuted) {
            List<FrameSelectRange> ranges = getProject().findFramesByName("Exchange");
            if (ranges.size() > 0) {
                // exchange items are keyed from 1
                for (int i = 0; i < ranges.size(); i++) {
                    frameMap.put(i + 1, ranges.get(i));
                    // exchangeSlot becomes 1 whenever at least one exchange item exists, pointing
                    // at the first entry.
                    exchangeSlot = 1;
                }
            }
        }
        refreshSegmentSelection();
    }

    /** Whether the editor is in its edit mode (the inEditMode flag). */
    public boolean isInEditMode() {
        return inEditMode;
    }

    public boolean isLayerGroupMode() {
        return isMuted;
    }

    /**
     * The undo and redo buttons reflect the current layer's manager, so this must run after any
     * undo, redo or layer switch.
     */
    public void refreshUndoState() {
        hideTools();
        MyUndoManager manager = editorView.getCurrentUndoManager();
        cancelButton.setEnabled(manager.canUndo());
        actionButton.setEnabled(manager.canRedo());
        updateLoopLabel();
        if (presenter2 != null) {
            presenter2.reloadFrames(presenter2.getFocusIndex());
            // Animation state is refreshed only while hasChanges3 is false.
            if (!hasChanges3) {
                setGifAnimationState(editorView, false,presenter2.getFocusIndex());
            }
        }
        refreshEditor2();
    }

    /** Takes the transient tool overlay (the brush size indicator) off the editor at once. */
    public void hideTools() {
        if (eraserSizeView != null) {
            eraserSizeView.setVisibility(View.GONE);
        }
    }

    @Override
    public FrameLayout getEditContainer() {
        return editorView.frameLayout;
    }

    /**
     * Calling this with no frame panel does nothing. The order matters: edit state and layout
     * listeners are cleared and the overlay detached before the panel is released, and the field
     * is nulled last so later calls return early.
     */
    public final void releaseFramePanel(){
        if(presenter2 == null) return;
        resetEditState();
        removeLayoutListeners();
        controller.setOverlayView(null);
        presenter2.release();

        presenter2 = framePanel = null;
        refreshEditor2();
    }

    public final boolean isPanelEditorOpen(){
        if(controller == null) return false;
        return controller.isEditorOpen();
    }

    public Dialog createPreviewDialog(FragmentActivity activity) {
        final Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.maker_preview_dialog);
        dialog.findViewById(R.id.dialog_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGifAnimationState(editorView, isPlaying, -1);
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
            col = (FrameCollection) editorView.getCurrentItem().copy();
            gifInfo = pl.droidsonroids.gif.FrameDecoderDrawable.openScope();
            FrameCollectionDrawable drawable = new FrameCollectionDrawable(col.getFrameIndex(), null);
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
            gifView.setBackground(getBackgroundInfo().createDrawable(gifSize.width, gifSize.height));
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
                pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(gifInfo1);
                if (gifView1 != null) {
                    gifView1.destroy();
                }
                gifView.setImageDrawable(null);

                setGifAnimationState(editorView, isPlaying, -1);

                EventBus.logEvent("CompleteMaker", null);
                dialog.dismiss();
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(gifInfo1);
                // With no edits, the project is applied directly; if decoding failed there is no
                // copy, so the session's own collection is used.
                if (noEdits) {
                    if (gifView1 != null) {
                        gifView1.destroy();
                    }
                    gifView.setImageDrawable(null);
                    if (finalCol == null) {
                        FrameCollection frames = editSession.getDelegate();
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
                        MyGifMakerFragment.this.getView().setVisibility(View.VISIBLE);
                    }
                    refreshUndoState();
                    if (editListener != null) {
                        editListener.setHost(getEditorView(MyGifMakerFragment.this).getCurrentItem());
                    }
                    // A fresh listener is attached because the current undo manager can change
                    // after redo.
                    getEditorView(MyGifMakerFragment.this).getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                        @Override
                        public void onChanged() {
                            refreshUndoState();
                        }
                    });
                    resetSegmentState();
                }
                setGifAnimationState(editorView, isPlaying, -1);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                if (gifView1 != null) {
                    gifView1.destroy();
                }
                gifView.setImageDrawable(null);
                pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(gifInfo1);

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
        pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(pendingPayload);
        if (requestCode == 1) {
            // The selection and sticker handles are taken and cleared before the crop starts, so a
            // later result cannot reuse them.
            final FrameSelection originFrames = this.cropSelection;
            final FrameSelection originSticker = this.extraHandle;
            this.cropSelection = null;
            this.extraHandle = null;
            if (resultCode != Activity.RESULT_CANCELED) {
                Log.d("makerdebug", "camera");
                startCropFromUri(Uri.fromFile(new File(cameraFilePath)), new CropImage.CropResultListener() {
                    @Override
                    public void onCropResult(CropImage.ActivityResult result) {
                        // The cropped photo is applied only if no sticker was pending or that
                        // sticker is still the current temporary snapshot; otherwise the result is
                        // dropped.
                        if (originSticker == null || originSticker == accessGetActiveSelection(MyGifMakerFragment.this))
                            MyGifMakerFragment.this.addCroppedImage(result.getUri(), originFrames);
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
                    addSticker(strPath);
                    EmojiDataLayer.getInstance().recordStickerUse(MyStickerItem.fromUrl(strPath), "");
                    if (stickerAdapter != null) {
                        stickerAdapter.notifyDataSetChanged();
                    }
                } else
                    startCropFromUri(data.getData(), new CropImage.CropResultListener() {
                        @Override
                        public void onCropResult(CropImage.ActivityResult result) {
                            MyGifMakerFragment.this.onImageCropped(result.getUri());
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
        pendingTag = pl.droidsonroids.gif.FrameDecoderDrawable.bringScopeToFront(pendingTag);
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
                        handleBackPressed();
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
        cameraFilePath = FileUtils.getCacheFilePath("photo.jpeg", getContext());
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
                tryInitEditor();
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
            pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(pendingTag);
            pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(pendingPayload);
            pendingTag = null;
        } catch (Exception e) {
            AppLog.errorWithThrowable("EmojiActivity", e);
        }
        super.onDestroy();
    }

    /** Gives back what the editor holds beyond its views: the media receiver, the auto-save timer and the scratch bitmap. */
    public void releaseResources() {
        if (mediaReceiver != null) {
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }
        if (autoSaveTimer != null) {
            autoSaveTimer.cancel();
            autoSaveTimer = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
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
        pendingPayload = pl.droidsonroids.gif.FrameDecoderDrawable.openScope();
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
        pl.droidsonroids.gif.FrameDecoderDrawable.closeScope(pendingPayload);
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
        // The range shows the picked color while picking; initialColor is the one it had before.
        final int pickedColor = range.getBackground();
        final int startColor = color == null ? 0 : color.intValue();
        // When the picked color equals the starting color, the range is reverted and no undo entry
        // is recorded.
        boolean unchanged = color != null && color.intValue() == pickedColor;
        backgroundRange = null;
        if (unchanged) {
            range.setBackground(startColor);
            refreshAfterChange(range);
            return;
        }
        // The range is added to the selection state before the action is performed, so the action
        // and its undo act on that range.
        SelectionState state = backgroundTask.timeline;
        state.listeners.add(range);
        recordActionWithTag(state, new UserAction() {
            @Override
            public void perform() {
                range.setBackground(pickedColor);
                refreshAfterChange(range);
            }

            @Override
            public void undo() {
                range.setBackground(startColor);
                refreshAfterChange(range);
            }
        }, "background_color", "frame");
    }

    /** Redraws the range's collection from the range's first frame on, after its background changed. */
    public void refreshAfterChange(FrameSelectRange range) {
        scheduleFrameUpdate(range.getFrameCollection(), range.getStartFrame());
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
            List<FrameSelectRange> frameSelectRanges = getProject().findFramesByName(lastPath);
            showItems(lastPath, frameSelectRanges);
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
                        public void onFinish(final List<MyStickerItem> data, int tag) {
                            if (segmentSnapshot != getSegmentCount(MyGifMakerFragment.this))
                                return;
                            // Results are dropped if the user has switched to another sticker
                            // category meanwhile.
                            if (!"暴走".equals(categoryAdapter.getSelectedCategory()))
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
                                MyGifMakerFragment.this.loadStickers(newPage + 1, true);
                            }
                        }

                        @Override
                        public void onFailed(final HttpManage.eTYNetworkStatus status, final Exception e, int tag) {
                            if (segmentSnapshot != getSegmentCount(MyGifMakerFragment.this))
                                return;
                            currentProgress = -1;
                            pendingRequest = null;
                            // A cancel made by the user shows no toast; other failures show the
                            // status message and the exception text when present.
                            if (status != HttpManage.eTYNetworkStatus.UserCancel) {
                                String message = EmojiDataLayer.getInstance().getStatusMessage(status);
                                if (e != null) {
                                    message += "\n";
                                    message += e.getMessage();
                                }
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onProgress(String resId, final long fileSize, final long totalFileSize, int tag) {
                        }
                    });
        }
    }

    /** How many stickers one page of the sticker lists asks the server for. */
    public int getDefaultItemSize() {
        return 20;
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
        // The request id is a snapshot of segmentCount taken without incrementing it, so a
        // page request counts as part of the current load. reloadStickers and
        // loadStickersByCategory increment the counter, and that makes any older callback stale.
        final int requestId = segmentCount;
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
                        if (category != null && !category.equals(categoryAdapter.getSelectedCategory()))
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
                            MyGifMakerFragment.this.loadStickers(page + 1, true, category);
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
                    FrameCollectionDrawable drawable_1 = new FrameCollectionDrawable(getProject()
                            .createRangeCollection(range1).frames, null);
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
                            .setImageResource(R.drawable.segment_add);
                    firstSegmentView.getFrameCount().setText("");
                }
                // A filled slot shows its delete button; an empty one has nothing to delete.
                firstSegmentView.getDeleteImg().setVisibility(range1 != null ? View.VISIBLE : View.INVISIBLE);

                if (range2 != null) {
                    FrameCollectionDrawable drawable_2 = new FrameCollectionDrawable(getProject()
                            .createRangeCollection(range2).frames, null);
                    secondSegmentView.setMyDrawable(drawable_2);
                    if (range2.getFrameCount() > 1)
                        secondSegmentView.getFrameCount().setText(String.format("%d-%d",
                                range2.getStartFrame() + 1, range2.getEndFrame() + 1));
                    else
                        secondSegmentView.getFrameCount().setText(String
                                .format("%d", range2.getStartFrame() + 1));
                } else {
                    secondSegmentView.getmImageView()
                            .setImageResource(R.drawable.segment_add);
                    secondSegmentView.getFrameCount().setText("");
                }
                secondSegmentView.getDeleteImg().setVisibility(range2 != null ? View.VISIBLE : View.INVISIBLE);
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
                    .findOrCreateFrame(null, 0, frameCollection.getFrameCount() - 1,
                            false);
            range.pushFrameAction(crop);
            CropAction action = new CropAction(crop, range);
            // Layout runs before the undo action is pushed, so the recorded action and the refresh
            // both see the cropped geometry.
            frameCollection.layout();
            ColumnUpdateAction frameAction =
                    new ColumnUpdateAction(MyGifMakerFragment.this, frameCollection, action);
            pushAction(frameAction);
            selectItem(frameCollection);
            // The refresh starts from frame 0, because every frame changed.
            scheduleFrameUpdate(frameCollection, 0);
        });
    }

    public void reloadStickers() {
        // Incrementing the counter invalidates every callback still pending from earlier loads,
        // including paged loads, which share this counter.
        final int requestId = ++segmentCount;
        if (pendingRequest != null) {
            EmojiDataLayer.getInstance().cancelRequest(pendingRequest);
            pendingRequest = null;
        }
        // Paging state is reset so the next loadStickers call starts again from page 0.
        currentProgress = -1;
        currentPage = 0;
        stickerItems = null;
        EmojiDataLayer.getInstance().getUsedStickers(new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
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
                            getStickers(MyGifMakerFragment.this).get(position);
                    EmojiDataLayer.getInstance().recordStickerUse(item, "");
                    addSticker(item.imageUrl);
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
        attachDialogDismissListener();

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
                    FileUtils.addToGallery(gifPath, getContext());
                    // Which detail screen is shown depends on FeatureCheck. Either way it goes
                    // into containerId without being added to the back stack flag.
                    if (!FeatureCheck.isChinaRegion())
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

                setGifAnimationState(editorView, isPlaying, -1);
            }
        });
    }

    public final void loadStickersByCategory(final LayoutInflater inflater) {
        // Like reloadStickers, this invalidates older callbacks and resets paging before the
        // fixed-category request starts.
        final int requestId = ++segmentCount;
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
                // categoryAdapter. Otherwise it is silently dropped.
                if (category.equals(categoryAdapter.getSelectedCategory())) {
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
                        MyGifMakerFragment.this.loadStickers(currentPage + 1, true);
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
        if (isPanelEditorOpen()) {
            releaseFramePanel();
            exitEditMode();
            openOutputSettings();

            // This runs when the panel editor was open, after the frame panel is released and
            // edit mode is left. In the other case the top panel is popped and the menu selection
            // is cleared.
            controller.setPickMode(true, 268);
        } else {
            panelManager.pop();
            downloadTask.setSelectedIndex(-1);
            openOutputSettings();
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
                                accessStartCrop(MyGifMakerFragment.this, uri, new CropImage.CropResultListener() {
                                    @Override
                                    public void onCropResult(CropImage.ActivityResult result) {
                                        MyGifMakerFragment.this.addCroppedImage(result.getUri(), captureAction);
                                    }
                                });
                            } else {
                                MyGifMakerFragment.this.addCroppedImage(Uri.fromFile(new File(filePath)), captureAction);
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
            EmojiDataLayer.getInstance().getUsedStickers(new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
                @Override
                public void onFinish(List<MyStickerItem> result, int tag) {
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
                    if (MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this) == null) {
                        MyGifMakerFragment.accessGetStickerRecycler(MyGifMakerFragment.this).setBackgroundColor(0);
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        MyGifMakerFragment.accessSetStickerAdapter(fragment,
                                new StickerAdapter(fragment.getActivity(), MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this)));
                        MyGifMakerFragment.accessGetStickerRecycler(MyGifMakerFragment.this)
                                .setAdapter(MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this));
                    }
                    MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this)
                            .setItems(MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this));
                    MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this).notifyDataSetChanged();
                    // The list only scrolls back to the top when it has entries, so an empty
                    // result leaves the scroll position alone.
                    if (MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this).size() > 0) {
                        MyGifMakerFragment.accessGetStickerRecycler(MyGifMakerFragment.this).scrollToPosition(0);
                    }

                }

                @Override
                public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int tag) {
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
        EmojiDataLayer.getInstance().getHotStickers(stickerPage, getDefaultItemSize(), true, categoryName, new EmojiDataLayer.ResultListener<List<MyStickerItem>>() {
            @Override public void onFinish(List<MyStickerItem> result, int tag) {
                if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                    return;
                }
                MyGifMakerFragment.accessSetStickerItems(MyGifMakerFragment.this, result);
                if (MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this) == null) {
                    MyGifMakerFragment.accessGetStickerRecycler(MyGifMakerFragment.this).setBackgroundColor(0);
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    MyGifMakerFragment.accessSetStickerAdapter(fragment,
                            new StickerAdapter(fragment.getActivity(), MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this)));
                    MyGifMakerFragment.accessGetStickerRecycler(MyGifMakerFragment.this)
                            .setAdapter(MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this));
                }
                MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this)
                        .setItems(MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this));
                MyGifMakerFragment.accessGetStickerAdapter(MyGifMakerFragment.this).notifyDataSetChanged();
                // a page with nothing showable: go on with the next one
                if (StickerFilter.hasOnlyBlockedItems(result)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.loadStickers(fragment.stickerPage + 1, true, categoryName);
                }

            }

            @Override public void onFailed(HttpManage.eTYNetworkStatus status, Exception e, int tag) {
                if (requestId != MyGifMakerFragment.accessStickerRequestId(MyGifMakerFragment.this)) {
                    return;
                }
                // A user cancel stays silent. Any other failure shows the status text, plus the
                // exception message when there is one.
                if (status == HttpManage.eTYNetworkStatus.UserCancel) return;
                String message = EmojiDataLayer.getInstance().getStatusMessage(status);
                if (null != e) {
                    message += "\n";
                    message += e.getMessage();
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
            loopToggle.setVisibility(View.VISIBLE);
            this.frameLineView.setmFrames(entity.getFrames(0));
            frameCount = entity.getFrameCount();
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The range is reset to the full span only while the count hint is hidden.
                    // Frames are counted from 1, so 12 frames give the range 1..12.
                    if (frameCountHint.getVisibility() != View.VISIBLE) {
                        MyGifMakerFragment.this.rangeStart = 1;
                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        fragment.rangeEnd = fragment.frameCount;
                        infoText.setText("(" + getResources().getText(R.string.total) + frameCount + getResources().getText(R.string.frames) + "）");
                    }
                }
            });


            // The tool panel is shown only while there are no unsaved changes.
            toolPanel.setVisibility(!dirty ? View.VISIBLE : View.GONE);

            MySize size = new MySize();
            size.height = entity.getFrameInfo().getHeight();
            size.width = entity.getFrameInfo().getWidth();
            // The frame size is fitted into 74 x 54 dp and then converted to pixels for this
            // device.
            MySize scaled = BitmapUtils.fitInside(size, 74, 54);
            scaled.width = DeviceUtils2.toPixels(scaled.width, getActivity());
            scaled.height = DeviceUtils2.toPixels(scaled.height, getActivity());


            frameAdapter.setPhotos(entity.getFrames(0));
            FrameSelectRange range = getCurrentFrame();
            if (range != null)
                frameAdapter.updateSelection(range.getSelectedFrames());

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
                        MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().removeFrameAt(position, group);
                        MyGifMakerFragment.this.pushAction(group);
                        // If a frame still sits at the removed position, that frame is selected.
                        // Otherwise the previous one is, so removing position 4 of 5 frames
                        // selects position 3.
                        if (MyGifMakerFragment.this.frameAdapter.getItemCount() > position) {
                            MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().selectFrames(position, 1);
                            return;
                        }
                        FrameCollection collection = MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem();
                        position--;
                        collection.selectFrames(position, 1);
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
                frameAdapter.setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slot keys in frameMap are 1 and 2. Any slot other than 2 writes into key
                        // 1.
                        Integer first = 1;
                        v.getHitRect(new Rect());

                        int position = MyGifMakerFragment.accessGetFrameRecycler(MyGifMakerFragment.this)
                                .getChildAdapterPosition(v);
                        FrameCollection frames = MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem();
                        frames.selectFrame(frames.addSingleFrame(position));

                        // in exchange mode the chosen frame fills the active slot
                        if (MyGifMakerFragment.this.lastPath.equals("Exchange")) {
                            MyGifMakerFragment fragment = MyGifMakerFragment.this;
                            int slot = fragment.exchangeSlot;
                            if (slot == 1) {
                                fragment.frameMap.put(first, MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                                MyGifMakerFragment.this.refreshSegmentSelection();
                            } else if (slot == 2) {
                                fragment.frameMap.put(2, MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                                MyGifMakerFragment.this.refreshSegmentSelection();
                            } else {
                                fragment.frameMap.put(first, MyGifMakerFragment.getEditorView(MyGifMakerFragment.this).getCurrentItem().getCurrentFrame());
                                MyGifMakerFragment.this.refreshSegmentSelection();

                            }
                        }

                        MyGifMakerFragment fragment = MyGifMakerFragment.this;
                        // Playback controls are only updated while an exchange state exists.
                        if (fragment.exchangeState != null) {
                            fragment.refreshPlaySettings();
                        }

                        MyGifMakerFragment.this.updateToolbarState(false);
                        CollectionElement layer = MyGifMakerFragment.this.currentLayer;
                        // A layer that belongs to a different range than the newly selected one is
                        // deselected.
                        if (layer != null && layer.getOwner() != MyGifMakerFragment.this.getCurrentFrame()) {
                            MyGifMakerFragment.this.currentLayer = null;
                        }

                    }
                });
            }

        } else {

            loopToggle.setVisibility(View.GONE);
            toolPanel.setVisibility(View.GONE);
        }

        refreshEditor2();

    }

    public void setLayerContent(TextureAnimation source, TextLayer layer) {
        // A null layer is ignored. A null source clears the layer's animation and leaves the seek
        // bars untouched.
        if (layer == null) return;
        if (source == null) {
            layer.setTextAnimation(null);

            return;
        }

        try {
            // The effect is cleared before the new animation is set. A failure while applying it
            // is reported as a toast instead of being thrown.
            layerEffect = null;

            layer.setTextAnimation(source);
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
        addScrollListener(new OnRcvScrollListener.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // With no category chosen, the general sticker pages are continued. Otherwise the
                // current category's pages are.
                if (TextUtils.isEmpty(MyGifMakerFragment.this.currentCategory)) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.loadStickers(fragment.stickerPage + 1, false);
                    return;
                }
                MyGifMakerFragment fragment = MyGifMakerFragment.this;
                fragment.loadStickers(fragment.stickerPage + 1, false, fragment.currentCategory);

            }
        });
        (categoryAdapter = new StickerCategoryAdapter(getActivity(), categoryNames, currentCategory)).setSelectedCategory("暴走");
        loadCategories();

        toolRecycler.setAdapter(categoryAdapter);
        // The list scrolls to the preselected category. If the name is missing, lastIndexOf gives
        // -1, which Math.max turns into position 0.
        int pos = categoryNames.lastIndexOf("暴走");
        toolRecycler.scrollToPosition(Math.max(0, pos));
        StickerCategoryAdapter adapter = categoryAdapter;
        if (adapter != null) {
            adapter.setSelectListener(new CategorySelectListener() {
                @Override
                public void onCategorySelected(String item) {
                    MyGifMakerFragment fragment = MyGifMakerFragment.this;
                    fragment.currentCategory = item;
                    fragment.categoryAdapter.setSelectedCategory(item);
                    MyGifMakerFragment fragment1 = MyGifMakerFragment.this;
                    // The page is reset before loading so the new category starts at its first
                    // page.
                    fragment1.stickerPage = 0;
                    fragment1.loadStickers(fragment1.stickerInflater, item);
                }
            });
        }
        categoryAdapter.setItemClickListener(bitmapLoadCallback);
        stickerAdapter.setListener(new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A click with no loaded items, a negative position or no view is ignored.
                if (MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this) != null && position >= 0 && view != null) {
                    MyStickerItem si = (MyStickerItem) MyGifMakerFragment.accessGetStickerItems(MyGifMakerFragment.this).get(position);
                    // Use is recorded before adding, so the sticker appears in the recent-use
                    // list.
                    EmojiDataLayer.getInstance().recordStickerUse(si, "");
                    MyGifMakerFragment.this.addSticker(si.imageUrl);
                }

            }
        });
    }

    public final void selectFrameGroup(SelectionState group) {
        // The group is switched only when it belongs to the current project, is a known group, and
        // is not already selected. Otherwise the call does nothing.
        if (group != null && framePanel != null && group.owner == getProject() && frameGroups.contains(group)
                && framePanel.captureSnapshot().group != group) {
            framePanel.openGroup(group);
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
                    updateToolbarState(false);
                    ((BaseFramesCollection) getProject()).setEraserVisible(false);
                    editorView.setEraserAction(false);
                    closeEraser();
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

        if (controller != null && !isInEditMode() && editorView.getHistorySize() == 1) {
            toggleEditMode(true);
            return;
        }
        // Leaving mode 2 with changes asks for confirmation only when there is something to undo.
        // Otherwise the editor is reset straight away.
        if (dirty && editorView.getHistorySize() == 2) {
            if (getUndoManager().canUndo()) {
                MyGifMakerFragment fragment = this;
                dialog = GifDialogs.newDialogBuilder(requireContext()).setMessage(R.string.frame_discard_layer)
                        .setNegativeButton(R.string.continue_editing, null)
                        .setPositiveButton(R.string.gif_maker_exit, (di, i) -> fragment.resetEditor()).show();
                attachDialogDismissListener();
                return;
            }
            resetEditor();
            return;
        }
        if (isInEditMode() && framePanel != null) {
            // An edit in progress is cancelled first. The state is reset and its panel popped
            // before editing is switched off.
            if (controller.isEditorOpen()) {
                resetEditState();
                panelStack.pop();
                controller.setEditorOpen(false);
                refreshEditor2();
                return;
            }
            if (getSelectedLayer() != null) {
                exitEditMode();
                return;
            }
            closeFramePanel();
            return;
        }
        if (isInEditMode() && controller.isEditorOpen()) {
            exitEditMode();
            refreshEditor2();
            return;
        }
        // The code below is reached when not in edit mode, or when in edit mode but the controller
        // is not busy.
        if (!isInEditMode() || !controller.isPickingFrame()) {
            if (isInEditMode() && getSelectedLayer() != null) {
                exitEditMode();
                return;
            }
            if (isInEditMode() && editorView.getHistorySize() == 1) {
                MyGifMakerFragment fragment = this;
                dialog = GifDialogs.newDialogBuilder(requireContext()).setMessage(R.string.make_gif_exit_reminder)
                        .setNegativeButton(R.string.continue_editing, null)
                        .setPositiveButton(R.string.gif_maker_exit,
                                (di, i) -> fragment.getActivity().getSupportFragmentManager().popBackStack()).show();
                attachDialogDismissListener();
                return;
            }
            // Modes above 1 reset the editor instead of asking to leave.
            if (editorView.getHistorySize() > 1) {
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
            AnalyticsTracker2.INSTANCE.trackPageAction("返回", "制作");
        }
    }

    /** Takes the frame panel that initEditor opened off the editor again and refreshes the editor. */
    public final void closeFramePanel() {
        GifFramePanel panel = framePanel;
        if (panel == null) return;
        resetEditState();
        removeLayoutListeners();
        controller.setOverlayView(null);
        panel.release();
        framePanel = presenter2 = null;
        editorView.setFramePreviewLayout(false);
        refreshEditor2();
    }

    public final void initEditor() {
        // Edit mode and the eraser tools are closed before the frame panel is built, so the panel
        // starts from a plain state.
        exitEditMode();
        closeEraser();

        hasChanges = false;
        FrameView frameView = findGifDrawable(editorView);
        // The panel opens at the frame currently shown, or at frame 0 when there is no frame view.
        int initialIndex;
        if (frameView == null) {
            initialIndex = 0;
        } else {
            initialIndex = frameView.getCurrentFrameIndex();
        }
        GifFramePanel panel = framePanel = presenter2 = new GifFramePanel(requireContext(), new FrameActionHandler(this), initialIndex);
        controller.setOverlayView(panel);

        editorView.setFramePreviewLayout(true);
        // Both the editor and its content view report layout changes, so the layout is refitted
        // when either one resizes.
        editorView.addOnLayoutChangeListener(layoutChangeListener);
        editorView.frameLayout.addOnLayoutChangeListener(layoutChangeListener);
        MyGifMakerFragment fragment = this;
        // Fitting is posted so it runs after the pending layout pass, when sizes are known.
        editorView.post(() -> fragment.fitEditorView());

        setGifAnimationState(editorView, false, initialIndex);
        refreshEditor2();
    }

    public final void addStickerFromUrl(String url, FrameSelection selection) {
        // A request is ignored without a view, with an empty url, when the selection is no longer
        // the current snapshot, or while another download dialog is open, so only one download
        // runs at a time.
        if (getView() != null && !TextUtils.isEmpty(url) && (selection == null || selection == snapshot) && downloadDialog == null) {
            final EmojiDataLayer dataLayer = EmojiDataLayer.getInstance();
            // Remote stickers that are not cached yet are downloaded first.
            if (EmojiDataLayer.isRemoteUrl(url) && FileUtils.getFileSizeBytes(dataLayer.getLocalFilePathFromUrl(url)) <= 0L) {
                // The project is captured so a download that finishes after the project was
                // swapped does not add a sticker to the wrong project.
                final FrameCollection project = getProject();
                final LoadingDialog dialog = LoadingDialog.create(requireContext(), R.string.goods_status_download);
                downloadDialog = dialog;
                dialog.setCanceledOnTouchOutside(false);
                // Only clears the field if it still points at this dialog, so dismissing an old
                // dialog cannot null out a newer one.
                dialog.setOnDismissListener(di -> {
                    if (downloadDialog == dialog) {
                        downloadDialog = null;
                    }
                });
                dialog.show();
                dataLayer.downloadFile(url, CancelFlag.DEFAULT, new EmojiDataLayer.DownloadListener() {
                    @Override
                    public void onProgress2(String downloadUrl, long downloaded, long total) {
                        // Callbacks check that this dialog is still the active one and showing; a
                        // zero or unknown total skips the update instead of dividing by zero.
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing() && total > 0L) {
                            dialog.setMode(LoadingDialog.MODE_PROGRESS);
                            // Clamped to 100, e.g. 50 of 200 bytes gives 25, and an overshoot of
                            // 210 of 200 still shows 100.
                            dialog.setProgress((int) Math.min(100.0, downloaded * 100.0 / total));
                        }
                    }

                    @Override
                    public void onFinish2(String downloadUrl, String localFile, String fileName) {
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            // The sticker is added only if the fragment still has a view, the
                            // project is unchanged and the selection still matches the snapshot.
                            if (MyGifMakerFragment.this.getView() != null && MyGifMakerFragment.this.getProject() == project) {
                                if (selection == null || selection == MyGifMakerFragment.this.snapshot) {
                                    MyGifMakerFragment.this.addStickerTo(downloadUrl, selection);
                                    dataLayer.recordStickerUse(MyStickerItem.fromUrl(downloadUrl), "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed2(HttpManage.eTYNetworkStatus status, Exception exception) {
                        // A failure after the dialog was replaced or dismissed is dropped
                        // silently.
                        if (getDownloadDialog(MyGifMakerFragment.this) == dialog && dialog.isShowing()) {
                            dialog.dismiss();
                            if (MyGifMakerFragment.this.getView() != null) {
                                Toast.makeText(MyGifMakerFragment.this.requireContext(),
                                        MyGifMakerFragment.this.getString(R.string.loadingfailed, dataLayer.getStatusMessage(status)),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // The cached branch below runs only when no download is needed; the download path
                // adds the sticker from onSuccess instead.
                return;
            }
            addStickerTo(url, selection);
            dataLayer.recordStickerUse(MyStickerItem.fromUrl(url), "");
        }
    }

    /**
     * Index 0 moves the range start and index 1 the end; other indexes only show the labels.
     * Ranges are shown 1-based, e.g. thumb on frame 0 and frame 9 shows "[1-10]" with a total of
     * 10.
     */
    public final void updateFrameRange(int index, float progress) {
        titleText.setVisibility(View.VISIBLE);
        frameCountHint.setVisibility(View.VISIBLE);
        switch (index) {
            case 0: {
                rangeStart = percentToFrame(progress) + 1;
                titleText.setText(getResources().getText(R.string.rangeofframes));
                frameCountHint.setText("[" + rangeStart + "-" + rangeEnd + "]");
                infoText.setText("(" + getResources().getText(R.string.total) + (rangeEnd - rangeStart + 1) + ")");
                break;
            }
            case 1: {
                rangeEnd = percentToFrame(progress) + 1;
                titleText.setText(getResources().getText(R.string.rangeofframes));
                frameCountHint.setText("[" + rangeStart + "-" + rangeEnd + "]");
                infoText.setText("(" + getResources().getText(R.string.total) + (rangeEnd - rangeStart + 1) + ")");
                break;
            }
        }
        if (presenter != null && !isInEditMode()) {
            final MyUndoManager undoManager = getUndoManager();
            // The presenter takes 0-based indexes, so one is subtracted back from the displayed
            // values.
            presenter.updateState(getProject().getFrameCount(), rangeStart - 1, rangeEnd - 1, !isLayerGroupMode(), modified, undoManager.canUndo(), undoManager.canRedo());
        }
    }

    public final void showResizeDialog() {
        final MySize wh = getEditorSize();
        // Fires the resize event only when the chosen size differs from the current one, but the
        // canvas size is stored either way.
        resizeDialog = GifDialogs.saveSizeDialog(requireContext(), wh.width, wh.height, (wd2, hgt2) -> {
            if (toolPanel != null) resetEditState();
            if (wd2 != wh.width || hgt2 != wh.height)
                logModeEvent("resize");
            canvasSize = new MySize(wd2, hgt2);
            setGifAnimationState(editorView, false, -1);
            final FrameCollection volatileDraft = editSession.render();
            runAction(() -> checkAndApply(volatileDraft));
        });
        attachDialogDismissListener();
    }

    public void onFontAnimationSelected(FontAnimationItem item, boolean enabled) {
        final TextLayer layer = getSelectedLayer2();
        if (layer != null) {
            eTextAnimations animations = item.animations;
            if (animations == eTextAnimations.None) {
                ClearTextAnimationAction action = new ClearTextAnimationAction(layer, () -> {
                    if (currentLayer == layer) {
                        MyEditTextLayout editTextLayout = textLayout;
                        if (editTextLayout != null) {
                            editTextLayout.resetAnimation();
                        }
                    }
                    refreshTextPanel();
                });
                if (action.canPerform()) {
                    action.perform();
                    pushAction(action);
                    return;
                }
            } else {
                if (enabled) {
                    layer.addAnimation(createTextAnimation(animations));
                    pushAction(new TextAnimationApplyAction(layer, item.animations));
                    return;
                }
                layer.removeAnimation(animations.toString());
                pushAction(new TextAnimationRevertAction(layer, item.animations));
            }
        }
    }

    public void onButtonClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_cancel) {
            handleBackPressed();
        } else if (id == R.id.preview_action) {
            setGifAnimationState(editorView, false, -1);
            createPreviewDialog(getActivity());
            AnalyticsTracker2.INSTANCE.trackPageAction("预览", "制作");
        } else if (id == R.id.btn_ok) {
            // With a single editor history entry while busy, OK opens the resize dialog instead of
            // finishing.
            if (isInEditMode() && editorView.getHistorySize() == 1) {
                showResizeDialog();
                return;
            }
            // Clearing the canvas size means a later render uses no pending resize unless the
            // dialog sets one again.
            canvasSize = null;
            AnalyticsTracker2.INSTANCE.trackPageAction("完成", "制作");
            // More than one history entry means a nested edit is open; it is popped, rendered with
            // its edits into the parent, and the parent becomes current again.
            if (editorView.getHistorySize() > 1) {
                if (awaitingLayout) setGifAnimationState(editorView, false, -1);
                ((BaseFramesCollection) getProject()).setEraserVisible(false);
                resetEditState();
                FrameCollection poppedCollection = editorView.redo();
                editorView.getCurrentItem();
                currentLayer = null;
                bindFrameSource(getProject(), false);
                refreshUndoState();
                if (editListener != null) editListener.setHost(editorView.getCurrentItem());
                // The listener is rebound to the undo manager of the item that is now current,
                // because the popped item's manager no longer drives the buttons.
                editorView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                    @Override
                    public void onChanged() {
                        refreshUndoState();
                    }
                });
                resetSegmentState();
                // Runs last, after the parent is rebound, with the collection that was popped.
                finishPendingTransform(poppedCollection);
            } else {
                setGifAnimationState(editorView, false, -1);
                final FrameCollection finalIFrameLayer = editSession.render();
                runAction(new Runnable() {
                    @Override
                    public void run() {
                        checkAndApply(finalIFrameLayer);
                    }
                });
            }
        }
    }

    public final void hideTextEditor() {
        showTextEditor(false);
    }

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

    /**
     * Swaps the layer's texture between the new and previous values and selects the matching name
     * in the panel in both directions.
     */
    public class TextureSelectAction extends TextViewItem.OwnerAction {
        public TextureAnimation previousTexture;
        public TextureAnimation newTexture;
        public String newName;
        public String previousName;

        public TextureSelectAction(TextLayer textLayer, TextureAnimation texture, String name, TextureAnimation oldTexture, String oldName) {
            super(textLayer);
            previousTexture = oldTexture;
            newTexture = texture;
            newName = name;
            previousName = oldName;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            setLayerContent(newTexture, textLayer);
            textLayout.setTextureSelect(newName, true);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            setLayerContent(previousTexture, textLayer);
            textLayout.setTextureSelect(previousName, true);
        }
    }

    /**
     * Snapshot of selected frames on one collection; the set is copied from the list, so later
     * changes to that list do not affect it and duplicates collapse.
     */
    public static final class FrameSelection {
        public final FrameCollection layer;
        public final Set<Frame> selectedSet;
        public final SelectionState timeline;

        public FrameSelection(FrameCollection iFrameLayer, List<Frame> list, SelectionState timeline) {
            layer = iFrameLayer;
            selectedSet = new HashSet<>(list);
            this.timeline = timeline;
        }

        /**
         * Returns the first and last positions of selected frames in current collection order, or
         * null when none of them are still present. Gaps are not reported: selections at 2 and 5
         * give {2, 5}.
         */
        public int[] getSelectedRange() {
            final FrameCollection container = layer;
            final List<Frame> list = container.getFramesRange(0, container.getFrameCount());
            int min = -1, max = -1;
            for (int i = 0; i < list.size(); i++)
                if (selectedSet.contains(list.get(i))) {
                    if (min < 0) min = i;
                    max = i;
                }
            return min < 0 ? null : new int[]{min, max};
        }

        /**
         * Returns selected frames in current collection order, skipping frames that were removed
         * since the snapshot.
         */
        public List<Frame> getSelectedItems() {
            List<Frame> list = new ArrayList<>();
            final FrameCollection container = layer;
            for (Frame element : container.getFramesRange(0, container.getFrameCount()))
                if (selectedSet.contains(element))
                    list.add(element);
            return list;
        }
    }

    /**
     * Undoable change of a frame range; the range and item are looked up by id at run time, so if
     * either no longer exists the action does nothing.
     */
    public class FrameRangeAction extends UserAction {
        public int newStart;
        public int newEnd;
        /**
         * These ids are taken when the action is created, from the frame and project current at
         * that moment.
         */
        public final String rangeId = getCurrentFrame().getRangeId();
        public final String itemId = WorkItemCache.idOf(getProject());
        public int oldEnd;
        public int oldStart;
        public String previousPath;

        /**
         * Only the old bounds are given here; newStart and newEnd are expected to be set before
         * perform, and undo refreshes them from the range so a redo restores that state.
         */
        public FrameRangeAction(int start, int end) {
            oldEnd = end;
            oldStart = start;
            previousPath = lastPath;
        }

        @Override
        public void perform() {
            final FrameCollection frameCollection = WorkItemCache.getInstance().getLayerById(itemId);
            if (frameCollection != null) {
                final FrameSelectRange selectedRange = frameCollection.findFrameByName(rangeId);
                if (selectedRange != null) {
                    frameCollection.selectFrame(selectedRange);
                    selectedRange.setFrameRange(newStart, newEnd);
                    // Both thumbs are moved and reported in order, start then end, so the labels
                    // and presenter match the restored range.
                    float indexToPercent = indexToPercent(newStart);
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setThumbValue(0, indexToPercent, null);
                    MyGifMakerFragment.this.updateFrameRange(0, indexToPercent);
                    indexToPercent = indexToPercent(newEnd);
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setThumbValue(1, indexToPercent, null);
                    MyGifMakerFragment.this.updateFrameRange(1, indexToPercent);
                }
            }
        }

        @Override
        public void undo() {
            final FrameCollection frameCollection = WorkItemCache.getInstance().getLayerById(itemId);
            if (frameCollection != null) {
                final FrameSelectRange frameSelectRange = frameCollection.findFrameByName(rangeId);
                if (frameSelectRange != null) {
                    frameCollection.selectFrame(frameSelectRange);
                    // The current bounds are recorded before restoring so a following redo
                    // reapplies them.
                    newStart = frameSelectRange.getStartFrame();
                    newEnd = frameSelectRange.getEndFrame();
                    frameSelectRange.setFrameRange(oldStart, oldEnd);
                    float indexToPercent = indexToPercent(oldStart);
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setThumbValue(0, indexToPercent, null);
                    MyGifMakerFragment.this.updateFrameRange(0, indexToPercent);
                    indexToPercent = indexToPercent(oldEnd);
                    accessGetFrameRangeBar(MyGifMakerFragment.this).setThumbValue(1, indexToPercent, null);
                    MyGifMakerFragment.this.updateFrameRange(1, indexToPercent);
                }
            }
        }
    }

    /**
     * Applying an animation; undo only sets the animation name back and deselects it in the panel.
     */
    public class TextAnimationApplyAction extends TextViewItem.OwnerAction {
        public eTextAnimations animation;

        public TextAnimationApplyAction(TextLayer textLayer, eTextAnimations eTextAnimations) {
            super(textLayer);
            animation = eTextAnimations;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            final LayerBuilder w3 = createTextAnimation(animation);
            textLayer.addAnimation(w3);
            textLayout.setAnimationSelect(animation, true);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            textLayer.removeAnimation(animation.toString());
            textLayout.setAnimationSelect(animation, false);
        }
    }

    /**
     * Mirror of the apply action: perform sets the name and deselects, undo rebuilds the animation
     * and selects it.
     */
    public class TextAnimationRevertAction extends TextViewItem.OwnerAction {

        public eTextAnimations animation;

        public TextAnimationRevertAction(TextLayer textLayer, eTextAnimations eTextAnimations) {
            super(textLayer);
            animation = eTextAnimations;
        }

        @Override
        public void onPerform(TextLayer textLayer) {
            textLayer.removeAnimation(animation.toString());
            textLayout.setAnimationSelect(animation, false);
        }

        @Override
        public void onUndo(TextLayer textLayer) {
            final LayerBuilder w3 = createTextAnimation(animation);
            textLayer.addAnimation(w3);
            textLayout.setAnimationSelect(animation, true);
        }
    }

    /**
     * Passes frame panel events to the fragment and wraps frame operations so selections and focus
     * survive undo and redo.
     */
    public static class FrameActionHandler implements GifFramePanel.PanelListener {

        public final MyGifMakerFragment fragment;

        public FrameActionHandler(MyGifMakerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void showDialog(androidx.appcompat.app.AlertDialog dialog) {
            MyGifMakerFragment.accessSetDialog(fragment, dialog);
            fragment.attachDialogDismissListener();
        }

        @Override
        public void logEvent(String toolName) {
            MyGifMakerFragment.reportToolSelected(fragment, toolName);
        }

        @Override
        public BaseFramesCollection getProject() {
            return (BaseFramesCollection) fragment.getProject();
        }

        @Override
        public void commitGroupEdit(SelectionState timeline, List<Frame> frames) {
            fragment.changeFrameGroup(timeline, frames);
        }

        @Override
        public List<SelectionState> getGroups() {
            // Only selections owned by the current project are returned; the rest are left out.
            List<SelectionState> result = new ArrayList<>();
            for (SelectionState state : fragment.frameGroups) {
                if (state.owner == fragment.getProject()) {
                    result.add(state);
                }
            }
            return result;
        }

        @Override
        public void newRange(List<Frame> frames, boolean single) {
            MyGifMakerFragment.accessAddSelection(fragment, new SelectionState(fragment.getProject(), frames, single));
        }

        @Override
        public void seekTo(int frameIndex) {
            fragment.setGifAnimationState(MyGifMakerFragment.getEditorView(fragment), false, frameIndex);
            MyGifMakerFragment.getFrameSeeker(fragment).setSeekProgress(frameIndex);
        }

        @Override
        public void sendTool(String toolName) {
            fragment.selectTool(toolName);
        }

        @Override
        public void openToolForSelection(String toolName, List<Frame> frames, boolean single, SelectionState timeline) {
            FrameCollection collection = fragment.getProject();
            // A new selection is built from the given frames when the caller passes none.
            SelectionState selectionState = timeline == null ? new SelectionState(collection, frames, single) : timeline;
            fragment.onToolClicked(toolName, new MyGifMakerFragment.FrameSelection(collection, frames, selectionState));
        }

        @Override
        public void onFrameSelected(int frameIndex) {
            fragment.selectTool("frame_select");
            fragment.hasChanges3 = false;

            if (fragment.getSelectedLayer() != null) {
                MyGifMakerFragment.releaseCurrentItem(fragment);
            }
            // Loads every frame of the project so the panel can show any index.
            fragment.getProject().loadRange(0, fragment.getProject().getFrameCount());
            seekTo(frameIndex);
            fragment.refreshFrameViews();
        }

        @Override
        public void dispatchAction(final UserAction operation, final int focusIndex, final String toolName) {
            // A null operation shows a toast and records nothing.
            if (operation == null) {
                Toast.makeText(fragment.getContext(), R.string.frame_operation_unavailable, Toast.LENGTH_SHORT).show();
                return;
            }

            // The panel's focus before the operation is used by undo; without a toolbar controller it
            // falls back to the given index.
            final int panelFocus = MyGifMakerFragment.getToolbarController(fragment) == null ? focusIndex : MyGifMakerFragment.getToolbarController(fragment).getFocusIndex();
            final FrameSnapshot[] snapshotBox = new FrameSnapshot[1];

            snapshotBox[0] = MyGifMakerFragment.getToolbarController(fragment) == null ? null : MyGifMakerFragment.getToolbarController(fragment).captureSnapshot();
            // Frame list before the operation, used to tell whether anything changed and to map
            // selections onto the new list.
            List<Frame> before = getProject().getFrames(0);

            UserAction wrapped = new UserAction() {

                private Map<SelectionState, Set<Frame>> originalFrameSets;
                private Map<SelectionState, Set<Frame>> updatedFrameSets;
                private FrameSnapshot selection;

                @Override
                public void perform() {
                    operation.perform();
                    applyDuplicates();
                    // Uses the snapshot taken after the previous perform; on the first perform it is
                    // still null.
                    selectFrame(focusIndex, selection);

                    if (MyGifMakerFragment.getToolbarController(fragment) != null){
                        // Captured after the operation so a later redo restores the post-operation
                        // selection.
                        selection = MyGifMakerFragment.getToolbarController(fragment).captureSnapshot();
                    }
                }

                // Duplicated frames join the selections that held their originals
                private void applyDuplicates() {
                    if (!"frame_duplicate".equals(toolName)) {
                        return;
                    }
                    // The grown selections are worked out on the first perform only; redo reuses the
                    // same maps so repeated redos do not add frames again.
                    if (originalFrameSets == null) {
                        originalFrameSets = new HashMap<>();
                        updatedFrameSets = new HashMap<>();
                        List<Frame> frames = getProject().getFrames(0);
                        for (SelectionState group : getGroups()) {
                            Set<Frame> frameSet = group.getSelection();
                            Set<Frame> copy = new HashSet<>(frameSet);
                            copy.addAll(SelectionState.filterRange(before, frames, frameSet, true));
                            // Only selections that actually gained frames are stored, so undo leaves
                            // the others untouched.
                            if (!copy.equals(frameSet)) {
                                originalFrameSets.put(group, frameSet);
                                updatedFrameSets.put(group, copy);
                            }
                        }
                    }
                    updatedFrameSets.forEach(SelectionState::setSelection);
                }

                private void selectFrame(int i, FrameSnapshot selection) {
                    fragment.setFrameRangeEnabled(false);
                    fragment.bindFrameSource(getProject(), true);
                    fragment.refreshFrameCount();
                    fragment.hasChanges3 = false;

                    if (MyGifMakerFragment.getToolbarController(fragment) != null) {
                        MyGifMakerFragment.getToolbarController(fragment).reloadFrames(i);
                        MyGifMakerFragment.getToolbarController(fragment).restoreSnapshot(selection);
                        i = MyGifMakerFragment.getToolbarController(fragment).getFocusIndex();
                    }
                    // The index is clamped to 0 through size minus 1; with 3 frames, 5 becomes 2 and
                    // -1 becomes 0.
                    fragment.setGifAnimationState(MyGifMakerFragment.getEditorView(fragment), false, Math.max(0, Math.min(i, getProject().getFrameCount() - 1)));
                    fragment.refreshFrameViews();
                }

                @Override
                public void undo() {
                    operation.undo();
                    if (originalFrameSets != null) {
                        // Null when no duplicate happened, so selections are left as they are.
                        originalFrameSets.forEach(SelectionState::setSelection);
                    }
                    selectFrame(panelFocus, snapshotBox[0]);
                }
            };

            // Performed once here; the recorder is handed the already-performed action.
            wrapped.perform();

            List<Frame> after = getProject().getFrames(0);
            // An operation that leaves the frame list unchanged is not recorded, except duration
            // changes, which keep the same frames.
            if (!"frame_duration".equals(toolName) && before.equals(after)) {
                return;
            }

            SelectionState refreshed = snapshotBox[0] == null ? null : snapshotBox[0].group;
            if (snapshotBox[0] != null && !after.isEmpty()) {
                List<Frame> filtered = SelectionState.filterRange(before, after, snapshotBox[0].selection, "frame_duplicate".equals(toolName));
                // When none of the selected frames survive, the selection falls back to the single
                // frame at the clamped focus index.
                if (filtered.isEmpty()) {
                    List<Frame> fallback = Collections.singletonList(after.get(Math.max(0, Math.min(focusIndex, after.size() - 1))));
                    refreshed = new SelectionState(getProject(), fallback, false);
                } else if (refreshed == null) {
                    // A new selection is built only when the snapshot had no group, keeping its
                    // multi-select mode.
                    refreshed = new SelectionState(getProject(), filtered, snapshotBox[0].multi);
                }
            }

            fragment.recordActionWithTag(refreshed, wrapped, toolName, "frame");
            MyGifMakerFragment.accessSetActiveSelection(fragment, refreshed == null ? null
                    : new MyGifMakerFragment.FrameSelection(getProject(), new ArrayList<>(refreshed.getSelection()), refreshed));
            fragment.refreshUndoState();
            fragment.selectTool(toolName);
        }

        public void onSelectionClicked(SelectionState timeline) {
            fragment.selectFrameGroup(timeline);
        }

        @Override
        public void removeGroup(SelectionState group) {
            fragment.deleteFrameGroup(group);
        }
    }

    /**
     * Applies a frame range change from the range view and records it as one undoable group.
     */
    public static class FrameRangeListener implements ItemFrameView.FrameRangeListener {
        public final MyGifMakerFragment fragment;
        public final FrameSelectRange range;
        public final int frameStart;
        public final int frameEnd;
        public final ActionGroup group;

        public FrameRangeListener(MyGifMakerFragment fragment, FrameSelectRange range, int frameStart, int frameEnd, ActionGroup group) {
            this.fragment = fragment;
            this.range = range;
            this.frameStart = frameStart;
            this.frameEnd = frameEnd;
            this.group = group;
        }

        @Override
        public void onRangeChanged(int start, int end) {
            // The chosen range is selected and bound before the old range is deleted, so the view
            // always has a current frame.
            FrameSelectRange current = fragment.getProject().findOrCreateFrame(null, start, end, false);
            fragment.getProject().selectFrame(current);
            fragment.bindFrameSource(MyGifMakerFragment.getEditorView(fragment).getCurrentItem(), true);

            if (!fragment.eraserEnabled) {
                // Outside eraser mode the range that was active before the change is removed in the
                // same group.
                FrameSelectRange frame = fragment.getProject().getOrCreateFrame(range.getRangeId(), frameStart, frameEnd);

                MyGifMakerFragment.getEditorView(fragment).getCurrentItem().deleteFrame(frame, group);
                current = fragment.getCurrentFrame();
                fragment.getProject().selectFrame(current);
            }
            // Bound again because the delete can change the render collection's frames.
            fragment.bindFrameSource(MyGifMakerFragment.getEditorView(fragment).getCurrentItem(), true);
            fragment.refreshFrameCount();

            FrameSelectRange current1 = fragment.getCurrentFrame();
            // Captured now so redo restores the range as it was right after this change, even if it
            // moves later.
            final int last1Start = current1.getStartFrame();
            final int last1End = current1.getEndFrame();
            group.add(new UserAction() {
                @Override
                public void perform() {
                    fragment.bindFrameSource(fragment.getProject(), true);
                    fragment.refreshFrameCount();

                    FrameSelectRange sel = fragment.getProject().getOrCreateFrame(current1.getRangeId(), last1Start, last1End);
                    fragment.getProject().selectFrame(sel);
                }

                @Override
                public void undo() {
                    fragment.bindFrameSource(fragment.getProject(), true);
                    fragment.refreshFrameCount();

                    // Undo goes back to the range that was selected before the change
                    FrameSelectRange sel = fragment.getProject().getOrCreateFrame(range.getRangeId(), frameStart, frameEnd);
                    fragment.getProject().selectFrame(sel);
                }
            });
            // The group is pushed only once, after all of its actions have been added.
            fragment.pushAction(group);
        }
    }

    /**
     * Receives the loaded project collection and wires it into the fragment's editor, preview, undo
     * and layout.
     */
    public static class ProjectLoadListener implements ImageCallback<VideoGifFrameCollection2> {

        public final MyGifMakerFragment fragment;

        public ProjectLoadListener(MyGifMakerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void accept(VideoGifFrameCollection2 collection) {
            // Starts paused; looping is turned on further down only when frames exist.
            collection.setPlaying(false);
            fragment.bindFrameSource(collection, false);
            MyGifMakerFragment.getEditorView(fragment).initWorkSpace(fragment);
            MyGifMakerFragment.getEditorView(fragment).setCurrentItem(collection);
            WorkItemCache.getInstance().putItem(collection);
            collection.addListener(fragment.colorState);
            // An empty collection leaves loop play off.
            fragment.setLoopPlay(collection.getFrameCount() > 0, 0);
            fragment.refreshUndoState();
            collection.setFrameListener(fragment.layerEventListener);
            MyGifMakerFragment.getEditorView(fragment).getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                @Override
                public void onChanged() {
                    fragment.refreshUndoState();
                }
            });
            fragment.eraserView = ((BaseFramesCollection) fragment.getProject()).getEraserView();
            fragment.tryInitEditor();
            // Posted so the layout-ready step runs after the refreshed layout has been laid out.
            fragment.binding.getRoot().post(() -> fragment.fitEditorView());
        }
    }

    // Reads of the fragment's state for its listeners and tasks.
    public static int getSegmentCount(MyGifMakerFragment fragment) {
        return fragment.segmentCount;
    }

    public static List<MyStickerItem> getStickers(MyGifMakerFragment fragment) {
        return fragment.stickerItems;
    }

    public static StickerAdapter getFrameEditor(MyGifMakerFragment fragment) {
        return fragment.stickerAdapter;
    }

    public static MyStickerRecyclerView getStickerList(MyGifMakerFragment fragment) {
        return fragment.stickerRecycler;
    }

    public static LoadingDialog getDownloadDialog(MyGifMakerFragment fragment) {
        return fragment.downloadDialog;
    }

    public static FrameLayout getBottomPanel(MyGifMakerFragment fragment) {
        return fragment.bottomPanel;
    }

    public static ResultCallback<String> getResultCallback(MyGifMakerFragment fragment) {
        return fragment.resultCallback;
    }

    public static void setStickers(MyGifMakerFragment fragment, List<MyStickerItem> stickers) {
        fragment.stickerItems = stickers;
    }

    public static void setFrameEditor(MyGifMakerFragment fragment, StickerAdapter adapter) {
        fragment.stickerAdapter = adapter;
    }

    public static RecyclerView getFrameList(MyGifMakerFragment fragment) {
        return fragment.frameRecycler;
    }

    public static FrameSelection accessEraseSelection(MyGifMakerFragment fragment) {
        return fragment.eraseSelection;
    }

    public static FrameSelectRange accessEraseLayer(MyGifMakerFragment fragment) {
        return fragment.eraseLayer;
    }

    public static FrameSelectRange accessSetEraseLayer(MyGifMakerFragment fragment, FrameSelectRange eraseLayer) {
        fragment.eraseLayer = eraseLayer;
        return eraseLayer;
    }

    public static int getCropTop(MyGifMakerFragment fragment) {
        return fragment.cropTop;
    }

    public static int getCropRight(MyGifMakerFragment fragment) {
        return fragment.cropRight;
    }

    public static void setCropRight(MyGifMakerFragment fragment, int cropRight) {
        fragment.cropRight = cropRight;
    }

    /** Reports one use of an editor feature, under this page's name; a tag without an analytics name (null) is not reported. */
    public void logModeEvent(String feature) {
        if (feature != null) AnalyticsTracker2.INSTANCE.trackPageAction(getPageName(), feature);
    }

    public static void trackMenuClick(MyGifMakerFragment fragment, String item) {
        fragment.logModeEvent(item);
    }

    public static void reportToolSelected(MyGifMakerFragment fragment, String tool) {
        fragment.logModeEvent(tool);
    }

    /** The simple editor is used when the setting turns it on. */
    public boolean isSimpleMode() {
        return MySetting.isSimpleEditorEnabled();
    }

    /** Starts or stops the preview's animation and keeps isPlaying in step with it. */
    public void setPlaybackRunning(boolean running) {
        isPlaying = running;
        setGifAnimationState(editorView, running, -1);
    }

    /** Sets up the editor's views, then runs the task once the editor view is attached and laid out (setupViews posts it there). */
    public void runWhenLaidOut(final Runnable task) {
        setupViews(task);
    }

    /**
     * Redraws a collection whose frames changed, from the given frame on: after the pending layout,
     * the frame strip is rebound to it and the editor shows that frame, paused.
     */
    public void scheduleFrameUpdate(final FrameCollection collection, final int fromFrame) {
        editorView.post(() -> {
            bindFrameSource(collection, true);
            setGifAnimationState(editorView, false, fromFrame);
        });
    }

    /** Rebinds the frame strip and thumbnails to the editor's current item after its frames changed. */
    public void refreshFrames() {
        bindFrameSource(editorView.getCurrentItem(), true);
    }

    /** The text panel, if built, takes its controls from the current text layer again. */
    public void refreshTextPanel() {
        if (textLayout != null && currentLayer != null) {
            textLayout.refreshFromCurrentText();
        }
    }

    /** Opens the text panel at the page whose tab has the given icon. */
    public void openTextTab(int icon) {
        onTextClicked(icon);
    }

    /** Shows the text panel, or takes it off the panel stack when it is on top. */
    public void showTextEditor(boolean show) {
        if (show) {
            showTextEditor();
        } else if (textLayout != null) {
            panelManager.popIfTop(textLayout);
        }
    }

    /** The eraser is shown while its view is on screen. */
    public boolean isEraserShown() {
        return eraserView != null && eraserView.isShown();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** The recycler view that lists the stickers of the sticker panel. */
    public static class MyStickerRecyclerView extends RecyclerView {
        public MyStickerRecyclerView(Context context) {
            super(context);
        }

        public MyStickerRecyclerView(Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /** Guide tips shown over the editor; while one exists, panels cannot be closed. */
    public static class TipsHelper {
    }

    /** Controller of the maker screen. */
    public static class MakerController {
    }

    /** Observer of the edited frames. */
    public static class FrameObserver {
    }

    /** The GIF panel of the maker. */
    public static class GifPanel {
    }

    /** Helper objects of the editor. */
    public static class EditorHelper {
    }

    /** Callbacks of the editor. */
    public static class EditorCallbacks {
    }

    /** Helper of the maker screen. */
    public static class MakerHelper {
    }

    /** Handler of the maker screen's messages. */
    public static class MakerHandler {
    }

    /** A pending request to pick an image from the gallery or the camera. */
    public static class PickRequest {
    }
}
