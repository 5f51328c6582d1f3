package com.dranefen.kaidianbao.helper;

import java.util.regex.Pattern;

/**
 * Input rules of the account and wallet forms.
 */
public class RegularHelper {
	/**
	 * The second digit is not restricted, so "10000000000" passes.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	/**
	 * ASCII letters and digits only; any symbol or space fails.
	 */
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");
	/**
	 * Covers only the common CJK ideograph range, so rarer characters and the "·" in
	 * transliterated names fail.
	 */
	private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]{2,5}$");

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 6 to 16 letters or digits. */
	public static boolean isValidPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}

	/** 2 to 5 Chinese characters. */
	public static boolean isChinese(String name) {
		return name != null && CHINESE.matcher(name).matches();
	}
}
