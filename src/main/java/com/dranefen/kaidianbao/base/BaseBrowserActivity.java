/*
 * Base for Cordova screens, with the same create sequence (hook, injection, AppManager
 * registration) and the same EventBus and Umeng bookkeeping. Instead of notification listeners,
 * onResume checks whether AppManager reports the products, orders or user-centre page while no
 * user preference is stored. If so, it clears all activities and opens WelcomeActivity.
 */
package com.dranefen.kaidianbao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.AliveTimeApi;
import com.dranefen.kaidianbao.ui.PageProductsActivity;
import com.dranefen.kaidianbao.ui.PageUserCenterActivity;
import com.dranefen.kaidianbao.ui.WelcomeActivity;
import com.dranefen.kaidianbao.ui.order.PageOrdersActivity;
import com.umeng.analytics.MobclickAgent;

import org.apache.cordova.CordovaActivity;
import org.droidparts.Injector;
import org.droidparts.bus.EventBus;
import org.droidparts.contract.Injectable;

public abstract class BaseBrowserActivity extends CordovaActivity implements
		Injectable {
	protected Context mContext;
	public String mPageName = "";

	public void onPreInject() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreInject();
		Injector.inject(this);
		mContext = this;
		AppManager.getAppManager().addActivity(this);
		AppManager.getAppManager().addMemory(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AppManager.getAppManager().finalize(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Worked: resuming while PageOrdersActivity is reported and Workspace.userPreference() is
		// null sends the user to WelcomeActivity. With a stored preference, or on any other page,
		// nothing happens here.
		if ((AppManager.getAppManager().equalsActivity(
				PageProductsActivity.class.getSimpleName())
				|| AppManager.getAppManager().equalsActivity(
						PageOrdersActivity.class.getSimpleName()) || AppManager
					.getAppManager().equalsActivity(
							PageUserCenterActivity.class.getSimpleName()))
				&& Workspace.userPreference() == null) {
			AppManager.finishAllActivity();
			Intent intent = new Intent(BaseBrowserActivity.this,
					WelcomeActivity.class);
			startActivity(intent);
		}
		// These steps still run after a redirect above, because the method does not return early.
		EventBus.registerAnnotatedReceiver(this);
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		new AliveTimeApi().call();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregisterAnnotatedReceiver(this);
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	/**
	 * Static so any code holding a Context can log a Umeng event id.
	 */
	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}
}
