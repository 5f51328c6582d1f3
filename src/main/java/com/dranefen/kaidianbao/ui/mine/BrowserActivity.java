/*
 * Shows a web page in a CordovaWebView, taking the address and title from the "url" and "name"
 * intent extras. A progress dialog covers each page load, and mailto:, geo: and tel: links go to
 * the system instead of the view. On resume the activity stores itself in
 * AppControl.webviewActivity, so plugin calls from its pages start their screens from it. The nav
 * bar offers back through page history, refresh and close.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dranefen.kaidianbao.Interface.IWebViewLoad;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseBrowserActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.lang.ref.WeakReference;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

public class BrowserActivity extends BaseBrowserActivity implements IWebViewLoad {
	private NavBar mNavbar;
	private String url;
	private String name;
	private CustomProgressDialog waitDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strategy);
		findViewById();
		initView();
	}

	private void findViewById() {
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		mPageName = name;
		mNavbar = (NavBar) findViewById(R.id.nav_bar);
		mNavbar.setTitle(name);
		appView = (CordovaWebView) findViewById(R.id.strategy_web);
		// Transparent, so the layout background shows until the page draws.
		appView.setBackgroundColor(Color.TRANSPARENT);
		registerListener();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(waitDialog != null && waitDialog.isShowing()){
			waitDialog.cancel();
		}
	}

	private void initView() {
		// The dialog must exist before the client below is installed, because that client's
		// page-start and page-finish callbacks show and cancel it.
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在加载...");
		loadUrl(url);

		WebSettings settings = appView.getSettings();
		// Wide viewport plus overview mode make pages lay out at their own viewport width and
		// start zoomed out to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		VersionCompatibilityHelper.setInitialScale(appView);

		appView.setWebViewClient(new CordovaWebViewClient(this, appView){
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
													final String url) {
				// Only these three schemes leave the WebView, through an ACTION_VIEW intent.
				// Returning false lets every other URL load inside it.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				waitDialog.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				waitDialog.cancel();
			}
		});

		// The starting URL is checked for the same schemes, after loadUrl has already been called
		// with it.
		if(url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
	}

	private void registerListener() {
		mNavbar.registerBackTextListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (appView.canGoBack()) {
							appView.goBack();
							// After a step back in history the close button is shown, so the user
							// can leave in one tap instead of walking back through every page.
							mNavbar.showCloseButton();
						} else {
							finish();
						}
					}

				}, "返回");

		mNavbar.registerRightTextListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						reLoad();
					}

				}, "刷新");
        mNavbar.registerColoseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                onEvent(mContext,UmengEvenStatistics.WebViewCloseEvent.getCode());
            }
        });
	}
	@Override
	public void onBackPressed() {
		// The hardware back key walks the same history but does not reveal the close button.
		if (appView.canGoBack()) {
			appView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new weak reference on each resume makes this the activity AppControl acts on,
		// replacing any earlier one.
		AppControl.webviewActivity = new WeakReference<>(this);
	}

	@Override
	public void reLoad() {
		appView.reload();
		onEvent(mContext,UmengEvenStatistics.WebViewRefreshEvent.getCode());
	}
}
