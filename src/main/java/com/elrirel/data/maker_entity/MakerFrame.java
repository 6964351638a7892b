/*
 * One frame, given by index into the resource named by resid, plus a video flag and a preload
 * window. Bitmaps come from GifFrameCache at full size for making or at small size for display.
 */
package com.elrirel.data.maker_entity;

import android.graphics.Bitmap;

import java.io.Serializable;

import app.lorrelin.GifFrameCache;

public class MakerFrame implements Serializable
{
	public long index;
	public String resid; //map key or filepath
	
	//是不是当前加载的是视频
	public boolean isVideo = false;
	
	public MakerFrame(long index, String resid)
	{
		this.index = index;
		this.resid = resid;
	}
	
	public MakerFrame(long index, String resid, boolean isVideo, long preloadFrom, long preloadEnd)
	{
		this.index = index;
		this.resid = resid;
		this.isVideo = isVideo;
		this.preloadEnd = preloadEnd;
		this.preloadFrom = preloadFrom;
	}
	
	public long preloadFrom;
	public long preloadEnd;
	
	
	/**
	 * Copies only index and resid; isVideo and the preload window return to their defaults.
	 */
	@Override
	public MakerFrame clone()
	{
		return new MakerFrame(index, resid);
	}
	
	public Bitmap getBitmapForMaker()
	{
		return GifFrameCache.getInstance().loadFrame(resid, index);
	}
	
	public Bitmap getBitmapForShow()
	{
		return GifFrameCache.getInstance().loadSmallFrame(resid, index);
	}
}
