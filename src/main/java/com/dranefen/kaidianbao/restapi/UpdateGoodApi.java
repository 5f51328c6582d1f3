/*
 * Sends every editable field of one goods item to the "UpdateGoods/" endpoint. The constructor
 * copies fifteen strings into private fields, and requestJson writes each one under its own key
 * next to the session's account id and checkout code. Success depends on the inherited code alone,
 * and the reply body is not read.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGoodApi extends BaseRestApi {

    private String sortid;
    private String description ;
    private String price ;
    private String photo;
    private String audiotext;
    private String goodstitle ;
    private String standuptype;
    private String audiotime ;
    private String specification ;
    private String sortlist;
    private String modeltext;
    private String modelpic;
    private String modelimg;
    private String modelid;
    private String goodsTypeCode;

    /**
     * After sortlist, the parameter order (modelid, modelpic, modeltext, modelimg, goodsTypeCode)
     * differs from the field declaration order. All fifteen parameters are Strings, so a swapped
     * argument still compiles and reaches the wrong key.
     */
    public UpdateGoodApi(String sortid, String description, String price, String photo,
                         String audiotext, String goodstitle, String standuptype, String audiotime,
                         String specification, String sortlist,String modelid,String modelpic,String modeltext,String  modelimg,String goodsTypeCode) {
        super(UrlHelper.getRestApiUrl("UpdateGoods/"));
        this.sortid = sortid;
        this.description = description;
        this.price = price;
        this.photo = photo;
        this.audiotext = audiotext;
        this.goodstitle = goodstitle;
        this.standuptype = standuptype;
        this.audiotime = audiotime;
        this.specification = specification;
        this.sortlist = sortlist;
        this.modelid= modelid;
        this.modelpic=modelpic;
        this.modeltext=modeltext;
        this.modelimg=modelimg;
        this.goodsTypeCode= goodsTypeCode;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        // Values are sent exactly as passed in, so price and audiotime stay strings. Putting a
        // null value removes the key under org.json rules, so a null argument leaves its key out
        // of the body.
        JSONObject json = new JSONObject();
        json.put("userid", Workspace.userSession().accountid);
        json.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        json.put("sortid", sortid);
        json.put("description", description);
        json.put("price", price);
        json.put("photo", photo);
        json.put("audiotext", audiotext);
        json.put("goodstitle", goodstitle);
        json.put("standuptype", standuptype);
        json.put("audiotime", audiotime);
        json.put("specification", specification);
        json.put("standuptype", standuptype);
        json.put("sortlist", sortlist);
        json.put("modelid",modelid);
        json.put("modelpic",modelpic);
        json.put("modeltext",modeltext);
        json.put("modelimg",modelimg);
        json.put("goodsTypeCode",goodsTypeCode);

        return json;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        return  UmengEvenStatistics.UpdateGoodsSuccessed;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return UmengEvenStatistics.UpdateGoodsFailed;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return UmengEvenStatistics.UpdateGoodsError;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return UmengEvenStatistics.UpdatedeliversTimeout;
    }
}
