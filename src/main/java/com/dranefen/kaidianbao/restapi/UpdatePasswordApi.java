/*
 * Sends an account's phone number and new password to the "UpdateReg/" endpoint and counts the
 * call as successful only when the returned result code is RestApi_OK. The overrides give the base
 * class what it needs: the JSON body, the success test, and the statistics event codes for
 * success, failure, error and timeout.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordApi extends BaseRestApi {

	private String phoneNumber;
	private String password;
	
	public UpdatePasswordApi( String phoneNumber, String password) {
		super(UrlHelper.getRestApiUrl("UpdateReg/"));
		this.phoneNumber = phoneNumber;
		this.password = password;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("accountcode", phoneNumber);
		json.put("pwd", password);
		// The check value is the inherited encrypt applied to the phone number with the password
		// appended directly, so "138" and "pw" give encrypt("138pw"); swapping the two or adding a
		// separator changes the value the server receives.
		json.put("checkoutcode", encrypt(phoneNumber + password));
		return json;
	}

	@Override
	protected boolean parseResponseData(String responseString) {
		// The response text is never read; only the inherited result code decides the outcome.
		return this.code == RestApiCode.RestApi_OK;
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.UpdateRegSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.UpdateRegFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.UpdateRegError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.UpdateRegTimeout;
	}
}
