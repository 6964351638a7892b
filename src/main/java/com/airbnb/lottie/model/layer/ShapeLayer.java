/*
 * Keeps a layer made of ShapeGroups that covers the composition bounds. insertShapeGroup records
 * each group in ShapeLayerState, attaches it to the MaskLayer renderer when one exists, and
 * notifies layer listeners, ShapeChangeListeners and the keyframe value. Each group can have a
 * ShapeGroupCache of base paths, per-index paths and path pairs, all guarded by synchronizing on
 * groupCache. onRectChanged fits the frame to the original composition aspect and drops every
 * cache. shapeModifier rewrites shape keyframes so their data is normalized against the anchor
 * composition size.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import functions.Function;
import callback.ImageCallback;
import renderer.ContentDrawable;
import app.keyframe.Keyframe;
import app.keyframe.ShapeKeyframe;
import app.render.MaskLayer;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.persist.LayerState;
import com.airbnb.lottie.persist.ShapeLayerState;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.SynchronizedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShapeLayer extends ContentLayer {
    /**
     * Called with the changed or added content and its change source; insertShapeGroup sends
     * onContentAdded with the group's path content.
     */
    public interface ShapeChangeListener {
        public void onContentChanged(ShapeLayer shapeLayer, Content content, LayerChangedFrom layerChangedFrom);
        
        public void onContentAdded(ShapeLayer shapeLayer, Content content, LayerChangedFrom layerChangedFrom);
    }

    /**
     * paths is set once, when putShapeGroupCache creates the entry; the two maps are filled by
     * index through cachePaths and cachePairs and are dropped along with the entry.
     */
    public static class ShapeGroupCache {

        public ShapeGroupCache(List<List<PointF>> paths) {
            this.paths = paths;
        }

        public final List<List<PointF>> paths;

        public Map<Integer, List<List<PointF>>> pathsByIndex = new HashMap<>(2);

        public Map<Integer, List<Pair<List<List<PointF>>, List<List<PointF>>>>> pairsByIndex = new HashMap<>(2);
    }

    private static final String TAG = "ShapeMode";

    /**
     * List order matches the indices passed to ShapeLayerState.addShapeGroup; insertShapeGroup
     * holds this list's lock while adding.
     */
    public List<ShapeGroup> shapeGroups = new ArrayList<>();

    /**
     * Every read and write synchronizes on this map.
     */
    public Map<ShapeGroup, ShapeGroupCache> groupCache = new HashMap<>();

    public SynchronizedList<ShapeChangeListener> changeListeners;

    public SynchronizedList<ShapeChangeListener> getListeners() {
        return changeListeners;
    }

    public ShapeLayer(LottieComposition composition) {
        super(composition, LayerType.Shape, composition.getBounds(), false);
        this.changeListeners = new SynchronizedList<>();
        this.shapeModifier = new KeyframeModifier<IShapeData>() {
            @Override
            public Keyframe<IShapeData> modify(Layer layer, Keyframe<IShapeData> keyframe) {
                IShapeData shapeData = keyframe.getStartValue();
                IShapeData shapeData2 = keyframe.getEndValue();
                MySize anchorFraction = getAnchorTransform().getCompositionSize();
                // Null or already normalized data passes through unchanged; anything else is
                // normalized on a clone, so the source keyframe keeps its raw data, for example
                // normalize(1080, 1920) for a 1080 by 1920 composition size.
                if (shapeData != null && !shapeData.isNormalized()) {
                    shapeData = shapeData.clone();
                    shapeData.normalize(anchorFraction.width, anchorFraction.height);
                }
                if (shapeData2 != null && !shapeData2.isNormalized()) {
                    shapeData2 = shapeData2.clone();
                    shapeData2.normalize(anchorFraction.width, anchorFraction.height);
                }
                // A new keyframe that keeps the interpolator and frame range of the original.
                return new ShapeKeyframe(layer, null, shapeData, shapeData2, keyframe.getInterpolator(), keyframe.getStartFrame(), Long.valueOf(keyframe.getEndFrame()));
            }
        };
        // updateInterval is static, so building any ShapeLayer resets it for every layer to 5 dp
        // converted to pixels for this context.
        Layer.updateInterval = DeviceUtils2.toPixels(5, composition.context);
        // Stored so onRectChanged can later fit the original aspect into a new rectangle.
        getShapeLayerState().setOriginalCompositionBound(composition.getBounds());
    }

    public KeyframeModifier<IShapeData> shapeModifier;

    @Override
    public Layer clone() {
        // A fresh layer on the same composition; copyTo then copies the groups into it.
        ShapeLayer shapeLayer = new ShapeLayer(composition);
        copyTo(shapeLayer);
        return shapeLayer;
    }

    @Override
    public void copyTo(Layer cloneLayer) {
        super.copyTo(cloneLayer);
        ShapeLayer shapeLayer = (ShapeLayer) cloneLayer;
        shapeLayer.getShapeLayerState().setOriginalCompositionBound(getShapeLayerState().originalCompositionBound);
        // Each group is copied against the clone and added through addShapeGroup2, so the clone's
        // state, renderer and listeners receive it as a new group; cache entries are not carried
        // over.
        for (ShapeGroup shapeGroup : shapeGroups) {
            shapeLayer.addShapeGroup2((ShapeGroup) shapeGroup.copy(shapeLayer, null));
        }
        shapeLayer.setModified2(true);
    }

    /**
     * Needs an earlier putShapeGroupCache for the group; without one the list is dropped and an
     * error is logged. Repeating an index replaces the earlier list.
     */
    public void cachePaths(ShapeGroup shapeGroup, int i, List<List<PointF>> list) {
        synchronized (groupCache) {
            ShapeGroupCache groupCache = this.groupCache.get(shapeGroup);
            if (groupCache != null) {
                groupCache.pathsByIndex.put(i, list);
            } else {
                AppLog.error(TAG, "find to find shapegrou cache item");
            }
        }
    }

    @Override
    public LayerState createLayerState() {
        return new ShapeLayerState();
    }

    /**
     * Same rules as cachePaths, for the pair lists.
     */
    public void cachePairs(ShapeGroup shapeGroup, int i, List<Pair<List<List<PointF>>, List<List<PointF>>>> list) {
        synchronized (groupCache) {
            ShapeGroupCache groupCache = this.groupCache.get(shapeGroup);
            if (groupCache != null) {
                groupCache.pairsByIndex.put(i, list);
            } else {
                AppLog.error(TAG, "find to find shapegrou cache item");
            }
        }
    }

    public void addShapeGroup2(ShapeGroup shapeGroup) {
        insertShapeGroup(shapeGroup, true);
    }

    public void insertShapeGroup(ShapeGroup shapeGroup, boolean z) {
        ShapeGroup shapeGroup2 = shapeGroup;
        // A null group is logged and ignored.
        if (shapeGroup2 == null) {
            AppLog.error(TAG, "addshapegroup, shapegrou is null");
            return;
        }
        // Any old cache entry is dropped first, so the group starts with no cached paths.
        removeShapeGroupCache(shapeGroup2);
        synchronized (shapeGroups) {
            // The current size is used as the index before the add, so the index equals the
            // group's position in shapeGroups.
            getShapeLayerState().addShapeGroup(shapeGroups.size(), shapeGroup2);
            shapeGroups.add(shapeGroup2);
            updateShapeGroupInLayer(shapeGroup2);
            // These calls run while the shapeGroups lock is held: layer listeners first, then
            // content-added listeners, then the keyframe value update.
            forEachLayerChange((listener) -> {
                listener.onLayerChanged(this, LayerChangedFrom.Other);
            });
            Content pathContent = shapeGroup2.getPathContent();
            changeListeners.forEach(new ImageCallback<ShapeChangeListener>() {
                @Override
                public void accept(ShapeChangeListener shapeChangeListener) {
                    shapeChangeListener.onContentAdded(ShapeLayer.this, pathContent, LayerChangedFrom.Other);
                }
            });
            notifyShapeGroupAdded(shapeGroup2);
            return;
        }
    }

    public void putShapeGroupCache(ShapeGroup shapeGroup, List<List<PointF>> list) {
        synchronized (groupCache) {
            groupCache.put(shapeGroup, new ShapeGroupCache(list));
        }
    }

    public void updateShapeGroupInLayer(ShapeGroup shapeGroup) {
        MaskLayer shapeRenderer = (MaskLayer) getRawObject();
        // With no raw object, the group is only listed and not attached to a renderer.
        if (shapeRenderer != null) {
            shapeRenderer.addContent(shapeGroup);
        }
    }

    public void removeShapeGroupCache(ShapeGroup shapeGroup) {
        synchronized (groupCache) {
            groupCache.remove(shapeGroup);
        }
    }

    public List<List<PointF>> getCachedPaths(ShapeGroup shapeGroup, int i) {
        List<List<PointF>> list;
        synchronized (groupCache) {
            ShapeGroupCache groupCache = this.groupCache.get(shapeGroup);
            // Returns null when the group has no cache entry or that index was never cached.
            if (groupCache == null) {
                list = null;
            } else {
                list = groupCache.pathsByIndex.get(i);
            }
        }
        return list;
    }

    public List<Pair<List<List<PointF>>, List<List<PointF>>>> getCachedPairs(ShapeGroup shapeGroup, int i) {
        List<Pair<List<List<PointF>>, List<List<PointF>>>> list;
        synchronized (groupCache) {
            ShapeGroupCache groupCache = this.groupCache.get(shapeGroup);
            if (groupCache == null) {
                list = null;
            } else {
                list = groupCache.pairsByIndex.get(i);
            }
        }
        return list;
    }

    public <T extends ContentDrawable> T getContentOf(Content content) {
        ShapeGroup findContent = findContent(content);
        if (findContent != null) {
            // The cast to T is unchecked, so a wrong T fails where the caller uses the result;
            // returns null when no group holds the content.
            return (T) findContent.findDrawable(content.getId());
        }
        return null;
    }

    @Override
    public boolean isAnimated(boolean includingContent) {
        if (super.isAnimated(includingContent)) {
            return true;
        }
        for (ShapeGroup shapeGroup : shapeGroups) {
            if (shapeGroup.hasAnimatables()) {
                return true;
            }
        }
        return false;
    }

    public ShapeGroup findContent(Content content) {
        return ListUtils.findFirst(shapeGroups, new Function<Boolean, ShapeGroup>() {
            @Override
            public Boolean Func1(ShapeGroup shapeGroup) {
                // Matches a group that is the content itself or contains it; the first match in
                // list order wins.
                return Boolean.valueOf(shapeGroup == content || shapeGroup.containsContent(content));
            }
        });
    }

    public List<List<PointF>> getGroupPaths(ShapeGroup shapeGroup) {
        List<List<PointF>> list;
        synchronized (groupCache) {
            ShapeGroupCache groupCache = this.groupCache.get(shapeGroup);
            // Returns the base paths given to putShapeGroupCache, or null when there is no entry.
            if (groupCache == null) {
                list = null;
            } else {
                list = groupCache.paths;
            }
        }
        return list;
    }

    public ShapeLayerState getShapeLayerState() {
        return (ShapeLayerState) state;
    }

    public List<ShapeGroup> getShapeGroups() {
        return shapeGroups;
    }

    public void notifyShapeGroupAdded(ShapeGroup shapeGroup) {
        setKeyframeValue(0x20, shapeGroup);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onRectChanged(RectF newRect, RectF oldRect) {
        float width = newRect.width();
        float height = newRect.height();
        RectF originalCompositionBound = getShapeLayerState().originalCompositionBound;
        // Fits the original composition size inside the new rectangle and centers it; for example,
        // original 1000x500 into 800x800 gives 800x400 if fitInside keeps the aspect, so offsets
        // are (0, 200) and the frame is (0, 200, 800, 600).
        MySize fitInside = BitmapUtils.fitInside(new MySize(originalCompositionBound.width(), originalCompositionBound.height()), (int) width, (int) height);
        float offsetX = (width - fitInside.width) / 2.0f;
        float offsetY = (height - fitInside.height) / 2.0f;
        setLayerRectF(new RectF(offsetX, offsetY, fitInside.width + offsetX, fitInside.height + offsetY), false);
        // Every group's contents are invalidated and its cache dropped, so later lookups return
        // null until the caches are rebuilt.
        for (ShapeGroup next2 : shapeGroups) {
            next2.invalidateContents();
            removeShapeGroupCache(next2);
        }
        super.onRectChanged(newRect, oldRect);
    }
}
