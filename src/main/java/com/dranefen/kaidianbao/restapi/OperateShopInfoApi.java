/*
 * Sends edited shop and profile details to the server and, on success, replaces its fields with
 * the values in the response. All ten fields come from the constructor and go into the request
 * together with the session's account id and checkout code. The response overwrites eight of them,
 * while latitude and longitude keep the values that were sent. The Workspace session is not
 * updated here.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class OperateShopInfoApi extends BaseRestApi {

	/**
	 * These fields hold the values to send; after a successful parse, eight of them hold the
	 * values from the response instead.
	 */
	public String shopphoto;
	public String shoptel;
	public String shopaddress;
	public String shopdescription;
	public String shopname;
	public String weixin;
	public String nickname;
	public String qq;
	public String latitude;
	public String longitude;

	/**
	 * The argument order is shopname, nickname, shoptel, qq, weixin, shopaddress, shopdescription,
	 * latitude, longitude, shopphoto, which differs from the field order. Every parameter is a
	 * String, so the compiler does not catch a swapped argument.
	 */
	public OperateShopInfoApi(String shopname, String nickname,
			String shoptel, String qq, String weixin, String shopaddress,
			String shopdescription, String latitude, String longitude,
			String shopphoto) {
		super(UrlHelper.getRestApiUrl("InputByshop/"));
		this.nickname = nickname;
		this.shopname = shopname;
		this.shoptel = shoptel;
		this.qq = qq;
		this.shopaddress = shopaddress;
		this.longitude = longitude;
		this.latitude = latitude;
		this.shopphoto = shopphoto;
		this.shopdescription = shopdescription;
		this.weixin = weixin;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();

		// The account id and checkout code are read from the session when the request is built,
		// not when the object is constructed.
		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		json.put("nickname", nickname);
		json.put("shopname", shopname);
		json.put("shoptel", shoptel);
		json.put("qq", qq);
		json.put("shopaddress", shopaddress);
		json.put("longitude", longitude);
		json.put("latitude", latitude);
		json.put("shopphoto", shopphoto);
		json.put("shopdescription", shopdescription);
		json.put("weixin", weixin);

		return json;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		// A non-OK code returns false, and the fields keep the values that were sent.
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			// Each field is overwritten with JsonHelper.getString for the same key. If an
			// exception stops parsing partway, the fields already assigned keep their new values.
			shopphoto = JsonHelper.getString(json, "shopphoto");
			shoptel = JsonHelper.getString(json, "shoptel");
			shopaddress = JsonHelper.getString(json, "shopaddress");
			shopdescription = JsonHelper.getString(json, "shopdescription");
			shopname = JsonHelper.getString(json, "shopname");
			weixin = JsonHelper.getString(json, "weixin");
			nickname = JsonHelper.getString(json, "nickname");
			qq = JsonHelper.getString(json, "qq");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.InputByshopSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.InputByshopFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.InputByshopError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.InputByshopTimeout;
	}

}
