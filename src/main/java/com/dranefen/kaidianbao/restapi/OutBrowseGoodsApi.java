/*
 * Fetches browse counts from the "OutBrowseGoods/" endpoint for the time given as vtime, sending
 * the session's account id and checkout code with it. parseResponseData turns the reply's "data"
 * array into a map of BrowseCount values and stores the server's time, which a caller can pass as
 * vtime on the next request. The four event-code overrides return fixed UmengEvenStatistics values
 * for success, failure, error and timeout.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.model.BrowseCount;
import com.dranefen.kaidianbao.preference.Workspace;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutBrowseGoodsApi extends
        BaseRestApi {

    private String vtime;
    public Map<String, BrowseCount> browseCounts;
    public String servertime;

    public OutBrowseGoodsApi(String vtime) {
        super(UrlHelper.getRestApiUrl("OutBrowseGoods/"));
        this.vtime = vtime;
        // servertime starts as the requested vtime, so it is not null before a reply has been
        // parsed.
        servertime = vtime;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        json.put("vtime", vtime);
        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        if (code != RestApiCode.RestApi_OK)
            return false;
        try {
            JSONObject json = new JSONObject(responseString);
            JSONArray jsonarray = json.getJSONArray("data");
            if (jsonarray == null)
                return false;
            browseCounts = JsonHelper.getBrowseCountMap(jsonarray);
            // A reply without "servertime" sets an empty string here, replacing the vtime copy set
            // in the constructor.
            servertime = JsonHelper.getString(json, "servertime", "");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.OutBrowseGoodsSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.OutBrowseGoodsFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.OutBrowseGoodsError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.OutBrowseGoodsTimeout;
    }
}
