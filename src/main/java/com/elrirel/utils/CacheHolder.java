/*
 * Holds values of type T in the shared ListenerCenter under a key object that belongs to this
 * holder alone. put, remove, clear and contains work on the entries stored under that key. listen,
 * listenNext and subscribe fire an event on the key, and they do nothing while enabled is false.
 */
package com.elrirel.utils;

public class CacheHolder<T> {
  public boolean enabled = true;
  public interface ValueCallback<T> {
    public void accept(T t);
  }
  /**
   * A fresh Object for each holder, so two holders never share or clear each other's entries.
   */
  public final Object key = new Object();
  public T put(T t) {
    ListenerCenter.getInstance().addListener(key, t, null);
    return t;
  }
  public void clear() {
    ListenerCenter.getInstance().removeListenersFor(key);
  }
  public void listenNext(ValueCallback<T> callback) {
    // A disabled holder fires nothing, so the callback is never called.
    if (!enabled) {
      return;
    }
    // The current time in milliseconds, as text, is the event data, so each call passes a
    // different data value.
    ListenerCenter.getInstance().fireEvent(key, Long.toString(System.currentTimeMillis()), new ListenerCenter.EventCallback<T>(){
      @Override
      public void onEvent(final T result, Object data) {
        callback.accept(result);
      }
    });
  }
  public void listen(String data, ValueCallback<T> callback) {
    if (!enabled) {
      return;
    }
    ListenerCenter.getInstance().fireEvent(key, data, new ListenerCenter.EventCallback<T>(){
      @Override
      public void onEvent(final T result, Object data) {
        callback.accept(result);
      }
    });
  }
  public void subscribe(String data, ListenerCenter.EventCallback<T> listener) {
    if (!enabled) {
      return;
    }
    ListenerCenter.getInstance().fireEvent(key, data, listener);
  }
  public boolean remove(T t) {
    return ListenerCenter.getInstance().removeListener(key, t);
  }
  /** Whether t (this very instance) is held. */
  public boolean contains(T t) {
    ListenerCenter center = ListenerCenter.getInstance();
    // Holds the listeners map's monitor while it walks this key's list.
    synchronized (center.listeners) {
      java.util.List<ListenerCenter.ListenerEntry> list = center.listeners.get(key);
      if (list != null) {
        for (ListenerCenter.ListenerEntry entry : list) {
          if (entry.getTarget() == t) {
            return true;
          }
        }
      }
      return false;
    }
  }
}
