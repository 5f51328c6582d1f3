/*
 * Shows a prompt with a message and update and decline buttons, laid out by update_dialog in the
 * CustomDialog style. Callers register a click listener for each button, and may call
 * setSingleUpdate to leave only the update button.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;

public class UpdateDialog extends Dialog {

	private TextView mMessage;
	private Button mBtUpdate;
	private ImageView between_line;
	private Button mBtUnUpdate;

	public UpdateDialog(Context context) {
		super(context, R.style.CustomDialog);
		initWidget();
	}
	public UpdateDialog(Context context, int theme) {
		super(context, R.style.CustomDialog);
		initWidget();
	}

	/**
	 * Hides the decline button and its divider line, so the update button's listener becomes the
	 * only way to leave the dialog.
	 */
	public void setSingleUpdate(){
		between_line.setVisibility(View.GONE);
		mBtUnUpdate.setVisibility(View.GONE);
	}
	
	private void initWidget() {
		setContentView(R.layout.update_dialog);
		// With cancelable off, neither a back press nor a touch outside the dialog dismisses it.
		setCancelable(false);
		mMessage = (TextView) findViewById(R.id.txt_undate_message);
		mBtUpdate = (Button) findViewById(R.id.bt_update);
		between_line = (ImageView) findViewById(R.id.between_line);
		mBtUnUpdate = (Button) findViewById(R.id.bt_un_update);
	}

	public void setMessage(String message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void setMessage(int message) {
		mMessage.setVisibility(View.VISIBLE);
		mMessage.setText(message);
	}

	public void registerUpdateButton(View.OnClickListener listener) {
		mBtUpdate.setOnClickListener(listener);
	}

	public void registerUnUpdateButton(View.OnClickListener listener) {
		mBtUnUpdate.setOnClickListener(listener);
	}
}
