/*
 * Holds the persisted settings of a layer that shows an image and can carry audio: image and audio
 * frame ranges, their creator bytes, mute and music flags, a music name, an original bound, a clip
 * rectangle and a black-border limit. The setters that compare first mark the state modified only
 * on a real change; setImage and setOriginalBound always mark it. The clip rectangle is kept as
 * fractions of the layer size, and the two clipRect overloads turn it into pixel rectangles.
 */
package com.airbnb.lottie.persist;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.airbnb.lottie.model.content.Content;

import java.util.Arrays;

import org.nustaq.serialization.annotations.Version;

public class ImageLayerState extends LayerState {
    protected long audioFrom;
    protected long audioEnd;
    protected boolean mute;// 是否静音
    protected boolean isMusic;// 是否是背景音乐
    protected long imageStartFrame;
    protected long imageEndFrame;
    protected byte[] audioCreatorStr;
    protected byte[] imageCreatorStr;
    protected String musicName;
    @Version(2)
    protected RectF originalBound;
    @Version(3)
    protected boolean useEdgeConstruct3D = true;
    /**
     * Left, top, right and bottom are fractions of the full image, e.g. 0.25 means a quarter of
     * the width or height; null means no clipping.
     */
    @Version(4)
    protected RectF clipRect;
    @Version(5)
    protected float removeBlackBorderLimit = 0;

    public ImageLayerState() {
    }

    public ImageLayerState(long id) {
        super(id);
    }

    /**
     * Returns true only when the stored rectangle changed; a non-null argument is copied into the
     * held instance or into a new RectF, so later edits to the caller's rect do not leak in.
     */
    public boolean setClipRect(RectF rect) {
        if (rect == null) {
            if (this.clipRect == null) {
                return false;
            } else {
                this.clipRect = null;
                setModified(true);
            }
            return true;
        } else {
            if (this.clipRect != null && this.clipRect.equals(rect)) {
                return false;
            } else {
                if (this.clipRect != null) {
                    this.clipRect.set(rect);
                } else {
                    this.clipRect = new RectF(rect);
                }
                setModified(true);
                return true;
            }
        }
    }

    /**
     * Returns the held instance itself, so changing it bypasses setClipRect and leaves the
     * modified flag unset.
     */
    public RectF getClipRect() {
        return clipRect;
    }

    /**
     * Maps the fractional clip into a rect given in pixels by scaling it by that rect's size,
     * rounding, then shifting it by the rect's origin. E.g. clip (0.1,0.2,0.5,0.6) in
     * (10,20,110,220) gives width 100 and height 200, so (10,40,50,120), shifted to
     * (20,60,60,140). With no clip, or when rect is exactly (0,0,1,1), the same rect object is
     * returned unchanged.
     */
    public RectF clipRect(RectF rect) {
        if (clipRect != null && (rect.left != 0 || rect.right != 1 || rect.top != 0 || rect.bottom != 1)) {
            float width = rect.width();
            float height = rect.height();
            RectF ret = new RectF(Math.round(clipRect.left * width), Math.round(clipRect.top * height), Math.round(clipRect.right * width), Math.round(clipRect.bottom * height));
            ret.offset(rect.left, rect.top);
            return ret;
        } else {
            return rect;
        }
    }

    /**
     * Gives the pixel clip for a width by height image; e.g. clip (0.25,0,0.75,1) at 200x100 gives
     * (50,0,150,100). Without a clip, the whole image rect is returned.
     */
    public Rect clipRect(int width, int height) {
        if (clipRect != null) {
            return new Rect(Math.round(clipRect.left * width), Math.round(clipRect.top * height), Math.round(clipRect.right * width), Math.round(clipRect.bottom * height));
        } else {
            return new Rect(0, 0, width, height);
        }
    }

    /**
     * Uses exact float comparison, so any different value, however small, counts as a change and
     * marks the state modified.
     */
    public boolean setRemoveBlackBorderLimit(float limit) {
        if (limit != removeBlackBorderLimit) {
            this.removeBlackBorderLimit = limit;
            setModified(true);
            return true;
        } else {
            return false;
        }
    }

    public float getRemoveBlackBorderLimit() {
        return removeBlackBorderLimit;
    }

    public void setAudioFrom(long from) {
        if (audioFrom != from) {
            this.audioFrom = from;
            setModified(true);
        }
    }

    public void setAudioEnd(long end) {
        if (this.audioEnd != end) {
            this.audioEnd = end;
            setModified(true);
        }
    }

    public void setMute(boolean mute) {
        if (this.mute != mute) {
            this.mute = mute;
            setModified(true);
        }
    }

    public void setIsMusic(boolean music) {
        if (this.isMusic != music) {
            this.isMusic = music;
            setModified(true);
        }
    }

    public void setImageStartFrame(long frame) {
        if (imageStartFrame != frame) {
            this.imageStartFrame = frame;
            setModified(true);
        }
    }

    public void setImageEndFrame(long frame) {
        if (imageEndFrame != frame) {
            this.imageEndFrame = frame;
            setModified(true);
        }
    }

    public long getImageEndFrame() {
        return imageEndFrame;
    }

    public void setMusicName(String name) {
        if (!TextUtils.equals(name, musicName)) {
            this.musicName = name;
            setModified(true);
        }
    }

    public String getMusicName() {
        return musicName;
    }

    public byte[] getImageCreatorStr() {
        return imageCreatorStr;
    }

    public byte[] getAudioCreatorStr() {
        return audioCreatorStr;
    }

    /**
     * Sets all three fields at once and marks the state modified without comparing; the byte array
     * is stored as given, not copied.
     */
    public void setImage(byte[] imageCreatorStr, long imageStartFrame, long imageEndFrame) {
        this.imageCreatorStr = imageCreatorStr;
        this.imageStartFrame = imageStartFrame;
        this.imageEndFrame = imageEndFrame;
        setModified(true);
    }

    public long getImageStartFrame() {
        return imageStartFrame;
    }

    public void setAudio(Content content) {
        throw null;
    }

    public long getAudioEnd() {
        return audioEnd;
    }

    public long getAudioFrom() {
        return audioFrom;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isMusic() {
        return isMusic;
    }

    /**
     * Stores a copy of the bound and always marks the state modified.
     */
    public void setOriginalBound(RectF originalBound) {
        this.originalBound = new RectF(originalBound);
        setModified(true);
    }

    public RectF getOriginalBound() {
        return originalBound;
    }

    public void setUseEdgeConstruct3D(boolean edgeConstruct3D) {
        if (useEdgeConstruct3D != edgeConstruct3D) {
            useEdgeConstruct3D = edgeConstruct3D;
            setModified(true);
        }
    }

    public boolean isUseEdgeConstruct3D() {
        return useEdgeConstruct3D;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageLayerState)) return false;
        if (!super.equals(o)) return false;

        ImageLayerState that = (ImageLayerState) o;

        // clipRect and removeBlackBorderLimit take no part in equals or hashCode; the creator
        // bytes are compared by content with Arrays.equals.
        if (mute != that.mute) return false;
        if (isMusic != that.isMusic) return false;
        if (imageStartFrame != that.imageStartFrame) return false;
        if (imageEndFrame != that.imageEndFrame) return false;
        if (audioFrom != that.audioFrom) return false;
        if (audioEnd != that.audioEnd) return false;
        if (useEdgeConstruct3D != that.useEdgeConstruct3D) return false;
        if (musicName != null ? !musicName.equals(that.musicName) : that.musicName != null)
            return false;
        if (!Arrays.equals(imageCreatorStr, that.imageCreatorStr)) return false;
        if (!Arrays.equals(audioCreatorStr, that.audioCreatorStr)) return false;
        return originalBound != null ? originalBound.equals(that.originalBound) : that.originalBound == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (mute ? 1 : 0);
        result = 31 * result + (isMusic ? 1 : 0);
        result = 31 * result + (musicName != null ? musicName.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(imageCreatorStr);
        result = 31 * result + (int) (imageStartFrame ^ (imageStartFrame >>> 32));
        result = 31 * result + (int) (imageEndFrame ^ (imageEndFrame >>> 32));
        result = 31 * result + Arrays.hashCode(audioCreatorStr);
        result = 31 * result + (int) (audioFrom ^ (audioFrom >>> 32));
        result = 31 * result + (int) (audioEnd ^ (audioEnd >>> 32));
        result = 31 * result + (originalBound != null ? originalBound.hashCode() : 0);
        result = 31 * result + (useEdgeConstruct3D ? 1 : 0);
        return result;
    }
}
