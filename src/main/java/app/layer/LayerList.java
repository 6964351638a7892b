/*
 * Ordered stack of LayerEntry objects for one text layer, where a higher index sits nearer the
 * top. applyTransforms makes two passes over the entries active at a given character position:
 * from the top down, fillMatch claims one animation per LayerMatch slot; then from the bottom up,
 * each entry's transform is accumulated into the match's matrices. resolveTransforms makes only
 * the top-down pass, using mergeMatch against an earlier root match. drawLayers only applies
 * transforms to a caller's canvas matrix.
 */
package app.layer;

import android.graphics.Matrix;
import android.graphics.Rect;

import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.persist.Point3D;

import java.util.ArrayList;
import java.util.List;

public class LayerList {

    /**
     * Order matters here: it decides which entry wins a slot and the order in which transforms are
     * applied.
     */
    public List<LayerEntry> layers = new ArrayList<>();

    /**
     * Rejects an entry that is already present. LayerEntry keeps Object equality, so this compares
     * identity, and two entries with the same layerId can both be added.
     */
    public boolean addLayer(LayerEntry entry) {
        if (layers.contains(entry)) {
            return false;
        } else {
            layers.add(entry);
            return true;
        }
    }

    /**
     * Linear scan; the first entry with a matching id is returned.
     */
    public LayerEntry findLayerById(long layerId) {
        for (LayerEntry layerEntry : layers) {
            if (layerId == layerEntry.layerId) {
                return layerEntry;
            }
        }
        return null;
    }

    //Returns the topmost visible layer that has a filter
    public LayerEntry findTopLayerAt(int startIndex, int endIndex, int length) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayerEntry layerEntry = layers.get(i);
            if (layerEntry.isVisibleAt(startIndex, endIndex, length)
                    && layerEntry.filterRef != null) {
                return layerEntry;
            }
        }
        return null;
    }

    public void drawLayers(
            Matrix canvasMatrix,
            DocumentData documentData,
            int frameIndex,
            int textLength,
            int currentChar,
            int textLines) {
        // frameIndex serves as the character position: it decides which entries are active and
        // selects the one-character bounds used as the anchor box. No 3D matrix is passed.
        for (int i = 0; i < layers.size(); i++) {
            LayerEntry layerEntry = layers.get(i);
            if (!layerEntry.isActiveAt(frameIndex, textLength)) {
                continue;
            }
            layerEntry.applyTransform(
                    canvasMatrix,
                    null,
                    documentData,
                    documentData.getPartBound(frameIndex, frameIndex + 1),
                    frameIndex,
                    currentChar,
                    textLines);
        }
    }

    public LayerMatch resolveTransforms(
            LayerMatch root,
            DocumentData documentData,
            int frameIndex,
            int textLength,
            int currentChar,
            int textLines) {
        // The match starts empty, so root's owner positions decide which entries claim slots; see
        // mergeMatch.
        LayerMatch layerMatch = new LayerMatch();
        //Fill animation matches from top to bottom
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayerEntry layerEntry = layers.get(i);
            if (!layerEntry.isActiveAt(frameIndex, textLength)) {
                continue;
            }
            layerEntry.mergeMatch(root, layerMatch);
        }
        return layerMatch;
    }

    public LayerMatch applyTransforms(
            DocumentData documentData,
            Rect documentBounds,
            int frameIndex,
            int textLength,
            int currentChar,
            int textLines, List<Point3D> renderScale) {
        // Each call uses a fresh match, whose 2D and 3D matrices start as identity and collect
        // every active transform.
        LayerMatch layerMatch = new LayerMatch();
        //Fill animation matches from top to bottom
        for (int i = layers.size() - 1; i >= 0; i--) {
            LayerEntry layerEntry = layers.get(i);
            if (!layerEntry.isActiveAt(frameIndex, textLength)) {
                continue;
            }
            layerEntry.fillMatch(layerMatch);
        }
        //Apply transforms in the order they appear
        for (int i = 0; i < layers.size(); i++) {
            LayerEntry layerEntry = layers.get(i);
            if (!layerEntry.isActiveAt(frameIndex, textLength)) {
                continue;
            }
            layerEntry.applyTransform(
                    layerMatch.transform2d,
                    layerMatch.transform3d,
                    documentData,
                    documentBounds,
                    frameIndex,
                    currentChar,
                    textLines);
            // Collects the current scale value of each active entry that has a scale animation, in
            // application order, including identity scales that applyTransform skips.
            if (renderScale != null
                    && layerEntry.transform != null
                    && layerEntry.transform.scale != null) {
                renderScale.add(layerEntry.transform.scale.getCurrentValue());
            }
        }
        return layerMatch;
    }

    /**
     * Bottom entry, or null when the list is empty.
     */
    public LayerEntry getFirstLayer() {
        return layers.size() > 0 ? layers.get(0) : null;
    }

    public int indexOfLayer(LayerEntry layer) {
        return layers.indexOf(layer);
    }

    public LayerEntry removeLayerById(long layerId) {
        int p = 0;
        for (LayerEntry layerEntry : layers) {
            if (layerId == layerEntry.layerId) {
                // p tracks the position because the for-each gives no index, and the method
                // returns right after removing, so the iterator is never advanced past the change.
                layers.remove(p);
                return layerEntry;
            }
            p++;
        }
        return null;
    }

}
