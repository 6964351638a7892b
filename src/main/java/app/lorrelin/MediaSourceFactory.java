/*
 * Chooses a MediaSource2 decoder for a media URI. The URI is first normalized and checked in
 * CacheManager under a "mediacodec_" key. On a miss, a readable local non-GIF image or a video
 * path is decided from the path alone; otherwise the stream's leading bytes decide. create never
 * stores what it builds, and sources enter the cache only through cacheSource or putInCache.
 */
package app.lorrelin;

import android.text.TextUtils;

import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.videos.MyVideoFormat;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import cache.CacheManager;
import app.media.decode.BitmapMediaDecoder;
import app.media.decode.GifMediaDecoder;
import app.media.decode.VideoMediaDecoder;
import app.media.decode.WebpMediaDecoder;

import java.io.InputStream;

public class MediaSourceFactory {
	public static MediaSource2 create(String mediaFileUri) throws Exception {
		// Normalizing first lets variant spellings of the same media share one cache key.
		mediaFileUri = GifFrameCache.normalizeUri(mediaFileUri);
		String cacheKey = String.format("mediacodec_%s", mediaFileUri);
		MediaSource2 mediaSource2 = (MediaSource2) CacheManager.getInstance().get(cacheKey);
		if (mediaSource2 != null) {
			return mediaSource2;
		}

		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(mediaFileUri);
		String mediaFilePath = scheme.crop(mediaFileUri);
		// Only a readable local file can use the path-based shortcut; any other URI goes to stream
		// detection.
		String localFilePath = FileUtils.isReadableFile(mediaFilePath) ? mediaFilePath : null;
		if (!TextUtils.isEmpty(localFilePath) && FileTypeUtils.isImagePath(localFilePath) && !FileTypeUtils.isGifPath(localFilePath)) {
			String frameUri = GifFrameCache.buildFrameUri(mediaFileUri, 0);
			mediaSource2 = new BitmapMediaDecoder(frameUri, mediaFileUri);
			return mediaSource2;
		}
		if (FileTypeUtils.isVideoPath(mediaFileUri)) {
			return new VideoMediaDecoder(mediaFileUri);
		}
		com.nostra13.universalimageloader.core.download.BaseImageDownloader downloader = app.drawable.ImageDownloaders.get();
		String result;
		// try-with-resources closes the stream even when detection throws. Download errors
		// propagate to the caller.
		try (InputStream inputStream = downloader.getStream(mediaFileUri, null)) {
			result = FileTypeUtils.detectTypeFromStream(inputStream);
		}
		
		if ("gif".equals(result)) {
			mediaSource2 = new GifMediaDecoder(mediaFileUri);
		} else if ("".equals(result)) {
			// One further type string picks the WebP decoder; "jpg" and "png" pick the bitmap
			// decoder.
			mediaSource2 = new WebpMediaDecoder(mediaFileUri);
		} else if ("jpg".equals(result) || "png".equals(result)) {
			String frameUri = GifFrameCache.buildFrameUri(mediaFileUri, 0);
			mediaSource2 = new BitmapMediaDecoder(frameUri, mediaFileUri);
		} else {
			// For an unrecognized type, the cropped path is probed for video tracks; a count of
			// zero falls back to a single-frame bitmap source.
			if (MyVideoFormat.getVideoTrackCount(mediaFilePath) != 0) {
				mediaSource2 = new VideoMediaDecoder(mediaFileUri);
			} else {
				String frameUri = GifFrameCache.buildFrameUri(mediaFileUri, 0);
				mediaSource2 = new BitmapMediaDecoder(frameUri, mediaFileUri);
			}
		}
		return mediaSource2;
	}
	
	/**
	 * originalKey is normalized, but the lookup uses mediaFileUri as given. On a miss, a new
	 * VideoMediaDecoder is built for originalKey and is not cached.
	 */
	public static MediaSource2 findCached(String originalKey, String mediaFileUri) {
		originalKey = GifFrameCache.normalizeUri(originalKey);
		String cacheKey = String.format("mediacodec_%s", mediaFileUri);
		MediaSource2 mediaSource2 = (MediaSource2) CacheManager.getInstance().get(cacheKey);
		if (mediaSource2 == null) {
			mediaSource2 = new VideoMediaDecoder(originalKey);
		}
		return mediaSource2;
	}
	
	public static void cacheSource(String originalKey, MediaSource2 source) {
		originalKey = GifFrameCache.normalizeUri(originalKey);
		putInCache(originalKey, source);
	}
	
	public static void putInCache(String mediaFileUri, MediaSource2 mediaSource2) {
		if (mediaSource2 != null) {
			String cacheKey = String.format("mediacodec_%s", mediaFileUri);
			// The displaced source is released only when it is a different object, so putting the
			// same source again does not release it.
			Object oldSource = CacheManager.getInstance().put(cacheKey, mediaSource2, 120L);
			if (oldSource != mediaSource2 && oldSource != null) {
				((MediaSource2) oldSource).release();
			}
		}
	}
}
