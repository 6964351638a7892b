/*
 * Undoable record of a background-colour change on one layer, which is looked up by id in
 * WorkItemCache each time it runs. perform finds or creates a Background range over the saved
 * start and end frames and sets the layer colour to transparent. undo finds that range by the
 * stored name, removes it and puts back the earlier colour.
 */
package layout.maker;

import android.graphics.Color;

import com.elrirel.utils.UserAction;

import app.gif.frame.WorkItemCache;

import frame.range.FrameSelectRange;

import model.FrameCollection;

public class BackgroundColorAction extends UserAction {
    public final int previousColor;
    public final int startFrame;
    public final String layerId;
    public final int endFrame;
    public final BackgroundColorClickListener clickListener;
    public final String rangeId;
    /**
     * Starts as the range id and is replaced in perform by the id of the range actually found or
     * created; undo passes it to findFrameByName.
     */
    public String itemName;

    public BackgroundColorAction(BackgroundColorClickListener clickListener, String rangeId, String layerId, int startFrame, int endFrame, int previousColor) {
        this.clickListener = clickListener;
        this.rangeId = rangeId;
        this.layerId = layerId;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.previousColor = previousColor;
        itemName = rangeId;
    }

    @Override
    public void perform() {
        FrameCollection layer = WorkItemCache.getInstance().getLayerById(layerId);
        // If the layer id no longer resolves, perform changes nothing, and undo behaves the same
        // way.
        if (layer != null) {
            FrameSelectRange d = layer.findOrCreateFrame("Background", startFrame, endFrame, true);
            itemName = d.getRangeId();
            layer.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public void undo() {
        FrameCollection layer = WorkItemCache.getInstance().getLayerById(layerId);
        if (layer != null) {
            FrameSelectRange range = layer.findFrameByName(itemName);
            if (range != null) {
                layer.removeRange(range);
                // Restores the colour the current range had before the change.
                layer.setBackgroundColor(previousColor);
            }
        }

    }
}
