/*
 * Holds the app's preference objects and the current user session in static fields, and swaps them
 * as the user logs in, registers or logs out. Global and app preferences exist from class load.
 * The per-account UserPreference, RemotePreference and UserSession stay null until onLogin or
 * onRegister copies a server response into them, and onLogout sets them back to null. SMS codes
 * are recorded and checked in the account store while one exists, and in the global store
 * otherwise, with a 300-second validity window.
 */
package com.dranefen.kaidianbao.preference;

import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dranefen.kaidianbao.AppContext;
import com.dranefen.kaidianbao.R;
import com.dranefen.kaidianbao.constant.NotificationKeys;
import com.dranefen.kaidianbao.helper.CategoryManager;
import com.dranefen.kaidianbao.helper.ToastManager;
import com.dranefen.kaidianbao.notification.MyNotificationManager;
import com.dranefen.kaidianbao.restapi.AliveTimeApi;
import com.dranefen.kaidianbao.restapi.LoginApi;
import com.dranefen.kaidianbao.restapi.RegisterApi;

import java.util.HashSet;
import java.util.Set;

public class Workspace {
	private static GlobalPreference _globalPreference;
	private static AppPreference _appPreference;
	private static UserPreference _userPreference;
	private static RemotePreference _remotePreference;
	private static UserSession _userSession;
	static {
		_globalPreference = new GlobalPreference(AppContext.getInstance());
		_appPreference = new AppPreference(AppContext.getInstance());
		_userPreference = null;
		_remotePreference = null;
		_userSession = null;
	}

	public static GlobalPreference globalPreference() {
		return _globalPreference;
	}

	public static AppPreference appPreference() {
		return _appPreference;
	}

	/**
	 * Null before login and after logout; recordSmsCode and validateSmsCode choose their store on
	 * that.
	 */
	public static UserPreference userPreference() {
		return _userPreference;
	}

	public static RemotePreference remotePreference() {
		return _remotePreference;
	}

	/**
	 * When no session exists, it posts the toLogin notification and still returns null, so every
	 * caller must handle a null result.
	 */
	public static UserSession userSession() {
		if (_userSession == null) {
			MyNotificationManager.manager.postNotification(NotificationKeys.toLogin);
			_userSession = null;
		}
		return _userSession;
	}

	/**
	 * Sets the push alias to the account id with an empty tag set, then builds the session, the
	 * remote URL holder and the per-account preferences from the login response.
	 */
	public static void onLogin(LoginApi loginApi) {
		/** 极光推送 */
		Set<String> set = new HashSet<String>();
		JPushInterface.setAliasAndTags(AppContext.getInstance(),
				loginApi.accountid, set);

		_userSession = new UserSession();
		_userSession.phoneNumber = loginApi.phoneNumber;
		_userSession.password = loginApi.password;
		_userSession.checkoutcode = loginApi.checkoutcode;
		_userSession.accountid = loginApi.accountid;
		// The alive-time call is made while only phone, password, check code and account id are
		// set on the session; the other fields are copied after it.
		AliveTimeApi aliveTimeApi = new AliveTimeApi();
		aliveTimeApi.call();
		// Only the login path passes the server's goods categories to CategoryManager; onRegister
		// does not.
		CategoryManager.getInstance().setCategoriesArray(loginApi.goodsTypelise, null);
		_userSession.weixinCode = loginApi.weixin;
		_userSession.shopName = loginApi.shopname;
		_userSession.shopAddress = loginApi.shopaddress;
		_userSession.shopTel = loginApi.shoptel;
		_userSession.shopPhoto = loginApi.shopphoto;
		_userSession.shopCount = loginApi.shopCount;
		_userSession.bankName = loginApi.bankName;
		_userSession.bankCard = loginApi.bankCard;
		_userSession.userName = loginApi.userName;
		_userSession.bankMessage = loginApi.bankMessage;
		_userSession.updatetime = loginApi.news_updatetime;
		_userSession.ordertime = loginApi.news_ordertime;
		_userSession.paymenttime = loginApi.news_paytime;
		_userSession.shipmenttime = loginApi.news_shipments_paymade;

		_remotePreference = new RemotePreference();
		_remotePreference.format_shop_url = loginApi.format_shop_url;
		_remotePreference.format_goods_url = loginApi.format_goods_url;
		_remotePreference.format_order_url = loginApi.format_order_url;
		_remotePreference.tutorial_url = loginApi.tutorial_url;

		// Must come after accountid is assigned above, because the per-account store name is built
		// from it.
		_userPreference = new UserPreference(AppContext.getInstance(),
				_userSession.accountid);
		// On the account's first login, the stored order, pay and no-pay times are seeded from the
		// response; later logins keep whatever has been saved since, and the flag is cleared last
		// so seeding happens once.
		if (_userPreference.firstLogin()) {
			_userPreference.setNoPayTime(loginApi.news_shipments_paymade);
			_userPreference.setOrderTime(loginApi.news_ordertime);
			_userPreference.setPayTime(loginApi.news_paytime);
			_userPreference.setNoFirstLogin();
		}
		_appPreference.setNoFirstLogin();

		// Phone and password are kept in the global store; onLogout later blanks only the
		// password.
		_globalPreference.setPhoneNumber(loginApi.phoneNumber);
		_globalPreference.setPassword(loginApi.password);
	}

	/**
	 * Follows the same sequence as onLogin with the registration response, except that no
	 * categories are passed to CategoryManager.
	 */
	public static void onRegister(RegisterApi registerApi) {
		/** 极光推送 */
		Set<String> set = new HashSet<String>();
		JPushInterface.setAliasAndTags(AppContext.getInstance(),
				registerApi.accountid, set);

		_userSession = new UserSession();
		_userSession.phoneNumber = registerApi.phoneNumber;
		_userSession.password = registerApi.password;
		_userSession.checkoutcode = registerApi.checkoutcode;
		_userSession.accountid = registerApi.accountid;
		AliveTimeApi aliveTimeApi = new AliveTimeApi();
		aliveTimeApi.call();
		_userSession.weixinCode = registerApi.weixin;
		_userSession.shopName = registerApi.shopname;
		_userSession.shopAddress = registerApi.shopaddress;
		_userSession.shopTel = registerApi.shoptel;
		_userSession.shopPhoto = registerApi.shopphoto;
		_userSession.shopCount = registerApi.shopCount;
		_userSession.bankName = registerApi.bankName;
		_userSession.bankCard = registerApi.bankCard;
		_userSession.userName = registerApi.userName;
		_userSession.bankMessage = registerApi.bankMessage;
		_userSession.updatetime = registerApi.news_updatetime;
		_userSession.ordertime = registerApi.news_ordertime;
		_userSession.paymenttime = registerApi.news_paytime;
		_userSession.shipmenttime = registerApi.news_shipments_paymade;

		_remotePreference = new RemotePreference();
		_remotePreference.format_shop_url = registerApi.format_shop_url;
		_remotePreference.format_goods_url = registerApi.format_goods_url;
		_remotePreference.format_order_url = registerApi.format_order_url;
		_remotePreference.tutorial_url = registerApi.tutorial_url;

		_userPreference = new UserPreference(AppContext.getInstance(),
				_userSession.accountid);
		if (_userPreference.firstLogin()) {
			_userPreference.setNoPayTime(registerApi.news_shipments_paymade);
			_userPreference.setOrderTime(registerApi.news_ordertime);
			_userPreference.setPayTime(registerApi.news_paytime);
			_userPreference.setNoFirstLogin();
		}
		_appPreference.setNoFirstLogin();

		_globalPreference.setPhoneNumber(registerApi.phoneNumber);
		_globalPreference.setPassword(registerApi.password);
	}

	/**
	 * Clears the account objects first, so later userSession() calls post toLogin; the push alias
	 * becomes "-1" and the saved password is blanked while the phone number is kept.
	 */
	public static void onLogout() {
		_userPreference = null;
		_userSession = null;
		_remotePreference = null;

		/** 极光推送 */
		Set<String> set = new HashSet<String>();
		JPushInterface.setAliasAndTags(AppContext.getInstance(), "-1", set);

		_globalPreference.setPassword("");
	}

	/**
	 * Stores the code in the account store while logged in, otherwise in the global store, with a
	 * timestamp in whole seconds; validateSmsCode picks its store the same way, so a code must be
	 * recorded and checked in the same login state.
	 */
	public static void recordSmsCode(String smsCode) {
		if (_userPreference != null) {
			_userPreference.setSMSCode(smsCode);
			_userPreference.setSMSCodeTimeStamp(System.currentTimeMillis() / 1000);
		} else {
			_globalPreference.setSMSCode(smsCode);
			_globalPreference.setSMSCodeTimeStamp(System.currentTimeMillis() / 1000);
		}
	}

	/**
	 * Returns false with a toast when the code differs, or when it matches but was recorded more
	 * than 300 seconds ago. For example, with a code recorded at 1000 s, a check at 1300 s passes,
	 * while one at 1301 s gives 1301 - 1000 = 301 > 300 and fails.
	 */
	public static boolean validateSmsCode(String smsCode) {
		if (_userPreference != null) {
			if (!_userPreference.SMSCode().equals(smsCode)) {
				ToastManager.manager.createCenterToast(AppContext.getInstance(),
						R.string.forgetpasswordactivity_check_code, Toast.LENGTH_SHORT);
				return false;
			} else {
				long timeStamp = System.currentTimeMillis() / 1000
						- _userPreference.SMSCodeTimeStamp();
				if (timeStamp > 300) {
					ToastManager
							.manager
							.createCenterToast(AppContext.getInstance(),
									R.string.forgetpasswordactivity_smscode_timeout,
									Toast.LENGTH_SHORT);
					return false;
				}
			}
		} else {
			// Runs the same two checks against the global store, used when no account is logged
			// in.
			if (!_globalPreference.SMSCode().equals(smsCode)) {
				ToastManager.manager.createCenterToast(AppContext.getInstance(),
						R.string.forgetpasswordactivity_check_code, Toast.LENGTH_SHORT);
				return false;
			} else {
				long timeStamp = System.currentTimeMillis() / 1000
						- _globalPreference.SMSCodeTimeStamp();
				if (timeStamp > 300) {
					ToastManager
							.manager
							.createCenterToast(AppContext.getInstance(),
									R.string.forgetpasswordactivity_smscode_timeout,
									Toast.LENGTH_SHORT);
					return false;
				}
			}
		}
		return true;
	}
}
