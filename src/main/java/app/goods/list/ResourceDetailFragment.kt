/*
 * Shows the detail page for one resource: its title, description, author avatar, like count and
 * banner ad, plus a media area chosen by resource type. Video resources get an ExoPlayer view with
 * resolution, ratio, size, duration and frame-rate details; other types get one detail image, a
 * horizontal list of preview images, or the preview image, in that order of preference. The
 * constructor stores the container id, the resource and an optional after-buy callback.
 * onCreateView inflates the binding and calls bindViews, which builds the player before
 * onViewCreated starts video playback. The player is released in onDestroyView, and the download
 * button rebinds itself whenever the resource's local state may have changed.
 */
package app.goods.list

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.caverock.androidsvg.SVGImageView
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.data.MyHttpReturnValue
import com.elrirel.utils.AppLog
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.ThreadUtils
import com.elrirel.utils.TimeFormatUtils
import app.userpage.UserProfileNavigator
import ui.holder.ItemViewHolder
import receive.VipRepository as UserDataLayer
import java.util.Locale
import layout.ae.goods.data.AECommonResource
import layout.common.recycleview.MyLoadItemList
import layout.common.views.MyImageView
import app.editor.ClipboardUtils
import app.editor.ToastUtils
import ui.binding.FragmentDetailBinding
import app.dialog.LoadingDialog
import lifecycle.BannerAdHelper
import app.login.ListPager
import app.goods.ui.GoodsCountFormatter
import restype.ResTypes
import manager.DebugLogger
import navigation.ActivityHelper
import callback.ActionCallback
import callback.ResultCallback

/**
 * Built only through the three-argument constructor, so the resource and callback are plain fields
 * rather than arguments in the fragment's Bundle.
 */
class ResourceDetailFragment : Fragment {

    /**
     * Assigned in onCreateView before bindViews runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var ff: FragmentDetailBinding
    private var player: SimpleExoPlayer? = null
    /**
     * Passed on unchanged to checkUserThenRun and UserProfileNavigator.open so that follow-up
     * screens go into the same container.
     */
    private val containerId: Int
    private val resource: AECommonResource
    /**
     * When non-null, the downloaded state reads "use", and a click navigates back and then runs
     * this callback; when null, the button only reads "downloaded".
     */
    private val afterBuyCallback: ActionCallback?

    constructor(
        fragmentContainerId: Int,
        item: AECommonResource,
        callAfterBuyOrToUse: ActionCallback?
    ) : super() {
        this.containerId = fragmentContainerId
        this.resource = item
        this.afterBuyCallback = callAfterBuyOrToUse
    }

    /**
     * A default effect, or any resource whose file checkFileExist finds for resId, takes the else
     * branch. Only a non-default resource with no file found offers the download action.
     */
    private fun bindDownloadButton() {
        if (!resource.isDefaultEffect() && !DebugLogger.getInstance().checkFileExist(resource.resId)) {
            // Not downloaded yet: the button buys or downloads it (as a row's buy does), then shows
            // it as downloaded.
            ff.downloadButton.setText(R.string.download)
            ff.downloadButton.setOnClickListener { v: View? ->
                checkUserThenRun(containerId, context!!, resource, activity!!.supportFragmentManager,
                    ResultCallback { ThreadUtils.runOnUiThread { bindDownloadButton() } })
            }
        } else {
            // The label depends only on whether a callback was supplied. It does not depend on how
            // the resource came to be available.
            if (afterBuyCallback == null) {
                ff.downloadButton.setText(R.string.downloaded)
            } else {
                ff.downloadButton.setText(R.string.use)
            }
            // The click rebinds first, so the label is current before goBack leaves the screen;
            // onAction runs last, after the back navigation has been requested.
            ff.downloadButton.setOnClickListener { v: View? ->
                bindDownloadButton()
                if (afterBuyCallback != null) {
                    ActivityHelper.goBack(activity)
                }
                if (afterBuyCallback != null) {
                    afterBuyCallback.onAction()
                }
            }
        }
    }

    fun getResource(): AECommonResource {
        return resource
    }

    /**
     * Falls back to dataUri when detailImage is null or empty. For example, detailImage "" and
     * dataUri "a.mp4" give "a.mp4". For videos, this value is what the player streams.
     */
    val imageUrl: String
        get() = if (!TextUtils.isEmpty(resource.detailImage)) {
            resource.detailImage
        } else resource.dataUri

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        val binding = FragmentDetailBinding.inflate(
            inflater,
            container, false
        )
        this.ff = binding
        bindViews()
        return ff.root
    }

    /**
     * Kept in a field after initBanner creates it, with the ad view attached into bannerContainer.
     */
    private var bannerAd: BannerAdHelper? = null
    private fun initBanner() {
        bannerAd = BannerAdHelper()
        val bannerFrameLayout = ff.bannerContainer
        bannerAd!!.attachAdView(activity, bannerFrameLayout)
    }

    /**
     * Created only when the resource has no detail image but has detailPreviews; stays null for
     * every other layout.
     */
    private var previewList: MyLoadItemList<String>? = null
    private fun showPreviewList() {
        ff.previewRecycler.setVisibility(View.VISIBLE)
        // Each preview cell is the dp_70 dimension wide, converted from pixels to an Int by
        // truncation.
        val itemWidth = context!!.resources
            .getDimension(R.dimen.dp_70).toInt()
        previewList = MyLoadItemList(
            context,
            ff.previewRecycler,
            R.layout.res_editor_common_imageitem,
            1,
            itemWidth,
            true,
            object : MyLoadItemList.ItemHandler<String?> {
                // Pages are cut locally from resource.detailPreviews rather than fetched, and
                // success is reported synchronously within the same call. With five previews, from
                // 0 and requestCount 3 would ask copyRange for the first three.
                override fun loadData(
                    forcerefresh: Boolean,
                    from: Int,
                    requestCount: Int,
                    onTaskListener: UserDataLayer.ResponseCallback<MyHttpReturnValue<List<String?>>>?
                ) {
                    val datas = ListPager.copyRange(
                        resource.detailPreviews,
                        from,
                        requestCount
                    )
                    val returnValue = MyHttpReturnValue<List<String?>>()
                    returnValue.value = datas
                    // With no listener, the slice is built and then dropped.
                    if (onTaskListener != null) {
                        onTaskListener.onSuccess(returnValue)
                    }
                }

                // The shared item layout holds an image, a text and an SVG view; only the plain
                // image is shown here, loaded from the preview URL.
                override fun bindItem(
                    holder: ItemViewHolder?,
                    accountRecord: String?,
                    position: Int
                ) {
                    // A null holder or null URL leaves the cell as it is rather than throwing.
                    if (holder == null || accountRecord == null) {
                        return
                    }
                    val imageView =
                        holder.findView<View>(R.id.imageView63) as ImageView
                    val text = holder.findView<View>(R.id.textView142) as TextView
                    val svgImageView =
                        holder.findView<View>(R.id.svgview) as SVGImageView
                    imageView.visibility = View.VISIBLE
                    text.visibility = View.GONE
                    svgImageView.visibility = View.GONE
                    MyImageView.loadUrl(imageView, accountRecord)
                }
            })
    }

    /**
     * The description is made INVISIBLE rather than GONE, so it still takes its place in the
     * layout while the info block is shown.
     */
    private fun bindMediaInfo() {
        ff.descriptionText.visibility = View.INVISIBLE
        ff.mediaInfoLayout.visibility = View.VISIBLE
        try {
            val width: Int
            val height: Int
            // Missing dimensions count as 0, so the resolution reads "0x0" instead of failing.
            width = resource.getWidth() ?: 0
            height = resource.getHeight() ?: 0
            ff.resolutionText.text = "${width}x${height}"
            val format = resource.getFormat()
            ff.formatText.text = format.uppercase(Locale.ROOT)
            // The ratio is reduced by this divisor. If it is 120 for 1920x1080, the ratio shows
            // 16:9.
            val divisor = DeviceUtils.gcd(width, height)
            // A zero divisor would make the integer division throw ArithmeticException, so the raw
            // "width:height" pair is shown instead.
            if (divisor != 0) {
                val xRatio = width / divisor
                val yRatio = height / divisor
                ff.ratioText.text = "$xRatio:$yRatio"
            } else {
                ff.ratioText.text = "$width:$height"
            }
            ff.fileSizeText.text = (
                    FileUtils.formatSize(resource.dataFileSize.toLong())
                    )
            // A missing duration is formatted as 0.
            ff.durationText.text = (
                    TimeFormatUtils.formatElapsed(resource.getDuration()?.toLong() ?: 0,
                        context!!
                    ))
            // Uses two decimals in the default locale: 29.97 stays "29.97", 30 becomes "30.00",
            // and a missing fps shows "0.00".
            ff.fpsText.text = String.format(
                "%.2f",
                resource.getFps() ?: 0f)
        } catch (e: Exception) {
            // Any exception stops the remaining fields from being filled in; those set before the
            // failure keep their text.
            AppLog.errorWithThrowable(
                app.goods.ui.LogTag.TAG, e
            )
        }
    }

    /**
     * Only builds and configures the player; nothing is loaded until startPlayback prepares a
     * media source.
     */
    private fun preparePlayer(uri: String?) {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        val loadControl = DefaultLoadControl()
        player = ExoPlayerFactory.newSimpleInstance(
            context!!,
            trackSelector,
            loadControl
        )
        // EXACT makes seeks land on the requested position rather than on a nearby sync frame.
        player!!.setSeekParameters(SeekParameters.EXACT)
        ff.playerView.player = player
        // Controls stay hidden until startPlayback turns them on, and are hidden again when
        // playback ends or stops.
        ff.playerView.useController = false
        ff.playerView.controllerAutoShow = true
        ff.playerView.controllerHideOnTouch = true
        ff.playerView.setShowBuffering(true)
        ff.playerView.isFocusable = false
        ff.playerView.isFocusableInTouchMode = false
        ff.playButton.setOnClickListener(View.OnClickListener { view: View? -> startPlayback(uri) })
        // Of all the player events, only the change to STATE_ENDED is acted on.
        player!!.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPositionDiscontinuity(reason: Int) {}
            override fun onRepeatModeChanged(repeatMode: Int) {}
            override fun onSeekProcessed() {}
            override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {}
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                when (playbackState) {
                    Player.STATE_ENDED -> onPlaybackEnded()
                }
            }
        })
    }

    /**
     * Auto-plays videos once the view exists. This relies on bindViews, run from onCreateView,
     * having already created the player.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (resource.resType == ResTypes.getVideoType()) {
            (startPlayback(imageUrl))
        }
    }

    /**
     * The three layout helpers each set visibility on the same six views. Whichever runs last
     * decides what is on screen.
     */
    private fun showImageLayout() {
        ff.playerView.visibility = View.GONE
        ff.playButton.visibility = View.GONE
        ff.mediaInfoLayout.visibility = View.GONE
        ff.previewRecycler.setVisibility(View.GONE)
        ff.descriptionText.visibility = View.VISIBLE
        ff.previewImage.visibility = View.VISIBLE
    }

    private fun showPreviewLayout() {
        ff.playerView.visibility = View.GONE
        ff.playButton.visibility = View.GONE
        ff.mediaInfoLayout.visibility = View.GONE
        ff.previewRecycler.setVisibility(View.VISIBLE)
        ff.descriptionText.visibility = View.VISIBLE
        ff.previewImage.visibility = View.GONE
    }

    private fun showVideoLayout() {
        ff.playerView.visibility = View.VISIBLE
        ff.playButton.visibility = View.VISIBLE
        ff.mediaInfoLayout.visibility = View.VISIBLE
        ff.descriptionText.visibility = View.GONE
        ff.previewImage.visibility = View.GONE
        ff.previewRecycler.setVisibility(View.GONE)
    }

    // Shows the play button again once the video has finished
    private fun onPlaybackEnded() {
        ff.playerView.useController = false
        ff.playerView.visibility = View.INVISIBLE
        ff.playButton.visibility = View.VISIBLE
    }

    /**
     * Non-video resources have no player, so nothing changes for them. The player is stopped but
     * kept, so the play button can prepare it again.
     */
    private fun stopPlayback() {
        if (resource.resType == ResTypes.getVideoType()) {
            ff.playButton.visibility = View.VISIBLE
            ff.playerView.useController = false
            ff.playerView.visibility = View.INVISIBLE
            if (player != null) {
                player!!.stop()
            }
        }
    }

    /**
     * Each call prepares a fresh media source, so the play button after STATE_ENDED restarts from
     * the beginning.
     */
    private fun startPlayback(uri: String?) {
        // Play through the local caching proxy
        val playUri = AppBootstrap.getImageCache().getProxyUrl(uri)
        ff.playButton.visibility = View.INVISIBLE
        ff.playerView.visibility = View.VISIBLE
        ff.playerView.useController = true
        val videoSource = createMediaSource(playUri)
        if (player != null) {
            player!!.prepare(videoSource)
        }
        // playWhenReady is set after prepare, so playback begins as soon as enough data has been
        // buffered.
        if (player != null) {
            player!!.playWhenReady = true
        }
    }

    /**
     * Needs an attached activity, because the data source factory and user agent are built from
     * it. A detached fragment throws on the !! calls.
     */
    private fun createMediaSource(
        uri: String,
    ): MediaSource {
        val bandwidthMeter = DefaultBandwidthMeter()
        // The user agent is derived by Util.getUserAgent from the "VideoAE" name and the app's
        // package information.
        val dataSourceFactory = DefaultDataSourceFactory(
            activity!!, Util.getUserAgent(
                activity!!, "VideoAE"
            ), bandwidthMeter
        )
        val extractorsFactory = DefaultExtractorsFactory()
        return ExtractorMediaSource(
            Uri.parse(uri),
            dataSourceFactory, extractorsFactory, null, null
        )
    }

    /**
     * Runs once per view creation and wires up everything except autoplay, which waits for
     * onViewCreated.
     */
    private fun bindViews() {
        initBanner()
        ff.reportButton.setOnClickListener { view: View? -> reportInfringement() }
        ff.titleText.text = (resource.title)
        ff.descriptionText.text = (resource.resDescription)
        // Non-video resources use the first one available of detailImage, detailPreviews and
        // previewUri. If none is present, no layout helper runs and the views keep their XML
        // visibility.
        if (resource.resType != ResTypes.getVideoType()) {
            if (!TextUtils.isEmpty(resource.detailImage)) {
                (showImageLayout())
                ff.previewImage.setImageUrl(
                    resource.detailImage, null, false, resource.detailFileSize
                )
            } else if (resource.detailPreviews.size > 0) {
                // showPreviewLayout then sets the preview image to GONE, so this INVISIBLE state
                // does not last.
                ff.previewImage.visibility = View.INVISIBLE
                showPreviewList()
                (showPreviewLayout())
            } else if (!TextUtils.isEmpty(resource.previewUri)) {
                (showImageLayout())
                ff.previewImage.setImageUrl(
                    resource.previewUri, null, false, resource.previewFileSize
                )
            }
        } else {
            // showVideoLayout then sets the preview image to GONE. The player gets imageUrl, which
            // is detailImage or else dataUri.
            ff.previewImage.visibility = View.INVISIBLE
            (showVideoLayout())
            preparePlayer(imageUrl)
            bindMediaInfo()
        }
        // Bound after the media area, so the label reflects the resource's current download state
        // when the view opens.
        bindDownloadButton()
        ThreadUtils.runInBackground { prepareResourceInBackground() }
        // Playback is stopped before opening the author's profile. A resource without userInfo
        // still stops playback but opens nothing.
        ff.userAvatar.setOnClickListener { view: View? ->
            stopPlayback()
            val userInfo = resource.userInfo
            if (userInfo != null) {
                (UserProfileNavigator.open(
                    containerId, activity!!, userInfo
                ))
            }
        }
        // A null userInfo or an empty image URL leaves the avatar at its layout default.
        val headUrl = resource.userInfo?.userImageUrl
        if (!TextUtils.isEmpty(headUrl)) {
            MyImageView.loadUrl(
                ff.userAvatar, headUrl
            )
        }
        ff.likeCountText.text = GoodsCountFormatter.formatCount(
            context!!,
            resource.likeCount
        )
        ff.likeButton.setOnClickListener { view: View? -> unsupport() }
        ff.backButton.setOnClickListener { view: View? -> ActivityHelper.goBack(activity) }
        ff.moreButton.visibility = View.VISIBLE
        ff.moreButton.setOnClickListener { view: View? -> noop() }
    }

    private fun unsupport() {
        DebugLogger.getInstance()
        throw NullPointerException()
    }

    private fun noop() {}
    private fun prepareResourceInBackground() {
        DebugLogger.getInstance()
        throw NullPointerException()
    }

    /**
     * The dialog is shown on the calling (UI) thread, and serialization moves off it.
     */
    private fun reportInfringement() {
        val dialog = LoadingDialog(this.context)
        dialog.setStyle(LoadingDialog.STYLE_LOADING)
        dialog.show()
        ThreadUtils.runInBackground { reportInBackground(dialog) }
    }

    // Copies the serialized resource to the clipboard and opens a report with it
    private fun reportInBackground(dialog: LoadingDialog) {
        // When serialization throws, the dialog is only dismissed; no clipboard copy or feedback
        // follows.
        val str: String?
        try {
            str = SerializationUtils.serialize(resource)
        } catch (e: Exception) {
            ThreadUtils.runOnUiThread { dialog.dismiss() }
            return
        }
        // Every view and clipboard call goes back to the UI thread. The serialized text is copied
        // before the feedback screen opens, so it can also be pasted by hand.
        ThreadUtils.runOnUiThread {
            dialog.dismiss()
            ClipboardUtils.copy(context!!, str!!)
            ToastUtils.showShortRes(context, R.string.copytoclipboard)
            DeviceUtils.sendFeedback(
                "Report infringement", str, context, null
            )
        }
    }

    /**
     * The player is released together with the view and the field is cleared, so later
     * startPlayback or stopPlayback calls skip the player entirely.
     */
    override fun onDestroyView() {
        player?.release()
        player = null
        super.onDestroyView()
    }

    /**
     * stopPlayback runs after super.onDestroy, when player has already been cleared by
     * onDestroyView; only the button and player-view visibility are changed.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPlayback()
    }
}
