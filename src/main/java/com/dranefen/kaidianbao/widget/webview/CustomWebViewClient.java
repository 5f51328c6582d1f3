package com.dranefen.kaidianbao.widget.webview;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * Base WebViewClient of the app's web screens; it keeps the screen's context for subclasses.
 */
public class CustomWebViewClient extends WebViewClient {
	/**
	 * This is set only by the constructor, for subclasses to use.
	 */
	protected Context mContext;

	public CustomWebViewClient(Context context) {
		mContext = context;
	}
}
