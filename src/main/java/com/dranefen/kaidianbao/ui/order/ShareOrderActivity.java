/*
 * Shows a seller's order with its original and changed price and lets them resend the order link
 * through one of five social platforms. onCreate binds the views and reads the serialized order
 * from the intent. initListener then builds the share list and wait dialog and subscribes to share
 * notifications, and initData derives the order link, thumbnail URL and price labels from that
 * order. A list tap maps the row to a ShareSDK platform and passes the shared link, image and
 * message to AppContext.showShare, while a tap on the product area previews the link in a browser
 * screen. Start and end share notifications show and cancel the wait dialog, and onDestroy
 * unregisters and dismisses it.
 */
package com.dranefen.kaidianbao.ui.order;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.ShareIconAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Order;
import com.dranefen.kaidianbao.model.ShareIcon;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.util.ArrayList;

import org.droidparts.util.Strings;

public class ShareOrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, NotificationListener {

	private NavBar mNavBar;
	private RelativeLayout product_layout;
	private ShadowImageView mIvOrder;
	private TextView text_price;
	private TextView txt_all_new_price_key, txt_all_new_price;
	private ListView mListview;
	private ShareIconAdapter adapter;
	private Order order;
	private String url;
	private String img_url;
	private String content;
	// 调用SDK分享时显示等待框
	private CustomProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_share_order);
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		product_layout = (RelativeLayout) findViewById(R.id.product_layout);
		mIvOrder = (ShadowImageView) findViewById(R.id.iv_product_icon);
		text_price = (TextView) findViewById(R.id.text_price);
		txt_all_new_price_key = (TextView) findViewById(R.id.txt_all_new_price_key);
		txt_all_new_price = (TextView) findViewById(R.id.txt_all_new_price);
		mListview = (ListView) findViewById(R.id.listview);
		// The intent must carry an Order under "order", since initData reads its fields without a
		// null check.
		order = (Order) getIntent().getSerializableExtra("order");
		// initListener must run first because it creates waitDialog, which onNotification uses as
		// soon as share notifications arrive.
		initListener();
		initData();
	}

	private void initListener() {
		mNavBar.setTitle("重新发送订单");
		mNavBar.registerBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		product_layout.setOnClickListener(this);

		// The order of adds must match the positions in onItemClick: 0 WeChat, 1 Moments, 2 QQ, 3
		// QZone, 4 Weibo; reordering here would send a row to the wrong platform.
		ArrayList<ShareIcon> list = new ArrayList<ShareIcon>();
		ShareIcon icon = new ShareIcon(getString(R.string.shareproductfragment_wechat), R.drawable.ic_wechat);
		ShareIcon icon1 = new ShareIcon(getString(R.string.shareproductfragment_friend), R.drawable.ic_wechat_friend);
		ShareIcon icon2 = new ShareIcon(getString(R.string.shareproductfragment_qq), R.drawable.ic_qq);
		ShareIcon icon3 = new ShareIcon(getString(R.string.shareproductfragment_zone), R.drawable.ic_zone);
		ShareIcon icon4 = new ShareIcon(getString(R.string.shareproductfragment_sina), R.drawable.ic_sina);
		list.add(icon);
		list.add(icon1);
		list.add(icon2);
		list.add(icon3);
		list.add(icon4);
		adapter = new ShareIconAdapter(mContext, list);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(this);
		// 调用SDK分享时显示等待框
		MyNotificationManager.manager.addListener(NotificationKeys.start_share, this);
		MyNotificationManager.manager.addListener(NotificationKeys.end_share, this);
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在分享...");
	}

	private void initData() {
		// url is computed once and reused by both the share call and the preview click.
		url = UrlHelper.getOrderUrl(order);
		img_url = UrlHelper.buildProductSmallImageUrl(order.goodsphoto);
		content = "您有一个订单卖家修改了订单价格";
		mIvOrder.setImageResource(R.drawable.defunct_r_bg_img);
		mIvOrder.fetchImage(img_url);
		// The original price line is shown when the order carries a total price.
		final String totalprice = order.totalprice;
		String newprice = order.newprice;
		if (Strings.isNotEmpty(totalprice)) {
			text_price.setText("原价：¥" + totalprice);
			// The new price is only shown when a total price exists too; for totalprice "100" and
			// newprice "80" the labels read "原价：¥100" and "¥80", and the new-price key label is
			// made visible.
			if (Strings.isNotEmpty(newprice)) {
				txt_all_new_price_key.setVisibility(View.VISIBLE);
				txt_all_new_price.setText("¥" + newprice);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0–4 leave platform null, and showShare is still called with it.
		String platform = null;
		switch (position) {
		case 0:
			platform = Wechat.NAME;
			break;
		case 1:
			platform = WechatMoments.NAME;
			break;
		case 2:
			platform = QQ.NAME;
			break;
		case 3:
			platform = QZone.NAME;
			break;
		case 4:
			platform = SinaWeibo.NAME;
			break;

		default:
			break;
		}
		AppContext.showShare(false, platform, url, img_url, content, false,
				null);
		// A statistics event is recorded for every tap, whatever platform was chosen.
		onEvent(mContext, UmengEvenStatistics.ShareURLEvent.getCode());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this activity from every key it registered, so the manager stops calling
		// onNotification after destruction.
		MyNotificationManager.manager.removeListener(this);
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Only product_layout uses this listener, so the clicked view is not checked.
		UIHelper.showBrowserActivity(mContext, url, "预览订单");
	}

	@Override
	public void onNotification(String notificationKey, NotificationListener.Notification notification) {
		// Any other notification key is ignored.
		if (notificationKey.equals(NotificationKeys.start_share)) {
			waitDialog.show();
		} else if (notificationKey.equals(NotificationKeys.end_share)) {
			waitDialog.cancel();
		}
	}

}
