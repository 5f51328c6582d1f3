/*
 * Downloads the list of bank names from the banks URL and collects them in bankList.
 * isRestApiJsonResponse reports false, and parseResponseData sets code and message itself. A
 * successful parse gives RestApi_OK with an empty message, and a JSONException gives RestApi_Error
 * with a fixed message.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBankApi extends BaseRestApi {

	/**
	 * Null before the first parse; each parse assigns a fresh list, in the order of the "bank"
	 * array.
	 */
	public ArrayList<String> bankList;

	public ListBankApi() {
		super(UrlHelper.getBanksUrl());
	}
	
    @Override
    protected boolean isRestApiJsonResponse() {
        return false;
    }

	@Override
	protected boolean parseResponseData(String responseString) {
		try {
			JSONObject jsonObj = new JSONObject(responseString);
			JSONArray ja = (JSONArray) jsonObj.get("bank");
			// The list is assigned before the loop, so an element without a string "bankname"
			// throws JSONException and leaves bankList partly filled.
			bankList = new ArrayList<String>();
			for (int i = 0; i < ja.length(); i++) {
				// jsonObj is reused to hold the current array element.
				jsonObj = ja.getJSONObject(i);
				bankList.add(jsonObj.getString("bankname"));
			}

			code = RestApiCode.RestApi_OK;
			message = "";
			return true;
		} catch (JSONException e) {

			e.printStackTrace();
			LogManager.e(e.getMessage());
			code = RestApiCode.RestApi_Error;
			message = "网络异常";
			return false;
		}
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.GetBankInfoSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.GetBankInfoFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.GetBankInfoError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.GetBankInfoTimeout;
	}
}
