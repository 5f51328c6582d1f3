/*
 * Logs a user in with a phone number and password, sending device details along with them. On
 * success it copies the account, shop, bank, profile, notification time and URL template values
 * from the response into its public fields. requestJson needs the Context passed to the
 * constructor for the telephony service and the network state. No shared session is written here;
 * the results stay on this instance's fields.
 */
package com.dranefen.kaidianbao.restapi;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.util.NetworkUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends BaseRestApi {

	/**
	 * Credentials given to the constructor and sent as accountcode and pwd.
	 */
	public String phoneNumber;
	public String password;

	/**
	 * Filled by parseResponseData; each field holds whatever JsonHelper.getString returns for its
	 * key.
	 */
	public String accountid;
	public String checkoutcode;
	public String shopphoto;
	public String shoptel;
	public String shopaddress;
	public String shopdescription;
	public String shopname;
	public String shopCount;
	public String notification;
	public String bankCard;
	public String bankName;
	public String userName;
	public String bankMessage;
	public String weixin;
	public String nickname;
	public String qq;
	public String personality;
	public String personalitytag;
	/**
	 * These four start empty and are filled only when the response carries a non-empty "imgurl".
	 */
	public String format_shop_url = "";
	public String format_goods_url = "";
	public String format_order_url = "";
	public String tutorial_url = "";
	public String name;
	/**
	 * Read with getStringAsLong from the keys updatetime, ordertime, paytime and nopaytime
	 * respectively.
	 */
	public long news_updatetime;
	public long news_ordertime;
	public long news_paytime;
	public long news_shipments_paymade;
	public String location;

	/**
	 * Used only by requestJson, to reach the telephony service and the network state.
	 */
	private Context ctx;

	public LoginApi(String phoneNumber, String password, Context ctx) {
		super(UrlHelper.getRestApiUrl("UserLogin/"));
		this.phoneNumber = phoneNumber;
		this.password = password;
		this.ctx = ctx;
	}

	/**
	 * Stays null unless a category array is parsed.
	 */
	public ArrayList<Category> goodsTypelise;

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("accountcode", phoneNumber);
		json.put("pwd", password);
		// checkoutcode is the result of passing the phone number followed by the password through
		// encrypt.
		json.put("checkoutcode", encrypt(phoneNumber + password));
		// On Android, getDeviceId below needs the READ_PHONE_STATE permission.
		TelephonyManager tm = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		json.put("Mobilemodel", Build.MODEL);
		// The release string is prefixed with "Android ".
		json.put("Systemversion", "Android "
				+ Build.VERSION.RELEASE);
		json.put("Equipmentcode", tm.getDeviceId());
		json.put("Networkenvironment", NetworkUtil.netState(ctx));
		return json;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		// A non-OK code returns false, and every result field keeps its previous value.
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			accountid = JsonHelper.getString(json, "accountid");
			checkoutcode = JsonHelper.getString(json, "checkoutcode");
			shopphoto = JsonHelper.getString(json, "shopphoto");
			shoptel = JsonHelper.getString(json, "shoptel");
			shopaddress = JsonHelper.getString(json, "shopaddress");
			shopdescription = JsonHelper.getString(json, "shopdescription");
			shopname = JsonHelper.getString(json, "shopname");
			shopCount = JsonHelper.getString(json, "shopCount", "0");
			weixin = JsonHelper.getString(json, "weixin");
			nickname = JsonHelper.getString(json, "nickname");
			qq = JsonHelper.getString(json, "qq");
			// The keys differ from the field names: bankcard, opening, accountname and amount fill
			// bankCard, bankName, userName and bankMessage.
			bankCard = JsonHelper.getString(json, "bankcard");
			bankName = JsonHelper.getString(json, "opening");
			userName = JsonHelper.getString(json, "accountname");
			bankMessage = JsonHelper.getString(json, "amount");
			personalitytag = JsonHelper.getString(json, "personalitytag");
			personality = JsonHelper.getString(json, "personality");
			name = JsonHelper.getString(json, "personality");
			news_updatetime = JsonHelper.getStringAsLong(json, "updatetime");
			news_ordertime = JsonHelper.getStringAsLong(json, "ordertime");
			news_paytime = JsonHelper.getStringAsLong(json, "paytime");
			news_shipments_paymade = JsonHelper
					.getStringAsLong(json, "nopaytime");

			// If "goodsTypelise" is missing, getJSONArray throws and the catch returns false, even
			// though the fields above have already been assigned.
			JSONArray jsonarray = json.getJSONArray("goodsTypelise");
			LogManager.d("jsonarray=" + jsonarray);
			// imgurl holds a JSON object encoded as a string, which is parsed again to read the
			// four URL templates.
			String urls = (JsonHelper.getString(json, "imgurl"));
			if (!urls.isEmpty()) {
				JSONObject jsonUrls = new JSONObject(urls);
				format_shop_url = JsonHelper.getString(jsonUrls, "shop_url");
				format_goods_url = JsonHelper.getString(jsonUrls, "goods_url");
				format_order_url = JsonHelper.getString(jsonUrls, "order_url");
				tutorial_url = JsonHelper.getString(jsonUrls, "tutorial_url");
			}
			if (jsonarray != null) {
				goodsTypelise = JsonHelper.getArrayList(jsonarray);
			}
			// notification is read from the key "ammount".
			notification = JsonHelper.getString(json, "ammount");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.LoginSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.LoginFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.LoginError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.LoginTimeout;
	}

}
