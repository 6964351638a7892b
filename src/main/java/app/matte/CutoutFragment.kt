/*
 * Lets the user cut a subject out of a decoded animation or single image, or, in watermark mode,
 * erase a painted region by inpainting, and then export the result as PNG, WebP, WebM/MP4 or GIF.
 * The base class calls frameListener2 for each displayed frame. In watermark mode it inpaints with
 * the nearest mask from maskHistory. Otherwise it draws a cached cut-out frame from GifFrameCache
 * or runs frameMaskListener, then feathers the frame. Menu actions capture the current frame off
 * the UI thread and open an editor, whose callback stores a mask or cached frame and refreshes the
 * view. Exports push every frame through forwardFrame into ProduceAndConsume pipelines, so the
 * encoded frames match the preview. refreshFrame must run before any menu action, because it
 * creates viewStack, loadingDialog, the segmenter and maskBitmap.
 */
package app.matte

import android.app.Dialog
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.Toast
import app.lorrelin.BitmapPool
import app.lorrelin.GifFrameCache
import callback.ActionHandler
import callback.ResultCallback
import callback.TripleResultCallback
import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.analytics.CreationAnalytics
import com.elrirel.analytics.ProductAnalytics
import com.elrirel.data.MySize
import com.elrirel.gifmaker.MyGifMaker
import com.elrirel.natives.NativeMethods
import com.elrirel.utils.AppLog
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.FileUtils
import com.elrirel.utils.ListUtils
import com.elrirel.utils.ProduceAndConsume
import com.elrirel.utils.ProduceConsumeCallback
import com.elrirel.utils.ProduceSignal
import com.elrirel.utils.TaskRunner
import com.elrirel.utils.TimeFormatUtils
import com.elrirel.videos.Mp4Encode
import functions.Function
import app.maker.ItemDetailFragment
import app.dialog.LoadingDialog
import app.gifdrawable.GifEncoder
import common.FeatureCheck
import app.ai.imageedit.MiganInpainter
import java.io.File
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import layout.ae.ui.works.WorksResultFragment
import layout.maker.GifDialogs
import layout.maker.MyGifMakerFragment
import layout.matte.MatteFeatherUI
import app.menu.MenuBar
import pl.droidsonroids.gif.FrameDecoder
import app.provider.EmojiFinishNavigator
import app.render2.FrameHandler
import app.editor.ToastUtils
import analytics.OperationTracker
import analytics.GifToolAnalytics
import matte.MediaCreateResultFragment
import app.ui.ViewStack

/**
 * initFrameIdx, drawable and fragmentId go to VideoFrameFragment. mask seeds maskBitmap; when it
 * is null, refreshFrame obtains a blank pooled bitmap instead. callOnSave becomes onSaveListener,
 * which, when set, receives each saved path in place of the built-in result screens.
 */
class CutoutFragment(
    fragmentId: Int,
    initFrameIdx: Long,
    val autoSaveAlbum: Boolean,
    drawable: FrameDecoder,
    mask: Bitmap? = null,
    callOnSave: ActionHandler<String, MyGifMaker.eGeneratePictureType>? = null
) : VideoFrameFragment(initFrameIdx, drawable, fragmentId), MediaCreateResultFragment {

    /**
     * Built in refreshFrame over sub_container. confirmExit pops it first, so an open panel such
     * as the feather controls closes before any exit dialog appears.
     */
    lateinit var viewStack: ViewStack
    /**
     * A spinner shown while frames are captured or rendered. In watermark mode it cannot be
     * cancelled.
     */
    lateinit var loadingDialog: LoadingDialog
    /**
     * Created only outside watermark mode, which is why onDestroyView checks isInitialized before
     * stopping it.
     */
    lateinit var imageSegmentation: MaskSegmenter
    /**
     * Each export asks it for a per-format tracker, then reports the output path or a failure or
     * cancel outcome.
     */
    override var saveCallback: GifToolAnalytics? = null
    /**
     * Switches the menu, the per-frame rendering branch, the exit prompt and the offered save
     * formats.
     */
    var watermarkMode = false
    /**
     * Makes sure the moving-watermark tip is shown at most once per fragment, and only for
     * multi-frame sources.
     */
    private var movingTipShown = false
    /**
     * The live masking step that frameListener2 runs when no cached frame exists.
     * startOneKeyCutout and WatermarkApplyCallback set it, and onReset clears it.
     */
    var frameMaskListener: FrameHandler? = null
    /**
     * A value of 0 turns feathering off in applyFeather. initFeatherDefaults picks a starting size
     * from the frame dimensions.
     */
    var featherSize = 0
    var featherRadius = 4
    var featherGaussian = false
    /**
     * Once the user changes or resets feathering, initFeatherDefaults stops overwriting the
     * values.
     */
    private var featherAdjusted = false
    /**
     * Held weakly so the fragment does not keep a popped panel alive. resetFeatherState uses it to
     * push default values back into the controls.
     */
    private var featherView: WeakReference<MatteFeatherUI>? = null
    /**
     * Set by both onDestroyView and onDestroy. Background work and editor callbacks check it so
     * they skip drawing and refreshing after teardown.
     */
    var destroyed = false
        private set
    /**
     * A frame-sized mask shared by single-frame cut-out, one-key segmentation and the initial
     * preview copy. Only this class can replace it.
     */
    var maskBitmap: Bitmap? = mask
        private set
    val onSaveListener: ActionHandler<String, MyGifMaker.eGeneratePictureType>? = callOnSave

    /** Per-creation cache key for decoded frames. */
    val cacheKey = "cutout_mask_cache_${System.currentTimeMillis()}"

    /**
     * Pairs a frame index with a mask bitmap that the history list owns and returns to BitmapPool
     * when the entry is replaced or cleared.
     */
    class MaskFrame(val frameIndex: Long, val mask: Bitmap)
    private val maskHistory = mutableListOf<MaskFrame>()

    /**
     * Returns every stored mask bitmap to the pool before emptying the list. Masks already handed
     * out by getMaskForFrame are separate copies and are not affected.
     */
    @Synchronized
    fun clearMaskHistory() {
        for (mf in maskHistory) BitmapPool.recycle(mf.mask)
        maskHistory.clear()
    }

    /**
     * Any entry for the same frame is removed and its bitmap recycled, then the new mask is
     * appended and the list re-sorted. Example: with entries at 0 and 30, adding 10 gives 0, 10,
     * 30. Adding 10 again recycles the earlier mask for 10.
     */
    @Synchronized
    private fun addMaskFrame(frameIdx: Long, mask: Bitmap) {
        val it = maskHistory.iterator()
        while (it.hasNext()) {
            val mf = it.next()
            if (mf.frameIndex == frameIdx) {
                BitmapPool.recycle(mf.mask)
                it.remove()
            }
        }
        maskHistory.add(MaskFrame(frameIdx, mask))
        if (maskHistory.size > 1) {
            maskHistory.sortWith(FrameIndexComparator())
        }
    }

    /**
     * Orders entries by ascending frameIndex, so index 0 of the list holds the earliest frame.
     */
    private class FrameIndexComparator : Comparator<MaskFrame> {
        override fun compare(o1: MaskFrame, o2: MaskFrame): Int {
            return o1.frameIndex.compareTo(o2.frameIndex)
        }
    }

    /** Returns a copy of the latest mask starting at or before the frame, or of the first mask. */
    @Synchronized
    fun getMaskForFrame(frameIdx: Long): Bitmap? {
        if (maskHistory.isEmpty()) return null
        // A linear scan keeps the greatest frameIndex that is not above frameIdx. Example: with
        // masks at 5 and 20, frame 12 picks 5 and frame 25 picks 20. Frame 3 has no candidate, so
        // it falls back to the first entry, frame 5.
        var best: MaskFrame? = null
        for (mf in maskHistory) {
            if (mf.frameIndex <= frameIdx) {
                if (best == null || mf.frameIndex > best.frameIndex) {
                    best = mf
                }
            }
        }
        // The fallback depends on the sorted order kept by addMaskFrame. A mutable copy is
        // returned so the caller can edit and recycle it without touching the stored mask.
        return (best ?: maskHistory[0]).mask.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * Registered in refreshFrame, and also called directly by startCutoutFrame and forwardFrame.
     * It edits the given bitmap in place.
     */
    private val frameListener2: FrameHandler = object : FrameHandler {
        override fun onFrame(bitmap: Bitmap?, frameidx: Long) {
            if (bitmap != null && !destroyed) {
                // A failed inpaint is logged and a toast is shown, leaving the frame as decoded.
                // In both branches the loading spinner is hidden once a frame has been rendered.
                if (watermarkMode) {
                    try {
                        applyWatermarkFrame(bitmap, frameidx)
                    } catch (e: Exception) {
                        AppLog.errorWithThrowable(VideoCutoutFactory.TAG, e)
                        TaskRunner.runOnUi {
                            if (isAdded) {
                                ToastUtils.showShortRes(context, R.string.watermark_processing_failed)
                            }
                        }
                    }
                    if (isLoading()) TaskRunner.runOnUi { showLoading(false) }
                } else {
                    // A cached result takes priority over live masking. Such a result is saved by
                    // MatteResultCallback or copyPreviewToCache.
                    val cached = GifFrameCache.getInstance().loadFrame(cacheKey, frameidx)
                    if (cached != null) {
                        BitmapUtils.drawSource(cached, null, bitmap, null)
                    } else if (frameMaskListener != null) {
                        frameMaskListener?.onFrame(bitmap, frameidx)
                    }
                    // Feathering runs after masking, whether the pixels came from the cache or
                    // from frameMaskListener.
                    applyFeather(bitmap)
                    if (isLoading()) TaskRunner.runOnUi { showLoading(false) }
                }
            }
        }
    }

    fun editorType(): Int {
        return 20
    }

    /** One menu column per menu item: watermark mode has one, the cut-out up to four. */
    override fun getMenuSpan(): Int {
        return if (watermarkMode) 1 else 4
    }

    /**
     * super.refreshFrame runs first, so the base views such as sub_container and movieContainer
     * exist before this method uses them.
     */
    override fun refreshFrame() {
        super.refreshFrame()
        viewStack = ViewStack(sub_container)
        registerHandler(frameListener2)
        movieContainer.setBackgroundResource(R.drawable.repeat_bg)
        loadingDialog = LoadingDialog(context)
        loadingDialog.setProgressStyle(LoadingDialog.STYLE_SPINNER)
        if (watermarkMode) {
            loadingDialog.setCancelable(false)
        }
        if (!watermarkMode) {
            imageSegmentation = MaskSegmenter(context!!)
        }
        // Only a supplied mask that has opaque pixels starts the background preview copy. Without
        // such a mask there is nothing to cut out.
        if (isSingleFrame) {
            val bitmap = maskBitmap
            if (bitmap != null && BitmapUtils.hasOpaqueArea(bitmap)) {
                showLoading(true)
                TaskRunner.runInBackground { copyPreviewToCache() }
            }
        }
        // When no mask was passed in, a blank frame-sized pooled bitmap is used.
        if (maskBitmap == null) {
            maskBitmap = BitmapPool.obtain(drawable.width, drawable.height)
        }
    }

    /**
     * Receives the result of MatteCutout, the green matte tool. It recycles the captured frame and
     * keeps one result per frame index, replacing any earlier result for the current frame. It
     * then routes rendering through watermarkFrameListener. Nulling sourceImage drops the result's
     * reference to the source bitmap.
     */
    private inner class WatermarkApplyCallback(
        private val bitmap: Bitmap
    ) : ResultCallback<CutoutResult> {
        override fun onResult(result: CutoutResult?) {
            BitmapPool.recycle(bitmap)
            if (result != null && result.frames.size > 0) {
                result.sourceImage = null
                frameMaskListener = watermarkFrameListener
                result.frameIdx = currentFrame
                ListUtils.removeAll(watermarkFrames, WatermarkFrameMatcher(result))
                watermarkFrames.add(result)
                initFeatherDefaults()
                videoDrawable.refresh()
            }
        }
    }

    /**
     * Matches stored results that share the new result's frameIdx, so removeAll leaves at most one
     * result per frame.
     */
    private class WatermarkFrameMatcher(private val result: CutoutResult) :
        Function<Boolean, CutoutResult> {
        override fun Func1(input: CutoutResult?): Boolean {
            return input!!.frameIdx == result.frameIdx
        }
    }

    /**
     * Receives the result of FrameCutoutEditor. If either the source or the result is null,
     * nothing happens. Otherwise the result is cached off the UI thread under this frame's index.
     * The returned mask is copied into maskBitmap only if the user is still on that frame.
     */
    private inner class MatteResultCallback(
        private val frameIdx: Long
    ) : TripleResultCallback<Bitmap?, Bitmap?, Bitmap?> {
        override fun onResult(srcimage: Bitmap?, resultImage: Bitmap?, resmask: Bitmap?) {
            if (srcimage != null && resultImage != null) {
                TaskRunner.runInBackground {
                    GifFrameCache.getInstance().saveFrameSized(cacheKey, frameIdx, resultImage, false, true)
                    TaskRunner.runOnUi {
                        if (!destroyed) {
                            showLoading(true)
                            if (frameIdx == currentFrame) {
                                BitmapUtils.drawSmooth(resmask, null, maskBitmap, null)
                            }
                            videoDrawable.refresh()
                        }
                    }
                }
            }
        }
    }

    /**
     * Receives the mask from WatermarkMaskEditor. A non-null mask goes to maskHistory, which then
     * owns it. If the fragment is already destroyed, the mask is recycled instead.
     */
    private inner class MaskApplyCallback(
        private val bitmap: Bitmap,
        private val frameIdx: Long
    ) : ResultCallback<Bitmap?> {
        override fun onResult(mask: Bitmap?) {
            BitmapPool.recycle(bitmap)
            if (mask != null && !destroyed) {
                addMaskFrame(frameIdx, mask)
                showLoading(true)
                videoDrawable.refresh()
            } else {
                BitmapPool.recycle(mask)
            }
        }
    }

    /**
     * Seeks the current frame into a pooled bitmap on a background thread, then opens MatteCutout
     * on the UI thread. WatermarkApplyCallback recycles the captured bitmap.
     */
    private fun startGreenMatte() {
        loadingDialog.show()
        TaskRunner.runInBackground {
            val captured = BitmapPool.obtain(drawable.width, drawable.height)
            drawable.seekToFrame(captured, currentFrame)
            TaskRunner.runOnUi {
                loadingDialog.dismiss()
                MatteCutout.showMatteCutout(fragmentContainer, captured!!, activity!!, WatermarkApplyCallback(captured))
            }
        }
    }

    /**
     * frameIdx is read once, so the capture, the mask and the editor callback all refer to the
     * same frame even if playback moves on.
     */
    private fun startCutoutFrame() {
        loadingDialog.show()
        TaskRunner.runInBackground {
            val frameIdx = currentFrame
            val captured = BitmapPool.obtain(drawable.width, drawable.height)
            drawable.seekToFrame(captured, frameIdx)
            // Renders the current result (cache or live mask, plus feathering) into the capture,
            // so the mask built next reflects what the user currently sees.
            frameListener2.onFrame(captured, frameIdx)
            maskBitmap!!.eraseColor(0)
            NativeMethods.setColorByMask(maskBitmap, DefaultColors.defaultColor, captured, true)
            // A mask with no opaque pixels is cleared back to fully transparent before it seeds
            // the editor.
            if (!BitmapUtils.hasOpaqueArea(maskBitmap)) {
                maskBitmap!!.eraseColor(0)
            }
            BitmapPool.recycle(captured)
            TaskRunner.runOnUi {
                loadingDialog.dismiss()
                FrameCutoutEditor.show(
                    fragmentContainer,
                    frameIdx,
                    drawable,
                    maskBitmap,
                    activity!!,
                    MatteResultCallback(frameIdx),
                    imageSegmentation
                )
            }
        }
    }

    /**
     * Installs a frameMaskListener that segments each frame as it is rendered, then refreshes the
     * view to start it. Segmenter caching is requested only for sources with more than 50 frames.
     * For example, 60 frames gives true and 50 gives false.
     */
    private fun startOneKeyCutout() {
        showLoading(true)
        maskBitmap!!.eraseColor(0)
        val isCacheFrames = frameCount > 50
        frameMaskListener = object : FrameHandler {
            override fun onFrame(bitmap: Bitmap?, frameidx: Long) {
                // The untouched frame is first copied into sysclone. The segmentation mask is
                // written into maskBitmap, and copyImageWithMask then combines the copy, the frame
                // and the mask.
                val image = bitmap!!
                val sysclone = BitmapPool.obtain(image.width, image.height)
                if (!destroyed) {
                    BitmapUtils.drawSmooth(image, null, sysclone, null)
                    val mask = imageSegmentation.segment(image, -1, isCacheFrames)
                    if (mask != null) {
                        BitmapUtils.drawSource(mask, null, maskBitmap, null)
                        NativeMethods.copyImageWithMask(sysclone, image, maskBitmap)
                    }
                }
                BitmapPool.recycle(sysclone)
            }
        }
        initFeatherDefaults()
        videoDrawable.refresh()
    }

    /**
     * The listener returns early when nothing changed, which avoids a re-render. Any real change
     * marks featherAdjusted so the defaults no longer override the user's choice.
     */
    private fun showFeatherDialog() {
        val feather = MatteFeatherUI(
            context!!,
            featherSize,
            featherRadius,
            featherGaussian,
            viewStack,
            object : BlurCallback {
                override fun onBlurChanged(size: Int, radius: Int, usegaussian: Boolean) {
                    if (featherSize == size && featherRadius == radius &&
                        featherGaussian == usegaussian
                    ) {
                        return
                    }
                    featherAdjusted = true
                    featherSize = size
                    featherRadius = radius
                    featherGaussian = usegaussian
                    showLoading(true)
                    videoDrawable.refresh()
                }
            }
        )
        val reset: Button = feather.findViewById(R.id.reset)!!
        reset.setOnClickListener {
            resetFeatherState()
            showLoading(true)
            videoDrawable.refresh()
        }
        featherView = WeakReference(feather)
        viewStack.push(feather)
    }

    /**
     * Sets featherAdjusted together with size 0, so feathering stays off and initFeatherDefaults
     * does not bring back computed defaults.
     */
    fun resetFeatherState() {
        featherAdjusted = true
        featherSize = 0
        featherRadius = 4
        featherGaussian = false
        featherView?.get()?.resetToDefaults()
    }

    /**
     * Size is the shorter side divided by 110, clamped to the range 3 to 11 and made odd. Radius
     * is at least 3. Example: 720x1280 gives 6, which becomes 7, with radius 7. 200x200 gives 1,
     * raised to 3. 2000x3000 gives 18, capped at 11.
     */
    private fun initFeatherDefaults() {
        if (featherAdjusted || featherSize > 0) {
            return
        }
        var defaultSize = Math.max(3, Math.min(drawable.width, drawable.height) / 110)
        if (defaultSize > 11) defaultSize = 11
        if (defaultSize % 2 == 0) defaultSize++
        featherSize = defaultSize
        featherRadius = Math.max(3, featherSize)
        featherGaussian = false
    }

    /**
     * The one-key person cut-out entry. initMenuItems adds it only for multi-frame sources.
     */
    fun addOneKeyMenuItem(menuItemList: MutableList<MenuBar.MenuItem2>) {
        menuItemList.add(
            MenuBar.MenuItem2(
                R.drawable.onekey_matte_unselected,
                R.string.matte_cutout_people,
                TripleResultCallback { _, _, _ -> startOneKeyCutout() }
            )
        )
    }

    /**
     * Does nothing while featherSize is 0, for example after a reset.
     */
    fun applyFeather(bitmap: Bitmap) {
        if (featherSize > 0) {
            NativeMethods.featherImage(bitmap, featherSize, featherRadius, featherGaussian)
        }
    }

    /**
     * Watermark mode gets one entry and returns early. Otherwise there are three entries, plus the
     * one-key entry first when the source has more than one frame.
     */
    override fun initMenuItems(menuItemList: MutableList<MenuBar.MenuItem2>) {
        if (watermarkMode) {
            menuItemList.add(
                MenuBar.MenuItem2(
                    R.drawable.edit,
                    R.string.watermark_remove,
                    TripleResultCallback { _, _, _ -> removeWatermark() }
                )
            )
            return
        }
        if (!isSingleFrame) {
            addOneKeyMenuItem(menuItemList)
        }
        menuItemList.add(
            MenuBar.MenuItem2(
                R.drawable.edit,
                R.string.matte_cutout_currentframe,
                TripleResultCallback { _, _, _ -> startCutoutFrame() }
            )
        )
        menuItemList.add(
            MenuBar.MenuItem2(
                R.drawable.matte_feather,
                R.string.feather,
                TripleResultCallback { _, _, _ -> showFeatherDialog() }
            )
        )
        menuItemList.add(
            MenuBar.MenuItem2(
                R.drawable.matte_color,
                R.string.matte_greencutout,
                TripleResultCallback { _, _, _ -> startGreenMatte() }
            )
        )
    }

    /**
     * destroyed is set first so in-flight callbacks bail out. Stored masks are then recycled, and
     * the segmenter is stopped only if it was created.
     */
    override fun onDestroyView() {
        destroyed = true
        clearMaskHistory()
        super.onDestroyView()
        if (::imageSegmentation.isInitialized) imageSegmentation.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
    }

    /**
     * onFinish receives true only when the user confirms. Cancelling dismisses the dialog without
     * calling it. A successful viewStack.pop means a panel was closed, and the exit is abandoned.
     */
    override fun confirmExit(onFinish: ResultCallback<Boolean>) {
        if (watermarkMode) {
            GifDialogs.newDialogBuilder(requireContext())
                .setMessage(R.string.watermark_exit_ask)
                .setPositiveButton(R.string.ok) { _, _ -> onFinish.onResult(true) }
                .setNegativeButton(R.string.cancel, null)
                .show()
            return
        }
        if (viewStack.pop()) {
            return
        }
        val exitDialog = Dialog(context!!, R.style.CustomDialog)
        exitDialog.setContentView(R.layout.dialog_exit_cutout)
        exitDialog.findViewById<View>(R.id.cancel_text)!!.setOnClickListener { exitDialog.dismiss() }
        exitDialog.findViewById<View>(R.id.save_and_exit)!!.setOnClickListener {
            exitDialog.dismiss()
            onFinish.onResult(true)
        }
        exitDialog.setCancelable(true)
        exitDialog.show()
    }

    /**
     * Playback is paused first so the frame on screen stays fixed. Watermark mode saves a single
     * image as PNG, and offers a GIF or MP4 choice for multi-frame sources. Cut-out mode offers
     * WebP, WebM or GIF.
     */
    override fun onOk() {
        pauseAndShowFrame()
        if (watermarkMode && isSingleFrame) {
            startPngSave()
            return
        }
        if (watermarkMode) {
            GifDialogs.newDialogBuilder(requireContext())
                .setTitle(R.string.watermark_save_format_title)
                .setItems(
                    arrayOf<CharSequence>(
                        getString(R.string.matte_save_to_gif),
                        getString(R.string.matte_save_to_mp4)
                    )
                ) { _, which ->
                    val saveCb = SaveCallback(
                        this,
                        if (which == 0) MyGifMaker.eGeneratePictureType.Gif else MyGifMaker.eGeneratePictureType.Video
                    )
                    if (which == 0) {
                        saveAsGif(saveCb)
                    } else {
                        encodeVideo(".mp4", saveCb)
                    }
                }
                .setNegativeButton(R.string.cancel, null)
                .show()
            return
        }
        val dialog = Dialog(context!!, R.style.CustomDialog)
        dialog.setContentView(R.layout.matte_save_format)
        // Exceptions thrown while setting up the WebP or GIF export are caught here and shown as a
        // toast. Errors that occur later, inside the pipeline threads, are reported by the
        // pipeline callbacks instead.
        dialog.findViewById<View>(R.id.webp)!!.setOnClickListener {
            try {
                dialog.dismiss()
                saveAsWebp(WebpSaveCallback(this))
            } catch (e: Exception) {
                AppLog.errorWithThrowable(VideoCutoutFactory.TAG, e)
                if (context != null) {
                    ToastUtils.showShortText(context, e.message)
                }
            }
        }
        dialog.findViewById<View>(R.id.webm)!!.setOnClickListener {
            dialog.dismiss()
            saveAsWebm(VideoSaveCallback(this))
        }
        dialog.findViewById<View>(R.id.gif)!!.setOnClickListener {
            try {
                dialog.dismiss()
                saveAsGif(GifSaveCallback(this))
            } catch (e: Exception) {
                AppLog.errorWithThrowable(VideoCutoutFactory.TAG, e)
                if (context != null) {
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        dialog.show()
    }

    /**
     * With onSaveListener set, the path is handed over and this screen is popped. Otherwise an
     * emoji item sized like the source is built and opened in a finish or detail screen.
     * FeatureCheck.isChinaRegion chooses which screen.
     */
    private class WebpSaveCallback(private val fragment: CutoutFragment) : ResultCallback<String> {
        override fun onResult(value: String) {
            if (fragment.onSaveListener != null) {
                fragment.onSaveListener.handle(value, MyGifMaker.eGeneratePictureType.Webp)
                fragment.activity!!.supportFragmentManager.popBackStack()
                return
            }
            val item = MyGifMakerFragment.createEmojiItem(
                value,
                MyGifMaker.eGeneratePictureType.Webp,
                MySize(fragment.drawable.width, fragment.drawable.height)
            )
            val manager = fragment.activity!!.supportFragmentManager
            if (FeatureCheck.isChinaRegion()) {
                val nav = AppBootstrap.getApplication() as EmojiFinishNavigator
                nav.startCustomFinishFragment(item!!, manager, fragment.fragmentContainer, true)
            } else {
                ItemDetailFragment.showInContainer(item, manager, fragment.fragmentContainer, true)
            }
        }
    }

    /**
     * Same flow as WebpSaveCallback, but tagged as a GIF.
     */
    private class GifSaveCallback(private val fragment: CutoutFragment) : ResultCallback<String> {
        override fun onResult(value: String) {
            if (fragment.onSaveListener != null) {
                fragment.onSaveListener.handle(value, MyGifMaker.eGeneratePictureType.Gif)
                fragment.activity!!.supportFragmentManager.popBackStack()
                return
            }
            val item = MyGifMakerFragment.createEmojiItem(
                value,
                MyGifMaker.eGeneratePictureType.Gif,
                MySize(fragment.drawable.width, fragment.drawable.height)
            )
            val manager = fragment.activity!!.supportFragmentManager
            if (FeatureCheck.isChinaRegion()) {
                val nav = AppBootstrap.getApplication() as EmojiFinishNavigator
                nav.startCustomFinishFragment(item!!, manager, fragment.fragmentContainer, true)
            } else {
                ItemDetailFragment.showInContainer(item, manager, fragment.fragmentContainer, true)
            }
        }
    }

    /**
     * Without onSaveListener, the saved video opens in WorksResultFragment.
     */
    private class VideoSaveCallback(private val fragment: CutoutFragment) : ResultCallback<String> {
        override fun onResult(value: String) {
            if (fragment.onSaveListener != null) {
                fragment.onSaveListener.handle(value, MyGifMaker.eGeneratePictureType.Video)
                fragment.activity!!.supportFragmentManager.popBackStack()
                return
            }
            WorksResultFragment.showIn(fragment.activity, value, fragment.fragmentContainer)
        }
    }

    /**
     * Used for watermark-mode exports. It notifies onSaveListener if one is set, and pops this
     * screen whether or not a listener exists.
     */
    private class SaveCallback(
        private val fragment: CutoutFragment,
        private val type: MyGifMaker.eGeneratePictureType
    ) : ResultCallback<String> {
        override fun onResult(value: String) {
            if (fragment.onSaveListener != null) {
                fragment.onSaveListener.handle(value, type)
            }
            val activity = fragment.activity
            if (activity != null) {
                activity.supportFragmentManager.popBackStack()
            }
        }
    }

    /**
     * Returns at once if the fragment is detached. It captures and inpaints the current frame,
     * then writes a timestamped PNG to the album directory or the temp directory. Success is
     * judged by the file existing and being non-empty. Any exception is recorded as a failure and
     * shows the watermark failure toast. The capture is recycled in every case.
     */
    fun startPngSave() {
        val context = context ?: return
        val saveCb = saveCallback?.totalEventForFormat("png")
        loadingDialog.show()
        TaskRunner.runInBackground {
            val captured = BitmapPool.obtain(drawable.width, drawable.height)
            try {
                drawable.seekToFrame(captured, currentFrame)
                applyWatermarkFrame(captured!!, currentFrame)
                val outPath = FileUtils.joinFilePath(
                    if (autoSaveAlbum) FileUtils.getSaveDir(context) else FileUtils.getTempDir(context),
                    FileUtils.getAppFolderName() + "_" + TimeFormatUtils.formatFileTimestamp(Date()) + ".png"
                )
                BitmapUtils.saveAsPng(outPath, captured)
                saveCallback?.trackFileResult(outPath)
                if (saveCb != null) {
                    CreationAnalytics.recordResult(saveCb, true, false, outPath, "write_failed")
                }
                val file = File(outPath)
                if (file.isFile && file.length() > 0L) {
                    if (autoSaveAlbum) FileUtils.addToGallery(outPath, context)
                    TaskRunner.runOnUi { onImageSaved(outPath) }
                } else {
                    TaskRunner.runOnUi { showSaveFailure() }
                }
            } catch (e: Exception) {
                saveCallback?.logResult("failure")
                saveCb?.finishOnce("failure", CreationAnalytics.failureParams(e, "processing_failed"))
                AppLog.errorWithThrowable(VideoCutoutFactory.TAG, e)
                TaskRunner.runOnUi { showWatermarkFailure() }
            } finally {
                BitmapPool.recycle(captured)
            }
        }
    }

    /**
     * A listener takes the path as a PNG result. Otherwise a success toast is shown. Either way
     * the screen is popped if an activity is still attached.
     */
    private fun onImageSaved(path: String) {
        loadingDialog.dismiss()
        if (onSaveListener != null) {
            onSaveListener.handle(path, MyGifMaker.eGeneratePictureType.PNG)
            val activity = activity ?: return
            activity.supportFragmentManager.popBackStack()
            return
        }
        ToastUtils.showShortRes(context, R.string.save_success)
        val activity = activity ?: return
        activity.supportFragmentManager.popBackStack()
    }

    private fun showSaveFailure() {
        loadingDialog.dismiss()
        ToastUtils.showShortRes(context, R.string.save_fail)
    }

    private fun showWatermarkFailure() {
        loadingDialog.dismiss()
        ToastUtils.showShortRes(context, R.string.watermark_processing_failed)
    }

    /**
     * The exit flag marks the end-of-stream item that produce returns once iseq reaches
     * frameCount.
     */
    class RenderedFrame(val bitmap: Bitmap?, val duration: Int, exit: Boolean) : ProduceSignal(exit)

    /**
     * Frames are written to a .tmp file, which is renamed to the final .webp name only on success,
     * so a failed export never leaves a file under the final name. A native handle of 0 means the
     * writer could not be created.
     */
    fun saveAsWebp(callback: ResultCallback<String>) {
        val saveCb = saveCallback?.totalEventForFormat("webp")
        val saveDir = if (autoSaveAlbum) FileUtils.getSaveDir(context) else FileUtils.getTempDir(context)
        val outPath = FileUtils.joinFilePath(saveDir, TimeFormatUtils.formatFileTimestamp(Date()) + ".webp.tmp")
        val outPathFinal = FileUtils.joinFilePath(saveDir, TimeFormatUtils.formatFileTimestamp(Date()) + ".webp")
        val nativeHandler = NativeMethods.webp_create(drawable.width, drawable.height, outPath)
        if (nativeHandler == 0L) {
            Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show()
            return
        }
        val progressDialog = LoadingDialog(context)
        progressDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL)
        progressDialog.setMax(100)
        progressDialog.show()
        /**
         * The cancel flag lives in a Ref so the dialog's cancel listener and the pipeline's
         * isCanceled share it.
         */
        val cancel = Ref.ObjectRef<CancelFlag>()
        cancel.element = CancelFlag()
        progressDialog.setOnCancelListener { cancel.element.cancel() }
        val produceProgress = Ref.IntRef()
        val consumeProgress = Ref.IntRef()
        val beginTm = System.currentTimeMillis()
        /**
         * Uses 4 worker threads when both sides are at most 1024 pixels, and 2 otherwise.
         */
        val threadCount = if (drawable.width <= 1024 && drawable.height <= 1024) 4 else 2
        ProduceAndConsume(threadCount, object : ProduceConsumeCallback<RenderedFrame> {
            // The duration of the last consumed frame, which webp_finish receives.
            private var lastDuration = 0
            override fun onFinished(success: Boolean) {
                // The native writer is finished on both outcomes. On failure the temp file is then
                // deleted.
                NativeMethods.webp_finish(nativeHandler, lastDuration)
                if (success && FileUtils.isReadableFile(outPath)) {
                    progressDialog.setProgress(100)
                    FileUtils.renameFile(File(outPath), File(outPathFinal))
                    saveCallback?.trackFileResult(outPathFinal)
                    if (saveCb != null) {
                        CreationAnalytics.recordResult(saveCb, true, false, outPathFinal, "processing_failed")
                    }
                    if (autoSaveAlbum) {
                        FileUtils.addToGallery(outPathFinal, context)
                    }
                    AppLog.info(VideoCutoutFactory.TAG, "time consumed for webp:%d", System.currentTimeMillis() - beginTm)
                    TaskRunner.runOnUi {
                        progressDialog.dismiss()
                        callback.onResult(outPathFinal)
                        Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    saveCallback?.logResult(if (cancel.element.isCancelled()) "cancel" else "failure")
                    if (saveCb != null) {
                        CreationAnalytics.recordResult(saveCb, false, cancel.element.isCancelled(), null, "processing_failed")
                    }
                    FileUtils.deleteFile(outPath)
                    TaskRunner.runOnUi {
                        progressDialog.dismiss()
                        progressDialog.setProgressStyle(LoadingDialog.STYLE_SPINNER)
                        Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            override fun onError(ex: Exception) {
                AppLog.errorWithThrowable(VideoCutoutFactory.TAG, ex)
            }

            override fun consume(iseq: Int, t: RenderedFrame) {
                // Each side reports (iseq+1)*100/(frameCount+1), and the dialog shows their
                // average. Example: with frameCount 9, producing frame 4 gives 50 and consuming
                // frame 1 gives 20, so the dialog shows 35.
                consumeProgress.element = (iseq + 1) * 100 / (frameCount + 1)
                lastDuration = t.duration
                NativeMethods.webp_addFrame(nativeHandler, t.bitmap, t.duration)
                BitmapPool.recycle(t.bitmap)
                progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
            }

            override fun isCanceled(): Boolean {
                return cancel.element.isCancelled()
            }

            // Every frame is rendered through forwardFrame, so the export matches the preview. The
            // bitmap is recycled later in consume.
            override fun produce(iseq: Int): RenderedFrame {
                if (iseq < frameCount) {
                    produceProgress.element = (iseq + 1) * 100 / (frameCount + 1)
                    val sysclone = BitmapPool.obtain(drawable.width, drawable.height)
                    drawable.seekToFrame(sysclone, iseq.toLong())
                    forwardFrame(sysclone!!, iseq.toLong())
                    progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
                    return RenderedFrame(sysclone, drawable.getFrameDuration(iseq), false)
                } else {
                    return RenderedFrame(null, 0, true)
                }
            }
        })
    }

    private class VideoFrame(val bitmap: Bitmap?, exit: Boolean) : ProduceSignal(exit)

    /**
     * ext selects the container. The analytics format is "mp4" for .mp4 and "unknown" for anything
     * else, including .webm. The last prepare argument is true only for .webm.
     */
    fun encodeVideo(ext: String, callback: ResultCallback<String>) {
        val saveCb = saveCallback?.totalEventForFormat(if (ext == ".mp4") "mp4" else "unknown")
        val outPath = FileUtils.joinFilePath(
            if (autoSaveAlbum) FileUtils.getSaveDir(context) else FileUtils.getTempDir(context),
            FileUtils.getAppFolderName() + "_" + TimeFormatUtils.formatFileTimestamp(Date()) + ext
        )
        val encode = Mp4Encode(outPath)
        encode.prepare(drawable.width, drawable.height, drawable.fps, 0, 0, true, false, ext == ".webm")
        val progressDialog = LoadingDialog(context)
        progressDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL)
        progressDialog.setMax(100)
        progressDialog.show()
        val cancel = Ref.ObjectRef<CancelFlag>()
        cancel.element = CancelFlag()
        progressDialog.setOnCancelListener { cancel.element.cancel() }
        val produceProgress = Ref.IntRef()
        val consumeProgress = Ref.IntRef()
        val beginTm = System.currentTimeMillis()
        /**
         * Uses 4 worker threads when both sides are at most 1024 pixels, and 1 otherwise.
         */
        val threadCount = if (drawable.width <= 1024 && drawable.height <= 1024) 4 else 1
        ProduceAndConsume<VideoFrame>(threadCount, object : ProduceConsumeCallback<VideoFrame> {
            override fun onFinished(success: Boolean) {
                if (success) {
                    encode.finish()
                    saveCallback?.trackFileResult(outPath)
                    if (saveCb != null) {
                        CreationAnalytics.recordResult(saveCb, true, false, outPath, "processing_failed")
                    }
                    progressDialog.setProgress(100)
                    if (autoSaveAlbum) {
                        FileUtils.addToGallery(outPath, context)
                    }
                    TaskRunner.runOnUi {
                        progressDialog.dismiss()
                        callback.onResult(outPath)
                        AppLog.info(VideoCutoutFactory.TAG, "make webm ,timeconsumed:%d", System.currentTimeMillis() - beginTm)
                        Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // The encoder is finished even on failure or cancel, and the partial file is
                    // then deleted.
                    encode.finish()
                    saveCallback?.logResult(if (cancel.element.isCancelled()) "cancel" else "failure")
                    if (saveCb != null) {
                        CreationAnalytics.recordResult(saveCb, false, cancel.element.isCancelled(), null, "processing_failed")
                    }
                    FileUtils.deleteFile(outPath)
                    TaskRunner.runOnUi {
                        progressDialog.dismiss()
                        progressDialog.setProgressStyle(LoadingDialog.STYLE_SPINNER)
                        Toast.makeText(context, R.string.save_fail, Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Dismisses the progress dialog and shows the exception message, or an empty toast if
            // the message is null.
            override fun onError(ex: Exception) {
                TaskRunner.runOnUi {
                    progressDialog.dismiss()
                    Toast.makeText(context, ex.message ?: "", Toast.LENGTH_SHORT).show()
                }
            }

            override fun consume(iseq: Int, t: VideoFrame) {
                encode.addFrame(t.bitmap)
                consumeProgress.element = (iseq + 1) * 100 / (frameCount + 1)
                progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
                BitmapPool.recycle(t.bitmap)
            }

            override fun isCanceled(): Boolean {
                return cancel.element.isCancelled()
            }

            override fun produce(iseq: Int): VideoFrame {
                // Progress is updated before the end check, so the terminal call (iseq equal to
                // frameCount) brings the producer share to exactly 100.
                produceProgress.element = (iseq + 1) * 100 / (frameCount + 1)
                progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
                if (iseq < frameCount) {
                    val sysclone = BitmapPool.obtain(drawable.width, drawable.height)
                    drawable.seekToFrame(sysclone, iseq.toLong())
                    forwardFrame(sysclone!!, iseq.toLong())
                    return VideoFrame(sysclone, false)
                } else {
                    return VideoFrame(null, true)
                }
            }
        })
    }

    private class GifFrame(val bitmap: Bitmap?, val duration: Int, isFinish: Boolean) : ProduceSignal(isFinish)

    fun saveAsWebm(callback: ResultCallback<String>) = encodeVideo(".webm", callback)

    /**
     * Always uses 4 threads, whatever the frame size. The work is done by GifEncodeCallback.
     */
    fun saveAsGif(callback: ResultCallback<String>) {
        val saveCb = saveCallback?.totalEventForFormat("gif")
        val outPath = FileUtils.joinFilePath(
            if (autoSaveAlbum) FileUtils.getSaveDir(context) else FileUtils.getTempDir(context),
            FileUtils.getAppFolderName() + "_" + TimeFormatUtils.formatFileTimestamp(Date()) + ".gif"
        )
        val encode = GifEncoder(drawable.width, drawable.height, outPath)
        val progressDialog = LoadingDialog(context)
        progressDialog.setProgressStyle(LoadingDialog.STYLE_HORIZONTAL)
        progressDialog.setMax(100)
        progressDialog.show()
        val cancel = Ref.ObjectRef<CancelFlag>()
        cancel.element = CancelFlag()
        progressDialog.setOnCancelListener { cancel.element.cancel() }
        val produceProgress = Ref.IntRef()
        val consumeProgress = Ref.IntRef()
        val beginTm = System.currentTimeMillis()
        ProduceAndConsume<GifFrame>(4, GifEncodeCallback(produceProgress, this, progressDialog, consumeProgress, encode, cancel, outPath, saveCb, callback, beginTm))
    }

    /**
     * A static nested class that receives everything it needs explicitly, including the fragment
     * and the shared progress and cancel holders.
     */
    private class GifEncodeCallback(
        private val produceProgress: Ref.IntRef,
        private val fragment: CutoutFragment,
        private val progressDialog: LoadingDialog,
        private val consumeProgress: Ref.IntRef,
        private val encode: GifEncoder,
        private val cancel: Ref.ObjectRef<CancelFlag>,
        private val outPath: String,
        private val saveCb: OperationTracker?,
        private val callback: ResultCallback<String>,
        private val beginTm: Long
    ) : ProduceConsumeCallback<GifFrame> {

        override fun onFinished(value: Boolean) {
            // The encoder is finished before the outcome is reported. On failure the output file
            // is deleted.
            encode.finish()
            if (value) {
                fragment.saveCallback?.trackFileResult(outPath)
                if (saveCb != null) {
                    CreationAnalytics.recordResult(saveCb, true, false, outPath, "processing_failed")
                }
                if (fragment.autoSaveAlbum) {
                    FileUtils.addToGallery(outPath, fragment.context)
                }
                TaskRunner.runOnUi { finishGifSuccess(progressDialog, callback, outPath, beginTm, fragment) }
            } else {
                fragment.saveCallback?.logResult(if (cancel.element.isCancelled()) "cancel" else "failure")
                if (saveCb != null) {
                    CreationAnalytics.recordResult(saveCb, false, cancel.element.isCancelled(), null, "processing_failed")
                }
                FileUtils.deleteFile(outPath)
                TaskRunner.runOnUi { showGifSaveFailed(progressDialog, fragment) }
            }
        }

        override fun onError(ex: Exception) {
            TaskRunner.runOnUi { showGifEncodeError(progressDialog, fragment, ex) }
        }

        override fun consume(iseq: Int, t: GifFrame) {
            consumeProgress.element = (iseq + 1) * 100 / (fragment.frameCount + 1)
            progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
            // Only non-exit items reach consume, so t.bitmap is never null here. The frame is
            // recycled once it has been encoded.
            encode.addFrame(t.bitmap!!, t.duration)
            BitmapPool.recycle(t.bitmap)
        }

        override fun isCanceled(): Boolean {
            return cancel.element.isCancelled()
        }

        override fun produce(iseq: Int): GifFrame {
            produceProgress.element = (iseq + 1) * 100 / (fragment.frameCount + 1)
            progressDialog.setProgress((produceProgress.element + consumeProgress.element) / 2)
            if (iseq < fragment.frameCount) {
                val sysclone = BitmapPool.obtain(fragment.drawable.width, fragment.drawable.height)
                fragment.drawable.seekToFrame(sysclone, iseq.toLong())
                fragment.forwardFrame(sysclone!!, iseq.toLong())
                return GifFrame(sysclone, fragment.drawable.getFrameDuration(iseq), false)
            } else {
                return GifFrame(null, 0, true)
            }
        }

        /**
         * These helpers are posted with TaskRunner.runOnUi, because they touch the dialog and show
         * toasts.
         */
        companion object {
            private fun finishGifSuccess(
                progressDialog: LoadingDialog,
                callback: ResultCallback<String>,
                outPath: String,
                beginTm: Long,
                fragment: CutoutFragment
            ) {
                progressDialog.dismiss()
                callback.onResult(outPath)
                AppLog.info(VideoCutoutFactory.TAG, "time for save to gif:%d", System.currentTimeMillis() - beginTm)
                ToastUtils.showShortRes(fragment.context, R.string.save_success)
            }

            private fun showGifSaveFailed(progressDialog: LoadingDialog, fragment: CutoutFragment) {
                progressDialog.dismiss()
                ToastUtils.showShortRes(fragment.context, R.string.save_fail)
            }

            private fun showGifEncodeError(progressDialog: LoadingDialog, fragment: CutoutFragment, ex: Exception) {
                progressDialog.dismiss()
                Toast.makeText(fragment.context, ex.message ?: "", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Clears every mask, matte result and feather setting. The current frame's cache entry is
     * removed synchronously so the immediate refresh does not show it. The remaining frames are
     * cleared in the background, followed by a second refresh.
     */
    override fun onReset() {
        super.onReset()
        clearMaskHistory()
        maskBitmap!!.eraseColor(0)
        frameMaskListener = null
        watermarkFrames.clear()
        resetFeatherState()
        GifFrameCache.getInstance().removeDecodedFrame(cacheKey, currentFrame)
        TaskRunner.runInBackground {
            for (i in 0 until frameCount) {
                GifFrameCache.getInstance().removeDecodedFrame(cacheKey, i.toLong())
            }
            TaskRunner.runOnUi { videoDrawable.refresh() }
        }
        videoDrawable.refresh()
    }

    /**
     * Installed as frameMaskListener by WatermarkApplyCallback. frameListener2 calls it only
     * outside watermark mode, and only when no cached frame exists.
     */
    val watermarkFrameListener: FrameHandler = object : FrameHandler {
        override fun onFrame(bitmap: Bitmap?, frameidx: Long) {
            applyToWatermarkFrame(bitmap!!, frameidx)
        }
    }

    /**
     * Holds CutoutResult entries from the green matte tool, at most one per frame index.
     */
    val watermarkFrames: MutableList<CutoutResult> = ArrayList(1)
    /**
     * compareAndSet lets only the first inpainted frame in this fragment's lifetime start the
     * feature trace.
     */
    private val analyticsStarted = AtomicBoolean()

    /**
     * Picks the result with the greatest frameIdx that is not above frameIdx. Unlike
     * getMaskForFrame, there is no fallback. Example: with results at 10 and 40, frame 25 uses 10
     * and frame 5 stays untouched.
     */
    fun applyToWatermarkFrame(bitmap: Bitmap, frameIdx: Long) {
        var closest: CutoutResult? = null
        var closestIdx = -1L
        for (r in watermarkFrames) {
            if (r.frameIdx <= frameIdx && r.frameIdx > closestIdx) {
                closestIdx = r.frameIdx
                closest = r
            }
        }
        if (closest != null && closest.frames.size > 0) {
            closest.applyMask(bitmap)
        }
    }

    /** Prepares a rendered frame for export: watermark removal in watermark mode, otherwise the cutout mask. */
    private fun forwardFrame(bitmap: Bitmap, frameidx: Long) {
        // On failure the pooled bitmap is recycled before the exception is rethrown, so an aborted
        // export does not hold onto it.
        try {
            if (watermarkMode) {
                applyWatermarkFrame(bitmap, frameidx)
                return
            }
            frameListener2.onFrame(bitmap, frameidx)
        } catch (e: Exception) {
            BitmapPool.recycle(bitmap)
            throw e
        }
    }

    /**
     * Leaves the frame unchanged when no mask exists or the mask has no opaque pixels. A mask
     * whose size differs from the frame fails check. A null inpaint result becomes an exception
     * carrying the localized failure message.
     */
    private fun applyWatermarkFrame(bitmap: Bitmap, frameidx: Long) {
        val maskFrame = getMaskForFrame(frameidx) ?: return
        try {
            if (!BitmapUtils.hasOpaqueArea(maskFrame)) return
            check(maskFrame.width == bitmap.width && maskFrame.height == bitmap.height)
            val firedProcessing = analyticsStarted.compareAndSet(false, true)
            val processing = if (firedProcessing) {
                ProductAnalytics.startFeatureTrace("local_watermark_frame")
            } else null
            val result = try {
                MiganInpainter.inpaint(bitmap, maskFrame)
                    ?: throw IllegalStateException(getString(R.string.watermark_processing_failed))
            } catch (e: Exception) {
                processing?.record("failure")
                throw e
            }
            processing?.record("success")
            try {
                // The inpainted result is drawn over the frame and then recycled. The mask copy is
                // released in the outer finally.
                BitmapUtils.drawSmooth(result, null, bitmap, null)
            } finally {
                BitmapPool.recycle(result)
            }
        } finally {
            BitmapPool.recycle(maskFrame)
        }
    }

    /**
     * The frame and a copy of its current mask are captured off the UI thread, and the editor
     * opens with them. If the fragment was destroyed in the meantime, both bitmaps are recycled
     * and nothing opens. MaskApplyCallback recycles the captured frame.
     */
    private fun removeWatermark() {
        pauseAndShowFrame()
        if (!isSingleFrame && !movingTipShown) {
            movingTipShown = true
            ToastUtils.showShortRes(context, R.string.watermark_moving_tip)
        }
        loadingDialog.show()
        TaskRunner.runInBackground {
            val frameIdx = currentFrame
            val captured = BitmapPool.obtain(drawable.width, drawable.height)
            drawable.seekToFrame(captured, frameIdx)
            val maskCopy = getMaskForFrame(frameIdx)
            TaskRunner.runOnUi {
                loadingDialog.dismiss()
                if (destroyed) {
                    BitmapPool.recycle(captured)
                    BitmapPool.recycle(maskCopy)
                    return@runOnUi
                }
                WatermarkMaskEditor.show(
                    fragmentContainer,
                    captured!!,
                    maskCopy,
                    activity!!,
                    MaskApplyCallback(captured, frameIdx)
                )
                // The mask copy is recycled as soon as show returns.
                BitmapPool.recycle(maskCopy)
            }
        }
    }

    /**
     * Renders frame 0 through the supplied mask and caches it at index 0, so frameListener2 draws
     * the cut-out preview from the cache. The same bitmap is passed as both source and
     * destination.
     */
    private fun copyPreviewToCache() {
        if (!destroyed) {
            val sysclone = BitmapPool.obtain(drawable.width, drawable.height)
            drawable.seekToFrame(sysclone, 0L)
            NativeMethods.copyImageWithMask(sysclone, sysclone, maskBitmap)
            GifFrameCache.getInstance().saveFrameSized(cacheKey, 0L, sysclone, false, true)
            TaskRunner.runOnUi { if (!destroyed) videoDrawable.refresh() }
        }
    }
}
