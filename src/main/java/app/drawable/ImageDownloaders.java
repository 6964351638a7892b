/*
 * set stores a downloader in a volatile field. get returns it, or on first use builds a fallback
 * over the initial application. A set after that fallback replaces it for all later get calls.
 */
package app.drawable;

import android.app.AppGlobals;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Keeps the image downloader that the app configures for Universal-Image-Loader, so that the decoders
 * can open any image URI (file, http, content, assets, drawable) as a stream the same way the loader
 * does. Until one is set, a plain BaseImageDownloader over the application is used.
 */
public final class ImageDownloaders {
    private static volatile BaseImageDownloader configured;

    private ImageDownloaders() {
    }

    /** Keeps the downloader given to the ImageLoader configuration, and returns it. */
    public static <T extends BaseImageDownloader> T set(T downloader) {
        configured = downloader;
        return downloader;
    }

    /** The configured downloader, or a plain one over the application. */
    public static BaseImageDownloader get() {
        BaseImageDownloader downloader = configured;
        if (downloader == null) {
            // This is double-checked: the lock and the second null test mean concurrent first
            // calls build only one fallback. The volatile field lets callers that skip the lock
            // see it fully built.
            synchronized (ImageDownloaders.class) {
                if (configured == null) {
                    configured = new BaseImageDownloader(AppGlobals.getInitialApplication());
                }
                downloader = configured;
            }
        }
        return downloader;
    }
}
