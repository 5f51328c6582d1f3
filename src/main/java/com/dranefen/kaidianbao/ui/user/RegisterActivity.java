/*
 * Registration screen with two requests that share one progress dialog: fetching an SMS code for
 * the phone number, then registering the phone and password. A successful code request stores the
 * code in Workspace and locks the phone field and the get-code button for a 60-second countdown.
 * Registration first checks the typed code against that stored one through
 * Workspace.validateSmsCode. A successful registration hands the result to Workspace.onRegister,
 * then opens the main screen and closes this one. onDestroy stops the timer and detaches every
 * listener.
 */
package com.dranefen.kaidianbao.ui.user;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.dranefen.kaidianbao.enums.SMSCodeTypes;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.RegularHelper;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.BaseRestApi.BaseRestApiListener;
import com.dranefen.kaidianbao.restapi.GetSMSCodeApi;
import com.dranefen.kaidianbao.restapi.RegisterApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

public class RegisterActivity extends BaseActivity implements OnClickListener, TextWatcher, BaseRestApiListener {
	private NavBar mNavBar;
	private EditText mEdtPhone, mEdtPsw, mEdtCode;
	private TextView mTxtAgreement, mTxtAgreement1, mTxtGetCode;
	/**
	 * Runs for 60 seconds in 1-second ticks. It is started only after a successful SMS-code
	 * response.
	 */
	private MyCountDownTimer timer;

	private RegisterApi registerApi;
	private GetSMSCodeApi getsmscodeApi;
	private CustomProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		findViewById();
		registerListener();
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mEdtPhone = (EditText) findViewById(R.id.login_username);
		mEdtCode = (EditText) findViewById(R.id.login_code);
		mEdtPsw = (EditText) findViewById(R.id.login_psw);
		mTxtAgreement = (TextView) findViewById(R.id.txt_agreement);
		mTxtAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTxtAgreement1 = (TextView) findViewById(R.id.txt_agreement1);
		mTxtAgreement1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mTxtGetCode = (TextView) findViewById(R.id.txt_get_code);
	}

	/**
	 * Besides registering listeners, this sets the title, creates the wait dialog and timer, and
	 * disables the finish button until a field is typed in. It must run after findViewById.
	 */
	private void registerListener() {
		mPageName = getString(R.string.registeractivity_tit);
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
		mTxtAgreement.setOnClickListener(this);
		mTxtAgreement1.setOnClickListener(this);
		mTxtGetCode.setOnClickListener(this);
		timer = new MyCountDownTimer(60 * 1000, 1000);
		mNavBar.registerBackButtonListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mNavBar.registerRightTextListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				register();
			}
		}, getString(R.string.finish));

		// Back on the dialog cancels the SMS request if it is still pending, otherwise a pending
		// registration. At most one is cancelled, and the event is not consumed.
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (getsmscodeApi != null && !getsmscodeApi.isCompleted()) {
						getsmscodeApi.cancel();
					} else if (registerApi != null && !registerApi.isCompleted()) {
						registerApi.cancel();
					}
					waitDialog.cancel();
				}
				return false;
			}
		});

		mNavBar.setTitle(mPageName);
		mNavBar.mTxtRight.setEnabled(false);
		mEdtPhone.addTextChangedListener(this);
		mEdtPsw.addTextChangedListener(this);
		mEdtCode.addTextChangedListener(this);
	}

	/**
	 * The dialog is nulled only if it is still showing. The requests lose their listener, so late
	 * responses are ignored after destroy.
	 */
	private void unregisterListener() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}
		if (getsmscodeApi != null) {
			getsmscodeApi.setListener(null);
			getsmscodeApi = null;
		}
		if (registerApi != null) {
			registerApi.setListener(null);
			registerApi = null;
		}

		mTxtAgreement.setOnClickListener(null);
		mTxtAgreement1.setOnClickListener(null);
		mTxtGetCode.setOnClickListener(null);
	}

	/**
	 * Checks run in order: network, empty phone, phone format, then the SMS code. If
	 * Workspace.validateSmsCode rejects the code, nothing further happens here, and any message
	 * must come from that method. Only a password that passes RegularHelper.isValidPassword sends
	 * RegisterApi.
	 */
	private void register() {
		String phone = mEdtPhone.getText().toString().trim();
		if (NetworkUtil.checkNetworkType(mContext) == 0) {
			ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net,
					Toast.LENGTH_SHORT);
		} else if (Strings.isEmpty(phone)) {
			ToastManager.manager.createCenterToast(this, R.string.forgetpasswordactivity_tel,
					Toast.LENGTH_SHORT);
		} else if (!RegularHelper.isMobileNO(phone)) {
			ToastManager.manager.createCenterToast(this, R.string.forgetpasswordactivity_tel_fal,
					Toast.LENGTH_SHORT);
		} else {
			String code = mEdtCode.getText().toString().trim();
			if (Workspace.validateSmsCode(code)) {
				String psw = mEdtPsw.getText().toString().trim();
				if (!RegularHelper.isValidPassword(psw)) {
					ToastManager.manager.createCenterToast(this, "密码必须为6到16位数字或字母", Toast.LENGTH_SHORT);
				} else {
					registerApi = new RegisterApi(phone, psw, mContext);
					registerApi.setListener(this);
					registerApi.call();
					waitDialog.show();
				}
			}
		}
	}

	/**
	 * Uses the same network and phone checks as register. It logs a statistics event before
	 * sending the request typed as SMSCodeTypes.Register.
	 */
	public void getCode() {
		if (NetworkUtil.checkNetworkType(mContext) == 0) {
			ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net,
					Toast.LENGTH_SHORT);
		} else {
			String phone = mEdtPhone.getText().toString().trim();
			if (Strings.isEmpty(phone)) {
				ToastManager.manager.createCenterToast(this, R.string.forgetpasswordactivity_tel,
						Toast.LENGTH_SHORT);
			} else if (!RegularHelper.isMobileNO(phone)) {
				ToastManager.manager.createCenterToast(this, R.string.forgetpasswordactivity_tel_fal,
						Toast.LENGTH_SHORT);
			} else {
				onEvent(mContext, UmengEvenStatistics.GetSMSCode.getCode());
				getsmscodeApi = new GetSMSCodeApi(phone, SMSCodeTypes.Register);
				getsmscodeApi.setListener(this);
				getsmscodeApi.call();
				waitDialog.show();
			}
		}
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == mTxtAgreement) {
			UIHelper.showUseAgreementActivity(this, 0);
		} else if (arg0 == mTxtAgreement1) {
			UIHelper.showUseAgreementActivity(this, 1);
		} else if (arg0 == mTxtGetCode) {
			getCode();
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	/**
	 * Shared by all three fields, so only the field just edited decides the state. Clearing any
	 * one of them disables the finish button even if the others are filled.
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
	public void onSuccessed(BaseRestApi object) {
		// The parameter is checked against the request type because both requests report to this
		// one listener.
		if (object instanceof RegisterApi) {
			RegisterApi registerApi = (RegisterApi) object;
			Workspace.onRegister(registerApi);

			final String msg = object.message;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					UIHelper.showMainActivity(RegisterActivity.this);
					finish();
					// The success message comes from the server response and is shown after the
					// main screen has been opened.
					ToastManager.manager.createCenterToast(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
					waitDialog.cancel();
				}
			});

		} else if (object instanceof GetSMSCodeApi) {
			// The stored code is what register later checks the typed code against. The phone
			// field is locked so the code stays tied to the number it was sent to.
			getsmscodeApi = (GetSMSCodeApi) object;
			Workspace.recordSmsCode(getsmscodeApi.smscode);
			final String msg = getsmscodeApi.message;
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastManager.manager.createCenterToast(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
					mTxtGetCode.setEnabled(false);
					mEdtPhone.setEnabled(false);
					timer.start();
					waitDialog.cancel();
				}
			});
		}
	}

	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTxtGetCode.setText(R.string.walletactivity_get_check_code);
			mTxtGetCode.setEnabled(true);
			mEdtPhone.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows whole seconds left, cut down by integer division: 59,400 ms left shows as
			// "59".
			mTxtGetCode.setText(String.format(getString(R.string.walletactivity_second), "" + millisUntilFinished
					/ 1000));
		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastManager.manager.createCenterToast(RegisterActivity.this, msg, Toast.LENGTH_SHORT);
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitDialog.cancel();
				ToastManager.manager.createCenterToast(RegisterActivity.this, R.string.obligationfragment_check_net,
						Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * A timeout is handled the same as an error: the dialog closes and the network-check message
	 * is shown.
	 */
	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}

	@Override
	public void onCancelled(BaseRestApi object) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				waitDialog.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled first so its ticks do not keep updating views after this activity
		// is destroyed.
		timer.cancel();
		unregisterListener();
		super.onDestroy();
	}
}
