/*
 * Lets the user shrink one image or GIF with two sliders, or batch-compress several GIFs to a byte
 * target. loadImage decodes the source, builds the SequenceDrawable frame source and the preview,
 * and then attaches the slider listeners. Each slider change updates targetSize, sizeRatio and
 * frameRatio and shows an estimate based on compressedSize; outside a drag it starts a
 * CompressTask, whose MakerListener writes back into cachedResults, tempFiles and the two
 * CachedCompression objects. OK reuses a cached or already finished encode before it encodes
 * again. In batch mode a dedicated thread runs GifCompressor.compressAll, and the back and OK
 * controls switch to cancelling or resetting that run.
 */
package layout.compressimage;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import lifecycle.BannerAdHelper;

import analytics.GifToolAnalytics;
import analytics.OperationTracker;

import com.elrirel.MyBaseActivity;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MakerFrame;
import com.elrirel.gifmaker.MyGifMaker;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.BucketReducer;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;

import app.maker.ItemDetailFragment;

import app.dialog.LoadingDialog;

import common.FeatureCheck;

import app.gifdrawable.SequenceDrawable;

import init.PageInitializer;

import layout.maker.MyCustomFinishFragment;
import layout.maker.MyGifMakerFragment;

import pl.droidsonroids.gif.GifImageView;
import pl.droidsonroids.gif.FrameDecoderDrawable;
import pl.droidsonroids.gif.FrameDecoder;

import app.lorrelin.MySetting;

import app.editor.StatusBarUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CompressGifActivity extends MyBaseActivity {
    public ImageView backButton;
    public TextView okButton;
    /**
     * Non-null only while a batch run is in flight; handleBack and submit check it to route to
     * cancelCompression, and onCompressionFinished clears it.
     */
    @Nullable
    public Thread compressThread;
    /**
     * Maps "sizeProgress_frameProgress" (for example "4_9") to the output path of a shown result,
     * so OK at the same slider positions reopens that file instead of encoding again.
     */
    public HashMap<String, String> cachedResults = new HashMap<>();
    /**
     * Last encode made for a preset target: the output dimensions, the frames kept and the byte
     * size; fileSize stays 0 until an encode under that preset has finished.
     */
    public class CachedCompression{
        public MySize size;
        public int frameCount;
        public long fileSize;
    }
    /**
     * Used when compressMode is 1 (the 2 MiB preset); cacheWeixinEmoji is used when it is 2 (the 1
     * MiB preset). compressToTarget creates each one lazily.
     */
    public CachedCompression cacheWeixinPublic;
    public CachedCompression cacheWeixinEmoji;

    /**
     * progressDialog is the percentage dialog that OK opens for a real encode, and MakerListener
     * closes it; loadingDialog is the spinner that showLoading keeps up until compressedSize is
     * known.
     */
    public LoadingDialog progressDialog;
    public LoadingDialog loadingDialog;
    /**
     * Flag of the newest task started through startCompressionTask; starting another task sets the
     * old flag's cancelled, so only the latest encode may update the caches and the size text.
     */
    @Nullable
    public CompressCancelFlag cancelFlag;
    /**
     * 0 when no preset is active, 1 or 2 after a preset tap; a slider drag resets it to 0 so that
     * manual encodes leave the preset caches alone.
     */
    public int compressMode = 0;

    public RelativeLayout container;

    /**
     * Frame sequence that updateFrames thins out and CompressTask encodes; it stays null for
     * single-frame sources or when building the sequence throws.
     */
    public SequenceDrawable frameSource;

    public GifImageView previewView;

    public TextView titleText;
    public CompressTargetPanel targetPanel;
    /**
     * Non-null while the batch or target-size panel is active; OK, back and resetBatch branch on
     * it.
     */
    public List<String> sourcePaths;
    public boolean resultReady;

    /**
     * sourceSize holds the decoded dimensions, targetSize the dimensions the next encode uses, and
     * previewSize the measured preview size that counts as 100% when the size slider scales the
     * preview.
     */
    public MySize sourceSize = new MySize();
    public MySize targetSize = new MySize();
    public MySize previewSize = new MySize();
    /**
     * sizeRatio is (progress + 1) * 0.1 of the size slider; frameRatio is the kept share of
     * frames, (progress + 1) / (max + 1).
     */
    public float sizeRatio = 1;
    public float frameRatio = 1;
    
    public String imageUrl;
    public LinearLayout publicLayout;
    public LinearLayout emojiLayout;
    public LinearLayout frameNumberLayout;

    /**
     * Finished encodes whose result was not shown because cancelled was set when they ended; OK
     * takes the newest one, and onDestroy deletes any that are left.
     */
    public List<String> tempFiles = new ArrayList<>();

    public int frameCount;
    public SeekBar.OnSeekBarChangeListener frameChangeListener;
    public SeekBar.OnSeekBarChangeListener sizeChangeListener;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SeekBar frameSeekBar;
    public SeekBar sizeSeekBar;
    /**
     * True when the encode in flight is only a background result for the current slider positions;
     * MakerListener then parks the file in tempFiles and resets the flag instead of opening the
     * result.
     */
    public boolean cancelled = false;

    // 文件大小显示文本框
    public TextView finalSizeText;
    public TextView currentSizeText;
    public TextView frameCountText;
    /**
     * Stays 0 until loadImage reads the file size; the showLoading poll waits for a positive
     * value, and the estimates scale it by sizeRatio² * frameRatio.
     */
    public long compressedSize; // 用于估算的基准文件大小
    public long originalFileSize; // 原始文件大小
    public List<Integer> frameDelays;

    /**
     * True while a slider is being dragged, so that onProgressChanged only updates the estimate;
     * when false, a programmatic setProgress also starts an encode.
     */
    public boolean needsRecalc = true; // 是否需要重新计算
    /**
     * Set when the active preset already has a result at or under its target; the slider listeners
     * then show the cached real size and start neither an estimate nor an encode.
     */
    public boolean targetReached = false; // 是否已达到目标

    public BannerAdHelper bannerAdHelper;

    /**
     * pendingAction is the latest Runnable handed to showLoading; the handler runs it once the
     * timer poll sees compressedSize > 0.
     */
    public Runnable pendingAction;
    public Timer timer;

    /**
     * Loads imageUrl asynchronously; only onFinish does anything, so on failure the sliders never
     * get listeners and stay inert.
     */
    public void loadImage(){

        MyImageManage.getInstance().loadImageWithToken(imageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String url, float progress) {

            }

            @Override
            public void onFailed(String url, Exception e, Drawable errorDrawable) {

            }

            // For multi-frame sources this builds frameSource and full-size defaults; single-frame
            // sources hide the frame row and start the target at 10% of each side, so 500x300
            // becomes 50x30.
            @Override
            public void onFinish(String url, String file, final Drawable resource) {
                if (resource instanceof FrameDecoderDrawable) {
                    FrameDecoder drawable = ((FrameDecoderDrawable) resource).getFrameDecoder();
                    sourceSize.width = drawable.getWidth();
                    sourceSize.height = drawable.getHeight();

                    frameCount = drawable.getNumberOfFrames();
                    // The frame slider has one step per frame, so progress p keeps (p + 1) /
                    // frameCount of them; starting at the maximum means 100%. No listener is
                    // attached yet, so these calls trigger nothing.
                    frameSeekBar.setMax(frameCount-1);
                    frameSeekBar.setProgress(frameCount-1); // 默认100%
                    
                    if (frameCount > 1) {
                        // 获取每一帧的延迟信息
                        int[] gifFrameDelays = drawable.getFrameDurations();
                        List<Integer> delayList = new ArrayList<>();
                        for (int i = 0; i < gifFrameDelays.length; i++) {
                            delayList.add(gifFrameDelays[i]);
                        }
                        // frameDelays keeps its own copy of the durations for updateFrames, and
                        // delayList goes into the map that builds the animated preview.
                        frameDelays = new ArrayList<>(delayList);
                        
                        HashMap<String, Object> rundomAccessList = new HashMap<>();
                        rundomAccessList.put("resid", url);
                        rundomAccessList.put("framecount", frameCount);
                        rundomAccessList.put("framedelays", delayList);
                        rundomAccessList.put("width", resource.getIntrinsicWidth());
                        rundomAccessList.put("height", resource.getIntrinsicHeight());
                        try {
                            // A second FrameDecoderDrawable built from the map supplies the
                            // SequenceDrawable used as frameSource; each MakerFrame refers to the
                            // url by frame index. Any failure here is only printed, and
                            // frameSource then stays null.
                            final FrameDecoderDrawable gifDrawable = new FrameDecoderDrawable(rundomAccessList, "images");
                            gifDrawable.ignoreVisibility = true;
                            frameSource = (SequenceDrawable) gifDrawable.getFrameDecoder();
                            ArrayList<MakerFrame> frames = new ArrayList<>();
                            for (int i = 0; i< frameCount; i++){
                               frames.add(new MakerFrame(i, url));
                            }
                            frameSource.addFrames(frames);

                            // The preview is set on the UI thread because the load callback's
                            // thread is not guaranteed.
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    previewView.setImageDrawable(gifDrawable);
                                }
                            });
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                        

                        // Multi-frame sources start at full size; they are reduced through the
                        // frame slider and the size slider.
                        targetSize.width = sourceSize.width;
                        targetSize.height = sourceSize.height;

                    } else {
                        frameNumberLayout.setVisibility(View.GONE);
                        previewView.setImageDrawable(resource);
                        targetSize.width = (int) (sourceSize.width * 0.1f);
                        targetSize.height = (int) (sourceSize.height * 0.1f);
                    }
                } else {
                    // A plain drawable counts as a single frame, and it is drawn into a bitmap
                    // only to read its dimensions.
                    frameCount = 1;
                    Bitmap resource1 = BitmapUtils.drawableToBitmap(resource);
                    sourceSize.width = resource1.getWidth();
                    sourceSize.height = resource1.getHeight();
                    frameNumberLayout.setVisibility(View.GONE);
                    previewView.setImageDrawable(resource);
                    targetSize.width = (int) (sourceSize.width * 0.1f);
                    targetSize.height = (int) (sourceSize.height * 0.1f);
                }

                // Records through setFlagExtra whether the source has more than one frame.
                if (frameCount > 1 ){
                    MySetting.getInstance().setFlagExtra(true);
                }else {
                    MySetting.getInstance().setFlagExtra(false);
                }

                String size = sourceSize.width + "X" +sourceSize.height;
                currentSizeText.setText(size);
                // 读取原图文件的实际大小
                try {
                    // Both the estimate base and the original size start at the real file size,
                    // which also satisfies the compressedSize > 0 wait in the handler; if reading
                    // throws, both stay 0 and the loading poll keeps waiting.
                    compressedSize = originalFileSize = FileUtils.getFileSizeBytes(file);
                    String displaySize = FileUtils.formatSize(originalFileSize);
                    finalSizeText.setText(displaySize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // The listeners are attached last, so setMax and setProgress above fire no
                // estimates or encodes.
                frameSeekBar.setOnSeekBarChangeListener(frameChangeListener);
                sizeSeekBar.setOnSeekBarChangeListener(sizeChangeListener);
            }
        }) ;
    }

    /**
     * Back has four steps in order: close a shown result fragment, cancel a running batch, leave
     * batch mode, and only then finish. It always reports the event as handled.
     */
    public final boolean handleBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            return true;
        }
        if (compressThread != null) {
            cancelCompression();
            return true;
        }
        if (sourcePaths != null) {
            resetBatch();
            return true;
        }
        finish();
        return true;
    }

    /**
     * Starts disabled so that the system back runs normally; enterBatchMode enables it and
     * resetBatch disables it again.
     */
    public final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override public void handleOnBackPressed() { handleBack(); }
    };

    public TimerTask timerTask = null;

    /**
     * Each tick only posts message 1 to handler, which moves the check from the Timer thread to
     * the main thread.
     */
    public void createTimerTask(){
        timerTask = new TimerTask(
        ) {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
    }
    /**
     * Created during activity construction with the no-argument constructor, so it is bound to the
     * main thread's Looper and handleMessage runs there.
     */
    public Handler handler = new Handler(
    ) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // A tick queued before the timer was stopped is dropped here.
                if (timer == null) {
                    if (timer != null) timer.cancel();
                    timer = null;
                    timerTask = null;
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // Nothing happens until compressedSize is positive; the next tick checks
                        // again, every 200 ms.
                        if (compressedSize > 0) {// 初始化完成
                            ThreadUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                            // The timer is stopped and cleared before pendingAction runs, so the
                            // next showLoading call can start a new poll.
                            timer.cancel();
                            timerTask.cancel();

                            timer = null;
                            timerTask = null;
                            pendingAction.run();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                AppLog.errorThrowableOnly(e);
            }
        }
    };
    /**
     * With more than one selected GIF the page opens straight in batch mode and skips the ad,
     * loadImage and the slider setup; otherwise it loads the single image for the slider editor.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while encodes run; onDestroy clears the flag.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.colorDominant));

        setContentView(R.layout.activity_compress_gif);

        imageUrl = this.getIntent().getStringExtra("url");

        backButton = (ImageView)findViewById(R.id.btn_cancel);
        okButton = (TextView) findViewById(R.id.btn_ok);
        titleText = (TextView) findViewById(R.id.compress_target_title);
        targetPanel = (CompressTargetPanel) findViewById(R.id.compress_target_panel);
        // The panel's own submit and OK both go to submit, which decides between start, cancel and
        // reset.
        targetPanel.setOnSubmit(this::submit);
        backButton.setOnClickListener(v -> handleBack());

        setOnFragmentBackHandler(this::handleBack);
        // Registered against this activity's lifecycle; it only takes part in back handling while
        // enabled.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        ArrayList<String> selectedGifs = getIntent().getStringArrayListExtra(
                "gif_compress_sources");
        // Only lists of two or more paths take the batch branch; a single path or none uses
        // imageUrl.
        if (selectedGifs != null && selectedGifs.size() > 1) {
            findViewById(R.id.bannerContainer).setVisibility(View.GONE);
            findViewById(R.id.layout).setVisibility(View.GONE);
            findViewById(R.id.compress_batch_overview).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.compress_batch_count)).setText(
                    getString(R.string.compress_batch_selected, selectedGifs.size()));
            okButton.setOnClickListener(v -> submit());
            enterBatchMode(selectedGifs);
            return;
        }

        initAD();
        new PageInitializer();
        setupViews();
        loadImage();
        
        // The single-image target-size entry appears only when the setting allows it and the url
        // ends in gif; it opens batch mode with a one-element list, so resetBatch later returns to
        // the slider editor.
        if (MySetting.isTargetCompressionEnabled() && "gif".equalsIgnoreCase(FileUtils.getExtension(imageUrl))) {
            findViewById(R.id.compress_target_entry).setVisibility(View.VISIBLE);
            findViewById(R.id.compress_target_size).setOnClickListener(v ->
                    enterBatchMode(Collections.singletonList(imageUrl)));
        }
    }

    /**
     * Interrupting the batch thread also makes runBatchCompression report the run as cancelled.
     * Temp files that OK never took are deleted here.
     */
    @Override
    public void onDestroy() {
        Thread thread = compressThread;
        if (thread != null) {
            thread.interrupt();
        }
        getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        for (String path : tempFiles) {
            FileUtils.deleteFile(path);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only the latest action passed in is kept, and a new timer starts only when none is running.
     * For example, two slider changes within 200 ms share one poll, and only the second change's
     * action runs.
     */
    public void showLoading(boolean isFirst, Runnable action) {
        if (isFirst) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setStyle(LoadingDialog.STYLE_SPINNER);
            loadingDialog.show();
        }

        pendingAction = action;

        if (timer == null) {
            timer = new Timer();
            createTimerTask();
            // Polls every 200 ms after an initial 10 ms delay.
            timer.schedule(timerTask, 10, 200);
        }
    }

    public void setupViews(){

        // Without a batch, OK runs in this order: nothing to compress, then a cached result, then
        // joining an encode under way or taking a finished temp file, then a fresh encode. The
        // progress dialog is shown only for the joining and fresh-encode cases.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sourcePaths != null) {
                    submit();
                    return;
                }
                // Both ratios within 1e-4 of 1 mean the output would match the source; the toast
                // sits higher (220 dp rather than 160) when the frame row is visible.
                if (Math.abs(sizeRatio - 1) < 1e-4 && Math.abs(frameRatio - 1) < 1e-4) {
                    Toast toast = Toast.makeText(getBaseContext(), R.string.nocompress, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM, 0, DeviceUtils2.toPixels(
                            frameNumberLayout != null && frameNumberLayout.getVisibility() == View.VISIBLE ? 220 : 160,
                            getBaseContext()));
                    toast.show();
                } else {
                    // This key format must match the one MakerListener writes into cachedResults.
                    String offset = String.valueOf(sizeSeekBar.getProgress()) + "_" +
                            String.valueOf(frameSeekBar.getProgress());
                    // The same file is added to the gallery and reported again each time it is
                    // reopened.
                    if (cachedResults.get(offset) != null) {

                        String item = cachedResults.get(offset);
                        String ext = TextUtils.isEmpty(FileUtils.getExtension(item)) ? FileUtils.detectExtension(item) : FileUtils.getExtension(item);
                        MyEmojiItem myitem = MyGifMakerFragment.createEmojiItem(item,
                                ext.equals("gif") ? MyGifMaker.eGeneratePictureType.Gif : MyGifMaker.eGeneratePictureType.PNG,
                                new MySize());
                        openResultFragment(myitem);

                        cachedResults.put(offset, item);
                        FileUtils.addToGallery(item, getApplication());
                        saveResult(item);
                        return;
                    }
                    // An encode marked as background is still under way; clearing the flag makes
                    // MakerListener present it as the result, and the dialog shown below waits for
                    // it.
                    if (cancelled) {
                        cancelled = false;
                    } else if (tempFiles.size() > 0) {
                        // The newest temp file is removed from the list so onDestroy will not
                        // delete it, and it is stored under the current slider key.
                        String item = tempFiles.remove(tempFiles.size() - 1);
                        String ext = TextUtils.isEmpty(FileUtils.getExtension(item)) ? FileUtils.detectExtension(item) : FileUtils.getExtension(item);
                        MyEmojiItem myitem = MyGifMakerFragment.createEmojiItem(item,
                                ext.equals("gif") ? MyGifMaker.eGeneratePictureType.Gif : MyGifMaker.eGeneratePictureType.PNG,
                                new MySize());
                        openResultFragment(myitem);

                        cachedResults.put(offset, item);
                        FileUtils.addToGallery(item, getApplication());
                        saveResult(item);
                        return;
                    } else {// 开始制作gif
                        startCompression(frameSource, getApplication(), false);
                    }

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    progressDialog = new LoadingDialog(CompressGifActivity.this);
                    progressDialog.setStyle(LoadingDialog.STYLE_PROGRESS);
                    progressDialog.setMax(100);
                    progressDialog.setMessage(
                            (String) getResources().getText(R.string.makegif));
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Cancelling only hides the dialog: the encode goes on, its file goes into
                    // tempFiles because cancelled is set, and the next OK opens it.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            okButton.setClickable(true);
                            progressDialog = null;
                            cancelled = true;
                        }
                    });
                    progressDialog.show();
                }

            }
        });

        container =(RelativeLayout)findViewById(R.id.layout);
        previewView =(GifImageView) findViewById(R.id.show_veiw);
        publicLayout = (LinearLayout) findViewById(R.id.weixin_public);
        emojiLayout = (LinearLayout) findViewById(R.id.weixin_emoji);
        frameNumberLayout = (LinearLayout) findViewById(R.id.framenumberlayout);
        sizeSeekBar = (SeekBar) findViewById(R.id.size_seekbar);
        frameSeekBar = (SeekBar)findViewById(R.id.framenumber_seekbar);
        finalSizeText = (TextView) findViewById(R.id.final_size);
        currentSizeText = (TextView) findViewById(R.id.current_size);
        frameCountText = (TextView) findViewById(R.id.frame_count);

        // 记录预览控件的测量尺寸
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
            // Keeps previewSize at the preview's latest measured size until a drag or preset
            // removes this listener; after that the scaled layout params no longer feed back into
            // the 100% size.
            @Override
            public void onGlobalLayout(){
                previewSize.width = previewView.getMeasuredWidth();

                previewSize.height = previewView.getMeasuredHeight();
            }
        };
        previewView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        
        publicLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置选中状态
                publicLayout.setSelected(true);
                emojiLayout.setSelected(false);
                // The spinner stays until compressedSize is known. needsRecalc is set to false so
                // that the slider moves made by compressToTarget start encodes; the target is
                // 2*1024*1024 = 2,097,152 bytes.
                showLoading( true, new Runnable() {
                    @Override
                    public void run() {
                        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        needsRecalc = false;
                        compressToTarget(2*1024*1024,1);
                    }
                });
            }
        });
        
        emojiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置选中状态
                publicLayout.setSelected(false);
                emojiLayout.setSelected(true);
                showLoading( true, new Runnable() {
                    @Override
                    public void run() {
                        previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                        needsRecalc = false;
                        // Same flow as the other preset, with a target of 1,048,576 bytes and mode
                        // 2.
                        compressToTarget(1*1024*1024,2);
                    }
                });
            }
        });
        
        
        sizeChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size steps go in tenths: progress 4 gives 0.5, so a 400x300 source targets
                // 200x150, and the preview is scaled to the same share of previewSize and centred.
                sizeRatio = (float)(1+progress) * 0.1f;

                targetSize.width = (int)(sizeRatio*sourceSize.width);
                targetSize.height = (int)(sizeRatio*sourceSize.height);

                // 动态修改文件尺寸显示
                String size = targetSize.width + "X" +targetSize.height;
                currentSizeText.setText(size);

                RelativeLayout.LayoutParams para;
                para = new RelativeLayout.LayoutParams((int) (previewSize.width * (progress + 1) * 0.1),
                        (int) (previewSize.height * (progress + 1) * 0.1));
                para.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                previewView.setLayoutParams(para);// 此方法视图会重新计算整个视图树

                // At 100% of size and frames the original byte size is shown and no encode starts.
                if (Math.abs(sizeRatio - 1) < 1e-4 && Math.abs(frameRatio - 1) < 1e-4){
                    String displaySize = FileUtils.formatSize(originalFileSize);
                    ThreadUtils.postToMainThread(new Runnable(){
                        @Override
                        public void run() {
                            finalSizeText.setText(displaySize);
                        }
                    });
                    return ;
                }

                // Under a preset whose target is met, the cached real size is shown in place of an
                // estimate.
                if (compressMode == 1 && cacheWeixinPublic != null && targetReached){
                    if (cacheWeixinPublic.fileSize > 0){// 目标已经到达，直接显示目标的值
                        String displaySize = FileUtils.formatSize(cacheWeixinPublic.fileSize);
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finalSizeText.setText(displaySize);
                            }
                        });
                    }
                }

                if (compressMode == 2 && cacheWeixinEmoji != null && targetReached){
                    if (cacheWeixinEmoji.fileSize > 0){// 目标已经到达，直接显示目标的值
                        String displaySize = FileUtils.formatSize(cacheWeixinEmoji.fileSize);
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finalSizeText.setText(displaySize);
                            }
                        });
                    }
                }

                // The estimate assumes bytes grow with pixel area times the share of frames:
                // 4,000,000 bytes at sizeRatio 0.5 and frameRatio 0.5 gives 4,000,000 * 0.25 * 0.5
                // = 500,000.
                if (!targetReached) {
                if (compressedSize == 0) {
                    finalSizeText.setText(R.string.loadingdialogdefaulttext);
                }

                // The estimate action is skipped when sizeRatio has changed before the poll runs,
                // so a stale value is never shown.
                final float captured = sizeRatio;
                showLoading(false, new Runnable() {
                    @Override
                    public void run() {
                if(captured != sizeRatio)
                    return;

                final String displaySize= FileUtils.formatSize((long)((compressedSize*sizeRatio*sizeRatio)*frameRatio));
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finalSizeText.setText(getResources().getText(R.string.estimatedsize) + " " + displaySize+"  "+getText(R.string.calculatingrealsize));

                            }
                        });
                    }
                });
                    // Outside a drag, for example after a programmatic setProgress, every change
                    // also starts a real encode.
                    if (!needsRecalc) {
                        startCompression(frameSource, getApplication(), false);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 标记需要重新计算
                needsRecalc = true;

                // A manual drag drops the preset: mode 0 keeps MakerListener from overwriting the
                // preset caches, and the layout listener is removed so that previewSize stays the
                // 100% reference.
                targetReached = false;

                // 清除选中状态
                publicLayout.setSelected(false);
                emojiLayout.setSelected(false);
                compressMode = 0;
                // 移除布局监听器
                previewView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 重置计算标记
                cancelled = true;
                // cancelled marks this release's encode as a background result for tempFiles; one
                // encode starts for the final position unless nothing needs compressing.
                needsRecalc = false;
                targetReached = false;
                if (Math.abs(sizeRatio - 1) < 1e-4 && Math.abs(frameRatio - 1) < 1e-4)
                    return;
                startCompression(frameSource,getApplication(),false);
            }
        };


        frameChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                NumberFormat f1 = new DecimalFormat("0%");
                // With 20 frames, max is 19, so progress 9 gives frameRatio 10/20 = 0.5, shown as
                // "50%".
                frameRatio = (float)(1+progress)/(float)(frameSeekBar.getMax() + 1);
                // 动态修改文件尺寸显示
                frameCountText.setText(f1.format(frameRatio));

                // This counts the frames to drop: 20 - (int)(20 * 0.5) = 10. If the product
                // truncates to 0 every frame would be dropped, so one frame is kept instead.
                int desFrameCount = frameCount - (int)(frameCount * frameRatio);
                if (desFrameCount == frameCount){
                    desFrameCount = frameCount - 1;
                }
                // frameSource is thinned at once, so the animated preview shows the reduced frame
                // set before any encode.
                updateFrames(frameCount,desFrameCount,frameSource);

                if (Math.abs(sizeRatio - 1) < 1e-4 && Math.abs(frameRatio - 1) < 1e-4){
                    String displaySize = FileUtils.formatSize(originalFileSize);
                    ThreadUtils.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            finalSizeText.setText(displaySize);
                        }
                    });
                    return ;
                }

                if (compressMode == 1 && cacheWeixinPublic != null && targetReached){
                    if (cacheWeixinPublic.fileSize > 0){// 目标已经到达，直接显示目标的值
                        String displaySize = FileUtils.formatSize(cacheWeixinPublic.fileSize);
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finalSizeText.setText(displaySize);
                            }
                        });
                    }
                }

                if (compressMode == 2 && cacheWeixinEmoji != null && targetReached){
                    if (cacheWeixinEmoji.fileSize > 0){// 目标已经到达，直接显示目标的值
                        String displaySize = FileUtils.formatSize(cacheWeixinEmoji.fileSize);
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                finalSizeText.setText(displaySize);
                            }
                        });
                    }
                }

                if (!targetReached) {
                    if (compressedSize == 0) {
                        finalSizeText.setText(R.string.loadingdialogdefaulttext);
                    }

                    // Same stale-value guard as the size slider, here on frameRatio.
                    final float captured = frameRatio;
                    showLoading(false, new Runnable() {
                        @Override
                        public void run() {
                            if(captured != frameRatio)
                                return;

                            final String displaySize=FileUtils.formatSize((long)((compressedSize * sizeRatio*sizeRatio)*frameRatio));
                            ThreadUtils.postToMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    finalSizeText.setText(getResources().getText(R.string.estimatedsize) + displaySize+"  "+getText(R.string.calculatingrealsize));

                                }
                            });
                        }
                    });
                    // Programmatic frame changes from computeSliders start an encode here, just as
                    // the size slider does.
                    if (!needsRecalc) {
                        startCompression(frameSource, getApplication(), false);
                    }
                }

            }

            // Unlike the size slider, this leaves the layout listener in place, because frame
            // changes do not resize the preview.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 标记需要重新计算
                needsRecalc = true;
                targetReached = false;

                // 清除选中状态
                publicLayout.setSelected(false);
                emojiLayout.setSelected(false);
                compressMode = 0;
            }

            // Release starts one background encode for the final frame share unless both ratios
            // are at 100%.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // 重置计算标记
                cancelled = true;
                needsRecalc = false;
                targetReached = false;
                if (Math.abs(sizeRatio - 1) < 1e-4 && Math.abs(frameRatio - 1) < 1e-4)
                    return;
                startCompression(frameSource,getApplication(),false);
            }
        };
    }


    /**
     * 根据目标文件大小计算并设置滑块位置（尺寸比例和帧数比例）
     * 
     * 1. 图像已在最小阈值以下：按目标大小与当前大小之比抽帧
     * 2. 按大小比例缩图后低于阈值：先缩到阈值附近，再抽帧
     * 3. 否则只缩图，帧数保持不变
     * 
     * @param data 需要进行压缩计算的图片尺寸
     * @param bitmapCount 位图数量（帧数）
     * @param originalSize 当前文件大小（字节）
     * @param targetSize 目标文件大小（字节）
     */
    public void computeSliders(MySize data, int bitmapCount, long originalSize, long targetSize) {
        // 最小尺寸阈值（像素）
        final int MIN_SIZE_THRESHOLD = 240;
        
        // Case 1 needs both sides at or under 240 px and more than one frame. For example, data
        // 200 px wide out of a 400 px source gives 0.5 and size progress 4; a 1 MiB target from 3
        // MiB with 30 frames keeps 10 frames, so frame progress is 9.
        if (data.width <= MIN_SIZE_THRESHOLD && data.height <= MIN_SIZE_THRESHOLD && bitmapCount != 1) {
            // 场景1：图像已经很小，只需要抽帧
            float ratio = (float) data.width / sourceSize.width;
            // With needsRecalc false, each setProgress that changes a slider's value starts an
            // encode through the listeners.
            needsRecalc = false;// 关闭
            sizeSeekBar.setProgress((int) (ratio * 10 - 1));

            int desFrameCount = (int) ((float) targetSize / originalSize * bitmapCount);
            // Fewer than two frames kept still gives progress 1, never 0.
            frameSeekBar.setProgress(desFrameCount > 1 ? desFrameCount - 1 : 1);
            return;
        }

        // 计算需要降低尺寸的比例，假设帧数不变
        float original = originalSize;
        float target = targetSize;
        // File size is taken to scale with area, so each side shrinks by the square root: 8 MB to
        // 2 MB gives 2, so 800x600 becomes 400x300.
        double dataRatio = Math.sqrt(original / target); // 二次幂缩放
        
        MySize size1 = new MySize();
        int size1Width = (int)(data.width / dataRatio);
        size1.width = size1Width;
        int size1Height = size1.height = (int)(data.height / dataRatio);
        
        // Case 2: the area cut alone would take both sides under 240 px. For example, 600x400 from
        // 4,000,000 to 320,000 bytes gives about 169x113.
        if (size1Width <= MIN_SIZE_THRESHOLD && size1Height <= MIN_SIZE_THRESHOLD && bitmapCount != 1) {
            // 场景2：先缩到阈值，再估算需要的帧率下降
            float ratio = 0.1f;
            // Finds the smallest tenth at which either side reaches 240 px, for example 0.4 for
            // 600x400. If no step up to max + 1 reaches it, 0.1 is used.
            for (int offset = 1; ; offset++) {
                if (offset > sizeSeekBar.getMax() + 1) {
                    ratio = 0.1f;
                    break;
                }
                ratio = offset * 0.1f;
                if ((int) (data.width * ratio) >= MIN_SIZE_THRESHOLD
                        || (int) (data.height * ratio) >= MIN_SIZE_THRESHOLD) {
                    break;
                }
            }

            // The remaining reduction comes from frames: 320,000 / (4,000,000 * 0.16) = 0.5, so 20
            // frames become 10 and frame progress is 9.
            float frameRatio = target / (original * ratio * ratio);
            // The size progress is measured against sourceSize, because data may be a smaller
            // cached size: 600 * 0.4 / 600 gives progress 3.
            float frameAspectRatio = data.width * ratio / sourceSize.width;

            needsRecalc = false;// 关闭
            sizeSeekBar.setProgress((int) (frameAspectRatio * 10 - 1));
            int desFrameCount = (int) (frameRatio * bitmapCount);
            frameSeekBar.setProgress(desFrameCount > 1 ? desFrameCount - 1 : 1);
            return;
        }

        // 场景3：只缩图，帧数保持不变
        float frameAspectRatio = (float) size1Width / sourceSize.width;
        // Case 3: only the size changes, for example 400 of 800 px gives progress 4, and all
        // frames are kept.
        sizeSeekBar.setProgress((int) (frameAspectRatio * 10 - 1));
        frameSeekBar.setProgress(bitmapCount - 1);
    }

    /**
     * Batch OK acts by state: a running batch is cancelled, a finished one is reset, outside batch
     * mode nothing happens, and a new run starts only when the panel returns a positive byte
     * target.
     */
    public final void submit() {
        if (compressThread != null) {
            cancelCompression();
            return;
        }
        if (resultReady) {
            resetBatch();
            return;
        }
        if (sourcePaths == null) {
            return;
        }
        long targetBytes = targetPanel.getTargetBytes();
        if (targetBytes > 0) runBatchCompression(sourcePaths, targetBytes);
    }

    /**
     * Hides the slider editor and the size text, enables the back callback, and asks the panel for
     * a target; the title depends on whether one or several paths are given.
     */
    public final void enterBatchMode(List<String> paths) {
        sourcePaths = paths;
        resultReady = false;
        backCallback.setEnabled(true);
        findViewById(R.id.edit_bottom_view).setVisibility(View.GONE);
        findViewById(R.id.final_size).setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(paths.size() > 1 ? R.string.compress_batch_title
                : R.string.compress_target_size);
        okButton.setText(R.string.ui_save);
        targetPanel.showInput(paths.size());
    }

    /**
     * 开始压缩任务
     * @param sf 需要压缩的序列帧
     * @param context Context
     * @param isFirst 是否只做预估计算
     */
    public void startCompression(final SequenceDrawable sf, final Context context, final boolean isFirst) {
        // Each call gets a fresh flag, so that startCompressionTask cancels whichever task was
        // started before; isFirst becomes the task's estimateOnly.
        CompressCancelFlag flag = new CompressCancelFlag();
        startCompressionTask(sf, context, isFirst, flag);
    }

    /**
     * The analytics object is rebuilt from the intent extras; null is what the failure path passes
     * in.
     */
    public final void saveResult(String result) {
        GifToolAnalytics analytics = GifToolAnalytics.fromBundle(getIntent().getExtras());
        if (analytics != null) analytics.trackFileResult(result);
    }

    /**
     * Sets the sliders so that the next encode should meet targetSize bytes. A cached result that
     * meets the target is restored directly; otherwise computeSliders starts from the closest
     * known size, which is the last cached attempt or the source.
     */
    public void compressToTarget(long targetSize, int mode){
        compressMode = mode;

        MySize accurateData=sourceSize;
        int accurateFrameCount = frameCount;
        long accurateFileSize = compressedSize;

        // 原始大小已经达到目标，滑块直接设为最大
        if (originalFileSize <= targetSize) {
            // A source already at or under the target cancels the current task and moves both
            // sliders to 100%, where the listeners show the original size.
            targetReached = true;// 已经达到目标大小
            if (cancelFlag != null) {
                cancelFlag.cancelled = true;
            }
            sizeSeekBar.setProgress(sizeSeekBar.getMax());
            frameSeekBar.setProgress(frameSeekBar.getMax());
            return;
        }
        
        // The cache starts at the source dimensions and frame count with fileSize 0; MakerListener
        // fills it when an encode under this mode finishes.
        if (mode == 1 && cacheWeixinPublic == null){
            cacheWeixinPublic = new CachedCompression();
            cacheWeixinPublic.size = new MySize(sourceSize);
            cacheWeixinPublic.frameCount = frameCount;
        }
        
        if (mode == 2 && cacheWeixinEmoji == null){
            cacheWeixinEmoji = new CachedCompression();
            cacheWeixinEmoji.size = new MySize(sourceSize);
            cacheWeixinEmoji.frameCount = frameCount;
        }
        
        // cancelled marks the encodes triggered by the coming slider moves as background results.
        targetReached = false;
        cancelled = true;
        
        // 如果存在，则优先使用已创建好的缓存数据
        if (mode == 1 && cacheWeixinPublic.fileSize != 0){
            // The + 1 offsets the truncation in targetSize: 0.3 * 801 = 240.3 stores 240, and
            // 241/801 gives progress 2 (0.3), whereas 240/801 would give progress 1.
            if (cacheWeixinPublic.fileSize <= targetSize){
                targetReached = true;
                cancelled = false;
                // The encode is not needed, so cancelled is cleared and the current task's flag is
                // set.
                tempFiles.clear();
                if (cancelFlag != null) {
                    cancelFlag.cancelled = true;
                }
                // 达到了目标的缓存进度
                float ratio = ((float)cacheWeixinPublic.size.width + 1) / (float) sourceSize.width;

                // 控件属性改变被动触发也会计算，故先设置状态
                needsRecalc = false;
                // needsRecalc is false, but targetReached is already true, so these moves only
                // show the cached size and start no encode.
                sizeSeekBar.setProgress((int)((ratio * 10) - 1));
                frameSeekBar.setProgress(cacheWeixinPublic.frameCount > 1 ? cacheWeixinPublic.frameCount - 1 : 1);
            }else{
                // 不能满足直接用，拿来当做起始position参考
                accurateData = cacheWeixinPublic.size;
                // An attempt that missed the target becomes the starting point, so the next
                // estimate scales from its real size instead of the source's.
                accurateFrameCount = cacheWeixinPublic.frameCount;
                accurateFileSize = cacheWeixinPublic.fileSize;
                targetReached = false;
            }
        }

        if (mode == 2 && cacheWeixinEmoji.fileSize != 0){

            if (cacheWeixinEmoji.fileSize <= targetSize){
                targetReached = true;
                cancelled = false;
                tempFiles.clear();
                if (cancelFlag != null) {
                    cancelFlag.cancelled = true;
                }
                float ratio = ((float)cacheWeixinEmoji.size.width + 1)  / (float) sourceSize.width;
                // 控件属性改变被动触发也会计算，故先设置状态
                needsRecalc = false;
                sizeSeekBar.setProgress((int)((ratio * 10) - 1));
                frameSeekBar.setProgress(cacheWeixinEmoji.frameCount > 1 ? cacheWeixinEmoji.frameCount - 1 : 1);
            }else{
                accurateData = cacheWeixinEmoji.size;
                accurateFrameCount = cacheWeixinEmoji.frameCount;
                accurateFileSize = cacheWeixinEmoji.fileSize;
                targetReached = false;
            }
        }
        
        // 如果运行到这里还没有达到目标，则需要计算最优参数
        if (!targetReached) {
            // Only a cache hit sets targetReached inside this method, so every other path ends in
            // computeSliders.
            computeSliders(accurateData, accurateFrameCount, accurateFileSize, targetSize);
        }
    }

    /**
     * The result fragment goes into compress_fragment_container, which puts it on the back stack
     * that handleBack pops first; the region check picks which fragment shows it.
     */
    public void openResultFragment(MyEmojiItem result) {
        FragmentManager manager = getSupportFragmentManager();
        if (!FeatureCheck.isChinaRegion()) {
            ItemDetailFragment.showInContainer(result, manager,
                    R.id.compress_fragment_container, false);
            return;
        }
        MyCustomFinishFragment.showDetail(result, manager,
                R.id.compress_fragment_container, true);
    }

    /**
     * Runs GifCompressor.compressAll on a named worker thread, with progress and the final result
     * marshalled to the UI thread; OK shows cancel while it runs.
     */
    public final void runBatchCompression(List<String> paths, long targetBytes) {
        Context appContext = getApplicationContext();
        GifToolAnalytics analytics = GifToolAnalytics.fromBundle(getIntent().getExtras());
        targetPanel.updateProgress(1);
        okButton.setText(R.string.cancel);
        // Tracking takes place only when the intent carried analytics; the variant depends on
        // whether one or several paths are compressed.
        OperationTracker tracker = analytics == null ? null : analytics.totalEventForVariant(
                "gif",
                paths.size() > 1 ? "compress_batch" : "compress_target");
        compressThread = new Thread(() -> {
            GifCompressor.BatchResult result = GifCompressor.compressAll(
                    appContext, paths, targetBytes, progress -> runOnUiThread(() -> {
                        // Progress updates are dropped once the activity is finishing or the
                        // thread has been interrupted, so the panel keeps showing its cancelling
                        // state.
                        if (!isFinishing() && !isDestroyed()) {
                            Thread thread = compressThread;
                            if (thread != null && !thread.isInterrupted())
                                targetPanel.updateProgress(progress);
                        }
                    }));
            // This reads the worker's interrupt status, which cancelCompression or onDestroy sets.
            boolean cancelled = Thread.currentThread().isInterrupted();
            String outcome = cancelled ? "cancel"
                    : result.successCount > 0 ? "success" : "failure";
            if (tracker != null) {
                // The reason is null when any file succeeded and "capacity" only when every path
                // was over the limit.
                tracker.finishOnce(outcome, cancelled ? "user_cancel"
                        : result.successCount > 0 ? null
                        : result.overLimitCount == paths.size()
                        ? "capacity" : "processing_failed");
                analytics.logResult(outcome);
            }
            // The finish is posted to the UI thread, where onCompressionFinished checks again
            // whether the activity is still alive.
            runOnUiThread(() -> onCompressionFinished(result));
        }, "gif-target-compression");
        compressThread.start();
    }

    /**
     * Clearing compressThread stops back and OK from routing to cancellation, and resultReady
     * makes the next OK reset. OK is re-enabled here after cancelCompression disabled it.
     */
    public final void onCompressionFinished(GifCompressor.BatchResult result) {
        if (isFinishing() || isDestroyed()) return;
        compressThread = null;
        resultReady = true;
        titleText.setText(R.string.compress_target_result_title);
        okButton.setText(R.string.simple_done);
        okButton.setEnabled(true);
        targetPanel.showResult(result);
    }

    /**
     * Callers check that compressThread is non-null first; a second press after interruption does
     * nothing, and OK stays disabled until onCompressionFinished.
     */
    public final void cancelCompression() {
        if (compressThread.isInterrupted()) return;
        compressThread.interrupt();
        targetPanel.showCancelling();
        okButton.setEnabled(false);
    }

    /**
     * Several sources never had the slider editor set up, so leaving batch mode closes the page; a
     * single source goes back to the slider editor.
     */
    public final void resetBatch() {
        targetPanel.hide();
        if (sourcePaths.size() > 1) {
            finish();
            return;
        }
        sourcePaths = null;
        resultReady = false;
        backCallback.setEnabled(false);
        titleText.setVisibility(View.GONE);
        findViewById(R.id.final_size).setVisibility(View.VISIBLE);
        findViewById(R.id.edit_bottom_view).setVisibility(View.VISIBLE);
        okButton.setText(R.string.custom_finish);
    }

    /**
     * The banner is attached only on the single-image path; batch mode hides its container.
     */
    public void initAD() {
        FrameLayout adContainerView = findViewById(R.id.bannerContainer);
        bannerAdHelper = new BannerAdHelper();
        bannerAdHelper.attachAdView(this, adContainerView);
    }


    /**
     * Resets frameSource and then thins it to frameCount - frameIndex frames, using at least 1.
     * The delays are reduced into that many buckets by BucketReducer, applied to the sequence, and
     * every index whose reduced delay is 0 is removed. Calls are serialized on this activity.
     */
    public synchronized void updateFrames(int frameCount, int frameIndex, SequenceDrawable frameSource) {
        if (frameSource != null) {
            int li = frameIndex;
            frameSource.resetFrames();// 重置
            int delta = Math.max(1, frameCount - li);
            List<Integer> reduced = BucketReducer.reduceToBuckets(
                    frameDelays, delta);
            frameSource.setFrameDelays(reduced);

            // 更新停用帧
            for (int i = 0; i < reduced.size(); i++) {
                if (reduced.get(i) == 0) {
                    frameSource.removeFrame(i);
                }
            }
        }
    }
    
    /**
     * 启动压缩任务
     */
    public void startCompressionTask(SequenceDrawable sequence, Context context, 
                             boolean estimateOnly, CompressCancelFlag cancelFlag) {
        // 标记之前的压缩任务为已取消
        if (this.cancelFlag != null && cancelFlag != this.cancelFlag) {
            // A task passed in with the current flag again does not cancel itself.
            this.cancelFlag.cancelled = true;
        }
        // The new flag is stored before the task is queued, so a result that arrives from an older
        // task already sees its own flag cancelled.
        this.cancelFlag = cancelFlag;
        
        // 在后台执行压缩任务
        ThreadUtils.runInBackground(new CompressTask(this, sequence, estimateOnly, cancelFlag, context));
    }
    
    /**
     * 压缩取消标志类
     */
    public class CompressCancelFlag {
        /**
         * Written on the UI thread and read by the background task and MakerListener.
         */
        public boolean cancelled = false;
    }
}
