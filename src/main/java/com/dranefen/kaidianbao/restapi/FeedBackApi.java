/*
 * Submits user feedback text to the InputMessage endpoint together with the session's user id,
 * phone number and checkout code; success is decided by the response code alone.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackApi extends BaseRestApi {

    /**
     * Feedback text as passed in, sent as usertext without trimming or length checks.
     */
    private String usertext;

    public FeedBackApi(String usertext) {
        super(UrlHelper.getRestApiUrl("InputMessage/"));
        this.usertext = usertext;
    }

    @Override
    protected boolean parseResponseData(String json) {
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            result = true;
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        // Requires a logged-in session; each of the three reads calls Workspace.userSession()
        // again without a null check.
        object.put("userid", Workspace.userSession().accountid);
        // The session's phone number is sent under the key information, not under a phone-named
        // key.
        object.put("information", Workspace.userSession().phoneNumber);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        object.put("usertext", this.usertext);

        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.InputMessageSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.InputMessageFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.InputMessageError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.InputMessageTimeout;
    }
}
