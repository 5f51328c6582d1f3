package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateApi extends BaseRestApi {

    public CheckUpdateApi() {
        super(UrlHelper.getRestApiUrl("CheckUpdate/"));
    }

    @Override
    protected boolean parseResponseData(String orderId) {
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            result = true;
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.CheckUpdateSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.CheckUpdateFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.CheckUpdateError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.CheckUpdateTimeout;
    }
}
