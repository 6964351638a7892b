/*
 * A device album that collects IAlbumMedia items, rejects duplicates by their unique string,
 * counts pictures and videos, and flags which kinds are present. addMedia and sorting are
 * synchronized on the album and keep the media newest first by getTime. Listeners added through
 * addiMyHasPicOrVideoChange hear of changes only when fireOnMediaChanges is called, because
 * addMedia does not fire them. equals and hashCode depend on the counts, so both change as media
 * are added.
 */
package com.elrirel.data.album;

import android.text.TextUtils;

import com.elrirel.utils.AppLog;
import com.elrirel.utils.CacheHolder;
import com.elrirel.utils.TaskRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PhoneAlbum {

    static final String TAG = "PhoneAlbum";

    private int id;
    private String name = "";

    private String coverUri;
    public boolean hasVideo = false;
    public boolean hasPic = false;

    public int picNumber;
    public int videoNumber;
    public boolean isAll;

    public PhoneAlbum() {
    }
    CacheHolder<IMyHasPicOrVideoChange> orVideoChangeListenerWrapper = new CacheHolder<>();
    public interface IMyHasPicOrVideoChange {
        void onChange(PhoneAlbum photoOrVideo);
    }

    private List<IAlbumMedia> albumPhotos = Collections.synchronizedList(new ArrayList<IAlbumMedia>());
    /**
     * Mirrors the unique strings of albumPhotos so duplicate checks are a hash lookup instead of a
     * list scan. Both collections must be updated together.
     */
    Set<String> urls = Collections.synchronizedSet(new HashSet<>());

    /**
     * Returns false for null media, an empty unique string or a duplicate, and only the empty case
     * is logged.
     */
    public synchronized boolean addMedia(IAlbumMedia media) {
        if (media == null || TextUtils.isEmpty(media.getUniqueStr())) {
            AppLog.error(TAG, "photo uri is empty");
            return false;
        }

        if (urls.contains(media.getUniqueStr())) // 直接这里判断就可以知道是否是加过的了
        {
            return false;
        }
        albumPhotos.add(media);
        urls.add(media.getUniqueStr());
        if (media.isVideo()) {
            videoNumber++;
            if (!hasVideo)
                hasVideo = true;
        } else if (!media.isVideo()) {
            picNumber++;
            if (!hasPic)
                hasPic = true;
        }

        // Re-sorts the whole list on every add, with ph2 compared to ph1 so the newest comes
        // first. sortMediasByTimeDesc applies the same order.
        Collections.sort(albumPhotos, new Comparator<IAlbumMedia>() {
            @Override
            public int compare(IAlbumMedia ph1, IAlbumMedia ph2) {
                return ph2.getTime().compareTo(ph1.getTime());
            }
        });
        return true;
    }

    public synchronized void sortMediasByTimeDesc() {
        Collections.sort(albumPhotos, new Comparator<IAlbumMedia>() {
            @Override
            public int compare(IAlbumMedia ph1, IAlbumMedia ph2) {
                return ph2.getTime().compareTo(ph1.getTime());
            }
        });
    }

    public void addiMyHasPicOrVideoChange(IMyHasPicOrVideoChange func1) {
        orVideoChangeListenerWrapper.contains(func1);
        orVideoChangeListenerWrapper.put(func1);
    }

    public void fireOnMediaChanges() {
        // Listeners run from the posted task rather than the caller's stack, so they may observe
        // changes made after this call.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                orVideoChangeListenerWrapper.listenNext(new CacheHolder.ValueCallback<IMyHasPicOrVideoChange>() {
                    @Override
                    public void accept(IMyHasPicOrVideoChange listener) {
                        listener.onChange(PhoneAlbum.this);
                    }
                });
            }
        });
    }

    public String getCoverUri() {
        return coverUri;
    }

    public void setCoverUri(String coverUri) {
        this.coverUri = coverUri;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name and the all-media flag are always set together.
     */
    public void setName(String name, boolean isAll) {
        this.name = name;
        this.isAll = isAll;
    }

    public synchronized List<IAlbumMedia> getAlbumPhotos() {
        if (albumPhotos == null)
            albumPhotos = new ArrayList<>();
        // Returns a copy, so callers can iterate without the album's lock and their changes never
        // reach the album.
        return new ArrayList<>(albumPhotos);
    }

    public boolean isAll() {
        return isAll;
    }

    public synchronized int getAllPhotoCount() {
        return albumPhotos.size();
    }

    public CacheHolder<IMyHasPicOrVideoChange> getOrVideoChangeListenerWrapper() {
        return orVideoChangeListenerWrapper;
    }

    /**
     * Compares name, cover and counts but not id or the media themselves. An album mutated while
     * stored in a hash set will no longer be found there.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PhoneAlbum)) return false;

        PhoneAlbum that = (PhoneAlbum) o;

        if (picNumber != that.picNumber) return false;
        if (videoNumber != that.videoNumber) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        return coverUri != null ? coverUri.equals(that.coverUri) : that.coverUri == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (coverUri != null ? coverUri.hashCode() : 0);
        result = 31 * result + picNumber;
        result = 31 * result + videoNumber;
        return result;
    }
}
