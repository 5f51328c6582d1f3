package com.dranefen.kaidianbao.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.ui.MainFrameActivity;
import com.dranefen.kaidianbao.ui.NotificationResumeActivity;
import com.dranefen.kaidianbao.ui.WelcomeActivity;

/**
 * Takes JPush's broadcasts to RemoteNotificationHandler while the main screen runs; when it does
 * not, only a tapped notification is taken, as a first launch (MainFrameActivity and the orders
 * screen then read launchInfo once when they start). A tapped notification
 * brings the running app forward through NotificationResumeActivity, which finishes at once and
 * uncovers the task's top screen, or else starts the app from its launcher screen.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras become an empty bundle, so the handler always gets one.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// Running means a MainFrameActivity is in AppManager's stack, matched by simple name.
		boolean running = AppManager.getAppManager().equalsActivity(MainFrameActivity.class.getSimpleName());
		boolean opened = JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction());
		if (running || opened) {
			// The last argument is true when the app is not running, which is the first-launch
			// case.
			RemoteNotificationHandler.handler.handleNotification(context, extras, !running);
		}
		if (opened) {
			// Built like the launcher's own intent, so an existing task of the app is brought
			// forward rather than a second one started.
			Intent open = running ? new Intent(context, NotificationResumeActivity.class)
					: new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
							.setClass(context, WelcomeActivity.class);
			// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(open);
		}
	}
}
