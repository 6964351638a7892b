/*
 * Routes events to callbacks registered per target object, delivering them away from the caller's
 * thread. addListener and removeListener keep a map from each target to its entries under the
 * listeners monitor. fireEvent queues a PendingEvent under the pendingEvents monitor and posts
 * message 1 to a handler on a dedicated HandlerThread. That thread drains the queue in
 * dispatchPending, prunes entries whose target is gone and passes each remaining entry to the
 * event's callback, through ThreadUtils.execute or inline depending on deliverAsync. Queued events
 * with the same target and name collapse into one.
 */
package com.elrirel.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.common.internal.Objects;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import functions.Function;
import kotlin.Lazy;
import pelmerio.LazyUtilsKt;

public class ListenerCenter {
    public static Lazy<ListenerCenter> instance = LazyUtilsKt.lazyOf(new ListenerCenter());
    /**
     * Keyed by target through its equals/hashCode; each list holds entries compared by callback
     * identity.
     */
    public Map<Object, List<ListenerEntry>> listeners = new HashMap<>();
    /**
     * FIFO queue of events awaiting dispatch, guarded by its own monitor, separate from listeners.
     */
    public List<PendingEvent> pendingEvents = new ArrayList<>(100);
    public HandlerThread thread;
    public Handler handler;
    /**
     * false hands each delivery to ThreadUtils.execute; true calls the callback inline on the
     * ListenerCenter thread while the listeners lock is held.
     */
    public AtomicBoolean deliverAsync = new AtomicBoolean(false);

    public ListenerCenter() {
        // The thread is started first, since getLooper returns null for a thread that is not
        // alive.
        thread = new HandlerThread("ListenerCenter");
        thread.start();
        handler = new Handler(thread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message 1 is handled. fireEvent sends one per call, and any extra message
                // finds an empty queue and returns.
                switch (msg.what) {
                    case 1:
                        dispatchPending();
                        break;
                }
                return true;
            }
        });
    }

    public static ListenerCenter getInstance() {
        return instance.getValue();
    }

    public <T> void addListener(final Object target, final T callback, Object extras) {
        // A null target is logged and ignored; the log line calls callback.getClass(), so callback
        // must not be null there.
        if (target == null) {
            AppLog.error("listener", "addfilter is null for listener:%s", callback.getClass().toString());
            return;
        }
        synchronized (listeners) {
            List<ListenerEntry> list = listeners.get(target);
            // The first entry for a target creates its list. A later entry is skipped when the
            // same callback instance is already present, even with different extras, so the
            // original extras stay.
            if (list == null) {
                list = new ArrayList<>(1);
                listeners.put(target, list);
                list.add(ListenerEntry.of(callback, extras));
            } else {
                ListenerEntry el = ListUtils.findFirst(list, new Function<Boolean, ListenerEntry>() {
                    @Override
                    public Boolean Func1(ListenerEntry listenerEntry) {
                        return listenerEntry.getTarget() == callback;
                    }
                });
                if (el != null) {
                    return;
                }

                list.add(ListenerEntry.of(callback, extras));
            }
        }

    }

    public <T> void fireEvent(final Object target, final String eventName, final EventCallback<T> callback) {
        if (target == null) {
            AppLog.error("listener", "fire is null for listener");
            return;
        }

        // Coalescing: an event for an equal target and the same name still waiting in the queue
        // gets its count raised and its callback replaced by the latest one, so a burst dispatches
        // once with the last callback. Once dispatch has taken an event off the queue, a new fire
        // creates a new entry.
        synchronized (pendingEvents) {
            PendingEvent pe = ListUtils.findFirst(pendingEvents, new Function<Boolean, PendingEvent>() {
                @Override
                public Boolean Func1(PendingEvent pending) {
                    return Objects.equal(pending.target, target)
                            && TextUtils.equals(eventName, pending.eventName);
                }
            });
            if (pe != null) {
                pe.count++;
                pe.callback = callback;
            } else {
                pe = new PendingEvent(target, eventName, callback);
                pendingEvents.add(pe);
            }
        }
        // The message is posted after the queue lock is released, and the handler thread then
        // drains every queued event, not just this one.
        handler.sendEmptyMessage(1);
    }

    public <T> boolean removeListener(final Object target, T callback) {
        if (target == null) {
            AppLog.error("listener", "removefilter is null for listener:%s", callback.getClass().toString());
            return false;
        }
        // Removes only the first entry holding this exact callback instance, and drops the
        // target's key once its list is empty.
        synchronized (listeners) {
            List<ListenerEntry> list = listeners.get(target);
            if (list != null) {
                boolean removed = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getTarget() == callback) {
                        removed = list.remove(i) != null;
                        break;
                    }
                }
                if (list.isEmpty()) {
                    listeners.remove(target);
                }
                return removed;
            }
            return false;
        }


    }

    public boolean removeListenersFor(Object object) {
        synchronized (listeners) {
            // Drops every entry for the target at once; returns true if the target had any.
            return listeners.remove(object) != null;

        }
    }

    public void removeDeadListeners() {
        List<Object> deadEntryKeys = new ArrayList<>();
        // The method has no locking of its own and iterates the map directly; dispatchPending
        // calls it while holding the listeners monitor. Keys are collected first and removed after
        // the loop, since removing from the map during entrySet iteration would throw.
        for (Map.Entry<Object, List<ListenerEntry>> entry : listeners.entrySet()) {
            ListUtils.removeAll(entry.getValue(), new Function<Boolean, ListenerEntry>() {
                @Override
                public Boolean Func1(ListenerEntry listenerEntry) {
                    // An entry is dead when getTarget returns null, that is when it has no strong
                    // target and no live weak referent.
                    return listenerEntry.getTarget() == null;
                }
            });
            if (entry.getValue().size() < 1) {
                deadEntryKeys.add(entry.getKey());
            }
        }
        for (Object deadEntryKey : deadEntryKeys) {
            listeners.remove(deadEntryKey);
        }
    }

    public final void dispatchPending() {
        while (true) {
            PendingEvent event;
            // The queue lock is held only while taking the head, so fireEvent can keep queueing
            // during delivery.
            synchronized (pendingEvents) {
                if (pendingEvents.size() < 1) {
                    break;
                }
                event = pendingEvents.remove(0);
            }
            synchronized (listeners) {
                // Dead entries are pruned before every event. The lookup uses only the target, so
                // eventName matters only for coalescing.
                removeDeadListeners();
                List<ListenerEntry> list = listeners.get(event.target);
                if (list == null) {
                    continue;
                }

                for (int i = 0; i < list.size(); ) {
                    final ListenerEntry entry = list.get(i);
                    if (!deliverAsync.get()) {
                        // The Runnable captures entry and event, and it checks the target again
                        // when it runs.
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (entry.getTarget() != null) {
                                    event.callback.onEvent(entry.getTarget(), entry.extra);
                                }
                            }
                        });
                    } else {
                        // Inline delivery runs with the listeners monitor held, so a callback that
                        // adds or removes listeners re-enters that monitor on the same thread.
                        if (entry.getTarget() != null) {
                            event.callback.onEvent(entry.getTarget(), entry.extra);
                        }
                    }
                    // a callback may have removed its own entry; move on only if it is still at i
                    if (i < list.size() && list.get(i) == entry) {
                        i++;
                    }
                }

            }

        }
    }

    /**
     * A queued event. fireEvent raises count once for each coalesced repeat, starting from 0 for
     * the first.
     */
    public static class PendingEvent {
        public Object target;
        public String eventName;
        public EventCallback callback;
        public int count;

        public PendingEvent(Object target, String eventName, EventCallback callback) {
            this.target = target;
            this.eventName = eventName;
            this.callback = callback;
        }
    }

    /**
     * Holds a callback either strongly or through a weak reference, together with its extras;
     * entries made with of() are strong.
     */
    public static class ListenerEntry {
        public final Object strongTarget;
        public final WeakReference<Object> weakTarget;

        public final Object extra;

        public ListenerEntry(Object target, WeakReference<Object> weakTarget, Object extra) {
            this.strongTarget = target;
            this.extra = extra;
            this.weakTarget = weakTarget;
        }

        public static ListenerEntry of(Object obj, Object extra) {
            return new ListenerEntry(obj, null, extra);
        }

        /**
         * The strong target wins; otherwise the weak referent is returned, which becomes null once
         * it is collected, and null marks the entry as dead.
         */
        public Object getTarget() {
            if (this.strongTarget != null) {
                return strongTarget;
            }
            if (this.weakTarget != null) {
                return this.weakTarget.get();
            }
            return null;
        }
    }

    /**
     * Called once per registered entry, with that entry's callback object as listener and its
     * stored extras.
     */
    public interface EventCallback<T> {
        void onEvent(T listener, Object extras);
    }
}
