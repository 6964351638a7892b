/*
 * Names a range's operation "AllFrames"; it carries no state, so copy returns the shared INSTANCE
 * for any source range.
 */
package frame.range;

public class AllFramesOperation extends RangeOperation {

    public static AllFramesOperation INSTANCE = new AllFramesOperation();

    public AllFramesOperation() {
        super("AllFrames");
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        return INSTANCE;
    }
}
