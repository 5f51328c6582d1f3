/*
 * Shows a product's title and thumbnail above a list of five share targets, and shares the product
 * page when one is picked. initListener() does all setup from the "good" argument. It fills the
 * views, builds the list, and precomputes the URL, text and image URL used for sharing. It also
 * registers for share start and end notifications. onItemClick() maps a picked row to a platform
 * by its position. The notifications show and cancel a progress dialog, and onDestroyView()
 * unregisters and closes it.
 */
package com.dranefen.kaidianbao.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dranefen.kaidianbao.base.fragment.BaseFragment;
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
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.util.ArrayList;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.Strings;

public class ShareProductFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		NotificationListener {
	@InjectView(click = true, id = R.id.product_layout)
	private RelativeLayout mlayout;
	@InjectView(id = R.id.iv_product_icon)
	private ShadowImageView mIvProduct;
	@InjectView(id = R.id.text_desc)
	private TextView mTxtDesc;
	@InjectView(id = R.id.listview)
	private ListView mListview;

	/**
	 * Product page URL, built from the product id and included in every share.
	 */
	private String good_url;
	/**
	 * Share text, read from the title view after the title is set.
	 */
	private String content;

	/**
	 * Holds the first photo name at first, then its small-image URL, which is the image URL sent
	 * with each share.
	 */
	private String url;

	private ShareIconAdapter adapter;
	private Goods goods;
	private CustomProgressDialog waitDialog;

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_share_product, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}

	/**
	 * Does nothing without a product, so the list, share fields, dialog and notification listeners
	 * are set up only when the argument is present.
	 */
	private void initListener() {
		this.goods = (Goods) getArguments().getSerializable("good");
		if (goods != null) {
			String good_title = goods.goodstitle;
			if (Strings.isNotEmpty(good_title)) {
				mTxtDesc.setText(good_title);
			}

			String photos = goods.photo;
			if (Strings.isNotEmpty(photos)) {
				String[] phts = photos.split(",");
				// Only the first comma-separated photo is used, so "a.jpg,b.jpg" gives "a.jpg"; an
				// empty first entry, as in ",b.jpg", keeps the placeholder.
				url = phts[0];
				// 图片
				mIvProduct.setImageResource(R.drawable.defunct_r_bg_img);
				if (Strings.isNotEmpty(url)) {
					mIvProduct.fetchImage(UrlHelper.buildProductSmallImageUrl(url));
				} else {
					mIvProduct.setImageResource(R.drawable.defunct_r_bg_img);
				}
			}

			// The order of these rows must match the positions handled in onItemClick(): 0 WeChat,
			// 1 Moments, 2 QQ, 3 QZone, 4 Sina Weibo.
			ArrayList<ShareIcon> lists = new ArrayList<ShareIcon>();
			ShareIcon i1 = new ShareIcon(getString(R.string.shareproductfragment_wechat), R.drawable.ic_wechat);
			ShareIcon i2 = new ShareIcon(getString(R.string.shareproductfragment_friend), R.drawable.ic_wechat_friend);
			ShareIcon i3 = new ShareIcon(getString(R.string.shareproductfragment_qq), R.drawable.ic_qq);
			ShareIcon i4 = new ShareIcon(getString(R.string.shareproductfragment_zone), R.drawable.ic_zone);
			ShareIcon i5 = new ShareIcon(getString(R.string.shareproductfragment_sina), R.drawable.ic_sina);
			lists.add(i1);
			lists.add(i2);
			lists.add(i3);
			lists.add(i4);
			lists.add(i5);

			good_url = UrlHelper.getGoodUrl(goods.id + "");
			LogManager.d(good_url);
			// Read back from the view, so if the title was empty the share text is whatever text
			// the layout already holds.
			content = mTxtDesc.getText().toString();

			url = UrlHelper.buildProductSmallImageUrl(url);

			adapter = new ShareIconAdapter(getActivity(), lists);
			mListview.setAdapter(adapter);
			mListview.setOnItemClickListener(this);

			waitDialog = new CustomProgressDialog(getActivity());
			waitDialog.setMessage("正在分享...");
			// Both keys go to onNotification(), which toggles the wait dialog; onDestroyView()
			// removes the listener.
			MyNotificationManager.manager.addListener(NotificationKeys.start_share, this);
			MyNotificationManager.manager.addListener(NotificationKeys.end_share, this);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the product area opens a preview of the same product.
		if (v == mlayout) {
			UIHelper.showProductPreviewActivity(getActivity(), goods);
		}
	}

	@Override
	public void onDestroyView() {
		// Unregisters before the view goes away so later share notifications no longer reach this
		// fragment's dialog, and closes the dialog if it is still showing.
		MyNotificationManager.manager.removeListener(this);
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}

		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (position) {
		case 0:
			AppContext.showShare(false, Wechat.NAME, good_url, url, content, false, mIvProduct);
			break;
		case 1:
			AppContext.showShare(false, WechatMoments.NAME, good_url, url, content, false, mIvProduct);
			break;
		case 2:
			AppContext.showShare(false, QQ.NAME, good_url, url, content, false, mIvProduct);
			break;
		case 3:
			AppContext.showShare(false, QZone.NAME, good_url, url, content, false, mIvProduct);
			break;
		case 4:
			LogManager.d("good_url=" + good_url);
			// Sina Weibo gets the page URL both as the link and appended to the text with no
			// separator, so title "Tea" with URL u gives the text "Tea" followed directly by u.
			AppContext.showShare(false, SinaWeibo.NAME, good_url, url, content + good_url, false, mIvProduct);
			break;
		default:
			break;
		}

		// The URL share event is reported after any row click.
		onEvent(getActivity(), UmengEvenStatistics.ShareURLEvent.getCode());
	}

	@Override
	public void onNotification(String notificationKey, NotificationListener.Notification notification) {
		if (notificationKey.equals(NotificationKeys.start_share)) {
			// A start notification shows the wait dialog and an end notification cancels it; other
			// keys are ignored.
			waitDialog.show();
		} else if (notificationKey.equals(NotificationKeys.end_share)) {
			waitDialog.cancel();
		}
	}
}
