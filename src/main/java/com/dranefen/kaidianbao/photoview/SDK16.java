package com.dranefen.kaidianbao.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Holds the SDK 16 call to View.postOnAnimation in its own class.
 */
@TargetApi(16)
public class SDK16 {

	/**
	 * Added in SDK 16
	 */
	public static void postOnAnimation(View view, Runnable r) {
		// Callers must check the running SDK is at least 16 before calling, since this method does
		// not exist on older devices.
		view.postOnAnimation(r);
	}
}
