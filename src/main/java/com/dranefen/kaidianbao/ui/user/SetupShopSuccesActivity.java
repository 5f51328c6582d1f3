/*
 * Confirmation screen shown once a shop is set up. Its one button opens the main screen and closes
 * this one, and the back key is swallowed so that button is the only way forward.
 */
package com.dranefen.kaidianbao.ui.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.helper.UIHelper;
import com.dranefen.kaidianbao.widget.NavBar;

public class SetupShopSuccesActivity extends BaseActivity implements OnClickListener {
	private NavBar mNavBar;
	private Button mBtAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_shop_up_success);
		findViewById();
	}

	private void findViewById() {
		mNavBar = (NavBar) findViewById(R.id.nav_bar);
		mBtAdd = (Button) findViewById(R.id.bt_add);

		registerListener();
	}

	private void registerListener() {
		mNavBar.setTitle(R.string.setupshopsuccesactivity_tit);
		mPageName = getString(R.string.setupshopsuccesactivity_tit);
		mBtAdd.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0 == mBtAdd) {
			UIHelper.showMainActivity(mContext);
			// Finishing here keeps this confirmation off the back stack once the main screen is
			// shown.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so it neither closes this screen nor returns to the setup steps.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mBtAdd.setOnClickListener(null);
		super.onDestroy();
	}
}
