/*
 * Points to one stroke image used in per-character display, stored either in the app's assets or
 * at a path. It can open the image as a stream, or build a Universal Image Loader URI: asset paths
 * get the asset scheme, HTTP and HTTPS paths pass through unchanged, and anything else gets the
 * file scheme.
 */
package com.elrirel.data.maker_entity;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 逐字显示中的笔画
 *
 */
public class FontStripesItem
{
	public String Path;
	public boolean isAssets;
	
	public FontStripesItem()
	{
	}
	
	/**
	 * The asset branch needs a non-null context; otherwise Path is opened as a local file. The
	 * caller must close the returned stream.
	 */
	public InputStream getInputStream(final Context context) throws IOException
	{
		if (isAssets())
		{
			return context.getResources().getAssets().open(Path);
		}
		else
			return new FileInputStream(Path);
	}
	
	public String getPath()
	{
		return Path;
	}
	
	public String getUri()
	{
		String uri = null;
		if (isAssets)
			uri = ImageDownloader.Scheme.ASSETS.wrap(Path);
		else
		{
			// The scheme is read from the path's prefix, so a URL stored as Path is used as is.
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(Path);
			if (scheme == ImageDownloader.Scheme.HTTP || scheme == ImageDownloader.Scheme.HTTPS)
			{
				uri = Path;
			}
			else
				uri = ImageDownloader.Scheme.FILE.wrap(Path);
		}
		
		return uri;
	}
	
	public boolean isAssets()
	{
		return isAssets;
	}
	
	public void setAssets(boolean assets)
	{
		isAssets = assets;
	}
	
	public void setPath(String path)
	{
		Path = path;
	}
	
	public FontStripesItem(String path, boolean assets)
	{
		Path = path;
		isAssets = assets;
	}
}
