/*
 * Ties a sticker or text layer to a range and shows, hides or re-owns it as the range's operation
 * changes state. The item is found in WorkItemCache by workitemId. Only the id is kept, so each
 * hook looks the item up again. When the item is gone, the hooks skip their change, and some of
 * them log an error.
 */
package frame.range;

import app.gif.frame.WorkItemCache;
import com.elrirel.utils.AppLog;
import model.CollectionElement;
import model.FrameCollection;
import text.TextLayer;

public class StickerViewOperation extends RangeOperation {

    public String workitemId;
    public StickerViewOperation(FrameCollection holder) {
        super("StickerView");
        workitemId = holder.getId();
    }

    /**
     * A text layer gives the operation the name TextView. Both constructors keep only the id.
     */
    public StickerViewOperation(TextLayer textLayer) {
        super("TextView");
        workitemId = textLayer.getId();
    }

    @Override
    public void applyRange(FrameSelectRange frameSelectRange, int start, int end, int oldStart, int oldEnd) {
        super.applyRange(frameSelectRange, start, end, oldStart, oldEnd);
        // After the base no-op, the item is told it is attached each time the range bounds are
        // applied.
        CollectionElement holder = WorkItemCache.getInstance().getFrameById(workitemId);
        if(holder != null) {
            holder.onAttach();
        }
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        // copy clones the item and makes srcRange its owner. If the item is missing, this same
        // operation is returned and is therefore shared.
        CollectionElement holder = WorkItemCache.getInstance().getFrameById(workitemId);
        if(holder == null) {
            AppLog.error("RangeOperation", "workItem is null");
            return this;
        }
        holder = holder.copy();
        holder.setOwner(srcRange);
        // Any holder that is not a TextLayer is cast to FrameCollection, so the item must be one
        // of the two.
        if(holder instanceof TextLayer) {
            return new StickerViewOperation((TextLayer) holder);
        } else {
            return new StickerViewOperation((FrameCollection) holder);
        }
    }

    @Override
    public CollectionElement getWorkitem() {
        return WorkItemCache.getInstance().getFrameById(workitemId);
    }

    @Override
    public void redo(FrameSelectRange frameSelectRange) {
        CollectionElement holder = WorkItemCache.getInstance().getFrameById(workitemId);
        if(holder == null) {
            AppLog.error("RangeOperation", "workItem is null");
            return;
        }
        // Redo only re-owns the item to the given range; it does not show it.
        holder.setOwner(frameSelectRange);
    }

    @Override
    public void undo(FrameSelectRange frameSelectRange) {
        super.undo(frameSelectRange);
        CollectionElement srcHolder = WorkItemCache.getInstance().getFrameById(workitemId);
        if(srcHolder != null) {
            srcHolder.hide();
        }
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
        CollectionElement dstWorkItem = getWorkitem();
        if(dstWorkItem != null) {
            // Activation both shows the item and marks it visible, while deactivation only hides
            // it.
            if(isActive) {
                dstWorkItem.show();
                dstWorkItem.setVisible(true);
            } else {
                dstWorkItem.hide();
            }
        } else {
            AppLog.error("RangeOperation", "failed to find workitem");
        }
    }
}
