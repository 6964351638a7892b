// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): a plain player with no decoder; it keeps the
// source, the play flag and the state, and tells its listeners when the state changes. It shows and plays nothing.
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
    }
}
