/*
 * Hosts a K4LVideoTrimmer for the video at url and passes its events on. A finished GIF pops the
 * back stack and then posts the result to callback. A cancel only pops the back stack. The trimmer
 * reference is set in onCreateView and read again by onPause and onDestroy, which is why both of
 * those check it for null.
 */
package app.album

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.maker.tab.MeTabFragment
import com.elrirel.data.maker_entity.VideoToGifItem
import com.elrirel.utils.ThreadUtils
import com.quadetra.K4LVideoTrimmer
import trimmer.ClipCallback
import trimmer.TrimVideoListener
import trimmer.VideoListener
import ui.binding.ClipBinding

class ClipFragment(val url: String) : MeTabFragment("clip"), TrimVideoListener,
    VideoListener {
    private var videoTrimmer: K4LVideoTrimmer? = null
    var callback: ClipCallback? = null
    lateinit var binding: ClipBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ClipBinding.inflate(inflater, container, false)
        videoTrimmer = binding.timeLine
        videoTrimmer!!.setMaxDuration(180)

        videoTrimmer!!.setOnTrimVideoListener(this)
        videoTrimmer!!.setOnK4LVideoListener(this)
        // The fragment is popped first, and callback.onFinish runs later through ThreadUtils.post,
        // so the callback can fire after this fragment has left the back stack; callback is read
        // at that later moment and may be null.
        videoTrimmer!!.setCreateGifFinishListener {
            activity?.getSupportFragmentManager()?.popBackStack()
            ThreadUtils.post {
                callback?.onFinish(it)
            }
        }
        videoTrimmer!!.setVideoURI(Uri.parse(url))
        videoTrimmer!!.setVideoInformationVisibility(true)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        videoTrimmer?.release();
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused by clearing play-when-ready on mPlayer; both the trimmer and its
        // player can still be null at this point.
        if (videoTrimmer != null)
            if (videoTrimmer!!.mPlayer != null)
                videoTrimmer!!.mPlayer!!.setPlayWhenReady(false);
    }

    override fun onGifItemCreated(item: VideoToGifItem?) {
    }


    override fun onCancel() {
        activity?.supportFragmentManager?.popBackStack()
    }


    override fun onVideoPrepared() {

    }

}
