/*
 * Uploads the shop's goods type list to the "UpdateGoodsType/" endpoint as two parallel arrays,
 * one of codes and one of names. The constructor keeps both lists as given, and requestJson wraps
 * each in a JSONArray next to the session's account id and checkout code. Success depends on the
 * inherited code alone.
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

public class UpdateGoodsTypeApi  extends BaseRestApi{
    /**
     * Entries at the same index in the two lists describe one type, so the code at index 0 pairs
     * with the name at index 0. Callers must keep both lists in the same order and of the same
     * length.
     */
    private List<String> goodsTypeListCode;
    private List<String> goodsTypeListName;

    public UpdateGoodsTypeApi(List<String> goodsTypeListCode, List<String> goodsTypeListName) {
        super(UrlHelper.getRestApiUrl("UpdateGoodsType/"));
        this.goodsTypeListCode = goodsTypeListCode;
        this.goodsTypeListName = goodsTypeListName;

    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        // JSONArray copies the list elements when the body is built, so later changes to the lists
        // only show in a body built afterwards.
        json.put("goodsTypeListCode",new JSONArray(goodsTypeListCode));
        json.put("goodsTypeListName",new JSONArray(goodsTypeListName));

        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return UmengEvenStatistics.InputByshopSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.InputByshopFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.InputByshopError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.InputByshopTimeout;
    }
}
