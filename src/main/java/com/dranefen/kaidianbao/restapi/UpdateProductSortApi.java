/*
 * Posts a new product ordering to the "UpdateGoodssort/" endpoint for the signed-in user and
 * reports success only when the returned code is RestApi_OK. Unlike the password update, the user
 * id and check code are taken from the current Workspace session rather than computed here, so a
 * session must exist when requestJson runs.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProductSortApi extends BaseRestApi{

	/**
	 * Sent unchanged as "sortlist"; its format is whatever the caller built.
	 */
	private String sortlist;
	
	public UpdateProductSortApi(String sortlist){
		super(UrlHelper.getRestApiUrl("UpdateGoodssort/"));
		this.sortlist=sortlist;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		json.put("sortlist", sortlist);
		return json;
	}

	@Override
	public boolean parseResponseData(String responseString) {
		// Only the result code matters; the response body is ignored.
		return this.code == RestApiCode.RestApi_OK;
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.UpdateGoodssortSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.UpdateGoodssortFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.UpdateGoodssortError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.UpdateGoodssortTimeout;
	}
	
}
