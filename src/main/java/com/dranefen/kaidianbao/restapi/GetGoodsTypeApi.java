/*
 * Requests the logged-in user's goods types from the OutGoodsType endpoint, sending only the
 * session's user id and checkout code.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGoodsTypeApi extends BaseRestApi {

    /**
     * The URL is fixed and the constructor takes no arguments, so every instance sends the same
     * request for the current session.
     */
    public GetGoodsTypeApi() {
        super(UrlHelper.getRestApiUrl("OutGoodsType/"));
    }

    @Override
    protected boolean parseResponseData(String json) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        // Workspace.userSession() must be non-null here; the body carries no other filters.
        JSONObject object =  new JSONObject();
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        return object;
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
