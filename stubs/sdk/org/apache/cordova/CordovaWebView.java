// Stand-in for Apache Cordova 3.x's CordovaWebView (org.apache.cordova); the served Cordova 10+ has
// another API. A WebView that reads the plugins from res/xml/config.xml (<feature name> with its
// android-package param) and exposes "_cordovaNative.exec(service, action, callbackId, argsJson)"
// to pages; CordovaWebViewClient gives pages the `cordova` object that calls it.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class CordovaWebView extends WebView {
	private final HashMap<String, String> pluginClasses = new HashMap<String, String>();
	private final HashMap<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CordovaWebView(Context context) {
		this(context, null);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		readConfig(context);
		addJavascriptInterface(new Bridge(), "_cordovaNative");
	}

	private void readConfig(Context context) {
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			return;
		}
		XmlResourceParser xml = context.getResources().getXml(id);
		try {
			String feature = null;
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if (xml.getName().equals("feature")) {
					feature = xml.getAttributeValue(null, "name");
				} else if (xml.getName().equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
					pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("bad res/xml/config.xml", e);
		} finally {
			xml.close();
		}
	}

	/** Runs the script in the page, on the main thread. */
	public void sendJavascript(final String js) {
		// The script runs right away on the main thread, whereas Cordova 3.x queues it in
		// NativeToJsMessageQueue for the page to fetch.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					evaluateJavascript(js, null);
				} else {
					loadUrl("javascript:" + js);
				}
			}
		});
	}

	private synchronized CordovaPlugin plugin(String service) throws ReflectiveOperationException {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && pluginClasses.containsKey(service)) {
			plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
			plugins.put(service, plugin);
		}
		return plugin;
	}

	/** The object pages reach as _cordovaNative; calls arrive on the WebView's JavaScript thread. */
	public class Bridge {
		@JavascriptInterface
		public void exec(String service, String action, String callbackId, String args) {
			CallbackContext callback = new CallbackContext(callbackId, CordovaWebView.this);
			try {
				CordovaPlugin plugin = plugin(service);
				if (plugin == null) {
					callback.error("Class not found: " + service);
				} else if (!plugin.execute(action, new JSONArray(args), callback)) {
					callback.error("Invalid action: " + action);
				}
			} catch (JSONException e) {
				callback.error(e.getMessage());
			} catch (ReflectiveOperationException e) {
				callback.error("Class not found: " + service);
			}
		}
	}
}
