/*
 * Lets the user pick a bank name. onCreate starts ListBankApi with a waiting dialog, the success
 * callback fills the list from its bankList on the UI thread, and tapping a row returns that name
 * as the "name" extra with RESULT_OK before finishing. Failure, timeout, error and cancel only
 * close the dialog, so the list stays empty.
 */
package com.dranefen.kaidianbao.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.BankNameAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.ListBankApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;

public class BankNameListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		BaseRestApi.BaseRestApiListener {

	private ListView mListView;// 银行列表
	private NavBar mNavBar;
	private CustomProgressDialog waitDialog;
	private ListBankApi listBankApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressnamelist_layout);
		findViewById();
		getBankList();
		onEvent(mContext, UmengEvenStatistics.BankChoose.getCode());
	}

	private void findViewById() {
		mPageName = getResources().getString(R.string.banknamelistactivity_openbank);
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mNavBar.setTitle(R.string.banknamelistactivity_openbank);
		mListView = (ListView) findViewById(R.id.listview);
		waitDialog = new CustomProgressDialog(this);
		waitDialog.setMessage(getString(R.string.banknamelistactivity_getting));
		registerListener();
	}

	private void registerListener() {
		mNavBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BankNameListActivity.this.finish();
			}
		});
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Back while loading cancels both the request and the dialog. Returning false
				// leaves the key event unconsumed, so the dialog's default back handling still
				// runs.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					listBankApi.cancel();
					waitDialog.cancel();
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(this);
	}

	private void unregisterListener() {
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.cancel();
			waitDialog = null;
		}

		mListView.setOnItemClickListener(null);

		// Detaching and nulling listBankApi stops late callbacks from reaching this screen. A
		// success runnable already posted then finds the field null and returns.
		if (listBankApi != null) {
			listBankApi.setListener(null);
			listBankApi = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterListener();
	}

	private void getBankList() {
		// With a network type of 0 only a toast is shown. No request is sent, no dialog appears,
		// and the list stays empty.
		if(NetworkUtil.checkNetworkType(mContext) == 0){
			ToastManager.manager.createCenterToast(mContext, R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
		}else{
			listBankApi = new ListBankApi();
			listBankApi.setListener(this);
			// The request starts before the dialog is shown. Its callbacks arrive on a worker
			// thread and hop back with runOnUiThread.
			listBankApi.call();
			waitDialog.show();
		}
	}

	private void initBankList(ArrayList<String> names) {
		BankNameAdapter adapter = new BankNameAdapter(mContext, names);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter items are the name strings given to initBankList, so the clicked item casts
		// straight to String.
		String name = (String) parent.getItemAtPosition(position);
		Intent intent = new Intent();
		intent.putExtra("name", name);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/*--------------收到服务器数据回调，在子线程执行-----------*/

	@Override
	public void onSuccessed(BaseRestApi object) {
		// The field is replaced by the callback's object before posting, and bankList is read from
		// it on the UI thread.
		listBankApi = (ListBankApi) object;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listBankApi == null) return; // the screen was destroyed first
				initBankList(listBankApi.bankList);
				waitDialog.cancel();
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		// Failures and timeouts are routed through onError, which only closes the dialog and shows
		// no message.
		onError(object, null);
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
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
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog.cancel();
			}
		});
	}
}
