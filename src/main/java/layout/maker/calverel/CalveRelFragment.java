/*
 * Lets the user mark a region on each frame of a possibly animated image, tune opacity, light,
 * contrast, saturation and white balance for that region or the whole frame, and save the result.
 * The image loads asynchronously; after layout the preview is sized to fit, row 0 is loaded and
 * the region view is restored with a slave frame looked up through masterToSlaveIndex. Leaving a
 * thumbnail row writes its mask, region rectangle and GPU settings into shared stores before the
 * next row's state is restored. Non-opacity slider moves are debounced through a Timer task, and
 * saving runs on an executor and reports back through EditListener.
 */
package layout.maker.calverel;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.internal.Preconditions;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.data.compositor_entity.BitmapIsFrame;
import com.elrirel.data.compositor_entity.BitmapRectfItem;
import com.elrirel.data.compositor_entity.ForegroundGPUData;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.MyUndoManager;
import com.elrirel.utils.ThreadUtils;

import cancel.CancelChecker;
import app.dialog.LoadingDialog;
import app.editor.RecentMaskManager;
import app.editor.SlideAnimations;
import app.editor.TextListAdapter;
import filter.GpuFilter;
import app.mask.FrameInfo;
import app.lorrelin.GifFrameCache;
import store.BitmapRectStore;
import store.FrameStore;
import store.GpuDataStore;
import store.MaskStore;
import thumb.ThumbViewHolder;
import util.Pair2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;

import layout.common.SafeImageView;

public class CalveRelFragment extends Fragment  {
    /**
     * Receives the editor's outcome: onSaved after a full save pops the editor, onCancel after the
     * back button, and onError when saving fails.
     */
    public interface EditListener{
        void onSaved(String filename,Drawable drawable,List<FrameInfo> selectedFrames,List<BitmapIsFrame>frames);
        void onCancel();
        void onError(String message);
    }

    public EditListener callback;
    public final String logTag="MyCalveRelFragment";
    public LinearLayout rootLayout;
    public RelativeLayout placeholder;
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public ImageView imageView;
    public MySelectRegionView regionView;
    /**
     * Holds 64 dp until setupThumbList replaces it with the matching pixel value.
     */
    public int thumbSize=64;
    public pl.droidsonroids.gif.FrameDecoder gifHandle;
    public MySize displaySize;
    public RecyclerView thumbRecycler;
    public ThumbAdapter thumbAdapter;
    public LinearLayoutManager linearLayoutManager;
    /**
     * Number of frames in the loaded image. The load callback sets it from the decoder for
     * animated images and to 1 otherwise.
     */
    public int frameCount;
    public int imageWidth;
    public int imageHeight;
    /**
     * Index of the selected thumbnail row. In FunctionSelectRegion mode it indexes
     * masterToSlaveIndex rather than the image's frames directly.
     */
    public int currentFrame=0;
    /**
     * Saved per-row region states, newest first. Each insert either first removes an older entry
     * with the same frameIndex through adjustLabels, or is skipped when one already exists.
     */
    public ArrayList<MySelectRegionView.LoadState> maskItems=new ArrayList<>();
    public ArrayList<BitmapRectfItem> bitmapRects = new ArrayList<>();

    public ShapeSelectBar sharpTypePopup;
    public LinearLayout selectRegionBottomLayout;
    public LinearLayout sliderLayout;
    public Button recentMasksButton;
    public MaskListAdapter maskListAdapter;
    public TextView selectRegionText;
    public TextView eraseText;
    public TextView blockText;
    public TextView maskColorText;
    public TextView magicStickerText;
    public TextView valueText;//slider bar
    public LinearLayout maskPreviewLayout;
    public FrameLayout assistLayout;
    public SeekBar adjustSeekBar;
    public FrameLayout resetGpuLayout;
    /**
     * Empty until an action button is pressed, then Selectregion_Action, Foreground_Action or
     * Background_Action. It chooses whose GPU data the slider edits and what the reset button
     * restores.
     */
    public String currentAction="";
    public FrameLayout selectRegionAction;
    public FrameLayout foregroundMoveAction;
    public FrameLayout backgroundAction;
    public Button undoButton;
    public Button redoButton;
    public Button resetGpuButton;
    public LinearLayout maskColorLayout;
    public Drawable drawable;
    public ImageView zoomImage;
    /**
     * Records which top corner holds the zoom preview; both align methods return early when it
     * already matches.
     */
    public boolean previewOnLeft=true;
    /**
     * Replaced in onCreateView by 20 dp converted to pixels. Together with maskSize, it decides
     * when a touch is close enough to an edge to move the zoom preview.
     */
    public int edgeMargin=20;
    public FrameLayout foregroundAssistLayout;
    public TextListAdapter foregroundAdapter;
    public RecyclerView foregroundRecycler;
    /**
     * Non-null while a debounced GPU update is pending. ApplyGpuTask cancels and nulls it, which
     * reopens scheduleGpuUpdate.
     */
    public  Timer gpuTimer;
    public RecentMaskManager recentMaskManager=new RecentMaskManager();
    /**
     * Unfiltered preview frame delivered by LoadPreviewTask; every GPU filter pass starts from it.
     */
    public Bitmap originalBitmap;
    /**
     * What the main image view shows: the original frame or a GPU-filtered version of it.
     * saveFrameAndPreview stores this bitmap.
     */
    public Bitmap displayBitmap;
    /**
     * Snapshot of imageView taken on first need. It is cleared when the row changes or a save
     * starts, so the next capture reflects the new view.
     */
    public Bitmap cachedBitmap;
    /**
     * Whole-frame adjustments edited in Background_Action; the region's own adjustments come from
     * regionView's GPU data.
     */
    public ForegroundGPUData gpuData=new ForegroundGPUData();
    /**
     * Selected adjustment row: 0 opacity, 1 light, 2 contrast, 3 saturation, 4 white balance,
     * matching the order of foregroundNames.
     */
    public int foregroundIndex = 0;
    public int alphaValue=255;
    public List<String> foregroundNames =new ArrayList<>();
    public ArrayList<Integer> loadedIds=new ArrayList<>();
    public MyCircleView eraseCircle;
    public String imageUrl;
    public String slaveUrl;
    public String editMode;
    /**
     * For each row, first is a frame of imageUrl and second a frame of slaveUrl. Outside
     * FunctionSelectRegion mode the list stays empty and lookups fall back to frame 0.
     */
    public  List<Pair2<Integer,Integer>> masterToSlaveIndex=new ArrayList<>();
    public boolean isFunctionRegion;
    public String outputName;
    public boolean keepAspect;
    public String subDirName;
    public String maskDir;
    public boolean hasGpuChanges;

    /**
     * Creates the fragment, fills its mode-specific fields, and adds it over container id with
     * fade animations on the back stack. When no activity is current, the fragment is still
     * returned but never attached.
     */
    public static CalveRelFragment show(String editMode, Map<String, Object> params, String url, String subDirName, boolean keepAspect, int id, EditListener callback){
        CalveRelFragment f=CalveRelFragment.create(url);
        f.callback =callback;
        f.editMode=editMode;
        // Only this mode reads the slave url and index map from params; in other modes the slave
        // url stays null and the index map empty.
        if ("FunctionSelectRegion".equals(editMode)){
            f.slaveUrl =(String)params.get("slaveurl");
            f.masterToSlaveIndex=(List<Pair2<Integer, Integer>>)params.get("masterindex2slaveindex");
            f.isFunctionRegion=true;
        }
        FragmentActivity activity= AppBootstrap.getCurrentActivity();
        f.subDirName =subDirName;
        f.keepAspect=keepAspect;
        if (activity!=null) {
            activity.getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out,android.R.anim.fade_in,android.R.anim.fade_out)
                .add(id, f)
                .addToBackStack("imageditFragment")
                .commit();
        }
        return f;
    }
    /**
     * Rejects an empty url through Preconditions before any fragment exists. The url becomes
     * imageUrl, which is part of every mask, frame and GPU store key.
     */
    public static CalveRelFragment create(final String url){
        Preconditions.checkStringNotEmpty(url, "image url is null");
        CalveRelFragment fragment=new CalveRelFragment();
        fragment.imageUrl = url;
        return fragment;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the preview stack inside placeholder: imageView centred, regionView pinned to
     * imageView's four edges, and the zoom preview above them. It then wires every panel and
     * starts loading imageUrl; sizing waits for the load callback.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View ret=inflater.inflate(R.layout.fragment_my_gif_edit, container, false);
        rootLayout=ret.findViewById(R.id.rootLayoutView);
        placeholder=ret.findViewById(R.id.resplaceholder);
        imageView=new SafeImageView(getContext());
        imageView.setId(R.id.imageviewId);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundResource(R.drawable.repeat_transparentbg);
        // Zero size for now; computePreviewSize sets the real size once placeholder has been
        // measured.
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(0,0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        placeholder.addView(imageView,lp);
        regionView=new MySelectRegionView(getContext());
        regionView.keepAspect=keepAspect;
        regionView.setBackgroundColor(0);
        // In FunctionSelectRegion mode, any finished stroke discards this row's stored region
        // rectangle, because it no longer matches the mask.
        regionView.setMyTouchUpListener(new MySelectRegionView.TouchUpListener() {
            @Override
            public void onTouchUp() {
                if (editMode.equals("FunctionSelectRegion"))
                 removeBitmapRectsOfFrame(currentFrame);
            }
        });
        // Aligning to imageView's edges keeps regionView exactly over the displayed picture, so
        // touch coordinates map onto it.
        lp=new RelativeLayout.LayoutParams(0,0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.imageviewId);
        lp.addRule(RelativeLayout.ALIGN_RIGHT,R.id.imageviewId);
        lp.addRule(RelativeLayout.ALIGN_TOP,R.id.imageviewId);
        lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.imageviewId);
        placeholder.addView(regionView,lp);
        edgeMargin= DeviceUtils2.toPixels(20,getContext());
        createPreviewImage();
        com.nostra13.universalimageloader.core.DisplayImageOptions options= com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple();
        displayOptions=new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cloneFrom(options)
            .resetViewBeforeLoading(false)
            .build();
        regionView.setZoomCallback(new MySelectRegionView.ZoomCallback() {
            @Override
            public void onMaskUpdate(Bitmap region, int eventx,int eventy) {
                zoomImage.setImageBitmap(region);
                zoomImage.setVisibility(View.VISIBLE);
                // A Rect with only left and top set acts as a point, so
                // offsetDescendantRectToMyCoords can move the touch into placeholder coordinates.
                Rect rect=new Rect(eventx,eventy,0,0);
                placeholder.offsetDescendantRectToMyCoords(imageView,rect);
                Log.d(logTag,String.format("eventx:%d,eventy:%d,imageviewWidth:%d",rect.left,rect.top,placeholder.getWidth()));
                // The preview jumps only when the touch is within maskSize plus edgeMargin of the
                // top and of one side. It then moves to the opposite side so the finger does not
                // cover it.
                if (rect.top<(MySelectRegionView.maskSize+edgeMargin)){
                    int widthImage=placeholder.getWidth();
                    int x=rect.left;
                    if (x<(MySelectRegionView.maskSize+edgeMargin)){
                        alignPreviewRight();
                    }
                else if(x>widthImage-MySelectRegionView.maskSize-edgeMargin){
                        alignPreviewLeft();
                    }
                }
            }

            @Override
            public void onRegionDraw(RectF rect, Bitmap dest, int subx, int suby) {
                copyRegionToBitmap(rect,dest,subx,suby);
            }

            @Override
            public Bitmap getMaskBitmap() {
                return getFrameBitmap();
            }
        });
        thumbRecycler=ret.findViewById(R.id.thumbnailview);
        setupThumbList();
        bindToolButtons(ret);
        bindForegroundViews(ret);
        bindTopButtons(ret);
        bindResetButton(ret);
        bindActionButtons(ret);
        frameCount=0;
        loadedIds.clear();
        // The load result picks the setup path. A decoder-backed drawable with more than one frame
        // takes its size and frame count from the decoder. Anything else uses the drawable's
        // intrinsic size with one frame.
        MyImageManage.getInstance().loadImageWithListener(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String imageUrl, float progress) {
            }

            @Override
            public void onFinish(String url, String filename, Drawable drawable) {
                CalveRelFragment.this.drawable =drawable;
                gifHandle=null;
                if (drawable instanceof pl.droidsonroids.gif.FrameDecoderDrawable){
                    pl.droidsonroids.gif.FrameDecoder gifDrawable=
                        ((pl.droidsonroids.gif.FrameDecoderDrawable) drawable).getFrameDecoder();
                        if (gifDrawable!=null){
                            gifHandle=gifDrawable;
                            frameCount=gifDrawable.getNumberOfFrames();
                            imageWidth=gifDrawable.getWidth();
                            imageHeight=gifDrawable.getHeight();
                            if (frameCount>1){
                                // Posting defers setup until placeholder is laid out, because
                                // computePreviewSize needs its width and height.
                                placeholder.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CalveRelFragment.  this.displaySize=computePreviewSize();
                                        initThumbListView();
                                        refreshThumbList(gifDrawable);
                                        MySelectRegionView.LoadState item = new MySelectRegionView.LoadState();
                                        item.frameIndex=0;
                                        // The region key joins imageUrl, row, slaveUrl and slave
                                        // frame, the same string that saveMaskForRegion and
                                        // saveGpuDataForMask write under. For example, "a.gif",
                                        // row 0, a null slaveUrl and slave frame 0 give
                                        // "a.gif0null0".
                                        int slaveindex = getSecondFrameIndex();
                                        Bitmap src= GifFrameCache.getInstance().loadFrame(slaveUrl,slaveindex);
                                        String bitMapKey = imageUrl+currentFrame+slaveUrl+slaveindex;
                                        regionView.restoreState(item,getMaskBaseDir(),displaySize,src,bitMapKey);
                                         selectRegionDefault();
                                        refreshUndoButtons();
                                    }
                                });
                                // Returning here skips the single-frame setup below.
                                return;
                            }
                        }
                }
                // Reached for still images, and for decoders that report one frame or none.
                imageWidth=drawable.getIntrinsicWidth();
                imageHeight=drawable.getIntrinsicHeight();
                frameCount=1;
                placeholder.post(new Runnable() {
                    @Override
                    public void run() {
                        CalveRelFragment.  this.displaySize=computePreviewSize();
                        initThumbListView();
                        MySelectRegionView.LoadState item = new MySelectRegionView.LoadState();
                        item.frameIndex=0;
                        int slaveindex = getSecondFrameIndex();
                        Bitmap src= GifFrameCache.getInstance().loadFrame(slaveUrl,slaveindex);
                        String bitMapKey = imageUrl+currentFrame+slaveUrl+slaveindex;
                        regionView.restoreState(item,getMaskBaseDir(),displaySize,src,bitMapKey);
                        selectRegionDefault();
                        refreshUndoButtons();
                    }
                });
            }

            @Override
            public void onFailed(String imageUrl, Exception e, Drawable partialDrawable) {
            }
        });
        bindUndoRedo(ret);
        return ret;
    }






    @Override
    public void onDestroy() {
        super.onDestroy();
        loadedIds.clear();
    }
    /**
     * Copies rect from the captured preview into dest's box (left, top, right, bottom), clipping
     * rect to the bitmap and shrinking the destination by the same overhang on each side. For
     * example, rect (-10,5,110,50) on a 100-wide capture with right 120 draws source (0,5,100,50)
     * into (10,0,110,bottom). rect is clipped in place, so the caller's RectF changes too.
     */
    public void copyRegionToBitmap(RectF rect, Bitmap bitmap, int right, int bottom) {
        if (cachedBitmap==null){
            cachedBitmap=BitmapUtils.captureView(imageView);
        }
        Bitmap copyOfBitmap=Bitmap.createBitmap(cachedBitmap);
        int left;
        int top=0;
        if (rect.left<0){
            left=(int)(-rect.left);
            rect.left=0;
        }else
            left=0;
        if (rect.top<0){
            top=(int)(-rect.top);
            rect.top=0;
        }
        if (rect.right>copyOfBitmap.getWidth()){
            int overflowX=(int)(rect.right-copyOfBitmap.getWidth());
            right-=overflowX;
            rect.right=copyOfBitmap.getWidth();
        }
        if (rect.bottom>copyOfBitmap.getHeight()){
            int overflowY=(int)(rect.bottom-copyOfBitmap.getHeight());
            bottom-=overflowY;
            rect.bottom=copyOfBitmap.getHeight();
        }
        BitmapUtils.drawSmooth(copyOfBitmap,new Rect((int)rect.left,(int)rect.top,(int)rect.right,(int)rect.bottom),bitmap,new Rect(left,top,right,bottom));
       copyOfBitmap.recycle();
    }
    /**
     * Undo and redo act on the region view's current undo manager and then resync both buttons. In
     * FunctionSelectRegion mode they also drop this row's stored region rectangle.
     */
    public void bindUndoRedo(View ret){
        undoButton=ret.findViewById(R.id.undo);
        redoButton=ret.findViewById(R.id.redo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionView.getCurrentUndoManager()!=null) {
                    regionView.getCurrentUndoManager().undoTop();
                    undoButton.setEnabled(regionView.getCurrentUndoManager().canUndo());
                    redoButton.setEnabled(regionView.getCurrentUndoManager().canRedo());
                    if (editMode.equals("FunctionSelectRegion"))
                     removeBitmapRectsOfFrame(currentFrame);
                }
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (regionView.getCurrentUndoManager()!=null){
                    regionView.getCurrentUndoManager().redo();
                    undoButton.setEnabled(regionView.getCurrentUndoManager().canUndo());
                    redoButton.setEnabled(regionView.getCurrentUndoManager().canRedo());
                    if (editMode.equals("FunctionSelectRegion"))
                     removeBitmapRectsOfFrame(currentFrame);
                }
            }
        });
        refreshUndoButtons();
    }
    /**
     * Syncs both buttons with the current undo manager and registers a listener that keeps them in
     * sync as it changes; with no manager both are disabled. The listener looks the manager up
     * again each time it fires.
     */
    public void refreshUndoButtons(){
        if (regionView.getCurrentUndoManager()!=null){
            undoButton.setEnabled(regionView.getCurrentUndoManager().canUndo());
            redoButton.setEnabled(regionView.getCurrentUndoManager().canRedo());
            regionView.getCurrentUndoManager().setUndoManageChanged(new MyUndoManager.ChangeListener() {
                @Override
                public void onChanged() {
                    undoButton.setEnabled(regionView.getCurrentUndoManager().canUndo());
                    redoButton.setEnabled(regionView.getCurrentUndoManager().canRedo());
                }
            });
        }else{
            undoButton.setEnabled(false);
            redoButton.setEnabled(false);
        }
    }
    /**
     * Five mutually exclusive tool tabs. Each click clears the assist panel, shows its tool and
     * marks only itself selected. A tap on an already selected tab does nothing, except the magic
     * sticker tab, which rebuilds its panel every time.
     */
    public  void bindToolButtons(View ret) {
        assistLayout = ret.findViewById(R.id.select_assist_layout);
        selectRegionBottomLayout = ret.findViewById(R.id.selectRegionBottomView);
        // Initial panel pair that showForegroundPanel and showBackgroundPanel hide and replace.
        currentPanel=selectRegionBottomLayout;
        previousPanel=assistLayout;
        selectRegionText = ret.findViewById(R.id.selectregion);
        eraseText = ret.findViewById(R.id.erase);
        blockText = ret.findViewById(R.id.block);
        maskColorText = ret.findViewById(R.id.maskcolor);
        magicStickerText = ret.findViewById(R.id.magicsticker);
        selectRegionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectRegionText.isSelected())
                    return;
                clearAssistLayout();
                showShapeSelectBar(null);
                selectRegionText.setSelected(true);
                eraseText.setSelected(false);
                blockText.setSelected(false);
                maskColorText.setSelected(false);
                magicStickerText.setSelected(false);
            }
        });
        eraseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eraseText.isSelected())
                    return;
                clearAssistLayout();
                showEraseTool(null);
                selectRegionText.setSelected(false);
                eraseText.setSelected(true);
                blockText.setSelected(false);
                maskColorText.setSelected(false);
                magicStickerText.setSelected(false);
            }
        });
        blockText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockText.isSelected())
                    return;
                clearAssistLayout();
                onBrushButtonClick(null);
                selectRegionText.setSelected(false);
                eraseText.setSelected(false);
                blockText.setSelected(true);
                maskColorText.setSelected(false);
                magicStickerText.setSelected(false);
            }
        });
        maskColorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (maskColorText.isSelected())
                    return;
                clearAssistLayout();
                showMaskColorPanel();
                selectRegionText.setSelected(false);
                eraseText.setSelected(false);
                blockText.setSelected(false);
                maskColorText.setSelected(true);
                magicStickerText.setSelected(false);
            }
        });
        magicStickerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAssistLayout();
                showToleranceTool(null);
                selectRegionText.setSelected(false);
                eraseText.setSelected(false);
                blockText.setSelected(false);
                maskColorText.setSelected(false);
                magicStickerText.setSelected(true);
            }
        });
    }
    public void bindTopButtons(View ret){
        ImageButton saveButton=ret.findViewById(R.id.save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveRegion writes the current row's rectangle, mask location, GPU data and
                // preview into the stores before the full save reads them.
                saveRegion();
                startSave(false);
            }
        });
        recentMasksButton=ret.findViewById(R.id.recentmasks);
        // Stays hidden until updateRecentMaskCount reports a positive count.
        recentMasksButton.setVisibility(View.INVISIBLE);
        recentMasksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recentMaskManager.isItemSelected(v)) {
                    recentMaskManager.select(v);
                }
                showRecentMasks();
            }
        });
        recentMaskManager.addView(recentMasksButton);
        ImageButton backButton=ret.findViewById(R.id.top_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelEditing(v);
            }
        });
    }
    /**
     * Fills the adjustment list. Tapping a row rebuilds the slider for that parameter and then
     * records it as the selected row.
     */
    public void bindForegroundViews(View ret) {
        foregroundAssistLayout=ret.findViewById(R.id.foreground_assist_layout);
        initForegroundNames();
        foregroundRecycler=ret.findViewById(R.id.foregroundRecyclerView);
        linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        foregroundRecycler.setLayoutManager(linearLayoutManager);
        foregroundAdapter=new TextListAdapter(getActivity(),foregroundNames);
        foregroundRecycler.setAdapter(foregroundAdapter);
        foregroundAdapter.setOnItemClickListener(new TextListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                applyAdjustPanel(position);
                foregroundIndex=position;
            }
        });
    }
    public void selectRegionDefault(){
        selectRegionText.setSelected(true);
        showShapeSelectBar(null);
    }
    /**
     * Master frame of the current row, or 0 when masterToSlaveIndex has no entry for it.
     */
    public int getCurrentFrameId(){
        return masterToSlaveIndex.size()>currentFrame?masterToSlaveIndex.get(currentFrame).first:0;
    }
    /**
     * Captures imageView lazily and reuses the snapshot until cachedBitmap is cleared.
     */
    public Bitmap getFrameBitmap(){
        if (cachedBitmap==null)
            cachedBitmap=BitmapUtils.captureView(imageView);
        return cachedBitmap;
    }
    /**
     * Each call builds a fresh shape bar, whose choice switches regionView into shape drawing.
     */
    public void showShapeSelectBar(View v){
        sharpTypePopup=new ShapeSelectBar();
        sharpTypePopup.setListener(new ShapeSelectBar.ShapeListener() {
            @Override
            public void onShapeSelected(MySelectRegionView.eSelectSharpType type) {
                regionView.startSharpMode(type);
            }
        });
        View layout=sharpTypePopup.createView(getActivity());
        addToAssist(layout);

    }
    public void showEraseTool(View v){
        showEraseSlider();
        regionView.startEraseMode();
    }
    /**
     * Highlights the button matching the region view's current background colour, falling back to
     * semi-black. Each click sets a new translucent colour and resets the other two labels to
     * white.
     */
    public void showMaskColorPanel(){
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_color_choose,null);
        maskColorLayout=row;
        Button semiwhiteButton=row.findViewById(R.id.semiwhite);
        Button semiblackButton=row.findViewById(R.id.semiblack);
        Button semiredButton=row.findViewById(R.id.semired);
        if (MySelectRegionView.getBkColor()==MySelectRegionView.transparentColor)
            semiwhiteButton.setTextColor(getResources().getColor(R.color.trans_color));
        else if (MySelectRegionView.getBkColor()==MySelectRegionView.maskColor)
            semiredButton.setTextColor(getResources().getColor(R.color.trans_color));
        else
            semiblackButton.setTextColor(getResources().getColor(R.color.trans_color));
        semiredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionView.setBkColor(Color.argb(110,226,97,102));
                semiredButton.setTextColor(getResources().getColor(R.color.trans_color));
                semiblackButton.setTextColor(Color.WHITE);
                semiwhiteButton.setTextColor(Color.WHITE);
            }
        });
        semiwhiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionView.setBkColor(Color.argb(120,255,255,255));
                semiwhiteButton.setTextColor(getResources().getColor(R.color.trans_color));
                semiblackButton.setTextColor(Color.WHITE);
                semiredButton.setTextColor(Color.WHITE);
            }
        });
        semiblackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regionView.setBkColor(Color.argb(130,0,0,0));
                semiblackButton.setTextColor(getResources().getColor(R.color.trans_color));
                semiwhiteButton.setTextColor(Color.WHITE);
                semiredButton.setTextColor(Color.WHITE);
            }
        });
        addToAssist(row);
    }

    /**
     * Opens the recent-mask strip only when it is not already visible, after reinitialising
     * regionView. Its cancel button slides the strip out and returns the view to idle.
     */
    public void showRecentMasks() {
        if (isMaskPreviewVisible())
            return;
        RecyclerView thumblist=null;
        regionView.reinit();
        maskPreviewLayout=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_preview_select_list,null);
        Button cancelBtn=maskPreviewLayout.findViewById(R.id.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SlideAnimations.slideOutAndRemove(maskPreviewLayout);
                maskPreviewLayout=null;
                regionView.onTouchIdle();
            }
        });
        thumblist=maskPreviewLayout.findViewById(R.id.thumbnaillist);
        // 118 dp tall, added to rootLayout and slid up from the bottom.
        addBottomView(maskPreviewLayout,118);
        setupMaskList(thumblist);
    }
    public boolean isMaskPreviewVisible(){
        return maskPreviewLayout!=null?maskPreviewLayout.getVisibility()==View.VISIBLE:false;
    }

    /**
     * A positive count shows on the button and refreshes an open strip. Zero hides the button and
     * closes the strip the same way its cancel button does.
     */
    public void updateRecentMaskCount(int count){
        if (count>0){
            recentMasksButton.setText(String.format("%d",count));
            recentMasksButton.setVisibility(View.VISIBLE);
            if (isMaskPreviewVisible()){
                maskListAdapter.notifyDataSetChanged();
            }
        }else{
            recentMasksButton.setVisibility(View.INVISIBLE);
            if (isMaskPreviewVisible()){
                SlideAnimations.slideOutAndRemove(maskPreviewLayout);
                maskPreviewLayout=null;
                regionView.onTouchIdle();
            }
        }
    }

    public void setupMaskList(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        list.setItemAnimator(null);
        list.setHasFixedSize(true);
        maskListAdapter=new MaskListAdapter();
        list.setAdapter(maskListAdapter);
    }


    /**
     * hasGpuChanges is true when gpuData is already non-initial, or when it is initial but the
     * stored entry for key is not. Stored values then overwrite gpuData field by field; with
     * nothing stored, gpuData keeps its current values.
     */
    public void restoreGpuState(String key) {
        ForegroundGPUData prevData= GpuDataStore.getMap().get(key);
        if (gpuData.isInitialstate()){
            if (prevData!=null&&!prevData.isInitialstate()) {
                hasGpuChanges=true;
            }else
                hasGpuChanges=false;
        }else
            hasGpuChanges=true;
        if (prevData!=null) {
            gpuData.setLightCount(prevData.getLightCount());
            gpuData.setContrastCount(prevData.getContrastCount());
            gpuData.setSaturationCount(prevData.getSaturationCount());
            gpuData.setWhiteBalanceCount(prevData.getWhiteBalanceCount());
            gpuData.setAlphaCount(prevData.getAlphaCount());
            alphaValue= prevData.getAlphaCount();
        }
    }
    /**
     * This order defines the foregroundIndex values used by applyAdjustPanel and ApplyGpuTask.
     */
    public void initForegroundNames() {
        foregroundNames.add((String) getResources().getText(R.string.opaque));
        foregroundNames.add((String) getResources().getText(R.string.luminance));
        foregroundNames.add((String) getResources().getText(R.string.contrast));
        foregroundNames.add((String) getResources().getText(R.string.saturation));
        foregroundNames.add((String) getResources().getText(R.string.temperature));
    }

    /**
     * Three action modes. Select-region restores editing with undo and redo. Foreground requires
     * at least one region action. Background requires a loaded originalBitmap and, unlike the
     * other two, rebuilds its panel even when already selected.
     */
    public void bindActionButtons(View ret) {
        selectRegionAction=ret.findViewById(R.id.selectregion_action);
        foregroundMoveAction=ret.findViewById(R.id.foreground_move_action);
        backgroundAction=ret.findViewById(R.id.background_action);
        selectRegionAction.setSelected(true);
        selectRegionAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectRegionAction.isSelected())
                    return;
                currentAction="Selectregion_Action";
                resetGpuLayout.setVisibility(View.GONE);
                undoButton.setVisibility(View.VISIBLE);
                redoButton.setVisibility(View.VISIBLE);
                selectRegionAction.setSelected(true);
                foregroundMoveAction.setSelected(false);
                backgroundAction.setSelected(false);
                refreshUndoButtons();
                regionView.startEditMode();
                showBackgroundPanel();
            }
        });
        foregroundMoveAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (foregroundMoveAction.isSelected())
                    return;
                if (regionView.getDrawManagerActionSize()<1){
                    Toast.makeText(getContext(),R.string.selectcompositeregionfirst,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before applyAdjustPanel, which reads currentAction to pick the region's GPU
                // data instead of gpuData.
                currentAction="Foreground_Action";
                resetGpuLayout.setVisibility(View.VISIBLE);
                updateResetButton();
                undoButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                applyAdjustPanel(foregroundIndex);
                showForegroundPanel();
                regionView.startMaskView();
                selectRegionAction.setSelected(false);
                foregroundMoveAction.setSelected(true);
                backgroundAction.setSelected(false);
            }
        });
        backgroundAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to filter until LoadPreviewTask has delivered a frame.
                if (originalBitmap==null)
                    return;
                currentAction="Background_Action";
                resetGpuLayout.setVisibility(View.VISIBLE);
                updateResetButton();
                undoButton.setVisibility(View.GONE);
                redoButton.setVisibility(View.GONE);
                applyAdjustPanel(foregroundIndex);
                showForegroundPanel();
                regionView.startPreview();
                selectRegionAction.setSelected(false);
                foregroundMoveAction.setSelected(false);
                backgroundAction.setSelected(true);
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
            }
        });
    }
    /**
     * Moves the slider back to neutral, then resets gpuData in Background_Action or the region's
     * edits in Foreground_Action. setProgress fires the slider listener when the value changes, so
     * on the opacity row alpha goes back to 255 through it.
     */
    public void bindResetButton(View view) {
        resetGpuLayout=view.findViewById(R.id.reset_gpu);
        resetGpuButton=view.findViewById(R.id.reset_gpu_bt);
        resetGpuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaProgress(foregroundIndex);
                if (currentAction.equals("Background_Action")){
                    resetToOriginal();
                }
                else if (currentAction.equals("Foreground_Action")){
                    regionView.resetEdits();
                }
                updateResetButton();

            }
        });
    }
    /**
     * Clears the whole-frame adjustments and shows the unfiltered frame again.
     */
    public void resetToOriginal(){
        gpuData.reset();
        displayBitmap=originalBitmap;
        imageView.setImageBitmap(displayBitmap);
    }
    /**
     * Neutral positions: opacity 100, shown as 100; other rows 50, shown as 0.
     */
    public void setAlphaProgress(int foregroundIndex) {
        if (adjustSeekBar!=null) {
            if (foregroundIndex == 0) {
                adjustSeekBar.setProgress(100);
                valueText.setText(String.format("%d", adjustSeekBar.getProgress()));
            } else {
                adjustSeekBar.setProgress(50);
                valueText.setText(String.format("%d", 0));
            }
        }
    }
    /**
     * Enables reset when the relevant GPU data differs from its initial state or alpha is not 255.
     * In Selectregion_Action, or before any action, the button is left as it is.
     */
    public void updateResetButton(){
        if (currentAction.equals("Background_Action")){
            if (gpuData.isInitialstate()&&gpuData.getAlphaCount()==255)
                resetGpuButton.setEnabled(false);
            else
                resetGpuButton.setEnabled(true);
        }else if (currentAction.equals("Foreground_Action")){// move foregrounds
            if (regionView.gpuData.isInitialstate()&&regionView.gpuData.getAlphaCount()==255){
                resetGpuButton.setEnabled(false);
            }else
                resetGpuButton.setEnabled(true);
        }
    }
    /**
     * The two bottom panels now on screen; the show methods hide them and record the pair they
     * reveal.
     */
    public ViewGroup currentPanel;
    public ViewGroup previousPanel;
    /**
     * Replaces the current panels with the adjustment list and its slider area.
     */
    public void showForegroundPanel() {
        foregroundRecycler.setVisibility(View.VISIBLE);
        foregroundAssistLayout.setVisibility(View.VISIBLE);
        currentPanel.setVisibility(View.GONE);
        previousPanel.setVisibility(View.GONE);
        SlideAnimations.slideOutAndHide(currentPanel);
        SlideAnimations.slideOutAndHide(previousPanel);
        SlideAnimations.slideInFromBottom(foregroundRecycler);
        SlideAnimations.slideInFromBottom(foregroundAssistLayout);
        currentPanel=foregroundRecycler;
        previousPanel=foregroundAssistLayout;
    }
    /**
     * Replaces the current panels with the tool tabs and their assist area.
     */
    public void showBackgroundPanel() {
        currentPanel.setVisibility(View.GONE);
        previousPanel.setVisibility(View.GONE);
        selectRegionBottomLayout.setVisibility(View.VISIBLE);
        assistLayout.setVisibility(View.VISIBLE);
        SlideAnimations.slideOutAndHide(currentPanel);
        SlideAnimations.slideOutAndHide(previousPanel);
        SlideAnimations.slideInFromBottom(selectRegionBottomLayout);
        SlideAnimations.slideInFromBottom(assistLayout);
        currentPanel=selectRegionBottomLayout;
        previousPanel=assistLayout;
    }

    /**
     * Removes the first child of foregroundAssistLayout so the adjust panel about to be inflated
     * replaces it.
     */
    public void removeAdjustPanel(){
        View child=foregroundAssistLayout.getChildAt(0);
        if(child!=null){
            foregroundAssistLayout.removeView(child);
        }
    }
    /**
     * Switches regionView into recover mode with a brush-size slider.
     */
    public void onBrushButtonClick(View v) {
        showBrushSizeSlider();
        regionView.startRecoverMode();
    }
    /**
     * Slider from 0 to 100, seeded from the region's recover size. Dragging updates the size and a
     * centred circle preview that disappears when the drag ends.
     */
    public void showBrushSizeSlider() {
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_slider_bar,null);
        valueText=row.findViewById(R.id.value);
        TextView nameText=row.findViewById(R.id.name);
        nameText.setText(R.string.brushsize);
        SeekBar seekbar=row.findViewById(R.id.seekBar);
        seekbar.setMax(100);
        seekbar.setProgress(regionView.getCurrentRecoverSize());
        valueText.setText(String.format("%d",seekbar.getProgress()));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (valueText!=null)
                    valueText.setText(String.format("%d",progress));
                regionView.setCurrentRecoverSize(progress);
                updateBrushCircle(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateBrushCircle(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideBrushCircle();
            }
        });
        addToAssist(row);
        sliderLayout=row;
    }
    /**
     * Same slider layout for the eraser, seeded from the erase size. Size and circle update only
     * while valueText is set.
     */
    public void showEraseSlider() {
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_slider_bar,null);
        valueText=row.findViewById(R.id.value);
        SeekBar seekbar=row.findViewById(R.id.seekBar);
        seekbar.setMax(100);
        seekbar.setProgress(regionView.getCurrentEraseSize());
        valueText.setText(String.format("%d",seekbar.getProgress()));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (valueText!=null) {
                    valueText.setText(String.format("%d", progress));
                    regionView.setCurrentEraseSize(progress);
                    updateBrushCircle(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                updateBrushCircle(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                hideBrushCircle();
            }
        });
        addToAssist(row);
        sliderLayout=row;
    }

    /**
     * Creates the circle overlay on first use, as large as imageView but at least 200 px each way,
     * then sets its radius to the slider value.
     */
    public void updateBrushCircle(int progress) {
        if (eraseCircle==null){
            eraseCircle=new MyCircleView(getContext());
            RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(Math.max(imageView.getWidth(),200),
                Math.max(imageView.getHeight(),200));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
            eraseCircle.setLayoutParams(lp);
            placeholder.addView(eraseCircle);
            eraseCircle.bringToFront();
        }
        eraseCircle.setRadius(progress);
    }
    /**
     * Drops the overlay so the next drag creates a fresh one.
     */
    public void hideBrushCircle(){
        if (eraseCircle!=null){
            placeholder.removeView(eraseCircle);
            eraseCircle=null;
        }
    }
    /**
     * Flood-fill tolerance from 0 to 100; -1 is passed as the second difference.
     */
    public void showToleranceSlider() {
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_slider_bar,null);
        valueText=row.findViewById(R.id.value);
        TextView nameText=row.findViewById(R.id.name);
        nameText.setText(R.string.tolerance);
        SeekBar seekbar=row.findViewById(R.id.seekBar);
        seekbar.setMax(100);
        seekbar.setProgress(regionView.getmLowdiffForFloodfill());
        valueText.setText(String.format("%d",seekbar.getProgress()));
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (valueText!=null)
                    valueText.setText(String.format("%d",progress));
                regionView.setLowAndHighDiffForFloodFill(progress,-1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        addToAssist(row);
        sliderLayout=row;
    }
    /**
     * Removes the first maskItems entry for frameIndex, so a fresh state can be inserted without a
     * duplicate.
     */
    public void adjustLabels(int frameIndex){
        int n=maskItems.size();
        for (int i=0;i<n;i++){
            MySelectRegionView.LoadState item=maskItems.get(i);
            if (item.frameIndex==frameIndex) {
                maskItems.remove(i);
                break;
            }
        }
    }
    /**
     * Switches regionView into move mode with the tolerance slider.
     */
    public void showToleranceTool(View v){
        showToleranceSlider();
        regionView.startMoveMode();
    }
    /**
     * Builds the region view's state under the mask directory and puts it first in maskItems for
     * the current row. After logging, it returns false when the directory cannot be made or
     * building throws.
     */
    public boolean  saveCurrentMask(CancelChecker cancel){
        try{
            String dirs=getMaskBaseDir();
            if (TextUtils.isEmpty(dirs)){
                throw new Exception("failed to get maskbasedir");
            }
            MySelectRegionView.LoadState item= this.regionView.buildLoadState(dirs);
            if (item!=null){
             item.frameIndex=currentFrame;
                adjustLabels(currentFrame);
             maskItems.add(0,item);
            }
            return true;
        }catch (Exception e){
            Log.e(logTag,e.getLocalizedMessage());
            return false;
        }
    }



    /**
     * Shows the thumbnail strip and rebinds every row; failures are only logged.
     */
    public void refreshThumbList(pl.droidsonroids.gif.FrameDecoder gif){
        try{
            thumbRecycler.setVisibility(View.VISIBLE);
            thumbAdapter.notifyDataSetChanged();
        }catch (Exception e){
            Log.e(logTag,"createThumbListView,%s",e);
        }
    }
    /**
     * Fits the image's pixel size inside placeholder and applies it to imageView's params. It must
     * run after layout, because placeholder reports zero size before then.
     */
    public MySize computePreviewSize(){
        RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)imageView.getLayoutParams();
        int placeholderWidth=placeholder.getWidth();
        int placeholderHeight=placeholder.getHeight();
        MySize displaySize = BitmapUtils.fitInside(new MySize(imageWidth,imageHeight),placeholderWidth,placeholderHeight);
        lp.width=displaySize.width;
        lp.height=displaySize.height;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        imageView.setLayoutParams(lp);
        return displaySize;
    }
    /**
     * Loads row 0 into the main preview.
     */
    public void initThumbListView(){
        try{
            loadPreviewFrame(0);
        }catch (Exception e){
            Log.e(logTag,"createThumbListView,%s",e);
        }
    }
    /**
     * In FunctionSelectRegion mode a row maps to its master frame. counter stays the row index, so
     * ShowFrameTask can check the holder still shows it.
     */
    public void loadThumbImage(int counter, ThumbViewHolder holder){
        int i=counter;
        if ("FunctionSelectRegion".equals(editMode)){
            Pair2<Integer,Integer> p2=masterToSlaveIndex.get(i);
            i=p2.first;//the firstframe
        }
        final int finalImageframe=i;
            ThreadUtils.runInBackground(new LoadFrameTask(this,finalImageframe,counter,holder));
        }
    /**
     * For example, row 2 holding the pair (5,1) loads frame 5 of imageUrl. An empty map leaves the
     * row index as the frame.
     */
    public void loadPreviewFrame(int counter){
        int i=counter;
        if ("FunctionSelectRegion".equals(editMode)){
            if (masterToSlaveIndex.size()>0) {
                Pair2<Integer, Integer> p2 = masterToSlaveIndex.get(i);
                i = p2.first;
            }
        }
        final int finalImageframe=i;
        ThreadUtils.runInBackground(new LoadPreviewTask(this,finalImageframe,counter));
    }

    /**
     * Converts thumbSize to pixels and sets up a horizontal, fixed-size, unanimated strip.
     */
    public void setupThumbList() {
        thumbSize=DeviceUtils2.toPixels(thumbSize,getContext());
        linearLayoutManager=new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false);
        thumbRecycler.setLayoutManager(linearLayoutManager);
        thumbRecycler.setItemAnimator(null);
        thumbRecycler.setHasFixedSize(true);
        thumbAdapter=new ThumbAdapter();
        thumbRecycler.setAdapter(thumbAdapter);
    }
    /**
     * Computed once and cached in maskDir as internal root, then md5 of imageUrl, then optional
     * subDirName, created if missing. When the root is unavailable or mkdirs fails, it returns
     * null without caching, so later calls try again.
     */
    public String getMaskBaseDir(){
        if (TextUtils.isEmpty(maskDir)){
            String dirs= FileUtils.getInternalRootPath(getContext());
            if (dirs==null||dirs.length()<1) {
                return null;
            }
            String md5= Md5Utils.md5OfString(imageUrl);
            String baseDir= FileUtils.joinFilePath(dirs,md5);
            if (!TextUtils.isEmpty(subDirName)){
                baseDir=FileUtils.joinFilePath(baseDir,subDirName);
            }
            File fileBaseDir=new File(baseDir);
            if (!fileBaseDir.isDirectory()) {
                if (!fileBaseDir.mkdirs()) {
                    Log.e(logTag, "Failed to create dir," + baseDir);
                    return null;
                }
            }
            maskDir=baseDir;
        }
            return maskDir;
    }
    /**
     * The zoom preview starts hidden and appears when regionView reports a mask update.
     */
    public void createPreviewImage(){
       zoomImage=new SafeImageView(getContext());
       alignPreviewLeft();
       zoomImage.setVisibility(View.GONE);
       zoomImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
       placeholder.addView(zoomImage);
    }
    /**
     * Pins the zoom preview to the top-left corner with 5 dp margins.
     */
    public void alignPreviewLeft(){
        if (previewOnLeft)
            return;
        previewOnLeft=true;
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(MySelectRegionView.maskSize,MySelectRegionView.maskSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
        int spacing=DeviceUtils2.toPixels(5,this.getContext());
        lp.setMargins(spacing,spacing,0,0);
        zoomImage.setLayoutParams(lp);
    }
    /**
     * Slave frame of the current row, or 0 when no mapping exists.
     */
    public int getSecondFrameIndex() {
        return masterToSlaveIndex.size()>currentFrame?masterToSlaveIndex.get(currentFrame).second:0;
    }
    /**
     * Pins the zoom preview to the top-right corner with 5 dp margins.
     */
    public void alignPreviewRight(){
        if (previewOnLeft==false)
            return;
        previewOnLeft=false;
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(MySelectRegionView.maskSize,MySelectRegionView.maskSize);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP,-1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,-1);
        int spacing=DeviceUtils2.toPixels(5,this.getContext());
        lp.setMargins(0,spacing,spacing,0);
        zoomImage.setLayoutParams(lp);
    }
    /**
     * One row per masterToSlaveIndex entry in FunctionSelectRegion mode, otherwise one per frame.
     * Each row's root holds a weak reference to its holder, so clicks can find the bound position.
     */
    public class ThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup row=(ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.thumb_view_with_title,parent,false);
            TextView tv=row.findViewById(R.id.textView);
            FrameLayout selectedLayout=row.findViewById(R.id.selected_mask);
            FrameLayout imageViewFrame =row.findViewById(R.id.previewbar);
            ImageView imageView=new SafeImageView(getContext());
            imageView.setPadding(0,0,DeviceUtils2.toPixels(3,getContext()),0);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageViewFrame.addView(imageView,lp);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onThumbSelected((ViewGroup)v);
                }
            });
            return new ThumbViewHolder(row,imageView,tv,selectedLayout);
        }
        /**
         * Ignores taps on the current row. Otherwise it stores the row being left, copies its
         * state to rows that share its master frame and have neither an entry nor a saved mask
         * file, restores the tapped row's state, then reloads its preview and GPU settings. For
         * example, if rows 0 and 2 both map to master frame 3, leaving row 0 gives row 2 copies of
         * its draw and undo managers.
         */
        public void onThumbSelected(ViewGroup parent){
            ThumbViewHolder holder=(ThumbViewHolder)((WeakReference)(parent.getTag())).get();
            if (holder==null || holder.position==currentFrame)
                return;
            // saveRegion must run while currentFrame still names the row being left.
            saveRegion();
            recentMaskManager.select(null);
            int index=holder.position;
            String maskBaseDir = getMaskBaseDir();
            // Without a mask directory the switch stops here, after saveRegion has already stored
            // the old row.
            if (TextUtils.isEmpty(maskBaseDir))
                return;
            MySelectRegionView.LoadState prevLoadState= regionView.buildLoadState(maskBaseDir);
            prevLoadState.frameIndex=currentFrame;
            adjustLabels(currentFrame);
            maskItems.add(0,prevLoadState);
            if (masterToSlaveIndex.size()>currentFrame) {
                // frames sharing the same master frame get a copy of the current mask
                Pair2<Integer,Integer> sameFirstFrame=masterToSlaveIndex.get(currentFrame);
                int n = masterToSlaveIndex.size();
                for (int i = 0; i < n; i++) {
                    Pair2<Integer,Integer> current=masterToSlaveIndex.get(i);
                    int pos=i;
                    if (Objects.equals(sameFirstFrame.first,current.first)){
                        MySelectRegionView.LoadState existItem = findMaskItemById(pos);
                        boolean valid= MySelectRegionView.hasSavedMask(pos,getMaskBaseDir());
                        if (existItem==null&&!valid) {
                            existItem = new MySelectRegionView.LoadState();
                            existItem.frameIndex = pos;
                            existItem.drawManager = new DrawManager(prevLoadState.drawManager);
                            existItem.undoManager = new MyUndoManager(prevLoadState.undoManager);
                            existItem.valid = prevLoadState.valid;
                            maskItems.add(0, existItem);
                        }

                    }
                }
            }
            // A row never saved gets a blank state for its frame index.
            MySelectRegionView.LoadState loadState= findMaskItemById(index);
            if (loadState==null){
                loadState=new MySelectRegionView.LoadState();
                loadState.frameIndex=index;
            }
            // Rebinding the old row hides its selection mark before currentFrame moves.
            thumbAdapter.notifyItemChanged(currentFrame);
            currentFrame=index;
            int slaveIndex = getSecondFrameIndex();
            Bitmap src=GifFrameCache.getInstance().loadFrame(slaveUrl,slaveIndex);
            String bitMapKey = imageUrl+currentFrame+slaveUrl+slaveIndex;
            regionView.restoreState(loadState,getMaskBaseDir(),displaySize,src,bitMapKey);
            holder.selectedMask.setVisibility(View.VISIBLE);
            refreshUndoButtons();
            if (foregroundMoveAction.isSelected()){
                undoButton.setEnabled(false);
                redoButton.setEnabled(false);
            }
            // The snapshot belongs to the old frame; the next getFrameBitmap recaptures it.
            cachedBitmap=null;
            int count=countSelectedMasks();
            updateRecentMaskCount(count);
            loadPreviewFrame(index);
            int foregroundId = getCurrentFrameId();
            // Frame GPU key, for example "a.gif" with master frame 3 on row 2 gives "a.gif3_2",
            // matching saveForegroundGpu.
            String key=imageUrl+foregroundId+"_"+currentFrame;
            restoreGpuState(key);
            updateResetButton();
            applyAdjustPanel(foregroundIndex);

        }
        @Override
        public int getItemCount() {
            if ("FunctionSelectRegion".equals(editMode))
                return masterToSlaveIndex.size();
            else
                return frameCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbViewHolder myHolder=(ThumbViewHolder)holder;
            myHolder.position=position;
            myHolder.root.setTag(new WeakReference<ThumbViewHolder>(myHolder));
            myHolder.label.setText(String.format("%d/%d",position+1,masterToSlaveIndex.size()));
            if (position==currentFrame)
                myHolder.selectedMask.setVisibility(View.VISIBLE);
            else
                myHolder.selectedMask.setVisibility(View.GONE);
            loadThumbImage(position,myHolder);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            ThumbViewHolder myHolder=(ThumbViewHolder)holder;
        }

    }
    /**
     * Lists frame indexes of valid saved masks. getItemCount recomputes ids on each call and
     * binding reads them, so the list follows maskItems.
     */
    public class MaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public ArrayList<Integer> ids;
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup row=(ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.thumb_view_with_title,parent,false);
            TextView tv=row.findViewById(R.id.textView);
            FrameLayout selectedLayout=row.findViewById(R.id.selected_mask);
            FrameLayout imageViewFrame =row.findViewById(R.id.previewbar);
            ImageView imageView=new SafeImageView(getContext());
            imageView.setPadding(0,0,DeviceUtils2.toPixels(3,getContext()),0);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageViewFrame.addView(imageView,lp);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMaskItemClick((ViewGroup)v);
                }
            });
            return new ThumbViewHolder(row,imageView,tv,selectedLayout);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbViewHolder viewHolder=(ThumbViewHolder)holder;
            int id=ids.get(position);
            // position holds the frame index rather than the list position, so a click restores
            // that frame's mask.
            viewHolder.position=id;
            viewHolder.root.setTag(new WeakReference<ThumbViewHolder>(viewHolder));
            regionView.loadThumbnail(getMaskBaseDir(),id,viewHolder.image);
            viewHolder.label.setText(String.format("%d/%d",id+1,frameCount));
        }

        @Override
        public int getItemCount() {
            ids=getSelectedMaskIds();
            return ids.size();
        }
    }
    /**
     * Applies the tapped saved mask to the current view through restoreMask.
     */
    public void onMaskItemClick(ViewGroup root){
        ThumbViewHolder holder=(ThumbViewHolder)((WeakReference)(root.getTag())).get();
        if (holder==null)
            return;
        int id = holder.position;
        regionView.restoreMask(id,getMaskBaseDir());
    }
    public int countSelectedMasks() {
        int count=0;
        for(MySelectRegionView.LoadState loadState:maskItems){
            if (loadState.valid)
                count++;
        }
        return count;
    }
    public ArrayList<Integer> getSelectedMaskIds() {
        ArrayList<Integer> ids=new ArrayList<>();
        for(MySelectRegionView.LoadState loadState:maskItems){
            if (loadState.valid)
                ids.add(loadState.frameIndex);
        }
        return ids;
    }
    /**
     * Returns the first, newest, entry for id, or null.
     */
    public MySelectRegionView.LoadState findMaskItemById(int id) {
        for(MySelectRegionView.LoadState loadState:maskItems){
            if (loadState.frameIndex==id)
                return loadState;
        }
        return null;
    }
    /**
     * Saves the current mask before popping the editor, then notifies the listener.
     */
    public void cancelEditing(View view){
        saveCurrentMask(null);
        FragmentActivity fragmentActivity=AppBootstrap.getCurrentActivity();
        if (fragmentActivity!=null)
        fragmentActivity.getSupportFragmentManager().popBackStack();
        if (callback!=null)
            callback.onCancel();
    }

    /**
     * For each FrameInfo, copies the cache key and rectangle from stored items with the same
     * background frame index. When several match, the last one in the store wins.
     */
    public void attachBitmapRects(List<FrameInfo> selectedList) {
        for (FrameInfo st:selectedList
             ) {
            ArrayList<BitmapRectfItem> bitmapRectList=BitmapRectStore.getAll();
            for (BitmapRectfItem item:bitmapRectList
                 ) {
                if (st.frameIndex==item.bgFrameIndex){
                    st.cacheKey=item.maskedBitmapCacheKey;
                    st.region=item.mRectangle;
                }
            }
        }
    }

    /**
     * Matches are collected first and removed afterwards, because removing while iterating the
     * list would throw ConcurrentModificationException.
     */
    public void removeBitmapRectsOfFrame(int frameIndex) {
        List<BitmapRectfItem> removedItems=new ArrayList<>();
        ArrayList<BitmapRectfItem> bitmapRectList=BitmapRectStore.getAll();
        for (BitmapRectfItem item:bitmapRectList
                ) {
            if (item.bgFrameIndex==frameIndex){
                removedItems.add(item);
            }
        }
        BitmapRectStore.getAll().removeAll(removedItems);
    }
    /**
     * Rebuilds the one adjust slider, picking gpuData in Background_Action and the region's data
     * otherwise. It converts the stored value to a 0–100 position, redraws the preview and
     * installs a listener. Opacity changes apply at once; other rows go through scheduleGpuUpdate.
     */
    public void applyAdjustPanel(int foregroundIndex){
        int progress=0;
        removeAdjustPanel();
        LinearLayout row=(LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.mask_slider_bar,null);
        valueText=row.findViewById(R.id.value);
        TextView nameText=row.findViewById(R.id.name);
        String name;
        adjustSeekBar=row.findViewById(R.id.seekBar);
        adjustSeekBar.setMax(100);
        ForegroundGPUData foregroundGPUData;
        if (currentAction.equals("Background_Action"))
            foregroundGPUData=this.gpuData;
        else
            foregroundGPUData=regionView.getGpuData();
        switch (foregroundIndex){
            case 0:
                name=foregroundNames.get(foregroundIndex);
                float alphaValue=foregroundGPUData.getAlphaCount();
                // For example, alpha 255 gives 100 and alpha 128 gives 50.
                progress=(int)((alphaValue/255)*100);
                break;
            case 1:
                name=foregroundNames.get(foregroundIndex);
                // These are the inverses of ApplyGpuTask: light 0.2, contrast 3.0 or white balance
                // 7000 all give position 70.
                progress=(int)(foregroundGPUData.getLightCount()*100+50);
                break;
            case 2:
                name=foregroundNames.get(foregroundIndex);
                progress=(int)((foregroundGPUData.getContrastCount()-1)*10)+50;
                break;
            case 3:
                name=foregroundNames.get(foregroundIndex);
                progress=(int)((foregroundGPUData.getSaturationCount()-1)*10)+50;
                break;
            case 4:
                name=foregroundNames.get(foregroundIndex);
                progress=(int)((foregroundGPUData.getWhiteBalanceCount()-5000)/100)+50;
                break;
                default:
                    name="";
        }
        nameText.setText(name);
        adjustSeekBar.setProgress(progress);
        // Non-opacity rows show the offset from the neutral 50, so 70 reads as 20.
        if (foregroundIndex!=0)
            valueText.setText(String.format("%d",adjustSeekBar.getProgress()-50));
        else
            valueText.setText(String.format("%d",adjustSeekBar.getProgress()));
        int finalForegroundIndex = foregroundIndex;
        // Redraws the frame from gpuData and refreshes the region with the chosen index.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                displayBitmap= GpuFilter.apply(getContext(),gpuData,originalBitmap);
                imageView.setImageBitmap(displayBitmap);
                regionView.padToEven(finalForegroundIndex);
            }
        });
        int finalForegroundIndex1 = foregroundIndex;
        adjustSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (valueText!=null)
                    valueText.setText(String.format("%d",progress-50));
                if (finalForegroundIndex1==0) {
                    // For example, progress 50 gives alpha 127.
                    foregroundGPUData.setAlphaCount((int)((progress/100.0f)*255));
                    if (currentAction.equals("Background_Action")){
                        displayBitmap=GpuFilter.apply(getContext(),gpuData,originalBitmap);
                        imageView.setImageBitmap(displayBitmap);
                    }
                    else{
                        regionView.padToEven(foregroundIndex);
                    }
                    updateResetButton();
                    // Replaces the offset just written with the raw 0–100 value on the opacity
                    // row.
                    valueText.setText(String.format("%d", progress));
                }else{
                    scheduleGpuUpdate(finalForegroundIndex1,foregroundGPUData);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addToForeground(row);
    }

    /**
     * While a timer is pending, further slider moves are dropped. The task fires 100 ms later and
     * reads the slider's position at that moment, so the last drag position still wins.
     */
    public void scheduleGpuUpdate(int finalForegroundIndex, ForegroundGPUData foregroundGPUData) {
        if (gpuTimer==null) {
            gpuTimer=new Timer();
            gpuTimer.schedule(new GpuAdjustTimerTask(this,finalForegroundIndex,foregroundGPUData),100L);
        }
    }
    /**
     * Fills foregroundAssistLayout and keeps the new slider on top.
     */
    public void addToForeground(View root){
        FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity= Gravity.CENTER;
        root.setLayoutParams(flp);
        foregroundAssistLayout.addView(root);
        root.bringToFront();
    }

    /**
     * Replaces this row's stored region rectangle with the region view's current intersection, if
     * any. It then stores the mask location, region GPU data, frame GPU data and a preview of
     * displayBitmap.
     */
    public void saveRegion() {
        removeBitmapRectsOfFrame(currentFrame);
        BitmapRectfItem bitmapRectfItem=regionView.getIntersectBimap();
        if (bitmapRectfItem!=null){
            bitmapRectfItem.bgFrameIndex=currentFrame;
            BitmapRectStore.add(bitmapRectfItem);
        }
            saveMaskForRegion();
            saveGpuDataForMask();
            saveForegroundGpu();
            saveFrameAndPreview();
    }

    /**
     * Stores gpuData under imageUrl plus master frame, "_" and row, the key that restoreGpuState
     * reads back.
     */
    public void saveForegroundGpu() {
        int foregroundId = getCurrentFrameId();
        String key = imageUrl+foregroundId+"_"+currentFrame;
        if (gpuData!=null) {
            GpuDataStore.put(key,gpuData);
        }
    }

    /**
     * Uses the same key that restoreState receives, so the region's settings come back with its
     * mask.
     */
    public void saveGpuDataForMask() {
        int slaveIndex = getSecondFrameIndex();
        String key = imageUrl+currentFrame+slaveUrl+slaveIndex;
        ForegroundGPUData foregroundGPUData= regionView.getGpuData();
        if (foregroundGPUData!=null) {
            GpuDataStore.put(key,foregroundGPUData);
        }
    }
    /**
     * Stores the region's location info under the same region key.
     */
    public void saveMaskForRegion(){
        int slaveindex = getSecondFrameIndex();
        String key = imageUrl+currentFrame+slaveUrl+slaveindex;
        MaskStore.put(key,regionView.getLocationInfo());
    }
    /**
     * Saves displayBitmap under a fresh random token and adds a record for the current row.
     * Earlier records for the row are not removed here.
     */
    public void saveFrameAndPreview() {
        String uid=Md5Utils.randomMd5Token();
        GifFrameCache.getInstance().saveFrameSized(uid,0L,displayBitmap,false,false);
        BitmapIsFrame bitmapIsFrame=new BitmapIsFrame(uid,currentFrame);
        bitmapIsFrame.bgFrameIndex=currentFrame;
        FrameStore.add(bitmapIsFrame);
    }

    /**
     * Clears the snapshot and shows a dialog that a tap outside can dismiss, which CancelCheck
     * treats as cancelled. SaveTask then runs on the executor.
     */
    public void startSave(boolean plain){
          cachedBitmap=null;
          LoadingDialog progressDialog=new LoadingDialog(getContext());
          progressDialog.setCanceledOnTouchOutside(true);
          progressDialog.show();
          ThreadUtils.getExecutor().execute(new SaveTask(this,progressDialog,plain));
    }

    /**
     * Starts invisible so the slide-in reveals it; setting it clickable keeps touches from
     * reaching the views beneath.
     */
    public void addBottomView(View view,int height) {
       view.setClickable(true);
        int heightPixels=DeviceUtils2.toPixels(height,getContext());
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,heightPixels);
        view.setLayoutParams(lp);
        view.setVisibility(View.INVISIBLE);
        rootLayout.addView(view);
        SlideAnimations.slideInFromBottom(view);
        view.bringToFront();
    }

    /**
     * Fills assistLayout, slides the panel in and keeps it on top.
     */
    public void addToAssist(View root){
        FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        flp.gravity=Gravity.CENTER;
        root.setLayoutParams(flp);
        assistLayout.addView(root);
        SlideAnimations.slideInFromBottom(root);
        root.bringToFront();
    }
    /**
     * Slides out only the first child; later children stay.
     */
    public void clearAssistLayout(){
        View child=assistLayout.getChildAt(0);
        if (child!=null)
            SlideAnimations.slideOutAndRemove(child);
    }

    /**
     * Restores the saved GPU values for the current row, filters originalBitmap with them, and
     * refreshes the region with index 0.
     */
    public void applyForegroundGpu() {
        int foregroundId = getCurrentFrameId();
        String key=imageUrl+foregroundId+"_"+currentFrame;
        restoreGpuState(key);
        displayBitmap=GpuFilter.apply(getContext(),gpuData,originalBitmap);
        imageView.setImageBitmap(displayBitmap);
        regionView.padToEven(0);
    }
}
