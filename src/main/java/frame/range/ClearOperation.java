/*
 * Stateless "Clear" operation: it overrides no hooks, and copy hands back the shared INSTANCE for
 * any range.
 */
package frame.range;

public class ClearOperation extends RangeOperation {

    public static ClearOperation INSTANCE = new ClearOperation();

    public ClearOperation() {
        super("Clear");
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        return INSTANCE;
    }
}
