/*
 * Requests one page of orders filtered by status and maps the response into orderList. The
 * constructor fixes the status and page number. requestJson turns the status into a sortid, and
 * parseResponseData maps the body only when the code is RestApi_OK.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.OrderListType;
import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.GetOrderResultInfo;
import com.dranefen.kaidianbao.preference.Workspace;
import com.dranefen.kaidianbao.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ListOrderApi extends BaseRestApi {

	private int page;
	private OrderListType type;
	public GetOrderResultInfo orderList;

	public ListOrderApi(OrderListType type, int page) {
		super(UrlHelper.getRestApiUrl("GetOrder/"));
		this.type = type;
		this.page = page;
	}

	@Override
	protected JSONObject requestJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("userid", Workspace.userSession().accountid);
		json.put("checkoutcode", Workspace.userSession().checkoutcode);
		// The page is sent as a string, so page 3 becomes "3".
		json.put("Page", "" + page);
		// Each status maps to a sortid: PaymentDue gives "0", PaymentMade gives "1" and Shipment
		// gives "2".
		if (type == OrderListType.PaymentDue) {
			json.put("sortid", "0");
		} else if (type == OrderListType.PaymentMade) {
			json.put("sortid", "1");
		} else if (type == OrderListType.Shipment) {
			json.put("sortid", "2");
		} else {
			// Any other status, including null, makes requestJson return null instead of a body.
			json = null;
		}

		return json;

	}
	
	@Override
	protected boolean parseResponseData(String responseString) {
		if (code != RestApiCode.RestApi_OK) {
			return false;
		}
		try {
			// Any exception during mapping returns false, and orderList keeps its previous value.
			orderList = JSONUtils.fromJson(responseString,
					GetOrderResultInfo.class);
		} catch (Exception e) {
			return false;
		}
		return true;

	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.ListOrderSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.ListOrderFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.ListOrderError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.ListOrderTimeout;
	}
}
