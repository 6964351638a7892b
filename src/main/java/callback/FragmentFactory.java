/*
 * Supplier-style interface whose one method, Func1, returns a T.
 */
package callback;

/**
 * Makes a value of type T on demand (a fragment, a count, a flag ...).
 */
public interface FragmentFactory<T> {
    T Func1();
}
