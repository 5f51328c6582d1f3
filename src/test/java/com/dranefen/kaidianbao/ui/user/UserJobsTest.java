/*
 * Tests start-up, login, registration, password reset, update and logout under Robolectric against
 * a local test server. Each test opens screens with open and moves on with follow, which pauses
 * the screen left behind. Every screen is recorded so close can pause and destroy it. setUp also
 * closes screens left on AppManager's stack and logs out, so no session carries over. Helpers type
 * into fields, press the nav bar's right button and click views, idling after each so replies and
 * posted work finish before checks on toasts, started activities and services, and the Workspace
 * session and preferences.
 */
package com.dranefen.kaidianbao.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.CheckUpdateApi;
import com.dranefen.kaidianbao.restapi.InputGoodsTypeApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.service.DownLoadService;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageUserCenterActivity;
import com.dranefen.kaidianbao.ui.SafeguardActivity;
import com.dranefen.kaidianbao.ui.WelcomeActivity;
import com.dranefen.kaidianbao.widget.NavBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	/**
	 * The account that signUp creates and the login forms use.
	 */
	private static final String PHONE = "13800000060", PWD = "abc123";
	/**
	 * Used only to run the pause and destroy callbacks directly.
	 */
	private final Instrumentation inst = new Instrumentation();
	/**
	 * Every screen opened or followed; close empties it.
	 */
	private final List<Activity> screens = new ArrayList<>();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// Also collects screens left on AppManager's stack so close ends them too.
		screens.addAll(AppManager.activityStack);
		close();
		// Leaves no saved session, so the welcome screen won't go straight to the main screen.
		Workspace.onLogout();
	}

	@After
	public void tearDown() {
		// Screens are closed before the server stops, while requests they make can still be
		// answered.
		close();
		server.stop();
	}

	/** Pauses and destroys the screens left open (by this test, or by others in the stack), so none stays listening. */
	private void close() {
		for (Activity screen : screens) {
			// Skips screens already destroyed, so their callbacks don't run twice.
			if (!screen.isDestroyed()) {
				inst.callActivityOnPause(screen);
				inst.callActivityOnDestroy(screen);
			}
		}
		screens.clear();
		// Clears the app's own stack so the next setUp starts empty.
		AppManager.activityStack.clear();
	}

	private <T extends Activity> T open(Class<T> type) throws Exception {
		T screen = Screens.open(type);
		screens.add(screen);
		return screen;
	}

	/** As Screens.follow, but pauses from first, as Android does: a screen left resumed would answer "tologin". */
	private <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
		inst.callActivityOnPause(from);
		T screen = Screens.follow(from, type);
		screens.add(screen);
		return screen;
	}

	/** Offers info as the latest version, then starts the app. One check goes first, so that the welcome screen's
	 * check (100 ms timeout) is not the server's first request. */
	private WelcomeActivity offerUpdate(JSONObject info) throws Exception {
		server.setUpdate(info);
		new CheckUpdateApi().call(false);
		return open(WelcomeActivity.class);
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void done(Activity screen) throws InterruptedException {
		TextView button = ((NavBar) screen.findViewById(R.id.nav_bar)).mTxtRight;
		// A disabled button fails the test here, instead of a click that silently does nothing.
		assertTrue(button.isEnabled());
		button.performClick();
		// Time for the request and its toast.
		Screens.idle(500);
	}

	private static void click(View root, int id) throws InterruptedException {
		root.findViewById(id).performClick();
		Screens.idle(300);
	}

	@Test
	public void maintenanceShowsTheWaitScreenWhoseTapLeavesTheApp() throws Exception {
		// Makes the server answer as if under maintenance.
		server.maintenance = true;
		WelcomeActivity welcome = open(WelcomeActivity.class);
		SafeguardActivity safeguard = follow(welcome, SafeguardActivity.class);
		Screens.idle(2000);
		// The welcome screen starts nothing after the wait screen.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// By now a non-empty bank_new.html exists in bankHintFileDir.
		assertTrue(new File(FileManager.manager.bankHintFileDir(), "bank_new.html").length() > 0);
		click(safeguard.getWindow().getDecorView(), R.id.txt_wait);
		Screens.idle(2000);
		// Tapping txt_wait kills the app's process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void aForcedUpdateOffersOnlyTheDownload() throws Exception {
		// With code "3" the dialog hides its skip button.
		WelcomeActivity welcome = offerUpdate(new JSONObject().put("code", "3").put("versioncode", "99999")
				.put("downloadURL", "http://" + server.host + "/kdb.apk"));
		Screens.idle(2500);
		// A long wait, yet the welcome screen starts no activity while the dialog is up.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, dialog.findViewById(R.id.bt_un_update).getVisibility());
		click(dialog, R.id.bt_update);
		// Pressing update starts DownLoadService with the offered URL as "url" and finishes the
		// welcome screen.
		Intent service = shadowOf(welcome).getNextStartedService();
		assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
		assertEquals("http://" + server.host + "/kdb.apk", service.getStringExtra("url"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void anUpdateCanBeSkipped() throws Exception {
		// Without a code the dialog shows update_dialog_message and can be skipped, and skipping
		// goes on to GuideActivity.
		WelcomeActivity welcome = offerUpdate(new JSONObject().put("versioncode", "99999")
				.put("downloadURL", "http://" + server.host + "/kdb.apk"));
		Screens.idle(500);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(welcome.getString(R.string.update_dialog_message),
				((TextView) dialog.findViewById(R.id.txt_undate_message)).getText().toString());
		click(dialog, R.id.bt_un_update);
		follow(welcome, GuideActivity.class);
	}

	@Test
	public void guidePagesLeadToTheChoiceAndItsAgreements() throws Exception {
		GuideActivity guide = follow(open(WelcomeActivity.class), GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Four pages; the experience button is found after moving to the last one, index 3.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		click(pager, R.id.bt_experience);
		FirstLoginActivity first = follow(guide, FirstLoginActivity.class);
		View root = first.getWindow().getDecorView();
		// Each agreement link loads a page from the server's host.
		click(root, R.id.txt_agreement);
		WebView page = (WebView) follow(first, UseAgreementActivity.class).findViewById(R.id.webview);
		assertEquals("http://" + server.host + "/registration_protocol.html", shadowOf(page).getLastLoadedUrl());
		// Pauses the first agreement screen before the second is opened from the same choice
		// screen.
		inst.callActivityOnPause((Activity) page.getContext());
		click(root, R.id.txt_agreement1);
		UseAgreementActivity operation = follow(first, UseAgreementActivity.class);
		page = (WebView) operation.findViewById(R.id.webview);
		assertEquals("http://" + server.host + "/commodity_management.html", shadowOf(page).getLastLoadedUrl());
		// The agreement screen's title is the link's text.
		assertEquals(((TextView) operation.findViewById(R.id.nav_title)).getText().toString(),
				((TextView) root.findViewById(R.id.txt_agreement1)).getText().toString());
		click(root, R.id.bt_login);
		follow(first, LoginActivity.class);
	}

	@Test
	public void theNextStartLogsInWithTheSavedPassword() throws Exception {
		Screens.signUp(PHONE, PWD);
		// With no logout since signUp, the welcome screen logs in with the saved password and goes
		// to the main screen.
		follow(open(WelcomeActivity.class), MainFrameActivity.class);
		assertEquals(PHONE, Workspace.userSession().phoneNumber);
	}

	@Test
	public void logInChecksTheFormThenOpensTheMainScreenWithTheSession() throws Exception {
		Screens.signUp(PHONE, PWD);
		// Creates a category before logout so the login must load it.
		new InputGoodsTypeApi("上衣").call(false);
		Workspace.onLogout();
		LoginActivity login = open(LoginActivity.class);
		// The username field starts with the last phone number.
		assertEquals(PHONE, ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		// Ten digits, one short of PHONE, is refused with input_username_fal.
		type(login, R.id.login_username, "1380000006");
		done(login);
		assertEquals(login.getString(R.string.loginactivity_input_username_fal), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_psw, "");
		type(login, R.id.login_username, PHONE);
		done(login);
		assertEquals(login.getString(R.string.loginactivity_input_psw), ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_psw, "wrong1");
		done(login);
		// The server's refusal is shown as the toast.
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_psw, PWD);
		done(login);
		follow(login, MainFrameActivity.class);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals(PHONE, Workspace.userSession().phoneNumber);
		// A successful login fills the session's checkoutcode and the tutorial URL from the
		// server.
		assertFalse(Workspace.userSession().checkoutcode.isEmpty());
		assertEquals("http://" + server.host + "/tutorial.html", Workspace.remotePreference().tutorial_url);
		String names = "";
		// The collected names also serve as the failure message.
		for (Category c : CategoryManager.getInstance().categoriesArray()) {
			names += c.goodsTypeName + " ";
		}
		assertTrue(names, names.contains("上衣"));
	}

	@Test
	public void registerWithTheSmsCodeOpensTheMainScreenLoggedIn() throws Exception {
		FirstLoginActivity first = open(FirstLoginActivity.class);
		click(first.getWindow().getDecorView(), R.id.bt_register);
		RegisterActivity register = follow(first, RegisterActivity.class);
		type(register, R.id.login_username, PHONE);
		TextView getCode = (TextView) register.findViewById(R.id.txt_get_code);
		// findViewById on a view whose own id matches returns that view, so this clicks getCode
		// itself.
		click(getCode, R.id.txt_get_code);
		Screens.idle(1500);
		// After a code is sent the button counts down and stays disabled.
		assertTrue(getCode.getText().toString(), getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isEnabled());
		String code = Workspace.globalPreference().SMSCode(); // what the SMS says; the reply hands the app a copy
		// An extra digit makes the code wrong, giving the check_code toast.
		type(register, R.id.login_code, code + "1");
		type(register, R.id.login_psw, PWD);
		done(register);
		assertEquals(register.getString(R.string.forgetpasswordactivity_check_code), ShadowToast.getTextOfLatestToast());
		type(register, R.id.login_code, code);
		// A three-character password is refused.
		type(register, R.id.login_psw, "abc");
		done(register);
		assertEquals("密码必须为6到16位数字或字母", ShadowToast.getTextOfLatestToast());
		type(register, R.id.login_psw, PWD);
		done(register);
		follow(register, MainFrameActivity.class);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertEquals(PHONE, Workspace.userSession().phoneNumber);
		// Registration also saves the phone number in the global preference.
		assertEquals(PHONE, Workspace.globalPreference().phoneNumber());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Screens.signUp(PHONE, PWD);
		Workspace.onLogout();
		LoginActivity login = open(LoginActivity.class);
		click(login.getWindow().getDecorView(), R.id.login_forget);
		ForgetPasswordActivity forget = follow(login, ForgetPasswordActivity.class);
		click(forget.getWindow().getDecorView(), R.id.txt_get_code);
		type(forget, R.id.login_code, Workspace.globalPreference().SMSCode());
		type(forget, R.id.login_psw, "new456");
		done(forget);
		// A successful reset opens ResetPasswordFinishActivity, whose login button goes back to
		// login.
		ResetPasswordFinishActivity finish = follow(forget, ResetPasswordFinishActivity.class);
		click(finish.getWindow().getDecorView(), R.id.bt_login);
		login = follow(finish, LoginActivity.class);
		// The old password no longer works.
		type(login, R.id.login_psw, PWD);
		done(login);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_psw, "new456");
		done(login);
		follow(login, MainFrameActivity.class);
	}

	@Test
	public void logOutFromTheMineTabReturnsToTheChoiceAndStaysOut() throws Exception {
		Screens.signUp(PHONE, PWD);
		PageUserCenterActivity mine = open(PageUserCenterActivity.class);
		click(mine.getWindow().getDecorView(), R.id.bt_exit);
		// The exit button asks first; bt_left confirms.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.bt_left);
		follow(mine, FirstLoginActivity.class);
		// After logout a fresh start goes to the guide, not the main screen.
		follow(open(WelcomeActivity.class), GuideActivity.class);
	}
}
