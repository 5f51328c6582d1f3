/*
 * Application subclass that sets up process-wide services at start-up: the image loader and its
 * disk cache, ShareSDK, a Configuration, JPush and a shared Apache HttpClient. It keeps static
 * handles to the application context and to itself, so getInstance and the static share helpers
 * depend on onCreate having run. The two share methods fill a OnekeyShare from the given URL,
 * image, text and platform and then show it. The HttpClient is created in onCreate, rebuilt in
 * onLowMemory and shut down in onTerminate. A static timestamp backs a simple double-click guard.
 */
package com.dranefen.kaidianbao;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.dranefen.kaidianbao.constant.AppConstant;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.model.Version;
import com.dranefen.kaidianbao.nslogger.NSLogger;
import com.dranefen.kaidianbao.onekeyshare.OnekeyShare;
import com.dranefen.kaidianbao.preference.Configuration;
import com.dranefen.kaidianbao.util.Strings;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Application对象
 */
@SuppressLint("SdCardPath")
public class AppContext extends Application {

    /**
     * Null until onCreate assigns it; showShare and showShareShop read it directly, so they can
     * only be used after the Application has been created.
     */
    public static Context mContext;

	private Version version;

	/**
	 * Set to this in onCreate and returned by getInstance, which gives null before that point.
	 */
	private static AppContext appContext;

	/**
	 * Time in milliseconds of the last click that isFastDoubleClick accepted. It starts at 0, so
	 * the first call is never treated as a double click.
	 */
	private static long lastClickTime;

	private boolean isUpdate;

	public boolean isLogin = false;

    /**
     * Built by createHttpClient and replaced in onLowMemory. A reference kept across onLowMemory
     * points at a client whose connection manager has been shut down, so callers should fetch the
     * client through getHttpClient each time.
     */
    private HttpClient httpClient;

	Configuration config;

	/**
	 * Created together with the field and returned unchanged by getMywmParams, so every caller
	 * shares and mutates the same LayoutParams instance.
	 */
	private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

	public WindowManager.LayoutParams getMywmParams() {
		return wmParams;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// 初始化Context
        mContext = getApplicationContext();
		appContext = this;

		// Runs first, because ImageLoader.getInstance must be initialised before any view asks it
		// to display an image.
		initImageLoader(this);

		ShareSDK.initSDK(mContext, null, true);

		// 初始化应用配置
		config = new Configuration(mContext);

		// 极光推送初始化
		JPushInterface.init(this);

		NSLogger.enableDebug(mContext, false, "192.168.0.127", 50000, true);
		if (AppConstant.isDebug) {
			JPushInterface.setDebugMode(AppConstant.isDebug); // 设置开启日志,发布时请关闭日志
		}

        // Built last; until this line runs, getHttpClient returns null.
        httpClient = createHttpClient();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		ShareSDK.stopSDK(mContext);
        shutdownHttpClient();
	}

	/**
	 * 获得当前app运行的AppContext
	 */
	public static AppContext getInstance() {
		return appContext;
	}

	public Version getVersion() {
		return version;
	}

	// 初始化ImageLoader
	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		}

		// Defaults for every display request that passes no options of its own: images are cached
		// in memory and on disc, and the target view is reset before a load starts, so a recycled
		// view does not show its previous picture.
		DisplayImageOptions mNormalImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(AppConstant.RGB_CONFIG)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.resetViewBeforeLoading(true)

				.build();

		// The disc cache has no size limit and lives in the directory given by FileManager. LIFO
		// order serves the most recently requested images first, such as rows that have just
		// scrolled into view. Three worker threads run below normal priority, and only one
		// in-memory size is kept for each image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(mNormalImageOptions)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(FileManager.manager.imageCatchDir())))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(3)
                .build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Uses content as both the title and the text. When captureView is true the given view is
	 * shared and imageUrl is ignored. A non-empty url fills all three URL fields, a null platform
	 * leaves setPlatform uncalled, and an analytics event is recorded before the dialog opens.
	 */
	public static void showShare(boolean silent, String platform, String url,
			String imageUrl, String content, boolean captureView, View view) {
		OnekeyShare oks = null;
		oks = new OnekeyShare();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(content);
		// 标题内容
		oks.setSite("");
		oks.setNotification(R.drawable.app_icon, mContext.getString(R.string.app_name));
		// 捕获屏幕分享
		if (captureView) {
			oks.setViewToShare(view);
		} else {
			if (Strings.isNotEmpty(imageUrl)) {
				oks.setImageUrl(imageUrl);
			}
		}

		// titleUrl QQ和QQ空间跳转链接
		if (Strings.isNotEmpty(url)) {
			oks.setUrl(url);
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(url);
			// 网站地址，微信、Facebook等使用
			oks.setSiteUrl(url);
		}
		LogManager.d("url=" + url);
		// text是分享文本，所有平台都需要这个字段
		if (Strings.isNotEmpty(content)) {
			oks.setText(content);
		}
		// 商铺名
		oks.setVenueName("");
		oks.setSilent(silent);
		// 商铺描述
		oks.setVenueDescription("");
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();

		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// Every call records the same event code, whatever the platform or content.
		MobclickAgent.onEvent(mContext,
				UmengEvenStatistics.MineShopBabyEvent.getCode());

		// 进入分享默认编辑界面
		oks.show(mContext);
	}

	/**
	 * Differs from showShare in three ways: the title is separate from the text, the site is set
	 * to the app name, and the title is also used as the venue name and description. It records no
	 * analytics event.
	 */
	public static void showShareShop(boolean silent, String platform,
			String url, String imageUrl, String content, String title,
			boolean captureView, View view) {
		OnekeyShare oks = null;
		oks = new OnekeyShare();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title);
		// 标题内容
		oks.setSite(mContext.getString(R.string.app_name));
		oks.setNotification(R.drawable.app_icon, mContext.getString(R.string.app_name));
		// 捕获屏幕分享
		if (captureView) {
			oks.setViewToShare(view);
		} else {
			if (Strings.isNotEmpty(imageUrl)) {
				oks.setImageUrl(imageUrl);
			}
		}

		// titleUrl QQ和QQ空间跳转链接
		if (Strings.isNotEmpty(url)) {
			oks.setUrl(url);
			// titleUrl QQ和QQ空间跳转链接
			oks.setTitleUrl(url);
			// 网站地址，微信、Facebook等使用
			oks.setSiteUrl(url);
		}
		LogManager.d("url=" + url);
		// text是分享文本，所有平台都需要这个字段
		if (Strings.isNotEmpty(content)) {
			oks.setText(content);
		}
		// 商铺名
		oks.setVenueName(title);
		oks.setSilent(silent);
		// 商铺描述
		oks.setVenueDescription(title);
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode();

		// 进入分享默认编辑界面
		oks.show(mContext);
	}

	/**
	 * Maps the numeric action codes below to readable names; any other value, for example 3 or 4,
	 * returns UNKNOWN.
	 */
	public static String actionToString(int action) {
		switch (action) {
		case 1:
			return "ACTION_AUTHORIZING";
		case 2:
			return "ACTION_GETTING_FRIEND_LIST";
		case 6:
			return "ACTION_FOLLOWING_USER";
		case 5:
			return "ACTION_SENDING_DIRECT_MESSAGE";
		case 7:
			return "ACTION_TIMELINE";
		case 8:
			return "ACTION_USER_INFOR";
		case 9:
			return "ACTION_SHARE";
		default: {
			return "UNKNOWN";
		}
		}
	}

    public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * 
	 * 描述：判断窗口是否在0.5秒内被点击了两次,原因：防止快速点击.
	 */
	public static boolean isFastDoubleClick() {
		// A call within 500 ms of the last accepted click returns true and leaves lastClickTime
		// unchanged, so the window is measured from the last accepted click rather than the last
		// attempt. Example: a click is accepted at 1000; a call at 1300 gives 300 and is rejected;
		// a call at 1600 gives 600 and is accepted. A difference of 0 or less also counts as a new
		// click.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The pooled connections are dropped and a fresh client serves the later requests.
        shutdownHttpClient();
        httpClient = createHttpClient();
    }

    private HttpClient createHttpClient() {
        // HTTP/1.1 with a 20-second connect timeout, a 20-second read timeout and 8 KB socket
        // buffers.
        final HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "ISO-8859-1");
        // With Expect: 100-continue, the server can refuse a request before its body is sent.
        HttpProtocolParams.setUseExpectContinue(params, true);
        int timeout_connection = 20 * 1000; // 连接超时时间.
        HttpConnectionParams.setConnectionTimeout(params, timeout_connection);
        int timeout_socket = 20 * 1000; // socke连接后等待数据的时间.
        HttpConnectionParams.setSoTimeout(params, timeout_socket);
        HttpConnectionParams.setSocketBufferSize(params, 8192);

        // Only http on port 80 and https on port 443 are registered; requests to any other scheme
        // have no socket factory.
        final SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory
                .getSocketFactory(), 443));

        // A pooled, thread-safe manager lets several threads use the one client at the same time.
        final ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
                params, schReg);

        return new DefaultHttpClient(connMgr, params);
    }


    private void shutdownHttpClient() {
        // The null checks allow this to run even before createHttpClient has produced a client.
        if (httpClient != null && httpClient.getConnectionManager() != null) {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Returns null before onCreate has finished, and a different instance after each onLowMemory.
     */
    public HttpClient getHttpClient() {
        return httpClient;
    }

}
