/*
 * Shows a product's main picture and, once the picture has loaded, slides a panel of share targets
 * in over it. The product comes from the "good" argument. Its first photo loads into the image
 * while the progress bar is shown, and a successful load calls show(). Each share control calls
 * AppContext.showShare with the product description and the image view, then reports a share
 * event. Tapping the image instead toggles the panel through show() and hide(), which keep
 * isPanelShown in step with the panel.
 */
package com.dranefen.kaidianbao.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.fragment.BaseFragment;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.util.Strings;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.droidparts.annotation.inject.InjectView;

public class SharePictorialtFragment extends BaseFragment implements View.OnClickListener {

	/******************************************
	 * 详情控件
	 ******************************************/

	/** 微信 */
	@InjectView(click = true, id = R.id.ck_wechat)
	private CheckedTextView mCkWechat;
	/** 朋友圈 */
	@InjectView(click = true, id = R.id.ck_wecha_friend)
	private CheckedTextView mCkFriendWechat;
	/** qq */
	@InjectView(click = true, id = R.id.ck_qq)
	private CheckedTextView mCkQQ;
	/** qzone */
	@InjectView(click = true, id = R.id.ck_qzone)
	private CheckedTextView mCkQzone;
	/** sinaweibo */
	@InjectView(click = true, id = R.id.ck_sinaweibo)
	private CheckedTextView mCkSinaWeibo;
	/** 分享列表面板 */
	@InjectView(id = R.id.linearLayout1)
	private LinearLayout mSharePanel;
	/** 进度 */
	@InjectView(id = R.id.progressBar1)
	private ProgressBar mProgressBar;
	/** 主图 */
	@InjectView(click = true, id = R.id.iv_product)
	private ImageView mIvProduct;

	/**
	 * True while the share panel is visible; it starts false, show() sets it, hide() clears it,
	 * and it decides which of the two a tap on the image calls.
	 */
	boolean isPanelShown;

	private Goods goods;

	@Override
	public View onCreateView(Bundle savedInstanceState, LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_share_pictorialt, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}

	/**
	 * Reads the product from the arguments and starts loading its first photo; for example, a
	 * photo field of "a.jpg,b.jpg" loads only "a.jpg". With no product or an empty photo field
	 * nothing loads, so the panel stays hidden until the image is tapped.
	 */
	private void initListener() {
		this.goods = (Goods) getArguments().getSerializable("good");
		if (goods != null) {
			String photos = goods.photo;
			if (Strings.isNotEmpty(photos)) {
				String[] phts = photos.split(",");
				// 图片
				BitmapManager.displayImage(UrlHelper.buildProductImageUrl(phts[0]), mIvProduct,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								// The placeholder covers the image until the download finishes.
								mIvProduct.setImageResource(R.drawable.defunct_big_bg);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								// Failure and cancellation only hide the progress bar; the share
								// panel appears only after a successful load.
								mProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								mProgressBar.setVisibility(View.GONE);

								// 延迟显示分享列表面板
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										show();
									}
								}, 1);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								mProgressBar.setVisibility(View.GONE);
							}
						});
			}
		}
	}

	/**
	 * Makes the panel visible before starting the bottom-enter animation on it, and records the
	 * state for the image toggle.
	 */
	private void show() {
		Animation a = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.dock_bottom_enter);
		mSharePanel.setVisibility(View.VISIBLE);
		mSharePanel.startAnimation(a);
		isPanelShown = true;
	}

	@Override
	public void onClick(View v) {
		String content = goods.description;
		String good_url = UrlHelper.getGoodUrl(goods.id + "");
		LogManager.d(good_url);

		// QQ and QZone receive the product page URL; the WeChat, Moments and Sina Weibo taps pass
		// no URL and share the description with the image.
		if (v == mCkWechat) {
			AppContext.showShare(false, Wechat.NAME, null, null, content, true, mIvProduct);
		} else if (v == mCkFriendWechat) {
			AppContext.showShare(false, WechatMoments.NAME, null, null, content, true, mIvProduct);
		} else if (v == mCkQQ) {
			AppContext.showShare(false, QQ.NAME, good_url, null, content, true, mIvProduct);
		} else if (v == mCkQzone) {
			AppContext.showShare(false, QZone.NAME, good_url, null, content, true, mIvProduct);
		} else if (v == mCkSinaWeibo) {
			AppContext.showShare(false, SinaWeibo.NAME, null, null, content, true, mIvProduct);
		} else if (v == mIvProduct) {
			if (!isPanelShown) {
				show();
			} else {
				hide();
			}
		}

		// Only share taps are reported with the pictorial share event code; the image tap just
		// toggles the panel.
		if (v != mIvProduct) {
			onEvent(getActivity(), UmengEvenStatistics.SharePictorialEvent.getCode());
		}
	}

	/**
	 * Hides the panel, plays the bottom-exit animation on it, then clears the flag so the next
	 * image tap shows it again.
	 */
	private void hide() {
		Animation a = AnimationUtils.loadAnimation(AppContext.getInstance(), R.anim.dock_bottom_exit);
		mSharePanel.setVisibility(View.GONE);
		mSharePanel.startAnimation(a);

		isPanelShown = false;
	}
}
