/*
 * Asks the server-status URL whether the server is in maintenance and stores the reply's
 * "ismaintain" boolean. isRestApiJsonResponse returns false, so the reply is not treated as the
 * usual REST JSON reply. parseResponseData reads the body without checking the inherited code.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerStatusApi extends BaseRestApi {
    public ServerStatusApi() {
        super(UrlHelper.getServerStatusUrl());
    }

    @Override
    protected boolean isRestApiJsonResponse() {
        return false;
    }

    /**
     * ismaintain stays false until a reply with a readable "ismaintain" value has been parsed.
     */
    public boolean ismaintain;

    @Override
    protected boolean parseResponseData(String responseString) {
        try {
            JSONObject json = new JSONObject(responseString);
            ismaintain = json.getBoolean("ismaintain");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.UpdatePaymentsSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.UpdatePaymentsFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.UpdatePaymentsError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.UpdatedeliversTimeout;
    }
}
