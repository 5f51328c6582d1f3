/*
 * Callback receiving a map from each ShareSDK Platform to its own string-keyed parameter map.
 */
package com.dranefen.kaidianbao.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback {
	public void doShare(HashMap<Platform, HashMap<String, Object>> shareParamsMap);
}
