package com.dranefen.kaidianbao.ui.order.help;

import android.text.Html;
import android.text.Spanned;

/**
 * 做一些支付状态的帮助
 */
public class HtmlTextHelp {
	/**
	 * defaultColor and otherColor hold the same value, so the two styles look alike until one is
	 * changed.
	 */
	public static String defaultColor = "#c13965";// 默认颜色，红色
	public static String otherColor = "#c13965";
	public static String lightColor = "#e6e9ef";// 亮色

	/**
	 * 设置红色的状态
	 */
	public static Spanned setTextToHtml(String alertTxt, String textString) {
		return setTextToHtml(alertTxt, textString, defaultColor);
	}

	/**
	 * 设置颜色，状态文字固定为“待付款”
	 * 
	 * @param alertTxt 提示信息
	 * @param textString 未使用
	 * @param color 颜色
	 */
	public static Spanned setTextToHtml(String alertTxt, String textString,
			String color) {
		// The status text is always "待付款"; textString is overwritten and its incoming value is
		// never shown.
		String hexString = "<font color=\"" + color + "\">" + "待付款"
				+ "</font>";
		textString = alertTxt + "\t:\t" + hexString;
		// The Spanned is returned as is, so the font span keeps its color on the screen.
		return Html.fromHtml(textString);
	}

	/**
	 * 设置其他颜色的状态
	 */
	public static Spanned setOtherTextToHtml(String alertTxt, String textString) {
		// The font span covers only the label and separator; the "¥" and amount follow outside it.
		String hexString = "<font color=\"" + otherColor + "\">" + alertTxt
				+ "\t:\t\t\t</font>¥" + textString;
		return Html.fromHtml(hexString);
	}

	/**
	 * 设置亮色
	 */
	public static Spanned setlightTextToHtml(String alertTxt, String textString) {
		String hexString = "<font color=\"" + lightColor + "\">" + alertTxt
				+ "\t:\t\t\t</font>¥" + textString;
		return Html.fromHtml(hexString);
	}
}
