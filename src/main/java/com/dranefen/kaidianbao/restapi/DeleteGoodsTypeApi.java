/*
 * Asks the DeleteGoodsType endpoint to remove the listed goods types for the logged-in user,
 * sending their codes as a JSON array. The response body is ignored, and success depends only on
 * the response code.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteGoodsTypeApi extends BaseRestApi {

    /**
     * Codes of the goods types to delete; the list reference is kept as passed, so its contents
     * are read when requestJson runs, not at construction.
     */
    private List<String> goodsTypeListCode;

    public DeleteGoodsTypeApi(List<String> goodsTypeListCode) {
        super(UrlHelper.getRestApiUrl("DeleteGoodsType/"));
        this.goodsTypeListCode = goodsTypeListCode;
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
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        // An empty list becomes an empty JSON array, which still gives a well-formed body.
        object.put("goodsTypeListCode", new JSONArray(this.goodsTypeListCode));

        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.GoodsUpdateSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.GoodsUpdateFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.GoodsUpdateError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.GoodsUpdateTimeout;
    }
}
