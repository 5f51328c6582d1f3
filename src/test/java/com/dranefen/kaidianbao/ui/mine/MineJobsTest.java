/*
 * Each test drives the Mine tab's screens against a fresh StandInServer, with an account signed up
 * through Screens.signUp first. Views are clicked as a user would, and results are read through
 * Robolectric shadows: toasts, dialogs, the clipboard, notifications and started intents. Started
 * screens are opened with Screens.follow, and results are handed back with Screens.back. Several
 * tests finish by asking the server, through a fresh LoginApi or GetBankInfoApi, whether the
 * change was stored.
 */
package com.dranefen.kaidianbao.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.DownloaderFileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.GetBankInfoApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.OperateShopInfoApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageUserCenterActivity;
import com.dranefen.kaidianbao.ui.choose.NewChoosePhotoActivity;
import com.dranefen.kaidianbao.ui.user.FirstLoginActivity;
import com.dranefen.kaidianbao.ui.user.UseAgreementActivity;
import com.dranefen.kaidianbao.util.AppUtils;
import com.dranefen.kaidianbao.widget.CustomEditDialog;
import com.dranefen.kaidianbao.widget.UpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	private static final String PHONE = "13800000010", PWD = "abc123";
	private StandInServer server;
	private String id, shopUrl;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// shopUrl is the full link that the screens are expected to show and copy for this
		// account's shop.
		id = Screens.signUp(PHONE, PWD).accountid;
		shopUrl = "http://" + server.host + "/shop/" + id;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Returns the text of the TextView with this id under root. A missing view makes getText throw
	 * a NullPointerException, and a view of another type makes the cast throw.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void mineTabShowsTheShopCardAndCopiesItsUrl() throws Exception {
		// The shop name is stored on the server before the tab opens; the other fields are sent
		// empty or null.
		new OperateShopInfoApi("阿花的小店", "", "13800000010", "", "", "", "", null, null, "").call(false);
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		// Ten 50 ms rounds give the tab time to load and fill the shop card.
		Screens.idle(500);
		View root = mine.getWindow().getDecorView();
		assertEquals("阿花的小店", text(root, R.id.shop_name));
		assertEquals(shopUrl.substring(7), text(root, R.id.shop_url));
		assertEquals(View.VISIBLE, root.findViewById(R.id.about_new).getVisibility());
		root.findViewById(R.id.shop_).performClick();
		ClipboardManager clip = (ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shopUrl, clip.getText().toString());
		assertEquals(mine.getString(R.string.shopactivity_copy), ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.radio_edit).performClick();
		Screens.follow(mine, ShopActivity.class);
		root.findViewById(R.id.activity_).performClick();
		// The activity entry starts a screen whose url extra points at the server's
		// news_active.html.
		assertEquals("http://" + server.host + "/news_active.html", Screens.next(mine).getStringExtra("url"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editingTheShopLocatesPicksACroppedLogoAndSaves() throws Exception {
		// Fine location is granted, GPS is enabled and a last known fix at 39.9, 116.4 is set, so
		// the shop's locate step finds a position.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Bitmap red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// Inserts a MediaStore image row and writes a 400 by 400 red JPEG to the path that row
		// reports. This gives the photo chooser a real picture, whose colour is checked on the
		// saved logo at the end.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "red.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri photo = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor row = app.getContentResolver().query(photo, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		row.moveToFirst();
		File file = new File(row.getString(0));
		row.close();
		// The directory of the DATA path may not exist yet, and FileOutputStream fails on a
		// missing parent, so the directory is created first.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			red.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Robolectric's MediaStore returns this bitmap for thumbnail requests; it is red as well,
		// scaled down from the same bitmap.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createScaledBitmap(red, 96, 96, false));

		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		mine.findViewById(R.id.radio_edit).performClick();
		ShopActivity shop = Screens.follow(mine, ShopActivity.class);
		Screens.idle(300);
		shop.findViewById(R.id.shop_location).performClick();
		// A back key closes the dialog that the locate click opened; the address is then read from
		// shop_addr.
		ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.idle(100);
		String address = text(shop.getWindow().getDecorView(), R.id.shop_addr);
		// The address must start with the latitude set above, after its 北纬 prefix, and end with
		// the shopactivity_nearby string.
		assertTrue(address, address.startsWith("北纬39.9") && address.endsWith(shop.getString(R.string.shopactivity_nearby)));
		((EditText) shop.findViewById(R.id.shop_tel)).setText("01088886666");

		shop.findViewById(R.id.shop_).performClick();
		NewChoosePhotoActivity chooser = Screens.follow(shop, NewChoosePhotoActivity.class);
		// The chooser is opened with isHeadIcon set to true.
		assertTrue(chooser.getIntent().getBooleanExtra("isHeadIcon", false));
		Screens.idle(300);
		((GridView) chooser.findViewById(R.id.grid_photo)).getChildAt(1).findViewById(R.id.child_checkbox).performClick();
		// Clicking the checkbox in the grid's second child must start CutImageActivity.
		CutImageActivity cut = Screens.follow(chooser, CutImageActivity.class);
		Screens.idle(100);
		// txt_right confirms the crop. The two back calls then pass the crop's result to the
		// chooser and the chooser's result to the shop screen, in that order.
		cut.findViewById(R.id.txt_right).performClick();
		Screens.back(cut, chooser);
		Screens.back(chooser, shop);

		EditText name = (EditText) shop.findViewById(R.id.shop_name);
		// A two-letter name is refused with the shop name hint toast. The Chinese name is then
		// saved, and the screen is finishing within about 1.5 s.
		name.setText("ab");
		shop.findViewById(R.id.txt_right).performClick();
		assertEquals(shop.getString(R.string.shopactivity_shopname_hint), ShadowToast.getTextOfLatestToast());
		name.setText("阿花的小店");
		shop.findViewById(R.id.txt_right).performClick();
		Screens.idle(1500);
		assertTrue(shop.isFinishing());

		// A fresh login reads the saved shop back from the server: its name, phone, the located
		// address and the logo path that the session now holds.
		LoginApi login = new LoginApi(PHONE, PWD, app);
		login.call(false);
		assertEquals("阿花的小店", login.shopname);
		assertEquals("01088886666", login.shoptel);
		assertEquals(address, login.shopaddress);
		assertEquals(Workspace.userSession().shopPhoto, login.shopphoto);
		View card = Screens.open(PageUserCenterActivity.class).getWindow().getDecorView();
		Screens.idle(1500);
		assertEquals("阿花的小店", text(card, R.id.shop_name));
		Bitmap logo = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.shop_logo)).getDrawable()).getBitmap();
		// The centre pixel of the logo on the card must be strongly red, with red above 200 and
		// green below 60, which shows that the cropped red photo reached the card.
		int pixel = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60);
	}

	/**
	 * Returns the class name of the next started activity. If nothing starts within about 4 s,
	 * Screens.next returns null and this throws a NullPointerException.
	 */
	private static String started(Activity activity) throws InterruptedException {
		return Screens.next(activity).getComponent().getClassName();
	}

	@Test
	public void browserOpensTheShopAndAnswersThePagesCalls() throws Exception {
		// The main frame opened here is the one whose current tab the last check reads after
		// showOrderList.
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		mine.findViewById(R.id.radio_copy).performClick();
		BrowserActivity browser = Screens.follow(mine, BrowserActivity.class);
		WebView web = (WebView) browser.findViewById(R.id.strategy_web);
		assertEquals(shopUrl, shadowOf(web).getLastLoadedUrl());
		// The bridge is the object registered as the _cordovaNative JavaScript interface. exec
		// calls it as page script would, with the service, the action, a callback id and a JSON
		// argument array.
		CordovaWebView.Bridge page = (CordovaWebView.Bridge) shadowOf(web).getJavascriptInterface("_cordovaNative");
		page.exec("AppControl", "gotoFeedback", "AppControl0", "[]");
		assertEquals(FeedbackActivity.class.getName(), started(browser));
		page.exec("AppControl", "gotoShopSetting", "AppControl1", "[]");
		assertEquals(ShopActivity.class.getName(), started(browser));
		page.exec("AppControl", "gotoActivity", "AppControl2", "[]");
		assertEquals("http://" + server.host + "/news_active.html", Screens.next(browser).getStringExtra("url"));
		page.exec("AppControl", "gotoTutorial", "AppControl3", "[]");
		assertEquals("http://" + server.host + "/tutorial.html", Screens.next(browser).getStringExtra("url"));
		page.exec("AppControl", "getUserSession", "AppControl4", "[]");
		Screens.idle(100);
		String reply = shadowOf(web).getLastEvaluatedJavascript();
		// getUserSession answers through cordova.callbackFromNative with its callback id and
		// success true. The session JSON must carry the account id and must not contain the
		// password.
		assertTrue(reply, reply.startsWith("cordova.callbackFromNative(\"AppControl4\",true,") && reply.contains("\"accountid\":\"" + id)
				&& !reply.contains(PWD));
		// gotoEditBank is called from another thread, as WebView calls JavaScript interfaces off
		// the main thread. The dialog appears only after the main looper runs.
		Thread bridge = new Thread(() -> page.exec("AppControl", "gotoEditBank", "AppControl6", "[]"));
		bridge.start();
		bridge.join();
		Screens.idle(100);
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomEditDialog && ShadowDialog.getLatestDialog().isShowing());
		// showOrderList with argument 1 closes the browser and switches the main frame to tab 1.
		page.exec("AppControl", "showOrderList", "AppControl5", "[\"1\"]");
		Screens.idle(100);
		assertTrue(browser.isFinishing());
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	@Test
	public void sharingTheShopSendsItsLinkThroughTheChosenService() throws Exception {
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		mine.findViewById(R.id.radio_share).performClick();
		ShareShopActivity share = Screens.follow(mine, ShareShopActivity.class);
		assertEquals(shopUrl.substring(7), text(share.getWindow().getDecorView(), R.id.shop_url));
		ListView services = (ListView) share.findViewById(R.id.listview);
		// Clicking the first service opens an edit dialog whose text ends with the full shop URL.
		// Confirming it is expected to post a notification whose text is 分享成功.
		services.performItemClick(services.getChildAt(0), 0, 0);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		String sent = ((EditText) shadowOf(edit).getView()).getText().toString();
		assertTrue(sent, sent.endsWith(shopUrl));
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.idle(100);
		NotificationManager nm = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享成功", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** Opens the password dialog that the cell asks for, and confirms it with password. */
	private static Dialog recheck(View cell, String password) {
		// The caller decides whether this opened the next screen or left an error message in the
		// dialog, which is returned for that check.
		cell.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_alert_psw)).setText(password);
		dialog.findViewById(R.id.bt_left).performClick();
		return dialog;
	}

	@Test
	public void walletRechecksThePasswordThenSetsAndShowsTheBankAccount() throws Exception {
		// The helper is a Thread, so it is run and joined before the wallet opens, and the hint
		// file exists by the time WriteWalletActivity loads it.
		Thread hint = new DownloaderFileHelper(UrlHelper.getBankNotificationUrl(), FileManager.manager.bankHintFileDir());
		hint.start();
		hint.join();
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		Dialog dialog = recheck(mine.findViewById(R.id.wallet_), "wrong123");
		// A wrong password leaves the dialog showing the old-password failure message, and nothing
		// starts within about 4 s.
		assertEquals(mine.getString(R.string.usercenteractivity_old_pswfal), text(dialog.getWindow().getDecorView(), R.id.edit_alert_psw_msg));
		assertNull(Screens.next(mine));
		recheck(mine.findViewById(R.id.wallet_), PWD);
		WriteWalletActivity write = Screens.follow(mine, WriteWalletActivity.class);
		WebView hintPage = (WebView) write.findViewById(R.id.edit_alert_psw_msg);
		// The hint is loaded into the WebView as data with a base URL, not by URL, and it must
		// hold the holder name instruction.
		assertTrue(shadowOf(hintPage).getLastLoadDataWithBaseURL().data.contains("本人真实姓名"));
		EditText holder = (EditText) write.findViewById(R.id.creater_name_frist), card = (EditText) write.findViewById(R.id.bank_card_num);
		// Tom breaks the rule of two to five Chinese characters, and the form shows that message
		// as a toast.
		holder.setText("Tom");
		write.findViewById(R.id.txt_right).performClick();
		assertEquals("用户名必须为2到5位中文字符", ShadowToast.getTextOfLatestToast());
		holder.setText("张三");
		write.findViewById(R.id.open_bank).performClick();
		BankNameListActivity banks = Screens.follow(write, BankNameListActivity.class);
		Screens.idle(300);
		ListView list = (ListView) banks.findViewById(R.id.listview);
		// The fourth row of the bank list is picked and handed back to the form, which is expected
		// to show 中国银行.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Screens.back(banks, write);
		assertEquals("中国银行", text(write.getWindow().getDecorView(), R.id.open_text));
		// The 16-digit number starting with 5 is refused with the anypay toast; the 19-digit
		// number starting with 6 is saved and closes the form.
		card.setText("5212345678901234");
		write.findViewById(R.id.txt_right).performClick();
		assertEquals(write.getString(R.string.walletactivity_alert_anypay), ShadowToast.getTextOfLatestToast());
		card.setText("6212345678901234567");
		write.findViewById(R.id.txt_right).performClick();
		Screens.idle(500);
		assertTrue(write.isFinishing());
		assertEquals(write.getString(R.string.walletactivity_update_suc), ShadowToast.getTextOfLatestToast());

		recheck(mine.findViewById(R.id.wallet_), PWD);
		View see = Screens.follow(mine, SeeWalletActivity.class).getWindow().getDecorView();
		Screens.idle(500);
		assertEquals("张三", text(see, R.id.creater_name));
		assertEquals("中国银行", text(see, R.id.creater_bank_name));
		// The see screen may group the card number with spaces, so spaces are stripped before the
		// last four digits are checked, and the same is done for the server's copy.
		assertTrue(text(see, R.id.creater_bank_card).replace(" ", "").endsWith("4567"));
		GetBankInfoApi stored = new GetBankInfoApi();
		stored.call(false);
		assertEquals("6212345678901234567", stored.bankCard.replace(" ", ""));
	}

	@Test
	public void settingsBindWeiboAndQZoneAndChangeThePassword() throws Exception {
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		mine.findViewById(R.id.setup_).performClick();
		SetupActivity setup = Screens.follow(mine, SetupActivity.class);
		setup.findViewById(R.id.share_).performClick();
		ShareActivity accounts = Screens.follow(setup, ShareActivity.class);
		CheckedTextView sina = (CheckedTextView) accounts.findViewById(R.id.sina_weibo_ic_true);
		CheckedTextView zone = (CheckedTextView) accounts.findViewById(R.id.qq_zone_ic_true);
		// Binding both platforms checks both boxes. Unchecking QZone then clears its box and its
		// ShareSDK validity, while Weibo stays valid.
		sina.performClick();
		zone.performClick();
		Screens.idle(100);
		assertTrue(sina.isChecked() && zone.isChecked());
		assertEquals(setup.getString(R.string.shareactivity_banding_suc), ShadowToast.getTextOfLatestToast());
		zone.performClick();
		assertFalse(zone.isChecked() || ShareSDK.getPlatform(QZone.NAME).isValid());
		assertTrue(ShareSDK.getPlatform(SinaWeibo.NAME).isValid());

		Dialog dialog = recheck(setup.findViewById(R.id.secret_), "wrong123");
		assertEquals(setup.getString(R.string.usercenteractivity_old_pswfal), text(dialog.getWindow().getDecorView(), R.id.edit_alert_psw_msg));
		recheck(setup.findViewById(R.id.secret_), PWD);
		SecretActivity secret = Screens.follow(setup, SecretActivity.class);
		EditText fresh = (EditText) secret.findViewById(R.id.psw_new_psw), again = (EditText) secret.findViewById(R.id.psw_repsw);
		// xy7 has three characters, below the minimum of six, so the password rule toast is
		// expected.
		fresh.setText("xy7");
		secret.findViewById(R.id.txt_right).performClick();
		assertEquals("密码必须为6到16位数字或字母", ShadowToast.getTextOfLatestToast());
		fresh.setText("xyz789");
		// A repeat that differs in its last character is refused; the matching repeat then saves
		// the new password.
		again.setText("xyz788");
		secret.findViewById(R.id.txt_right).performClick();
		assertEquals(secret.getString(R.string.secretactivity_different), ShadowToast.getTextOfLatestToast());
		again.setText("xyz789");
		secret.findViewById(R.id.txt_right).performClick();
		Screens.idle(500);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(secret.getString(R.string.secretactivity_update_suc), text(done.getWindow().getDecorView(), R.id.txt_alert_message));
		// Confirming the success dialog starts FirstLoginActivity and clears
		// Workspace.remotePreference. Afterwards only the new password logs in.
		done.findViewById(R.id.bt_left).performClick();
		assertEquals(FirstLoginActivity.class.getName(), started(secret));
		assertNull(Workspace.remotePreference());
		LoginApi old = new LoginApi(PHONE, PWD, secret), renewed = new LoginApi(PHONE, "xyz789", secret);
		old.call(false);
		renewed.call(false);
		assertEquals(RestApiCode.RestApi_OK, renewed.code);
		assertNotEquals(RestApiCode.RestApi_OK, old.code);
	}

	@Test
	public void aboutChecksForUpdatesTakesFeedbackAndShowsTheVersion() throws Exception {
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		mine.findViewById(R.id.about_).performClick();
		AboutListActivity about = Screens.follow(mine, AboutListActivity.class);
		Screens.idle(300);
		about.findViewById(R.id.update_).performClick();
		Screens.idle(300);
		// The first check finds no newer version. After setUpdate with versioncode 99999, the
		// second check shows an UpdateDialog.
		assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());
		server.setUpdate(new JSONObject().put("versioncode", "99999").put("version", "9.9.9")
				.put("downloadURL", "http://" + server.host + "/kdb-9.9.9.apk").put("updateDescription", "新版本"));
		about.findViewById(R.id.update_).performClick();
		Screens.idle(300);
		assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());

		about.findViewById(R.id.strategy_).performClick();
		assertEquals("http://" + server.host + "/tutorial.html", Screens.next(about).getStringExtra("url"));
		assertEquals(View.INVISIBLE, mine.findViewById(R.id.about_new).getVisibility());
		about.findViewById(R.id.feedback_).performClick();
		FeedbackActivity feedback = Screens.follow(about, FeedbackActivity.class);
		EditText words = (EditText) feedback.findViewById(R.id.feedback_text);
		// 太短 is refused with the feedbackactivity_getting_ctn toast. The longer text is sent, the
		// screen finishes, and the server lists that text as this phone's only feedback.
		words.setText("太短");
		feedback.findViewById(R.id.txt_right).performClick();
		assertEquals(feedback.getString(R.string.feedbackactivity_getting_ctn), ShadowToast.getTextOfLatestToast());
		words.setText("希望能批量上架商品");
		feedback.findViewById(R.id.txt_right).performClick();
		Screens.idle(500);
		assertTrue(feedback.isFinishing());
		assertEquals(Arrays.asList("希望能批量上架商品"), server.feedback(PHONE));

		about.findViewById(R.id.about_).performClick();
		AboutActivity info = Screens.follow(about, AboutActivity.class);
		// The version line is the slogan resource formatted with the version name from AppUtils.
		assertEquals(info.getString(R.string.aboutactivity_slogan, AppUtils.getVersionName(info, false)),
				text(info.getWindow().getDecorView(), R.id.txt_version));
		info.findViewById(R.id.agreement_2).performClick();
		Intent agreement = Screens.next(info);
		assertEquals(UseAgreementActivity.class.getName(), agreement.getComponent().getClassName());
		// The second agreement entry starts UseAgreementActivity with type 1, and that screen's
		// title must equal the text of the entry's first child.
		assertEquals(1, agreement.getIntExtra("type", -1));
		assertEquals(text(Screens.open(agreement).getWindow().getDecorView(), R.id.nav_title),
				((TextView) ((ViewGroup) info.findViewById(R.id.agreement_2)).getChildAt(0)).getText().toString());
	}

	@Test
	public void aLoginReplyWithoutPageUrlsStillOpensTheMineTabAndTheTutorial() throws Exception {
		// This LoginApi strips imgurl from the reply before the normal parse, giving a session
		// without page URLs; a reply that is not JSON makes the parse fail.
		LoginApi login = new LoginApi(PHONE, PWD, AppContext.getInstance()) {
			@Override
			protected boolean parseResponseData(String reply) {
				try {
					JSONObject json = new JSONObject(reply);
					json.remove("imgurl");
					return super.parseResponseData(json.toString());
				} catch (JSONException e) {
					return false;
				}
			}
		};
		login.call(false);
		Workspace.onLogin(login);
		PageUserCenterActivity mine = Screens.open(PageUserCenterActivity.class);
		// Without imgurl the shop URL line is empty, yet the tutorial entry must still open
		// BrowserActivity.
		assertEquals("", text(mine.getWindow().getDecorView(), R.id.shop_url));
		mine.findViewById(R.id.about_).performClick();
		AboutListActivity about = Screens.follow(mine, AboutListActivity.class);
		about.findViewById(R.id.strategy_).performClick();
		Screens.follow(about, BrowserActivity.class);
	}
}
