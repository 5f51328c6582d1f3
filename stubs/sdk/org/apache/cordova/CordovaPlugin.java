// Stand-in for Apache Cordova 3.x's CordovaPlugin (org.apache.cordova); the served Cordova 10+ has
// another API. CordovaWebView makes one instance per registered plugin and calls execute.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Unlike Cordova, there is no initialize(), so plugins get no cordova or webView fields.
 */
public class CordovaPlugin {
	/** Returns false for an action the plugin does not know. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
