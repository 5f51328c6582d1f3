/*
 * Final screen after a password reset. Its button closes every open activity through AppManager,
 * clears the stored password and opens the login screen. The back key is consumed, so this button
 * is the only way out.
 */
package com.dranefen.kaidianbao.ui.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.widget.NavBar;

public class ResetPasswordFinishActivity extends BaseActivity implements OnClickListener {
	private NavBar mNavBar;
	private Button mBtLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		findViewById();
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mBtLogin = (Button) findViewById(R.id.bt_login);

		registerListener();
	}

	private void registerListener() {
		mBtLogin.setOnClickListener(this);

		mNavBar.setTitle(R.string.resetpasswordfinishactivity_tit);
		mPageName = getString(R.string.resetpasswordfinishactivity_tit);
	}

	@Override
	protected void onDestroy() {
		mBtLogin.setOnClickListener(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == mBtLogin) {
			AppManager.finishAllActivity();
			// With the stored password empty, the login screen opens with the password field blank
			// and only the phone number filled in.
			Workspace.globalPreference().setPassword("");
			UIHelper.showLoginActivity(mContext);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the user cannot go back into the reset
			// flow.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
