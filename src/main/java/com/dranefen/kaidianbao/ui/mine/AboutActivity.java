/*
 * Shows the app's About screen. It has a version line built from a string resource, three looping
 * mascot animations, and three rows that open the app-market listing or one of two agreement
 * pages. onCreate inflates the layout and calls findViewById, which binds the views, starts the
 * animations and then registers the click handlers. onDestroy undoes both: it clears the handlers
 * and stops the animations. All three rows share one onClick, which tells them apart by comparing
 * view references.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.util.AppUtils;
import com.dranefen.kaidianbao.widget.NavBar;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	// 导航条
	private NavBar mNavbar;
	// 版本号
	private TextView mTxtVersion;

	// 去应用市场评价
	private RelativeLayout reputably;
	// 开店堡用户协议
	private RelativeLayout agreement_1;
	// 开店堡运营管理协议
	private RelativeLayout agreement_2;
	// 吉祥物图片
	private ImageView reputably_xiaowawa1;
	private ImageView reputably_xiaowawa2;
	private ImageView reputably_xiaowawa3;
	// 动画
	private AnimationDrawable xiaowawa1_Draw;
	private AnimationDrawable xiaowawa2_Draw;
	private AnimationDrawable xiaowawa3_Draw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		findViewById();

	}

	/**
	 * Private no-argument overload of the framework name. It must run after setContentView,
	 * because every lookup below expects views from activity_about.
	 */
	private void findViewById() {
		mPageName = "关于开店宝";
		mNavbar = (NavBar) findViewById(R.id.nav_bar);
		mNavbar.setTitle("关于开店宝");

		mTxtVersion = (TextView) findViewById(R.id.txt_version);

		reputably = (RelativeLayout) findViewById(R.id.reputably);
		agreement_1 = (RelativeLayout) findViewById(R.id.agreement_1);
		agreement_2 = (RelativeLayout) findViewById(R.id.agreement_2);

		// 三个图片对象
		reputably_xiaowawa1 = (ImageView) findViewById(R.id.reputably_xiaowawa1);
		reputably_xiaowawa2 = (ImageView) findViewById(R.id.reputably_xiaowawa2);
		reputably_xiaowawa3 = (ImageView) findViewById(R.id.reputably_xiaowawa3);

		// The slogan resource is used as a format string, so it needs a placeholder for the
		// version name passed in here.
		String version = String.format(getString(R.string.aboutactivity_slogan), AppUtils.getVersionName(mContext, false));
		mTxtVersion.setText(version);

		// Each cast requires the ImageView's drawable to be an AnimationDrawable. Any other
		// drawable throws ClassCastException here, and the screen fails to open.
		xiaowawa1_Draw = (AnimationDrawable) reputably_xiaowawa1.getDrawable();
		xiaowawa2_Draw = (AnimationDrawable) reputably_xiaowawa2.getDrawable();
		xiaowawa3_Draw = (AnimationDrawable) reputably_xiaowawa3.getDrawable();
		// 启动动画
		xiaowawa1_Draw.start();
		xiaowawa2_Draw.start();
		xiaowawa3_Draw.start();

		registerListener();

	}

	private void registerListener() {

		mNavbar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		reputably.setOnClickListener(this);
		agreement_1.setOnClickListener(this);
		agreement_2.setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterListener();

	}

	private void unregisterListener() {

		reputably.setOnClickListener(null);
		agreement_1.setOnClickListener(null);
		agreement_2.setOnClickListener(null);

		// Stops the three animations that were started in findViewById.
		xiaowawa1_Draw.stop();
		xiaowawa2_Draw.stop();
		xiaowawa3_Draw.stop();
	}

	@Override
	public void onClick(View v) {
		if (v == reputably) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the market: scheme with this app's own package id. If no installed app
				// handles it, startActivity throws ActivityNotFoundException and the catch shows a
				// toast instead, so the event below is sent only when the listing actually opened.
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));

				startActivity(intent);
				onEvent(mContext, UmengEvenStatistics.AboutReputationEvent.getCode());
			} catch (ActivityNotFoundException e){
				ToastManager.manager.show(mContext, "您还未安装应用市场客户端");
			}

		} else if (v == agreement_1) {
			// The second argument tells the agreement page which agreement to show: 0 for this
			// row, 1 for agreement_2. Each row also sends its own statistics code.
			UIHelper.showUseAgreementActivity(this, 0);
			onEvent(mContext, UmengEvenStatistics.AboutUseAgreementEvent.getCode());

		} else if (v == agreement_2) {
			UIHelper.showUseAgreementActivity(this, 1);
			onEvent(mContext, UmengEvenStatistics.AboutMarketingManagementEvent.getCode());
		}

	}
}
