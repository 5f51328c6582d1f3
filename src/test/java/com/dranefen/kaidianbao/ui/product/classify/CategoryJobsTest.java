/*
 * Tests the category screens under Robolectric against a local test server. setUp signs up a user,
 * creates the category through the API and adds two goods, one in it and one with type code "0",
 * then opens the main screen and the products screen together. Each test acts through views
 * (button clicks, list row taps, nav bar buttons) and waits with Screens.idle for replies. It then
 * checks the same state in three places: the main screen's category list with its counts, the
 * goods ids in the products grid, and what ListProductApi returns from the server.
 */
package com.dranefen.kaidianbao.ui.product.classify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.restapi.AddGoodsApi;
import com.dranefen.kaidianbao.restapi.InputGoodsTypeApi;
import com.dranefen.kaidianbao.restapi.ListProductApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.home.widget.GoodsItemView;
import com.dranefen.kaidianbao.ui.product.OperateProductActivity;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A shop with category 鞋子 holding 跑鞋, and T恤 unclassified. Robolectric's TabHost starts no tab
 * activity, so the products tab is opened beside the main screen, as its tab would be.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {
	/**
	 * Started fresh for each test and stopped in tearDown, so every test begins from exactly the
	 * data setUp creates.
	 */
	private StandInServer server;
	private MainFrameActivity main;
	/**
	 * Tapping a row of mainList changes what this screen's grid shows, as the filter tests check
	 * through grid().
	 */
	private PageProductsActivity products;
	private ListView mainList;
	/**
	 * The category's type code and the two goods ids, all taken from the server's replies.
	 */
	private String shoes, shoe, shirt;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		Screens.signUp("13800000080", "abc123");
		InputGoodsTypeApi type = new InputGoodsTypeApi("鞋子");
		// The fields read on the next line are already filled when call(false) returns.
		type.call(false);
		shoes = type.goodsType.goodsTypecode;
		shoe = addGoods("跑鞋", shoes);
		// Type code "0" leaves the goods without a category; the 分类 row counts and shows such
		// goods.
		shirt = addGoods("T恤", "0");
		main = Screens.open(MainFrameActivity.class);
		products = Screens.open(PageProductsActivity.class);
		// Lets both screens finish loading before mainList is read.
		Screens.idle(1000);
		mainList = (ListView) main.findViewById(R.id.product_classify_listview);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String addGoods(String title, String typeCode) {
		// Only the title and the last argument, the type code, vary; every other field is the same
		// for all goods in these tests.
		AddGoodsApi api = new AddGoodsApi(title, "99.00", "5", "a.jpg", title, "", "0", "0", "", "", "", "", "", "", "", "", typeCode);
		api.call(false);
		return api.goodsId;
	}

	/** The rows a list shows, each read from the view its adapter makes for it. */
	private static List<String> rows(ListView list, int id) {
		List<String> rows = new ArrayList<String>();
		// With a null convertView, getView builds a fresh row for every position, so rows that are
		// not laid out are read too. At the start, mainList with txt_loc_name gives 所有(2), 分类(1),
		// 鞋子(1).
		for (int i = 0; i < list.getCount(); i++) {
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return rows;
	}

	private static void tap(ListView list, int id, String row) {
		// Matches the whole row text, so a mainList row must be named with its count, e.g.
		// "鞋子(1)".
		int i = rows(list, id).indexOf(row);
		assertTrue(row + " is not listed", i >= 0);
		// The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** The label of a main frame tab, by tag (products "tab1", orders "tab2"). */
	private String label(String tag) {
		// Takes the tab indicator's first child to be its label.
		return ((TextView) ((ViewGroup) Screens.tab(main, tag).getIndicatorAsView()).getChildAt(0)).getText().toString();
	}

	/** The ids of the goods that the products grid shows. */
	private Set<String> grid() {
		// A sorted set, so comparisons ignore order, and goods shown twice count once.
		Set<String> ids = new TreeSet<String>();
		collect(products.findViewById(R.id.goods_viewpager), ids);
		return ids;
	}

	private static void collect(View view, Set<String> ids) {
		// An item with no goods bound is skipped, and the children of a GoodsItemView are not
		// searched.
		if (view instanceof GoodsItemView && ((GoodsItemView) view).getGoods() != null) {
			ids.add(((GoodsItemView) view).getGoods().id);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), ids);
			}
		}
	}

	private static ListProductApi serverList() {
		// Asks the server directly, so assertions see what it stored rather than what the screens
		// show.
		ListProductApi api = new ListProductApi(0);
		api.call(false);
		return api;
	}

	private static String serverTypeOf(String goodsId) {
		for (Goods goods : serverList().goodresult.data) {
			if (goods.id.equals(goodsId)) {
				return goods.goodsTypeCode;
			}
		}
		// Null when the id is not in the reply's data.
		return null;
	}

	private ClassifyManagerActivity openManager() throws Exception {
		// Screens.follow returns the screen that main started from this click.
		main.findViewById(R.id.txt_classify).performClick();
		return Screens.follow(main, ClassifyManagerActivity.class);
	}

	private static void submit(OperateClassifyActivity screen) throws InterruptedException {
		((NavBar) screen.findViewById(R.id.nav_bar)).mTxtRight.performClick();
		// Gives the save request and its toast time to complete.
		Screens.idle(1000);
	}

	@Test
	public void pickACategoryForAProduct() throws Exception {
		Goods goods = null;
		// Uses the app's own copy of the shirt; goods stays null if no id matches.
		for (Goods g : GoodsManager.getInstance().getGoodsArray()) {
			goods = g.id.equals(shirt) ? g : goods;
		}
		// The "good" extra makes the edit screen open on this goods.
		OperateProductActivity edit = (OperateProductActivity) Screens.open(
				new Intent(AppContext.getInstance(), OperateProductActivity.class).putExtra("good", goods));
		edit.findViewById(R.id.type_layout).performClick();
		// The type row opens the category manager as a picker.
		ClassifyManagerActivity picker = Screens.follow(edit, ClassifyManagerActivity.class);
		tap((ListView) picker.findViewById(R.id.classify_list), R.id.classify_name, "鞋子");
		// Going back hands the picked category to the edit screen, whose type field then shows its
		// name.
		Screens.back(picker, edit);
		assertEquals("鞋子", ((TextView) edit.findViewById(R.id.type)).getText().toString());

		((NavBar) edit.findViewById(R.id.share_nav_bar)).mTxtRight.performClick();
		// Waits for the save reply; a successful save finishes the edit screen.
		Screens.idle(1500);
		assertTrue(edit.isFinishing());
		// The server now stores the category's code for the shirt.
		assertEquals(shoes, serverTypeOf(shirt));
		// The category row's count has gone from 鞋子(1) to 鞋子(2).
		tap(mainList, R.id.txt_loc_name, "鞋子(2)");
		Screens.idle(500);
		assertEquals(new TreeSet<String>(List.of(shoe, shirt)), grid());
	}

	@Test
	public void addACategory() throws Exception {
		ClassifyManagerActivity manager = openManager();
		manager.findViewById(R.id.add_classify_bar).performClick();
		OperateClassifyActivity add = Screens.follow(manager, OperateClassifyActivity.class);
		// Submitting an empty name gives the classify_alert_nul toast.
		submit(add);
		assertEquals(add.getString(R.string.classify_alert_nul), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.classify_name)).setText("鞋子");
		// A name equal to the existing 鞋子 is refused, and the screen stays open.
		submit(add);
		assertEquals(add.getString(R.string.classify_add_fai), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.classify_name)).setText("帽子");
		submit(add);
		assertEquals(add.getString(R.string.classify_add_suc), ShadowToast.getTextOfLatestToast());
		Screens.back(add, manager);
		// 所有 and 分类 lead the list, and the new category follows the existing one.
		assertEquals(List.of("所有", "分类", "鞋子", "帽子"), rows((ListView) manager.findViewById(R.id.classify_list), R.id.classify_name));
		// The main list gains the same row at index 3, with 0 goods.
		assertEquals("帽子(0)", rows(mainList, R.id.txt_loc_name).get(3));
		// The manager's array uses the same order, so index 3 is the new category.
		Category hats = CategoryManager.getInstance().categoriesArray().get(3);
		assertEquals("帽子", hats.goodsTypeName);

		((NavBar) manager.findViewById(R.id.nav_bar)).mTxtLeft.performClick();
		// The left nav button finishes the manager with RESULT_FIRST_USER.
		assertTrue(manager.isFinishing());
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(manager).getResultCode());
		// The code assigned to the new category matches the server's entry at index 1.
		assertEquals(hats.goodsTypecode, serverList().categoriesList.get(1).goodsTypecode);
	}

	@Test
	public void renameThenDeleteACategory() throws Exception {
		ClassifyManagerActivity manager = openManager();
		ListView list = (ListView) manager.findViewById(R.id.classify_list);
		// Tapping a category row opens the edit screen with its name already filled in.
		tap(list, R.id.classify_name, "鞋子");
		OperateClassifyActivity edit = Screens.follow(manager, OperateClassifyActivity.class);
		EditText name = (EditText) edit.findViewById(R.id.classify_name);
		assertEquals("鞋子", name.getText().toString());
		name.setText("靴子");
		submit(edit);
		Screens.back(edit, manager);
		// A rename changes the name in both lists and keeps the counts.
		assertEquals(List.of("所有", "分类", "靴子"), rows(list, R.id.classify_name));
		assertEquals(List.of("所有(2)", "分类(1)", "靴子(1)"), rows(mainList, R.id.txt_loc_name));

		tap(list, R.id.classify_name, "靴子");
		edit = Screens.follow(manager, OperateClassifyActivity.class);
		// Delete needs no name; the wait lets the request and its toast finish.
		edit.findViewById(R.id.del_classify).performClick();
		Screens.idle(1000);
		assertEquals(edit.getString(R.string.classify_del_suc), ShadowToast.getTextOfLatestToast());
		Screens.back(edit, manager);
		assertEquals(List.of("所有", "分类"), rows(list, R.id.classify_name));
		// The deleted category's goods move to 分类, whose count goes from 1 to 2.
		assertEquals(List.of("所有(2)", "分类(2)"), rows(mainList, R.id.txt_loc_name));
		// On the server the shoe's type code is reset to "0".
		assertEquals("0", serverTypeOf(shoe));
		tap(mainList, R.id.txt_loc_name, "分类(2)");
		Screens.idle(500);
		assertEquals(new TreeSet<String>(List.of(shoe, shirt)), grid());
	}

	@Test
	public void filterTheGridByACategory() throws Exception {
		// The main list is showing while the products screen is open beside it.
		assertTrue(mainList.isShown());
		// Before any tap, the grid shows every goods.
		assertEquals(new TreeSet<String>(List.of(shoe, shirt)), grid());
		tap(mainList, R.id.txt_loc_name, "鞋子(1)");
		Screens.idle(500);
		assertEquals(Set.of(shoe), grid());
		// Tab1's label becomes the chosen category's name, while tab2 keeps its own.
		assertEquals("鞋子", label("tab1"));
		assertEquals("订单", label("tab2"));
		// 分类 shows only the goods with type code "0".
		tap(mainList, R.id.txt_loc_name, "分类(1)");
		Screens.idle(500);
		assertEquals(Set.of(shirt), grid());
	}
}
