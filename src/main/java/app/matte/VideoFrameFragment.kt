/*
 * Provides an abstract fragment for stepping through and playing the frames of a FrameDecoder
 * inside a FrameView, with a scrollable thumb strip and frame and time labels. onCreateView runs
 * initViews, which wires buttons, the banner, the movie view (initMovie), the thumb strip
 * (initThumbs) and the menu in that order, then refreshFrame shows currentFrame. Seeking, frame
 * stepping and thumb scrolling all pass a one-frame range to videoDrawable.setFrameRange and
 * refresh the labels. As frames are drawn, frameListener writes the drawn index back into
 * currentFrame on the UI thread and moves the thumbs to match. Subclasses supply the menu items,
 * menu span, OK action and exit confirmation.
 */
package app.matte

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.elrirel.ActivityResultListener

import com.elrirel.R
import com.elrirel.data.MySize
import com.elrirel.utils.BitmapUtils
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.ThreadUtils
import com.elrirel.utils.TimeFormatUtils
import com.tistory.dwfox.dwrulerviewlibrary.view.ObservableHorizontalScrollView
import com.wang.avi.AVLoadingIndicatorView

import app.editor.BackHandler
import app.menu.MenuBar
import app.render2.FrameHandler
import app.render2.FrameView

import callback.ResultCallback

import layout.common.SafeImageView
import layout.matte.VideoThumbView

import pl.droidsonroids.gif.FrameDecoder

import lifecycle.BannerAdHelper

/**
 * Base screen whose subclasses fill in the abstract menu, OK and exit-confirmation hooks;
 * initFrameIdx picks the frame shown first and fragmentContainer is stored but not read here.
 */
abstract class VideoFrameFragment
constructor(val initFrameIdx: Long, val drawable: FrameDecoder, val fragmentContainer: Int) : Fragment(), ActivityResultListener, BackHandler {
    lateinit var movieContainer: RelativeLayout
    lateinit var menu_container: RecyclerView
    lateinit var menu_adapter: MenuBar
    lateinit var imageView: SafeImageView
    lateinit var videoDrawable: FrameView
    lateinit var timeinfo: TextView
    lateinit var aviLoading: AVLoadingIndicatorView
    lateinit var sub_container: RelativeLayout
    var videoThumbView: VideoThumbView? = null
    var bannerHelper: BannerAdHelper? = null
    lateinit var curframe: TextView
    // Zero-based index of the frame on screen; set by stepping, seeking and frameListener, and
    // read whenever a one-frame range is rebuilt.
    var currentFrame: Long = 0.toLong()
    lateinit var thumbViewContainer: ObservableHorizontalScrollView
    lateinit var paddingView: View
    lateinit var playview: ImageView
    // Counts are read once from the decoder when the fragment is constructed.
    var frameCount: Int = drawable.numberOfFrames
    val duration: Int = drawable.getDuration()
    val timeTotal = TimeFormatUtils.formatDurationHms(duration.toLong())
    // The duration of frame 0 serves as the per-frame time for every frame in time-to-index and
    // index-to-time conversions.
    val msPerFrame = drawable.getFrameDuration(0)
    // When true, initThumbs never creates videoThumbView, thumbViewContainer or paddingView, so
    // code touching them must check this flag first.
    var isSingleFrame = frameCount == 1
    protected val menuItems = ArrayList<MenuBar.MenuItem2>(2)
    abstract fun initMenuItems(menuItems: MutableList<MenuBar.MenuItem2>)
    abstract fun getMenuSpan(): Int
    abstract fun onOk()
    abstract fun confirmExit(onFinish: ResultCallback<Boolean>)
    private fun initBanner(view: View) {
        bannerHelper = BannerAdHelper()
        val bannerContainer = view.findViewById<FrameLayout>(R.id.bannerContainer)!!
        bannerContainer.setVisibility(View.VISIBLE)
        bannerHelper!!.attachAdView(getActivity(), bannerContainer)
    }

    private fun onPlayToggle() {
        // The play button's selected state doubles as the "playing" flag; hidePlayFlag clears it
        // when the user scrolls or pauses.
        playview.isSelected = !playview.isSelected
        if (playview.isSelected) {
            playAll()
        } else {
            pauseAndShowFrame()
        }
    }

    private fun onPrevFrameClick() {
        prevFrame()
    }

    private fun onNextFrameClick() {
        nextFrame()
    }

    private fun initViews(view: View) {
        view.findViewById<TextView>(R.id.cancel)!!.setOnClickListener {
            onCancelClick()
        }
        view.findViewById<TextView>(R.id.ok)!!.setOnClickListener { onOkClick() }
        view.findViewById<Button>(R.id.reset)!!.setOnClickListener { onResetClick() }
        sub_container = view.findViewById(R.id.sub_container)!!
        aviLoading = view.findViewById(R.id.avi_loading)!!
        aviLoading.setFocusable(false)
        initBanner(view)
        movieContainer = view.findViewById<RelativeLayout>(R.id.movie_container)!!
        menu_container = view.findViewById<RecyclerView>(R.id.menus)!!
        // initMovie must run before initThumbs and refreshFrame, since both rely on videoDrawable
        // being set.
        initMovie()
        initThumbs(view)
        initMenu()
        // An index at or past the frame count falls back to frame 0. initThumbs has already called
        // updateFrameText, so the labels show frame 1 until the next update.
        if (initFrameIdx < drawable.numberOfFrames) {
            currentFrame = initFrameIdx
        } else {
            currentFrame = 0
        }
    }

    private fun onCancelClick() {
        confirmExit(object : ResultCallback<Boolean> {
            override fun onResult(value: Boolean) {
                if (value) {
                    activity!!.getSupportFragmentManager().popBackStack()
                }
            }
        })
    }

    private fun onOkClick() {
        onOk()
    }

    private fun onResetClick() {
        onReset()
    }

    fun isLoading(): Boolean {
        // INVISIBLE, not GONE, counts as not loading, which matches what showLoading sets.
        return aviLoading.getVisibility() == View.VISIBLE
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        view = inflater.inflate(R.layout.fragment_video_frame, container, false)
        initViews(view)
        refreshFrame()
        return view
    }

    fun registerHandler(handler: FrameHandler) {
        // Only valid after initMovie has created videoDrawable.
        videoDrawable.setListener(handler)
    }

    open fun seekToTime(time: Double) {
        if (!isSingleFrame) {
            videoThumbView!!.setCurrentTime(time)
            // Converts milliseconds to a frame index and clamps it to the last frame. For example,
            // with 40 ms frames, 250 ms gives index 6, which becomes 4 when there are only 5
            // frames.
            var index = (time / msPerFrame).toLong()
            if (index >= frameCount) {
                index = frameCount - 1.toLong()
            }
            // Skips redrawing when the scroll lands on the frame already shown.
            if (currentFrame != index) {
                currentFrame = index
                videoDrawable.setFrameRange(index.toInt(), index.toInt() + 1)
                updateFrameText()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches frameListener before destroying the view, so no further UI updates are posted
        // from draws.
        videoDrawable.setFrameProcessor(null)
        videoDrawable.destroy()
    }

    open fun refreshFrame() {
        videoDrawable.setFrameRange(currentFrame.toInt(), currentFrame.toInt() + 1)
    }

    fun showLoading(show: Boolean) {
        aviLoading.setVisibility(if (show) View.VISIBLE else View.INVISIBLE)
        if (show) {
            // Raises the spinner above its siblings so it is not hidden by views added later.
            aviLoading.bringToFront()
        }
    }

    open fun showPlayButton(): Boolean {
        return true
    }

    open fun initMenu() {
        initMenuItems(menuItems)
        menu_adapter = MenuBar(menu_container, context!!, getMenuSpan()).apply {
            setMenus(menuItems)
        }
    }

    open fun initThumbs(view: View) {
        if (isSingleFrame) {
            view.findViewById<FrameLayout>(R.id.move_frame_container)!!.visibility = View.INVISIBLE
        } else {
            view.findViewById<FrameLayout>(R.id.move_frame_container)!!.visibility = View.VISIBLE
            thumbViewContainer = view.findViewById<ObservableHorizontalScrollView>(R.id.frames)!!
            val innerContainer = view.findViewById<LinearLayout>(R.id.innercontainer)!!
            videoThumbView = VideoThumbView(context)
            innerContainer.addView(videoThumbView)
            videoThumbView!!.setShowPlayFlag(true)
            paddingView = View(context)
            innerContainer.addView(paddingView)
            // The thumb sizes depend on the measured scroll width, so they are set once on the
            // first layout pass and the listener then removes itself.
            view.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                    updateThumbLayout()
                }
            })

            thumbViewContainer.setOnScrollChangedListener(object : ObservableHorizontalScrollView.OnScrollChangedListener {
                override fun onScrollChanged(view: ObservableHorizontalScrollView, scrollX: Int, scrollY: Int) {
                    // Dragging or flinging the strip stops playback and seeks to the time under
                    // the scroll offset.
                    val time = videoThumbView!!.xToTime(scrollX)
                    hidePlayFlag()
                    seekToTime(time)
                }

                override fun onScrollStopped(scrollX: Int, scrollY: Int) {
                    val time = videoThumbView!!.xToTime(scrollX)
                    hidePlayFlag()
                    seekToTime(time)
                }
            })
        }
        timeinfo = view.findViewById<TextView>(R.id.timeinfo)!!
        playview = view.findViewById<ImageView>(R.id.imageView30)!!
        if (showPlayButton()) {
            playview.setOnClickListener {
                onPlayToggle()
            }
        } else {
            playview.visibility = View.INVISIBLE
        }
        view.findViewById<TextView>(R.id.preframe)!!.setOnClickListener {
            onPrevFrameClick()
        }
        view.findViewById<TextView>(R.id.nextframe)!!.setOnClickListener {
            onNextFrameClick()
        }
        curframe = view.findViewById<TextView>(R.id.curframe)!!
        if (videoThumbView != null) {
            // Only the multi-frame branch creates videoThumbView, so single-frame screens skip
            // this.
            videoThumbView!!.setDrawable(drawable)
        }
        updateFrameText()
    }

    open fun onReset() {}

    open fun initMovie() {
        imageView = SafeImageView(context)
        movieContainer.addView(imageView)
        // Usually returns early here because the container is not yet measured; the layout
        // listener below repeats the call once it has a size.
        updateMovieLayout()
        videoDrawable = FrameView(drawable)
        imageView.setImageDrawable(videoDrawable)
        videoDrawable.setFrameProcessor(frameListener)
        movieContainer.viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        movieContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        updateMovieLayout()
                        // An index in that range implies at least two frames, so the thumb strip
                        // exists. The one-second delay runs the scroll after the strip has laid
                        // out.
                        if (initFrameIdx > 0 && initFrameIdx < drawable.numberOfFrames) {
                            ThreadUtils.runOnUiThreadDelayed(Runnable {
                                val time = drawable.getFrameStartTime(initFrameIdx.toInt()).toDouble()
                                scrollThumbsTo(time)
                            }, 1000L)
                        }
                    }
                }
        )
    }

    fun isSingleFrameFlag(): Boolean {
        return isSingleFrame
    }

    fun hidePlayFlag() {
        if (playview.isSelected) {
            playview.isSelected = false
        }
    }

    open fun nextFrame() {
        // Steps stop at the last frame; prevFrame likewise stops at 0, so the counter never leaves
        // the valid range.
        if (currentFrame < drawable.numberOfFrames - 1) {
            currentFrame++
            videoDrawable.setFrameRange(currentFrame.toInt(), currentFrame.toInt() + 1)
            updateFrameText()
        }
    }

    open fun prevFrame() {
        if (currentFrame > 0) {
            currentFrame--
            videoDrawable.setFrameRange(currentFrame.toInt(), currentFrame.toInt() + 1)
            updateFrameText()
        }
    }

    open fun playAll() {
        // Widens the range to every frame, which frameListener then follows frame by frame while
        // drawing.
        videoDrawable.setFrameRange(0, drawable.numberOfFrames)
    }

    open fun pauseAndShowFrame() {
        hidePlayFlag()
        // Collapses the range back to the one frame in currentFrame, which frameListener last
        // updated during playback.
        videoDrawable.setFrameRange(currentFrame.toInt(), currentFrame.toInt() + 1)
        updateFrameText()
    }

    fun updateMovieLayout() {
        if (movieContainer.width == 0) {
            return
        }
        val width = drawable.getWidth()
        val height = drawable.getHeight()
        // Leaves a 10 dp margin on each side. For example, a 1080 px wide container at density 3
        // gives a 1020 px bound, which BitmapUtils.fitInside combines with the frame size to give
        // the image view's size.
        val maxWidth = movieContainer.width - 10 * 2 * DeviceUtils.getDensity()
        val maxHeight = movieContainer.height - 10 * 2 * DeviceUtils.getDensity()
        val fitSize = BitmapUtils.fitInside(MySize(width, height), maxWidth.toInt(), maxHeight.toInt())
        val rel = RelativeLayout.LayoutParams(fitSize.width, fitSize.height);
        // In RelativeLayout rules, -1 is the TRUE value, which turns on centering.
        rel.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imageView.setLayoutParams(rel)
    }

    fun updateThumbLayout() {
        val rect = Rect()
        thumbViewContainer.getDrawingRect(rect)
        var containerWidth = rect.width()
        // The thumb view is exactly one visible width wide. For example, a 1000 px strip gets a
        // 1000 px thumb view and a 1500 px padding view.
        val params = LinearLayout.LayoutParams(containerWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        videoThumbView!!.layoutParams = params
        // 最后一帧可以滑到最中间
        containerWidth = ((rect.width() * 1.5).toInt())
        val padParams = LinearLayout.LayoutParams(containerWidth, LinearLayout.LayoutParams.MATCH_PARENT)
        paddingView.layoutParams = padParams
    }

    fun scrollThumbsTo(time: Double) {
        val x = videoThumbView!!.timeToX(time)
        if (x != thumbViewContainer.getScrollX().toLong()) {
            // Turning off reportScrolls around this programmatic scroll keeps it from reaching the
            // listener in initThumbs, which would stop playback and seek again.
            thumbViewContainer.reportScrolls = false
            thumbViewContainer.scrollTo(x.toInt(), 0)
            thumbViewContainer.reportScrolls = true
        }
        videoThumbView!!.setCurrentTime(time)
    }

    // Keeps the current frame, thumb strip and labels in sync with the frame being drawn
    val frameListener = object : FrameView.FrameProcessor {
        // May be called outside the UI thread, so view and state updates are posted to it. The
        // bitmap is returned unchanged, so drawing is not altered.
        override fun process(frameIndex: Int, bitmap: Bitmap): Bitmap {
            ThreadUtils.runOnUiThread(Runnable {
                currentFrame = frameIndex.toLong()
                val time = (currentFrame * msPerFrame).toDouble()
                if (!isSingleFrame) {
                    scrollThumbsTo(time)
                }
                updateFrameText()
            })
            return bitmap
        }
    }

    open fun updateFrameText() {
        // Shows a one-based position, so currentFrame 0 of 10 reads "1 / 10". Time is index times
        // msPerFrame, so frame 4 at 40 ms reads as 160 ms.
        val text = (currentFrame + 1).toString() + " / " + frameCount
        curframe.setText(text)
        val currentTime = (currentFrame * msPerFrame)
        timeinfo.setText(TimeFormatUtils.formatDurationHms(currentTime) + " / " + timeTotal)
        videoThumbView?.setCurrentTime(currentTime.toDouble())
    }

    override fun test(): Boolean {
        // Same exit flow as the cancel button. It always returns true, whether or not the user
        // confirms and the back stack is popped.
        confirmExit(object : ResultCallback<Boolean> {
            override fun onResult(value: Boolean) {
                if (value) {
                    activity!!.getSupportFragmentManager().popBackStack()
                }
            }
        })
        return true
    }
}
