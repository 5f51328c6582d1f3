/*
 * Shows the user's payout account: holder name, bank name and card number, plus an HTML hint page.
 * DroidParts @InjectView fills the view fields after onPreInject sets the layout. onCreate then
 * loads the hint from a local file and requests fresh data through GetBankInfoApi. onResume fills
 * the three text views from the cached user session, and a successful request writes the server
 * values into both the session and the views.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.helper.FileManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.GetBankInfoApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.util.StringUtil;
import com.dranefen.kaidianbao.util.Strings;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.IOUtils;

/**
 * 我的钱包
 */
public class SeeWalletActivity extends BaseActivity implements View.OnClickListener,BaseRestApi.BaseRestApiListener {

	@InjectView(id = R.id.nav_bar)
	private NavBar mNavBar;// 导航条
	@InjectView(id =R.id.edit_alert_psw_msg)
	private WebView webview;//帮助提示
	@InjectView(id = R.id.creater_name)
	private TextView creater_name;// 储蓄卡户主
	@InjectView(id = R.id.creater_bank_name)
	private TextView creater_bank_name;// 银行名称
	@InjectView(id = R.id.creater_bank_card)
	private TextView creater_bank_card;// 银行卡号
	@InjectView(id = R.id.set_bank_card, click = true)
	private Button mBtsetCard;//设置银行卡
	private CustomProgressDialog waitDialog;//弹出框
	
	@Override
	public void onPreInject()
	{
		setContentView(R.layout.activity_see_wallet);
		// The layout is set before super.onPreInject so that the injected view ids resolve against
		// it.
		super.onPreInject();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// findViewById overwrites this page name with the string resource.
		mPageName = "我的收款信息";
		findViewById();
	}
	private void findViewById() {
		mPageName = getResources().getString(R.string.walletactivity_tit);
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.setTitle("我的收款信息");
		webview = (WebView) findViewById(R.id.edit_alert_psw_msg);
		registerListener();
		initdata();
	}
	//初始化数据
	private void initdata() {
		initHint();
		getBankInfo();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Sessions that are null are skipped. Spaces are stripped from the card before getCard
		// formats it; for example, "6222 0000" becomes "62220000" first.
		if (Workspace.userSession() != null) {
			creater_name.setText(Workspace.userSession().userName);
			creater_bank_name.setText(Workspace.userSession().bankName);
			String card = Workspace.userSession().bankCard.replace(" ", "");
			card = StringUtil.getCard(card);
			creater_bank_card.setText(card);
		}
	}

	private void registerListener() {
		mNavBar.registerBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The "确定" button only closes the screen; nothing is saved here.
		mNavBar.registerRightTextListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, "确定");
		waitDialog = new CustomProgressDialog(mContext);
		waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
	}
    //获得银行信息
	private void getBankInfo() {
		// With no network, the toast is shown, no request is made and the dialog stays hidden.
		if (NetworkUtil.checkNetworkType(mContext) == 0) {
			ToastManager.manager.createCenterToast(mContext,
					R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
			return;
		}
		// This is a local variable; the request is not kept in a field, so nothing here can cancel
		// it later.
		GetBankInfoApi getbankinfoApi = new GetBankInfoApi();
		getbankinfoApi.setListener(this);
		getbankinfoApi.call();
		// The callbacks cancel the progress dialog.
		waitDialog.setMessage("正在获银行信息...");
		waitDialog.show();
	}

	private void initHint() {
		
		String name = Workspace.userSession().userName;
		String html = null;
		try {
			// If the file is missing or cannot be read, html stays null and the WebView is hidden
			// below.
			html = IOUtils.readToString(new FileInputStream(
					FileManager.manager.bankHintFileDir() + "bank_new.html"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The "<username>" placeholder is filled with the session name, or with a generic label
		// when the name is empty.
		if (Strings.isNotEmpty(html)) {
			if (Strings.isEmpty(name)) {
				html = html.replace("<username>", "本人真实姓名");
			} else {
				html = html.replace("<username>", name);
			}
			WebSettings settings = webview.getSettings();
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			// Transparent, so the page shows the activity background.
			webview.setBackgroundColor(Color.TRANSPARENT);
			if (Strings.isEmpty(name)) {
				html = html.replace("<username>", "本人真实姓名");
			} else {
				html = html.replace("<username>", name);
			}
			// The page is loaded from a string with a null base URL and UTF-8 encoding.
			webview.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);

		} else {
			webview.setVisibility(View.GONE);
		}
	}
	
	private void unregisterListener() {
		
		// The dialog is cancelled and set to null only when it is showing.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}
	
	}
	
	@Override
	public void onClick(View view) {
		if (view == mBtsetCard) {
			UIHelper.showWalletActivity(mContext);
		}
	}
	
	@Override
	public void onSuccessed(BaseRestApi object) {
		// The session is overwritten on the callback thread before the views change. The views
		// update only when userName is non-empty, so an empty response keeps the old display even
		// though the session fields were replaced.
		if (object instanceof GetBankInfoApi) {
			final GetBankInfoApi getbankinfoApi = (GetBankInfoApi) object;
			Workspace.userSession().userName = getbankinfoApi.userName;
			Workspace.userSession().bankName = getbankinfoApi.bankName;
			Workspace.userSession().bankCard = getbankinfoApi.bankCard;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
						if (Strings.isNotEmpty(getbankinfoApi.userName)) {
							creater_name.setText(getbankinfoApi.userName);
							creater_bank_name.setText(getbankinfoApi.bankName);
							String card = getbankinfoApi.bankCard.replace(" ", "");
							card = StringUtil.getCard(card);
							creater_bank_card.setText(card);
						}
						// The dialog is cancelled whether or not the views were updated.
						waitDialog.cancel();
				}
			});
		}

	}
	
	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		final String msg = message;
		runOnUiThread(new Runnable() {
			public void run() {
				// The message comes from the server and is shown as it is.
				ToastManager.manager.createCenterToast(mContext, msg, Toast.LENGTH_SHORT);
				waitDialog.cancel();
			}
		});

	}
	
	@Override
	public void onError(BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {
			public void run() {
				// Transport errors, and timeouts routed here from onTimeout, both show the
				// network-check message.
				ToastManager.manager
				.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
				waitDialog.cancel();
			}
		});

	}
	
	@Override
	public void onTimeout(BaseRestApi object) {
		onError(object, null);
		
	}
	
	@Override
	public void onCancelled(BaseRestApi object) {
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
	protected void onDestroy()
	{
	
		unregisterListener();
		super.onDestroy();
	}

}
