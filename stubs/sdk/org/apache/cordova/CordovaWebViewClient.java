// Stand-in for Apache Cordova 3.x's CordovaWebViewClient (org.apache.cordova); the served Cordova 10+
// has another API. When a page has loaded it gives the page a small `cordova` object (instead of
// cordova.js): cordova.exec(success, fail, service, action, args) reaches the plugin that
// res/xml/config.xml registers under `service`, and 'deviceready' is fired on the document.
package org.apache.cordova;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CordovaWebViewClient extends WebViewClient {
	private static final String BRIDGE = "if(!window.cordova){window.cordova={n:0,cb:{},"
			+ "exec:function(s,f,service,action,args){var id=service+cordova.n++;cordova.cb[id]=[s,f];"
			+ "_cordovaNative.exec(service,action,id,JSON.stringify(args||[]));},"
			+ "callbackFromNative:function(id,ok,msg){var c=cordova.cb[id],fn=c&&c[ok?0:1];"
			+ "delete cordova.cb[id];if(fn)fn(msg);}};"
			+ "var e=document.createEvent('Events');e.initEvent('deviceready',false,false);document.dispatchEvent(e);}";

	private final CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		appView = view;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Unlike cordova.js, the cordova object exists only after load, so earlier exec calls
		// fail.
		appView.sendJavascript(BRIDGE);
	}
}
