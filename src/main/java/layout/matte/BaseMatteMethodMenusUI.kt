/*
 * Hosts a set of matte-editing tools over one shared group of bitmaps: a stroke eraser, mask grow
 * and shrink, inversion, feathering, noise removal and a background-colour preview. Every tool
 * edits oldMask and copies it into currentShowMask for display. processAsync then rebuilds
 * output_bitmap from srcbitmap and the mask on a single background thread, and refreshDisplay
 * updates drawView on the UI thread. Each tool page is built lazily and pushed onto viewStack. On
 * close, a page records an undo action holding bitmap snapshots taken when it opened. Cancel flags
 * let a newer slider move discard the result of an older pass still queued on the executor.
 */
package layout.matte

import callback.ActionCallback
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Xfermode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.matte.AlphaSource
import app.matte.MatteFragment
import callback.ActionHandler
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.natives.NativeMethods
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.ThreadUtils
import com.elrirel.utils.UserAction
import com.wang.avi.AVLoadingIndicatorView
import app.editor.RecentMaskManager
import app.lorrelin.BitmapPool
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlin.math.max
import layout.ae.ui.animationassistlayout.EditColorLayout
import layout.common.SeekBarWithAddAndMinus
import layout.common.iviews.CommonIViewWrapper
import layout.maker.myseekbar.MySeekBar
import layout.maker.myseekbar.MySeekBar2
import snapshot.BitmapSnapshot
import app.ui.ViewStack
import app.dialog.LoadingDialog
import app.undo.UndoManager

/**
 * Abstract base for the matte menu page; subclasses supply identifier and switchView, and the
 * cutout selection drives switchView. The bitmaps passed in are overwritten in place and never
 * replaced, so the caller sees every edit in the same instances.
 */
abstract class BaseMatteMethodMenusUI(
    context: Context,
    val weakOwner: WeakReference<MatteFragment>,
    val undoManager: UndoManager,
    val containerId: Int,
    val activity: FragmentActivity,
    val loadingDialog: LoadingDialog,
    val srcbitmap: Bitmap,
    val currentShowMask: Bitmap,
    val output_bitmap: Bitmap,
    val oldMask: Bitmap,
    val zoomBitmap: Bitmap,
    val viewStack: ViewStack,
    val aviLoading: AVLoadingIndicatorView,
    val eraserZoomView: ImageView,
    val drawView: matte_draw_view,
    val drawcontainer: View,
    var callOnBack: ActionCallback?
) : FrameLayout(context), ViewStack.ViewPage  {

    /**
     * CLEAR wipes pixels to transparent, so drawPath uses it for strokes that remove mask area.
     * SRC writes the paint colour over whatever is there, so drawPath uses it for strokes that add
     * mask area.
     */
    val MASK_XFERMODE: Xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    val ERASER_XFERMODE: Xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC)
    /**
     * A single worker thread runs every native and copy pass in submission order. A processAsync
     * call made from inside a task queues behind that task instead of running at once, so a scale
     * or eraser pass finishes writing the mask before the output is rebuilt.
     */
    val threadPool = Executors.newSingleThreadExecutor()
    /**
     * Red at the alpha AlphaSource reports. It is the stroke colour for keep strokes and the
     * colour passed to the native inversion.
     */
    val kMaskColor = Color.argb(AlphaSource.getMaskAlpha(), 255, 0, 0)
    val selectGroup: RecentMaskManager

    /**
     * The comparison and the assignment both run inside the posted runnable, so the field changes
     * only when that runnable executes. Reading it right after assigning from a worker thread can
     * still return the old value.
     */
    var showBackground: Boolean = false
        set(value) {
            ThreadUtils.runOnUiThread(Runnable {
                if (field != value) {
                    field = value
                    AlphaSource.setGone(backgroundView, !value)
                }
            })
        }
    /**
     * Both lateinit views are assigned in initViews, and that runs from the first init block.
     */
    lateinit var backgroundView: ViewGroup
    lateinit var cutout: ViewGroup

    /**
     * This block runs before the properties declared further down are initialized. initViews may
     * therefore only register listeners; eraserQueue, the paints and the other later fields would
     * still be unset here.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.matte_method_menus, this);
        findViewById<View>(R.id.imageView33)!!.setOnClickListener { viewStack.pop(); };

        selectGroup = RecentMaskManager();
        initViews(this);
    }

    /**
     * Recent pointer positions in magnifier space. handleZoomPoint keeps at most
     * kMaxZoomPointCount of them and redraws the whole trail on every move. A finished stroke or a
     * move reset clears the list.
     */
    val zoomPoints = ArrayList<PointF>()
    val zoomFirstPaint = Paint()
    val zoomSecondPaint = Paint()

    init {
        // zoomFirstPaint draws a white filled disc. zoomSecondPaint then draws a smaller
        // translucent red disc with SRC, which replaces the white instead of blending over it, so
        // a white ring outlines the cursor.
        zoomFirstPaint.setColor(Color.WHITE);
        zoomFirstPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        zoomFirstPaint.setStrokeCap(Paint.Cap.ROUND);
        zoomFirstPaint.setStrokeMiter(50f);
        zoomFirstPaint.setStrokeJoin(Paint.Join.ROUND);
        zoomFirstPaint.setStrokeWidth(2f);

        zoomSecondPaint.setColor(Color.argb(80, 255, 0, 0));
        zoomSecondPaint.setStyle(Paint.Style.FILL);
        zoomSecondPaint.setStrokeCap(Paint.Cap.ROUND);
        zoomSecondPaint.setStrokeJoin(Paint.Join.ROUND);
        zoomSecondPaint.setXfermode(ERASER_XFERMODE);
    }

    val kMaxZoomPointCount = 100

    /**
     * Re-syncs the display mask from oldMask and redraws, without rebuilding output_bitmap.
     */
    val onUndoUpdate: ActionCallback = object : ActionCallback {
        override fun onAction() {
            // 显示oldMask
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null);
            refreshDisplay();
        }
    }

    /**
     * true makes strokes paint mask colour in; false makes them clear mask area. The keep radio
     * button sets it, together with drawView.keepTrackOnEraser.
     */
    var eraserIsKeep = true;

    /**
     * drawView queries this while it draws a stroke, so a pen size changed on the seek bar applies
     * to the next stroke.
     */
    val onEraserFetch: matte_draw_view.OnFetchDrawPath = object : matte_draw_view.OnFetchDrawPath {
        override fun getPenSize(): Float {
            return eraserPenSize.toFloat();
        }

        override fun getPenColor(): Int {
            return kMaskColor;
        }
    }

    /**
     * eraserQueue collects every stroke since the last resetState. onetimeEraserQueue holds only
     * the strokes since the eraser page last opened, and EraserAction replays from copies of it.
     */
    val eraserQueue = ArrayList<EraserItem>(10)

    val eraserOnResult: ActionHandler<Float, List<PointF>> = object : ActionHandler<Float, List<PointF>> {
        // Runs when drawView finishes a stroke. The stroke goes into oldMask at once on the
        // calling thread, so the mask overlay updates before output_bitmap is rebuilt in the
        // background.
        override fun handle(penSize: Float, value: List<PointF>?) {
            if (null == value) {
                return;
            }

            scheduleHideZoom();

            zoomPoints.clear();

            // sessionQueue is copied now, so the undo action for this stroke replays exactly the
            // strokes up to and including it, even after later strokes join onetimeEraserQueue.
            val finalEraser = EraserItem(eraserIsKeep, penSize);
            finalEraser.points.addAll(value);

            eraserQueue.add(finalEraser);
            onetimeEraserQueue.add(finalEraser);
            val sessionQueue = ArrayList(onetimeEraserQueue);

            val mCanvas = Canvas(oldMask);
            drawPath(value, penSize, eraserIsKeep, mCanvas);

            BitmapUtils.drawSource(oldMask, null, currentShowMask, null);

            // The magnifier buffer is refreshed from the committed mask, so it drops the temporary
            // trail and shows the finished stroke.
            val zoomDrawBitmap = drawZoomBitmap
            if (null != zoomDrawBitmap) {
                BitmapUtils.drawSource(currentShowMask, null, zoomDrawBitmap, null);
            }

            showLoading(true);
            // This task only calls processAsync, which queues the real rebuild behind it on the
            // same executor. The callback then runs on the UI thread.
            threadPool.submit(Runnable {
                processAsync(object : ResultCallback<Bitmap> {
                    override fun onResult(result: Bitmap) {
                        refreshDisplay()
                        // resetEraserState nulls these snapshots when the page closes, so a
                        // rebuild that finishes after closing adds no undo entry.
                        val rawMask = oldMaskForEraser
                        val rawResult = oldResultForEraser
                        if (rawMask != null && rawResult != null) {
                            undoManager.add(
                                EraserAction(
                                    rawMask,
                                    rawResult,
                                    finalEraser,
                                    sessionQueue,
                                    WeakReference(onetimeEraserQueue)
                                )
                            )
                        }
                    }
                }, true)
            });
        }
    }

    /**
     * Replaced with a new list each time the eraser page opens. Older EraserActions hold their own
     * list through a weak reference.
     */
    var onetimeEraserQueue = ArrayList<EraserItem>(10)
    /**
     * Density-scaled default pen width, e.g. 3 × 2.0 = 6 px on a density-2 screen.
     */
    val kDefaultEraserPenSize = (3 * DeviceUtils.getDensity()).toInt()
    var eraserPenSize: Int = kDefaultEraserPenSize

    /**
     * Every drawPath call reuses and mutates path and eraserPaint, so drawPath calls must not run
     * at the same time on different threads.
     */
    var path = Path()
    val eraserPaint = Paint()
    val drawMaskPaint = Paint()

    /**
     * 初始化绘图用的相关变量
     */
    init {
        eraserPaint.setStyle(Paint.Style.STROKE);
        eraserPaint.setColor(kMaskColor);
        eraserPaint.setStrokeWidth(eraserPenSize.toFloat());
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);

        // Set up for hard-edged copies with no anti-aliasing or bitmap filtering.
        drawMaskPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OVER))
        drawMaskPaint.setAntiAlias(false);
        drawMaskPaint.setFilterBitmap(false);
    }

    /**
     * Scratch rects reused by handleZoomPoint, so no rect is allocated per pointer move.
     */
    val src = Rect()
    val dst = Rect()

    /**
     * Mask side length at or above which applyScale dilates a downscaled copy instead of the full
     * mask.
     */
    private val maxBitmapSize = 600

    /**
     * The feather settings that every pass reads. The sliders mutate this object in place, which
     * is why undo records store copy() of it.
     */
    val lastFeatherInfo = FeatherInfo();

    /**
     * Noise-removal strength; onNoiseClick resets it to 15 each time the page opens.
     */
    var noiseSize: Int = 15

    abstract val identifier: Any?

    override fun getView(): View {
        return this
    }

    override fun getViewLayoutHeight(): Int {
        return ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * Leaving the menu drops every recorded undo action before the back callback is notified.
     */
    override fun onPop() {
        undoManager.clearAll()
        callOnBack?.onAction();
    }


    override fun setActive(initAdd: Boolean) {

    }

    override fun canPop(): Boolean {
        return true
    }

    override fun onHide() {

    }

    /**
     * Inverting twice gives back the original mask, so ReverseMaskAction undoes by running the
     * same native call again. The undo entry is added at once, before the background pass
     * finishes.
     */
    fun inverseMask() {
        loadingDialog.show()
        threadPool.submit(Runnable {
            NativeMethods.reverseMaskImage(oldMask, kMaskColor)
            postMaskUpdate()
        })
        undoManager.add(ReverseMaskAction())
    }

    /**
     * Background visibility from before the eraser page opened; resetEraserState restores it.
     */
    var oldBkStateForEraser: Boolean = false

    /**
     * Close callback of the eraser page. It returns drawView to its default drawing state and
     * restores the background choice. It also ends stroke capture and gives the magnifier buffer
     * back to the pool.
     */
    fun resetEraserState() {
        eraserZoomView.setVisibility(View.INVISIBLE);
        drawView.onMovePositionListener = null;
        drawView.keepTrackOnEraser = true;
        drawView.resultPointScale = 1.0f;
        showBackground = oldBkStateForEraser;

        refreshDisplayAsync();

        drawView.stopDrawing();
        oldResultForEraser = null;
        oldMaskForEraser = null;

        val zoomDrawBitmap = drawZoomBitmap
        if (zoomDrawBitmap != null) {
            BitmapPool.addToPool(zoomDrawBitmap);
        }
    }

    /**
     * Callable from any thread, because the visibility change is posted to the UI thread.
     */
    fun showLoading(show: Boolean) {
        ThreadUtils.runOnUiThread(
            Runnable {
                if (show) {
                    aviLoading.setVisibility(View.VISIBLE)
                } else {
                    aviLoading.setVisibility(View.INVISIBLE);
                }
            }
        );
    }

    /**
     * Opens the eraser page; passing false does nothing.
     */
    fun onEraserClicked(show: Boolean) :Unit{
        if (!show) {
            return
        }

        onetimeEraserQueue = ArrayList(10);

        // Snapshots taken at session start are the base that EraserAction replays strokes onto.
        // They are also what it restores once every stroke is undone.
        oldResultForEraser = BitmapSnapshot(output_bitmap);
        oldMaskForEraser = BitmapSnapshot(oldMask);

        // A pooled buffer at mask size holds the mask as the magnifier shows it, with the
        // in-progress trail drawn over it.
        val zoomDrawBitmap = BitmapPool.obtainArgb8888(oldMask.width, oldMask.height);
        drawZoomBitmap = zoomDrawBitmap
        BitmapUtils.drawSource(oldMask, null, zoomDrawBitmap, null);

        oldBkStateForEraser = showBackground;


        // The page and its listeners are built once and reused on later openings; each opening
        // only refreshes the seek bar position.
        if (eraserView == null) {
            eraserView = CommonIViewWrapper(getContext(), R.layout.eraser_mask_view, viewStack, object : ActionCallback{
                override fun onAction() {
                    resetEraserState()
                }

            });

            val keep: RadioButton = eraserView!!.getContentView().findViewById<RadioButton>(R.id.keep)!!;
            keep.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    eraserIsKeep = isChecked
                    if (eraserIsKeep) {
                        drawView.keepTrackOnEraser = true;
                    } else {
                        drawView.keepTrackOnEraser = false;
                    }
                }
            });


            val eraserSizeTv: TextView = eraserView!!.getContentView().findViewById<TextView>(R.id.textView58)!!;
            eraserSizeTv.setText(eraserPenSize.toString() + " px");

            eraserSeekbar = eraserView!!.getContentView().findViewById<MySeekBar2>(R.id.seekBar3)!!;
            eraserSeekbar.setHasCenter(false)
            eraserSeekbar.setListener(object: MySeekBar2.SeekBarListener{
                override fun onStopTracking(progress: Float) {
                }

                override fun onStartTracking() {
                }

                override fun onProgressChanged(progress: Float) {
                    // Maps progress 0..1 to 1..101 px, e.g. 0.25 gives 1 + 25 = 26 px.
                    eraserPenSize = (1 + progress * 100).toInt()
                    eraserSizeTv.setText(eraserPenSize.toString() + " px");
                }
            });
        }
        // Moves the bar to the stored pen size scaled to 0..1; the false argument goes to
        // MySeekBar2 as given.
        eraserSeekbar.setProgress(eraserPenSize / 100.0f,false);

        drawView.startDrawing(onEraserFetch, null, eraserOnResult);
        // 放大镜视图不拦截点击
        eraserZoomView.setClickable(false);
        // While the pointer moves, the magnifier shows and follows it. A reset hides it and
        // re-syncs the buffer from the display mask, discarding the drawn trail.
        drawView.onMovePositionListener = object: matte_draw_view.OnMovePositionListener{
            override fun onMoveReset() {
                eraserZoomView.setVisibility(View.INVISIBLE);
                zoomPoints.clear();

                val currentZoomBitmap = drawZoomBitmap
                if (null != currentZoomBitmap) {
                    BitmapUtils.drawSource(currentShowMask, null, currentZoomBitmap, null);
                }

            }

            override fun onMovePosition(pt: PointF, penSize: Float) {
                scheduleHideZoom();
                if (eraserZoomView.getVisibility() == View.INVISIBLE) {
                    eraserZoomView.setVisibility(View.VISIBLE);
                    eraserZoomView.bringToFront();
                }
                handleZoomPoint(pt, penSize);
            }
        };

        // The eraser always works over the mask overlay on the source, whatever the user had
        // chosen before.
        showBackground = true;
        refreshDisplayAsync();

        viewStack.push(eraserView!!);
    }


    var eraserView: CommonIViewWrapper? = null
    lateinit var eraserSeekbar:MySeekBar2;

    var oldResultForEraser: BitmapSnapshot? = null;
    var oldMaskForEraser: BitmapSnapshot? = null;
    var drawZoomBitmap: Bitmap? =null;
    /**
     * The single pending hide timer; scheduleHideZoom cancels and replaces it.
     */
    var eraserTimer: Timer? = null;

    /**
     * Opens the grow/shrink page; show false only makes sure the page exists.
     */
    fun showScaleUI(show: Boolean) {

        if (null == scaleView) {
            scaleView = CommonIViewWrapper(
                getContext(),
                R.layout.matte_scale_view,
                viewStack,
                object : ActionCallback {
                    // Close callback: brings the owner's tools back, records the net change as one
                    // undo entry, releases the raw base and restores the background choice.
                    override fun onAction() {
                        notifyOwnerVisibility(true)
                        if (rawImageForScale != null) {
                            // An offset of zero leaves the mask unchanged and records nothing.
                            // Otherwise the action replays from the raw base with the final
                            // offset.
                            if (curScaleValue != 0) {
                                undoManager.add(
                                    ScaleAction(
                                        0,
                                        curScaleValue,
                                        BitmapSnapshot(rawImageForScale!!)
                                    )
                                )
                            }

                            BitmapPool.addToPool(rawImageForScale)
                            rawImageForScale = null
                        }

                        showBackground = bkstateForScaleMask
                        refreshDisplayAsync()
                    }
                })

            val reset: Button = scaleView!!.findViewById<Button>(R.id.reset)!!
            reset.setOnClickListener {
                // Cancels any pending pass, puts the bar back at its centre and restores oldMask
                // from the raw base before rebuilding. It does nothing when the offset is already
                // zero.
                if (curScaleValue != 0) {
                    lastScaleCancelToken?.cancel()
                    curscaletv.setText("0 px")
                    scaleSeekbar.setValue(100f)
                    curScaleValue = 0

                    if (rawImageForScale != null) {
                        showLoading(true)
                        BitmapUtils.drawSource(rawImageForScale, null, oldMask, null)
                        BitmapUtils.drawSource(oldMask, null, currentShowMask, null)
                        processAsync(object : ResultCallback<Bitmap> {
                            override fun onResult(result: Bitmap) {
                                refreshDisplay()
                            }
                        }, true)
                    }
                }
            }

            curscaletv = scaleView!!.findViewById<TextView>(R.id.textView58)!!
            curscaletv.setText("0 px")
            // The bar runs 0..200, and 100 means zero offset.
            scaleSeekbar = scaleView!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!
            scaleSeekbar.setHasCenter(true);
            scaleSeekbar.setMinAndMaxValue(0.0f, 200.0f, 1.0f);
            scaleSeekbar.setValue(100.0f);
            scaleSeekbar.setOnSeekBarChangeListener(object : MySeekBar.ProgressListener {
                override fun onProgressChanged(progress: Float) {
                    // Progress below 100 gives a negative offset, e.g. 70 → -30; progress at or
                    // above 100 gives a positive one, e.g. 130 → 30. Each move restarts applyScale
                    // from the same raw base.
                    if (progress < 100) {
                        curScaleValue = -(100.0f - progress).toInt()
                        applyScale(rawImageForScale!!)
                        curscaletv.setText(curScaleValue.toString() + " px")
                    } else {
                        curScaleValue = (progress - 100).toInt()
                        applyScale(rawImageForScale!!)
                        curscaletv.setText(curScaleValue.toString() + " px")
                    }
                }

                override fun onStartTracking() {
                }

                override fun onStopTracking(progress: Float) {
                }
            })
        }

        if (show) {
            notifyOwnerVisibility(false)
            curScaleValue = 0
            curscaletv.setText(curScaleValue.toString() + " px")
            scaleSeekbar.setValue(100.0f)
            bkstateForScaleMask = showBackground

            // The raw buffer from an earlier opening is reused only while it matches oldMask's
            // size. Otherwise a new pooled buffer at output_bitmap's size replaces it.
            if (rawImageForScale != null) {
                if (rawImageForScale!!.getWidth() != oldMask.getWidth() ||
                    rawImageForScale!!.getHeight() != oldMask.getHeight()
                ) {
                    rawImageForScale =
                        BitmapPool.obtainArgb8888(output_bitmap.getWidth(), output_bitmap.getHeight())
                }
            } else {
                rawImageForScale =
                    BitmapPool.obtainArgb8888(output_bitmap.getWidth(), output_bitmap.getHeight())
            }

            // The raw mask captured here is the unscaled base that every slider move scales from,
            // so offsets never accumulate.
            BitmapUtils.drawSource(oldMask, null, rawImageForScale, null)
            viewStack.push(scaleView!!)
            showBackground = false
            refreshDisplayAsync()
        }
    }

    var scaleView: CommonIViewWrapper? = null;
    lateinit var curscaletv: TextView;
    lateinit var scaleSeekbar: SeekBarWithAddAndMinus;
    /**
     * Stays allocated between openings and is cleared by clearScaleCache.
     */
    var rawImageForScale: Bitmap? = null; // 为第一次输入的值
    var bkstateForScaleMask = false;
    var curScaleValue = 0;

    /**
     * Every call cancels the previous timer and starts a new one, so the magnifier hides only
     * after 1000 ms with no stroke or move. Moves every 50 ms keep it visible.
     */
    fun scheduleHideZoom() {
        if (null != eraserTimer) {
            eraserTimer!!.cancel();
            eraserTimer = null;
        }

        eraserTimer = Timer();
        eraserTimer!!.schedule(object : TimerTask() {
            override fun run() {
                ThreadUtils.postToUiThread(object : Runnable{
                    override fun run() {
                        eraserZoomView.setVisibility(View.INVISIBLE);
                    }
                });
            }

        }, 1000);

    }


    /**
     * Posts the swap to the UI thread and leaves the spinner and dialog alone. With the background
     * on, drawView shows the mask over the source; with it off, drawView shows the cut-out output.
     */
    fun refreshDisplayAsync(): Unit {
        ThreadUtils.runOnUiThread(
            Runnable {
                if (showBackground) {
                    drawView.maskBitmap = currentShowMask;
                    drawView.setImage(srcbitmap);
                } else {
                    drawView.maskBitmap = null;
                    drawView.setImage(output_bitmap);
                }
            }
        );
    }

    /**
     * Must run on the UI thread. It is the end of every rebuild: it dismisses the dialog and the
     * spinner, then shows the same two display modes as refreshDisplayAsync.
     */
    fun refreshDisplay(): Unit {
        if (loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        showLoading(false)
        if (showBackground) {
            drawView.maskBitmap = currentShowMask;
            drawView.setImage(srcbitmap);
        } else {
            drawView.maskBitmap = null;
            drawView.setImage(output_bitmap);
        }
    }

    /**
     * Does nothing once the owning fragment has been collected.
     */
    fun notifyOwnerVisibility(show: Boolean): Unit {
        weakOwner.get()?.setToolsVisible(show);
    }

    abstract fun switchView(show: Boolean, isMultitimes: Boolean): Unit

    // 在后台线程用 oldMask 生成 output_bitmap，需要时进行羽化，然后在主线程回调
    fun processAsync(action: ResultCallback<Bitmap>, useFeather: Boolean = false) {

        // Queued behind any pending pass, so it always sees the mask state those passes leave.
        threadPool.submit(Runnable {
            // If the mask has no opaque pixel, the output becomes an unmasked copy of the source
            // instead of an empty image.
            if (BitmapUtils.hasOpaqueArea(oldMask)) {
                NativeMethods.copyImageWithMask(srcbitmap, output_bitmap, oldMask);
            } else {
                BitmapUtils.drawSource(srcbitmap, null, output_bitmap, null);
            }

            // Feathering is skipped when featherSize is 0. Opening the feather page resets the
            // size to 0, so rebuilds during that time are not feathered.
            if (useFeather && !lastFeatherInfo.isEmpty()) {
                NativeMethods.featherImage(output_bitmap, lastFeatherInfo.featherSize, lastFeatherInfo.featherRadius, lastFeatherInfo.useGassian);
            }
            // The callback receives output_bitmap itself, the same buffer that later passes
            // overwrite.
            ThreadUtils.postToUiThread(Runnable { action.onResult(output_bitmap) });
        });
    }

    fun setCutoutSelected(select:Boolean){
        cutout.setSelected(select);
    }

    /**
     * Callable from the worker thread: it moves to the UI thread before copying into the display
     * mask, then queues a feathered rebuild.
     */
    fun postMaskUpdate():Unit{
        ThreadUtils.postToUiThread(Runnable {
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null);

            processAsync(object : ResultCallback<Bitmap> {
                override fun onResult(result: Bitmap) {
                    refreshDisplay()
                }
            }, true);

        });
    }

    // 蒙版较大时先缩小再膨胀，然后绘制回 oldMask
    fun applyScale(bitmap: Bitmap): Unit {

        // An empty base has nothing to grow or shrink, so the call returns without touching the
        // spinner or the mask.
        if (!BitmapUtils.hasOpaqueArea(bitmap)) {
            return
        }

        showLoading(true);

        // Each call gets its own flag and cancels the previous one, so during fast slider moves
        // only the latest pass reaches refreshDisplay.
        if (lastScaleCancelToken != null) lastScaleCancelToken!!.cancel()
        val cancelToken = CancelFlag()
        lastScaleCancelToken = cancelToken

        threadPool.submit(
            Runnable {
                if (!cancelToken.isCancelled()) {
                    // A base with any transparent pixel is copied as it is.
                    if (NativeMethods.hasTransparentPixelInBitmap(bitmap)) {
                        BitmapUtils.drawSource(bitmap, null, oldMask, null)
                    } else {
                        // A fully opaque base is cleared and drawn into the inset rect. For a
                        // 100×100 mask that rect is Rect(2, 2, 96, 96).
                        val padding = 2
                        val clip = Rect(padding, padding, oldMask.width - padding * 2, oldMask.height - padding * 2)
                        oldMask.eraseColor(0x00000000)
                        BitmapUtils.drawSource(bitmap, null, oldMask, clip)
                    }

                    // curScaleValue is read when the task runs, not when it was submitted. Both
                    // sides must be under 600 for the in-place pass; a 1200×800 mask, for example,
                    // takes the downscaled path and is then drawn back into oldMask.
                    if (oldMask.width < maxBitmapSize && oldMask.height < maxBitmapSize) {
                        NativeMethods.dilateImage(oldMask, curScaleValue)
                    } else {
                        val tmpBm = BitmapUtils.scaleToFit(oldMask, maxBitmapSize, maxBitmapSize)
                        NativeMethods.dilateImage(tmpBm, curScaleValue)
                        BitmapUtils.drawSource(tmpBm, null, oldMask, null)
                    }

                    // Checked again after the slow native step, so a superseded pass leaves the
                    // display mask alone.
                    if (!cancelToken.isCancelled()) {
                        BitmapUtils.drawSource(oldMask, null, currentShowMask, null)
                        processAsync(object : ResultCallback<Bitmap> {
                            override fun onResult(result: Bitmap) {
                                if (!cancelToken.isCancelled()) {
                                    refreshDisplay()
                                }
                            }
                        }, true)
                    }
                }
            })

    }


    /**
     * Cancels any queued scale pass and blanks the raw base, keeping the buffer for reuse.
     */
    fun clearScaleCache() {
        if (lastScaleCancelToken != null) lastScaleCancelToken!!.cancel()
        if (rawImageForScale != null) rawImageForScale!!.eraseColor(Color.TRANSPARENT)
    }


    /**
     * Builds the magnifier image for one pointer position. It draws the scaled source, the stroke
     * trail and the cursor into zoomBitmap around the point, then crops that area into
     * eraserZoomView.
     */
    fun handleZoomPoint(pt: PointF, penSize: Float) {
        zoomPoints.add(pt);
        if (zoomPoints.size > kMaxZoomPointCount) zoomPoints.removeAt(0);
        // A 40 px pen gives a lineWidth of 4, and pens under 10 px clamp to 1. The crop's
        // half-size is that width times the zoom scale.
        var lineWidth = penSize / 10.0f;
        lineWidth = if (lineWidth < 1) 1f else lineWidth;
        val boundingSize = lineWidth * AlphaSource.getZoomScale();
        val minX = pt.x - boundingSize;
        val maxX = pt.x + boundingSize;
        val minY = pt.y - boundingSize;
        val maxY = pt.y + boundingSize;
        val canvas = Canvas(zoomBitmap);
        canvas.clipRect(minX, minY, maxX, maxY);
        // Despite their names, dst is the source rect over srcbitmap and src is the destination
        // over zoomBitmap. The whole source is scaled to zoomBitmap's size, and the clip limits
        // the drawing to the area around the pointer.
        dst.set(0,0,srcbitmap.width,srcbitmap.height);
        src.set(0,0,zoomBitmap.width,zoomBitmap.height);

        canvas.drawBitmap(srcbitmap,dst,src,BitmapUtils.srcPaint)
        val zoomDrawBitmap = drawZoomBitmap
        if (null != zoomDrawBitmap) {
            val tmpCanvas = Canvas(zoomDrawBitmap);
            tmpCanvas.clipRect(minX, minY, maxX, maxY);
            // The whole trail is redrawn into the accumulated magnifier buffer on every move. That
            // buffer is then copied over the magnified image with nearest-neighbour sampling.
            drawPath(zoomPoints, penSize, eraserIsKeep, tmpCanvas);

            src.set(0,0,zoomDrawBitmap.width,zoomDrawBitmap.height);
            canvas.drawBitmap(zoomDrawBitmap,src,src,BitmapUtils.nearestPaint)

            //绘制红色的cursor
            val outerCircleRadius = penSize / 2.0f;
            // For a 20 px pen the outer radius is 10 and the inner radius 8; the inner radius
            // never drops below 1.
            val innerCircleRadius = max(outerCircleRadius - 2.0f, 1.0f);
            canvas.drawCircle(pt.x, pt.y, outerCircleRadius, zoomFirstPaint);
            canvas.drawCircle(pt.x, pt.y, innerCircleRadius, zoomSecondPaint);
        }

        // The crop origin is clamped into the bitmap, and the size is trimmed at the right and
        // bottom edges. With boundingSize 40 and x = 10, minX is -30, so cx is 0 and the width is
        // 80 if 80 fits.
        var cx: Int=if (minX < 0) {
            0
        } else if (minX > zoomBitmap.width) {
            zoomBitmap.width - 1
        } else {
            minX.toInt()
        }
        var cy: Int=if (minY < 0) {
            0
        } else if (minY > zoomBitmap.height) {
            zoomBitmap.height - 1
        } else {
            minY.toInt()
        }
        var width: Int
        width=if (cx + 2 * boundingSize < zoomBitmap.width) {
            (2 * boundingSize).toInt()
        } else {
            zoomBitmap.width - cx
        }
          var height:Int=
            if(cy + 2*boundingSize < zoomBitmap.height){
                (2 *boundingSize).toInt()
            } else {
                zoomBitmap.height - cy
            }

        // A new bitmap is created on every move for the magnifier view.
        val tmpBitmap =Bitmap.createBitmap(zoomBitmap,cx,cy,width,height);
        eraserZoomView.setImageBitmap(tmpBitmap);
    }

    /**
     * Strokes one polyline with round caps and joins at the given width, clamped to at least 1 px.
     * The shared paint's mode picks between adding and clearing mask area.
     */
    fun drawPath(value: List<PointF>?, penSize: Float, isKeep: Boolean, canvas: Canvas) {
        if (value != null && value.size >= 1) {
            val lineWidth = if (penSize < 1) 1f else penSize
            eraserPaint.setStrokeWidth(lineWidth)
            val first = value[0]
            path.reset()
            // With a single point the path stays empty and nothing is drawn. Two or more points
            // are joined by straight segments.
            if (value.size > 1) {
                path.moveTo(first.x, first.y)
                for (i in 1 until value.size) {
                    val p = value[i]
                    path.lineTo(p.x, p.y)
                }
            }
            if (isKeep) {
                eraserPaint.setXfermode(ERASER_XFERMODE)
                canvas.drawPath(path, eraserPaint)
            } else {
                eraserPaint.setXfermode(MASK_XFERMODE)
                canvas.drawPath(path, eraserPaint)
            }
        }
    }


    /**
     * Rebuilds output_bitmap by feathering a copy of featherRawBitmap with the current
     * lastFeatherInfo. Size 0 instead cancels any pass in flight and shows the raw image directly.
     */
    fun feather(featherRawBitmap: Bitmap): Unit {
        if (lastFeatherInfo.featherSize == 0) {
            if (lastFeatherCancelToken != null) lastFeatherCancelToken!!.cancel()
            showLoading(false)
            BitmapUtils.drawSource(featherRawBitmap, null, output_bitmap, null)
            drawView.setImage(output_bitmap)
            return
        }

        if (lastFeatherCancelToken != null) lastFeatherCancelToken!!.cancel()

        lastFeatherCancelToken = CancelFlag()

        showLoading(true)
        val cancelToken = lastFeatherCancelToken!!

        // The input is copied into a pooled buffer on the calling thread, and the settings are
        // read into locals here. Later slider moves then change neither the pixels nor the
        // parameters of this pass.
        val bmp = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
        BitmapUtils.drawSource(featherRawBitmap, null, bmp, null)
        val size: Int = lastFeatherInfo.featherSize
        val radius: Int = lastFeatherInfo.featherRadius
        val useGaussian: Boolean = lastFeatherInfo.useGassian

        threadPool.submit(
            Runnable {
                NativeMethods.featherImage(bmp, size, radius , useGaussian)
                ThreadUtils.postToUiThread(Runnable {
                    // A cancelled pass still returns its buffer to the pool; only the display
                    // update is skipped.
                    if (!cancelToken.isCancelled()) {
                        BitmapUtils.drawSource(bmp, null, output_bitmap, null)
                        refreshDisplay()
                    }
                    BitmapPool.addToPool(bmp)

                })
            })
    }


    /**
     * Opens the feather page, building it on first use. Every slider or radio change re-feathers
     * from featherBitmap, the output captured at opening.
     */
    fun showFeatherUI(show: Boolean) :Unit{

        if (show) {
            val sizeText: TextView
            val sizeSeekBar: SeekBarWithAddAndMinus
            val radiusText: TextView
            val radiusSeekBar: SeekBarWithAddAndMinus
            val gaussianButton: RadioButton
            val mediaButton: RadioButton

            if (null == featherUI) {
                featherUI = CommonIViewWrapper(getContext(), R.layout.matte_feather_insideui, viewStack, object : ActionCallback{
                    override fun onAction() {

                        notifyOwnerVisibility(true)

                        // Records an undo entry only when the settings differ from those at
                        // opening. Without an oldFeatherInfo that means a non-zero size, measured
                        // against a default FeatherInfo. copy() freezes the values, because
                        // lastFeatherInfo keeps being mutated.
                        if (featherBitmap != null) {
                            if (oldFeatherInfo == null && !lastFeatherInfo.isEmpty()) {
                                undoManager.add(
                                    FeatherAction(
                                        FeatherInfo(),
                                        lastFeatherInfo.copy(),
                                        BitmapSnapshot(featherBitmap!!)
                                    )
                                )
                            } else if (oldFeatherInfo != null && oldFeatherInfo != lastFeatherInfo) {
                                undoManager.add(
                                    FeatherAction(
                                        oldFeatherInfo!!,
                                        lastFeatherInfo.copy(),
                                        BitmapSnapshot(featherBitmap!!)
                                    )
                                )
                            }
                            BitmapPool.addToPool(featherBitmap)
                            featherBitmap = null
                        }
                    }
                })

                sizeText = featherUI!!.findViewById<TextView>(R.id.sizetext)!!
                sizeSeekBar = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!

                sizeSeekBar.setValue(lastFeatherInfo.featherSize.toFloat())

                gaussianButton = featherUI!!.findViewById<RadioButton>(R.id.gaussian_blur)!!
                mediaButton = featherUI!!.findViewById<RadioButton>(R.id.media_blur)!!
                // Only a real change of the gaussian choice re-feathers; unchecking it while
                // median is picked flips useGassian to false.
                gaussianButton.setOnCheckedChangeListener({ compoundButton, ckecked ->
                    if (ckecked != lastFeatherInfo.useGassian) {
                        lastFeatherInfo.useGassian = ckecked
                        feather(featherBitmap!!)
                    }
                })

                sizeText.setText(lastFeatherInfo.featherSize.toString())

                sizeSeekBar.setOnSeekBarChangeListener(object : MySeekBar.ProgressListener {
                    override fun onProgressChanged(progress: Float) {
                        val value:Int =progress.toInt()
                        // 所有都用 lastFeatherInfo
                        if (value >= 0 && value != lastFeatherInfo.featherSize) {
                            lastFeatherInfo.featherSize = value
                            feather(featherBitmap!!)
                        }
                        sizeText.setText(lastFeatherInfo.featherSize.toString())
                    }

                    override fun onStartTracking() {

                    }

                    override fun onStopTracking(progress: Float) {
                        // When a drag ends on a value that was not applied, the bar snaps back to
                        // the stored size.
                        if (lastFeatherInfo.featherSize != progress.toInt()) {
                            sizeSeekBar.setValue(lastFeatherInfo.featherSize.toFloat())
                        }

                    }
                })

                radiusText = featherUI!!.findViewById<TextView>(R.id.radius)!!
                radiusText.setText(lastFeatherInfo.featherRadius.toString())
                radiusSeekBar = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar4)!!
                radiusSeekBar.setValue(lastFeatherInfo.featherRadius.toFloat())
                radiusSeekBar.setOnSeekBarChangeListener(object : MySeekBar.ProgressListener {
                    override fun onProgressChanged(progress: Float) {
                        val value:Int = progress.toInt()
                        if (value != lastFeatherInfo.featherRadius) {
                            lastFeatherInfo.featherRadius = value
                            feather(featherBitmap!!)
                        }
                        radiusText.setText(value.toString())
                    }

                    override fun onStartTracking() {

                    }

                    override fun onStopTracking(progress: Float) {
                        if (lastFeatherInfo.featherRadius != progress.toInt()) {
                            radiusSeekBar.setValue(lastFeatherInfo.featherRadius.toFloat())
                        }
                    }
                })

                val reset: Button = featherUI!!.findViewById<Button>(R.id.reset)!!
                // Restores the unfeathered output (when a size was applied), cancels any pending
                // pass and returns every control to the defaults.
                reset.setOnClickListener {
                    if (lastFeatherInfo.featherSize > 0) {
                        BitmapUtils.drawSource(
                            featherBitmap,
                            null,
                            output_bitmap,
                            null
                        )
                        refreshDisplay()
                    }
                    if (lastFeatherCancelToken != null) lastFeatherCancelToken!!.cancel()

                    lastFeatherInfo.copyFrom(FeatherInfo())
                    sizeText.setText(lastFeatherInfo.featherSize.toString())
                    sizeSeekBar.setValue(lastFeatherInfo.featherSize.toFloat())
                    radiusText.setText(lastFeatherInfo.featherRadius.toString())
                    radiusSeekBar.setValue(lastFeatherInfo.featherRadius.toFloat())
                    gaussianButton.setChecked(false)
                    mediaButton.setChecked(true)
                }
            } else {
                sizeText = featherUI!!.findViewById<TextView>(R.id.sizetext)!!
                sizeSeekBar = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!
                radiusText = featherUI!!.findViewById<TextView>(R.id.radius)!!
                radiusSeekBar = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar4)!!
                gaussianButton = featherUI!!.findViewById<RadioButton>(R.id.gaussian_blur)!!
                mediaButton = featherUI!!.findViewById<RadioButton>(R.id.media_blur)!!
            }
            // Every opening starts from the default settings (size 0, radius 4, median selected),
            // whatever was chosen last time.
            lastFeatherInfo.copyFrom(FeatherInfo())

            sizeText.setText(lastFeatherInfo.featherSize.toString())
            sizeSeekBar.setValue(lastFeatherInfo.featherSize.toFloat())
            radiusText.setText(lastFeatherInfo.featherRadius.toString())
            radiusSeekBar.setValue(lastFeatherInfo.featherRadius.toFloat())
            gaussianButton.setChecked(lastFeatherInfo.useGassian)
            mediaButton.setChecked(!lastFeatherInfo.useGassian)
            featherVisible = show
        }

        if (show) {
            notifyOwnerVisibility(false)
            // The base buffer is reused while its size matches srcbitmap. It is filled from the
            // current output_bitmap, the unfeathered image that every feather pass starts from.
            if(featherBitmap!=null){
                if(featherBitmap!!.width != srcbitmap.width ||
                    featherBitmap!!.height != srcbitmap.height
                ){
                    featherBitmap = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
                }
            }
            else{
                featherBitmap =  BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
            }
            if (BitmapUtils.hasOpaqueArea(oldMask)) {
                BitmapUtils.drawSource(output_bitmap, null, featherBitmap, null)
            } else {
                BitmapUtils.drawSource(output_bitmap, null, featherBitmap, null)
            }
            // Feathering is previewed on the cut-out output, with the mask overlay off.
            oldBkStateForFeather = showBackground
            showBackground = false
            refreshDisplayAsync()
            viewStack.push(featherUI)
        }
    }


    /**
     * Wires each tool button to its page, sets up the background toggle and registers cutout with
     * selectGroup.
     */
    fun initViews(view: View) {
        view.findViewById<ViewGroup>(R.id.delete)!!.setOnClickListener { onEraserClicked(true) }
        view.findViewById<ViewGroup>(R.id.matte_scale)!!.setOnClickListener { showScaleUI(true) }
        view.findViewById<View>(R.id.inverse)!!.setOnClickListener { inverseMask() }
        view.findViewById<ViewGroup>(R.id.matte_feather)!!.setOnClickListener { showFeatherUI(true) }
        // The view with id feather opens the noise-removal page.
        view.findViewById<ViewGroup>(R.id.feather)!!.setOnClickListener { onNoiseClick(true) }
        backgroundView = view.findViewById<ViewGroup>(R.id.background)!!
        // Passes the current background state: while the mask overlay is shown, the colour page
        // opens; otherwise the overlay is restored.
        backgroundView.setOnClickListener { showBkColorUI(showBackground) }
        showBackground = true
        cutout = view.findViewById<ViewGroup>(R.id.cutout)!!
        // A first selection calls switchView(true, false), a reselection switchView(true, true)
        // and a deselection switchView(false, false).
        selectGroup.addClickableView(cutout, object : RecentMaskManager.SelectionCallback() {
            override fun onDeselected() {
                switchView(false, false)
            }

            override fun onReselected() {
                switchView(true, true)
            }

            override fun onSelected() {
                switchView(true, false)
            }
        })
    }


    /**
     * Opens the noise-removal page; show false does nothing.
     */
    fun onNoiseClick(show: Boolean):Unit {
        if (!show) {
            return;
        }
        var sizeTextView: TextView
        var sizeSeekBar: SeekBarWithAddAndMinus

        oldBkStateForNoise = showBackground
        // Every opening starts at size 15, and a denoise pass at that size runs at once further
        // down.
        noiseSize = 15

        notifyOwnerVisibility(false)
        if (removeNoiseUI == null) {
            removeNoiseUI = CommonIViewWrapper(getContext(), R.layout.matte_nosie_size, viewStack, object : ActionCallback{

                override fun onAction() {
                    notifyOwnerVisibility(true)

                    // The recorded action replays from the raw copies taken at opening. Its
                    // oldSize of 0 means undo only restores those copies.
                    if (noiseSize != 0) {
                        undoManager.add(
                            NoiseAction(
                                noiseSize,
                                0,
                                BitmapSnapshot(noiseRawMaskBitmap!!),
                                BitmapSnapshot(noiseRawOutputBitmap!!)
                            )
                        )
                    }
                    // A queued denoise pass still reads the raw copies, so they go back to the
                    // pool only after it, on the same thread.
                    val rawMask = noiseRawMaskBitmap
                    val rawOutput = noiseRawOutputBitmap
                    threadPool.submit(Runnable {
                        BitmapPool.addToPool(rawMask)
                        BitmapPool.addToPool(rawOutput)
                    })
                    noiseRawMaskBitmap = null
                    noiseRawOutputBitmap = null

                    showBackground = oldBkStateForNoise
                    refreshDisplayAsync()
                }
            })


            sizeTextView = removeNoiseUI!!.findViewById<TextView>(R.id.sizetext)!!
            sizeSeekBar = removeNoiseUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!
            // The bar runs 0..100 in steps of 1.
            sizeSeekBar.setMinAndMaxValue(0f, 100f, 1F)
            sizeSeekBar.setOnSeekBarChangeListener(object : MySeekBar.ProgressListener {
                override fun onProgressChanged(progress: Float) {
                    val value:Int = progress.toInt()
                    if (noiseSize != value) {
                        noiseSize = value
                        sizeTextView.setText(noiseSize.toString())
                        // Each new integer size starts a fresh pass from the raw copies and
                        // cancels the previous one.
                        removeNoise(noiseRawOutputBitmap!!, noiseRawMaskBitmap!!)
                    }
                }

                override fun onStartTracking() {

                }

                override fun onStopTracking(progress: Float) {

                }
            })

            val reset: Button = removeNoiseUI!!.findViewById<Button>(R.id.reset)!!
            reset.setOnClickListener{
                // Cancels any pass, restores output and mask from the raw copies, then rebuilds
                // with feathering. It does nothing when the size is already 0.
                if (noiseSize !=0) {
                    noiseSize = 0
                    if (noiseCancelToken != null) noiseCancelToken!!.cancel()
                    sizeTextView.setText(noiseSize.toString())
                    sizeSeekBar.setValue(noiseSize.toFloat())
                    showLoading(true)
                    BitmapUtils.drawSource(noiseRawOutputBitmap, null, output_bitmap, null)
                    BitmapUtils.drawSource(noiseRawMaskBitmap, null, oldMask, null)
                    processAsync(object : ResultCallback<Bitmap> {
                        override fun onResult(result: Bitmap) {
                            refreshDisplay()
                        }
                    }, true)
                }
            }
        } else {
            sizeTextView = removeNoiseUI!!.findViewById<TextView>(R.id.sizetext)!!
            sizeSeekBar = removeNoiseUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!
        }

        sizeTextView.setText(noiseSize.toString())
        sizeSeekBar.setValue(noiseSize.toFloat())
        viewStack.push(removeNoiseUI)


        // The raw copies exist only between opening and closing; the close callback nulls them, so
        // each session copies output and mask afresh.
        if (noiseRawOutputBitmap == null) {
            noiseRawOutputBitmap = BitmapPool.obtainArgb8888(output_bitmap.width, output_bitmap.height)
            noiseRawMaskBitmap = BitmapPool.obtainArgb8888(output_bitmap.width, output_bitmap.height)
            BitmapUtils.drawSource(output_bitmap, null, noiseRawOutputBitmap, null)
            BitmapUtils.drawSource(oldMask, null, noiseRawMaskBitmap, null)
        }
        removeNoise(noiseRawOutputBitmap!!, noiseRawMaskBitmap!!)
        showBackground = false
        refreshDisplayAsync()
    }

    /**
     * Applies the current noiseSize to both output_bitmap and oldMask on the worker thread, then
     * updates the display. A newer call cancels an older one still queued or running.
     */
    fun removeNoise(noiseRawOutputBitmap: Bitmap, noiseRawMaskBitmap: Bitmap): Unit {
        if (noiseCancelToken != null) noiseCancelToken!!.cancel()
        showLoading(true);
        val cancelToken = CancelFlag()
        noiseCancelToken = cancelToken
        threadPool.submit(Runnable {
            if (!cancelToken.isCancelled()) {
                // Each pass restarts from the raw copies, so sizes do not stack: going from 15 to
                // 30 applies 30 to the originals, not 30 on top of 15. Size 0 only restores the
                // originals.
                BitmapUtils.drawSource(noiseRawOutputBitmap, null, output_bitmap, null);
                BitmapUtils.drawSource(noiseRawMaskBitmap, null, oldMask, null);
                if (noiseSize > 0) {
                    NativeMethods.removeNoise(output_bitmap, noiseSize)
                    // A cancel between the two native passes leaves the mask unprocessed; the
                    // newer pass restores both anyway.
                    if (cancelToken.isCancelled()) {
                        return@Runnable
                    }

                    NativeMethods.removeNoise(oldMask, noiseSize)
                }
                ThreadUtils.postToUiThread(object : Runnable {
                    override fun run() {
                        if (cancelToken.isCancelled()) {
                            return
                        }
                        BitmapUtils.drawSource(oldMask, null, currentShowMask, null)

                        // The result is always shown as the cut-out output, without the mask
                        // overlay.
                        if (showBackground) {
                            showBackground = false;
                        }
                        refreshDisplay()
                    }
                })
            }
        })
    }


    /**
     * Returns the page to its starting state: background on, scale and feather cleared, stroke
     * lists empty and undo history dropped. Subclasses may extend it.
     */
    open fun resetState() {
        showBackground = true;
        clearScaleCache();
        resetFeatherUI();
        eraserQueue.clear();
        onetimeEraserQueue.clear();
        undoManager.clearAll();
    }


    /**
     * Resets the feather settings to their defaults and cancels any pending feather pass. It syncs
     * the controls only if the page was ever built.
     */
    fun resetFeatherUI(): Unit {
        lastFeatherInfo.reset();

        if (null != lastFeatherCancelToken) lastFeatherCancelToken!!.cancel();

        oldBkStateForFeather = false;
        // The buffer is kept for reuse and only cleared.
        if (null != featherBitmap) featherBitmap!!.eraseColor(Color.TRANSPARENT);

        if (null != featherUI) {
            val sizeText: TextView = featherUI!!.findViewById<TextView>(R.id.sizetext)!!;
            val sizeSeekBar: SeekBarWithAddAndMinus = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar3)!!;

            val radiusText: TextView = featherUI!!.findViewById<TextView>(R.id.radius)!!;
            val radiusSeekBar: SeekBarWithAddAndMinus = featherUI!!.findViewById<SeekBarWithAddAndMinus>(R.id.seekBar4)!!;
            sizeText.setText(lastFeatherInfo.featherSize.toString());
            sizeSeekBar.setValue(lastFeatherInfo.featherSize.toFloat());
            radiusText.setText(lastFeatherInfo.featherRadius.toString());
            radiusSeekBar.setValue(lastFeatherInfo.featherRadius.toFloat());
        }

    }


    /**
     * The unfeathered output captured when the feather page opens, and the base for every feather
     * pass and feather undo snapshot.
     */
    private var featherBitmap: Bitmap? = null;
    private var featherVisible: Boolean = false;
    private var oldBkStateForFeather: Boolean = false;

    var featherUI:CommonIViewWrapper?=null;
    var oldFeatherInfo:FeatherInfo? = null;
    var lastFeatherCancelToken: CancelFlag? =null;


    private var oldBkStateForNoise: Boolean = false

    var removeNoiseUI: CommonIViewWrapper? = null

    /**
     * Copies of output and mask taken when the noise page opens; every denoise pass and the reset
     * button start from them.
     */
    var noiseRawOutputBitmap: Bitmap? = null
    var noiseRawMaskBitmap: Bitmap? = null
    var noiseCancelToken: CancelFlag? = null
    /**
     * 0 selects the repeating drawable instead of a solid colour, so fully transparent black is
     * never shown as a solid fill.
     */
    var curBkColor = 0
    var bkColorUI: EditColorLayout? = null
    /**
     * show true previews the cut-out output on the chosen background colour and opens the colour
     * picker. show false returns to the mask overlay on the source.
     */
    fun showBkColorUI(show: Boolean) :Unit{
        if (show) {
            showBackground = false;
            // drawView is updated directly here, but the showBackground setter posts its change,
            // so the field can briefly still read true.
            drawView.maskBitmap = null;
            drawView.setImage(output_bitmap);

            if (curBkColor == 0) {
                drawcontainer.setBackgroundResource(R.drawable.repeat_bg);
            } else {
                drawcontainer.setBackgroundColor(curBkColor);
            }


            if (bkColorUI == null) {
                bkColorUI =
                   EditColorLayout(getContext(), getContext().getString(R.string.color), false, false, true, true);

                // Hiding the picker pops it from the stack.
                bkColorUI!!.setOnClickHideListener {
                    viewStack.pop();
                };

                bkColorUI!!.setiChangeColorListener(object: EditColorLayout.ColorChangeListener{
                    // Each preview colour is applied to the container behind drawView at once.
                    override fun onColorPreview(color: Int) {
                        curBkColor = color;
                        if (curBkColor == 0) {
                            drawcontainer.setBackgroundResource(R.drawable.repeat_bg);
                        } else {
                            drawcontainer.setBackgroundColor(curBkColor);
                        }
                    }

                    override fun onColorSelected(color:Int){

                    }
                    override fun onColorCommitted() {
                    }

                });
            }

            // The picker opens on the colour chosen last time.
            bkColorUI!!.setCurrentColor(curBkColor);
            viewStack.push(bkColorUI);
        } else {
            showBackground = true;
            drawView.maskBitmap = currentShowMask;
            drawView.setImage(srcbitmap);
        }

    }

    /**
     * applyScale replaces this flag on every call; the reset button and clearScaleCache cancel
     * through it.
     */
    var lastScaleCancelToken:CancelFlag? =null; // 每次onScaleClick需要一个不同的


    /**
     * One finished stroke: whether it adds or clears mask area, its pen width and its points in
     * mask coordinates.
     */
    inner class EraserItem(
        val isKeep: Boolean,
        val penSize: Float,
        val points: MutableList<PointF> = ArrayList()
    )

    // 从起始蒙版重新绘制当前队列中的消除笔轨迹
    inner class EraserAction(
        private val rawMask: BitmapSnapshot,
        private val rawResult: BitmapSnapshot,
        private val eraserItem: EraserItem,
        private val currentQueue: ArrayList<EraserItem>,
        private val weakOneTimeTotalQueue: WeakReference<ArrayList<EraserItem>>
    ) : UserAction() {

        /**
         * Redo re-adds the stroke to both lists and rebuilds the mask from the session-start
         * snapshot with every listed stroke replayed.
         */
        override fun perform() {
            showLoading(true)
            currentQueue.add(eraserItem)
            weakOneTimeTotalQueue.get()?.add(eraserItem)
            // The replay runs on the calling thread into a fresh pooled buffer. Only the copies
            // into oldMask and currentShowMask, followed by the rebuild, run on the worker.
            val bitmap = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
            val canvas = Canvas(bitmap)
            rawMask.drawTo(canvas)
            for (item in currentQueue) {
                drawPath(item.points, item.penSize, item.isKeep, canvas)
            }
            threadPool.submit(Runnable {
                BitmapUtils.drawSource(bitmap, null, oldMask, null)
                BitmapUtils.drawSource(bitmap, null, currentShowMask, null)
                processAsync(object : ResultCallback<Bitmap> {
                    override fun onResult(result: Bitmap) {
                        refreshDisplay()
                    }
                }, true)
            })
        }

        /**
         * Removes this stroke and replays what remains. With strokes A and B, undoing B replays A
         * alone; undoing A then leaves an empty list, so both snapshots are copied back directly.
         */
        override fun undo() {
            currentQueue.remove(eraserItem)
            weakOneTimeTotalQueue.get()?.remove(eraserItem)
            if (currentQueue.size > 0) {
                showLoading(true)
                val bitmap = BitmapPool.obtainArgb8888(srcbitmap.width, srcbitmap.height)
                val canvas = Canvas(bitmap)
                rawMask.drawTo(canvas)
                for (item in currentQueue) {
                    drawPath(item.points, item.penSize, item.isKeep, canvas)
                }
                threadPool.submit(Runnable {
                    BitmapUtils.drawSource(bitmap, null, oldMask, null)
                    BitmapUtils.drawSource(bitmap, null, currentShowMask, null)
                    processAsync(object : ResultCallback<Bitmap> {
                        override fun onResult(result: Bitmap) {
                            refreshDisplay()
                        }
                    }, true)
                })
                return
            }
            rawMask.copyTo(oldMask)
            BitmapUtils.drawSource(oldMask, null, currentShowMask, null)
            rawResult.copyTo(output_bitmap)
            refreshDisplay()
        }
    }

    /**
     * Being a data class, == compares all three fields, which the feather close callback relies
     * on, and copy() gives an independent snapshot. isEmpty looks only at the size, so size 0
     * means no feathering whatever the radius.
     */
    data class FeatherInfo(
        var featherSize: Int = 0,
        var featherRadius: Int = 4,
        var useGassian: Boolean = false
    ) {
        fun isEmpty(): Boolean {
            return featherSize == 0
        }

        fun reset() {
            featherSize = 0
            featherRadius = 4
            useGassian = false
        }

        fun copyFrom(fi: FeatherInfo) {
            featherRadius = fi.featherRadius
            featherSize = fi.featherSize
            useGassian = fi.useGassian
        }
    }

    /**
     * Both directions copy a stored setting into lastFeatherInfo and re-feather from the snapshot
     * taken at page close.
     */
    inner class FeatherAction(
        private val oldFeatherInfo: FeatherInfo,
        private val curFeatherInfo: FeatherInfo,
        private val rawImage: BitmapSnapshot,
        ) : UserAction() {
        override fun perform() {
            lastFeatherInfo.copyFrom(curFeatherInfo)
            feather(rawImage.get())
        }
        override fun undo() {
            lastFeatherInfo.copyFrom(oldFeatherInfo)
            feather(rawImage.get())
        }
    }

    /**
     * Sets the size and reruns removeNoise from the snapshots. Undo uses oldSize, and an oldSize
     * of 0 only restores them.
     */
    inner class NoiseAction  (
        private val curSize: Int,
        private val oldSize: Int,
        private val mask: BitmapSnapshot,
        private val output: BitmapSnapshot
        ):UserAction(){
        override fun perform() {
            noiseSize = curSize
            removeNoise(output.get(), mask.get())
        }
        override fun undo() {
            noiseSize = oldSize
            removeNoise(output.get(), mask.get())
        }
    }

    /**
     * perform and undo are the same, because inverting twice gives back the original mask.
     */
    inner class ReverseMaskAction : UserAction() {
        override fun perform() {
            loadingDialog.show()
            threadPool.submit(Runnable {
                NativeMethods.reverseMaskImage(oldMask, kMaskColor)
                postMaskUpdate()
            })
        }
        override fun undo() {
            loadingDialog.show()
            threadPool.submit(Runnable {
                NativeMethods.reverseMaskImage(oldMask, kMaskColor)
                postMaskUpdate()
            })
        }
    }

    /**
     * Copies the snapshot into a fresh pooled buffer as applyScale's base and applies the stored
     * offset. If the snapshot has no opaque area, applyScale returns before changing oldMask.
     */
    inner class ScaleAction(
        private val oldScale: Int,
        private val curScale: Int,
        private val rawImage: BitmapSnapshot,
        ) : UserAction() {
        override fun perform() {
            curScaleValue = curScale
            val bitmap = BitmapPool.obtainArgb8888(oldMask.width, oldMask.height)
            val canvas = Canvas(bitmap)
            rawImage.drawTo(canvas)
            applyScale(bitmap)
        }
        override fun undo() {
            curScaleValue = oldScale
            val bitmap = BitmapPool.obtainArgb8888(oldMask.width, oldMask.height)
            val canvas = Canvas(bitmap)
            rawImage.drawTo(canvas)
            applyScale(bitmap)
        }
    }
}
