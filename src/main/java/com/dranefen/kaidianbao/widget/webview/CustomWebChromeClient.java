/*
 * Replaces WebView's default JavaScript alert with a native AlertDialog that shows the title given
 * at construction and the page's message. The page's alert stays pending until OK confirms the
 * JsResult.
 */
package com.dranefen.kaidianbao.widget.webview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alerts in a native dialog with a fixed title.
 */
public class CustomWebChromeClient extends WebChromeClient {
	private final String title;

	public CustomWebChromeClient(String title) {
		this.title = title;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		// Because the dialog cannot be cancelled, a back press cannot close it without calling
		// result.confirm().
		new AlertDialog.Builder(view.getContext()).setTitle(title).setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						result.confirm();
					}
				}).show();
		// Returning true tells WebView that the alert is handled here, so WebView shows no dialog
		// of its own.
		return true;
	}
}
