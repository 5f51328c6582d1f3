package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog that slides a layout in at the bottom of the screen, full width. The layout is inflated
 * at once, so getView works before the dialog is shown.
 */
public class BottomView {
	private final Dialog dialog;
	private final View view;
	private int animation;

	public BottomView(Context context, int theme, int layout) {
		dialog = new Dialog(context, theme);
		// Inflated without a parent, so the root's layout params are dropped; setLayout sets the
		// size instead.
		view = LayoutInflater.from(context).inflate(layout, null);
		dialog.setContentView(view);
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public void showBottomView(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		Window window = dialog.getWindow();
		// Window settings are applied at each show, so setAnimation takes effect on the next show.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 0 keeps the theme's own window animation.
		if (animation != 0) {
			window.setWindowAnimations(animation);
		}
		dialog.show();
	}

	public View getView() {
		return view;
	}

	public void dismissBottomView() {
		// Does nothing when the dialog is not showing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
