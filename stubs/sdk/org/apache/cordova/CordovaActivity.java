// Stand-in for Apache Cordova 3.x's CordovaActivity (org.apache.cordova); the served Cordova 10+ has
// another API. A plain Activity whose subclass puts a CordovaWebView from its layout into appView.
package org.apache.cordova;

import android.app.Activity;

public class CordovaActivity extends Activity implements CordovaInterface {
	protected CordovaWebView appView;

	/**
	 * This throws when appView is unset, whereas Cordova 3.x loadUrl calls init() first.
	 */
	public void loadUrl(String url) {
		appView.loadUrl(url);
	}
}
