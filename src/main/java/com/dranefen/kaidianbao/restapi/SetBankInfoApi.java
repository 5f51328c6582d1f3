/*
 * Saves the account holder name, bank name and card number for the logged-in user through the
 * "UpdatePayments/" endpoint. requestJson adds the session's account id and checkout code and
 * sends the three values under "accountname", "opening" and "bankcard", the keys RegisterApi reads
 * back. Success depends on the inherited code alone, and the reply body is not read.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class SetBankInfoApi extends BaseRestApi {

    public String userName;
    public String bankName;
    public String bankCard;

    /**
     * The three values are public, so a caller can read back what was sent after the request.
     */
    public SetBankInfoApi(String userName, String bankName, String bankCard) {
        super(UrlHelper.getRestApiUrl("UpdatePayments/"));
        this.userName = userName;
        this.bankName = bankName;
        this.bankCard = bankCard;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode",
                Workspace.userSession().checkoutcode);

        json.put("bankcard", bankCard);
        // The bank name goes out under "opening" and the holder name under "accountname", not
        // under their field names.
        json.put("opening", bankName);
        json.put("accountname", userName);
        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return (code == RestApiCode.RestApi_OK);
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
