/*
 * Lets the user pick an express company. On creation it requests the logistics list through
 * ListLogisticsApi unless no network is detected, shows a wait dialog, and fills the list from the
 * response with one extra entry placed first. Tapping an entry saves its name to the user
 * preference and returns it to the caller as the "name" extra with RESULT_OK. Failure, timeout and
 * cancellation only close the wait dialog.
 */
package com.dranefen.kaidianbao.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.adapter.LogisticsAdapter;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.model.Logistics;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.restapi.BaseRestApi;
import com.dranefen.kaidianbao.restapi.ListLogisticsApi;
import com.dranefen.kaidianbao.util.NetworkUtil;
import com.dranefen.kaidianbao.widget.CustomProgressDialog;
import com.dranefen.kaidianbao.widget.NavBar;

import java.util.ArrayList;

public class ExpressActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		BaseRestApi.BaseRestApiListener {

	private NavBar mNavBar;
	private ListView mListView;
	private ListLogisticsApi listlogisticsApi;
	private CustomProgressDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressnamelist_layout);
		findViewById();
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mListView = (ListView) findViewById(R.id.listview);
		registerListener();
		// getLogistics shows waitDialog, so registerListener must run first to create it.
		getLogistics();
	}

	private void registerListener() {
		mNavBar.setTitle(R.string.expressnamelistactivity_tit);
		mPageName = getResources().getString(R.string.expressnamelistactivity_tit);
		mNavBar.registerBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		waitDialog = new CustomProgressDialog(this);
		waitDialog.setMessage(this.getString(R.string.banknamelistactivity_getting));
		waitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// The dialog is shown only after getLogistics has created listlogisticsApi, so
					// the request exists whenever back is pressed here.
					listlogisticsApi.cancel();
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
		if (listlogisticsApi != null) {
			listlogisticsApi.setListener(null);
			listlogisticsApi = null;
		}
		mListView.setOnItemClickListener(null);
	}

	private void getLogistics() {
		// A network type of 0 is treated as no connection: a toast is shown and neither the
		// request nor the dialog is started, so the list stays empty.
		if (NetworkUtil.checkNetworkType(mContext) == 0) {
			ToastManager.manager.createCenterToast(mContext,
					R.string.obligationfragment_check_net, Toast.LENGTH_SHORT);
		} else {
			listlogisticsApi = new ListLogisticsApi();
			listlogisticsApi.setListener(this);
			listlogisticsApi.call();
			waitDialog.show();
		}
	}

	private void initExpress(ArrayList<Logistics> logistics) {
		LogisticsAdapter adapter = new LogisticsAdapter(mContext, logistics);
		mListView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position 0 is the entry added in onSuccessed, so choosing it returns that
		// string-resource name the same way as any company.
		Logistics logistics = (Logistics) parent.getItemAtPosition(position);
		Workspace.userPreference().setExpressCompany(logistics.logisticsname);
		Intent intent = new Intent();
		intent.putExtra("name", logistics.logisticsname);
		setResult(RESULT_OK, intent);
		// finish() does not end this method, so the selection event is still logged after it.
		finish();
		//统计快递公司事件
		onEvent(mContext, UmengEvenStatistics.SelectExpressCompanyEvent.getCode());
	}

	@Override
	public void onSuccessed(BaseRestApi object) {
		// The final local copy shadows the field so the Runnable can read it.
		final ListLogisticsApi listlogisticsApi = (ListLogisticsApi) object;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The extra entry is inserted at index 0 of the response's own list, so it is
				// listed first.
				ArrayList<Logistics> logistics = listlogisticsApi.logistics.logistics;
				Logistics logistic = new Logistics();
				logistic.logisticsname = getString(R.string.expressnamelistactivity_mine_get);
				logistics.add(0, logistic);
				initExpress(logistics);
				if (waitDialog != null)
					waitDialog.cancel();
			}
		});
	}

	@Override
	public void onFailed(BaseRestApi object, RestApiCode code, String message) {
		// Failure, timeout and cancellation all end the same way: the dialog is closed and no
		// message is shown.
		onError(object, null);
	}

	@Override
	public void onError(BaseRestApi object, Exception e) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (waitDialog != null)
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
				if (waitDialog != null)
					waitDialog.cancel();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Detaches the request listener and the item listener and closes a showing dialog before
		// the activity is torn down.
		unregisterListener();
		super.onDestroy();
	}
}
