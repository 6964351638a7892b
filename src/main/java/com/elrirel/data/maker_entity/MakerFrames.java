/*
 * A run of frames taken from a video, GIF or image. Frame i maps to source position resFrom + i *
 * resIncrPosPerFrame, for i from 0 to resFrameCount - 1. Video frames come from a cached
 * MediaSource2 decoder when one is found, otherwise from GifFrameCache. When a VideoToGifItem with
 * an available converted file is attached, both bitmap getters read from the converted path and
 * its begin time instead. Switching between the two sources draws a new random cache id, so
 * decoders cached for the other source are not reused. The getters are synchronized because they
 * change that id and flag.
 */
package com.elrirel.data.maker_entity;

import android.graphics.Bitmap;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;

import java.io.Serializable;

import org.nustaq.serialization.annotations.Version;

import app.lorrelin.CacheDirs;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MediaSource2;
import app.lorrelin.MediaSourceFactory;

public class MakerFrames implements Serializable
{
	static final String TAG = "MakerFrame";
	
	//resbeginTime,
	public long resFrom;
	public String resid; //map key or filepath
	public int resFrameCount;
	//每帧的时间位置增长数值
	public int resIncrPosPerFrame;
	//是不是当前加载的是视频
	public boolean isVideo = false;
	
	public long preloadFrom;
	public long preloadEnd;
	
	/**
	 * Set only for a video that needs conversion (see the VideoToGifItem constructor).
	 */
	@Version(11)
	public VideoToGifItem videoToGifItem;
	
	/**
	 * Key under which decoders are looked up and re-registered; replaced whenever the frame source
	 * switches.
	 */
	transient String curCacheId = Md5Utils.randomMd5();
	transient volatile boolean currentUseConvert = false;
	
	/**
	 * Difference of the preload window's ends; for GIF frames these are frame positions, not
	 * times.
	 */
	public long getDurationMS()
	{
		return preloadEnd - preloadFrom;
	}
	
	/**
	 * The source's duration becomes resFrameCount, and 1000 divided by its frame count becomes the
	 * step. For example, a duration of 4000 and a frame count of 25 give 4000 frames spaced 40
	 * apart, with a preload window of 0 to 4000. A frame count of 0 throws, and the method returns
	 * null.
	 */
	public static MakerFrames createByVideo(String videoPath, MediaSource2 source)
	{
		try
		{
			boolean needRef = false;
			if (source == null)
			{
				source = MediaSourceFactory.create(videoPath);
				needRef = true;
			}
			int resincrpos = source.getDuration();
			int count = 1000 / source.getFrameCount();
			MakerFrames makerFrame = new MakerFrames(0,
					count, resincrpos, videoPath, true, 0, resincrpos);
			// Only a source created here is handed to the cache; a source supplied by the caller
			// is left to the caller.
			if (needRef)
				MediaSourceFactory.cacheSource(videoPath, source);
			return makerFrame;
		}
		catch (Exception e)
		{
			AppLog.errorWithThrowable(TAG, e);
		}
		return null;
	}
	
	/**
	 * A GIF with 12 frames gives step 1, 12 frames and a preload window of 0 to 12, so frame i
	 * reads position i. Returns null on any exception.
	 */
	public static MakerFrames createGifOrBitmapFrames(String localPath, MediaSource2 source)
	{
		try
		{
			if (!CacheDirs.isCommonShare())
			{
				localPath = FileUtils.localizePath(localPath, CacheDirs.getAppContext());
			}
			boolean needRef = false;
			if (source == null)
			{
				source = MediaSourceFactory.create(localPath);
				needRef = true;
			}
			int frameCount = source.getFrameCount();
			
			MakerFrames makerFrame = new MakerFrames(0,
					1, frameCount, localPath, false, 0, frameCount);
			if (needRef)
				MediaSourceFactory.cacheSource(localPath, source);
			return makerFrame;
		}
		catch (Exception e)
		{
			AppLog.errorWithThrowable(TAG, e);
		}
		return null;
	}
	
	
	public static MakerFrames createVideoToGifItemFrames(VideoToGifItem item)
	{
		return new MakerFrames(item);
	}
	
	public MakerFrames()
	{
	
	}
	
	public synchronized Bitmap getBitmapForMaker(long index)
	{
		String realPath = null;
		long realFrom = 0;
		// Availability is checked on every call, so the switch to the converted file happens as
		// soon as it exists.
		if (videoToGifItem != null && videoToGifItem.isConvertFileAvailable())
		{
			realPath = videoToGifItem.cvtVideoPath;
			realFrom = videoToGifItem.cvtBeginTime;
			if (!currentUseConvert)
			{
				currentUseConvert = true;
				curCacheId = Md5Utils.randomMd5();
			}
			
		}
		else
		{
			realPath = resid;
			realFrom = resFrom;
			if (currentUseConvert)
			{
				currentUseConvert = false;
				curCacheId = Md5Utils.randomMd5();
			}
		}
		
		// The range check runs before mapping. With resFrom 1000, step 40 and index 3, position
		// 1120 is read.
		if (index < 0 || index >= resFrameCount)
		{
			return null;
		}
		index = realFrom + resIncrPosPerFrame * index;
		if (isVideo)
		{
			try
			{
				MediaSource2 source2 = MediaSourceFactory.findCached(realPath, curCacheId);
				if (source2 != null)
				{
					Bitmap bitmap = source2.getThumbnail(index,
							GifFrameCache.getDecodeSize());
					// Re-registers the decoder under the current id, so the next call finds it
					// again.
					MediaSourceFactory.putInCache(curCacheId, source2);
					return bitmap;
				}
			}
			catch (Exception e)
			{
				AppLog.error(TAG, "exception on decode url:%s", realPath);
				AppLog.errorWithThrowable(TAG, e);
	
			}
		}
		// Used for non-video frames, when no cached decoder exists, or after decoding throws.
		return GifFrameCache.getInstance().loadFrame(realPath, index);
	}
	
	/**
	 * Same source choice and index mapping as getBitmapForMaker, but it returns the small display
	 * frame.
	 */
	public synchronized Bitmap getBitmapForShow(long index)
	{
		String realPath = null;
		long realFrom = 0;
		if (videoToGifItem != null && videoToGifItem.isConvertFileAvailable())
		{
			realPath = videoToGifItem.cvtVideoPath;
			realFrom = videoToGifItem.cvtBeginTime;
			if (!currentUseConvert)
			{
				currentUseConvert = true;
				curCacheId = Md5Utils.randomMd5();
			}
		}
		else
		{
			realPath = resid;
			realFrom = resFrom;
			if (currentUseConvert)
			{
				currentUseConvert = false;
				curCacheId = Md5Utils.randomMd5();
			}
		}
		
		if (index < 0 || index >= resFrameCount)
		{
			return null;
		}
		index = realFrom + resIncrPosPerFrame * index;
		
		if (isVideo)
		{
			try
			{
				MediaSource2 source2 = MediaSourceFactory.findCached(realPath, curCacheId);
				if (source2 != null)
				{
					Bitmap bitmap = source2.getThumbnail(index,
							GifFrameCache.getDecodeSize());
					MediaSourceFactory.putInCache(curCacheId, source2);
					return bitmap;
				}
			}
			catch (Exception e)
			{
				AppLog.error(TAG, "exception on decode url:%s", realPath);
				AppLog.errorWithThrowable(TAG, e);
			}
		}
		return GifFrameCache.getInstance().loadSmallFrame(realPath, index);
	}
	
	/**
	 * With an attached item, the copy is rebuilt from that item's current fields; otherwise the
	 * fields are copied, and the constructor localizes resid again.
	 */
	@Override
	public MakerFrames clone()
	{
		if (videoToGifItem != null)
		{
			return new MakerFrames(videoToGifItem);
		}
		return new MakerFrames(resFrom, resIncrPosPerFrame, resFrameCount,
				resid, isVideo, preloadFrom, preloadEnd);
	}
	
	/**
	 * resid is localized only when no conversion is needed.
	 */
	public MakerFrames(VideoToGifItem item)
	{
		resid = item.getmVideoPath();
		if (!CacheDirs.isCommonShare())
		{
			if (!item.needConvert())
			{
				resid = FileUtils.localizePath(resid, CacheDirs.getAppContext());
			}
		}
		resFrom = item.getStartTimeMs();
		resFrameCount = item.getFrameCount();
		// The cast drops any fractional part of the per-frame duration.
		resIncrPosPerFrame = (int) item.fDurationPerFrame;
		this.isVideo = item.isVideo();
		preloadFrom = item.getStartTimeMs();
		preloadEnd = item.getEndTimeMs();
		
		//只有真的是视频的情况，并且需要转码，才能是videoToGifItem
		if (item.isVideo())
		{
			if (item.needConvert())
				videoToGifItem = item;
		}
	}
	
	/**
	 * The second argument is the per-frame step and the third is the frame count.
	 */
	public MakerFrames(long from, int durationPerFrame, int frameCount,
					   String resid, boolean isVideo, long preloadFrom, long preloadEnd)
	{
		
		resFrom = from;
		resFrameCount = frameCount;
		resIncrPosPerFrame = durationPerFrame;
		this.resid = resid;
		if (!CacheDirs.isCommonShare())
			this.resid = FileUtils.localizePath(resid, CacheDirs.getAppContext());
		this.isVideo = isVideo;
		this.preloadEnd = preloadEnd;
		this.preloadFrom = preloadFrom;
	}
	
}
