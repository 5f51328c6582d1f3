package com.dranefen.kaidianbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dranefen.kaidianbao.enums.SMSCodeTypes;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.GetSMSCodeApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.RegisterApi;
import com.dranefen.kaidianbao.ui.MainFrameActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/**
 * What the screen tests share: launching a screen as Android would, letting its work run, following what it starts.
 */
public final class Screens {
	private Screens() {
	}

	/** Creates, starts and resumes the activity that intent names. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name a component. The class is loaded from it, so an implicit intent
		// fails here.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	public static <T extends Activity> T open(Class<T> type) throws Exception {
		return type.cast(open(new Intent(AppContext.getInstance(), type)));
	}

	/** Lets worker threads, posted work and animations run for about ms milliseconds. */
	public static void idle(int ms) throws InterruptedException {
		// Runs ms/50 steps, so anything below 50 does nothing and 120 gives 100 ms. A real sleep
		// lets worker threads progress while the main looper's clock advances by the same amount.
		for (int i = 0; i < ms / 50; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Waits up to 4 s for activity to start another one, and returns that intent (null if none). */
	public static Intent next(Activity activity) throws InterruptedException {
		Intent started = null;
		// Checks 80 times with idle(50) each, about 4 s in all. getNextStartedActivity consumes
		// the intent it returns.
		for (int i = 0; i < 80 && started == null; i++) {
			idle(50);
			started = shadowOf(activity).getNextStartedActivity();
		}
		return started;
	}

	/** Asserts that activity starts a screen of the given type, and opens it. */
	public static <T extends Activity> T follow(Activity activity, Class<T> type) throws Exception {
		Intent started = next(activity);
		assertNotNull(activity.getClass().getSimpleName() + " started nothing", started);
		assertEquals(type.getName(), started.getComponent().getClassName());
		return type.cast(open(started));
	}

	/** Asserts that child, started by parent for a result, has finished, and hands its result to parent. */
	public static void back(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " is still open", child.isFinishing());
		// The child's own intent stands as the request, so the parent sees the result as it would
		// after startActivityForResult.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/**
	 * A tab of the main frame, by tag (products "tab1", orders "tab2", Mine "tab3"); Robolectric's TabHost keeps its
	 * specs.
	 */
	public static ShadowTabHost.ShadowTabSpec tab(MainFrameActivity main, String tag) {
		// Both the TabHost and its spec are reached through their Robolectric shadows.
		return Shadow.extract(((ShadowTabHost) Shadow.extract(main.getTabHost())).getSpecByTag(tag));
	}

	/** Registers a shop account on the server and logs in with it, as RegisterActivity and LoginActivity do. */
	public static LoginApi signUp(String phone, String password) {
		// An SMS code is requested before registering, as the app's sign-up flow does.
		new GetSMSCodeApi(phone, SMSCodeTypes.Register).call(false);
		new RegisterApi(phone, password, AppContext.getInstance()).call(false);
		LoginApi login = new LoginApi(phone, password, AppContext.getInstance());
		login.call(false);
		// The session is stored only after the login call has run, because onLogin reads from it.
		Workspace.onLogin(login);
		Workspace.globalPreference().setPhoneNumber(phone);
		Workspace.globalPreference().setPassword(password);
		return login;
	}
}
