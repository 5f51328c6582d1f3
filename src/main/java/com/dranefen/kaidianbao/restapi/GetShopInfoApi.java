/*
 * Fetches the logged-in account's shop name, phone, address and photo and copies them into the
 * shared Workspace user session. requestJson builds the request body from that same session's
 * account id and checkout code. parseResponseData writes the four values back into the session, so
 * a successful parse replaces the shop details the session held before.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.util.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class GetShopInfoApi extends BaseRestApi {

	public GetShopInfoApi() {
		super(UrlHelper.getRestApiUrl("OutByshop/"));
	}

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();

		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		// sortid is filled with the account id, the same value that is sent as userid.
		json.put("sortid", Workspace.userSession().accountid);

		return json;
	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		// Any code other than RestApi_OK returns false before parsing, and the session's shop
		// fields keep their old values.
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			// All four values are read before any session field is assigned, so a missing key
			// makes get throw and the catch return false with the session untouched.
			String shopname = json.get("shopname").toString();
			String shoptel = json.get("shoptel").toString();
			String shopaddress = json.get("shopaddress").toString();
			String picturepath = json.get("shopphoto").toString();
			// Each value is checked with Strings.isNotEmpty, and the session field gets an empty
			// string when that check fails.
			Workspace.userSession().shopName = Strings.isNotEmpty(shopname) ? shopname
					: "";
			Workspace.userSession().shopTel = Strings.isNotEmpty(shoptel) ? shoptel
					: "";
			Workspace.userSession().shopAddress = Strings.isNotEmpty(shopaddress) ? shopaddress
					: "";
			Workspace.userSession().shopPhoto = Strings.isNotEmpty(picturepath) ? picturepath
					: "";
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
		return UmengEvenStatistics.InputMessageTimeout;
	}

}
