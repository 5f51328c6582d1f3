/*
 * Callback handed a ShareSDK Platform together with its ShareParams object.
 */
package com.dranefen.kaidianbao.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
