// Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK), which no registry serves.
// It hands out one Platform per name; their authorizations are kept in the app's preferences.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
	private static Context context;
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * appKey and enableStatistics are ignored here, while ShareSDK uses the key to register the
	 * app.
	 */
	public static synchronized void initSDK(Context ctx, String appKey, boolean enableStatistics) {
		context = ctx.getApplicationContext();
		platforms.clear();
	}

	public static synchronized void stopSDK(Context ctx) {
		platforms.clear();
	}

	public static synchronized Platform getPlatform(Context ctx, String name) {
		if (context == null) {
			context = ctx.getApplicationContext();
		}
		return getPlatform(name);
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(context, name);
			platforms.put(name, platform);
		}
		return platform;
	}

	/** The platforms this build knows, in the order the app lists them. */
	public static Platform[] getPlatformList() {
		String[] names = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME };
		Platform[] list = new Platform[names.length];
		for (int i = 0; i < names.length; i++) {
			list[i] = getPlatform(names[i]);
		}
		return list;
	}
}
