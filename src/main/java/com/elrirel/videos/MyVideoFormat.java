/*
 * Opens the file with MediaExtractor and counts tracks whose MIME type starts with "video/". Any
 * exception, a path it can't open included, yields 0, and the extractor is released in every case.
 */
package com.elrirel.videos;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Reads the track layout of a media file with the platform's MediaExtractor.
 */
public class MyVideoFormat {

    /** The number of video tracks in the file at path; 0 when it has none or can't be read. */
    public static int getVideoTrackCount(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int count = 0;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                // Tracks with no MIME type are not counted.
                if (mime != null && mime.startsWith("video/")) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        } finally {
            extractor.release();
        }
    }
}
