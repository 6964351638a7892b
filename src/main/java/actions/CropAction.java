/*
 * Adds nothing of its own: the crop and range go to OperationAction, which carries out perform and
 * undo.
 */
package actions;

import app.frame.FrameCrop;
import frame.range.FrameSelectRange;
import operation.OperationAction;

/** A crop put on a range: undo takes it off the range, perform puts it back. */
public class CropAction extends OperationAction {

    public CropAction(FrameCrop crop, FrameSelectRange range) {
        super(crop, range);
    }
}
