/*
 * Drives the "About us" list screen, with rows for a tutorial page, feedback, a version check and
 * the About screen, plus "new" badges on the tutorial and update rows. At creation it starts a
 * version check, sets the badges from stored preferences, and may jump straight to a sub-screen
 * named by the launch info. The update badge shows whenever the session's updatetime differs from
 * the value saved in the global preference; tapping the update row makes the two equal.
 * Version-check results arrive through update or Noupdate and are moved to the UI thread there.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dranefen.kaidianbao.Interface.KaiDianBaoUpdate;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.model.UpdateInfo;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.notification.NotificationListener;
import com.dranefen.kaidianbao.notification.RemoteNotificationHandler;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.service.DownLoadService;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;
import com.dranefen.kaidianbao.widget.UpdateDialog;

public class AboutListActivity extends BaseActivity implements View.OnClickListener,
		NotificationListener, KaiDianBaoUpdate.UpdateListener {

	private NavBar mNavbar;
	private RelativeLayout strategy_; // 玩转攻略
	private RelativeLayout feedback_; // 吐槽意见
	private RelativeLayout update_; // 版本升级
	private RelativeLayout about_; // 关于
	public ImageView strategy_new;
	public ImageView update_new;
	private KaiDianBaoUpdate update;
	/**
	 * Stays false for the check started in initData, so a "no newer version" result is silent
	 * then. The first tap on the update row sets it true for the rest of the activity's life.
	 */
	private boolean isManualCheck = false;
	private CustomProgressDialog waitDialog;// 等待对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_about_list);
		mPageName = "关于我们";
		initView();
		initData();
		registerListener();
	}

	private void initView() {
		mNavbar = (NavBar) findViewById(R.id.nav_bar);
		mNavbar.setTitle(R.string.aboutactivity_about);
		strategy_ = (RelativeLayout) findViewById(R.id.strategy_);
		feedback_ = (RelativeLayout) findViewById(R.id.feedback_);
		update_ = (RelativeLayout) findViewById(R.id.update_);
		about_ = (RelativeLayout) findViewById(R.id.about_);
		update_new = (ImageView) findViewById(R.id.update_new);
		strategy_new = (ImageView) findViewById(R.id.strategy_new);
	}

	private void initData() {
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在检查更新...");
		update = new KaiDianBaoUpdate();
		update.registerListener(this);
		// This automatic check runs without showing waitDialog; its result comes back later
		// through update or Noupdate.
		update.checkVersion(1500);
		if(Workspace.globalPreference() != null){
			if (!Workspace.globalPreference().Strategy()) {
				strategy_new.setVisibility(View.VISIBLE);
			}
		}
		// Called directly, with no notification object, to set the update badge once before
		// registerListener subscribes to the news key.
		onNotification(NotificationKeys.news, null);

		// When launch info is present, its command opens the matching sub-screen right away.
		// Commands not listed in the switch do nothing.
		if (RemoteNotificationHandler.handler.launchInfo != null) {
			switch (RemoteNotificationHandler.handler.launchInfo.cmd()) {
			case CMD_EXTRA_MY_ABOUT:
				gotoAbout();
				break;
			case CMD_EXTRA_MY_FEEDBACK:
				gotoFeedback();
				break;
			case CMD_EXTRA_MY_STRATEGY:
				onEvent(mContext, UmengEvenStatistics.MineShopBabyEvent
						.getCode());
				gotoStrategy();
				break;
			}
		} else {
			if(Workspace.globalPreference().updateTime() != Workspace.userSession().updatetime){
				
			}
		}
	}

	private void registerListener() {
		mNavbar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		strategy_.setOnClickListener(this);
		feedback_.setOnClickListener(this);
		update_.setOnClickListener(this);
		about_.setOnClickListener(this);
		MyNotificationManager.manager.addListener(NotificationKeys.news, this);
	}

	private void unregisterListener() {
		MyNotificationManager.manager.removeListener(this);
		strategy_.setOnClickListener(null);
		feedback_.setOnClickListener(null);
		update_.setOnClickListener(null);
		about_.setOnClickListener(null);
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == strategy_) {
			gotoStrategy();
		} else if (v == feedback_) {
			gotoFeedback();
		} else if (v == about_) {
			gotoAbout();
		} else if (v == update_) {
			// Copies the session's updatetime into the preference so the two compare equal and
			// onNotification keeps the badge hidden. Posting news then notifies listeners
			// registered for that key.
			Workspace.globalPreference().setUpdateTime(Workspace.userSession().updatetime);
			MyNotificationManager.manager.postNotification(NotificationKeys.news);
			update_new.setVisibility(View.INVISIBLE);
			isManualCheck = true;
			// The manual check runs, with the wait dialog shown, only when checkNetworkType
			// returns non-zero. Otherwise the tap just clears the badge.
			if (NetworkUtil.checkNetworkType(mContext) != 0 && isManualCheck) {
				update.checkVersion(1500);
				waitDialog.show();
			}
		}
	}

	protected void gotoStrategy() {
		UIHelper.showBrowserActivity(mContext,
				Workspace.remotePreference().tutorial_url, "玩转攻略");
		// Marks the tutorial as seen so initData leaves strategy_new hidden on later visits. It
		// then posts both news and news_list.
		Workspace.globalPreference().setStrategy();
		strategy_new.setVisibility(View.INVISIBLE);
		MyNotificationManager.manager.postNotification(NotificationKeys.news);
		MyNotificationManager.manager.postNotification(NotificationKeys.news_list);
		onEvent(mContext, UmengEvenStatistics.ShopPreviewEvent.getCode());
	}

	protected void gotoFeedback() {
		onEvent(mContext, UmengEvenStatistics.MineFeedbackEvent.getCode());
		Intent intent = new Intent(mContext, FeedbackActivity.class);
		mContext.startActivity(intent);
	}

	protected void gotoAbout() {
		onEvent(mContext, UmengEvenStatistics.MineAboutEvent.getCode());
		Intent intent = new Intent(mContext, AboutActivity.class);
		mContext.startActivity(intent);
	}

	@Override
	public void onNotification(String notificationKey,
			NotificationListener.Notification notification) {
		// If either the session or the global preference is null, the badge keeps its current
		// visibility. Example: a session updatetime of 5 and a saved value of 4 show the badge;
		// after a tap on the update row both are 5 and the badge is hidden.
		if(Workspace.userSession() != null && Workspace.globalPreference() != null){
			if (Workspace.userSession().updatetime != Workspace.globalPreference().updateTime()) {
				update_new.setVisibility(View.VISIBLE);
			} else {
				update_new.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void update(UpdateInfo updateInfo) {
		final UpdateInfo info = updateInfo;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null info means no newer version was found; the toast appears only after a
				// manual check.
				if (info == null) {
					if (isManualCheck) {
						ToastManager.manager.createCenterToast(mContext, "已经是最新版本", Toast.LENGTH_SHORT);
					}
				} else {
					final UpdateDialog updateDialog = new UpdateDialog(
							mContext);
					// A forced update switches the dialog to its single-button form, and the
					// update button starts the download and also closes this activity.
					if(info.forceUpdate){
						updateDialog.setSingleUpdate();
						updateDialog.registerUpdateButton(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent updateIntent = new Intent(AboutListActivity.this, DownLoadService.class);
								updateIntent.putExtra("url", info.downloadURL);
								startService(updateIntent);
								updateDialog.cancel();
								finish();
							}
						});
					}else{
						updateDialog.registerUpdateButton(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent updateIntent = new Intent(AboutListActivity.this, DownLoadService.class);
								updateIntent.putExtra("url", info.downloadURL);
								startService(updateIntent);
								updateDialog.cancel();
							}
						});
					}
					updateDialog.show();
					// The dismiss button only closes the dialog and starts no download.
					updateDialog.registerUnUpdateButton(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							updateDialog.cancel();
						}
					});
				}
			}
		});
		// Closes the wait dialog whether or not a newer version was found.
		waitDialog.cancel();
	}

	@Override
	public void Noupdate() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Checks isShowing so the dialog is cancelled only when a manual check displayed
				// it.
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.cancel();
				}
			}
		});
		
	}

}
