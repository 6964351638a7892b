/*
 * Plays one audio resource at a time for list rows, downloading its data first. downloadAndPlay
 * fetches the file, then on the main thread hands it to startPlayback. startPlayback stops the
 * previous MusicPresenter, starts a new one over the stored clip range and switches the row's
 * button to pause. All callers share the three fields: playStartTime lets only the newest download
 * start playback, and stopPlayback or track completion clears currentItem.
 */
package app.goods.list

import com.elrirel.AppBootstrap
import com.elrirel.R
import com.elrirel.mode.EmojiDataLayer
import com.elrirel.network.HttpManage
import com.elrirel.utils.AppLog
import com.elrirel.utils.CancelFlag
import com.elrirel.utils.ThreadUtils
import layout.ae.goods.data.AECommonResource
import layout.ae.ui.cutmp3.MusicCutItem
import layout.ae.ui.cutmp3.MusicPresenter

object AudioPlayer {

    var currentItem: ResourceListItem? = null
    var musicPresenter: MusicPresenter? = null
    var playStartTime:Long = 0

    /**
     * Matches by instance or by resource id. On an id match the given instance replaces
     * currentItem, so later instance checks and binding lookups use this row object.
     */
    fun isCurrentItem(item: ResourceListItem):Boolean{
        if(currentItem==null) return false
        if(item==currentItem)return true
        if(item.resourceId==currentItem!!.resourceId) {
            currentItem = item
            return true
        }
        return false
    }

    fun downloadAndPlay(item:ResourceListItem){
        // Saved so that both failure and finish restore what the temporary state below overwrites.
        val itemOldState = item.item.getState()
        item.item.setState(13)
        val fetchStartTime = System.nanoTime()
        // Each call overwrites this token, so an older download sees a different value and its
        // cancel flag returns true. Example: call A starts at time 100 and call B at 200; when A
        // finishes, 100 differs from 200, so A plays nothing.
        playStartTime = fetchStartTime

        EmojiDataLayer.getInstance().downloadFile(item.item.item.dataUri, CancelFlag { if(fetchStartTime!=playStartTime)true else false }, object : EmojiDataLayer.DownloadListener{
            override fun onProgress2(url: String?, recieved: Long, total: Long) {
                ThreadUtils.runOnMain {
                    val c = item!!.getBinding()
                    if(c!=null){
                        item.setProgressVisible(true)
                        // Percentage, for example 512 of 2048 bytes gives 25. A total of zero or
                        // less (a reply without its length) shows none.
                        c.progressBar.setProgress(if (total > 0) (recieved*100/total).toInt() else 0)
                    }
                }
            }

            override fun onFailed2(status: HttpManage.eTYNetworkStatus?, ex: java.lang.Exception?) {
                AppLog.error("AudioUI","failed to download url:"+item.item.item.dataUri+",ex:"+ex)
                item.item.setState(itemOldState) //加载失败时恢复到下载前的状态
                ThreadUtils.runOnMain {
                    item.setProgressVisible(false)
                }
            }

            override fun onFinish2(url: String?, localfullpath: String?, downloadFileName: String?) {
                // The state is restored before switching threads; the progress bar and playback
                // run on the main thread.
                item.item.setState(itemOldState)
                ThreadUtils.runOnMain {
                    item.setProgressVisible(false)
                    if(fetchStartTime==playStartTime)
                        startPlayback(localfullpath!!, item)
                }
            }

        })
    }

    /**
     * Clears currentItem even when item is not the current row. Track completion calls this for
     * its own row.
     */
    fun resetPlayingItem(item: ResourceListItem)
    {
        val c = item!!.getBinding()
        if(c!=null){
            c.svgview2.setSelected(false)
            c.svgview2.setImageResource(R.drawable.jc_click_play_selector)
        }
        currentItem = null
    }

    private fun startPlayback(localPath: String, item: ResourceListItem) {
        // If the same instance is already playing, nothing restarts. Another instance with the
        // same id passes this check and restarts the track.
        if (currentItem == item) return
        if (currentItem != null) {
            if (currentItem!!.resourceId != item.resourceId) {
                val c = currentItem!!.getBinding()
                if (c != null) {
                    c.svgview2.isSelected = false
                    c.svgview2.setImageResource(R.drawable.jc_click_play_selector)
                }
            }
        }

        if (musicPresenter != null) {
            musicPresenter!!.pause()
            musicPresenter!!.onDestroy()
        }
        val musicItem = item.item.item.getOtherObject("musicitem", MusicCutItem::class.java) as MusicCutItem?
        var startPlay = 0
        var endPlay = 0
        if (musicItem != null) {
            startPlay = musicItem.start
            endPlay = musicItem.end
        }
        AppLog.error("audio", "play music from:$startPlay,end:$endPlay")
        musicPresenter = MusicPresenter(
            AppBootstrap.getTopActivity(),
            MusicPresenter.DefaultUIHandlerImpl(startPlay, endPlay)
        )
        musicPresenter!!.setmSelMp3Path(localPath)
        musicPresenter!!.play()
        currentItem = item
        val c = item.getBinding()
        if (c != null) {
            c.svgview2.setSelected(true)
            c.svgview2.setImageResource(R.drawable.jc_click_pause_selector)
        }
        // On completion the row gets its play icon back and currentItem is cleared.
        musicPresenter!!.onCompleteCallback = {
            resetPlayingItem(item)}
    }

    fun stopPlayback(item: ResourceListItem) {
        // Stops when nothing is current, or when item matches the current row by instance or id.
        // Otherwise playback continues and only a log line is written.
        if (currentItem == null || item == currentItem || item!!.resourceId == currentItem!!.resourceId) {
            if (musicPresenter != null) {
                musicPresenter!!.pause()
                musicPresenter!!.onDestroy()
            }

            // With the presenter null, the next startPlayback skips the pause and destroy step.
            musicPresenter = null
            currentItem = null
            val c = item.getBinding()
            if (c!=null) {
                c.svgview2.setSelected(false)
                c.svgview2.setImageResource(R.drawable.jc_click_play_selector)
            }
        } else {
            AppLog.error(
                "test", "current play item:" +
                        currentItem!!.item
                            .item.title + ",stopitem:" + item.item
                    .item.title
            )
        }
    }
}
