/*
 * Forwards to droidparts' ViewUtils.showKeyboard for the given view.
 */
package com.dranefen.kaidianbao.util;

import android.view.View;

import org.droidparts.util.ui.ViewUtils;

public class InputTools {

	public static void ShowKeyboard(View v) {
		ViewUtils.showKeyboard(v);
	}
}
