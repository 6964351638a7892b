/*
 * Stateless "Empty" operation: it overrides no hooks, and copy hands back the shared INSTANCE for
 * any range.
 */
package frame.range;

public class EmptyOperation extends RangeOperation {

    public static EmptyOperation INSTANCE = new EmptyOperation();

    public EmptyOperation() {
        super("Empty");
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        return INSTANCE;
    }
}
