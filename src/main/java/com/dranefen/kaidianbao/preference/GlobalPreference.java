/*
 * Reads and writes account and timing values in the private "kdb" preferences file. Each setter
 * commits synchronously through the shared editor. Each getter returns a fixed default (0, false
 * or an empty string) when its key is absent.
 */
package com.dranefen.kaidianbao.preference;

import android.content.Context;

/**
 *  配置信息: 
 *  当前用户帐号、更新数据时间
 */
public class GlobalPreference extends BasePreference {

	/** ******************* PREFERENCE KEY ********************* */
	private final String KEY_UPDATE_TIME = "update_time";
	private final String KEY_STRATEGY = "strategy";

	private final String KEY_PHONENUMBER = "phone_number";
	private final String KEY_PASSWORD = "password";

	private final String KEY_SMS_CODE = "SMS_CODE";
	private final String KEY_SMS_CODE_TIMESTAMP = "SMS_CODE_TIMESTAMP";

	public GlobalPreference(Context context) {
		super(context, "kdb");
	}

	public void setUpdateTime(long millis) {
		editor.putLong(KEY_UPDATE_TIME, millis);
		editor.commit();
	}

	public long updateTime() {
		// Returns 0 when no update time was ever stored.
		return sp.getLong(KEY_UPDATE_TIME, 0L);
	}

	public void setPhoneNumber(String phone) {
		editor.putString(KEY_PHONENUMBER, phone);
		editor.commit();
	}

	public String phoneNumber() {
		return sp.getString(KEY_PHONENUMBER, "");
	}

	public void setPassword(String password) {
		editor.putString(KEY_PASSWORD, password);
		editor.commit();
	}
	
	/**
	 * Only ever stores true; nothing in this class resets it, so Strategy() stays false until this
	 * runs once.
	 */
	public void setStrategy() {
		editor.putBoolean(KEY_STRATEGY, true);
		editor.commit();
	}
	
	public boolean Strategy() {
		return sp.getBoolean(KEY_STRATEGY, false);
	}

	public String password() {
		return sp.getString(KEY_PASSWORD, "");
	}

	public void setSMSCode(String code) {
		editor.putString(KEY_SMS_CODE, code);
		editor.commit();
	}

	public String SMSCode() {
		// Returns an empty string when no code was saved; the code and its timestamp are separate
		// keys written by separate calls.
		return sp.getString(KEY_SMS_CODE, "");
	}

	public void setSMSCodeTimeStamp(long t) {
		editor.putLong(KEY_SMS_CODE_TIMESTAMP, t);
		editor.commit();
	}

	public long SMSCodeTimeStamp() {
		return sp.getLong(KEY_SMS_CODE_TIMESTAMP, 0L);
	}
}
