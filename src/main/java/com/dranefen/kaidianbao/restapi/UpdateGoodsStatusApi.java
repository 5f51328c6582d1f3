/*
 * Puts goods on the shelf, takes them off or deletes them, choosing one of three endpoints by the
 * type constant passed in. getUrl maps SoldUp to "PutOnShelves/", SoldOut to "PullOffShelves/" and
 * Delete to "DeleteGoods/". The same type chooses the event values in the four event-code methods.
 * The request carries the session ids and sortid and can add sortlist, loc and len. Success
 * depends on the inherited code alone.
 */
package com.dranefen.kaidianbao.restapi;

import com.dranefen.kaidianbao.enums.RestApiCode;
import com.dranefen.kaidianbao.enums.UmengEvenStatistics;
import com.dranefen.kaidianbao.helper.UrlHelper;
import com.dranefen.kaidianbao.preference.Workspace;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGoodsStatusApi extends BaseRestApi {
    /**
     * SoldUp, SoldOut and Delete are the only type values getUrl accepts.
     */
    public final static int SoldUp = 0;

    public final static int SoldOut = 1;

    public final static int Delete = 2;

    public String sortid;

    public int type;

    private String sortlist;

    private String loc; private String len;
    /**
     * getUrl is static because it runs inside the super constructor call, before instance fields
     * are set. Any other type, such as 3, throws RuntimeException, so no instance is created.
     */
    private static String getUrl(int type){
        String url ;
        if(type == SoldUp) {
            url = UrlHelper.getRestApiUrl("PutOnShelves/");
        }else if( SoldOut == type) {
            url = UrlHelper.getRestApiUrl("PullOffShelves/");
        }
        else
        if( Delete == type){
                url=  UrlHelper.getRestApiUrl("DeleteGoods/");
        }
        else{
            throw new RuntimeException();
        }
        return url;
    }
    /**
     * type is fixed at construction, so the endpoint and the event codes chosen later come from
     * the same value.
     */
    public UpdateGoodsStatusApi(String sortid, int type,String sortlist,String loc, String len) {
        super(getUrl(type));

        this.sortid = sortid;
        this.type = type;
        this.sortlist = sortlist;
        this.loc = loc;
        this.len = len;
    }

    /**
     * This short form passes null for sortlist, loc and len.
     */
    public UpdateGoodsStatusApi(String sortid, int type){
        this(sortid,type,null,null,null);
    }

    @Override
    protected JSONObject requestJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userid",
                Workspace.userSession().accountid);
        object.put("checkoutcode",
                Workspace.userSession().checkoutcode);
        object.put("sortid", sortid);
        // With the short constructor and a non-null sortid this branch still runs, but all three
        // values are null and put drops null keys, so the body holds only the ids and sortid.
        if(sortid!=null||loc!=null||len!=null){
            object.put("sortlist", sortlist);
            object.put("loc",loc);
            object.put("len",len);
        }
        return object;
    }

    @Override
    protected boolean parseResponseData(String responseString) {
        return code == RestApiCode.RestApi_OK;
    }

    @Override
    protected UmengEvenStatistics successedEventCode() {
        // A type outside the three constants would map to Nul, but getUrl already rejects such a
        // type at construction.
        return type == SoldUp ? UmengEvenStatistics.SoldOnSuccessed
                : SoldOut == type ? UmengEvenStatistics.SoldOffSuccessed :
                Delete== type ?  UmengEvenStatistics.DeleteGoodsSuccessed:UmengEvenStatistics.Nul ;
    }

    @Override
    protected UmengEvenStatistics failedEventCode() {
        return type == SoldUp ? UmengEvenStatistics.SoldOnFailed
                        : SoldOut == type ? UmengEvenStatistics.SoldOffFailed:
                Delete==type? UmengEvenStatistics.DeleteGoodsFailed:UmengEvenStatistics.Nul;
    }

    @Override
    protected UmengEvenStatistics errorEventCode() {
        return type == SoldUp ? UmengEvenStatistics.SoldOnError
                        : SoldOut == type ? UmengEvenStatistics.SoldOffError :
                Delete == type? UmengEvenStatistics.DeleteGoodsError :UmengEvenStatistics.Nul;
    }

    @Override
    protected UmengEvenStatistics timeoutEventCode() {
        return type == SoldUp ? UmengEvenStatistics.SoldOnTimeout
                        : SoldOut == type ? UmengEvenStatistics.SoldOffTimeout:
                Delete == type?UmengEvenStatistics.DeleteGoodsTimeout:UmengEvenStatistics.Nul;
    }

}
