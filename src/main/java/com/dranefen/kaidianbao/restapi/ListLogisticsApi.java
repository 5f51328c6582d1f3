/*
 * Downloads the logistics list and maps the whole response body onto a GetLogisticsResultInfo with
 * JSONUtils.fromJson. isRestApiJsonResponse reports false, so parseResponseData sets code and
 * message itself. Any exception thrown during mapping becomes RestApi_Error with a fixed message.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.LogManager;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.GetLogisticsResultInfo;
import com.dranefen.kaidianbao.util.JSONUtils;

public class ListLogisticsApi extends BaseRestApi {

	public ListLogisticsApi() {
		super(UrlHelper.getLogisticsUrl());
	}

	@Override
	protected boolean isRestApiJsonResponse() {
		return false;
	}

	/**
	 * Holds the mapped result after a successful parse; when mapping throws, it keeps its previous
	 * value.
	 */
	public GetLogisticsResultInfo logistics;

	@Override
	protected boolean parseResponseData(String responseString) {
		try {
			logistics = JSONUtils.fromJson(responseString,
					GetLogisticsResultInfo.class);
			code = RestApiCode.RestApi_OK;
			message = "";
			return true;
		} catch (Exception e) {
			LogManager.e(e.getMessage());
			code = RestApiCode.RestApi_Error;
			message = "网络异常";
			return false;
		}
	}

	@Override
	protected UmengEvenStatistics successedEventCode() {
		return UmengEvenStatistics.GetExpressListSuccessed;
	}

	@Override
	protected UmengEvenStatistics failedEventCode() {
		return UmengEvenStatistics.GetExpressListFailed;
	}

	@Override
	protected UmengEvenStatistics errorEventCode() {
		return UmengEvenStatistics.GetExpressListError;
	}

	@Override
	protected UmengEvenStatistics timeoutEventCode() {
		return UmengEvenStatistics.GetExpressListTimeout;
	}

}
