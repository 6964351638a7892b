/*
 * Observer of a document's pages and layers. It hears of pages being added, removed, moved and
 * selected, and of layers being added, reordered or changing visibility, each with the affected
 * FrameSelectRange.
 */
package model.editor;

import frame.range.FrameSelectRange;

public interface FrameListener {
    void onOrderChanged(FrameSelectRange layer, int newposition);

    void onLayerAdded(FrameSelectRange layer, Frame img);

    void onVisibilityChanged(FrameSelectRange layer, boolean visible);

    void onPageSelected(FrameSelectRange selectedLayer);

    void onPageRemoved(FrameSelectRange tail);

    void onPageMoved(FrameSelectRange old, FrameSelectRange position);

    void onPageAdded(FrameSelectRange newPage);
}
