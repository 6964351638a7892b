/*
 * Keeps two DualCache stores under the "emojis" directory, each with a RAM layer and a serialized
 * disk layer. emojiListCache maps keys to MyHttpResList<MyEmojiItem>, and likesCache maps keys to
 * lists of id strings. initCaches must run before addLike or updateLikeCount; until then
 * likesCache is null, and the failures are caught and only printed. Every read goes through
 * getFromCache, and every disk value is Gson JSON passed through CipherUtils.transform in both
 * directions.
 */
package app.lorrelin;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyHttpResList;
import com.elrirel.data.orm.Emoji;
import com.elrirel.mode.EmojiDataLayer;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CipherUtils;
import com.elrirel.utils.FileUtils;
import com.vincentbrison.openlibraries.android.dualcache.Builder;
import com.vincentbrison.openlibraries.android.dualcache.CacheSerializer;
import com.vincentbrison.openlibraries.android.dualcache.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.SizeOf;

import java.io.File;
import java.util.ArrayList;

public class EmojiCache {
	public Context context;
	/**
	 * 10485760 bytes (10 MiB) is the disk limit for each of the two caches.
	 */
	public int diskCacheBytes = 10485760;
	public final String name = "";
	public final int version = 2;
	public DualCache<MyHttpResList<MyEmojiItem>> emojiListCache;
	public DualCache<ArrayList<String>> likesCache;
	
	public void attach(Context context) {
		if (context != null) {
			this.context = context.getApplicationContext();
		}
	}
	
	public void addLike(String emojiSetId, String emojiId) {
		try {
			// The emoji id is filed under a key derived from the set id, not under the raw set id.
			String resListIdentifier = EmojiDataLayer.getUniqueCacheKey(emojiSetId);
			ArrayList<String> ids = getFromCache(likesCache, resListIdentifier);
			if (ids == null) {
				ids = new ArrayList<>();
			}
			boolean add = false;
			// The lock is on the list object itself, so callers holding the same instance
			// serialize their changes to it.
			synchronized (ids) {
				if (!ids.contains(emojiId)) {
					ids.add(emojiId);
					add = true;
				}
			}
			// A repeated id leaves the list unchanged, and nothing is written back.
			if (add) {
				likesCache.put(resListIdentifier, ids);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unchecked cast to whatever type the caller assigns. On any read failure the entry is
	 * deleted, so a corrupt value is not read again, and null is returned. A null cache or key
	 * skips the delete.
	 */
	public <T> T getFromCache(DualCache dualCache, String key) {
		try {
			return (T) dualCache.get(key);
		} catch (Exception e) {
			AppLog.errorWithThrowable("MyEmojiOperationBase", e);
			if (dualCache != null && key != null) {
				dualCache.delete(key);
			}
			return null;
		}
	}
	
	public Context getContext() {
		return context;
	}
	
	public void initCaches(Context context) {
		// Sized from the heap that is currently free; a value of 1 or less falls back to 1 MiB.
		long maxMemory = Runtime.getRuntime().freeMemory();
		if (maxMemory <= 1) {
			maxMemory = 1 * 1024 * 1024;
		}
		File cacheDir = FileUtils.getNamedDir("emojis", context);
		if (!cacheDir.isDirectory()) {
			cacheDir.mkdirs();
		}
		Builder builder = new Builder("httpemojireslist", version, MyHttpResList.class);
		// Example: 30 MiB free (31457280 bytes) / 15 gives a RAM budget of 2097152 bytes for each
		// cache.
		int memCacheSize = ((int) maxMemory) / 15;
		emojiListCache = builder.useReferenceInRam(memCacheSize, new SizeOf<MyHttpResList<MyEmojiItem>>() {
			final int overhead = 40;
			
			@Override
			public int sizeOf(MyHttpResList<MyEmojiItem> value) {
				// Estimated size is 40 per item plus one more 40. A list of 9 items counts 400; a
				// null value or null list counts 40.
				int result = overhead;
				if (value != null && value.resList != null) {
					int dataLength = value.resList.size() + 1;
					result = dataLength * overhead;
				}
				return result;
			}
		}).useSerializerInDisk(diskCacheBytes, cacheDir, new CacheSerializer<MyHttpResList<MyEmojiItem>>() {
			@Override
			public MyHttpResList<MyEmojiItem> fromString(String src) {
				MyHttpResList<MyEmojiItem> value = null;
				try {
					// Disk text is transformed before parsing. A parse failure is logged and
					// yields null, which getFromCache returns as a miss.
					src = CipherUtils.transform(src, "");
					value = new Gson().fromJson(src, new TypeToken<MyHttpResList<MyEmojiItem>>() {
					}.getType());
				} catch (Exception e) {
					Log.e("MyEmojiOperationBase", String.format("Failed to fromJson,src:%s", src), e);
				}
				return value;
			}
			
			@Override
			public String toString(MyHttpResList<MyEmojiItem> object) {
				String ret = null;
				try {
					String json = new Gson().toJson(object, new TypeToken<MyHttpResList<MyEmojiItem>>() {
					}.getType());
					ret = CipherUtils.transform(json, "");
				} catch (Exception e) {
					Log.e("MyEmojiOperationBase", String.format("Failed to toString"), e);
				}
				return ret;
			}
		}).build();
		// Shares the directory, RAM budget and disk limit with emojiListCache but uses its own
		// cache name.
		likesCache = new Builder("", version, ArrayList.class).useReferenceInRam(memCacheSize, new SizeOf<ArrayList<String>>() {
			final int overhead = 40;
			
			@Override
			public int sizeOf(ArrayList<String> value) {
				int result = overhead;
				if (value != null) {
					for (String str : value) {
						// Counts 2 bytes per char on top of 40. Example: ["ab", "cde"] gives 40 +
						// 4 + 6 = 50.
						result += str.length() * 2;
					}
				}
				return result;
			}
		}).useSerializerInDisk(diskCacheBytes, cacheDir, new CacheSerializer<ArrayList<String>>() {
			@Override
			public ArrayList<String> fromString(String src) {
				ArrayList<String> value = null;
				try {
					src = CipherUtils.transform(src, "");
					value = new Gson().fromJson(src, new TypeToken<ArrayList<String>>() {
					}.getType());
				} catch (Exception e) {
					Log.e("MyEmojiOperationBase", String.format("Failed to fromJson,src:%s", src), e);
				}
				return value;
			}
			
			@Override
			public String toString(ArrayList<String> object) {
				String ret = null;
				try {
					String json = new Gson().toJson(object, new TypeToken<ArrayList<String>>() {
					}.getType());
					ret = CipherUtils.transform(json, "");
				} catch (Exception e) {
					Log.e("MyEmojiOperationBase", String.format("Failed to toString"), e);
				}
				return ret;
			}
		}).build();
	}
	
	public boolean ready;
	
	/**
	 * Reads the id list stored under the key derived from emojiId and treats each id in it as an
	 * emojiListCache key. It updates the matching item's likeCount in every list except
	 * resListIdentifier.
	 */
	public void updateLikeCount(String emojiId, String resListIdentifier, int likeCount) {
		try {
			String uniqueres = EmojiDataLayer.getUniqueCacheKey(emojiId);
			ArrayList<String> resListIds = getFromCache(likesCache, uniqueres);
			if (resListIds == null) {
				return;
			}
			// The stored like count is set only when an id list exists for this emoji.
			Emoji.setLikeCount(emojiId, likeCount);
			synchronized (resListIds) {
				for (String resCacheId : resListIds) {
					if (resCacheId.equals(resListIdentifier)) {
						continue;
					}
					// Each list has its own try block, so one unreadable list does not stop the
					// rest from being updated.
					try {
						MyHttpResList<MyEmojiItem> list = getFromCache(emojiListCache, resCacheId);
						if (list != null && list.resList != null) {
							for (MyEmojiItem item : list.resList) {
								if (item.resId.equals(emojiId)) {
									// A list is written back only when its count actually changed;
									// the scan stops at the first item with this id.
									if (item.likeCount != likeCount) {
										item.likeCount = likeCount;
										emojiListCache.put(resCacheId, list);
									}
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
