package com.dranefen.kaidianbao.ui.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.ui.guides.ShareOperateGuide;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.Screens;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.restapi.ListProductApi;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;
import com.dranefen.kaidianbao.ui.choose.ImagePagerActivity;
import com.dranefen.kaidianbao.ui.choose.NewChoosePhotoActivity;
import com.dranefen.kaidianbao.widget.MyGridView;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.restapi.AddGoodsApi;
import com.dranefen.kaidianbao.restapi.UploadPicApi;
import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.home.widget.GoodsItemView;
import com.dranefen.kaidianbao.ui.home.widget.GoodsViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		// A fresh app process: no drag or delete mode left from an earlier screen.
		GestureStateManager.manager.setState(GestureState.GS_None);
		Screens.signUp("13800138000", "secret1");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** A photo as an album or the camera holds it. */
	static File photo(String name) throws Exception {
		File file = new File(FileManager.manager.cameraDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	static void seed(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			UploadPicApi upload = new UploadPicApi(photo("seed" + i + ".jpg").getPath());
			upload.call(false);
			new AddGoodsApi("商品" + i, i + ".00", "5", upload.filename, "商品" + i, "", "0", "0", "", "", "", "", "", "", "0", "",
					"0").call(false);
		}
	}

	static PageProductsActivity products(MainFrameActivity main) throws Exception {
		// Robolectric's TabHost keeps the tab's intent without starting it; the tab's screen is started as the host would.
		TabHost.TabSpec tab = ((ShadowTabHost) Shadow.extract(main.getTabHost())).getCurrentTabSpec();
		return (PageProductsActivity) Screens.open(((ShadowTabHost.ShadowTabSpec) Shadow.extract(tab)).getContentAsIntent());
	}

	static List<GoodsItemView> cells(PageProductsActivity products) {
		GoodsViewPager pager = (GoodsViewPager) products.findViewById(com.dranefen.kaidianbao.R.id.goods_viewpager);
		ViewGroup page = pager.getCurrentPagedView();
		List<GoodsItemView> cells = new ArrayList<GoodsItemView>();
		for (int i = 0; i < page.getChildCount(); i++) {
			if (page.getChildAt(i) instanceof GoodsItemView) {
				cells.add((GoodsItemView) page.getChildAt(i));
			}
		}
		return cells;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += texts(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	/** The device's media store, as a user's albums hold photos. */
	public static class Albums extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < rows.size(); i++) {
				Object[] row = new Object[projection.length];
				for (int c = 0; c < projection.length; c++) {
					row[c] = projection[c].equals(MediaStore.MediaColumns._ID) ? i + 1 : rows.get(i).get(projection[c]);
				}
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
	}

	/** Hands what a screen finished with back to the screen that started it. */
	static void back(Activity from, Activity to) throws InterruptedException {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.idle(300);
	}

	static void click(View view) throws InterruptedException {
		Screens.idle(600);
		assertTrue(view.performClick());
	}

	static void clickDialog(int id) throws InterruptedException {
		click(ShadowDialog.getLatestDialog().findViewById(id));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addProduct() throws Exception {
		Robolectric.setupContentProvider(Albums.class, MediaStore.AUTHORITY);
		ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		for (String name : new String[] {"a.jpg", "b.jpg"}) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DATA, photo(name).getPath());
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);
		}
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(1000);
		tap(cells(products).get(0));
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		NavBar nav = (NavBar) form.findViewById(R.id.share_nav_bar);
		click(nav.mTxtRight);
		assertEquals("请至少选择一张商品图片", toast());

		// two photos from the albums
		MyGridView grid = (MyGridView) form.findViewById(R.id.gridView);
		click(grid.getChildAt(0).findViewById(R.id.iv_photo));
		NewChoosePhotoActivity albums = Screens.follow(form, NewChoosePhotoActivity.class);
		Screens.idle(500);
		GridView photos = (GridView) albums.findViewById(R.id.grid_photo);
		System.out.println("album cells " + photos.getChildCount());
		click(photos.getChildAt(1).findViewById(R.id.child_checkbox));
		click(photos.getChildAt(2).findViewById(R.id.child_checkbox));
		TextView finish = (TextView) albums.findViewById(R.id.txt_finish);
		System.out.println("finish " + finish.getText());
		click(finish);
		back(albums, form);
		System.out.println("grid " + grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++) {
			ViewGroup c = (ViewGroup) grid.getChildAt(i);
			System.out.println(" child " + i + " " + c.getChildAt(0).getId() + " " + c.getChildAt(0).hasOnClickListeners() + " " + c.getChildCount() + " " + c.getParent());
		}
		System.out.println(R.id.iv_photo + " " + R.id.ivIcon);
		// one from the camera
		click(grid.getChildAt(2).findViewById(R.id.iv_photo));
		albums = Screens.follow(form, NewChoosePhotoActivity.class);
		Screens.idle(500);
		photos = (GridView) albums.findViewById(R.id.grid_photo);
		click(photos.getChildAt(0).findViewById(R.id.toggle_button));
		Intent camera = Screens.next(albums);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		System.out.println("camera " + out);
		ProductJobsTest.photo(new File(out.getPath()).getName());
		shadowOf(albums).receiveResult(camera, Activity.RESULT_OK, null);
		Screens.idle(500);
		back(albums, form);
		System.out.println("grid " + grid.getChildCount());
		// the second viewed full screen and deleted
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ImagePagerActivity viewer = Screens.follow(form, ImagePagerActivity.class);
		Screens.idle(500);
		NavBar viewerNav = (NavBar) viewer.findViewById(R.id.nav_bar);
		click(viewerNav.mTxtRight);
		clickDialog(R.id.txt_del);
		System.out.println("viewer " + texts(viewerNav));
		click(viewerNav.mTxtLeft);
		back(viewer, form);
		System.out.println("grid " + grid.getChildCount());

		click(nav.mTxtRight);
		System.out.println("toast " + toast());
		// the recommendation text, whose first sentence is the title
		click(form.findViewById(R.id.recommend_layout));
		RecommendActivity recommend = Screens.follow(form, RecommendActivity.class);
		((EditText) recommend.findViewById(R.id.recommend)).setText("纯棉T恤。夏天穿很凉快");
		click(((NavBar) recommend.findViewById(R.id.share_nav_bar)).mTxtRight);
		back(recommend, form);
		click(nav.mTxtRight);
		System.out.println("toast " + toast());
		// two specifications and the stock
		click(form.findViewById(R.id.add_standard_layout));
		click(form.findViewById(R.id.add_standard_layout));
		ViewGroup specs = (ViewGroup) form.findViewById(R.id.standard_layout);
		((EditText) specs.getChildAt(0).findViewById(R.id.standard_name)).setText("M码");
		((EditText) specs.getChildAt(0).findViewById(R.id.standard_price)).setText("39.90");
		((EditText) specs.getChildAt(1).findViewById(R.id.standard_name)).setText("L码");
		((EditText) specs.getChildAt(1).findViewById(R.id.standard_price)).setText("42");
		((EditText) form.findViewById(R.id.invertory)).setText("20");
		// a voice note, recorded while the button is held
		click(form.findViewById(R.id.sound_layout));
		RecommendVoiceActivity voice = Screens.follow(form, RecommendVoiceActivity.class);
		View say = voice.findViewById(R.id.iv_say);
		long t = SystemClock.uptimeMillis();
		say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Screens.idle(200);
		speak(FileManager.manager.audioRecordFile(), 2);
		Screens.idle(200);
		say.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 5, 5, 0));
		Screens.idle(200);
		System.out.println("voice " + texts(voice.getWindow().getDecorView()));
		click(((NavBar) voice.findViewById(R.id.share_nav_bar)).mTxtRight);
		back(voice, form);
		System.out.println("form " + texts(form.getWindow().getDecorView()));

		click(nav.mTxtRight);
		OperateProductSuccessAvctivity done = Screens.follow(form, OperateProductSuccessAvctivity.class);
		System.out.println("done " + texts(done.getWindow().getDecorView()));
		System.out.println("goods " + GoodsManager.getInstance().getGoodsArray().get(0).photo + " " + GoodsManager.getInstance().getGoodsArray().get(0).audio);
		Screens.idle(500);
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c));
		}
		click(done.findViewById(R.id.layout_add_product));
		back(done, form);
		System.out.println("form " + texts(form.getWindow().getDecorView()) + " " + grid.getChildCount());
	}

	/** What the microphone writes while held: AMR-NB frames of 20 ms. */
	static void speak(String path, int seconds) throws Exception {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (int i = 0; i < seconds * 50; i++) {
				byte[] frame = new byte[32];
				frame[0] = 0x3c;
				out.write(frame);
			}
		}
	}

	@Test
	public void productsTab() throws Exception {
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageProductsActivity products = products(main);
		Screens.idle(1000);
		assertNotNull(products);
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + c.getGoods() + " " + texts(c));
		}
		seed(10);
		main = Screens.open(MainFrameActivity.class);
		products = products(main);
		Screens.idle(2000);
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c) + c.getWidth());
		}
	}

	/** The seller's goods as the server holds them, in their order. */
	static ArrayList<Goods> serverGoods() {
		ListProductApi list = new ListProductApi(0);
		list.call(false);
		GoodsManager.getInstance().setGoodsArray(list.goodresult.data, list.goodresult.sortlist);
		return GoodsManager.getInstance().getGoodsArray();
	}

	static void press(View cell, int action, int dx) {
		press(cell, action, dx, 0);
	}

	/** A finger on the screen at the cell's centre, moved by dx, dy. */
	static void press(View cell, int action, int dx, int dy) {
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		cell.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + cell.getWidth() / 2 + dx,
				at[1] + cell.getHeight() / 2 + dy, 0));
	}

	@Test
	public void editProduct() throws Exception {
		seed(2);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(1000);
		tap(cells(products).get(1));
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		System.out.println("form " + texts(form.getWindow().getDecorView()));
		click(form.findViewById(R.id.recommend_layout));
		RecommendActivity recommend = Screens.follow(form, RecommendActivity.class);
		((EditText) recommend.findViewById(R.id.recommend)).setText("真丝连衣裙。轻薄");
		click(((NavBar) recommend.findViewById(R.id.share_nav_bar)).mTxtRight);
		back(recommend, form);
		((EditText) form.findViewById(R.id.price)).setText("88");
		click(((NavBar) form.findViewById(R.id.share_nav_bar)).mTxtRight);
		Screens.idle(1000);
		System.out.println("toast " + toast() + " " + form.isFinishing());
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c));
		}
		Goods g = serverGoods().get(1);
		System.out.println("server " + g.goodstitle + " " + g.description + " " + g.price);
	}

	@Test
	public void shelveAndDelete() throws Exception {
		seed(3);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(1000);
		tap(cells(products).get(0));
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		click(form.findViewById(R.id.sold));
		Screens.idle(500);
		System.out.println("toast " + toast() + " " + ((TextView) form.findViewById(R.id.sold)).getText() + " " + serverGoods().get(0).type);
		System.out.println("cell0 " + cells(products).get(0).getChildCount() + " " + cells(products).get(1).getChildCount());
		click(form.findViewById(R.id.sold));
		Screens.idle(500);
		System.out.println("toast " + toast() + " " + ((TextView) form.findViewById(R.id.sold)).getText() + " " + serverGoods().get(0).type);
		click(form.findViewById(R.id.del_product));
		clickDialog(R.id.bt_left);
		Screens.idle(500);
		System.out.println("toast " + toast() + " " + form.isFinishing() + " " + serverGoods().size());
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c));
		}
		// delete mode from the grid: a long press and release, then the badge
		GoodsItemView cell = cells(products).get(1);
		press(cell, MotionEvent.ACTION_DOWN, 0);
		Screens.idle(800);
		System.out.println("state " + GestureStateManager.manager.getState());
		press(cell, MotionEvent.ACTION_UP, 0);
		Screens.idle(1000);
		System.out.println("state " + GestureStateManager.manager.getState());
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c) + c.getChildCount());
		}
	}

	@Test
	public void reorder() throws Exception {
		seed(3);
		MainFrameActivity main = Screens.open(MainFrameActivity.class);
		PageProductsActivity products = products(main);
		Screens.idle(1000);
		GoodsItemView cell = cells(products).get(0);
		int w = cells(products).get(1).getLeft() - cell.getLeft();
		press(cell, MotionEvent.ACTION_DOWN, 0);
		Screens.idle(800);
		System.out.println("state " + GestureStateManager.manager.getState() + " " + main.findViewById(R.id.bt_tab_ok_label).getVisibility());
		for (int i = 1; i <= 4; i++) {
			press(cell, MotionEvent.ACTION_MOVE, i * w / 2);
			System.out.println("move " + GestureStateManager.manager.getState());
			Screens.idle(100);
		}
		Screens.idle(500);
		press(cell, MotionEvent.ACTION_UP, 2 * w);
		Screens.idle(1000);
		System.out.println("state " + GestureStateManager.manager.getState() + " " + main.findViewById(R.id.bt_tab_ok).isEnabled());
		for (GoodsItemView c : cells(products)) {
			System.out.println("cell " + c.index + " " + (c.getGoods() == null ? null : c.getGoods().id) + " " + texts(c) + c.getChildCount());
		}
		click(main.findViewById(R.id.bt_tab_ok));
		Screens.idle(1000);
		System.out.println("toast " + toast() + " " + GestureStateManager.manager.getState());
		for (Goods g : serverGoods()) {
			System.out.println("server " + g.id);
		}
	}

	@Test
	public void previewAndShare() throws Exception {
		seed(1);
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(1000);
		tap(cells(products).get(0));
		OperateProductActivity form = Screens.follow(products, OperateProductActivity.class);
		click(form.findViewById(R.id.txt_preview));
		ProductPreviewActivity preview = Screens.follow(form, ProductPreviewActivity.class);
		System.out.println("preview " + shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());
		// a swipe up on the goods in the grid shares it
		GoodsItemView cell = cells(products).get(0);
		press(cell, MotionEvent.ACTION_DOWN, 0, 0);
		press(cell, MotionEvent.ACTION_MOVE, 0, -cell.getHeight());
		Screens.idle(600);
		press(cell, MotionEvent.ACTION_UP, 0, -cell.getHeight());
		ShareProductActivity share = Screens.follow(products, ShareProductActivity.class);
		System.out.println("share " + texts(share.getWindow().getDecorView()));
		ListView targets = (ListView) share.findViewById(R.id.listview);
		targets.performItemClick(targets.getChildAt(0), 0, 0);
		Screens.idle(300);
		AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("edit " + texts(edit.getWindow().getDecorView()));
		click(edit.getButton(DialogInterface.BUTTON_POSITIVE));
		Screens.idle(500);
		NotificationManager nm = (NotificationManager) share.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("notified " + shadowOf(n).getContentText());
		}
	}

	@Test
	public void browseCounts() throws Exception {
		seed(2);
		String goods = serverGoods().get(0).id;
		for (int i = 0; i < 2; i++) {
			HttpURLConnection page = (HttpURLConnection) new URL(UrlHelper.getGoodUrl(goods)).openConnection();
			page.setRequestProperty("User-Agent", "Mozilla/5.0");
			System.out.println("buyer " + page.getResponseCode());
			page.disconnect();
		}
		PageProductsActivity products = products(Screens.open(MainFrameActivity.class));
		Screens.idle(1500);
		for (GoodsItemView c : cells(products)) {
			if (c.getGoods() != null) {
				System.out.println("cell " + c.getGoods().id + " " + shadowOf(((ImageView) c.getChildAt(3)).getDrawable()).getCreatedFromResId() + " " + R.drawable.flow_icon_on);
			}
		}
		click(cells(products).get(0).getChildAt(5));
		Screens.idle(300);
		System.out.println("dialog " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	static ShareOperateGuide guide(Activity home) {
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.tabhost).getParent();
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ShareOperateGuide) {
				return (ShareOperateGuide) content.getChildAt(i);
			}
		}
		return null;
	}
}
