/*
 * Links ExoPlayer state changes to the owning fragment's PlayerView controller. Only
 * onPlayerStateChanged does anything; the other callbacks are empty. It shows the controls while
 * the player is not ready and hides them once playback is ready and requested, always on the main
 * thread.
 */
package layout.ae.ui.works;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.elrirel.utils.ThreadUtils;

public class PlayerStateListener implements Player.EventListener {

    public final WorksResultFragment fragment;

    public PlayerStateListener(WorksResultFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, final int playbackState) {
        // Switched to the main thread because the controller is a view. When the player is READY
        // but paused, neither branch runs, so the controller keeps its current visibility.
        ThreadUtils.runOnMainThread(() -> {
            //保证视频播放的时候控制条不要一直显示在页面上
            if (playbackState != ExoPlayer.STATE_READY) {
                //控制条一直显示，方便用户可以随时暂停或者点击回退
                fragment.playerView.showController();
            } else if ((playWhenReady == true) && (playbackState == ExoPlayer.STATE_READY)) {
                fragment.playerView.hideController();
            }
        });
    }
}
