/*
 * Displays a recipient name, phone and address and lets the user copy all three to the clipboard.
 * Both constructors inflate the same layout and install default handlers. The left button logs a
 * copy event, joins the three field texts, copies them, shows a toast and cancels; the right
 * button logs a cancel event and cancels. Callers fill the fields with the setters after
 * construction, since the handlers read the views only at click time. The register methods replace
 * these default handlers entirely.
 */
package com.dranefen.kaidianbao.widget;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.base.BaseActivity;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.helper.VersionCompatibilityHelper;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CopyOrderInfoDialog extends Dialog {

	private TextView mTxtName;
	private TextView mTxtPhone;
	private TextView mTxtAddress;

	private Button mBtLeft;
	private Button mBtRight;
	private Context context;

	/**
	 * Turns off back-key cancelling, so the dialog closes only through a button.
	 */
	public CopyOrderInfoDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initWidget();
		this.setCancelable(false);
	}
	
	/**
	 * Unlike the one-argument constructor, this one leaves the dialog cancelable with the back
	 * key, which a Dialog allows by default.
	 */
	public CopyOrderInfoDialog(Context context, int type) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initWidget();
	}

	private void initWidget() {
		this.setContentView(R.layout.dialog_copy_order);

        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtPhone = (TextView) findViewById(R.id.txt_phone);
        mTxtAddress = (TextView) findViewById(R.id.txt_address);

		mBtLeft = (Button) findViewById(R.id.bt_left);
		mBtRight = (Button) findViewById(R.id.bt_right);

		mBtRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BaseActivity activity = (BaseActivity) context;
				BaseActivity.onEvent(context, UmengEvenStatistics.OrderAddressCancelEvent.getCode());
				cancel();
			}
		});

		mBtLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				BaseActivity activity = (BaseActivity) context;
				BaseActivity.onEvent(context, UmengEvenStatistics.OrderAddressCopyEvent.getCode());
				String name=mTxtName.getText().toString();
				String phone=mTxtPhone.getText().toString();
				String address=mTxtAddress.getText().toString();
				// Fields are joined with newlines, so name "A", phone "1" and address "B" are
				// copied as "A\n1\nB". The text is read when the button is pressed, so later
				// setter calls are reflected.
				VersionCompatibilityHelper.copy(context,name+'\n'+phone+'\n'+address);
				ToastManager.manager.show(getContext(), R.string.activity_copy);
				cancel();
			}
		});
	}

	/**
	 * Each setter marks its field visible before filling it, so the field shows even if it started
	 * hidden or gone.
	 */
	public void setName(String message) {
		mTxtName.setVisibility(View.VISIBLE);
		mTxtName.setText(message);
	}
	
	public void setPhone(String title) {
		mTxtPhone.setVisibility(View.VISIBLE);
		mTxtPhone.setText(title);
	}

    public void setAddress(String title) {
        mTxtAddress.setVisibility(View.VISIBLE);
        mTxtAddress.setText(title);
    }
	/**
	 * The int is a string resource id. Setting a listener replaces the default copy handler, so
	 * the passed listener must do its own copying, logging and dismissing if those are wanted.
	 */
	public void registerLeftButton(int text, View.OnClickListener onClickListener) {
		mBtLeft.setText(text);
		mBtLeft.setOnClickListener(onClickListener);
		mBtLeft.setVisibility(View.VISIBLE);
	}

	public void registerLeftButton(String text, View.OnClickListener onClickListener) {
		mBtLeft.setText(text);
		mBtLeft.setOnClickListener(onClickListener);
		mBtLeft.setVisibility(View.VISIBLE);
	}
	
	public void registerLeftButton(View.OnClickListener onClickListener) {
		mBtLeft.setOnClickListener(onClickListener);
		mBtLeft.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces the default cancel-and-log handler, so the passed listener must close the dialog
	 * itself.
	 */
	public void registerRightButton(int text, View.OnClickListener onClickListener) {
		mBtRight.setText(text);
		mBtRight.setOnClickListener(onClickListener);
		mBtRight.setVisibility(View.VISIBLE);
	}

	public void registerRightButton(String text, View.OnClickListener onClickListener) {
		mBtRight.setText(text);
		mBtRight.setOnClickListener(onClickListener);
		mBtRight.setVisibility(View.VISIBLE);
	}
	
	public void registerRightButton(View.OnClickListener onClickListener) {
		mBtRight.setOnClickListener(onClickListener);
		mBtRight.setVisibility(View.VISIBLE);
	}

}
