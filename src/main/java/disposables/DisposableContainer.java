/*
 * A contract for a holder of Disposables that can keep, drop, or drop and dispose them.
 */
package disposables;

import rx.Disposable;

/** A container of Disposables: add keeps one, remove drops it, removeAndDispose drops and releases it. */
public interface DisposableContainer {
    boolean add(Disposable d);

    boolean removeAndDispose(Disposable d);

    boolean remove(Disposable d);
}
