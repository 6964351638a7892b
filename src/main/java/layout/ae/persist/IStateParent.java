package layout.ae.persist;

/**
 * A persisted state that owns child states.
 */
public interface IStateParent {
    /** Whether the given state is one of this parent's children. */
    boolean containState(BaseState state);
}
