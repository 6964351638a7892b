/*
 * Two static maps share one lock: listeners maps a name to its callbacks, and stickyEvents maps it
 * to the last sticky data. register, post and postSticky hold the lock only while reading or
 * changing these maps and call callbacks after leaving it, so a callback may itself register or
 * post. The other entry points are aliases.
 */
package app.lorrelin;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Callbacks register under an event name and get every event posted under
 * that name, on the posting thread (callers hop to the main thread themselves). Data that is not a
 * map is handed over under "value"; no data gives an empty map. A sticky event is also delivered to
 * callbacks that register later.
 */
public class EventBus {
	public static final String TAG = "EventBus";

	public interface Listener {
		void onEvent(String name, Map<String, Object> data);
	}

	/**
	 * Adds nothing to Listener, so either type can be registered.
	 */
	public interface EventCallback extends Listener {
	}

	private static final Map<String, List<Listener>> listeners = new HashMap<>();
	private static final Map<String, Object> stickyEvents = new HashMap<>();

	/**
	 * Adds the callback for the event name (once per name) and returns it as the token that
	 * unregister takes.
	 */
	public static Object register(String name, Listener callback) {
		// A null name or callback registers nothing, and the callback is returned as it is.
		if (name == null || callback == null) {
			return callback;
		}
		boolean hasSticky;
		Object sticky;
		synchronized (listeners) {
			List<Listener> list = listeners.get(name);
			if (list == null) {
				list = new CopyOnWriteArrayList<>();
				listeners.put(name, list);
			}
			// The contains check keeps a callback from being added twice under one name, so it is
			// called once per post.
			if (!list.contains(callback)) {
				list.add(callback);
			}
			// containsKey tells a sticky null apart from no sticky event, so a sticky null still
			// reaches the callback as an empty map.
			hasSticky = stickyEvents.containsKey(name);
			sticky = stickyEvents.get(name);
		}
		if (hasSticky) {
			// The sticky event goes only to this new callback, outside the lock.
			deliver(callback, name, toMap(sticky));
		}
		return callback;
	}

	public static Object subscribe(String name, Listener callback) {
		return register(name, callback);
	}

	public static Object addListener(String name, Listener callback) {
		return register(name, callback);
	}

	public static Object addCallback(String name, Listener callback) {
		return register(name, callback);
	}

	/**
	 * Removes the callback (or the token register returned) from every event name.
	 */
	public static void unregister(Object token) {
		if (token == null) {
			return;
		}
		synchronized (listeners) {
			for (List<Listener> list : listeners.values()) {
				list.remove(token);
			}
		}
	}

	public static void removeCallback(Listener callback) {
		unregister(callback);
	}

	/**
	 * Calls every callback registered for the name, in registration order. A callback that throws
	 * is logged and the others still get the event.
	 */
	public static void post(String name, Object data) {
		if (name == null) {
			return;
		}
		List<Listener> list;
		synchronized (listeners) {
			List<Listener> registered = listeners.get(name);
			// Because of the snapshot, callbacks added or removed during delivery take effect from
			// the next post.
			list = registered == null ? null : new ArrayList<>(registered);
		}
		if (list == null || list.isEmpty()) {
			return;
		}
		// One map is built per post and shared by all its callbacks, and a Map given as data is
		// passed through itself; e.g. post("x", 5) gives every callback {value=5}.
		Map<String, Object> map = toMap(data);
		for (Listener callback : list) {
			deliver(callback, name, map);
		}
	}

	public static void postEvent(String name, Object data) {
		post(name, data);
	}

	public static void logEvent(String name, Object data) {
		post(name, data);
	}

	/**
	 * Keeps the data as the name's last event, so callbacks registered later get it too, then posts
	 * it.
	 */
	public static void postSticky(String name, Object data) {
		if (name == null) {
			return;
		}
		synchronized (listeners) {
			// A later postSticky for the same name replaces the kept data; nothing here removes
			// it.
			stickyEvents.put(name, data);
		}
		post(name, data);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> toMap(Object data) {
		if (data instanceof Map) {
			return (Map<String, Object>) data;
		}
		Map<String, Object> map = new HashMap<>();
		if (data != null) {
			map.put("value", data);
		}
		return map;
	}

	private static void deliver(Listener callback, String name, Map<String, Object> data) {
		try {
			callback.onEvent(name, data);
		} catch (Exception e) {
			Log.e(TAG, "listener failed on event " + name, e);
		}
	}
}
