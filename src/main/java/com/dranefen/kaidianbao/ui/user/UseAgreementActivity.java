package com.dranefen.kaidianbao.ui.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.widget.NavBar;

/**
 * Shows an agreement page from the server: extra "type" 0 is the user agreement, 1 the operation
 * management agreement.
 */
public class UseAgreementActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_agreement);
		// Any type other than 0, not only 1, picks the operation management agreement.
		boolean user = getIntent().getIntExtra("type", 0) == 0;
		// The same flag picks both the title and the URL below, so the two always belong to the
		// same agreement.
		mPageName = getString(user ? R.string.useagreementactivity_user
				: R.string.useagreementactivity_operation);
		NavBar navBar = (NavBar) findViewById(R.id.nav_bar);
		navBar.setTitle(mPageName);
		navBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview);
		// Links open inside this page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		// The URL is fixed by the extra alone; the page has no other input.
		webView.loadUrl(user ? UrlHelper.getRegistrationProtocolUrl() : UrlHelper
				.getCommodityManagementUrl());
	}
}
