/*
 * The setters only fill params and a few fields. show() picks a host Activity, may snapshot a view
 * into imagePath, and reaches edit() directly or through a platform picker. edit() shares at once
 * or after an edit dialog, share() makes this object ShareSDK's listener, and all three callbacks
 * end in end(). end() uses the context saved by show(), so show() must run first.
 */
package com.dranefen.kaidianbao.onekeyshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.FileHelper;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * One-key share: collects the content under ShareSDK's parameter names, lets the user pick a
 * platform when none is set and edit the text unless silent, then shares through ShareSDK. Its
 * dialogs sit on the given Activity, or on the top one when given the application context.
 * "start_share" is posted when the share starts and "end_share" when the platform reports back;
 * the outcome is shown as a status-bar notification with the icon and title of setNotification.
 */
public class OnekeyShare implements PlatformActionListener {
	/**
	 * Fixed id, so each new result notification replaces the previous one instead of stacking.
	 */
	private static final int NOTIFY_ID = 0x5A4E;

	/**
	 * Keyed by ShareSDK parameter names and never cleared, so values carry over to later shares
	 * from the same instance, including an imagePath from an earlier capture.
	 */
	private final HashMap<String, Object> params = new HashMap<String, Object>();
	/**
	 * Null means the user picks from ShareSDK's platform list.
	 */
	private String platform;
	private boolean silent;
	private View viewToShare;
	private int notifyIcon;
	private String notifyTitle;
	/**
	 * Application context set by show() and read by end(); null until show() runs.
	 */
	private Context context;

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		params.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName) {
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription) {
		params.put("venueDescription", venueDescription);
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** A screenshot of this view is shared instead of imageUrl. */
	public void setViewToShare(View viewToShare) {
		this.viewToShare = viewToShare;
	}

	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	/** The edit page is always a dialog here. */
	public void setDialogMode() {
	}

	/** This ShareSDK signs in without the other services' apps, so there is no SSO to switch off. */
	public void disableSSOWhenAuthorize() {
	}

	public void show(Context ctx) {
		context = ctx.getApplicationContext();
		if (viewToShare != null) {
			capture(viewToShare);
		}
		Activity host = ctx instanceof Activity ? (Activity) ctx
				: AppManager.activityStack.isEmpty() ? null : AppManager.activityStack.peek();
		// Climbs to the outermost parent activity, so dialogs are built on it rather than on an
		// embedded child.
		while (host != null && host.getParent() != null) {
			host = host.getParent();
		}
		if (platform != null) {
			// A null host still shares, because edit() then skips its dialog.
			edit(host, ShareSDK.getPlatform(ctx, platform));
		} else if (host != null) {
			final Activity activity = host;
			final Platform[] list = ShareSDK.getPlatformList();
			// names[i] mirrors list[i], so the clicked index selects the matching platform.
			String[] names = new String[list.length];
			for (int i = 0; i < list.length; i++) {
				names[i] = list[i].getName();
			}
			new AlertDialog.Builder(host).setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					edit(activity, list[which]);
				}
			}).show();
		}
	}

	private void capture(View view) {
		// A view that has not been laid out has zero size and cannot back a bitmap, so nothing is
		// captured and params keeps whatever image it had.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		FileHelper.mkdir(FileManager.manager.tempImageDir());
		File file = new File(FileManager.manager.tempImageDir(), "share.png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			// Set only after the PNG is fully written; a failed write leaves any earlier imagePath
			// in place.
			params.put("imagePath", file.getPath());
		} catch (IOException e) {
			LogManager.e("share capture: " + e.getMessage());
		}
	}

	private void edit(Activity host, final Platform target) {
		// Without a host there is no window for a dialog, so host-less shares go straight out, as
		// silent ones do.
		if (silent || host == null) {
			share(target);
			return;
		}
		final EditText text = new EditText(host);
		text.setText((String) params.get("text"));
		// Cancelling this dialog ends the flow quietly: share() never runs, so neither start_share
		// nor end_share is posted.
		new AlertDialog.Builder(host).setTitle(target.getName()).setView(text)
				.setNegativeButton("取消", null)
				.setPositiveButton("分享", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The edited text replaces text in params, so it also persists for later
						// shares.
						params.put("text", text.getText().toString());
						share(target);
					}
				}).show();
	}

	private void share(Platform target) {
		MyNotificationManager.manager.postNotification(NotificationKeys.start_share);
		// Set before the share starts, so the result comes back to this object's callbacks.
		target.setPlatformActionListener(this);
		target.share(new Platform.ShareParams(params));
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		end("分享成功");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		end("分享失败");
	}

	@Override
	public void onCancel(Platform platform, int action) {
		end("分享已取消");
	}

	@SuppressWarnings("deprecation")
	private void end(String result) {
		// An icon of 0, the default when setNotification was never called, skips the status-bar
		// notification; end_share is still posted.
		if (notifyIcon != 0) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(NOTIFY_ID, new Notification.Builder(context).setSmallIcon(notifyIcon)
					.setContentTitle(notifyTitle).setContentText(result).setAutoCancel(true).getNotification());
		}
		MyNotificationManager.manager.postNotification(NotificationKeys.end_share);
	}
}
