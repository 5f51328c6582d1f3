/*
 * Base for fragment screens. On create it runs the onPreInject hook, then DroidParts injection,
 * then registers the activity with AppManager. On resume and pause it registers and unregisters
 * the EventBus receiver, Umeng page tracking and notification listeners, and it sends an
 * AliveTimeApi call on each resume. A shared listener handles two keys: toLogin clears the
 * activity stack and opens WelcomeActivity, and updateApp shows an update dialog that starts a
 * download service.
 */
package com.dranefen.kaidianbao.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.model.UpdateInfo;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.restapi.AliveTimeApi;
import com.dranefen.kaidianbao.service.DownLoadService;
import com.dranefen.kaidianbao.ui.WelcomeActivity;
import com.dranefen.kaidianbao.widget.UpdateDialog;
import com.umeng.analytics.MobclickAgent;

import org.droidparts.Injector;
import org.droidparts.bus.EventBus;
import org.droidparts.contract.Injectable;

public abstract class BaseActivity extends FragmentActivity implements
		Injectable {
	protected Context mContext;
	/**
	 * Name reported to Umeng on page start and end; subclasses set it before onResume to be
	 * tracked under their own page.
	 */
	public String mPageName = "";

	/**
	 * Hook for subclasses, run after super.onCreate and before fields are injected.
	 */
	public void onPreInject() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onPreInject();
		// Injection comes after the hook, so anything the hook prepares is in place, and before
		// AppManager sees the activity.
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
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each registration here is undone in onPause, so these receivers act only while the
		// activity is resumed.
		EventBus.registerAnnotatedReceiver(this);
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);
		// A keep-alive call is made on every resume, not only the first.
		new AliveTimeApi().call();
		MyNotificationManager.manager.addListener(NotificationKeys.updateApp, listener);
		MyNotificationManager.manager.addListener(NotificationKeys.toLogin, listener);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.unregisterAnnotatedReceiver(this);
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
		MyNotificationManager.manager.removeListener(listener);
	}

	public static void onEvent(Context context, String id) {
		MobclickAgent.onEvent(context, id);
	}

	private NotificationListener listener = new NotificationListener() {
		@Override
		public void onNotification(String notificationKey,
				NotificationListener.Notification notification) {
			// toLogin restarts at WelcomeActivity unless AppManager already reports
			// WelcomeActivity.
			if (notificationKey.equals(NotificationKeys.toLogin)) {
				if (!AppManager.getAppManager().equalsActivity(
						WelcomeActivity.class.getSimpleName())) {
					AppManager.finishAllActivity();
					Intent intent = new Intent(BaseActivity.this,
							WelcomeActivity.class);
					startActivity(intent);
				}
			} else if (notificationKey.equals(NotificationKeys.updateApp)) {
				// The updateApp payload must be an UpdateInfo, or the cast throws.
				final UpdateInfo updateInfo = (UpdateInfo) notification.object;
				final UpdateDialog updateDialog = new UpdateDialog(mContext);
				updateDialog.setSingleUpdate();
				// Clicking update passes downloadURL to DownLoadService as the url extra, closes
				// the dialog and finishes this activity.
				updateDialog.registerUpdateButton(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(BaseActivity.this,
								DownLoadService.class);
						intent.putExtra("url", updateInfo.downloadURL);
						startService(intent);
						updateDialog.cancel();
						finish();
					}
				});
				updateDialog.show();
			}
		}
	};
}
