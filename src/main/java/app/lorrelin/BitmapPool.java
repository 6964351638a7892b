/*
 * Process-wide static pool of mutable bitmaps, reused by exact width, height and config. addToPool
 * puts the newest bitmap at the front and, once the byte total reaches maxPoolBytes, drops entries
 * from the back. The obtain methods scan from the front, take the first match, clear it and
 * subtract its bytes, or allocate a new bitmap on a miss. Every pool read and write is
 * synchronized on the pool list, and the pool is switched off entirely when
 * DeviceUtils2.isMarshmallow() is true.
 */
package app.lorrelin;

import android.graphics.Bitmap;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ListUtils;

import functions.Function;

import java.util.ArrayList;
import java.util.List;

public class BitmapPool {
	public static Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
	public static int pooledCount = 0;
	
	public static boolean enabled = true;
	static {
		// When disabled, obtain always allocates and addToPool ignores every bitmap.
		enabled = !DeviceUtils2.isMarshmallow();
	}
	public static List<Bitmap> pool = new ArrayList<>(6);
	public static long poolBytes = 0;
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes.
	 */
	public static long maxPoolBytes = 10 * 1024 * 1024;
	
	public static Bitmap obtain(int width, int height) {
		return obtainArgb8888(width, height);
	}
	
	/**
	 * Scratch list shared by every call; it is only touched while the pool lock is held.
	 */
	public static List<Bitmap> staleBitmaps = new ArrayList<>();
	
	public static Bitmap obtainArgb8888(int width, int height) {
		// Null is returned only when both sides are at least 8192. A request of 8192x100 still
		// goes on to allocate.
		if (width >= 8192 && height >= 8192) {
			AppLog.error("MyBitmapCache", "try to alloc very large bitmap,w:%d,h:%d,so return directly", width, height);
			return null;
		}
		if (enabled) {
			synchronized (pool) {
				staleBitmaps.clear();
				try {
					int index = 0;
					for (Bitmap bitmap : pool) {
						if (bitmap.isRecycled()) {
							staleBitmaps.add(bitmap);
							index++;
							continue;
						}
						// Only a mutable ARGB_8888 bitmap of the same size can be handed out, so
						// callers can draw into it.
						if (bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == Bitmap.Config.ARGB_8888 && bitmap.isMutable()) {
							// index counts every entry, recycled ones too, so it equals the
							// bitmap's position in the list. The method returns straight after the
							// removal, so iteration does not continue.
							pool.remove(index);
							// Clears the old pixels to transparent so the caller never sees what
							// the previous owner drew.
							bitmap.eraseColor(0);
							poolBytes -= bitmap.getAllocationByteCount();
							if (poolBytes < 0) {
								poolBytes = 0;
							}
							return bitmap;
						}
						index++;
					}
				} finally {
					// drop recycled bitmaps found while searching
					if (staleBitmaps.size() > 0) {
						ListUtils.removeAll(pool, new Function<Boolean, Bitmap>() {
							@Override
							public Boolean Func1(Bitmap bitmap) {
								return staleBitmaps.contains(bitmap);
							}
						});
					}
				}
			}
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}
	
	public static Bitmap obtainRgb565(int width, int height) {
		if (enabled) {
			synchronized (pool) {
				int index = 0;
				for (Bitmap bitmap : pool) {
					// Recycled entries are skipped here but not removed, and mutability is not
					// checked for RGB_565.
					if (!bitmap.isRecycled() && bitmap.getWidth() == width && bitmap.getHeight() == height && bitmap.getConfig() == Bitmap.Config.RGB_565) {
						pool.remove(index);
						bitmap.eraseColor(0);
						poolBytes -= bitmap.getAllocationByteCount();
						if (poolBytes < 0) {
							poolBytes = 0;
						}
						return bitmap;
					}
					index++;
				}
			}
		}
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}
	
	public static void recycle(Bitmap bitmap) {
		addToPool(bitmap);
	}
	
	public static void reserve(int width, int height) {
	
	}
	
	public static void addToPool(Bitmap bitmap) {
		try {
			if (bitmap == null || !bitmap.isMutable() || bitmap.isRecycled()) {
				return;
			}
			if (!enabled) {
				return;
			}
			synchronized (pool) {
				if (poolBytes < 0) {
					poolBytes = 0;
				}
				// The new bitmap's bytes are counted before trimming. Example: with 9 MiB pooled
				// and a 2 MiB bitmap added, the total is 11 MiB, so entries are removed from the
				// back until at least 2 MiB has been freed.
				long need = bitmap.getAllocationByteCount();
				poolBytes += need;
				if (poolBytes >= maxPoolBytes) {
					for (int i = pool.size() - 1; i >= 0; i--) {
						Bitmap item = pool.remove(i);
						// A recycled item is dropped without being subtracted, because its
						// allocation size no longer counts.
						if (!item.isRecycled()) {
							long itemBytes = item.getAllocationByteCount();
							need -= itemBytes;
							poolBytes -= itemBytes;
							if (need <= 0) {
								//now we got free space enough;
								break;
							}
						}
					}
				}
				// Index 0 holds the newest entry, so trimming from the end evicts the oldest
				// first.
				pool.add(0, bitmap);
			}
		} catch (Exception e) {
			AppLog.errorWithThrowable("MyBitmapCache", e);
		}
	}
}
