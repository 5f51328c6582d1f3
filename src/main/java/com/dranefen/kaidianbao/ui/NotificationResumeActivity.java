/*
 * Finishes itself on every resume, so it stays open only briefly.
 */
package com.dranefen.kaidianbao.ui;

import android.app.Activity;

public class NotificationResumeActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		finish();
	}
}
