/*
 * Creates a goods category with the given name on the server and, on success, exposes it as
 * goodsType. The request carries the session's account id and checkout code plus the name. The
 * response is parsed only when the code is RestApi_OK.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class InputGoodsTypeApi extends BaseRestApi {

	/**
	 * Null until a parse succeeds; it then holds the name passed to the constructor and the id
	 * returned by the server.
	 */
	public Category goodsType;
	private String goodsTypeNames;

	public InputGoodsTypeApi(String goodsTypeNames) {
		super(UrlHelper.getRestApiUrl("InputGoodsType/"));
		this.goodsTypeNames = goodsTypeNames;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		json.put("goodsTypeNames", goodsTypeNames);
		return json;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			JSONObject json = new JSONObject(responseString);
			// The id is read from the "amount" key with "0" as the default; a value equal to "0"
			// returns false and goodsType is not assigned.
			String id = JsonHelper.getString(json, "amount", "0");
			if (id.equals("0")) {
				return false;
			}
			goodsType = new Category(goodsTypeNames, id);
		} catch (JSONException e) {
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
