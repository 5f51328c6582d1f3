// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which no registry serves.
// No outside service is reached: an authorize or a share reports to the listener, on the main
// thread, as the service does once the user has agreed. Authorizations are kept until removed.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final SharedPreferences db;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		db = context.getSharedPreferences("sharesdk", Context.MODE_PRIVATE);
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return db.getBoolean(name, false);
	}

	public void removeAccount() {
		db.edit().remove(name).commit();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void authorize() {
		report(ACTION_AUTHORIZING, null);
	}

	public void share(ShareParams params) {
		report(ACTION_SHARE, params.toMap());
	}

	private void report(final int action, final HashMap<String, Object> params) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				PlatformActionListener l = listener;
				if (params != null && params.get("text") == null && params.get("imageUrl") == null
						&& params.get("imagePath") == null) {
					if (l != null) {
						l.onError(Platform.this, action, new IllegalArgumentException("nothing to share"));
					}
					return;
				}
				if (action == ACTION_AUTHORIZING) {
					db.edit().putBoolean(name, true).commit();
				}
				if (l != null) {
					l.onComplete(Platform.this, action, new HashMap<String, Object>());
				}
			}
		});
	}

	/** What to share, under ShareSDK's keys (title, text, imageUrl, imagePath, url, titleUrl, ...). */
	public static class ShareParams {
		private final HashMap<String, Object> params;

		public ShareParams(HashMap<String, Object> params) {
			this.params = new HashMap<String, Object>(params);
		}

		public HashMap<String, Object> toMap() {
			return params;
		}
	}
}
