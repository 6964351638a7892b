/*
 * A local photo or video on the device. It serves as an IAlbumMedia for album display and as a
 * Parcelable and Serializable for passing between components. Identity is photoUri: getUniqueStr,
 * equals and hashCode all use it, which PhoneAlbum relies on to reject duplicates. setPhotoUri
 * sets the path, the video flag and the file size together, and the size decides whether only a
 * static preview is shown. Thumbnails load asynchronously and respect a CancelFlag, and the parcel
 * carries a fixed subset of fields in an order the Parcel constructor reads back.
 */
package com.elrirel.data.album;

import functions.Function;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.FileUtils;

import app.lorrelin.GifFrameCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import layout.common.views.MyImageView;

import org.jetbrains.annotations.NotNull;

public class PhonePhoto implements Parcelable, Serializable, IAlbumMedia {

    /**
     * 图片在手机上的id
     */
    public int id;
    public Date addedTime;
    public long fileSize;
    //所在的相册
    public HashSet<String> albumName = new HashSet<>();
    /**
     * 图片的uri
     */
    public String photoUri;
    public String ContentUrl;

    String ext;

    private boolean isVideo;

    public boolean status = false;

    public boolean isConverted = false;

    public long videoStartFrame = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addAlbumName(String name) {
        synchronized (albumName) {
            if (!albumName.contains(name)) {
                albumName.add(name);
            }
        }
    }

    public List<String> getAlbumName() {
        synchronized (albumName) {
            // Copies the set under its lock, so the caller gets a stable snapshot.
            return new ArrayList<>(albumName);
        }
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String uri, boolean isVideo) {
        photoUri = uri;
        this.isVideo = isVideo;
        // The size is read once here, so later changes to the file are not reflected.
        fileSize = FileUtils.getFileSizeBytes(photoUri);
    }

    @Override
    public void drawThumb(@NotNull ImageView iv, CancelFlag c_t) {
        // Videos decode a frame through GifFrameCache, and images go through MyImageManage.
        if (isVideo) {
            MyImageView.loadBitmapAsync(iv, c_t, new Function<Bitmap, CancelFlag>() {
                @Override
                public Bitmap Func1(CancelFlag token) {
                        if (token.isCancelled()) {
                            return null;
                        }
                        return GifFrameCache.getInstance().getThumbFrame(photoUri, 1L);
                }
            });
        } else {
            MyImageManage.getInstance().loadImage(photoUri, c_t, new MyImageManage.ImageLoadListener() {
                @Override
                public void onProgress(String url, float progress) {

                }

                @Override
                public void onFinish(String url, String drawFilePath, Drawable drawable) {
                    // Checking the flag stops a late result from overwriting a view that has since
                    // been given another item.
                    if (c_t.isCancelled()) {
                        AppLog.error("phonephoto", "cancel load");
                        return;
                    }
                    iv.setImageDrawable(drawable);
                }

                @Override
                public void onFailed(String url, Exception e, Drawable defaultDrawable) {
                    if (c_t.isCancelled())
                        return;

                    // A failed load clears the view so it does not keep an earlier item's picture.
                    iv.setImageDrawable(null);
                }
            });
        }
    }

    @Override
    public void drawThumbOrFirstFrameOfGif(@NonNull ImageView view, @NonNull CancelFlag c_t) {
        MyImageView.loadBitmapAsync(view, c_t, new Function<Bitmap, CancelFlag>() {
            @Override
            public Bitmap Func1(CancelFlag token) {
                    // Checks both the caller's flag and the loader's token before decoding. Stills
                    // and videos differ only in the number passed to getThumbFrame.
                    if (c_t.isCancelled() || token.isCancelled()) {
                        return null;
                    }
                    if (!isVideo()) {
                        return GifFrameCache.getInstance().getThumbFrame(photoUri, 1L);
                    } else {
                        return GifFrameCache.getInstance().getThumbFrame(photoUri, 100L);
                    }
            }
        });
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public boolean containAlubmName(String s) {
        synchronized (albumName) {
            return albumName.contains(s);
        }
    }

    @NotNull
    @Override
    public Set<String> getAlbums() {
        // Returns the live set without copying, so iterating it safely requires synchronizing on
        // it as the other accessors do.
        return albumName;
    }

    @NotNull
    @Override
    public String getUniqueStr() {
        // The unique string is the path, so PhoneAlbum treats two entries with the same path as
        // one.
        return getPhotoUri();
    }

    @NotNull
    @Override
    public String getMediaExt() {
        // The extension is cached on first use and setPhotoUri does not reset it. Changing the
        // path later keeps the old extension.
        return (ext != null ? ext : (ext = FileUtils.getExtension(photoUri)));
    }

    @Override
    public boolean onlyShowStaticPreviewBecauseTooBig() {
        // The threshold is 5 × 1024 × 1024 = 5,242,880 bytes, so a 6,000,000-byte file returns
        // true.
        return fileSize >= 5 * 1024 * 1024;
    }

    @NonNull
    @Override
    public InputStream getFileStream() throws IOException {
        return new FileInputStream(photoUri);
    }

    @Override
    public boolean isGifOrWebp() {
        // The comparison is case-sensitive, so matches depend on the case getMediaExt returns.
        return TextUtils.equals(getMediaExt(), "gif") || TextUtils.equals(getMediaExt(), "webp");
    }

    @Override
    public void copyToDst(@NotNull OutputStream stream) throws IOException {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(photoUri);
            FileUtils.copyStream(inputStream, stream);
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    @Override
    @NotNull
    public Date getTime() {
        return addedTime;
    }

    /**
     * equals compares photoUri, and hashCode is derived from photoUri to match.
     */
    @Override
    public int hashCode() {
        return photoUri == null ? 0 : photoUri.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;

        if (obj instanceof PhonePhoto) {
            PhonePhoto photo = (PhonePhoto) obj;

            // Two photos with null paths compare equal, consistent with both hashing to 0.
            return photoUri == null ? (photo.getPhotoUri() == null) : photoUri.equals(photo.getPhotoUri());
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Id, albums, uri, status, video flag, size and time go into the parcel. The other
     * fields are lost on unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The set is copied into a list because writeStringList takes a List.
        dest.writeStringList(new ArrayList<String>(albumName));
        dest.writeString(photoUri);
        dest.writeByte((byte) (status ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeLong(fileSize);
        // A presence byte comes before the time, so a null addedTime comes back as null. For
        // example, byte 0 and no long is written for a null time.
        dest.writeByte((byte) (addedTime != null ? 1 : 0));
        if (addedTime != null) {
            dest.writeLong(addedTime.getTime());
        }
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Parcelable.Creator<PhonePhoto> CREATOR
            = new Parcelable.Creator<PhonePhoto>() {
        @Override
        public PhonePhoto createFromParcel(Parcel source) {
            return new PhonePhoto(source);
        }

        @Override
        public PhonePhoto[] newArray(int size) {
            return new PhonePhoto[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must take the same
     * position on both sides, or every later read shifts.
     */
    public PhonePhoto(Parcel in) {
        id = in.readInt();

        ArrayList<String> albumsTemp = new ArrayList<>();
        in.readStringList(albumsTemp);
        for (String name : albumsTemp) {
            albumName.add(name);
        }

        photoUri = in.readString();
        status = in.readByte() != 0;
        isVideo = in.readByte() != 0;
        fileSize = in.readLong();
        if (in.readByte() != 0) {
            addedTime = new Date(in.readLong());
        }
    }

    /**
     * Leaves photoUri null and fileSize 0 until setPhotoUri is called.
     */
    public PhonePhoto() {
    }
}
