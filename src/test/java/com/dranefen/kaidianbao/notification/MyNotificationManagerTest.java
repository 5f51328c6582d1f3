/*
 * Tests the shared MyNotificationManager.manager. Listeners register under a name, and each post
 * reaches only the listeners registered under that name, with the posted arguments in a
 * Notification. Listeners can be removed for one name or for every name. The recorder appends each
 * name and payload in order. tearDown removes the recorder everywhere, because the manager
 * instance is static and outlives each test.
 */
package com.dranefen.kaidianbao.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MyNotificationManagerTest {
	private final MyNotificationManager manager = MyNotificationManager.manager;
	private final List<String> log = new ArrayList<String>();
	private final List<NotificationListener.Notification> received = new ArrayList<NotificationListener.Notification>();

	private final NotificationListener recorder = new NotificationListener() {
		@Override
		public void onNotification(String name, Notification notification) {
			log.add(name);
			received.add(notification);
		}
	};

	@After
	public void tearDown() {
		manager.removeListener(recorder);
	}

	@Test
	public void deliversPayloadAndTheSameKeyOnlyToItsListeners() {
		manager.addListener("TabChange", recorder);
		// The same listener is registered twice under one name, yet the final count of two log
		// entries expects it to be called once per post.
		manager.addListener("TabChange", recorder);
		manager.postNotification("other");
		manager.postNotification("TabChange", 1, 3);
		Object order = new Object();
		manager.addListener("sendsuccess", recorder);
		manager.postNotification("sendsuccess", order);

		assertEquals(2, log.size());
		assertSame("TabChange", log.get(0));
		assertEquals(1, received.get(0).arg1);
		assertEquals(3, received.get(0).arg2);
		assertSame(order, received.get(1).object);
	}

	@Test
	public void removalByNameOrEverywhereAlsoFromInsideACallback() {
		NotificationListener selfRemoving = new NotificationListener() {
			@Override
			public void onNotification(String name, Notification notification) {
				log.add("self");
				// A listener that removes itself during delivery must not stop the other listeners
				// of the same post: recorder still logs on the first empty-name post.
				manager.removeListener(this);
			}
		};
		manager.addListener("", selfRemoving);
		manager.addListener("", recorder);
		manager.addListener("GUIDE", recorder);
		manager.postNotification("");
		manager.postNotification("");
		manager.removeListener("", recorder);
		manager.postNotification("");
		manager.postNotification("GUIDE", 48);
		manager.removeListener(recorder);
		manager.postNotification("GUIDE", 48);

		// Trace: the first empty-name post logs self and then the recorder's empty name. The
		// second logs only the recorder. The third logs nothing, after removal by name. The first
		// GUIDE post logs GUIDE, and the last logs nothing, after removal everywhere.
		assertEquals("[self, , , GUIDE]", log.toString());
		assertEquals(48, received.get(2).arg1);
	}
}
