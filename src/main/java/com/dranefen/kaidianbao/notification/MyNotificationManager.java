/*
 * Listeners register under a name, and each postNotification form wraps its arguments in a fresh
 * Notification and calls the listeners of that name in registration order. The lists are guarded
 * by the manager's monitor, but listeners are called outside it. That lets a listener add or
 * remove listeners, or post again, from inside its callback.
 */
package com.dranefen.kaidianbao.notification;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide registry of listeners by notification name. Posting delivers synchronously on the
 * posting thread, over a snapshot, so listeners may remove themselves while being called.
 */
public class MyNotificationManager {
	public final static MyNotificationManager manager = new MyNotificationManager();

	/**
	 * Names keep insertion order, and a name's list stays in the map after its last listener is
	 * removed, as an empty list.
	 */
	private final Map<String, List<NotificationListener>> listeners = new LinkedHashMap<String, List<NotificationListener>>();

	private MyNotificationManager() {
	}

	public synchronized void addListener(String name, NotificationListener l) {
		List<NotificationListener> list = listeners.get(name);
		if (list == null) {
			list = new ArrayList<NotificationListener>();
			listeners.put(name, list);
		}
		// Duplicates are found with equals, so a listener added twice under one name is still
		// called once per post.
		if (!list.contains(l)) {
			list.add(l);
		}
	}

	/** Removes the listener under every name. */
	public synchronized void removeListener(NotificationListener l) {
		for (List<NotificationListener> list : listeners.values()) {
			list.remove(l);
		}
	}

	public synchronized void removeListener(String name, NotificationListener l) {
		List<NotificationListener> list = listeners.get(name);
		if (list != null) {
			list.remove(l);
		}
	}

	public void postNotification(String name) {
		post(name, new NotificationListener.Notification());
	}

	public void postNotification(String name, int arg1) {
		NotificationListener.Notification n = new NotificationListener.Notification();
		n.arg1 = arg1;
		post(name, n);
	}

	public void postNotification(String name, int arg1, int arg2) {
		NotificationListener.Notification n = new NotificationListener.Notification();
		n.arg1 = arg1;
		n.arg2 = arg2;
		post(name, n);
	}

	public void postNotification(String name, Object object) {
		NotificationListener.Notification n = new NotificationListener.Notification();
		n.object = object;
		post(name, n);
	}

	private void post(String name, NotificationListener.Notification n) {
		List<NotificationListener> snapshot;
		synchronized (this) {
			List<NotificationListener> list = listeners.get(name);
			if (list == null) {
				// Posting a name that never had a listener does nothing.
				return;
			}
			// Because this copy is taken under the lock, a listener added during delivery is first
			// called on the next post, while one removed during delivery is still called this
			// time.
			snapshot = new ArrayList<NotificationListener>(list);
		}
		for (NotificationListener l : snapshot) {
			l.onNotification(name, n);
		}
	}
}
