/*
 * Sets a new password for the logged-in user, whose phone number is taken from the session.
 * updatePassword checks the network, the password rule, the re-entry and the match, then sends
 * UpdatePasswordApi and shows a progress dialog. On success, a dialog with a single button is
 * shown. That button finishes every activity, opens FirstLoginActivity and calls
 * Workspace.onLogout, so the user has to sign in again.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.AppManager;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.RegularHelper;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.UpdatePasswordApi;
import com.dranefen.kaidianbao.ui.user.FirstLoginActivity;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomAlertDialog;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

/**
 * 设置新密码
 * 
 */
public class SecretActivity extends BaseActivity implements TextWatcher ,BaseRestApi.BaseRestApiListener{
	private NavBar mNavBar;// 导航条
	
	/**
	 * Shows the session phone number after formatting by StringUtil.getPhoneNum. It is a TextView,
	 * yet it still gets the text watcher.
	 */
	private TextView psw_tel;//手机号码
	private EditText psw_new_psw;//新密码
	private EditText psw_repsw;//再次输入
	private CustomProgressDialog waitDialog;
	private UpdatePasswordApi updatepasswordApi;// 上传密码接口
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secret);
		findViewById();
	}
	private void findViewById(){
		mPageName = getResources().getString(R.string.secretactivity_tit);
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.setTitle(R.string.secretactivity_tit);
		psw_tel = (TextView) findViewById(R.id.psw_tel);
		psw_new_psw = (EditText) findViewById(R.id.psw_new_psw);
		psw_repsw = (EditText) findViewById(R.id.psw_repsw);
		String name = StringUtil.getPhoneNum(Workspace.userSession().phoneNumber);
		// An empty or null formatted number shows as blank text.
		psw_tel.setText(Strings.isNotEmpty(name) ? name : "");
		registenerListener();
	}
	//提交修改密码
	private void updatePassword(){
		if (NetworkUtil.checkNetworkType(mContext) == 0)
		{
			ToastManager.manager.createCenterToast(mContext,
					R.string.obligationfragment_check_net,
					Toast.LENGTH_SHORT);
			return;
		}
		String psw = psw_new_psw.getText().toString();
		// The rule itself lives in RegularHelper.isValidPassword; this toast describes it as 6 to
		// 16 digits or letters.
		if(!RegularHelper.isValidPassword(psw)){
			ToastManager.manager.createCenterToast(mContext,
					"密码必须为6到16位数字或字母",
					Toast.LENGTH_SHORT);
			return;
		}
		String repsw = psw_repsw.getText().toString();
		// An empty second field gets its own message before the match check, so it is not reported
		// as a mismatch.
		if(Strings.isEmpty(repsw)){
			ToastManager.manager.createCenterToast(mContext,
					R.string.secretactivity_set_password1,
					Toast.LENGTH_SHORT);
			return;
		}
		// The comparison is exact and case-sensitive. For example, "abc123" against "ABC123" is
		// rejected.
		if(!psw.equals(repsw)){
			ToastManager.manager.createCenterToast(mContext,
					R.string.secretactivity_different,
					Toast.LENGTH_SHORT);
			return;
		}
		// The request pairs the session phone number with the new password read from the field.
		updatepasswordApi = new UpdatePasswordApi(
				Workspace.userSession().phoneNumber,
				psw_new_psw.getText().toString());
		updatepasswordApi.setListener(this);
		updatepasswordApi.call();
		// Replaces the loading message that registenerListener set on the same dialog.
		waitDialog.setMessage("正在提交...");
		waitDialog.show();
		
	}
	
	private void registenerListener(){
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
		mNavBar.setTitle(R.string.secretactivity_tit);
		mPageName = getResources().getString(R.string.secretactivity_tit);
		mNavBar.registerBackButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		mNavBar.registerRightTextListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				updatePassword();
			}
		}, getString(R.string.secretactivity_referred));
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// updatepasswordApi is assigned in updatePassword before this dialog is shown
					// there.
					updatepasswordApi.cancel();
					waitDialog.cancel();
				}
				return false;
			}
		});
		// All three fields share one onTextChanged, so the button follows whichever field changed
		// last. For example, the new password is filled, then the re-entry is typed and erased:
		// the last change leaves an empty field, so the button is disabled.
		psw_tel.addTextChangedListener(this);
		psw_new_psw.addTextChangedListener(this);
		psw_repsw.addTextChangedListener(this);
		// Disabled until some field receives text.
		mNavBar.mTxtRight.setEnabled(false);
	}
	
	private void unregisterListener()
	{

		// The dialog reference is set to null only when the dialog was showing.
		if (waitDialog != null && waitDialog.isShowing())
		{
			waitDialog.cancel();
			waitDialog = null;
		}
		if (updatepasswordApi != null){
			updatepasswordApi.setListener(null);
			updatepasswordApi = null;
		}
		psw_tel.removeTextChangedListener(this);
		psw_new_psw.removeTextChangedListener(this);
		psw_repsw.removeTextChangedListener(this);
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		
	}
	@Override
	public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
		int length = cs.length();
		if (length == 0)
		{
			mNavBar.mTxtRight.setEnabled(false);
		} else
		{
			mNavBar.mTxtRight.setEnabled(true);
		}
		
	}
	
	//修改密码成功 弹出确定框
	private void showDialog(String alertxt)
	{
		final CustomAlertDialog dialog = new CustomAlertDialog(this);
		dialog.setMessage(alertxt);
		// Only the left button remains, so dismissing it always leads to exit.
		dialog.removeCancelBtn();
		dialog.registerLeftButton(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// exit runs before the alert is cancelled.
				exit();
				dialog.cancel();
			}
		});
		dialog.show();
	}
	private void exit()
	{
		// Clears the activity stack, starts the login screen, then clears the session through
		// Workspace.onLogout.
		AppManager.finishAllActivity();
		Intent intent = new Intent(SecretActivity.this, FirstLoginActivity.class);
		startActivity(intent);
		Workspace.onLogout();
	}
	@Override
	protected void onDestroy()
	{
	
		unregisterListener();
		super.onDestroy();
	}
	@Override
	public void onSuccessed(BaseRestApi object) {
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Posted to the UI thread because it creates and shows a dialog.
				showDialog(getString(R.string.secretactivity_update_suc));
			}
		});
	}
	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, final String message) {
		// The server's message is shown; failure, timeout and cancel all close the progress
		// dialog through onError.
		runOnUiThread(new Runnable() {
			public void run() {
				ToastManager.manager.createCenterToast(mContext, message, Toast.LENGTH_SHORT);
			}
		});
		onError(object, null);
	}
	@Override
	public void onError(BaseRestApi object, Exception e) {
		// The isShowing guard lets failure, timeout and cancel share this path. It also covers the
		// case where onDestroy has already set waitDialog to null.
		if (waitDialog != null && waitDialog.isShowing())
		{
			waitDialog.cancel();
		}
	}
	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
	}
	@Override
	public void onCancelled(BaseRestApi object) {
		onError(object, null);
	}
}
