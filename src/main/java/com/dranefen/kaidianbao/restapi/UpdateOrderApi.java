/*
 * Records shipping details for an order through the "Updatedelivers/" endpoint. The constructor
 * stores the order's sortid, logistics code and logistics name, and requestJson sends them with
 * the session's account id and checkout code. Success depends on the inherited code alone, and the
 * reply body is not read.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrderApi extends BaseRestApi {
    private String sortid;

    private String logisticscode;

    private String logisticsname;

    public UpdateOrderApi(String sortid, String logisticscode, String logisticsname) {
        super(UrlHelper.getRestApiUrl("Updatedelivers/"));
        this.sortid = sortid;
        this.logisticscode = logisticscode;
        this.logisticsname = logisticsname;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The session values are read each time requestJson runs, not at construction, so they
        // match the session current when the body is built.
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        json.put("sortid", sortid);

        json.put("logisticscode", logisticscode);
        // The logistics name is sent under the key "logistics", not "logisticsname".
        json.put("logistics", logisticsname);

        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.UpdatedeliversSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.UpdatedeliversFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.UpdatedeliversError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.UpdatedeliversTimeout;
    }
}
