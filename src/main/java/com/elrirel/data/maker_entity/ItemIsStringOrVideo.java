/*
 * A selected media item, held either as a plain URL or as a VideoToGifItem that carries clip
 * details. mediaType (0 unknown, 1 video, 2 image) decides isImage and isVideo when it is set;
 * otherwise they defer to the VideoToGifItem. toImageVideoToGifItem builds that item on demand
 * from frame info read through GifFrameCache and stores it, after which getmUrl returns the item's
 * video path instead of url.
 */
package com.elrirel.data.maker_entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.elrirel.data.album.PhonePhoto;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;

import java.io.Serializable;

import app.lorrelin.GifFrameCache;

public class ItemIsStringOrVideo implements Serializable
{
	public String url;
	public VideoToGifItem videoToGifItem;
	
	public int mediaType; // 0：未知 1：视频 2：图片
	
	public volatile boolean isDelete = false;


	public ItemIsStringOrVideo()
	{
	}
	
	
	/**
	 * isDelete takes part, so an item marked deleted is unequal to an unmarked copy. mediaType is
	 * not compared, and hashCode uses the same three fields as this method.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (!(o instanceof ItemIsStringOrVideo))
			return false;
		
		final ItemIsStringOrVideo that = (ItemIsStringOrVideo) o;
		
		if (isDelete != that.isDelete)
			return false;
		if (videoToGifItem != null ? !videoToGifItem.equals(that.videoToGifItem) : that.videoToGifItem != null)
			return false;
		return url != null ? url.equals(that.url) : that.url == null;
	}
	
	public VideoToGifItem getVideoToGifItem()
	{
		return videoToGifItem;
	}
	
	/**
	 * Left out of fastjson serialization. When a VideoToGifItem is attached, its path is returned
	 * instead of url.
	 */
	@JSONField(serialize = false)
	public String getmUrl()
	{
		return videoToGifItem != null ? videoToGifItem.getmVideoPath() : url;
	}
	
	@Override
	public int hashCode()
	{
		int result = videoToGifItem != null ? videoToGifItem.hashCode() : 0;
		result = 31 * result + (isDelete ? 1 : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		return result;
	}
	
	/**
	 * With mediaType 0 and no attached item, the item counts as an image, while isVideo returns
	 * false.
	 */
	public boolean isImage()
	{
		if (mediaType != 0)
			return mediaType == 2;
		return videoToGifItem != null ? videoToGifItem.isImages() : true;
	}
	
	
	public boolean isVideo()
	{
		if (mediaType != 0)
			return mediaType == 1;
		return videoToGifItem != null ? videoToGifItem.isVideo() : false;
	}
	
	public void setVideo(boolean video)
	{
		mediaType = video ? 1 : 2;
	}
	
	public void setVideoToGifItem(VideoToGifItem videoToGifItem)
	{
		this.videoToGifItem = videoToGifItem;
	}
	
	/**
	 * Keeps url and the attached item's raw path in step; left out of JSON.
	 */
	@JSONField(serialize = false)
	public void setmUrl(String url)
	{
		this.url = url;
		if (videoToGifItem != null)
		{
			videoToGifItem.mRawVideoPath = url;
		}
	}
	
	/**
	 * An attached item is returned unchanged. The result is null when url is empty or when reading
	 * frame info throws.
	 */
	public VideoToGifItem toImageVideoToGifItem()
	{
		if (videoToGifItem != null)
			return videoToGifItem;
		else if (!TextUtils.isEmpty(url))
		{
			try
			{
				String rawFileExt = FileUtils.getExtension(url);
				GifFrameCache.FrameInfo frameInfo = GifFrameCache.getInstance().getFrameInfo(url);
				VideoToGifItem toImageVideoToGifItem = new VideoToGifItem();
				toImageVideoToGifItem.beginTime = 0;
				toImageVideoToGifItem.endTime = frameInfo.duration;
				toImageVideoToGifItem.mRawVideoPath = url;
				// When the media type is unknown, the decoded frame info decides between video (1)
				// and image (2).
				if (mediaType == 0)
				{
					toImageVideoToGifItem.mediaType = frameInfo.video ? 1 : 2;
				}
				else
					toImageVideoToGifItem.mediaType = mediaType;
				
				// When the duration is not positive, frame rate, decode rate and hasAudio keep
				// their defaults.
				if (toImageVideoToGifItem.endTime > 0)
				{
					toImageVideoToGifItem.frameRate = frameInfo.frameRate;
					toImageVideoToGifItem.setDecodeFrameRate(toImageVideoToGifItem.frameRate);
					toImageVideoToGifItem.endTime = frameInfo.duration;
					toImageVideoToGifItem.hasAudio = frameInfo.hasLoop; // 是否有声音
				}
				
				toImageVideoToGifItem.width = frameInfo.size.width;
				toImageVideoToGifItem.height = frameInfo.size.height;
				
				toImageVideoToGifItem.rawFileExt = rawFileExt;
				// Stored, so later calls return this same item and getmUrl switches to its path.
				setVideoToGifItem(toImageVideoToGifItem);
				return toImageVideoToGifItem;
			}
			catch (Exception e)
			{
				AppLog.errorWithThrowable("videoitem", e);
			}
		}
		return null;
	}
	
	public ItemIsStringOrVideo(String url, boolean isVideo)
	{
		this.url = url;
		mediaType = isVideo ? 1 : 2;
	}
	
	public ItemIsStringOrVideo(PhonePhoto photo)
	{
		url = photo.getPhotoUri();
		if (photo.isVideo())
		{
			mediaType = 1;
		}
		else
			mediaType = 2;
	}
	
	@Override
	public ItemIsStringOrVideo clone()
	{
		// The clone shares the same VideoToGifItem, keeps mediaType and drops isDelete.
		ItemIsStringOrVideo copy = new ItemIsStringOrVideo(url, videoToGifItem);
		copy.mediaType = mediaType;
		return copy;
	}
	
	public ItemIsStringOrVideo(String url, VideoToGifItem videoToGifItem)
	{
		this.url = url;
		this.videoToGifItem = videoToGifItem;
	}
	
}
