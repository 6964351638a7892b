/*
 * Holds a set of disposables and disposes them together once; anything added after that is
 * disposed at once. The disposed flag is checked before and again inside the lock, so the common
 * case skips locking. The list is created on the first add.
 */
package disposables;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.internal.functions.ObjectHelper;
import rx.Disposable;

public final class CompositeDisposable implements Disposable, DisposableContainer {
    
    public List<Disposable> disposables;
    
    public volatile boolean disposed;
    
    public CompositeDisposable() {
    }
    
    @Override
    public boolean add(Disposable d) {
        ObjectHelper.requireNonNull(d, "d is null");
        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    List<Disposable> ds = disposables;
                    if (ds == null) {
                        ds = new LinkedList<Disposable>();
                        disposables = ds;
                    }
                    ds.add(d);
                    return true;
                }
            }
        }
        
        // Reached only when already disposed: the argument is disposed immediately and false is
        // returned.
        d.dispose();
        return false;
    }
    
    
    /**
     * Atomically removes the given Disposable from this container and
     * dispose it if the remove was successful.
     * @param d the disposable to remove and dispose, not null
     * @return true if the operation was successful
     */
    @Override
    public boolean removeAndDispose(Disposable d) {
        if (remove(d)) {
            d.dispose();
            return true;
        }
        return false;
    }
    
    /**
     * Removes one occurrence without disposing it. Returns false after disposal or when the item
     * is absent.
     */
    @Override
    public boolean remove(Disposable d) {
        ObjectHelper.requireNonNull(d, "Disposable item is null");
        if (disposed) {
            return false;
        }
        synchronized (this) {
            if (disposed) {
                return false;
            }
            
            List<Disposable> list = disposables;
            if (list == null || !list.remove(d)) {
                return false;
            }
        }
        
        return true;
    }
    
    
    
    public void disposeAll(List<Disposable> list) {
        if (list == null) {
            return;
        }
        List<Throwable> errors = null;
        
        for (Disposable d : list) {
            try {
                d.dispose();
            } catch (Throwable ex) {
                // Fatal errors are rethrown at once. Others are collected so every remaining
                // disposable still gets disposed.
                Exceptions.throwIfFatal(ex);
                if (errors == null) {
                    errors = new ArrayList<Throwable>();
                }
                errors.add(ex);
            }
        }
        
        // A single error is rethrown through ExceptionHelper.wrapOrThrow; two or more are combined
        // in a CompositeException.
        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow(errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
    
    @Override
    public void dispose() {
        if (disposed) {
            return;
        }
        List<Disposable> dispose;
        synchronized (this) {
            if (disposed) {
                return;
            }
            // The list is detached under the lock and disposed outside it, so the disposables run
            // without this monitor held and a second call returns early.
            disposed = true;
            dispose = disposables;
            disposables = null;
        }
        
        disposeAll(dispose);
    }
}
