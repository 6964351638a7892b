// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): a plain player with no decoder; it keeps the
// source, the play flag and the state, and tells its listeners when the state changes. It shows and plays nothing.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource source;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private SeekParameters seekParameters = SeekParameters.DEFAULT;

    @Override public void addListener(EventListener listener) { listeners.add(listener); }
    @Override public void removeListener(EventListener listener) { listeners.remove(listener); }

    /** Keeps the source; with no decoder the player stays buffering. */
    @Override public void prepare(MediaSource mediaSource) {
        source = mediaSource;
        setState(STATE_BUFFERING);
    }

    @Override public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public int getPlaybackState() { return state; }

    public void setSeekParameters(SeekParameters seekParameters) {
        this.seekParameters = seekParameters == null ? SeekParameters.DEFAULT : seekParameters;
    }

    public MediaSource getMediaSource() { return source; }

    @Override public void stop() {
        source = null;
        setState(STATE_IDLE);
    }

    @Override public void release() {
        source = null;
        state = STATE_IDLE;
        listeners.clear();
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }
    }
}
