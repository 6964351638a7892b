/*
 * Composites foreground images as layers over an animated master image, and saves the result as a
 * GIF. show6 creates the fragment with the master path and an optional first layer, and
 * onCreateView builds the views. The master load handled by MasterImageListener then creates
 * associatedDrawable and sizes the preview, so most actions need that load to have finished first.
 * Each layer in layers is a ThumbItem shown in the thumbnail strip and added to associatedDrawable
 * as a slave keyed by its path; selectedIndex follows the strip. Region edits, mode changes and
 * deletes change a slave and then refresh the preview; saving renders the preview through
 * MyGifMaker and opens a detail page.
 */
package layout.maker.gifedit;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.common.internal.Preconditions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyRectangle;
import com.elrirel.data.MySize;
import com.elrirel.data.compositor_entity.BitmapIsFrame;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.MatrixData;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.TaskRunner;

import app.album.ImagePickerKt;
import app.dialog.DialogHelper;
import app.dialog.LoadingDialog;
import app.editor.ItemSelectListener;
import app.gifdrawable.AssociatedAnimatedImageDrawable;
import app.gifdrawable.MatrixFrameDrawable;
import app.maker.ItemDetailFragment;
import app.maker.blend.ModeChangeListener;

import analytics.GifToolAnalytics;

import thumbs.ThumbAdapter;
import thumbs.ThumbAdapter.ThumbItem;

import callback.ResultCallback;

import layout.maker.MyCustomFinishFragment;
import layout.maker.MyGifMakerFragment;
import layout.maker.gifedit.services.IImageComposite;
import layout.maker.gifedit.services.ImageEditState;

import common.FeatureCheck;
import store.FrameStore;
import layout.maker.calverel.MySelectRegionView;

import app.lorrelin.MySetting;

import callback.ImageCallback;

import util.Pair2;

import app.mask.FrameInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;
import layout.maker.calverel.CalveRelFragment;

/**
 *    编辑项目主体
 */
public class GifCompositorFragment extends Fragment {
    /**
     * Master size taken from its decoder or its intrinsic size; updatePreviewSize treats it as dp.
     * frameCount is only updated when the master has a decoder.
     */
    public int baseWidth, baseHeight,frameCount=1;
    /**
     * Called by cancel after the back stack has been popped.
     */
    public CancelListener cancelListener;
    public GifImageView previewView;
    /**
     * Decoder of the preview's FrameDecoderDrawable, holding the master and one slave per layer;
     * null until the master has loaded.
     */
    public AssociatedAnimatedImageDrawable associatedDrawable;
    public RelativeLayout previewContainer;
    /**
     * show6 requires resId to be non-empty; masterPath is the image loaded into the preview and
     * edited in the region page.
     */
    public String resId,maskPath,masterPath;
    public Drawable defaultDrawable;
    public LinearLayoutManager thumbLayoutManager;
    public RecyclerView thumbList;
    public ThumbAdapter thumbAdapter;
    /**
     * ThumbAdapter is built on this same list, so each add or remove here must be followed by the
     * matching notify call on the adapter.
     */
    public List<ThumbItem> layers=new ArrayList<>();
    /**
     * Index of the chosen layer in layers, or -1 when nothing is chosen; getItemPath treats -1 as
     * out of range.
     */
    public int selectedIndex=-1;
    /**
     * Mode given to each new slave; it starts from the composite component's default and then
     * follows that component's mode changes.
     */
    public ImageEditState editState;
    /**
     * Dialog of the save in progress; it is replaced on each save and set to null when the save
     * ends.
     */
    public LoadingDialog loadingDialog;
    /**
     * Set to associatedDrawable.cacheKey at save time and passed as the key of the rendered
     * MatrixFrameDrawable.
     */
    public String outputPath;
    /**
     * Optional analytics sink that receives "cancel", the saved file path, or "failure".
     */
    public GifToolAnalytics resultCallback;
    /**
     * Thumbnail size in dp, converted to pixels in initThumbList.
     */
    public int thumbSize=60;
    /**
     * Container this fragment was added to; the picker, the region editor and the detail pages are
     * shown in the same container.
     */
    public int containerId;
    public LinearLayout rootView;


    public ImageEditState getEditState() {
        return editState;
    }

    /**
     * Returns the layer's path, or an empty string for any index out of range such as -1, so
     * callers need no range check of their own.
     */
    public String getItemPath(int idx)
    {
        if(idx< layers.size()&&idx>=0)
            return layers.get(idx).path;
        else
            return "";
    }
    public  interface CancelListener{
        void onCancel();
    }

    /**
     * Builds a horizontal strip over layers; tapping a thumbnail only moves selectedIndex, through
     * onItemSelected.
     */
    public void initThumbList(View rootview)
    {
        thumbList=(RecyclerView)rootview.findViewById(R.id.addedpics);
        thumbSize= DeviceUtils2.toPixels(thumbSize,getContext());
        thumbLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        thumbList.setLayoutManager(thumbLayoutManager);
        thumbList.setItemAnimator(null);
        thumbList.setHasFixedSize(true);
        thumbAdapter = new ThumbAdapter(getContext(), layers, 60, 60);
        thumbAdapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbAdapter.setOnItemSelectListener(new ItemSelectListener() {
            @Override
            public void accept(int position) {
                onItemSelected(position);
            }
        });
        thumbList.setAdapter(thumbAdapter);
    }

    /**
     * Save goes through checkAndSave, which may ask about save options before calling saveGif; the
     * back button goes to cancel.
     */
    public void bindTopButtons(View rootview)
    {
        ImageButton ibSave = rootview.findViewById(R.id.save);
        ibSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndSave();
            }
        });
        //取消编辑
        ImageButton obground=(ImageButton)rootview.findViewById(R.id.top_back);
        obground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel(v);
            }
        });
    }
    /**
     * Looks the mode-editing component up by name; if it is null, editState stays null and no mode
     * changes ever arrive.
     */
    public void initComposite(View rootview)
    {
        RelativeLayout container=(RelativeLayout)rootview.findViewById(R.id.compositor_rv);
        IImageComposite iImageComposite=(IImageComposite)AppBootstrap.getComponentFactory().LoadService(
                "ImageEditComponent", "IImageComposite");
        if(iImageComposite!=null) {
            iImageComposite.Init(getContext());
            iImageComposite.Show(container);
            editState=iImageComposite.getDefualtMode();
            iImageComposite.setModeChangeListener(new ModeChangeListener() {
                @Override
                public void onStateChanged(ImageEditState mode) {
                    onModeChanged(mode);
                }
            });
        }
    }
    public void setupComposite(View rootview)
    {
        initComposite(rootview);

    }
    /**
     * Adds an empty, centred GifImageView of size 0x0; it gets its drawable and real size only
     * when MasterImageListener finishes and updatePreviewSize runs.
     */
    public void initPreview(View root)
    {
        previewContainer=(RelativeLayout)root.findViewById(R.id.resplaceholder);
        previewView=new GifImageView(getContext());
        previewView.setBackgroundResource(R.drawable.repeat_transparentbg);
        previewView.setId(R.id.imageviewId);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(0,0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        previewView.setLayoutParams(lp);
        previewContainer.addView(previewView);
        // Starts the asynchronous master load; on success the listener fills associatedDrawable
        // and the base size, then adds the first layer as a slave.
        MyImageManage.getInstance().loadImageWithListener(masterPath, CancelFlag.DEFAULT,new MasterImageListener(this));
    }

    public void bindActionButtons(View rootView)
    {
        //选择区域
        ((Button)rootView.findViewById(R.id.selectregion)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRegion();
            }
        });
        ((Button)rootView.findViewById(R.id.choosepic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choosePicture();
            }
        });
        ((Button)rootView.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with 3 layers and index 2 chosen, 2 layers remain, 2+1>2 so the index
                // drops to 1; with index 0 chosen it stays 0; deleting the only layer leaves -1.
                if(selectedIndex>=0) {
                    // The slave is removed before the list entry because its key is read from
                    // layers through getItemPath(selectedIndex).
                    associatedDrawable.removeSlaveAndRedraw(getItemPath(selectedIndex), true);
                    ((pl.droidsonroids.gif.FrameDecoderDrawable) previewView.getDrawable()).refresh();
                    layers.remove(selectedIndex);
                    thumbAdapter.notifyItemRemoved(selectedIndex);
                    if(selectedIndex+1>layers.size())
                        selectedIndex--;
                    thumbAdapter.setSelectedPosition(selectedIndex);
                    thumbAdapter.notifyItemChanged(selectedIndex);
                }
                else
                {
                    Toast.makeText(getContext(),"已没有前景图",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    //取消编辑
    public void cancel(View v){
        // Pops this fragment off the back stack first, then reports the cancel to analytics and to
        // the listener given to show6.
        FragmentActivity activity= AppBootstrap.getCurrentActivity();
        if(activity!=null) {
            activity.getSupportFragmentManager().popBackStack();
        }
        if(resultCallback!=null)
            resultCallback.logResult("cancel");
        if(cancelListener!=null)
            cancelListener.onCancel();
    }


    /**
     * Once the picked image has loaded, appends a ThumbItem built from the loaded file, selects it
     * at the end of the strip and adds it as a slave; a failed load changes nothing.
     */
    public void  addPicture(String imageUrl)
    {
        Log.d("xibalamaFinish:",imageUrl);
        MyImageManage.getInstance().loadImageWithListener(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onFinish(String url, String file, Drawable drawable) {
                ThumbItem item=new ThumbItem(file,null,layers);
                layers.add(item);
                selectedIndex=layers.size()-1;
                thumbAdapter.setSelectedPosition(selectedIndex);
                thumbAdapter.notifyItemInserted(selectedIndex);
                addSlaveItem(item);
            }
            @Override
            public void onProgress(String url, float progress) {

            }
            @Override
            public void onFailed(String url, Exception e, Drawable drawable) {

            }
        });
    }
    //选择图片作为新的前景图
    public void choosePicture(){
        // Only the first picked item is used, and only when its url is non-empty; a null or empty
        // result does nothing.
        ImagePickerKt.showPicturePicker(containerId,
                getActivity(), getString(R.string.choosepic), new ResultCallback<List<ItemIsStringOrVideo>>() {
                    @Override
                    public void onResult(List<ItemIsStringOrVideo> strings) {
                        if(strings!=null&&strings.size()>0){
                            ItemIsStringOrVideo item=strings.get(0);
                            String url=item.getmUrl();
                            if(!TextUtils.isEmpty(url))
                                addPicture(url);
                        }
                    } } );
    }
    //切换编辑模式
    public void onModeChanged(ImageEditState mode)
    {
        // Stores the mode for later slaves and applies it to the chosen layer's slave, then
        // refreshes; with no matching slave only editState changes.
        editState=mode;
        AssociatedAnimatedImageDrawable.SlaveInfo slaveInfo=associatedDrawable.findSlave(getItemPath(selectedIndex));
        if(slaveInfo!=null) {
            associatedDrawable.setSlaveState(slaveInfo, editState);
            ((pl.droidsonroids.gif.FrameDecoderDrawable) previewView.getDrawable()).refresh();
        }
    }
    /**
     * Renders the preview's whole decoder into a GIF with MyGifMaker behind a fresh progress
     * dialog. The output size is the drawable's intrinsic size passed through shrinkSize with 1024
     * and then enlargeSize with 240.
     */
    public void saveGif()
    {
        try{
            if(associatedDrawable.getSlaveCount()>=0) {
                // Any dialog left over from an earlier save is closed before the new one is
                // created.
                if (loadingDialog != null) {
                    Log.d("xibaloadingDialog","loadingDialog.show");
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                outputPath =associatedDrawable.cacheKey;
                MyGifMaker gifmaker = new MyGifMaker(10);
                int width = previewView.getWidth();
                int height = previewView.getHeight();

                // Inverse of the screen density, passed to beginWithSize.
                float density = 1.f / DeviceUtils2.getDensity(getContext());
                int desiredWidth=previewView.getDrawable().getIntrinsicWidth();
                int desiredHeight=previewView.getDrawable().getIntrinsicHeight();
                MySize presize=new MySize();presize.width=desiredWidth;presize.height=desiredHeight;
                MySize aftersize=BitmapUtils.shrinkSize(presize,1024,1024);
                MySize aftersize2=BitmapUtils.enlargeSize(aftersize,240,240);
                int bgColor = 0xFFFFFF;
                gifmaker.beginWithSize(aftersize2, 0, bgColor, density, false);
                // The preview decoder is added as a single resource, with a new MatrixData and the
                // rect from 0,0 to 1,1.
                MatrixFrameDrawable nextDrawable = new MatrixFrameDrawable(outputPath, 10,
                        ((pl.droidsonroids.gif.FrameDecoderDrawable) previewView.getDrawable()).getFrameDecoder(), 1, true,new MatrixData(),new RectF(0,0,1,1),"gifcompositer");
                gifmaker.addDrawResource(nextDrawable);
                //再创建1个弹窗
                loadingDialog = new LoadingDialog(getContext());
                loadingDialog.setDisplayMode(LoadingDialog.MODE_PROGRESS);
                loadingDialog.setMaxProgress(100);
                loadingDialog.show();
                //点击弹窗外部时不关闭
                loadingDialog.setCanceledOnTouchOutside(false);
                gifmaker.commit(true, new MyGifMaker.GenerateListener() {
                    @Override
                    public void onBegin() {

                    }

                    @Override
                    public void onProgress(float progress) {
                        loadingDialog.updateProgress((int)(progress * 100));
                    }

                    @Override
                    public boolean isCancelled() {
                        // A dialog that is no longer showing tells the maker to stop; when the
                        // field is null, the render is never cancelled.
                        if(loadingDialog!=null)
                            return !loadingDialog.isShowing();
                        else
                            return false;
                    }

                    @Override
                    public void onFinished(final boolean success, final String filePath, final MyGifMaker.eGeneratePictureType type, final MySize size) {
                        // Analytics are reported on the maker's callback thread; the work on the
                        // views is posted to the UI thread below.
                        if(resultCallback!=null){
                           if(success)resultCallback.trackFileResult(filePath);
                           else resultCallback.logResult("failure");
                        }
                        TaskRunner.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finishSave runs only if the dialog is still showing, so a save
                                // whose dialog was closed shows no result or toast; in every case
                                // the dialog is closed and cleared.
                                if (loadingDialog != null) {
                                    if (loadingDialog.isShowing()) {
                                        if (success) {
                                            finishSave(filePath, type, size);
                                        } else {
                                            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    loadingDialog.dismiss();
                                }
                                loadingDialog = null;
                            }
                        });
                    }
                }, getContext());
            }
        }catch(Exception e){
            // Any exception while setting up the render is logged and shown as a save failure; the
            // toast is skipped when the fragment has no context.
            AppLog.errorWithThrowable("MyGifCompositor", e);
            if(getContext()!=null)
                Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 对当前选中的前景图打开选择区域页面
     */
    public void selectRegion()
    {
        // Opens the region editor for the chosen layer, passing its url and the pairs of master
        // and slave frame indices; it shows a toast and stops when nothing is chosen or no pairs
        // exist yet.
        if(selectedIndex>=0&&selectedIndex<layers.size()) {
            ThumbItem items=layers.get(selectedIndex);
            String filePath=items.path;
            HashMap<String,Object> params=new HashMap<>();
            List<Pair2<Integer, Integer>> indexs=getMasterIndexMap(filePath);
            params.put("slaveurl",items.getUrl());
            params.put("masterindex2slaveindex", indexs);
            if(indexs.size()<1) {//没有丝毫前景
                Toast.makeText(getContext(),R.string.waitforegroundloadend,Toast.LENGTH_SHORT).show();
                return ;
            }
            CalveRelFragment.show("FunctionSelectRegion", params,masterPath,
                    filePath, false, containerId,new CalveRelFragment.EditListener() {
                        @Override
                        public void onError(String errMsg) {
                        }
                        @Override
                        public void onSaved(String resultPath, Drawable gifdrawable, List<FrameInfo> maskres, List<BitmapIsFrame> frames) {
                            // The editor's masks replace the layer's masks, and any background
                            // frames it returns are passed to the drawable.
                            items.masks=maskres;
                            if(frames!=null&&frames.size()>0)
                            {
                                associatedDrawable.setBgFrames(frames);
                            }
                            // With masks, the layer is added again with them; without masks, the
                            // old slave is removed first, the layer is added again unmasked, and
                            // the preview is refreshed.
                            if (maskres != null && maskres.size() > 0) {
                               addSlaveLayer(items);
                            } else {
                                associatedDrawable.removeSlaveAndRefresh(filePath);
                                addSlaveItem(items);
                                pl.droidsonroids.gif.FrameDecoderDrawable mgifDrawable = (pl.droidsonroids.gif.FrameDecoderDrawable) previewView.getDrawable();
                                mgifDrawable.refresh();
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
        }
        else
        {
            Toast.makeText(getContext(),R.string.needforegroundpic,Toast.LENGTH_SHORT).show();
        }
    }
    public void updatePreviewSize()
    {
        // Posted so that it runs after the container has been laid out and has its size; it stops
        // if the fragment has lost its context by then.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                if(getContext()==null)
                    return;
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)previewView.getLayoutParams();
                int wid=previewContainer.getWidth();
                int hei=previewContainer.getHeight();
                MySize targetSize=new MySize(DeviceUtils2.toPixels(baseWidth,getContext()),
                        DeviceUtils2.toPixels(baseHeight,getContext()));

                // The base size in pixels is fitted into the container's width and height, and the
                // preview is centred at the fitted size.
                targetSize= BitmapUtils.shrinkToFit(targetSize,wid,hei);

                layoutParams.width=targetSize.width;layoutParams.height=targetSize.height;
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
                previewView.setLayoutParams(layoutParams);
            }
        });
    }
    /**
     * Stores the GIF as a DIY emoji item, shows MyCustomFinishFragment when
     * FeatureCheck.isChinaRegion() and ItemDetailFragment otherwise, in the same container, then
     * adds the file to the gallery.
     */
    public void finishSave(String filePath, MyGifMaker.eGeneratePictureType type, MySize size) {
        Toast.makeText(getContext(), R.string.save_success, Toast.LENGTH_LONG).show();
        MyEmojiItem diyItem = MyGifMakerFragment.createEmojiItem(filePath,type,size);
        EmojiDataLayer.getInstance().saveDiyEmoji(diyItem,"DIY", "");
        FragmentManager fm=getActivity().getSupportFragmentManager();
        boolean urlValid=FeatureCheck.isChinaRegion();
        if(!urlValid) {
            ItemDetailFragment.showInContainer(diyItem, fm, containerId, true);
        }
        else
        {
            MyCustomFinishFragment.showDetail(diyItem,fm,containerId,true);
        }
        FileUtils.addToGallery(filePath, getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // FrameStore is set up before any view is built; then come the top buttons, the preview
        // (which starts the master load), the strip, the composite component and the action
        // buttons.
        FrameStore.init();
        AppBootstrap.getCurrentActivity();
        FrameLayout ll=(FrameLayout)inflater.inflate(R.layout.gif_compositor,container,false);
        startTime=System.currentTimeMillis();
        bindTopButtons(ll);
        initPreview(ll);
        initThumbList(ll);
        setupComposite(ll);
        bindActionButtons(ll);
        rootView=(LinearLayout) ll.findViewById(R.id.root_view);
        return ll;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void addSlaveItem(final ThumbItem items)
    {
        addSlaveLayer(items);

    }
    /**
     * Timestamps used only by the timing logs in addSlaveLayer.
     */
    public long startTime,addSlaveTime;
    /**
     * Loads the layer's drawable by url, then on the background task builds one SlaveInfo from the
     * layer's path, masks, url and the current edit state, and prerenders it. The preview refresh
     * is posted to the UI thread; a failed load only shows a toast.
     */
    public void addSlaveLayer(ThumbItem items)
    {
        TaskRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
       final long begin=System.currentTimeMillis();
        loadImageDrawable(items.getUrl(), new ImageCallback<Drawable>() {
            @Override
            public void accept(Drawable res) {
                if(res!=null)
                {
                    long timenow=System.currentTimeMillis();
                    ThumbItem item=items;
                    String path=item.path;
                    List<FrameInfo> mask=item.masks;
                    if(mask!=null)
                        applyMasks(mask);
                    ArrayList<AssociatedAnimatedImageDrawable.SlaveInfo> slaves=new ArrayList<>();
                    AssociatedAnimatedImageDrawable.SlaveInfo slave= new AssociatedAnimatedImageDrawable.SlaveInfo(path,items.masks,items.getUrl(),res);
                    // The slave takes getEditState(), which stays null when the composite
                    // component could not be loaded.
                    slave.setStateAndReset(getEditState());
                    slaves.add(slave);
                    addSlaveTime=System.currentTimeMillis();
                    Log.e("xibalalasj","TOaddslave"+(addSlaveTime-startTime));
                    Log.e("xibalalasj","begTOaddslave"+(addSlaveTime-begin));
                    Log.e("xibalalasj","begTOaddslave"+(addSlaveTime-timenow));
                    // Runs on the async task started by loadImageDrawable, off the UI thread.
                    associatedDrawable.prerenderSlaves(slaves);
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((pl.droidsonroids.gif.FrameDecoderDrawable)previewView.getDrawable()).refresh();
                        }
                    });
                }
                else
                {
                    TaskRunner.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.save_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    public void applyMasks(List<FrameInfo> regionFiles)
    {
        for(FrameInfo fi:regionFiles)
        {
        }
    }
    //确保图片总会保存的
    public void checkAndSave()
    {
        // With fewer than two frames and FeatureCheck.isChinaRegion(), asks first and stores the
        // answer in MySetting's extra flag (false on confirm, true on cancel); both answers still
        // save, and every other case saves at once.
        if(associatedDrawable.getNumberOfFrames()<2&& FeatureCheck.isChinaRegion())
        {
            DialogHelper.showSaveOptionsDialog(this.getActivity(), new DialogHelper.ConfirmCallback() {
                @Override
                public void onConfirm() {
                    MySetting.getInstance().setFlagExtra(false);
                    saveGif();
                }
                @Override
                public void onCancel() {
                    MySetting.getInstance().setFlagExtra(true);
                    saveGif();
                }
            });
        }
        else
        {
            saveGif();
        }
    }
    //读取保存的选区矩形和对应的mask图片
    public static FrameInfo loadMaskRegion(String dir, int index) {
        // Reads the region rectangle saved as JSON for this index under dir, and pairs it with
        // that index's mask image, marked needsScale. Returns null when the JSON is empty, fails
        // to parse, or the mask file is unreadable, since every exception is caught.
        try {
            String json = FileUtils.readFileText(MySelectRegionView.getRegionJsonPath(dir, index), "UTF-8");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            FrameInfo info = new FrameInfo();
            MyRectangle rectangle = (MyRectangle) new Gson().fromJson(json, new TypeToken<MyRectangle>() {}.getType());
            if (rectangle == null) {
                throw new Exception("failed to fromJson for str:" + json);
            }
            info.region = rectangle;
            info.needsScale = true;
            info.maskPath = MySelectRegionView.getMaskImagePath(dir, index);
            if (!FileUtils.isReadableFile(info.maskPath)) {
                throw new Exception("mask image doesn't exist at path:" + info.maskPath);
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Sets the paths and the listener, adds embedbg as the first layer when it is given, then adds
     * the fragment to containerId on the back stack with fades. checkState throws on an empty
     * rslid before anything is added; with no current activity the fragment comes back unattached
     * and containerId stays 0.
     */
    public static GifCompositorFragment show6(int containerId,
                                              String embedbg, String res, String mask, String rslid,
                                              Drawable defaultdrawable,
                                              CancelListener listener) {
        GifCompositorFragment fragment=new GifCompositorFragment();
        fragment.resId=rslid;
        fragment.maskPath=mask;
        fragment.masterPath=res;
        fragment. defaultDrawable=defaultdrawable;
        fragment.cancelListener=listener;
        if(embedbg!=null){
            ThumbItem bgsticker=new ThumbItem(embedbg,null,fragment.layers);
            fragment.layers.add(bgsticker);
        }
        FragmentActivity activity= AppBootstrap.getCurrentActivity();
        Preconditions.checkState(rslid != null && rslid.length() > 0, "resid isnull");
        FragmentManager fragmentManager
                = null;
        if(activity!=null) {
            fragmentManager = activity.getSupportFragmentManager();
            fragment.containerId=containerId;
            fragmentManager.beginTransaction()
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                            android.R.anim.fade_in, android.R.anim.fade_out)
                    .add(containerId, fragment)
                    .addToBackStack("gifcompositor").commit();
        }
        return fragment;
    }
    public void onItemSelected(int idx)
    {
        // Only records the index; no slave or mode is changed here.
        selectedIndex=idx;
    }
    /**
     * On success the drawable goes to the callback on a background task; on failure null goes to
     * it on the UI thread, so callbacks must handle both threads. A null callback is ignored.
     */
    public void loadImageDrawable(final String imageUrl, final ImageCallback<Drawable> callback) {
        AppLog.debug("xibalamaCreateImageCache:", imageUrl);
        MyImageManage.getInstance().loadImageWithListener(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onFinish(String url, final String file,final Drawable drawable) {
                AppLog.debug("xibalamaCreateImageCacheurl:", url);
                AppLog.debug("xibalamaCreateImageCacheres:", file);
                if (callback != null) {
                    TaskRunner.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(drawable);
                        }
                    });
                }
            }
            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFailed(String url, Exception e, final Drawable drawable) {
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.accept(null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Pairs of master and slave frame indices for the slave keyed by url; selectRegion treats an
     * empty list as not ready yet.
     */
    public List<Pair2<Integer, Integer>> getMasterIndexMap(String url) {
        return associatedDrawable.findFramesOf(url);
    }
}
