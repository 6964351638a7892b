/*
 * Describes a font by display name, file or asset path and an optional content MD5, and turns that
 * description into an Android Typeface. Its identity is the MD5 when present, else the name.
 * getTypeFace looks that identity up in a static cache shared by all instances, loads the font
 * from assets or a file on a miss, and drops the least recently used entry when the cache is full.
 * When loading fails it asks FontManager for a matching font and copies that font's fields into
 * this one. The names "default" and "defaultbold" stand for the system fonts, and weak references
 * hold a shared instance of each.
 */
package com.elrirel.data.maker_entity;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.airbnb.lottie.model.MutablePair;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.FontManager;
import com.elrirel.utils.Md5Utils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.nustaq.serialization.annotations.Version;

public class FontNameAndPath implements Serializable
{
	public boolean isAssets;
	public String Path;
	public String Name;
	
	@Version(19)
	public String fileMd5;

	@Version(34)
	public String resId;
	
	
	public FontNameAndPath()
	{

	}
	
	/**
	 * Double-checked lookup: it first reads the weak reference without locking, and only on a miss
	 * takes the class lock and checks again, so concurrent callers usually get one shared
	 * instance. Once that instance has been collected, a new one is built and stored.
	 */
	public static FontNameAndPath createDefault()
	{
		WeakReference<FontNameAndPath> localRef = defaultFont;
		if (localRef != null)
		{
			FontNameAndPath font = localRef.get();
			if (font != null)
				return font;
		}
		
		synchronized (FontNameAndPath.class)
		{
			if (defaultFont != null)
			{
				FontNameAndPath font = defaultFont.get();
				if (font != null)
					return font;
			}
			// The path is null, so there is no file to hash and the id falls back to the name.
			FontNameAndPath font = new FontNameAndPath("default", null, false);
			defaultFont = new WeakReference<>(font) ;
			return font;
		}
	}
	
	/**
	 * Same double-checked weak-reference lookup as createDefault, for the bold system font.
	 */
	public static FontNameAndPath createDefaultBold()
	{
		WeakReference<FontNameAndPath> localRef = defaultBoldFont;
		if (localRef != null)
		{
			FontNameAndPath font = localRef.get();
			if (font != null)
				return font;
		}
		
		synchronized (FontNameAndPath.class)
		{
			if (defaultBoldFont != null)
			{
				FontNameAndPath font = defaultBoldFont.get();
				if (font != null)
					return font;
			}
			FontNameAndPath font = new FontNameAndPath("defaultbold", null, false);
			defaultBoldFont = new WeakReference<>(font) ;
			return font;
		}
	}
	
	
	public static boolean isDefault(String fontname)
	{
		return "default".equals(fontname) || "defaultbold".equals(fontname);
	}
	/**
	 * Two fonts are equal when their ids (MD5 or name), asset flags, names and paths all match.
	 * hashCode uses only name, path and asset flag, so equal objects still hash alike.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof FontNameAndPath))
			return false;
		
		final FontNameAndPath other = (FontNameAndPath) o;
		if (!TextUtils.equals(other.getFontId(), getFontId()))
			return false;
		if (isAssets != other.isAssets)
			return false;
		if (Name != null ? !Name.equals(other.Name) : other.Name != null)
			return false;
		if (Path != null ? !Path.equals(other.Path) : other.Path != null)
			return false;
		return true;
	}
	
	
	/**
	 * Runs only while fileMd5 is empty and only for readable non-asset files. Asset fonts
	 * therefore keep an empty MD5, and their id falls back to Name.
	 */
	public void generateMD5IfNeed()
	{
		if (TextUtils.isEmpty(fileMd5))
		{
			if (!isAssets && FileUtils.isReadableFile(Path))
			{
				fileMd5 = Md5Utils.md5OfFileLimited(Path, true);
			}
		}
	}
	
	public String getExt()
	{
		return Path != null ? FileUtils.getExtension(Path) :null;
	}
	
	/**
	 * An empty MD5 counts as missing: with fileMd5 "" and Name "Sans", the id is "Sans".
	 */
	public String getFontId()
	{
		return !TextUtils.isEmpty(fileMd5) ? fileMd5 : Name;
	}
	
	public String getName()
	{
		return Name;
	}
	
	public String getPath()
	{
		return Path;
	}
	
	/**
	 * Never returns null, because every failure ends at Typeface.DEFAULT. The two system names
	 * return before the cache is consulted.
	 */
	public Typeface getTypeFace(final Context context)
	{
		Typeface face = null;
		try
		{
			if ("default".equals(Name))
			{
				face = Typeface.DEFAULT;
				return face;
			}
			else if ("defaultbold".equals(Name))
			{
				face = Typeface.DEFAULT_BOLD;
				return face;
			}
			else
			{
				// Matches getFontId, except that an empty Name gives null, which skips both the
				// cache lookup and the later insert.
				String id = !TextUtils.isEmpty(fileMd5) ? fileMd5 : (!TextUtils.isEmpty(Name)? Name : null);
				if (id != null)
				{
					synchronized (name2font)
					{
						MutablePair<Typeface, Long> pair = name2font.get(id);
						if (pair != null)
						{
							// Refreshes the last-use time, which is the value eviction compares.
							pair.second = System.currentTimeMillis();
							return face = pair.first;
						}
					}
				}
				
				try
				{
					// An asset font needs a Context. With a null context it falls to the file
					// branch, which loads only if Path is a readable file.
					if (isAssets && context != null)
						face = Typeface.createFromAsset(context.getAssets(), Path);
					else if (FileUtils.isReadableFile(Path))
						face = Typeface.createFromFile(Path);
				}
				catch (Exception e)
				{
					AppLog.errorWithThrowable("Font", e);
				}
					
				// Reached when no face was loaded or there is no id to cache it under.
				if (face == null || TextUtils.isEmpty(id))
				{
					FontNameAndPath font = null;
					if (!TextUtils.isEmpty(fileMd5))
					{
						font = FontManager.findFontByMd5(fileMd5, this);
					}
					
					if (font == null)
					{
						font = FontManager.findFontByName(Name,this);
					}
					
					if (font != null)
					{
						AppLog.error("Font", "find from cache");
						// Recursive: the found font resolves its own face, possibly from the
						// shared cache.
						face = font.getTypeFace(context);
						if (face != null)
						{
							AppLog.error("Font", "create font from cache");
							//都同步
							setPath(font.Path);
							setName(font.Name);
							isAssets = font.isAssets;
							fileMd5 = font.fileMd5;
							return face;
						}
					}
					
					// Caught by the outer handler, which logs it and falls back to
					// Typeface.DEFAULT.
					throw new Exception(String.format("failed to creatte font,return null,fontname:%s,path:%s", Name, Path));
				}
				else
				{
					synchronized (name2font)
					{
						//限制最大缓存数量,移除上次使用时间最远的
						if (name2font.size() >= kMaxCacheFontSize)
						{
							// Linear scan for the smallest last-use time. With entries last used
							// at 100, 50 and 300, the one at 50 is removed before the new face
							// goes in, so the map stays at three entries.
							long min = Long.MAX_VALUE;
							String removeId = null;
							for (Map.Entry<String, MutablePair<Typeface, Long>> entry : name2font.entrySet())
							{
								MutablePair<Typeface, Long> typeface = entry.getValue();
								if (typeface.second < min)
								{
									min = typeface.second;
									removeId = entry.getKey();
								}
							}
							
							if (removeId != null)
								name2font.remove(removeId);
						}
						name2font.put(id, new MutablePair<Typeface, Long>(face, System.currentTimeMillis()));
					}
				}
			}
		}
		catch (Exception e)
		{
			AppLog.errorWithThrowable("FontNameAndPath", e);
			face = Typeface.DEFAULT;
		}
		if (face == null)
			face = Typeface.DEFAULT;
		return face;
	}
	
	@Override
	public int hashCode()
	{
		int result;
		result = (Name != null ? Name.hashCode() : 0);
		result = 31 * result + (Path != null ? Path.hashCode() : 0);
		result = 31 * result + (isAssets ? 1 : 0);
		return result;
	}
	
	public boolean isAssets()
	{
		return isAssets;
	}
	
	/**
	 * Looser than equals: matching non-null MD5s are enough; otherwise it needs equal, non-empty
	 * names. Paths and asset flags are ignored, and other must not be null.
	 */
	public boolean isSameFont(FontNameAndPath other)
	{
		if (other.fileMd5 != null && fileMd5 != null && TextUtils.equals(other.fileMd5, fileMd5))
			return true;
		return !TextUtils.isEmpty(Name) && TextUtils.equals(Name, other.Name);
	}
	
	public boolean isSystemFont()
	{
		return "default".equals(Name) || "defaultbold".equals(Name);
	}
	
	public void setAssets(boolean assets)
	{
		isAssets = assets;
	}
	
	public void setName(String name)
	{
		Name = name;
	}
	
	public void setPath(String path)
	{
		Path = path;
	}
	
	/**
	 * The MD5 of a readable local file is computed at construction, so the id is settled before
	 * first use.
	 */
	public FontNameAndPath(String name, String path, boolean assets)
	{
		Name = name;
		Path = path;
		isAssets = assets;
		generateMD5IfNeed();
	}
	
	public FontNameAndPath(String name, String path, boolean assets, String resId)
	{
		Name = name;
		Path = path;
		isAssets = assets;
		this.resId = resId;
		generateMD5IfNeed();
	}

	/**
	 * Upper bound on the shared cache; eviction runs once the map reaches this size.
	 */
	final static int kMaxCacheFontSize = 3;
	/**
	 * Shared by every instance and guarded by locking on the map itself. Each value pairs a
	 * Typeface with its last-use time in milliseconds.
	 */
	static Map<String, MutablePair<Typeface, Long>> name2font = new HashMap<>();

	/**
	 * Weak, so an unused default instance can be collected and is rebuilt on the next request.
	 */
	static WeakReference<FontNameAndPath> defaultBoldFont;
	static WeakReference<FontNameAndPath> defaultFont;
	
}
