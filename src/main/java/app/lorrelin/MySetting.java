/*
 * Keeps every app setting as a string in one SharedPreferences file, with typed getters and savers
 * layered over getString and saveString. Before init opens the file, saves go into an in-memory
 * map and reads come from that map; init then writes the map through and reloads the recent fonts.
 * Booleans are stored as "1"/"0", ints as decimal text, byte arrays as Base64, and objects as
 * Base64 of Java serialization. JSON values go through Gson, and a missing or unreadable value
 * always yields the default or an empty collection. Static build facts and the shared recentFonts
 * list sit beside the per-instance store.
 */
package app.lorrelin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.Log;

import com.elrirel.data.MyEmojiItem;
import com.elrirel.data.MyEmojiSearchItem;
import com.elrirel.data.MyStickerItem;
import com.elrirel.data.maker_entity.FontNameAndPath;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.DialogHelper;
import layout.common.myBanner.BannerBean;

/**
 * The app's settings store. Every value is a string in SharedPreferences (bytes and objects as
 * Base64), so the key/value settings the server sends (saveString) and the typed getters share one
 * store; a getter read before any write gives its default. Values written before init(context) are
 * kept in memory and written through on init. The app name, channel and version are build facts set
 * at start and kept in static fields.
 */
public class MySetting {
	public static final String TAG = "MySetting";
	public static final String PREFS_NAME = "mysetting";

	/** The server address: a saved "serverurl" setting, else this system property, else the default. */
	public static final String SERVER_URL_PROPERTY = "app.server.url";
	public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8765/";
	public static final String GPLAY_CHANNEL = "gplay";
	public static final String DEFAULT_CHANNEL = "default";
	public static final int MAX_RECENT_FONTS = 20;
	public static final int MAX_RECENT_COLORS = 5;

	/**
	 * Created eagerly with the class, so static helpers such as isWhitelisted can read the store
	 * through it at any time.
	 */
	public static final MySetting instance = new MySetting();
	/**
	 * Shared, mutable most-recent-first list; every access here synchronizes on the list itself,
	 * and init replaces its contents with what "k_recentfonts" holds.
	 */
	public static List<FontNameAndPath> recentFonts = new ArrayList<>();

	private static String appName;
	private static String channel;
	private static String customVersion;
	private static int versionCode;

	private Context appContext;
	private SharedPreferences prefs;
	/**
	 * Writes made before init, keyed by setting; a null value stands for a removal. Guarded by
	 * this instance's lock.
	 */
	private final Map<String, String> pending = new HashMap<>();
	private final Gson gson = new Gson();

	public static MySetting getInstance() {
		return instance;
	}

	/**
	 * Opens the application's store once; later calls with the same application do nothing. Values saved before this are written through.
	 */
	public synchronized void init(Context context) {
		// Because && binds before ||, this returns on a null context, or when a store is open and
		// it belongs to the same application context; any other context reopens the store and
		// reloads the fonts.
		if (context == null || prefs != null && appContext == (context.getApplicationContext() != null ? context.getApplicationContext() : context)) {
			return;
		}
		// Uses the application context when there is one, so calls from different screens of one
		// app pass the check above and reach the same store.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Queued writes go into one editor, so their order doesn't matter: each key appears once
		// in the map, holding its last value.
		if (!pending.isEmpty()) {
			SharedPreferences.Editor editor = prefs.edit();
			for (Map.Entry<String, String> entry : pending.entrySet()) {
				if (entry.getValue() == null) {
					editor.remove(entry.getKey());
				} else {
					editor.putString(entry.getKey(), entry.getValue());
				}
			}
			editor.apply();
			pending.clear();
		}
		// If nothing is stored under "k_recentfonts" the in-memory list is left as it is; elements
		// of any other type are skipped.
		Object fonts = getObject("k_recentfonts");
		if (fonts instanceof List) {
			synchronized (recentFonts) {
				recentFonts.clear();
				for (Object font : (List<?>) fonts) {
					if (font instanceof FontNameAndPath) {
						recentFonts.add((FontNameAndPath) font);
					}
				}
			}
		}
	}

	// ---- build facts ----

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static boolean isSelvilio() {
		return "selvilio".equals(appName);
	}

	public static boolean isSnapemoji() {
		return "snapemoji".equals(appName);
	}

	public static boolean isVideoAE() {
		return "VideoAE".equals(appName);
	}

	public static void setChannel(String name) {
		channel = name;
	}

	/**
	 * The context is not used; a null or empty channel reads as "default".
	 */
	public static String getChannelName(Context context) {
		return TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
	}

	/** A Google Play build is one whose channel is "gplay". */
	public static boolean isGplayBuild() {
		// A channel never set is null, and equalsIgnoreCase(null) is false, so such a build counts
		// as not Google Play.
		return GPLAY_CHANNEL.equalsIgnoreCase(channel);
	}

	public static void setCustomVersion(String version) {
		customVersion = version;
	}

	public static void setVersionCode(int code) {
		versionCode = code;
	}

	/** The version set at start, else the package's version name, else "". */
	public static String getVersionName() {
		if (!TextUtils.isEmpty(customVersion)) {
			return customVersion;
		}
		Context context = instance.appContext;
		if (context != null) {
			try {
				// Any failure is logged and falls through to the empty string, so callers always
				// get a non-null name.
				String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				if (name != null) {
					return name;
				}
			} catch (Exception e) {
				Log.e(TAG, "getVersionName", e);
			}
		}
		return "";
	}

	/** Version name and code, e.g. "2.1.2(52)". */
	public static String getVersionTag() {
		// With no code set, versionCode is 0, giving for example "2.1.2(0)".
		return getVersionName() + "(" + versionCode + ")";
	}

	/** Whether the device id is in the comma-separated "testdevices" setting. */
	public static boolean isWhitelisted(String deviceId) {
		if (TextUtils.isEmpty(deviceId)) {
			return false;
		}
		String ids = instance.getString("testdevices");
		if (TextUtils.isEmpty(ids)) {
			return false;
		}
		// Entries are trimmed, so "abc, def" matches "def"; empty entries never match because the
		// id was checked non-empty above.
		for (String id : ids.split(",")) {
			if (deviceId.equals(id.trim())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTargetCompressionEnabled() {
		return instance.getBoolean("targetcompression", true);
	}

	public static boolean isSyncEnabled() {
		return instance.getBoolean("syncenabled", true);
	}

	public static boolean isSimpleEditorEnabled() {
		return instance.getBoolean("simpleeditor", true);
	}

	public static boolean isChannelEnabled() {
		return instance.getBoolean("channelenabled", false);
	}

	// ---- the store ----

	public String getString(String key) {
		if (key == null) {
			return null;
		}
		// Only the check of prefs is under the lock. Before init the pending map answers, so a
		// value saved early is read back, and a queued removal reads as null.
		synchronized (this) {
			if (prefs == null) {
				return pending.get(key);
			}
		}
		return prefs.getString(key, null);
	}

	/** A null value removes the key. */
	public void saveString(String key, String value) {
		// An empty or null key is ignored outright, even before init.
		if (TextUtils.isEmpty(key)) {
			return;
		}
		synchronized (this) {
			if (prefs == null) {
				pending.put(key, value);
				return;
			}
		}
		if (value == null) {
			// apply writes in the background; notifyListeners is what waits for the disk.
			prefs.edit().remove(key).apply();
		} else {
			prefs.edit().putString(key, value).apply();
		}
	}

	public void putString(String key, String value) {
		saveString(key, value);
	}

	public void remove(String key) {
		saveString(key, null);
	}

	public byte[] getBytes(String key) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		try {
			// NO_WRAP matches saveBytes; text that is not valid Base64 throws
			// IllegalArgumentException and yields null.
			return Base64.decode(value, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getBytes: " + key, e);
			return null;
		}
	}

	public void saveBytes(String key, byte[] data) {
		saveString(key, data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP));
	}

	public void putBytes(String key, byte[] data) {
		saveBytes(key, data);
	}

	/** Reads back a value saved with saveObject, or null. */
	public Object getObject(String key) {
		byte[] data = getBytes(key);
		if (data == null) {
			return null;
		}
		// Any failure in reading, such as corrupt bytes or an unknown class, is logged and yields
		// null, the same as a missing key.
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
			return in.readObject();
		} catch (Exception e) {
			Log.e(TAG, "getObject: " + key, e);
			return null;
		}
	}

	/** Keeps a Serializable value (Java serialization); anything else is not saved. */
	public void saveObject(String key, Object value) {
		if (value == null) {
			remove(key);
			return;
		}
		if (!(value instanceof Serializable)) {
			Log.e(TAG, "saveObject: not serializable, key " + key);
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Closing the stream in try-with-resources flushes it before toByteArray reads the
			// bytes.
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(value);
			}
			saveBytes(key, bytes.toByteArray());
		} catch (Exception e) {
			Log.e(TAG, "saveObject: " + key, e);
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return defValue;
		}
		value = value.trim();
		// Only "1", "0", "true" and "false" are understood (the words in any case). For example,
		// "yes" or "2" fall through to defValue.
		if ("1".equals(value) || "true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("0".equals(value) || "false".equalsIgnoreCase(value)) {
			return false;
		}
		return defValue;
	}

	public void saveBoolean(String key, boolean value) {
		saveString(key, value ? "1" : "0");
	}

	/** A decimal number, or a colour written "#RRGGBB" / "#AARRGGBB". */
	public int getInt(String key, int defValue) {
		String value = getString(key);
		if (TextUtils.isEmpty(value)) {
			return defValue;
		}
		try {
			value = value.trim();
			if (value.startsWith("#")) {
				// Color.parseColor turns "#FF0000" into 0xFFFF0000 and "#80FFFFFF" into
				// 0x80FFFFFF. It throws IllegalArgumentException on other forms, which the catch
				// turns into defValue.
				return Color.parseColor(value);
			}
			// Parsing as long and casting keeps the low 32 bits, so "4294967295" reads as -1.
			// NumberFormatException is an IllegalArgumentException, so bad text lands in the
			// catch.
			return (int) Long.parseLong(value);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "getInt: " + key + "=" + value, e);
			return defValue;
		}
	}

	public void saveInt(String key, int value) {
		// Colours are saved as signed decimals; for example, opaque black is written "-16777216"
		// and read back by getInt's decimal branch.
		saveString(key, Integer.toString(value));
	}

	/**
	 * Writes the pending values to disk now (saves are otherwise written in the background); called
	 * before the process is ended.
	 */
	public void notifyListeners() {
		SharedPreferences p;
		synchronized (this) {
			p = prefs;
		}
		if (p != null) {
			// commit on an empty editor blocks this thread until the store is on disk. Before
			// init, p is null and nothing is written; the queued values stay in memory.
			p.edit().commit();
		}
	}

	/** Kept as the "k_enabled" flag; nothing in the app reads it back. */
	public void setEnabled(boolean enabled) {
		saveBoolean("k_enabled", enabled);
	}

	/** The store has nothing to do when the main screen starts. */
	public void onMainScreenStart() {
	}

	/** The store has nothing to do when the main screen stops. */
	public void onMainScreenStop() {
	}

	// ---- servers ----

	public String getServerUrl(String userId) {
		// The order is: the saved setting, then the system property, then the built-in default.
		// userId is not used.
		String url = getString("serverurl");
		if (TextUtils.isEmpty(url)) {
			url = System.getProperty(SERVER_URL_PROPERTY);
		}
		if (TextUtils.isEmpty(url)) {
			url = DEFAULT_SERVER_URL;
		}
		// Adds the slash paths are joined to; for example, ".../api" becomes ".../api/".
		return withSlash(url);
	}

	/** Sets the server address; null goes back to the system property or the default. */
	public void setServerUrl(String url) {
		saveString("serverurl", url);
	}

	/** The sticker server when one is set ("emojiserver"), else the main server. */
	public String getEmojiServer(String userId) {
		String url = getString("emojiserver");
		if (TextUtils.isEmpty(url)) {
			return getServerUrl(userId);
		}
		return withSlash(url);
	}

	/** Drops the sticker server, so requests go to the main server again. */
	public void resetEmojiServer(String userId) {
		// userId is not used; removing the key makes getEmojiServer fall back to getServerUrl.
		remove("emojiserver");
	}

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + "/";
	}

	// ---- outside services (empty until configured) ----

	public String getWechatId() {
		return getStringOr("wechatappid", "");
	}

	public String getQqAppId() {
		return getStringOr("qqappid", "");
	}

	public String getQqGroupKey() {
		return getStringOr("qqgroupkey", "");
	}

	public String getAdsAppId() {
		return getStringOr("adsappid", "");
	}

	public String getAdsBannerId() {
		return getStringOr("adsbannerid", "");
	}

	public String getQqSplashId() {
		return getStringOr("qqsplashid", "");
	}

	/** The product's social page id (used for the Facebook page). */
	public String getProductId() {
		return getStringOr("productid", "");
	}

	/** The product's social handle (used for the Twitter page). */
	public String getAppTag() {
		return getStringOr("apptag", "");
	}

	public String getPrivacyUrl() {
		return getStringOr("privacyurl", "");
	}

	public String getBaiduImageUrl() {
		return getStringOr("baiduimageurl", "https://image.baidu.com/search/index?tn=baiduimage&word=");
	}

	public String getGoogleSearchUrl() {
		return getStringOr("googlesearchurl", "https://www.google.com/search?tbm=isch&q=");
	}

	public String getBaiduSearchJs() {
		return getStringOr("baidusearchjs", "");
	}

	public String getBaiduBlockJs() {
		return getStringOr("baidublockjs", "");
	}

	public String getGoogleBlockJs() {
		return getStringOr("googleblockjs", "");
	}

	/**
	 * A missing value and an empty string both give defValue.
	 */
	private String getStringOr(String key, String defValue) {
		String value = getString(key);
		return TextUtils.isEmpty(value) ? defValue : value;
	}

	// ---- server-driven content and flags ----

	public boolean canPublishGif() {
		return getBoolean("canpublishgif", true);
	}

	public boolean isPrivacyAccepted() {
		// Only the exact text "ok" counts as accepted; any other value, or none, means not
		// accepted.
		return "ok".equals(getString("k_privacy_config"));
	}

	public ArrayList<String> getHotExpressions() {
		ArrayList<String> list = fromJson(getString("hotexpressions"), new TypeToken<ArrayList<String>>() {
		});
		// A missing or unparsable value gives a new empty list, never null.
		return list == null ? new ArrayList<String>() : list;
	}

	/** Custom display names of fonts, by font name. */
	public Map<String, String> getFontDescribe() {
		Map<String, String> map = fromJson(getString("fontdescribe"), new TypeToken<HashMap<String, String>>() {
		});
		return map == null ? new HashMap<String, String>() : map;
	}

	/** Banners for the channel ("banners_zh_" + channel), else the common ones ("banners_zh"). */
	public List<BannerBean> getBannersZh(String channelName) {
		return getBanners("banners_zh", channelName);
	}

	public List<BannerBean> getBannersEn(String channelName) {
		return getBanners("banners_en", channelName);
	}

	private List<BannerBean> getBanners(String key, String channelName) {
		// For channel "xyz", this reads "banners_zh_xyz" first and "banners_zh" only if that is
		// empty. A channel value that is present but is bad JSON does not fall back; it gives an
		// empty list.
		String json = TextUtils.isEmpty(channelName) ? null : getString(key + "_" + channelName);
		if (TextUtils.isEmpty(json)) {
			json = getString(key);
		}
		List<BannerBean> list = fromJson(json, new TypeToken<ArrayList<BannerBean>>() {
		});
		return list == null ? new ArrayList<BannerBean>() : list;
	}

	private <T> T fromJson(String json, TypeToken<T> type) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// The TypeToken carries the generic element type, so Gson builds BannerBean or String
			// elements rather than maps. Any parse error is logged with the offending text.
			return gson.fromJson(json, type.getType());
		} catch (Exception e) {
			Log.e(TAG, "bad setting value: " + json, e);
			return null;
		}
	}

	public int getAdrTagBgColor() {
		return getInt("adrtagbgcolor", 0xFFEEEEEE);
	}

	public int getAdrTagTextColor() {
		return getInt("adrtagtextcolor", 0xFF666666);
	}

	/** How many recent searches are kept. */
	public int getMaxHistory() {
		return getInt("maxhistory", 20);
	}

	/** Days a template project must wait between updates; 0 means no check. */
	public int getMinEditDays() {
		return getInt("mineditdays", 0);
	}

	public boolean canCheckProjEdit() {
		// A negative value also turns the check off, because only values above zero pass.
		return getMinEditDays() > 0;
	}

	public boolean isAutoCleanHae() {
		return getBoolean("k_autocleanhae", false);
	}

	public void setAutoCleanHae(boolean value) {
		saveBoolean("k_autocleanhae", value);
	}

	/** Set: a single frame is still made as a GIF, not a PNG. */
	public boolean isFlagExtra() {
		return getBoolean("k_flagextra", false);
	}

	public void setFlagExtra(boolean value) {
		saveBoolean("k_flagextra", value);
	}

	public boolean alwaysExportGif() {
		// Reads the same "k_flagextra" flag as isFlagExtra.
		return isFlagExtra();
	}

	// ---- colours ----

	public int getEraserColor() {
		// "k_pencolor" is shared with setPenColor, so the pen and the eraser always show the same
		// colour.
		return getInt("k_pencolor", Color.WHITE);
	}

	public void setEraserColor(int color) {
		saveInt("k_pencolor", color);
	}

	/** The drawing pen colour; the same setting getEraserColor reads. */
	public void setPenColor(int color) {
		setEraserColor(color);
	}

	public int getLastColor() {
		return getInt("k_lastcolor", Color.BLACK);
	}

	public void setLastColor(int color) {
		saveInt("k_lastcolor", color);
	}

	/** Moves the colour to the front of the recent colours, keeping at most five. */
	public synchronized void addRecentColor(int color) {
		List<Integer> colors = getRecentColors();
		// Boxing selects remove(Object), removing by value; an int argument would remove by index.
		colors.remove(Integer.valueOf(color));
		colors.add(0, color);
		while (colors.size() > MAX_RECENT_COLORS) {
			colors.remove(colors.size() - 1);
		}
		// Saved as an ArrayList, which is Serializable, so saveObject accepts it.
		saveObject("k_recentcolors", new ArrayList<>(colors));
	}

	public void clearRecentColors() {
		remove("k_recentcolors");
	}

	@SuppressWarnings("unchecked")
	private List<Integer> getRecentColors() {
		Object value = getObject("k_recentcolors");
		List<Integer> colors = new ArrayList<>();
		if (value instanceof List) {
			for (Object c : (List<Object>) value) {
				if (c instanceof Integer) {
					colors.add((Integer) c);
				}
			}
		}
		return colors;
	}

	/** The recent colours first, then the preset colours not among them. */
	public List<Integer> getColorPalette(Context context) {
		if (context != null) {
			// Opens the store first, so the recent colours come from disk and not only from values
			// queued before init.
			init(context);
		}
		List<Integer> palette = getRecentColors();
		for (int c : DialogHelper.PRESET_COLORS) {
			// contains compares boxed values, so a preset already among the recent colours is not
			// repeated.
			if (!palette.contains(c)) {
				palette.add(c);
			}
		}
		return palette;
	}

	// ---- fonts ----

	/** Moves the font to the front of recentFonts (at most twenty) and saves the list. */
	public void addRecentFont(FontNameAndPath font, Context context) {
		if (font == null) {
			return;
		}
		if (context != null) {
			init(context);
		}
		synchronized (recentFonts) {
			// Drops an earlier entry equal to font by its equals before putting font first, so a
			// font reused is moved rather than listed twice.
			recentFonts.remove(font);
			recentFonts.add(0, font);
			while (recentFonts.size() > MAX_RECENT_FONTS) {
				recentFonts.remove(recentFonts.size() - 1);
			}
		}
		// Saving runs outside the list lock and works on a copy.
		saveRecentFonts();
	}

	public void saveRecentFonts() {
		ArrayList<FontNameAndPath> copy;
		synchronized (recentFonts) {
			// The copy is taken under the lock, so serialization never walks a list another thread
			// is changing.
			copy = new ArrayList<>(recentFonts);
		}
		saveObject("k_recentfonts", copy);
	}

	/** The phone font list FontManager saved as JSON ("l_phonefonts"). */
	public String getPhoneFonts() {
		return getString("l_phonefonts");
	}

	// ---- files ----

	/** The file a clip's frame list is written to, under the cache folder. */
	public String getVideoToGifDir(Context context) {
		// Needs either a context argument or a prior init; the folder is created when missing.
		Context ctx = context != null ? context : appContext;
		File dir = new File(ctx.getCacheDir(), "videotogif");
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return new File(dir, "framelist.json").getAbsolutePath();
	}

	/**
	 * Deletes the file last saved to the album for sharing ("shareMediaStoreUri"), with its media
	 * store row, and forgets it.
	 */
	public void deleteShareMedia() {
		String path = getString("shareMediaStoreUri");
		if (TextUtils.isEmpty(path)) {
			return;
		}
		try {
			if (appContext != null) {
				ContentResolver resolver = appContext.getContentResolver();
				// Removes the media store rows whose DATA column equals the saved path, then the
				// file itself; a failure at either step is logged.
				resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media.DATA + "=?", new String[]{path});
			}
			File file = new File(path);
			if (file.isFile()) {
				file.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "deleteShareMedia: " + path, e);
		}
		// The key is forgotten even when deletion failed, so each saved file is tried only once.
		remove("shareMediaStoreUri");
	}

	// ---- resource urls ----

	/** The url shown in lists: medium quality, else high, else low. */
	public String getImageUrl(MyEmojiItem item) {
		if (item == null) {
			return null;
		}
		// Takes the first non-empty of medium, high and low; if all are empty, the result is null.
		return firstNonEmpty(item.mdImageUrl, item.hqImageUrl, item.ldImageUrl);
	}

	/** The full file: high quality, else medium, else low. */
	public String getDownloadUrl(MyEmojiItem item) {
		if (item == null) {
			return null;
		}
		return firstNonEmpty(item.hqImageUrl, item.mdImageUrl, item.ldImageUrl);
	}

	/** The file shared or saved: the full file. */
	public String getEmojiUrl(MyEmojiItem item) {
		return getDownloadUrl(item);
	}

	/** The plain (non-WebP) full file, whose extension tells a still image from a GIF. */
	public String getSimpleImageUrl(MyEmojiItem item) {
		return getDownloadUrl(item);
	}

	/** The WebP file, or null when the item has none. */
	public String getWebpUrl(MyEmojiItem item) {
		if (item == null || TextUtils.isEmpty(item.webpUrl)) {
			return null;
		}
		return item.webpUrl;
	}

	public boolean isWebpUrl(MyEmojiItem item, String url) {
		if (url == null) {
			return false;
		}
		if (item != null && url.equals(item.webpUrl)) {
			return true;
		}
		// Falls back to the extension, in any case, for urls that are not the item's own WebP
		// field.
		return url.toLowerCase().endsWith(".webp");
	}

	/** Whether the url is a preview variant rather than the full file. */
	public boolean isUrlChanged(MyEmojiItem item, String url) {
		// When item is null, the download url is null, so any non-null url counts as changed.
		return url != null && !url.equals(getDownloadUrl(item));
	}

	/** The size of the full file as text, or "" when unknown. */
	public String getFileSizeText(MyEmojiItem item) {
		if (item == null || appContext == null) {
			return "";
		}
		long size;
		// Picks the size field in the same order getDownloadUrl picks the url, so the size belongs
		// to the file downloaded; a size of 0 or less shows as "".
		if (!TextUtils.isEmpty(item.hqImageUrl)) {
			size = item.hqFileSizeInBytes;
		} else if (!TextUtils.isEmpty(item.mdImageUrl)) {
			size = item.mqFileSizeInBytes;
		} else {
			size = item.lqFileSizeInBytes;
		}
		return size > 0 ? Formatter.formatShortFileSize(appContext, size) : "";
	}

	public String getStickerImageUrl(MyStickerItem item) {
		return item == null ? null : item.imageUrl;
	}

	/** The icon of a search result, chosen like getImageUrl. */
	public String getSearchImageUrl(MyEmojiSearchItem item) {
		if (item == null) {
			return null;
		}
		return firstNonEmpty(item.mdImageUrl, item.hqImageUrl, item.ldImageUrl);
	}

	/**
	 * Returns the first value that is neither null nor empty, else null.
	 */
	private static String firstNonEmpty(String... values) {
		for (String v : values) {
			if (!TextUtils.isEmpty(v)) {
				return v;
			}
		}
		return null;
	}
}
