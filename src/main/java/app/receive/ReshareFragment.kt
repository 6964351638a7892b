/*
 * Lets the user pick nearby peer devices found over UDP and queue local image, video and font
 * files to upload to each of them. Discovery results reach updateDevices, which merges them into
 * discoveredDevices for DeviceAdapter, and a tap on a device row adds it to or removes it from
 * selectedDevices. Picked files become UploadItem entries placed at the front of sendItems, which
 * SendListAdapter shows. A background thread started during view creation wakes every five seconds
 * and uploads each item to each selected device's "uploadfile" service. It records each success
 * under the device id in sentKeysByDevice so the item is skipped for that device afterwards, and
 * it posts row refreshes to the UI thread. onDestroy sets stopped, which ends that loop at its
 * next check, and stops discovery.
 */
package app.receive

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import lifecycle.BannerAdHelper
import app.album.createImagePickerFragment
import app.dialog.DialogHelper
import app.editor.ToastUtils
import app.menu.SpaceItemDecoration
import com.elrirel.ActivityResultListener
import app.ui.ListDiffUtil
import restype.ResTypes
import callback.ResultCallback
import com.elrirel.R
import com.elrirel.data.maker_entity.ItemIsStringOrVideo
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.network.HttpManage
import com.elrirel.network.UDPPeerDiscovery
import com.elrirel.network.UDPPeerDiscovery.PearItem
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.DeviceUtils
import com.elrirel.utils.FileUtils
import com.elrirel.utils.FontManager
import com.elrirel.utils.ListUtils
import com.elrirel.utils.LogUtil
import com.elrirel.utils.SerializationUtils
import com.elrirel.utils.TaskRunner
import com.zhy.adapter.recyclerview.CommonAdapter
import layout.ae.ui.works.WorkItem2
import layout.user.ShareResDataItem
import ui.binding.SendResourceBinding
import ui.holder.ItemViewHolder
import java.util.Collections
import java.util.Hashtable
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * fragContainerId is the container the image picker fragment is placed into by pickMedia.
 */
class ReshareFragment(private val fragContainerId: Int) : Fragment(), ActivityResultListener {
    /**
     * The upload loop skips an item once retryCount exceeds this value, so an item gets at most 21
     * failed attempts, counted across all devices together.
     */
    private val maxRetryCount = 20
    private val TAG = "ReshareFragment"
    private var bannerAd: BannerAdHelper? = null
    /**
     * Shared by the UI thread and the upload thread; onDestroy sets it, and the loop checks it at
     * its head, between items, between devices and before sleeping.
     */
    private val stopped = AtomicBoolean(false)
    lateinit var binding: SendResourceBinding
    lateinit var peerDiscovery: UDPPeerDiscovery
    /**
     * Backing list of DeviceAdapter, changed by updateDevices on the UI thread.
     */
    private val discoveredDevices = ArrayList<UDPPeerDiscovery.PearItem>()
    lateinit var devAdapter: DeviceAdapter
    /**
     * Synchronized because the upload thread copies and searches it while row taps add and remove
     * devices on the UI thread.
     */
    private val selectedDevices = Collections.synchronizedList(ArrayList<UDPPeerDiscovery.PearItem>())

    private lateinit var sendListAdapter: SendListAdapter
    /**
     * Backing list of SendListAdapter and the work list of the upload thread; copy-on-write lets
     * the thread take a snapshot while the UI thread prepends or clears.
     */
    private val sendItems = CopyOnWriteArrayList<SendItem>()
    /**
     * Maps a device id to the upload keys delivered to it successfully. clearSendList does not
     * empty it, so a file that is cleared and added again is not sent a second time to a device
     * that already has it.
     */
    private val sentKeysByDevice: MutableMap<String, MutableSet<String>> = Collections.synchronizedMap(HashMap())


    /**
     * Base queue entry: its upload returns false and isFilesReady returns true. UploadItem
     * overrides both.
     */
    open inner class SendItem(val item: ShareResDataItem) {
        var state = 0 // 0=pending,  1=sending, 2=done, -1=failed
        var progress = 0
        // Does nothing when the value is unchanged; otherwise it schedules a status text refresh
        // and moves the progress bar of the row this item was last bound to.
        fun setProgress2(prog: Int) {
            if (prog != progress) {
                progress = prog
                postStatusUpdate()
                progressBar?.setProgress(prog)
            }
        }

        val isPending: Boolean
            get() = state == 0
        val isSending: Boolean
            get() = state == 1
        val isDone: Boolean
            get() = state == 2
        val isFailed: Boolean
            get() = state == -1

        // Called before every attempt, so a retry after a failure shows a progress bar starting
        // from zero.
        fun markPending() {
            state = 0
            setProgress2(0)
        }
        fun markDone() {
            state = 2
        }
        fun markFailed() {
            state = -1
        }
        // Raised by the upload loop after each failed attempt on any device.
        var retryCount = 0

        // addToSendList and refreshSendItem drop every item that reports false here.
        open val isFilesReady: Boolean
            get() {
                return true
            }

        open fun upload(uploadServiceUrl: String): Boolean {
            return false
        }
        // Set by SendListAdapter.convert to the bar of the row that last bound this item; it is
        // null until the item is first bound.
        var progressBar:ProgressBar?=null
        open fun cancel() {

        }

        // Key used for per-device de-duplication. AE projects get a prefix, so an AE project with
        // id "42" yields "aeproject42" and cannot collide with a plain item whose id is "42".
        fun getUploadKey(): String {
            if(item.isAEProject()) {
                return "aeproject" + item.id;
            }
            return item.id;
        }
    }
    private val started = AtomicBoolean(false)
    /**
     * Uploads the files in localPaths. It counts as ready only while every path is readable, and
     * with no paths at all, all{} makes it ready.
     */
    open inner class UploadItem(item: ShareResDataItem) : SendItem(item) {
        val localPaths = arrayListOf<String>()
        // Ignores a path that is already listed, so the same file is never sent twice in one
        // request.
        fun addLocalPath(localpath: String) {
            if(!localPaths.contains(localpath))
                localPaths.add(localpath)
        }

        override val isFilesReady: Boolean
            get() {
                return localPaths.all { FileUtils.isReadableFile(it) }
            }
        // Sends the item id and the item's JSON as form fields together with the local files to
        // the service URL. The result is HttpManage's success flag.
        override fun upload(uploadServiceUrl: String) : Boolean {
            val map = HashMap<String, String>()
            map.put("id", item.id)
            map.put("item", SerializationUtils.toJsonString(item))
            val paths = localPaths
            var ret = HttpManage.getInstance().uploadFiles(uploadServiceUrl, map, paths)
            return ret
        }
    }

    /**
     * A null or empty result is ignored; otherwise the items are added on the UI thread because
     * adding touches the adapter.
     */
    fun onMediaPicked(list: List<ItemIsStringOrVideo>?) {
        if (list != null && list.size > 0) {
            TaskRunner.runOnUiThread {
                addMediaItems(list);
            }
        }
    }
    private fun onExitClicked(v: View) {
        confirmExit();
    }

    private fun onStartSendClicked(v: View) {
        startSend();
    }

    private fun onPauseClicked(v: View) {
        pauseSend();
    }

    private fun onPickMediaClicked(v: View) {
        pickMedia();
    }

    private fun onPickFontsClicked(v: View) {
        pickFonts();
    }

    private fun onClearClicked(v: View) {
        clearSendList();
    }

    private val workItems = ArrayList<WorkItem2?>()

    private val stringCache = Hashtable<String, String>()

    /**
     * Order matters: binding must already be inflated, and initSendList starts the upload thread
     * only after its adapter exists.
     */
    private fun init() {
        binding.cancelButton.setOnClickListener(this::onExitClicked)
        val root: View = binding.root
        initAdBanner(root);
        initPeerDiscovery();
        initDeviceList();
        initSendList();
        bindClickListeners();
    }
    fun initAdBanner(root: View) {
        val adContainer = root.findViewById<FrameLayout?>(R.id.bannerContainer)
        bannerAd = BannerAdHelper()
        bannerAd!!.attachAdView(getActivity(), adContainer!!)
    }

    /**
     * Both pickers refuse to run and show a toast while no device is selected.
     */
    fun bindClickListeners() {
        binding.sendAllProjects.setOnClickListener(this::onStartSendClicked);
        binding.sendOneProject.setOnClickListener(this::onPauseClicked);
        binding.sendImageOrVideos.setOnClickListener(this::onPickMediaClicked);
        binding.sendAllFonts.setOnClickListener(this::onPickFontsClicked);
        binding.clearAll.setOnClickListener(this::onClearClicked);
    }

    /**
     * Horizontal strip of discovered devices with 5dp spacing between them.
     */
    fun initDeviceList() {
        val llm = LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.deviceList.setLayoutManager(llm);

        devAdapter = DeviceAdapter();
        binding.deviceList.setAdapter(devAdapter);
        binding.deviceList.addItemDecoration(SpaceItemDecoration(DeviceUtils.dp2px(5), 0));

    }

    /**
     * Advertised name is the user's public nickname, falling back to the device name. Every device
     * list from discovery is forwarded to updateDevices on the UI thread.
     */
    fun initPeerDiscovery() {
        val info = EmojiDataLayer.getInstance().getUserPublicInfo()
        val deviceName = info?.nickName ?: DeviceUtils.getDeviceName(context)
        peerDiscovery = UDPPeerDiscovery(context!!, deviceName!!);
        peerDiscovery.startReceive();
        peerDiscovery.addListener(ResultCallback<List<PearItem>>{list->
            TaskRunner.runOnUiThread { updateDevices(list) }
        })
    }

    /**
     * The status line starts at "0 sent" with the current Wi-Fi name. Creating this list also
     * starts the upload thread.
     */
    fun initSendList() {
        val llm = LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL); // 垂直滚动列表
        binding.itemList.setLayoutManager(llm);
        binding.totalStatus.setText("0 " + getString(R.string.sent) + ", WIFI:" + DeviceUtils.getWifiName(getActivity()));
        sendListAdapter = SendListAdapter();
        binding.itemList.setAdapter(sendListAdapter);
        binding.itemList.addItemDecoration(SpaceItemDecoration(0, DeviceUtils.dp2px(5)));
        startUploadThread();
    }

    fun startUploadThread() {
        // 一个线程：定时刷新 + 发送项目
        Thread { uploadLoop() }.start()

    }

    /**
     * Example: with devices A and B selected and one item queued, if A advertises no "uploadfile"
     * service it is skipped on every pass without counting a retry. If the upload to B succeeds,
     * the item's key joins B's set and later passes skip B, while A is still tried on each pass.
     */
    private fun uploadLoop() {
        while (!stopped.get()) {
            try {
                // Snapshots, so selection or list changes during a pass cannot disturb the
                // iteration.
                val devices: MutableList<PearItem> = ArrayList(this.selectedDevices)
                val items: MutableList<SendItem> = ArrayList(this.sendItems)

                // With no selected device or no item the pass does nothing but still waits five
                // seconds.
                if (devices.size < 1 || sendItems.size < 1) {
                } else {
                    for (qbi in items) {
                        if(stopped.get())
                            break;
                        if (qbi.retryCount > maxRetryCount) continue
                        // Skips an item cleared from the list after the snapshot was taken.
                        if (!this.sendItems.contains(qbi)) continue
                        for (it in devices) {
                            // Skips a device deselected after the snapshot was taken.
                            val dev = selectedDevices.firstOrNull { it1 -> it1.id == it.id }
                            if (dev == null) continue;
                            if(stopped.get())
                                break;
                            val deviceId = it.id
                            // The per-device set is created lazily on the first item sent to that
                            // device.
                            var sentKeys: MutableSet<String>? = sentKeysByDevice.get(deviceId)
                            if (sentKeys == null) {
                                sentKeys = Collections.synchronizedSet(HashSet<String>())
                                sentKeysByDevice.put(deviceId, sentKeys)
                            }
                            val uploadKey = qbi.getUploadKey()
                            // Already delivered to this device, so it is not sent again.
                            if (sentKeys!!.contains(uploadKey)) {
                                continue;
                            }
                            try {
                                // 选择目标设备
                                val targetLocation = findUploadServiceInfo(it) ?: continue
                                // 发送
                                var item = qbi
                                // Resets state and progress and refreshes the row before the
                                // upload starts.
                                item.markPending() // 发送前标记
                                TaskRunner.postToUiThread(Runnable { refreshItemStart(qbi) })
                                // The upload runs synchronously on this thread, so the loop waits
                                // for it before moving to the next device or item.
                                if (item.upload(targetLocation)) {
                                    // Only a success records the key. Because keys are kept per
                                    // device, an item done for one device is still tried for the
                                    // others, and its state shows the latest attempt.
                                    sentKeys.add(uploadKey)
                                    // 成功后标记完成
                                    item.markDone()
                                } else {
                                    // 允许后续轮继续尝试
                                    item.markFailed()
                                    qbi.retryCount++
                                }
                                TaskRunner.postToUiThread(Runnable { refreshItemEnd(qbi) })
                            } catch (e: Exception) {
                                // An exception is only logged: neither markFailed nor retryCount++
                                // runs, so the item keeps its pending state and is tried again on
                                // the next pass.
                                LogUtil.logError(TAG, "failed to send:" + uploadKey + " to device:" + it)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                LogUtil.logError(TAG, "exception on upload thread")
                LogUtil.logException(TAG, ex)
            }

            // Checked before sleeping so that destruction does not wait another five seconds.
            if (this.stopped.get()) break

            Thread.sleep(5000) // 每5000ms轮询一次
        }
    }

    private fun refreshItemStart(qbi: SendItem?) {
        refreshSendItem(qbi!!);
    }

    private fun refreshItemEnd(qbi: SendItem?) {
        refreshSendItem(qbi!!);
    }

    /**
     * Uses the serviceInfo of the first advertised service named "uploadfile" as the upload URL;
     * returns null when the device advertises none.
     */
    fun findUploadServiceInfo(it: PearItem): String? {
        val uploadService =
             it.services.firstOrNull { it1 -> it1.serviceName == "uploadfile" }
        return uploadService?.serviceInfo
    }

    /**
     * Leaves at once when hasPendingDevices finds nothing left to deliver; otherwise it asks
     * first, and choosing cancel keeps the screen.
     */
    private fun confirmExit() {
        if (!hasPendingDevices()) {
            activity!!.getSupportFragmentManager().popBackStack()
            return
        }
        val title = context!!.getString(R.string.reshare_send_exit_confirm_title)
        val content = context!!.getString(R.string.reshare_send_exit_confirm_content)
        DialogHelper.showOkCancelDialog(context, title, content, object : DialogHelper.ConfirmCallback{
            override fun onConfirm() {
                activity!!.getSupportFragmentManager().popBackStack()
            }

            override fun onCancel() {

            }

        })
    }

    fun startSend() {
    }

    fun pauseSend() {
    }

    /**
     * Walks the fonts directory on the calling thread and adds each font file separately, so each
     * one causes its own insertion. If the directory is missing or holds no fonts, a toast shows
     * the folder path.
     */
    fun pickFonts() {
        if(selectedDevices.size < 1){
            ToastUtils.showShortRes(getContext(), R.string.reshare_nodeviceselected)
            return;
        }
        val folder = FileUtils.getFontsDir(getContext())
        var fontCount = 0;
        if (FileUtils.isDirectoryPath(folder)) {
            FileUtils.eachFileInDir(folder, "find fonts", object : FileUtils.FileVisitor {
                override fun onFile(filePath: String?) {
                    if (filePath != null) {
                        val ext = FileUtils.getExtension(filePath)
                        if (FontManager.isFontExtension(ext)) {
                            val items = ListUtils.asList(filePath)
                            addFontItems(items)
                            fontCount++;
                        }
                    }
                }

                override fun getCancelFlag(): CancelFlag {
                    return CancelFlag.DEFAULT
                }
            })
        }
        if(fontCount < 1){
            ToastUtils.showShortText(getContext(), getString(R.string.nocusontfont) + folder)
        }
    }

    /**
     * Opens the image and video picker in fragContainerId; the picked list goes to onMediaPicked.
     */
    fun pickMedia() {
        if(selectedDevices.size < 1){
            ToastUtils.showShortRes(getContext(), R.string.reshare_nodeviceselected)
            return;
        }
        createImagePickerFragment(
            fragContainerId,
            activity!!,
            getString(R.string.reshare_selectvideoandimagetosend),
            ResultCallback<MutableList<ItemIsStringOrVideo>> { list -> onMediaPicked(list) });

    }


    /**
     * Each item is cancelled before the list is emptied. The upload thread then skips cleared
     * items through its contains check.
     */
    fun clearSendList() {
        sendItems.forEach { it.cancel() }
        sendItems.clear();
        sendListAdapter.notifyDataSetChanged();
    }

    fun onSendListChanged() {
    }

    /**
     * Binds straight to sendItems. State sets the status text, only failed items are shown in red,
     * and the progress bar is visible only while sending.
     */
    private inner class SendListAdapter(
    ) :
        CommonAdapter<SendItem>(context!!, R.layout.item_with_progress, sendItems) {
        override fun convert(holder: ItemViewHolder, item: SendItem, position: Int) {
            holder.setText(R.id.Title, item.item.fileName)
            val sizeText = FileUtils.formatSize(item.item.fileSize)
            holder.setText(R.id.subtitle, item.item.getTypeShowName(this@ReshareFragment.context!!) + " " + sizeText)
            holder.setTextColor(R.id.status, Color.WHITE)
            val progressBar = holder.findView(R.id.progressBar2) as ProgressBar?
            item.progressBar = progressBar;
            if (item.isDone) {
                holder.setText(R.id.status, this@ReshareFragment.context!!.getString(R.string.reshare_downloaded))
                holder.setVisible(R.id.progressBar2, false);
            } else if (item.isPending) {
                holder.setText(R.id.status, this@ReshareFragment.context!!.getString(R.string.reshare_pending))
                holder.setVisible(R.id.progressBar2, false);
            } else if (item.isSending) {
                holder.setText(R.id.status, this@ReshareFragment.context!!.getString(R.string.reshare_sending))
                holder.setVisible(R.id.progressBar2, true);
                (holder.findView(R.id.progressBar2) as ProgressBar).setProgress(item.progress);
            } else if (item.isFailed) {
                holder.setTextColor(R.id.status, Color.RED)
                holder.setText(R.id.status, this@ReshareFragment.context!!.getString(R.string.reshare_error))
                holder.setVisible(R.id.progressBar2, false);
            }

            holder.rootView.setOnClickListener {
                onSendItemSelected(item)
            }
        }
    }

    fun onSendItemSelected(item: SendItem) {

    }

    /**
     * A row shows its selection mark when selectedDevices contains the device, and a tap toggles
     * that membership and rebinds the row.
     */
    inner class DeviceAdapter : CommonAdapter<UDPPeerDiscovery.PearItem>(
        context,
        R.layout.grid_select_item,
        discoveredDevices
    ) {

        override fun convert(holder: ItemViewHolder, item: UDPPeerDiscovery.PearItem, position: Int) {
            val title = "" + item.name
            holder.setVisible(R.id.title, true);
            holder.setText(R.id.title, title);
            holder.findView<View>(R.id.image).setVisibility(View.GONE);
            holder.findView<View>(R.id.subtitle).setVisibility(View.GONE);

            val selectView = holder.findView<View>(R.id.imageView46)
            if(selectedDevices.contains(item)) {
                selectView.setVisibility(View.VISIBLE);
                selectView.setSelected(true)
            } else {
                selectView.setVisibility(View.INVISIBLE);
                selectView.setSelected(false)
            }
            holder.rootView.setOnClickListener {
                if(selectedDevices.contains(item)) {
                    selectedDevices.remove(item)
                } else {
                    selectedDevices.add(item)
                }
                // If the tapped device is no longer in the list, the whole list is refreshed
                // instead of one row.
                val idx = discoveredDevices.indexOf(item)
                if(idx >=0) {
                    // notify
                    devAdapter.notifyItemChanged(idx);
                } else {
                    devAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Names are first copied into matching entries already in the list, so existing objects stay
     * in place, then ListDiffUtil applies the new list ordered by id. Example: existing [A
     * "Phone"] and incoming [A "Tablet", B] renames A in place and notifies its row, and the diff
     * then handles B.
     */
    fun updateDevices(devices: List<UDPPeerDiscovery.PearItem>) {
        val comparator = Comparator<UDPPeerDiscovery.PearItem> { o1, o2 ->
            o1.id.compareTo(o2.id);
        }
        // 更新名字
        for (i in 0..discoveredDevices.size - 1) {
            val dev = discoveredDevices.get(i);
            val foundDev = devices.firstOrNull { it.id == dev.id }
            if(foundDev != null) {
                if(foundDev.name != dev.name) {
                    devAdapter.notifyItemChanged(i);
                    dev.name = foundDev.name;
                }
            }
        }

        ListDiffUtil.submitDiff(this.devAdapter, discoveredDevices,
            CancelFlag.DEFAULT,
            devices,
            comparator
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The binding must exist before init runs, because init wires every view through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = SendResourceBinding.inflate(inflater, container, false)
        init()
        return binding.root
    }

    /**
     * The loop stops at its next check of stopped, so an upload already running finishes first.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopped.set(true)
        stopDiscovery()
    }

    fun stopDiscovery() {
        peerDiscovery.stop()
    }

    /**
     * The item id is the picked file's path, so a path already queued is skipped. The type is
     * image or video depending on the pick. The status text is refreshed even when nothing new was
     * added.
     */
    fun addMediaItems(items: List<ItemIsStringOrVideo>) {
        var added = ArrayList< UploadItem>()
        for (ii in items) {
            val url1 = ii.getmUrl()
            var exist = sendItems.firstOrNull { it.item.id == url1 }
            if(exist != null) {
                continue
            }
            val name = FileUtils.getFileNameFromPath(url1)
            val baseName = FileUtils.getNameWithoutExtension(name)
            val size = FileUtils.getFileSizeBytes(url1!!)
            val it = ShareResDataItem(url1, baseName, name!!, size)
            if (ii.isImage()) {
                it.type = ResTypes.image()
            } else {
                it.type = ResTypes.video()
            }
            exist = UploadItem(it);
            exist.addLocalPath(url1)
            added.add(exist)
        }

        if (added.size > 0) {
            addToSendList(added)
        }
        postStatusUpdate()
    }

    /**
     * Same flow as addMediaItems, keyed by font file path, but no type is set on the item.
     */
    fun addFontItems(items: List<String>) {
        var added = ArrayList<UploadItem>()

        for (q in items) {
            var exist = sendItems.firstOrNull { it.item.id == q }
            if(exist != null) {
                continue
            }

            val name = FileUtils.getFileNameFromPath(q)
            val baseName = FileUtils.getNameWithoutExtension(name)
            val size = FileUtils.getFileSizeBytes(q)
            val item = ShareResDataItem(q, baseName, name!!, size)
            exist = UploadItem(item);
            exist.addLocalPath(q);
            added.add(exist)
        }

        if (added.size > 0) {
            addToSendList(added)
        }
        postStatusUpdate()
    }

    /**
     * New items are prepended in batch order and the list scrolls to the top. Example: adding one
     * item with nothing removed notifies only position 0, while adding two refreshes the whole
     * list.
     */
    fun addToSendList(added: List<SendItem>) {
        // Items whose files have disappeared are removed first; when any were removed, positions
        // have shifted and the whole list is refreshed.
        val removed = ListUtils.removeAll(this.sendItems) { obj -> !obj.isFilesReady }
        if (removed == 0) {
            sendItems.addAll(0, added)
            if (added.size > 1) {
                sendListAdapter.notifyDataSetChanged()
            } else {
                sendListAdapter.notifyItemInserted(0)
            }
            binding.itemList.scrollToPosition(0)
        } else {
            sendItems.addAll(0, added)
            sendListAdapter.notifyDataSetChanged()
            binding.itemList.scrollToPosition(0)
        }
        onSendListChanged()
    }

    /**
     * Also drops items whose files are gone. A row is refreshed by position when the item is still
     * present; otherwise, for example after a clear, the whole list is refreshed.
     */
    fun refreshSendItem(item: SendItem) {
        val removed = ListUtils.removeAll(this.sendItems) { obj -> !obj.isFilesReady }
        if (removed == 0) {
            val index = sendItems.indexOf(item)
            if (index >= 0) {
                sendListAdapter.notifyItemChanged(index)
            } else {
                sendListAdapter.notifyDataSetChanged()
            }
        } else {
            sendListAdapter.notifyDataSetChanged()
        }
        onSendListChanged()
    }

    /**
     * Posts to the UI thread because setProgress2 can call this from the upload thread.
     */
    private fun postStatusUpdate() {
        TaskRunner.runOnUiThread(Runnable { this.updateStatusText() })
    }

    /**
     * The number shown is sendItems.size, whatever each item's state is.
     */
    private fun updateStatusText() {
        binding.totalStatus.setText(sendItems.size.toString() + " " + getString(R.string.sent) + ", WIFI: " + DeviceUtils.getWifiName(getActivity()))
    }

    /**
     * True when any selected device lacks a delivered key for any queued item. Example: devices A
     * and B with one item delivered only to A gives true. No selection or an empty list gives
     * false.
     */
    fun hasPendingDevices(): Boolean {
        for (dev in this.selectedDevices) {
            for (item in this.sendItems) {
                val sentKeys = this.sentKeysByDevice.get(dev.id)
                if (sentKeys == null || !sentKeys.contains(item.getUploadKey())) return true
            }
        }
        return false
    }
}
