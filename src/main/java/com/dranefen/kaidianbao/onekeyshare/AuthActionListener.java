package com.dranefen.kaidianbao.onekeyshare;

import android.os.Handler;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Passes ShareSDK's callbacks to a Handler as a Message: arg1 is 1 for complete, 2 for error and
 * 3 for cancel, arg2 the action code and obj the platform.
 */
public class AuthActionListener implements PlatformActionListener {
	private final Handler handler;

	public AuthActionListener(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// The what is 0 for all three outcomes, so the Handler can tell them apart only by arg1.
		// The result map is not passed on.
		handler.obtainMessage(0, 1, action, platform).sendToTarget();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// The Throwable is dropped, and the Handler gets only the platform and action.
		handler.obtainMessage(0, 2, action, platform).sendToTarget();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		handler.obtainMessage(0, 3, action, platform).sendToTarget();
	}
}
