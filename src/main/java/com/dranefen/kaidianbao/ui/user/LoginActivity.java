/*
 * Login screen that checks a phone number and password and, if they pass, sends a login request
 * while a progress dialog is shown. The fields are filled from the stored phone number and
 * password, and the nav bar's right text acts as the login button. It is enabled or disabled as
 * the text changes. The activity listens to its own request: on success it stores the session
 * through Workspace, opens the main screen and closes itself. Failure, error and timeout re-enable
 * the login button and show a message. onDestroy removes the listeners and detaches the listener
 * from any pending request.
 */
package com.dranefen.kaidianbao.ui.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.RegularHelper;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.BaseRestApi.BaseRestApiListener;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

public class LoginActivity extends BaseActivity implements OnClickListener, TextWatcher, BaseRestApiListener {
	private NavBar mNavBar;

	private EditText mEdtName, mEdtPsw;
	private TextView mTxtForget;

	/**
	 * Replaced on each login attempt; the back key on the wait dialog cancels whichever request it
	 * holds.
	 */
	private LoginApi loginApi;

	private CustomProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

		findViewById();
	}

	/**
	 * Besides finding the views, this also runs initData and then registerListener. The order
	 * matters because registerListener sets a key listener on the dialog that initData creates.
	 */
	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mEdtName = (EditText) findViewById(R.id.login_username);
		mEdtPsw = (EditText) findViewById(R.id.login_psw);
		mTxtForget = (TextView) findViewById(R.id.login_forget);

		initData();
		registerListener();
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

	private void initData() {
		mPageName = getString(R.string.loginactivity_tit);
		waitDialog = new CustomProgressDialog(this);
		waitDialog.setMessage(getString(R.string.loginactivity_loging));
		mNavBar.setTitle(mPageName);
		// Prefills only non-empty stored values, so a password cleared after a reset leaves this
		// field blank.
		if (!Workspace.globalPreference().phoneNumber().isEmpty()) {
			mEdtName.setText(Workspace.globalPreference().phoneNumber());
		}
		if (!Workspace.globalPreference().password().isEmpty()) {
			mEdtPsw.setText(Workspace.globalPreference().password());
		}
		// Puts the cursor at the end of any prefilled phone number. The login button starts
		// enabled only if that number is non-empty.
		mEdtName.setSelection(mEdtName.getText().length());
		String name = mEdtName.getText().toString();
		if (Strings.isNotEmpty(name)) {
			mNavBar.mTxtRight.setEnabled(true);
		} else {
			mNavBar.mTxtRight.setEnabled(false);
		}
	}

	private void registerListener() {
		mNavBar.registerBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

		mNavBar.registerRightTextListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String accountcode = mEdtName.getText().toString().trim();
				String pwd = mEdtPsw.getText().toString().trim();
				CheckInput(accountcode, pwd);
			}
		}, getString(R.string.loginactivity_login));

		mEdtName.addTextChangedListener(this);
		mEdtPsw.addTextChangedListener(this);
		mTxtForget.setOnClickListener(this);
		// Returning false leaves the back key unconsumed, so the dialog's own handling still runs
		// after the request and dialog are cancelled.
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					loginApi.cancel();
					waitDialog.cancel();
				}
				return false;
			}
		});
	}

	private void unregisterListener() {
		waitDialog.setOnKeyListener(null);
		mEdtName.removeTextChangedListener(this);
		mEdtPsw.removeTextChangedListener(this);
		mTxtForget.setOnClickListener(null);
		// The dialog is dropped only while it is still showing, so a pending login is cancelled
		// when the activity goes away.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}
		// Clearing the listener stops a late response from reaching this destroyed activity.
		if (loginApi != null) {
			loginApi.setListener(null);
			loginApi = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTxtForget) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			// Passes the typed phone number so the reset screen can start with it.
			intent.putExtra("loginUser", mEdtName.getText().toString());
			startActivity(intent);
		}
	}

	private void CheckInput(String accountcode, String pwd) {
		CheckAccount(accountcode, pwd);
	}

	/**
	 * Checks run in order and stop at the first failure: an empty account, then a phone number
	 * that fails RegularHelper.isMobileNO, then a password shorter than 6 characters. For example,
	 * account "abc" fails the second check and the password is never looked at. Only input that
	 * passes all three reaches doLogin.
	 */
	private void CheckAccount(String accountcode, String pwd) {
		if (Strings.isEmpty(accountcode)) {
			ToastManager.manager.createCenterToast(this, R.string.loginactivity_input_username,
					Toast.LENGTH_SHORT);
			mEdtName.setSelection(mEdtName.length());
		} else if (!RegularHelper.isMobileNO(accountcode)) {
			ToastManager.manager.createCenterToast(this, R.string.loginactivity_input_username_fal,
					Toast.LENGTH_SHORT);
			mEdtName.setSelection(mEdtName.length());
		} else if (pwd.length() < 6) {
			ToastManager.manager.createToast(this, R.string.loginactivity_input_psw,
					Toast.LENGTH_SHORT);
		} else {
			doLogin(accountcode, pwd);
		}
	}

	private void doLogin(String accountcode, String pwd) {
		// A network type of 0 is treated as no connection, so no request is made.
		if (NetworkUtil.checkNetworkType(mContext) == 0) {
			ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net,
					Toast.LENGTH_SHORT);
		} else {
			loginApi = new LoginApi(accountcode, pwd, mContext);
			loginApi.setListener(this);
			loginApi.call();
			// The dialog is shown after the call starts. Its back key is the only way the user can
			// cancel the request.
			waitDialog.show();
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * One watcher serves both fields and looks only at the field that just changed. Clearing the
	 * password disables login even when a phone number is present, and typing one password
	 * character enables it again.
	 */
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		int length = arg0.length();
		if (length == 0) {
			mNavBar.mTxtRight.setEnabled(false);
		} else {
			mNavBar.mTxtRight.setEnabled(true);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	public void onSuccessed(BaseRestApi object) {
		// Only LoginApi results are handled. Workspace.onLogin takes the returned data before the
		// main screen opens.
		if (object instanceof LoginApi) {
			LoginApi loginApi = (LoginApi) object;
			Workspace.onLogin(loginApi);

			waitDialog.cancel();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UIHelper.showMainActivity(LoginActivity.this);
					finish();
				}
			});
		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		onFailedLogin(message);
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		onFailedLogin("登录失败");
	}

	@Override
	public void onTimeout(BaseRestApi object) {
		onFailedLogin("登录超时");
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitDialog.cancel();
				ToastManager.manager.show(LoginActivity.this, "登录取消！");
			}
		});
	}

	/**
	 * Every failure path, including onFailed, onError and onTimeout, ends here. The UI work runs
	 * on the main thread through runOnUiThread.
	 */
	void onFailedLogin(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mNavBar.mTxtRight.setEnabled(true);
				waitDialog.cancel();
				ToastManager.manager.show(LoginActivity.this, msg);
			}
		});
	}
}
