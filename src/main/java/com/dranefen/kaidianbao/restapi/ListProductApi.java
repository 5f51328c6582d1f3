/*
 * Fetches the product list for the account from a given timestamp and keeps both the fully mapped
 * result and the category list. A RestApi_NotModify code is parsed the same way as RestApi_OK. A
 * null mapping result sets the code to RestApi_Internal_JSONException and returns false.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.Category;
import com.dranefen.kaidianbao.model.GetGoodResultInfo;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.util.JSONUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListProductApi extends BaseRestApi {

	/**
	 * Sent as a string in the request, so 42 is sent as "42".
	 */
	private int timestamp;
	public ArrayList<Category> categoriesList;
	public GetGoodResultInfo goodresult;

	public ListProductApi(int timestamp) {
		super(UrlHelper.getRestApiUrl("OutGoods/"));
		this.timestamp = timestamp;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		json.put("timestamp", "" + timestamp);

		return json;

	}

	@Override
	protected boolean parseResponseData(String responseString) {
		if (code != RestApiCode.RestApi_OK
				&& code != RestApiCode.RestApi_NotModify) {
			return false;
		}
		try {
			// The body is parsed twice: into a JSONObject to reach the category array, and through
			// JSONUtils into GetGoodResultInfo.
			final JSONObject json = new JSONObject(responseString);

			goodresult = JSONUtils.fromJson(responseString,
					GetGoodResultInfo.class);
			// A null mapping result replaces the code, so the caller sees a code that differs from
			// the server's.
			if (goodresult == null) {
				code = RestApiCode.RestApi_Internal_JSONException;
				return false;
			}

			// A missing or non-array "goodsTypelise" makes getJSONArray throw JSONException, and
			// the catch returns false with the code unchanged while goodresult stays set.
			final JSONArray jsonarray = json.getJSONArray("goodsTypelise");
			if (jsonarray == null) {
				code = RestApiCode.RestApi_Internal_JSONException;
				return false;
			}

			categoriesList = JsonHelper.getArrayList(jsonarray);
		} catch (JSONException e) {
			return false;
		}
		return true;

	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.OutGoodsSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.OutGoodsFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.OutGoodsError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.OutGoodsTimeout;
	}
}
