/*
 * Shows a picker screen where the user browses phone albums in tabs, opens one album into a grid,
 * and collects picked media in a selected strip before handing them to config.finishSelection.
 * There are three tabs (all, pictures, videos), or one tab when only one media type is allowed. An
 * album loader streams media into onPhotosAdded, which files each item into a fixed image or video
 * album and into named albums. Those albums are held in albumsByName and albumList under nested
 * locks, and the tab fragments read albumList. resumeCount works as a generation number: on
 * Android 14 and later each resume rebuilds the albums and reloads, and only the newest load is
 * applied. Picks pass through resolvePath, which may first copy the media to a file, and videos
 * may be trimmed before they are added.
 */
package app.album

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cropper.CropFragment
import com.google.android.material.tabs.TabLayout
import com.elrirel.ActivityResultListener
import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.data.album.IAlbumMedia
import com.elrirel.data.album.PhoneAlbum
import com.elrirel.data.album.PhonePhoto
import com.elrirel.data.maker_entity.ItemIsStringOrVideo
import com.elrirel.data.maker_entity.VideoToGifItem
import com.elrirel.utils.AppLog
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import com.elrirel.utils.ThreadUtils
import app.collage.AlbumMediaListener
import gallery.adapter.MediaGridAdapter
import gallery.adapter.SelectMediaAdapter
import app.editor.BackHandler
import app.editor.MediaClickListener
import app.editor.ItemSelectListener
import app.editor.SafeClickListener
import app.editor.ToastUtils
import analytics.GifToolAnalytics
import analytics.OperationTracker
import base.FragmentCallback
import callback.ResultCallback
import ui.binding.PickerBinding
import util.ActivityHelper
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Locale
import java.util.Vector
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Takes the picker settings and the id of the container the trim screen is placed in. Between
 * onCreateView and onDestroy it is registered with the top activity for activity results and back
 * presses.
 */
class MediaPickerFragment(
    val config: ImagePickerParams,
    private val containerId: Int
) : Fragment(), FragmentCallback, ActivityResultListener, BackHandler {
    val imageAlbumTitle: String
        get() = getString(R.string.imagealbum)
    val videoAlbumTitle: String
        get() = getString(R.string.videoalbum)
    lateinit var binding: PickerBinding
    /**
     * Holds what addOnActiveResultListener returned, so onDestroy can pass it back for removal.
     */
    private var activeResultListener: ActivityResultListener? = null
    /**
     * Holds the value returned when this fragment was installed as back handler; onDestroy
     * installs it again.
     */
    private var backHandler: BackHandler? = null
    private var resultCallback: OperationTracker? = null
    private var selectAll = false
    /**
     * Generation counter, bumped on every pause and every resume. A load records it at start and
     * compares it later, so results from a load begun before a pause/resume cycle can be told
     * apart, e.g. load starts at 4, the user leaves and returns, the count is now 6 and the old
     * results are dropped.
     */
    private var resumeCount = 0
    private val spanCount = 4
    private var gridLayoutManager: GridLayoutManager? = null
    private val spanCountVideo = 4
    private val mediaList = ArrayList<IAlbumMedia>()
    private val requestCode = 13323
    var atRoot = true
    /**
     * One slot per tab position, matching the largest count the tab adapter reports. Weak
     * references leave the pager free to discard its fragments; a cleared slot reads as null in
     * getFragmentAt.
     */
    val fragmentRefs = arrayOfNulls<WeakReference<AlbumFragment>?>(3)
    /**
     * Atomic because loader callbacks and worker tasks check it off the main thread.
     */
    val destroyed = AtomicBoolean(false)
    /**
     * Name-to-album index used for lookups; albumList holds the same albums in display order.
     * Wherever both locks are taken, albumsByName is locked first and albumList inside it.
     */
    private val albumsByName = LinkedHashMap<String, PhoneAlbum>()
    val albumList = ArrayList<PhoneAlbum>()
    var mediaType: String = ""
    lateinit var allPicAdapter: MediaGridAdapter
    private var selectedAdapter: SelectMediaAdapter? = null
    /**
     * True while the selected strip shows the tall grid layout instead of the single horizontal
     * row.
     */
    private var expanded = false
    /**
     * Swaps the selected strip between a one-row horizontal list and a four-column grid, animating
     * its height over 500 ms. From a height of 100 px, expanding animates 100 to 400, and
     * collapsing from 400 animates back to 100. The layout manager is switched before the
     * animation runs.
     */
    private fun toggleExpanded(imgExpand: ImageView, layManagerSmall: LinearLayoutManager, layManagerExpand: GridLayoutManager, view: View) {
        val height = binding.selectedRecycler.height // 当前高度

        val animator = if (expanded) {
            val smallHeight = height / 4  // 缩小为当前高度的四分之一
            val newHeight = height
            ValueAnimator.ofInt(newHeight, smallHeight).apply {
                imgExpand.setImageResource(R.drawable.showmore_bt_big)
                binding.selectedRecycler.layoutManager = layManagerSmall
            }
        } else {
            val largeHeight = height * 4  // 放大为当前高度的 4 倍
            val newHeight = largeHeight
            imgExpand.setImageResource(R.drawable.hide_bt_big)
            ValueAnimator.ofInt(height, newHeight).apply {
                binding.selectedRecycler.layoutManager = layManagerExpand
            }
        }
        // The flag is flipped before the animation starts, so a second tap during the animation
        // measures from the partly animated height.
        expanded = !expanded

        animator.addUpdateListener { animation ->
            applyAnimatedHeight(animation)
        }
        animator.duration = 500
        animator.start()
    }
    /**
     * Writes each animated value into the layout params; requestLayout is needed for the new
     * height to be measured.
     */
    private fun applyAnimatedHeight(animation: ValueAnimator) {
        val animatedValue = animation.getAnimatedValue() as Int
        binding.selectedRecycler.layoutParams.height = animatedValue
        binding.selectedRecycler.requestLayout()
    }

    private var pagerAdapter: MediaPickerTabAdapter? = null
    private var imageAlbum: PhoneAlbum? = null
    private var videoAlbum: PhoneAlbum? = null
    private val selectedItems = ArrayList<ItemIsStringOrVideo>()
    /**
     * Picks the loader implementation each time it is read, based on whether the device uses the
     * newer media API.
     */
    val albumLoader: AlbumLoader
        get() = if (DeviceUtils.useNewMediaApi()) {
            ModernAlbumLoader
        } else {
            MediaInitializer
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // init needs the binding, so it is inflated first.
        binding = PickerBinding.inflate(inflater, container, false)
        init()

        activeResultListener = AppBootstrap.getTopActivity().addOnActiveResultListener(this)
        backHandler = AppBootstrap.getTopActivity().setOnFragmentBackHandler(this)
        return binding.root
    }

    private fun init() {
        // The back button leaves an open album, or closes the picker with a cancel when the album
        // list is already showing.
        binding.backButton.setOnClickListener { view -> returnToAlbums() }
        binding.titleText.text = config.title
        hideEmptyHint()
        // The fixed albums must exist before setupTabs, because the tab fragments copy albumList
        // when they are created.
        createAlbums()
        // When no room is left above the minimum, each pick ends the selection at once, so the
        // selected strip is not shown and selectedAdapter stays null.
        if (isMaxReached()) {
            binding.selectedPanel.visibility = View.GONE
        } else {
            binding.selectedPanel.visibility = View.VISIBLE
            setupSelectedRecycler()
        }
        setupTabs()
        binding.nextButton.text = config.nextText
        // setupGrid must run before setupListeners, since allPicAdapter is lateinit and
        // setupListeners sets its click listener.
        setupGrid()
        setupListeners()
        binding.selectAllButton.setOnClickListener(SafeClickListener { view -> setSelectAll(!selectAll)
            binding.selectAllIcon.isSelected = selectAll
        })
    }
    fun isPictureOnly(): Boolean {
        return !config.selectVideo && config.selectPicture
    }

    fun isVideoOnly(): Boolean {
        return config.selectVideo && !config.selectPicture
    }
    /**
     * True when a maximum is set and it leaves no room above the minimum. For example, max 1 and
     * min 1 give 0 < 1, which makes this a single-pick picker.
     */
    fun isMaxReached(): Boolean {
        return config.hasMaxLimit() && config.maxSelectCount - config.minSelectCount < 1
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyed.set(true)
        AppBootstrap.getTopActivity().removeOnActiveResultListener(activeResultListener)
        // Puts back the back handler that was in place before this fragment installed itself.
        AppBootstrap.getTopActivity().setOnFragmentBackHandler(backHandler);

    }

    override fun onPause() {
        // Counting pauses as well as resumes means any pause/resume cycle changes the generation,
        // even if a load finishes in between.
        ++resumeCount
        super.onPause()
      }

    override fun onResume() {
        super.onResume()
        ++resumeCount
        // On Android 14 and later the albums are cleared and rebuilt on every resume, before a new
        // load is started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            resetState()
        }
        registerLoader()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {

        return false
    }

    /**
     * True unless both pictures and videos are allowed; this decides between one tab and three.
     */
    fun isSingleMediaType(): Boolean {
        return !config.selectPicture || !config.selectVideo
    }
    fun setupTabs() {
        pagerAdapter = MediaPickerTabAdapter(childFragmentManager)
        val v  = binding.viewpager
        v.adapter = pagerAdapter
        val tabs = binding.tablayout
        tabs.setTabMode(TabLayout.MODE_FIXED)
        tabs.setupWithViewPager(v)

        // With both types allowed, the tab positions are 0 all, 1 pictures, 2 videos, and
        // mediaType takes the title of the tab chosen to open first.
        if (!isSingleMediaType()) {
            binding.tablayout.visibility = View.VISIBLE
            mediaType = if (config.showPictureFirst) {
                v.currentItem = 1
                resources.getString(R.string.picture)
            } else {
                if (config.showVideoFirst){
                    v.currentItem = 2
                    getString(R.string.video)
                } else {
                    resources.getString(R.string.allfiles)
                }

            }
        } else {
            if (config.selectPicture) {
                mediaType = resources.getString(R.string.picture)
                binding.tablayout.visibility = View.GONE
            } else if (config.selectVideo) {
                mediaType = getString(R.string.video)
                binding.tablayout.visibility = View.GONE
            }
        }

        binding.viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // do nothing
            }
            override fun onPageSelected(position: Int) {
                // mediaType is compared with the picture and video strings in loadAlbumMedia, so
                // it must keep the exact tab title text.
                mediaType = pagerAdapter!!.getPageTitle(position).toString()
                refreshAlbum(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
                // do nothing
            }
        })

        // refreshAlbum ignores any position other than the current one, so this only refreshes
        // when the pager is still on page 0.
        refreshAlbum(0)
    }

    fun setupGrid() {
        gridLayoutManager = GridLayoutManager(context, spanCount)
        binding.mediaGrid.layoutManager = gridLayoutManager
        allPicAdapter = MediaGridAdapter(context, binding.mediaGrid,true)
        binding.mediaGrid.adapter = allPicAdapter
    }

    /**
     * Adds the fixed type albums at the head of albumList. When both types are allowed, the image
     * album is inserted first and the video album after it at index 0, giving the order video,
     * image.
     */
    fun createAlbums() {
        val videoTitle = videoAlbumTitle
        val imageTitle = imageAlbumTitle
        when {
            isVideoOnly() -> synchronized(albumsByName) {
                val album = PhoneAlbum()
                album.setName(videoTitle, true)
                albumsByName[videoTitle] = album
                synchronized(albumList) {
                    albumList.add(0, album)
                }
                videoAlbum = album
            }

            isPictureOnly() -> synchronized(albumsByName) {
                val album = PhoneAlbum()
                album.setName(imageTitle, true)
                albumsByName[imageTitle] = album
                imageAlbum = album
                synchronized(albumList) {
                    albumList.add(0, album)
                }

            }

            else -> synchronized(albumsByName) {
                val imgAlbum = PhoneAlbum()
                imgAlbum.setName(imageTitle, true)
                albumsByName[imageTitle] = imgAlbum
                synchronized(albumList) {
                    albumList.add(0, imgAlbum)
                }
                imageAlbum = imgAlbum
                val videoAlbumItem = PhoneAlbum()
                videoAlbumItem.setName(videoTitle, true)
                albumsByName[videoTitle] = videoAlbumItem
                videoAlbum = videoAlbumItem
                synchronized(albumList) {
                    albumList.add(0, videoAlbumItem)
                }

            }
        }
    }

    fun setupListeners() {
        binding.nextButton.setOnClickListener { view -> confirmSelection() }
        allPicAdapter.setClickListener(object : MediaClickListener<IAlbumMedia> {
            override fun accept(mediaItem: IAlbumMedia) {
                pickMedia(mediaItem)
            }
        })
        selectedAdapter?.setPositionListener(object : ItemSelectListener {
            override fun accept(position: Int) {
                removeSelectedAt(position)
            }
        })
    }

    /**
     * Starts a load through albumLoader and wires its callbacks to onPhotosAdded. Before Android
     * 14 each batch is handled at once on a worker thread. On 14 and later, batches are gathered
     * in a map keyed by uniqueStr and applied once at the end, tagged with the generation captured
     * here.
     */
    fun registerLoader() {
        val b = resumeCount
        val c = LinkedHashMap<String, IAlbumMedia>()
        val e1 = object : AlbumMediaListener {
            override fun onLoadStart() {
            }

            override fun onMediaReady(onAddedPhotos: Vector<IAlbumMedia>) {
                if(destroyed.get()){
                    AppLog.debug(pickerTag,"destroyed")
                    return
                }
                // Keying by uniqueStr means an item delivered twice is only kept once.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE){
                    // 先缓存，加载完成后统一处理
                    synchronized(c) {
                        onAddedPhotos.forEach {
                            c.put(it.uniqueStr,it)
                        }
                    }
                }else{
                    // The destroyed flag is checked again on the worker, since the fragment may be
                    // destroyed after the task is queued.
                    ThreadUtils.runOnWorker{
                        if (!destroyed.get()) {
                            this@MediaPickerFragment.onPhotosAdded(onAddedPhotos);
                        }
                    }

                }

            }

            override fun onLoadEnd() {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if(destroyed.get()){
                        return
                    }
                    // A pause or resume since this load began means resetState has already started
                    // a newer load, so these results are dropped.
                    if(b!=resumeCount){
                        return
                    }
                    var onAddedPhotos:Vector<IAlbumMedia> ;
                    synchronized(c) {
                        onAddedPhotos = Vector(c.values)
                    }
                    // The gathered batch is applied on the callback's thread, tagged with the
                    // captured generation for the refreshes it posts.
                    this@MediaPickerFragment.onPhotosAdded(onAddedPhotos,b);

                }
            }
        }
        val loader=albumLoader
        loader.load(context!!, e1)
    }

    fun setupSelectedRecycler() {
        selectedAdapter = SelectMediaAdapter(context,mediaList)
        binding.selectedRecycler.adapter = selectedAdapter
        val layoutManager = GridLayoutManager(context, 4)
        val smallLinearLayoutManager  = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        // Starts collapsed as a single horizontal row; toggleExpanded swaps in the four-column
        // grid.
        binding.selectedRecycler.layoutManager = smallLinearLayoutManager
        binding.changeHeight.setOnClickListener { v -> toggleExpanded(binding.changeHeightImage,smallLinearLayoutManager,layoutManager,v) }
    }

    /**
     * Builds one AlbumFragment per tab and records each in fragmentRefs, so refreshAlbum can push
     * the current albumList into it.
     */
    inner class MediaPickerTabAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!) {

        override fun getItem(position: Int): Fragment {
            val title = getPageTitle(position).toString()
            // Maps the tab title to the key AlbumFragment.newInstance takes, for example the
            // picture title gives "Pic".
            val typeKey = when (title) {
                getString(R.string.picture) -> "Pic"
                getString(R.string.video) -> "Video"
                else -> "All"
            }
            var fragment: AlbumFragment?
            synchronized(albumList) {
                fragment = AlbumFragment.newInstance(typeKey)
                fragment!!.updateAlbums(albumList)
                // albumList stays locked while the fragment copies it, so a loader thread cannot
                // add an album part way through.
                fragmentRefs[position] = WeakReference(fragment!!)

                fragment!!.setOnAlbumClickListener { album -> showAlbumResult(album) }
            }

            return fragment!!
        }

        /**
         * Opens a tapped album: the grid replaces the album panel and atRoot is cleared. The album
         * is loaded by name on a later main-thread turn.
         */
        private fun showAlbumResult(album: PhoneAlbum?) {
            binding.mediaGrid.visibility = View.VISIBLE
            binding.albumPanel.visibility = View.GONE
            atRoot = false
            updateTitle(album!!)
            showAlbumNamed(album.name)
        }

        /**
         * Returning null keeps the pager from saving any fragment state.
         */
        override fun saveState(): Parcelable? {
            return null
        }

        override fun getCount(): Int {
            return if (isSingleMediaType()) 1 else 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (isSingleMediaType()) {
                if (config.selectPicture) {
                    resources.getString(R.string.picture)
                } else {
                    resources.getString(R.string.video)
                }
            } else {
                when (position) {
                    0 -> resources.getString(R.string.allfiles)
                    1 -> resources.getString(R.string.picture)
                    2 -> resources.getString(R.string.video)
                    else -> null
                }
            }
        }

        override fun getItemPosition(`object`: Any): Int {
            return super.getItemPosition(`object`)
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            super.setPrimaryItem(container, position, `object`)
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            super.destroyItem(container, position, `object`)
        }
    }

    /**
     * Only acts on a real change, so the adapter is not told twice about the same state.
     */
    fun setSelectAll(value: Boolean) {
        if (selectAll != value) {
            selectAll = value
            allPicAdapter.setSelectable(value)
        }
    }

    /**
     * Shared back path: at the album list the picker closes with a cancel, otherwise it returns
     * from the grid to the album list and restores the title.
     */
    private fun returnToAlbums() {
        if (atRoot) {
            finishWithCancel()
            return
        }
        atRoot = true
        binding.albumPanel.visibility = View.VISIBLE
        binding.mediaGrid.visibility = View.GONE
        binding.titleText.text = config.title
    }

    fun updateSelectedCount(count: Int) {
        val selectedText = resources.getString(R.string.selected)
        val maxText = resources.getString(R.string.atmost)

        // Builds "selected:count" with the localized word, plus ",atmost:max" when a limit is set,
        // e.g. 2 chosen of at most 9 gives "<selected>:2,<atmost>:9". Locale.ENGLISH keeps the
        // digits Western.
        val formattedText = if (config.hasMaxLimit()) {
            String.format(
                Locale.ENGLISH,
                "$selectedText:%d,$maxText:%d",
                count,
                config.maxSelectCount
            )
        } else {
            String.format(Locale.ENGLISH, "$selectedText:%d", count)
        }

        binding.selectedCountText.text = formattedText
        binding.selectedCountText.visibility = View.VISIBLE
        binding.selectTip.visibility = View.GONE
    }

    private fun hideEmptyHint() {
        binding.emptyHint.visibility = View.GONE
    }

    /**
     * Runs on the main thread, through showAlbumNamed. A name that is not in the index is ignored.
     */
    private fun showAlbumNamedNow(name: String) {
        synchronized(albumsByName) {
            val albumItem = albumsByName[name]
            if (albumItem != null) {
                loadAlbumMedia(albumItem)
            }
        }
    }

    /**
     * Used in single-pick mode: the item is recorded and the selection is handed over right away.
     */
    private fun addSelectedAndFinish(imageBean: IAlbumMedia, path: String) {
        val bean = ItemIsStringOrVideo(path, imageBean.isVideo)
        mediaList.add(imageBean)
        selectedItems.add(bean)
        confirmAtLeastOne()
    }

    /**
     * mediaList feeds the selected strip and selectedItems feeds the final result; both lists are
     * appended together so indices stay paired for removeSelectedAt.
     */
    private fun addSelectedAndRefresh(imageBean: IAlbumMedia, path: String) {
        val bean = ItemIsStringOrVideo(path, imageBean.isVideo)
        mediaList.add(imageBean)
        selectedItems.add(bean)
        refreshSelection()
    }

    /**
     * Opens the clip screen in containerId for a resolved video path. The trimmed items it returns
     * come back through addVideoItems.
     */
    private fun trimVideoFile(path: String?) {

        if (TextUtils.isEmpty(path)) {
            AppLog.debug(pickerTag, "url is null for trim")
            return
        }

        showClipFragment(
            activity!!,
            containerId,
            path!!
        ) { list -> addVideoItems(list) }
    }

    /**
     * Runs on a background thread; the copy completes and the stream is closed before the callback
     * is posted to the main thread with the new path.
     */
    private fun moveFileTo(path: String, imageBean: IAlbumMedia, callback: ResultCallback<String>) {
        FileOutputStream(path).use { output ->
            imageBean.copyToDst(output)
        }
        ThreadUtils.runOnMain {
            notifyCopied(callback, path)
        }
    }

    private fun notifyCopied(callback: ResultCallback<String>, path: String) {
        callback.onResult(path)
    }

    /**
     * Before Android 14 the reload always runs. On 14 and later it only runs when the batch
     * belongs to the current generation.
     */
    private fun refreshAlbumIfActive(generation: Int, item: PhoneAlbum) {
        if (destroyed.get()) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || generation == resumeCount) {
            loadAlbumMedia(item)
        }
    }

    /**
     * Same generation rule as refreshAlbumIfActive, applied to the tab currently showing.
     */
    private fun refreshCurrentTab(generation: Int) {
        if (destroyed.get()) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || generation == resumeCount) {
            refreshAlbum(binding.viewpager.currentItem)
        }
    }

    /**
     * Back-press hook. It returns true whenever an activity is present, so this fragment consumes
     * the press. Inside an album with no CropFragment on the stack it goes back to the album list;
     * otherwise returnToAlbums decides between leaving the album and closing the picker.
     */
    override fun test(): Boolean{
    if(activity==null){
        return false
    }
    val shouldHandle = !atRoot &&
            activity?.supportFragmentManager?.fragments?.any { it is CropFragment } != true

    return if (shouldHandle) {
        atRoot = true
        binding.albumPanel.visibility = View.VISIBLE
        binding.mediaGrid.visibility = View.GONE
        binding.titleText.text = config.title
        true
    } else {
        returnToAlbums()
        true
    }

}
    /**
     * Next-button path. It refuses with a toast when fewer than minSelectCount items are chosen,
     * e.g. min 2 with 1 chosen shows the "at least 2" message and stays open.
     */
    fun confirmWithMinimum() {
        if (selectedItems.size < config.minSelectCount) {
            val message = "${getString(R.string.atleast)} ${config.minSelectCount} ${getString(R.string.selected)}"
            ToastUtils.showShortText(context, message)
            return
        }
        // The tracker records success before the selection is handed over. finishWithCancel then
        // also calls finishOnce with cancel, which by its name has no effect after the first call.
        // The picker's pop is queued before the selection is handed over: a screen that the finish
        // action adds at once (the maker) would otherwise be the one popped.
        resultCallback?.finishOnce("success")
        finishWithCancel()
        config.finishSelection(ArrayList(selectedItems))
    }

    /**
     * Adds trimmed clips to the selection. It stops at the maximum with a toast and skips null
     * entries and entries with an empty path. Each clip becomes a PhonePhoto carrying its start
     * frame, paired with an ItemIsStringOrVideo wrapping the clip.
     */
    fun addVideoItems(list: List<VideoToGifItem?>?) {
        if(list==null){
            AppLog.debug(pickerTag,  "list is null")
            return
        }
        for (item in list) {
            // The limit is checked before each item, so a list of 3 with 1 slot left adds one item
            // and then shows the toast.
            if (config.hasMaxLimit() && mediaList.size >= config.maxSelectCount) {
                showMaxReachedToast()
                break
            }
            if (item == null) continue
            val uriStr = item.getmVideoPath()
            if (TextUtils.isEmpty(uriStr)) {
                AppLog.debug(pickerTag, "uri is null for onActivityResult")
                continue
            }
            val bean = PhonePhoto()
            bean.setPhotoUri(uriStr,true)
            bean.videoStartFrame=item.beginTime

            val phonePhoto = ItemIsStringOrVideo(uriStr, item)

            mediaList.add(bean)
            selectedItems.add(phonePhoto)

        }
        refreshSelection()
        // In single-pick mode the first added clip ends the selection immediately.
        if (isMaxReached() && selectedItems.size > 0) {
            confirmAtLeastOne()
        }
    }
    /**
     * Hands over the selection when at least one item exists. Unlike confirmWithMinimum, it does
     * not pop the picker.
     */
    fun confirmAtLeastOne() {
        if (selectedItems.size < 1) {
            val message =
                "${getString(R.string.atleast)} 1 ${getString(R.string.selected)}"
            ToastUtils.showShortText(context, message)
            return
        }
        resultCallback?.finishOnce("success")
        ActivityHelper.hideSoftInput(activity)
        config.finishSelection(ArrayList(selectedItems))
    }

    fun confirmSelection() {
        confirmWithMinimum()
    }

    /**
     * Pushes albumList into the fragment at pos, but only when pos is the page on screen and its
     * fragment is still alive.
     */
    fun refreshAlbum(pos: Int) {
        if (binding.viewpager.currentItem != pos) {
            AppLog.debug(pickerTag, "curitem:%d, pos:%d", binding.viewpager.currentItem, pos)
            return
        }
        val item = getFragmentAt(pos)
        if (item == null) {
            AppLog.debug(pickerTag, "frag is null for $pos on refreshalbum")
            return
        }
        synchronized(albumList) {
            item.updateAlbums(albumList)
        }
    }

    /**
     * Fills the grid from one album, filtered by the current tab. Nothing happens after destroy or
     * while the album list is showing.
     */
    fun loadAlbumMedia(albumItem: PhoneAlbum) {
        if (destroyed.get() || atRoot) {
            return
        }
        if (albumItem.name == videoAlbumTitle) {
            gridLayoutManager!!.setSpanCount(spanCountVideo)
        } else {
            gridLayoutManager!!.setSpanCount(spanCount)
        }

        val photos = albumItem.albumPhotos
        // Picture tab keeps non-video items, video tab keeps videos, and any other tab shows the
        // album as is.
        if (mediaType == resources.getString(R.string.picture)) {
            allPicAdapter.applyFilter(albumItem.name, true, false)
            val pics: ArrayList<IAlbumMedia> = ArrayList()
            for (i in photos) {
                if (i.isVideo) {
                } else {
                    pics.add(i)
                }
            }
            allPicAdapter.setItems(pics)
            updateTitle(albumItem)
        } else if (mediaType == resources.getString(R.string.video)) {
            allPicAdapter.applyFilter(albumItem.name, false, true)
            val videos: ArrayList<IAlbumMedia> = ArrayList()
            for (i in photos) {
                if (i.isVideo) {
                    videos.add(i)
                }
            }
            allPicAdapter.setItems(videos)
            updateTitle(albumItem)
        } else {
            allPicAdapter.applyFilter(albumItem.name, false, false)
            allPicAdapter.setItems(photos)
            updateTitle(albumItem)
        }
    }

    /**
     * Posted to the main thread because callers may run elsewhere and the lookup touches views.
     */
    fun showAlbumNamed(name: String) {
        ThreadUtils.postOnMain { showAlbumNamedNow(name) }
    }

    /**
     * Clears listener wrappers on every album before the index is emptied, rebuilds the fixed
     * albums, and returns the view to the album list. Each tab is then refreshed, although
     * refreshAlbum acts only on the page on screen.
     */
    fun resetState() {
        synchronized(albumsByName) {
            for (album in albumsByName!!.values) {
                album.orVideoChangeListenerWrapper.clear()
            }
            albumsByName!!.clear()
            synchronized(albumList) {
                albumList!!.clear()
            }
            imageAlbum = null
            videoAlbum = null
            createAlbums()
        }
        allPicAdapter!!.setItems(emptyList())
        atRoot = true
        binding.albumPanel.visibility = View.VISIBLE
        binding.mediaGrid.visibility = View.GONE
        binding.titleText.text = config.title
        for (i in fragmentRefs!!.indices) {
            refreshAlbum(i)
        }
    }

    /**
     * Order matters: the max limit is checked first, then videos needing a trim leave through the
     * clip screen, then single-pick mode finishes at once, and otherwise the item joins the
     * selection.
     */
    private fun pickMedia(imageBean: IAlbumMedia) {
        if (config.hasMaxLimit() && mediaList.size >= config.maxSelectCount) {
            showMaxReachedToast()
            return
        }

        if (imageBean.isVideo && config.trimVideo) {
            startVideoTrim(imageBean)
            return
        }

        if (isMaxReached()) {
            resolvePath(imageBean) { resultPath -> addSelectedAndFinish(imageBean, resultPath) }
            return
        }

        resolvePath(imageBean) { resultPath -> addSelectedAndRefresh(imageBean, resultPath) }
    }

    /**
     * Builds "atmost N selected" from the localized words with the configured maximum.
     */
    fun showMaxReachedToast() {
        val toastText = String.format(
            Locale.ENGLISH,
            getString(R.string.atmost) + " %d " + getString(R.string.selected),
            config.maxSelectCount
        )
        ToastUtils.showShortText(context, toastText)
    }
    fun setResultCallback(usage: GifToolAnalytics) {
        resultCallback = usage.importEvent()
    }

    fun startVideoTrim(imageBean: IAlbumMedia){
        resolvePath(imageBean) { resultPath -> trimVideoFile(resultPath) }
    }
    /**
     * Produces a usable path for a picked item. A PhonePhoto already has a path. A video of type
     * MediaItemAndroid11 that will be trimmed passes its uri string. Anything else is copied to a
     * new timestamped file, and the callback then fires later on the main thread.
     */
    fun resolvePath(imageBean: IAlbumMedia, onFinish: ResultCallback<String>) {
        if (imageBean is PhonePhoto) {
            onFinish.onResult(imageBean.photoUri)
            return
        }
        if (config.trimVideo && imageBean is MediaItemAndroid11 && imageBean.isVideo) {
            onFinish.onResult(imageBean.uri.toString())
            return
        }
        val path: String = FileUtils.newTimestampFilePath(imageBean.mediaExt, context)
        ThreadUtils.runInBackground {moveFileTo(path, imageBean, onFinish)  }
    }

    /**
     * Shows the album name with the grid's item count, e.g. "Camera(12)". The title is cleared
     * while the album list is showing.
     */
    fun updateTitle(phoneAlbum: PhoneAlbum) {
        if (!atRoot) {
            binding.titleText.text = "${phoneAlbum.name}(${allPicAdapter!!.items.size})"
        } else {
            binding.titleText.text = ""
        }
    }

     /**
      * The two lists are bounded separately, so an index that is valid for only one of them still
      * removes from that one.
      */
     fun removeSelectedAt(position: Int) {
        if (mediaList.size > position) {
            mediaList.removeAt(position)
        }
        if (selectedItems.size > position) {
            val bean = selectedItems[position]
            // The removed entry is flagged as deleted before it leaves selectedItems.
            bean.isDelete = true
            selectedItems.removeAt(position)
        }
        refreshSelection()
    }
    /**
     * Returns early when the selected strip was never set up, as in single-pick mode.
     */
    fun refreshSelection(){
        val adapter = selectedAdapter ?: return
        adapter.notifyDataSetChanged()
        updateSelectedCount(mediaList.size)
        binding.selectedRecycler.smoothScrollToPosition(binding.selectedRecycler.bottom)
    }

    /**
     * Sorts a batch of loaded media into albums. generation defaults to resumeCount at call time,
     * which is the value the pre-Android 14 worker path uses.
     */
    fun onPhotosAdded(onAddedPhotos: Vector<IAlbumMedia>,generation: Int = resumeCount) {
        AppLog.debug(pickerTag,"doOnProgress,count:%d", onAddedPhotos.size)
        if(onAddedPhotos.size<1){
            return
        }
        val albumSet = HashSet<PhoneAlbum>()
        val addedAlbums = HashSet<PhoneAlbum>()
        var newAddedVideoToField = false
        var newAddedPictureToField = false
        for (item in onAddedPhotos) {
            try {
                // When selectionMade is set, only items with a gif extension, compared without
                // case, are kept.
                if (config.selectionMade) {// 只保留 gif 文件
                    if (!item.mediaExt.equals("gif", true)) {
                        continue
                    }
                }
                if (isPictureOnly()) {
                    if (item.isVideo) {
                        continue
                    }
                } else {//视频
                    if (isVideoOnly() && !item.isVideo) {
                        continue
                    }
                }
                if (item.isVideo) {
                    if (!newAddedVideoToField) {
                        newAddedVideoToField = true
                    }
                } else {
                    if (!newAddedPictureToField) {
                        newAddedPictureToField = true
                    }
                }
                val albumNames: Set<String> = item.albums
                // Every kept item first goes into the fixed video or image album for its type.
                // This relies on createAlbums having made that album.
                val albumItem = (if (item.isVideo ) videoAlbum else imageAlbum)!!

                if (albumItem.addMedia(item) && !albumSet.contains(albumItem)) {
                    albumSet.add(albumItem)
                }
                // The item is also added to each album named in item.albums, creating any missing
                // album. albumSet only gathers albums whose addMedia returned true.
                for (albumName: String in albumNames ) {
                    val tmpAlbumItem: PhoneAlbum? = getOrCreateAlbum(albumName, addedAlbums)
                    if (tmpAlbumItem!!.addMedia(item) && !albumSet.contains(tmpAlbumItem)) {
                        albumSet.add(tmpAlbumItem)
                    }
                    //add item to special album
                }


            } catch (e: Exception) {
                // A failing item is logged and skipped, so the rest of the batch still loads.
                AppLog.errorWithThrowable(pickerTag,e)
            }

        }
        // Each album that changed announces it. If the grid's query is that album's name, the grid
        // reloads on the main thread.
        for (t in albumSet) {
            if(destroyed.get()){
                return
            }
            t.fireOnMediaChanges()
            if (TextUtils.equals(allPicAdapter.query, t.name)) {
                ThreadUtils.runOnMain{refreshAlbumIfActive(generation, t)}
            }
        }

        // The visible tab is refreshed last, under the same generation rule.
        ThreadUtils.runOnMain{refreshCurrentTab(generation)}

    }

    /**
     * Records a cancel with the tracker and pops the top back stack entry.
     */
    fun finishWithCancel() {
        resultCallback?.finishOnce(
            "cancel",
            "user_cancel"
        )
        val fm = activity!!.supportFragmentManager
        fm.popBackStack()
    }

    /**
     * Looks up an album by name or creates a named one. New albums are added to the index,
     * appended to albumList, and reported through newaddedalbums. Locks are taken in the same
     * albumsByName-then-albumList order used elsewhere.
     */
    fun getOrCreateAlbum(name: String, newaddedalbums: MutableSet<PhoneAlbum>): PhoneAlbum {
        synchronized(albumsByName) {
            var album: PhoneAlbum? = albumsByName!![name]
            if (album == null) {
                album = PhoneAlbum()
                album.setName(name,false)
                albumsByName[name] = album
                newaddedalbums.add(album!!)
                synchronized(albumList) {
                    albumList!!.add(album)
                }
            }
            return album!!
        }
    }
    /**
     * Returns null for a position outside 0..2, an empty slot, or a fragment the pager has already
     * let go.
     */
    fun getFragmentAt(pos: Int): AlbumFragment? {
        if (pos >= 0 && pos < fragmentRefs!!.size) {
            val ref = fragmentRefs[pos]
            if (ref != null) {
                return ref!!.get()
            }
        }
        return null
    }

}
