// Stand-in for Apache Cordova 3.x's CallbackContext (org.apache.cordova); the served Cordova 10+ has
// another API. Sends one result back to the page's cordova.exec callbacks.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success(String message) {
		send(true, JSONObject.quote(message));
	}

	public void success(JSONObject message) {
		send(true, message.toString());
	}

	public void error(String message) {
		send(false, JSONObject.quote(message));
	}

	/**
	 * Unlike Cordova, there is no keepCallback, so later results are always dropped.
	 */
	private synchronized void send(boolean ok, String message) {
		if (finished) {
			return;
		}
		finished = true;
		webView.sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + "," + message + ")");
	}
}
