/*
 * Each test signs up an account on a fresh StandInServer and then sends broadcasts built as the
 * JPush SDK sends them. Received pushes are checked against the red dots of the running main frame
 * and the update mark of the about list. An opened push is checked to start the app at the orders
 * screen it names. The update test serves a package, drives DownLoadService by hand and checks the
 * install intent against the served bytes.
 */
package com.dranefen.kaidianbao.notification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.service.DownLoadService;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.WelcomeActivity;
import com.dranefen.kaidianbao.ui.mine.AboutListActivity;
import com.dranefen.kaidianbao.ui.order.PageOrdersActivity;
import com.dranefen.kaidianbao.widget.UpdateDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pushes as JPush broadcasts them, while the app runs and to open it, and the update download. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
	private final AppContext app = AppContext.getInstance();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		Screens.signUp("13800000011", "abc123");
		Workspace.appPreference().setNoFirstLogin();
	}

	@After
	public void tearDown() {
		// Open activities and the handler's launchInfo are both static state, so they are cleared
		// here before the next test runs.
		AppManager.finishAllActivity();
		RemoteNotificationHandler.handler.launchInfo = null;
		server.stop();
	}

	private void push(String action, String extra) throws Exception {
		// The broadcast carries the app's package as its category and the JSON payload in
		// EXTRA_EXTRA. idle(100) then runs two 50 ms rounds, so the receiver and the work it posts
		// finish before the caller asserts.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
		Screens.idle(100);
	}

	private static int dot(MainFrameActivity main, String tag) {
		// Returns the visibility of iv_point inside the indicator of the tab with this tag, which
		// is that tab's red dot.
		return Screens.tab(main, tag).getIndicatorAsView().findViewById(R.id.iv_point).getVisibility();
	}

	@Test
	public void orderAndUpdateNewsRaiseTheRedDotsWhileTheAppRuns() throws Exception {
		Workspace.globalPreference().setStrategy();
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		// Opens the content activity of the orders tab, whose static radio point views are read
		// after the push.
		Screens.open(Screens.tab(main, "tab2").getContentAsIntent());
		assertEquals(View.INVISIBLE, dot(main, "tab2"));
		assertEquals(View.INVISIBLE, dot(main, "tab3"));

		// A received notification with cmd 402 is expected to show the orders tab dot and the
		// second radio point of the orders screen, and to leave the Mine dot hidden.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"cmd\":\"402\",\"Or\":\"1700000000\"}");
		assertEquals(View.VISIBLE, dot(main, "tab2"));
		assertEquals(View.VISIBLE, PageOrdersActivity.order_radio_point1.getVisibility());
		assertEquals(View.INVISIBLE, PageOrdersActivity.order_radio_point.getVisibility());
		assertEquals(View.INVISIBLE, dot(main, "tab3"));

		// A custom message with cmd 1 is expected to show the Mine dot and the update mark of the
		// about list.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"cmd\":\"1\",\"up\":\"1700000100\"}");
		assertEquals(View.VISIBLE, dot(main, "tab3"));
		assertEquals(View.VISIBLE, Screens.open(AboutListActivity.class).update_new.getVisibility());
	}

	@Test
	public void tappingAPushStartsTheAppAtTheOrdersItNames() throws Exception {
		// A push that is only received leaves launchInfo null.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"cmd\":\"1\",\"up\":\"1700000100\"}");
		assertNull(RemoteNotificationHandler.handler.launchInfo);
		// Opening the cmd 402 push starts WelcomeActivity from the application context. Following
		// that chain lands the main frame on tab 1, with the orders pager on its second page and
		// txt_tab2 checked.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"cmd\":\"402\",\"Or\":\"1700000000\"}");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), started.getComponent().getClassName());
		MainFrameActivity main = Screens.follow(Screens.open(started), MainFrameActivity.class);
		assertEquals(1, main.getTabHost().getCurrentTab());
		Activity orders = Screens.open(Screens.tab(main, "tab2").getContentAsIntent());
		assertEquals(1, PageOrdersActivity.mViewPager.getCurrentItem());
		assertTrue(((RadioButton) orders.findViewById(R.id.txt_tab2)).isChecked());
		// A main frame opened later starts on tab 0 again, so the push's target is expected to
		// apply only once.
		assertEquals(0, Screens.open(MainFrameActivity.class).getTabHost().getCurrentTab());
	}

	@Test
	public void updateFromTheAboutListDownloadsAndInstallsThePackage() throws Exception {
		// The bytes come from seed 7, so every run serves the same 300000 bytes, and the saved
		// file is compared with them at the end.
		byte[] apk = new byte[300000];
		new Random(7).nextBytes(apk);
		// versioncode 99999 with forceUpdate 0 is expected to make the about list show an
		// UpdateDialog within about a second.
		server.setUpdate(new JSONObject().put("version", "9.9.9").put("versioncode", "99999").put("forceUpdate", "0")
				.put("downloadURL", "http://" + server.host + "/kaidianbao-9.9.9.apk"), apk);
		Activity about = Screens.open(AboutListActivity.class);
		Screens.idle(1000);
		UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.bt_update).performClick();
		// The update button only records a start of DownLoadService, because Robolectric does not
		// run started services, so the test builds the service and starts it itself.
		Intent service = shadowOf(about).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
		Intent install = null;
		// Polls up to 100 rounds of 50 ms, about 5 s, for the activity the service starts from the
		// application context.
		for (int i = 0; i < 100 && install == null; i++) {
			Screens.idle(50);
			install = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file that the install intent points at must hold exactly the bytes that were served.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification may remain once the download has finished.
		assertEquals(0, shadowOf(nm).size());
	}
}
