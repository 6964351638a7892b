/*
 * Single-method interface, so a lambda or method reference can serve as a Disposable.
 */
package rx;

/** A resource that can be released once; disposables.CompositeDisposable holds and releases these. */
public interface Disposable {
    void dispose();
}
