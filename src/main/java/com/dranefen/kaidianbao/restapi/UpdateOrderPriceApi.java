/*
 * Changes the price of an order through the "UpdateOrderPrice/" endpoint, sending the order's
 * sortid and the new price as a string with the session's account id and checkout code. Success
 * depends on the inherited code alone. The class also overrides the simulation hooks: isSimulate
 * returns false, and simulateResponse returns a fixed reply after a pause.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateOrderPriceApi extends BaseRestApi {
    public int resultCode;
    private String sortid;
    private String newprice;

    public UpdateOrderPriceApi(String sortid, String newprice) {
        super(UrlHelper.getRestApiUrl("UpdateOrderPrice/"));
        this.sortid = sortid;
        this.newprice = newprice;
    }

    @Override
    protected boolean isSimulate() {
        return false;
    }

    @Override
    protected String simulateResponse() {
        try {
            // The 1500 ms sleep delays the fixed reply by 1.5 seconds; an interrupt only ends the
            // wait early, and the reply is still returned.
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        // The fixed reply holds code "1" and message "success".
        return "{\"code\":\"1\",\"message\":\"success\"}";
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode", Workspace.userSession().checkoutcode);
        json.put("sortid", sortid);
        // newprice is sent as the caller's string, unchanged and unparsed.
        json.put("newprice", newprice);
        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.UpdateOrderPriceSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.UpdateOrderPriceFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.UpdateOrderPriceError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.UpdateOrderPriceTimeout;
    }
}
