/*
 * Keeps per-account settings in a key-value store inherited from BasePreference: order, payment
 * and no-pay timestamps, an express company name, the last SMS code and when it was recorded,
 * first-use flags, a share count, selected category and item ids, and a JSON-encoded goods list.
 * Each setter writes one key through the inherited editor and commits it right away, and each
 * getter reads one key from the inherited store with a default for when the key is absent.
 * Workspace builds one instance for each logged-in account and uses it to seed time keys on first
 * login and to check SMS codes.
 */
package com.dranefen.kaidianbao.preference;

import android.content.Context;

import com.dranefen.kaidianbao.model.Goods;
import com.dranefen.kaidianbao.util.JSONUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.droidparts.util.Strings;

public class UserPreference extends BasePreference {

	/**
	 * The name passed to the base class is built from the account id, e.g. account "42" gives
	 * "kdb_user_42", so different accounts use different store names.
	 */
	public UserPreference(Context context, String accountid) {
		super(context, "kdb_user_" + accountid);
	}

	private final String KEY_ORDER_TIME = "order_time";

	public void setOrderTime(long timestamp) {
		editor.putLong(KEY_ORDER_TIME, timestamp);
		editor.commit();
	}

	/**
	 * Returns 0 when no order time has been saved; Workspace seeds it from the login response's
	 * news_ordertime on an account's first login.
	 */
	public long orderTime() {
		return sp.getLong(KEY_ORDER_TIME, 0);
	}

	private final String KEY_PAY_TIME = "pay_time";

	public void setPayTime(long timestamp) {
		editor.putLong(KEY_PAY_TIME, timestamp);
		editor.commit();
	}

	public long payTime() {
		return sp.getLong(KEY_PAY_TIME, 0);
	}

	private final String KEY_NO_PAY_TIME = "no_pay_time";

	/**
	 * Workspace seeds this from the response's news_shipments_paymade value on first login.
	 */
	public void setNoPayTime(long timestamp) {
		editor.putLong(KEY_NO_PAY_TIME, timestamp);
		editor.commit();
	}

	public long noPayTime() {
		return sp.getLong(KEY_NO_PAY_TIME, 0);
	}

	private final String KEY_EXPRESS_COMPANY = "key_express_company";

	public void setExpressCompany(String name) {
		editor.putString(KEY_EXPRESS_COMPANY, name);
		editor.commit();
	}

	public String expressCompany() {
		// Falls back to a fixed built-in label when no company has been chosen.
		return sp.getString(KEY_EXPRESS_COMPANY, "快递自取");
	}

	private final String KEY_SMS_CODE = "SMS_CODE";

	public void setSMSCode(String smsCode) {
		editor.putString(KEY_SMS_CODE, smsCode);
		editor.commit();
	}

	public String SMSCode() {
		return sp.getString(KEY_SMS_CODE, "");
	}

	private final String KEY_SMS_CODE_TIMESTAMP = "SMS_CODE_TIMESTAMP";

	/**
	 * Workspace.recordSmsCode stores seconds since the epoch here, and validateSmsCode subtracts
	 * it from the current time in seconds, so any other caller must use the same unit.
	 */
	public void setSMSCodeTimeStamp(long timeStamp) {
		editor.putLong(KEY_SMS_CODE_TIMESTAMP, timeStamp);
		editor.commit();
	}

	public long SMSCodeTimeStamp() {
		return sp.getLong(KEY_SMS_CODE_TIMESTAMP, 0);
	}

	private final String KEY_FIRST_LOGIN = "first_login";

	/**
	 * Only ever writes false; firstLogin() reads true until this has run once for the account,
	 * which lets Workspace seed the time keys a single time.
	 */
	public void setNoFirstLogin() {
		editor.putBoolean(KEY_FIRST_LOGIN, false);
		editor.commit();
	}

	public boolean firstLogin() {
		return sp.getBoolean(KEY_FIRST_LOGIN, true);
	}

	/**
	 * Like the other first-* and second-* flags, this reads true until its setter stores false.
	 */
	private final String KEY_FIRSTLAUNCHGOODSLIST = "firstLaunchGoodsList";

	public void setFirstLaunchGoodsList(boolean b) {
		editor.putBoolean(KEY_FIRSTLAUNCHGOODSLIST, b);
		editor.commit();
	}

	public boolean firstLaunchGoodsList() {
		return sp.getBoolean(KEY_FIRSTLAUNCHGOODSLIST, true);
	}

	private final String KEY_FIRSTSHAREGOODS = "firstsharegoods";

	/**
	 * The count is kept under the "firstsharegoods" key; shareGoodsCount() returns -1 when it was
	 * never set, so a count never recorded differs from a stored 0.
	 */
	public void setShareGoodsCount(int count) {
		editor.putInt(KEY_FIRSTSHAREGOODS, count);
		editor.commit();
	}
	
	private final String KEY_SHAREGUIDECLICKKNOWNTIMES = "ShareGuideClickKnownTimes";

	public void setShareGuideclickKnownTimes(int count) {
		editor.putInt(KEY_SHAREGUIDECLICKKNOWNTIMES, count);
		editor.commit();
	}
	
	public int getShareGuideclickKnownTimes() {
		return sp.getInt(KEY_SHAREGUIDECLICKKNOWNTIMES, 0);
	}

	public int shareGoodsCount() {
		return sp.getInt(KEY_FIRSTSHAREGOODS, -1);
	}

	private final String KEY_FIRSTADDGOODS = "firstAddGoods";

	public void setFirstAddGoods(boolean b) {
		editor.putBoolean(KEY_FIRSTADDGOODS, b);
		editor.commit();
	}

	private final String KEY_SHAREGOODS = "sharegoods";

	public void setShareGoods(boolean b) {
		editor.putBoolean(KEY_SHAREGOODS, b);
		editor.commit();
	}

	/**
	 * Unlike the first-* flags, this one defaults to false.
	 */
	public boolean ShareGoods() {
		return sp.getBoolean(KEY_SHAREGOODS, false);
	}

	public boolean firstAddGoods() {
		return sp.getBoolean(KEY_FIRSTADDGOODS, true);
	}

	private final String KEY_SECONDADDGOODS = "secondAddGoods";

	public void setSecondAddGoods(boolean b) {
		editor.putBoolean(KEY_SECONDADDGOODS, b);
		editor.commit();
	}

	public boolean secondAddGoods() {
		return sp.getBoolean(KEY_SECONDADDGOODS, true);
	}

	private final String KEY_FIRSTSWIPEGOODSLIST = "firstSwipeGoodsList";

	public void setFirstSwipeGoodsList(boolean b) {
		editor.putBoolean(KEY_FIRSTSWIPEGOODSLIST, b);
		editor.commit();
	}

	public boolean firstSwipeGoodsList() {
		return sp.getBoolean(KEY_FIRSTSWIPEGOODSLIST, true);
	}

	private final String KEY_FIRSTENTERADDGOODS = "firstEnterAddGoods";

	public void setFirstEnterAddGoods(boolean b) {
		editor.putBoolean(KEY_FIRSTENTERADDGOODS, b);
		editor.commit();
	}

	public boolean firstEnterAddGoods() {
		return sp.getBoolean(KEY_FIRSTENTERADDGOODS, true);
	}

	private final String KEY_FIRSTENTERORDERDETAIL = "firstEnterOrderDetail";

	public void setFirstEnterOrderDetail(boolean b) {
		editor.putBoolean(KEY_FIRSTENTERORDERDETAIL, b);
		editor.commit();
	}

	public boolean firstEnterOrderDetail() {
		return sp.getBoolean(KEY_FIRSTENTERORDERDETAIL, true);
	}

	private final String KEY_SELECTED_CATEGORYID = "selectedCategoryId";

	public String selectedCategoryId() {
		// Returns "-1" when no category has been selected.
		return sp.getString(KEY_SELECTED_CATEGORYID, "-1");
	}

	public void setSelectedCategoryId(String categoryId) {
		editor.putString(KEY_SELECTED_CATEGORYID, categoryId);
		editor.commit();
	}

	private final String SELECT_ID = "select_id";

	public int selectedId() {
		return sp.getInt(SELECT_ID, 0);
	}

	public void setSelectedId(int Id) {
		editor.putInt(SELECT_ID, Id);
		editor.commit();
	}

	private final String KEY_FOR_PRODUCT = "key_for_product";

	/**
	 * The whole list is stored as one JSON string under a single key, which getProductList
	 * decodes.
	 */
	public void saveProductList(ArrayList<Goods> goods) {
		editor.putString(KEY_FOR_PRODUCT, JSONUtils.toJson(goods, false));
		editor.commit();
	}

	private final String KEY_FOR_TIMESTAMP = "KEY_FOR_TIMESTAMP";

	public void saveTimestamp(int timestamp) {
		editor.putInt(KEY_FOR_TIMESTAMP, timestamp);
		editor.commit();
	}

	public int getTimestamp() {
		return sp.getInt(KEY_FOR_TIMESTAMP, 0);
	}

	/**
	 * Returns null when nothing was stored or the stored text is empty, as after clearProductList;
	 * otherwise the JSON is decoded as a LinkedList<Goods> through a Gson TypeToken and copied
	 * into a new ArrayList.
	 */
	public ArrayList<Goods> getProductList() {
		String str_goods = sp.getString(KEY_FOR_PRODUCT, null);
		if (!Strings.isEmpty(str_goods)) {
			return toArrayList(JSONUtils.<LinkedList<Goods>> fromJson(str_goods,
					new TypeToken<LinkedList<Goods>>() {
					}));
		} else {
			return null;
		}
	}

	/**
	 * Copies the elements in list order into a fresh ArrayList, so getProductList returns the
	 * ArrayList type it declares.
	 */
	private ArrayList<Goods> toArrayList(List<Goods> goods) {
		ArrayList<Goods> arrayGoos = new ArrayList<Goods>();
		for (int i = 0; i < goods.size(); i++) {
			arrayGoos.add(goods.get(i));
		}
		return arrayGoos;
	}

	public void clearProductList(ArrayList<Goods> goods) {
		// Writes an empty string rather than removing the key; the empty value makes
		// getProductList return null on its next read.
		editor.putString(KEY_FOR_PRODUCT, "");
		editor.commit();
	}
}
