/*
 * Describes a sticker with a single image URL, its size, format and byte count. fromUrl uses the
 * given string as both the identity and the image URL and takes the extension from it. equals
 * compares resId only.
 */
package com.elrirel.data;

import com.elrirel.utils.FileUtils;

public class MyStickerItem extends TYBaseResource{

    public MySize hqSize;

    public String imageUrl;

    public String fileExt;

    public int fileSizeInBytes;

    public eMyEmojiImageType imageType;

    public static MyStickerItem fromUrl(String resId) {
        MyStickerItem result = new MyStickerItem();
        result.resId = resId;
        result.imageUrl = resId;

        result.fileExt = FileUtils.getExtension(resId);

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if ((obj instanceof MyStickerItem))
        {
            String mAnotherResId = ((MyStickerItem)obj).resId;

            // Equality needs a non-null resId on the other item and ignores every other field.
            return mAnotherResId != null && mAnotherResId.equals(this.resId);
        }

        return false;
    }
}
