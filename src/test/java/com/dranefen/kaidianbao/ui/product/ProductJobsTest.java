/*
 * Robolectric tests that drive the product screens through their own views, for the seller's goods
 * grid, the add and edit form, the photo picker and viewer, the voice recorder, sharing, browse
 * counts and the guides. Each test gets a fresh StandInServer and a newly signed-up account, and
 * it seeds goods straight through the REST API classes. It then opens the home screen and products
 * tab, reaches each next screen with Screens.follow, and hands results back with back. The tests
 * share app-wide singletons: the AppManager activity stack, the GestureStateManager state, the
 * GoodsManager goods list and the MyNotificationManager listeners. setUp and tearDown reset those
 * that would otherwise carry over from one test to the next.
 */
package com.dranefen.kaidianbao.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.AddGoodsApi;
import com.dranefen.kaidianbao.restapi.InputGoodsTypeApi;
import com.dranefen.kaidianbao.restapi.ListProductApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.UploadPicApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.choose.ImagePagerActivity;
import com.dranefen.kaidianbao.ui.choose.NewChoosePhotoActivity;
import com.dranefen.kaidianbao.ui.guides.ShareOperateGuide;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;
import com.dranefen.kaidianbao.ui.home.widget.GoodsItemView;
import com.dranefen.kaidianbao.ui.home.widget.GoodsViewPager;
import com.dranefen.kaidianbao.ui.product.classify.ClassifyManagerActivity;
import com.dranefen.kaidianbao.util.CompressPictureUtils;
import com.dranefen.kaidianbao.widget.NavBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.util.DataSource;

/** The products tab and the product screens, through the app's own screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	/**
	 * The account that setUp signs up; the first test logs in again with the same pair to reload
	 * the session after seeding.
	 */
	private static final String PHONE = "13800138000", PASSWORD = "secret1";

	/**
	 * Started before and stopped after every test; its host appears in the preview URL that
	 * previewAndShareAProduct expects.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// The server is started before signing up, so the sign-up request has something to reach.
		server = StandInServer.start();
		// Screens from an earlier test are closed before the gesture state is reset, so no
		// leftover screen acts on the new state.
		closeScreens();
		// A fresh app process: no drag or delete mode left from an earlier screen.
		GestureStateManager.manager.setState(GestureState.GS_None);
		// Every test begins signed in with an empty shop; seeding and the screens then act for
		// this account.
		Screens.signUp(PHONE, PASSWORD);
	}

	@After
	public void tearDown() throws Exception {
		// Screens are closed while the server is still running, so pause and destroy callbacks
		// that talk to it still get answers.
		closeScreens();
		server.stop();
	}

	/**
	 * Pauses and destroys the screens left open by this test or earlier ones. Screens that earlier tests only finished
	 * are dropped from the notifications, which a fresh app process starts without.
	 */
	private static void closeScreens() throws Exception {
		// A bare Instrumentation is used only to call the lifecycle callbacks directly on each
		// screen.
		Instrumentation instrumentation = new Instrumentation();
		// The stack is copied before the loop, so the loop never walks the live list while the
		// destroy callbacks run.
		for (Activity screen : new ArrayList<Activity>(AppManager.activityStack)) {
			// Screens already destroyed are skipped, so no screen gets its pause and destroy
			// callbacks a second time.
			if (!screen.isDestroyed()) {
				instrumentation.callActivityOnPause(screen);
				instrumentation.callActivityOnDestroy(screen);
			}
		}
		// The stack is emptied even of destroyed screens, so AppManager starts the next test with
		// no entries.
		AppManager.activityStack.clear();
		// The listener map is private, so it is reached by reflection and cleared on the shared
		// manager instance.
		Field listeners = MyNotificationManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		((Map<?, ?>) listeners.get(MyNotificationManager.manager)).clear();
	}

	/** The device's media store, holding the photos of a user's albums. */
	public static class Albums extends ContentProvider {
		/**
		 * Rows in insert order; a row's position plus one serves as its _ID, so the first insert
		 * is 1 and the second is 2.
		 */
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the requested columns are returned, and the selection, arguments, sort order
			// and URI are all ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					// _ID is made from the row index and matches the id that insert returned; any
					// other column the row lacks comes back as null.
					row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : rows.get(i).get(projection[c]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id appended to the URI is the new row count, which is the _ID that query later
			// reports for this row.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Rows are never removed, and the method reports zero rows affected.
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Rows are never changed, and the method reports zero rows affected.
			return 0;
		}
	}

	/** A photo file as the camera writes it. */
	static File photo(File file) throws Exception {
		// A 40 by 30 bitmap of one solid colour, written as JPEG at quality 90 into the given
		// file.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The same File is returned, so callers can pass the result straight to getPath or to an
		// upload.
		return file;
	}

	/** Goods "商品i" at i yuan, added as the add screen does: photo upload, then InputGoods. */
	static void seed(int n) throws Exception {
		// Goods are numbered from 1, so seed(3) adds goods 1 to 3 priced at 1.00, 2.00 and 3.00,
		// with photos named 1.jpg to 3.jpg.
		for (int i = 1; i <= n; i++) {
			UploadPicApi upload = new UploadPicApi(photo(new File(FileManager.manager.cameraDir(), i + ".jpg")).getPath());
			// The upload has to finish first, because its returned filename becomes the goods'
			// photo field.
			upload.call(false);
			new AddGoodsApi("商品" + i, i + ".00", "5", upload.filename, "商品" + i, "", "0", "0", "", "", "", "", "", "", "0", "",
					"0").call(false);
		}
	}

	/** The seller's goods as the server holds them, in their order. */
	static List<Goods> serverGoods() {
		// Lists page 0 of the seller's goods from the server.
		ListProductApi list = new ListProductApi(0);
		list.call(false);
		// The shared GoodsManager list is replaced as well, so the grid's cells read this list
		// after a call; several tests rely on that side effect.
		GoodsManager.getInstance().setGoodsArray(list.goodresult.data, list.goodresult.sortlist);
		return GoodsManager.getInstance().getGoodsArray();
	}

	/** The products tab; Robolectric's TabHost keeps the tab's intent without starting it, so it is started here. */
	static PageProductsActivity products(MainFrameActivity main) throws Exception {
		// Screens.tab finds the tab named tab1 on the home screen, and its intent is opened as a
		// real activity.
		PageProductsActivity products = (PageProductsActivity) Screens.open(Screens.tab(main, "tab1").getContentAsIntent());
		// A pause for the tab's goods request and the first layout before any test reads the
		// pager.
		Screens.idle(1000);
		return products;
	}

	static GoodsViewPager pager(PageProductsActivity products) {
		return (GoodsViewPager) products.findViewById(R.id.goods_viewpager);
	}

	/** The cells of the shown page, in their slots. */
	static GoodsItemView[] cells(PageProductsActivity products) {
		// Only the page the pager shows now is read; other pages are not inspected.
		ViewGroup page = pager(products).getCurrentPagedView();
		// Nine slots per page: with 10 goods, page one holds goods 1 to 9, and page two holds
		// goods 10 and then the add cell.
		GoodsItemView[] cells = new GoodsItemView[9];
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof GoodsItemView) {
				// Each cell is placed by its own index, not by child order, so slots without a
				// GoodsItemView stay null.
				cells[((GoodsItemView) page.getChildAt(i)).index] = (GoodsItemView) page.getChildAt(i);
			}
		}
		return cells;
	}

	static String price(GoodsItemView cell) {
		// Child 4 of a cell is the price text, formatted like "￥ 9.00".
		return ((TextView) cell.getChildAt(4)).getText().toString();
	}

	static String id(GoodsItemView cell) {
		// A null id marks the add cell or an empty slot.
		return cell.getGoods() == null ? null : cell.getGoods().id;
	}

	static void tap(View view) {
		// Down and up come at the same point with no wait between them, so the grid reads them as
		// a tap and not as a long press or drag.
		press(view, MotionEvent.ACTION_DOWN, 0, 0);
		press(view, MotionEvent.ACTION_UP, 0, 0);
	}

	/** A finger on the screen over the view's centre, moved by dx, dy. */
	static void press(View view, int action, int dx, int dy) {
		int[] at = new int[2];
		// Window coordinates are used because the event is dispatched from the root view.
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Dispatching from the root view sends the event through every parent, as a real touch
		// does, so the grid's own touch handling sees it.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2 + dx,
				at[1] + view.getHeight() / 2 + dy, 0));
	}

	/** Taps a view, a moment after the last tap as a user does. */
	static void click(View view) throws InterruptedException {
		// The wait before the click spaces it from the previous one; the wait after lets posted
		// work and short animations run.
		Screens.idle(600);
		// performClick returns true only when a click listener handled the click, so this assert
		// fails if nothing was attached.
		assertTrue(view.performClick());
		Screens.idle(300);
	}

	static NavBar nav(Activity screen) {
		return (NavBar) screen.findViewById(R.id.share_nav_bar);
	}

	/** Hands what a finished screen returned to the screen that started it. */
	static void back(Activity from, Activity to) throws InterruptedException {
		// Passes the finished screen's result to the screen that started it, then lets the
		// receiving screen update.
		Screens.back(from, to);
		Screens.idle(300);
	}

	static String toast() {
		// Only the latest toast is read, so each check has to follow the action that shows it.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void productsTabShowsTheGoodsAsPagedGrid() throws Exception {
		// An empty shop first: slot 0 is the add cell with two children, and slot 1 is a blank
		// cell with one child.
		GoodsItemView[] cells = cells(products(Screens.open(MainFrameActivity.class)));
		assertNull(cells[0].getGoods());
		assertEquals("only the + cell", 2, cells[0].getChildCount());
		assertEquals(1, cells[1].getChildCount());

		seed(10);
		// This request creates a category, which the category list then offers.
		new InputGoodsTypeApi("服装").call(false);
		LoginApi login = new LoginApi(PHONE, PASSWORD, AppContext.getInstance());
		login.call(false);
		// Logging in again and updating the workspace loads the seeded goods and the new category
		// into a freshly opened home screen.
		Workspace.onLogin(login);
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageProductsActivity products = products(main);
		Screens.idle(1000);
		// Ten goods plus the add cell need 11 slots, which makes two pages of nine.
		assertEquals(2, pager(products).getAdapter().getCount());
		cells = cells(products);
		// Goods 1 sits in slot 0; seeding began at id 1002 on this server.
		assertEquals("1002", id(cells[0]));
		assertEquals("￥ 9.00", price(cells[8]));
		// Child 1 of the cell is its photo, loaded as a bitmap from the uploaded image.
		assertTrue(((ImageView) cells[0].getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		pager(products).setCurrentItem(1);
		Screens.idle(300);
		// The page label is 1-based, showing the current page over the total.
		assertEquals("2/2", ((TextView) products.findViewById(R.id.txt_page)).getText().toString());
		cells = cells(products);
		assertEquals("￥ 10.00", price(cells[0]));
		// Goods 10 fills slot 0 of page two, so the add cell lands in slot 1.
		assertNull(cells[1].getGoods());
		assertEquals(2, cells[1].getChildCount());

		ListView categories = (ListView) main.findViewById(R.id.product_classify_listview);
		// Position 2 of the category list holds the new category; none of the goods are in it, so
		// only one page remains and its slot 0 is the add cell.
		categories.performItemClick(null, 2, 2);
		Screens.idle(300);
		assertEquals(1, pager(products).getAdapter().getCount());
		assertNull(cells(products)[0].getGoods());
		// Position 0 brings back the full list of ten goods on two pages.
		categories.performItemClick(null, 0, 0);
		Screens.idle(300);
		assertEquals(2, pager(products).getAdapter().getCount());
	}

	@Test
	public void addProductWithPhotosTextSpecificationsAndVoice() throws Exception {
		// The photo picker reads the albums from the Albums provider, registered here under the
		// media store's authority.
		Robolectric.setupContentProvider(Albums.class, MediaStore.AUTHORITY);
		// Thumbnail lookups return this stub bitmap, so the picker's cells get an image.
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DATA, photo(new File(FileManager.manager.cameraDir(), name)).getPath());
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		// The category is created before the home screen opens, so the category screen lists it.
		InputGoodsTypeApi category = new InputGoodsTypeApi("服装");
		category.call(false);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		// Tapping the add cell of an empty grid opens the blank form.
		tap(cells(products)[0]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		// Saving with no photo fails on the photo check first; the checks run in order: photo,
		// then description, then price.
		click(nav(form).mTxtRight);
		assertEquals("请至少选择一张商品图片", toast());

		GridView grid = (GridView) form.findViewById(R.id.gridView);
		// Form grid child 0 is the add cell while no photo is picked.
		click(grid.getChildAt(0).findViewById(R.id.iv_photo));
		NewChoosePhotoActivity albums = Screens.follow(form, NewChoosePhotoActivity.class);
		GridView album = (GridView) albums.findViewById(R.id.grid_photo);
		// Album child 0 is the camera cell, so children 1 and 2 are the two inserted photos.
		click(album.getChildAt(1).findViewById(R.id.child_checkbox));
		click(album.getChildAt(2).findViewById(R.id.child_checkbox));
		click(albums.findViewById(R.id.txt_finish));
		back(albums, form);
		// After two photos, the add cell is child 2 of the form grid.
		click(grid.getChildAt(2).findViewById(R.id.iv_photo));
		albums = Screens.follow(form, NewChoosePhotoActivity.class);
		// The camera cell's button starts the camera intent, which Screens.next returns.
		click(((GridView) albums.findViewById(R.id.grid_photo)).getChildAt(0).findViewById(R.id.toggle_button));
		Intent camera = Screens.next(albums);
		// The test writes the shot to the path the intent names as output, as the camera app
		// would, before returning RESULT_OK.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(albums).receiveResult(camera, Activity.RESULT_OK, null);
		Screens.idle(500);
		back(albums, form);
		// Two album photos plus the camera shot make three photos, with the add cell after them.
		assertEquals("3 photos and the add cell", 4, grid.getChildCount());
		// Opens the viewer on the second photo.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImagePagerActivity viewer = Screens.follow(form, ImagePagerActivity.class);
		NavBar viewerNav = (NavBar) viewer.findViewById(R.id.nav_bar);
		click(viewerNav.mTxtRight);
		// Deleting from the viewer leaves two photos; the viewer then shows the second of them, so
		// the title reads 2/2.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_del));
		assertEquals("2/2", ((TextView) viewerNav.findViewById(R.id.nav_title)).getText().toString());
		click(viewerNav.mTxtLeft);
		back(viewer, form);
		// Two photos and the add cell are left.
		assertEquals(3, grid.getChildCount());

		click(nav(form).mTxtRight);
		assertEquals("请输入商品描述", toast());
		click(form.findViewById(R.id.recommend_layout));
		RecommendActivity recommend = Screens.follow(form, RecommendActivity.class);
		((EditText) recommend.findViewById(R.id.recommend)).setText("纯棉T恤。夏天穿很凉快");
		// The right nav button confirms the description and ends the description screen.
		click(nav(recommend).mTxtRight);
		back(recommend, form);
		click(nav(form).mTxtRight);
		assertEquals("请输入商品价格", toast());
		// Two clicks add two specification rows, which are then filled in order.
		click(form.findViewById(R.id.add_standard_layout));
		click(form.findViewById(R.id.add_standard_layout));
		ViewGroup specs = (ViewGroup) form.findViewById(R.id.standard_layout);
		((EditText) specs.getChildAt(0).findViewById(R.id.standard_name)).setText("M码");
		((EditText) specs.getChildAt(0).findViewById(R.id.standard_price)).setText("39.90");
		((EditText) specs.getChildAt(1).findViewById(R.id.standard_name)).setText("L码");
		((EditText) specs.getChildAt(1).findViewById(R.id.standard_price)).setText("42");
		((EditText) form.findViewById(R.id.invertory)).setText("20");
		click(form.findViewById(R.id.type_layout));
		ClassifyManagerActivity categories = Screens.follow(form, ClassifyManagerActivity.class);
		ListView list = (ListView) categories.findViewById(R.id.classify_list);
		// Position 2 picks the category created at the start of the test.
		list.performItemClick(null, 2, 2);
		back(categories, form);
		assertEquals("服装", ((TextView) form.findViewById(R.id.type)).getText().toString());

		click(form.findViewById(R.id.sound_layout));
		RecommendVoiceActivity voice = Screens.follow(form, RecommendVoiceActivity.class);
		View say = voice.findViewById(R.id.iv_say);
		// The record button is held down, the recording file is written during the hold, and then
		// the button is released.
		press(say, MotionEvent.ACTION_DOWN, 0, 0);
		Screens.idle(200);
		// What the microphone writes while the button is held: two seconds of AMR-NB frames.
		try (FileOutputStream out = new FileOutputStream(FileManager.manager.audioRecordFile())) {
			// AMR files start with this header; then come 100 frames, each one header byte and 31
			// zero bytes, or 32 bytes a frame.
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 100; i++) {
				out.write(0x3c);
				out.write(new byte[31]);
			}
		}
		Screens.idle(200);
		press(say, MotionEvent.ACTION_UP, 0, 0);
		click(nav(voice).mTxtRight);
		back(voice, form);
		// The form shows the clip length as read from the recorded file, followed by a
		// double-quote mark.
		assertEquals("2.004\"", ((TextView) form.findViewById(R.id.txt_play)).getText().toString());

		click(nav(form).mTxtRight);
		OperateProductSuccessAvctivity done = Screens.follow(form, OperateProductSuccessAvctivity.class);
		// The success screen shows the description's text up to the first full stop.
		assertEquals("纯棉T恤", ((TextView) done.findViewById(R.id.text_desc)).getText().toString());
		// The new goods comes first in the server's order.
		Goods added = serverGoods().get(0);
		assertEquals("纯棉T恤。夏天穿很凉快", added.description);
		assertEquals("20", added.invertory);
		// The album photo and the camera shot remain after the viewer deletion.
		assertEquals(2, added.photo.split(",").length);
		assertTrue(added.specification.contains("L码"));
		assertEquals("2.004", added.audiotime);
		assertTrue(added.audio.endsWith(".amr"));
		assertEquals(category.goodsType.goodsTypecode, added.goodsTypeCode);
		// With specifications, the grid cell shows the price of the first specification row,
		// 39.90, not the second row's 42.
		assertEquals("￥ 39.90", price(cells(products)[0]));

		// Choosing to add another returns to the same form, cleared: no description and only the
		// add cell.
		click(done.findViewById(R.id.layout_add_product));
		back(done, form);
		assertEquals("", ((TextView) form.findViewById(R.id.recommend)).getText().toString());
		assertEquals(1, grid.getChildCount());
	}

	@Test
	public void editProductFromTheGrid() throws Exception {
		seed(2);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		// Slot 1 holds goods 2, so the form opens filled with its description and price.
		tap(cells(products)[1]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		assertEquals("商品2", ((TextView) form.findViewById(R.id.recommend)).getText().toString());
		assertEquals("2", ((TextView) form.findViewById(R.id.price)).getText().toString());
		click(form.findViewById(R.id.recommend_layout));
		RecommendActivity recommend = Screens.follow(form, RecommendActivity.class);
		((EditText) recommend.findViewById(R.id.recommend)).setText("真丝连衣裙。轻薄");
		click(nav(recommend).mTxtRight);
		back(recommend, form);
		((EditText) form.findViewById(R.id.price)).setText("0");
		click(nav(form).mTxtRight);
		Screens.idle(500);
		assertEquals(form.getString(R.string.operateproductactivity_update_fal), toast());
		assertFalse(form.isFinishing());
		((EditText) form.findViewById(R.id.price)).setText("88");
		click(nav(form).mTxtRight);
		Screens.idle(500);
		assertEquals("保存成功", toast());
		assertTrue(form.isFinishing());
		// The grid updates without reopening, and the cell formats the price with two decimals.
		assertEquals("￥ 88.00", price(cells(products)[1]));
		Goods edited = serverGoods().get(1);
		// The title is taken from the description up to its first full stop.
		assertEquals("真丝连衣裙", edited.goodstitle);
		assertEquals("88", edited.price);
	}

	@Test
	public void deleteFromTheGridThenShelveAndDeleteFromTheEditScreen() throws Exception {
		seed(3);
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageProductsActivity products = products(main);
		GoodsItemView cell = cells(products)[0];
		// Holding the finger 800 ms without moving is a long press; after release, the grid stays
		// in deleting mode.
		press(cell, MotionEvent.ACTION_DOWN, 0, 0);
		Screens.idle(800);
		press(cell, MotionEvent.ACTION_UP, 0, 0);
		Screens.idle(1000);
		assertEquals(GestureState.GS_Deleting, GestureStateManager.manager.getState());
		// Child 2 of a cell in deleting mode is its delete button, and bt_left in the dialog that
		// follows confirms the deletion.
		click(cells(products)[0].getChildAt(2));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));
		Screens.idle(300);
		assertEquals("删除成功", toast());
		assertEquals(2, serverGoods().size());
		// Goods 1 (1002) is gone, so goods 2 (1003) moves up to slot 0.
		assertEquals("1003", id(cells(products)[0]));
		// The tab's OK button ends deleting mode.
		click(main.findViewById(R.id.bt_tab_ok));
		assertEquals(GestureState.GS_None, GestureStateManager.manager.getState());

		tap(cells(products)[0]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		// The same button takes the goods off the shelf and then puts it back: type 1 means off
		// shelf and type 0 on shelf, with a seventh child added to the cell as the mark while it
		// is off.
		click(form.findViewById(R.id.sold));
		Screens.idle(300);
		assertEquals("商品已下架", toast());
		assertEquals(1, serverGoods().get(0).type);
		assertEquals("with the off-shelf mark", 7, cells(products)[0].getChildCount());
		click(form.findViewById(R.id.sold));
		Screens.idle(300);
		assertEquals("商品已上架", toast());
		assertEquals(0, serverGoods().get(0).type);
		// Deleting from the form needs the dialog's bt_left as well; the form then finishes and
		// 1004 moves to slot 0.
		click(form.findViewById(R.id.del_product));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));
		Screens.idle(300);
		assertEquals("商品删除成功", toast());
		assertTrue(form.isFinishing());
		assertEquals(1, serverGoods().size());
		assertEquals("1004", id(cells(products)[0]));
	}

	@Test
	public void reorderByDragAndConfirm() throws Exception {
		seed(3);
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageProductsActivity products = products(main);
		GoodsItemView cell = cells(products)[0];
		// The distance between the left edges of slots 0 and 1 is one column step.
		int width = cells(products)[1].getLeft() - cell.getLeft();
		press(cell, MotionEvent.ACTION_DOWN, 0, 0);
		Screens.idle(800);
		// The OK label appears as soon as the long press starts drag mode.
		assertEquals(View.VISIBLE, main.findViewById(R.id.bt_tab_ok_label).getVisibility());
		// Moves of half a step, then 1, 1.5 and 2 steps, each followed by a pause; the state has
		// to stay in moving mode throughout.
		for (int i = 1; i <= 4; i++) {
			press(cell, MotionEvent.ACTION_MOVE, i * width / 2, 0);
			Screens.idle(100);
			assertEquals(GestureState.GS_Moving, GestureStateManager.manager.getState());
		}
		Screens.idle(500);
		// Releasing two columns right drops goods 1002 into slot 2, so 1003 and 1004 each shift
		// left by one.
		press(cell, MotionEvent.ACTION_UP, 2 * width, 0);
		Screens.idle(1000);
		GoodsItemView[] cells = cells(products);
		assertEquals("1003 1004 1002", id(cells[0]) + " " + id(cells[1]) + " " + id(cells[2]));
		// The new order is saved only when OK is pressed; the server check below shows it reached
		// the server.
		click(main.findViewById(R.id.bt_tab_ok));
		Screens.idle(300);
		assertEquals("商品位置已保存", toast());
		assertEquals(View.GONE, main.findViewById(R.id.bt_tab_ok_label).getVisibility());
		List<Goods> saved = serverGoods();
		assertEquals("1003 1004 1002", saved.get(0).id + " " + saved.get(1).id + " " + saved.get(2).id);
	}

	@Test
	public void previewAndShareAProduct() throws Exception {
		seed(1);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		tap(cells(products)[0]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		click(form.findViewById(R.id.txt_preview));
		ProductPreviewActivity preview = Screens.follow(form, ProductPreviewActivity.class);
		// The preview loads the goods page at the server's host, by account id and then goods id.
		assertEquals("http://" + server.host + "/goods/" + Workspace.userSession().accountid + "/1002",
				shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());

		// a swipe up on the goods in the grid shares it
		GoodsItemView cell = cells(products)[0];
		press(cell, MotionEvent.ACTION_DOWN, 0, 0);
		// An upward move of one cell height is read as a swipe up, which opens the share screen
		// for that goods.
		press(cell, MotionEvent.ACTION_MOVE, 0, -cell.getHeight());
		Screens.idle(600);
		press(cell, MotionEvent.ACTION_UP, 0, -cell.getHeight());
		ShareProductActivity share = Screens.follow(products, ShareProductActivity.class);
		assertEquals("商品1", ((TextView) share.findViewById(R.id.text_desc)).getText().toString());
		ListView targets = (ListView) share.findViewById(R.id.listview);
		// The first share target opens an edit dialog; its positive button sends the share, and
		// the result is reported as a notification, not a toast.
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		Screens.idle(300);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
		NotificationManager notifications = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("分享成功", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
	}

	/** A buyer opens the goods' page in a browser, which counts a browse. */
	private static void browse(String goodsId) throws Exception {
		// The goods page URL is the one UrlHelper builds for the buyer's page.
		HttpURLConnection page = (HttpURLConnection) new URL(UrlHelper.getGoodUrl(goodsId)).openConnection();
		// The request carries a browser User-Agent string, like the visit of a buyer in a browser.
		page.setRequestProperty("User-Agent", "Mozilla/5.0");
		// Reading the response code sends the request; 200 confirms the page was served and the
		// browse counted.
		assertEquals(200, page.getResponseCode());
		page.disconnect();
	}

	@Test
	public void browseCountsOfBuyersShowOnTheGoods() throws Exception {
		seed(2);
		// Two browses of goods 1 (1002); goods 2 gets none.
		for (int i = 0; i < 2; i++) {
			browse("1002");
		}
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(500);
		GoodsItemView[] cells = cells(products);
		// Child 3 is the browse icon: on for browsed goods, off for goods with no browses.
		assertEquals(R.drawable.flow_icon_on, shadowOf(((ImageView) cells[0].getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.flow_icon_off, shadowOf(((ImageView) cells[1].getChildAt(3)).getDrawable()).getCreatedFromResId());
		// Child 5 opens the browse dialog, which shows both counts as 2 after the two visits.
		click(cells[0].getChildAt(5));
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("2", ((TextView) dialog.findViewById(R.id.all_browses)).getText().toString());
		assertEquals("2", ((TextView) dialog.findViewById(R.id.t_browses)).getText().toString());
	}

	@Test
	public void swipeUpGuideShowsOnHomeAfterTheFirstShareUntilKnown() throws Exception {
		// View animations run only while drawn, as on a device; the guide's looping animation is left still.
		ShadowView.setUseRealViewAnimations(true);
		try {
			seed(1);
			// The home screen is built with a controller, so the test can pause, resume and
			// destroy it as a device would.
			ActivityController<MainFrameActivity> home = Robolectric.buildActivity(MainFrameActivity.class).setup();
			PageProductsActivity products = products(home.get());
			assertNull(guide(home.get()));
			tap(cells(products)[0]);
			OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
			click(form.findViewById(R.id.txt_share));
			Screens.follow(form, ShareProductActivity.class);
			// The guide appears only when home resumes after the first share.
			home.pause().resume();
			ShareOperateGuide guide = guide(home.get());
			// The guide's last child closes it, and it stays gone after a later resume.
			click(guide.getChildAt(guide.getChildCount() - 1));
			assertNull(guide(home.get()));
			home.pause().resume();
			assertNull(guide(home.get()));

			// With a second goods, the long-press guide shows, then the swipe guide it chains to, once.
			seed(1);
			// Home is destroyed and built again, so it sees the second goods from the start.
			home.pause().stop().destroy();
			home = Robolectric.buildActivity(MainFrameActivity.class).setup();
			products(home.get());
			// The first guide closes, the preference flag is cleared, and then the chained guide
			// shows until its own last child is clicked.
			click(guide(home.get()).getChildAt(guide(home.get()).getChildCount() - 1));
			assertFalse(Workspace.userPreference().secondAddGoods());
			click(guide(home.get()).getChildAt(guide(home.get()).getChildCount() - 1));
			assertNull(guide(home.get()));
			// Opening the tab again shows no guide.
			products(home.get());
			assertNull(guide(home.get()));
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
	}

	static ShareOperateGuide guide(Activity home) {
		// Guides are added beside the tab host in its parent, not inside any tab.
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.tabhost).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ShareOperateGuide) {
				return (ShareOperateGuide) content.getChildAt(i);
			}
		}
		// Null when no guide is attached.
		return null;
	}

	@Test
	public void cellsShowThePriceAndMarksOfTheGoodsTheyAreGiven() throws Exception {
		seed(1);
		UploadPicApi upload = new UploadPicApi(photo(new File(FileManager.manager.cameraDir(), "2.jpg")).getPath());
		upload.call(false);
		// Goods 2 is added with its own arguments, including a specification list whose second
		// price is text, and it shows as off shelf with a price of 0.00.
		new AddGoodsApi("商品2", "39.90", "5", upload.filename, "商品2", "", "1", "0",
				"[{\"cond\":\"M码\",\"price\":\"39.90\"},{\"cond\":\"L码\",\"price\":\"到店咨询\"}]", "", "", "", "", "", "0",
				"", "0").call(false);
		// Only goods 1 is browsed, so at first only cell 0 shows the browse icon on.
		browse(serverGoods().get(0).id);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(500);
		GoodsItemView[] cells = cells(products);
		assertEquals("￥ 0.00", price(cells[1]));
		assertEquals("with the off-shelf mark", 7, cells[1].getChildCount());

		// A drag's page change reloads a page in place, so its cells take other goods: here the two swap.
		GoodsManager.getInstance().dragGoods(0, 1);
		pager(products).getCurrentPagedView().reloadData();
		// Cell 0 now holds goods 2 and cell 1 holds goods 1.
		assertEquals("￥ 0.00 ￥ 1.00", price(cells[0]) + " " + price(cells[1]));
		assertEquals(R.drawable.flow_icon_off, shadowOf(((ImageView) cells[0].getChildAt(3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.flow_icon_on, shadowOf(((ImageView) cells[1].getChildAt(3)).getDrawable()).getCreatedFromResId());
		// Goods 1 is on shelf, so cell 1 drops its seventh child.
		assertEquals("no off-shelf mark", 6, cells[1].getChildCount());

		// With one goods gone from the list, the cell it left becomes the add cell, and the next browse counts pass it by.
		GoodsManager.getInstance().getGoodsArray().remove(1);
		pager(products).getCurrentPagedView().reloadData();
		assertEquals("only the + cell", 2, cells[1].getChildCount());
		assertEquals(R.drawable.add_btn, shadowOf(((ImageView) cells[1].getChildAt(1)).getDrawable()).getCreatedFromResId());
		// A browse refresh must not attach goods to the add cell.
		MyNotificationManager.manager.postNotification("refreshVisitTag");
		assertNull(cells[1].getGoods());
	}

	static void backKey(Activity screen) {
		// A full press and release of the back key, both sent through dispatchKeyEvent.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyOnEditedTextAsksBeforeLeaving() throws Exception {
		// The grid is empty, so slot 0 is the add cell and the form opens blank.
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		tap(cells(products)[0]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		click(form.findViewById(R.id.recommend_layout));
		RecommendActivity recommend = Screens.follow(form, RecommendActivity.class);
		((EditText) recommend.findViewById(R.id.recommend)).setText("纯棉T恤");
		// Edited text makes back ask first; the screen stays open until bt_left in the dialog is
		// clicked.
		backKey(recommend);
		assertFalse(recommend.isFinishing());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));
		assertTrue(recommend.isFinishing());

		((EditText) form.findViewById(R.id.price)).setText("39");
		backKey(form);
		assertFalse(form.isFinishing());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.bt_left));
		assertTrue(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraShotComesBackFittedAfterThePickerIsRecreated() throws Exception {
		Robolectric.setupContentProvider(Albums.class, MediaStore.AUTHORITY);
		ActivityController<NewChoosePhotoActivity> albums = Robolectric.buildActivity(NewChoosePhotoActivity.class,
				new Intent(AppContext.getInstance(), NewChoosePhotoActivity.class).putExtra("count", 9)).setup();
		click(((GridView) albums.get().findViewById(R.id.grid_photo)).getChildAt(0).findViewById(R.id.toggle_button));
		Intent camera = Screens.next(albums.get());
		File shot = photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The system ended the app while the camera was in front; the picker is created again for the result.
		albums.recreate();
		// The result reaches the recreated picker, which has to find the shot from the intent
		// alone.
		shadowOf(albums.get()).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits at most 40 polls of 50 ms, or 2 seconds, for the picker to finish after handling
		// the shot.
		for (int i = 0; i < 40 && !albums.get().isFinishing(); i++) {
			Screens.idle(50);
		}
		assertEquals("fitted when handed back", 640,
				CompressPictureUtils.getBitmapOption(shot.getPath())[1]);
		// The picker returns a list holding only the camera shot.
		ArrayList<?> picked = (ArrayList<?>) shadowOf(albums.get()).getResultIntent().getSerializableExtra("pathesList");
		assertEquals(1, picked.size());
	}

	@Test
	public void savingAfterDeletingTheTemplatePhoto() throws Exception {
		// Both photos are uploaded first, and their server filenames feed the goods' photo list
		// and template.
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			UploadPicApi upload = new UploadPicApi(photo(new File(FileManager.manager.cameraDir(), i + ".jpg")).getPath());
			upload.call(false);
			names[i] = upload.filename;
		}
		// Goods whose pictorial template was made from the second photo.
		new AddGoodsApi("商品1", "1.00", "5", names[0] + "," + names[1], "商品1", "", "0", "0", "", "", "", "",
				"{\"photo\":\"\",\"yphoto\":\"" + names[1] + "\",\"param\":{\"x\":\"0\",\"y\":\"0\",\"zoom\":\"1\"}}",
				"", "0", "", "0").call(false);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		tap(cells(products)[0]);
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		GridView grid = (GridView) form.findViewById(R.id.gridView);
		// Grid index 1 is the second photo, the one the template was made from.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImagePagerActivity viewer = Screens.follow(form, ImagePagerActivity.class);
		NavBar viewerNav = (NavBar) viewer.findViewById(R.id.nav_bar);
		click(viewerNav.mTxtRight);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_del));
		click(viewerNav.mTxtLeft);
		back(viewer, form);
		// Saving still succeeds after the template's photo is gone.
		click(nav(form).mTxtRight);
		Screens.idle(500);
		assertEquals("保存成功", toast());
		// The server keeps only the first photo.
		assertEquals(names[0], serverGoods().get(0).photo);
	}

	@Test
	public void previewOpenedAtALaterPhotoDeletesThatPhoto() throws Exception {
		ArrayList<String> photos = new ArrayList<String>();
		for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"}) {
			photos.add(photo(new File(FileManager.manager.cameraDir(), name)).getPath());
		}
		PreviewChoosePhotoActivity preview = (PreviewChoosePhotoActivity) Screens.open(new Intent(AppContext.getInstance(),
				PreviewChoosePhotoActivity.class).putStringArrayListExtra("itemList", new ArrayList<String>(photos))
				.putExtra("position", 1));
		assertEquals("2/3", ((TextView) nav(preview).findViewById(R.id.nav_title)).getText().toString());
		// The right button deletes the photo shown, and the left button returns the remaining list
		// as after_preview.
		click(nav(preview).mTxtRight);
		click(nav(preview).mTxtLeft);
		ArrayList<String> left = shadowOf(preview).getResultIntent().getStringArrayListExtra("after_preview");
		// Only the first and third paths are left, in order.
		assertEquals(photos.get(0) + " " + photos.get(2), left.get(0) + " " + left.get(1));
	}

	@Test
	public void leavingTheVoiceScreenByBackEndsPlayback() throws Exception {
		try (FileOutputStream out = new FileOutputStream(FileManager.manager.audioFile())) {
			// The same AMR layout as in the add test, written here to the saved audio file.
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < 100; i++) {
				out.write(0x3c);
				out.write(new byte[31]);
			}
		}
		// The media player shadow gets a 60000 ms clip with no preparation delay for the recording
		// file's data source.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(FileManager.manager.audioRecordFile()),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityController<RecommendVoiceActivity> voice = Robolectric.buildActivity(RecommendVoiceActivity.class,
				new Intent(AppContext.getInstance(), RecommendVoiceActivity.class).putExtra("voicePath",
						FileManager.manager.audioFile()).putExtra("duration", "60.0")).setup();
		TextView time = (TextView) voice.get().findViewById(R.id.txt_time);
		click(voice.get().findViewById(R.id.iv_play));
		backKey(voice.get());
		assertTrue(voice.get().isFinishing());
		// The screen is destroyed after back, so the check below runs with no live voice screen.
		voice.pause().stop().destroy();
		Screens.idle(200);
		// Nothing polls a stopped clip: the position shown is no longer written.
		time.setText("");
		// The wait gives any leftover poll time to write the text again; the text stays empty.
		Screens.idle(300);
		assertEquals("", time.getText().toString());
	}
}
