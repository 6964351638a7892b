/*
 * play releases any earlier player, builds a new MediaPlayer and posts stopAtEnd on a main-looper
 * handler to end the part. Completion and that timer both run finish, which releases the player
 * and then calls the callback. pause drops the timer, so after a pause the part no longer stops at
 * its end.
 */
package layout.ae.ui.cutmp3

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.elrirel.utils.AppLog

/**
 * Plays the chosen mp3 file from the handler's start to its end (milliseconds; an end not after
 * the start plays to the end of the file) and calls onCompleteCallback when it has played.
 */
class MusicPresenter(private val context: Context?, private val uiHandler: UIHandler) {

    /** The part of the file to play. */
    interface UIHandler {
        val startMs: Int
        val endMs: Int
    }

    class DefaultUIHandlerImpl(override val startMs: Int, override val endMs: Int) : UIHandler

    var onCompleteCallback: (() -> Unit)? = null
    private var mSelMp3Path: String? = null
    private var player: MediaPlayer? = null
    private val handler = Handler(Looper.getMainLooper())
    private val stopAtEnd = Runnable { finish() }

    fun setmSelMp3Path(path: String?) {
        mSelMp3Path = path
    }

    fun play() {
        // With no path set, play does nothing.
        val path = mSelMp3Path ?: return
        onDestroy()
        try {
            val p = MediaPlayer()
            p.setDataSource(path)
            p.prepare()
            if (uiHandler.startMs > 0) p.seekTo(uiHandler.startMs)
            p.setOnCompletionListener { finish() }
            p.start()
            player = p
            if (uiHandler.endMs > uiHandler.startMs) {
                // Start 2000 and end 5000 stop playback 3000 ms after it starts, counted from this
                // post.
                handler.postDelayed(stopAtEnd, (uiHandler.endMs - uiHandler.startMs).toLong())
            }
        } catch (e: Exception) {
            AppLog.errorWithThrowable("MusicPresenter", e)
            // A failure to open or start leaves no player and calls no callback.
            onDestroy()
        }
    }

    fun pause() {
        handler.removeCallbacks(stopAtEnd)
        player?.let { if (it.isPlaying) it.pause() }
    }

    fun onDestroy() {
        handler.removeCallbacks(stopAtEnd)
        player?.release()
        player = null
    }

    private fun finish() {
        onDestroy()
        onCompleteCallback?.invoke()
    }
}
