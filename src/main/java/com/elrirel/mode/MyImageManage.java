/*
 * Loads images for the app through one shared instance. It starts downloads through EmojiDataLayer
 * with one of four callback types; each decodes the finished file on a worker thread and delivers
 * a Drawable to an ImageLoadListener on the UI thread. Its decoding helpers choose between
 * FrameDecoderDrawable for animated gif, webp and video files and first-frame bitmaps from
 * GifFrameCache. It also builds text placeholder bitmaps and pressed-state drawables, and it
 * measures and cleans the image and cache directories. init must run first, because the instance
 * methods that build drawables, read directories or broadcast all use the stored context.
 */
package com.elrirel.mode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.common.internal.Preconditions;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MySize;
import com.elrirel.network.HttpManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;
import com.elrirel.utils.ThreadUtils;

import app.album.StringRegistry;
import cancel.CancelChecker;
import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MySetting;
import imagesize.ImageSize;
import pl.droidsonroids.gif.FrameDecoderDrawable;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 帮助从网络获取图片，和管理图片内存对象.
 */
public class MyImageManage {
	/**
	 * Created eagerly when the class loads; getInstance returns this same object.
	 */
	public static MyImageManage instance = new MyImageManage();
	/**
	 * Application context set by init; it stays null until then, and getFailedDrawable returns
	 * null in that case.
	 */
	public Context context;
	/**
	 * Placeholder shared by all callers, built lazily and rebuilt if it has been recycled.
	 */
	public static Bitmap imageNotExistBitmap;

	public static Bitmap videoNotExistBitmap;

	public MyImageManage() {
		long maxMemory = Runtime.getRuntime().maxMemory();
	}

	/**
	 * 获取图片的旋转角度.
	 * @param path
	 * @return int 返回角度参数.
	 */
	public static int getImageRotation(String path) {
		return BitmapUtils.getExifRotation(path);
	}

	/**
	 * 通知删除完毕的消息.
	 *
	 * @param manage
	 */
	public static void notifyDeleteFinished(MyImageManage manage) {
		manage.sendDeleteFinishBroadcast();
	}

	/**
	 * With no size, the full frame is shown. A thumbnail is used only when both width and height
	 * are strictly below GifFrameCache's max frame size: 100x100 against a 200x200 max shows the
	 * thumbnail, while 100x200 shows the full frame.
	 */
	public static void loadIntoView(String url, ImageView targetView, ImageSize size) {
		if (size == null) {
			GifFrameCache.getInstance().displayFrame(url, 0, targetView);
			return;
		}
		if (size.getWidth() < GifFrameCache.getInstance().getMaxFrameSize().width
			&& size.getHeight() < GifFrameCache.getMaxFrameSize().height) {
			GifFrameCache.getInstance().displayThumb(url, 0, targetView);
		} else {
			GifFrameCache.getInstance().displayFrame(url, 0, targetView);
		}

	}

	/**
	 * Draws the text centred and in red on a fixed 200-pixel-wide ARGB_4444 bitmap. Longer text
	 * wraps within that width and is cut off below the bitmap's height.
	 */
	public static Bitmap createTextBitmap(String text) {
		//使用TextPaint对象，而不使用Paint对象缓存因为StaticLayout的构造函数参数类型为TextPaint，
		//不过TextPaint类继承自Paint类，所以声明为Paint对象也可以，不过会出现警告信息。
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.RED);
		//设置字体
		textPaint.setTypeface(Typeface.DEFAULT);
		//设置字体大小
		textPaint.setTextSize(16 * DeviceUtils2.getDefaultDensity());
		textPaint.setAntiAlias(true);
		//开启亚像素位，加强文本抗锯齿效果
		textPaint.setFilterBitmap(true);
		//获得字体一些度量值
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		float textHeight = (fontMetrics.descent - fontMetrics.ascent);
		// The height is twice the line height: ascent -15 and descent 4 give 19, and so a 38-pixel
		// bitmap. A non-positive height falls back to 100.
		float bmpHeight = textHeight <= 0 ? 100 : textHeight * 2;

		//创建文字bitmap
		Bitmap textBitmap = Bitmap.createBitmap(200, (int)bmpHeight, Bitmap.Config.ARGB_4444);

		//将参数bitmap作为画布背景
		Canvas textCanvas = new Canvas(textBitmap);
		/**
		 * 创建StaticLayout,注意由于需要将文字绘制在bitmap上，
		 *   这个构造函数能够使我们更加方便的换行。
		 * Alignment 为对齐方式(这将对文本换行有影响，例如居中对齐的话换行后下一行和上一行头对齐)
		 * lineSpacingMulti 文本行间距乘数  lineSpacingAdd 文本行间距增加几个像素  includePad 文本行间是否添加一些额外空间
		 *	(首尾行除外，以免影响到该文本所在控件的布局)
		 */
		StaticLayout layout = new StaticLayout(text, textPaint, textBitmap.getWidth(),
				Layout.Alignment.ALIGN_CENTER, 1.0f, 0, true);
		//将使用特定对齐方式的文字画到bitmap上
		layout.draw(textCanvas);

		return textBitmap;
	}

	/**
	 * 返回gid对应的animateDrawable.
	 * @return AnimatedDrawable或者recycledBitmap
	 *		   或者null
	 */
	public static Drawable loadDrawable(String gifPath) {
		// Returns null for a null or empty path. Otherwise the extension comes from the name, or
		// from detectTypeFromPath when the name has none.
		if (TextUtils.isEmpty(gifPath))
			return null;

		String ext = FileUtils.getExtension(gifPath);
		if (TextUtils.isEmpty(ext)) {
			ext = FileTypeUtils.detectTypeFromPath(gifPath);
		}

		Drawable gid = null;
		try {
			// gif, video and webp paths decode as animations. Everything else, and any decode that
			// throws, falls back to the first frame from GifFrameCache.loadSmallFrame, which may
			// itself be null.
			if("gif".equals(ext) || FileTypeUtils.isVideoPath(gifPath))
				gid = FrameDecoderDrawable.fromPath(gifPath, ext);
			else if("webp".equals(ext)) {
				gid = FrameDecoderDrawable.fromPath(gifPath, "webp");
			}
			else
				gid = getInstance().getDiskCachedDrawable(gifPath);
		} catch (Exception e) {
			AppLog.errorWithThrowable("MyImageManage", e);
			gid = getInstance().getDiskCachedDrawable(gifPath);
		}
		return gid;
	}

	/**
	 * 当图片加载失败时，显示该Bitmap.
	 */
	public static Bitmap getImageNotExistBitmap() {
		// This is a fast path without locking. The check is repeated under the class lock so that
		// only one thread builds the bitmap.
		Bitmap bmp = imageNotExistBitmap;
		if (bmp != null && !bmp.isRecycled())
			return imageNotExistBitmap;

		synchronized (MyImageManage.class) {
			if (imageNotExistBitmap == null || imageNotExistBitmap.isRecycled()) {
				Context context = AppBootstrap.getCurrentActivity();
				// With no current activity there is nothing to read the text from, so null is
				// returned and the next call tries again.
				if (context == null)
					return null;
				imageNotExistBitmap = createTextBitmap(context.getResources().getString(R.string.imagenotexist));
			}
			return imageNotExistBitmap;
		}
	}

	public static MyImageManage getInstance() {
		return instance;
	}
	/**
	 * 从给定normal Drawable生成一个点击时的背景。
	 *
	 * @param normalDrawable
	 */
	public static StateListDrawable createPressedStateDrawable(
			Drawable normalDrawable) {
		StateListDrawable drawable = new StateListDrawable();
		// The drawable must be a BitmapDrawable; otherwise this cast throws ClassCastException.
		Bitmap normal = ((BitmapDrawable) normalDrawable).getBitmap();
		Bitmap pressdeBitmap = Bitmap.createBitmap(normal.getWidth(), normal.getHeight(), Bitmap.Config.ARGB_8888);
		// 创建颜色变换矩阵
		ColorMatrix colorMatrix = new ColorMatrix();
		// 设置RGB通道的亮度，如果只想对某一单通道的处理，其他两项对应设为1,0,0,0,*;0,1,0,0,*;0,0,1,0,*;0,0,0,1,0;
		colorMatrix.set(new float[] {
				1, 0, 0, 0, -100,
				0, 1, 0, 0, -100,
				0, 0, 1, 0, -100,
				0, 0, 0, 1, 0 });
		// 创建颜色过滤器，并指定颜色变换矩阵
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		Paint paint = new Paint();
		paint.setColorFilter(colorFilter);
		Canvas canvas = new Canvas(pressdeBitmap);
		// 在新的画布上绘制原图片，并应用上ColorFilter
		canvas.drawBitmap(normal, 0, 0, paint);
		Drawable pressDrawable = new BitmapDrawable(pressdeBitmap);
		// pressed
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
		drawable.addState(new int[] { android.R.attr.state_selected }, pressDrawable);
		// default
		drawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
		drawable.addState(new int[] {}, normalDrawable);
		return drawable;
	}

	/**
	 * 当下载视频失败时，显示该Bitmap.
	 */
	public static Bitmap getVideoNotExistBitmap() {
		// Built once on first use. It reads its text through the singleton's context, so init must
		// have run.
		Bitmap bmp = videoNotExistBitmap;
		if (bmp != null)
			return videoNotExistBitmap;

		synchronized (MyImageManage.class) {
			if (videoNotExistBitmap == null) {
				videoNotExistBitmap = createTextBitmap(MyImageManage.getInstance().context.getResources().getString(R.string.videonotexist));
			}
			return videoNotExistBitmap;
		}
	}

	/**
   * 不缓存大小信息地加载一般图片资源.
   *
   * @param imageUrl
   * @param listener
   */
  public void loadImage(String imageUrl,
      final CancelFlag cancelFlag, ImageLoadListener listener) {
    // Delegates to loadUrlImage, so the result goes through UrlLoadCallback and UrlDecodeTask.
    loadUrlImage(imageUrl, listener, cancelFlag);
  }

  /**
   * Sums only the direct entries of the images directory against a limit of 1024 * 1024 bytes, so
   * 1,048,577 bytes counts as over.
   */
  public boolean isCacheOverLimit() {
	  String path = FileUtils.getImagesDir(context);
	  File file = new File(path);
	  // listFiles returns null when the directory is missing; that counts as under the limit.
	  File[] listed = file.listFiles();
	  if (listed == null)
		  return false;
	  List<File> files = new ArrayList<File>(Arrays.asList(listed));
	  double size = 0.0;
	  for (File rfile : files) {
		  size += rfile.length();
	  }
	  return size > 1024 * 1024;
  }

	/**
	 * Callbacks that the loaders post to the UI thread. The error drawable may be null, for
	 * example when decoding fails or the url is recorded in StringRegistry.
	 */
	public static interface ImageLoadListener {
		/**
		 * 当加载进度更新时调用.
		 */
		@UiThread
		public void onProgress(String url, float rate);

		/**
		 * 当加载图片完成时候调用.
		 */
		@UiThread
		public void onFinish(String url, String localpath, Drawable drawable);

		/**
		 * 当加载图片出现异常时候调用.
		 */
		@UiThread
		public void onFailed(String url, Exception exception, Drawable errordrawable);
	}

	/**
	 * Log tag shared with the other classes of this package.
	 */
	static final String tag = "MyImageManage";

	/**
	 * 60 density-independent pixels converted to pixels, such as 120 at density 2.0; it is
	 * evaluated once, when the class loads.
	 */
	public static int thumbnailSize = (int) (60 * DeviceUtils2.getDefaultDensity());

	/** 发送删除完毕的本地广播. */
	public final void sendDeleteFinishBroadcast() {
		// Receivers must match this exact action string and read the DELETE_CACHE_OK extra, which
		// is always true here.
		Intent intent = new Intent("DELETE_CACAHE_FINISH_EVENT");
		intent.putExtra("DELETE_CACHE_OK", true);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * app装载GIF时，首先尝试解码gif ,如果gif解码失败，则尝试webp，流不可解码，则尝试bitmap.
	 * @param absPath GIF文件的绝对路径.
	 * @return 成功或者返回null.
	 */
	public Drawable loadGifOrWebpResource(String absPath) {
		// Tries gif, then webp, then the first frame via loadSmallFrame. Each failed decode is
		// only logged, and null comes back if the last step finds nothing.
		Drawable gid = null;

		try{
			return FrameDecoderDrawable.fromPath(absPath, "gif");
		} catch (Exception e) {
			AppLog.error(tag, "failed create gif for res:%s,try webp", absPath);
		}
		try{
			gid = FrameDecoderDrawable.fromPath(absPath, "webp");
			return gid;
		} catch (Exception e) {
			AppLog.error(tag, "failed create web for res:%s,try bitmap", absPath);
		}

		gid = getDiskCachedDrawable(absPath);
		return gid;
	}

	/**
	 * 依次解码gif和webp如果都失败，则返回bitmap或者null.
	 * @param absPath
	 */
	public Drawable loadGifOrWebpResourceAsBitmap(String absPath) {
		// Same chain as loadGifOrWebpResource, except that the last step uses loadFrame instead of
		// loadSmallFrame.
		Drawable gid = null;

		try{
			return FrameDecoderDrawable.fromPath(absPath, "gif");
		} catch (Exception e) {
			AppLog.error(tag, "failed create gif for res:%s,try webp", absPath);
		}
		try{
			gid = FrameDecoderDrawable.fromPath(absPath, "webp");
			return gid;
		} catch (Exception e) {
			AppLog.error(tag, "failed create web for res:%s,try bitmap", absPath);
		}

		gid = getMemoryCachedDrawable(absPath);
		return gid;
	}

	private native boolean nativeConvertWebpToGif(String src, String out, Bitmap b);

	public boolean convertWebpToGif(String src, String out, Context c) {
		// The native converter writes to out + ".tmp", which is renamed to out only after the
		// converter reports success. On failure or any exception, the temporary file is deleted
		// and false is returned.
		boolean bSucceeded = false;
		String tmp = out + ".tmp";
		try {
			bSucceeded = nativeConvertWebpToGif(src, tmp, null);
			if (bSucceeded) {
				FileUtils.renameFile(new File(tmp), new File(out));
				return true;
			}
		} catch (Exception e) {
		}

		FileUtils.deleteFile(tmp);
		return false;
	}

	public Drawable decodeAnimatedDrawable(String filePath, String ext) {
		// Falls back to the first frame from loadSmallFrame when the decoder throws, so a null
		// result means both attempts failed.
		try {
			return FrameDecoderDrawable.fromPath(filePath, ext);
		} catch (Exception e) {
			AppLog.error(tag, "Run:", e);
			return getDiskCachedDrawable(filePath);
		}
	}

	public BitmapDrawable getMemoryCachedDrawable(String absPath) {
		// Wraps frame 0 from GifFrameCache.loadFrame. It needs the context's resources, so init
		// must have run.
		Bitmap bitmap = GifFrameCache.getInstance().loadFrame(absPath, 0);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}
	/**
	 * 获取图片对应的BitmapDrawable.
	 * @param absPath
	 */
	public BitmapDrawable getDiskCachedDrawable(String absPath) {
		// Same as getMemoryCachedDrawable, but frame 0 comes from loadSmallFrame.
		Bitmap bitmap = GifFrameCache.getInstance().loadSmallFrame(absPath, 0);
		if (bitmap == null)
			return null;
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	public BitmapDrawable loadScaledBitmapDrawable(String absPath) {
		// decodeSampledFile bounds the decode by thumbnailSize in both directions.
		Bitmap thumbnail = BitmapUtils.decodeSampledFile(absPath, thumbnailSize, thumbnailSize);
		if (thumbnail == null)
			return null;
		return new BitmapDrawable(context.getResources(), thumbnail);
	}

	public void cleanExpiredImages(final CleanCallback callback) {
		// Does its work on the background executor and returns at once; the callback may be null.
		ThreadUtils.getBackgroundExecutor().execute(new Runnable() {

			@Override
			public void run() {
				String dir = FileUtils.getImagesDir(context);
				String dir2 = FileUtils.getCacheRoot(context);
				ArrayList<String> dirlist = new ArrayList<>();
				// The images directory is scanned only once it exceeds the limit in
				// isCacheOverLimit, while the cache root is always scanned.
				if (isCacheOverLimit())
					dirlist.add(dir);
				dirlist.add(dir2);

				for (String d : dirlist) {
					File file = new File(d);
					List<File> files = new ArrayList<File>(Arrays.asList(file.listFiles()));
					for (int j = 0; j < files.size(); j++) {
						// The try covers each file separately, so one failing staleness check or
						// delete does not stop the rest.
						try {
							File f = files.get(j);
							if (EmojiDataLayer.getInstance().isStaleFile(f)) {
								f.delete();
							}
						} catch (Exception e) {
							AppLog.error(tag, "cleanExpiredImageOnLowSpace: ", e);
						}
					}
				}
				// After the stale-file pass, the whole app cache directory is emptied.
				deleteAppCacheDir();
				try {
					// The callback runs on the UI thread, while the broadcast is sent from this
					// worker thread.
					if (callback != null)
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onCleaned();
							}
						});
					notifyDeleteFinished(MyImageManage.this);
				} catch (Exception e) {
					AppLog.error(tag, "send finish delete local broadcast failed.");
				}
			}
		});
	}

	public static interface CleanCallback {
		public void onCleaned();
	}

	private void deleteAppCacheDir() {
		// Deletes every child of the app cache directory but keeps the directory itself. A null
		// path or an empty listing does nothing.
		String cacheDir = CacheDirs.getAppCacheDir();
		if (cacheDir == null)
			return;
		File dir = new File(cacheDir);
		File[] childs = dir.listFiles();
		if (childs == null || childs.length <= 0)
			return;
		for (File f : childs) {
			if (f.isFile()) {
				f.delete();
			} else {
				FileUtils.deleteRecursively(f.getAbsolutePath());
			}
		}
	}

	public void downloadEmoji(MyEmojiItem emoji) {
		// Starts a download with the default cancel flag and an empty listener, so the caller
		// learns nothing of the outcome; a null emoji is ignored.
		if (emoji == null) return;
		String emojiUrl = MySetting.getInstance().getImageUrl(emoji);
		EmojiDataLayer.getInstance().downloadFile(emojiUrl, CancelFlag.DEFAULT, new EmojiDataLayer.DownloadListener() {
			@Override
			public void onProgress2(String filekey, long current, long total) {

			}

			@Override
			public void onFinish2(String filekey, String filepath, String filedetailpath) {

			}

			@Override
			public void onFailed2(HttpManage.eTYNetworkStatus status, Exception e) {

			}
		});
	}

	public String getCacheSizeText() {
		// Sizes up to 1 MB show as "0 MB". Larger sizes are rounded half-up to two places, so
		// 3,670,016 bytes gives "3.5 MB", because doubleValue drops trailing zeros.
		double size = getCacheSize();
		if (size > 1024 * 1024) {
			return new BigDecimal(size / (1024 * 1024)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + " MB";
		}
		return "0 MB";
	}

	public Drawable getFailedDrawable() {
		if (context == null) return null;
		return context.getResources().getDrawable(R.drawable.failedload);
	}

	public long getCacheSize() {
		// Adds up the images directory, the cache root and the app cache directory. The early 0 is
		// returned only when both of the first two are null.
		String dir = FileUtils.getImagesDir(context);
		String dir2 = FileUtils.getCacheRoot(context);
		if (dir == null && dir2 == null) return 0;
		long size = 0;
		ArrayList<String> dirlist = new ArrayList<>();
		dirlist.add(dir);
		dirlist.add(dir2);
		dirlist.add(CacheDirs.getAppCacheDir());
		for (String d : dirlist) {
			File file = new File(d);
			size += FileUtils.getFolderSize(file);
		}
		return size;
	}

	public void init(Context context) {
		// Keeps the application context rather than the one passed in, so the singleton holds no
		// reference to an activity.
		this.context = context.getApplicationContext();
	}

	public boolean isCached(String fileName) {
		EmojiDataLayer layer = EmojiDataLayer.getInstance();
		boolean exist = layer.fileExistsInCache(fileName);
		return exist;
	}

	/**
	 * 根据指定的大小,加载图片.底层会缓存原图片,但只加载一个指定大小的图片.
	 *
	 * @param imageUrl
	 * @param cancelChecker
	 * @param size
	 * @param listener
	 */
	public void loadImageBySize(String imageUrl, final CancelChecker cancelChecker, final MySize size,
			final ImageLoadListener listener) {
		// Preconditions.checkArgument throws IllegalArgumentException for a null or empty url.
		Preconditions.checkArgument(imageUrl != null && imageUrl.length() > 0,
				"url is null");

		// Urls recorded in StringRegistry fail at once on the caller's thread, with no error
		// drawable and no download.
		if (StringRegistry.getInstance().contains(imageUrl)) {
			listener.onFailed(imageUrl,
					new Exception("bad image file record"), null);
			return;
		}

		// The url is passed both as the url and as the key.
		EmojiDataLayer.DownloadListener loadlistener = new SizedLoadCallback(this, listener, cancelChecker, size, imageUrl, imageUrl);
		EmojiDataLayer.getInstance().downloadFile(imageUrl, cancelChecker, loadlistener);
	}

	public void loadImageDownload(String imageUrl,
			ImageLoadListener listener, final CancelChecker cancelChecker) {
		// Unlike the other url loaders, this one skips the url check and the StringRegistry
		// lookup. Its ResourceLoadCallback path checks the file size and the context before
		// decoding.
		EmojiDataLayer.DownloadListener loadlistener = new ResourceLoadCallback(this, listener, cancelChecker, imageUrl, imageUrl);
		EmojiDataLayer.getInstance().downloadFile(imageUrl, cancelChecker, loadlistener);
	}

	public void loadImageWithListener(String imageUrl,
			final CancelFlag cancelFlag, ImageLoadListener listener) {
		// The CancelFlag is passed where a CancelChecker is expected.
		loadImageDownload(imageUrl, listener, cancelFlag);
	}

	/**
   * 不缓存大小信息地加载一般图片资源.
   *
   * @param imageUrl
   * @param listener
   */
  public void loadImageWithToken(String imageUrl,
      final CancelFlag cancelFlag, ImageLoadListener listener) {
    // Same url check and StringRegistry short-cut as loadImageBySize, but the result goes through
    // FileLoadCallback and FileDecodeTask.
    Preconditions.checkArgument(imageUrl != null && imageUrl.length() > 0,
        "url is null");

    if (StringRegistry.getInstance().contains(imageUrl)) {
      listener.onFailed(imageUrl,
          new Exception("bad image file record"), null);
      return;
    }

    EmojiDataLayer.DownloadListener loadlistener = new FileLoadCallback(this, listener, cancelFlag, imageUrl, imageUrl);
    EmojiDataLayer.getInstance().downloadFile(imageUrl, cancelFlag, loadlistener);
  }

	public void loadUriImage(final Uri imageUri, final String ext, final ImageLoadListener listener, final CancelChecker cancelChecker) {
		// Runs on the image executor. Any ext other than gif or webp, including an empty one,
		// yields a bitmap bounded by thumbnailSize from GifFrameCache.loadFromUri. A null bitmap
		// delivers nothing.
		ThreadUtils.getImageExecutor().execute(new Runnable() {
			@Override
			public void run() {
				if (cancelChecker != null && cancelChecker.isCancelled())
					return;
				if (TextUtils.isEmpty(ext) || !(TextUtils.equals(ext, "gif") || TextUtils.equals(ext, "webp"))) {
					Bitmap bmp = GifFrameCache.getInstance().loadFromUri(imageUri, new ImageSize(thumbnailSize, thumbnailSize));
					if (listener != null && bmp != null) {
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cancelChecker != null && cancelChecker.isCancelled())
									return;
								Drawable d = new BitmapDrawable(bmp);
								listener.onFinish("", "", d);
							}
						});
					}
					return;
				}

				// try-with-resources closes the stream on every exit, including the early returns.
				try (InputStream ip = AppBootstrap.getTopActivity().getContentResolver().openInputStream(imageUri)) {
					// available() is used as the size; 0 ends the task with only a log entry and
					// no callback.
					int size = ip.available();
					if (size == 0) {
						AppLog.error(tag, "filesize is 0:%s", imageUri.getEncodedPath());
						return;
					}
					if (cancelChecker != null && cancelChecker.isCancelled()) return;
					Drawable d = null;
					// At 5 * 1024 * 1024 = 5,242,880 bytes or more, the stream is copied to a
					// cache file and decoded from disk. The file is named by the MD5 of the
					// encoded path plus ext, and an existing readable copy is reused without
					// reading the stream. Smaller data is read fully into memory and decoded from
					// bytes.
					if (size >= 5 * 1024 * 1024) {
						String fname = Md5Utils.md5OfString(imageUri.getEncodedPath()) + "." + ext;
						String cacheDir = FileUtils.getCacheFilePath(fname, AppBootstrap.getTopActivity());
						boolean exists = FileUtils.isReadableFile(cacheDir);
						if (!exists) {
							FileUtils.writeStreamToFile(ip, cacheDir);
						}
						if (TextUtils.equals(ext, "gif"))
							d = FrameDecoderDrawable.fromPath(cacheDir, "gif");
						else if (TextUtils.equals(ext, "webp"))
							d = FrameDecoderDrawable.fromPath(cacheDir, "webp");
						else
							throw new Exception("unsupport ext:" + ext);
					} else {
						byte[] allBuf = FileUtils.readStreamBytes(ip);
						if (TextUtils.equals(ext, "gif"))
							d = FrameDecoderDrawable.fromBytes(allBuf, "gif");
						else if (TextUtils.equals(ext, "webp"))
							d = FrameDecoderDrawable.fromBytes(allBuf, "webp");
						else
							throw new Exception("unsupport ext:" + ext);
					}

					if (cancelChecker != null && cancelChecker.isCancelled()) return;
					if (d == null)
						throw new Exception("bad image file");
					if (listener != null) {
						final Drawable fd = d;
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (cancelChecker != null && cancelChecker.isCancelled()) return;
								listener.onFinish("", "", fd);
							}
						});
					}
				} catch (Exception e) {
					// Failures are posted to onFailed with an empty url and no error drawable.
					// Unlike the deliveries, they skip the cancel check.
					AppLog.error(tag, "onCreateView: %s", e);
					if (listener != null) {
						ThreadUtils.runOnUiThread(() -> listener.onFailed("", e, null));
					}
				}
			}
		});
	}

	public void loadUrlImage(String imageUrl,
			ImageLoadListener listener, final CancelChecker cancelChecker) {
		Preconditions.checkArgument(imageUrl != null && imageUrl.length() > 0,
				"url is null");

		if(StringRegistry.getInstance().contains(imageUrl)) {
			listener.onFailed(imageUrl,
					new Exception("bad image file record"), null);
			return;
		}

		long t1 = System.currentTimeMillis();
		// Same checks as loadImageBySize; the finished file goes through UrlLoadCallback and
		// UrlDecodeTask.
		EmojiDataLayer.DownloadListener loadlistener = new UrlLoadCallback(this, listener, cancelChecker, imageUrl, imageUrl);
		EmojiDataLayer.getInstance().downloadFile(imageUrl, cancelChecker, loadlistener);
	}
}
