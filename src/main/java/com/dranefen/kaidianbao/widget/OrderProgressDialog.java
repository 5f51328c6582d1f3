/*
 * Modal progress dialog with no title bar, a transparent window background and a single message
 * text, sized from the screen width. The shorter static show overloads fill in defaults and end in
 * the six-argument form. That form builds, configures and shows the dialog, then returns it.
 * hide() closes the dialog instead of only hiding it.
 */
package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;

public class OrderProgressDialog extends Dialog {

	private TextView mTextProgress;

	public OrderProgressDialog(Context context) {
		super(context);
		initProgressDialog();
	}

	public OrderProgressDialog(Context context, int theme) {
		super(context, theme);
		initProgressDialog();
	}

	public static OrderProgressDialog show(Context context, CharSequence title,
			CharSequence message) {
		return show(context, title, message, false);
	}

	public static OrderProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate) {
		// The shorter overloads pass cancelable false, so the back key does not close the dialog
		// unless a caller asks for it.
		return show(context, title, message, indeterminate, false, null);
	}

	public static OrderProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static OrderProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		OrderProgressDialog dialog = new OrderProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	private void initProgressDialog() {
		View contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.order_progress_dialog, null, false);
		mTextProgress = (TextView) contentView
				.findViewById(R.id.text_progress);
		// Window features must be requested before setContentView or Android throws, so this call
		// comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(contentView);

		// Half the screen width, with the height set to that width divided by 1.5. A 1080 pixel
		// wide screen gives 540 by 360.
		int dialogWidth = (int) (getContext().getResources()
				.getDisplayMetrics().widthPixels * 0.50);
		int dialogHeight = (int) (dialogWidth / 1.5);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dialogWidth;
		lp.height = dialogHeight;
		getWindow().setAttributes(lp);
	}

	/**
	 * A null message hides the text view, so only the progress content shows.
	 */
	public void setMessage(CharSequence message) {
		if (mTextProgress != null && message != null) {
			mTextProgress.setText(message);
			mTextProgress.setVisibility(View.VISIBLE);
		} else
			mTextProgress.setVisibility(View.GONE);
	}

	@Override
	public void hide() {
		if (this != null && getWindow() != null) {
			// cancel notifies the OnCancelListener passed to show and closes the dialog, so hide()
			// also reaches that listener.
			cancel();
			dismiss();
		}
	}

}
