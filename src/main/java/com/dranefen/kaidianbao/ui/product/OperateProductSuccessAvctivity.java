/*
 * Shows the screen that follows a saved product. It reads the Goods from the launching intent,
 * shows its title and first photo, and offers a five-row share list in which the row position
 * picks the share platform. A progress dialog follows share progress through start_share and
 * end_share notifications from the shared notification manager; the listener is added while the
 * screen is set up and removed in onDestroy. Leaving by the "完成" button or the back key returns
 * RESULT_OK with operateType 4, and tapping the add-product layout returns 5, so the caller can
 * tell the exits apart. Tapping the product layout or "预览" opens the preview screen.
 */
package com.dranefen.kaidianbao.ui.product;

import android.content.Intent;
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
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.model.ShareIcon;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

/**
 * 商品创建成功
 */
public class OperateProductSuccessAvctivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, NotificationListener {
	@InjectView(id = R.id.share_nav_bar)
	private NavBar mNavBar;
	@InjectView(id = R.id.listview)
	private ListView mListview;
	private ShareIconAdapter adapter;
	@InjectView(id = R.id.text_desc)
	private TextView mTxtDesc;
	@InjectView(id = R.id.iv_product_icon)
	private ShadowImageView mIvProduct;
	@InjectView(id = R.id.product_layout, click = true)
	private RelativeLayout mProductlayout;
	@InjectView(id = R.id.layout_add_product, click = true)
	private RelativeLayout mAddProductlayout;
	/**
	 * Null when the intent has no "good" extra; in that case the title, image, share list,
	 * notification listeners and waitDialog are all left unset.
	 */
	private Goods good;
	private CustomProgressDialog waitDialog;// 分享
	private String content;// 内容
	/**
	 * First holds the first comma-separated entry of good.photo, then is replaced by the
	 * small-image URL built from it before any share uses it.
	 */
	private String url;// 图片
	private String good_url;// 地址

	@Override
	public void onPreInject() {
		// The layout is set before super.onPreInject so that the views named by the @InjectView
		// fields exist when injection follows.
		setContentView(R.layout.activity_add_product_success);
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageName = "商品创建成功";
		initListener();
	}

	// 初始化数据
	private void initListener() {
		// 完成
		mNavBar.registerBackTextListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				back();
			}
		}, "完成");
		mNavBar.registerRightTextListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				UIHelper.showProductPreviewActivity(
						OperateProductSuccessAvctivity.this, good);
			}
		}, "预览");

		mNavBar.setTitle("新建商品");
		// Everything in this block depends on the serialized Goods.
		good = (Goods) getIntent().getSerializableExtra("good");
		if (good != null) {
			if (Strings.isNotEmpty(good.goodstitle)) {
				mTxtDesc.setText(good.goodstitle);
			}
			String photo = good.photo;
			if (Strings.isNotEmpty(photo)) {
				// Only the first entry is used: for photo "a.jpg,b.jpg" url becomes "a.jpg".
				String[] photolist = photo.split(",");
				url = photolist[0];
				// The placeholder is set before fetchImage, so the view already has an image
				// before any fetched one replaces it.
				mIvProduct.setImageResource(R.drawable.defunct_r_bg_img);
				if (Strings.isNotEmpty(url)) {
					mIvProduct.fetchImage(UrlHelper
							.buildProductSmallImageUrl(url));
				} else {
					mIvProduct.setImageResource(R.drawable.defunct_r_bg_img);
				}
			}
			// The order of the icons fixes list positions 0 to 4, which onItemClick maps to
			// platforms, so any reordering here must be matched there.
			ArrayList<ShareIcon> icon = new ArrayList<ShareIcon>();
			ShareIcon wechat = new ShareIcon(getString(R.string.shareproductfragment_wechat), R.drawable.ic_wechat);
			ShareIcon wechat_friend = new ShareIcon(getString(R.string.shareproductfragment_friend), R.drawable.ic_wechat_friend);
			ShareIcon qq = new ShareIcon(getString(R.string.shareproductfragment_qq), R.drawable.ic_qq);
			ShareIcon zone = new ShareIcon(getString(R.string.shareproductfragment_zone), R.drawable.ic_zone);
			ShareIcon sina = new ShareIcon(getString(R.string.shareproductfragment_sina), R.drawable.ic_sina);
			icon.add(wechat);
			icon.add(wechat_friend);
			icon.add(qq);
			icon.add(zone);
			icon.add(sina);
			good_url = UrlHelper.getGoodUrl(good.id);
			LogManager.d(good_url);
			// The share text is read back from the TextView, so when goodstitle is empty it is
			// whatever text the layout gave mTxtDesc.
			content = mTxtDesc.getText().toString();
			url = UrlHelper.buildProductSmallImageUrl(url);
			adapter = new ShareIconAdapter(mContext, icon);
			mListview.setAdapter(adapter);
			mListview.setOnItemClickListener(OperateProductSuccessAvctivity.this);
		    // Both keys route to onNotification; waitDialog is created in the same block, so it
		    // exists whenever these listeners are registered.
		    MyNotificationManager.manager.addListener(NotificationKeys.start_share, this);
		    MyNotificationManager.manager.addListener(NotificationKeys.end_share, this);
			waitDialog = new CustomProgressDialog(mContext);
			waitDialog.setMessage("正在分享...");
		}
	}

	/**
	 * 菜单、返回键响应
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		Intent result = new Intent();
		// operateType 4 tells the caller that the user finished normally rather than choosing to
		// add another product, which is 5.
		result.putExtra("operateType", 4);
		setResult(RESULT_OK, result);
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Maps the row position to a platform in the order the icons were added. For position 4
		// the product link is also appended to the share text. Other positions share nothing.
		switch (position) {
		case 0:
			AppContext.showShare(false, Wechat.NAME, good_url, url,content, false,mIvProduct);
			break;
		case 1:
			AppContext.showShare(false, WechatMoments.NAME, good_url, url,content, false,mIvProduct);
			break;
		case 2:
			AppContext.showShare(false, QQ.NAME, good_url, url,content, false,mIvProduct);
			break;
		case 3:
			AppContext.showShare(false, QZone.NAME, good_url,url, content, false,mIvProduct);
			break;
		case 4:
			LogManager.d("good_url="+good_url);
			AppContext.showShare(false, SinaWeibo.NAME, good_url,url, content+good_url, false,mIvProduct);
			break;
		}
		// The statistics event is sent for every tap, even when no case matched.
		onEvent(mContext, UmengEvenStatistics.ShareURLEvent.getCode());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mListview.setOnItemClickListener(null);
		// Detaches this activity from the notification manager and cancels the dialog if it is
		// still showing, since its window goes away with the activity.
		MyNotificationManager.manager.removeListener(this);
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mAddProductlayout) {
			Intent result = new Intent();
			// operateType 5 tells the caller to start adding another product.
			result.putExtra("operateType", 5);
			setResult(RESULT_OK, result);
			this.finish();
		} else if (v == mProductlayout) {
			UIHelper.showProductPreviewActivity(
					OperateProductSuccessAvctivity.this, good);
		}
	}

	@Override
	public void onNotification(String id, NotificationListener.Notification event) {
		// Other ids are ignored.
		if (id.equals(NotificationKeys.start_share)) {
			waitDialog.show();
		}else if (id.equals(NotificationKeys.end_share)) {
			waitDialog.cancel();
		}
	}

}
