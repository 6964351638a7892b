/*
 * Stateless "Fragment" operation: it overrides no hooks, and copy returns the shared INSTANCE
 * regardless of the source range.
 */
package frame.range;

public class FragmentOperation extends RangeOperation {

    public static FragmentOperation INSTANCE = new FragmentOperation();

    public FragmentOperation() {
        super("Fragment");
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        return INSTANCE;
    }
}
