/*
 * Deletes one order, identified by sortid, through the DeleteOrder endpoint, sending it alongside
 * the session's user id and checkout code; the result depends only on the response code and the
 * body is not read.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteOrderApi extends BaseRestApi {

    /**
     * Sent as the request's sortid, unchanged and with no null or empty check.
     */
    private String sortid;

    public DeleteOrderApi(String sortid) {
        super(UrlHelper.getRestApiUrl("DeleteOrder/"));
        this.sortid = sortid;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        // Ignores responseString; only RestApi_OK gives true.
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            result = true;
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        // Reads Workspace.userSession() directly, so a session must be present when the body is
        // built.
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        object.put("sortid", this.sortid);
        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.DeleteOrderSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.DeleteOrderFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.DeleteOrderError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.DeleteOrderTimeout;
    }
}
