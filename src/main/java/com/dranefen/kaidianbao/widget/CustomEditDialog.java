/*
 * A prompt dialog with a message, an optional title and an input field with a hint, built from the
 * dialog_alert layout. The constructor type decides whether the input field and its caption are
 * shown, and getPassword reads whatever was typed. The right button cancels and logs an analytics
 * event until a register call replaces its listener. Neither constructor turns off back-key
 * cancelling.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.umeng.analytics.MobclickAgent;

@SuppressWarnings("unused")
public class CustomEditDialog extends Dialog {

	/**
	 * Only password changes the views; any other value, normal included, leaves the input field as
	 * the layout defines it.
	 */
	public static interface Type {
		public int normal = 0x0f01;
		public int password = 0x0f05;
	}

	private TextView mMessage;
	private TextView mTitle;

	private Button mBtLeft;
	private Button mBtRight;

	private EditText edit_alert_psw;

	private TextView edit_alert_psw_msg;

	public CustomEditDialog(Context context) {
		super(context, R.style.CustomEditDialog);
		initWidget();
	}
	/**
	 * The type is read once here; no method shows the input field later.
	 */
	public CustomEditDialog(Context context, int type) {
		super(context, R.style.CustomEditDialog);
		initWidget();
		switch (type) {
		case Type.password:
			// 分别显示
			edit_alert_psw.setFocusable(true);
			edit_alert_psw.setVisibility(View.VISIBLE);
			edit_alert_psw_msg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void initWidget() {
		this.setContentView(R.layout.dialog_alert);

		mMessage = (TextView) findViewById(R.id.txt_alert_message);
		mTitle = (TextView) findViewById(R.id.txt_alert_title);

		mBtLeft = (Button) findViewById(R.id.bt_left);
		mBtRight = (Button) findViewById(R.id.bt_right);
		
		edit_alert_psw = (EditText) findViewById(R.id.edit_alert_psw);
        edit_alert_psw_msg = (TextView) findViewById(R.id.edit_alert_psw_msg);

		mBtRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cancel();
				// The event is logged against the application-wide context from AppContext, so it
				// does not depend on the dialog's own context.
				MobclickAgent.onEvent(AppContext.getInstance(), UmengEvenStatistics.PasswordAlertCancelEvent.getCode());
			}
		});
	}

	public void setMessage(String message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}
	
	/**
	 * Sets only the placeholder of the input field. It does not make the field visible.
	 */
	public void setHint(String message) {
		edit_alert_psw.setHint(message);
	}

	public void setMessage(int message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	/**
	 * Overloads Dialog.setTitle(CharSequence). A String argument fills the layout's title view,
	 * while a value typed as plain CharSequence still goes to the window title.
	 */
	public void setTitle(String title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}
	
	@Override
	public void setTitle(int title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}

	public void setPswAlert(String text) {
		edit_alert_psw_msg.setText(text);
	}

	public void setPswAlert(int text) {
		edit_alert_psw_msg.setText(text);
	}

	/**
	 * Returns "" when the field is empty. No trimming or validation is done here.
	 */
	public String getPassword() {
		return edit_alert_psw.getText().toString();
	}

	/**
	 * The int is a string resource id. Registering replaces any earlier listener on that button
	 * and makes it visible.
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
	 * Replaces the default handler, so neither the cancel nor its analytics event happens unless
	 * the new listener does them.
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
