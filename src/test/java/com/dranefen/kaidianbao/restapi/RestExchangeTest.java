/*
 * Each test starts its own StandInServer and runs the API classes asynchronously through Outcome,
 * as the screens do. The helpers register and log in as a shop owner and add goods, while buyer
 * sends plain GET requests to the server's buyer endpoints to place and pay for orders. The tests
 * cover the password check at login, a session refused after a password reset, product listing and
 * its NotModify reply, and an order moving through the due, paid and shipped lists. They also
 * cover the maintenance and update replies and the refusal of empty uploads.
 */
package com.dranefen.kaidianbao.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.SMSCodeTypes;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.server.StandInServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's API classes against the stand-in server, through BaseRestApi and the app's HttpClient.
 */
@RunWith(RobolectricTestRunner.class)
public class RestExchangeTest {
	private static final String PHONE = "13800138000", PASSWORD = "abc123";
	private StandInServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The SMS code is requested before RegisterApi runs, the same order Screens.signUp uses, and
	 * the code must be six digits.
	 */
	private void register() throws Exception {
		GetSMSCodeApi sms = new GetSMSCodeApi(PHONE, SMSCodeTypes.Register);
		assertEquals("ok", Outcome.of(sms));
		assertTrue(sms.smscode.matches("\\d{6}"));
		assertEquals("ok", Outcome.of(new RegisterApi(PHONE, PASSWORD, app)));
	}

	private void login() throws Exception {
		register();
		LoginApi login = new LoginApi(PHONE, PASSWORD, app);
		assertEquals("ok", Outcome.of(login));
		// The login is handed to Workspace, and calls made after it, such as GetShopInfoApi, take
		// no account arguments.
		Workspace.onLogin(login);
	}

	private String addGoods() throws Exception {
		// The second argument, 99.5, is the unit price: two of these goods make the 199.0 total
		// checked in the order test.
		AddGoodsApi add = new AddGoodsApi("红色外套。很暖和", "99.5", "5", "p1.jpg", "红色外套", "", "0", "0", "", "", "", "", "",
				"-1", "0", "1", "0");
		assertEquals("ok", Outcome.of(add));
		return add.goodsId;
	}

	/**
	 * Reads the server's JSON reply to a GET made outside the app's API classes, so the buyer side
	 * does not use the owner's session.
	 */
	private JSONObject buyer(String request) throws Exception {
		try (InputStream in = new URL("http://" + server.host + request).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	@Test
	public void loginNeedsTheRightPassword() throws Exception {
		register();
		// A wrong password fails with RestApi_Error and the server's message, not with an error or
		// a timeout.
		assertEquals("failed RestApi_Error 密码错误", Outcome.of(new LoginApi(PHONE, "abc999", app)));
		LoginApi login = new LoginApi(PHONE, PASSWORD, app);
		assertEquals("ok", Outcome.of(login));
		// A new login carries a 32-digit lower-case hex checkoutcode, a shop URL that still holds
		// the literal <account_id>, and no goods types.
		assertTrue(login.checkoutcode.matches("[0-9a-f]{32}"));
		assertEquals("http://" + server.host + "/shop/<account_id>", login.format_shop_url);
		assertTrue(login.goodsTypelise.isEmpty());
	}

	@Test
	public void callsStillReachTheServerAfterALowMemoryWarning() throws Exception {
		login();
		((AppContext) app).onLowMemory();
		// The call after onLowMemory must still succeed, so freeing memory must not leave the API
		// classes unable to reach the server.
		assertEquals("ok", Outcome.of(new GetShopInfoApi()));
	}

	@Test
	public void callWithAStaleTokenIsRefused() throws Exception {
		login();
		assertEquals("ok", Outcome.of(new GetShopInfoApi()));
		// a password reset ends the sessions issued before it
		assertEquals("ok", Outcome.of(new UpdatePasswordApi(PHONE, "new456")));
		GetShopInfoApi stale = new GetShopInfoApi();
		// Any failure passes here; the check names no particular code, only that the code is not
		// OK.
		assertTrue(Outcome.of(stale).startsWith("failed"));
		assertNotSame(RestApiCode.RestApi_OK, stale.code);
	}

	@Test
	public void addedGoodsAreListed() throws Exception {
		login();
		assertEquals("ok", Outcome.of(new InputGoodsTypeApi("外套")));
		String id = addGoods();
		// Passing timestamp 0 asks for the whole list, and sortlist then holds just the one goods
		// id.
		ListProductApi list = new ListProductApi(0);
		assertEquals("ok", Outcome.of(list));
		assertEquals(id, list.goodresult.sortlist);
		assertEquals("红色外套", list.goodresult.data.get(0).goodstitle);
		assertEquals("外套", list.categoriesList.get(0).goodsTypeName);
		// nothing changed since: NotModify, still with the whole list
		ListProductApi again = new ListProductApi(list.goodresult.timestamp);
		assertEquals("ok", Outcome.of(again));
		// A NotModify reply still counts as success, as the ok outcome shows, and its data still
		// holds the goods.
		assertSame(RestApiCode.RestApi_NotModify, again.code);
		assertEquals(id, again.goodresult.data.get(0).id);
	}

	@Test
	public void buyersOrderMovesThroughTheOrderLists() throws Exception {
		login();
		String goods = addGoods();
		// number=2 at the unit price of 99.5 gives the 199.0 total checked below; the address is
		// URL-encoded as UTF-8.
		JSONObject placed = buyer("/buyer/order?account=" + Workspace.userSession().accountid + "&goods=" + goods
				+ "&name=Li&phone=13900000000&address=" + URLEncoder.encode("上海路1号", "UTF-8") + "&number=2");
		assertEquals("1", placed.getString("code"));
		ListOrderApi due = new ListOrderApi(OrderListType.PaymentDue, 1), paid = new ListOrderApi(OrderListType.PaymentMade, 1);
		assertEquals("ok", Outcome.of(due));
		assertEquals("ok", Outcome.of(paid));
		Order order = due.orderList.data.get(0);
		assertEquals("199.0", order.totalprice);
		assertTrue(paid.orderList.data.isEmpty());

		// Paying by the order's PassCode moves the order from the due list onto the paid list.
		assertEquals("1", buyer("/buyer/pay?passcode=" + order.PassCode).getString("code"));
		paid = new ListOrderApi(OrderListType.PaymentMade, 1);
		assertEquals("ok", Outcome.of(paid));
		assertEquals(order.orderid, paid.orderList.data.get(0).orderid);

		// After UpdateOrderApi ships the order, the shipment list shows the carrier name and
		// reports 0 in amount_paymentsmade.
		assertEquals("ok", Outcome.of(new UpdateOrderApi(order.orderid, "SF1234", "顺丰速运")));
		ListOrderApi shipped = new ListOrderApi(OrderListType.Shipment, 1);
		assertEquals("ok", Outcome.of(shipped));
		assertEquals("顺丰速运", shipped.orderList.data.get(0).logistics);
		assertEquals(0, shipped.orderList.amount_paymentsmade);
	}

	@Test
	public void maintenanceAndUpdateReachTheApp() throws Exception {
		// During maintenance the status call still succeeds and reports ismaintain. The flag is
		// cleared before the update check runs.
		server.maintenance = true;
		server.setUpdate(new JSONObject().put("version", "9.9.9").put("versioncode", "99999").put("forceUpdate", "1")
				.put("downloadURL", "http://" + server.host + "/app.apk"));
		ServerStatusApi status = new ServerStatusApi();
		assertEquals("ok", Outcome.of(status));
		assertTrue(status.ismaintain);
		server.maintenance = false;
		CheckUpdateApi check = new CheckUpdateApi();
		assertEquals("ok", Outcome.of(check));
		assertEquals("9.9.9", check.updateInfo.version);
		// forceUpdate "1" is read as true, and the download URL is kept.
		assertTrue(check.updateInfo.forceUpdate);
		assertFalse(check.updateInfo.downloadURL.isEmpty());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void emptyFilesUploadAndAreRefused() throws Exception {
		login();
		// A zero-byte temporary file goes through both upload APIs, and the server refuses each
		// with RestApi_Error and its empty-file message.
		File empty = File.createTempFile("empty", ".jpg");
		assertEquals("failed RestApi_Error 文件为空", Outcome.of(new UploadPicApi(empty.getPath())));
		assertEquals("failed RestApi_Error 文件为空", Outcome.of(new UploadVoiceApi(empty.getPath())));
	}
}
