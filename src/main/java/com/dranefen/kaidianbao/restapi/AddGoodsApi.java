/*
 * Sends one new goods record to the InputGoods endpoint and reads back an identifier. The
 * constructor stores seventeen string fields. requestJson copies each field under a key of the
 * same name, next to the session's user id and checkout code. parseResponseData fills goodsId once
 * the server answers OK, and all four event hooks report the GoodsUpdate statistics.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.JsonHelper;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class AddGoodsApi extends BaseRestApi {

    /**
     * Set only by a successful parse, from the response's "amount" field; it stays null when the
     * code is not OK or the body cannot be parsed as JSON.
     */
    public String goodsId;

    /**
     * Request values, kept as strings exactly as passed and sent unchanged; none is checked or
     * trimmed here.
     */
    private String description;
    private String price;
    private String invertory;
    private String photo;
    private String goodstitle;
    private String audiotext;
    private String standuptype;
    private String audiotime;
    private String specification;
    private String modelid;
    private String modelpic;
    private String modeltext;
    private String modelimg;
    private String sortlist;
    private String loc;
    private String len;
    private String goodsTypeCode;

    /**
     * Only stores its arguments and fixes the endpoint URL; constructing the object sends nothing.
     */
    public AddGoodsApi(String description, String price, String invertory, String photo, String goodstitle, String audiotext, String standuptype, String audiotime, String specification, String modelid, String modelpic, String modeltext, String modelimg, String sortlist, String loc, String len, String goodsTypeCode) {
        super(UrlHelper.getRestApiUrl("InputGoods/"));
        this.description = description;
        this.price = price;
        this.invertory = invertory;
        this.photo = photo;
        this.goodstitle= goodstitle;
        this.audiotext = audiotext;
        this.standuptype = standuptype;
        this.audiotime = audiotime;
        this.specification = specification;
        this.modelid = modelid;
        this.modelpic= modelpic;
        this.modeltext= modeltext;
        this.modelimg = modelimg;
        this.sortlist = sortlist;
        this.loc = loc;
        this.len = len;
        this.goodsTypeCode = goodsTypeCode;
    }

    @Override
    protected boolean parseResponseData(String json) {
        // Returns true only when the code is RestApi_OK and the body reads as a JSON object; any
        // exception while parsing or reading leaves result false.
        boolean result = false;
        if (this.code == RestApiCode.RestApi_OK) {
            try {
                JSONObject object = new JSONObject(json);
                this.goodsId = JsonHelper.getString(object, "amount");
                result = true;
            } catch (Exception ignored) {}
        }
        return result;
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object =  new JSONObject();
        // Reads Workspace.userSession() without a null check, so a logged-in session must exist
        // before the request body is built.
        object.put("userid", Workspace.userSession().accountid);
        object.put("checkoutcode", Workspace.userSession().checkoutcode);
        // The remaining keys match the field names one to one, including the spelling invertory,
        // so renaming a key here changes what the server receives.
        object.put("description", this.description);
        object.put("invertory", this.invertory);
        object.put("price", this.price);
        object.put("photo", this.photo);
        object.put("goodstitle", this.goodstitle);
        object.put("audiotext", this.audiotext);
        object.put("standuptype", this.standuptype);
        object.put("audiotime", this.audiotime);
        object.put("specification", this.specification);
        object.put("modelid", this.modelid);
        object.put("modelpic", this.modelpic);
        object.put("modeltext", this.modeltext);
        object.put("modelimg", this.modelimg);
        object.put("sortlist", this.sortlist);
        object.put("loc", this.loc);
        object.put("len", this.len);
        object.put("goodsTypeCode", this.goodsTypeCode);

        return object;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        // Success, failure, error and timeout all map to the GoodsUpdate events, which
        // DeleteGoodsTypeApi also reports.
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
