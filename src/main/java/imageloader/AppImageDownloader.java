/*
 * Builds the library's base downloader on the application from AppBootstrap, so it can be made
 * without a context.
 */
package imageloader;

import com.elrirel.AppBootstrap;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/** The image loader's downloader for the app: opens file, http, content, asset and drawable uris over the application. */
public class AppImageDownloader extends BaseImageDownloader {
    public AppImageDownloader() {
        super(AppBootstrap.getApplication());
    }
}
