/*
 * Serves a still image as a one-frame media source. The constructor normalizes the path. Width and
 * height are read lazily from the image stream and corrected for EXIF rotation. Every frame
 * request decodes the whole image through Universal Image Loader's BaseImageDecoder, scaled to fit
 * inside the requested size. The timing queries return fixed values, so callers see one frame, no
 * duration and a frame rate of zero.
 */
package app.media.decode;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import app.lorrelin.MediaSource2;

import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.FileUtils;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.InputStream;

public class BitmapMediaDecoder implements MediaSource2 {
    /**
     * Normalized location used to open the image stream and to read EXIF rotation; uri only feeds
     * the memory-cache key and the decoder's original-uri slot.
     */
    public String path;
    public String uri;
    /**
     * Stays null until readImageSize succeeds, and while it is null getWidth and getHeight retry
     * the read on every call.
     */
    public MySize imageSize;

    public BitmapMediaDecoder(String uri, String pathOrUri) {
        path = pathOrUri;
        this.uri = uri;
        path = normalizePath(path);
    }

    @Override
    public float getFps() {
        return 0;
    }

    @Override
    public void release() {
        //do nothing
    }

    @Override
    public void requestFrames(long from, long to, MySize preferSize, FrameSink sink) throws Exception {
        //do nothing
    }

    @Override
    public int getFrameCount() {
        return 1;
    }

    @Override
    public void dispose() {
        // Nothing is held open, so disposing only calls the empty release().
        release();
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public Bitmap getFrameAt(long at, MySize preferedSize) throws Exception {
        // The time offset is ignored and the single frame is decoded.
        return getThumbnail(0, preferedSize);
    }

    @Override
    public int getHeight() {
        if (imageSize != null) {
            return imageSize.height;
        }
        // Width and height share this lazy read; if it leaves imageSize null, 0 is returned and
        // the read is tried again on the next call.
        readImageSize();
        if (imageSize != null) {
            return imageSize.height;
        }
        return 0;
    }

    @Override
    public int getWidth() {
        if (imageSize != null) {
            return imageSize.width;
        }
        readImageSize();
        if (imageSize != null) {
            return imageSize.width;
        }
        return 0;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public Bitmap getThumbnail(long at, MySize preferSize) throws Exception {
        Bitmap msg = null;
        // preferSize must be non-null; its width and height become the target size, and the
        // memory-cache key is built from uri plus that size.
        com.nostra13.universalimageloader.core.assist.ImageSize size = new com.nostra13.universalimageloader.core.assist.ImageSize(preferSize.width, preferSize.height);
        String mem_key = com.nostra13.universalimageloader.utils.MemoryCacheUtils.generateKey(uri, size);
        com.nostra13.universalimageloader.core.DisplayImageOptions option = com.nostra13.universalimageloader.core.DisplayImageOptions.createSimple();
        // path is the uri the stream is read from and uri is passed as the original uri;
        // FIT_INSIDE scales uniformly so both sides fit the target, and false turns the decoder's
        // logging off.
        com.nostra13.universalimageloader.core.decode.ImageDecodingInfo opt2 = new com.nostra13.universalimageloader.core.decode.ImageDecodingInfo(mem_key, path, uri, size, ViewScaleType.FIT_INSIDE,
                app.drawable.ImageDownloaders.get(), option);
        msg = new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false).decode(opt2);
        return msg;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public int getFrameDelay(int frameIndex) {
        return 0;
    }

    /**
     * 标准化本地文件路径，获取的文件路径要么全是带file://前缀，要么都不带，这样便于在url中解析出本地文件路径
     *
     * @param path 本地路径，有可能不是标准的路径
     * @return 标准化后的路径
     */
    public String normalizePath(String path) {
        if (path != null) {
            // An absolute path is wrapped as a file uri only when the file is readable; an
            // unreadable one is returned unchanged.
            if (path.startsWith("/")) {//本地全路径
                if (FileUtils.isReadableFile(path)) {
                    path = ImageDownloader.Scheme.FILE.wrap(path);
                }
            } else {
                ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(path);
                if ((scheme == ImageDownloader.Scheme.FILE)) {
                    // A file uri is cropped to its bare path and wrapped again, so all file uris
                    // come out in one form; other schemes and null pass through unchanged.
                    path = scheme.crop(path);
                    path = scheme.wrap(path);
                }
            }
        }
        return path;
    }

    public void readImageSize() {
        try {
            com.nostra13.universalimageloader.core.download.BaseImageDownloader downloader = app.drawable.ImageDownloaders.get();
            // try-with-resources closes the stream before the EXIF rotation is read separately
            // from path.
            try (InputStream is = downloader.getStream(path, null);) {
                imageSize = BitmapUtils.getStreamSize(is);
            }
            int rotation = BitmapUtils.getExifRotation(path);
            if (rotation != 0) {
                // Rotating the rect about its centre and mapping it gives the bounds of the turned
                // image: at 90 degrees 4000x3000 becomes 3000x4000, while 180 keeps the size.
                RectF imageRect = new RectF(0, 0, imageSize.width, imageSize.height);
                Matrix matrix = new Matrix();
                matrix.preRotate(rotation, imageRect.width()/2, imageRect.height()/2);
                matrix.mapRect(imageRect);

                imageSize = new MySize(imageRect.width(), imageRect.height());
            }

        } catch (Exception e) {
            // Failures are only logged; imageSize keeps whatever was assigned before the failure,
            // so the getters return 0 if nothing was read.
            AppLog.logException("BitmapMediaDecode", e);
        }
    }
}
