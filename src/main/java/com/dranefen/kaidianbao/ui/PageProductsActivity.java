package com.dranefen.kaidianbao.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.base.BaseTabActivity;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.GoodsManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.BrowseCount;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.ProductCountDBHelper;
import com.dranefen.kaidianbao.preference.UserPreference;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.ListProductApi;
import com.dranefen.kaidianbao.restapi.OutBrowseGoodsApi;
import com.dranefen.kaidianbao.ui.home.widget.DragLayer;
import com.dranefen.kaidianbao.ui.home.widget.GoodsViewPager;
import com.dranefen.kaidianbao.widget.BrowsesDialog;

import java.util.ArrayList;

/**
 * Products tab: hosts the goods grid over its drag layer, loads the goods list (kept with its
 * timestamp in the user preference for not-modified replies) and the buyers' browse counts.
 */
public class PageProductsActivity extends BaseActivity implements NotificationListener,
		BaseRestApi.BaseRestApiListener {

	private DragLayer mDragLayer;

	private GoodsViewPager mGoodsViewPager;

	private TextView mTxtPage;

	private ListProductApi listProductApi;

	private OutBrowseGoodsApi outBrowseGoodsApi;

	// elapsedRealtime of the last browse count request; 0 before the first one.
	private long browsesLoadTime;

	/**
	 * Posted 1 second after each page change, so the number hides once the pager rests.
	 */
	private final Runnable hidePage = new Runnable() {
		@Override
		public void run() {
			mTxtPage.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_products);
		mPageName = "商品列表";
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mGoodsViewPager = (GoodsViewPager) findViewById(R.id.goods_viewpager);
		mTxtPage = (TextView) findViewById(R.id.txt_page);
		mGoodsViewPager.setup(this);
		registerListener();
		// Without a signed-in user there is nothing to show; onResume sends the user to log in.
		if (Workspace.userPreference() != null) {
			mGoodsViewPager.reloadData();
			listProductApi = new ListProductApi(Workspace.userPreference().getTimestamp());
			// setListener replays a finished result, so calling it before or after call() gives
			// the same delivery.
			listProductApi.setListener(this);
			listProductApi.call();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Workspace.userPreference() == null) {
			// Posts "tologin", which the base class listens for.
			Workspace.userSession();
			return;
		}
		// Browse counts are fetched at most once per BrowseGoodsTime while the tab is shown.
		if (browsesLoadTime == 0
				|| SystemClock.elapsedRealtime() - browsesLoadTime >= AppConstant.BrowseGoodsTime) {
			browsesLoadTime = SystemClock.elapsedRealtime();
			ProductCountDBHelper dbHelper = new ProductCountDBHelper(this);
			String vtime = dbHelper.queryTime();
			dbHelper.close();
			// An empty vtime is sent when no server time has been saved yet.
			outBrowseGoodsApi = new OutBrowseGoodsApi(vtime == null ? "" : vtime);
			outBrowseGoodsApi.setListener(this);
			outBrowseGoodsApi.call();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		// A cancelled call reports onCancelled, which does nothing here.
		if (listProductApi != null && !listProductApi.isCompleted()) {
			listProductApi.cancel();
		}
		if (outBrowseGoodsApi != null && !outBrowseGoodsApi.isCompleted()) {
			outBrowseGoodsApi.cancel();
		}
		super.onDestroy();
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	private void registerListener() {
		MyNotificationManager.manager.addListener(NotificationKeys.BrowsesData, this);
		MyNotificationManager.manager.addListener(NotificationKeys.AddGoods, this);
		MyNotificationManager.manager.addListener(NotificationKeys.changePage, this);
		MyNotificationManager.manager.addListener(NotificationKeys.changePointBar, this);
	}

	private void unregisterListener() {
		MyNotificationManager.manager.removeListener(this);
		mGoodsViewPager.unregisterListener();
		// Drops a pending hide so it does not run after destroy.
		mTxtPage.removeCallbacks(hidePage);
	}

	@Override
	public void onNotification(String notificationKey, Notification notification) {
		if (NotificationKeys.BrowsesData.equals(notificationKey)) {
			BrowsesDialog dialog = new BrowsesDialog(this);
			dialog.setDate(notification.arg1, notification.arg2);
			dialog.show();
		} else if (NotificationKeys.AddGoods.equals(notificationKey)) {
			// The new goods are the last of the shown list; its page is 9 goods wide.
			mGoodsViewPager.setCurrentItem((GoodsManager.getInstance().getCurrentGoodsArray()
					.size() - 1) / 9);
			showLongClickGuideIfNeed();
		} else if (NotificationKeys.changePage.equals(notificationKey)
				|| NotificationKeys.changePointBar.equals(notificationKey)) {
			// The page number shows while the pager moves: arg1 is the selected page, or -1 while
			// the pager is dragged or settling.
			int page = notification.arg1 == -1 ? mGoodsViewPager.getCurrentItem()
					: notification.arg1;
			// The page is 0-based and shown 1-based. With three pages, page 0 is shown as 1 next
			// to 3.
			mTxtPage.setText(getString(R.string.viewpager_indicator, page + 1, mGoodsViewPager
					.getAdapter().getCount()));
			mTxtPage.setVisibility(View.VISIBLE);
			// Removing the pending hide first restarts the 1-second timer on every change.
			mTxtPage.removeCallbacks(hidePage);
			mTxtPage.postDelayed(hidePage, 1000);
		}
	}

	/**
	 * A not-modified reply takes the cached list, which is saved already sorted; otherwise the
	 * reply's goods are sorted by its sort list and cached with its timestamp.
	 */
	private void onGoodsLoaded(ListProductApi api) {
		UserPreference preference = Workspace.userPreference();
		// A not-modified reply with no cached list falls back to the goods in the reply.
		ArrayList<Goods> goods = api.code == RestApiCode.RestApi_NotModify ? preference
				.getProductList() : null;
		boolean cached = goods != null;
		if (!cached) {
			goods = api.goodresult.data;
		}
		// Categories always come from the reply, even when the goods come from the cache.
		CategoryManager.getInstance().setCategoriesArray(api.categoriesList, goods);
		if (cached) {
			GoodsManager.getInstance().setGoodsArray(goods);
		} else {
			GoodsManager.getInstance().setGoodsArray(goods, api.goodresult.sortlist);
			// The array saved is the one GoodsManager has already sorted, so a later cached load
			// needs no sorting.
			preference.saveProductList(GoodsManager.getInstance().getGoodsArray());
			preference.saveTimestamp(api.goodresult.timestamp);
		}
		showLongClickGuideIfNeed();
	}

	/** The long-press guide (32) shows once the shop has two goods, until it is acknowledged. */
	private void showLongClickGuideIfNeed() {
		if (Workspace.userPreference().secondAddGoods()
				&& GoodsManager.getInstance().getGoodsArray().size() >= 2) {
			MyNotificationManager.manager.postNotification(NotificationKeys.GUIDE, BaseTabActivity.GUIDE_STYLE.LONGCLICK);
		}
	}

	/**
	 * Runs on the API's worker thread: stores each goods' total and recent counts and the server
	 * time to send as vtime next time.
	 */
	private void saveBrowses(OutBrowseGoodsApi api) {
		// The database is opened and closed on each save, on the API's worker thread.
		ProductCountDBHelper dbHelper = new ProductCountDBHelper(this);
		for (BrowseCount browseCount : api.browseCounts.values()) {
			try {
				int id = Integer.parseInt(browseCount.goodsid);
				int count = Integer.parseInt(browseCount.count);
				int tcount = Integer.parseInt(browseCount.tcount);
				// Inserts or updates by goods id, so one row per goods is kept.
				if (dbHelper.query(id) == null) {
					dbHelper.insert(id, count, tcount);
				} else {
					dbHelper.update(id, count, tcount);
				}
			} catch (NumberFormatException e) {
				// A record without numbers is skipped.
			}
		}
		// The server time is stored even when every record was skipped.
		if (dbHelper.queryTime() == null) {
			dbHelper.saveTime(api.servertime);
		} else {
			dbHelper.updateTime(api.servertime);
		}
		dbHelper.close();
	}

	@Override
	public void onSuccessed(final BaseRestApi object) {
		// Saved on the worker thread before refreshVisitTag is posted, so its listeners read the
		// new counts.
		if (object == outBrowseGoodsApi) {
			saveBrowses(outBrowseGoodsApi);
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The only other API this listens to is outBrowseGoodsApi.
				if (object == listProductApi) {
					onGoodsLoaded(listProductApi);
				} else {
					MyNotificationManager.manager.postNotification(NotificationKeys.refreshVisitTag);
				}
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		// Failures and timeouts are handled the same way as errors.
		onError(object, null);
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		if (object != listProductApi) {
			// Browse counts fail silently and are asked for again on the next resume.
			browsesLoadTime = 0;
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.manager.show(mContext, R.string.pageproductsactivity_load_fal);
			}
		});
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}

	@Override
	public void onCancelled(BaseRestApi object) {
	}
}
