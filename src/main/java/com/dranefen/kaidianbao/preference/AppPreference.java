/*
 * Stores a first-login flag in a preferences file named after the version code, such as "kdb_v12"
 * for code 12, so a new version code starts again at true.
 */
package com.dranefen.kaidianbao.preference;

import android.content.Context;

import com.dranefen.kaidianbao.util.AppUtils;

public class AppPreference extends BasePreference {
	private final String KEY_FIRST_LOGIN = "first_login";

	public AppPreference(Context context) {
		super(context, "kdb_v" + AppUtils.getVersionCode(context));
	}

	public void setNoFirstLogin() {
		editor.putBoolean(KEY_FIRST_LOGIN, false);
		editor.commit();
	}

	public boolean firstLogin() {
		return sp.getBoolean(KEY_FIRST_LOGIN, true);
	}
}
