/*
 * Shows the product page for the Goods passed in the intent inside a WebView, with back, refresh
 * and close actions in the nav bar. onCreate sets the layout, then findViewById reads the views
 * and the Goods, then registerListener configures the WebView and starts the load, so the Goods
 * must be read before loading begins. The inner client shows a loading dialog for each page. It
 * swaps the WebView for a refresh text when there is no network or a load fails, and it handles
 * some links itself. Back, from the key or the nav bar, steps back through WebView history and
 * finishes only when there is no history left.
 */
package com.dranefen.kaidianbao.ui.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranefen.kaidianbao.Interface.IWebViewLoad;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.webview.CustomWebChromeClient;
import com.dranefen.kaidianbao.widget.webview.CustomWebViewClient;

/**
 * 商品预览
 */
public class ProductPreviewActivity extends BaseActivity implements
		IWebViewLoad, View.OnClickListener {
	private WebView webView;
	private TextView mTxtFresh;
	private NavBar mNavBar;
	private CustomProgressDialog waitDialog;
	private Goods outGood;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		mPageName = "预览商品";

		outGood = null;
		findViewById();
		registerListener();
	}

	/**
	 * Takes no arguments, so the calls inside with an id resolve to the Activity's
	 * findViewById(int), not to this method.
	 */
	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		webView = (WebView) findViewById(R.id.webview);
		mTxtFresh = (TextView) findViewById(R.id.txt_refresh);
		// 由Intent拿到good
		outGood = (Goods) getIntent().getSerializableExtra("good");
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在加载...");
	}

	private void registerListener() {
		mTxtFresh.setOnClickListener(this);
		mNavBar.registerBackTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After stepping back in history, the close button is shown so the user can leave
				// the screen in one tap instead of walking back through every page.
				if (webView.canGoBack()) {
					webView.goBack();
					mNavBar.showCloseButton();
				} else {
					finish();
				}
			}

		}, "返回");
		mNavBar.registerRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reLoad();
			}
		}, "刷新");
		mNavBar.registerColoseListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				onEvent(mContext, UmengEvenStatistics.WebViewCloseEvent.getCode());
			}
		});

		mNavBar.setTitle(R.string.productpreviewactivity_tit);
		String good_url = UrlHelper.getGoodUrl(outGood.id);
		WebSettings webSettings = webView.getSettings();
		// Network images stay blocked until onPageFinished unblocks them, so the page text is
		// shown before its images load.
		webSettings.setBlockNetworkImage(true);
		webSettings.setUserAgentString("kaidianbao");
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置WebView的client
		CustomWebChromeClient webChromeClient = new CustomWebChromeClient(
				"错误提示");
		webView.setWebChromeClient(webChromeClient);
		myWebViewClient mwc = new myWebViewClient(this);
		webView.setWebViewClient(mwc);
		// The clients are set before loadUrl, so the loading dialog and error handling also apply
		// to the first page.
		webView.loadUrl(good_url);
		mTxtFresh.setOnClickListener(this);
	}

	private void unregisterListener() {
		mTxtFresh.setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		unregisterListener();

		super.onDestroy();
	}

	/**
	 * Android手机的硬件返回键后退
	 */
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
			mNavBar.showCloseButton();

		} else {
			finish();
		}
	}

	/**
	 * 重新加载当前的webview
	 */
	public void reLoad() {
		webView.reload();
	}

	@Override
	public void onClick(View v) {
		if (v == mTxtFresh) {
			reLoad();
			onEvent(mContext, UmengEvenStatistics.WebViewRefreshEvent.getCode());
		}
	}

	/**
	 * WebViewClient提供一些影响内容处理的各种事件的方法 loadUrl监听
	 * 
	 */
	@SuppressLint("DefaultLocale")
	class myWebViewClient extends CustomWebViewClient {

		public myWebViewClient(Context mContext) {
			super(mContext);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// 0 表示无网络
			if (NetworkUtil.checkNetworkType(mContext) == 0) {
				// The refresh text replaces the WebView while offline; the dialog is still shown
				// and is cancelled by the finish or error callback.
				mTxtFresh.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
			} else {
				mTxtFresh.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

			}
			waitDialog.show();
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			waitDialog.cancel();
			// Unblocking here lets the images held back since setup load into the finished page.
			webView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}


		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// SSL and load errors both go through fail, which hides the WebView behind the refresh
			// text. Tapping that text reloads, and onPageStarted shows the WebView again once the
			// network is back.
			fail();
		}

		private void fail() {
			waitDialog.cancel();
			mTxtFresh.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
			LogManager.d("错误了");
			ToastManager.manager.show(ProductPreviewActivity.this, R.string.obligationfragment_check_net);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			fail();
		}

		// 重写 shouldOverrideUrlLoading方法，就可以不调起系统的浏览器了
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true stops the WebView from loading the URL itself. That is the case for
			// video and dial links, while the "type=shouye" case closes the screen and still
			// returns false.
			boolean jump = false;

			if (url.toLowerCase().contains("type=shouye")) {
				// 跳转到关闭
				finish();
			} else if (url.toLowerCase().endsWith(".mp4")) {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setDataAndType(Uri.parse(url), "video/*");
				startActivity(it);
				jump = true;
			} else if (url.toLowerCase()
					.startsWith("tel:")) {
				Uri uri = Uri.parse(url);
				// 调用系统拨号程序
				Intent it = new Intent(Intent.ACTION_DIAL, uri);
				mContext.startActivity(it);

				jump = true;
			}
			return jump;
		}

	}

}
