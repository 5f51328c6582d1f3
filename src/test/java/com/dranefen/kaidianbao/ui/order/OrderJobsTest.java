/*
 * Robolectric tests that drive the order screens against a server started fresh for each test,
 * checking both what the screens show and what ListOrderApi reads back from the server. setUp
 * signs up a seller and adds one goods, and the buyer helpers then place and pay orders for that
 * goods over plain HTTP. Each test opens PageOrdersActivity and works its three pager lists: tab 0
 * holds paid orders, tab 1 unpaid ones and tab 2 shipped ones. tearDown finishes every activity
 * and stops the server, so no orders carry over from one test to the next.
 */
package com.dranefen.kaidianbao.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.AddGoodsApi;
import com.dranefen.kaidianbao.restapi.ListOrderApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.UpdateOrderApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.order.fragment.OrderListFragment;
import com.dranefen.kaidianbao.widget.OrderProgressDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The same phone and password are used by signUp and by the LoginApi call in the first test,
	 * so the two must stay in step.
	 */
	private static final String PHONE = "13800000090", PWD = "abc123";
	private StandInServer server;
	/**
	 * Both ids are sent with every buy call; the third test points goods at a second goods so that
	 * later orders use it.
	 */
	private String account, goods;
	private MainFrameActivity main;

	@Before
	public void setUp() throws Exception {
		// Started before signUp and AddGoodsApi, which come after it here.
		server = StandInServer.start();
		account = Screens.signUp(PHONE, PWD).accountid;
		// The title given here is what the row's txt_standard shows for orders of this goods in
		// the third test.
		AddGoodsApi add = new AddGoodsApi("", "25", "", "p1.jpg", "连衣裙", "", "0", "", "", "", "", "", "", "", "", "", "0");
		add.call(false);
		goods = add.goodsId;
	}

	@After
	public void tearDown() {
		// Closes every screen a test opened, then stops this test's server.
		AppManager.finishAllActivity();
		server.stop();
	}

	/** A buyer orders two of the goods; the reply holds the orderid and PassCode. */
	private JSONObject buy(String name) throws Exception {
		// The phone number and the province, city and address parts are what dialAndCopyAddress
		// later expects on the clipboard. Non-ASCII values are URL-encoded first.
		return buyer("order", "account=" + account + "&goods=" + goods + "&number=2&phone=13911112222&province="
				+ enc("浙江") + "&city=" + enc("杭州") + "&address=" + enc("文一路1号") + "&name=" + enc(name));
	}

	private JSONObject buyer(String what, String query) throws Exception {
		// Calls /buyer/<what>?query on the test server and parses the whole UTF-8 body as JSON; a
		// body that is not JSON makes the constructor throw.
		try (InputStream in = new URL("http://" + server.host + "/buyer/" + what + "?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/**
	 * Reads one page straight from the server, so tests can check stored state apart from what the
	 * lists show.
	 */
	private static List<Order> onServer(OrderListType type, int page) {
		ListOrderApi api = new ListOrderApi(type, page);
		api.call(false);
		return api.orderList.data;
	}

	/** Opens the main frame on its orders tab, and that tab's page (Robolectric's TabHost makes no tab pages). */
	private PageOrdersActivity orders() throws Exception {
		// The tab switch leaves main on its orders tab, as later asserts expect; the idle gives
		// the first list loads time to finish.
		main = Screens.open(MainFrameActivity.class);
		main.getTabHost().setCurrentTab(1);
		PageOrdersActivity page = Screens.open(PageOrdersActivity.class);
		Screens.idle(500);
		return page;
	}

	private static ListView list(PageOrdersActivity page, int tab) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		// Goes through the adapter's fragment for that tab and returns the list inside its view.
		return (ListView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.content_view);
	}

	/** Taps row pos of a tab's list and opens the screen it starts. */
	private static <T extends Activity> T open(PageOrdersActivity page, int tab, int pos, Class<T> type) throws Exception {
		ListView l = list(page, tab);
		// Scrolls row pos on screen first, because only laid-out rows have child views.
		l.setSelection(pos);
		Screens.idle(100);
		// The child index is relative to the first visible row: pos 10 with row 4 first visible
		// gives child 6.
		l.performItemClick(l.getChildAt(pos - l.getFirstVisiblePosition()), pos, pos);
		return Screens.follow(page, type);
	}

	/** Drags the pull layout holding list by dy pixels and lets go. */
	private static void pull(ListView list, int dy) throws Exception {
		// The pull layout is the list's direct parent and takes the touch events.
		View layout = (View) list.getParent();
		long t = SystemClock.uptimeMillis();
		// Starts at y 300 and moves in ten equal steps, so dy 600 goes 360, 420 … 900. A positive
		// dy drags down (refresh) and a negative one drags up (load more).
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 10; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 10, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
		// Waits long enough for the load the release starts.
		Screens.idle(1500);
	}

	private static void loadMore(ListView list) throws Exception {
		// Jumping to the last row first makes the upward drag count as load more and not as a
		// refresh.
		list.setSelection(list.getCount() - 1);
		Screens.idle(100);
		pull(list, -600);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String clip() {
		return ((ClipboardManager) AppContext.getInstance().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	/** Taps the nav bar's "more" icon and then the given item of the sheet it shows. */
	private static void more(Activity a, int item) {
		a.findViewById(R.id.img_right).performClick();
		// The latest dialog is the sheet that the icon tap just opened.
		ShadowDialog.getLatestDialog().findViewById(item).performClick();
	}

	/** Dials the buyer, and copies name, phone and address from the address row. */
	private static void dialAndCopyAddress(Activity detail) throws Exception {
		detail.findViewById(R.id.txt_phone).performClick();
		Intent dial = Screens.next(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13911112222", dial.getDataString());
		detail.findViewById(R.id.address_layout).performClick();
		// bt_left of the address dialog copies the address to the clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
		// (?s) lets . span newlines. The clip needs the name line, then the phone line, then
		// province, city and address run together.
		assertTrue(clip(), clip().matches("(?s).*张三\\n.*13911112222\\n.*浙江杭州文一路1号"));
	}

	@Test
	public void ordersTabCountsRefreshesLoadsMoreAndLeadsToProducts() throws Exception {
		// One paid order plus eleven unpaid ones. The unpaid list shows ten at first, and
		// newest-first order puts the oldest, 买家0, at index 10 after load more.
		buyer("pay", "passcode=" + buy("张三").getString("PassCode"));
		for (int i = 0; i < 11; i++) {
			buy("买家" + i);
		}
		LoginApi login = new LoginApi(PHONE, PWD, AppContext.getInstance());
		login.call(false);
		// The login is stored before any screen is created.
		Workspace.onLogin(login);
		main = Screens.open(MainFrameActivity.class);
		main.getTabHost().setCurrentTab(1);
		// Only created, not started, so the badges can be checked before resume clears them. Paid
		// and unpaid have orders and show a badge; shipped has none.
		ActivityController<PageOrdersActivity> tab = Robolectric.buildActivity(PageOrdersActivity.class).create();
		PageOrdersActivity page = tab.get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.order_radio_point).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.order_radio_point1).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.order_radio_point2).getVisibility());
		tab.start().resume().visible();
		Screens.idle(1000);
		assertEquals(View.INVISIBLE, page.findViewById(R.id.order_radio_point).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.order_radio_point1).getVisibility());
		assertEquals("张三", ((Order) list(page, 0).getItemAtPosition(0)).consigneename);
		page.findViewById(R.id.txt_tab2).performClick();
		ListView due = list(page, 1);
		assertEquals(10, due.getCount());
		loadMore(due);
		assertEquals(11, due.getCount());
		assertEquals("买家0", ((Order) due.getItemAtPosition(10)).consigneename);
		// Placed after the lists loaded, so only the pull-down refresh below can bring it in at
		// the top.
		buy("李四");
		due.setSelection(0);
		Screens.idle(100);
		pull(due, 600);
		assertEquals("李四", ((Order) due.getItemAtPosition(0)).consigneename);

		ListView shipped = list(page, 2);
		// Nothing is shipped, so the one row is the one holding bt_share, and tapping it moves
		// main to tab 0.
		assertEquals(1, shipped.getCount());
		shipped.getChildAt(0).findViewById(R.id.bt_share).performClick();
		assertEquals(0, main.getTabHost().getCurrentTab());

		// Recreated by the system, the paid and unpaid lists show their orders again (nothing is shipped).
		ViewPager pager = (ViewPager) tab.recreate().get().findViewById(R.id.pager);
		Screens.idle(1000);
		// Counts only the pages the pager holds as children whose first row is an Order; the paid
		// and unpaid pages give 2.
		int withOrders = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((ListView) pager.getChildAt(i).findViewById(R.id.content_view)).getItemAtPosition(0) instanceof Order) {
				withOrders++;
			}
		}
		assertEquals(2, withOrders);
	}

	@Test
	public void loadMoreFetchesAFailedPageAgainAndLeavesAnotherTabsRefreshAlone() throws Exception {
		buyer("pay", "passcode=" + buy("张三").getString("PassCode"));
		for (int i = 0; i < 11; i++) {
			buy("买家" + i);
		}
		PageOrdersActivity page = orders();
		ListView due = list(page, 1);
		// While maintenance is on, the load more fails and the list keeps its ten rows.
		server.maintenance = true;
		loadMore(due);
		server.maintenance = false;
		assertEquals(10, due.getCount());
		// The paid tab's refresh (as a tab switch or a push starts it) is still pending while the unpaid tab loads more.
		ViewPager pager = (ViewPager) page.findViewById(R.id.pager);
		((OrderListFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0)).refresh();
		// Pulling up again fetches the failed page, and the paid tab's pending refresh does not
		// replace its single order.
		pull(due, -600);
		assertEquals(11, due.getCount());
		assertEquals("买家0", ((Order) due.getItemAtPosition(10)).consigneename);
		assertEquals(1, list(page, 0).getCount());
	}

	@Test
	public void refreshedUnpaidRowsShowOnlyTheirOwnOrderAndEmptyWhenAllArePaid() throws Exception {
		String first = buy("张三").getString("PassCode");
		PageOrdersActivity page = orders();
		ListView due = list(page, 1);
		// A second goods with no title; orders placed after goods is reassigned refer to it.
		AddGoodsApi untitled = new AddGoodsApi("", "30", "", "p2.jpg", "", "", "0", "", "", "", "", "", "", "", "", "", "0");
		untitled.call(false);
		goods = untitled.goodsId;
		String second = buy("李四").getString("PassCode");
		pull(due, 600);
		assertEquals("李四", ((Order) due.getItemAtPosition(0)).consigneename);
		// The newest row, for the untitled goods, shows empty text, and the older row shows the
		// first goods' title, so each row shows its own order's goods.
		assertEquals("", ((TextView) due.getChildAt(0).findViewById(R.id.txt_standard)).getText().toString());
		assertEquals("连衣裙", ((TextView) due.getChildAt(1).findViewById(R.id.txt_standard)).getText().toString());
		buyer("pay", "passcode=" + first);
		buyer("pay", "passcode=" + second);
		pull(due, 600);
		// Once both are paid, refreshing leaves no Order rows in the unpaid list.
		assertFalse(due.getItemAtPosition(0) instanceof Order);
	}

	@Test
	public void progressDialogShownAsNotCancelableStaysOnBack() throws Exception {
		// Shown through OrderProgressDialog.show on a bare activity; back must not dismiss it.
		Dialog wait = OrderProgressDialog.show(Robolectric.buildActivity(Activity.class).setup().get(), null, "请稍候");
		wait.onBackPressed();
		assertTrue(wait.isShowing());
	}

	@Test
	public void paidAndShippedOrderDetailsDialCopyAndCopyThePayLink() throws Exception {
		buyer("pay", "passcode=" + buy("张三").getString("PassCode"));
		JSONObject unpaid = buy("王五");
		// Giving the unpaid order a logistics company and code puts it on the shipped tab, so the
		// shipped detail below is this order.
		new UpdateOrderApi(unpaid.getString("orderid"), "SF1", "顺丰速运").call(false);
		PageOrdersActivity page = orders();
		OrderActivity paid = open(page, 0, 0, OrderActivity.class);
		assertTrue(text(paid, R.id.order_state).contains("已付款"));
		dialAndCopyAddress(paid);

		OrderActivity shipped = open(page, 2, 0, OrderActivity.class);
		assertTrue(text(shipped, R.id.txt_company).contains("顺丰速运"));
		more(shipped, R.id.txt_send);
		assertEquals("http://" + server.host + "/order/" + account + "/" + unpaid.getString("PassCode"), clip());
	}

	@Test
	public void unpaidOrderDetailDialsAndCopiesAddressAndLink() throws Exception {
		String code = buy("张三").getString("PassCode");
		DidntPaysOrderActivity detail = open(orders(), 1, 0, DidntPaysOrderActivity.class);
		assertTrue(text(detail, R.id.order_state).contains("待付款"));
		dialAndCopyAddress(detail);
		// txt_copy in the unpaid detail's sheet copies the same link form.
		more(detail, R.id.txt_copy);
		assertEquals("http://" + server.host + "/order/" + account + "/" + code, clip());
	}

	@Test
	public void changingThePriceRefusesEmptyAndSameThenSavesAndResends() throws Exception {
		buy("张三");
		PageOrdersActivity page = orders();
		DidntPaysOrderActivity detail = open(page, 1, 0, DidntPaysOrderActivity.class);
		more(detail, R.id.txt_update);
		Dialog price = ShadowDialog.getLatestDialog();
		// The original price is 50, that is 25 times the two items ordered. An empty price and the
		// same price are both refused with a toast, and after each refusal the server's newprice
		// stays empty.
		for (String[] refused : new String[][] {{"", "请输入正确价格"}, {"50", "不能与原价相同"}}) {
			((TextView) price.findViewById(R.id.ie_change_price)).setText(refused[0]);
			price.findViewById(R.id.bt_left).performClick();
			Screens.idle(500);
			assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
			assertEquals("", onServer(OrderListType.PaymentDue, 1).get(0).newprice);
		}
		((TextView) price.findViewById(R.id.ie_change_price)).setText("39.9");
		price.findViewById(R.id.bt_left).performClick();
		Screens.idle(1000);
		// An accepted price is saved on the server and shown in both the detail and the list row.
		assertEquals("39.9", onServer(OrderListType.PaymentDue, 1).get(0).newprice);
		assertEquals("¥39.9", text(detail, R.id.txt_all_new_price));
		assertEquals("¥39.9", ((TextView) list(page, 1).getChildAt(0).findViewById(R.id.txt_new_price)).getText().toString());

		// After a save, a dialog offers txt_jump to the share screen, which shows the new price
		// too.
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_jump).performClick();
		ShareOrderActivity share = Screens.follow(detail, ShareOrderActivity.class);
		assertEquals("¥39.9", text(share, R.id.txt_all_new_price));
		ListView platforms = (ListView) share.findViewById(R.id.listview);
		platforms.performItemClick(platforms.getChildAt(0), 0, 0);
		// Confirming the first platform posts a notification whose text is checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle(500);
		NotificationManager nm = (NotificationManager) AppContext.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享成功", nm.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.text").toString());
	}

	@Test
	public void deletingAnUnpaidOrderAfterLoadMoreDropsItFromListAndServer() throws Exception {
		// Eleven unpaid orders make two pages.
		for (int i = 0; i < 11; i++) {
			buy("买家" + i);
		}
		PageOrdersActivity page = orders();
		ListView due = list(page, 1);
		loadMore(due);
		// Row 10 after load more is the oldest order.
		DidntPaysOrderActivity detail = open(page, 1, 10, DidntPaysOrderActivity.class);
		more(detail, R.id.txt_del);
		// bt_left confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
		Screens.idle(1000);
		Screens.back(detail, page);
		assertEquals(10, due.getCount());
		for (int i = 0; i < 10; i++) {
			// What is left is 买家10 down to 买家1, newest first.
			assertEquals("买家" + (10 - i), ((Order) due.getItemAtPosition(i)).consigneename);
		}
		assertEquals(10, onServer(OrderListType.PaymentDue, 1).size());
		assertTrue(onServer(OrderListType.PaymentDue, 2).isEmpty());
		// A freshly opened orders page also loads ten.
		assertEquals(10, list(orders(), 1).getCount());
	}

	@Test
	public void shippingAPaidOrderWithAnExpressCompanyMovesItToShipped() throws Exception {
		buyer("pay", "passcode=" + buy("张三").getString("PassCode"));
		PageOrdersActivity page = orders();
		OrderActivity paid = open(page, 0, 0, OrderActivity.class);
		paid.findViewById(R.id.txt_right).performClick();
		ShippedActivity ship = Screens.follow(paid, ShippedActivity.class);
		// Before a company is chosen, the default name is shown and the number row stays hidden.
		assertEquals("快递自取", text(ship, R.id.txt_express_name));
		assertEquals(View.GONE, ship.findViewById(R.id.tab_num).getVisibility());
		ship.findViewById(R.id.txt_express_name).performClick();
		ExpressActivity express = Screens.follow(ship, ExpressActivity.class);
		Screens.idle(1000);
		ListView companies = (ListView) express.findViewById(R.id.listview);
		// The company list holds seven entries; row 1 is picked.
		assertEquals(7, companies.getCount());
		companies.performItemClick(companies.getChildAt(1), 1, 1);
		Screens.back(express, ship);
		assertEquals("顺丰速运", text(ship, R.id.txt_express_name));
		assertEquals(View.VISIBLE, ship.findViewById(R.id.tab_num).getVisibility());
		((TextView) ship.findViewById(R.id.txt_express_num)).setText("SF1234567");
		ship.findViewById(R.id.txt_right).performClick();
		ShippedSuccessActivity done = Screens.follow(ship, ShippedSuccessActivity.class);
		assertTrue(text(done, R.id.txt_express_name).contains("顺丰速运"));
		assertTrue(text(done, R.id.txt_express_num).contains("SF1234567"));
		// Finishing closes the success screen and the paid detail and moves the pager to the
		// shipped tab.
		done.findViewById(R.id.txt_right).performClick();
		assertTrue(paid.isFinishing() && done.isFinishing());
		assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("SF1234567", ((Order) list(page, 2).getItemAtPosition(0)).logisticscode);
		assertFalse(list(page, 0).getItemAtPosition(0) instanceof Order);
		Order onServer = onServer(OrderListType.Shipment, 1).get(0);
		assertEquals("顺丰速运", onServer.logistics);
		assertEquals("SF1234567", onServer.logisticscode);
		// On the server the order has moved from PaymentMade to Shipment with the company and code
		// saved.
		assertTrue(onServer(OrderListType.PaymentMade, 1).isEmpty());
	}
}
