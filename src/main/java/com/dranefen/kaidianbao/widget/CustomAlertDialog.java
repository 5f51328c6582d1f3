/*
 * A general message dialog with an optional title, a password entry field, a jump link and two
 * buttons, all bound from one layout in initWidget. The type passed to the constructor only
 * decides whether the password field and its caption are shown. Callers then fill text and attach
 * button handlers through the setters. The right button cancels by default until a register call
 * replaces its listener.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.util.InputTools;

@SuppressWarnings("unused")
public class CustomAlertDialog extends Dialog implements View.OnFocusChangeListener {

	/**
	 * Mode flags for the two-argument constructor. Only password changes the views; any other
	 * value, normal included, leaves them as the layout defines them.
	 */
	public static interface Type {
		public int normal = 0x0f01;
		public int password = 0x0f05;
	}

	private TextView mMessage;
	private TextView mTitle;

	private Button mBtLeft;
	private Button mBtRight;

	private ImageView between_line;

	private EditText edit_alert_psw;

	private TextView edit_alert_psw_msg;

	private TextView txt_jump;

	/**
	 * Blocks back-key cancelling, so a registered button or the link must close the dialog.
	 */
	public CustomAlertDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.setCancelable(false);
		initWidget();
	}
	/**
	 * Stays cancelable with the back key, since only the one-argument constructor turns that off.
	 */
	public CustomAlertDialog(Context context, int type) {
		super(context, R.style.CustomDialog);
		initWidget();
		switch (type) {
		case Type.password:
			// 分别显示
			edit_alert_psw.setFocusable(true);
			edit_alert_psw.setVisibility(View.VISIBLE);
			edit_alert_psw_msg.setVisibility(View.VISIBLE);
			// The dialog itself listens for focus changes on the password field, so onFocusChange
			// runs only in password mode.
			edit_alert_psw.setOnFocusChangeListener(this);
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
		between_line = (ImageView) findViewById(R.id.between_line);
		mBtRight = (Button) findViewById(R.id.bt_right);
		
		edit_alert_psw = (EditText) findViewById(R.id.edit_alert_psw);
        edit_alert_psw_msg = (TextView) findViewById(R.id.edit_alert_psw_msg);
        txt_jump = (TextView) findViewById(R.id.txt_jump);

		mBtRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				cancel();
			}
		});
	}

	public void setMessage(String message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void setMessage(int message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	/**
	 * Overloads, not overrides, Dialog.setTitle(CharSequence). A String argument lands here and
	 * fills the layout's title view, while a value typed as plain CharSequence still goes to the
	 * window title.
	 */
	public void setTitle(String title) {
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText(title);
	}
	
	/**
	 * Overriding the resource-id version means any setTitle(int) call fills the layout's title
	 * view instead of the window title.
	 */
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
	 * Returns an empty string when nothing was typed. It reads the field even if the dialog was
	 * not built in password mode.
	 */
	public String getPassword() {
		return edit_alert_psw.getText().toString();
	}

	/**
	 * The int is a string resource id. Each register call replaces the button's current listener
	 * and makes the button visible.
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
	 * Replaces the default cancel handler, so the new listener has to dismiss the dialog itself.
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

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		InputTools.ShowKeyboard(v);
	}
	
	//去掉取消键
	public void removeCancelBtn() {
		// Hiding is undone if registerRightButton is called afterwards, since every register call
		// sets the button visible again.
		mBtRight.setVisibility(View.GONE);
	}

	// 取消线和左边按钮
	public void registerOnlyBtnStyle() {
		// Order matters: call this after any registerLeftButton, which would otherwise make the
		// left button visible again.
		between_line.setVisibility(View.GONE);
		mBtLeft.setVisibility(View.GONE);
	}
	//跳转页面
	public void registerJump(String text, View.OnClickListener click){
		txt_jump.setVisibility(View.VISIBLE);
		// The text is parsed as HTML, so markup such as <u>more</u> is rendered rather than shown
		// literally.
		txt_jump.setText(Html.fromHtml(text));
		txt_jump.setOnClickListener(click);
	}

}
