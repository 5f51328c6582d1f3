/*
 * Collects free-text feedback and submits it through FeedBackApi. The submit text in the nav bar
 * stays disabled until the field has text. Pressing it checks for a network and a minimum length,
 * then starts the request and shows a progress dialog. Each API callback posts its work to the UI
 * thread, where it closes the dialog and shows a toast; on success it also clears the field and
 * finishes. Pressing back on the dialog cancels both the request and the dialog.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.FeedBackApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher,
		BaseRestApi.BaseRestApiListener
{
	private NavBar mNavbar;// 导航条
	private EditText feedback_text;
	private FeedBackApi feedBackApi;
	/**
	 * Created in registerListener, so feedBack depends on onCreate having run first.
	 */
	private CustomProgressDialog waitDialog;// 访问网络进度框

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById();
	}

	private void findViewById()
	{

		mNavbar = (NavBar) findViewById(R.id.nav_bar);
		// Starts disabled; onTextChanged enables it once the field holds any text.
		mNavbar.mTxtRight.setEnabled(false);
		mNavbar.setTitle(R.string.feedbackactivity_getting);
		mPageName = getResources().getString(R.string.feedbackactivity_getting);
		feedback_text = (EditText) findViewById(R.id.feedback_text);
		registerListener();
	}

	// 注册监听
	private void registerListener()
	{
		mNavbar.registerBackButtonListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		mNavbar.registerRightTextListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				feedBack();
			}
		}, getString(R.string.feedbackactivity_submit));

		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage("正在提交...");
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// feedBackApi is assigned in feedBack just before this dialog is shown.
					// Returning false leaves the key unconsumed, so the dialog's own back handling
					// still runs.
					feedBackApi.cancel();
					waitDialog.cancel();
				}
				return false;
			}
		});
		feedback_text.addTextChangedListener(this);
	}

	private void unregisterListener()
	{
		feedback_text.removeTextChangedListener(this);
		// Clears the listener so a request still running is no longer tied to this activity once
		// it is destroyed.
		if (feedBackApi != null)
		{
			feedBackApi.setListener(null);
			feedBackApi = null;
		}
		if (waitDialog != null && waitDialog.isShowing())
		{
			waitDialog.cancel();
			waitDialog = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		unregisterListener();
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable arg0)
	{

	}

	private void feedBack()
	{
		// When checkNetworkType returns 0, a toast is shown and nothing is sent.
		if (NetworkUtil.checkNetworkType(mContext) == 0)
		{
			ToastManager.manager.createCenterToast(mContext,
					R.string.obligationfragment_check_net,
					Toast.LENGTH_SHORT);
			return;
		}
		String content = feedback_text.getText().toString();
		// Content needs at least 5 characters. For example, "good" (4) is rejected and "great" (5)
		// is sent. The button is already enabled at 1 character, so shorter text reaches this
		// check.
		if (Strings.isEmpty(content) ||content.length() < 5)
		{
			ToastManager.manager.createCenterToast(mContext, R.string.feedbackactivity_getting_ctn,
					Toast.LENGTH_SHORT);
			return;
		}
		// A new request object is made for each submission. The field keeps the latest one, so the
		// back key and onDestroy act on it.
		feedBackApi = new FeedBackApi(content);
		feedBackApi.setListener(this);
		feedBackApi.call();
		waitDialog.show();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3)
	{

	}

	@Override
	public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
	{
		// The enabled state depends only on whether the text is empty.
		int length = s.length();
		if (length == 0)
		{
			mNavbar.mTxtRight.setEnabled(false);
		} else
		{
			mNavbar.mTxtRight.setEnabled(true);
		}

	}
	@Override
	public void onSuccessed(BaseRestApi object)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				ToastManager.manager.show(mContext, "信息提交成功!");
				waitDialog.cancel();
				feedback_text.setText("");
				finish();
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message)
	{
		// A server-side failure shows the same "信息提交失败!" toast as a transport error, because it
		// delegates to onError.
		onError(object, null);
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				ToastManager.manager.show(mContext, "信息提交失败!");
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onTimeout(BaseRestApi object)
	{
		// A timeout is reported to the user in the same way as an error.
		onError(object, null);
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				waitDialog.cancel();
			}
		});
	}
	@Override
	public void onCancelled(BaseRestApi object)
	{
		runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				waitDialog.cancel();
			}
		});
	}

}
