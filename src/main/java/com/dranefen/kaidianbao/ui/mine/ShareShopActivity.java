/*
 * Shop sharing screen: shows the shop logo, name and address from the user session and lists five
 * share targets. initData prepares headUrl, shopname and a shopUrl without its scheme, and the
 * list click handler reuses these to build the share text and link for the chosen platform. A
 * progress dialog is shown and closed by start and end share notifications from
 * MyNotificationManager. Tapping the shop header opens the shop page in the in-app browser. The
 * registrations made during onCreate are undone in onDestroy.
 */
package com.dranefen.kaidianbao.ui.mine;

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
import com.dranefen.kaidianbao.model.ShareIcon;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.ShadowImageView;

import java.util.ArrayList;

public class ShareShopActivity extends BaseActivity implements AdapterView.OnItemClickListener,NotificationListener {
	private NavBar mNavbar;
	private ListView mListview;
	private RelativeLayout productLayout;
	private ShadowImageView shop_logo;
	private TextView shop_name, shop_url;
	private CustomProgressDialog waitDialog;
	private String shopUrl;
	private String shopname;
	private String headUrl;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	     setContentView(R.layout.activity_share_shop);
	     findViewById();
	 }
	
	/**
	 * initData runs before registerListener, so the share fields are filled before the list can
	 * receive taps.
	 */
	private void findViewById(){
	   	 mPageName = getResources().getString(R.string.shareactivity_shop_tit);
	   	 mNavbar = (NavBar) findViewById(R.id.nav_bar);
	   	 mNavbar.setTitle(R.string.shareactivity_shop_tit);
	   	 productLayout=(RelativeLayout)findViewById(R.id.product_layout);
	   	 shop_logo=(ShadowImageView)findViewById(R.id.shop_logo);
	   	 shop_name=(TextView)findViewById(R.id.shop_name);
	   	 shop_url=(TextView)findViewById(R.id.shop_url);
	   	 mListview=(ListView)findViewById(R.id.listview);
		 initData();
		 registerListener();
	}
	
	private void registerListener(){
		mNavbar.registerBackButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Subscribes to share start and end so onNotification can show and close waitDialog;
		// onDestroy removes this subscription.
		MyNotificationManager.manager.addListener(NotificationKeys.start_share, this);
		MyNotificationManager.manager.addListener(NotificationKeys.end_share, this);
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在分享...");
		// Opens the full shop URL from UrlHelper, not the shortened form shown in shop_url.
		productLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url=UrlHelper.getShopUrl();
				UIHelper.showBrowserActivity(mContext, url, "我的店铺");
			}
		});
		mListview.setOnItemClickListener(this);
		
	}
	
	private void initData(){
		String shopLogo=Workspace.userSession().shopPhoto;
		// A stored value of the literal text "null" counts as empty. In that case the default
		// avatar is used both on screen and, through headUrl, as the share image.
		if (Strings.isNotEmpty(shopLogo) && !shopLogo.equals("null")) {
			headUrl=UrlHelper.buildProductImageUrl(shopLogo);
			shop_logo.fetchShopImage(headUrl, R.drawable.avatar);
		}else{
			shop_logo.setImageResource(R.drawable.avatar);
			headUrl=UrlHelper.avatarImageUrl();
		}
	   	 shopname=Workspace.userSession().shopName;
	   	 // An empty name leaves the shop_name view as it is, but shares still get a default title.
	   	 if(Strings.isNotEmpty(shopname)){
	   		 shop_name.setText(shopname);
	   	 }else{
	   		 shopname="开店宝-我的店铺";
	   	 }
		shopUrl=UrlHelper.getShopUrl();
		LogManager.d(shopUrl);
		// Show the shop address without scheme and trailing slash
		shopUrl=shopUrl.trim().replace("http://", "");
		if(shopUrl.endsWith("/")){
			shopUrl=shopUrl.substring(0, shopUrl.length()-1);
		}
		shop_url.setText(shopUrl);
		
	   	 // The order of this list fixes the positions handled in onItemClick: 0 WeChat, 1 WeChat
	   	 // Moments, 2 QQ, 3 QZone, 4 Sina Weibo.
	   	 ArrayList<ShareIcon> list=new ArrayList<ShareIcon>();
	   	 
	   	 ShareIcon wechat=new ShareIcon(getString(R.string.shareproductfragment_wechat), 
	   			 R.drawable.ic_wechat);
	   	 ShareIcon friends=new ShareIcon(getString(R.string.shareproductfragment_friend), 
	   			 R.drawable.ic_wechat_friend);
	   	 ShareIcon qq=new ShareIcon(getString(R.string.shareproductfragment_qq), 
	   			 R.drawable.ic_qq);
	   	 ShareIcon zone=new ShareIcon(getString(R.string.shareproductfragment_zone), 
	   			 R.drawable.ic_zone);
	   	 ShareIcon sina=new ShareIcon(getString(R.string.shareproductfragment_sina), 
	   			 R.drawable.ic_sina);
	   	 
	   	 list.add(wechat);
	   	 list.add(friends);
	   	 list.add(qq);
	   	 list.add(zone);
	   	 list.add(sina);
	   	 
	   	 ShareIconAdapter adapter=new ShareIconAdapter(mContext, list);
	   	 mListview.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The body is the product count, a newline, then the full shop link. For a shopCount of 12
		// it reads 共12件商品 with the link on the next line.
		String text="http://"+shopUrl;
		String productnum=String.format("共%s件商品", Workspace.userSession().shopCount);
		text=productnum+"\n"+text;
		// Moments, QQ and Sina Weibo get the shop name joined directly in front of that body,
		// while WeChat and QZone use the body alone. All five pass the same link, image URL and
		// title.
		switch(position){

		case 0:
			AppContext.showShareShop(false, Wechat.NAME, "http://"+shopUrl, headUrl, text, shopname, false,shop_logo);
			break;
		case 1:
			AppContext.showShareShop(false, WechatMoments.NAME, "http://"+shopUrl, headUrl, shopname+text, shopname, false,shop_logo);
			break;
		case 2:
			AppContext.showShareShop(false, QQ.NAME, "http://"+shopUrl, headUrl, shopname+text, shopname, false,shop_logo);
			break;
		case 3:
			AppContext.showShareShop(false, QZone.NAME, "http://"+shopUrl, headUrl, text, shopname, false,shop_logo);
			break;
		case 4:
			AppContext.showShareShop(false, SinaWeibo.NAME, "http://"+shopUrl, headUrl, shopname+text, shopname, false,shop_logo);
			break;
		}
		// Recorded for every item tap, after the share call returns.
		onEvent(mContext, UmengEvenStatistics.ShareShopEvent.getCode());
	}

	/**
	 * Unsubscribes from the notification manager, clears both view listeners, and closes the
	 * progress dialog if a share is still showing it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyNotificationManager.manager.removeListener(this);
		productLayout.setOnClickListener(null);
		mListview.setOnItemClickListener(null);
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
		}
	
	}

	/**
	 * start_share shows the dialog and end_share cancels it; any other key is ignored.
	 */
	@Override
	public void onNotification(String notificationKey, NotificationListener.Notification notification) {
		if (notificationKey.equals(NotificationKeys.start_share)) {
			waitDialog.show();
		} else if (notificationKey.equals(NotificationKeys.end_share)) {
			waitDialog.cancel();
		}
	}
}
