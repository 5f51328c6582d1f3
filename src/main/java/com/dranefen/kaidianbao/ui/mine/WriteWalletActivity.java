/*
 * Collects the payee's name, opening bank and card number, and submits them through
 * SetBankInfoApi. The name field is prefilled and locked when the session already holds a user
 * name. The bank is picked in BankNameListActivity and comes back as the "name" extra. An HTML
 * hint read from the bank hint directory is shown with the user name filled in. The nav bar's
 * right text submits the form; this activity listens for the request's result, copies the returned
 * values into the user session on success and then closes, and onDestroy detaches the listeners
 * and the request.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.RegularHelper;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.SetBankInfoApi;
import com.dranefen.kaidianbao.util.BankCardEditTextUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.droidparts.util.IOUtils;

public class WriteWalletActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		BaseRestApi.BaseRestApiListener {

	private NavBar mNavBar;
	private TextView open_text;
	private EditText creater_name_frist;
	private EditText bank_card_num;
	private WebView webview;
	private SetBankInfoApi setbankinfoApi;
	private RelativeLayout open_bank;
	private CustomProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_wallet);
		mPageName="填写收款信息";
		findViewById();
	}

	/**
	 * Finds the views and prefills the name, then wires the listeners and the hint;
	 * registerListener has to run after the views are found because it attaches listeners to them.
	 */
	private void findViewById() {
		mPageName=getResources().getString(R.string.walletactivity_tit);
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.setTitle(R.string.walletactivity_tit);
		creater_name_frist = (EditText) findViewById(R.id.creater_name_frist);
		// A non-empty session userName locks the field, which is also why onUpdateBankInfo skips
		// the Chinese-name check in that case.
		if (Workspace.userSession() != null) {
			String name = Workspace.userSession().userName;
			if (Strings.isNotEmpty(name)) {
				creater_name_frist
						.setText(Workspace.userSession().userName);
				creater_name_frist.setEnabled(false);
			}
		}
		bank_card_num = (EditText) findViewById(R.id.bank_card_num);
		open_bank = (RelativeLayout) findViewById(R.id.open_bank);
		open_text = (TextView) findViewById(R.id.open_text);
		webview = (WebView) findViewById(R.id.edit_alert_psw_msg);
		registerListener();
		initdata();
	}

	private void initdata() {
		BankCardEditTextUtil.bankCardNumAddSpace(bank_card_num);

		initHint();
		// Submit starts disabled; onTextChanged enables it once a watched field has text.
		mNavBar.mTxtRight.setEnabled(false);
		
		
	}

	private void registerListener() {
		mNavBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNavBar.registerRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onUpdateBankInfo();
			}
		}, this.getString(R.string.walletactivity_sure));
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			// Pressing back on the dialog cancels a request that is still running; returning false
			// leaves the key to the dialog's own handling.
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (setbankinfoApi != null
							&& !setbankinfoApi.isCompleted()) {
						setbankinfoApi.cancel();
					}
					waitDialog.cancel();
				}
				return false;
			}
		});
		open_bank.setOnClickListener(this);

		creater_name_frist.addTextChangedListener(this);
		bank_card_num.addTextChangedListener(this);
		if (setbankinfoApi != null) {
			setbankinfoApi.setListener(null);
		}
		
	}

	private void initHint() {
		// Reads bank_new.html from the bank hint directory; a missing or unreadable file leaves
		// html null, and the WebView is then hidden rather than left empty.
		String name = Workspace.userSession().userName;
		String html = null;
		try {
			html = IOUtils.readToString(new FileInputStream(FileManager.manager
					.bankHintFileDir() + "bank_new.html"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (Strings.isNotEmpty(html)) {
			if (Strings.isEmpty(name)) {
				html=html.replace("<username>", "本人真实姓名");
			}else {
				html=html.replace("<username>", name);
			}
			WebSettings settings = webview.getSettings();
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			// Transparent, so the layout background shows through the hint.
			webview.setBackgroundColor(Color.TRANSPARENT);
			if (Strings.isEmpty(name)) {
				html=html.replace("<username>", "本人真实姓名");
			}else {
				html=html.replace("<username>", name);
			}
			// With a null base URL and utf-8 encoding, the substituted HTML is loaded as an inline
			// page.
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		} else {
			webview.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from onDestroy: it closes a showing dialog, clears this activity as the pending
	 * request's listener and drops the click and text listeners.
	 */
	private void unregisterListener() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}
		if (setbankinfoApi != null) {
			setbankinfoApi.setListener(null);
			setbankinfoApi = null;
		}
		open_bank.setOnClickListener(null);

		creater_name_frist.removeTextChangedListener(this);
		bank_card_num.removeTextChangedListener(this);
	}

	@Override
	public void onClick(View view) {
		// Request code 0; the chosen bank name arrives in onActivityResult.
		if (view == open_bank) {
			Intent intent = new Intent(this, BankNameListActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only the length of the field that just changed counts. For example, with the name
		// filled, clearing the card number to 0 characters disables submit even though the name
		// still has text.
		int length = s.length();
		if (length == 0) {
			mNavBar.mTxtRight.setEnabled(false);
		} else {
			mNavBar.mTxtRight.setEnabled(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The chosen bank is shown in open_text, which onUpdateBankInfo later reads as the
			// bank name.
			String name = data.getStringExtra("name");
			open_text.setText(name);
			waitDialog.cancel();
		}
	}

	@Override
	public void onSuccessed(BaseRestApi object) {
		if (object instanceof SetBankInfoApi) {
			setbankinfoApi = (SetBankInfoApi) object;
			Workspace.userSession().userName = setbankinfoApi.userName;
			Workspace.userSession().bankName = setbankinfoApi.bankName;
			Workspace.userSession().bankCard = setbankinfoApi.bankCard;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastManager.manager.show(mContext,
							R.string.walletactivity_update_suc);
					open_text.setText("");
					bank_card_num.setText("");
					finish();
				}
			});

		}
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code,
			final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				ToastManager.manager.createCenterToast(mContext, message, Toast.LENGTH_SHORT);
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ToastManager.manager.createCenterToast(mContext,
						R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
				waitDialog.cancel();
			}
		});
	}

	/**
	 * A timeout is handled like an error, so the network-check toast is shown.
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

	/**
	 * Validates the name, then the bank, then the card, stopping at the first failure with a
	 * toast; only when all pass does it start the request and show the wait dialog.
	 */
	private void onUpdateBankInfo() {
		String userName = Workspace.userSession().userName;

		String name = creater_name_frist.getText().toString().trim();

		// The Chinese-name check applies only when the session has no user name; a locked,
		// prefilled name is sent unchecked.
		if (Strings.isEmpty(userName)&&!RegularHelper.isChinese(name)) {
			ToastManager.manager.show(mContext, "用户名必须为2到5位中文字符");
			return;
		}

		String bankName = open_text.getText().toString();
		if (Strings.isEmpty(bankName)) {
			ToastManager.manager.show(mContext,
					R.string.walletactivity_alert_select_open_bank);
			return;
		}

		String bankCard = bank_card_num.getText().toString();
		if (Strings.isEmpty(bankCard)) {
			ToastManager.manager.show(mContext,
					R.string.walletactivity_alert_cardnum_nul);
			return;
		}
		// The card number is accepted only if it is at least 16 characters and begins with "62";
		// this also keeps substring(0, 2) from failing on a shorter string.
		if (bankCard.trim().length() < 16
				|| !bankCard.trim().substring(0, 2).equals("62")) {
			ToastManager.manager.show(mContext,
					R.string.walletactivity_alert_anypay);
			return;
		}
		
		// The trimmed field text, not the session name, is what gets submitted.
		userName=name;
		setbankinfoApi = new SetBankInfoApi(userName, bankName, bankCard);
		setbankinfoApi.setListener(WriteWalletActivity.this);
		setbankinfoApi.call();
		waitDialog.setMessage("正在提交银行信息...");
		waitDialog.show();
	}

	@Override
	protected void onDestroy() {
		unregisterListener();
		super.onDestroy();
	}

}
