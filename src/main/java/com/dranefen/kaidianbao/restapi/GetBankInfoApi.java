/*
 * Fetches the logged-in user's stored bank payment details from the GetPayments endpoint and
 * exposes them as three public fields. requestJson sends the session identifiers with a fixed page
 * of "1", and parseResponseData fills the fields only on RestApi_OK.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBankInfoApi extends BaseRestApi {

    /**
     * Public results, null until a parse with RestApi_OK reads them.
     */
    public String bankCard;
    public String bankName;
    public String userName;

    public GetBankInfoApi() {
        super(UrlHelper.getRestApiUrl("GetPayments/"));
    }

    @Override
    protected boolean parseResponseData(String json) {
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            try {
                // If the JSONObject constructor throws, none of the three fields changes; a
                // failure on a later read leaves the earlier fields set while the method still
                // returns false.
                JSONObject object = new JSONObject(json);
                this.bankCard = JsonHelper.getString(object, "bankcard");
                this.bankName = JsonHelper.getString(object, "opening");
                this.userName = JsonHelper.getString(object, "accountname");
                result = true;
            } catch (Exception ignored) {}
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        // Page is always the string "1", so only the first page is requested.
        object.put("Page", "1");
        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.GetPaymentsSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.GetPaymentsFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.GetPaymentsError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.GetPaymentsTimeout;
    }
}
