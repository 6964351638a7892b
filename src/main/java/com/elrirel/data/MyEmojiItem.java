/*
 * Holds an emoji resource's image URLs at several qualities, their sizes and byte counts, attached
 * media, comments and UI flags such as selection. Url2Emoji builds an item from one path. It
 * derives resId from an MD5 of the file's bytes, falling back to an MD5 of the path text when
 * reading fails, and fills fileExt from the detected type or the path's suffix. equals and
 * hashCode use resId alone, so two items built from files with identical content compare equal
 * even when their paths differ.
 */
package com.elrirel.data;

import android.text.TextUtils;

import selection.BaseContent;
import selection.CancelSignal;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.Md5Utils;

import java.util.ArrayList;
import java.util.List;

public class MyEmojiItem extends TYBaseResource {

    final static String TAG = "MyEmojiItem";
    public String mdImageUrl;
    public String hqImageUrl;
    public String ldImageUrl;
    public int lqFileSizeInBytes;
    public int hqFileSizeInBytes;
    public int mqFileSizeInBytes;
    public boolean hasMediaList;
    public List<MyMediaInfoItem> mediaLargeList;
    public List<MyMediaInfoItem> mediaPreviewImageList;
    public String shareLinkUrl;
    public int totalCommentCount;
    public ArrayList<MyCommentItem> hotComments;
    public String fileExt;
    public MySize hqSize;
    public MySize mqSize;
    public MySize lqSize;
    public String webpUrl;
    public String webpPreviewUrl;
    public int webpFileSize;
    public MySize webpSize;
    public eMyEmojiImageType imageType;
    public boolean hasVideo;

    private boolean longPictrue = false;

    public boolean isMake = false;

    public boolean isSelected() {
        return selected;
    }

    private boolean selected = false;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public ArrayList<String> backupInfos;

    /**
     * The same path fills both the medium and high quality URLs. The other quality fields keep
     * their defaults.
     */
    public static MyEmojiItem Url2Emoji(String PicUrls) {
        MyEmojiItem item = new MyEmojiItem();
        item.mdImageUrl = PicUrls;
        item.hqImageUrl = PicUrls;
        try {
            item.resId = Md5Utils.md5OfBytes(FileUtils.readFileSegment(PicUrls, 0, -1));
        } catch (Exception e) {

            // Any exception while reading, such as for a missing file, falls back to hashing the
            // path text.
            item.resId = Md5Utils.md5OfString(PicUrls);
            AppLog.errorWithThrowable(TAG, e);
        }

        // Content-based detection comes first and the path suffix second. If both are empty,
        // fileExt keeps its previous value.
        String fileType = FileTypeUtils.detectTypeFromPath(PicUrls);
        if (TextUtils.isEmpty(fileType)) {
            fileType = FileUtils.getExtension(PicUrls);
        }
        if (!TextUtils.isEmpty(fileType))
            item.fileExt = fileType;

        return item;
    }

    /**
     * Builds one item per URL in input order. A null list throws a NullPointerException at the
     * loop.
     */
    public static List<MyEmojiItem> Urls2Emojis(List<String> urls) {
        List<MyEmojiItem> emojiItems = new ArrayList<>();
        for (String s : urls) {
            emojiItems.add(Url2Emoji(s));
        }
        return emojiItems;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if ((obj instanceof MyEmojiItem)) {
            String mAnotherResId = ((MyEmojiItem) obj).resId;

            // Items whose resId is null never equal anything, though they all hash to 0 below.
            return mAnotherResId != null && mAnotherResId.equals(this.resId);
        }

        return false;
    }

    @Override
    public int hashCode() {
        if (this.resId == null)
            return 0;
        else
            return this.resId.hashCode();
    }

    public BaseContent limitPictureNumsInterface;

    public BaseContent getLimitPictureNumsInterface() {
        return limitPictureNumsInterface;
    }

    public void setLimitPictureNumsFunc(BaseContent func1) {
        limitPictureNumsInterface = func1;
    }

    private CancelSignal multiSelectNumsInterface;

    public CancelSignal getMultiSelectNumsInterface() {
        return null;
    }

    public void setMultiSelectNumsFunc(CancelSignal func1) {
    }

    public boolean isLongPictrue() {
        return longPictrue;
    }

    public void setLongPictrue(boolean longPictrue) {
        this.longPictrue = longPictrue;
    }
}
