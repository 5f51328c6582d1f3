/*
 * Reports that a logged-in user is still active by posting the session's user id and checkout code
 * to the logintime endpoint; success depends only on the response code.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class AliveTimeApi extends BaseRestApi {
    public AliveTimeApi() {
        super(UrlHelper.getRestApiUrl("logintime/"));
    }

    @Override
    public void call() {
        // Skips the request when there is no session or its checkout code is empty, so nothing is
        // sent without a usable session; requestJson reads the session without a check of its own.
        if (Workspace.userSession() == null || Workspace.userSession().checkoutcode.isEmpty()) {
            return;
        }
        super.call();
    }

    @Override
    protected boolean parseResponseData(String json) {
        // The body is ignored; only RestApi_OK gives true.
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            result = true;
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);

        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.AliveTimeSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.AliveTimeFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.AliveTimeError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.AliveTimeTimeout;
    }
}
