// Stand-in for the audio-decode entry points of the app's missing native library (native-lib): done
// through the host's MediaExtractor. A handle stands for one opened file's first audio track.
package com.elrirel.natives;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.util.HashMap;
import java.util.Map;

/** Opened audio tracks by handle; times are in microseconds. */
final class AudioTracks {
    private static final Map<Long, MediaExtractor> OPEN = new HashMap<>();
    private static long nextHandle = 1;

    private AudioTracks() {
    }

    /** Opens the file's first audio track; 0 when the file can't be read or has no audio. */
    static synchronized long open(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    long handle = nextHandle++;
                    OPEN.put(handle, extractor);
                    return handle;
                }
            }
        } catch (Exception ignored) {
        }
        extractor.release();
        return 0;
    }

    /** The track's length, 0 when unknown. */
    static synchronized long totalTime(long handle) {
        MediaExtractor extractor = OPEN.get(handle);
        if (extractor == null) {
            return 0;
        }
        MediaFormat format = extractor.getTrackFormat(selectedTrack(extractor));
        return format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
    }

    /** The time of the track's first sample, 0 when there is none. */
    static synchronized long startTime(long handle) {
        MediaExtractor extractor = OPEN.get(handle);
        if (extractor == null) {
            return 0;
        }
        long t = extractor.getSampleTime();
        return t < 0 ? 0 : t;
    }

    static synchronized void close(long handle) {
        MediaExtractor extractor = OPEN.remove(handle);
        if (extractor != null) {
            extractor.release();
        }
    }

    private static int selectedTrack(MediaExtractor extractor) {
        int index = extractor.getSampleTrackIndex();
        return index < 0 ? 0 : index;
    }
}
