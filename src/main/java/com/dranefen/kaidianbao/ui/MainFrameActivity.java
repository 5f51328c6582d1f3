/*
 * Hosts three tabs (products, orders and user center), each backed by its own activity, and reacts
 * to app-wide notifications delivered through MyNotificationManager. onCreate builds the views,
 * registers the listeners, and then runs the "news" handler once so the badge dots are right from
 * the start. A pending launch command from RemoteNotificationHandler picks the starting tab. While
 * GestureStateManager reports moving or deleting, the tab bar is replaced by a confirm bar; its
 * button ends deleting and posts UpdatePosition. A category list in the layout sets the products
 * tab's label and the selected category, and onDestroy removes the listeners and resets the
 * gesture state.
 */
package com.dranefen.kaidianbao.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.ClassifyNameAdapter;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseTabActivity;
import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.notification.RemoteNotificationHandler;
import com.dranefen.kaidianbao.preference.UserSession;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.ui.guides.ShareOperateGuide;
import com.dranefen.kaidianbao.ui.home.GestureState;
import com.dranefen.kaidianbao.ui.home.GestureStateManager;
import com.dranefen.kaidianbao.ui.order.PageOrdersActivity;

public class MainFrameActivity extends BaseTabActivity implements
		NotificationListener, AdapterView.OnItemClickListener {

	private static final String TAB1 = "tab1";
	private static final String TAB2 = "tab2";
	private static final String TAB3 = "tab3";
	private TabHost tabHost;
	private TabWidget widget;
	private View tab1;
	private View tab2;
	private View tab3;
	private LinearLayout bt_tab_ok_label;
	private Button button;
	private TextView mTxtName;
	private TextView mTxtProductClassify;
	/**
	 * Static, so the time of the last back press survives across instances of this activity.
	 */
	private static long back_pressed;
	private ListView mListView;
	private ClassifyNameAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_main);
		initView();
		registenerListener();
		// Called directly with a null notification; this is safe because the news branch never
		// reads the notification.
		onNotification(NotificationKeys.news, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		showPanUpGuideIfNeed();
	}

	/**
	 * Posts the share guide (SLIPEUP) only when ShareGoods() is false and shareGoodsCount() is not
	 * -1. It is posted whenever the guide has never been acknowledged, and again after exactly one
	 * acknowledgement once the count reaches 3. For example, with one acknowledgement a count of 2
	 * posts nothing and a count of 3 posts the guide; with two or more acknowledgements it is
	 * never posted.
	 */
	private void showPanUpGuideIfNeed() {
		if (Workspace.userPreference() == null) {
			return;
		}
		int count = Workspace.userPreference().shareGoodsCount();
		int KnownTimes =Workspace.userPreference().getShareGuideclickKnownTimes();
		if (!Workspace.userPreference().ShareGoods() && count != -1) {
			if (KnownTimes==0) {
				MyNotificationManager.manager.postNotification(
						NotificationKeys.GUIDE, GUIDE_STYLE.SLIPEUP);
			}else if (KnownTimes==1) {
				if (count>=3) {
					MyNotificationManager.manager.postNotification(
							NotificationKeys.GUIDE, GUIDE_STYLE.SLIPEUP);
				}
			}
		}
	}

	private void initView() {
		AppConstant.init(this);
		tabHost = getTabHost();
		widget = getTabWidget();
		tab1 = LayoutInflater.from(MainFrameActivity.this).inflate(
				R.layout.main_tab1, null);
		tab2 = LayoutInflater.from(MainFrameActivity.this).inflate(
				R.layout.main_tab2, null);
		tab3 = LayoutInflater.from(MainFrameActivity.this).inflate(
				R.layout.main_tab3, null);

		// The products tab uses the tab2 view as its indicator, which holds mTxtName, and the
		// orders tab uses tab1, which holds the order badge.
		tabHost.addTab(tabHost
				.newTabSpec(TAB1)
				.setIndicator(tab2)
				.setContent(
						new Intent(MainFrameActivity.this,
								PageProductsActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB2)
				.setIndicator(tab1)
				.setContent(
						new Intent(MainFrameActivity.this,
								PageOrdersActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(TAB3)
				.setIndicator(tab3)
				.setContent(
						new Intent(MainFrameActivity.this,
								PageUserCenterActivity.class)));
		// These views come from the activity layout, while mTxtName is looked up inside the tab2
		// indicator view.
		bt_tab_ok_label = (LinearLayout) findViewById(R.id.bt_tab_ok_label);
		mTxtName = (TextView) tab2.findViewById(R.id.iv_tab2);
		mListView = (ListView) findViewById(R.id.product_classify_listview);
		button = (Button) findViewById(R.id.bt_tab_ok);
		mTxtProductClassify = (TextView) findViewById(R.id.txt_classify);
		final RemoteNotificationHandler handler = RemoteNotificationHandler.handler;
		// The launch command picks the start tab. Product commands and the seven-day command go to
		// tab 0, the "my" and new-version commands to tab 2, and the order commands to tab 1. The
		// browser command opens a browser activity without choosing a tab, and any other command
		// falls back to tab 0.
		if (handler.launchInfo != null) {
			switch (handler.launchInfo.cmd()) {
			case CMD_EXTRA_PRODUCT_N:
			case CMD_7D_NOT_OPEN:
				tabHost.setCurrentTab(0);
				break;
			case CMD_EXTRA_MY_SECRET:
			case CMD_EXTRA_MY_STRATEGY:
			case CMD_EXTRA_MY_WALLET:
			case CMD_EXTRA_MY_UPDATE:
			case CMD_EXTRA_MY_UPDATE_SHOP:
			case CMD_EXTRA_MY_FEEDBACK:
			case CMD_EXTRA_MY_SHARE:
			case CMD_EXTRA_MY_ABOUT:
			case CMD_NEW_VERSION:
				tabHost.setCurrentTab(2);
				break;
			case CMD_EXTRA_ORDER_PAYMENTDUE:
			case CMD_EXTRA_ORDER_PAYMENTMADE:
			case CMD_EXTRA_ORDER_SHIPMENTS:
			case CMD_ORDER_PAYMENTMADE:
			case CMD_ORDER_PAYMENTDUE:
				tabHost.setCurrentTab(1);
				break;
			case CMD_EXTRA_PRODUCT_BROWSER:
				// The cast requires that a browser command always carries an
				// EmbedURLRemoteNotificationInfo; any other type throws ClassCastException here.
				UIHelper.showBrowserActivity(
						this,
						((RemoteNotificationHandler.EmbedURLRemoteNotificationInfo) handler.launchInfo).url(),
						"");
				break;

			default:
				tabHost.setCurrentTab(0);
				break;
			}
			// launchInfo is used once; the orders tab clears it when it has read it.
			if (tabHost.getCurrentTab() != 1) {
				handler.launchInfo = null;
			}
		} else {
			// With no pending launch command, the app starts on the products tab.
			tabHost.setCurrentTab(0);
		}

		// Filled from CategoryManager's categories at creation time; the empty-key notification
		// rebuilds the adapter later.
		adapter = new ClassifyNameAdapter(this, CategoryManager.getInstance()
				.categoriesArray());
		mListView.setAdapter(adapter);
	}

	/**
	 * Each addListener ties this activity to one key, and onNotification branches on that key; the
	 * empty key stands for a refresh of the category list.
	 */
	public void registenerListener() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				locationSubmit();
			}
		});
		mTxtProductClassify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.showClassifyManagerActivity(MainFrameActivity.this);
			}

		});
		if (mListView != null) {
			mListView.setOnItemClickListener(this);
		}
		MyNotificationManager.manager.addListener(
				GestureStateManager.NotificationKey, this);
		MyNotificationManager.manager
				.addListener(NotificationKeys.GUIDE, this);
		MyNotificationManager.manager.addListener(
				NotificationKeys.news, this);
		MyNotificationManager.manager.addListener(
				NotificationKeys.tohome, this);
		MyNotificationManager.manager.addListener(
				NotificationKeys.TabChange, this);
		MyNotificationManager.manager
				.addListener("", this);
		MyNotificationManager.manager
				.addListener(NotificationKeys.AddGoodsHide, this);
		MyNotificationManager.manager
				.addListener("", this);
	}

	private void unregsterListener() {
		MyNotificationManager.manager.removeListener(this);

		mTxtProductClassify.setOnClickListener(null);
		button.setOnClickListener(null);
		mTxtProductClassify.setOnClickListener(null);
		mListView.setOnItemClickListener(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is handled. A second press within 2000 ms of the first exits
		// the app: a press at t shows the toast, a press at t+1500 exits, and a press at t+2500
		// just restarts the timer.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (back_pressed + 2000 > System.currentTimeMillis() ) {
				AppManager.getStandMemory();
				AppManager.getAppManager().AppExit(this);
				return true;
			}else{
				back_pressed = System.currentTimeMillis();
				ToastManager.manager.createToast(MainFrameActivity.this, R.string.mainactivity_alert, Toast.LENGTH_SHORT);
				return false;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	public void drawGuide(int guideStyle) {
		drawGuideStyle(guideStyle);
	}

	// 提交位置
	private void locationSubmit() {
		// The confirm button acts only in the deleting state. It returns the state to none and
		// posts UpdatePosition for the other listeners; in the moving state the button is disabled
		// anyway.
		if (GestureStateManager.manager.getState() == GestureState.GS_Deleting) {
			GestureStateManager.manager.setState(GestureState.GS_None);
			MyNotificationManager.manager.postNotification(NotificationKeys.UpdatePosition);
		}
	}

	@Override
	public void onNotification(String notificationKey,
			com.dranefen.kaidianbao.notification.NotificationListener.Notification notification) {
		// Read once up front, but used only by the gesture branch.
		final GestureState state = GestureStateManager.manager.getState();

		if (GestureStateManager.NotificationKey.equals(notificationKey)) {
			// In moving or deleting, the tab bar is disabled and hidden and the confirm bar is
			// shown, with its button enabled only while deleting. Any other state restores the tab
			// bar and hides the confirm bar.
			if (state == GestureState.GS_Moving
					|| state == GestureState.GS_Deleting) {
				widget.setEnabled(false);
				bt_tab_ok_label.setVisibility(View.VISIBLE);
				widget.setVisibility(View.GONE);
				if (state == GestureState.GS_Moving) {
					button.setEnabled(false);
				} else {
					button.setEnabled(true);
				}
			} else {
				widget.setEnabled(true);
				bt_tab_ok_label.setVisibility(View.GONE);

				widget.setVisibility(View.VISIBLE);
			}
		} else if (NotificationKeys.GUIDE.equals(notificationKey)) {
			// For GUIDE, AddGoodsHide and TabChange, arg1 carries the guide style or tab index, so
			// those keys need a non-null notification.
			drawGuide(notification.arg1);
		} else if (NotificationKeys.AddGoodsHide.equals(notificationKey)) {
			clickGuide(notification.arg1);
		} else if (NotificationKeys.TabChange.equals(notificationKey)) {
			// runOnUiThread runs the switch at once on the UI thread and posts it otherwise, so
			// TabChange may be posted from any thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tabHost.setCurrentTab(notification.arg1);
				}
			});
		} else if (NotificationKeys.news.equals(notificationKey)) {
			// The orders tab uses the tab1 view as its indicator, hence the dot lookup in tab1.
			// That dot is hidden only when all three session times equal the stored preference
			// times; if any one of them differs, the dot shows.
			ImageView ivTab2 = (ImageView) tab1.findViewById(R.id.iv_point);
			ImageView ivTab3 = (ImageView) tab3.findViewById(R.id.iv_point);
			UserSession userSession = Workspace.userSession();
			if (userSession != null) {
				if (userSession.ordertime == Workspace.userPreference()
						.orderTime()
						&& userSession.shipmenttime == Workspace
								.userPreference().noPayTime()
						&& userSession.paymenttime == Workspace
								.userPreference().payTime()) {
					ivTab2.setVisibility(View.INVISIBLE);
				} else {
					ivTab2.setVisibility(View.VISIBLE);
				}

				// The user-center dot is hidden only when the session update time matches the
				// global one and Strategy() is true.
				if (userSession.updatetime == Workspace.globalPreference()
						.updateTime()
						&& Workspace.globalPreference().Strategy()) {
					ivTab3.setVisibility(View.INVISIBLE);
				} else {
					ivTab3.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// The empty key rebuilds the category list from CategoryManager's current data; tohome
			// returns to the products tab.
			if ("".equals(notificationKey)) {
				adapter = new ClassifyNameAdapter(this, CategoryManager
						.getInstance().categoriesArray());
				mListView.setAdapter(adapter);
			} else if (NotificationKeys.tohome.equals(notificationKey)) {
				tabHost.setCurrentTab(0);
			}
		}
	}

	/**
	 * Dismisses the guide shown over the tab host view, with extra steps per style; an unknown
	 * style does nothing. LONGCLICK clears the second-add flag and chains to the SLIPELR guide.
	 * SLIPELR only hides.
	 */
	private void clickGuide(int guideStyle) {
		ShareOperateGuide guide = new ShareOperateGuide(this);
		View firstView = getWindow().getDecorView().findViewById(
				android.R.id.tabhost);
		switch (guideStyle) {
		case GUIDE_STYLE.LONGCLICK:
			Workspace.userPreference().setSecondAddGoods(false);
			guide.hide(firstView);
			drawGuide(GUIDE_STYLE.SLIPELR);
			break;
		case GUIDE_STYLE.SLIPEUP:// 分享
				// At count -1 this clears the first-add flag. Otherwise it adds one
				// acknowledgement, which showPanUpGuideIfNeed reads: going from 0 to 1 means the
				// guide returns only at a count of 3 or more, and going from 1 to 2 stops it for
				// good.
				if (Workspace.userPreference().shareGoodsCount() == -1) {
					Workspace.userPreference().setFirstAddGoods(false);
				}else{
					int count=Workspace.userPreference().getShareGuideclickKnownTimes();
					count++;
					Workspace.userPreference().setShareGuideclickKnownTimes(count);
				}
			guide.hide(firstView);
			break;
		case GUIDE_STYLE.SLIPELR:
			guide.hide(firstView);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		unregsterListener();
		// Resetting the state keeps the gesture state from being left in moving or deleting after
		// this screen is gone.
		GestureStateManager.manager.setState(GestureState.GS_None);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mListView.setSelector(R.drawable.item_classify_bg);
		Category category = (Category) parent
				.getItemAtPosition(position);
		// The chosen category's name becomes the products tab label, and its code becomes the
		// selected category in CategoryManager.
		mTxtName.setText(category.goodsTypeName);
		CategoryManager.getInstance().selectCategory(
				category.goodsTypecode);
	}
}
