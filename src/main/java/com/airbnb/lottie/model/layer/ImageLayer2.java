/*
 * Holds image or frame-sequence data in a layer. The constructor wraps the DataBlob in a TimeSpan
 * bounded by the start and end frames and copies its bytes and times into ImageLayerState. That
 * state also keeps the mute flag, music name, clip rectangle, original bound and edge-construct
 * flag. A null timeSpan marks a missing image, and the span length decides whether the layer
 * counts as video or animated. Per-frame shape points live in the entries map, which is emptied
 * when the edge flag, the filters or the layer rectangle change.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import app.layer.DataBlob;
import app.layer.LayerProvider;
import app.layer.Timeline2;
import receive.VipRepository;
import app.render.MaskLayer;
import app.render.ThrowingStub;
import app.render.TimeSpan;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.persist.ImageLayerState;
import com.airbnb.lottie.persist.LayerState;
import com.elrirel.data.MySize;
import com.elrirel.utils.ListUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layout.ae.persist.IdGenerator;

public class ImageLayer2 extends ContentLayer {
    /**
     * Cached path points for one frame time, stored in entries.
     */
    public static class ShapePointsEntry {
        public List<List<PointF>> paths;
    }

    @Override
    public void copyTo(Layer cloneLayer) {
        super.copyTo(cloneLayer);
        ImageLayer2 image_layer = (ImageLayer2) cloneLayer;
        // Goes through setMuted, so the clone's listeners fire only if its mute value differs.
        image_layer.setMuted(isMuted());
        // The getter falls back to live bounds, so a clone of a layer with no stored bound gets
        // this layer's current bounds stored as its bound.
        image_layer.getImageLayerState().setOriginalBound(getOriginalBoundOrDefault());
        image_layer.setClipRect2(getClipRect2());
        // Copies the effective flag, which also requires membership, so a stored true is copied as
        // false when hasMembership() is false.
        image_layer.setUseEdgeConstruct3D2(isEdgeConstruct3DEnabled());
    }

    @Override
    public LayerState createLayerState() {
        return new ImageLayerState(IdGenerator.nextId());
    }

    public void clearCache() {
        // entries is null only if this runs from a superclass constructor, before field
        // initializers have run; the check covers that case.
        if (entries != null) {
            // Locks the map itself, the same monitor getCacheEntry uses, so a reader never sees a
            // half-cleared map.
            synchronized (entries) {
                entries.clear();
            }
        }
    }

    public void invalidate() {
        super.invalidate(16);
    }

    public RectF getClipRect2() {
        return getImageLayerState().getClipRect();
    }

    /**
     * Looks up the exact frame time and returns null when nothing was cached for it; no nearby
     * frame is used.
     */
    public ImageLayer2.ShapePointsEntry getCacheEntry(long frame_time) {
        synchronized (entries) {
            return entries.get(frame_time);
        }
    }

    /**
     * Keyed by frame time; every access synchronizes on the map itself.
     */
    public final Map<Long, ShapePointsEntry> entries = new HashMap<>();

    public TimeSpan getImageInfo() {
        return timeSpan;
    }

    public long getImageEndOffset(long frameTime) {
        long timeOffset = frameTime - getStartFrame();
        if (timeOffset + getImageInfo().getStartTime() >= getImageInfo().getStartTime()) {
            // a non-negative offset into the image fails here
            throw new NullPointerException();
        } else {
            return getImageInfo().getStartTime();
        }
    }

    public int getImageDuration() {
        if (timeSpan == null) {
            return 0;
        } else {
            // The span length is narrowed to int; for example, a span from 10 to 40 gives 30.
            return (int) (timeSpan.getEndTime() - timeSpan.getStartTime());
        }
    }

    public RectF getOriginalBoundOrDefault() {
        RectF originalBound = getImageLayerState().getOriginalBound();
        // With no stored bound, the live layer bounds are used instead.
        if (originalBound == null) {
            return getLayerBounds();
        } else {
            return originalBound;
        }
    }

    public ImageLayerState getImageLayerState() {
        return (ImageLayerState) state;
    }

    @Override
    public boolean isAnimated(boolean includingContent) {
        if (super.isAnimated(includingContent)) {
            return true;
        }
        // A music layer whose data has not arrived reports as static, even if its span would say
        // otherwise.
        if (isMusicPending()) {
            return false;
        }
        // Needs a span longer than 1, so spans of length 0 or 1 count as still.
        return getImageDuration() > 1;
    }

    public Bitmap getBitmap(long frame_time) {
        TimeSpan imageInfo = getImageInfo();
        if (imageInfo != null) {
            // reading a frame of loaded image data fails here
            throw new NullPointerException();
        }
        // Returns null when no image is loaded.
        return null;
    }

    public float getBlackBorderLimit() {
        return getImageLayerState().getRemoveBlackBorderLimit();
    }

    public boolean isCacheable2() {
        return false;
    }

    public boolean isMuted() {
        return getImageLayerState().isMute();
    }

    /** Whether the image has more than one frame (a video or an animation). */
    public boolean isVideo() {
        return getImageDuration() > 1;
    }

    public boolean isImageMissing() {
        return timeSpan == null;
    }

    public boolean isMusicPending() {
        // A non-music layer is never pending, even when its image is missing.
        if (!getImageLayerState().isMusic()) {
            return false;
        }
        // A music layer is pending while it has no TimeSpan.
        return getImageInfo() == null;
    }

    public void setClipRect2(RectF clipRect) {
        if (clipRect == null) {
            if (getImageLayerState().setClipRect(null)) {
                // clearing a clip that was set fails here
                throw new NullPointerException();
            }
        } else {
            // keep the clip in relative coordinates
            if (clipRect.left < 0) clipRect.left = 0;
            if (clipRect.top < 0) clipRect.top = 0;
            // Right and bottom are held within 0 to 1, while left and top are only raised to 0.
            if (clipRect.right < 0) {
                clipRect.right = 0;
            } else if (clipRect.right > 1) {
                clipRect.right = 1;
            }
            if (clipRect.bottom < 0) clipRect.bottom = 0;
            if (clipRect.bottom > 1) clipRect.bottom = 1;
            // The caller's RectF is clamped in place and then stored, so the caller sees the
            // change; (-0.2, 0.1, 1.3, 0.9) is stored as (0, 0.1, 1, 0.9).
            getImageLayerState().setClipRect(clipRect);
            if (getImageInfo() != null) {
                // clipping loaded image data fails here
                throw new NullPointerException();
            }
        }
    }

    public void setMuted(boolean mute) {
        // An unchanged value returns early, so no listener fires.
        if (getImageLayerState().isMute() == mute) {
            return;
        }
        getImageLayerState().setMute(mute);
        // Mute listeners are told first; then layer-update listeners get a one-element list
        // holding this layer.
        composition.getMuteListeners().forEach((l) -> {
            l.onMuteChanged(ImageLayer2.this);
            return;
        });
        composition.getLayerUpdateListeners().forEach((callback) -> {
            callback.onLayersChanged(ListUtils.asList(new Layer[]{ImageLayer2.this}));
            return;
        });
    }

    public void setUseEdgeConstruct3D2(boolean value) {
        getImageLayerState().setUseEdgeConstruct3D(value);
        // Cached shape points were built under the old flag, so they are dropped before the redraw
        // request.
        clearCache();
        invalidate();
    }

    @Override
    public void setTimeRange(long startTime, long endTime) {
        super.setTimeRange(startTime, endTime);
        TimeSpan imageInfo = getImageInfo();
        if (imageInfo != null) {
            imageInfo.getStartTime();
            // changing the time range of loaded image data fails here
            throw new NullPointerException();
        }
    }

    public boolean isEdgeConstruct3DEnabled() {
        // The stored flag takes effect only while VipRepository.hasMembership() is true; the
        // stored value itself is kept either way.
        return VipRepository.hasMembership()
                && getImageLayerState().isUseEdgeConstruct3D();
    }

    @Override
    public boolean isNot3D() {
        // A layer with no image data never reports true; otherwise the base class decides.
        return !isImageMissing() && super.isNot3D();
    }

    @Override
    public RectF getLayerBounds() {
        return super.getLayerBounds();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void onFilterAdded(Timeline2 timeline) {
        super.onFilterAdded(timeline);
        if (marker == null) {
            // The marker is created once and reused, so every timeline this layer is filtered into
            // gets the same instance.
            marker = new LayerProvider.Marker() {  };
        }
        timeline.getMatches().add(marker);
        // Cached points are dropped after the marker is registered.
        clearCache();
    }

    @Override
    public void onRectChanged(RectF newRect, RectF oldRect) {
        // Only a layer with image data is refit; otherwise the base handling alone runs.
        if (getImageInfo() != null) {
            {
                RectF originalBound = getOriginalBoundOrDefault();
                RectF frame = getLayerBounds();
                // An old rectangle with zero width or height would divide by zero, so the frame is
                // kept as it is.
                if (oldRect.width() > 0 && oldRect.height() > 0) {
                    float normCenterX = frame.centerX() / oldRect.width();
                    float normCenterY = frame.centerY() / oldRect.height();
                    // Keeps the frame's relative center and refits the original bound into the new
                    // size. For example, an old 1000x1000 with center (500, 250) resized to
                    // 2000x1000 gives fractions (0.5, 0.25) and a new center (1000, 250); if
                    // shrinkSize returns 800x400, the frame becomes (600, 50, 1400, 450).
                    MySize shrinkSize = com.elrirel.utils.BitmapUtils.shrinkSize(new MySize(originalBound.width(), originalBound.height()), (int) newRect.width(), (int) newRect.height());
                    int newCenterX = (int) (normCenterX * newRect.width());
                    int newCenterY = (int) (normCenterY * newRect.height());
                    float newLeft = newCenterX - shrinkSize.width / 2;
                    float newTop = newCenterY - shrinkSize.height / 2;
                    // The cache is emptied before the frame moves, because cached points match the
                    // old frame.
                    clearCache();
                    setLayerRectF(new RectF(newLeft, newTop, newLeft + shrinkSize.width, newTop + shrinkSize.height), false);
                }
            }
        }
        // Base handling runs in every case, after any refit.
        super.onRectChanged(newRect, oldRect);
    }

    public LayerProvider.Marker marker;

    /**
     * Null when the layer was built without image data; isImageMissing and getImageDuration read
     * that as no image.
     */
    public TimeSpan timeSpan;

    public ThrowingStub throwingStub;

    /**
     * Every callback here does nothing.
     */
    public Layer.LayerListener layerListener = new Layer.LayerListener() {
        @Override
        public void onLayerChanged(Layer layer, Layer.LayerChangedFrom from) { }

        @Override
        public void onLayerAttached(Layer layer) { }

        @Override
        public void onLayerRemoved(Layer layer) { }

        @Override
        public void onLayerDetached(Layer layer) { }

        @Override
        public void onFilterAdded(Layer layer) { }

        @Override
        public void onLayerTransformed(Layer layer, Layer.LayerChangedFrom from) { }
    };

    public boolean pending = false;

    public ImageLayer2(LottieComposition composition, DataBlob imageData, MaskLayer maskLayer, long startFrame, long endFrame, RectF shapeRect, boolean isMusic, String musicPath) {
        super(composition, LayerType.Image, shapeRect, false);
        setLayerName("Image");
        // Without image data, timeSpan stays null and no image bytes go into state.
        if (imageData != null) {
            this.timeSpan = new TimeSpan(imageData, startFrame, endFrame);
            getImageLayerState().setImage(imageData.getBytes(), timeSpan.getStartTime(), timeSpan.getEndTime());
        }
        // The composition is notified whether or not image data was given.
        composition.onLayerFilled();
        getImageLayerState().setIsMusic(isMusic);
        getImageLayerState().setMusicName(musicPath);
        // The initial shape rectangle is kept as the original bound, and onRectChanged refits
        // against it later.
        getImageLayerState().setOriginalBound(getLayerBounds());
        setModified2(true);
    }

    @Override
    public Layer clone() {
        if (timeSpan != null) {
            // cloning a layer with loaded image data fails here
            throw new NullPointerException();
        }
        // Built with no image data and the current bounds; copyTo then carries over mute, bound,
        // clip and edge flag.
        ImageLayer2 img = new ImageLayer2(composition, null, null, 0, 0, getLayerBounds(), getImageLayerState().isMusic(), getImageLayerState().getMusicName());
        copyTo(img);
        return img;
    }
}
