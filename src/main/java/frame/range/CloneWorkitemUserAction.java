/*
 * Undoable user action that moves a sticker item into a destination range on a layer and leaves a
 * copy of it in its source range. The constructor records only ids and frame bounds. perform
 * resolves these through WorkItemCache, creates the destination range on its first run, and writes
 * the generated ids back into the fields so that undo and a later perform find the same objects.
 * Undo detaches the destination range from the source range, and it hides the item when the range
 * was applied.
 */
package frame.range;

import android.text.TextUtils;

import app.gif.frame.WorkItemCache;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.UserAction;
import model.CollectionElement;
import model.FrameCollection;

/**
 * Sticker 克隆操作
 * 将一个Sticker复制到一个选中的Range中
 */
public class CloneWorkitemUserAction extends UserAction {

    public final String TAG = "CloneWorkitemUserAction";
    //要复制的workitem
    public String srcWorkitemId;
    //workitem来源的range
    public String srcRangeId;
    //该range归属的range collection（layer）
    public String frameCollectionId;

    //copy生成的workitem id
    public String dstWorkitemId;
    //要粘贴的range时间轴起始坐标
    public int startFrame;
    //要粘贴的range时间轴终点坐标
    public int endFrame;
    //被粘贴的range
    public String dstRangeId;

    public CloneWorkitemUserAction(CollectionElement sticker, FrameSelectRange dstRange) {
        frameCollectionId = dstRange.getFrameCollection().getId();
        srcRangeId = sticker.getOwner().getRangeId();
        srcWorkitemId = sticker.getId();
        startFrame = dstRange.getStartFrame();
        endFrame = dstRange.getEndFrame();
        // A range that already carries an operation is not reused: the empty id makes perform
        // create a fresh range over startFrame..endFrame.
        if(dstRange.hasOperation()) {
            dstRangeId = "";
        } else {
            dstRangeId = dstRange.getRangeId();
        }
    }

    @Override
    public void perform() {
        FrameCollection layer = WorkItemCache.getInstance().getLayerById(frameCollectionId);
        if(layer == null) {
            AppLog.error(TAG, "failed to find frameCollection");
            return;
        }
        FrameSelectRange srcRange = layer.findFrameByName(srcRangeId);
        if(srcRange == null) {
            AppLog.error(TAG, "failed to find srcrange");
            return;
        }
        CollectionElement srcHolder = WorkItemCache.getInstance().getFrameById(srcWorkitemId);
        if(srcHolder == null) {
            AppLog.error(TAG, "failed to find srcholder");
            return;
        }

        //若第一次，则在layer中创建一个range
        FrameSelectRange dstRange = TextUtils.isEmpty(dstRangeId) ? null : layer.findFrameByName(dstRangeId);
        if(dstRange == null) {
            dstRange = layer.addFrame(startFrame, endFrame);
            dstRangeId = dstRange.getRangeId();
        }

        srcHolder.setOwner(dstRange);
        srcHolder.setRenderGate(null);
        CollectionElement dstWorkitem = null;
        //生成目的holder
        if(TextUtils.isEmpty(dstWorkitemId)) {
            dstWorkitem = srcHolder.copy();
        } else {
            dstWorkitem = WorkItemCache.getInstance().getFrameById(dstWorkitemId);
        }
        // The copy stays behind in the source range, while srcHolder itself was moved to dstRange
        // above.
        dstWorkitem.setOwner(srcRange);
        dstWorkitemId = dstWorkitem.getId();

        // The ids are swapped, so the item left in the source range keeps the original id and the
        // moved item carries the new one, which dstWorkitemId now names. Both items are put back
        // into the cache so that later id lookups follow the swap.
        dstWorkitem.setId(srcHolder.getId());
        srcHolder.setId(dstWorkitemId);

        WorkItemCache.getInstance().putItem(dstWorkitem);
        WorkItemCache.getInstance().putItem(srcHolder);

        dstRange.attachWorkItem(srcHolder);
        // Linking the new range as a child of the source range is the step that undo reverses with
        // removeChildRange.
        srcRange.addChildRange(dstRange.getRangeId());
        if(dstRange.listener != null) {
            dstRange.listener.onRangeCreated(dstRange);
        }
        layer.notifyRangeChanged(dstRange);
    }

    @Override
    public void undo() {
        FrameCollection layer = WorkItemCache.getInstance().getLayerById(frameCollectionId);
        if(layer == null) {
            AppLog.error(TAG, "failed to find frameCollection");
            return;
        }
        FrameSelectRange dstRange = layer.findFrameByName(dstRangeId);
        if(dstRange == null) {
            AppLog.error(TAG, "failed to found dstrange");
            return;
        }

        CollectionElement dstWorkitem = WorkItemCache.getInstance().getFrameById(dstWorkitemId);
        if(dstWorkitem == null) {
            AppLog.error(TAG, "failed to find dstworkitem");
            return;
        }
        // This is read before removeOperation, so it reflects the range's state before removal.
        // The notify and the hide only run when the range was applied.
        boolean applied = dstRange.isApplied();
        dstRange.removeOperation();
        FrameSelectRange srcRange = layer.findFrameByName(srcRangeId);
        if(srcRange != null) {
            srcRange.removeChildRange(dstRange.getRangeId());
        }
        if(applied) {
            layer.notifyRangeChanged(dstRange);
        }
        if(applied) {
            dstWorkitem.hide();
        }
    }
}
